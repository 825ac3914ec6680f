/*
 * Runs a three-step PIN change screen: enter and confirm a new four-digit PIN, confirm it with a
 * one-time code sent to the stored admin mobile number, then show the new PIN with a button back
 * to the home screen. The create button validates both PIN entries and posts the mobile number to
 * sendDeviceOTP.php. A successful reply stores the returned code and swaps to the OTP panel. The
 * verify button compares the typed code with the stored one and runs ChangePinTask, which posts
 * the PIN to changepin.php and saves it to preferences on success. Each PIN or code is typed into
 * one hidden input whose watcher copies its characters into four display boxes.
 */
package com.velrivia.up.cplan.user;

import app.core.AppConstants;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.snackbar.Snackbar;
import com.velrivia.up.cplan.R;

import app.core.BaseActivity;
import app.core.HttpJsonClient;
import app.sync.AppPreferences;
import app.sync.DebugLog;
import app.sync.DrawableLoader;
import app.sync.ViewUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiCredentials;

/**
 * Acts as focus and key listener for its own entry fields, so registerListeners can pass this to
 * every box and hidden input.
 */
public class ChangePinActivity_User extends BaseActivity implements View.OnFocusChangeListener, View.OnKeyListener {
    AppCompatButton createButton;
    AppCompatButton verifyButton;
    AppCompatButton loginButton;
    /**
     * Last code read from otpInput by verifyOtp; it is overwritten on each press of the verify
     * button.
     */
    String enteredOtp;
    /**
     * Code returned by the OTP request; it is set only in requestOtp's success path, before the
     * OTP panel is made visible.
     */
    String expectedOtp;
    /**
     * Spinner shown only while ChangePinTask runs; requestOtp uses a modal ProgressDialog instead.
     */
    ProgressBar progressBar;

    ConstraintLayout mainLayout;
    /**
     * Hidden single inputs for the code, the PIN and the confirm PIN; they hold the real text and
     * feed the four display boxes below them.
     */
    AppCompatEditText otpInput;
    AppCompatEditText pinInput;
    AppCompatEditText confirmPinInput;
    AppCompatTextView otpNote;
    ToggleButton otpToggle;
    ToggleButton pinToggle;
    ToggleButton confirmPinToggle;
    LinearLayout otpLayout;
    AppCompatTextView otpError;
    LinearLayout createPinLayout;
    LinearLayout successLayout;
    AppCompatTextView pinError;
    AppCompatTextView confirmPinError;
    AppCompatTextView pinText;

    /**
     * Four display boxes per entry; each shows one character copied from its hidden input by that
     * input's text watcher.
     */
    AppCompatEditText otpFirst;
    AppCompatEditText otpSecond;
    AppCompatEditText otpThird;
    AppCompatEditText otpFourth;
    AppCompatEditText pinFirst;
    AppCompatEditText pinSecond;
    AppCompatEditText pinThird;
    AppCompatEditText pinFourth;
    AppCompatEditText confirmPinFirst;
    AppCompatEditText confirmPinSecond;
    AppCompatEditText confirmPinThird;
    AppCompatEditText confirmPinFourth;

    /**
     * Outer-activity reference used by ChangePinTask and by the drawable loader calls, where a
     * bare this would mean the inner object.
     */
    final Context context = this;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is hidden so the layout fills the screen; bindViews must run after
        // setContentView because it looks up views in this layout.
        setContentView(R.layout.change_pin_activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        bindViews();
    }

