/*
 * Lets an admin add and delete chowki records for one police station named in the launching
 * intent's extras. Adding runs from a text dialog, where the input is split on commas, to a
 * numbered confirmation. It then either uploads straight to the server, runs a full sync and then
 * uploads, or saves locally when there is no network. Deleting loads the station's rows that are
 * not flagged deleted into a searchable list dialog, asks for confirmation, and picks a server
 * delete, a sync followed by a delete, or a local delete by the same network and sync test. The
 * fields chowkiNames, alertDialog, listDialog and progressDialog carry state between these dialog
 * and network steps.
 */
package com.velrivia.up.cplan.admin;

import app.core.AppConstants;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrivia.up.cplan.R;

import app.adapter.DistrictAdapter;
import app.api.ApiCredentials;
import app.core.BaseActivity;
import app.core.HttpJsonClient;
import app.core.LocalDataStore;
import app.data.DatabaseHelper;
import app.model.Chowki;
import app.sync.AppPreferences;
import app.sync.DateTimeHelper;
import app.sync.DebugLog;
import app.sync.OfflineDataImporter;
import app.sync.RecyclerTapListener;
import app.sync.SyncStatusHolder;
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

/**
 * Expects PoliceStationId and PoliceStationName extras; both values are copied onto every chowki
 * this screen saves and sent or used in each query for the station.
 */
public class Add_Chowki extends BaseActivity {

    DatabaseHelper database;

