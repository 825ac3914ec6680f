/*
 * Runs a three-stage change of the admin's four-digit PIN: entering a new PIN and its
 * confirmation, entering an OTP, and a success screen, each shown by making one of three
 * LinearLayouts visible. Each code is typed into one input field (pinInput, confirmPinInput,
 * otpInput), and a TextWatcher copies its characters into four one-character boxes; focus on any
 * box is redirected to its input, and onKey handles delete. submitNewPin validates the two PINs
 * and calls sendOtp, which posts the stored admin mobile number, keeps the OTP from the response
 * in expectedOtp and shows the OTP screen. verifyOtp compares the typed code with expectedOtp and
 * starts PinChangeTask, whose success saves the PIN and shows the success screen. onCreate must
 * run bindViews, which looks up every view before bindListeners wires them.
 */
package com.velrivia.up.cplan.admin;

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

import app.api.ApiCredentials;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the focus and key listener, so one onFocusChange and one onKey serve all
 * twelve digit boxes and the three input fields, telling them apart by view id.
 */
public class ChangePinActivity extends BaseActivity implements View.OnFocusChangeListener, View.OnKeyListener {

    /**
     * The activity held as a Context so the inner task and lambdas can reach preferences and
     * drawables without qualifying the outer instance.
     */
    final Context context = this;

    /**
     * Four display boxes that each show one character of pinInput; only pinInput's TextWatcher and
     * onKey write their text.
     */
    AppCompatEditText pinFirst;
    AppCompatEditText pinSecond;
    AppCompatEditText pinThird;
    AppCompatEditText pinFourth;
    /**
     * Holds the full typed PIN; submitNewPin validates it, verifyOtp sends it and
     * showSuccessScreen prints it, each reading it again at that moment.
     */
    AppCompatEditText pinInput;
    AppCompatEditText confirmPinFirst;
    AppCompatEditText confirmPinSecond;
    AppCompatEditText confirmPinThird;
    AppCompatEditText confirmPinFourth;
    /**
     * Holds the full confirmation PIN, which submitNewPin requires to equal pinInput's text.
     */
    AppCompatEditText confirmPinInput;
    AppCompatTextView pinError;
    AppCompatTextView confirmPinError;
    AppCompatTextView pinSuccessText;
    AppCompatButton createButton;
    AppCompatButton verifyButton;
    /**
     * On the success screen, opens the admin home activity in a fresh task.
     */
    AppCompatButton loginButton;
    ProgressBar progressBar;
    ToggleButton pinToggle;
    ToggleButton confirmPinToggle;
    AppCompatEditText otpFirst;
    AppCompatEditText otpSecond;
    AppCompatEditText otpThird;
    AppCompatEditText otpFourth;
    /**
     * Holds the typed OTP; its TextWatcher fills the four OTP boxes the same way the PIN watchers
     * do.
     */
    AppCompatEditText otpInput;
    AppCompatTextView otpNote;
    AppCompatTextView otpError;
    ToggleButton otpToggle;
    /**
     * Root layout, used as the anchor for every Snackbar and for the no-internet retry dialog.
     */
    ConstraintLayout mainLayout;
    /**
     * Exactly one of these three layouts is meant to be visible per stage; showOtpScreen and
     * showSuccessScreen hide the earlier ones.
     */
    LinearLayout createPinLayout;
    LinearLayout otpLayout;
    LinearLayout successLayout;


    /**
     * expectedOtp is filled only by a successful sendOtp response; enteredOtp holds the trimmed
     * OTP text captured by the latest verifyOtp call.
     */
    String expectedOtp, enteredOtp;


