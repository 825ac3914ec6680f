/*
 * Lets a user enter a registered ten-digit mobile number, get a four-digit OTP from the server,
 * and move on to User_CreateLoginPinActivity once the typed code matches. The mode comes from the
 * "ResetPin" intent extra and is either "ResetPin" or "LoginPin". The submit button validates the
 * number and starts ResetPinCheckTask or LoginPinCheckTask, which query registeredusers.php and,
 * depending on the returned "userpin", call sendOtp. sendOtp's success handler stores the code in
 * receivedOtp, sets otpSent and swaps the mobile section for the OTP section, where the verify
 * button compares otpField against receivedOtp. A TextWatcher copies otpField into four
 * single-character boxes, and focus and delete events on those boxes are routed back to otpField.
 * Shared state is mobileNumber, districtId, receivedOtp, otpSent and one progress dialog that is
 * shown when a request starts and dismissed when it ends.
 */
package com.velrivia.up.cplan.user;

import app.core.AppConstants;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.velrivia.up.cplan.R;
import com.velrivia.up.cplan.receiver.SmsReceiver;

import app.api.ApiCredentials;
import app.core.BaseActivity;
import app.core.HttpJsonClient;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cz.msebera.android.httpclient.Header;
import app.sync.DebugLog;
import app.sync.DrawableLoader;
import app.sync.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class User_ForgotPinActivity extends BaseActivity implements View.OnFocusChangeListener, View.OnKeyListener, View.OnClickListener {
    /**
     * Set in onCreate from the extra keyed "ResetPin"; onClick compares it with "ResetPin" and
     * "LoginPin" to choose which check task runs and which branch of verification applies.
     */
    String pinType;
    LinearLayout backScreenLayout, otpLayout, resendLayout;
    AppCompatTextView messageView, otpErrorView, otpNoteView;
    AppCompatButton submitButton, resendOtpButton;
    /**
     * otpField holds the whole typed code and is the only field the verify button reads; otpFirst
     * to otpFourth each show one character of it, written by the watcher in setListeners or by
     * fillOtpFromSms.
     */
    AppCompatEditText otpFirst, otpSecond, otpThird, otpFourth, otpField;
    TextInputEditText mobileInput;
    final Context context = this;
    Dialog progressDialog;
    ToggleButton otpVisibilityToggle;
    /**
     * mobileNumber is set by the two check methods and reused by the resend button; receivedOtp is
     * the code returned by sendOtp and compared in onClick; districtId comes from the check task
     * result and is forwarded to the next screen.
     */
    String mobileNumber, receivedOtp, districtId;
    /**
     * Becomes true once an OTP response has been shown; onBackPressed reads it to go back to
     * number entry instead of closing the screen.
     */
    boolean otpSent = false;
    AppCompatImageView iconImage;
    ConstraintLayout mainLayout;

    /**
     * Making the view focusable in touch mode before requestFocus lets it take focus even when the
     * user tapped a different view; onFocusChange uses this to move focus from a digit box to
     * otpField. A null view is ignored.
     */
    public static void focusEditText(AppCompatEditText view) {
        if (view != null) {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
        }
    }

    /**
     * Dismisses the snackbar and clicks submit again, so the whole path through onClick, the
     * number validation and the network check reruns rather than only the request.
     */
    private void retryLoginMobileCheck(Snackbar snackbar, View v) {
        snackbar.dismiss();
        submitButton.performClick();
    }

    private void retryResetMobileCheck(Snackbar snackbar, View v) {
        snackbar.dismiss();
        submitButton.performClick();
    }

    private void retryResendOtp(Snackbar snackbar, View v) {
        snackbar.dismiss();
        resendOtpButton.performClick();
    }

    /**
     * Callback handed to SmsReceiver in onCreate. With a network it fills the OTP boxes from the
     * message text; offline it closes the progress dialog and shows the no-internet dialog, and
     * the code is not filled in.
     */
    private void onSmsReceived(String message) {
        if (isNetworkAvailable()) {
            fillOtpFromSms(message);
        } else {
            dismissProgress();
            showNoInternetDialog();
        }
    }

    /**
     * Does nothing when the dialog was never created or is already closed, so several result paths
     * can call it one after another; exceptions from dismiss are caught and printed.
     */
    public void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the soft keyboard using the window token of the given field; a null field returns
     * without touching the input method service.
     */
    public void hideKeyboard(AppCompatEditText v) {
        if (v == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * A message is used only if its trimmed text contains "C-plan". For a trimmed SMS ending in
     * "4821", otpField gets "4821" and the boxes get '4', '8', '2' and '1'. Setting otpField
     * already fires its watcher, which fills the boxes; the direct box writes that follow set the
     * same characters again.
     */
    public void fillOtpFromSms(String message) {
        try {
            if (message != null && !message.contentEquals("")) {
                String sms = message.trim();
                // the OTP is the last four characters of the SMS
                if (sms.contains("C-plan") && !sms.contentEquals("") && !sms.contentEquals("null")) {
                    otpField.setText(String.valueOf(sms.substring(sms.length() - 4)));
                    otpFirst.setText(String.valueOf(substringOf(sms, sms.length() - 4, sms.length() - 3)));
                    otpSecond.setText(String.valueOf(substringOf(sms, sms.length() - 3, sms.length() - 2)));
                    otpThird.setText(String.valueOf(substringOf(sms, sms.length() - 2, sms.length() - 1)));
                    otpFourth.setText(String.valueOf(sms.substring(sms.length() - 1)));
                    DebugLog.logError("OTP ", "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Login-mode counterpart of checkResetPinMobile. The number is the trimmed field text. Empty
     * text gets one error and any other length than 10 gets a second. Only the character count is
     * checked, so "98765 43210" (11 characters after trim) is rejected, while ten characters that
     * are not all digits pass.
     */
    public void checkLoginPinMobile() {

        try {

            mobileNumber = Objects.requireNonNull(mobileInput.getText()).toString().trim();
            if (mobileNumber.isEmpty()) {
                mobileInput.setError("   कृपया 10 अंकों का CUG का नंबर भरें! ");
                mobileInput.requestFocus();
            } else {
                if (mobileNumber.length() != 10) {
                    mobileInput.setError("मोबाइल नंबर जोड़ें");
                    mobileInput.requestFocus();
                } else {
                    mobileInput.setError(null);
                    mobileInput.requestFocus();
                    if (isNetworkAvailable()) {
                        LoginPinCheckTask loginPinCheckTask = new LoginPinCheckTask();
                        // The task reads the URL from params[0] and the number from params[1], so
                        // this argument order has to match doInBackground.
                        loginPinCheckTask.execute(AppConstants.apiBase + "registeredusers.php", mobileNumber);
                    } else {
                        Snackbar snackbar = Snackbar.make(mainLayout, "कोई इंटरनेट कनेक्शन नहीं!अपने नेटवर्क सेटिंग को चेक करें और पुन: प्रयास करें.", Snackbar.LENGTH_LONG);
                        // Offline, a long snackbar offers a retry that clicks submit again once
                        // the user has reconnected.
                        snackbar.setAction("  पुन: प्रयास ", v -> retryLoginMobileCheck(snackbar, v));
                        snackbar.setActionTextColor(Color.GREEN);
                        snackbar.show();
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a full-screen, title-less dialog with a transparent window background around the
     * processdialog layout. It is made non-cancelable so back presses and outside touches cannot
     * close it; only showProgress and dismissProgress open and close it. If inflation returns
     * null, progressDialog stays null and both of those methods do nothing.
     */
    public void createProgressDialog() {
        try {
            View contentView = View.inflate(context, R.layout.processdialog, null);
            if (contentView != null) {
                progressDialog = new Dialog(this, android.R.style.Theme_NoTitleBar);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setContentView(contentView);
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
     * Same validation as checkLoginPinMobile, but starts ResetPinCheckTask. Both tasks call the
     * same endpoint with the same parameters and differ only in how they read "userpin".
     */
    public void checkResetPinMobile() {

        try {

            mobileNumber = Objects.requireNonNull(mobileInput.getText()).toString().trim();
            if (mobileNumber.isEmpty()) {
                mobileInput.setError("   कृपया 10 अंकों का CUG का नंबर भरें! ");
                mobileInput.requestFocus();
            } else {
                if (mobileNumber.length() != 10) {
                    mobileInput.setError("मोबाइल नंबर जोड़ें");
                    mobileInput.requestFocus();
                } else {
                    mobileInput.setError(null);
                    mobileInput.requestFocus();
                    if (isNetworkAvailable()) {
                        ResetPinCheckTask resetPinCheckTask = new ResetPinCheckTask();
                        resetPinCheckTask.execute(AppConstants.apiBase + "registeredusers.php", mobileNumber);
                    } else {
                        Snackbar snackbar = Snackbar.make(mainLayout, "कोई इंटरनेट कनेक्शन नहीं!अपने नेटवर्क सेटिंग को चेक करें और पुन: प्रयास करें.", Snackbar.LENGTH_LONG);
                        snackbar.setAction("  पुन: प्रयास ", v -> retryResetMobileCheck(snackbar, v));
                        snackbar.setActionTextColor(Color.GREEN);
                        snackbar.show();
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Must run after setContentView, since every view comes from findViewById. The starting state
     * shows the mobile section (resendLayout) and hides the OTP section. The digit boxes are
     * masked with PasswordTransformationMethod until the visibility toggle is checked. This
     * activity is the click listener for the back, submit, verify, resend and icon views, and
     * setListeners is called last so it finds all fields already assigned.
     */
    public void initViews() {
        try {

            messageView = findViewById(R.id.messageShow);
            submitButton = findViewById(R.id.submit_btn);
            Button backButton = findViewById(R.id.backScreen);
            backScreenLayout = findViewById(R.id.backScreenLayout);

            resendLayout = findViewById(R.id.ll_resent);
            otpLayout = findViewById(R.id.ll_otp);
            resendLayout.setVisibility(View.VISIBLE);
            otpLayout.setVisibility(View.GONE);

            backButton.setOnClickListener(this);
            submitButton.setOnClickListener(this);

            mobileInput = findViewById(R.id.et_mobile);
            mainLayout = findViewById(R.id.mainLayout);

            iconImage = findViewById(R.id.icons);

            otpFirst = findViewById(R.id.et_otp_first);
            otpSecond = findViewById(R.id.et_otp_second);
            otpThird = findViewById(R.id.et_otp_third);
            otpFourth = findViewById(R.id.et_otp_forth);
            otpVisibilityToggle = findViewById(R.id.toggle_otp);

            otpErrorView = findViewById(R.id.tv_otp_error);
            otpNoteView = findViewById(R.id.tv_otp_note);

            otpField = findViewById(R.id.et_otp);

            Button verifyButton = findViewById(R.id.btn_verify);
            resendOtpButton = findViewById(R.id.btn_resend_otp);

            verifyButton.setOnClickListener(this);
            resendOtpButton.setOnClickListener(this);
            iconImage.setOnClickListener(this);

            otpFirst.setTransformationMethod(new PasswordTransformationMethod());
            otpSecond.setTransformationMethod(new PasswordTransformationMethod());
            otpThird.setTransformationMethod(new PasswordTransformationMethod());
            otpFourth.setTransformationMethod(new PasswordTransformationMethod());

            setListeners();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Plain bottom border used for boxes that are not the next one to fill.
     */
    public void setDefaultUnderline(AppCompatEditText v) {
        setBackgroundIfNotNull(v, getResources().getDrawable(R.drawable.bg_pin_bottom_border));
    }

    /**
     * Green bottom border that marks the box the next typed character will go into.
     */
    public void setGreenUnderline(AppCompatEditText v) {
        setBackgroundIfNotNull(v, getResources().getDrawable(R.drawable.bg_pin_bottom_border_green));
    }

    /**
     * Focus listeners go on the four boxes only, while key listeners go on otpField as well,
     * because onKey handles the delete key only for otpField.
     */
    public void setListeners() {
        try {

            otpFirst.setOnFocusChangeListener(this);
            otpSecond.setOnFocusChangeListener(this);
            otpThird.setOnFocusChangeListener(this);
            otpFourth.setOnFocusChangeListener(this);

            otpField.setOnKeyListener(this);
            otpFirst.setOnKeyListener(this);
            otpSecond.setOnKeyListener(this);
            otpThird.setOnKeyListener(this);
            otpFourth.setOnKeyListener(this);

            mobileInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Hides the keyboard as soon as the number reaches ten characters, the length
                    // the check methods require.
                    if (s.length() == 10) {
                        hideKeyboard(mobileInput);
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // mirrors the typed OTP into the four digit boxes and highlights the next box
            otpField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    setDefaultUnderline(otpFirst);
                    setDefaultUnderline(otpSecond);
                    setDefaultUnderline(otpThird);
                    setDefaultUnderline(otpFourth);

                    // Every underline is reset first, and then the box for the next character
                    // turns green. Example: typing "73" gives length 2, so otpSecond shows '3',
                    // the third and fourth boxes are cleared and otpThird turns green; otpFirst is
                    // not rewritten in this case. A length above 4 matches no case and leaves the
                    // box text unchanged. Case 4 hides the keyboard because the code is complete.
                    switch (s.length()) {
                        case 0:
                            setGreenUnderline(otpFirst);
                            otpFirst.setText("");
                            break;
                        case 1:
                            setGreenUnderline(otpSecond);
                            otpFirst.setText(String.valueOf(s.charAt(0)));
                            otpSecond.setText("");
                            otpThird.setText("");
                            otpFourth.setText("");
                            break;
                        case 2:
                            setGreenUnderline(otpThird);
                            otpSecond.setText(String.valueOf(s.charAt(1)));
                            otpThird.setText("");
                            otpFourth.setText("");
                            break;
                        case 3:
                            setGreenUnderline(otpFourth);
                            otpThird.setText(String.valueOf(s.charAt(2)));
                            otpFourth.setText("");
                            break;
                        case 4:
                            setDefaultUnderline(otpFourth);
                            otpFourth.setText(String.valueOf(s.charAt(3)));
                            hideKeyboard(otpFourth);
                            break;
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // The toggle starts with the visibility-off icon; toggleOtpVisibility only switches
            // masking and leaves this background as is.
            otpVisibilityToggle.setBackground(DrawableLoader.getInstance().getDrawable(context, R.drawable.ic_pin_visible_off_24dp));
            otpVisibilityToggle.setOnClickListener(v -> toggleOtpVisibility(v));


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called from sendOtp's success handler. Shows the OTP section, clears the four boxes
     * (otpField is cleared separately by the resend button) and hides any old error. The note is
     * the fixed message in the regular style followed by the quoted mobile number in bold, each
     * styled by a span over its full length. The closing dismissProgress ends the dialog that the
     * check task or resend started.
     */
    public void showOtpSentMessage() {
        try {
            otpLayout.setVisibility(View.VISIBLE);
            resendLayout.setVisibility(View.GONE);
            otpFirst.setText("");
            otpSecond.setText("");
            otpThird.setText("");
            otpFourth.setText("");
            otpErrorView.setVisibility(View.GONE);

            String midText = "\"" + Objects.requireNonNull(mobileInput.getText()).toString().trim() + "\"";
            SpannableString coloredMobileNo = new SpannableString(midText);
            SpannableString sentNote = new SpannableString("(4 अंक) का OTP ये नंबर पर भेजा गया हे  ");

            coloredMobileNo.setSpan(new TextAppearanceSpan(this, R.style.BoldBlackFontSansSerifStyle), 0, coloredMobileNo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sentNote.setSpan(new TextAppearanceSpan(this, R.style.FontSansSerifStyle), 0, sentNote.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(sentNote);
            builder.append(coloredMobileNo);

            otpNoteView.setText(builder);
            dismissProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Leaves the background unchanged when either the view or the drawable is null.
     */
    public void setBackgroundIfNotNull(View v, Drawable d) {

        if (v == null) {
            return;
        }
        if (d != null) {
            v.setBackground(d);
        }
    }

    /**
     * Skips show when the dialog is already visible, because resend calls this and then sendOtp(…,
     * true) calls it again.
     */
    public void showProgress() {
        try {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the input method to show the keyboard for the given field; a null field is ignored.
     */
    public void showKeyboard(AppCompatEditText v) {
        if (v == null) {
            return;
        }
        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, 0);
    }

    /**
     * In the OTP section, back returns to number entry and clears otpSent without leaving the
     * screen; receivedOtp and districtId keep their values. The on-screen back button and onCreate
     * (when the mode extra is missing) also come here.
     */
    @Override
    public void onBackPressed() {

        try {
            if (otpSent) {
                otpLayout.setVisibility(View.GONE);
                resendLayout.setVisibility(View.VISIBLE);
                otpSent = false;
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {

        try {

            switch (v.getId()) {
                // Opens a fixed web address in a browser through an ACTION_VIEW intent with the
                // BROWSABLE category.
                case R.id.icons:
                    Intent browserIntent = new Intent();
                    browserIntent.setAction(Intent.ACTION_VIEW);
                    browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    browserIntent.setData(Uri.parse("https://www.vendor.example"));
                    startActivity(browserIntent);
                    break;
                case R.id.backScreen:
                    onBackPressed();
                    break;
                // The two modes are checked in separate if statements. Offline, this path shows
                // the retry dialog; the check methods check the network again and use a snackbar
                // instead.
                case R.id.submit_btn:
                    if (pinType.equals("ResetPin")) {
                        if (isNetworkAvailable()) {
                            checkResetPinMobile();
                        } else {
                            showRetryNoInternetDialog(mainLayout);
                        }
                    }
                    if (pinType.equals("LoginPin")) {
                        if (isNetworkAvailable()) {
                            checkLoginPinMobile();
                        } else {
                            showRetryNoInternetDialog(mainLayout);
                        }
                    }
                    break;
                // The code must be exactly four characters, and then it is compared with
                // receivedOtp as a string. Example: "0412" against "0412" opens the next screen,
                // while "412" fails the length check and shows the invalid-OTP text. Both modes
                // start User_CreateLoginPinActivity with the same district, MobileNumber and
                // usertype "user" extras and then finish, so back does not return here.
                case R.id.btn_verify:
                    otpErrorView.setVisibility(View.GONE);
                    String otpEntered = Objects.requireNonNull(otpField.getText()).toString().trim();

                    if (otpEntered.length() == 4) {
                        if (pinType.equals("ResetPin")) {
                            if (!receivedOtp.equals("")) {

                                if (receivedOtp.equals(otpEntered)) {
                                    Intent forgotIntent = new Intent(this, User_CreateLoginPinActivity.class);
                                    forgotIntent.putExtra("district", districtId);
                                    forgotIntent.putExtra("MobileNumber", mobileNumber);
                                    forgotIntent.putExtra("usertype", "user");
                                    startActivity(forgotIntent);
                                    finish();
                                } else {

                                    otpErrorView.setText(R.string.error_invalid_Otp);
                                    otpErrorView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // An empty receivedOtp makes the error view visible without
                                // setting new text, so it shows whatever text it already held.
                                otpErrorView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (pinType.equals("LoginPin")) {
                            if (!receivedOtp.equals("")) {
                                if (receivedOtp.equals(otpEntered)) {
                                    Intent registerIntent = new Intent(this, User_CreateLoginPinActivity.class);
                                    registerIntent.putExtra("district", districtId);
                                    registerIntent.putExtra("MobileNumber", mobileNumber);
                                    registerIntent.putExtra("usertype", "user");
                                    startActivity(registerIntent);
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
                // Clearing otpField fires its watcher (case 0), and the boxes are then cleared as
                // well. The resend reuses mobileNumber from the last successful validation.
                case R.id.btn_resend_otp:

                    otpErrorView.setVisibility(View.GONE);
                    otpField.setText("");
                    otpFirst.setText("");
                    otpSecond.setText("");
                    otpThird.setText("");
                    otpFourth.setText("");

                    if (isNetworkAvailable()) {
                        showProgress();
                        sendOtp(mobileNumber, true);
                    } else {
                        Snackbar snackbar = Snackbar.make(mainLayout, "कोई इंटरनेट कनेक्शन नहीं!अपने नेटवर्क सेटिंग को चेक करें और पुन: प्रयास करें.", Snackbar.LENGTH_LONG);
                        snackbar.setAction("  पुन: प्रयास ", v1 -> retryResendOtp(snackbar, v1));
                        snackbar.setActionTextColor(Color.GREEN);
                        snackbar.show();
                    }

                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The layout has to be set before initViews finds its views, and the dialog is created before
     * any task can call showProgress. The extra keyed "ResetPin" carries the mode value. A missing
     * value calls onBackPressed, which closes the screen because otpSent is still false. Without
     * any extras, pinType stays null and no SMS callback is registered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registation_user_activity);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        try {

            initViews();
            createProgressDialog();

            if (getIntent().getExtras() != null) {

                pinType = getIntent().getExtras().getString("ResetPin");
                if (pinType != null) {
                    // Reset mode shows the instruction text, hides the back row and relabels the
                    // submit button; login mode hides the text and shows the back row.
                    if (pinType.equals("ResetPin")) {
                        messageView.setText(" पिन को फिर से बनाने के लिए रजिस्टर मोबाइल नंबर दर्ज करें. ");
                        backScreenLayout.setVisibility(View.GONE);
                        submitButton.setText(" पिन रीसेट ");
                    }

                    if (pinType.equals("LoginPin")) {
                        messageView.setVisibility(View.GONE);
                        backScreenLayout.setVisibility(View.VISIBLE);
                        submitButton.setText(" जमा करें ");
                    }
                } else {
                    onBackPressed();
                }

                // The callback passes the received message text to onSmsReceived, which can fill
                // in the OTP automatically.
                SmsReceiver.setSmsListener(string -> {
                    onSmsReceived(string);
                });


            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Whichever digit box gains focus, focus and the keyboard move to otpField, so all typing goes
     * through that one field and its watcher. The first box also turns green when nothing has been
     * typed yet.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        try {

            switch (v.getId()) {
                case R.id.et_otp_first:
                    if (hasFocus) {
                        focusEditText(otpField);
                        showKeyboard(otpField);
                        if (Objects.requireNonNull(otpField.getText()).length() == 0) {
                            setGreenUnderline(otpFirst);
                        }
                    }
                    break;
                case R.id.et_otp_forth:
                    if (hasFocus) {
                        focusEditText(otpField);
                        showKeyboard(otpField);
                    }
                    break;
                case R.id.et_otp_second:
                    if (hasFocus) {
                        focusEditText(otpField);
                        showKeyboard(otpField);
                    }
                    break;
                case R.id.et_otp_third:
                    if (hasFocus) {
                        focusEditText(otpField);
                        showKeyboard(otpField);
                    }
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Only otpField handles the delete key, and only on ACTION_DOWN, so one press is not handled
     * twice. The box at the current length is cleared, the last character is removed from otpField
     * and the cursor is moved to the end. Returning true stops the default delete from removing a
     * second character. Example: "482" clears otpThird, otpField becomes "48", and the watcher
     * then shows '8' in otpSecond and highlights otpThird. Other keys and views return false and
     * keep their default handling.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        try {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (v.getId()) {
                    case R.id.et_otp:
                        if (keyCode == KeyEvent.KEYCODE_DEL) {
                            if (Objects.requireNonNull(otpField.getText()).length() == 4) {
                                otpFourth.setText("");
                            } else if (otpField.getText().length() == 3) {
                                otpThird.setText("");
                            } else if (otpField.getText().length() == 2) {
                                otpSecond.setText("");
                            } else if (otpField.getText().length() == 1) {
                                otpFirst.setText("");
                            }
                            // this is for backspace
                            if (otpField.length() > 0) {
                                otpField.setText(otpField.getText().subSequence(0, otpField.length() - 1));
                                otpField.setSelection(otpField.getText().length());
                            }
                            return true;
                        } else {
                            return false;
                        }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Wrapper around String.substring with an exclusive end, so substringOf(s, n - 4, n - 3)
     * returns the fourth character from the end.
     */
    public String substringOf(String msg, int start, int end) {
        return msg.substring(start, end);
    }

    /**
     * When checked, removing the transformation shows the digits as plain text; when unchecked,
     * masking is restored. Only the four boxes are affected, not otpField.
     */
    private void toggleOtpVisibility(View v) {
        if (otpVisibilityToggle.isChecked()) {
            otpFirst.setTransformationMethod(null);
            otpSecond.setTransformationMethod(null);
            otpThird.setTransformationMethod(null);
            otpFourth.setTransformationMethod(null);
        } else {
            otpFirst.setTransformationMethod(new PasswordTransformationMethod());
            otpSecond.setTransformationMethod(new PasswordTransformationMethod());
            otpThird.setTransformationMethod(new PasswordTransformationMethod());
            otpFourth.setTransformationMethod(new PasswordTransformationMethod());
        }
    }

    /**
     * Reset-mode lookup of the number on registeredusers.php. As an inner class it writes
     * districtId and calls sendOtp on the activity. doInBackground returns the resultModel JSON
     * text when "success" is "true" (case-insensitive), the server's "message" otherwise, and null
     * when there is no response or parsing fails. onPostExecute uses isValidJson to tell the first
     * two cases apart.
     */
    @SuppressLint("StaticFieldLeak")
    public class ResetPinCheckTask extends AsyncTask<String, String, String> {

        HttpJsonClient httpClient = new HttpJsonClient();
        /**
         * Filled from params[1] in doInBackground and passed to sendOtp. It holds the same number
         * as the activity's field of the same name, which was the value given to execute.
         */
        public String mobileNumber;

        @Override
        protected String doInBackground(String... params) {

            try {
                String url = params[0];
                mobileNumber = params[1];

                List<NameValuePair> postParams = new ArrayList<>();
                postParams.add(new BasicNameValuePair("mobile", String.valueOf(mobileNumber)));
                postParams.add(new BasicNameValuePair("usertype", "user"));

                // The mobile number and usertype "user" are sent as parameters of a GET request
                // through HttpJsonClient.
                JSONObject resultJson = httpClient.requestJson(url, "GET", postParams);

                if (resultJson != null) {
                    try {
                        String success = resultJson.getString("success");
                        if (success.equalsIgnoreCase("true")) {
                            JSONObject result = resultJson.getJSONObject("resultModel");
                            return result.toString();
                        } else {
                            String message = resultJson.getString("message");
                            Log.d("OTP Response msg >>> ", message + "");
                            return message;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                super.onPostExecute(result);

                if (result != null && !result.isEmpty()) {
                    if (isValidJson(result)) {
                        try {

                            JSONObject resultObject = new JSONObject(result);

                            // In reset mode, a "userpin" other than "0" means a PIN exists, so the
                            // OTP is sent. The progress dialog stays open here and is closed by
                            // showOtpSentMessage or by sendOtp's failure paths. A "0" pin gets a
                            // message asking the user to create a PIN. A missing or null "userpin"
                            // only closes the dialog.
                            if (resultObject.has("userpin") && !resultObject.isNull("userpin")) {
                                String pin = resultObject.getString("userpin");
                                if (!pin.contentEquals("0")) {
                                    districtId = resultObject.getString("districtid");
                                    sendOtp(mobileNumber, false);
                                } else {
                                    dismissProgress();
                                    Snackbar.make(mainLayout, " अपने पिन बनाया नहीं हे! कृपया पिन बनाएं! ", Snackbar.LENGTH_LONG).show();
                                }
                            } else {
                                dismissProgress();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Text that is not JSON is the server's message, so it is shown as is,
                        // with a retry that reruns submit.
                        Log.d("RESPONSE MESSAGE >>> ", result + "");
                        Snackbar snackbar = Snackbar.make(mainLayout, result, Snackbar.LENGTH_LONG);
                        snackbar.setAction("  पुन: प्रयास ", v -> retryAfterFailure(snackbar, v));
                        snackbar.setActionTextColor(Color.GREEN);
                        snackbar.show();
                        dismissProgress();
                    }
                } else {

                    // A null or empty result (no response or a parse error) gets a generic retry
                    // snackbar.
                    Snackbar snackbar = Snackbar.make(mainLayout, "   कृपया पुन: प्रयास करें  ", Snackbar.LENGTH_LONG);
                    snackbar.setAction("  पुन: प्रयास ", v -> retryAfterEmptyResponse(snackbar, v));
                    snackbar.setActionTextColor(Color.GREEN);
                    snackbar.show();
                    dismissProgress();

                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void retryAfterEmptyResponse(Snackbar snackbar, View v) {
            snackbar.dismiss();
            submitButton.performClick();
        }

        private void retryAfterFailure(Snackbar snackbar, View v) {
            snackbar.dismiss();
            submitButton.performClick();
        }

        /**
         * Runs on the UI thread before doInBackground, so the non-cancelable dialog covers the
         * screen while the request runs.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                showProgress();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Login-mode lookup. It sends the same request as ResetPinCheckTask but reads "userpin" the
     * other way round: an OTP is sent only when the user has no PIN yet.
     */
    @SuppressLint("StaticFieldLeak")
    public class LoginPinCheckTask extends AsyncTask<String, String, String> {

        HttpJsonClient httpClient = new HttpJsonClient();
        public String mobileNumber;

        @Override
        protected String doInBackground(String... params) {

            try {
                String url = params[0];
                mobileNumber = params[1];

                List<NameValuePair> postParams = new ArrayList<>();
                postParams.add(new BasicNameValuePair("mobile", String.valueOf(mobileNumber)));
                postParams.add(new BasicNameValuePair("usertype", "user"));

                // Same GET request and result rules as the reset task: resultModel text on
                // success, the server message on failure, null otherwise.
                JSONObject resultJson = httpClient.requestJson(url, "GET", postParams);

                if (resultJson != null) {
                    try {
                        String success = resultJson.getString("success");
                        if (success.equalsIgnoreCase("true")) {
                            JSONObject result = resultJson.getJSONObject("resultModel");
                            return result.toString();
                        } else {
                            String message = resultJson.getString("message");
                            Log.d("OTP Response msg >>> ", message + "");
                            return message;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            if (result != null && !result.isEmpty()) {

                if (isValidJson(result)) {
                    try {
                        JSONObject resultObject = new JSONObject(result);

                        if (resultObject.has("userpin") && !resultObject.isNull("userpin")) {

                            String pin = resultObject.getString("userpin");
                            // Example: "0" stores the district and sends the OTP; "1234" tells the
                            // user a PIN already exists and to log in; "" shows a generic error.
                            // Every branch except the first closes the dialog here.
                            if (pin.contentEquals("0")) {
                                districtId = resultObject.getString("districtid");
                                sendOtp(mobileNumber, false);
                            } else if (pin.length() > 0) {
                                Snackbar.make(mainLayout, " आपका पिन पहले से ही दर्ज से कृपिय लॉगिन करे. ", Snackbar.LENGTH_LONG).show();
                                dismissProgress();
                            } else {
                                Snackbar.make(mainLayout, " कुछ गलत हो गया। कृपया पुन: प्रयास करें", Snackbar.LENGTH_LONG).show();
                                dismissProgress();
                            }
                        } else {
                            dismissProgress();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } else {

                    // A non-JSON result is the server's message and is shown with a retry that
                    // reruns submit.
                    Snackbar snackbar = Snackbar.make(mainLayout, result, Snackbar.LENGTH_LONG);
                    snackbar.setAction("  पुन: प्रयास ", v -> retryAfterFailure(snackbar, v));
                    snackbar.setActionTextColor(Color.GREEN);
                    snackbar.show();
                    dismissProgress();

                }


            } else {

                // A null or empty result gets a generic retry snackbar, and the dialog is closed.
                Snackbar snackbar = Snackbar.make(mainLayout, "   कृपया पुन: प्रयास करें  ", Snackbar.LENGTH_LONG);
                snackbar.setAction("  पुन: प्रयास ", v -> retryAfterEmptyResponse(snackbar, v));
                snackbar.setActionTextColor(Color.GREEN);
                snackbar.show();
                dismissProgress();

            }


        }

        private void retryAfterFailure(Snackbar snackbar, View v) {
            snackbar.dismiss();
            submitButton.performClick();
        }

        private void retryAfterEmptyResponse(Snackbar snackbar, View v) {
            snackbar.dismiss();
            submitButton.performClick();
        }


        /**
         * Shows the progress dialog before the request starts; sendOtp or one of the failure
         * branches closes it later.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

    }

    /**
     * Requests an OTP for the number from sendDeviceOTP.php with the "Number" parameter, through a
     * separate AsyncHttpClient that uses basic-auth credentials from ApiCredentials. isFromOtp is
     * true only for the resend button: it then shows the dialog itself and shows a toast on
     * success. From the check tasks it is false, because their dialog is already open.
     */
    public void sendOtp(String number, final boolean isFromOtp) {
        try {
            if (isFromOtp) {
                showProgress();
            }
            RequestParams params = new RequestParams();
            params.put("Number", number);

            AsyncHttpClient client = new AsyncHttpClient();
            client.setBasicAuth(ApiCredentials.getInstance().getUsername(), ApiCredentials.getInstance().getPassword());
            final String url = AppConstants.apiBase + "sendDeviceOTP.php";

            client.get(url, params, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);

                    DebugLog.logError("TAG", "success");

                    try {

                        // getJSONObject throws when "resultModel" is missing or not an object; the
                        // catch below then closes the dialog.
                        JSONObject resultJson = response.getJSONObject("resultModel");

                        if (resultJson != null && !resultJson.toString().isEmpty()) {
                            if (isValidJson(resultJson.toString())) {
                                try {
                                    // Stores the server's code as a string for the comparison in
                                    // onClick, sets otpSent, and then showOtpSentMessage switches
                                    // sections and closes the dialog.
                                    receivedOtp = resultJson.getString("OTP");
                                    otpSent = true;
                                    showOtpSentMessage();
                                    if (isFromOtp) {
                                        ViewUtils.showStyledToast(User_ForgotPinActivity.this, "  आपके नंबर पर OTP भेज दी गयी है| ");
                                    }
                                } catch (JSONException e) {
                                    dismissProgress();
                                    e.printStackTrace();
                                }
                            } else {
                                // Shown when resultModel fails the isValidJson check; its retry
                                // clicks submit.
                                Snackbar snackbar = Snackbar.make(mainLayout, " कुछ गलत हो गया। कृपया पुन: प्रयास करें", Snackbar.LENGTH_LONG);
                                snackbar.setAction("  पुन: प्रयास ", v -> retryAfterFailure(snackbar, v));
                                snackbar.setActionTextColor(Color.GREEN);
                                snackbar.show();
                                dismissProgress();
                            }
                        } else {

                            Snackbar snackbar = Snackbar.make(mainLayout, " कुछ गलत हो गया। कृपया पुन: प्रयास करें", Snackbar.LENGTH_LONG);
                            snackbar.setAction("  पुन: प्रयास ", v -> retryAfterEmptyResponse(snackbar, v));
                            snackbar.setActionTextColor(Color.GREEN);
                            snackbar.show();
                            dismissProgress();

                        }


                    } catch (JSONException e) {
                        dismissProgress();
                        e.printStackTrace();

                    }
                }

                // Both failure overloads, for a text body or a JSON body, show the same retry
                // toast and close the dialog, so either kind of error response ends the progress.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    ViewUtils.showStyledToast(User_ForgotPinActivity.this, "   कृपया पुन: प्रयास करें  ");
                    dismissProgress();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    ViewUtils.showStyledToast(User_ForgotPinActivity.this, "   कृपया पुन: प्रयास करें  ");
                    dismissProgress();
                }

                // Retrying through the submit button restarts from the number check and the lookup
                // task, not just this OTP request.
                private void retryAfterEmptyResponse(Snackbar snackbar, View v) {
                    snackbar.dismiss();
                    submitButton.performClick();
                }

                private void retryAfterFailure(Snackbar snackbar, View v) {
                    snackbar.dismiss();
                    submitButton.performClick();
                }

            });


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