    /**
     * chowkiRepository saves and reads Chowki objects, while database answers condition queries
     * and performs deletes; both are built in onCreate before any button can be tapped.
     */
    LocalDataStore chowkiRepository;
    /**
     * Activity-level dialog created once in onCreate; the two JSON handlers only retitle and show
     * it. Each AsyncTask below keeps a separate dialog of its own.
     */
    ProgressDialog progressDialog;
    String policeStationId;
    String policeStationName;
    Context context = this;
    AlertDialog alertDialog = null;
    /**
     * Set by onAddDialogConfirm, trimmed in place by showUploadConfirm, then read by addChowkis
     * and uploadChowkis, so it must be filled before either of those runs.
     */
    String[] chowkiNames = null;
    Dialog listDialog;
    /**
     * Backs the list dialog's adapter; onChowkiClicked reads it by the tapped position, so it is
     * cleared and refilled on each loadChowkis call.
     */
    ArrayList<Chowki> chowkiList = new ArrayList<>();
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_chowki);
        try {
            // Applied to getSupportActionBar() only when it is not null.
            if (getSupportActionBar() != null) getSupportActionBar().hide();
            // Each extra must be present and non-empty, otherwise onBackPressed calls finish().
            // finish() does not return from onCreate, so the stores, dialog and listeners below
            // are still set up in that case.
            if (getIntent().getExtras() != null) {
                Bundle bundle = getIntent().getExtras();
                if (bundle.containsKey("PoliceStationId")) {
                    policeStationId = bundle.getString("PoliceStationId");
                    if (policeStationId == null || policeStationId.contentEquals("")) {
                        onBackPressed();
                    }
                } else {
                    onBackPressed();
                }
                if (bundle.containsKey("PoliceStationName")) {
                    policeStationName = bundle.getString("PoliceStationName");
                    if (policeStationName == null || policeStationName.contentEquals("")) {
                        onBackPressed();
                    }
                } else {
                    onBackPressed();
                }
            }
            chowkiRepository = new LocalDataStore(this);
            database = new DatabaseHelper(this);
            // Indeterminate, with no fixed title; the upload and delete handlers set the title and
            // message each time they start.
            progressDialog = new ProgressDialog(this, R.style.MyAlertDialogStyle2);
            progressDialog.setIcon(R.drawable.network_error);
            progressDialog.setIndeterminate(true);
            findViewById(R.id.add_chowki).setOnClickListener(this::onAddClicked);
            findViewById(R.id.delete_chowki).setOnClickListener(this::onDeleteClicked);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void onAddClicked(View view) {
        showAddChowkiDialog();
    }

    private void onDeleteClicked(View view) {
        loadChowkis();
    }

    private void showAddChowkiDialog() {
        try {
            Dialog dialog = new Dialog(context, R.style.DialogTheme);
            if (null != dialog.getWindow()) {
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationUp;
            }
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.settings_chowki_add_dialog_view);
            dialog.setCancelable(true);
            // Back closes the add dialog, but a tap outside does not.
            dialog.setCanceledOnTouchOutside(false);

            TextView error = dialog.findViewById(R.id.error);
            AppCompatButton add = dialog.findViewById(R.id.ok);
            AppCompatButton cancel = dialog.findViewById(R.id.cancel);
            error.setVisibility(View.GONE);

            TextView title = dialog.findViewById(R.id.tv_dialog_title);
            title.setText(" \u0928\u090f \u091a\u094c\u0915\u0940/\u0939\u0932\u094d\u0915\u093e \u091c\u094b\u095c\u0947\u0902 ");

            AppCompatEditText chowkiNameEditText = dialog.findViewById(R.id.add_district_ev);
            dialog.show();
            // The listeners capture this dialog's own error view and edit text, so each new add
            // dialog checks only its own input.
            add.setOnClickListener(v -> onAddDialogConfirm(chowkiNameEditText, error, dialog, v));
            cancel.setOnClickListener(v -> dismissDialog(dialog, v));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void onAddDialogConfirm(AppCompatEditText chowkiNameEditText, TextView error, Dialog dialog, View v) {
        BaseActivity.hideKeyboard(this);
        // Only the empty string is rejected here; spaces and blank names between commas pass on
        // and are trimmed later in showUploadConfirm.
        String chowkiName = Objects.requireNonNull(chowkiNameEditText.getText()).toString();
        if (chowkiName.isEmpty()) {
            error.setVisibility(View.VISIBLE);
        } else {
            error.setVisibility(View.INVISIBLE);
            // String.split drops trailing empty parts, so "Alpha, Beta," gives ["Alpha", " Beta"]
            // and an input of only "," gives an empty array, which showUploadConfirm rejects with
            // a toast.
            chowkiNames = chowkiName.split(",");
            showUploadConfirm(chowkiNames);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
    /**
     * Static because it only closes the dialog it is given; the view argument is unused.
     */
    private static void dismissDialog(Dialog dialog, View v) {
        if (dialog.isShowing()) dialog.dismiss();
    }

    /**
     * Offline path. It saves each name that chowkiMissing allows, then shows one toast for the
     * names it rejected and one for the names it saved. Names are joined with " , " and the commas
     * are then turned into line breaks, so each name sits on its own line.
     */
    private void addChowkis() {
        try {
            ArrayList<String> existingChowkis = new ArrayList<>();
            ArrayList<String> addedChowkis = new ArrayList<>();
            // Each name is checked and saved on its own, so one name failing the check does not
            // stop the others. A name is counted as added even if saveChowki swallowed an
            // exception.
            for (String chowkiName : chowkiNames) {
                if (chowkiMissing(chowkiName)) {
                    saveChowki(chowkiName);
                    addedChowkis.add(chowkiName);

                } else {
                    existingChowkis.add(chowkiName);
                }
            }

            if (existingChowkis.size() > 0) {
                // Worked example: rejected ["A", "B"] joins to "A , B", and replacing commas gives
                // "A \n B" before the message line.
                String joinedNames = TextUtils.join(" , ", existingChowkis);
                ViewUtils.showStyledToast(context, joinedNames.replace(",", "\n") + "\n" + "यह चौकी/हल्का पहले से मौजूद है");
            }
            if (addedChowkis.size() > 0) {
                String joinedNames = TextUtils.join(" , ", addedChowkis);

                ViewUtils.showStyledToast(context, joinedNames.replace(",", "\n") + "\n" + " \u091a\u094c\u0915\u0940/\u0939\u0932\u094d\u0915\u093e \u0915\u094b \u0938\u092b\u0932\u0924\u093e\u092a\u0942\u0930\u094d\u0935\u0915 \u091c\u094b\u0921\u093c\u093e \u0917\u092f\u093e");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Callers save the chowki only when this returns true.
    private boolean chowkiMissing(String chowkiName) {
        boolean missing = false;
        if (chowkiName != null) {
            missing = database.isRecordMissing("chowki", "chowki_name = '" + chowkiName.replace("'", "''") + "' and police_station_id = '" + quoteLiteral(policeStationId) + "' and IsDeleted = 0");
        }
        return missing;
    }

    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. "Ram's"
     * becomes "Ram''s"; null stays null.
     */
    private static String quoteLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
    /**
     * Offline save: the id comes from DateTimeHelper.generateDeviceId rather than from the server,
     * and the row gets IsSync "true". Rows saved from a server response get "false" instead.
     */
    private void saveChowki(String chowkiName) {
        try {
            Chowki newChowki = new Chowki();
            newChowki.setId(DateTimeHelper.getInstance().generateDeviceId(context));
            newChowki.setName(chowkiName);
            newChowki.setDeleted(false);
            newChowki.setIsSync("true");
            newChowki.setPoliceStationId(policeStationId);
            newChowki.setPoliceStationName(policeStationName);
            chowkiRepository.saveChowki(newChowki);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The task does its network work on a background thread; an exception thrown while starting it
     * is only printed.
     */
    private void startSyncAndUpload() {
        try {
            new SyncAndUploadTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startSyncAndDelete(Chowki chowki) {
        try {
            new SyncAndDeleteTask(chowki).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @SuppressLint("StaticFieldLeak")
    public class SyncAndUploadTask extends AsyncTask<String, Integer, Boolean> {
        HttpJsonClient syncClient = new HttpJsonClient();
        /**
         * Shadows the activity's progressDialog; this one is created in onPreExecute and handed to
         * importSyncResponse, while uploadChowkis later uses the activity's dialog.
         */
        private ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(String... params) {

            List<NameValuePair> directNameValuePairs = new ArrayList<>();
            // With no stored district id the POST is still sent, but with an empty parameter list.
            String oldDistrictId = AppPreferences.getInstance(Add_Chowki.this.context).getString("admindistrictid");
            DebugLog.logError("OLD USER DISTRICT ID ", "" + oldDistrictId);

            if (oldDistrictId != null && !oldDistrictId.contentEquals("")) {
                directNameValuePairs.add(new BasicNameValuePair("jsonarray", OfflineDataImporter.getInstance().collectUnsyncedData(context).toString()));

                directNameValuePairs.add(new BasicNameValuePair("distid", oldDistrictId));
            }

            // A null reply, such as a failed request, makes the task return false, which leads to
            // the retry toast.
            JSONObject result = syncClient.requestJson(AppConstants.apiBase + "syncWithAdmin.php", "POST", directNameValuePairs);

            if (result != null) {
                return OfflineDataImporter.getInstance().importSyncResponse(progressDialog, Add_Chowki.this, result);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // The upload is attempted only when importSyncResponse reported success.
            if (Boolean.TRUE.equals(result)) {
                try {
                    // Runs on the UI thread after the sync, reading the chowkiNames already
                    // trimmed by showUploadConfirm.
                    uploadChowkis();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ViewUtils.showStyledToast(context, "   कृपया पुन: प्रयास करें  ");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = createSyncProgressDialog();
            progressDialog.show();
        }
    }
    @SuppressLint("StaticFieldLeak")
    public class SyncAndDeleteTask extends AsyncTask<String, Integer, Boolean> {
        HttpJsonClient syncClient = new HttpJsonClient();
        private ProgressDialog progressDialog;
        Chowki chowki;
        SyncAndDeleteTask(Chowki chowki) {
            this.chowki = chowki;
        }
        @Override
        protected Boolean doInBackground(String... params) {

            List<NameValuePair> directNameValuePairs = new ArrayList<>();
            String oldDistrictId = AppPreferences.getInstance(Add_Chowki.this.context).getString("admindistrictid");
            DebugLog.logError("OLD USER DISTRICT ID ", "" + oldDistrictId);

            if (oldDistrictId != null && !oldDistrictId.contentEquals("")) {
                directNameValuePairs.add(new BasicNameValuePair("jsonarray", OfflineDataImporter.getInstance().collectUnsyncedData(context).toString()));

                directNameValuePairs.add(new BasicNameValuePair("distid", oldDistrictId));
            }

            JSONObject result = syncClient.requestJson(AppConstants.apiBase + "syncWithAdmin.php", "POST", directNameValuePairs);

            if (result != null) {
                return OfflineDataImporter.getInstance().importSyncResponse(progressDialog, Add_Chowki.this, result);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Auto-unboxes the result; doInBackground returns either false or importSyncResponse's
            // value.
            if (result) {
                deleteChowkiOnServer(chowki);
            } else {
                ViewUtils.showStyledToast(context, "   कृपया पुन: प्रयास करें  ");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = createSyncProgressDialog();
            progressDialog.show();
        }
    }

    /**
     * data is the same array as chowkiNames, so trimming here changes what is later uploaded or
     * saved. Example: [" A", "B "] shows "1. A\n2. B\n".
     */
    private void showUploadConfirm(String[] data) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogMaterialStyle);
            View confirmView = getLayoutInflater().inflate(R.layout.settings_district_upload_confirm_dialog,
                    null);
            AppCompatButton saveButton = confirmView.findViewById(R.id.ok);
            AppCompatButton cancelButton = confirmView.findViewById(R.id.cancel);
            alertDialogBuilder.setView(confirmView);
            alertDialogBuilder.setIcon(R.drawable.network_error);
            alertDialogBuilder.setTitle(primaryBoldText("\u0915\u094d\u092f\u093e \u0906\u092a \u0907\u0928 \u091a\u094c\u0915\u0940/\u0939\u0932\u094d\u0915\u093e \u0915\u094b \u091c\u094b\u0921\u093c\u0928\u093e \u091a\u093e\u0939\u0924\u0947 \u0939\u0948\u0902?"));
            AppCompatTextView namesView = confirmView.findViewById(R.id.show_districts);
            StringBuilder names = new StringBuilder();
            for (int i = 0; i < data.length; i++) {
                data[i] = data[i].trim();
                names.append((i + 1)).append(". ").append(data[i]).append("\n");
            }
            namesView.setText(names.toString());
            saveButton.setOnClickListener(this::onUploadConfirmed);
            cancelButton.setOnClickListener(this::onUploadCancelled);


            // The text is empty only when data has no elements, such as after the input ","; the
            // earlier confirm dialog is closed, and a toast is shown instead of a new one.
            if (names.toString().contentEquals("")) {
                if (alertDialog != null && alertDialog.isShowing()) alertDialog.dismiss();
                ViewUtils.showStyledToast(context, " कृपया प्रॉपर चौकी/हल्का दर्ज  करे!");
            } else {
                alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the confirmation first, then online and synced uploads at once, online but unsynced
     * syncs first, and offline saves the names locally.
     */
    private void onUploadConfirmed(View view) {
        try {
            alertDialog.dismiss();
            if (isNetworkAvailable()) {
                if (database.isSynced()) {
                    uploadChowkis();
                } else {
                    startSyncAndUpload();
                }
            } else {
                addChowkis();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Only closes the dialog; chowkiNames keeps its values until the next confirmed entry replaces
     * them.
     */
    private void onUploadCancelled(View view) {
        alertDialog.dismiss();
    }

    /**
     * Sends every pending name as one JSON array plus the station id. Names the server creates are
     * stored locally with its ids, and names it reports as existing are listed in a toast.
     */
    private void uploadChowkis() {
        try {
            JSONArray data = new JSONArray();
            for (String item : chowkiNames) {
                data.put(item);
            }
            RequestParams params = new RequestParams();
            params.put("keyarray", data);
            params.put("policestationid", policeStationId);
            Log.d("TAG", "sending:" + data + " " + policeStationId);

            AsyncHttpClient client = new AsyncHttpClient();
            // Basic auth credentials come from the ApiCredentials singleton on each call.
            client.setBasicAuth(ApiCredentials.getInstance().getUsername(), ApiCredentials.getInstance().getPassword());
            client.post(AppConstants.apiBase + "createChowki.php", params, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    // Reuses the activity dialog, so the upload and delete requests show their
                    // progress in the same window.
                    progressDialog.setTitle(" \u091a\u094c\u0915\u0940/\u0939\u0932\u094d\u0915\u093e \u0915\u094b \u091c\u094b\u0921\u093c\u093e \u091c\u093e \u0930\u0939\u093e \u0939\u0948| \u0915\u0943\u092a\u092f\u093e \u092a\u094d\u0930\u0924\u0940\u0915\u094d\u0937\u093e \u0915\u0930\u0947\u0902....");
                    progressDialog.setMessage(greenBoldText("कृपया प्रतीक्षा करें...."));
                    progressDialog.setCancelable(true);
                    progressDialog.show();
                }

                @Override
                public void onSuccess(int i, Header[] headers, JSONObject response) {
                    super.onSuccess(i, headers, response);
                    try {

                        // success is compared as the string "true"; a reply without a success key
                        // throws JSONException, which is caught below.
                        if (response.getString("success").equals("true")) {
                            // Expected shape: an object "exists" holding its own "exists" flag as
                            // "true" and an array "existValue" of names already on the server.
                            if (response.has("exists")) {
                                if (!response.isNull("exists")) {
                                    if (response.has("exists")) {
                                        JSONObject availableObject = response.getJSONObject("exists");
                                        if (availableObject.getString("exists").contentEquals("true")) {
                                            if (availableObject.has("existValue")) {
                                                JSONArray existingNames = availableObject.getJSONArray("existValue");
                                                if (existingNames != null) {
                                                    if (existingNames.length() > 0) {
                                                        chowkiRepository.showResponseToast(Add_Chowki.this , existingNames," यह चौकी/हल्का पहले से मौजूद है");
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Each entry of "chowki" needs "id" and "chowki_name"; a missing key
                            // throws and ends the loop.
                            if (response.has("chowki")) {
                                if (!response.isNull("chowki")) {
                                    JSONArray chowki = response.getJSONArray("chowki");
                                    if (chowki.length() > 0) {
                                        for (int i1 = 0; i1 < chowki.length(); i1++) {
                                            JSONObject item = chowki.getJSONObject(i1);
                                            String id = item.getString("id");
                                            String chowkiName = item.getString("chowki_name");
                                            // The server's id replaces a device-generated one only
                                            // when chowkiMissing allows the save. Rows saved here
                                            // are marked isNew "false" so they are treated as
                                            // already known to the server.
                                            if (chowkiMissing(chowkiName)) {
                                                Chowki newChowki = new Chowki();
                                                newChowki.setId(id);
                                                newChowki.setName(chowkiName);
                                                newChowki.setDeleted(false);
                                                newChowki.setIsSync("false");
                                                newChowki.setPoliceStationId(policeStationId);
                                                newChowki.setPoliceStationName(policeStationName);
                                                chowkiRepository.saveChowki(newChowki);
                                            }
                                        }
                                        // Shown once for the whole array, and only when it has at
                                        // least one entry, even if chowkiMissing rejected every
                                        // one of them.
                                        ViewUtils.showStyledToast(context, " \u091a\u094c\u0915\u0940/\u0939\u0932\u094d\u0915\u093e \u0915\u094b \u0938\u092b\u0932\u0924\u093e\u092a\u0942\u0930\u094d\u0935\u0915 \u091c\u094b\u0921\u093c\u093e \u0917\u092f\u093e");
                                    }
                                }
                            }
                        }
                        // Reached after parsing succeeds, whether or not success was "true".
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    Log.d("TAG", "onFailure : " + i + "," + errorResponse);
                    ViewUtils.showStyledToast(context, "   कृपया पुन: प्रयास करें  ");
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the chowki's id as keydelete to the same createChowki.php endpoint used for adding.
     * The local row is removed only after the server reports success.
     */
    private void deleteChowkiOnServer(Chowki chowki) {
        try {
            RequestParams params = new RequestParams();
            params.put("keydelete", chowki.getId());

            AsyncHttpClient client = new AsyncHttpClient();
            client.setBasicAuth(ApiCredentials.getInstance().getUsername(), ApiCredentials.getInstance().getPassword());
            client.post(AppConstants.apiBase + "createChowki.php", params, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    progressDialog.setTitle("चौकी/हल्का हटाया जा रहा है|");
                    progressDialog.setMessage(greenBoldText("कृपया प्रतीक्षा करें...."));
                    progressDialog.setCancelable(true);
                    progressDialog.show();
                }

                @Override
                public void onSuccess(int i, Header[] headers, JSONObject response) {
                    super.onSuccess(i, headers, response);
                    try {

                        if (response.getString("success").equals("true")) {
                            // A server-confirmed delete removes the row outright, then flags
                            // "chowki" in SyncStatusHolder as changed.
                            database.deleteChowki(chowki.getId());
                            SyncStatusHolder.getInstance().setResult(true, "chowki");
                            ViewUtils.showStyledToast(Add_Chowki.this, "चौकी/हल्का सफलतापूर्वक हटा दिया गया है");
                        }
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    ViewUtils.showStyledToast(context, "   कृपया पुन: प्रयास करें  ");
                    // Dismisses without the null check the success path uses; the dialog is the
                    // one created in onCreate.
                    progressDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Queries every row for this station, deleted ones included, and keeps only those whose
     * deleted flag is false. Clearing first stops repeated opens from duplicating rows.
     */
    private void loadChowkis() {
        try {
            Cursor cursor = database.query("chowki", "police_station_id='" + quoteLiteral(policeStationId) + "'");
            chowkiList.clear();
            if (cursor.moveToFirst()) {
                do {
                    Chowki chowki = chowkiRepository.readChowki(cursor);
                    if (!chowki.isDeleted()) {
                        chowkiList.add(chowki);
                    }
                } while (cursor.moveToNext());
            }

            // Also shows the toast when the table is empty or every row is flagged deleted.
            if (chowkiList.size() > 0) {
                showChowkiListDialog();
            } else {
                ViewUtils.showStyledToast(this, "\u0915\u094b\u0908 \u091a\u094c\u0915\u0940/\u0939\u0932\u094d\u0915\u093e \u0909\u092a\u0932\u092c\u094d\u0927 \u0928\u0939\u0940\u0902 \u0939\u0948 \u0915\u0943\u092a\u092f\u093e \u091a\u094c\u0915\u0940/\u0939\u0932\u094d\u0915\u093e \u091c\u094b\u0921\u093c\u0947\u0902");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the station's chowkis with a search box; tapping a row leads to the delete
     * confirmation, and the apply button stays hidden.
     */
    private void showChowkiListDialog() {
        try {
            listDialog = new Dialog(context, R.style.DialogTheme);
            if (null != listDialog.getWindow()) {
                listDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationUp;
            }
            listDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            listDialog.setContentView(R.layout.dialog_chowki_recycler_view);
            listDialog.setCancelable(true);
            listDialog.setCanceledOnTouchOutside(false);
            listDialog.show();

            RecyclerView recyclerView = listDialog.findViewById(R.id.recycler_view);
            AppCompatEditText searchEditText = listDialog.findViewById(R.id.edt_search_text);
            final AppCompatImageView clearSearch = listDialog.findViewById(R.id.iv_clear_text);
            // The adapter is given chowkiList itself; its filter method is called on every text
            // change.
            final DistrictAdapter adapter =
                    new DistrictAdapter(context, chowkiList);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // Taps are caught by an item touch listener on the RecyclerView rather than by the
            // adapter's rows.
            recyclerView.addOnItemTouchListener(new RecyclerTapListener(context, (view1, position) -> onChowkiClicked(clearSearch, view1, position)));
            Button cancel = listDialog.findViewById(R.id.btn_cancel);
            Button ok = listDialog.findViewById(R.id.btn_apply);
            ok.setVisibility(View.GONE);
            ok.setOnClickListener(this::dismissListDialog);
            cancel.setOnClickListener(this::onListCancelClick);
            setupSearch(listDialog);
            clearSearch.setOnClickListener(view -> clearSearchText(searchEditText, view));
            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String text = String.valueOf(s);
                    // Filters on each keystroke using the whole current text, so clearing the box
                    // passes "" to the filter.
                    adapter.filter(text);

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The clear icon is visible only while the search box has text.
                    if (s.length() > 0) {
                        clearSearch.setVisibility(View.VISIBLE);
                    } else {
                        clearSearch.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order: the confirmation opens first, then clearing the search resets the filter, then the
     * list closes. The tapped chowki is already captured, so later list changes do not affect it.
     */
    private void onChowkiClicked(AppCompatImageView clearSearch, View view1, int position) {
        Chowki chowki = chowkiList.get(position);
        showDeleteConfirm(chowki);
        if (clearSearch != null) clearSearch.performClick();
        if (listDialog != null && listDialog.isShowing()) listDialog.dismiss();

    }

    /**
     * Wires only the toggle icon; the search text watcher and the clear button are set up in
     * showChowkiListDialog.
     */
    private void setupSearch(Dialog dialogView) {
        try {
            final LinearLayout searchLayout = dialogView.findViewById(R.id.searchLayout);
            final AppCompatImageView showSearch = dialogView.findViewById(R.id.clickShowSearch);
            showSearch.setOnClickListener(view ->
                    toggleSearchLayout(searchLayout, showSearch, view)
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fades the search row in or out. Hiding sets GONE only when the fade ends, while showing sets
     * VISIBLE at its end; the icon changes at once in both cases.
     */
    private void toggleSearchLayout(LinearLayout searchLayout, AppCompatImageView showSearch, View view) {
        if (searchLayout.getVisibility() == View.VISIBLE) {
            searchLayout.animate()
                    .alpha(0.0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            searchLayout.setVisibility(View.GONE);
                        }
                    });
            showSearch.setImageResource(R.drawable.ic_search_white);
        } else {
            searchLayout.animate()
                    .alpha(1.0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            searchLayout.setVisibility(View.VISIBLE);
                        }
                    });
            showSearch.setImageResource(R.drawable.ic_clear_white);
        }
    }

    /**
     * Setting "" fires the TextWatcher, which filters with "" and hides the clear icon; the view
     * argument is unused.
     */
    private void clearSearchText(AppCompatEditText search, View view) {
        search.setText("");
    }

    private void onListCancelClick(View v) {
        if (listDialog != null && listDialog.isShowing()) listDialog.dismiss();
    }

    private void dismissListDialog(View v) {
        if (listDialog != null && listDialog.isShowing()) listDialog.dismiss();
    }


    /**
     * Yes uses the same three-way test as adding: online and synced deletes on the server, online
     * but unsynced syncs and then deletes, offline deletes locally.
     */
    private void showDeleteConfirm(final Chowki chowki) {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
            alertDialog.setMessage((greenBoldText(chowki.getName() + " चौकी/हल्का को हटा दें ")));
            alertDialog.setNegativeButton("नहीं", (dialog, id) -> cancelDialog(dialog, id));
            alertDialog.setPositiveButton("हाँ", (dialog, id) -> {
                if (isNetworkAvailable()) {
                    if (database.isSynced()) {
                        deleteChowkiOnServer(chowki);
                    } else {
                        // A chowki already flagged deleted starts no sync on this path; no message
                        // is shown.
                        if (!chowki.isDeleted())
                            startSyncAndDelete(chowki);
                    }
                } else {
                    deleteChowkiLocally(chowki);
                }
            });
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void cancelDialog(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    /**
     * A chowki that is new and not yet flagged deleted is removed outright; any other is only
     * marked deleted. Both cases flag "chowki" in SyncStatusHolder and show the same toast.
     */
    private void deleteChowkiLocally(final Chowki chowki) {
        try {
            if (chowki.isNew() && !chowki.isDeleted()) {
                database.deleteChowki(chowki.getId());
            } else {
                database.markChowkiDeleted(chowki.getId());
            }
            SyncStatusHolder.getInstance().setResult(true, "chowki");
            ViewUtils.showStyledToast(Add_Chowki.this, "चौकी/हल्का सफलतापूर्वक हटा दिया गया है!");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
