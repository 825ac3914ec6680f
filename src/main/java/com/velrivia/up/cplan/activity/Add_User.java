/*
 * Shows and manages the mobile numbers registered as users for the administrator's district,
 * working online against a remote API and offline against a local table named adduser. New numbers
 * come from a three-field dialog and are validated. They are then posted to the server directly,
 * posted after a bulk sync of pending offline changes, or saved locally with a pending-sync flag
 * when there is no network. Deletions follow the same three-way split. Every change ends in
 * refreshList: online it syncs if needed and loads the first server page through UserListTask,
 * whose onPostExecute fills the shared users list and the adapter; offline it reads the local
 * table instead. The paging state (page, pageSize, reachedEnd) is shared between the scroll
 * listener, loadMore and UserListTask.
 */
package com.velrivia.up.cplan.activity;

import app.core.AppConstants;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.UserListAdapter;
import app.core.BaseActivity;
import app.core.HttpJsonClient;
import app.core.LocalDataStore;
import app.sync.AppPreferences;
import app.sync.DebugLog;
import app.sync.OfflineDataImporter;
import app.sync.StateHolder;
import app.sync.ViewUtils;

import com.velrivia.up.cplan.R;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import app.data.DatabaseHelper;
import app.api.ApiCredentials;
import app.listener.UserActionListener;
import app.model.User;
import ui.RecyclerViewStyler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity passes itself to UserListAdapter as the UserActionListener, so list rows call back
 * into onDeleteClick here.
 */
public class Add_User extends BaseActivity implements UserActionListener {
    DatabaseHelper database;
    /**
     * Shared list behind the adapter. loadUsersFromDb clears and refills it, and UserListTask
     * often swaps in a new list object. Every swap is followed by replaceAll so the adapter sees
     * the new data.
     */
    List<User> users;
    RecyclerView recyclerView;
    /**
     * Sent to the server as the limit. In LoadMore and Update mode, a page that returns fewer than
     * this many users marks the end of the list.
     */
    int pageSize = 50;
    private SearchView searchView;
    /**
     * One-based page number sent with each list request. fetchFirstPage resets it to 1, loadMore
     * advances it before requesting, and the FirstTime branch advances it after a short first page.
     */
    int page = 1;
    /**
     * Holds the UserListTask most recently started. onPostExecute sets it back to null.
     */
    UserListTask loadTask = null;
    RelativeLayout mainLayout;
    ProgressBar progressBar;
    /**
     * The paging scroll listener asks for more only while both isLoading and reachedEnd are false.
     * UserListTask sets isLoading while it runs and is what sets reachedEnd.
     */
    boolean isLoading;
    boolean reachedEnd;
    // Each scroll listener is added once, on the first load that needs it.
    RecyclerView.OnScrollListener offlineScrollListener;
    RecyclerView.OnScrollListener pagingScrollListener;
    /**
     * Records the list size just before a LoadMore page is appended.
     */
    int previousSize;
    int resultCount;
    TextView noUserTextView;
    /**
     * Shared by uploadUser and uploadUsersToServer: shown in their onStart and dismissed in
     * onSuccess or onFailure. The sync tasks use their own dialog instead.
     */
    ProgressDialog progressDialog;
    /**
     * Converts between User objects and adduser rows, both when saving new numbers and when
     * reading cursor rows.
     */
    LocalDataStore userRepository;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set when the field is initialised, so the inner tasks can reach it as Add_User.this.context
     * even where their own context field shadows the name.
     */
    private Context context = this;
    private UserListAdapter adapter;

    /**
     * Handler for the "No" button of the delete confirmation. It only cancels the dialog and
     * leaves the user untouched.
     */
    private static void cancelDialog(DialogInterface di, int i) {
        di.cancel();
    }

    /**
     * Compares the numbers as strings, not as numbers. For equal-length ten-digit numbers the two
     * orders agree: "9123456789" sorts before "9876543210" because '1' is less than '8' at the
     * second character.
     */
    private static int compareByMobile(User lhs, User rhs) {
        return lhs.getMobileNo().compareTo(rhs.getMobileNo());
    }

