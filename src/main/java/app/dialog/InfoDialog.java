/*
 * Builds its whole layout in code in the constructor: a column of text rows, each hidden until a
 * setter fills it, then a row with the cancel button before the confirm button, both hidden at
 * first. The setters only change views and the stored listeners, so they work before or after
 * show(). Each button click goes through onButton, which passes the dialog to the matching
 * listener or dismisses it when no listener is set. A listener that wants the dialog closed must
 * call dismiss itself. Once set, a labelled location line stays shown, with "-" in place of a
 * missing value.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velrivia.up.cplan.R;

/**
 * Small message dialog built in code: a title, an optional message, optional district / police
 * station / number / chowki / village lines, and a confirm button with an optional cancel button.
 * The setters return the dialog so calls can be chained; show() is Dialog's own.
 */
public class InfoDialog extends Dialog {

    /**
     * The only type codes setDialogType acts on; any other value leaves the title colour
     * unchanged.
     */
    private static final int TYPE_WARNING = 2;
    private static final int TYPE_INFO = 4;

    /**
     * Called when a button of the dialog is pressed; the dialog is passed in.
     */
    public interface Listener {
        void onClick(InfoDialog dialog);
    }

    private final TextView titleView;
    private final TextView contentView;
    private final TextView districtView;
    private final TextView policeStationView;
    private final TextView policeStationNumberView;
    private final TextView chowkiView;
    private final TextView villageView;
    private final Button confirmButton;
    private final Button cancelButton;
    /**
     * Null until a matching button setter supplies one; passing null there puts this back to null.
     */
    private Listener confirmListener;
    private Listener cancelListener;

    public InfoDialog(Context context) {
        super(context);
        // Has to come before setContentView, since a window feature cannot be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp in pixels for this screen, for example 32 px at density 2.0.
        int pad = dp(16);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        // Rows are added from top to bottom, and that is the order they appear on screen.
        titleView = addText(root, 18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        contentView = addText(root, 16);
        contentView.setGravity(Gravity.CENTER_HORIZONTAL);
        districtView = addText(root, 15);
        policeStationView = addText(root, 15);
        policeStationNumberView = addText(root, 15);
        chowkiView = addText(root, 15);
        villageView = addText(root, 15);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.CENTER_HORIZONTAL);
        buttons.setPadding(0, pad, 0, 0);
        // Added before confirm, so cancel sits on the start side of the button row.
        cancelButton = new Button(context);
        cancelButton.setVisibility(View.GONE);
        // The lambdas read the listener fields at click time, so a listener set after
        // construction, or even after show(), is the one used.
        cancelButton.setOnClickListener(v -> onButton(cancelListener));
        confirmButton = new Button(context);
        confirmButton.setVisibility(View.GONE);
        confirmButton.setOnClickListener(v -> onButton(confirmListener));
        buttons.addView(cancelButton);
        buttons.addView(confirmButton);
        root.addView(buttons);

        setContentView(root);
    }

    /**
     * Each text row starts hidden; the setter that fills it makes it visible.
     */
    private TextView addText(LinearLayout root, int sizeSp) {
        TextView view = new TextView(getContext());
        view.setTextSize(sizeSp);
        view.setPadding(0, dp(4), 0, dp(4));
        view.setVisibility(View.GONE);
        root.addView(view);
        return view;
    }

    /**
     * Converts dp to pixels with the display density and rounds to the nearest pixel: 4 dp at
     * density 1.5 gives 6.
     */
    private int dp(int value) {
        return Math.round(value * getContext().getResources().getDisplayMetrics().density);
    }

    /** A button without a listener just closes the dialog. */
    private void onButton(Listener listener) {
        if (listener != null) {
            listener.onClick(this);
        } else {
            dismiss();
        }
    }

    /**
     * Null, empty and the literal text "null" are treated alike; a village of "null" shows
     * "गांव/मोहल्ला: -".
     */
    private static void setLine(TextView view, String label, String value) {
        if (value != null && !TextUtils.isEmpty(value) && !value.equals("null")) {
            view.setText(label + value);
        } else {
            view.setText(label + "-");
        }
        view.setVisibility(View.VISIBLE);
    }

    /** 2 = warning (red title), 4 = information (primary-colour title). */
    public InfoDialog setDialogType(int type) {
        if (type == TYPE_WARNING) {
            titleView.setTextColor(Color.RED);
        } else if (type == TYPE_INFO) {
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        }
        return this;
    }

    /** Whether back and outside taps close the dialog. */
    public InfoDialog setDismissible(boolean dismissible) {
        setCancelable(dismissible);
        setCanceledOnTouchOutside(dismissible);
        return this;
    }

    public InfoDialog setTitleText(String title) {
        titleView.setText(title);
        // Null hides the title row; an empty string still shows an empty row.
        titleView.setVisibility(title != null ? View.VISIBLE : View.GONE);
        return this;
    }

    public InfoDialog setContentText(String content) {
        contentView.setText(content);
        // Same rule as the title: only null hides this row.
        contentView.setVisibility(content != null ? View.VISIBLE : View.GONE);
        return this;
    }

    public InfoDialog setDistrict(String district) {
        setLine(districtView, "जिला: ", district);
        return this;
    }

    public InfoDialog setPoliceStation(String policeStation) {
        setLine(policeStationView, "थाना: ", policeStation);
        return this;
    }

    public InfoDialog setPoliceStationNumber(String number) {
        setLine(policeStationNumberView, "थाना नंबर: ", number);
        return this;
    }

    public InfoDialog setChowki(String chowki) {
        setLine(chowkiView, "चौकी/हल्का: ", chowki);
        return this;
    }

    public InfoDialog setVillage(String village) {
        setLine(villageView, "गांव/मोहल्ला: ", village);
        return this;
    }

    public InfoDialog setConfirmButton(String text, Listener listener) {
        confirmButton.setText(text);
        // Once this is called, the confirm button stays visible.
        confirmButton.setVisibility(View.VISIBLE);
        confirmListener = listener;
        return this;
    }

    public InfoDialog showCancelButton(boolean show) {
        // Only changes visibility. Without setCancelButton the button has no text, and clicking it
        // just dismisses the dialog.
        cancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public InfoDialog setCancelButton(String text, Listener listener) {
        cancelButton.setText(text);
        cancelButton.setVisibility(View.VISIBLE);
        // Replaces any earlier listener; passing null makes the button only dismiss.
        cancelListener = listener;
        return this;
    }
}
