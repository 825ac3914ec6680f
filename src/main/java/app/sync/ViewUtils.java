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
    /**
     * Primary-coloured entries get the primary background and all others the green one; text is
     * always white.
     */
    public static void applyStatusStyle(Context context, TextView etLetterType, String policeTitle, int primaryColor) {
        try {
            etLetterType.setText(policeTitle.trim());
            if (AppConstants.primaryColor == primaryColor) {
                Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.user_primary_shape, null);
                etLetterType.setBackground(drawable);

            } else {
                Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.user_green_shape, null);
                etLetterType.setBackground(drawable);
            }
            etLetterType.setTextColor(Color.parseColor("#ffffff"));


        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void showStyledToast(Context context, String message) {
        // Turns a JSON-array-like text into lines, e.g. ["a","b"] becomes a and b on separate
        // lines.
        message = message.replace(",", "\n");
        message = message.replace("[", "").replace("]", "");
        message = message.replace("\"", "");
        try {
            Toast toast = Toast.makeText(context, message.trim(), Toast.LENGTH_LONG);
            // getView can return null, making findViewById throw; the catch then shows a plain
            // toast with the same text.
            View view = toast.getView();
            TextView v = view.findViewById(android.R.id.message);
            v.setGravity(Gravity.CENTER);
            v.setPadding(5, 5, 5, 5);
            v.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            v.setTextColor(Color.WHITE);
            toast.setView(view);
            toast.show();
        } catch (Exception ex) {
            Toast.makeText(context, message.trim(), Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
    }
}
