/*
 * Two static UI helpers: one sets a label's text, white text color and one of two background
 * shapes; the other reshapes list-like text into lines and shows it in a bold, centered long
 * toast.
 */
package app.sync;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import app.core.AppConstants;

import com.velrivia.up.cplan.R;

public class ViewUtils {
    public static void applyStatusStyle(Context context, TextView label, String text, int color) {
        try {
            label.setText(text.trim());
            // Only the exact primary color gets the primary shape; any other value gets the green
            // shape, and the color itself is never drawn.
            if (AppConstants.primaryColor == color) {
                Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.user_primary_shape, null);
                label.setBackground(drawable);

            } else {
                Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.user_green_shape, null);
                label.setBackground(drawable);
            }
            label.setTextColor(Color.WHITE);


        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void showStyledToast(Context context, String message) {
        // Turns an array-like string into lines: ["a","b"] becomes a, newline, b. Any other comma
        // also starts a new line.
        message = message.replace(",", "\n");
        message = message.replace("[", "").replace("]", "");
        message = message.replace("\"", "");
        try {
            Toast toast = Toast.makeText(context, message.trim(), Toast.LENGTH_LONG);
            // getView can be null on newer platform versions; the resulting exception is caught
            // below, which shows the same text unstyled.
            View view = toast.getView();
            TextView messageView = view.findViewById(android.R.id.message);
            messageView.setGravity(Gravity.CENTER);
            messageView.setPadding(5, 5, 5, 5);
            messageView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            messageView.setTextColor(Color.WHITE);
            toast.setView(view);
            toast.show();
        } catch (Exception ex) {
            Toast.makeText(context, message.trim(), Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
    }
}
