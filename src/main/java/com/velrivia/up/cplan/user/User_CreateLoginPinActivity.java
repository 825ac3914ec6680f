/*
 * Lets a user choose a four-digit login PIN, enter it a second time, and send it to a server
 * endpoint together with the district, mobile number and user type taken from the launching
 * intent. Each PIN row has a hidden input that holds the real text and four display boxes. A text
 * watcher copies each typed character into its box and moves a green highlight, focus on any box
 * is sent to the hidden input, and a key listener handles delete. Create checks both PINs locally,
 * then PinSubmitTask posts the PIN off the main thread and either switches to the success panel or
 * shows a snackbar whose action presses create again.
 */
package com.velrivia.up.cplan.user;

import app.core.AppConstants;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import com.velrivia.up.cplan.R;

import app.core.BaseActivity;
import app.core.HttpJsonClient;
import app.sync.DrawableLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the focus listener and the key listener for every PIN view, so onFocusChange and
 * onKey tell the views apart by id.
 */
public class User_CreateLoginPinActivity extends BaseActivity implements View.OnFocusChangeListener, View.OnKeyListener {
    ConstraintLayout mainLayout;
    LinearLayout createPinLayout, pinSuccessLayout;
    /**
     * In each row the first four fields only display one character each; pinInput and
     * confirmPinInput hold the full text that is validated and submitted.
     */
    AppCompatEditText pinFirstInput, pinSecondInput, pinThirdInput, pinFourthInput, pinInput;
    AppCompatEditText confirmPinFirstInput, confirmPinSecondInput, confirmPinThirdInput, confirmPinFourthInput, confirmPinInput;
    AppCompatTextView pinErrorText, confirmPinErrorText, pinText;
    AppCompatButton createButton, loginButton;
    ToggleButton togglePinButton, toggleConfirmPinButton;
    /**
     * The activity itself, kept in a field so listener code and the inner task can pass it where a
     * Context is needed.
     */
    final Context activityContext = this;
    /**
     * Stays null if initProgressDialog fails, and showProgress and hideProgress check for that.
     */
    Dialog progressDialog;
    /**
     * Each stays null when its intent extra is absent, and is sent as it stands in the POST form.
     */
    String district, mobileNumber, userType;

    /**
     * Checked shows the digits by clearing the transformation, and unchecked masks them again.
     * Only the four confirm display boxes change; the hidden confirm input is left as it is. The
     * background icon is swapped to match the new state.
     */
    private void toggleConfirmPinVisibility(View view) {
        if (toggleConfirmPinButton.isChecked()) {
            confirmPinFirstInput.setTransformationMethod(null);
            confirmPinSecondInput.setTransformationMethod(null);
            confirmPinThirdInput.setTransformationMethod(null);
            confirmPinFourthInput.setTransformationMethod(null);
            toggleConfirmPinButton.setBackground(DrawableLoader.getInstance().getDrawable(activityContext, R.drawable.ic_pin_visible_24dp));
        } else {
            confirmPinFirstInput.setTransformationMethod(new PasswordTransformationMethod());
            confirmPinSecondInput.setTransformationMethod(new PasswordTransformationMethod());
            confirmPinThirdInput.setTransformationMethod(new PasswordTransformationMethod());
            confirmPinFourthInput.setTransformationMethod(new PasswordTransformationMethod());
            toggleConfirmPinButton.setBackground(DrawableLoader.getInstance().getDrawable(activityContext, R.drawable.ic_pin_visible_off_24dp));
        }
    }

    /**
     * Retries by simulating a click on create, so validation and the network check run again
     * against the current field contents.
     */
    private void onSnackbarRetry(Snackbar snackbar, View view) {
        snackbar.dismiss();
        createButton.performClick();
    }

