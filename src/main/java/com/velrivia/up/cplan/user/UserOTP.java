/*
 * Drives a four-digit one-time-code entry screen: a hidden input field (et_pin) takes every
 * keystroke, and a text watcher copies each digit into four display boxes while moving a green
 * underline to the box that takes the next digit. The expected code arrives in the launching
 * intent as "OTP" and is replaced by each successful resend request to the server. An incoming SMS
 * can also fill the boxes through the listener registered with SmsReceiver. Submitting compares
 * the hidden field with the stored code; a match stores a login flag in shared preferences and
 * opens the user home screen in a fresh task. Focus and key listeners keep input on the hidden
 * field and handle deletion, so the boxes mirror its text.
 */
package com.velrivia.up.cplan.user;

import app.core.AppConstants;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatEditText;

import app.api.ApiCredentials;
import app.core.BaseActivity;
import app.sync.DebugLog;
import app.sync.DrawableLoader;
import app.sync.StateHolder;
import app.sync.ViewUtils;

import com.velrivia.up.cplan.R;
import com.velrivia.up.cplan.receiver.SmsReceiver;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserOTP extends BaseActivity implements View.OnFocusChangeListener, View.OnKeyListener{
    /**
     * pinInput is the field that actually receives typing; the other four each display one
     * character and send focus back to pinInput when tapped.
     */
    AppCompatEditText  pinFirst, pinSecond, pinThird, pinFourth,pinInput;

    ToggleButton pinToggle;
    /**
     * otpCode is the value the entry is checked against: first the intent extra, then whatever
     * each successful resend response carries. mobileNumber is the number resends are sent for.
     */
    String mobileNumber,otpCode;
    /**
     * Built once in onCreate; if building it fails it stays null, and showProgressDialog and
     * dismissProgressDialog then do nothing.
     */
    Dialog progressDialog;
    final Context context = this;
    /**
     * Checked shows the digits as plain text by removing the transformation; unchecked masks each
     * box with a new PasswordTransformationMethod. Only the four display boxes change; the hidden
     * input is not touched.
     */
    private void togglePinVisibility(View v) {
        if (pinToggle.isChecked()) {
            //Show
            pinFirst.setTransformationMethod(null);
            pinSecond.setTransformationMethod(null);
            pinThird.setTransformationMethod(null);
            pinFourth.setTransformationMethod(null);
            pinToggle.setBackground(DrawableLoader.getInstance().getDrawable(context, R.drawable.ic_pin_visible_24dp));
        } else {
            //Hide
            pinFirst.setTransformationMethod(new PasswordTransformationMethod());
            pinSecond.setTransformationMethod(new PasswordTransformationMethod());
            pinThird.setTransformationMethod(new PasswordTransformationMethod());
            pinFourth.setTransformationMethod(new PasswordTransformationMethod());
            pinToggle.setBackground(DrawableLoader.getInstance().getDrawable(context, R.drawable.ic_pin_visible_off_24dp));

        }
    }
    private void resendOtp(View view) {
        // A null or empty number skips the request silently, for example when the intent carried
        // no MOBILE_NO extra and the "" default was used.
        if (mobileNumber!=null&&!mobileNumber.contentEquals("")){
            // The dialog is shown before the request so that the success and failure callbacks in
            // requestOtp have something to dismiss.
            showProgressDialog();
            requestOtp (mobileNumber);
        }

    }
    private void onSmsReceived(String message) {
        Log.d("Text","SMS received");

        fillPinFromSms( message);
    }
    private void verifyOtp(View view) {

        // Compares against whatever otpCode holds at tap time, so after a successful resend only
        // the newest code matches. requireNonNull throws if the field has no Editable.
        if (Objects.requireNonNull(pinInput.getText()).toString().equals(otpCode)){
            SharedPreferences mSharedPreferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
            SharedPreferences.Editor mEditor = mSharedPreferences.edit();
            mEditor.putBoolean("isUserlogin", true);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            mEditor.apply();

            Intent intent = new Intent(this, Home_User_Activity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // NEW_TASK together with CLEAR_TASK finishes every activity in the current task, so
            // Back from the home screen cannot return to this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);

        }else {
            // Shown for any mismatch, including an empty or partly typed code.
            ViewUtils.showStyledToast(UserOTP.this,"  आपने गलत OTP भरा है | कृपया सही OTP भरे ");
        }

    }

    /**
     * Makes the field focusable in both touch and non-touch mode first, because requestFocus does
     * nothing on a view that cannot take focus. A null field is ignored.
     */
    public static void requestEditFocus(AppCompatEditText editText) {
        if (editText == null) {
            return;
        }
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    /**
     * Not cancelable by Back or by outside touches, so only dismissProgressDialog closes it. The
     * transparent window background lets the inflated layout show without a frame.
     */
    public void createProgressDialog() {
        try {
            View contentView = View.inflate(context, R.layout.processdialog, null);
            progressDialog = new Dialog(this, android.R.style.Theme_NoTitleBar);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(contentView);
            if (progressDialog.getWindow() != null) {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setPinBorderDefault(AppCompatEditText editText) {
        setBackgroundSafely(editText, getResources().getDrawable(R.drawable.bg_pin_bottom_border));
    }

    /**
     * The green underline marks the box that will receive the next digit.
     */
    public void setPinBorderFilled(AppCompatEditText editText) {
        setBackgroundSafely(editText, getResources().getDrawable(R.drawable.bg_pin_bottom_border_green));
    }

    /**
     * A null view or drawable is ignored rather than causing an exception.
     */
    public void setBackgroundSafely(View view, Drawable background) {
        if (view == null || background == null) {
            return;
        }
        view.setBackground(background);
    }

    public void showProgressDialog() {
        try {
            // Skipped when already showing, so repeated resend taps do not call show twice.
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Flag 0 asks for the keyboard with no extra behaviour; the field should already hold focus,
     * which is why onFocusChange calls requestEditFocus first.
     */
    public void showKeyboard(AppCompatEditText editText) {//OPEN
        if (editText == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editText,0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_otp);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        try {
            StateHolder.getInstance().reset();
            if(getIntent().getExtras() != null){
                Bundle extra = getIntent().getExtras();
                // Both extras fall back to "" when the key is missing; if the intent has no extras
                // at all, both fields stay null, which resendOtp's null check covers.
                otpCode = extra.getString("OTP","");
                mobileNumber = extra.getString("MOBILE_NO","");

            }
            createProgressDialog();
            TextView submitBtn = findViewById(R.id.submit_btn);
            findViewById(R.id.resend_otp).setOnClickListener(v -> resendOtp(v));
            // Must run before the SMS listener is set, because onSmsReceived writes into the
            // fields this call looks up.
            initPinViews();

            SmsReceiver.setSmsListener(message -> onSmsReceived(message));
            submitBtn.setOnClickListener(v -> verifyOtp(v));
        } catch (Exception ex) {
            // Any exception here, such as a missing view id, skips the remaining setup, so later
            // listeners stay unregistered.
            ex.printStackTrace();
        }
    }

    /** Moves focus from any pin box to the hidden pin input */
    @Override
    public void onFocusChange( View view, boolean focus) {
        // Whichever display box gains focus, focus and the keyboard move straight to pinInput, so
        // typed text always lands there and the watcher stays the only writer of the boxes. Focus
        // on et_pin itself needs no action.
        switch (view.getId()) {
            case R.id.et_pin:

                break;
            case R.id.et_pin_first:
                if (focus) {
                    requestEditFocus(pinInput);
                    showKeyboard(pinInput);
                }
                break;
            case R.id.et_pin_forth:
                if (focus) {
                    requestEditFocus(pinInput);
                    showKeyboard(pinInput);
                }
                break;
            case R.id.et_pin_second:
                if (focus) {
                    requestEditFocus(pinInput);
                    showKeyboard(pinInput);
                }
                break;
            case R.id.et_pin_third:
                if (focus) {
                    requestEditFocus(pinInput);
                    showKeyboard(pinInput);
                }
                break;
        }

    }

    /* Handle delete key presses for the pin view */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-down is handled; key-up events reach the final return false.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (v.getId()) {

                case R.id.et_pin:

                    // Clears the display box holding the last digit, then trims the hidden field
                    // by one character. Example: with "1234", pinFourth is emptied and pinInput
                    // becomes "123", which the watcher's case 3 turns into third box "3" and an
                    // empty fourth box.
                    if (keyCode == KeyEvent.KEYCODE_DEL) {


                        if (Objects.requireNonNull(pinInput.getText()).length()==4){
                            pinFourth.setText("");
                        }else  if (pinInput.getText().length()==3){
                            pinThird.setText("");
                        }else  if (pinInput.getText().length()==2){
                            pinSecond.setText("");
                        }else  if (pinInput.getText().length()==1){
                            pinFirst.setText("");
                        }


                        if ( pinInput.length()>0 ) { // if character exist in edit text
                            // Setting the shorter text fires the watcher again; the cursor is then
                            // moved to the end so the next digit appends.
                            pinInput.setText( pinInput.getText().subSequence( 0, pinInput.length() - 1 ) );
                            pinInput.setSelection( pinInput.getText().length() );
                        }
                        // Consuming the delete stops the default handler from removing a second
                        // character.
                        return true;
                    }
            }
        }
        // Deletes on the display boxes and all other keys go to default handling.
        return false;
    }

    /**
     * Same half-open range as String.substring; fillPinFromSms uses it to take one character, e.g.
     * getSubstring("x4821", 1, 2) gives "4".
     */
    public String getSubstring(String msg, int startIndex, int end){
        return msg.substring(startIndex, end);
    }


    /** Call api to generate OTP */
    public void requestOtp(String contactNO) {
        // Sends a GET to AppConstants.apiBase + "sendDeviceOTP.php" with the number in parameter
        // "Number" and basic-auth credentials from ApiCredentials. The reply updates otpCode and
        // the progress dialog.
        try {
            RequestParams requestParams = new RequestParams();
            requestParams.put("Number", contactNO);
            AsyncHttpClient client = new AsyncHttpClient();
            client.setBasicAuth(ApiCredentials.getInstance().getUsername(), ApiCredentials.getInstance().getPassword());
            client.get(AppConstants.apiBase + "sendDeviceOTP.php", requestParams, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    DebugLog.logError("TAG", "onSuccess");
                    // Dismissed before parsing, so a reply without the expected fields still
                    // closes the dialog.
                    dismissProgressDialog();

                    try {
                        // getJSONObject and getString throw JSONException when a key is missing;
                        // that lands in the catch below, and no toast is shown.
                        JSONObject resultModel = response.getJSONObject("resultModel");
                        if (resultModel != null) {
                            String otp = resultModel.getString("OTP");
                            // org.json returns the text "null" for a JSON null value, so both an
                            // empty and a null OTP keep the previous otpCode.
                            if (otp != null && !otp.contentEquals("") && !otp.contentEquals("null")) {
                                otpCode= otp;
                                ViewUtils.showStyledToast(UserOTP.this,"  आपके नंबर पर OTP भेज दी गयी है| ");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                    // The three failure overloads are chosen by whether the error body parsed as
                    // an object, an array or plain text; each logs, shows the same retry toast and
                    // dismisses the dialog.
                    super.onFailure(statusCode, headers, e, errorResponse);
                    try {
                        DebugLog.logError("TAG", "onFailure 1 " + errorResponse);

                        ViewUtils.showStyledToast(UserOTP.this,"   कृपया पुन: प्रयास करें  ");
                        dismissProgressDialog();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray errorResponse) {
                    // Same handling as the object variant, for an error body that parsed as a JSON
                    // array.
                    super.onFailure(statusCode, headers, e, errorResponse);
                    try {
                        DebugLog.logError("TAG", "onFailure 3 " + errorResponse.toString());
                        DebugLog.logError("TAG", "onFailure 3 " + e.toString());

                        ViewUtils.showStyledToast(UserOTP.this,"   कृपया पुन: प्रयास करें  ");
                        dismissProgressDialog();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                    // Same handling again, for an error body that was not JSON.
                    super.onFailure(statusCode, headers, res, throwable);
                    try {
                        DebugLog.logError("TAG", "onFailure 2 " + res);
                        DebugLog.logError("TAG", "onFailure 2 " + throwable.toString());
                        ViewUtils.showStyledToast(UserOTP.this,"   कृपया पुन: प्रयास करें  ");
                        dismissProgressDialog();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Does nothing when the dialog was never built or is already hidden.
     */
    public void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    public void hideKeyboard(AppCompatEditText editText) { //CLOSE
        if (editText == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Only the window token of the given view is used, so passing any view attached to this
        // window closes the keyboard.
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(),0);
    }
    /** Set up the pin views */
    public void initPinViews() {
        try {
            pinFirst = findViewById(R.id.et_pin_first);
            pinSecond = findViewById(R.id.et_pin_second);
            pinThird = findViewById(R.id.et_pin_third);
            // The fourth box's id is spelled et_pin_forth; onFocusChange matches the same id.
            pinFourth = findViewById(R.id.et_pin_forth);
            pinInput = findViewById(R.id.et_pin);
            pinToggle = findViewById(R.id.toggle_pin);

            // Set style
            pinFirst.setTransformationMethod(new PasswordTransformationMethod());
            pinSecond.setTransformationMethod(new PasswordTransformationMethod());
            pinThird.setTransformationMethod(new PasswordTransformationMethod());
            pinFourth.setTransformationMethod(new PasswordTransformationMethod());
            // for check focus change
            pinInput.setOnFocusChangeListener(this);
            pinFirst.setOnFocusChangeListener(this);
            pinSecond.setOnFocusChangeListener(this);
            pinThird.setOnFocusChangeListener(this);
            pinFourth.setOnFocusChangeListener(this);
            // Listener for key pad event
            pinInput.setOnKeyListener(this);
            pinFirst.setOnKeyListener(this);
            pinSecond.setOnKeyListener(this);
            pinThird.setOnKeyListener(this);
            pinFourth.setOnKeyListener(this);
            // Add text change listener
            pinInput.addTextChangedListener(new TextWatcher() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Every change resets all four underlines, then the switch turns green only
                    // the box for the next digit.
                    setPinBorderDefault(pinFirst);
                    setPinBorderDefault(pinSecond);
                    setPinBorderDefault(pinThird);
                    setPinBorderDefault(pinFourth);

                    // Each case writes only the newest digit and clears the boxes after it;
                    // earlier boxes keep what earlier calls wrote. Example typing 5 then 9: length
                    // 1 puts "5" in the first box and greens the second; length 2 puts "9" in the
                    // second and greens the third. Lengths above 4 match no case and leave every
                    // underline at the default.
                    switch (s.length()) {
                        case 0:
                            // Empty input greens and clears the first box, ready for the first
                            // digit.
                            setPinBorderFilled(pinFirst);
                            pinFirst.setText("");
                            break;
                        case 1:
                            setPinBorderFilled(pinSecond);
                            pinFirst.setText("" + s.charAt(0));
                            pinSecond.setText("");
                            pinThird.setText("");
                            pinFourth.setText("");
                            break;
                        case 2:
                            setPinBorderFilled(pinThird);
                            pinSecond.setText("" + s.charAt(1));
                            pinThird.setText("");
                            pinFourth.setText("");
                            break;
                        case 3:
                            setPinBorderFilled(pinFourth);
                            pinThird.setText("" + s.charAt(2));
                            pinFourth.setText("");
                            break;
                        case 4:
                            // After the fourth digit no box is green and the keyboard closes.
                            setPinBorderDefault(pinFourth);
                            pinFourth.setText("" + s.charAt(3));
                            hideKeyboard(pinFourth);
                            break;
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Toggle to activate/deactivate show pin option
            pinToggle.setChecked(true);
            pinFirst.setTransformationMethod(null);
            pinSecond.setTransformationMethod(null);
            pinThird.setTransformationMethod(null);
            pinFourth.setTransformationMethod(null);
            pinToggle.setBackground(DrawableLoader.getInstance().getDrawable(context, R.drawable.ic_pin_visible_off_24dp));
            pinToggle.setOnClickListener(v -> togglePinVisibility(v));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    public void fillPinFromSms(String message) {
        try {

            // Only non-empty messages that contain the marker text checked below are used; any
            // other SMS is ignored.
            if (message!=null&&!message.contentEquals("")){
                String msg = message.trim();
                if (msg.contains("C-plan")&&!msg.contentEquals("")&&!msg.contentEquals("null")){
                    // The last four characters of the trimmed message are taken as the code.
                    // Example, a message ending "code 4821": pinInput gets "4821", the watcher's
                    // case 4 fills only the fourth box and closes the keyboard, and the next four
                    // lines set the boxes to 4, 8, 2 and 1 directly, since jumping from empty to
                    // four characters skips the watcher's cases 1 to 3. The code is not checked
                    // here; the user still taps submit.
                    pinInput.setText(String.valueOf(msg.substring(msg.length() - 4)));
                    pinFirst.setText(String.valueOf(getSubstring(msg,msg.length() - 4, msg.length() - 3)));
                    pinSecond.setText(String.valueOf(getSubstring(msg,msg.length() - 3, msg.length() - 2)));
                    pinThird.setText(String.valueOf(getSubstring(msg,msg.length() - 2, msg.length() - 1)));
                    pinFourth.setText(String.valueOf(msg.substring(msg.length() - 1)));

                    DebugLog.logError("OTP ","");

                }


            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
