package com.velrivia.up.cplan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubs.server.StubServer;

/**
 * Starts the app: Robolectric is its host here. Starts the stand-in server, points the app at it, launches the
 * manifest's launcher activity, prints the texts on screen and saves a screenshot to target/screen.png.
 */
public class StartApp {

    /**
     * Native graphics mode makes draw() render real pixels into the bitmap.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // asSubclass throws ClassCastException when the launcher class is not an Activity.
            Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() creates, starts and resumes the activity; try-with-resources closes the
            // controller once the screenshot is written.
            try (ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, launcher).setup()) {
                View root = controller.get().getWindow().getDecorView();
                // The window is measured and laid out to exactly the bitmap's size so the drawing
                // below fills it.
                root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, 1080, 1920);
                System.out.println("screen: " + type.getName());
                printTexts(root);
                Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                // The path is relative to the working directory, and opening the stream throws if
                // the target folder does not exist.
                try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("screenshot: target/screen.png");
            }
        }

        /**
         * Walks the tree depth first; a view that is not VISIBLE is skipped along with all its
         * children, and only TextViews with non-empty text are printed.
         */
        private static void printTexts(View view) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printTexts(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer stub = StubServer.startForApp();
        System.out.println("stand-in server: " + stub.base());
        Result result = JUnitCore.runClasses(Launch.class);
        // Failures are printed instead of thrown, so the server is still stopped before the
        // process exits.
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        stub.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
