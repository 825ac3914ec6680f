package app.sync;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Loads drawables (vector ones included) by resource id.
 */
public class DrawableLoader {
    private static DrawableLoader instance;

    private DrawableLoader() {

    }

    public static DrawableLoader getInstance() {
        if (instance == null) {
            instance = new DrawableLoader();
        }
        return instance;
    }

    public Drawable getDrawable(Context context, int drawableRes) {
        return AppCompatResources.getDrawable(context, drawableRes);
    }

    /**
     * Puts the drawable at the end of the TextView, keeping its other compound drawables.
     */
    public void setEndDrawable(Context context, TextView view, int drawableRes) {
        Drawable[] drawables = view.getCompoundDrawablesRelative();
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1],
                getDrawable(context, drawableRes), drawables[3]);
    }
}
