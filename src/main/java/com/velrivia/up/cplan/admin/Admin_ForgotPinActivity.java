/*
 * Runs the admin mobile-verification screen that leads to creating or resetting a login PIN. The
 * intent extra read under the key "ResetPin" picks the flow, either "ResetPin" or "LoginPin", and
 * that choice decides the labels, which lookup task runs and how the server's PIN state is judged.
 * A valid 10-digit number starts a lookup against registeredAdmins.php. A fitting PIN state then
 * calls requestOtp, which stores the server's OTP in expectedOtp and swaps in the OTP layout.
 * Verify compares the typed code with expectedOtp and opens Admin_CreateLoginPinActivity. Typing
 * goes into one hidden field that a watcher copies into four display boxes.
 */
package com.velrivia.up.cplan.admin;

import app.core.AppConstants;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.velrivia.up.cplan.R;
import com.velrivia.up.cplan.receiver.SmsReceiver;

import app.core.BaseActivity;
import app.core.HttpJsonClient;
import app.sync.DebugLog;
import app.sync.DrawableLoader;
import app.sync.ViewUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiCredentials;

/**
 * One instance serves as the focus, key and click listener for its own views, so onFocusChange,
 * onKey and onClick each switch on the view id to tell the sources apart.
 */
public class Admin_ForgotPinActivity extends BaseActivity implements View.OnFocusChangeListener, View.OnKeyListener, View.OnClickListener {
    AppCompatButton submitButton;
    AppCompatTextView messageView;
    TextInputEditText mobileInput;
    ConstraintLayout mainLayout;
    /**
     * Trimmed number saved by validateLoginMobile or validateResetMobile; the resend button and
     * the extras for the next screen read it later.
     */
    String mobileNumber;
    /**
     * Holds "ResetPin" or "LoginPin" from the intent; onClick calls flow.equals on it without a
     * null check.
     */
    String flow;
    Dialog progressDialog;
    /**
     * otpInput is the field that actually takes the typed digits; the other four only show one
     * digit each.
     */
    AppCompatEditText otpFirstInput, otpSecondInput, otpThirdInput, otpFourthInput, otpInput;
    AppCompatTextView otpErrorView, otpNoteView;
    LinearLayout otpLayout, resendLayout, backScreenLayout;
    ToggleButton toggleOtpButton;
    AppCompatButton resendOtpButton;
    /**
     * expectedOtp is set from the OTP response; districtId comes from the lookup result and is
     * passed on to the next screen.
     */
    String expectedOtp, districtId;
    /**
     * True while the OTP layout is showing; onBackPressed uses it to step back to number entry
     * instead of closing the screen.
     */
    boolean otpSent =false;
    final Context context = this;