    /**
     * Handler for the dialog's cancel button. Dismisses only if the dialog is still showing, so a
     * second tap does nothing.
     */
    private static void dismissDialog(Dialog dialog, View view) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_user_activity);

        try {
            StateHolder.getInstance().reset();
            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setNavigationOnClickListener(this::onNavigationClicked);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // users, database, userRepository and progressDialog must exist before
            // setupRecyclerView, because that method calls refreshList at once. refreshList reads
            // the database and may start uploads that use progressDialog.
            users = new ArrayList<>();
            database = new DatabaseHelper(this);
            userRepository = new LocalDataStore(this);
            progressDialog = new ProgressDialog(this);
            // initViews must run before setupRecyclerView. refreshList uses swipeRefreshLayout,
            // and loadUsersFromDb uses noUserTextView and recyclerView. In the other order those
            // calls would throw, the catch below would swallow it, and the screen would be left
            // half set up.
            initViews();
            setupRecyclerView();

            resultCount = 0;
        } catch (Exception e) {
            // Any failure during setup is only logged. The activity stays open with whatever views
            // were already configured.
            e.printStackTrace();
        }
    }

    private void initViews() {
        try {
            progressBar = findViewById(R.id.progress);

            noUserTextView = findViewById(R.id.noUserTextView);
            // Stays hidden until a load finds no users.
            noUserTextView.setVisibility(View.GONE);
            recyclerView = findViewById(R.id.recycleview);

            mainLayout = findViewById(R.id.main_layout);

            swipeRefreshLayout = findViewById(R.id.swipeRefresh);
            swipeRefreshLayout.setColorSchemeResources(R.color.colorBlue,
                    R.color.colorGreen,
                    R.color.colorYellow,
                    R.color.colorRed);
            // Pull-to-refresh goes through onRefresh, which clears the search state before
            // reloading.
            swipeRefreshLayout.setOnRefreshListener(this::onRefresh);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupRecyclerView() {
        try {
            // refreshList runs before the adapter exists. Offline, loadUsersFromDb therefore only
            // fills users, and the adapter created next is handed that same list. Online,
            // UserListTask's onPostExecute runs later on the main thread, after this method has
            // returned, so the adapter is set by then.
            refreshList();
            // The second argument is this activity as the row-action listener.
            adapter = new UserListAdapter(users, this);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);

            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setAdapter(adapter);
            RecyclerViewStyler.getInstance().attach(recyclerView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView =
                (SearchView) searchItem.getActionView();

        if (searchView != null) {
            // Numeric input, because the list is searched by mobile number.
            searchView.setInputType(InputType.TYPE_CLASS_NUMBER);

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    // TextUtils.isEmpty also treats null as empty, so the adapter filter always
                    // receives a non-null string, with "" standing for no query.
                    if (!TextUtils.isEmpty(newText)) {
                        adapter.filter(newText);
                    } else {
                        adapter.filter("");
                    }
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }
            });

        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the add-user menu item is handled here; every other item goes to the superclass.
        if (item.getItemId() == R.id.add_user) {
            showAddUserDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showAddUserDialog() {
        try {
            // The dialog uses a custom theme and slide-up animation and has no title bar. Its
            // layout supplies three number fields and two buttons.
            Dialog dialog = new Dialog(context, R.style.DialogTheme);
            if (dialog.getWindow() != null) {
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationUp;
            }
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(R.layout.dialog_recycler_view);
            // The back button can close the dialog, but a touch outside it cannot.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            if (dialog.getWindow() != null) {
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationUp;
            }

            dialog.show();

            // Final locals so the Apply lambda can capture the three fields.
            final EditText etMobile1;
            final EditText etMobile2;
            final EditText etMobile3;
            etMobile1 = dialog.findViewById(R.id.etMobile1);
            etMobile2 = dialog.findViewById(R.id.etMobile2);
            etMobile3 = dialog.findViewById(R.id.etMobile3);

            Button btnCancel = dialog.findViewById(R.id.btn_cancel);
            Button btnApply = dialog.findViewById(R.id.btn_apply);
            btnApply.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.VISIBLE);

            // Apply goes through validation before anything is sent or saved. The dialog stays
            // open whenever a field is rejected.
            btnApply.setOnClickListener(view ->
                    onApplyClicked(etMobile1, etMobile2, etMobile3, dialog, view));
            btnCancel.setOnClickListener(view -> dismissDialog(dialog, view));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onApplyClicked(EditText etMobile1, EditText etMobile2, EditText etMobile3,
                                Dialog dialog, View view) {
        validateAndSubmit(etMobile1, etMobile2, etMobile3, dialog);
    }

    private void validateAndSubmit(EditText etMobile1, EditText etMobile2,
                                   EditText etMobile3, Dialog dialog) {
        try {
            // Only the first number is required. The second and third may stay blank, because
            // validateMobile accepts an empty string.
            if (TextUtils.isEmpty(etMobile1.getText().toString())) {
                etMobile1.setError("नंबर दर्ज़ करे ");
                return;
            } else if (validateMobile(etMobile1.getEditableText().toString(), etMobile1)) {
                return;
            } else if (validateMobile(etMobile2.getEditableText().toString(), etMobile2)) {
                return;
            } else if (validateMobile(etMobile3.getEditableText().toString(), etMobile3)) {
                return;
            }
            // Reached only when all three fields pass. The raw texts are passed on, with blanks
            // included.
            submitMobileNumbers(etMobile1.getText().toString(), etMobile2.getText().toString(),
                    etMobile3.getText().toString(), dialog);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void submitMobileNumbers(String mobile1, String mobile2, String mobile3,
                                     Dialog dialog) {
        try {
            JSONArray mArray = new JSONArray();
            // Builds one {"mobile": number} object per non-blank field. Fields "9876543210", ""
            // and "9123456789" give [{"mobile":"9876543210"},{"mobile":"9123456789"}].
            if (!mobile1.contentEquals("")) {

                try {
                    JSONObject json = new JSONObject();
                    json.put("mobile", mobile1);
                    mArray.put(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            if (!mobile2.contentEquals("")) {

                try {
                    JSONObject json = new JSONObject();
                    json.put("mobile", mobile2);
                    mArray.put(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            if (!mobile3.contentEquals("")) {

                try {
                    JSONObject json = new JSONObject();
                    json.put("mobile", mobile3);
                    mArray.put(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // The dialog closes before the network or database work starts, so it is gone
            // whichever path follows.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (mArray.length() > 0) {
                if (isNetworkAvailable()) {
                    // With nothing pending locally, the numbers go straight to the server.
                    // Otherwise syncUsersBulk first pushes the pending changes and then uploads
                    // these numbers once that sync succeeds.
                    if (database.isSynced()) {
                        uploadUsersToServer(mArray);
                    } else {
                        //When there are offline data To sync call
                        syncUsersBulk(mArray);
                    }
                } else {
                    // Offline, the numbers are saved locally with sync flag "true", which marks
                    // them pending upload. Rows the server has confirmed are saved with "false" in
                    // handleInsertedNumbers.
                    saveOfflineUsers(mArray, "true");
                }
            } else {
                // Reached only if every field was blank.
                ViewUtils.showStyledToast(context, "कृपया मोबाइल नंबर दर्ज करें");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Returns true when the entered number must be rejected
    private boolean validateMobile(String mobile, EditText etMobile) {
        // An empty string returns false, so optional fields pass. A ten-character entry that is
        // not all letters returns false. Any other length sets an error, takes focus and returns
        // true. An all-letter entry returns true without setting an error. Example: "98765" is
        // rejected with the error, and "9876543210" is accepted.
        boolean isValid = false;
        if (mobile.length() > 0) {
            if (!Pattern.matches("[a-zA-Z]+", mobile)) {
                // The length is read from the EditText itself. The callers pass that same field's
                // text as mobile, so both hold the same value.
                if (etMobile.getText().toString().length() != 10) {
                    etMobile.setError("कृपया 10 अंकों का मोबाइल का नंबर भरें ");
                    etMobile.requestFocus();
                } else {
                    isValid = true;
                }
            }
            return !isValid;
        }
        return false;
    }

    /**
     * Saves numbers the server reports as newly inserted into the local table, using the given
     * sync flag. The elements are read as plain strings, unlike saveOfflineUsers, which reads a
     * "mobile" key from objects.
     */
    private void handleInsertedNumbers(JSONArray insertedNumber, String sync) {
        try {
            ArrayList<String> existsNumberList = new ArrayList<>();
            String mobile;
            Boolean isInserted = false;
            for (int i = 0; i < insertedNumber.length(); i++) {
                try {
                    mobile = insertedNumber.getString(i);
                    // A number is inserted only when the database reports no matching non-deleted
                    // row. sqlEscapeString quotes the value as an SQL literal, so the text cannot
                    // change the shape of the where clause.
                    if (mobile != null && database.isRecordMissing("adduser", "userMobileNo = "
                            + DatabaseUtils.sqlEscapeString(mobile) + " and IsDeleted = 0")) {
                        User user = new User();
                        // Each new row is tagged with the administrator's district id kept in
                        // preferences.
                        user.setDistrictId(AppPreferences.
                                getInstance(this).
                                getString("admindistrictid"));
                        user.setMobileNo(mobile);
                        user.setIsSync(sync);
                        user.setDeleted(false);
                        userRepository.saveUser(user);
                        isInserted = true;

                    } else if (mobile != null) {
                        existsNumberList.add(mobile);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Shows one toast if anything was inserted and another listing numbers that already
            // existed, so a mixed batch shows both.
            if (isInserted) {
                ViewUtils.showStyledToast(context, " यूजर ऐड कर दिया गया हे ");
            }
            if (existsNumberList.size() > 0) {
                // For example, ["111","222"] joins to "111 , 222", and replacing commas then gives
                // "111 \n 222", so each number sits on its own line.
                String num = TextUtils.join(" , ", existsNumberList);
                ViewUtils.showStyledToast(context, num.replace(",", "\n")
                        + "\n यह संख्या पहले से मौजूद है");
            }

            // Reloads the list so the new rows appear, either from the server or from the local
            // table.
            refreshList();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Offline counterpart of handleInsertedNumbers. It reads the {"mobile": ...} objects built in
     * submitMobileNumbers and stores them with the given sync flag.
     */
    private void saveOfflineUsers(JSONArray mArray, String sync) {
        try {
            ArrayList<String> existsNumberList = new ArrayList<>();
            String mobile;
            Boolean isInserted = false;
            for (int i = 0; i < mArray.length(); i++) {
                try {
                    // A JSONException for one element is logged and skipped, and the loop
                    // continues with the next number.
                    mobile = mArray.getJSONObject(i).getString("mobile");
                    if (mobile != null && database.isRecordMissing("adduser", "userMobileNo = "
                            + DatabaseUtils.sqlEscapeString(mobile) + " and IsDeleted = 0")) {
                        User user = new User();
                        user.setDistrictId(AppPreferences.
                                getInstance(this).
                                getString("admindistrictid"));
                        user.setMobileNo(mobile);
                        user.setIsSync(sync);
                        user.setDeleted(false);
                        userRepository.saveUser(user);
                        isInserted = true;

                    } else if (mobile != null) {
                        existsNumberList.add(mobile);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (isInserted) {
                // Same toast logic as handleInsertedNumbers: one message for insertions and one
                // listing numbers that already exist.
                ViewUtils.showStyledToast(this, " यूजर ऐड कर दिया गया हे ");
            }
            if (existsNumberList.size() > 0) {
                String num = TextUtils.join(" , ", existsNumberList);
                ViewUtils.showStyledToast(context, num.replace(",", "\n")
                        + "\n यह संख्या पहले से मौजूद है");
            }

            refreshList();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDeleteClick(View view, User user) {
        try {

            AlertDialog.Builder builder =
                    new AlertDialog.Builder(Add_User.this, R.style.AlertDialogCustom);
            builder.setTitle(greenBoldText(user.getMobileNo() +
                    " यूजर  को हटा दें"));
            builder.setNegativeButton("नहीं", (dialog, which) -> cancelDialog(dialog, which));
            builder.setPositiveButton("हाँ", (dialog, which) ->
                    deleteUser(user, dialog, which));
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same three-way split as adding. Online with nothing pending, the deletion is sent
     * now. Online with pending changes, those are synced first and the deletion follows. Offline,
     * the change is recorded locally.
     */
    private void deleteUser(User user, DialogInterface dialog, int which) {
        if (isNetworkAvailable()) {

            if (database.isSynced()) {
                uploadUser(user);
            } else {
                // When there are offline data To sync call
                syncSingleUser(user);

            }
        } else {//If not net available

            // A row that is still pending sync and not deleted never reached the server, so it is
            // removed outright. Any other row is kept with IsDeleted=1 and IsSync=1 so a later
            // sync can send the deletion. Either way it disappears from the list, because
            // loadUsersFromDb skips deleted rows.
            if (user.isPendingSync() && !user.isDeleted()) {
                database.delete("adduser",
                        "userMobileNo = " + DatabaseUtils.sqlEscapeString(String.valueOf(user.getMobileNo())));
            }
            else
            {  // Mark user as to be synced
                ContentValues v = new ContentValues();
                v.put("IsDeleted", 1);
                v.put("IsSync", 1);
                database.update("adduser", v,
                        "userMobileNo = " + DatabaseUtils.sqlEscapeString(String.valueOf(user.getMobileNo())));
            }
            // Only the offline path shows success here. The online paths report through
            // uploadUser's callbacks.
            ViewUtils.showStyledToast(this, "यूजर सफलतापूर्वक हटा दिया गया है");
            refreshList();
        }
    }

    /**
     * Runs BulkUserSyncTask, which uploads mArray only after the pending local data has synced.
     */
    private void syncUsersBulk(JSONArray mArray) {
        try {
            new BulkUserSyncTask(this.context, mArray).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs SingleUserSyncTask, which calls uploadUser for this user only after a successful sync.
     */
    private void syncSingleUser(User user) {
        try {
            new SingleUserSyncTask(this.context, user).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to delete one user, sending the number as keydelete together with the
     * district id.
     */
    private void uploadUser(User user) {
        try {

            RequestParams Params = new RequestParams();
            Params.put("keydelete", user.getMobileNo());
            Params.put("distid", AppPreferences.
                    getInstance(context).getString("admindistrictid"));
            AsyncHttpClient client = new AsyncHttpClient();

            // Every request is sent with the shared API credentials.
            client.setBasicAuth(ApiCredentials.getInstance().
                    getUsername(), ApiCredentials.getInstance().getPassword());

            client.post(AppConstants.apiBase + "createuser.php", Params,
                    new JsonHttpResponseHandler() {

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable
                                throwable, JSONObject errorResponse) {
                            Log.d("TAG", "onFailure : " + statusCode + "," + errorResponse);
                            ViewUtils.showStyledToast(context, "   कृपया पुन: प्रयास करें  ");
                            // The check guards against a failure arriving while the dialog is not
                            // showing.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              JSONObject responseData) {
                            super.onSuccess(statusCode, headers, responseData);
                            Log.d("TAG", responseData.toString());
                            try {
                                // Success is the string "true" under "success". A missing key
                                // throws JSONException, which is caught here and skips
                                // refreshList, but the dialog is still dismissed below.
                                if (responseData.getString("success").
                                        equals("true")) {

                                    // The local row is removed only after the server confirms. The
                                    // offline path instead keeps the row and marks it deleted.
                                    database.delete("adduser", "userMobileNo = "
                                            + DatabaseUtils.sqlEscapeString(String.valueOf(user.getMobileNo())));

                                }
                                // Reloads even when the server did not report success, so the list
                                // shows the current state either way.
                                refreshList();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }

                        @Override
                        public void onStart() {

                            // onStart shows the progress dialog before the request is sent; both
                            // callbacks dismiss it.
                            progressDialog.setMessage(" यूजर को हटाया जा रहा है| ");
                            progressDialog.setCancelable(true);
                            progressDialog.show();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts all new numbers in one request. The reply lists the numbers that already existed under
     * "exists" and the ones created under "insertedNumber".
     */
    private void uploadUsersToServer(JSONArray mArray) {
        try {
            String admindistrictid = AppPreferences.getInstance(context).
                    getString("admindistrictid");

            RequestParams Params = new RequestParams();

            Params.put("jsonarray", mArray);
            Params.put("distid", admindistrictid);
            AsyncHttpClient client = new AsyncHttpClient();

            client.setBasicAuth(ApiCredentials.getInstance().getUsername(), ApiCredentials.getInstance().getPassword());

            client.post(AppConstants.apiBase + "createuser.php", Params,
                    new JsonHttpResponseHandler() {

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                              JSONObject errorResponse) {
                            Log.d("TAG", "onFailure : " + statusCode + "," + errorResponse);
                            ViewUtils.showStyledToast(context, "   कृपया पुन: प्रयास करें  ");
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              JSONObject responseData) {
                            super.onSuccess(statusCode, headers, responseData);
                            Log.d("TAG", responseData.toString());
                            try {
                                if (responseData.getString("success").
                                        equals("true")) {
                                    // getJSONArray throws if "exists" is absent. The JSONException
                                    // then skips the insertedNumber handling and both refreshes,
                                    // though the dialog is still closed below.
                                    JSONArray existsNumber = responseData.
                                            getJSONArray("exists");
                                    if (existsNumber != null && existsNumber.length() > 0) {
                                        if (existsNumber.length() > 0) {
                                            // Strips brackets and quotes from the array's text:
                                            // ["9876543210","9123456789"] becomes
                                            // 9876543210,9123456789.
                                            String num = existsNumber.toString().
                                                    replace("[", "").
                                                    replace("\"", "").
                                                    replace("]", "");
                                            ViewUtils.showStyledToast(context, num
                                                    + "\nयह संख्या पहले से मौजूद है");
                                        }
                                    }

                                    JSONArray insertedNumber = responseData.
                                            getJSONArray("insertedNumber");
                                    if (insertedNumber != null && insertedNumber.length() > 0) {
                                        // Saved with sync flag "false" because the server already
                                        // holds these numbers.
                                        handleInsertedNumbers(insertedNumber, "false");
                                        refreshList();
                                    }
                                    refreshList();

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Sits outside the try, so the dialog closes even after a JSON error.
                            if (progressDialog != null
                                    && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }

                        @Override
                        public void onStart() {

                            progressDialog.setMessage(" यूजर को जोड़ा जा रहा है| ");
                            progressDialog.setCancelable(true);
                            progressDialog.show();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onRefresh() {
        // Offline there is no server round trip, so the spinner is stopped at once. refreshList
        // also stops it on entry.
        if (!isNetworkAvailable()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (searchView != null) {
            // Runs only once the options menu has created the search view. The keyboard is hidden
            // before the list reloads.
            searchView.setQuery("", true);
            hideKeyboard(this);
        }
        refreshList();
    }

    private void refreshList() {
        // The spinner is stopped on entry, so any refresh that passes through here ends it.
        swipeRefreshLayout.setRefreshing(false);
        if (isNetworkAvailable()) {
            // Pending offline changes are pushed first with a null user, so the sync task only
            // syncs and uploads nothing afterwards. AsyncTask.execute runs tasks one after another
            // by default, so the sync finishes before the list request below starts.
            if (database.hasPendingSync()) {
                new SingleUserSyncTask(this.context, null).
                        execute();
            }
            // Online, the server is the source of truth and the list is rebuilt from its first
            // page.
            fetchFirstPage();
        } else {
            //If not load data from sqlite
            loadUsersFromDb();
        }
    }

    private void loadUsersFromDb() {
        try {
            Cursor c;
            // The list is cleared first so rows are not doubled on reload. The adapter is null on
            // the first call from setupRecyclerView.
            if (users != null) {
                users.clear();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
            String whereClause = "";
            c = database.query("adduser", whereClause);
            // moveToFirst is false for an empty or missing cursor, which leaves users empty and
            // leads to the empty-state text below.
            if (c != null && c.moveToFirst()) {
                int count = c.getCount();
                if (count > 0) {
                    do {
                        User u = userRepository.readUser(c);
                        // Rows marked deleted, including offline deletions still waiting to sync,
                        // are left out of the list.
                        if (!u.isDeleted())
                            users.add(u);

                    } while (c.moveToNext());

                    // Sorted by mobile number as text; see compareByMobile.
                    Collections.sort(users, Add_User::compareByMobile);
                }
            }
            if (users != null && users.size() > 0) {
                if (noUserTextView.getVisibility() == View.VISIBLE)
                    noUserTextView.setVisibility(View.GONE);

                recyclerView.setVisibility(View.VISIBLE);
                // Online and offline the adapter gets replaceAll; offline with a copy, since users
                // may be the adapter's own list.
                if (adapter != null) {
                    if (isNetworkAvailable())
                        adapter.replaceAll(users);
                    else
                        adapter.replaceAll(new ArrayList<>(users));

                    adapter.notifyDataSetChanged();
                }
                // Offline-only helper: it shows the no-internet banner when the user scrolls to
                // the end, since no further pages can be fetched.
                if (offlineScrollListener == null) recyclerView.addOnScrollListener(offlineScrollListener = new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        RecyclerView.LayoutManager linearLayoutManager =
                                recyclerView.getLayoutManager();
                        int visibleItemCount = ((LinearLayoutManager)
                                linearLayoutManager).getChildCount();
                        int totalItemCount = ((LinearLayoutManager)
                                linearLayoutManager).getItemCount();
                        int firstVisiblePosition =
                                ((LinearLayoutManager)
                                        linearLayoutManager).
                                        findFirstVisibleItemPosition();
                        int lastVisible = ((LinearLayoutManager)
                                linearLayoutManager).
                                findLastVisibleItemPosition();
                        DebugLog.logError("visibleItemCount : ",
                                String.valueOf(visibleItemCount));
                        DebugLog.logError("totalItemCount : ",
                                String.valueOf(totalItemCount));
                        DebugLog.logError("firstVisiblePosition : ",
                                String.valueOf(firstVisiblePosition));

                        DebugLog.logError("LastVisiblePosition : ",
                                String.valueOf(lastVisible));

                        // With 20 items the last index is 19, so a lastVisible of 19 shows the
                        // banner, and scrolling back up hides it again while offline.
                        if (totalItemCount - 1 == lastVisible) {
                            if (!isNetworkAvailable())
                                findViewById(R.id.NoInternetView).
                                        setVisibility(View.VISIBLE);
                        } else {
                            if (!isNetworkAvailable())
                                findViewById(R.id.NoInternetView).
                                        setVisibility(View.GONE);
                        }
                    }
                });

            } else {
                // An empty result leaves the recycler view as it is and only shows the no-users
                // text.
                noUserTextView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchFirstPage() {

        // Cleared so the first page does not append to an older list.
        if (users != null) users.clear();
        page = 1;
        try {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setEnabled(true);

            DebugLog.logError("URL is :", AppConstants.apiBase + "readUser.php");

            loadTask = new UserListTask();
            // The second parameter selects the FirstTime branch of onPostExecute, which replaces
            // the whole list.
            loadTask.execute(AppConstants.apiBase + "readUser.php", "FirstTime");
            recyclerView.setVisibility(View.VISIBLE);
            // Paging trigger. It asks for the next page when the user scrolls to the end of a list
            // holding at least five items.
            if (pagingScrollListener == null) recyclerView.addOnScrollListener(pagingScrollListener = new RecyclerView.OnScrollListener() {
                                                         @Override
                                                         public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                                             super.onScrolled(recyclerView, dx, dy);
                                                             RecyclerView.LayoutManager mLayoutManager = recyclerView.getLayoutManager();
                                                             int visibleItemCount = ((LinearLayoutManager) mLayoutManager).getChildCount();
                                                             int totalItemCount = ((LinearLayoutManager) mLayoutManager).getItemCount();
                                                             int firstVisiblePosition = ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();

                                                             if (swipeRefreshLayout.isRefreshing()) {
                                                                 return;
                                                             }
                                                             // Example: 50 items, the first visible at position
                                                             // 42 and 8 items visible gives 42 + 8 = 50, which is
                                                             // at least 50, so the next page is requested. With
                                                             // reachedEnd true, nothing more is asked for.
                                                             if (!isLoading && !reachedEnd) {
                                                                 // Calling the method again
                                                                 if ((visibleItemCount + firstVisiblePosition) >= totalItemCount
                                                                         && firstVisiblePosition >= 0 && totalItemCount >= 5
                                                                 ) {
                                                                     // With the network lost mid-scroll, paging gives way
                                                                     // to reloading the whole local table.
                                                                     if (isNetworkAvailable())
                                                                         loadMore();
                                                                     else
                                                                         loadUsersFromDb();
                                                                 }
                                                             }
                                                         }
                                                     }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadMore() {
        try {
            // The page number is advanced before the request because UserListTask reads the page
            // field while it runs. From page 1, this requests page 2.
            page = page + 1;
            // Moves the progress bar to the bottom centre with 10-pixel margins so it appears
            // under the list while a page loads. These layout params stay in place for later
            // loads.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.setMargins(10, 10, 10, 10);
            progressBar.setLayoutParams(params);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setEnabled(true);
            DebugLog.logError("URL is :", AppConstants.apiBase + "readUser.php");

            loadTask = new UserListTask();
            // LoadMore mode appends to the current list instead of replacing it.
            loadTask.execute(AppConstants.apiBase + "readUser.php", "LoadMore");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onNavigationClicked(View view) {
        onBackPressed();
    }

    @SuppressLint("StaticFieldLeak")
    private class BulkUserSyncTask extends AsyncTask<String, Integer, Boolean> {

        Context context;
        JSONArray users;
        HttpJsonClient httpClient = new HttpJsonClient();
        private ProgressDialog progressDialog;

        private BulkUserSyncTask(Context context, JSONArray users) {
            this.context = context;
            this.users = users;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The progress dialog is built and shown on the main thread before the background work
            // starts.
            progressDialog = createSyncProgressDialog();
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            JSONObject response;
            String url = AppConstants.apiBase + "syncWithAdmin.php";
            List<NameValuePair> nameValuePairList = new ArrayList<>();
            String admindistrictid = AppPreferences.getInstance(Add_User.this.context).
                    getString("admindistrictid");
            DebugLog.logError("OLD USER DISTRICT ID ", "" + admindistrictid);
            // The payload and district id are attached only when a district id is stored.
            // Otherwise the POST is sent with no parameters.
            if (admindistrictid != null && !admindistrictid.contentEquals("")) {
                nameValuePairList.add(new BasicNameValuePair("jsonarray",
                        OfflineDataImporter.getInstance().collectUnsyncedData(Add_User.this.context).toString()));
                nameValuePairList.add(new BasicNameValuePair("distid", admindistrictid));
            }

            response = httpClient.requestJson(url, "POST", nameValuePairList);
            // Success needs both a response and importSyncResponse returning true, and only then
            // are the new numbers uploaded.
            return response
                    != null && OfflineDataImporter.getInstance().importSyncResponse(progressDialog,
                    Add_User.this, response);

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // On success the new numbers are posted. On failure a retry message is shown, and the
            // numbers are neither uploaded nor saved locally.
            if (result) {
                uploadUsersToServer(users);
            } else {
                ViewUtils.showStyledToast(Add_User.this.context, "   कृपया पुन: प्रयास करें  ");
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class SingleUserSyncTask extends AsyncTask<String, Integer, Boolean> {

        Context context;
        User user;
        HttpJsonClient httpClient = new HttpJsonClient();
        private ProgressDialog progressDialog;

        private SingleUserSyncTask(Context context, User user) {
            this.context = context;
            this.user = user;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = createSyncProgressDialog();
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            JSONObject response;
            String url = AppConstants.apiBase + "syncWithAdmin.php";
            List<NameValuePair> nameValuePairList = new ArrayList<>();
            String admindistrictid = AppPreferences.getInstance(Add_User.this.context).
                    getString("admindistrictid");
            DebugLog.logError("OLD USER DISTRICT ID ", "" + admindistrictid);
            if (admindistrictid != null && !admindistrictid.contentEquals("")) {
                nameValuePairList.add(new BasicNameValuePair("jsonarray",
                        OfflineDataImporter.getInstance().collectUnsyncedData(Add_User.this.context).toString()));
                nameValuePairList.add(new BasicNameValuePair("distid", admindistrictid));
            }

            response = httpClient.requestJson(url, "POST", nameValuePairList);
            return response
                    != null && OfflineDataImporter.getInstance().importSyncResponse(progressDialog,
                    Add_User.this, response);

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (result) {
                // A null user means the task was started only to flush pending changes.
                if (user != null)
                    uploadUser(user);
            } else {
                ViewUtils.showStyledToast(Add_User.this.context, "   कृपया पुन: प्रयास करें  ");
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class UserListTask extends AsyncTask<String, Integer, JSONObject> {

        HttpJsonClient httpClient = new HttpJsonClient();
        String mode;
        private JSONObject result;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
            try {
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                try {
                    String url = params[0];
                    // mode is stored in a field in the background. AsyncTask finishes
                    // doInBackground before calling onPostExecute, so mode is set by the time it
                    // is read there.
                    mode = params[1];

                    List<NameValuePair> nameValuePairList = new ArrayList<>();
                    String admindistrictid = AppPreferences.getInstance(context).
                            getString("admindistrictid");
                    DebugLog.logError("OLD USER DISTRICT ID ", "" + admindistrictid);
                    // page and pageSize are read from the activity's fields at request time, which
                    // is why loadMore advances page before starting this task.
                    if (admindistrictid != null && !admindistrictid.contentEquals("")) {
                        nameValuePairList.add(new BasicNameValuePair("page",
                                String.valueOf(page)));
                        nameValuePairList.add(new BasicNameValuePair("limit",
                                String.valueOf(pageSize)));
                        nameValuePairList.add(new BasicNameValuePair("district_id",
                                admindistrictid));
                    }

                    result = httpClient.requestJson(url, "GET", nameValuePairList);
                    // Returns the response only when "success" equals "true", ignoring case. A
                    // failed request, any other value or a missing key (caught as JSONException)
                    // all give null.
                    if (result != null && result.getString("success")
                            .equalsIgnoreCase("true")) {

                        return result;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (ParseException e) {
                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            DebugLog.logError("TAG", "progressbar visible");
            try {
                // loadTask is cleared before the result is handled.
                loadTask = null;
                isLoading = false;
                if (result == null) {

                    // A failed FirstTime or Update load shows the empty-state text. A failed
                    // LoadMore only hides the progress bar and keeps the rows already shown.
                    if (mode.equalsIgnoreCase("FirstTime") ||
                            mode.equalsIgnoreCase("Update")) {
                        noUserTextView.setVisibility(View.VISIBLE);
                    }

                    progressBar.setEnabled(false);
                    progressBar.setVisibility(View.GONE);
                    return;
                }
                if (mode.equalsIgnoreCase("FirstTime")) {
                    if (result.has("records")) {
                        int lastPage;
                        try {
                            JSONArray jArray = result.getJSONArray("records");
                            // getInt throws if "lastpage" is missing, and the catch below then
                            // clears the list.
                            lastPage = result.getInt("lastpage");

                            if (jArray != null) {
                                if (jArray.length() > 0) {
                                    LocalDataStore storeDb = new LocalDataStore(Add_User.this);
                                    // syncUsers returns the list that becomes the new users list,
                                    // replacing the old one.
                                    users = storeDb.
                                            syncUsers(Add_User.this, jArray);
                                    if (users.size() < pageSize) {
                                        page = page + 1;
                                    }
                                    // Example with pageSize 50: 30 records on page 1 advance page
                                    // to 2, and with lastpage 1 this makes reachedEnd true. A full
                                    // page of 50 leaves page at 1, so with lastpage 3 reachedEnd
                                    // stays false.
                                    reachedEnd = page > lastPage;
                                    adapter.replaceAll(users);
                                    adapter.notifyDataSetChanged();
                                    recyclerView.invalidate();
                                    noUserTextView.setVisibility(View.INVISIBLE);
                                    progressBar.setEnabled(false);
                                    progressBar.setVisibility(View.GONE);
                                    Log.d("TAG", "progressbar gone");
                                } else {
                                    // Empty records on page 1 mean there are no users at all. On a
                                    // later page the current list is kept and only the progress
                                    // bar is hidden.
                                    if (page == 1) {
                                        users = new ArrayList<>();
                                        if (adapter != null) {
                                            adapter.replaceAll(users);
                                            adapter.notifyDataSetChanged();
                                            recyclerView.invalidate();
                                        }
                                        noUserTextView.setVisibility(View.VISIBLE);
                                        progressBar.setEnabled(false);
                                        progressBar.setVisibility(View.GONE);
                                    } else {
                                        progressBar.setEnabled(false);
                                        progressBar.setVisibility(View.GONE);
                                        Log.d("TAG", "progressbar gone");
                                    }
                                }
                            } else {
                                users = new ArrayList<>();
                                adapter.replaceAll(users);
                                adapter.notifyDataSetChanged();
                                noUserTextView.setVisibility(View.VISIBLE);
                                progressBar.setEnabled(false);
                                progressBar.setVisibility(View.GONE);
                                Log.d("TAG", "progressbar gone");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            users = new ArrayList<>();
                            if (adapter != null) {
                                adapter.replaceAll(users);
                                adapter.notifyDataSetChanged();
                            }
                            noUserTextView.setVisibility(View.VISIBLE);
                            progressBar.setEnabled(false);
                            progressBar.setVisibility(View.GONE);

                        }

                    } else {
                        users = new ArrayList<>();
                        if (adapter != null) {
                            adapter.replaceAll(users);
                            adapter.notifyDataSetChanged();
                        }
                        noUserTextView.setVisibility(View.VISIBLE);
                        progressBar.setEnabled(false);
                        progressBar.setVisibility(View.GONE);
                    }

                } else if (mode.equalsIgnoreCase("Update")) {
                    // Update mode always replaces the list with the returned page and also ends
                    // the swipe-refresh spinner.
                    if (result.has("records")) {
                        try {
                            JSONArray jArray = result.getJSONArray("records");

                            if (jArray != null) {
                                if (jArray.length() > 0) {
                                    LocalDataStore storeDb = new LocalDataStore(context);
                                    users.clear();
                                    users = new ArrayList<>();
                                    users = storeDb.syncUsers(context, jArray);
                                    // A full page of 50 leaves paging open, while 12 records mark
                                    // the end.
                                    reachedEnd = users.size() < pageSize;

                                    if (adapter != null) {
                                        adapter.replaceAll(users);
                                        adapter.notifyDataSetChanged();
                                    }
                                    noUserTextView.setVisibility(View.INVISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                } else {
                                    users.clear();
                                    users = new ArrayList<>();
                                    if (adapter != null) {
                                        adapter.replaceAll(users);
                                        adapter.notifyDataSetChanged();
                                        recyclerView.invalidate();
                                    }
                                    noUserTextView.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                }
                            } else {
                                users = new ArrayList<>();
                                if (adapter != null) {
                                    adapter.replaceAll(users);
                                    adapter.notifyDataSetChanged();
                                }
                                noUserTextView.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            users = new ArrayList<>();
                            if (adapter != null) {
                                adapter.replaceAll(users);
                                adapter.notifyDataSetChanged();
                            }
                            noUserTextView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);

                        }
                    } else {
                        users = new ArrayList<>();
                        if (adapter != null) {
                            adapter.replaceAll(users);
                            adapter.notifyDataSetChanged();
                        }
                        noUserTextView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                    // Sits outside the branches, so every Update outcome except a null result
                    // stops the spinner.
                    swipeRefreshLayout.setRefreshing(false);
                } else if (mode.equalsIgnoreCase("LoadMore")) {
                    if (result.has("records")) {
                        try {
                            // The previous size is recorded before the new page is appended.
                            previousSize = users.size();
                            JSONArray jArray = result.getJSONArray("records");
                            if (jArray.length() > 0) {
                                LocalDataStore storeDb = new LocalDataStore(context);
                                List<User> pageUsers = storeDb.
                                        syncUsers(context, jArray);
                                // With pageSize 50, a returned page of 50 keeps paging open, while
                                // 12 records set reachedEnd and stop further requests.
                                reachedEnd = pageUsers.size() < pageSize;
                                // The new page is appended to the existing rows, and the adapter
                                // then receives the whole combined list.
                                users.addAll(pageUsers);
                                if (adapter != null) {
                                    adapter.replaceAll(users);
                                    adapter.notifyDataSetChanged();
                                    recyclerView.invalidate();
                                }
                                noUserTextView.setVisibility(View.GONE);
                                progressBar.setEnabled(false);
                                progressBar.setVisibility(View.GONE);
                            } else {
                                // An empty page is past the last one, so paging stops here.
                                reachedEnd = true;
                                progressBar.setEnabled(false);
                                progressBar.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // An error while appending clears the whole list, not just the new
                            // page.
                            users = new ArrayList<>();
                            if (adapter != null) {
                                adapter.replaceAll(users);
                                adapter.notifyDataSetChanged();
                            }
                            progressBar.setEnabled(false);
                            progressBar.setVisibility(View.GONE);
                        }
                    } else {
                        progressBar.setEnabled(false);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                // Any other error in handling the result is only logged, leaving the list and
                // progress bar as they were.
                e.printStackTrace();
            }

        }
    }
}