    /**
     * A checked toggle shows the four PIN boxes in plain text by removing their transformation; an
     * unchecked one masks them again and swaps the icon. pinInput itself is not touched.
     */
    private void togglePinVisibility(View view) {
        if (pinToggle.isChecked()) {
            // show password
            pinFirst.setTransformationMethod(null);
            pinSecond.setTransformationMethod(null);
            pinThird.setTransformationMethod(null);
            pinFourth.setTransformationMethod(null);


            // The visible-eye icon marks the unmasked state; bindListeners sets the crossed-out
            // icon at start to match the masked boxes.
            pinToggle.setBackground(DrawableLoader.getInstance().getDrawable(context, R.drawable.ic_pin_visible_24dp));
        } else {
            // hide password
            pinFirst.setTransformationMethod(new PasswordTransformationMethod());
            pinSecond.setTransformationMethod(new PasswordTransformationMethod());
            pinThird.setTransformationMethod(new PasswordTransformationMethod());
            pinFourth.setTransformationMethod(new PasswordTransformationMethod());


            pinToggle.setBackground(DrawableLoader.getInstance().getDrawable(context, R.drawable.ic_pin_visible_off_24dp));
        }
    }

    /**
     * Same show/hide logic as togglePinVisibility, applied to the four confirmation boxes and
     * their own toggle.
     */
    private void toggleConfirmPinVisibility(View view) {
        if (confirmPinToggle.isChecked()) {
            // show password
            confirmPinFirst.setTransformationMethod(null);
            confirmPinSecond.setTransformationMethod(null);
            confirmPinThird.setTransformationMethod(null);
            confirmPinFourth.setTransformationMethod(null);


            confirmPinToggle.setBackground(DrawableLoader.getInstance().getDrawable(context, R.drawable.ic_pin_visible_24dp));
        } else {
            // hide password
            confirmPinFirst.setTransformationMethod(new PasswordTransformationMethod());
            confirmPinSecond.setTransformationMethod(new PasswordTransformationMethod());
            confirmPinThird.setTransformationMethod(new PasswordTransformationMethod());
            confirmPinFourth.setTransformationMethod(new PasswordTransformationMethod());


            confirmPinToggle.setBackground(DrawableLoader.getInstance().getDrawable(context, R.drawable.ic_pin_visible_off_24dp));
        }
    }

