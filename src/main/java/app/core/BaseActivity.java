/*
 * Gives screens built on it a shared set of helpers: non-cancellable progress dialogs for sync and
 * for processing, a connectivity check, a no-internet alert whose button opens the system settings
 * screen, a test that a string parses as JSON, and spans that colour or bold text. Every dialog
 * message goes through primaryBoldText, so it takes the primary colour from the app's resources.
 * Subclasses call these helpers themselves; the only one the platform calls is the
 * permission-result callback.
 */
package app.core;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.navigation.NavigationView;
import com.velrivia.up.cplan.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.sync.CustomTypefaceSpan;

/**
 * Base activity with shared dialog, text styling, network and keyboard helpers.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Returns the dialog without showing it, so the caller both shows it and dismisses it when the
     * sync ends. Back presses and outside touches cannot close it. Its message is the shared exit
     * warning from AppConstants in the primary colour.
     */
    protected ProgressDialog createSyncProgressDialog() {
        ProgressDialog dialog = new ProgressDialog(this, R.style.MyAlertDialogStyle);
        dialog.setTitle(" नया डेटा सिंक हो रहा है! ");
        dialog.setIcon(R.drawable.logo_icon);
        dialog.setMessage(primaryBoldText(AppConstants.exitWarning));
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setIndeterminate(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * A spinner counterpart of the sync dialog, also left unshown and impossible to cancel, so the
     * caller must dismiss it itself or it stays on screen.
     */
    public ProgressDialog createProcessingDialog() {
        ProgressDialog dialog = new ProgressDialog(this, R.style.MyAlertDialogStyle);
        dialog.setTitle(" कृपया प्रतीक्षा करें..... ");
        dialog.setIcon(R.drawable.logo_icon);
        dialog.setMessage(primaryBoldText("डेटा प्रोसेस हो रहा हे ..."));
        dialog.setCancelable(false);
        dialog.setIndeterminate(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Returns true only when a ConnectivityManager exists and its active network reports both
     * connected and available. No active network, as in airplane mode, gives false. It does not
     * tell whether the server itself can be reached.
     */
    public boolean isNetworkAvailable() {
        boolean isAvailable = false;
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null) {
                if (networkInfo.isConnected() && networkInfo.isAvailable()) {
                    isAvailable = true;
                }
            }
        }
        return isAvailable;
    }

    /**
     * The single button opens the general system settings screen instead of retrying, and the
     * dialog cannot be cancelled. Nothing here checks the connection again once the user comes
     * back.
     */
    public void showNoInternetDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
            builder.setIcon(R.drawable.network_error);
            builder.setTitle("इंटरनेट कनेक्शन!");
            builder.setMessage(primaryBoldText("कोई इंटरनेट कनेक्शन नहीं!" +
                    "अपने नेटवर्क सेटिंग को चेक करें और पुन: प्रयास करें."));
            builder.setCancelable(false);
            builder.setPositiveButton("  पुन: प्रयास ", (dialog, which) -> openNetworkSettings(dialog, which));
            Dialog alert = builder.create();
            alert.setCancelable(false);
            alert.setCanceledOnTouchOutside(false);
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same alert as showNoInternetDialog; here cancellation is turned off only on the
     * created dialog, and its button also opens the system settings screen.
     */
    protected void showRetryNoInternetDialog(View view) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
            builder.setIcon(R.drawable.network_error);
            builder.setTitle("इंटरनेट कनेक्शन!");
            builder.setMessage(primaryBoldText("कोई इंटरनेट कनेक्शन नहीं!" +
                    "अपने नेटवर्क सेटिंग को चेक करें और पुन: प्रयास करें."));
            builder.setPositiveButton("  पुन: प्रयास ", (dialog, which) -> openSettingsFromPrompt(dialog, which));
            Dialog alert = builder.create();
            alert.setCancelable(false);
            alert.setCanceledOnTouchOutside(false);
            alert.show();
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Tries the text first as a JSON object, then as a JSON array; null and the empty string
     * return false before any parsing. Example: "[1,2]" fails the object parse, passes the array
     * parse and gives true, while "abc" fails both and gives false.
     */
    protected boolean isValidJson(String json) {
        try {
            if (json == null || json.contentEquals("")) {
                return false;
            }
            new JSONObject(json);
        } catch (JSONException ex) {
            try {
                new JSONArray(json);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Below API 23 permissions are granted at install time, so the runtime check is skipped and
     * the method gives true.
     */
    private boolean hasSmsPermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || checkSelfPermission(Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED;
    }

    protected void checkSmsPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasSmsPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Acts only on request code 3004 with a first result of granted, and only by printing;
        // other codes and denials just pass through the superclass call.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && 3004 == requestCode) {
            System.out.println("REQUEST_READ_SMS_PERMISSION Permission Granted");
        }
    }

    private void openSettingsFromPrompt(DialogInterface dialog, int which) {
        startActivity(new Intent(Settings.ACTION_SETTINGS));
    }

    private void openNetworkSettings(DialogInterface dialog, int which) {
        startActivity(new Intent(Settings.ACTION_SETTINGS));
    }

    /**
     * Covers the whole text with a colour span and a bold span; SPAN_EXCLUSIVE_EXCLUSIVE keeps
     * text inserted later at either end unstyled.
     */
    public SpannableString primaryBoldText(String content) {
        SpannableString spannableString = new SpannableString(content);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    protected SpannableString greenBoldText(String content) {
        SpannableString spannableString = new SpannableString(content);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green)), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Visits each top-level item and, when it has a non-empty submenu, each item of that submenu,
     * replacing every title with a bold copy. Menus nested more than one level down are not
     * visited.
     */
    protected void applyBoldMenuTitles(NavigationView navigationView) {
        Menu menu = navigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null && subMenu.size() > 0) {
                for (int j = 0; j < subMenu.size(); j++) {
                    applyBoldTitle(subMenu.getItem(j));
                }
            }
            applyBoldTitle(item);
        }
    }

    private void applyBoldTitle(MenuItem item) {
        Typeface boldTypeface = Typeface.defaultFromStyle(Typeface.BOLD);
        SpannableString styledTitle = new SpannableString(item.getTitle());
        // SPAN_INCLUSIVE_INCLUSIVE lets text added later at either edge of the title take the bold
        // typeface too.
        styledTitle.setSpan(new CustomTypefaceSpan("", boldTypeface), 0, styledTitle.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        item.setTitle(styledTitle);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token
        // from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