    /**
     * Binds the views and builds the progress dialog before reading the flow, because the flow
     * branches write to views that must already be found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registation_admin_activity);
        try {

            // The screen draws its own header, so the action bar is hidden when one exists.
            if (getSupportActionBar() != null) getSupportActionBar().hide();
            bindViews();
            createProgressDialog();

            // When extras are present but the "ResetPin" key is missing, flow stays null and the
            // screen closes itself through onBackPressed. With no extras at all, flow stays null
            // and the screen stays open.
            if (getIntent().getExtras() != null) {
                flow = getIntent().getExtras().getString("ResetPin");
                if (flow != null) {
                    if (flow.equals("ResetPin")) {
                        messageView.setText(" पिन को फिर से बनाने के लिए रजिस्टर मोबाइल नंबर दर्ज करें. ");
                        backScreenLayout.setVisibility(View.GONE);
                        submitButton.setText(" पिन रीसेट ");
                    }
                    if (flow.equals("LoginPin")) {
                        messageView.setVisibility(View.GONE);
                        backScreenLayout.setVisibility(View.VISIBLE);
                        submitButton.setText(" जमा करें ");
                    }
                }else {
                    // otpSent is still false here, so onBackPressed falls through to the default
                    // back action and finishes the activity.
                    onBackPressed();
                }
            }

            // Incoming SMS text is routed to onSmsReceived so a matching OTP message can fill the
            // boxes without typing.
            SmsReceiver.setSmsListener(this::onSmsReceived);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds every view and starts the screen in number-entry mode, with the resend/number layout
     * visible and the OTP layout gone. It wires the shared click listener, then calls
     * setupListeners last, because that method dereferences the fields assigned here.
     */
    private void bindViews() {
        try {
            messageView = findViewById(R.id.messageShow);
            submitButton = findViewById(R.id.submit_btn);
            final AppCompatButton backScreen = findViewById(R.id.backScreen);
            backScreenLayout = findViewById(R.id.backScreenLayout);
            resendLayout = findViewById(R.id.ll_resent);
            otpLayout = findViewById(R.id.ll_otp);
            resendLayout.setVisibility(View.VISIBLE);
            otpLayout.setVisibility(View.GONE);
            backScreen.setOnClickListener(this);
            submitButton.setOnClickListener(this);
            mobileInput = findViewById(R.id.et_mobile);
            mainLayout = findViewById(R.id.mainLayout);

            otpFirstInput = findViewById(R.id.et_otp_first);
            otpSecondInput = findViewById(R.id.et_otp_second);
            otpThirdInput = findViewById(R.id.et_otp_third);
            otpFourthInput = findViewById(R.id.et_otp_forth);
            toggleOtpButton = findViewById(R.id.toggle_otp);
            otpErrorView = findViewById(R.id.tv_otp_error);
            otpNoteView = findViewById(R.id.tv_otp_note);
            otpInput = findViewById(R.id.et_otp);

            AppCompatButton verifyButton = findViewById(R.id.btn_verify);
            resendOtpButton = findViewById(R.id.btn_resend_otp);
            verifyButton.setOnClickListener(this);
            resendOtpButton.setOnClickListener(this);

            // The boxes start masked, which matches the toggle's initial unchecked state and its
            // visibility-off icon.
            otpFirstInput.setTransformationMethod(new PasswordTransformationMethod());
            otpSecondInput.setTransformationMethod(new PasswordTransformationMethod());
            otpThirdInput.setTransformationMethod(new PasswordTransformationMethod());
            otpFourthInput.setTransformationMethod(new PasswordTransformationMethod());

            setupListeners();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Focus listeners on the four boxes push focus to the hidden otpInput. Key listeners go on all
     * five fields, but onKey only acts for otpInput; the other four return false.
     */
    private void setupListeners() {
        try {
            otpFirstInput.setOnFocusChangeListener(this);
            otpSecondInput.setOnFocusChangeListener(this);
            otpThirdInput.setOnFocusChangeListener(this);
            otpFourthInput.setOnFocusChangeListener(this);
            otpInput.setOnKeyListener(this);
            otpFirstInput.setOnKeyListener(this);
            otpSecondInput.setOnKeyListener(this);
            otpThirdInput.setOnKeyListener(this);
            otpFourthInput.setOnKeyListener(this);

            mobileInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                // Hides the keyboard as soon as the field holds exactly 10 characters, the length
                // that both validators require.
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() == 10) {
                        hideKeyboard(mobileInput);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // The hidden OTP field is mirrored digit by digit into the four visible boxes
            otpInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                // Every change first resets all four borders, then highlights the box for the next
                // digit and writes the newest digit. Example: the text becomes "48", so length 2
                // puts '8' in the second box, clears the third and fourth, and turns the third
                // border green. Lengths above 4 match no case and only leave the borders reset.
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    setNormalBorder(otpFirstInput);
                    setNormalBorder(otpSecondInput);
                    setNormalBorder(otpThirdInput);
                    setNormalBorder(otpFourthInput);
                    // Each case writes only the newest digit and clears the boxes after it, so the
                    // boxes stay in step whether a digit was added or removed.
                    switch (s.length()) {
                        case 0:
                            setActiveBorder(otpFirstInput);
                            otpFirstInput.setText("");
                            break;
                        case 1:
                            setActiveBorder(otpSecondInput);
                            otpFirstInput.setText(String.valueOf(s.charAt(0)));
                            otpSecondInput.setText("");
                            otpThirdInput.setText("");
                            otpFourthInput.setText("");
                            break;
                        case 2:
                            setActiveBorder(otpThirdInput);
                            otpSecondInput.setText(String.valueOf(s.charAt(1)));
                            otpThirdInput.setText("");
                            otpFourthInput.setText("");
                            break;
                        case 3:
                            setActiveBorder(otpFourthInput);
                            otpThirdInput.setText(String.valueOf(s.charAt(2)));
                            otpFourthInput.setText("");
                            break;
                        case 4:
                            // At four digits no box is highlighted and the keyboard closes, which
                            // signals that the code is complete.
                            setNormalBorder(otpFourthInput);
                            otpFourthInput.setText(String.valueOf(s.charAt(3)));
                            hideKeyboard(otpFourthInput);
                            break;
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // The toggle starts with the visibility-off icon; clicks switch the masking through
            // onOtpVisibilityToggled.
            toggleOtpButton.setBackground(DrawableLoader.getInstance().getDrawable(context, R.drawable.ic_pin_visible_off_24dp));
            toggleOtpButton.setOnClickListener(this::onOtpVisibilityToggled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lookup for the "LoginPin" flow. It is an inner class, so it reads and writes the activity's
     * fields and views directly. The annotation only silences the lint warning about holding the
     * activity.
     */
    @SuppressLint("StaticFieldLeak")
    public class LoginPinLookupTask extends AsyncTask<String, String, String> {
        /**
         * Shadows the activity's field; doInBackground sets it so that onPostExecute passes the
         * same number to requestOtp.
         */
        private String mobileNumber;
        HttpJsonClient jsonClient;

        {
            jsonClient = new HttpJsonClient();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        /**
         * Params[0] is the URL and Params[1] the mobile number. It sends a GET with mobile and
         * usertype=admin. When "success" is "true" it returns the resultModel object as a JSON
         * string, otherwise the server's message text. It returns null when there is no response
         * or a parse or request error occurs. onPostExecute tells these apart with isValidJson.
         */
        @Override
        protected String doInBackground(String... Params) {
            try {
                String url = Params[0];
                mobileNumber = Params[1];
                List<NameValuePair> httpParam = new ArrayList<>();
                httpParam.add(new BasicNameValuePair("mobile", mobileNumber));
                httpParam.add(new BasicNameValuePair("usertype", "admin"));
                JSONObject jsonObject = jsonClient.requestJson(url, "GET", httpParam);
                if (jsonObject != null) {
                    try {
                        // Android's JSONObject.getString turns a boolean true into "true", so this
                        // matches whether the server sends a string or a boolean.
                        if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                            return jsonObject.getJSONObject("resultModel").toString();
                        } else {
                            String msg = jsonObject.getString("message");
                            Log.d("OTP Response msg >>> ", "" + msg);
                            return msg;
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Decides on the "userpin" value. "0" means no PIN yet, so it keeps districtId and
         * requests an OTP. Any other non-empty value means a PIN already exists and the admin is
         * told to log in. An empty value shows the OTP error view. A missing or null userpin only
         * closes the progress dialog.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (result != null && !result.isEmpty()) {
                    if (isValidJson(result)) {
                        try {
                            JSONObject jObj = new JSONObject(result);
                            if (jObj.has("userpin") && !jObj.isNull("userpin")) {
                                String pin = jObj.getString("userpin");
                                // Example: {"userpin":"0","districtid":"12"} stores "12" and
                                // continues to requestOtp; {"userpin":"5831"} goes to the "already
                                // registered" snackbar.
                                if (pin.contentEquals("0")) {
                                    districtId = jObj.getString("districtid");
                                    // Passing false keeps the progress dialog opened in
                                    // onPreExecute on screen, skips the toast, and leaves closing
                                    // the dialog to requestOtp's handlers.
                                    requestOtp(mobileNumber,false);
                                } else if (pin.length() > 0) {
                                    hideProgress();
                                    Snackbar.make(mainLayout, " आपका पिन पहले से ही दर्ज हे! कृपिय लॉगिन करे. ", Snackbar.LENGTH_LONG).show();
                                } else {
                                    hideProgress();
                                    if (otpErrorView.getVisibility() == View.GONE) {
                                        otpErrorView.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                // With no userpin in the result, the dialog is closed and nothing
                                // else is shown.
                                hideProgress();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A non-JSON result is the server's message, shown as is. Retry clicks
                        // submit, which runs the flow's validation and lookup again.
                        Snackbar snackbar = Snackbar.make(mainLayout,
                                result,
                                Snackbar.LENGTH_LONG);
                        snackbar.setAction("  पुन: प्रयास ", view -> {
                            snackbar.dismiss();
                            submitButton.performClick();
                        });
                        snackbar.setActionTextColor(Color.GREEN);
                        snackbar.show();
                        hideProgress();
                    }
                } else {
                    // A null or empty result covers no response and every exception in
                    // doInBackground, so only a generic retry message can be shown.
                    Snackbar snackbar = Snackbar.make(mainLayout,
                            "   कृपया पुन: प्रयास करें  ",
                            Snackbar.LENGTH_LONG);
                    snackbar.setAction("  पुन: प्रयास ", view -> {
                        snackbar.dismiss();
                        submitButton.performClick();
                    });
                    snackbar.setActionTextColor(Color.GREEN);
                    snackbar.show();
                    hideProgress();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /* Requests an OTP for the given number and handles the response */

    private void requestOtp(final String mobileNumber, boolean isShowDialog) {
        // Sends a GET to sendDeviceOTP.php with the number as "Number" and HTTP basic auth from
        // ApiCredentials. isShowDialog controls both the progress dialog in onStart and the "OTP
        // sent" toast on success. The lookup tasks pass false because their dialog is already up;
        // the resend button passes true.
        try {
            RequestParams requestParams = new RequestParams();
            requestParams.put("Number", mobileNumber);
            AsyncHttpClient client = new AsyncHttpClient();
            client.setBasicAuth(ApiCredentials.getInstance().getUsername(), ApiCredentials.getInstance().getPassword());
            // The async client runs its callbacks back on the calling thread, which is why they
            // can touch views directly.
            client.get(AppConstants.apiBase + "sendDeviceOTP.php", requestParams, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    if (isShowDialog) {
                        showProgress();
                    }
                }

                // Takes resultModel.OTP into expectedOtp, sets otpSent and shows the OTP prompt.
                // getJSONObject throws when resultModel is absent, and the outer catch then shows
                // the retry toast and closes the dialog.
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    DebugLog.logError("TAG", "success");
                    try {
                        JSONObject jObj = response.getJSONObject("resultModel");
                        if (jObj != null && !jObj.toString().isEmpty()) {
                            if (isValidJson(jObj.toString())) {
                                try {
                                    // The code is kept as a string, so verification is an exact
                                    // string match; leading zeros stay in place.
                                    expectedOtp = jObj.getString("OTP");
                                    DebugLog.logError("OTP IS : ", "received");
                                    // otpSent is set before the prompt appears, so a back press
                                    // from that point returns to number entry.
                                    otpSent = true;
                                    showOtpPrompt();
                                    hideProgress();
                                    if (isShowDialog) {
                                        ViewUtils.showStyledToast(Admin_ForgotPinActivity.this, "  आपके नंबर पर OTP भेज दी गयी है| ");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ViewUtils.showStyledToast(Admin_ForgotPinActivity.this, "   कृपया पुन: प्रयास करें  ");
                                    hideProgress();
                                }

                            } else {
                                // This retry reruns the whole lookup through the submit button,
                                // not just the OTP request.
                                Snackbar snackbar = Snackbar.make(mainLayout,
                                        " कुछ गलत हो गया। कृपया पुन: प्रयास करें",
                                        Snackbar.LENGTH_LONG);
                                snackbar.setAction("  पुन: प्रयास ", view -> {
                                    snackbar.dismiss();
                                    submitButton.performClick();
                                });
                                snackbar.setActionTextColor(Color.GREEN);
                                snackbar.show();
                                hideProgress();
                            }
                        } else {
                            Snackbar snackbar = Snackbar.make(mainLayout,
                                    " कुछ गलत हो गया। कृपया पुन: प्रयास करें",
                                    Snackbar.LENGTH_LONG);
                            snackbar.setAction("  पुन: प्रयास ", view -> {
                                snackbar.dismiss();
                                submitButton.performClick();
                            });
                            snackbar.setActionTextColor(Color.GREEN);
                            snackbar.show();
                            hideProgress();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ViewUtils.showStyledToast(Admin_ForgotPinActivity.this, "   कृपया पुन: प्रयास करें  ");
                        hideProgress();
                    }

                }

                // Failure with a plain-text body: both parts are logged, then a retry toast is
                // shown and the dialog closed.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                    super.onFailure(statusCode, headers, responseBody, error);
                    Log.v("TAG", "onFailure 2 " + responseBody);
                    Log.v("TAG", "onFailure 2 " + error.toString());
                    ViewUtils.showStyledToast(Admin_ForgotPinActivity.this, "   कृपया पुन: प्रयास करें  ");
                    hideProgress();
                }

                // Failure with a JSON error body gets the same toast and dialog handling without
                // logging.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, error, errorResponse);
                    ViewUtils.showStyledToast(Admin_ForgotPinActivity.this, "   कृपया पुन: प्रयास करें  ");
                    hideProgress();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Lookup for the "ResetPin" flow. It sends the same request as LoginPinLookupTask but reads
     * "userpin" the other way round. Any value other than "0" means a PIN exists and can be reset,
     * so an OTP is requested. "0" means no PIN was ever made, and the admin is told to create one.
     */
    @SuppressLint("StaticFieldLeak")
    public class ResetPinLookupTask extends AsyncTask<String, String, String> {
        private String mobileNumber;
        HttpJsonClient jsonClient;

        {
            jsonClient = new HttpJsonClient();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showProgress();
        }

        /**
         * Same contract as the login task: resultModel JSON on success, the server message on
         * failure, null on no response or an exception.
         */
        @Override
        protected String doInBackground(String... Params) {
            try {
                String url = Params[0];
                mobileNumber = Params[1];
                List<NameValuePair> httpParam = new ArrayList<>();
                httpParam.add(new BasicNameValuePair("mobile", mobileNumber));
                httpParam.add(new BasicNameValuePair("usertype", "admin"));
                JSONObject jsonObject = jsonClient.requestJson(url, "GET", httpParam);
                if (jsonObject != null) {
                    try {
                        if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                            return jsonObject.getJSONObject("resultModel").toString();
                        } else {
                            String msg = jsonObject.getString("message");
                            Log.d("OTP Response msg >>> ", "" + msg);
                            return msg;
                        }
                    } catch (JSONException ex) {

                        ex.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Example: userpin "5831" leads to requestOtp; userpin "0" leads to the "create a PIN"
         * snackbar. An empty userpin is not "0", so it also requests an OTP here.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (result != null && !result.isEmpty()) {
                    if (isValidJson(result)) {
                        try {
                            JSONObject jObj = new JSONObject(result);
                            if (jObj.has("userpin") && !jObj.isNull("userpin")) {
                                String pin = jObj.getString("userpin");
                                if (!pin.contentEquals("0")) {
                                    districtId = jObj.getString("districtid");
                                    requestOtp(mobileNumber,false);
                                } else {
                                    hideProgress();
                                    Snackbar.make(mainLayout, " अपने पिन बनाया नहीं हे! कृपया पिन बनाएं! ", Snackbar.LENGTH_LONG).show();
                                }
                            } else {
                                hideProgress();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        Snackbar snackbar = Snackbar.make(mainLayout,
                                result,
                                Snackbar.LENGTH_LONG);
                        snackbar.setAction("  पुन: प्रयास ", view -> {
                            snackbar.dismiss();
                            submitButton.performClick();
                        });
                        snackbar.setActionTextColor(Color.GREEN);
                        snackbar.show();
                        hideProgress();
                    }
                } else {
                    Snackbar snackbar = Snackbar.make(mainLayout,
                            "   कृपया पुन: प्रयास करें  ",
                            Snackbar.LENGTH_LONG);
                    snackbar.setAction("  पुन: प्रयास ", view -> {
                        snackbar.dismiss();
                        submitButton.performClick();
                    });
                    snackbar.setActionTextColor(Color.GREEN);
                    snackbar.show();
                    hideProgress();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks for null and for a showing dialog, so the several success and failure paths can each
     * call it and later calls do nothing.
     */
    private void hideProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the soft keyboard through the field's window token; a null field is ignored.
     */
    private void hideKeyboard(AppCompatEditText editText) {
        if (editText == null) return;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Acts only on a message that contains "C-plan" and takes its last four characters as the
     * code. Example: "... C-plan OTP 4821" fills otpInput with "4821" and the boxes with 4, 8, 2
     * and 1. Setting otpInput also fires its watcher, and the explicit box writes then set the
     * same digits. A trimmed text under four characters throws inside substring, and the catch
     * swallows that.
     */
    private void fillOtpFromSms(final String text) {
        try {
            if (text != null && !text.contentEquals("")) {
                String msg = text.trim();
                if (msg.contains("C-plan") && !msg.contentEquals("") && !msg.contentEquals("null")) {
                    otpInput.setText(msg.substring(msg.length() - 4));
                    otpFirstInput.setText(substringBetween(msg, msg.length() - 4, msg.length() - 3));
                    otpSecondInput.setText(substringBetween(msg, msg.length() - 3, msg.length() - 2));
                    otpThirdInput.setText(substringBetween(msg, msg.length() - 2, msg.length() - 1));
                    otpFourthInput.setText(msg.substring(msg.length() - 1));

                    DebugLog.logError("OTP ", "");

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the characters from start up to but not including end; each caller passes a
     * one-character range.
     */
    private String substringBetween(String text, int start, int end) {
        return text.substring(start, end);
    }

    /**
     * Checks the typed number for the "LoginPin" flow. Empty text and any length other than 10 get
     * different errors; only the length is checked. A valid number runs LoginPinLookupTask when
     * the network is up, otherwise a snackbar offers a retry through the submit button.
     */
    private void validateLoginMobile() {
        try {
            mobileNumber = mobileInput.getText().toString().trim();
            if (mobileNumber.isEmpty()) {
                mobileInput.setError("   कृपया 10 अंकों का CUG का नंबर भरें! ");
                mobileInput.requestFocus();
            } else if (mobileNumber.length() != 10) {
                mobileInput.setError("मोबाइल नंबर जोड़ें");
                mobileInput.requestFocus();
            } else {
                mobileInput.setError(null);
                mobileInput.requestFocus();
                if (isNetworkAvailable()) {
                    new LoginPinLookupTask().execute(AppConstants.apiBase + "registeredAdmins.php", mobileNumber);
                } else {
                    Snackbar snackbar = Snackbar.make(mainLayout,
                            "कोई इंटरनेट कनेक्शन नहीं!" +
                                    "अपने नेटवर्क सेटिंग को चेक करें और पुन: प्रयास करें.",
                            Snackbar.LENGTH_LONG);
                    snackbar.setAction("  पुन: प्रयास ", view -> onRetryLoginClick(snackbar, view));
                    snackbar.setActionTextColor(Color.GREEN);
                    snackbar.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a full-screen dialog with no title and a transparent background around the progress
     * layout. Back presses and outside touches cannot close it, so only hideProgress dismisses it.
     * If inflation gives null, progressDialog stays null and showProgress and hideProgress do
     * nothing.
     */
    private void createProgressDialog() {
        try {
            View view = View.inflate(context, R.layout.processdialog, null);
            if (view != null) {
                progressDialog = new Dialog(this, android.R.style.Theme_NoTitleBar);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setContentView(view);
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
     * Same checks as validateLoginMobile, but a valid number starts ResetPinLookupTask.
     */
    private void validateResetMobile() {
        try {
            mobileNumber = mobileInput.getText().toString().trim();
            if (mobileNumber.isEmpty()) {
                mobileInput.setError("   कृपया 10 अंकों का CUG का नंबर भरें! ");
                mobileInput.requestFocus();
            } else if (mobileNumber.length() != 10) {
                mobileInput.setError("मोबाइल नंबर जोड़ें");
                mobileInput.requestFocus();
            } else {
                mobileInput.setError(null);
                mobileInput.requestFocus();
                if (isNetworkAvailable()) {
                    new ResetPinLookupTask().execute(AppConstants.apiBase + "registeredAdmins.php", mobileNumber);
                } else {
                    Snackbar snackbar = Snackbar.make(mainLayout,
                            "कोई इंटरनेट कनेक्शन नहीं!" +
                                    "अपने नेटवर्क सेटिंग को चेक करें और पुन: प्रयास करें.",
                            Snackbar.LENGTH_LONG);
                    snackbar.setAction("  पुन: प्रयास ", view -> onRetryResetClick(snackbar, view));
                    snackbar.setActionTextColor(Color.GREEN);
                    snackbar.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Retry for an offline login lookup: it closes the snackbar and clicks submit, which validates
     * again.
     */
    private void onRetryLoginClick(Snackbar snackbar, View view) {
        snackbar.dismiss();
        submitButton.performClick();
    }

    /**
     * Retry for an offline reset lookup; it also goes back through submit so the current flow
     * picks the task.
     */
    private void onRetryResetClick(Snackbar snackbar, View view) {
        snackbar.dismiss();
        submitButton.performClick();
    }

    /**
     * Retry for an offline resend; it clicks the resend button so the boxes are cleared and the
     * network is checked again.
     */
    private void onRetryResendClick(Snackbar snackbar, View view) {
        snackbar.dismiss();
        resendOtpButton.performClick();
    }

    /**
     * Fills the code from an SMS only when a network is available; otherwise it closes any
     * progress dialog and shows the base class's no-internet dialog.
     */
    private void onSmsReceived(String text) {
        Log.d("Text", "SMS received");
        if (isNetworkAvailable()) {
            fillOtpFromSms(text);
        } else {
            hideProgress();
            showNoInternetDialog();
        }
    }

    /**
     * Checked shows the digits and unchecked masks them again. Only the four display boxes change;
     * otpInput keeps its own setting.
     */
    private void onOtpVisibilityToggled(View view) {
        if (toggleOtpButton.isChecked()) {
            otpFirstInput.setTransformationMethod(null);
            otpSecondInput.setTransformationMethod(null);
            otpThirdInput.setTransformationMethod(null);
            otpFourthInput.setTransformationMethod(null);
        } else {
            otpFirstInput.setTransformationMethod(new PasswordTransformationMethod());
            otpSecondInput.setTransformationMethod(new PasswordTransformationMethod());
            otpThirdInput.setTransformationMethod(new PasswordTransformationMethod());
            otpFourthInput.setTransformationMethod(new PasswordTransformationMethod());
        }
    }

    /**
     * Grey bottom border for a box that is not the next to fill.
     */
    private void setNormalBorder(AppCompatEditText otpField) {
        setBackgroundIfPresent(otpField, getResources().getDrawable(R.drawable.bg_pin_bottom_border));
    }

    /**
     * Sets both focus flags first, because requestFocus has no effect on a view that cannot take
     * focus.
     */
    private static void requestFocusOn(AppCompatEditText editText) {
        if (editText == null) return;
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    /**
     * Opens the keyboard for the given field; a null field is ignored.
     */
    private void showKeyboard(AppCompatEditText editText) {
        if (editText == null) return;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText,0);
    }

    /**
     * Green bottom border that marks the box for the next digit.
     */
    private void setActiveBorder(AppCompatEditText otpField) {
        setBackgroundIfPresent(otpField, getResources().getDrawable(R.drawable.bg_pin_bottom_border_green));
    }

    /**
     * Switches to the OTP layout, clears the four boxes and the error, and builds the note as
     * plain text followed by the quoted number in bold. Example: input 9999999999 gives the Hindi
     * note followed by "9999999999" with its quote marks. otpInput itself is not cleared here.
     */
    private void showOtpPrompt() {
        try {
            otpLayout.setVisibility(View.VISIBLE);
            resendLayout.setVisibility(View.GONE);
            otpFirstInput.setText("");
            otpSecondInput.setText("");
            otpThirdInput.setText("");
            otpFourthInput.setText("");
            otpErrorView.setVisibility(View.GONE);
            // Reads the input again into a local that shadows the field, only for display.
            String mobileNumber = "\"" + mobileInput.getText().toString().trim() + "\"";
            SpannableString finalMobileNumber = new SpannableString(mobileNumber);
            SpannableString noteText = new SpannableString("(4 अंक) का OTP ये नंबर पर भेजा गया हे  ");
            finalMobileNumber.setSpan(new TextAppearanceSpan(this, R.style.BoldBlackFontSansSerifStyle),
                    0,
                    finalMobileNumber.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            noteText.setSpan(new TextAppearanceSpan(this, R.style.FontSansSerifStyle),
                    0,
                    noteText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableStringBuilder notePlusMobile = new SpannableStringBuilder();
            notePlusMobile.append(noteText);
            notePlusMobile.append(finalMobileNumber);
            otpNoteView.setText(notePlusMobile);
            hideProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips the change when either the view or the drawable is null.
     */
    private void setBackgroundIfPresent(View otpField, Drawable background) {
        if (otpField != null && background != null) {
            otpField.setBackground(background);
        }
    }

    /**
     * Does not show the dialog a second time while it is already on screen.
     */
    private void showProgress() {
        try {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * While the OTP layout is up, back returns to number entry and clears otpSent, so the next
     * back press leaves the screen. onCreate and the on-screen back button also come through here.
     */
    @Override
    public void onBackPressed()
    {
        try {
            if (otpSent) {
                otpLayout.setVisibility(View.GONE);
                resendLayout.setVisibility(View.VISIBLE);
                otpSent = false;
            }
            else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes clicks by id. Submit picks the validator by flow. Verify checks the length and then
     * compares the code with expectedOtp. Resend clears the code and asks for a new OTP.
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {

                case R.id.backScreen:{
                    onBackPressed();
                    break;
                }
                case R.id.submit_btn: {
                    if (flow.equals("ResetPin")) {
                        validateResetMobile();
                    }
                    if (flow.equals("LoginPin")) {
                        validateLoginMobile();
                    }
                    break;
                }

                case R.id.btn_verify: {
                    otpErrorView.setVisibility(View.GONE);
                    String enteredOtp = otpInput.getText().toString().trim();
                    // A code of any length other than 4 is rejected before comparison. Example:
                    // "482" shows the invalid-OTP message.
                    if (enteredOtp.length() == 4) {
                        if (flow.equals("ResetPin")) {
                            // When the stored code is empty, the error view is shown with whatever
                            // text it already holds.
                            if (!expectedOtp.equals("")) {
                                if (expectedOtp.equals(enteredOtp)) {
                                    // On a match, the next screen gets the district, the number
                                    // and usertype "admin". finish() removes this screen from the
                                    // back stack.
                                    Intent createPinActivity = new Intent(Admin_ForgotPinActivity.this, Admin_CreateLoginPinActivity.class);
                                    createPinActivity.putExtra("district", districtId);
                                    createPinActivity.putExtra("MobileNumber", mobileNumber);
                                    createPinActivity.putExtra("usertype", "admin");
                                    startActivity(createPinActivity);
                                    finish();
                                } else {
                                    otpErrorView.setText(R.string.error_invalid_Otp);
                                    otpErrorView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                otpErrorView.setVisibility(View.VISIBLE);
                            }
                        }
                        // This branch does exactly the same as the "ResetPin" branch; both flows
                        // go to the same create-PIN screen.
                        if (flow.equals("LoginPin")) {
                            if (!expectedOtp.equals("")) {
                                if (expectedOtp.equals(enteredOtp)) {
                                    Intent createPinActivity = new Intent(Admin_ForgotPinActivity.this, Admin_CreateLoginPinActivity.class);
                                    createPinActivity.putExtra("district", districtId);
                                    createPinActivity.putExtra("MobileNumber", mobileNumber);
                                    createPinActivity.putExtra("usertype", "admin");
                                    startActivity(createPinActivity);
                                    finish();
                                } else {
                                    otpErrorView.setText(R.string.error_invalid_Otp);
                                    otpErrorView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                otpErrorView.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        otpErrorView.setText(R.string.error_invalid_Otp);
                        otpErrorView.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                // Clears the hidden field and the boxes before the request. It reuses the number
                // saved by the last validation, not the current text of the input. Passing true
                // shows the dialog and the "OTP sent" toast on success.
                case R.id.btn_resend_otp: {
                    otpErrorView.setVisibility(View.GONE);
                    otpInput.setText("");
                    otpFirstInput.setText("");
                    otpSecondInput.setText("");
                    otpThirdInput.setText("");
                    otpFourthInput.setText("");
                    if (isNetworkAvailable()) {
                        showProgress();
                        requestOtp(mobileNumber, true);
                    } else {
                        Snackbar snackbar = Snackbar.make(mainLayout,
                                "कोई इंटरनेट कनेक्शन नहीं!" +
                                        "अपने नेटवर्क सेटिंग को चेक करें और पुन: प्रयास करें.",
                                Snackbar.LENGTH_LONG);
                        snackbar.setAction("  पुन: प्रयास ", view1 -> onRetryResendClick(snackbar, view1));
                        snackbar.setActionTextColor(Color.GREEN);
                        snackbar.show();
                    }
                    break;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Whichever box gains focus passes it on to the hidden otpInput and opens the keyboard, so
     * typing always reaches the field whose watcher fills the boxes. The first box also turns
     * green while nothing has been typed yet.
     */
    @Override
    public void onFocusChange(View v, boolean isFocused) {
        switch (v.getId()) {
            case R.id.et_otp_first: {
                if (isFocused) {
                    requestFocusOn(otpInput);
                    showKeyboard(otpInput);
                    if (otpInput.getText().length() == 0) {
                        setActiveBorder(otpFirstInput);
                    }
                }
                break;
            }
            case R.id.et_otp_second: {
                if (isFocused) {
                    requestFocusOn(otpInput);
                    showKeyboard(otpInput);
                }
                break;
            }
            case R.id.et_otp_third: {
                if (isFocused) {
                    requestFocusOn(otpInput);
                    showKeyboard(otpInput);
                }
                break;
            }
            case R.id.et_otp_forth: {
                if (isFocused) {
                    requestFocusOn(otpInput);
                    showKeyboard(otpInput);
                }
                break;
            }
        }
    }

    /**
     * Only key-down events count, and only on otpInput. Example with "482": backspace clears the
     * third box, sets the text to "48" and moves the cursor to the end. The watcher then marks the
     * third box as next. Returning true consumes the delete key so the default handling does not
     * remove a second character.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        switch (view.getId()) {
            case R.id.et_otp: {
                // Backspace clears the last visible box and drops the last digit of the hidden field
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    // Clears the box that holds the last digit, based on the length before the
                    // delete.
                    if (otpInput.getText().length() == 4) {
                        otpFourthInput.setText("");
                    } else if (otpInput.getText().length() == 3) {
                        otpThirdInput.setText("");
                    } else if (otpInput.getText().length() == 2) {
                        otpSecondInput.setText("");
                    } else if (otpInput.getText().length() == 1) {
                        otpFirstInput.setText("");
                    }
                    // Setting the shorter text fires the watcher, which redraws the borders for
                    // the new length.
                    if (otpInput.length() > 0) {
                        otpInput.setText(otpInput.getText().subSequence(0, otpInput.length() - 1));
                        // Puts the cursor at the end so the next digit is appended rather than
                        // inserted at the start.
                        otpInput.setSelection(otpInput.getText().length());
                    }
                    return true;
                }
                return false;
            }
            default: {
                return false;
            }
        }
    }

}
