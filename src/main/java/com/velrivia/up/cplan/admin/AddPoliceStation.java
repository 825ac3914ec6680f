/*
 * Lets the user add and delete police stations for the district whose id and name are read from
 * preferences, keeping the local policestation table in step with the server. Adding runs from an
 * input dialog through validation and a confirmation dialog to one of three routes: a local-only
 * save when offline, a direct upload, or a SyncTask that first pushes pending offline data and
 * then uploads. Deleting loads the district's undeleted stations, sorted by name, into a
 * searchable list; picking one asks for confirmation and then deletes locally, remotely, or
 * through SyncTask. onCreate must run first, because every route uses the helpers, the district
 * fields and the shared progressDialog it sets up.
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
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrivia.up.cplan.R;

import app.sync.AppPreferences;
import app.sync.DateTimeHelper;
import app.sync.DebugLog;
import app.sync.OfflineDataImporter;
import app.sync.RecyclerTapListener;
import app.sync.StateHolder;
import app.sync.SyncStatusHolder;
import app.sync.ViewUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.PoliceStationListAdapter;

import app.core.BaseActivity;
import app.core.HttpJsonClient;
import app.core.LocalDataStore;

import app.data.DatabaseHelper;

import app.api.ApiCredentials;

import app.model.PoliceStation;

public class AddPoliceStation extends BaseActivity {

    /**
     * Both are read from preferences in onCreate; districtId scopes every query and is written
     * into each stored station and each upload.
     */
    String districtId, districtName;
    DatabaseHelper databaseHelper;
    /**
     * Used to write and read PoliceStation rows, while databaseHelper does the existence checks,
     * raw queries and deletes.
     */
    LocalDataStore stationRepository;
    /**
     * Shared by the two HTTP handlers in deleteRemote and uploadStation; it is created in
     * onCreate, so those requests depend on onCreate having run. SyncTask keeps its own dialog.
     */
    ProgressDialog progressDialog;
    /**
     * Holds the current upload confirmation so its custom OK and cancel buttons can dismiss it;
     * null until the first confirmation is shown.
     */
    AlertDialog confirmDialog = null;
    Context context = this;
    /**
     * Built in onAddDialogOk from the typed name and number and handed to showUploadConfirm.
     */
    private PoliceStation pendingStation;
    /**
     * Backing list for the delete picker; onDeleteClicked refills it, the adapter is given it, and
     * confirmDelete indexes into it by tapped position.
     */
    final ArrayList<PoliceStation> stations = new ArrayList<>();
    /**
     * Kept as a field so the tap and cancel handlers can dismiss the list after acting.
     */
    Dialog stationListDialog;

    /**
     * Writes a station typed while offline; addStationLocal calls it only after its own
     * stationMissing check, so the name is checked twice before the write.
     */
    private void saveStation(PoliceStation station) {
        try {
            // The station is stored only when stationMissing returns true for its name; otherwise
            // nothing is written.
            if (stationMissing(station.getPoliceStationName())) {
                // Locally created rows take an id from generateDeviceId, whereas saveRemoteStation
                // keeps the id the server sent.
                station.setId(DateTimeHelper.getInstance().generateDeviceId(context));
                station.setDistrictId(districtId);
                station.setDistrictName(districtName);
                // Rows created here are stored with isSync "true" and rows from the server with
                // "false".
                station.setIsSync("true");
                station.setDeleted(false);
                stationRepository.savePoliceStation(station);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores one row returned by the server under the server's id. A name that already has an
     * undeleted row in this district is skipped, so rows the server sends back again do not become
     * duplicates.
     */
    private void saveRemoteStation(String keyid, String stationName, String stationNumber) {
        try {
            if (stationMissing(stationName)) {
                PoliceStation station = new PoliceStation();
                station.setId(keyid);
                station.setDistrictId(districtId);
                station.setDistrictName(districtName);
                station.setIsSync("false");
                station.setDeleted(false);
                station.setPoliceStationName(stationName);
                station.setPoliceStationNumber(stationNumber);
                stationRepository.savePoliceStation(station);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a SyncTask and returns at once; add true makes the task call uploadStation after a
     * good sync, false makes it call deleteRemote.
     */
    private void syncWithAdmin(PoliceStation station, boolean add) {
        try {
            @SuppressLint("StaticFieldLeak") SyncTask syncTask = new SyncTask(station, add);
            syncTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new input dialog on each call. Back can close it but an outside touch cannot; OK
     * passes the two fields and the error label to onAddDialogOk, which decides whether the dialog
     * closes.
     */
    private void showAddDialog() {
        try {
            Dialog addPoliceStationDialog = new Dialog(context, R.style.DialogTheme);
            if (addPoliceStationDialog.getWindow() != null) {
                addPoliceStationDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationUp;
            }
            addPoliceStationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            addPoliceStationDialog.setContentView(R.layout.settings_police_station_add_dialog_view);
            addPoliceStationDialog.setCancelable(true);
            addPoliceStationDialog.setCanceledOnTouchOutside(false);
            AppCompatTextView tv_dialog_title = addPoliceStationDialog.findViewById(R.id.tv_dialog_title);
            AppCompatTextView error = addPoliceStationDialog.findViewById(R.id.error);
            AppCompatEditText nameField = addPoliceStationDialog.findViewById(R.id.add_district_ev);
            AppCompatEditText numberField = addPoliceStationDialog.findViewById(R.id.add_district_number);
            // The label starts hidden and onAddDialogOk shows it only when the name is empty.
            error.setVisibility(View.GONE);
            tv_dialog_title.setText(" \u0928\u090f \u0925\u093e\u0928\u093e \u0915\u094b \u091c\u094b\u0921\u093c\u0947\u0902 ");
            addPoliceStationDialog.findViewById(R.id.ok).setOnClickListener(v -> onAddDialogOk(nameField, numberField, error, addPoliceStationDialog, v));
            addPoliceStationDialog.findViewById(R.id.cancel).setOnClickListener(v -> dismissDialog(addPoliceStationDialog, v));
            if (!addPoliceStationDialog.isShowing()) {
                addPoliceStationDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when no undeleted row with this exact name exists for the current district, so
     * soft-deleted names can be added again.
     */
    private boolean stationMissing(String stationName) {
        // A null name counts as present, so addStationLocal shows its already-exists message and
        // neither save method writes anything.
        if (stationName == null) return false;
        // Quotes are doubled so the name cannot break out of the SQL literal
        return databaseHelper.isRecordMissing("policestation", "police_station_name = '" + stationName.replace("'", "''") + "' and districtid = '" + districtId + "' and IsDeleted = 0");
    }

    /**
     * delItem is a position in stations. The negative button only cancels, while the positive one
     * hands the chosen station to onDeleteConfirmed; an out-of-range index is caught and printed,
     * and no dialog appears.
     */
    private void confirmDelete(int delItem) {
        try {
            PoliceStation ps = stations.get(delItem);
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
            builder.setTitle(greenBoldText(ps.getPoliceStationName() + " \u0925\u093e\u0928\u0947 \u0915\u094b \u0939\u091f\u093e \u0926\u0947\u0902"));
            builder.setNegativeButton("\u0928\u0939\u0940\u0902", (dialog, which) -> cancelDialog(dialog, which));
            builder.setPositiveButton("\u0939\u093e\u0901", (dialog, which) -> onDeleteConfirmed(ps, dialog, which));
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offline delete. A station created offline and not yet deleted is removed outright; any other
     * station is marked deleted instead of removed, and both the delete list and stationMissing
     * filter on that deleted state.
     */
    private void deleteLocal(PoliceStation p) {
        try {
            if (p.isCreatedOffline() && !p.isDeleted()) {
                databaseHelper.deletePoliceStation(p.getId());
            } else {
                databaseHelper.markPoliceStationDeleted(p.getId());
            }
            // Same status call as after a successful remote delete, so both delete routes flag the
            // policestation table the same way.
            SyncStatusHolder.getInstance().setResult(true, "policestation");
            ViewUtils.showStyledToast(this, "\u0925\u093e\u0928\u093e \u0938\u092b\u0932\u0924\u093e\u092a\u0942\u0930\u094d\u0935\u0915 \u0939\u091f\u093e \u0926\u093f\u092f\u093e \u0917\u092f\u093e \u0939\u0948");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the station id as keydelete to the same endpoint used for uploads, with basic auth.
     * The local row is removed only when the reply has success equal to "true"; a failed request,
     * a missing key or any other value shows the same failure toast and leaves the row.
     */
    private void deleteRemote(PoliceStation p) {
        try {
            RequestParams params = new RequestParams();
            params.put("keydelete", p.getId());
            AsyncHttpClient client = new AsyncHttpClient();
            client.setBasicAuth(ApiCredentials.getInstance().getUsername(), ApiCredentials.getInstance().getPassword());
            client.post(AppConstants.apiBase + "createPolicestation.php", params, new JsonHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    ViewUtils.showStyledToast(AddPoliceStation.this, "   \u0915\u0943\u092a\u092f\u093e \u092a\u0941\u0928: \u092a\u094d\u0930\u092f\u093e\u0938 \u0915\u0930\u0947\u0902  ");
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onStart() {
                    // onStart fires before the request is sent, so the shared dialog is on screen
                    // for the whole request and is dismissed in both onFailure and onSuccess.
                    progressDialog.setTitle(" \u0925\u093e\u0928\u093e \u0939\u091f\u093e\u092f\u093e \u091c\u093e \u0930\u0939\u093e \u0939\u0948|");
                    progressDialog.setMessage(greenBoldText("\u0915\u0943\u092a\u092f\u093e \u092a\u094d\u0930\u0924\u0940\u0915\u094d\u0937\u093e \u0915\u0930\u0947\u0902...."));
                    progressDialog.setCancelable(true);
                    progressDialog.show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        // A null response or one without a success key takes the same path as an
                        // explicit failure.
                        if (response != null && response.has("success")) {
                            if (response.getString("success").equals("true")) {
                                databaseHelper.deletePoliceStation(p.getId());
                                ViewUtils.showStyledToast(AddPoliceStation.this, "\u0925\u093e\u0928\u093e \u0938\u092b\u0932\u0924\u093e\u092a\u0942\u0930\u094d\u0935\u0915 \u0939\u091f\u093e \u0926\u093f\u092f\u093e \u0917\u092f\u093e \u0939\u0948");
                                SyncStatusHolder.getInstance().setResult(true, "policestation");
                            } else {
                                ViewUtils.showStyledToast(AddPoliceStation.this, "   \u0915\u0943\u092a\u092f\u093e \u092a\u0941\u0928: \u092a\u094d\u0930\u092f\u093e\u0938 \u0915\u0930\u0947\u0902  ");
                            }
                        } else {
                            ViewUtils.showStyledToast(AddPoliceStation.this, "   \u0915\u0943\u092a\u092f\u093e \u092a\u0941\u0928: \u092a\u094d\u0930\u092f\u093e\u0938 \u0915\u0930\u0947\u0902  ");
                        }
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offline add path. Exactly one of the two lists gets the station, so exactly one toast
     * appears. For example, a name already present in the district puts the station in
     * existingStations, size 1, and only the already-exists toast shows.
     */
    private void addStationLocal(PoliceStation station) {
        try {
            ArrayList<PoliceStation> existingStations = new ArrayList<>();
            ArrayList<PoliceStation> addedStations = new ArrayList<>();
            // Either way exactly one list gets the station; a duplicate name shows the
            // "already exists" message.
            boolean isNew = stationMissing(station.getPoliceStationName());
            if (isNew) {
                // saveStation repeats the missing check and fills in id, district and flags before
                // writing.
                saveStation(station);
                addedStations.add(station);
            } else {
                existingStations.add(station);
            }
            if (existingStations.size() > 0) {
                ViewUtils.showStyledToast(context, station.getPoliceStationName() + " \u092f\u0939 \u0925\u093e\u0928\u093e \u092a\u0939\u0932\u0947 \u0938\u0947 \u092e\u094c\u091c\u0942\u0926 \u0939\u0948");
            }
            if (addedStations.size() > 0) {
                ViewUtils.showStyledToast(context, "\u0925\u093e\u0928\u093e  \u0915\u094b \u0938\u092b\u0932\u0924\u093e\u092a\u0942\u0930\u094d\u0935\u0915 \u091c\u094b\u0921\u093c\u093e \u0917\u092f\u093e!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the station as a one-element JSON array under keyarray, with dist_id. The reply may
     * report names that already exist and may list stored rows with their server ids; each listed
     * row is saved locally through saveRemoteStation.
     */
    private void uploadStation(PoliceStation station) {
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject obj = new JSONObject();
            try {
                obj.put("police_station_name", station.getPoliceStationName());
                obj.put("police_station_number", station.getPoliceStationNumber());
                jsonArray.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The array holds one item unless a put above threw, and in that case no request is
            // sent.
            if (jsonArray.length() > 0) {
                RequestParams params = new RequestParams();
                params.put("keyarray", jsonArray);
                params.put("dist_id", districtId);
                AsyncHttpClient client = new AsyncHttpClient();
                client.setBasicAuth(ApiCredentials.getInstance().getUsername(), ApiCredentials.getInstance().getPassword());
                client.post(AppConstants.apiBase + "createPolicestation.php", params, new JsonHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        ViewUtils.showStyledToast(AddPoliceStation.this, "   \u0915\u0943\u092a\u092f\u093e \u092a\u0941\u0928: \u092a\u094d\u0930\u092f\u093e\u0938 \u0915\u0930\u0947\u0902  ");
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onStart() {
                        progressDialog.setTitle(" \u0925\u093e\u0928\u094b\u0902 \u0915\u094b \u091c\u094b\u0921\u093c\u093e \u091c\u093e \u0930\u0939\u093e \u0939\u0948| ");
                        progressDialog.setMessage(greenBoldText("\u0915\u0943\u092a\u092f\u093e \u092a\u094d\u0930\u0924\u0940\u0915\u094d\u0937\u093e \u0915\u0930\u0947\u0902...."));
                        progressDialog.setCancelable(true);
                        progressDialog.show();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            // The dialog is closed before the body is parsed, so a parse error
                            // does not leave it showing.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            if (response.getString("success").equals("true")) {
                                // The already-exists toast needs a nested exists object whose own
                                // exists field is "true" and whose existValue array is non-empty;
                                // the array's contents are not read, and the toast names the typed
                                // station.
                                if (response.has("exists") && !response.isNull("exists")) {
                                    JSONObject obj = response.getJSONObject("exists");
                                    if (obj.has("exists") && obj.getString("exists").contentEquals("true")) {
                                        if (obj.has("existValue")) {
                                            JSONArray existValuesArray = obj.getJSONArray("existValue");
                                            if (existValuesArray != null && existValuesArray.length() > 0) {
                                                ViewUtils.showStyledToast(context, station.getPoliceStationName() + " \u092f\u0939 \u0925\u093e\u0928\u093e \u092a\u0939\u0932\u0947 \u0938\u0947 \u092e\u094c\u091c\u0942\u0926 \u0939\u0948");
                                            }
                                        }
                                    }
                                }
                                if (response.has("policestation") && !response.isNull("policestation")) {
                                    JSONArray policestation_array = response.getJSONArray("policestation");
                                    // The success toast shows once when the array is non-empty,
                                    // even if saveRemoteStation skipped every row as already
                                    // present.
                                    if (policestation_array.length() > 0) {
                                        for (int i = 0; i < policestation_array.length(); i++) {
                                            JSONObject item = policestation_array.getJSONObject(i);
                                            // getString throws JSONException when a field is
                                            // missing; that ends the loop and is caught below, and
                                            // rows saved earlier in the loop stay saved.
                                            String id = item.getString("id");
                                            String name = item.getString("police_station_name");
                                            String number = item.getString("police_station_number");
                                            saveRemoteStation(id, name, number);
                                        }
                                        ViewUtils.showStyledToast(context, "\u0925\u093e\u0928\u093e  \u0915\u094b \u0938\u092b\u0932\u0924\u093e\u092a\u0942\u0930\u094d\u0935\u0915 \u091c\u094b\u0921\u093c\u093e \u0917\u092f\u093e!");
                                    }
                                }
                            } else {
                                ViewUtils.showStyledToast(context, "   \u0915\u0943\u092a\u092f\u093e \u092a\u0941\u0928: \u092a\u094d\u0930\u092f\u093e\u0938 \u0915\u0930\u0947\u0902  ");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new picker dialog over stations on each call. Typed text filters through the
     * adapter, the clear icon empties the search box, and both a tap and cancel go to handlers
     * that also close the dialog.
     */
    private void showStationList() {
        try {
            stationListDialog = new Dialog(context, R.style.DialogTheme);
            if (stationListDialog.getWindow() != null) {
                stationListDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationUp;
            }
            stationListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            stationListDialog.setContentView(R.layout.dialog_thana_recycler_view);
            stationListDialog.setCancelable(true);
            stationListDialog.setCanceledOnTouchOutside(false);
            stationListDialog.show();
            RecyclerView recyclerView = stationListDialog.findViewById(R.id.recycler_view);
            AppCompatEditText editText = stationListDialog.findViewById(R.id.edt_search_text);
            AppCompatImageView iv_clear_text = stationListDialog.findViewById(R.id.iv_clear_text);
            PoliceStationListAdapter adapter = new PoliceStationListAdapter(context, stations);
            LinearLayoutManager llm = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(llm);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // The position given to onStationPicked comes from the tap listener and is used as an
            // index into stations.
            recyclerView.addOnItemTouchListener(new RecyclerTapListener(context, (view, position) -> onStationPicked(iv_clear_text, view, position)));
            Button cancelButton = stationListDialog.findViewById(R.id.btn_cancel);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(v -> onStationListCancel(iv_clear_text, v));
            bindSearchToggle(stationListDialog);
            iv_clear_text.setOnClickListener(v -> clearText(editText, v));
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String text = String.valueOf(s);
                    adapter.filter(text);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The clear icon shows only while the search box holds text.
                    if (s.length() > 0) {
                        iv_clear_text.setVisibility(View.VISIBLE);
                    } else {
                        iv_clear_text.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty number is accepted; otherwise its length must be 6 to 13 characters, and digits are
     * not checked here. For example, "12345" has length 5 and gets the error, "" passes, and
     * "123456" passes. The name is checked only after the number passes.
     */
    private void onAddDialogOk(AppCompatEditText nameField, AppCompatEditText numberField, AppCompatTextView error, Dialog internalDialog, View v) {
        // Without both fields nothing happens and the dialog stays open.
        if (nameField == null) return;
        if (numberField == null) return;
        String stationNumber = numberField.getEditableText().toString();
        int numberLength = stationNumber.length();
        if (numberLength > 0 && (numberLength < 6 || numberLength > 13)) {
            numberField.setError("\u0915\u0943\u092a\u092f\u093e  \u092e\u093e\u0928\u094d\u092f \u0928\u0902\u092c\u0930  \u0926\u0930\u094d\u095b \u0915\u0930\u0947! \u0928\u094d\u092f\u0942\u0928\u0924\u092e 6 \u0906\u0902\u0915 \u0924\u0925\u093e \u091c\u094d\u092f\u093e\u0926\u093e \u0938\u0947 \u091c\u094d\u092f\u093e\u0926\u093e 13 \u0928\u0902\u092c\u0930 \u0926\u0930\u094d\u095b \u0915\u0930\u0947!");
        } else {
            String stationName = Objects.requireNonNull(nameField.getText()).toString();
            if (stationName.isEmpty()) {
                error.setVisibility(View.VISIBLE);
                nameField.setError("\u0915\u0943\u092a\u092f\u093e \u0928\u093e\u092e \u0926\u0930\u094d\u091c \u0915\u0930\u0947\u0902 !");
            } else {
                // Earlier errors are cleared before the dialog closes, so a reopened dialog starts
                // clean because showAddDialog builds a new one.
                numberField.setError(null);
                numberField.requestFocus();
                error.setVisibility(View.INVISIBLE);
                pendingStation = new PoliceStation();
                pendingStation.setPoliceStationName(stationName);
                pendingStation.setPoliceStationNumber(stationNumber);
                // The confirmation is shown before the input dialog is dismissed; both use the
                // same entered values held in pendingStation.
                showUploadConfirm(pendingStation);
                if (internalDialog.isShowing()) {
                    internalDialog.dismiss();
                }
            }
        }
    }

    private static void dismissDialog(Dialog internalDialog, View v) {
        if (internalDialog.isShowing()) {
            internalDialog.dismiss();
        }
    }

    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Three routes: with no network the station is deleted locally; online with unsynced local
     * data, a SyncTask runs first and its follow-up does the remote delete, and this happens only
     * for stations not already marked deleted; online and synced, the remote delete runs directly.
     */
    private void onDeleteConfirmed(PoliceStation policeStation, DialogInterface dialog, int which) {
        if (isNetworkAvailable()) {
            if (!databaseHelper.isSynced()) {
                if (!policeStation.isDeleted()) {
                    syncWithAdmin(policeStation, false);
                }
            } else {
                deleteRemote(policeStation);
            }
        } else {
            deleteLocal(policeStation);
        }
    }

    /**
     * The confirmation is opened first. Clicking the clear icon then runs clearText, which empties
     * the search box and resets the adapter filter, before the list is closed.
     */
    private void onStationPicked(AppCompatImageView iv_clear_text, View view, int position) {
        confirmDelete(position);
        if (iv_clear_text != null) {
            iv_clear_text.performClick();
        }
        if (stationListDialog != null && stationListDialog.isShowing()) {
            stationListDialog.dismiss();
        }
    }

    /**
     * Same clean-up as after a tap: the search is cleared, then the list is closed, with nothing
     * deleted.
     */
    private void onStationListCancel(AppCompatImageView iv_clear_text, View v) {
        if (iv_clear_text != null) {
            iv_clear_text.performClick();
        }
        if (stationListDialog != null && stationListDialog.isShowing()) {
            stationListDialog.dismiss();
        }
    }

    private static void clearText(AppCompatEditText editText, View v) {
        editText.setText("");
    }

    private void onAddClicked(View v) {
        showAddDialog();
    }

    /**
     * String.compareTo orders by UTF-16 code units, so the order is case-sensitive, and a null
     * name throws NullPointerException.
     */
    private static int compareByName(PoliceStation a, PoliceStation b) {
        return a.getPoliceStationName().compareTo(b.getPoliceStationName());
    }

    /**
     * Reads every row for the district, including rows marked deleted, and keeps only undeleted
     * ones. The same no-stations toast shows when the query returns no rows and when every row is
     * marked deleted.
     */
    private void onDeleteClicked(View v) {
        Cursor c = databaseHelper.query("policestation", "districtid='" + districtId + "'");
        if (c != null && c.getCount() > 0) {
            // The list is cleared only once rows exist, so an empty query leaves the previous
            // contents in place; no picker opens then, so none of it is shown.
            stations.clear();
            if (c.moveToFirst()) {
                do {
                    PoliceStation ps = stationRepository.readPoliceStation(c);
                    if (!ps.isDeleted()) {
                        stations.add(ps);
                    }
                } while (c.moveToNext());
            }
            //Sort stations
            if (stations.size() > 0) {
                // Sorting happens before the adapter is built in showStationList, so the list
                // appears alphabetically by name.
                Collections.sort(stations, (a, b) -> compareByName(a, b));
                showStationList();
            } else {
                ViewUtils.showStyledToast(context, "\u0915\u094b\u0908 \u0925\u093e\u0928\u093e \u0909\u092a\u0932\u092c\u094d\u0927 \u0928\u0939\u0940\u0902 \u0939\u0948 \u0915\u0943\u092a\u092f\u093e \u0925\u093e\u0928\u093e \u091c\u094b\u0921\u093c\u0947\u0902");
            }
        } else {
            ViewUtils.showStyledToast(context, "\u0915\u094b\u0908 \u0925\u093e\u0928\u093e \u0909\u092a\u0932\u092c\u094d\u0927 \u0928\u0939\u0940\u0902 \u0939\u0948 \u0915\u0943\u092a\u092f\u093e \u0925\u093e\u0928\u093e \u091c\u094b\u0921\u093c\u0947\u0902");
        }
    }

    /**
     * Fades the search bar out or in. Its visibility changes only when the animation ends, while
     * the icon swaps at once, giving a search icon after hiding and a clear icon after showing.
     */
    private void toggleSearch(LinearLayout searchLayout, AppCompatImageView clickShowSearch, View view) {
        if (searchLayout.getVisibility() == View.VISIBLE) {
            searchLayout.animate().alpha(0.0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    searchLayout.setVisibility(View.GONE);
                }
            });
            clickShowSearch.setImageResource(R.drawable.ic_search_white);
        } else {
            searchLayout.animate().alpha(1.0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    searchLayout.setVisibility(View.VISIBLE);
                }
            });
            clickShowSearch.setImageResource(R.drawable.ic_clear_white);
        }
    }

    private void onConfirmCancel(View v) {
        if (confirmDialog != null && confirmDialog.isShowing()) confirmDialog.dismiss();
    }

    /**
     * Mirrors the delete routes: with no network the station is added locally; online with
     * unsynced data a SyncTask runs first and then uploads; online and synced, the upload runs
     * directly.
     */
    private void onUploadConfirmed(PoliceStation stationToConfirm, View v) {
        if (isNetworkAvailable()) {
            if (confirmDialog != null && confirmDialog.isShowing()) confirmDialog.dismiss();
            if (!databaseHelper.isSynced()) {
                syncWithAdmin(stationToConfirm, true);
            } else {
                uploadStation(stationToConfirm);
            }
        } else {
            addStationLocal(stationToConfirm);
        }
        // This second dismiss covers the offline route, where the first one inside the network
        // branch does not run.
        if (confirmDialog != null && confirmDialog.isShowing()) confirmDialog.dismiss();
    }

    private void bindSearchToggle(Dialog internalDialog) {
        try {
            LinearLayout searchLayout = internalDialog.findViewById(R.id.searchLayout);
            AppCompatImageView clickShowSearch = internalDialog.findViewById(R.id.clickShowSearch);
            clickShowSearch.setOnClickListener(view -> toggleSearch(searchLayout, clickShowSearch, view));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The confirmation uses a custom view whose own OK and cancel buttons call back through
     * confirmDialog, so confirmDialog must hold the dialog built here. An empty name shows a toast
     * instead, and no dialog is created.
     */
    private void showUploadConfirm(PoliceStation station) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            @SuppressLint("InflateParams") View dialogview = inflater.inflate(R.layout.settings_district_upload_confirm_dialog, null);
            Button ok = dialogview.findViewById(R.id.ok);
            builder.setIcon(R.drawable.news_circle_icon);
            Button cancel = dialogview.findViewById(R.id.cancel);
            builder.setView(dialogview);
            builder.setTitle(primaryBoldText("\u0915\u094d\u092f\u093e \u0906\u092a \u0907\u0928 \u0925\u093e\u0928\u094b\u0902 \u0915\u094b \u091c\u094b\u0921\u093c\u0928\u093e \u091a\u093e\u0939\u0924\u0947 \u0939\u0948\u0902?"));
            AppCompatTextView show_districts = dialogview.findViewById(R.id.show_districts);
            AppCompatTextView show_districtsNumber = dialogview.findViewById(R.id.show_districtsNumber);
            show_districts.setText(station.getPoliceStationName());
            show_districtsNumber.setVisibility(View.VISIBLE);
            show_districtsNumber.setText(station.getPoliceStationNumber());
            ok.setOnClickListener(view -> onUploadConfirmed(station, view));
            cancel.setOnClickListener(view -> onConfirmCancel(view));
            if (station.getPoliceStationName().contentEquals("")) {
                if (confirmDialog != null && confirmDialog.isShowing()) confirmDialog.dismiss();
                ViewUtils.showStyledToast(context, " \u0915\u0943\u092a\u092f\u093e \u092a\u094d\u0930\u0949\u092a\u0930 \u0925\u093e\u0928\u093e \u0926\u0930\u094d\u091c  \u0915\u0930\u0947!");
            } else {
                // Each call replaces confirmDialog with a new instance; an earlier dialog is not
                // dismissed here.
                confirmDialog = builder.create();
                confirmDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Ends the screen directly, so any open dialog goes with the activity.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set outside the try, so a failure here is not caught; anything failing
        // inside the try leaves later fields null and is only printed.
        setContentView(R.layout.settings_police_station);
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
            StateHolder.getInstance().reset();
            databaseHelper = new DatabaseHelper(this);
            stationRepository = new LocalDataStore(this);
            progressDialog = new ProgressDialog(this, R.style.MyAlertDialogStyle2);
            progressDialog.setIcon(R.drawable.news_circle_icon);
            progressDialog.setIndeterminate(true);
            // The district id read here is the same preference that SyncTask reads again in the
            // background.
            districtId = AppPreferences.getInstance(context).getString("admindistrictid");
            districtName = AppPreferences.getInstance(context).getString("district_name");
            findViewById(R.id.add_police_station).setOnClickListener(v -> onAddClicked(v));
            findViewById(R.id.delete_police_station).setOnClickListener(v -> onDeleteClicked(v));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the pending offline data to the server, then adds or deletes the given station remotely.
     */
    @SuppressLint("StaticFieldLeak")
    public class SyncTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * Separate from the activity's shared dialog; it is created in onPreExecute and handed to
         * importSyncResponse during the background work.
         */
        ProgressDialog progressDialog;
        PoliceStation station;
        boolean add;
        /**
         * A new client per task; each task runs one sync request.
         */
        HttpJsonClient httpClient = new HttpJsonClient();

        SyncTask(PoliceStation police, boolean add) {
            this.station = police;
            this.add = add;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = createSyncProgressDialog();
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            List<NameValuePair> httpPostData = new ArrayList<>();
            String user_district_id = AppPreferences.getInstance(context).getString("admindistrictid");
            DebugLog.logError("OLD USER DISTRICT ID ", "" + user_district_id);
            if (user_district_id != null && !user_district_id.contentEquals("")) {
                httpPostData.add(new BasicNameValuePair("jsonarray", OfflineDataImporter.getInstance().collectUnsyncedData(context).toString()));
                httpPostData.add(new BasicNameValuePair("distid", user_district_id));
            }
            JSONObject jsonObject = httpClient.requestJson(AppConstants.apiBase + "syncWithAdmin.php", "POST", httpPostData);
            boolean success = false;
            if (jsonObject != null) {
                success = OfflineDataImporter.getInstance().importSyncResponse(progressDialog, AddPoliceStation.this, jsonObject);
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // This dialog is closed before the follow-up request opens the activity's shared one,
            // so the two do not overlap.
            if (progressDialog != null) progressDialog.dismiss();
            // The remote add or delete for the held station runs only after a successful sync.
            if (success) {
                if (add) uploadStation(station); else deleteRemote(station);
            } else {
                ViewUtils.showStyledToast(context, "   \u0915\u0943\u092a\u092f\u093e \u092a\u0941\u0928: \u092a\u094d\u0930\u092f\u093e\u0938 \u0915\u0930\u0947\u0902  ");
            }
        }
    }
}
