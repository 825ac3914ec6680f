/*
 * Runs the screen where an admin sets a four-digit login PIN, then sends it to the server and logs
 * in. Each PIN (entry and confirmation) is typed into one backing field, and a TextWatcher copies
 * its characters into four single-digit boxes. Focus on any box is sent back to the backing field,
 * and onKey handles delete. The create button checks both entries and starts PinCreateTask, which
 * posts the PIN with the district id, mobile number and user type taken from the launching Intent.
 * On success it keeps the returned district name, which onLoginClicked later writes to
 * AppPreferences before it opens Projected_VillageAdd.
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
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import com.velrivia.up.cplan.dashboard.Projected_VillageAdd;

import app.sync.AppPreferences;
import app.sync.DrawableLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.BaseActivity;
import app.core.HttpJsonClient;

/**
 * Acts as its own focus and key listener for every PIN view, so each callback switches on the view
 * id to find which field raised it.
 */
public class Admin_CreateLoginPinActivity extends BaseActivity implements View.OnFocusChangeListener,
        View.OnKeyListener {
    /**
     * Kept as a final reference so lambdas and the inner task can pass the activity wherever a
     * Context is needed: inflation, drawables and preferences.
     */
    final Context context = this;
    ConstraintLayout mainLayout;
    LinearLayout createPinLayout;
    LinearLayout pinSuccessLayout;
    /**
     * Display-only boxes, each showing one character of pinField; the TextWatcher on pinField is
     * the only code that writes digits into them.
     */
    AppCompatEditText pinFirstDigit;
    AppCompatEditText pinSecondDigit;
    AppCompatEditText pinThirdDigit;
    AppCompatEditText pinForthDigit;
    /**
     * Holds the real PIN text that validation, the request and the success label read; the four
     * boxes above only mirror it.
     */
    AppCompatEditText pinField;
    AppCompatEditText confirmPinFirstDigit;
    AppCompatEditText confirmPinSecondDigit;
    AppCompatEditText confirmPinThirdDigit;
    AppCompatEditText confirmPinForthDigit;
    AppCompatEditText confirmPinField;
    AppCompatTextView pinErrorText;
    AppCompatTextView confirmPinErrorText;
    AppCompatTextView pinLabel;
    AppCompatButton createButton;
    AppCompatButton loginButton;
    ToggleButton togglePinButton;
    ToggleButton toggleConfirmPinButton;
    /**
     * Created once in onCreate; it stays null if inflation failed, and the show and dismiss
     * helpers check for that.
     */
    Dialog progressDialog;
    /**
     * Filled from Intent extras in onCreate; each stays null when its extra is absent, and
     * PinCreateTask and onLoginClicked read it later.
     */
    String districtId;
    String mobileNumber;
    String userType;
    /**
     * Set only by a successful server response in PinCreateTask, then stored in preferences when
     * the login button is pressed.
     */
    String districtName;

    /**
     * Hides the soft keyboard using the window token of the given view, so any attached view in
     * this window will do; passing null does nothing.
     */
    private void hideKeyboard(AppCompatEditText view) {
        if (view == null) {
            return;
        }
        InputMethodManager methodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        methodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Asks the input method to show the keyboard for the field; it is called right after
     * focusField so the keyboard attaches to the field that now has focus.
     */
    private void showKeyboard(AppCompatEditText editText) {
        if (editText == null) {
            return;
        }
        InputMethodManager methodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        methodManager.showSoftInput(editText, 0);
    }

    /**
     * Makes the field focusable in both key and touch modes before asking for focus, so
     * requestFocus can succeed even if the layout turned focus off.
     */
    private static void focusField(AppCompatEditText editText) {
        if (editText == null) {
            return;
        }
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    /**
     * Marks the box that takes the next digit with the green bottom-border drawable; the inactive
     * version below uses the plain border.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void setActiveBorder(AppCompatEditText editText) {
        applyBackground(editText, getResources().getDrawable(R.drawable.bg_pin_bottom_border_green));
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void setInactiveBorder(AppCompatEditText editText) {
        applyBackground(editText, getResources().getDrawable(R.drawable.bg_pin_bottom_border));
    }

    /**
     * Shared by both border helpers; it does nothing when the view or the loaded drawable is null.
     */
    private void applyBackground(View view, Drawable background) {
        if (view == null
                || background == null) {
            return;
        }

        view.setBackground(background);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_login_pin_activity);

        if (getSupportActionBar() != null) getSupportActionBar().hide();
        // Each extra is read only if present, so a missing key leaves the field null instead of
        // overwriting it.
        if (getIntent().hasExtra("district")) {
            districtId = getIntent().getStringExtra("district");
        }
        if (getIntent().hasExtra("MobileNumber")) {
            mobileNumber = getIntent().getStringExtra("MobileNumber");
        }
        if (getIntent().hasExtra("usertype")) {
            userType = getIntent().getStringExtra("usertype");
        }
        // The dialog is built before the views are bound, so it already exists when a click can
        // start PinCreateTask.
        createProgressDialog();
        bindViews();
    }

    /**
     * Must run after setContentView, because every findViewById here depends on the inflated
     * layout.
     */
    private void bindViews() {
        mainLayout = findViewById(R.id.main_layout);
        createPinLayout = findViewById(R.id.ll_create_pin);
        pinSuccessLayout = findViewById(R.id.ll_pin_success);
        pinFirstDigit = findViewById(R.id.et_pin_first);
        pinSecondDigit = findViewById(R.id.et_pin_second);
        pinThirdDigit = findViewById(R.id.et_pin_third);
        pinForthDigit = findViewById(R.id.et_pin_forth);
        pinField = findViewById(R.id.et_pin);
        confirmPinFirstDigit = findViewById(R.id.et_confirm_pin_first);
        confirmPinSecondDigit = findViewById(R.id.et_confirm_pin_second);
        confirmPinThirdDigit = findViewById(R.id.et_confirm_pin_third);
        confirmPinForthDigit = findViewById(R.id.et_confirm_pin_forth);
        confirmPinField = findViewById(R.id.et_confirm_pin);
        pinErrorText = findViewById(R.id.tv_pin_error);
        confirmPinErrorText = findViewById(R.id.tv_confirm_pin_error);
        createButton = findViewById(R.id.btn_create);
        togglePinButton = findViewById(R.id.toggle_pin);
        toggleConfirmPinButton = findViewById(R.id.toggle_confirm_pin);
        pinLabel = findViewById(R.id.tv_pin);
        loginButton = findViewById(R.id.btn_login);

        createButton.setText(R.string.btn_create);
        loginButton.setText(R.string.change_pin);

        // Every digit box starts masked, matching the "visible off" icon that setupListeners puts
        // on both toggles.
        pinFirstDigit.setTransformationMethod(new PasswordTransformationMethod());
        pinSecondDigit.setTransformationMethod(new PasswordTransformationMethod());
        pinThirdDigit.setTransformationMethod(new PasswordTransformationMethod());
        pinForthDigit.setTransformationMethod(new PasswordTransformationMethod());
        confirmPinFirstDigit.setTransformationMethod(new PasswordTransformationMethod());
        confirmPinSecondDigit.setTransformationMethod(new PasswordTransformationMethod());
        confirmPinThirdDigit.setTransformationMethod(new PasswordTransformationMethod());
        confirmPinForthDigit.setTransformationMethod(new PasswordTransformationMethod());

        // Listeners are attached last because they reference every view bound above.
        setupListeners();
    }

    /**
     * Builds a full-screen, untitled dialog with a transparent window background from the
     * processdialog layout; any failure is printed and leaves progressDialog null.
     */
    @SuppressLint("InflateParams")
    private void createProgressDialog() {
        try {

            final View progressDialogView = View.inflate(context, R.layout.processdialog, null);
            if (progressDialogView != null) {
                progressDialog = new Dialog(this, android.R.style.Theme_NoTitleBar);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setContentView(progressDialogView);
                if (progressDialog.getWindow() != null)
                    progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // With back and outside touches both disabled, the dialog stays up until
                // onPostExecute calls dismissProgressDialog.
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When any digit box gains focus, focus and the keyboard move to its backing field, so typing
     * always goes into pinField or confirmPinField and never into a box; losing focus is ignored.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.et_pin_first:
                if (hasFocus) {
                    focusField(pinField);
                    showKeyboard(pinField);
                }
                break;
            case R.id.et_pin_second:
                if (hasFocus) {
                    focusField(pinField);
                    showKeyboard(pinField);
                }
                break;
            case R.id.et_pin_third:
                if (hasFocus) {
                    focusField(pinField);
                    showKeyboard(pinField);
                }
                break;
            case R.id.et_pin_forth:
                if (hasFocus) {
                    focusField(pinField);
                    showKeyboard(pinField);
                }
                break;
            case R.id.et_confirm_pin_first:
                if (hasFocus) {
                    focusField(confirmPinField);
                    showKeyboard(confirmPinField);
                    // Only the first confirm box also turns its border green when the confirm
                    // field is still empty, marking where the first digit will appear.
                    if (Objects.requireNonNull(confirmPinField.getText()).length() == 0)
                        setActiveBorder(confirmPinFirstDigit);
                }
                break;
            case R.id.et_confirm_pin_second:
                if (hasFocus) {
                    focusField(confirmPinField);
                    showKeyboard(confirmPinField);
                }
                break;
            case R.id.et_confirm_pin_third:
                if (hasFocus) {
                    focusField(confirmPinField);
                    showKeyboard(confirmPinField);
                }
                break;
            case R.id.et_confirm_pin_forth:
                if (hasFocus) {
                    focusField(confirmPinField);
                    showKeyboard(confirmPinField);
                }
                break;
        }
    }

    /**
     * Handles delete on the two backing fields: it clears the box for the last digit, removes that
     * digit from the field and moves the cursor to the end.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        // Only the key-down event is acted on, so one press of delete removes one digit and not
        // two.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.et_pin:
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        Editable text = pinField.getText();
                        Objects.requireNonNull(text);
                        int length = text.length();
                        // Example: with "123" in pinField the length is 3, so the third box is
                        // cleared, the field becomes "12" and the cursor moves to position 2.
                        if (length == 4) {
                            pinForthDigit.setText("");
                        } else if (pinField.getText().length() == 3) {
                            pinThirdDigit.setText("");
                        } else if (pinField.getText().length() == 2) {
                            pinSecondDigit.setText("");
                        } else if (pinField.getText().length() == 1) {
                            pinFirstDigit.setText("");
                        }
                        if (pinField.length() > 0) {
                            // This setText also fires the TextWatcher, which redraws the boxes for
                            // the new length and turns the border green on the box now awaiting
                            // input.
                            pinField.setText(pinField.getText().subSequence(0, pinField.length() - 1));
                            pinField.setSelection(pinField.getText().length());
                        }
                        // Returning true consumes delete, so the EditText does not also delete a
                        // character itself; this happens even when the field is already empty.
                        return true;
                    }
                    break;
                case R.id.et_confirm_pin:
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        Editable text = confirmPinField.getText();
                        Objects.requireNonNull(text);
                        int length = text.length();
                        if (length == 4) {
                            confirmPinForthDigit.setText("");
                        } else if (confirmPinField.getText().length() == 3) {
                            confirmPinThirdDigit.setText("");
                        } else if (confirmPinField.getText().length() == 2) {
                            confirmPinSecondDigit.setText("");
                        } else if (confirmPinField.getText().length() == 1) {
                            confirmPinFirstDigit.setText("");
                        }

                        if (confirmPinField.length() > 0) {
                            confirmPinField.setText(confirmPinField.getText().subSequence(0, confirmPinField.length() - 1));
                            confirmPinField.setSelection(confirmPinField.getText().length());
                        }
                        return true;
                    }
                    break;
            }
        }
        // Other keys, and every key on the digit boxes (whose ids match no case), are passed on to
        // default handling.
        return false;
    }

    /**
     * Wires focus redirection, delete handling and mirroring for both PIN rows, then the
     * visibility toggles and both buttons.
     */
    private void setupListeners() {
        pinFirstDigit.setOnFocusChangeListener(this);
        pinSecondDigit.setOnFocusChangeListener(this);
        pinThirdDigit.setOnFocusChangeListener(this);
        pinForthDigit.setOnFocusChangeListener(this);

        confirmPinFirstDigit.setOnFocusChangeListener(this);
        confirmPinSecondDigit.setOnFocusChangeListener(this);
        confirmPinThirdDigit.setOnFocusChangeListener(this);
        confirmPinForthDigit.setOnFocusChangeListener(this);

        // The digit boxes also get this key listener, but onKey only acts on the two backing-field
        // ids, so their key events fall through.
        pinField.setOnKeyListener(this);
        pinFirstDigit.setOnKeyListener(this);
        pinSecondDigit.setOnKeyListener(this);
        pinThirdDigit.setOnKeyListener(this);
        pinForthDigit.setOnKeyListener(this);
        confirmPinField.setOnKeyListener(this);
        confirmPinFirstDigit.setOnKeyListener(this);
        confirmPinSecondDigit.setOnKeyListener(this);
        confirmPinThirdDigit.setOnKeyListener(this);
        confirmPinForthDigit.setOnKeyListener(this);

        // Redraws the four boxes from pinField on every change: the box for the next digit gets
        // the green border, and boxes past the current length are emptied.
        pinField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // All borders are reset first so that only the branch below marks one box active;
                // a length above four matches no branch and leaves all four inactive.
                setInactiveBorder(pinFirstDigit);
                setInactiveBorder(pinSecondDigit);
                setInactiveBorder(pinThirdDigit);
                setInactiveBorder(pinForthDigit);

                if (s.length() == 0) {
                    setActiveBorder(pinFirstDigit);
                    pinFirstDigit.setText("");
                } else if (s.length() == 1) {
                    setActiveBorder(pinSecondDigit);
                    // Example: typing "5" gives length 1, so box one shows "5", boxes two to four
                    // are cleared and box two turns green; typing "7" next gives length 2, so box
                    // two shows "7".
                    pinFirstDigit.setText(String.format("%s", s.charAt(0)));
                    pinSecondDigit.setText("");
                    pinThirdDigit.setText("");
                    pinForthDigit.setText("");
                } else if (s.length() == 2) {
                    setActiveBorder(pinThirdDigit);
                    pinSecondDigit.setText(String.format("%s", s.charAt(1)));
                    pinThirdDigit.setText("");
                    pinForthDigit.setText("");
                } else if (s.length() == 3) {
                    setActiveBorder(pinForthDigit);
                    pinThirdDigit.setText(String.format("%s", s.charAt(2)));
                    pinForthDigit.setText("");
                } else if (s.length() == 4) {
                    setInactiveBorder(pinForthDigit);
                    pinForthDigit.setText(String.format("%s", s.charAt(3)));
                    hideKeyboard(pinForthDigit);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }


        });

        // Mirrors confirmPinField into the four confirm boxes using the same length rules as the
        // watcher on pinField.
        confirmPinField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setInactiveBorder(confirmPinFirstDigit);
                setInactiveBorder(confirmPinSecondDigit);
                setInactiveBorder(confirmPinThirdDigit);
                setInactiveBorder(confirmPinForthDigit);

                if (s.length() == 0) {
                    setActiveBorder(confirmPinFirstDigit);
                    confirmPinFirstDigit.setText("");
                } else if (s.length() == 1) {
                    setActiveBorder(confirmPinSecondDigit);
                    confirmPinFirstDigit.setText(String.format("%s", s.charAt(0)));
                    confirmPinSecondDigit.setText("");
                    confirmPinThirdDigit.setText("");
                    confirmPinForthDigit.setText("");
                } else if (s.length() == 2) {
                    setActiveBorder(confirmPinThirdDigit);
                    confirmPinSecondDigit.setText(String.format("%s", s.charAt(1)));
                    confirmPinThirdDigit.setText("");
                    confirmPinForthDigit.setText("");
                } else if (s.length() == 3) {
                    setActiveBorder(confirmPinForthDigit);
                    confirmPinThirdDigit.setText(String.format("%s", s.charAt(2)));
                    confirmPinForthDigit.setText("");
                } else if (s.length() == 4) {
                    setInactiveBorder(confirmPinForthDigit);
                    confirmPinForthDigit.setText(String.format("%s", s.charAt(3)));
                    hideKeyboard(confirmPinForthDigit);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Both toggles start with the "visible off" icon, matching the masked boxes set in
        // bindViews.
        togglePinButton.setBackground(DrawableLoader.getInstance()
                .getDrawable(context,
                        R.drawable.ic_pin_visible_off_24dp));

        togglePinButton.setOnClickListener(this::togglePinVisibility);

        toggleConfirmPinButton.setBackground(DrawableLoader.getInstance()
                .getDrawable(context, R.drawable.ic_pin_visible_off_24dp));

        toggleConfirmPinButton.setOnClickListener(this::toggleConfirmPinVisibility);

        createButton.setOnClickListener(this::onCreatePinClicked);

        loginButton.setOnClickListener(this::onLoginClicked);

    }

    /**
     * Sends the PIN to the server off the main thread, with a blocking progress dialog shown while
     * it runs; it is an inner class so it can read the activity's fields and views.
     */
    @SuppressLint("StaticFieldLeak")
    public class PinCreateTask extends AsyncTask<String, String, JSONObject> {

        /**
         * Each task instance has its own client; a new task is built for every create click,
         * because an AsyncTask can run only once.
         */
        HttpJsonClient apiClient = new HttpJsonClient();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            String url = args[0];
            String pin = args[1];
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("pin", pin));
            // These outer fields are read at request time; each keeps the value set from the
            // launching Intent in onCreate.
            params.add(new BasicNameValuePair("distid", districtId));
            params.add(new BasicNameValuePair("mobile", mobileNumber));
            params.add(new BasicNameValuePair("usertype", userType));


            // Sends the four name/value pairs as a POST; onPostExecute treats a null or empty
            // result as failure.
            return apiClient.requestJson(url, "POST", params);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            try {
                // The dialog is closed before the reply is examined, so it is gone on every path,
                // including errors.
                dismissProgressDialog();
                if (result != null && !result.toString().isEmpty()) {
                    try {
                        // The "success" value is compared case-insensitively with "true"; a
                        // missing key throws JSONException and goes to the catch below.
                        if (result.getString("success").equalsIgnoreCase("true")) {
                            districtName = result.getString("district_name");
                            showPinSuccess();
                        } else {
                            Snackbar snackbar;
                            // Shows the server's own "message" text, with a retry action that runs
                            // the create flow again.
                            snackbar = Snackbar.make(mainLayout, result.getString("message"), Snackbar.LENGTH_LONG);
                            snackbar.setAction("  पुन: प्रयास ", view -> retryAfterErrorMessage(snackbar, view));
                            snackbar.setActionTextColor(Color.GREEN);
                            snackbar.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Snackbar.make(mainLayout, " कुछ गलत हो गया। कृपया पुन: प्रयास करें", Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    // Reached when the request gave no usable JSON; this Snackbar also offers a
                    // retry.
                    Snackbar snackbar;
                    snackbar = Snackbar.make(mainLayout, " कुछ गलत हो गया। कृपया पुन: प्रयास करें", Snackbar.LENGTH_LONG);
                    snackbar.setAction("  पुन: प्रयास ", view -> retryAfterEmptyResponse(snackbar, view));
                    snackbar.setActionTextColor(Color.GREEN);
                    snackbar.show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Retry closes the Snackbar and clicks the create button, so the PIN is checked again and
         * a new PinCreateTask is started.
         */
        private void retryAfterErrorMessage(Snackbar snackbar, View view) {
            snackbar.dismiss();
            createButton.performClick();
        }

        private void retryAfterEmptyResponse(Snackbar snackbar, View view) {
            snackbar.dismiss();
            createButton.performClick();
        }
    }

    /**
     * Shows the dialog only if it exists and is not already showing; any exception is printed and
     * ignored.
     */
    private void showProgressDialog() {
        try {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the dialog only if it is showing; any exception from the window is printed and
     * ignored.
     */
    private void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The ToggleButton changes its checked state before calling the click listener, so isChecked
     * gives the new state: checked shows the digits and unchecked masks them again.
     */
    private void togglePinVisibility(View view) {
        // Removing the transformation shows plain digits in the four boxes only; pinField keeps
        // its own settings.
        if (togglePinButton.isChecked()) {
            pinFirstDigit.setTransformationMethod(null);
            pinSecondDigit.setTransformationMethod(null);
            pinThirdDigit.setTransformationMethod(null);
            pinForthDigit.setTransformationMethod(null);

            togglePinButton.setBackground(DrawableLoader.getInstance()
                    .getDrawable(context,
                            R.drawable.ic_pin_visible_24dp));
        } else {
            pinFirstDigit.setTransformationMethod(new PasswordTransformationMethod());
            pinSecondDigit.setTransformationMethod(new PasswordTransformationMethod());
            pinThirdDigit.setTransformationMethod(new PasswordTransformationMethod());
            pinForthDigit.setTransformationMethod(new PasswordTransformationMethod());

            togglePinButton.setBackground(DrawableLoader.getInstance()
                    .getDrawable(context,
                            R.drawable.ic_pin_visible_off_24dp));
        }
    }

    /**
     * Same show/mask switch as togglePinVisibility, applied to the four confirm boxes and their
     * toggle icon.
     */
    private void toggleConfirmPinVisibility(View view) {
        if (toggleConfirmPinButton.isChecked()) {
            confirmPinFirstDigit.setTransformationMethod(null);
            confirmPinSecondDigit.setTransformationMethod(null);
            confirmPinThirdDigit.setTransformationMethod(null);
            confirmPinForthDigit.setTransformationMethod(null);

            toggleConfirmPinButton.setBackground(DrawableLoader.getInstance()
                    .getDrawable(context,
                            R.drawable.ic_pin_visible_24dp));
        } else {
            confirmPinFirstDigit.setTransformationMethod(new PasswordTransformationMethod());
            confirmPinSecondDigit.setTransformationMethod(new PasswordTransformationMethod());
            confirmPinThirdDigit.setTransformationMethod(new PasswordTransformationMethod());
            confirmPinForthDigit.setTransformationMethod(new PasswordTransformationMethod());

            toggleConfirmPinButton.setBackground(DrawableLoader.getInstance()
                    .getDrawable(context,
                            R.drawable.ic_pin_visible_off_24dp));
        }
    }

    /**
     * Checks both entries, then starts the server request; each failed check shows one error and
     * returns, so only the first problem found is reported.
     */
    private void onCreatePinClicked(View view) {
        // Both error labels are hidden first, so a message from an earlier attempt does not stay
        // on screen after the input is fixed.
        pinErrorText.setVisibility(View.GONE);
        confirmPinErrorText.setVisibility(View.GONE);

        Editable text = pinField.getText();
        Objects.requireNonNull(text);
        String pin = text.toString().trim();

        text = confirmPinField.getText();
        Objects.requireNonNull(text);
        String confirmPin = text.toString().trim();

        // Whitespace is trimmed before the length check; for example "12" fails here, while "1234"
        // passes on to the confirm check.
        if (pin.isEmpty() || pin.length() < 4) {
            pinErrorText.setText(R.string.error_invalid_pin);
            pinErrorText.setVisibility(View.VISIBLE);
            return;
        }

        if (confirmPin.isEmpty() || confirmPin.length() < 4) {
            confirmPinErrorText.setText(R.string.error_invalid_pin);
            confirmPinErrorText.setVisibility(View.VISIBLE);
            return;
        }

        // Example: pin "1234" with confirm "1243" passes both length checks but fails here, and
        // the re-enter error is shown under the confirm field.
        if (!pin.equals(confirmPin)) {
            confirmPinErrorText.setText(R.string.error_re_enter_pin);
            confirmPinErrorText.setVisibility(View.VISIBLE);
            return;
        }

        // The endpoint is built from AppConstants.apiBase, and a new task instance carries the URL
        // and the checked PIN.
        String createPinUrl = AppConstants.apiBase + "createpin.php";
        new PinCreateTask().execute(createPinUrl, pin);
    }

    /**
     * Saves the session values to AppPreferences and replaces this screen with
     * Projected_VillageAdd.
     */
    private void onLoginClicked(View view) {
        Editable text = pinField.getText();
        Objects.requireNonNull(text);
        String pin = text.toString().trim();

        // Writes the "admin" flag as false together with the user type, mobile number, current
        // PIN, district id and the districtName saved from the server reply.
        AppPreferences.getInstance(context).putFlag("admin", false);
        AppPreferences.getInstance(context).putString("usertype", userType);
        AppPreferences.getInstance(context).putString("adminmobile", mobileNumber);
        AppPreferences.getInstance(context).putString("userpin", pin);
        AppPreferences.getInstance(context).putString("admindistrictid", districtId);
        AppPreferences.getInstance(context).putString("district_name", districtName);

        // The no-animation flag and the finish call make the switch immediate and take this screen
        // off the back stack.
        Intent intent = new Intent(this, Projected_VillageAdd.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }

    /**
     * Swaps the create form for the success panel and sets pinLabel to the entered PIN in quotes,
     * followed by a fixed message.
     */
    private void showPinSuccess() {
        createPinLayout.setVisibility(View.GONE);
        pinSuccessLayout.setVisibility(View.VISIBLE);

        Editable text = pinField.getText();
        Objects.requireNonNull(text);
        String pin = text.toString().trim();
        // Example: a PIN of 1234 becomes "\"1234\"", six characters including the two quotes, and
        // all of it gets the bold span below.
        pin = "\"" + pin + "\"";

        SpannableString pinText = new SpannableString(pin);
        SpannableString messageText = new SpannableString(" आपका लॉगिन पिन है!");

        // Each part gets its own text style before they are joined; SPAN_EXCLUSIVE_EXCLUSIVE keeps
        // each style to its own text inside the builder.
        pinText.setSpan(new TextAppearanceSpan(this, R.style.BoldBlackFontSansSerifStyle),
                0, pinText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        messageText.setSpan(new TextAppearanceSpan(this, R.style.FontSansSerifStyle),
                0, messageText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder finalText = new SpannableStringBuilder();
        finalText.append(pinText);
        finalText.append(messageText);

        pinLabel.setText(finalText);
    }
}