    /**
     * Reads from the two hidden inputs, not from the display boxes, and shows only the first error
     * that applies. For example, pin "12" shows the PIN error whatever the confirm text is, and
     * pin "1234" with confirm "1243" shows the re-enter error under the confirm row.
     */
    private void onCreateClicked(View view) {
        // Both error labels are hidden first, so a message from an earlier attempt does not remain
        // once its cause is fixed.
        pinErrorText.setVisibility(View.GONE);
        confirmPinErrorText.setVisibility(View.GONE);
        String pin = Objects.requireNonNull(pinInput.getText()).toString().trim();
        String confirmPin = Objects.requireNonNull(confirmPinInput.getText()).toString().trim();

        // Text is trimmed before this check, so spaces do not count toward the four characters.
        if (pin.isEmpty() || pin.length() < 4) {
            pinErrorText.setText(R.string.error_invalid_pin);
            pinErrorText.setVisibility(View.VISIBLE);
        } else if (confirmPin.isEmpty() || confirmPin.length() < 4) {
            confirmPinErrorText.setText(R.string.error_invalid_pin);
            confirmPinErrorText.setVisibility(View.VISIBLE);
        } else if (!pin.equals(confirmPin)) {
            confirmPinErrorText.setText(R.string.error_re_enter_pin);
            confirmPinErrorText.setVisibility(View.VISIBLE);
        } else {
            if (isNetworkAvailable()) {
                // The URL is the first parameter and the PIN the second, matching the indexes read
                // in doInBackground.
                new PinSubmitTask().execute(AppConstants.apiBase + "createpin.php", pin);
            } else {
                // With no connection nothing is sent; the snackbar's action goes through
                // onSnackbarRetry, which re-runs the whole create flow.
                Snackbar snackbar = Snackbar.make(mainLayout, "कोई इंटरनेट कनेक्शन नहीं!" + "अपने नेटवर्क सेटिंग को चेक करें और पुन: प्रयास करें.", Snackbar.LENGTH_LONG);
                snackbar.setAction("  पुन: प्रयास ", view1 -> onSnackbarRetry(snackbar, view1));
                snackbar.setActionTextColor(Color.GREEN);
                snackbar.show();
            }
        }
    }

    private void onLoginClicked(View view) {
        // Clearing the task means the back button cannot return to this screen after going to
        // login.
        Intent loginIntent = new Intent(this, UserLogin.class);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(loginIntent);
        finish();
    }

    /**
     * Static and null-safe. Both focusable flags are set before requestFocus so the input can take
     * focus even when the layout has turned focus off for it.
     */
    public static void focusField(AppCompatEditText appCompatEditText) {
        if (appCompatEditText == null) {
            return;
        }

        appCompatEditText.setFocusable(true);
        appCompatEditText.setFocusableInTouchMode(true);
        appCompatEditText.requestFocus();
    }

    /**
     * Same scheme as toggleConfirmPinVisibility, applied to the four PIN display boxes and the PIN
     * toggle.
     */
    private void togglePinVisibility(View view) {

        if (togglePinButton.isChecked()) {
            pinFirstInput.setTransformationMethod(null);
            pinSecondInput.setTransformationMethod(null);
            pinThirdInput.setTransformationMethod(null);
            pinFourthInput.setTransformationMethod(null);
            togglePinButton.setBackground(DrawableLoader.getInstance().getDrawable(activityContext, R.drawable.ic_pin_visible_24dp));
        } else {
            pinFirstInput.setTransformationMethod(new PasswordTransformationMethod());
            pinSecondInput.setTransformationMethod(new PasswordTransformationMethod());
            pinThirdInput.setTransformationMethod(new PasswordTransformationMethod());
            pinFourthInput.setTransformationMethod(new PasswordTransformationMethod());
            togglePinButton.setBackground(DrawableLoader.getInstance().getDrawable(activityContext, R.drawable.ic_pin_visible_off_24dp));
        }
    }

