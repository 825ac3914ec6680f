/*
 * Manages the people attached to one village, which is identified by the VillageID extra. It shows
 * them sorted by name from the local CPlanperson table and lets the user add, call, unfavourite or
 * remove them while keeping the server in step. Every change ends in reloadList, which rebuilds
 * the shared persons list from the database and refreshes the adapter. Adding online posts a
 * one-element JSON array to the server and stores the people it returns; adding offline writes
 * straight to the table. When database.isSynced() is false, an add or delete first runs a
 * background task that uploads unsynced data, and only then continues with the request.
 */
package com.velrivia.up.cplan.admin;

import app.core.AppConstants;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.AdminAdapter;

import app.api.ApiCredentials;

import com.velrivia.up.cplan.R;

import app.core.BaseActivity;
import app.core.HttpJsonClient;
import app.core.LocalDataStore;

import app.data.DatabaseHelper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import app.listener.AdminActionListener;

import app.model.Person;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.sync.AppPreferences;
import app.sync.DateTimeHelper;
import app.sync.DebugLog;
import app.sync.OfflineDataImporter;
import app.sync.StateHolder;
import app.sync.ViewUtils;

/**
 * Registered as the adapter's AdminActionListener in onCreate, so row actions come back through
 * onDeleteClick and onCallClick.
 */
public class Cplan_Person_Admin extends BaseActivity implements AdminActionListener {
    RecyclerView recyclerView;
    AdminAdapter personAdapter;
    /**
     * The adapter receives this list in onCreate. reloadList clears and refills this same instance
     * rather than replacing it, so the adapter keeps seeing current contents.
     */
    final List<Person> persons = new ArrayList<>();
    @SuppressLint("StaticFieldLeak")
    TextView emptyView;
    /**
     * Reads cursor rows into Person objects and saves new ones. It is created in onCreate before
     * the first reloadList.
     */
    LocalDataStore personMapper;
    /**
     * Static, so it is shared across instances and replaced each time onCreate runs. All table
     * reads and writes in this class go through it.
     */
    static DatabaseHelper database;
    /**
     * Set from the VillageID extra. It scopes every query and every insert.
     */
    String villageId;
    Context context;
    /**
     * One dialog is reused by both server calls; each call resets its title and message before
     * showing it.
     */
    ProgressDialog progressDialog;
    /**
     * This activity, used as the Context for dialogs and toasts, including from anonymous
     * callbacks and the inner tasks.
     */
    Context activity = this;