    /**
     * Checks in order: PIN too short, confirmation too short, then mismatch, and shows only the
     * first failure. For example, "12" with "1234" flags the PIN field, while "1234" with "1243"
     * flags the confirmation as a mismatch. Only valid, matching input with a network connection
     * goes on to request an OTP.
     */
    private void submitNewPin(View view) {
        // reset error message
        pinError.setVisibility(View.GONE);
        confirmPinError.setVisibility(View.GONE);

        // requireNonNull throws if the field returns no Editable; trimming means surrounding
        // spaces do not count toward the four-character minimum.
        String pin = Objects.requireNonNull(pinInput.getText()).toString().trim();
        String confirmPin = Objects.requireNonNull(confirmPinInput.getText()).toString().trim();

        // The length test only rejects fewer than four characters; longer text passes this check.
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
            // Without a connection no OTP is requested; the retry dialog is shown on the main
            // layout instead.
            if (isNetworkAvailable()) {

                AppPreferences appPreferences = AppPreferences.getInstance(this);

                // the new pin goes to the server once the OTP sent to the mobile is verified
                sendOtp(appPreferences.getString("adminmobile"));


            } else {
                showRetryNoInternetDialog(mainLayout);

            }
        }
    }

    /**
     * Accepts only a trimmed OTP of exactly four characters that equals expectedOtp; any other
     * length or a mismatch shows the same invalid-OTP error. On a match with a connection it
     * starts a new PinChangeTask with the endpoint URL and the PIN as it currently stands in
     * pinInput.
     */
    private void verifyOtp(View view) {
        otpError.setVisibility(View.GONE);

        enteredOtp = Objects.requireNonNull(otpInput.getText()).toString().trim();
        if (enteredOtp.length() == 4) {

            if (expectedOtp.equals(enteredOtp)) {
                if (isNetworkAvailable()) {
                    // Endpoint is built from the shared API base plus the change-PIN script name.
                    final String url = AppConstants.apiBase + "changepin.php";

                    // send the new pin to the server
                    new PinChangeTask().execute(url, Objects.requireNonNull(pinInput.getText()).toString().trim());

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
     * NEW_TASK together with CLEAR_TASK removes this activity and everything beneath it, so Back
     * from the home screen cannot return to the PIN flow; finish() closes this screen as well.
     */
    private void openHomeActivity(View view) {
        Intent mainIntent = new Intent(this, Home_Admin_Activity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
        finish();
    }


    /**
     * An inner, non-static AsyncTask that touches the activity's views directly; the lint warning
     * about holding the activity is suppressed. The request runs in doInBackground off the main
     * thread, while onPreExecute and onPostExecute run on the main thread and may update the UI.
     */
    @SuppressLint("StaticFieldLeak")
    public class PinChangeTask extends AsyncTask<String, String, JSONObject> {

        /**
         * An AsyncTask instance can be executed only once, so verifyOtp creates a new task, and
         * with it a new client, for every attempt.
         */
        HttpJsonClient requestHelper = new HttpJsonClient();
        /**
         * Kept from doInBackground so onPostExecute stores exactly the PIN that was sent, even if
         * the field changes meanwhile.
         */
        String newPin;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);

        }


        @Override
        protected JSONObject doInBackground(String... params) {
            // Parameters are positional: index 0 is the URL and index 1 the new PIN, matching the
            // order verifyOtp passes them.
            String requestCallUrl = params[0];
            newPin = params[1];

            // Form fields are pin, mobile and usertype; the last two come from preferences saved
            // elsewhere under those keys.
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("pin",newPin));
            nameValuePairs.add(new BasicNameValuePair("mobile",AppPreferences.getInstance(context).getString("adminmobile")));
            nameValuePairs.add(new BasicNameValuePair("usertype",AppPreferences.getInstance(context).getString("usertype")));

            // The result may be null or empty; onPostExecute treats both as a generic failure.
            return requestHelper.requestJson(requestCallUrl, "POST", nameValuePairs);

        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);

            // The outer catch keeps any failure while updating views from propagating out of the
            // callback; the exception is only printed.
            try {
                progressBar.setVisibility(View.GONE);

                // checking if success
                if (result != null && !result.toString().isEmpty()) {
                    try {
                        // getString throws JSONException when "success" or, in the error branch,
                        // "message" is missing; the inner catch only prints it, so the user sees
                        // no message in that case.
                        String success = result.getString("success");
                        // The flag is compared case-insensitively, so "true" and "TRUE" both count
                        // as success.
                        if (success.equalsIgnoreCase("true")) {
                            // Good, show success
                            AppPreferences appPreferences = AppPreferences.getInstance(context);
                            // The new PIN is stored locally under "userpin" only after the server
                            // reports success.
                            appPreferences.putString("userpin", newPin);
                            showSuccessScreen();
                        } else {
                            // Some error server returned error, show the message
                            String message = result.getString("message");
                            Snackbar snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
                            // Retry clicks createButton, which reruns submitNewPin and therefore
                            // requests a fresh OTP rather than resending the PIN.
                            snackbar.setAction("  \u092a\u0941\u0928: \u092a\u094d\u0930\u092f\u093e\u0938 ", view1 -> {
                                snackbar.dismiss();
                                createButton.performClick();
                            });
                            snackbar.setActionTextColor(Color.GREEN);
                            snackbar.show();

                        }
                    } catch (JSONException e) {
                        // Error, some json key is missing
                        e.printStackTrace();
                    }

                } else {

                    // Shown when the server returned nothing usable; its retry action works the
                    // same way as the one above.
                    Snackbar snackbar = Snackbar.make(mainLayout, " \u0915\u0941\u091b \u0917\u0932\u0924 \u0939\u094b \u0917\u092f\u093e\u0964 \u0915\u0943\u092a\u092f\u093e \u092a\u0941\u0928: \u092a\u094d\u0930\u092f\u093e\u0938 \u0915\u0930\u0947\u0902", Snackbar.LENGTH_LONG);
                    snackbar.setAction("  \u092a\u0941\u0928: \u092a\u094d\u0930\u092f\u093e\u0938 ", view1 -> {
                        snackbar.dismiss();
                        createButton.performClick();
                    });
                    snackbar.setActionTextColor(Color.GREEN);
                    snackbar.show();

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Shows or masks the four OTP boxes like the PIN toggles, but leaves the toggle's icon as it
     * is.
     */
    private void toggleOtpVisibility(View view) {
        if (otpToggle.isChecked()) {
            // show password
            otpFirst.setTransformationMethod(null);
            otpSecond.setTransformationMethod(null);
            otpThird.setTransformationMethod(null);
            otpFourth.setTransformationMethod(null);
        } else {
            // hide password
            otpFirst.setTransformationMethod(new PasswordTransformationMethod());
            otpSecond.setTransformationMethod(new PasswordTransformationMethod());
            otpThird.setTransformationMethod(new PasswordTransformationMethod());
            otpFourth.setTransformationMethod(new PasswordTransformationMethod());
        }
    }

    /**
     * Null targets are ignored. Both focusable flags are set first because a view that is not
     * focusable in touch mode ignores requestFocus while the device is in touch mode.
     */
    public static void requestFocusOn(AppCompatEditText target) {
        if (target == null) {
            return;
        }
        target.setFocusable(true);
        target.setFocusableInTouchMode(true);
        target.requestFocus();
    }

    /**
     * Restores the plain bottom-border background on a digit box; setBorder ignores a null view or
     * drawable.
     */
    public void setNormalBorder(AppCompatEditText view) {
        setBorder(view, getResources().getDrawable(R.drawable.bg_pin_bottom_border));
    }

    /**
     * The green bottom border marks the box that will receive the next typed character.
     */
    public void setHighlightBorder(AppCompatEditText view) {
        setBorder(view, getResources().getDrawable(R.drawable.bg_pin_bottom_border_green));
    }

    /**
     * Wires focus, key, text and click listeners for all three code groups and the buttons.
     * Everything is in one try block, so an exception partway leaves every later listener unset
     * and is only printed.
     */
    public void bindListeners() {

        try {

            pinFirst.setOnFocusChangeListener(this);
            pinSecond.setOnFocusChangeListener(this);
            pinThird.setOnFocusChangeListener(this);
            pinFourth.setOnFocusChangeListener(this);

            confirmPinFirst.setOnFocusChangeListener(this);
            confirmPinSecond.setOnFocusChangeListener(this);
            confirmPinThird.setOnFocusChangeListener(this);
            confirmPinFourth.setOnFocusChangeListener(this);


            // Key listeners go on both the input fields and the boxes, but onKey only has cases
            // for the three input ids; keys on a box fall through and return false.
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


            // Maps pinInput's length to the boxes: all borders are reset, the box for the current
            // length gets the digit, and the next box is highlighted. For example, typing 7 then 3
            // puts 7 in box one and highlights box two, then puts 3 in box two and highlights box
            // three. Text longer than four characters matches no branch and leaves the boxes
            // unchanged.
            pinInput.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    setNormalBorder(pinFirst);
                    setNormalBorder(pinSecond);
                    setNormalBorder(pinThird);
                    setNormalBorder(pinFourth);

                    // At length zero only the first box is cleared, and it becomes the highlighted
                    // one.
                    if (s.length() == 0) {
                        // first text view
                        setHighlightBorder(pinFirst);

                        pinFirst.setText("");

                    } else if (s.length() == 1) {
                        // first text view
                        setHighlightBorder(pinSecond);

                        // Clearing boxes two to four here also covers text that drops from a
                        // longer length straight to one character.
                        pinFirst.setText(String.valueOf(s.charAt(0)));
                        pinSecond.setText("");
                        pinThird.setText("");
                        pinFourth.setText("");
                    } else if (s.length() == 2) {
                        setHighlightBorder(pinThird);
                        pinSecond.setText(String.valueOf(s.charAt(1)));
                        pinThird.setText("");
                        pinFourth.setText("");
                    } else if (s.length() == 3) {
                        setHighlightBorder(pinFourth);
                        pinThird.setText(String.valueOf(s.charAt(2)));
                        pinFourth.setText("");
                    } else if (s.length() == 4) {
                        // With all four characters present no box is highlighted and the keyboard
                        // is hidden, since entry is complete.
                        setNormalBorder(pinFourth);
                        pinFourth.setText(String.valueOf(s.charAt(3)));
                        hideKeyboard(pinFourth);
                    }

                }
            });


            // Same length-to-box mapping as the pinInput watcher, driving the four confirmation
            // boxes.
            confirmPinInput.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    setNormalBorder(confirmPinFirst);
                    setNormalBorder(confirmPinSecond);
                    setNormalBorder(confirmPinThird);
                    setNormalBorder(confirmPinFourth);

                    if (s.length() == 0) {
                        // first text view
                        setHighlightBorder(confirmPinFirst);
                        confirmPinFirst.setText("");
                    } else if (s.length() == 1) {
                        // first text view
                        setHighlightBorder(confirmPinSecond);
                        confirmPinFirst.setText(String.valueOf(s.charAt(0)));
                        confirmPinSecond.setText("");
                        confirmPinThird.setText("");
                        confirmPinFourth.setText("");
                    } else if (s.length() == 2) {
                        setHighlightBorder(confirmPinThird);
                        confirmPinSecond.setText(String.valueOf(s.charAt(1)));
                        confirmPinThird.setText("");
                        confirmPinFourth.setText("");
                    } else if (s.length() == 3) {
                        setHighlightBorder(confirmPinFourth);
                        confirmPinThird.setText(String.valueOf(s.charAt(2)));
                        confirmPinFourth.setText("");
                    } else if (s.length() == 4) {
                        setNormalBorder(confirmPinFourth);
                        confirmPinFourth.setText(String.valueOf(s.charAt(3)));
                        hideKeyboard(confirmPinFourth);
                    }


                }
            });

            // Starts with the crossed-out icon because bindViews masks all boxes and the toggles
            // start unchecked.
            pinToggle.setBackground(DrawableLoader.getInstance().getDrawable(context, R.drawable.ic_pin_visible_off_24dp));
            pinToggle.setOnClickListener(view -> togglePinVisibility(view));
            confirmPinToggle.setBackground(DrawableLoader.getInstance().getDrawable(context, R.drawable.ic_pin_visible_off_24dp));
            confirmPinToggle.setOnClickListener(view -> toggleConfirmPinVisibility(view));
            // Buttons run the three stage actions: submit the PIN and request an OTP, verify the
            // OTP, and leave to the home screen.
            createButton.setOnClickListener(view -> submitNewPin(view));
            verifyButton.setOnClickListener(view -> verifyOtp(view));
            loginButton.setOnClickListener(view -> openHomeActivity(view));
            // Same length-to-box mapping as the PIN watchers, written as a switch, for the OTP
            // boxes.
            otpInput.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    setNormalBorder(otpFirst);
                    setNormalBorder(otpSecond);
                    setNormalBorder(otpThird);
                    setNormalBorder(otpFourth);

                    // Lengths above four match no case, so the boxes keep what they showed at
                    // four.
                    switch (s.length()) {
                        case 0:
                            setHighlightBorder(otpFirst);
                            otpFirst.setText("");
                            break;
                        case 1:
                            setHighlightBorder(otpSecond);
                            otpFirst.setText(String.valueOf(s.charAt(0)));
                            otpSecond.setText("");
                            otpThird.setText("");
                            otpFourth.setText("");
                            break;
                        case 2:
                            setHighlightBorder(otpThird);
                            otpSecond.setText(String.valueOf(s.charAt(1)));
                            otpThird.setText("");
                            otpFourth.setText("");
                            break;
                        case 3:
                            setHighlightBorder(otpFourth);
                            otpThird.setText(String.valueOf(s.charAt(2)));
                            otpFourth.setText("");
                            break;
                        case 4:
                            setNormalBorder(otpFourth);
                            otpFourth.setText(String.valueOf(s.charAt(3)));
                            hideKeyboard(otpFourth);
                            break;
                    }
                }
            });
            otpToggle.setOnClickListener(view -> toggleOtpVisibility(view));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Switches from the PIN stage to the OTP stage and builds the note from two styled parts: the
     * fixed message in the regular style, then the stored admin mobile number in quotes in the
     * bold style. Any exception is only printed.
     */
    public void showOtpScreen() {
        try {

            createPinLayout.setVisibility(View.GONE);
            otpLayout.setVisibility(View.VISIBLE);

            AppPreferences appPreferences = AppPreferences.getInstance(this);
            // Quotes are added around the number before styling, so they are drawn in bold too.
            final String mobile = "\"" + appPreferences.getString("adminmobile") + "\"";
            SpannableString mobileText = new SpannableString(mobile);
            SpannableString noteText = new SpannableString("(4 \u0905\u0902\u0915) \u0915\u093e OTP \u092f\u0947 \u0928\u0902\u092c\u0930 \u092a\u0930 \u092d\u0947\u091c\u093e \u0917\u092f\u093e \u0939\u0947  ");
            // Each span covers its whole string; SPAN_EXCLUSIVE_EXCLUSIVE keeps the style from
            // spreading to text added at either end.
            mobileText.setSpan(new TextAppearanceSpan(this, R.style.BoldBlackFontSansSerifStyle), 0, mobileText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            noteText.setSpan(new TextAppearanceSpan(this, R.style.FontSansSerifStyle), 0, noteText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(noteText);
            spannableStringBuilder.append(mobileText);


            otpNote.setText(spannableStringBuilder);


        } catch (Exception e) {
            e.printStackTrace();

        }

    }


    /**
     * Hides both earlier layouts and shows the success layout. The PIN is read again from
     * pinInput, wrapped in quotes and styled bold, and the fixed message follows it in the regular
     * style.
     */
    public void showSuccessScreen() {
        try {

            createPinLayout.setVisibility(View.GONE);
            otpLayout.setVisibility(View.GONE);
            successLayout.setVisibility(View.VISIBLE);

            final String pin = "\"" + Objects.requireNonNull(pinInput.getText()).toString().trim() + "\"";
            SpannableString pinText = new SpannableString(pin);
            SpannableString messageText = new SpannableString(" \u0906\u092a\u0915\u093e \u0932\u0949\u0917\u093f\u0928 \u092a\u093f\u0928 \u0939\u0948!");
            pinText.setSpan(new TextAppearanceSpan(this, R.style.BoldBlackFontSansSerifStyle), 0, pinText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            messageText.setSpan(new TextAppearanceSpan(this, R.style.FontSansSerifStyle), 0, messageText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(pinText);
            spannableStringBuilder.append(messageText);


            pinSuccessText.setText(spannableStringBuilder);


        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Null guard so the border helpers can be called with any box or any looked-up drawable
     * without failing.
     */
    public void setBorder(View view, Drawable drawable) {
        // Check if views or border is null
        if (view == null || drawable == null) {
            return;
        }
        view.setBackground(drawable);
    }

    /**
     * Null targets are ignored; flag 0 requests the soft keyboard with no extra options.
     */
    public void showKeyboard(AppCompatEditText target) {
        if (target == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(target, 0);
    }

    /**
     * The action bar is hidden when one exists; bindViews both looks up the views and then binds
     * their listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_pin_activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        bindViews();
    }
    /**
     * When any of the twelve digit boxes gains focus, focus moves to its group's input field and
     * the keyboard is shown, so typing always goes into the field the watchers read. Only the
     * first box of each group is also highlighted, and only while its input is empty. Losing focus
     * does nothing.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {

        try {

            switch (view.getId()) {

                case R.id.et_pin_first:
                    if (hasFocus) {
                        requestFocusOn(pinInput);
                        showKeyboard(pinInput);

                        if (Objects.requireNonNull(pinInput.getText()).length() == 0) {
                            setHighlightBorder(pinFirst);
                        }
                    }
                    break;
                case R.id.et_pin_second:
                    if (hasFocus) {
                        requestFocusOn(pinInput);
                        showKeyboard(pinInput);

                    }
                    break;
                case R.id.et_pin_third:
                    if (hasFocus) {
                        requestFocusOn(pinInput);
                        showKeyboard(pinInput);

                    }
                    break;
                case R.id.et_pin_forth:
                    if (hasFocus) {
                        requestFocusOn(pinInput);
                        showKeyboard(pinInput);

                    }
                    break;
                case R.id.et_confirm_pin_first:
                    if (hasFocus) {
                        requestFocusOn(confirmPinInput);
                        showKeyboard(confirmPinInput);
                        if (Objects.requireNonNull(confirmPinInput.getText()).length() == 0) {
                            setHighlightBorder(confirmPinFirst);
                        }
                    }
                    break;
                case R.id.et_confirm_pin_second:
                    if (hasFocus) {
                        requestFocusOn(confirmPinInput);
                        showKeyboard(confirmPinInput);
                    }
                    break;
                case R.id.et_confirm_pin_third:
                    if (hasFocus) {
                        requestFocusOn(confirmPinInput);
                        showKeyboard(confirmPinInput);
                    }
                    break;
                case R.id.et_confirm_pin_forth:
                    if (hasFocus) {
                        requestFocusOn(confirmPinInput);
                        showKeyboard(confirmPinInput);
                    }
                    break;
                case R.id.et_otp_first:
                    if (hasFocus) {
                        requestFocusOn(otpInput);
                        showKeyboard(otpInput);
                        if (Objects.requireNonNull(otpInput.getText()).length() == 0) {
                            setHighlightBorder(otpFirst);
                        }
                    }
                    break;
                case R.id.et_otp_second:
                    if (hasFocus) {
                        requestFocusOn(otpInput);
                        showKeyboard(otpInput);
                    }
                    break;
                case R.id.et_otp_third:
                    if (hasFocus) {
                        requestFocusOn(otpInput);
                        showKeyboard(otpInput);
                    }
                    break;
                case R.id.et_otp_forth:
                    if (hasFocus) {
                        requestFocusOn(otpInput);
                        showKeyboard(otpInput);
                    }
                    break;

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        try {
            // Only key-down events are handled, so each press acts once; up events return false.
            if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }

            switch (view.getId()) {

                case R.id.et_pin:

                    // Delete clears the box for the current length and removes the last character
                    // by hand, then returns true so the field does not delete a second character
                    // itself. For example, "123" plus delete clears box three and leaves "12"; the
                    // watcher then highlights box three again.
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
                            // Setting the shortened text triggers pinInput's TextWatcher, which
                            // updates the borders and boxes for the new length.
                            pinInput.setText(pinInput.getText().subSequence(0, pinInput.length() - 1));
                            // The cursor is moved back to the end so the next typed character is
                            // appended rather than inserted at the start.
                            pinInput.setSelection(pinInput.getText().length());
                        }
                        // Delete on an empty field is consumed as well, so nothing else happens.
                        return true;
                    }
                    break;
                case R.id.et_confirm_pin:
                    // Same manual delete handling for the confirmation field.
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
                            confirmPinInput.setText(confirmPinInput.getText().subSequence(0, confirmPinInput.length() - 1));
                            confirmPinInput.setSelection(confirmPinInput.getText().length());
                        }
                        return true;
                    }
                    break;
                case R.id.et_otp:

                    // Same manual delete handling for the OTP field.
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
                            otpInput.setText(otpInput.getText().subSequence(0, otpInput.length() - 1));
                            otpInput.setSelection(otpInput.getText().length());
                        }
                        return true;
                    }

                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Shows a non-cancelable progress dialog, then posts the number as the "Number" form field
     * with basic auth. Every shown outcome dismisses the dialog; on success the "resultModel"
     * object's "OTP" value is stored in expectedOtp and the OTP screen is shown. verifyOtp later
     * checks the typed code against that value.
     */
    public void sendOtp(final String mobileNumber) {
        try {


            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(" \u0915\u0943\u092a\u092f\u093e \u092a\u094d\u0930\u0924\u0940\u0915\u094d\u0937\u093e \u0915\u0930\u0947\u0902..... ");
            // Neither Back nor a touch outside can dismiss the dialog; only the response callbacks
            // close it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();



            RequestParams params = new RequestParams();
            params.put("Number", mobileNumber);

            AsyncHttpClient httpClient = new AsyncHttpClient();

            // Basic-auth username and password come from the ApiCredentials singleton.
            httpClient.setBasicAuth(ApiCredentials.getInstance().getUsername(), ApiCredentials.getInstance().getPassword());


            httpClient.post(AppConstants.apiBase + "sendDeviceOTP.php", params, new JsonHttpResponseHandler() {
                // Called when the response is not JSON; it shows a retry toast and closes the
                // dialog.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    //failure response
                    try {
                        ViewUtils.showStyledToast(ChangePinActivity.this, "   \u0915\u0943\u092a\u092f\u093e \u092a\u0941\u0928: \u092a\u094d\u0930\u092f\u093e\u0938 \u0915\u0930\u0947\u0902  ");

                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    ViewUtils.showStyledToast(ChangePinActivity.this, "   \u0915\u0943\u092a\u092f\u093e \u092a\u0941\u0928: \u092a\u094d\u0930\u092f\u093e\u0938 \u0915\u0930\u0947\u0902  ");
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    //success response
                    DebugLog.logError("TAG", "success");

                    try {
                        // The dialog is dismissed before parsing, so a JSON error thrown below
                        // still leaves the screen usable.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // getJSONObject throws JSONException when "resultModel" is missing or is
                        // not an object; the outer catch only prints it and the screen stays on
                        // the PIN stage.
                        JSONObject resultModel = response.getJSONObject("resultModel");

                        if (resultModel != null && !resultModel.toString().isEmpty()) {
                            if (isValidJson(resultModel.toString())) {
                                try {

                                    // A missing "OTP" key is caught just below; expectedOtp then
                                    // keeps its previous value and the OTP screen is not shown.
                                    expectedOtp = resultModel.getString("OTP");
                                    showOtpScreen();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            } else {
                                Snackbar snackbar = Snackbar.make(mainLayout, " \u0915\u0941\u091b \u0917\u0932\u0924 \u0939\u094b \u0917\u092f\u093e\u0964 \u0915\u0943\u092a\u092f\u093e \u092a\u0941\u0928: \u092a\u094d\u0930\u092f\u093e\u0938 \u0915\u0930\u0947\u0902", Snackbar.LENGTH_LONG);
                                // The retry action here clicks verifyButton.
                                snackbar.setAction("  \u092a\u0941\u0928: \u092a\u094d\u0930\u092f\u093e\u0938 ", view1 -> {
                                    snackbar.dismiss();
                                    verifyButton.performClick();
                                });
                                snackbar.setActionTextColor(Color.GREEN);
                                snackbar.show();
                            }
                        } else {
                            Snackbar snackbar = Snackbar.make(mainLayout, " \u0915\u0941\u091b \u0917\u0932\u0924 \u0939\u094b \u0917\u092f\u093e\u0964 \u0915\u0943\u092a\u092f\u093e \u092a\u0941\u0928: \u092a\u094d\u0930\u092f\u093e\u0938 \u0915\u0930\u0947\u0902", Snackbar.LENGTH_LONG);
                            snackbar.setAction("  \u092a\u0941\u0928: \u092a\u094d\u0930\u092f\u093e\u0938 ", view1 -> {
                                snackbar.dismiss();
                                verifyButton.performClick();
                            });
                            snackbar.setActionTextColor(Color.GREEN);
                            snackbar.show();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            });


        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Hides the soft keyboard using the window token of the given box; null targets are ignored.
     */
    public void hideKeyboard(AppCompatEditText target) {
        // Sanity check
        if (target == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(target.getWindowToken(), 0);
    }


    /**
     * Looks up every view, sets button labels, masks all twelve digit boxes, and only then calls
     * bindListeners, which needs every field assigned.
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

        // Password Input
        pinFirst = findViewById(R.id.et_pin_first);
        pinSecond = findViewById(R.id.et_pin_second);
        pinThird = findViewById(R.id.et_pin_third);
        pinFourth = findViewById(R.id.et_pin_forth);
        pinInput = findViewById(R.id.et_pin);

        //Confirm Input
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
        pinSuccessText = findViewById(R.id.tv_pin);
        loginButton = findViewById(R.id.btn_login);

        // The literal label on the next line replaces this resource text, so the literal is what
        // the button shows.
        createButton.setText(R.string.btn_create);
        createButton.setText(" \u092a\u093f\u0928 \u092c\u0926\u0932\u093f\u090f ");
        loginButton.setText(getString(R.string.change_pin));
        // All boxes start masked, which matches the unchecked toggles and the crossed-out icon set
        // in bindListeners.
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

        // Must stay last, since the listeners dereference the fields assigned above.
        bindListeners();
    }


}