    /**
     * Shows or masks the four PIN boxes to match the toggle's checked state and swaps the toggle
     * icon to match; pinInput keeps its own transformation.
     */
    private void togglePinVisibility(View v) {
        if (pinToggle.isChecked()) {
            // A null transformation method shows the characters as typed; a new
            // PasswordTransformationMethod masks them again.
            pinFirst.setTransformationMethod(null);
            pinSecond.setTransformationMethod(null);
            pinThird.setTransformationMethod(null);
            pinFourth.setTransformationMethod(null);

            // The eye icon marks the visible state and the crossed-out icon the masked state,
            // which is also the state registerListeners sets at start.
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
     * Same show-or-mask logic as togglePinVisibility, applied to the four confirm boxes and the
     * confirm toggle's icon.
     */
    private void toggleConfirmPinVisibility(View v) {
        if (confirmPinToggle.isChecked()) {
            confirmPinFirst.setTransformationMethod(null);
            confirmPinSecond.setTransformationMethod(null);
            confirmPinThird.setTransformationMethod(null);
            confirmPinFourth.setTransformationMethod(null);

            confirmPinToggle.setBackground(DrawableLoader.getInstance().getDrawable(context, R.drawable.ic_pin_visible_24dp));
        } else {

            confirmPinFirst.setTransformationMethod(new PasswordTransformationMethod());
            confirmPinSecond.setTransformationMethod(new PasswordTransformationMethod());
            confirmPinThird.setTransformationMethod(new PasswordTransformationMethod());
            confirmPinFourth.setTransformationMethod(new PasswordTransformationMethod());

            confirmPinToggle.setBackground(DrawableLoader.getInstance().getDrawable(context, R.drawable.ic_pin_visible_off_24dp));

        }
    }

    /**
     * Click handler of the create button; checks run in order and stop at the first failure, so at
     * most one error label is shown at a time.
     */
    private void submitNewPin(View v) {

        // Both labels are hidden first, so an error from an earlier attempt does not stay on
        // screen after it is corrected.
        pinError.setVisibility(View.GONE);
        confirmPinError.setVisibility(View.GONE);
        // Both values come from the hidden inputs, not the display boxes, and are trimmed before
        // they are checked.
        String pin = Objects.requireNonNull(pinInput.getText()).toString().trim();
        String confirmPin = Objects.requireNonNull(confirmPinInput.getText()).toString().trim();

        // Any length below 4, including empty, is rejected; for example "123" shows the error
        // under the PIN field and the confirm field is not checked at all.
        if (pin.isEmpty() || pin.length() < 4) {
            pinError.setText(R.string.error_invalid_pin);
            pinError.setVisibility(View.VISIBLE);
        } else if (confirmPin.isEmpty() || confirmPin.length() < 4) {
            confirmPinError.setText(R.string.error_invalid_pin);
            confirmPinError.setVisibility(View.VISIBLE);
        } else if (!pin.equals(confirmPin)) {
            confirmPinError.setText(R.string.error_re_enter_pin);
            confirmPinError.setVisibility(View.VISIBLE);
        } else {
            if (isNetworkAvailable()) {
                // The number comes from the stored adminmobile preference, not from this screen,
                // and the code goes to that number.
                requestOtp(AppPreferences.getInstance(this).getString("adminmobile"));

            } else {
                showRetryNoInternetDialog(mainLayout);
            }
        }
    }

    /**
     * Click handler of the verify button; a wrong length and a wrong code both show the same error
     * label.
     */
    private void verifyOtp(View v) {
        otpError.setVisibility(View.GONE);
        enteredOtp = otpInput.getText().toString().trim();
        // Only exactly four characters go on to the comparison; "123" and "12345" are both
        // rejected here.
        if (enteredOtp.length() == 4) {
            // The typed code is compared on the device with the code returned by requestOtp; the
            // server is only contacted after a match.
            if (expectedOtp.equals(enteredOtp)) {
                if (isNetworkAvailable()) {
                    // The task gets the endpoint URL as its first argument and the trimmed PIN as
                    // its second, and reads the mobile number and user type itself.
                    new ChangePinTask().execute(AppConstants.apiBase + "changepin.php", Objects.requireNonNull(pinInput.getText()).toString().trim());
                } else {
                    showRetryNoInternetDialog(mainLayout);
                }
            } else {
                otpError.setText(R.string.error_invalid_Otp);
                otpError.setVisibility(View.VISIBLE);
            }
        } else {
            otpError.setText(R.string.error_invalid_Otp);
            otpError.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Click handler of the button on the success panel; it opens the home activity and closes this
     * one.
     */
    private void openHome(View v) {
        Intent intent = new Intent(this, Home_User_Activity.class);
        // NEW_TASK together with CLEAR_TASK removes the existing back stack, so pressing back on
        // the home screen does not return to this flow.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Shows or masks the four code boxes to match the toggle; unlike the PIN toggles, the toggle's
     * icon is left unchanged here.
     */
    private void toggleOtpVisibility(View v) {
        if (otpToggle.isChecked()) {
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
     * helper method to focus on the current edittext
     */
    public static void focusEditText(AppCompatEditText editText) {
        // A null field is ignored, so callers do not have to check the view lookup result.
        if (editText == null) {
            return;
        }
        // Making the view focusable, including in touch mode, lets requestFocus take effect on a
        // field the layout may have declared unfocusable.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    /**
     * Applies the plain bottom border; setBackgroundIfPresent skips the call when either the view
     * or the drawable is null.
     */
    public void setFieldNormalBackground(AppCompatEditText editText) {
        setBackgroundIfPresent(editText, getResources().getDrawable(R.drawable.bg_pin_bottom_border));

    }

    /**
     * Applies the green bottom border that marks the box for the next character.
     */
    public void setFieldActiveBackground(AppCompatEditText editText) {
        setBackgroundIfPresent(editText, getResources().getDrawable(R.drawable.bg_pin_bottom_border_green));
    }

    /**
     * Any focus gained by a display box is moved to the matching hidden input, and the keyboard is
     * opened on that input so typing lands there; focus loss is ignored.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        try {
            switch (v.getId()) {

                case R.id.et_otp_first:

                    if (hasFocus) {
                        focusEditText(otpInput);
                        showKeyboard(otpInput);

                        // The watcher only sets highlights when the text changes, so on first
                        // focus with empty input the first box is highlighted here.
                        if (Objects.requireNonNull(otpInput.getText()).length() == 0) {

                            setFieldActiveBackground(otpFirst);
                        }

                    }
                    break;
                // The second to fourth boxes only move focus; they get no highlight because the
                // watcher already marks the next box once text exists.
                case R.id.et_otp_second:

                    if (hasFocus) {
                        focusEditText(otpInput);

                        showKeyboard(otpInput);
                    }
                    break;

                case R.id.et_otp_third:

                    if (hasFocus) {
                        focusEditText(otpInput);
                        showKeyboard(otpInput);
                    }
                    break;

                case R.id.et_otp_forth:

                    if (hasFocus) {
                        focusEditText(otpInput);

                        showKeyboard(otpInput);
                    }
                    break;
                case R.id.et_pin_first:

                    if (hasFocus) {
                        focusEditText(pinInput);
                        showKeyboard(pinInput);

                        if (Objects.requireNonNull(pinInput.getText()).length() == 0) {

                            setFieldActiveBackground(pinFirst);
                        }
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

                case R.id.et_pin_forth:
                    if (hasFocus) {
                        focusEditText(pinInput);
                        showKeyboard(pinInput);
                    }
                    break;
                case R.id.et_confirm_pin_first:
                    if (hasFocus) {

                        focusEditText(confirmPinInput);

                        showKeyboard(confirmPinInput);
                        if (Objects.requireNonNull(confirmPinInput.getText()).length() == 0) {
                            setFieldActiveBackground(confirmPinFirst);

                        }
                    }
                    break;
                case R.id.et_confirm_pin_second:
                    if (hasFocus) {
                        focusEditText(confirmPinInput);

                        showKeyboard(confirmPinInput);
                    }
                    break;
                case R.id.et_confirm_pin_third:
                    if (hasFocus) {
                        focusEditText(confirmPinInput);
                        showKeyboard(confirmPinInput);
                    }
                    break;
                case R.id.et_confirm_pin_forth:
                    if (hasFocus) {
                        focusEditText(confirmPinInput);
                        showKeyboard(confirmPinInput);
                    }
                    break;
            }
        } catch (final Exception e) {
            // Any exception in the focus handling is printed and dropped, so focus stays where the
            // system put it.
            e.printStackTrace();
        }
    }

    /**
     * Handles the delete key for the three hidden inputs; it also receives key events from the
     * display boxes, but their ids match no case and fall through to return false.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        try {
            // Only the key-down half of a press is handled, so one delete press removes exactly
            // one character and the key-up event is left alone.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (v.getId()) {
                    case R.id.et_pin:
                        if (keyCode == KeyEvent.KEYCODE_DEL) {

                            // The box for the last character is cleared to match the shortened
                            // text; for example with "1234" the fourth box is emptied and the text
                            // becomes "123".
                            if (Objects.requireNonNull(pinInput.getText()).length() == 4) {
                                pinFourth.setText("");

                            } else if (pinInput.getText().length() == 3) {
                                pinThird.setText("");

                            } else if (pinInput.getText().length() == 2) {
                                pinSecond.setText("");

                            } else if (pinInput.getText().length() == 1) {
                                pinFirst.setText("");

                            }

                            // The last character is removed by hand and the cursor is moved to the
                            // end; setText then triggers the watcher, which for "123" highlights
                            // the fourth box and keeps '3' in the third.
                            if (pinInput.length() > 0) {
                                // Delete the character
                                pinInput.setText(pinInput.getText().subSequence(0, pinInput.length() - 1));
                                // Set the cursor
                                pinInput.setSelection(pinInput.getText().length());
                            }

                            // Consuming the event stops the system from deleting a second
                            // character after the manual removal; delete on empty text is consumed
                            // too and changes nothing.
                            return true;
                        }
                        break;

                    case R.id.et_confirm_pin:

                        if (keyCode == KeyEvent.KEYCODE_DEL) {

                            if (Objects.requireNonNull(confirmPinInput.getText()).length() == 4) {
                                confirmPinFourth.setText("");

                            } else if (confirmPinInput.getText().length() == 3) {
                                confirmPinThird.setText("");

                            } else if (confirmPinInput.getText().length() == 2) {
                                confirmPinSecond.setText("");

                            } else if (confirmPinInput.getText().length() == 1) {
                                confirmPinFirst.setText("");

                            }

                            if (confirmPinInput.length() > 0) {
                                // Delete the character
                                confirmPinInput.setText(confirmPinInput.getText().subSequence(0, confirmPinInput.length() - 1));
                                // Set the cursor
                                confirmPinInput.setSelection(confirmPinInput.getText().length());
                            }

                            return true;
                        }

                        break;
                    case R.id.et_otp:

                        if (keyCode == KeyEvent.KEYCODE_DEL) {

                            if (Objects.requireNonNull(otpInput.getText()).length() == 4) {

                                otpFourth.setText("");
                            } else if (otpInput.getText().length() == 3) {
                                otpThird.setText("");
                            } else if (otpInput.getText().length() == 2) {

                                otpSecond.setText("");
                            } else if (otpInput.getText().length() == 1) {

                                otpFirst.setText("");
                            }

                            if (otpInput.length() > 0) {
                                // Delete the character
                                otpInput.setText(otpInput.getText().subSequence(0, otpInput.length() - 1));
                                // Set the cursor
                                otpInput.setSelection(otpInput.getText().length());
                            }

                            return true;
                        }
                        break;

                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        // Keys other than delete, and all key-up events, are left for normal text entry.
        return false;
    }

    /**
     * Posts the mobile number as the Number form field to the OTP endpoint with basic
     * authentication, keeping a modal dialog up until a callback arrives.
     */
    public void requestOtp(final String mobileNo) {
        try {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(" कृपया प्रतीक्षा करें..... ");
            // The dialog cannot be dismissed by back or by touch, which blocks another create
            // press while a request is pending.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            RequestParams params = new RequestParams();
            params.put("Number", mobileNo);

            AsyncHttpClient client = new AsyncHttpClient();
            // The user name and password for basic authentication come from the ApiCredentials
            // singleton on each call.
            client.setBasicAuth(ApiCredentials.getInstance().getUsername(), ApiCredentials.getInstance().getPassword());
            client.post(AppConstants.apiBase + "sendDeviceOTP.php", params, new JsonHttpResponseHandler() {

                // This failure callback shows a retry toast and then dismisses the dialog if it is
                // still showing.
                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                    super.onFailure(statusCode, headers, res, t);
                    try {

                        ViewUtils.showStyledToast(ChangePinActivity_User.this, "   कृपया पुन: प्रयास करें  ");
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }

                // Success path: dismiss the dialog, read the resultModel object, store its OTP
                // value and switch to the OTP panel.
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    DebugLog.logError("TAG", "success");
                    try {

                        // The dialog is dismissed before any parsing, so a JSONException below
                        // still leaves the screen usable.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // getJSONObject throws when resultModel is missing or is not an object;
                        // the outer catch then only prints the trace and no message is shown.
                        JSONObject result = response.getJSONObject("resultModel");
                        if (result != null && !result.toString().isEmpty()) {

                            if (isValidJson(result.toString())) {
                                try {
                                    // A missing OTP key throws here, expectedOtp is left unchanged
                                    // and the OTP panel is not shown.
                                    expectedOtp = result.getString("OTP");

                                    showOtpPrompt();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                Snackbar snackbar = Snackbar.make(mainLayout, " कुछ गलत हो गया। कृपया पुन: प्रयास करें", Snackbar.LENGTH_LONG);
                                // The retry action dismisses the snackbar and clicks the verify
                                // button, which runs verifyOtp with whatever code is currently
                                // typed.
                                snackbar.setAction("  पुन: प्रयास ", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        snackbar.dismiss();
                                        verifyButton.performClick();
                                    }
                                });
                                snackbar.setActionTextColor(Color.GREEN);
                                snackbar.show();
                            }
                        } else {
                            // Same retry snackbar as above, shown when resultModel is null or
                            // serializes to an empty string.
                            Snackbar snackbar = Snackbar.make(mainLayout, " कुछ गलत हो गया। कृपया पुन: प्रयास करें", Snackbar.LENGTH_LONG);
                            snackbar.setAction("  पुन: प्रयास ", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    snackbar.dismiss();
                                    verifyButton.performClick();
                                }
                            });
                            snackbar.setActionTextColor(Color.GREEN);
                            snackbar.show();

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();

                    }


                }
            });


        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires every listener in one pass from bindViews, so it relies on all view fields already
     * being assigned; a null view throws, the rest of the wiring is skipped and the trace is
     * printed.
     */
    public void registerListeners() {

        try {
            // Focus listeners go on the display boxes only, which is how a tap on any box is
            // redirected to its hidden input.
            pinFirst.setOnFocusChangeListener(this);
            pinSecond.setOnFocusChangeListener(this);
            pinThird.setOnFocusChangeListener(this);
            pinFourth.setOnFocusChangeListener(this);

            confirmPinFirst.setOnFocusChangeListener(this);
            confirmPinSecond.setOnFocusChangeListener(this);
            confirmPinThird.setOnFocusChangeListener(this);
            confirmPinFourth.setOnFocusChangeListener(this);

            // Key listeners go on the hidden inputs, where the delete handling in onKey applies,
            // and on each box.
            pinInput.setOnKeyListener(this);
            pinFirst.setOnKeyListener(this);
            pinSecond.setOnKeyListener(this);
            pinThird.setOnKeyListener(this);
            pinFourth.setOnKeyListener(this);

            confirmPinInput.setOnKeyListener(this);
            confirmPinFirst.setOnKeyListener(this);
            confirmPinSecond.setOnKeyListener(this);
            confirmPinThird.setOnKeyListener(this);
            confirmPinFourth.setOnKeyListener(this);

            otpFirst.setOnFocusChangeListener(this);
            otpSecond.setOnFocusChangeListener(this);
            otpThird.setOnFocusChangeListener(this);
            otpFourth.setOnFocusChangeListener(this);

            otpInput.setOnKeyListener(this);
            otpFirst.setOnKeyListener(this);
            otpSecond.setOnKeyListener(this);
            otpThird.setOnKeyListener(this);
            otpFourth.setOnKeyListener(this);

            // Mirrors pinInput into the four PIN boxes on every change: all borders reset, the box
            // for the next character is highlighted, the newest character is copied and later
            // boxes are cleared.
            pinInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int before, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                    setFieldNormalBackground(pinFirst);
                    setFieldNormalBackground(pinSecond);
                    setFieldNormalBackground(pinThird);
                    setFieldNormalBackground(pinFourth);

                    // With empty text only the first box is cleared, which covers deleting the
                    // last remaining character.
                    if (charSequence.length() == 0) {
                        setFieldActiveBackground(pinFirst);
                        pinFirst.setText("");
                    } else if (charSequence.length() == 1) {

                        // Typing "1" fills the first box and clears the other three; each longer
                        // length writes only its own newest character, relying on earlier boxes
                        // already holding theirs.
                        setFieldActiveBackground(pinSecond);
                        pinFirst.setText(String.valueOf(charSequence.charAt(0)));
                        pinSecond.setText("");
                        pinThird.setText("");
                        pinFourth.setText("");

                    } else if (charSequence.length() == 2) {
                        setFieldActiveBackground(pinThird);
                        pinSecond.setText(String.valueOf(charSequence.charAt(1)));
                        pinThird.setText("");
                        pinFourth.setText("");
                    } else if (charSequence.length() == 3) {
                        setFieldActiveBackground(pinFourth);
                        pinThird.setText(String.valueOf(charSequence.charAt(2)));
                        pinFourth.setText("");

                    } else if (charSequence.length() == 4) {
                        setFieldNormalBackground(pinFourth);
                        pinFourth.setText(String.valueOf(charSequence.charAt(3)));
                        // At four characters the last box is filled and the keyboard is closed,
                        // since no box is left to highlight.
                        hideKeyboard(pinFourth);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {


                }
            });

            // Same mirroring as the PIN watcher, applied from confirmPinInput to the four confirm
            // boxes.
            confirmPinInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int before, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                    setFieldNormalBackground(confirmPinFirst);
                    setFieldNormalBackground(confirmPinSecond);
                    setFieldNormalBackground(confirmPinThird);
                    setFieldNormalBackground(confirmPinFourth);

                    if (charSequence.length() == 0) {
                        setFieldActiveBackground(confirmPinFirst);
                        confirmPinFirst.setText("");
                    } else if (charSequence.length() == 1) {

                        setFieldActiveBackground(confirmPinSecond);
                        confirmPinFirst.setText(String.valueOf(charSequence.charAt(0)));
                        confirmPinSecond.setText("");
                        confirmPinThird.setText("");
                        confirmPinFourth.setText("");

                    } else if (charSequence.length() == 2) {
                        setFieldActiveBackground(confirmPinThird);
                        confirmPinSecond.setText(String.valueOf(charSequence.charAt(1)));
                        confirmPinThird.setText("");
                        confirmPinFourth.setText("");
                    } else if (charSequence.length() == 3) {
                        setFieldActiveBackground(confirmPinFourth);
                        confirmPinThird.setText(String.valueOf(charSequence.charAt(2)));
                        confirmPinFourth.setText("");

                    } else if (charSequence.length() == 4) {
                        setFieldNormalBackground(confirmPinFourth);
                        confirmPinFourth.setText(String.valueOf(charSequence.charAt(3)));
                        hideKeyboard(confirmPinFourth);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {


                }
            });

            // Both PIN toggles start with the masked icon to match the masking that bindViews
            // applies to the boxes.
            pinToggle.setBackground(DrawableLoader.getInstance().getDrawable(context, R.drawable.ic_pin_visible_off_24dp));
            pinToggle.setOnClickListener(this::togglePinVisibility);

            confirmPinToggle.setBackground(DrawableLoader.getInstance().getDrawable(context, R.drawable.ic_pin_visible_off_24dp));
            confirmPinToggle.setOnClickListener(this::toggleConfirmPinVisibility);

            // Method references route the create, verify and home buttons to submitNewPin,
            // verifyOtp and openHome.
            createButton.setOnClickListener(this::submitNewPin);

            verifyButton.setOnClickListener(this::verifyOtp);

            loginButton.setOnClickListener(this::openHome);

            // Same mirroring as the PIN watchers, written as a switch on length; lengths above 4
            // match no case and change no box.
            otpInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int before, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                    setFieldNormalBackground(otpFirst);
                    setFieldNormalBackground(otpSecond);
                    setFieldNormalBackground(otpThird);
                    setFieldNormalBackground(otpFourth);
                    switch (charSequence.length()) {
                        case 0:
                            setFieldActiveBackground(otpFirst);
                            otpFirst.setText("");
                            break;
                        case 1:
                            setFieldActiveBackground(otpSecond);
                            otpFirst.setText(String.valueOf(charSequence.charAt(0)));
                            otpSecond.setText("");
                            otpThird.setText("");
                            otpFourth.setText("");
                            break;
                        case 2:
                            setFieldActiveBackground(otpThird);
                            otpSecond.setText(String.valueOf(charSequence.charAt(1)));
                            otpThird.setText("");
                            otpFourth.setText("");
                            break;
                        case 3:
                            setFieldActiveBackground(otpFourth);
                            otpThird.setText(String.valueOf(charSequence.charAt(2)));
                            otpFourth.setText("");
                            break;
                        case 4:
                            setFieldNormalBackground(otpFourth);
                            otpFourth.setText(String.valueOf(charSequence.charAt(3)));
                            hideKeyboard(otpFourth);
                            break;
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {


                }
            });

            // The OTP toggle's icon is never set in code, so it keeps whatever background the
            // layout gives it.
            otpToggle.setOnClickListener(this::toggleOtpVisibility);

        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches from the PIN panel to the OTP panel and writes a note naming the number the code
     * was sent to.
     */
    public void showOtpPrompt() {

        try {
            createPinLayout.setVisibility(View.GONE);
            otpLayout.setVisibility(View.VISIBLE);

            // The mobile number is read again from preferences and wrapped in double quotes so it
            // stands apart from the note text.
            SpannableString quotedMobile = new SpannableString("\"" + AppPreferences.getInstance(this).getString("adminmobile") + "\"");
            SpannableString sentNote = new SpannableString("(4 अंक) का OTP ये नंबर पर भेजा गया हे  ");

            // Each span covers its whole string, giving the number a bold style and the note a
            // plain style within one text view.
            quotedMobile.setSpan(new TextAppearanceSpan(this, R.style.BoldBlackFontSansSerifStyle), 0, quotedMobile.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sentNote.setSpan(new TextAppearanceSpan(this, R.style.FontSansSerifStyle), 0, sentNote.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The note comes first and the quoted number second in the combined text.
            SpannableStringBuilder newText = new SpannableStringBuilder();
            newText.append(sentNote);
            newText.append(quotedMobile);

            otpNote.setText(newText);

        } catch (final Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Hides both entry panels, shows the success panel and writes the new PIN back to the user in
     * quotes.
     */
    public void showPinCreated() {

        try {
            createPinLayout.setVisibility(View.GONE);
            otpLayout.setVisibility(View.GONE);
            successLayout.setVisibility(View.VISIBLE);

            // The PIN is read again from pinInput, which still holds what was submitted because
            // nothing on this path clears it.
            SpannableString quotedPin = new SpannableString("\"" + Objects.requireNonNull(pinInput.getText()).toString().trim() + "\"");
            SpannableString pinNote = new SpannableString(" आपका लॉगिन पिन है!");

            quotedPin.setSpan(new TextAppearanceSpan(this, R.style.BoldBlackFontSansSerifStyle), 0, quotedPin.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            pinNote.setSpan(new TextAppearanceSpan(this, R.style.FontSansSerifStyle), 0, pinNote.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            SpannableStringBuilder newText = new SpannableStringBuilder();
            newText.append(quotedPin);
            newText.append(pinNote);

            pinText.setText(newText);

        } catch (final Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Sets the background only when both the view and the drawable are non-null; otherwise it does
     * nothing.
     */
    public void setBackgroundIfPresent(View v, Drawable d) {
        if (v != null && d != null) {
            v.setBackground(d);
        }
    }

    /**
     * Looks up every view in the loaded layout, sets the button labels, masks all twelve boxes and
     * only then registers listeners, since registerListeners dereferences these fields.
     */
    public void bindViews() {
        mainLayout = findViewById(R.id.main_layout);
        createPinLayout = findViewById(R.id.ll_create_pin);
        otpLayout = findViewById(R.id.ll_otp);
        successLayout = findViewById(R.id.ll_pin_success);

        otpNote = findViewById(R.id.tv_otp_note);
        otpFirst = findViewById(R.id.et_otp_first);
        otpSecond = findViewById(R.id.et_otp_second);
        otpThird = findViewById(R.id.et_otp_third);
        otpFourth = findViewById(R.id.et_otp_forth);

        otpToggle = findViewById(R.id.toggle_otp);
        otpError = findViewById(R.id.tv_otp_error);

        pinFirst = findViewById(R.id.et_pin_first);
        pinSecond = findViewById(R.id.et_pin_second);
        pinThird = findViewById(R.id.et_pin_third);
        pinFourth = findViewById(R.id.et_pin_forth);
        pinInput = findViewById(R.id.et_pin);

        confirmPinFirst = findViewById(R.id.et_confirm_pin_first);
        confirmPinSecond = findViewById(R.id.et_confirm_pin_second);
        confirmPinThird = findViewById(R.id.et_confirm_pin_third);
        confirmPinFourth = findViewById(R.id.et_confirm_pin_forth);
        confirmPinInput = findViewById(R.id.et_confirm_pin);

        pinError = findViewById(R.id.tv_pin_error);
        confirmPinError = findViewById(R.id.tv_confirm_pin_error);
        createButton = findViewById(R.id.btn_create);
        progressBar = findViewById(R.id.progress);

        pinToggle = findViewById(R.id.toggle_pin);
        confirmPinToggle = findViewById(R.id.toggle_confirm_pin);

        otpInput = findViewById(R.id.et_otp);
        verifyButton = findViewById(R.id.btn_verify);

        pinText = findViewById(R.id.tv_pin);
        loginButton = findViewById(R.id.btn_login);

        // The literal label set on the next line replaces the string resource, so the create
        // button shows the literal text.
        createButton.setText(R.string.btn_create);
        createButton.setText(" पिन बदलिए ");
        loginButton.setText(getString(R.string.change_pin));

        // All boxes start masked, matching the unchecked toggles and the crossed-out icons set in
        // registerListeners.
        otpFirst.setTransformationMethod(new PasswordTransformationMethod());
        otpSecond.setTransformationMethod(new PasswordTransformationMethod());
        otpThird.setTransformationMethod(new PasswordTransformationMethod());
        otpFourth.setTransformationMethod(new PasswordTransformationMethod());

        pinFirst.setTransformationMethod(new PasswordTransformationMethod());
        pinSecond.setTransformationMethod(new PasswordTransformationMethod());
        pinThird.setTransformationMethod(new PasswordTransformationMethod());
        pinFourth.setTransformationMethod(new PasswordTransformationMethod());

        confirmPinFirst.setTransformationMethod(new PasswordTransformationMethod());
        confirmPinSecond.setTransformationMethod(new PasswordTransformationMethod());
        confirmPinThird.setTransformationMethod(new PasswordTransformationMethod());
        confirmPinFourth.setTransformationMethod(new PasswordTransformationMethod());

        registerListeners();
    }

    /**
     * Posts the new PIN on a background thread; as an inner class it reads the activity's views
     * and context, and onPreExecute and onPostExecute run on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    public class ChangePinTask extends AsyncTask<String, String, JSONObject> {

        /**
         * One client per task instance; AsyncTask allows execute only once per instance, so each
         * verify press creates a new task.
         */
        HttpJsonClient jsonRequest = new HttpJsonClient();
        /**
         * Kept as a field so onPostExecute can save the same PIN that was sent.
         */
        public String pin;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner stays visible until onPostExecute hides it; no other path hides it.
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected JSONObject doInBackground(String... args) {

            String url = args[0];
            // args[0] is the endpoint URL and args[1] the PIN, matching the execute call in
            // verifyOtp.
            pin = args[1];

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("pin", String.valueOf(pin)));
            // The mobile number and user type come from preferences, not from this screen.
            params.add(new BasicNameValuePair("mobile", AppPreferences.getInstance(context).getString("adminmobile")));
            params.add(new BasicNameValuePair("usertype", AppPreferences.getInstance(context).getString("usertype")));

            // Runs on the worker thread; a null result is handled in onPostExecute as a failure.
            return jsonRequest.requestJson(url, "POST", params);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            try {
                // The spinner is hidden first, so it disappears whatever the outcome.
                progressBar.setVisibility(View.GONE);
                // A null or empty reply shows a retry snackbar; its action clicks the create
                // button, which validates again and requests a new code.
                if (result == null || result.toString().isEmpty()) {
                    Snackbar snackbar = Snackbar.make(mainLayout, " कुछ गलत हो गया। कृपया पुन: प्रयास करें", Snackbar.LENGTH_LONG);
                    snackbar.setAction("  पुन: प्रयास ", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            snackbar.dismiss();
                            createButton.performClick();
                        }
                    });
                    snackbar.setActionTextColor(Color.GREEN);
                    snackbar.show();

                } else {
                    try {
                        // Success requires a success field whose string value equals "true" in any
                        // letter case; a missing field throws and only the stack trace is printed.
                        if (result.getString("success").equalsIgnoreCase("true")) {
                            // The new PIN is saved under userpin only after the server reports
                            // success, then the success panel is shown.
                            AppPreferences.getInstance(context).putString("userpin", pin);
                            showPinCreated();
                        } else {
                            // On any other success value the server's message text is shown; a
                            // missing message field throws before the snackbar appears.
                            Snackbar snackbar = Snackbar.make(mainLayout, result.getString("message"), Snackbar.LENGTH_LONG);
                            snackbar.setAction("  पुन: प्रयास ", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    snackbar.dismiss();
                                    createButton.performClick();
                                }
                            });
                            snackbar.setActionTextColor(Color.GREEN);
                            snackbar.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } catch (final Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Asks the input method to show the keyboard for the given field, with no flags; a null field
     * is ignored.
     */
    public void showKeyboard(AppCompatEditText editText) {

        if (editText == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    /**
     * Closes the keyboard using the given field's window token; a null field is ignored.
     */
    public void hideKeyboard(AppCompatEditText editText) {
        if (editText == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The token comes from the passed box, which is in the same window as the hidden input
        // that holds focus, so the keyboard opened for that input is closed.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
