/*
 * Verifies a four-digit one-time code for an admin login, then syncs with the server and opens the
 * admin home screen on success. onCreate reads the expected code and mobile number from the
 * intent, builds a reusable progress dialog and binds the views. Input always goes into one hidden
 * field, pinInput, whose text watcher copies each character into four display boxes; the key
 * listener handles delete, and the SMS listener can fill the code automatically. Resend calls
 * requestOtp, which replaces expectedOtp when the server returns a new code. Submit compares the
 * entry with expectedOtp and, on a match, starts OtpSyncTask, which posts either unsynced data or
 * just the district id depending on DatabaseHelper.hasPendingSync.
 */
package com.velrivia.up.cplan.admin;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.velrivia.up.cplan.R;
import com.velrivia.up.cplan.receiver.SmsReceiver;

import app.sync.AppPreferences;
import app.sync.DebugLog;
import app.sync.DrawableLoader;
import app.sync.OfflineDataImporter;
import app.sync.StateHolder;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.sync.SyncTask;

import app.core.AppConstants;
import app.core.BaseActivity;
import app.core.HttpJsonClient;

import app.data.DatabaseHelper;

import app.api.ApiCredentials;

/**
 * Acts as the focus and key listener for all five PIN fields; bindViews registers it on each one.
 */
public class AdminOTP extends BaseActivity implements View.OnFocusChangeListener, View.OnKeyListener {
	final Context context = this;
	public ScrollView mainScrollView;

	/**
	 * pinInput holds the whole typed code, while the other four boxes only show one character each
	 * and are filled by pinInput's text watcher.
	 */
	AppCompatEditText pinFirst, pinSecond, pinThird, pinFourth, pinInput;
	/**
	 * Both come from the "OTP" and "MOBILE_NO" extras and default to "" when those keys are
	 * missing. A successful resend overwrites expectedOtp.
	 */
	String expectedOtp, mobileNumber;
	AppCompatTextView pinErrorText;
	ToggleButton pinToggle;
	/**
	 * The activity-level dialog is built once in createProgressDialog and used for resend
	 * requests. OtpSyncTask shows its own separate ProgressDialog.
	 */
	Dialog progressDialog;


	/**
	 * Takes one string argument, "true" or "false", that says whether unsynced local data should
	 * be uploaded along with the district id.
	 */
	@SuppressLint("StaticFieldLeak")
	public class OtpSyncTask extends AsyncTask<String, Integer, JSONObject> {
		HttpJsonClient requester = new HttpJsonClient();
		/**
		 * Inside the task this field shadows the activity's progressDialog, so onPostExecute
		 * dismisses the task's own ProgressDialog and not the activity's Dialog.
		 */
		public ProgressDialog progressDialog;

		@Override
		protected JSONObject doInBackground(String... params) {
			// parseBoolean gives true only for "true" ignoring case; any other text gives false.
			boolean isOldUser = Boolean.parseBoolean(params[0]);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			if (isOldUser) {
				String districtId = AppPreferences.getInstance(context).getString("admindistrictid");
				DebugLog.logError("OLD USER DISTRICT ID ", "" + districtId);
				// A null or empty stored district id sets parameters to null, which sends the
				// request to the fallback below. In that case no unsynced data is uploaded.
				if (districtId != null && !districtId.contentEquals("")) {
					// All pending local records are serialized to one string and sent as the
					// "jsonarray" field.
					String pendingData = OfflineDataImporter.getInstance().collectUnsyncedData(context).toString();
					parameters.add(new BasicNameValuePair("jsonarray", pendingData));
					parameters.add(new BasicNameValuePair("distid", districtId));
				} else {
					parameters = null;

				}
			} else {
				// A new user has no stored district, so the static value captured by AdminLogin is
				// used.
				parameters.add(new BasicNameValuePair("distid", AdminLogin.adminDistrictId));

			}
			// Reached only from the old-user branch when no district id was stored; it rebuilds a
			// list holding just the AdminLogin district id.
			if (parameters == null) {
				parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("distid", AdminLogin.adminDistrictId));
			}
			// Runs the blocking POST on the background thread; a null result is handled as a
			// failure in onPostExecute.
			return requester.requestJson(AppConstants.apiBase + "syncWithAdmin.php", "POST", parameters);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// optString returns "" when "success" is absent, so a missing field counts as failure
			// just like any value other than "true".
			if (result != null && result.optString("success").equalsIgnoreCase("true")) {
				// Stores the admin session in the "MyPref" preferences, copying mobile, district
				// id and district name from AdminLogin's static fields.
				SharedPreferences loginDetails = getApplicationContext().getSharedPreferences("MyPref",
						MODE_PRIVATE);
				SharedPreferences.Editor editor = loginDetails.edit();
				editor.putBoolean("admin", true);
				editor.putString("adminmobile", AdminLogin.adminMobile);
				editor.putString("admindistrictid", AdminLogin.adminDistrictId);
				editor.putString("district_name", AdminLogin.adminDistrictName);
				editor.apply();
				// The sync-check flag is cleared before SyncTask starts processing the server
				// response.
				AppPreferences.getInstance(context).setSyncCheck(false);
				new SyncTask(context, result).execute();
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// NEW_TASK together with CLEAR_TASK removes this screen from the back stack, so
				// Back from the admin home does not return to OTP entry.
				Intent in = new Intent(AdminOTP.this, Home_Admin_Activity.class);
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				in.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(in);
			} else {
				// On failure the user stays on this screen with the entered code intact and can
				// press submit again.
				ViewUtils.showStyledToast(context, "   कृपया पुन: प्रयास करें  ");
				progressDialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Closes the activity's resend dialog if it is still showing, so two dialogs are never
			// visible at once.
			dismissProgressDialog();

			progressDialog = new ProgressDialog(AdminOTP.this);
			progressDialog.setMessage(" नया डेटा सिंक हो रहा है! " + AppConstants.exitWarning);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}
	}

