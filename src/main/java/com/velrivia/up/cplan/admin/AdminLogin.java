/*
 * Admin login screen that checks a 10-digit mobile number and a 4-digit PIN against the server,
 * then routes the admin onward. The PIN is typed into one hidden field, pinInput; this activity's
 * text watcher copies each digit into four display boxes, and its key listener handles delete.
 * LoginTask posts the credentials and, on a matching PIN, either writes the session to preferences
 * and opens the next screen, or, when the local database has pending sync, calls saveAdminSession.
 * saveAdminSession then starts SyncTask to upload unsynced data before opening the admin home. The
 * progress dialog is shown in onPreExecute and hidden on most finishing paths.
 */
package com.velrivia.up.cplan.admin;

import app.core.AppConstants;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.velrivia.up.cplan.R;
import com.velrivia.up.cplan.activity.UserOrLoginActivity;
import com.velrivia.up.cplan.dashboard.Projected_VillageAdd;

import app.core.BaseActivity;
import app.core.HttpJsonClient;
import app.sync.AppPreferences;
import app.sync.DrawableLoader;
import app.sync.DebugLog;
import app.sync.OfflineDataImporter;
import app.sync.StateHolder;
import app.sync.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import app.data.DatabaseHelper;

/**
 * The activity itself is the click listener for the three buttons, the focus and key listener for
 * the PIN fields, and the text watcher for pinInput only. Each callback therefore dispatches on
 * the view id or acts on one known field.
 */
