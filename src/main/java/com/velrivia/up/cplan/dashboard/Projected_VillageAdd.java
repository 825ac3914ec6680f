/*
 * Collects a projected village/mohalla count from the admin, checks that it lies between 1 and
 * 3000, and posts it with the stored admin district id to the server on a background task.
 * onCreate builds the progress dialog, shows the district name in a message, resets the
 * "villageCount" preference to false and wires the submit button. When the response's "success"
 * field is "true", the task stores the flags and the count, then reopens the admin home screen as
 * a fresh task. Otherwise a Snackbar offers a retry, which re-clicks submit.
 */
package com.velrivia.up.cplan.dashboard;

import app.core.AppConstants;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.Window;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.velrivia.up.cplan.R;
import com.velrivia.up.cplan.admin.Home_Admin_Activity;

import app.core.BaseActivity;
import app.core.HttpJsonClient;
import app.sync.AppPreferences;
import app.sync.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Projected_VillageAdd extends BaseActivity implements View.OnClickListener {
	private static final String TAG = Projected_VillageAdd.class.getSimpleName();
	/**
	 * Holds the activity itself so that preference, inflation and dialog calls, including those
	 * made from the inner task, use the activity context.
	 */
	private final Context context = this;
	private ConstraintLayout rootLayout;
	private Dialog progressDialog;
	private TextInputEditText countInput;
	private TextInputLayout countInputLayout;
	private AppCompatButton submitButton;

	/*_________________________Start_Dialog_________________________*/
	private void showProgressDialog() {
		try {
			if (progressDialog != null && !progressDialog.isShowing()) {
				progressDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initViews() {
		countInput = findViewById(R.id.countEdittext);
		countInputLayout = findViewById(R.id.countInputText);
		submitButton = findViewById(R.id.submit_btn);
		// The activity is the click listener, and onClick picks the action by view id.
		submitButton.setOnClickListener(this);
	}

	private void hideProgressDialog() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void createProgressDialog() {
		try {
			// Inflated with no parent because the Dialog provides its own window; the lint warning
			// about a null parent is suppressed for that reason.
			@SuppressLint("InflateParams") View v = View.inflate(context, R.layout.processdialog, null);
			if (v != null) {
				progressDialog = new Dialog(this, android.R.style.Theme_NoTitleBar);
				progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				progressDialog.setContentView(v);
				if (progressDialog.getWindow() != null) {
					progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				}
				// The back key and outside touches cannot close the dialog, so it stays up until
				// hideProgressDialog runs, either on a failure path or in onPause.
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void submitVillageCount() {
		// requireNonNull throws if the field has no Editable, rather than treating it as empty.
		String projectedVillageCount = Objects.requireNonNull(countInput.getText()).toString();
		// Clears any error on the layout; the validation messages below are set on the edit text
		// itself.
		countInputLayout.setError(null);
		if (projectedVillageCount.isEmpty()) {
			countInput.setError("कृपया गांव/महोला संख्या भरे!");
		} else if (Integer.parseInt(projectedVillageCount) <= 0) {
			countInput.setError("गांव/महोला संख्या 0 से ज्यादा होनी चाहिए कृपया फिरसे गांव/महोला संख्या भरे!");
		} else if (Integer.parseInt(projectedVillageCount) > 3000) {
			countInput.setError("गांव/महोला संख्या 3000 से कम होनी चाहिए कृपया फिरसे गांव/महोला संख्या भरे!");
		} else {
			countInputLayout.setError(null);
			DebugLog.logError(TAG,"initSubmitData: " + projectedVillageCount);
			// The URL and the count reach doInBackground as strings[0] and strings[1]; each submit
			// creates a new task because an AsyncTask runs only once.
			new SubmitVillageTask().execute(AppConstants.apiBase + "projected_villages.php", projectedVillageCount);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.submit_btn:
				submitVillageCount();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expection_village_add);
		if (getSupportActionBar() != null) getSupportActionBar().hide();
		rootLayout = findViewById(R.id.main_layouts);
		createProgressDialog();
		String districtName = AppPreferences.getInstance(context).getString("district_name");
		AppCompatTextView messageShow = findViewById(R.id.messageShow);
		messageShow.setText(String.format("%s %s", districtName,getResources().getString(R.string.showVillageCount)));
		// Cleared on every creation and set to true only after a successful submit, so the flag
		// reflects whether a count was saved.
		AppPreferences.getInstance(this).putBoolean("villageCount", false);
		initViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Also covers the success path, because onPostExecute starts the home activity without
		// hiding the dialog, and leaving this screen triggers onPause.
		hideProgressDialog();
	}

	/**
	 * An inner, non-static task keeps a reference to the activity so it can reach its fields and
	 * dialog; the lint warning about a leak is suppressed.
	 */
	@SuppressLint("StaticFieldLeak")
	private class SubmitVillageTask extends AsyncTask<String, String, String> {
		/**
		 * Kept from doInBackground so that onPostExecute can save the submitted count to
		 * preferences.
		 */
		private String projectedVillageCount;
		HttpJsonClient httpClient = new HttpJsonClient();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected String doInBackground(String... strings) {
			String postUrl = strings[0];
			projectedVillageCount = strings[1];
			String districtId = AppPreferences.getInstance(context).getString("admindistrictid");
			List<NameValuePair> formparams = new ArrayList<>();
			formparams.add(new BasicNameValuePair("projected_villages", String.valueOf(projectedVillageCount)));
			formparams.add(new BasicNameValuePair("distid", String.valueOf(districtId)));
			// Sends the count and district id as name-value pairs through HttpJsonClient with the
			// method "GET".
			JSONObject jsonObject = httpClient.requestJson(postUrl, "GET", formparams);
			if (jsonObject != null) {
				try {
					String success = jsonObject.getString("success");
					// Returns the serialized JSON only when "success" equals "true", ignoring
					// case. Any other value, a missing key (JSONException) or a null response
					// returns null, and onPostExecute then shows the generic retry message.
					if (success.equalsIgnoreCase("true")) {
						Log.d("OTP Response msg >>> ", "" + success);
						return jsonObject.toString();
					} else return null;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			// A null or empty result falls through to the generic "please try again" Snackbar.
			if (s != null && !s.isEmpty()) {
				if (isValidJson(s)) {
					try {
						JSONObject jsonObject = new JSONObject(s);
						String success = jsonObject.getString("success");
						if (success.equalsIgnoreCase("true")) {
							// On success it sets the sync check, the admin flag and
							// villageCount=true, and saves the count as the string the user
							// entered.
							AppPreferences.getInstance(context).setSyncCheck( true);
							AppPreferences.getInstance(context).putFlag("admin", true);
							AppPreferences.getInstance(Projected_VillageAdd.this).putBoolean("villageCount", true);
							AppPreferences.getInstance(Projected_VillageAdd.this).putString("projected_villages", projectedVillageCount);
							Intent intent = new Intent(Projected_VillageAdd.this, Home_Admin_Activity.class);
							intent.putExtra("dataSync", "true");
							// NEW_TASK together with CLEAR_TASK clears the back stack, so pressing
							// back from the admin home does not return to this screen; the
							// "dataSync" extra is passed as "true".
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							startActivity(intent);
						} else {
							// Shows the server's "message" text; getString throws JSONException if
							// the key is missing, and that exception is only printed.
							Snackbar snackbar = Snackbar.make(rootLayout, jsonObject.getString("message"), Snackbar.LENGTH_LONG);
							snackbar.setAction("  पुन: प्रयास ",view -> retryAfterFailure (snackbar, view));
							snackbar.setActionTextColor(Color.GREEN);
							snackbar.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// Text that is not JSON is shown as it is in the Snackbar.
					Snackbar snackbar = Snackbar.make(rootLayout, s, Snackbar.LENGTH_LONG);
					snackbar.setAction("  पुन: प्रयास ", view -> retryAfterError(snackbar, view));
					snackbar.setActionTextColor(Color.GREEN);
					snackbar.show();
					hideProgressDialog();
				}
			} else {
				Snackbar snackbar = Snackbar.make(rootLayout, "   कृपया पुन: प्रयास करें  ", Snackbar.LENGTH_LONG);
				snackbar.setAction("  पुन: प्रयास ", view -> retryAfterEmptyResponse(snackbar, view));
				snackbar.setActionTextColor(Color.GREEN);
				snackbar.show();
				hideProgressDialog();
			}
		}

		/**
		 * Each retry handler dismisses its Snackbar and clicks submit, which re-reads and
		 * re-validates the current input before a new task starts.
		 */
		private void retryAfterEmptyResponse(Snackbar snackbar, View view) {
			snackbar.dismiss();
			submitButton.performClick();
		}

		private void retryAfterError(Snackbar snackbar, View view) {
			snackbar.dismiss();
			submitButton.performClick();
		}

		private void retryAfterFailure(Snackbar snackbar, View view) {
			snackbar.dismiss();
			submitButton.performClick();
		}
	}
}