	/**
	 * Toggle PIN visibility.
	 */
	private void togglePinVisibility(View v){
		// Checked means digits are visible. bindViews starts the toggle checked, so the first tap
		// masks the boxes.
		if (pinToggle.isChecked()) {
			//Show numbers.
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
	 * Resend the OTP.
	 */
	private void onResendClicked(View v){
		// Clearing pinInput fires its watcher with length 0, which also empties pinFirst; the
		// other boxes are cleared directly.
		pinInput.setText("");
		pinFourth.setText("");
		pinFirst.setText("");
		pinSecond.setText("");
		pinThird.setText("");
		// Without a network no request is sent, and the earlier expectedOtp stays valid.
		if (isNetworkAvailable()) {
			showProgressDialog();
			requestOtp(mobileNumber);
		} else {
			dismissProgressDialog();
			showNoInternetDialog();
		}
	}

	/**
	 * Submit the PIN.
	 */
	private void onSubmitClicked(View v){
		pinErrorText.setVisibility(View.GONE);
		// The check is exact string equality against expectedOtp; partial or padded input never
		// matches.
		String otpReceived = Objects.requireNonNull(pinInput.getText()).toString();
		pinErrorText.setVisibility(View.GONE);
		if (otpReceived.equals(expectedOtp)) {
			pinErrorText.setVisibility(View.GONE);
			// Pending local records make OtpSyncTask upload them; otherwise only the district id
			// is sent.
			if (new DatabaseHelper(context).hasPendingSync()) {
				DebugLog.logError("SYNC DATA", "PLEASE SYNC DATA");
				syncWithAdmin(true);
			} else {
				syncWithAdmin(false);
			}
		} else {
			pinErrorText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Use data from the received message.
	 */
	private void onSmsReceived(String receivedMessage){
		Log.d("Text", receivedMessage);
		// The SMS code is applied only when online, because submitting it needs the network sync
		// anyway.
		if (isNetworkAvailable()) {
			fillPinFromSms(receivedMessage);
		} else {
			dismissProgressDialog();
			showNoInternetDialog();
		}
	}

	/**
	 * Makes the field focusable in both modes before requesting focus; exceptions are only
	 * printed.
	 */
	public static void focusEditText(AppCompatEditText InputText){
		if(InputText == null){
			return;
		}
		try {
			InputText.setFocusable(true);
			InputText.setFocusableInTouchMode(true);
			InputText.requestFocus();
		} catch (Exception e){
			e.printStackTrace();
		}
	}

        /**
         * Builds a full-screen, title-less dialog with a transparent background from the
         * processdialog layout. It cannot be cancelled by Back or by an outside touch. It is not
         * shown here; showProgressDialog does that.
         */
        public void createProgressDialog() {
            try {
                final View dialogView = View.inflate(context,
                        R.layout.processdialog, null);
                progressDialog = new Dialog(AdminOTP.this,
                        android.R.style.Theme_NoTitleBar);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setContentView(dialogView);
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                        Color.TRANSPARENT));
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The boolean is passed as text because the task's parameter type is String.
         */
        public void syncWithAdmin(boolean hasUnSyncedData) {
            try {
                new OtpSyncTask().execute(String.valueOf(hasUnSyncedData));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

	
	/**
	 * The plain bottom border marks a box that is not the next one to fill.
	 */
	public void setNormalBorder(AppCompatEditText editBox){
		try {
			setBackgroundSafe(editBox, getResources().getDrawable(R.drawable.bg_pin_bottom_border));
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The green border marks the next empty box; pinInput's text watcher chooses it.
	 */
	public void setFilledBorder(AppCompatEditText editBox){
		try {
			setBackgroundSafe(editBox, getResources().getDrawable(R.drawable.bg_pin_bottom_border_green));
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null view or drawable is ignored, and setBackground errors are printed rather than thrown.
	 */
	public void setBackgroundSafe(View view, Drawable drawable){
		if(view == null || drawable == null){
			return;
		}
		try {
			view.setBackground(drawable);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Closes a dialog that is already showing before showing it again, so the net effect is that
	 * the dialog ends up visible whenever it exists.
	 */
	public void showProgressDialog(){
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (progressDialog != null && !(progressDialog.isShowing())) {
				progressDialog.show();
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	public void showKeyboard(AppCompatEditText editBox){
		if(editBox == null){
			return;
		}
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(editBox, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Order matters: the dialog is created before the resend listener can use it, and bindViews
	 * must run before submit or SMS callbacks touch the PIN fields.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_otp);
		if(getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
		try {
			// Clears shared state from StateHolder before this screen starts.
			StateHolder.getInstance().reset();
			if (getIntent().getExtras() != null) {
				Bundle bundle = getIntent().getExtras();
				expectedOtp = bundle.getString("OTP", "");
				mobileNumber = bundle.getString("MOBILE_NO", "");
			}
			TextView loginBtn;
			TextView resendBtn;
			createProgressDialog();
			loginBtn = findViewById(R.id.submit_btn);
			resendBtn = findViewById(R.id.resend_otp);

			mainScrollView = findViewById(R.id.mainLayout);

			resendBtn.setOnClickListener(this::onResendClicked);

			bindViews();



			loginBtn.setOnClickListener(this::onSubmitClicked);

			// The receiver keeps the callback statically and calls onSmsReceived when a message
			// arrives.
			SmsReceiver.setSmsListener(this::onSmsReceived);


		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Focus on any display box is moved to the hidden pinInput and the keyboard is opened, so
		// typed digits always land in pinInput.
		switch (v.getId()) {
        	   case R.id.et_pin_first:
        		 if(hasFocus) {
        			 focusEditText(pinInput);
        			 showKeyboard(pinInput);
        		 }
        	     break;
            case R.id.et_pin_second:
                 if(hasFocus) {
        			 focusEditText(pinInput);
        			 showKeyboard(pinInput);
        		 }
            break;
            case R.id.et_pin_third:
                if(hasFocus) {
       			 focusEditText(pinInput);
       			 showKeyboard(pinInput);
       		 }
            break;
            case R.id.et_pin_forth:
                 if(hasFocus) {
       			 focusEditText(pinInput);
      			 showKeyboard(pinInput);
      		     }
           break;
	      }
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only key-down events count, so one press is handled once, not again on release.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (v.getId()) {
				case R.id.et_pin:
					// Delete on pinInput clears the display box at the current length, then drops
					// the last character. For example, "123" clears pinThird and leaves "12".
					if (keyCode == KeyEvent.KEYCODE_DEL) {
						//length is 4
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
							// This setText fires the text watcher for the shorter length, and
							// setSelection keeps the cursor at the end.
							pinInput.setText(pinInput.getText().subSequence(0, pinInput.length() - 1));
							pinInput.setSelection(pinInput.getText().length());
						}
						// Returning true consumes the event, so the default delete action does not
						// remove a second character.
						return true;
					}
					break;
			}
		}
		return false;
	}
    /**
     * Plain substring with an exclusive end index; fillPinFromSms uses it to take one character at
     * a time.
     */
    public String substringChar(String s, int startIndex, int endIndex) {
    	return s.substring(startIndex, endIndex);
    }

	/**
	 * Sends the mobile number as "Number" in an asynchronous POST with basic auth from
	 * ApiCredentials. Every failure overload shows the retry toast and closes the activity dialog.
	 */
	public void requestOtp(String mobileNumber) {
		try {
			RequestParams params = new RequestParams();
			params.put("Number", mobileNumber);
			AsyncHttpClient client = new AsyncHttpClient();
			client.setBasicAuth(ApiCredentials.getInstance().getUsername(), ApiCredentials.getInstance()
					.getPassword());
			client.post(AppConstants.apiBase + "sendDeviceOTP.php", params, new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
					super.onFailure(statusCode, headers, res, throwable);
					try {
						Log.v("TAG", "onFailure 2 " + res);
						Log.v("TAG", "onFailure 2 " + throwable.toString());
						ViewUtils.showStyledToast(AdminOTP.this, "   कृपया पुन: प्रयास करें  ");
						dismissProgressDialog();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable,
						JSONArray errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					Log.v("TAG", "onFailure 3 " + errorResponse.toString());
					Log.v("TAG", "onFailure 3 " + throwable.toString());
					ViewUtils.showStyledToast(AdminOTP.this, "   कृपया पुन: प्रयास करें  ");
					dismissProgressDialog();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject result) {
					super.onFailure(statusCode, headers, throwable, result);
					try {
						Log.v("TAG", "onFailure 1 " + result);
						ViewUtils.showStyledToast(AdminOTP.this, "   कृपया पुन: प्रयास करें  ");
						dismissProgressDialog();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject result) {
					super.onSuccess(statusCode, headers, result);
					DebugLog.logError("TAG", "onSuccess" + result.toString());
					try {
						// getJSONObject and getString throw JSONException when "resultModel" or
						// "OTP" is missing. The catch below handles that with the same retry
						// toast.
						JSONObject model = result.getJSONObject("resultModel");
						if (model != null) {
							String sentOtp = model.getString("OTP");
							// Only a non-empty value other than the literal text "null" replaces
							// expectedOtp; otherwise the previous code stays in force.
							if (sentOtp != null && !(sentOtp.contentEquals(""))
									&& !(sentOtp.contentEquals("null"))) {
								expectedOtp = sentOtp;
								DebugLog.logError("OTP IS : ", "" + expectedOtp);
								dismissProgressDialog();
								ViewUtils.showStyledToast(AdminOTP.this, "  आपके नंबर पर OTP भेज दी गयी है| ");
							} else {
								ViewUtils.showStyledToast(AdminOTP.this, "   कृपया पुन: प्रयास करें  ");
								dismissProgressDialog();
							}
						} else {
							ViewUtils.showStyledToast(AdminOTP.this,
									"   कृपया पुन: प्रयास करें  ");
							dismissProgressDialog();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ViewUtils.showStyledToast(AdminOTP.this, "   कृपया पुन: प्रयास करें  ");
						dismissProgressDialog();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing when the dialog was never built or is already hidden.
	 */
	public void dismissProgressDialog(){
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	public void hideKeyboard(AppCompatEditText editBox){
		if(editBox == null){
			return;
		}
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editBox.getWindowToken(), 0);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Finds the PIN views, wires focus, key, text and toggle listeners, and sets the initial
	 * visibility. Everything runs in one try block, so a failing lookup skips the remaining
	 * wiring.
	 */
	public void bindViews(){
		try {
			pinFirst = findViewById(R.id.et_pin_first);
			pinSecond = findViewById(R.id.et_pin_second);
			pinThird = findViewById(R.id.et_pin_third);
			pinFourth = findViewById(R.id.et_pin_forth);
			pinInput = findViewById(R.id.et_pin);
			pinErrorText = findViewById(R.id.tv_pin_error);
			pinToggle = findViewById(R.id.toggle_pin);

			// ~~~~~~~~~~~~~~~ PASSWORD CONFIGURED
			pinFirst.setTransformationMethod(new PasswordTransformationMethod());
			pinSecond.setTransformationMethod(new PasswordTransformationMethod());
			pinThird.setTransformationMethod(new PasswordTransformationMethod());
			pinFourth.setTransformationMethod(new PasswordTransformationMethod());
			// ~~~~~~~~~~~~~~~~~~~~~~ PASSWORD CONFIGURED ENDS

			// ~~~~~~~~~~ LISTENERS
			// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~

			// Edit Text
			pinInput.setOnFocusChangeListener(this);
			pinFirst.setOnFocusChangeListener(this);
			pinSecond.setOnFocusChangeListener(this);
			pinThird.setOnFocusChangeListener(this);
			pinFourth.setOnFocusChangeListener(this);

			// On key
			pinInput.setOnKeyListener(this);
			pinFirst.setOnKeyListener(this);
			pinSecond.setOnKeyListener(this);
			pinThird.setOnKeyListener(this);
			pinFourth.setOnKeyListener(this);

			// On text changes
			pinInput.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence string, int start, int before, int count) {
                    setNormalBorder(pinFirst);
                    setNormalBorder(pinSecond);
                    setNormalBorder(pinThird);
                    setNormalBorder(pinFourth);
                    switch (string.length()) {
                    // Four digits complete the code, so the last box is filled and the keyboard is
                    // closed.
                    case 4:
                    	setNormalBorder(pinFourth);
                        pinFourth.setText(String.format("%s", string.charAt(3)));
                        hideKeyboard(pinFourth);
                        break;
                    case 3:
                        setFilledBorder(pinFourth);
                        pinThird.setText(String.format("%s", string.charAt(2)));
                        pinFourth.setText("");
                        break;
                    case 2:
                        setFilledBorder(pinThird);
                        pinSecond.setText(String.format("%s", string.charAt(1)));
                        pinThird.setText("");
                        pinFourth.setText("");
                        break;
                            case 1:
                                setFilledBorder(pinSecond);
                                pinFirst.setText(String.format("%s", string.charAt(0)));
                                pinSecond.setText("");
                                pinThird.setText("");
                                pinFourth.setText("");
                                break;
                            // When the field is empty, pinFirst is emptied and marked as the next
                            // box to fill.
                            case 0:
                                setFilledBorder(pinFirst);
                                pinFirst.setText("");
                                break;
                    }
				}

				@Override
				public void afterTextChanged(Editable s) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
			}); // Text changed

			// Toggle button
			pinToggle.setChecked(true);
			pinFirst.setTransformationMethod(null);
			pinSecond.setTransformationMethod(null);
			pinThird.setTransformationMethod(null);
			pinFourth.setTransformationMethod(null);
			pinToggle.setBackground(DrawableLoader.getInstance().getDrawable(context, R.drawable.ic_pin_visible_24dp));
			pinToggle.setOnClickListener(this::togglePinVisibility);

			// ~~~~~~~~~~~~~~~~~~~~~~~~ LISTENERS END

		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Fills the PIN fields from the last four characters of a message containing "C-plan".
	 */
	public void fillPinFromSms(String receivedText){
		// Only messages containing "C-plan" are used, and the code is taken to be the last four
		// characters after trimming. A text ending in "4821" puts 4, 8, 2 and 1 into the four
		// boxes. The code is not submitted automatically.
		try {
			if (receivedText != null && !(receivedText.contentEquals(""))) {
				String smsText = receivedText.trim();
				if (smsText.contains("C-plan") && !(smsText.contentEquals("")) && !(smsText.contentEquals("null"))) {
					// Setting pinInput fires the watcher at length four, which fills pinFourth and
					// hides the keyboard. The lines that follow set all four boxes directly.
					pinInput.setText(smsText.substring(smsText.length() - 4));
					pinFirst.setText(substringChar(smsText, smsText.length() - 4, smsText.length() - 3));
					pinSecond.setText(substringChar(smsText, smsText.length() - 3, smsText.length() - 2));
					pinThird.setText(substringChar(smsText, smsText.length() - 2, smsText.length() - 1));
					pinFourth.setText(smsText.substring(smsText.length() - 1));
					DebugLog.logError("OTP ", "");
					DebugLog.logError("FIRST : ", substringChar(smsText, smsText.length() - 4, smsText.length() - 3));
					DebugLog.logError("SECOND : ", substringChar(smsText, smsText.length() - 3, smsText.length() - 2));
					DebugLog.logError("THIRD : ", substringChar(smsText, smsText.length() - 2, smsText.length() - 1));
					DebugLog.logError("FORTH : ", smsText.substring(smsText.length() - 1));
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
}
