/*
 * Lets an administrator add and delete villages for a single chowki or police station, keeping a
 * local database and a remote server in step. onCreate reads the owning ids and names from the
 * intent extras, and every later step depends on them. Adding takes comma-separated names, lists
 * them for confirmation, then stores them locally when offline or posts them to createVillage.php
 * when online. Deleting picks one name from a searchable list and then either marks the row
 * locally or sends the delete to the server. When dbHelper reports unsynced data, an AsyncTask
 * first runs syncWithAdmin.php, and the add or delete follows only if that sync succeeds.
 */
package com.velrivia.up.cplan.admin;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrivia.up.cplan.R;

import app.adapter.VillageListAdapter;
import app.core.AppConstants;
import app.core.BaseActivity;
import app.core.HttpJsonClient;
import app.core.LocalDataStore;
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

import app.data.DatabaseHelper;

import app.api.ApiCredentials;

import app.model.Village;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Add_Village extends BaseActivity {

    /**
     * Opened in onCreate and used for all direct row queries, the sync check and local deletes, so
     * onCreate must run before any click handler.
     */
    DatabaseHelper dbHelper;
    AlertDialog confirmDialog = null;
    /**
     * Names split from the add dialog. showUploadConfirmDialog trims them in place, and
     * UploadVillagesTask reads this field later, so it holds the trimmed names of the most recent
     * add.
     */
    String[] typedNames = null;
    /**
     * Rows shown in the delete list. The same list goes to VillageListAdapter and is indexed by
     * confirmDelete, so it must not be reloaded while the list dialog is open.
     */
    ArrayList<Village> villages = new ArrayList<>();
    LocalDataStore villageStore;
    ProgressDialog progressDialog = null;
    Dialog villageListDialog;
    final Context context = this;
    /**
     * Only one id of each pair is set from the extras. The other keeps "0" or "" and is stored
     * that way on new villages.
     */
    String chowkiId = "0", policeStationId = "0",
            chowkiName = "", policeStationName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_village);

        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
            // Clears the shared StateHolder singleton each time this screen is created, so earlier
            // state does not carry over.
            StateHolder.getInstance().reset();
            if(getIntent().getExtras() !=null) {

                Bundle extra = getIntent().getExtras();

                // Chowki takes precedence: the police-station id is read only when no chowki id
                // extra exists.
                if (extra.getString("ChowkiId") != null) {
                    chowkiId = extra.getString("ChowkiId");
                } else if (extra.getString("PoliceStationId") != null) {
                    policeStationId = extra.getString("PoliceStationId");
                }
                // The name pair works the same way as the id pair. If neither name extra is
                // present (or there are no extras), the screen closes, although the setup below
                // still runs before the finish takes effect.
                if (extra.getString("ChowkiName") != null) {
                    chowkiName = extra.getString("ChowkiName");
                } else if (extra.getString("PoliceStationName") != null) {
                    policeStationName = extra.getString("PoliceStationName");
                } else {
                    onBackPressed();
                }


            } else {
                onBackPressed();
            }

            // These objects are created after the extras check even when onBackPressed has already
            // been called, because finish only takes effect once onCreate returns.
            dbHelper = new DatabaseHelper(Add_Village.this);
            villageStore = new LocalDataStore(this);
            progressDialog = new ProgressDialog(Add_Village.this,  R.style.MyAlertDialogStyle2);
            progressDialog.setIcon(R.drawable.dakshal_logo);
            progressDialog.setIndeterminate(true);

            // The add button opens the name dialog. The delete button is wired separately by
            // setupDeleteButton.
            findViewById(R.id.add_village).setOnClickListener(this::onAddVillageClicked);

            setupDeleteButton();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void onAddVillageClicked(View view) {
        showAddVillageDialog();
    }

    private void setupDeleteButton() {
        try {
            findViewById(R.id.delete_village)
                    .setOnClickListener(this::onDeleteVillageClicked);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the non-deleted villages of the current chowki, or of the police station if no chowki
     * id is set, sorts them and opens the picker. If both ids equal AppConstants.zeroText, cursor
     * stays null and only the "no village" toast appears.
     */
    private void onDeleteVillageClicked(View view) {
        Cursor cursor = null;

        // Single quotes are doubled so the id stays inside the SQL string literal. For example, an
        // id of a'b becomes a''b.
        if (chowkiId != null && !chowkiId.contentEquals(AppConstants.zeroText)) {
            cursor = dbHelper.query("village", "chowki_id='" + chowkiId.replace("'", "''") + "'");
        } else if (policeStationId != null && !policeStationId.contentEquals(AppConstants.zeroText)) {
            cursor = dbHelper.query("village", "police_station_id='" + policeStationId.replace("'", "''") + "'");
        }

        if (cursor != null && cursor.getCount() > 0) {
            // The list is cleared before reading so each opening reflects the current table
            // instead of adding to the previous load.
            villages.clear();

            if (cursor.moveToFirst()) {
                do {
                    Village village = villageStore.readVillage(cursor);
                    // Rows with the deleted flag stay in the table until a sync, so they are
                    // filtered out here. If every row is deleted, the list ends up empty and the
                    // toast below shows.
                    if (!village.isDeleted()) villages.add(village);

                } while (cursor.moveToNext());
            } else {
                ViewUtils.showStyledToast(Add_Village.this,
                        "कोई ग्राम/मोहल्ला उपलब्ध नहीं है! कृपया ग्राम/मोहल्ला जोड़ें");
            }

            if (villages.size() > 0) {
                // Sorting before the adapter is built means the list positions and the displayed
                // order match.
                Collections.sort(villages, (v1, v2) -> compareByName(v1, v2));
                showVillageListDialog();
            } else {
                ViewUtils.showStyledToast(Add_Village.this,
                        "कोई ग्राम/मोहल्ला उपलब्ध नहीं है! कृपया ग्राम/मोहल्ला जोड़ें");
            }
        } else {
            ViewUtils.showStyledToast(Add_Village.this,
                    "कोई ग्राम/मोहल्ला उपलब्ध नहीं है! कृपया ग्राम/मोहल्ला जोड़ें");
        }
    }

    /**
     * Builds a full-screen dialog over villages, with search filtering, a toggle for the search
     * bar and a tap-to-delete listener. Any exception while building it is only printed.
     */
    private void showVillageListDialog() {
        try {

            villageListDialog = new Dialog(context,R.style.DialogTheme);
            if (villageListDialog.getWindow() != null) {
                villageListDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationUp;
            }
            villageListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            villageListDialog.setContentView(R.layout.dialog_village_recycler_view);
            villageListDialog.setCancelable(true);
            villageListDialog.setCanceledOnTouchOutside(false);
            // The dialog is shown before its views are looked up. Its content view is already set,
            // so findViewById can find the children.
            villageListDialog.show();

            RecyclerView recyclerView = villageListDialog.findViewById(R.id.recycler_view);

            final AppCompatEditText searchText = villageListDialog.findViewById(R.id.edt_search_text);
            final AppCompatImageView clearIcon = villageListDialog.findViewById(R.id.iv_clear_text);
            // The adapter receives this activity's list itself, which is why its filtering changes
            // what confirmDelete later reads by index.
            final VillageListAdapter adapter = new VillageListAdapter(context,villages);

            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(Add_Village.this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            // Refreshes once so the adapter starts from the full, unfiltered list.
            adapter.refresh();

            // The position comes from the adapter, which filters villages in place, so it indexes
            // the rows as shown.
            recyclerView.addOnItemTouchListener(new RecyclerTapListener(context, (view, position) -> onVillageSelected(clearIcon, view, position)));

            final Button cancel = villageListDialog.findViewById(R.id.btn_cancel);
            final Button apply = villageListDialog.findViewById(R.id.btn_apply);
            // The apply button is hidden because a tap on a row already acts on it. If shown, it
            // would only close the dialog.
            apply.setVisibility(View.GONE);
            apply.setOnClickListener(this::onCloseListClicked);
            cancel.setOnClickListener(this::onCancelClicked);

            setupSearchToggle(villageListDialog);

            // Emptying the field triggers onTextChanged with "", which filters the adapter back to
            // the full list, and afterTextChanged then hides the clear icon.
            clearIcon.setOnClickListener(v -> clearSearchText(searchText, v));

            searchText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each keystroke refilters with the whole current text, not just the changed
                    // characters.
                    adapter.filter(String.valueOf(s));
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() > 0) {
                        clearIcon.setVisibility(View.VISIBLE);
                    } else {
                        clearIcon.setVisibility(View.GONE);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The order matters. confirmDelete reads villages at the position while the filter is still in
     * effect, and only then does the click on the clear icon reset the search, which refills the
     * list.
     */
    private void onVillageSelected(AppCompatImageView clearIcon, View view, int position) {
        confirmDelete(position);

        if (clearIcon != null) {
            clearIcon.performClick();
        }
        // The list closes after each selection, so deleting another village means reopening the
        // list, which reloads it from the database.
        if (villageListDialog != null && villageListDialog.isShowing()) villageListDialog.dismiss();
    }

    private void onCloseListClicked(View view) {
        if (villageListDialog != null && villageListDialog.isShowing()) villageListDialog.dismiss();
    }

    private void onCancelClicked(View view) {
        if (villageListDialog != null && villageListDialog.isShowing()) villageListDialog.dismiss();
    }

    /**
     * The view parameter exists only to match the click-listener signature.
     */
    private static void clearSearchText(AppCompatEditText searchText, View view) {
        searchText.setText("");
    }

    private void setupSearchToggle(Dialog dialog) {
        try {
            LinearLayout searchLayout = dialog.findViewById(R.id.searchLayout);
            AppCompatImageView clickShowSearch = dialog.findViewById(R.id.clickShowSearch);

            clickShowSearch.setOnClickListener(v -> toggleSearchLayout(searchLayout, clickShowSearch, v));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fades the search bar out and sets it GONE at the end of the animation, or fades it in and
     * sets it VISIBLE at the end. The icon changes at once to the action the next tap will take.
     */
    private void toggleSearchLayout(LinearLayout searchLayout, AppCompatImageView clickShowSearch, View view) {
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
            // While the bar is GONE, the fade-in runs on an invisible view, so the bar appears
            // only when the animation ends.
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


    /**
     * The selected Village itself is passed on, so the delete does not depend on the list later.
     * With an empty list nothing is shown. An out-of-range position throws and is caught below.
     */
    private void confirmDelete(int position) {
        try {
            if (villages.size() > 0) {

                // Read before any dialog is built, so later changes to villages do not affect
                // which row is deleted.
                Village selectedVillage = villages.get(position);

                // Online, the prompt appears for any selected row. Offline, it appears only for a
                // row not already marked deleted, so a second local delete is not possible.
                if (isNetworkAvailable()) {
                    AlertDialog.Builder build = new AlertDialog.Builder(Add_Village.this, R.style.AlertDialogCustom);

                    build.setMessage(greenBoldText(selectedVillage.getName() + " गाँव/मोहल्ला को हटा दें "));
                    build.setNegativeButton("नहीं", (dialog, id) -> dismissConfirmDialog(dialog, id));

                    build.setPositiveButton("हाँ", (dialog, id) -> deleteOrSync(selectedVillage, dialog, id));

                    build.show();

                } else {

                    if(!selectedVillage.isDeleted()) {
                        AlertDialog.Builder build = new AlertDialog.Builder(Add_Village.this, R.style.AlertDialogCustom);

                        build.setMessage(greenBoldText(selectedVillage.getName() + " गाँव/मोहल्ला को हटा दें "));
                        build.setNegativeButton("नहीं", (dialog, id) -> dismissLocalDeleteDialog(dialog, id));

                        build.setPositiveButton("हाँ", (dialog, id) -> deleteLocalVillage(selectedVillage, dialog, id));

                        build.show();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the prompt without any change. The id parameter only matches the listener signature.
     */
    private static void dismissConfirmDialog(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    /**
     * dbHelper.isSynced picks the path. If true, the delete request is sent directly. Otherwise a
     * full offline-data sync runs first, and the delete is sent only if that sync reports success.
     */
    private void deleteOrSync(Village selectedVillage, DialogInterface dialog, int id) {
        if (dbHelper.isSynced()) {
            deleteVillage(selectedVillage);
        } else {
            startDeleteSync(selectedVillage);
        }
    }

    private static void dismissLocalDeleteDialog(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    /**
     * A row created offline and not yet uploaded (IsSync true) is removed outright. Any other row
     * is only marked deleted, so a later sync can carry the deletion. SyncStatusHolder is flagged
     * for "village" either way so other screens can see the change.
     */
    private void deleteLocalVillage(Village selectedVillage, DialogInterface dialog, int id) {
        if(selectedVillage.isSynced() && !selectedVillage.isDeleted()) dbHelper.permanentlyDelete(selectedVillage.getId());
        else dbHelper.markDeleted(selectedVillage.getId());
        SyncStatusHolder.getInstance().setResult(true, "village");
        ViewUtils.showStyledToast(
                Add_Village.this,
                "गाँव सफलतापूर्वक हटा दिया गया है");

    }

    /**
     * Posts the village id as keydelete to createVillage.php with basic auth. The local row is
     * changed only after the server replies with success "true".
     */
    private void deleteVillage(final Village village) {

        try {

            RequestParams params = new RequestParams();
            // Only the id is sent, so the server decides which record to remove.
            params.put("keydelete", village.getId());

            AsyncHttpClient client = new AsyncHttpClient();
            client.setBasicAuth(ApiCredentials.getInstance().getUsername(), ApiCredentials.getInstance().getPassword());
            client.post(AppConstants.apiBase + "createVillage.php", params, new JsonHttpResponseHandler() {

                @Override
                public void onStart() {
                    progressDialog.setTitle("गाँव/मोहल्ला हटाया जा रहा है| कृपया प्रतीक्षा करें....");
                    progressDialog.setMessage(greenBoldText("कृपया प्रतीक्षा करें...."));
                    progressDialog.setCancelable(true);
                    progressDialog.show();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {

                        // success is compared as the string "true". A missing key throws
                        // JSONException, which skips the dismiss below and leaves only a printed
                        // stack trace.
                        if (response.getString("success").equals("true")) {
                            // Marked deleted, not removed, matching how onDeleteVillageClicked
                            // skips such rows. Flagging "village" in SyncStatusHolder signals the
                            // change to other readers.
                            dbHelper.markDeleted(village.getId());
                            SyncStatusHolder.getInstance().setResult(true, "village");

                            ViewUtils.showStyledToast(
                                    Add_Village.this,
                                    " गाँव/मोहल्ला सफलतापूर्वक हटा दिया गया है|");
                        }
                        // Reached for both success and non-success replies. A non-success reply
                        // only closes the progress dialog, with no toast.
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
     * Shows the entry dialog for new names. A single field takes one or more names separated by
     * commas, and OK is handled by onAddVillageOk.
     */
    private void showAddVillageDialog() {
        try {
            Dialog dialog = new Dialog(context,R.style.DialogTheme);
            if (dialog.getWindow() != null) {
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationUp;
            }
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.settings_village_add_dialog_view);
            dialog.setCancelable(true);
            // The back key can dismiss the dialog, but a touch outside it cannot.
            dialog.setCanceledOnTouchOutside(false);

            final AppCompatTextView error = dialog.findViewById(R.id.error);
            final TextView title = dialog.findViewById(R.id.tv_dialog_title);
            final AppCompatEditText villageNameField = dialog.findViewById(R.id.add_district_ev);

            error.setVisibility(View.GONE);
            title.setText(" नए गाँव/मोहल्ला को जोड़ें ");

            dialog.show();

            dialog.findViewById(R.id.ok).setOnClickListener(v -> onAddVillageOk(villageNameField, error, dialog, v));

            dialog.findViewById(R.id.cancel).setOnClickListener(v -> dismissAddDialog(dialog, v));


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onAddVillageOk(AppCompatEditText villageNameField, AppCompatTextView error, Dialog dialog, View view) {
        // requireNonNull throws if the field has no Editable. The call comes from a click listener
        // with no try, so the exception is not caught here.
        String newVillageName = Objects.requireNonNull(villageNameField.getText()).toString();

        // Only a fully empty field is rejected. A field of spaces passes and is trimmed to empty
        // names later.
        if (newVillageName.isEmpty()) {
            error.setVisibility(View.VISIBLE);
        } else {
            error.setVisibility(View.INVISIBLE);
            // String.split drops trailing empty strings. "A,B," gives [A, B], ",A" gives ["", A],
            // and "," alone gives an empty array.
            typedNames = newVillageName.split(",");

            if (dialog.isShowing())
                dialog.dismiss();

            showUploadConfirmDialog(typedNames);
        }
    }

    private static void dismissAddDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Runs the sync-then-upload path. The array passed here is the same one stored in typedNames.
     */
    private void startUploadTask(String[] dataArray) {
        try {
            UploadVillagesTask task = new UploadVillagesTask(dataArray);
            task.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the sync-then-delete path for the village confirmed in the prompt.
     */
    void startDeleteSync(Village village) {
        try {
            DeleteVillageTask deleteVillageTask = new DeleteVillageTask(village);
            deleteVillageTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Trims each name in place, numbers it into the preview ("A , B" becomes "1. A" and "2. B" on
     * separate lines), and wires OK and Cancel to onUploadConfirmed and onUploadCancelled.
     */
    private void showUploadConfirmDialog(String[] dataArray) {

        try {

            View layout;
            LayoutInflater li = getLayoutInflater();
            AlertDialog.Builder build = new AlertDialog.Builder(this);
            layout = li.inflate(R.layout.settings_district_upload_confirm_dialog, null);
            build.setView(layout);
            build.setIcon(R.drawable.dakshal_logo);
            build.setTitle(primaryBoldText("क्या आप इन गाँव/मोहल्ला को जोड़ना चाहते हैं?"));

            TextView namesView = layout.findViewById(R.id.show_districts);

            StringBuilder builder = new StringBuilder();

            for (int i = 0; i < dataArray.length; i++) {

                // The trim writes back into the caller's array, so every later path receives
                // trimmed names.
                dataArray[i] = dataArray[i].trim();
                builder.append(i + 1).append(". ").append(dataArray[i]).append("\n");

            }

            String nameList = builder.toString();

            namesView.setText(nameList);

            layout.findViewById(R.id.ok).setOnClickListener(v -> onUploadConfirmed(dataArray, v));

            layout.findViewById(R.id.cancel).setOnClickListener(v -> onUploadCancelled(v));

            // The preview is empty only when the array has no elements, for example an input of
            // just commas. In that case a toast asks for a proper name and no dialog opens.
            if (nameList.contentEquals("")) {

                if (confirmDialog != null && confirmDialog.isShowing()) {
                    confirmDialog.dismiss();
                }

                ViewUtils.showStyledToast(
                        context,
                        " कृपया प्रॉपर गांव/महोला  दर्ज  करे!");
            } else {

                // The dialog is kept in confirmDialog so onUploadConfirmed, addVillagesLocally and
                // onUploadCancelled can close it.
                confirmDialog = build.create();
                confirmDialog.show();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Three paths. With no network, the names are stored only locally. With network and dbHelper
     * synced, they are posted at once. With network but not synced, pending offline data is synced
     * first and the post follows.
     */
    private void onUploadConfirmed(String[] dataArray, View view) {
        hideKeyboard(Add_Village.this);
        if (isNetworkAvailable()) {

            try {
                if (dbHelper.isSynced()) uploadVillages(dataArray);
                else startUploadTask(dataArray);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            addVillagesLocally(dataArray);
        }
        // Closed on every path, including the asynchronous ones, which continue after it is gone.
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }

    }

    /**
     * The offline add. Each accepted name gets a locally generated id and IsSync "true", which
     * deleteLocalVillage later reads to decide between removing the row and only marking it
     * deleted.
     */
    private void addVillagesLocally(String[] dataArray) {

        try {

            // Already closed by onUploadConfirmed's caller in some paths. The isShowing check
            // makes a second dismiss harmless.
            if(confirmDialog!=null&&confirmDialog.isShowing()) confirmDialog.dismiss();
            ArrayList<String> existedVillages = new ArrayList<>();
            ArrayList<String> addedVillages = new ArrayList<>();


            // Each name goes through villageMissing before it is stored. The name is saved locally
            // with a device-generated id and the current chowki and police-station ids and names.
            // Names that go the other way are collected and reported together.
            for(int i=0; i<dataArray.length; i++){
                if(villageMissing(dataArray[i])){
                    Village village = new Village();
                    village.setId(DateTimeHelper.getInstance().generateDeviceId(Add_Village.this));
                    village.setChowkiId(chowkiId);
                    village.setPoliceStationId(policeStationId);
                    village.setChowkiName(chowkiName);
                    village.setPoliceStationName(policeStationName);
                    village.setName(dataArray[i]);
                    village.setIsSync("true");
                    village.setDeleted(false);
                    villageStore.saveVillage(village);
                    addedVillages.add(dataArray[i]);
                } else existedVillages.add(dataArray[i]);

            }

            if (existedVillages.size() > 0) {
                // Joining with " , " and then replacing each comma with a newline puts each name
                // on its own line. For example, [A, B] becomes "A , B" and then "A \n B", so each
                // line also keeps a space.
                String result = TextUtils.join(" , ", existedVillages);
                ViewUtils.showStyledToast(
                        context,
                        result.replace(",", "\n") + "\n" + " यह गाँव/मोहल्ला पहले से मौजूद है");
            }

            if (addedVillages.size() > 0) {
                String result = TextUtils.join(" , ", addedVillages);
                ViewUtils.showStyledToast(
                        context,
                        result.replace(",", "\n") + "\n" + "गाँव/मोहल्ला को सफलतापूर्वक जोड़ा गया");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * confirmDialog is always set here, because these buttons exist only inside the dialog that
     * showUploadConfirmDialog assigned to it.
     */
    private void onUploadCancelled(View view) {
        confirmDialog.dismiss();
    }

    /**
     * The online add. It posts every name at once as one JSON array with the chowki and
     * police-station ids, then saves the rows the server returns, using the server's ids.
     */
    private  void uploadVillages(String[] village) {
        try {
            // The local variable named villages is a JSONArray of names and hides the activity's
            // villages list inside this method.
            JSONArray villages = new JSONArray();

            for (String v : village) {
                villages.put(v);
            }

            // An empty array sends no request, so no progress dialog appears.
            if (villages.length() > 0) {

                RequestParams params = new RequestParams();
                params.put("keyarray", villages);
                params.put("chowkiid", chowkiId);
                params.put("policeid", policeStationId);

                AsyncHttpClient client = new AsyncHttpClient();
                client.setBasicAuth(ApiCredentials.getInstance().getUsername(), ApiCredentials.getInstance().getPassword());
                client.post(AppConstants.apiBase + "createVillage.php", params, new JsonHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }


                    @Override
                    public void onStart() {
                        progressDialog.setTitle("गाँव/मोहल्ला को जोड़ा जा रहा है|");
                        progressDialog.setMessage(greenBoldText("कृपया प्रतीक्षा करें...."));
                        progressDialog.setCancelable(true);
                        progressDialog.show();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {

                            if (response.getString("success").equals("true")) {

                                // The reply's "exists" object lists names the server already has.
                                // They are only shown in a toast and are not saved locally.
                                if (response.has("exists") && !response.isNull("exists")) {
                                    JSONObject jsonobject = response.getJSONObject("exists");
                                    String exists = jsonobject.getString("exists");

                                    boolean isExists = exists.contentEquals("true");

                                    if (isExists) {
                                        if (jsonobject.has("existValue")) {
                                            JSONArray existsValue = jsonobject.getJSONArray("existValue");
                                            if (existsValue != null && existsValue.length() > 0) {
                                                villageStore.showResponseToast(Add_Village.this, existsValue, " यह ग्राम/मोहल्ला पहले से मौजूद है");
                                            }
                                        }
                                    }
                                }

                                // Each returned entry gives the server id and the name. It is
                                // saved only if no matching non-deleted row exists for this
                                // chowki, so a repeated reply does not create duplicates.
                                if(response.has("village")&& !response.isNull("village"))   {
                                    JSONArray addedVillages = response.getJSONArray("village");
                                    if (addedVillages.length() > 0) {
                                        for(int i=0; i<addedVillages.length();i++){
                                            JSONObject addedVillage = addedVillages.getJSONObject(i);
                                            String villageId = addedVillage.getString("id");
                                            String villageName = addedVillage.getString("village_name");
                                            if (villageMissing(villageName)) {
                                                Village v = new Village();
                                                v.setId(villageId);
                                                v.setChowkiId(chowkiId);
                                                v.setPoliceStationId(policeStationId);
                                                v.setChowkiName(chowkiName);
                                                v.setPoliceStationName(policeStationName);
                                                v.setName(villageName);
                                                // IsSync "false" marks a server-backed row, which
                                                // deleteLocalVillage will only mark deleted instead
                                                // of removing.
                                                v.setIsSync("false");
                                                v.setDeleted(false);
                                                villageStore.saveVillage(v);
                                                // The toast appears once for each saved row, so
                                                // adding three names shows it three times.
                                                ViewUtils.showStyledToast(
                                                        context,
                                                        " गाँव/मोहल्ला को सफलतापूर्वक जोड़ा गया");
                                            }
                                        }
                                    }
                                }


                            } else  {
                                // A non-success reply shows the whole request array as text.
                                // ["A","B"] becomes ["A" and "B"] on separate lines, with the
                                // brackets and quotes kept.
                                String result = villages.toString();
                                ViewUtils.showStyledToast(
                                        context,
                                        result.replace(",", "\n") + "\n" + " यह गाँव/मोहल्ला पहले से मौजूद है");
                            }
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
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
     * True when the name is not null and isRecordMissing finds no non-deleted row with this name
     * under the current chowki. The police-station id is not part of the match.
     */
    private boolean villageMissing(String villageName) {
        // single quotes are doubled so each value stays inside its SQL string literal
        return villageName != null &&
                dbHelper.isRecordMissing("village", "village_name = '" + villageName.replace("'", "''") +
                        "' and chowki_id = '" + String.valueOf(chowkiId).replace("'", "''") + "' and IsDeleted = 0");
    }


    // Orders villages alphabetically by name
    private static int compareByName(Village v1, Village v2) {
        // String.compareTo compares UTF-16 code units, so the sort is case-sensitive (Latin
        // capitals come before lowercase) and throws if a name is null.
        return v1.getName().compareTo(v2.getName());
    }


    /**
     * Calls finish directly, which is how onCreate closes the screen when the extras are missing.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Inner class, so it holds the activity. The lint warning is suppressed, and a task that
     * outlives the activity keeps it alive. The village is the one confirmed for deletion.
     */
    @SuppressLint("StaticFieldLeak")
    public class DeleteVillageTask extends AsyncTask<String, Integer, Boolean> {

        /**
         * DeleteVillageTask's fields are set per task. Each AsyncTask instance runs only once, so
         * startDeleteSync creates a new one for every delete.
         */
        HttpJsonClient httpClient = new HttpJsonClient();
        /**
         * This field hides the activity's progressDialog. It holds only the sync dialog, which is
         * closed before deleteVillage shows the activity's own dialog.
         */
        ProgressDialog progressDialog;
        Village village;

         DeleteVillageTask(Village v) {
             village = v;
         }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = createSyncProgressDialog();
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            List<NameValuePair> param = new ArrayList<>();

            AppPreferences mSettings = AppPreferences.getInstance(context);
            // The district id comes from saved preferences. The unsynced data is attached only
            // when that id is non-empty, otherwise the POST goes out with no parameters.
            String districtId = mSettings.getString("admindistrictid");

            DebugLog.logError("OLD USER DISTRICT ID ", "" + districtId);

            if (districtId != null && !districtId.contentEquals("")) {
                param.add(new BasicNameValuePair("jsonarray", OfflineDataImporter.getInstance().collectUnsyncedData(context).toString()));
                param.add(new BasicNameValuePair("distid", districtId));
            }

            // This runs on the background thread. A null reply counts as failure, otherwise
            // importSyncResponse's result decides whether the delete proceeds.
            JSONObject json = httpClient.requestJson(AppConstants.apiBase + "syncWithAdmin.php", "POST", param);
            if(json != null) {
                return OfflineDataImporter.getInstance().importSyncResponse(progressDialog, Add_Village.this, json);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean doUpload) {

            super.onPostExecute(doUpload);

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // On true the delete request is sent with the saved village. On false the user sees a
            // retry toast and nothing changes.
            if (doUpload) {
                deleteVillage(village);
            }
            else {
                ViewUtils.showStyledToast(
                        context,
                        "   कृपया पुन: प्रयास करें  ");
            }
        }


    }

    /**
     * The same sync as DeleteVillageTask, except that success is followed by uploadVillages and
     * not by a delete.
     */
    @SuppressLint("StaticFieldLeak")
    public class UploadVillagesTask extends AsyncTask<String, Integer, Boolean> {

        HttpJsonClient httpClient = new HttpJsonClient();
        ProgressDialog progressDialog;
        /**
         * names is stored by the constructor but onPostExecute uploads typedNames. Both refer to
         * the same array when the task is started from onUploadConfirmed.
         */
        String[] names;

        UploadVillagesTask(String[] villageNames) {
            names = villageNames;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = createSyncProgressDialog();
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            List<NameValuePair> param = new ArrayList<>();

            AppPreferences mSettings = AppPreferences.getInstance(context);
            String districtId = mSettings.getString("admindistrictid");

            DebugLog.logError("OLD USER DISTRICT ID ", "" + districtId);

            // Same rule as the delete task: without a stored district id, syncWithAdmin.php
            // receives an empty parameter list.
            if (districtId != null && !districtId.contentEquals("")) {
                param.add(new BasicNameValuePair("jsonarray", OfflineDataImporter.getInstance().collectUnsyncedData(context).toString()));
                param.add(new BasicNameValuePair("distid", districtId));
            }

            JSONObject json = httpClient.requestJson(AppConstants.apiBase + "syncWithAdmin.php", "POST", param);
            if(json != null) {
                return OfflineDataImporter.getInstance().importSyncResponse(progressDialog, Add_Village.this, json);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean doUpload) {

            super.onPostExecute(doUpload);

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (doUpload) {
                try {
                  // typedNames already holds the names trimmed in showUploadConfirmDialog, so the
                  // upload sends exactly what the user confirmed.
                  uploadVillages(typedNames);
                }  catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                ViewUtils.showStyledToast(
                        context,
                        "   कृपया पुन: प्रयास करें  ");
            }
        }

    }

}
