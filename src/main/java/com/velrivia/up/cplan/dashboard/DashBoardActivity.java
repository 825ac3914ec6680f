/*
 * Shows an admin dashboard of local record counts against a projected village target and lets the
 * user change that target on the server. onCreate binds the views, reads the district name, opens
 * DatabaseHelper and calls refreshCounts. refreshCounts reads row counts for four tables and the
 * "projected_villages" preference, then fills the counters and two percentage bars. The edit
 * button opens a dialog whose input submitVillageCount validates before SubmitVillagesTask sends
 * it with the admin district id. On a success reply the task stores the new count in preferences
 * and calls refreshCounts again; other replies go to a Snackbar.
 */
package com.velrivia.up.cplan.dashboard;

import app.core.AppConstants;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.velrivia.up.cplan.R;

import app.core.BaseActivity;
import app.core.HttpJsonClient;
import app.sync.AppPreferences;
import app.sync.DebugLog;
import app.sync.ViewUtils;

import app.data.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DashBoardActivity.java
 *
 * <p>This dashboard displays village and C-Plan person counts against the projected
 * village count, together with police station and chowki counts.</p>
 */

@SuppressWarnings("deprecation")
public class DashBoardActivity extends BaseActivity {

    /**
     * Kept so lambdas and the inner task can pass the activity as a Context.
     */
    private final Context activityContext = DashBoardActivity.this;
    private String TAG = DashBoardActivity.class.getSimpleName();
    /**
     * Created in onCreate, shown by SubmitVillagesTask.onPreExecute and dismissed in
     * onPostExecute.
     */
    private ProgressDialog progressDialog = null;
    private ProgressBar s10PersonProgress, villageProgress;
    private AppCompatTextView thanaCountText;
    private AppCompatTextView chowkiCountText;
    private AppCompatTextView cPlanCountText;
    private AppCompatTextView villageCountText;
    private AppCompatTextView villagePercentText;
    private AppCompatTextView cPlanPercentText;
    private AppCompatTextView districtNameText;
    private String districtName;
    /**
     * Raw string from preferences, reloaded by each refreshCounts; submitVillageCount compares new
     * input against it to refuse an unchanged value.
     */
    private String projectedVillages;
    private DatabaseHelper dataStore;
    private AppCompatImageView editVillageButton;
    private int villageCount;
    private CoordinatorLayout coordinatorLayout;

