/*
 * Runs a login screen that takes a 10-digit mobile number and a PIN, checks both locally, and
 * posts them with device details to the server on a background task. The PIN is typed into one
 * hidden field, and a text watcher copies each character into four visible boxes. onCreate must
 * bind the views in initViews before registerFocusAndKeyListeners attaches listeners to them. On a
 * successful reply the PIN returned by the server is compared with the typed one; a match stores
 * the user fields in AppPreferences and starts the home screen. Network failures and empty replies
 * offer a retry that programmatically clicks the submit button again.
 */
package com.velrivia.up.cplan.user;

import app.core.AppConstants;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.velrivia.up.cplan.AppCPlan;
import com.velrivia.up.cplan.R;

import app.core.BaseActivity;
import app.core.HttpJsonClient;
import app.dialog.InfoDialog;
import app.sync.AppPreferences;
import app.sync.DebugLog;
import app.sync.DrawableLoader;
import app.sync.StateHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own focus, key and click listener, so every registered view reports back into the
 * switch statements below.
 */
public class UserLogin extends BaseActivity implements View.OnFocusChangeListener, View.OnKeyListener, View.OnClickListener {
    /**
     * Holds this activity, which is used where a Context is needed, including inside LoginTask and
     * the listener lambdas.
     */
    final Context context = this;
    ConstraintLayout mainLayout;
    /**
     * Built once in initProgressDialog and stays null if inflation fails, so showProgressDialog
     * and hideProgressDialog check it for null first.
     */
    Dialog pDialog;
    AppCompatButton submitButton, createPinButton;
    AppCompatImageView logoIcon;
    ToggleButton pinToggle;
    /**
     * pinInput holds the real PIN text, while pinFirst to pinFourth only show one character each
     * and send focus back to pinInput.
     */
    AppCompatEditText pinFirst, pinSecond, pinThird, pinFourth, pinInput;
    AppCompatTextView pinErrorText;
    TextInputEditText mobileInput;

    /**
     * Inner and non-static, so onPostExecute can use the activity's fields such as mainLayout,
     * pinErrorText and submitButton.
     */
    @SuppressLint("StaticFieldLeak")
    public class LoginTask extends AsyncTask<String, String, String> {

        /**
         * Filled from the execute arguments. pin is kept so onPostExecute can compare it with the
         * PIN the server returns.
         */
        public String mobile, deviceId, deviceDetails, pin;
        /**
         * Kept as a field so the non-JSON branch of onPostExecute can log the full reply.
         */
        JSONObject response;
        HttpJsonClient apiClient = new HttpJsonClient();

        @Override
        protected String doInBackground(String... arg) {
            // Arguments must arrive in the order used by attemptLogin: url, mobile, deviceId,
            // deviceDetails, pin. Fewer than five throws ArrayIndexOutOfBoundsException.
            String url = arg[0];
            mobile = arg[1];
            deviceId = arg[2];
            deviceDetails = arg[3];
            pin = arg[4];
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("mobile", String.valueOf(mobile)));
            params.add(new BasicNameValuePair("deviceID", deviceId));
            params.add(new BasicNameValuePair("deviceDetails", deviceDetails));
            params.add(new BasicNameValuePair("userpin", String.valueOf(pin)));
            // The account type is fixed, so this screen only logs in accounts of type "user".
            params.add(new BasicNameValuePair("usertype", "user"));
            response = apiClient.requestJson(url, "POST", params);