    /**
     * A missing drawable resource is caught and printed here, so the box keeps its old background.
     */
    public void setNormalBorder(AppCompatEditText et) {
        try {
            setFieldBackground(et, getResources().getDrawable(R.drawable.bg_pin_bottom_border));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the box that will receive the next digit. Unlike setNormalBorder, this does not catch
     * a missing resource.
     */
    public void setGreenBorder(AppCompatEditText et) {
        setFieldBackground(et, getResources().getDrawable(R.drawable.bg_pin_bottom_border_green));
    }

    /**
     * All wiring is in one try block, so an exception partway through, such as a view that was not
     * found, stops the remaining listeners from being attached and is only printed.
     */
    public void setupListeners() {
        try {

            pinFirstInput.setOnFocusChangeListener(this);
            pinSecondInput.setOnFocusChangeListener(this);
            pinThirdInput.setOnFocusChangeListener(this);
            pinFourthInput.setOnFocusChangeListener(this);

            confirmPinFirstInput.setOnFocusChangeListener(this);
            confirmPinSecondInput.setOnFocusChangeListener(this);
            confirmPinThirdInput.setOnFocusChangeListener(this);
            confirmPinFourthInput.setOnFocusChangeListener(this);

            // The display boxes get the key listener too, but onKey returns false for their ids,
            // so their keys go on to default handling.
            pinInput.setOnKeyListener(this);
            pinFirstInput.setOnKeyListener(this);
            pinSecondInput.setOnKeyListener(this);
            pinThirdInput.setOnKeyListener(this);
            pinFourthInput.setOnKeyListener(this);

            confirmPinInput.setOnKeyListener(this);
            confirmPinFirstInput.setOnKeyListener(this);
            confirmPinSecondInput.setOnKeyListener(this);
            confirmPinThirdInput.setOnKeyListener(this);
            confirmPinFourthInput.setOnKeyListener(this);

            // The hidden pin input spreads its digits over the four visible boxes
            pinInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                // First resets all four borders, then lays the text out by length. Example: typing
                // 5 then 8 gives length 1, so box one shows 5, box two turns green and the later
                // boxes are cleared; then length 2, so box two shows 8 and box three turns green.
                // A length above four matches no branch, which leaves every border normal.
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    setNormalBorder(pinFirstInput);
                    setNormalBorder(pinSecondInput);
                    setNormalBorder(pinThirdInput);
                    setNormalBorder(pinFourthInput);
                    // At length zero only the first box needs clearing, because the delete
                    // handling has already emptied the others one at a time.
                    if (s.length() == 0) {
                        setGreenBorder(pinFirstInput);
                        pinFirstInput.setText("");
                    } else if (s.length() == 1) {
                        setGreenBorder(pinSecondInput);
                        // Clearing the later boxes covers text that shrinks straight to one
                        // character, as well as normal typing.
                        pinFirstInput.setText(String.valueOf(s.charAt(0)));
                        pinSecondInput.setText("");
                        pinThirdInput.setText("");
                        pinFourthInput.setText("");
                    } else if (s.length() == 2) {
                        setGreenBorder(pinThirdInput);
                        pinSecondInput.setText(String.valueOf(s.charAt(1)));
                        pinThirdInput.setText("");
                        pinFourthInput.setText("");
                    } else if (s.length() == 3) {
                        setGreenBorder(pinFourthInput);
                        pinThirdInput.setText(String.valueOf(s.charAt(2)));
                        pinFourthInput.setText("");
                    } else if (s.length() == 4) {
                        // All borders stay normal once four digits are in, and the keyboard is
                        // hidden because input is complete.
                        setNormalBorder(pinFourthInput);
                        pinFourthInput.setText(String.valueOf(s.charAt(3)));
                        hideKeyboard(pinFourthInput);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {}
            });

            // Same length-to-box mapping as the PIN watcher, applied to the confirm row.
            confirmPinInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    setNormalBorder(confirmPinFirstInput);
                    setNormalBorder(confirmPinSecondInput);
                    setNormalBorder(confirmPinThirdInput);
                    setNormalBorder(confirmPinFourthInput);
                    if (s.length() == 0) {
                        setGreenBorder(confirmPinFirstInput);
                        confirmPinFirstInput.setText("");
                    } else if (s.length() == 1) {
                        setGreenBorder(confirmPinSecondInput);
                        confirmPinFirstInput.setText(String.valueOf(s.charAt(0)));
                        confirmPinSecondInput.setText("");
                        confirmPinThirdInput.setText("");
                        confirmPinFourthInput.setText("");
                    } else if (s.length() == 2) {
                        setGreenBorder(confirmPinThirdInput);
                        confirmPinSecondInput.setText(String.valueOf(s.charAt(1)));
                        confirmPinThirdInput.setText("");
                        confirmPinFourthInput.setText("");
                    } else if (s.length() == 3) {
                        setGreenBorder(confirmPinFourthInput);
                        confirmPinThirdInput.setText(String.valueOf(s.charAt(2)));
                        confirmPinFourthInput.setText("");
                    } else if (s.length() == 4) {
                        setNormalBorder(confirmPinFourthInput);
                        confirmPinFourthInput.setText(String.valueOf(s.charAt(3)));
                        hideKeyboard(confirmPinFourthInput);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {}
            });
            // Both toggles start with the "off" icon, matching the boxes that bindViews masked.
            togglePinButton.setBackground(DrawableLoader.getInstance().getDrawable(activityContext, R.drawable.ic_pin_visible_off_24dp));
            togglePinButton.setOnClickListener(this::togglePinVisibility);
            toggleConfirmPinButton.setBackground(DrawableLoader.getInstance().getDrawable(activityContext, R.drawable.ic_pin_visible_off_24dp));
            toggleConfirmPinButton.setOnClickListener(this::toggleConfirmPinVisibility);
            createButton.setOnClickListener(this::onCreateClicked);
            loginButton.setOnClickListener(this::onLoginClicked);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the create panel for the success panel and shows the PIN in quotes in bold, followed
     * by a note in the regular style. Example: PIN 4821 becomes a bold "4821" with the note
     * appended. The PIN is read again from pinInput, so it relies on that text staying unchanged
     * since it was submitted.
     */
    public void showSuccess() {
        try {
            createPinLayout.setVisibility(View.GONE);
            pinSuccessLayout.setVisibility(View.VISIBLE);

            String pin = "\"" + Objects.requireNonNull(pinInput.getText()).toString().trim() + "\"";
            SpannableString pinSpan = new SpannableString(pin);
            SpannableString pinNote = new SpannableString(" आपका लॉगिन पिन है!");
            pinSpan.setSpan(new TextAppearanceSpan(this, R.style.BoldBlackFontSansSerifStyle), 0, pinSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            pinNote.setSpan(new TextAppearanceSpan(this, R.style.FontSansSerifStyle), 0, pinNote.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(pinSpan);
            spannableStringBuilder.append(pinNote);
            pinText.setText(spannableStringBuilder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing if either the view or the drawable is null.
     */
    public void setFieldBackground(View view, Drawable background) {
        if (view == null || background == null) {
            return;
        }
        view.setBackground(background);
    }

    /**
     * Showing only when the dialog is not already visible avoids calling show twice while a
     * request is running.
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
     * Flag 0 requests the keyboard with no extra show options.
     */
    public void showKeyboard(AppCompatEditText appCompatEditText) {
        if (appCompatEditText == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(appCompatEditText, 0);
    }

    /**
     * A non-static inner class, so it reaches the activity's fields and views directly: the
     * request parameters, mainLayout, createButton and the progress methods.
     */
    @SuppressLint("StaticFieldLeak")
    public class PinSubmitTask extends AsyncTask<String, String, JSONObject> {
        /**
         * A new client is made with each task instance, and each AsyncTask instance runs only
         * once.
         */
        HttpJsonClient apiClient = new HttpJsonClient();


        /**
         * Used for the retry after an empty or missing response. Like the other retry, it
         * dismisses the snackbar and presses create again, which revalidates and starts a new
         * task.
         */
        private void retryAfterGenericError(Snackbar snackbar, View view) {
            snackbar.dismiss();
            createButton.performClick();
        }

        /**
         * Used for the retry after the server reports failure.
         */
        private void retryAfterServerError(Snackbar snackbar, View view) {
            snackbar.dismiss();
            createButton.performClick();
        }


        @Override
        protected JSONObject doInBackground(String... params) {
            String url = params[0];
            String pin = params[1];
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("pin", String.valueOf(pin)));
            nameValuePairs.add(new BasicNameValuePair("distid", district));
            nameValuePairs.add(new BasicNameValuePair("mobile", mobileNumber));
            nameValuePairs.add(new BasicNameValuePair("usertype", userType));
            return this.apiClient.requestJson(url, "POST", nameValuePairs);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            try {
                hideProgress();
                // A null result or one whose text is empty takes the generic-error branch below.
                if (!(result == null || result.toString().isEmpty())) {
                    try {
                        if (result.getString("success").equalsIgnoreCase("true")) {
                            showSuccess();
                        } else {
                            Snackbar snackbar = Snackbar.make(mainLayout, result.getString("message"), Snackbar.LENGTH_LONG);
                            snackbar.setAction("  पुन: प्रयास ", view -> retryAfterServerError(snackbar, view));
                            snackbar.setActionTextColor(Color.GREEN);
                            snackbar.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Snackbar snackbar = Snackbar.make(mainLayout, " कुछ गलत हो गया। कृपया पुन: प्रयास करें", Snackbar.LENGTH_LONG);
                    snackbar.setAction("  पुन: प्रयास ", view -> retryAfterGenericError(snackbar, view));
                    snackbar.setActionTextColor(Color.GREEN);
                    snackbar.show();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }
    }

    /**
     * Checks for null and for visibility, so it can be called even when no dialog is showing.
     */
    public void hideProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the field's window token, so the field must be attached to a window for the keyboard to
     * close.
     */
    public void hideKeyboard(AppCompatEditText appCompatEditText) {
        if (appCompatEditText == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(appCompatEditText.getWindowToken(), 0);
    }

    /**
     * Looks up every view, masks all eight display boxes so they match the unchecked toggles, and
     * only then calls setupListeners, which needs these lookups to be done first.
     */
    public void bindViews() {
        try {
            mainLayout = findViewById(R.id.main_layout);
            createPinLayout = findViewById(R.id.ll_create_pin);
            pinSuccessLayout = findViewById(R.id.ll_pin_success);
            pinFirstInput = findViewById(R.id.et_pin_first);
            pinSecondInput = findViewById(R.id.et_pin_second);
            pinThirdInput = findViewById(R.id.et_pin_third);
            pinFourthInput = findViewById(R.id.et_pin_forth);
            pinInput = findViewById(R.id.et_pin);
            confirmPinFirstInput = findViewById(R.id.et_confirm_pin_first);
            confirmPinSecondInput = findViewById(R.id.et_confirm_pin_second);
            confirmPinThirdInput = findViewById(R.id.et_confirm_pin_third);
            confirmPinFourthInput = findViewById(R.id.et_confirm_pin_forth);
            confirmPinInput = findViewById(R.id.et_confirm_pin);
            pinErrorText = findViewById(R.id.tv_pin_error);
            confirmPinErrorText = findViewById(R.id.tv_confirm_pin_error);
            createButton = findViewById(R.id.btn_create);
            togglePinButton = findViewById(R.id.toggle_pin);
            toggleConfirmPinButton = findViewById(R.id.toggle_confirm_pin);
            pinText = findViewById(R.id.tv_pin);
            loginButton = findViewById(R.id.btn_login);
            createButton.setText(R.string.btn_create);

            pinFirstInput.setTransformationMethod(new PasswordTransformationMethod());
            pinSecondInput.setTransformationMethod(new PasswordTransformationMethod());
            pinThirdInput.setTransformationMethod(new PasswordTransformationMethod());
            pinFourthInput.setTransformationMethod(new PasswordTransformationMethod());

            confirmPinFirstInput.setTransformationMethod(new PasswordTransformationMethod());
            confirmPinSecondInput.setTransformationMethod(new PasswordTransformationMethod());
            confirmPinThirdInput.setTransformationMethod(new PasswordTransformationMethod());
            confirmPinFourthInput.setTransformationMethod(new PasswordTransformationMethod());
            setupListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a dialog with a transparent background and no title that cannot be closed by back or
     * by touching outside, so it closes only through hideProgress. If inflation fails,
     * progressDialog stays null and showing or hiding it does nothing.
     */
    public void initProgressDialog() {
        try {
            View view = View.inflate(activityContext, R.layout.processdialog, null);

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_login_pin_activity);

        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
            // A missing extra leaves its field null; it is not given a default value.
            if (getIntent().hasExtra("district")) {
                district = getIntent().getStringExtra("district");
            }
            if (getIntent().hasExtra("MobileNumber")) {
                mobileNumber = getIntent().getStringExtra("MobileNumber");
            }
            if (getIntent().hasExtra("usertype")) {
                userType = getIntent().getStringExtra("usertype");
            }
            initProgressDialog();
            bindViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Focus on any digit box is redirected to the hidden input of its row
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Only gaining focus is acted on; losing focus is ignored. The outer switch handles the
        // confirm boxes and the inner one the PIN boxes, and ids from neither row return at once.
        int id = view.getId();
        switch (id) {
            case R.id.et_confirm_pin_first:
                if (hasFocus) {
                    focusField(confirmPinInput);
                    showKeyboard(confirmPinInput);
                    // Only the first confirm box also turns green here when the confirm input is
                    // empty; the first PIN box case does not do this.
                    if (Objects.requireNonNull(confirmPinInput.getText()).length() == 0) {
                        setGreenBorder(confirmPinFirstInput);
                    }
                }
                return;
            case R.id.et_confirm_pin_forth:
                if (hasFocus) {
                    focusField(confirmPinInput);
                    showKeyboard(confirmPinInput);
                }
                return;
            case R.id.et_confirm_pin_second:
                if (hasFocus) {
                    focusField(confirmPinInput);
                    showKeyboard(confirmPinInput);
                }
                return;
            case R.id.et_confirm_pin_third:
                if (hasFocus) {
                    focusField(confirmPinInput);
                    showKeyboard(confirmPinInput);
                }
                return;
            default:
                switch (id) {
                    case R.id.et_pin_first:
                        if (hasFocus) {
                            focusField(pinInput);
                            showKeyboard(pinInput);
                        }
                        return;
                    case R.id.et_pin_forth:
                        if (hasFocus) {
                            focusField(pinInput);
                            showKeyboard(pinInput);
                        }
                        return;
                    case R.id.et_pin_second:
                        if (hasFocus) {
                            focusField(pinInput);
                            showKeyboard(pinInput);
                        }
                        return;
                    case R.id.et_pin_third:
                        if (hasFocus) {
                            focusField(pinInput);
                            showKeyboard(pinInput);
                        }
                        return;
                    default:
                        return;
                }
        }
    }

    // Delete on a hidden input clears the last filled digit box and drops the last character
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Only key-down events are handled. Views other than the two hidden inputs return false,
        // as do keys other than delete, so those go on to default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int id = view.getId();
            if (id != R.id.et_confirm_pin) {
                if (id != R.id.et_pin) {
                    return false;
                }
                // Clears the box that matches the current length, removes the last character, and
                // returns true so the default delete does not remove a second one. Example: "739"
                // clears box three and becomes "73"; the watcher then shows 3 in box two and turns
                // box three green. With empty text nothing changes, but the key is still consumed.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (Objects.requireNonNull(pinInput.getText()).length() == 4) {
                        pinFourthInput.setText("");
                    } else if (pinInput.getText().length() == 3) {
                        pinThirdInput.setText("");
                    } else if (pinInput.getText().length() == 2) {
                        pinSecondInput.setText("");
                    } else if (pinInput.getText().length() == 1) {
                        pinFirstInput.setText("");
                    }
                    if (pinInput.length() > 0) {
                        // This setText fires the PIN watcher, which lays the boxes out again for
                        // the shorter text.
                        pinInput.setText(pinInput.getText().subSequence(0, pinInput.length() - 1));
                        // The cursor is moved to the end so the next typed digit is added after
                        // the rest.
                        pinInput.setSelection(pinInput.getText().length());
                    }
                    return true;
                }
            } else if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (Objects.requireNonNull(confirmPinInput.getText()).length() == 4) {
                    confirmPinFourthInput.setText("");
                } else if (confirmPinInput.getText().length() == 3) {
                    confirmPinThirdInput.setText("");
                } else if (confirmPinInput.getText().length() == 2) {
                    confirmPinSecondInput.setText("");
                } else if (confirmPinInput.getText().length() == 1) {
                    confirmPinFirstInput.setText("");
                }
                if (confirmPinInput.length() > 0) {
                    // Fires the confirm watcher, which lays the confirm boxes out again for the
                    // shorter text.
                    confirmPinInput.setText(confirmPinInput.getText().subSequence(0, confirmPinInput.length() - 1));
                    confirmPinInput.setSelection(confirmPinInput.getText().length());
                }
                return true;
            }
        }
        // Key-up events and unhandled keys return false so the system still processes them.
        return false;
    }
}