    /**
     * Rebuilds every counter from the database and the stored target, where the C-Plan target is
     * ten per projected village. Example: a target of 40 gives 400; with 37 persons and 12
     * villages the texts read "37 / 400" and "12 / 40", the percentages 9.3% and 30.0%, and the
     * bars 9 and 30.
     */
    private void refreshCounts() {
        try {
            villageCount = dataStore.getRowCount("village");
            int cPlanCount = dataStore.getRowCount("CPlanperson");
            int policeStationCount = dataStore.getRowCount("policestation");
            int chowkiCount = dataStore.getRowCount("chowki");
            projectedVillages = AppPreferences.getInstance(activityContext).getString("projected_villages");
            // A null or non-numeric target throws NumberFormatException, caught below, leaving
            // every counter as it was; a target of zero or less skips the whole display block, so
            // the texts keep their layout values.
            int cPlanTarget = Integer.valueOf(projectedVillages) * 10;
            float cPlanPercentage = 0.00f;
            float villagePercentage = 0.00f;
            if (cPlanTarget > 0) {
                cPlanCountText.setText(String.format(Locale.getDefault(), "%d / %d", cPlanCount, cPlanTarget));
                villageCountText.setText(String.format(Locale.getDefault(), "%d / %d", villageCount, Integer.valueOf(projectedVillages)));
                cPlanPercentage = percentOf(cPlanCount, cPlanTarget);
                villagePercentage = percentOf(villageCount, Integer.valueOf(projectedVillages));
                // Counts above the target give a percentage over 100, which the bar clamps at full
                // while the text shows the real figure; ProgressBar's default max is already 100,
                // so setting progress before setMax does not clip it.
                if (cPlanPercentage > 0) {
                    s10PersonProgress.setProgress(Math.round(cPlanPercentage));
                    s10PersonProgress.setMax(100);
                    s10PersonProgress.setEnabled(false);
                    // %s prints the float's toString, so the one decimal place from roundTo shows
                    // as, for example, "9.3%", while the zero branch prints "0%" with no decimal.
                    cPlanPercentText.setText(String.format("%s%%", cPlanPercentage));
                } else {
                    cPlanPercentText.setText(String.format("%s%%", 0));
                    s10PersonProgress.setProgress(0);
                }
                if (villagePercentage > 0) {
                    villagePercentText.setText(String.format("%s%%", villagePercentage));
                    villageProgress.setClickable(false);
                    villageProgress.setFocusable(false);
                    villageProgress.setProgress(Math.round(villagePercentage));
                    villageProgress.setMax(100);
                    villageProgress.setEnabled(false);
                } else {
                    villagePercentText.setText(String.format("%s%%", 0));
                    villageProgress.setProgress(0);
                }
                // Display the police station count
                thanaCountText.setText(String.valueOf(policeStationCount));
                // Display the chowki station count
                chowkiCountText.setText(String.valueOf(chowkiCount));
                districtNameText.setText(districtName);
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * Percentage to one decimal: 37 of 400 gives 3700 / 400 = 9.25, rounded to 9.3. The caller
     * only calls this with total > 0; count * 100 is int arithmetic and overflows for counts above
     * about 21 million.
     */
    private float percentOf(int count, int total) {
        return (float) roundTo((double) (count * 100) / total, 1);
    }

    /**
     * Rounds half up by scaling: with one place the modifier is 10, so 9.25 becomes round(92.5) =
     * 93, then 93 / 10 = 9.3. A negative number of places is rejected.
     */
    private static double roundTo(double v, int noOfDecimalPlace) {
        if (noOfDecimalPlace < 0) {
            throw new IllegalArgumentException();
        } else {
            long modifier = (long) Math.pow(10.0D, noOfDecimalPlace);
            return (double) Math.round(v * modifier) / modifier;
        }
    }

    /**
     * Looks up every view except cPlanCountText, which onCreate binds afterwards; the edit
     * button's visibility is set only here, from the network state when the activity is created.
     */
    private void bindViews() {
        try {
            districtNameText = findViewById(R.id.display_district_name);
            coordinatorLayout = findViewById(R.id.mainLayout);
            villageProgress = findViewById(R.id.villagePro);
            cPlanPercentText = findViewById(R.id.showPerCPlan);
            villagePercentText = findViewById(R.id.showPerVillage);
            s10PersonProgress = findViewById(R.id.s10PersonPro);
            villageCountText = findViewById(R.id.VillageShow);
            thanaCountText = findViewById(R.id.showCountThana);
            chowkiCountText = findViewById(R.id.showCountChowki);
            editVillageButton = findViewById(R.id.editVillageShow);
            if (isNetworkAvailable()) {
                editVillageButton.setVisibility(View.VISIBLE);
            } else {
                editVillageButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.village_projected_activity);
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            progressDialog = new ProgressDialog(this);
            bindViews();
            // Read before refreshCounts, which writes it into districtNameText.
            this.districtName = AppPreferences.getInstance(this.activityContext)
                    .getString("district_name");
            this.dataStore = new DatabaseHelper(this);
            // Must be bound before refreshCounts writes to it; otherwise the resulting
            // NullPointerException escapes refreshCounts' NumberFormatException handler and lands
            // in the catch here, skipping the click listener below.
            this.cPlanCountText = findViewById(R.id.showCountCPlan);
            refreshCounts();
            // If any earlier step throws, this listener is never set and the edit button does
            // nothing.
            this.editVillageButton.setOnClickListener(v -> onEditVillageClicked(v));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles click on the edit button by showing the village count dialog.
     */
    private void onEditVillageClicked(View view) {
        showEditVillageDialog();
    }

    private void onApplyClicked(EditText countInput, Dialog dialog, View v) {
        submitVillageCount(countInput, dialog);
    }

    private static void onCancelClicked(Dialog dialog, View v) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Show Dialog for updating village count.
     */
    private void showEditVillageDialog() {
        // The back key closes the dialog, but touches outside it do not.
        try {
            Dialog dialog = new Dialog(activityContext, R.style.DialogTheme);
            if (dialog.getWindow() != null) {
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationUp;
            }
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_village);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            // Display edit text
            EditText etVillageCount = dialog.findViewById(R.id.etVilage1);
            // Prefills the current target and places the cursor at its end; a null target shows as
            // the text "null".
            etVillageCount.setText(String.valueOf(projectedVillages));
            etVillageCount.setSelection(String.valueOf(projectedVillages).length());

            Button btnCancel = dialog.findViewById(R.id.btn_cancel);
            Button btnOk = dialog.findViewById(R.id.btn_apply);
            btnOk.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.VISIBLE);

            // display message
            AppCompatTextView message = dialog.findViewById(R.id.messageid);
            message.setText(districtName + " " +
                    getResources().getString(R.string.showVillageCount));
            // Apply does not close the dialog itself; submitVillageCount dismisses it only when
            // the input passes every check, so error messages stay visible on the field.
            btnOk.setOnClickListener(v -> onApplyClicked(etVillageCount, dialog, v));

            btnCancel.setOnClickListener(v -> onCancelClicked(dialog, v));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Validates and submits the entered village count.
     */
    private void submitVillageCount(EditText countInput, Dialog dialog) {
        // Checks run in order: empty, not above zero, above 3000, equal to the current target; the
        // first failure sets an error on the field and nothing is sent. Example: with a stored
        // target of "40", input "40" is refused as unchanged and "45" is sent. Non-numeric input
        // such as "4a" makes parseInt throw NumberFormatException, which is caught below with no
        // message shown.
        try {
            String projectedVillages = countInput.getText().toString();
            countInput.setError(null);
            if (projectedVillages.isEmpty()) {
                countInput.setError("\u0915\u0943\u092a\u092f\u093e \u0917\u093e\u0902\u0935/\u092e\u0939\u094b\u0932\u093e \u0938\u0902\u0916\u094d\u092f\u093e \u092d\u0930\u0947!");
            } else if (Integer.parseInt(projectedVillages) <= 0) {
                countInput.setError("\u0917\u093e\u0902\u0935/\u092e\u0939\u094b\u0932\u093e \u0938\u0902\u0916\u094d\u092f\u093e 0 \u0938\u0947 \u091c\u094d\u092f\u093e\u0926\u093e \u0939\u094b\u0928\u0940 \u091a\u093e\u0939\u093f\u090f \u0915\u0943\u092a\u092f\u093e \u092b\u093f\u0930\u0938\u0947 \u0917\u093e\u0902\u0935/\u092e\u0939\u094b\u0932\u093e \u0938\u0902\u0916\u094d\u092f\u093e \u092d\u0930\u0947!");
            } else if (Integer.parseInt(projectedVillages) > 3000) {
                countInput.setError("\u0917\u093e\u0902\u0935/\u092e\u0939\u094b\u0932\u093e \u0938\u0902\u0916\u094d\u092f\u093e 3000 \u0938\u0947 \u0915\u092e \u0939\u094b\u0928\u0940 \u091a\u093e\u0939\u093f\u090f \u0915\u0943\u092a\u092f\u093e \u092b\u093f\u0930\u0938\u0947 \u0917\u093e\u0902\u0935/\u092e\u0939\u094b\u0932\u093e \u0938\u0902\u0916\u094d\u092f\u093e \u092d\u0930\u0947!");
            } else if (this.projectedVillages.equals(projectedVillages)) {
                countInput.setError("\u092f\u0947 \u0917\u093e\u0902\u0935/\u092e\u0939\u094b\u0932\u093e \u0915\u0940 \u0938\u0902\u0916\u094d\u092f\u093e \u092a\u0939\u0932\u0947 \u0938\u0947 \u0939\u0940 \u0926\u0930\u094d\u091c \u0939\u0947!");
            } else {
                countInput.setError(null);
                DebugLog.logError(TAG, "initSubmitData: " + projectedVillages);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The URL and the new count are passed in this order; doInBackground reads them by
                // index.
                new SubmitVillagesTask().execute(AppConstants.apiBase + "projected_villages.php", projectedVillages);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the request off the main thread, then updates preferences and views on it.
     * submittedCount carries the input from doInBackground to onPostExecute, and the inner class
     * reaches the activity's views and progressDialog through its implicit reference.
     */
    @SuppressLint("StaticFieldLeak")
    private class SubmitVillagesTask extends AsyncTask<String, String, String> {
        String submittedCount;
        HttpJsonClient apiClient;

        public SubmitVillagesTask() {
            apiClient = new HttpJsonClient();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                String url = strings[0];
                this.submittedCount = strings[1];
                // Sent as distid alongside projected_villages in a GET request.
                String districtId = AppPreferences.getInstance(activityContext).getString("admindistrictid");
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("projected_villages", String.valueOf(submittedCount)));
                params.add(new BasicNameValuePair("distid", String.valueOf(districtId)));
                //send json request
                JSONObject json = apiClient.requestJson(url, "GET", params);
                // A null reply falls through to the final return null.
                if (json != null) {
                    try {
                        String success = json.getString("success");
                        // Every reply is passed on, so onPostExecute can show a refusal's message;
                        // no reply, an error or an exception yields null, treated as a failure.
                        if (success.equalsIgnoreCase("true")) {
                            Log.d("OTP Response msg >>> ", "" + success);
                            return json.toString();
                        }
                        return json.toString();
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
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // A parseable reply whose success is "true", ignoring case, saves the count,
                // redraws the counters and shows a toast. Any other parseable reply shows its
                // "message" field, an unparseable string is shown as it came, and null or empty
                // shows a retry message.
                if (s != null && !s.isEmpty()) {
                    if (isValidJson(s)) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String success = jsonObject.getString("success");
                            if (success.equalsIgnoreCase("true")) {
                                // Written before refreshCounts because refreshCounts reads the
                                // target back from preferences; swapping the two would redraw with
                                // the old value.
                                AppPreferences.getInstance(DashBoardActivity.this)
                                        .putString("projected_villages", submittedCount);
                                refreshCounts();
                                ViewUtils.showStyledToast(activityContext, "\u0917\u093e\u0902\u0935/\u092e\u0939\u094b\u0932\u093e \u0915\u0940 \u0938\u0902\u0916\u094d\u092f\u093e \u0938\u092b\u0932\u0924\u093e \u092a\u0942\u0930\u094d\u0935\u0915 \u0905\u092a\u0921\u0947\u091f \u0915\u0930 \u0926\u093f \u092f\u0940 \u0939\u0947");
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            } else {
                                Snackbar snackbar = Snackbar.make(coordinatorLayout, jsonObject.getString("message"), Snackbar.LENGTH_LONG);
                                snackbar.setActionTextColor(Color.GREEN);
                                snackbar.show();
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Snackbar snackbar = Snackbar.make(coordinatorLayout, s, Snackbar.LENGTH_LONG);
                        snackbar.setActionTextColor(Color.GREEN);
                        snackbar.show();
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                } else {
                    Snackbar snackbar = Snackbar.make(coordinatorLayout, "   कृपया पुन: प्रयास करें  ", Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(Color.GREEN);
                    snackbar.show();
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Cancelable so the user can close the wait dialog with back; that does not cancel
                // the task, whose result is still applied.
                progressDialog.setMessage("कृपया प्रतीक्षा करें....");
                progressDialog.setCancelable(true);
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