            if (response != null) {
                try {
                    // getString also converts a boolean true to the text "true", and the
                    // comparison ignores case. A missing key throws JSONException, and the method
                    // then returns null.
                    String successStatus = response.getString("success");
                    Log.e("success", successStatus + "==");

                    if (successStatus.equalsIgnoreCase("true")) {
                        JSONObject data = response.getJSONObject("resultModel");
                        // Sent back as text so that a single String result can carry either the
                        // data or the message; onPostExecute tells them apart with isValidJson.
                        return data.toString();
                    } else {
                        return response.getString("message");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Reached when there is no reply or the JSON cannot be read; onPostExecute shows the
            // retry snackbar for null.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground; the branches of onPostExecute below
            // dismiss the dialog.
            showProgressDialog();
        }

        @Override
        protected void onPostExecute(String string) {
            super.onPostExecute(string);
            try {
                if ((string != null && !string.isEmpty())) {

                    if (isValidJson(string)) {
                        try {
                            JSONObject jsonObject = new JSONObject(string);
                            // If userpin is missing or JSON null, only the progress dialog is
                            // dismissed and no message is shown.
                            if (jsonObject.has("userpin") && !jsonObject.isNull("userpin")) {
                                String pinResponse = jsonObject.getString("userpin");
                                // An empty or "0" userpin means no PIN has been created for the
                                // number yet, so the user is asked to create one.
                                if ((pinResponse.contentEquals("") || pinResponse.contentEquals("0"))) {
                                    final Snackbar snackbars = Snackbar.make(mainLayout, " अपने पिन बनाया नहीं हे! कृपया पिन बनाएं! ", Snackbar.LENGTH_LONG);
                                    snackbars.show();
                                    hideProgressDialog();
                                } else {
                                    // The check is done on the device. For example, a typed "1234"
                                    // against a returned "1234" logs the user in, while "1243"
                                    // only reveals pinErrorText.
                                    if (pinResponse.equals(pin)) {
                                        // The login flag is written first, then each field.
                                        // getString throws JSONException on a missing key, and
                                        // that exception is caught below before the home screen
                                        // starts.
                                        AppPreferences.getInstance(context).putFlag("isUserlogin", true);
                                        AppPreferences.getInstance(context).putString("usertype", jsonObject.getString("usertype"));
                                        AppPreferences.getInstance(context).putString("adminmobile", jsonObject.getString("mobile"));
                                        AppPreferences.getInstance(context).putString("userpin", jsonObject.getString("userpin"));
                                        AppPreferences.getInstance(context).putString("admindistrictid", jsonObject.getString("districtid"));
                                        AppPreferences.getInstance(context).putString("district_name", jsonObject.getString("district_name"));
                                        Intent homeActivity = new Intent(UserLogin.this, Home_User_Activity.class);
                                        homeActivity.putExtra("dataSync", "true");
                                        // NEW_TASK together with CLEAR_TASK removes this screen
                                        // from the back stack, so pressing back on the home screen
                                        // does not return here.
                                        homeActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        homeActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        homeActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                        startActivity(homeActivity);
                                        hideProgressDialog();
                                    } else {
                                        // attemptLogin hides this text at the start of each
                                        // attempt, so making it visible here marks the current PIN
                                        // as wrong.
                                        if (pinErrorText.getVisibility() == View.GONE) {
                                            pinErrorText.setVisibility(View.VISIBLE);
                                        }
                                        hideProgressDialog();
                                    }
                                }
                            } else {
                                hideProgressDialog();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Text that is not JSON is the message returned by doInBackground for an
                        // unsuccessful login. It is logged and shown in a dialog that closes this
                        // screen when dismissed.
                        DebugLog.logError("RESPONSE USER LOGIN >>>", "" + string);
                        DebugLog.logError("resp_obj", "" + response);
                        hideProgressDialog();
                        showErrorDialog(string);
                    }

                } else {
                    final Snackbar snackbars = Snackbar.make(mainLayout, "   कृपया पुन: प्रयास करें  ", Snackbar.LENGTH_LONG);
                    // The retry action clicks submit again, which repeats validation and starts a
                    // new LoginTask.
                    snackbars.setAction("  पुन: प्रयास ", v -> retrySubmit(snackbars, v));
                    snackbars.setActionTextColor(Color.GREEN);
                    snackbars.show();
                    hideProgressDialog();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Dismisses the snackbar before clicking again, so repeated retries do not stack
         * snackbars.
         */
        private void retrySubmit(Snackbar snackbars, View v) {
            snackbars.dismiss();
            submitButton.performClick();
        }
    }

    /**
     * ToggleButton flips its checked state before calling the click listener, so isChecked already
     * gives the new state. Checked removes masking from the four boxes, and unchecked puts masking
     * back. pinInput itself is not changed.
     */
    private void togglePinVisibility(View v) {
        if (pinToggle.isChecked()) {
            pinFirst.setTransformationMethod(null);
            pinSecond.setTransformationMethod(null);
            pinThird.setTransformationMethod(null);
            pinFourth.setTransformationMethod(null);
            pinToggle.setBackground(DrawableLoader.getInstance().getDrawable(context, R.drawable.ic_pin_visible_24dp));
        } else {
            pinFirst.setTransformationMethod(new PasswordTransformationMethod());
            pinSecond.setTransformationMethod(new PasswordTransformationMethod());
            pinThird.setTransformationMethod(new PasswordTransformationMethod());
            pinFourth.setTransformationMethod(new PasswordTransformationMethod());
            pinToggle.setBackground(DrawableLoader.getInstance().getDrawable(context, R.drawable.ic_pin_visible_off_24dp));
        }
    }

    /**
     * Has the DialogInterface listener signature. Clicking createPinButton again sends control
     * back to onClick, which checks the network once more.
     */
    private void retryCreatePinClick(DialogInterface v, int p) {
        v.dismiss();
        createPinButton.performClick();
    }

    /**
     * Dismisses the error dialog if it is still showing and then closes this screen.
     */
    private void closeErrorAndFinish(InfoDialog mAlert) {
        if (mAlert.isShowing()) mAlert.dismiss();
        finish();
    }

    /**
     * Used by the no-network dialog in attemptLogin. It re-runs the whole submit path, including
     * validation.
     */
    private void retrySubmitClick(DialogInterface v, int p) {
        v.dismiss();
        submitButton.performClick();
    }

    /**
     * Enables focusability first, because requestFocus has no effect on a view that cannot take
     * focus.
     */
    public static void requestFocusOn(AppCompatEditText ediTextView) {
        if (ediTextView == null)
            return;
        try {
            ediTextView.setFocusable(true);
            ediTextView.setFocusableInTouchMode(true);
            ediTextView.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog cannot be cancelled by back or by an outside touch, so the only way out is the
     * confirm button, which finishes the activity.
     */
    private void showErrorDialog(String msg) {
        Dialog alertDialog = new InfoDialog(this)
                .setDialogType(4)
                .setDismissible(true)
                .setContentText(msg)
                .setTitleText("चेतावनी")
                .setConfirmButton("Ok", this::closeErrorAndFinish);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Bottom-border drawable for a digit box that is not the next to be filled.
     */
    public void setPinDefaultBorder(AppCompatEditText editText) {
        setBackgroundSafely(editText, getResources().getDrawable(R.drawable.bg_pin_bottom_border));
    }

    /**
     * Green bottom-border drawable for the box the next typed digit will fill.
     */
    public void setPinActiveBorder(AppCompatEditText editText) {
        setBackgroundSafely(editText, getResources().getDrawable(R.drawable.bg_pin_bottom_border_green));
    }

    /**
     * Must run after initViews; if any field is still null, the NullPointerException is caught and
     * the remaining listeners are not attached.
     */
    public void registerFocusAndKeyListeners() {
        try {
            pinInput.setOnFocusChangeListener(this);
            pinFirst.setOnFocusChangeListener(this);
            pinSecond.setOnFocusChangeListener(this);
            pinThird.setOnFocusChangeListener(this);
            pinFourth.setOnFocusChangeListener(this);

            pinInput.setOnKeyListener(this);
            pinFirst.setOnKeyListener(this);
            pinSecond.setOnKeyListener(this);
            pinThird.setOnKeyListener(this);
            pinFourth.setOnKeyListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when either argument is null, so a missing drawable leaves the current
     * background in place.
     */
    public void setBackgroundSafely(View v, Drawable background) {
        if (v == null || background == null)
            return;
        try {
            v.setBackground(background);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks isShowing first, so calling this twice does not show the dialog again.
     */
    public void showProgressDialog() {
        try {
            if (pDialog != null && !pDialog.isShowing()) {
                pDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flag 0 asks for the keyboard without forcing it; the view should already have focus, which
     * onFocusChange gives it first.
     */
    public void showKeyboard(AppCompatEditText et) {
        if (et == null)
            return;
        try {
            InputMethodManager imm = (InputMethodManager) UserLogin.this
                    .getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(et, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the checks in order (mobile empty, mobile length not 10, PIN empty, PIN shorter than
     * 4), and only the first failing check is reported. For example, mobile "98765" reports an
     * invalid number and the PIN is not looked at.
     */
    public void attemptLogin() {
        try {
            pinErrorText.setVisibility(View.GONE);

            // A null text throws NullPointerException, which the outer catch absorbs with no
            // message to the user.
            String mobile = Objects.requireNonNull(mobileInput.getText()).toString().trim();
            String pin = Objects.requireNonNull(pinInput.getText()).toString().trim();
            // A null ANDROID_ID stops the whole attempt through the outer catch before any
            // validation runs.
            String deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            Objects.requireNonNull(deviceId);
            JSONObject deviceInfo = new JSONObject();
            deviceInfo.put("modelName", android.os.Build.MODEL);
            deviceInfo.put("osVersion", android.os.Build.VERSION.RELEASE);
            String osVersionName = "";
            // Scans the constant names in VERSION_CODES for those equal to SDK_INT. There is no
            // break, so the last match wins, and osVersionName stays empty if nothing matches.
            for (java.lang.reflect.Field versionCode : android.os.Build.VERSION_CODES.class.getFields()) {
                if (java.lang.reflect.Modifier.isStatic(versionCode.getModifiers()) && versionCode.getInt(null) == android.os.Build.VERSION.SDK_INT) {
                    osVersionName = versionCode.getName();
                }
            }
            deviceInfo.put("osVersionName", osVersionName);
            deviceInfo.put("currentApplicationVersion", "1.2.6");
            // The device details travel to the server as one JSON string in the deviceDetails
            // parameter.
            String deviceDetails = String.valueOf(deviceInfo);
            Log.e("json_obj", deviceDetails + "==");

            // Check for a valid mobile number.
            if (mobile.isEmpty()) {
                mobileInput.setError("   कृपया 10 अंकों का CUG का नंबर भरें! ");
                mobileInput.requestFocus();
            } else if (mobile.length() != 10) {
                mobileInput.setError(" अमान्य मोबाइल नंबर ");
                mobileInput.requestFocus();
            } else if (pin.isEmpty()) {
                pinErrorText.setText("  \u092a\u093f\u0928 \u0926\u0930\u094d\u095b \u0915\u0930\u0947 ");
                pinErrorText.setVisibility(View.VISIBLE);
            } else if (pin.length() < 4) {
                pinErrorText.setText("  अमान्य पिन, कृपया वैध पिन दर्ज करें ");
                pinErrorText.setVisibility(View.VISIBLE);
            } else {
                // There was no error, so proceed to fetch login
                mobileInput.setError(null);
                // Clears the mobile error and returns focus to the mobile field before the request
                // starts.
                mobileInput.requestFocus();
                if (isNetworkAvailable()) {
                    // Passes arguments in the order that LoginTask.doInBackground reads them.
                    new LoginTask().execute(AppConstants.apiBase + "registeredusers.php", mobile, deviceId, deviceDetails, pin);
                } else {
                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
                    mBuilder.setIcon(R.drawable.network_error);
                    mBuilder.setTitle("इंटरनेट कनेक्शन!");
                    mBuilder.setMessage(primaryBoldText("कोई इंटरनेट कनेक्शन नहीं!अपने नेटवर्क सेटिंग को चेक करें और पुन: प्रयास करें."));
                    // The retry button repeats the submit click, so the network is checked again
                    // rather than assumed.
                    mBuilder.setPositiveButton("  पुन: प्रयास ", this::retrySubmitClick);
                    Dialog alertDialog = mBuilder.create();
                    alertDialog.setCancelable(false);
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Sends clicks by view id. Ids that are not listed fall through with no action.
        switch (v.getId()) {
            case R.id.submit_btn:
                // requestPermissions returns at once, so login goes on without waiting for the
                // user's answer; the request code is 100.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE}, 100);
                }
                // Start Login
                attemptLogin();
                break;

            case R.id.loginClick:
                // Opens the PIN screen with extra "LoginPin" only when the network check passes;
                // otherwise it shows a retry dialog that clicks this button again.
                if (isNetworkAvailable()) {
                    Intent resetLoginPin = new Intent(this, User_ForgotPinActivity.class);
                    resetLoginPin.putExtra("ResetPin", "LoginPin");
                    startActivity(resetLoginPin);
                } else {
                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
                    mBuilder.setIcon(R.drawable.network_error);
                    mBuilder.setTitle("इंटरनेट कनेक्शन!");
                    mBuilder.setMessage(primaryBoldText("कोई इंटरनेट कनेक्शन नहीं!अपने नेटवर्क सेटिंग को चेक करें और पुन: प्रयास करें."));
                    mBuilder.setPositiveButton("  पुन: प्रयास ", this::retryCreatePinClick);
                    Dialog alertDialog = mBuilder.create();
                    alertDialog.setCancelable(false);
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                }
                break;

            // Opens the same activity as loginClick but with extra "ResetPin" and without a
            // network check.
            case R.id.resetPin:
                Intent resetPin = new Intent(this, User_ForgotPinActivity.class);
                resetPin.putExtra("ResetPin", "ResetPin");
                startActivity(resetPin);
                break;

            case R.id.initiative:
                // Hands the page to any installed browser through ACTION_VIEW with the BROWSABLE
                // category.
                Intent initiativeIntent = new Intent(Intent.ACTION_VIEW);
                initiativeIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                initiativeIntent.setData(Uri.parse("https://www.client-agency.example/"));
                startActivity(initiativeIntent);
                break;

            case R.id.privacy_policy:
                Intent privacyPolicyIntent = new Intent(Intent.ACTION_VIEW);
                privacyPolicyIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                privacyPolicyIntent.setData(Uri.parse("http://c-plan.appvendor.example/privacy_policy.html"));
                startActivity(privacyPolicyIntent);

                break;

            case R.id.icons:
                // Opens an external web page in the same way as the links above.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse("https://www.appvendor.example"));
                startActivity(intent);

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
        StateHolder.getInstance().reset();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        initProgressDialog();
        initViews();
        registerFocusAndKeyListeners();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        final int id = v.getId();
        switch (id) {
            case R.id.et_pin_first:
            case R.id.et_pin_second:
            case R.id.et_pin_third:
            case R.id.et_pin_forth:
                if (hasFocus) {
                    requestFocusOn(pinInput);
                    showKeyboard(pinInput);
                }
                break;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        try {
            final int id = v.getId();
            switch (id) {
                case R.id.et_pin:
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Backspace clears the last filled digit box and trims the hidden pin field
                        if (keyCode == KeyEvent.KEYCODE_DEL) {
                            if (Objects.requireNonNull(pinInput.getText()).length() == 4) {
                                pinFourth.setText("");
                            } else if (pinInput.getText().length() == 3) {
                                pinThird.setText("");
                            } else if (pinInput.getText().length() == 2) {
                                pinSecond.setText("");
                            } else if (pinInput.getText().length() == 1) {
                                pinFirst.setText("");
                            }
                            if (pinInput.length() > 0) {
                                pinInput.setText(pinInput.getText().subSequence(0, pinInput.length() - 1));
                                // Moves the cursor to the end so the next digit is added after the
                                // remaining ones.
                                pinInput.setSelection(pinInput.getText().length());
                            }
                            return true;
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (findViewById(R.id.mUPLogo) != null) {
                findViewById(R.id.mUPLogo).startAnimation(AppCPlan.getInstance().animation);
            }
            if (findViewById(R.id.mAppName) != null) {
                findViewById(R.id.mAppName).startAnimation(AppCPlan.getInstance().animation);
            }
            if (findViewById(R.id.ll_company) != null) {
                findViewById(R.id.ll_company).startAnimation(AppCPlan.getInstance().animation);
            }
            if (findViewById(R.id.et_mobile) != null) {
                findViewById(R.id.et_mobile).startAnimation(AppCPlan.getInstance().animation);
            }
            if (findViewById(R.id.mTitlePin) != null) {
                findViewById(R.id.mTitlePin).startAnimation(AppCPlan.getInstance().animation);
            }
            if (findViewById(R.id.pin_layout) != null) {
                findViewById(R.id.pin_layout).startAnimation(AppCPlan.getInstance().animation);
            }
            if (findViewById(R.id.submit_btn) != null) {
                findViewById(R.id.submit_btn).startAnimation(AppCPlan.getInstance().animation);
            }
            if (findViewById(R.id.mResetLayout) != null) {
                findViewById(R.id.mResetLayout).startAnimation(AppCPlan.getInstance().animation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks isShowing first, so hiding an already-hidden or never-built dialog does nothing.
     */
    public void hideProgressDialog() {
        try {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hiding needs the view's window token, so the view must be attached to a window.
     */
    public void hideKeyboard(AppCompatEditText et) {
        if (et == null)
            return;
        final InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et.getWindowToken(),
                0);
    }

    /**
     * Full-screen dialog with a transparent background and the inflated progress layout. It cannot
     * be cancelled, so the user cannot dismiss it while a request is running.
     */
    public void initProgressDialog() {
        try {
            @SuppressLint("InflateParams") View convertView = View.inflate(context, R.layout.processdialog, null);

            if (convertView != null) {
                pDialog = new Dialog(this, android.R.style.Theme_NoTitleBar);
                pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                pDialog.setContentView(convertView);
                if (pDialog.getWindow() != null) {
                    pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                pDialog.setCancelable(false);
                pDialog.setCanceledOnTouchOutside(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after setContentView. Only Resources.NotFoundException is caught here, so a missing
     * view causes a NullPointerException that propagates to onCreate.
     */
    public void initViews() {
        try {
            mainLayout = findViewById(R.id.mainLayout);
            mobileInput = findViewById(R.id.et_mobile);

            pinFirst = findViewById(R.id.et_pin_first);
            pinSecond = findViewById(R.id.et_pin_second);
            // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
            // Only pinSecond gets this default border here; the watcher sets the other boxes
            // later.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                pinSecond.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_pin_bottom_border));
            } else {
                pinSecond.setBackground(getResources().getDrawable(R.drawable.bg_pin_bottom_border));
            }
            pinThird = findViewById(R.id.et_pin_third);
            pinFourth = findViewById(R.id.et_pin_forth);
            pinFirst.setTransformationMethod(new PasswordTransformationMethod());
            pinSecond.setTransformationMethod(new PasswordTransformationMethod());
            pinThird.setTransformationMethod(new PasswordTransformationMethod());
            pinFourth.setTransformationMethod(new PasswordTransformationMethod());
            pinToggle = findViewById(R.id.toggle_pin);
            pinInput = findViewById(R.id.et_pin);

            pinErrorText = findViewById(R.id.tv_pin_error);
            submitButton = findViewById(R.id.submit_btn);
            AppCompatButton resetPin = findViewById(R.id.resetPin);
            AppCompatTextView privacyPolicyText = findViewById(R.id.privacy_policy);
            AppCompatTextView initiativeText = findViewById(R.id.initiative);
            createPinButton = findViewById(R.id.loginClick);
            logoIcon = findViewById(R.id.icons);

            submitButton.setOnClickListener(this);
            initiativeText.setOnClickListener(this);
            resetPin.setOnClickListener(this);
            privacyPolicyText.setOnClickListener(this);
            createPinButton.setOnClickListener(this);
            logoIcon.setOnClickListener(this);

            mobileInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Hides the keyboard once the tenth digit is entered, which is the length
                    // attemptLogin requires.
                    if (s.length() == 10) {
                        hideKeyboard(mobileInput);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // The hidden pin field drives the four visible digit boxes
            pinInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    setPinDefaultBorder(pinFirst);
                    setPinDefaultBorder(pinSecond);
                    setPinDefaultBorder(pinThird);
                    setPinDefaultBorder(pinFourth);
                    switch (s.length()) {
                        case 0:
                            setPinActiveBorder(pinFirst);
                            pinFirst.setText("");
                            break;
                        case 1:
                            setPinActiveBorder(pinSecond);
                            pinFirst.setText(String.format("%s", s.charAt(0)));
                            pinSecond.setText("");
                            pinThird.setText("");
                            pinFourth.setText("");
                            break;
                        case 2:
                            setPinActiveBorder(pinThird);
                            pinSecond.setText(String.format("%s", s.charAt(1)));
                            pinThird.setText("");
                            pinFourth.setText("");
                            break;
                        case 3:
                            setPinActiveBorder(pinFourth);
                            pinThird.setText(String.format("%s", s.charAt(2)));
                            pinFourth.setText("");
                            break;
                        case 4:
                            // When all four digits are entered, no box is highlighted and the
                            // keyboard is hidden.
                            setPinDefaultBorder(pinFourth);
                            pinFourth.setText(String.format("%s", s.charAt(3)));
                            hideKeyboard(pinFourth);
                            break;
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // The starting icon matches the masked state set on the four boxes above.
            pinToggle.setBackground(DrawableLoader.getInstance().getDrawable(context, R.drawable.ic_pin_visible_off_24dp));
            pinToggle.setOnClickListener(this::togglePinVisibility);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }
}