    /**
     * Quotes a value for use in a where clause.
     */
    private static String sqlQuote(String value) {
        // sqlEscapeString wraps the value in single quotes and doubles any quotes inside, so
        // O'Neil becomes 'O''Neil'. String.valueOf turns a null into the text null before it is
        // quoted.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Submit handler for the Cplan person-add dialog form.
     */
    private void onAddSubmit(EditText cplanNameET, EditText cplanPadnameET,
                              EditText cplanMobileET, Dialog dialog,
                              CheckBox checkBox, View view) {
        // Validates the form, then either stores the person locally when offline or sends them to
        // the server. The array holds at most one person and stays empty only if building the JSON
        // object below fails.
        JSONArray array = new JSONArray();
        String cplanName = cplanNameET.getText().toString();
        String cplanPadname = cplanPadnameET.getText().toString();
        String cplanMobile = cplanMobileET.getText().toString();

        // Checks run in a fixed order: name, then mobile, then format. The first failure marks its
        // field with an error, focuses it and stops the submit while leaving the dialog open.
        if (cplanName.isEmpty()) {
            cplanNameET.setError("S10 \u0915\u093e \u0928\u093e\u092e \u0926\u0930\u094d\u095b \u0915\u0930\u0947.");
            cplanNameET.requestFocus();
            return;
        }
        if (cplanMobile.isEmpty()) {
            cplanMobileET.setError("S10 \u0915\u093e \u0928\u0902\u092c\u0930 \u0926\u0930\u094d\u095b \u0915\u0930\u0947.");
            cplanMobileET.requestFocus();
            return;
        }
        // See isInvalidMobile: 12345 fails for not being 10 characters, and abcd fails for being
        // all letters.
        if (isInvalidMobile(cplanMobile, cplanMobileET)) {
            cplanMobileET.setError(" कृपया 10 अंकों का मोबाइल का नंबर भरें.");
            cplanMobileET.requestFocus();
            return;
        }

        // All checks passed, so errors left on the fields from earlier attempts are cleared.
        cplanNameET.setError(null);
        cplanNameET.requestFocus();
        cplanMobileET.setError(null);
        cplanMobileET.requestFocus();

        // Offline path: the person gets an id generated on the device, a sync flag of true and the
        // police checkbox state, the list is refreshed, and no server call is made.
        if (!isNetworkAvailable()) {
            addPerson(cplanName, cplanMobile, cplanPadname,
                    DateTimeHelper.getInstance().generateDeviceId(context),
                    "true", String.valueOf(checkBox.isChecked()));
            reloadList();
            if (dialog.isShowing()) dialog.dismiss();
            return;
        }

        if (dialog.isShowing()) dialog.dismiss();
        JSONObject object = new JSONObject();
        try {
            object.put("name", cplanName);
            object.put("mobile", cplanMobile);
            object.put("padname", cplanPadname);
            // The server receives the police flag as the string 1 or 0.
            if (checkBox.isChecked()) object.put("isPolice", "1");
            else object.put("isPolice", "0");
            array.put(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (array.length() > 0) {
            invalidateOptionsMenu();
            if (dialog.isShowing()) dialog.dismiss();
            // If the local database is already synced, the add goes straight to the server.
            // Otherwise SyncAddTask first uploads pending data and then posts this same array.
            if (database.isSynced()) syncPersonsToServer(array);
            else startSyncAdd(array);
        }
    }

    /**
     * Cancel handler for the add dialog; the clicked view is not used.
     */
    private static void dismissDialog(Dialog dialog, View view) {
        if (dialog.isShowing()) dialog.dismiss();
    }

    /**
     * Yes on the offline prompt; saveOrUpdatePerson decides between deleting the row and flagging
     * it.
     */
    private void onRemoveConfirmed(final Person person,
                                   DialogInterface dialogInterface, int i) {
        saveOrUpdatePerson(person);
    }

    /**
     * Yes on the favourite prompt; it takes the same local path as an offline removal.
     */
    private void onFavouriteRemoveConfirmed(final Person person,
                                         DialogInterface dialogInterface, int i) {
        saveOrUpdatePerson(person);
    }

    /**
     * Yes on the online prompt; the local row is removed only after the server reports success.
     */
    private void onDeleteConfirmed(final Person person,
                                    DialogInterface dialogInterface, int i) {
        deleteFromServer(person);
    }

    /**
     * Opens the add dialog only while the empty message is visible, which is when reloadList found
     * no people.
     */
    private void onEmptyViewClick(final View v) {
        if (emptyView.getVisibility() == View.VISIBLE) {
            showAddPersonDialog();
        }
    }

    /**
     * Uses case-sensitive String.compareTo, so capitals sort first and Zed comes before abe. A
     * null name throws here.
     */
    private static int comparePersonNames(Person p1, Person p2) {
        return p1.getName().compareTo(p2.getName());
    }

    /**
     * Inserts one person unless isRecordMissing reports that the mobile already exists for this village;
     * in that case the number is shown in a toast instead. ID is either a server id or a
     * device-generated one, and issync and isPolice are stored as given. Any exception is printed
     * and swallowed, so a failed insert leaves the table unchanged and gives no message.
     */
    public void addPerson(String name,String mobile,String padname, String ID,
                          String issync,String isPolice) {

        try {
            // Collects at most one number per call. For 9876543210 the toast reads that number, a
            // newline, then the notice.
            ArrayList<String> duplicates = new ArrayList<>();
            if (name != null && database.isRecordMissing("CPlanperson",
                    "person_mobile = " + sqlQuote(mobile) + " and village_id = " + sqlQuote(villageId))) {
                Person person = new Person();
                person.setId(ID);
                person.setVillageId(villageId);
                person.setName(name);
                person.setPadName(padname);
                // New entries always start as not favourite and not deleted.
                person.setIsFav("0");
                person.setMobile(mobile);
                person.setIsSync(issync);
                person.setIsPolice(String.valueOf(isPolice));
                person.setDeleted(false);
                personMapper.savePerson(person);
            } else {
                if (mobile != null) duplicates.add(mobile);
            }

            if (duplicates.size() > 0) {
                // Every comma in the joined text becomes a line break, so several numbers would
                // appear one per line.
                String duplicate = TextUtils.join(" , ", duplicates)
                        .replace(",", "\n");
                ViewUtils.showStyledToast(this, duplicate+"\nयह व्यक्ति पहले से मौजूद है");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Posts the array and village id with the stored credentials, then reads the reply. Entries
     * the server already has are shown in a toast. Each person returned in s10persons is added
     * locally with its server id and a sync flag of false. The progress dialog opened by the onStart
     * override is closed on every outcome, including a reply that fails to parse.
     */
    public void syncPersonsToServer(final JSONArray personArray) {
        try {
            RequestParams params = new RequestParams();
            params.put("jsonarray", personArray);
            params.put("villageid", villageId);

            AsyncHttpClient client2 = new AsyncHttpClient();
            client2.setBasicAuth(ApiCredentials.getInstance().getUsername(),
                    ApiCredentials.getInstance().getPassword());
            client2.post(AppConstants.apiBase + "createS10Person.php", params, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    progressDialog.setTitle("up.cplan \u0915\u094b \u091c\u094b\u0921\u093c\u093e \u091c\u093e \u0930\u0939\u093e \u0939\u0948|");
                    progressDialog.setMessage(greenBoldText("कृपया प्रतीक्षा करें...."));
                    progressDialog.setCancelable(true);
                    progressDialog.show();
                }

                // Reads the reply object. A missing success key makes getString throw, which sends
                // control to the catch below; that catch only closes the dialog.
                @Override
                public void onSuccess(int i, Header[] headers, JSONObject response) {
                    super.onSuccess(i, headers, response);

                    try {
                        String jsonStatus = response.getString("success");

                        if (jsonStatus.equals("true")) {
                            // The optional exists object carries existValue, which lists entries
                            // the server reports as already present. They are only reported to the
                            // user, never stored.
                            if (response.has("exists")
                                    && !response.isNull("exists")) {
                                JSONObject existsObj = response.getJSONObject("exists");
                                if (existsObj.getString("exists")
                                        .contentEquals("true")) {
                                    JSONArray existValues = existsObj.getJSONArray("existValue");
                                    if (existValues != null && existValues.length() > 0) {
                                        personMapper.
                                                showResponseToast(Cplan_Person_Admin.this, existValues,
                                                        " यह C-Plan व्यक्ति पहले से मौजूद है");
                                    }
                                }
                            }

                            // Each returned person goes through addPerson, so anyone whose mobile
                            // is already stored for the village is skipped with a toast rather
                            // than inserted twice.
                            if (response.has("s10persons")
                                    && !response.isNull("s10persons")) {
                                JSONArray s10persons = response.getJSONArray("s10persons");
                                if (s10persons.length() > 0) {
                                    for (int j = 0; j < s10persons.length(); j++) {
                                        JSONObject object = s10persons.getJSONObject(j);
                                        String personServerID = object.getString("id");
                                        String cplanName = object.getString("name");
                                        String cplanPadName = object.getString("padname");
                                        String cplanMobile = object.getString("mobile");
                                        String cplanIsPolice = object.getString("isPolice");
                                        addPerson(cplanName, cplanMobile, cplanPadName, personServerID,
                                                "false", cplanIsPolice);
                                    }
                                }
                                // Reloads once after the loop, and only when s10persons was
                                // present in the reply.
                                reloadList();
                            }
                        } else {
                            // Any success value other than true shows a retry message and stores
                            // nothing.
                            ViewUtils.showStyledToast(activity,"   कृपया पुन: प्रयास करें  ");
                        }
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } catch (JSONException e) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        e.printStackTrace();
                    }
                }

                // Logs the status code and reply, shows the retry message and closes the dialog.
                @Override
                public void onFailure(int i, Header[] headers, Throwable throwable, JSONObject response) {
                    Log.d("TAG", "onFailure : " + i + "," + response);

                    ViewUtils.showStyledToast(activity,"   कृपया पुन: प्रयास करें  ");
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Builds the form in a fresh dialog on every call, so earlier input is never kept. Back can
     * cancel it, but a touch outside cannot; otherwise only Cancel or a valid submit closes it.
     * Any setup exception is printed, and no dialog appears.
     */
    public void showAddPersonDialog() {
        try {
            final Dialog dialog = new Dialog(activity, R.style.DialogTheme);
            if (dialog.getWindow() != null) {
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationUp;
            }
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.one_add_cplanperson_dialog_view);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);

            // The checkbox state becomes the police flag sent to the server.
            final CheckBox checkBox = dialog.findViewById(R.id.CheckBox);
            final Button submit = dialog.findViewById(R.id.okSubmit);
            final Button cancel = dialog.findViewById(R.id.cancel);
            final EditText cplanNameET = dialog.findViewById(R.id.add_name_ev10);
            final EditText cplanPadnameET = dialog.findViewById(R.id.add_padName_ev10);
            final EditText cplanMobileET = dialog.findViewById(R.id.add_mobilet_ev10);

            cplanNameET.setVisibility(View.VISIBLE);
            cplanPadnameET.setVisibility(View.VISIBLE);
            cplanMobileET.setVisibility(View.VISIBLE);

            submit.setOnClickListener(v -> onAddSubmit(cplanNameET, cplanPadnameET,
                    cplanMobileET, dialog, checkBox, v));

            cancel.setOnClickListener(v -> dismissDialog(dialog, v));
            dialog.show();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Removal prompt used when there is no network. Yes changes only the local table through
     * saveOrUpdatePerson, and a person already marked deleted gets no dialog.
     */
    public void confirmRemove(final Person person) {
        try {
            if (!person.isDeleted()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.MyAlertDialogStyle2);
                builder.setMessage(greenBoldText(" क्या "+primaryBoldText( person.getName())+" को हटा दिया जाये ? "));

                builder.setPositiveButton(" हाँ ", (dialogInterface, i) -> onRemoveConfirmed(person, dialogInterface, i));
                builder.setNegativeButton(" नहीं ", null).create();
                builder.create().show();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Prompt for a favourite, shown whatever the network state. Yes also goes through
     * saveOrUpdatePerson.
     */
    public void confirmFavouriteRemove(final Person person) {
        try {
            if (!person.isDeleted()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.MyAlertDialogStyle2);
                builder.setTitle("फेवरिट्स कांटेक्ट!");
                builder.setIcon(R.mipmap.inno_direct_inner_logo);
                builder.setMessage(greenBoldText("क्या S१० यूजर का फेवरिट्स कांटेक्ट हटा देना चाहते हो?"));

                builder.setPositiveButton(" हाँ ", (dialogInterface, i) -> onFavouriteRemoveConfirmed(person, dialogInterface, i));
                builder.setNegativeButton(" नहीं ", null).create();
                builder.create().show();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * If isSync() is true and the person is not deleted, the row is deleted outright. In every
     * other case the row is kept and rewritten with its current details, with IsSync, IsDeleted
     * and IsFav all set to 1. The list is reloaded either way, and any exception is printed and
     * swallowed.
     */
    public void saveOrUpdatePerson(Person person) {
        try {
            if (person.isSync() && !person.isDeleted()) {
                database.delete(
                        "CPlanperson",
                        "id = " + sqlQuote(person.getId())
                );
            } else {
                ContentValues values = new ContentValues();
                values.put("id", person.getId());
                values.put("person_name", person.getName());
                values.put("padname", person.getPadName());
                values.put("person_mobile", person.getMobile());
                values.put("village_id", person.getVillageId());
                values.put("IsSync", Integer.valueOf(1));
                values.put("IsDeleted", Integer.valueOf(1));
                values.put("IsFav", Integer.valueOf(1));

                // Matches on id alone; the village is not part of the where clause.
                String whereClause = "id = " + sqlQuote(person.getId());
                database.update("CPlanperson", values, whereClause);
            }
            reloadList();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Online removal prompt; a person with a null or empty name gets no dialog. Yes calls
     * deleteFromServer, so the local row goes only after the server confirms.
     */
    public void confirmDelete(final Person person) {
        try {
            if (person.getName() != null && !person.getName().contentEquals("")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.AlertDialogCustom);
                builder.setTitle("हटा दिया जाये ?");
                builder.setIcon(R.mipmap.inno_direct_inner_logo);
                builder.setMessage(greenBoldText(" क्या "+primaryBoldText( person.getName())+" को हटा दिया जाये ? "));
                builder.setPositiveButton(" हाँ ", (dialogInterface, i) -> onDeleteConfirmed(person, dialogInterface, i));
                builder.setNegativeButton(" नहीं ", null);
                builder.create().show();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Sends the person's id as keydelete, with the stored credentials, to the same endpoint used
     * for adding. A success of true deletes the local row by id and reloads the list. Any other
     * success value only closes the progress dialog, and the failure override shows the retry
     * message.
     */
    public void deleteFromServer(Person person) {
        try {
            RequestParams params = new RequestParams();
            params.put("keydelete", person.getId());

            AsyncHttpClient client2 = new AsyncHttpClient();
            client2.setBasicAuth(ApiCredentials.getInstance().getUsername(),
                    ApiCredentials.getInstance().getPassword());
            client2.post(AppConstants.apiBase + "createS10Person.php", params, new JsonHttpResponseHandler() {

                @Override
                public void onStart() {
                    progressDialog.setTitle(" C-Plan को हटाया जा रहा है|");
                    progressDialog.setMessage(greenBoldText("कृपया प्रतीक्षा करें...."));
                    progressDialog.setCancelable(true);
                    progressDialog.show();
                }

                @Override
                public void onSuccess(int i, Header[] headers, JSONObject response) {
                    super.onSuccess(i, headers, response);
                    try {
                        String jsonStatus = response.getString("success");

                        if (jsonStatus.equals("true")) {
                            database.delete("CPlanperson",
                                    "id = " + sqlQuote(person.getId())
                            );
                            reloadList();
                        }
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, Throwable throwable, JSONObject response) {
                    ViewUtils.showStyledToast(activity,"   कृपया पुन: प्रयास करें  ");
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });
            new AlertDialog.Builder(activity).create().dismiss();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Returns true when the number is all letters or not 10 characters long.
     */
    public boolean isInvalidMobile(String phone,EditText editText){
        // An empty phone counts as valid here, which is why onAddSubmit checks for emptiness
        // first. The length comes from editText rather than phone, and onAddSubmit passes that
        // same field's text. 9876543210 gives false, while 98765 and abcd both give true.
        boolean check;if(phone.length()>0){if (!Pattern.matches("[a-zA-Z]+", phone)){check = editText.getText().toString().length() != 10;}else{ check = true;}}else{ check = false;} return  check;}

    /**
     * Rebuilds persons from every CPlanperson row of the current village, drops those readPerson
     * marks as deleted, and sorts the rest by name. It then switches between the list and the
     * empty message. This is the single refresh point after every add, delete and server reply,
     * and it also calls invalidateOptionsMenu. Errors are printed and swallowed.
     */
    public void reloadList() {
        try {
            Cursor cursor = database.query("CPlanperson",
                    "village_id = " + sqlQuote(villageId));
            // Cleared in place so the adapter, which holds this same list, sees the new contents.
            persons.clear();
            if (cursor.moveToFirst()) {
                do {
                    Person person = personMapper.readPerson(cursor);
                    if (!person.isDeleted()) {
                        persons.add(person);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();

            if (persons.size() > 0) {
                Collections.sort(persons, (p1, p2) -> comparePersonNames(p1, p2));

                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                personAdapter.setAllItems(persons);
                personAdapter.notifyItemChanged(persons.size() - 1);
                personAdapter.notifyDataSetChanged();
            } else {
                // With nothing to show, the recycler is hidden and the empty message takes its
                // place; tapping that message opens the add dialog.
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText("मेंबर दर्ज करे!");
                recyclerView.setVisibility(View.GONE);
            }
            personAdapter.notifyDataSetChanged();
            personAdapter.notifyItemChanged(persons.size() - 1);
            invalidateOptionsMenu();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Chooses the removal path. A favourite always gets the favourite prompt. Otherwise, with a
     * network connection the server delete is offered, after SyncConfirmTask runs first if the
     * local database is not synced. Without a network, only the local table is changed, through
     * confirmRemove.
     */
    @Override
    public void onDeleteClick(View view, Person person) {
        try {
            if (person.isFav()) {
                confirmFavouriteRemove(person);
            } else if (isNetworkAvailable()) {
                if (database.isSynced()) {
                    confirmDelete(person);
                } else {
                    startSyncConfirm(person);
                }
            } else {
                confirmRemove(person);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty value, the text null and 0 all count as no number. Otherwise ACTION_DIAL opens the
     * dialer with the number filled in, and the user still places the call.
     */
    @Override
    public void onCallClick(View view, Person person) {
        if (TextUtils.isEmpty(person.getMobile()) ||
                person.getMobile().contentEquals("null") || person.getMobile().contentEquals("0")) {
            Toast.makeText(Cplan_Person_Admin.this,
                    "C-Plan का नंबर उपलब्ध नहीं हे!", Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + person.getMobile()));
            startActivity(intent);
        }
    }

    /**
     * Order matters: the data helpers, village id, progress dialog, empty view and adapter must
     * all exist before the closing reloadList, which uses each of them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cplan_for_admin);

        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                ActionBar actionBar = getSupportActionBar();

                if (actionBar != null) {
                    actionBar.setTitle(R.string.S10member);
                }
            }

            StateHolder.getInstance().reset();

            personMapper = new LocalDataStore(this);

            // Assigns the static field, so this instance's helper replaces any held from an
            // earlier one.
            database = new DatabaseHelper(this);

            if (getIntent().getExtras() != null) {
                ActionBar actionBar = getSupportActionBar();
                Bundle bundle = getIntent().getExtras();
                String villageName = bundle.getString("VillageName");
                villageId = bundle.getString("VillageID");
                // Without a village id the screen goes back, but setup below still runs. The query
                // then matches village_id against the quoted text null.
                if (villageId == null) {
                    onBackPressed();
                }
                if (actionBar != null) {
                    actionBar.setTitle(R.string.S10member);
                    actionBar.setSubtitle(villageName);
                }
            }

            context = this;
            // Built once here and shared by syncPersonsToServer and deleteFromServer.
            progressDialog = new ProgressDialog(this, R.style.MyAlertDialogStyle2);
            progressDialog.setIcon(R.mipmap.inno_direct_inner_logo);
            progressDialog.setIndeterminate(true);

            emptyView = findViewById(R.id.No_Village);
            emptyView.setText("मेंबर दर्ज करे!");
            emptyView.setOnClickListener(v -> onEmptyViewClick(v));

            recyclerView = findViewById(R.id.recycler_view);
            // The adapter receives the persons list itself, the empty view, and this activity as
            // listener.
            personAdapter=new AdminAdapter(this,persons,emptyView,this);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(personAdapter);

            reloadList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the search action view to the adapter's filter.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Filters by the query; TextUtils.isEmpty is true for null, so a null or empty query
            // is passed as an empty string.
            @Override
            public boolean onQueryTextChange(final String query) {
                if (TextUtils.isEmpty(query)) {
                    personAdapter.filter("");
                } else {
                    personAdapter.filter(query);
                }
                return true;
            }

            // Returns false and does no filtering.
            @Override
            public boolean onQueryTextSubmit(final String query) {
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * add_user opens the same dialog as tapping the empty message.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.add_user) {
            showAddPersonDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The array is posted by the task itself only after the background sync finishes.
     */
    public void startSyncAdd(JSONArray array) {
        try {
            SyncAddTask startSync = new SyncAddTask(context, array);
            startSync.execute();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Syncs before an add. If an admindistrictid preference is set, it posts all unsynced local
     * data with that district id; otherwise it posts no fields. Any reply is handed to
     * OfflineDataImporter. Afterwards, onPostExecute calls syncPersonsToServer with the held
     * array only when the sync succeeded.
     */
    @SuppressLint("StaticFieldLeak")

    public class SyncAddTask extends AsyncTask<String, Integer, Boolean> {
        Context context;
        /**
         * Separate from the activity's progressDialog; this one comes from
         * createSyncProgressDialog and is closed in onPostExecute.
         */
        public ProgressDialog progressDialog;
        /**
         * The pending add payload; inside this class it shadows the activity's persons list.
         */
        JSONArray persons;
        HttpJsonClient httpClient = new HttpJsonClient();

        SyncAddTask(Context context, JSONArray persons) {
            this.context = context;
            this.persons = persons;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = createSyncProgressDialog();
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            List<NameValuePair> pairs = new ArrayList<>();
            String adminDistId = AppPreferences.getInstance(activity)
                    .getString("admindistrictid");

            DebugLog.logError("OLD USER DISTRICT ID ",""+adminDistId);

            if (adminDistId != null && !adminDistId.contentEquals("")) {
                pairs.add(new BasicNameValuePair("jsonarray",
                        OfflineDataImporter.getInstance().collectUnsyncedData(activity).
                                toString()));
                pairs.add(new BasicNameValuePair("distid", adminDistId));
            }
            JSONObject response = httpClient.requestJson(AppConstants.apiBase + "syncWithAdmin.php", "POST", pairs);
            // True only when a reply arrived and importSyncResponse accepted it. A null reply
            // gives false without importing anything.
            return response != null && OfflineDataImporter.getInstance().importSyncResponse(progressDialog,Cplan_Person_Admin.this,response);
        }

        @Override
        protected void onPostExecute(Boolean synced) {
            super.onPostExecute(synced);
            if(progressDialog!=null) progressDialog.dismiss();
            if (Boolean.TRUE.equals(synced)) {
                syncPersonsToServer(persons);
            } else {
                ViewUtils.showStyledToast(activity,"   कृपया पुन: प्रयास करें  ");
            }
        }
    }

    public void startSyncConfirm(Person person) {
        try {
            SyncConfirmTask startSync = new SyncConfirmTask(context, person);
            startSync.execute();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
    /**
     * Runs the same sync request as SyncAddTask, but before a delete when the local database is
     * not synced. On true it reopens the delete prompt for the person; on false it shows the retry
     * message.
     */
    @SuppressLint("StaticFieldLeak")
    public class SyncConfirmTask extends AsyncTask<String, Integer, Boolean> {
        Context context;
        public ProgressDialog progressDialog;
        Person person;
        HttpJsonClient httpClient = new HttpJsonClient();

        SyncConfirmTask(Context context, Person person) {
            this.context = context;
            this.person = person;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = createSyncProgressDialog();
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            List<NameValuePair> pairs = new ArrayList<>();
            String adminDistId = AppPreferences.getInstance(activity)
                    .getString("admindistrictid");
            DebugLog.logError("OLD USER DISTRICT ID ",""+adminDistId);
            if (adminDistId != null && !adminDistId.contentEquals("")) {
                pairs.add(new BasicNameValuePair("jsonarray",
                        OfflineDataImporter.getInstance().collectUnsyncedData(activity).
                                toString()));
                pairs.add(new BasicNameValuePair("distid", adminDistId));
            }
            JSONObject response = httpClient.requestJson(AppConstants.apiBase + "syncWithAdmin.php", "POST", pairs);
            // Same rule as in SyncAddTask: false when there is no reply or the import is not
            // accepted.
            return response != null && OfflineDataImporter.getInstance().importSyncResponse(progressDialog,Cplan_Person_Admin.this,response);
        }

        @Override
        protected void onPostExecute(Boolean synced) {
            super.onPostExecute(synced);
            if(progressDialog!=null) progressDialog.dismiss();
            // doInBackground always returns a non-null value, so the unboxing here cannot fail.
            if (synced) {
                confirmDelete(person);
            } else {
                ViewUtils.showStyledToast(activity,"   कृपया पुन: प्रयास करें  ");
            }
        }
    }
}