public class AdminLogin extends BaseActivity implements View.OnClickListener,
        View.OnFocusChangeListener,
        TextWatcher,
        View.OnKeyListener {
    /**
     * These three static fields are set from every JSON login result before the PIN is compared,
     * so they hold the server's values even when the typed PIN turns out to be wrong.
     */
    public static String adminMobile;
    public static String adminDistrictId;
    public static String adminDistrictName;

    AppCompatButton submitButton;
    AppCompatButton loginButton;

    Dialog progressDialog;
    ConstraintLayout mainLayout;
    TextInputEditText mobileInput;
    ToggleButton pinToggle;
    private AppCompatTextView pinErrorText;
    private AppCompatEditText pinFirst, pinSecond, pinThird, pinFourth, pinInput;
    /**
     * Alias of the activity, used where a Context is needed inside the inner AsyncTask classes and
     * lambdas.
     */
    final Context context = this;

    /**
     * Checked shows the digits by removing the transformation; unchecked masks them with a new
     * PasswordTransformationMethod. Only the four display boxes change, not pinInput, and the
     * toggle icon is switched to match.
     */
    private void togglePinVisibility(View v) {
        if (pinToggle.isChecked()) {
            pinFirst.setTransformationMethod(null);
            pinSecond.setTransformationMethod(null);
            pinThird.setTransformationMethod(null);
            pinFourth.setTransformationMethod(null);
            pinToggle.setBackground(DrawableLoader.getInstance().getDrawable(context, R.drawable.ic_pin_visible_24dp));
        }else {

            pinFirst.setTransformationMethod(new PasswordTransformationMethod());
            pinSecond.setTransformationMethod(new PasswordTransformationMethod());
            pinThird.setTransformationMethod(new PasswordTransformationMethod());
            pinFourth.setTransformationMethod(new PasswordTransformationMethod());
            pinToggle.setBackground(DrawableLoader.getInstance().getDrawable(context, R.drawable.ic_pin_visible_off_24dp));
        }
    }

    /*
    Retry action of the no-connection dialog shown by the login pin button
     */

    private void retryLoginClick(DialogInterface dialog, int id) {
        // Re-clicking loginButton re-runs its network check, so this dialog shows again if the
        // device is still offline.
        loginButton.performClick();
    }

    /**
     * Re-clicking submitButton repeats the whole submitLogin validation rather than going straight
     * to the request.
     */
    private void retryPinSubmit(DialogInterface dialog, int id) {
        submitButton.performClick();
    }

    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Neutral bottom border for a PIN box; onTextChanged puts it on every box first, then marks
     * one with the filled border.
     */
    private void setDefaultBorder(EditText editText) {
        setBackgroundCompat(editText, getResources().getDrawable(R.drawable.bg_pin_bottom_border));
    }

    /**
     * The field is made focusable, also in touch mode, before requestFocus, because requestFocus
     * has no effect on a view that cannot take focus; null is ignored.
     */
    public static void focusEditText(EditText editText) {
        if (editText == null) return;
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    private void setFilledBorder(EditText editText) {
        setBackgroundCompat(editText, getResources().getDrawable(R.drawable.bg_pin_bottom_border_green));
    }

    /**
     * Must run after setContentView, since every field is found by id. Only pinInput gets the text
     * watcher, so the activity's onTextChanged only ever sees the hidden PIN text. The key
     * listener is set on all five fields, but onKey acts only for et_pin.
     */
    private void setupPinFields() {
        pinFirst = findViewById(R.id.et_pin_first);
        pinSecond = findViewById(R.id.et_pin_second);
        pinThird = findViewById(R.id.et_pin_third);
        pinFourth = findViewById(R.id.et_pin_forth);
        pinInput = findViewById(R.id.et_pin);
        pinFirst.setInputType(InputType.TYPE_CLASS_NUMBER);
        pinSecond.setInputType(InputType.TYPE_CLASS_NUMBER);
        pinThird.setInputType(InputType.TYPE_CLASS_NUMBER);
        pinFourth.setInputType(InputType.TYPE_CLASS_NUMBER);
        pinInput.addTextChangedListener(this);
        pinInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        pinFirst.setOnFocusChangeListener(this);
        pinSecond.setOnFocusChangeListener(this);
        pinThird.setOnFocusChangeListener(this);
        pinFourth.setOnFocusChangeListener(this);
        pinFirst.setOnKeyListener(this);
        pinSecond.setOnKeyListener(this);
        pinThird.setOnKeyListener(this);
        pinFourth.setOnKeyListener(this);
        pinInput.setOnKeyListener(this);
    }

    public void initViews() {
        mainLayout = findViewById(R.id.mainLayout);
        mobileInput = findViewById(R.id.et_mobile);
        pinToggle = findViewById(R.id.toggle_pin);
        pinErrorText = findViewById(R.id.tv_pin_error);
        submitButton = findViewById(R.id.submit_btn);
        // The reset button is held only locally; onClick recognises it by its id.
        AppCompatButton resetPinButton = findViewById(R.id.resetPin);
        loginButton = findViewById(R.id.loginClick);
        submitButton.setOnClickListener(this);
        resetPinButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        //Hides the keyboard once a 10-digit mobile number is entered

        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires when the text reaches exactly 10 characters, e.g. on typing the tenth
                // digit, and then closes the soft keyboard.
                if (s.length() == 10) {
                    hideKeyboard(mobileInput);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Starts with the "visibility off" icon, matching the unchecked toggle state that
        // togglePinVisibility treats as masked.
        pinToggle.setBackground(DrawableLoader.getInstance().getDrawable(context, R.drawable.ic_pin_visible_off_24dp));
        pinToggle.setOnClickListener(view -> togglePinVisibility(view));
    }

    /**
     * Null views or drawables are ignored. setBackground exists from API 16 (Jelly Bean), and the
     * older setBackgroundDrawable covers earlier devices.
     */
    public void setBackgroundCompat(View view, Drawable drawable) {
        if (view == null || drawable == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Does nothing if the dialog was never created or is already on screen, so repeated calls do
     * not stack dialogs; failures are only printed.
     */
    public void showProgressDialog() {
        try {
            if (null != progressDialog && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showKeyboard(AppCompatEditText editText) {
        if (editText == null) return;
        InputMethodManager imr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imr.showSoftInput(editText, 0);
    }

    /*
    Method To Submit Login Request
     */

    public void submitLogin() {
        // The error label is hidden first so an earlier error does not linger. Checks run in order
        // and only the first failure is reported: empty mobile, mobile not 10 characters, empty
        // PIN, PIN shorter than 4. For example, "98765" stops at the length check with the
        // invalid-number error.
        pinErrorText.setVisibility(View.GONE);
        // requireNonNull throws if the field returns null text; the mobile number is trimmed, the
        // PIN is not.
        final String phoneNumber = Objects.requireNonNull(mobileInput.getText()).toString().trim();
        final String userPin = pinInput.getText().toString();
        if (phoneNumber.isEmpty()) {
            mobileInput.setError("   कृपया 10 अंकों का CUG का नंबर भरें! ");
            mobileInput.requestFocus();
        } else if (phoneNumber.length() != 10) {
            mobileInput.setError(" अमान्य मोबाइल नंबर ");
            mobileInput.requestFocus();
        } else if (userPin.isEmpty()) {
            pinErrorText.setText("  \u092a\u093f\u0928 \u0926\u0930\u094d\u095b \u0915\u0930\u0947 ");
            pinErrorText.setVisibility(View.VISIBLE);
        } else if (userPin.length() < 4) {
            pinErrorText.setText("  अमान्य पिन, कृपया वैध पिन दर्ज करें ");
            pinErrorText.setVisibility(View.VISIBLE);
        } else {
            mobileInput.setError(null);
            mobileInput.requestFocus();
            // When offline, no request is sent; the dialog's retry button re-clicks submit, so
            // validation and the network check both run again.
            if (isNetworkAvailable()) {
                // LoginTask reads its parameters by position: URL, then mobile, then PIN.
                new LoginTask().execute(AppConstants.apiBase + "registeredAdmins.php", phoneNumber, userPin);
            } else {
                try {
                    androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                    alertDialogBuilder.setIcon(R.drawable.network_error);
                    alertDialogBuilder.setTitle("इंटरनेट कनेक्शन!");
                    alertDialogBuilder.setMessage(primaryBoldText("कोई इंटरनेट कनेक्शन नहीं!अपने नेटवर्क सेटिंग को चेक करें और पुन: प्रयास करें."));
                    alertDialogBuilder.setPositiveButton("  पुन: प्रयास ", (dialogInterface, i) -> retryPinSubmit(dialogInterface,i));
                    alertDialogBuilder.setNegativeButton("नहीं", (dialogInterface, i) -> dismissDialog(dialogInterface, i));
                    Dialog alertDialog = alertDialogBuilder.create();
                    // The dialog cannot be cancelled by back or by tapping outside, so the user
                    // must pick retry or no.
                    alertDialog.setCancelable(false);
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the chooser activity is started with NEW_TASK and
        // CLEAR_TASK, which replaces the whole back stack, and this activity finishes.
        super.onBackPressed();
        try {
            Intent intent = new Intent(this, UserOrLoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*
    Async task for phone number and pin validation and login
     */

    @SuppressLint("StaticFieldLeak")
    public class LoginTask extends AsyncTask<String, String, String> {
        /**
         * doInBackground returns the "resultModel" object as a JSON string when success is "true",
         * the server's "message" text otherwise, and null when there is no response or a key is
         * missing. onPostExecute tells these apart with isValidJson, so a plain-text message is
         * shown to the user as it is.
         */
        HttpJsonClient httpClient = new HttpJsonClient();
        /**
         * Kept on the task so onPostExecute can compare the PIN the server returns against the PIN
         * typed.
         */
        String userPin;
        String mobile;

        @Override
        protected String doInBackground(String... params) {
            String registeredAdminURL = params[0];
            mobile = params[1];
            userPin = params[2];

            List<NameValuePair> postParams = new ArrayList<>();
            postParams.add(new BasicNameValuePair("mobile", mobile));
            postParams.add(new BasicNameValuePair("userpin", userPin));
            // The user type is fixed to "admin" for every request from this screen.
            postParams.add(new BasicNameValuePair("usertype", "admin"));

            JSONObject jsonObject = httpClient.requestJson(registeredAdminURL, "POST", postParams);
            if (jsonObject != null) {
                try {
                    // "success" is compared as text, ignoring case; if it or "message" is missing,
                    // getString throws and the method returns null.
                    String success = jsonObject.getString("success");
                    if (success.equalsIgnoreCase("true")) {
                        Log.d("OTP Response msg >>> ", "" + success);
                        return jsonObject.getJSONObject("resultModel").toString();
                    } else {
                        String retMsg = jsonObject.getString("message");
                        Log.d("OTP Response msg >>> ", "" + retMsg);
                        return retMsg;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the request, so the dialog is up for the whole network
            // call.
            showProgressDialog();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Three outcomes: null or empty shows a generic retry snackbar, non-JSON text is shown
            // as the server's message, and JSON is treated as the user record.
            if (null != result && !result.isEmpty()) {
                if (isValidJson(result)) {
                    try {
                        // initTables runs before any local data is read, since hasPendingSync
                        // below depends on the database.
                        DatabaseHelper myDb = new DatabaseHelper(context);
                        myDb.initTables();
                        JSONObject jsonObject = new JSONObject(result);
                        adminMobile = jsonObject.optString("mobile");
                        adminDistrictId = jsonObject.optString("districtid");
                        adminDistrictName = jsonObject.optString("district_name");
                        // An absent or JSON-null "userpin" falls to the branch that shows the raw
                        // result text in a retry snackbar.
                        if (jsonObject.has("userpin") && !jsonObject.isNull("userpin")) {
                            String admin_pin = jsonObject.getString("userpin");
                            // A stored PIN of "0" means the admin has not set a PIN yet; a
                            // snackbar asks them to create one and no session is saved.
                            if (admin_pin.contentEquals("0")) {
                                Snackbar.make(mainLayout," अपने पिन बनाया नहीं हे! कृपया पिन बनाएं! ",Snackbar.LENGTH_LONG).show();
                                hideProgressDialog();
                            } else if (admin_pin.equals(userPin)) {
                                // With unsynced local data, saveAdminSession stores the session
                                // and may start SyncTask; the progress dialog stays up until that
                                // task finishes.
                                if(myDb.hasPendingSync()) {
                                    DebugLog.logError("SYNC DATA","PLEASE SYNC DATA");
                                    saveAdminSession(jsonObject);
                                }else {
                                    // The flag and profile keys are written before navigation.
                                    // getString throws JSONException if any key is absent, and the
                                    // catch below then stops the flow before any screen opens.
                                    AppPreferences.getInstance(context).putFlag("admin", true);
                                    String userType = jsonObject.getString("usertype");
                                    AppPreferences.getInstance(context).putString("usertype", userType);

                                    String admin_mobile = jsonObject.getString("mobile");
                                    AppPreferences.getInstance(context).putString("adminmobile", admin_mobile);

                                    String pinValue = jsonObject.getString("userpin");
                                    AppPreferences.getInstance(context).putString("userpin", pinValue);

                                    String admin_district = jsonObject.getString("districtid");
                                    AppPreferences.getInstance(context).putString("admindistrictid", admin_district);

                                    String district_name = jsonObject.getString("district_name");
                                    AppPreferences.getInstance(context).putString("district_name", district_name);
                                    String projectedVillageCount = null;
                                    // Routing by village count: optInt gives 0 for a missing or
                                    // non-numeric value. For example, "3" leads to the admin home
                                    // with sync checking on, while "0" or "abc" leads to the
                                    // projected-village entry screen. A missing key goes to that
                                    // entry screen too.
                                    if (jsonObject.has("projected_villages")) {
                                        projectedVillageCount = jsonObject.getString("projected_villages");
                                        int villageCount = jsonObject.optInt("projected_villages");
                                        if (villageCount >= 1) {
                                            AppPreferences.getInstance(context).putString("projected_villages", projectedVillageCount);
                                            AppPreferences.getInstance(context).setSyncCheck(true);
                                            AppPreferences.getInstance(AdminLogin.this).putBoolean("villageCount", true);
                                            // Tables are initialised again just before the admin
                                            // home opens.
                                            myDb.initTables();
                                            Intent intent = new Intent(AdminLogin.this, Home_Admin_Activity.class);
                                            intent.putExtra("dataSync", "true");
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                            hideProgressDialog();
                                        } else {
                                            Intent intent = new Intent(AdminLogin.this, Projected_VillageAdd.class);
                                            intent.putExtra("dataSync", "true");
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                        }
                                    } else {
                                        Intent intent = new Intent(AdminLogin.this, Projected_VillageAdd.class);
                                        intent.putExtra("dataSync", "true");
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                    }
                                }
                            } else {
                                // A PIN mismatch only reveals the error label; no session is
                                // stored.
                                if (pinErrorText.getVisibility() == View.GONE) {
                                    pinErrorText.setVisibility(View.VISIBLE);
                                }
                                hideProgressDialog();
                            }

                        }else {
                            Snackbar mySnackbar = Snackbar.make(mainLayout,result,Snackbar.LENGTH_LONG);
                            mySnackbar.setAction("  पुन: प्रयास ", view -> retryAfterMissingPin(mySnackbar,view));

                            mySnackbar.setActionTextColor(Color.GREEN);
                            mySnackbar.show();
                            hideProgressDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A non-JSON result is the server's message and is used directly as the
                    // snackbar text.
                    Snackbar mySnackbar = Snackbar.make(mainLayout,result,Snackbar.LENGTH_LONG);
                    mySnackbar.setAction("  पुन: प्रयास ", view -> retryAfterFailure(mySnackbar,view));

                    mySnackbar.setActionTextColor(Color.GREEN);
                    mySnackbar.show();
                    hideProgressDialog();
                }
            } else {
                // Null or empty means no usable response, so a generic "please try again" text is
                // shown.
                Snackbar mySnackbar = Snackbar.make(mainLayout,"   कृपया पुन: प्रयास करें  ",Snackbar.LENGTH_LONG);
                mySnackbar.setAction("  पुन: प्रयास ", view -> retryAfterEmptyResponse(mySnackbar,view));

                mySnackbar.setActionTextColor(Color.GREEN);
                mySnackbar.show();
                hideProgressDialog();
            }

        }

        /**
         * All three retry actions dismiss the snackbar and re-click submit, which validates again
         * and builds a new LoginTask, since an AsyncTask instance can run only once.
         */
        private void retryAfterEmptyResponse(Snackbar snackbar, View view) {
            snackbar.dismiss();
            submitButton.performClick();
        }

        private void retryAfterMissingPin(Snackbar snackbar, View view) {
            snackbar.dismiss();
            submitButton.performClick();
        }

        private void retryAfterFailure(Snackbar snackbar, View view) {
            snackbar.dismiss();
            submitButton.performClick();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_login);
        // Shared app state in StateHolder is reset each time this screen is created.
        StateHolder.getInstance().reset();

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // All three setup steps need the layout set above; initViews binds the buttons and the
        // mobile field, and setupPinFields binds the PIN boxes and their listeners.
        initViews();
        createProgressDialog();
        setupPinFields();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focusing any of the four display boxes moves focus to the hidden pinInput and opens the
        // keyboard, so every digit is typed into that one field. The four cases behave the same.
        switch (v.getId()) {
            case R.id.et_pin_first:
                if (hasFocus) {
                    focusEditText(pinInput);
                    showKeyboard(pinInput);
                }
                break;
            case R.id.et_pin_forth:
                if (hasFocus) {
                    focusEditText(pinInput);
                    showKeyboard(pinInput);
                }
                break;
            case R.id.et_pin_second:
                if (hasFocus) {
                    focusEditText(pinInput);
                    showKeyboard(pinInput);
                }
                break;
            case R.id.et_pin_third:
                if (hasFocus) {
                    focusEditText(pinInput);
                    showKeyboard(pinInput);
                }
                break;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-down events on et_pin are handled. Delete clears the box that matches the
        // current length, removes the last character from pinInput, and moves the cursor to the
        // end. For example, "123" clears the third box and leaves "12".
        if (event.getAction() == KeyEvent.ACTION_DOWN && v.getId() == R.id.et_pin) {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (pinInput.getEditableText().length() == 4) {
                    pinFourth.setText("");
                } else if (pinInput.getEditableText().length() == 3) {
                    pinThird.setText("");
                } else if (pinInput.getEditableText().length() == 2) {
                    pinSecond.setText("");
                } else if (pinInput.getEditableText().length() == 1) {
                    pinFirst.setText("");
                }
                if (pinInput.length() > 0) {
                    // Setting the text fires onTextChanged again, which redraws the borders for
                    // the new, shorter length.
                    pinInput.setText(pinInput.getEditableText().subSequence(0, pinInput.length() - 1));
                    pinInput.setSelection(pinInput.getText().length());
                }
                // Returning true consumes delete, so the field does not remove a second character
                // itself; other keys return false and are handled normally.
                return true;
            }
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // All borders are reset, then the box that takes the next digit gets the filled border and
        // the newest digit is written. For example, "12" puts "2" in box two, marks box three and
        // clears boxes three and four. Length 4 writes the last digit, marks nothing and hides the
        // keyboard; longer lengths match no branch.
        setDefaultBorder(pinFirst);
        setDefaultBorder(pinSecond);
        setDefaultBorder(pinThird);
        setDefaultBorder(pinFourth);
        if (s.length() == 0) {
            setFilledBorder(pinFirst);
            pinFirst.setText("");
        } else if (s.length() == 1) {
            setFilledBorder(pinSecond);
            // Length 1 also clears boxes two to four, so deleting back to one digit leaves no
            // stale digits.
            pinFirst.setText(String.format("%s", s.charAt(0)));
            pinSecond.setText("");
            pinThird.setText("");
            pinFourth.setText("");
        } else if (s.length() == 2) {
            setFilledBorder(pinThird);
            pinSecond.setText(String.format("%s", s.charAt(1)));
            pinThird.setText("");
            pinFourth.setText("");
        } else if (s.length() == 3) {
            setFilledBorder(pinFourth);
            pinThird.setText(String.format("%s", s.charAt(2)));
            pinFourth.setText("");
        } else if (s.length() == 4) {
            setDefaultBorder(pinFourth);
            pinFourth.setText("" + s.charAt(3));
            hideKeyboard(pinFourth);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Hides the keyboard using the field's window token; a null field is ignored.
     */
    public void hideKeyboard(AppCompatEditText editText) {
        if (editText == null) return;
        InputMethodManager imr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Dismisses only when the dialog exists and is showing, so calling it on a path where the
     * dialog was never shown is harmless.
     */
    public void hideProgressDialog() {
        try {
            if (null != progressDialog && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Reset PIN opens the forgot-PIN activity with no network check; the login-PIN button
        // checks the network first and passes a different "ResetPin" extra to the same activity.
        switch (v.getId()) {
            case R.id.submit_btn:
                submitLogin();
                break;
            case R.id.resetPin:
                Intent intent = new Intent(this, Admin_ForgotPinActivity.class);
                intent.putExtra("ResetPin", "ResetPin");
                startActivity(intent);
                break;
            case R.id.loginClick:
                if (isNetworkAvailable()) {
                    Intent intent1 = new Intent(this, Admin_ForgotPinActivity.class);
                    intent1.putExtra("ResetPin", "LoginPin");
                    startActivity(intent1);
                } else {
                    try {
                        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                        alertDialogBuilder.setIcon(R.drawable.network_error);
                        alertDialogBuilder.setTitle("इंटरनेट कनेक्शन!");
                        alertDialogBuilder.setMessage(primaryBoldText("कोई इंटरनेट कनेक्शन नहीं!अपने नेटवर्क सेटिंग को चेक करें और पुन: प्रयास करें."));
                        // This dialog has only a retry button and cannot be cancelled, so each
                        // retry checks the network again until it succeeds.
                        alertDialogBuilder.setPositiveButton("  पुन: प्रयास ", (dialogInterface, i) -> retryLoginClick(dialogInterface,i));
                        Dialog alertDialog = alertDialogBuilder.create();
                        alertDialog.setCancelable(false);
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;
        }
    }

    /**
     * A full-screen dialog with no title and a transparent background, which cannot be cancelled,
     * so requests cannot be interrupted from the UI. If building it fails, progressDialog stays
     * null and show and hide do nothing.
     */
    public void createProgressDialog() {
        try {
            View v = View.inflate(context, R.layout.processdialog, null);
            if (null != v) {
                progressDialog = new Dialog(this, android.R.style.Theme_NoTitleBar);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setContentView(v);
                if (progressDialog.getWindow() != null) {
                    progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }

                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Parameters are a boolean string, a district id, and the pending-data JSON; the third is read
     * only when the flag is true and the district is non-empty. Returns true only when the
     * server's "success" field is "true".
     */
    @SuppressLint("StaticFieldLeak")
    public class SyncTask extends AsyncTask<String,Integer,Boolean> {
        HttpJsonClient httpClient = new HttpJsonClient();
        @Override
        protected Boolean doInBackground(String... params) {
            boolean syncLocalData = Boolean.parseBoolean(params[0]);
            String districtId = params[1];

            List<NameValuePair> postParams = new ArrayList<>();
            if(syncLocalData) {
                DebugLog.logError("OLD USER DISTRICT ID ",""+districtId);
                // With a null or empty district, only "distid" is posted and the pending data is
                // not sent.
                if((districtId != null) && (!districtId.contentEquals(""))){
                    String jsonObjectString = params[2];
                    postParams.add(new BasicNameValuePair("jsonarray", jsonObjectString));
                    postParams.add(new BasicNameValuePair("distid", districtId));
                } else {
                    postParams.add(new BasicNameValuePair("distid", districtId));
                }
            } else {
                postParams.add(new BasicNameValuePair("distid", districtId));
            }
            String url = AppConstants.apiBase + "syncWithAdmin.php";
            JSONObject jsonObject = httpClient.requestJson(url, "POST", postParams);
            // optString gives an empty string for a missing field, so a missing "success" counts
            // as failure.
            if(jsonObject != null && jsonObject.optString("success").equalsIgnoreCase("true")) {
                return true;
            }
            return false;
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            DebugLog.logError("Process : ",Arrays.toString(values));
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The dialog is hidden whatever the result, because this is the last step of the
            // pending-sync login path.
            hideProgressDialog();

            if (result) {
                DatabaseHelper databaseHelper = new DatabaseHelper(context);
                // On success the local tables are reset before the admin home opens with a cleared
                // task.
                databaseHelper.resetTables();
                Intent intent1 = new Intent(AdminLogin.this,Home_Admin_Activity.class);
                intent1.putExtra("dataSync","true");
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent1);
            } else {
                Snackbar mySnackbar = Snackbar.make(mainLayout," कुछ गलत हो गया। कृपया पुन: प्रयास करें",Snackbar.LENGTH_LONG);
                // Retrying re-clicks submit, so the whole login, and not only the sync, runs
                // again.
                mySnackbar.setAction("  पुन: प्रयास ", view -> {
                    dismissAndRetry(mySnackbar,view);
                });
                mySnackbar.setActionTextColor(Color.GREEN);
                mySnackbar.show();
            }
        }

        private void dismissAndRetry(Snackbar snackbar, View view) {
            snackbar.dismiss();
            submitButton.performClick();
        }
    }

    public void saveAdminSession(JSONObject jsonObject) {
        try {
            if (null != jsonObject) {
                // The district id is read from preferences before the new login's values overwrite
                // it, so the upload goes under the district of the previous session.
                String districtID = AppPreferences.getInstance(context).getString("admindistrictid");
                // collected before admindistrictid is overwritten below
                String pendingData = OfflineDataImporter.getInstance().collectUnsyncedData(context).toString();
                AppPreferences.getInstance(context).putFlag("admin", true);
                String userType = jsonObject.getString("usertype");
                AppPreferences.getInstance(context).putString("usertype", userType);
                String admin_mobile = jsonObject.getString("mobile");
                AppPreferences.getInstance(context).putString("adminmobile", admin_mobile);
                String admin_pin = jsonObject.getString("userpin");
                AppPreferences.getInstance(context).putString("userpin", admin_pin);
                String admin_district = jsonObject.getString("districtid");
                AppPreferences.getInstance(context).putString("admindistrictid", admin_district);
                String district_name = jsonObject.getString("district_name");
                AppPreferences.getInstance(context).putString("district_name", district_name);
                // Without a previous district, no upload is possible: the local tables are reset,
                // the dialog is hidden, and a retry toast is shown.
                if ((districtID != null) && (!districtID.contentEquals(""))) {
                    new AdminLogin.SyncTask().execute(String.valueOf(true), districtID, pendingData);
                } else {
                    DatabaseHelper databaseHelper = new DatabaseHelper(context);
                    databaseHelper.resetTables();
                    hideProgressDialog();
                    ViewUtils.showStyledToast(context, "   कृपया पुन: प्रयास करें  ");
                }
            }else {
                // A null record skips the upload, resets the tables and opens the admin home
                // directly.
                DatabaseHelper databaseHelper = new DatabaseHelper(context);
                databaseHelper.resetTables();
                Intent intent1 = new Intent(AdminLogin.this,Home_Admin_Activity.class);
                intent1.putExtra("dataSync","true");
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
