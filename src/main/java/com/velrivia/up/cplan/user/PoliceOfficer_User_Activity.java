/*
 * Lists the police officers for the village named in the launching intent and lets the user dial
 * an officer or the local police station after confirming. onCreate builds the list and adapter
 * around one shared officers list, deletes call-log rows dated two days ago or earlier, and starts loading
 * through loadOrShowRetry. fetchOfficers posts the village id, refills the shared list, hands it
 * to the adapter and fills the district, station and chowki panel through showPoliceInfo. Swipe
 * refresh and both no-network dialogs loop back through reloadOfficers or loadOrShowRetry, which
 * check the network before every fetch. Text typed in the search view is passed to the adapter's
 * filter.
 */
package com.velrivia.up.cplan.user;

import app.core.AppConstants;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velrivia.up.cplan.R;

import app.adapter.OfficerAdapter;
import app.api.ApiCredentials;
import app.core.BaseActivity;
import app.data.DatabaseHelper;
import app.dialog.InfoDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import app.model.OfficerItem;
import cz.msebera.android.httpclient.Header;
import app.sync.DebugLog;
import app.sync.DrawableLoader;
import app.sync.StateHolder;
import app.sync.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoliceOfficer_User_Activity extends BaseActivity {

    private SearchView searchView;
    /**
     * This is the same list instance handed to OfficerAdapter in onCreate, and the response
     * handler clears and refills it before passing it back through setAllItems.
     */
    List<OfficerItem> officers = new ArrayList<>();
    OfficerAdapter officerAdapter;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeContainer;
    /**
     * Taken from the "VillageID" extra. It stays null when the intent has no extras, and swipe
     * refresh still passes that value to fetchOfficers.
     */
    String villageId;
    TextView noVillageView;
    ProgressDialog progressDialog;
    /**
     * Bound to this activity at construction and used for dialogs, toasts and drawable loading,
     * including inside the HTTP callbacks.
     */
    Context context = this;
    String className = PoliceOfficer_User_Activity.class.getSimpleName();
    RelativeLayout mainLayout;
    /**
     * Dialed in onRequestPermissionsResult once permission is granted. dialOfficer logs and
     * returns when it is null.
     */
    OfficerItem selectedOfficer;
    /**
     * Created in onCreate just before deleteOldCallLogs, which is its only user here.
     */
    DatabaseHelper database;


    /**
     * Uses the same "dd/MM/yyyy" pattern that getDateTwoDaysBefore parses. The text it derives
     * feeds a condition that reads it as dd/MM/yyyy, so both patterns have to match.
     */
    public static String getCurrentDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Parses the text, lets Calendar.add move back two days and formats the result with the same
     * pattern. The 10th becomes the 8th of the same month. The 1st rolls back into the previous
     * month, and that month's length decides the day.
     */
    private String getDateTwoDaysBefore(String currentDate) {

        // Define the format of the input date string
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        // Stays empty when parsing fails, because the catch only prints the trace and the method
        // returns this variable.
        String previousDate = "";
        try {
            // Parse the input date string to a Date object
            Date date = dateFormat.parse(currentDate);

            // Create a Calendar instance and set the date
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            // Subtract 2 days from the current date
            calendar.add(Calendar.DATE, -2);

            // Get the new date as a string
            previousDate = dateFormat.format(calendar.getTime());

            // Print the previous date
            Log.d("asd", "selected date : " + previousDate);
            // Prints the parsed date, not the shifted one.
            System.out.println(date);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return previousDate;
    }

    /**
     * Rejects an empty value, the literal text "null" (what org.json yields when a JSON null is
     * read as a string) and "0" with a toast. Any other value opens the dialer through
     * ACTION_DIAL, which fills in the number without placing the call and so needs no call
     * permission.
     */
    private void dialNumber(String number) {
        if (TextUtils.isEmpty(number) || number.contentEquals("null") || number.contentEquals("0")) {
            Toast.makeText(PoliceOfficer_User_Activity.this, "थाना का नंबर उपलब्ध नहीं हे!", Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + number));
            startActivity(intent);
        }
    }

    /**
     * Each field hides its layout when the key is missing or JSON null, so panels from an earlier
     * response do not stay visible. The station name has to be set before the number is handled,
     * because the number step reads the name back from the view. Any JSONException leaves the
     * remaining fields unchanged.
     */
    private void showPoliceInfo(JSONObject policeInfo) {
        // s10_policeInfo(district_name)
        try {
            AppCompatTextView districtNameView = findViewById(R.id.districtName);
            ConstraintLayout districtNameViewLayout = findViewById(R.id.districtNameViewLayout);
            if (policeInfo.has("district_name") && !policeInfo.isNull("district_name")) {
                districtNameViewLayout.setVisibility(View.VISIBLE);
                String districtName = policeInfo.getString("district_name");
                districtNameView.setText(districtName);
            } else {
                districtNameViewLayout.setVisibility(View.GONE);
            }

            // s10_policeInfo(thanaName)
            ConstraintLayout thanaNameLayout = findViewById(R.id.PoliceNameViewLayout);
            AppCompatTextView thanaNameView = findViewById(R.id.thanaName);
            // thanaName added with policeStationNumber
            if (policeInfo.has("police_station_name") && !policeInfo.isNull("police_station_name")) {
                thanaNameLayout.setVisibility(View.VISIBLE);
                String thanaName = policeInfo.getString("police_station_name");
                thanaNameView.setText(thanaName);

            } else {
                thanaNameLayout.setVisibility(View.GONE);
            }

            // s10_policeInfo(policeStationNumber)
            AppCompatImageView policeStationCallImageView = findViewById(R.id.s10_call);
            // The call icon is set every time, even when the button ends up hidden below.
            Drawable iconCallDrawable = DrawableLoader.getInstance().getDrawable(context, R.drawable.ic_call_white);
            policeStationCallImageView.setImageDrawable(iconCallDrawable);
            if (policeInfo.has("police_station_number") && !policeInfo.isNull("police_station_number")) {
                String policeStationNumber = policeInfo.getString("police_station_number");
                // Reads back the text set just above. A name "A" and number "123" become "A / 123"
                // in the view.
                String thanaName = thanaNameView.getText().toString();
                if (!TextUtils.isEmpty(thanaName)) {
                    String finalThanaText = String.format("%s / %s", thanaName, policeStationNumber);
                    thanaNameView.setText(finalThanaText);
                }

                // The lambda captures thanaName as read before the "name / number" format, so the
                // confirmation message shows only the bare name. confirmCallStation checks the
                // number again.
                policeStationCallImageView.setOnClickListener(view -> confirmCallStation(policeStationNumber, thanaName, view));
                policeStationCallImageView.setVisibility(View.VISIBLE);
            } else {
                policeStationCallImageView.setVisibility(View.GONE);
            }

            //s10_policeInfo(chowki_name)
            ConstraintLayout chowkiNameViewLayout = findViewById(R.id.ChowkiNameViewLayout);
            if (policeInfo.has("chowki_name") && !policeInfo.isNull("chowki_name")) {
                AppCompatTextView chowkiName = findViewById(R.id.chowkiName);
                chowkiNameViewLayout.setVisibility(View.VISIBLE);
                String chowkiNameStr = policeInfo.getString("chowki_name");
                chowkiName.setText(chowkiNameStr);
            } else {
                chowkiNameViewLayout.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches straight away when the network is up. Otherwise it shows a dialog that cannot be
     * cancelled by back or outside touch, so its only button leads to onRetryLoadClicked. That
     * method calls back here, and the loop repeats until a network is available.
     */
    private void loadOrShowRetry() {
        if (isNetworkAvailable()) {
            fetchOfficers(villageId);
        } else {
            // show network error msg
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
            builder.setIcon(R.drawable.network_error);
            builder.setTitle("इंटरनेट कनेक्शन!");
            builder.setMessage(primaryBoldText("कोई इंटरनेट कनेक्शन नहीं!अपने नेटवर्क सेटिंग को चेक करें और पुन: प्रयास करें."));
            builder.setPositiveButton("  पुन: प्रयास ", (dialog, whichButton) -> onRetryLoadClicked(dialog, whichButton));
            Dialog alert = builder.create();
            alert.setCancelable(false);
            alert.setCanceledOnTouchOutside(false);
            alert.show();
        }
    }

    /**
     * Differs from loadOrShowRetry by first clearing the search query, which submits the empty
     * text, and hiding the keyboard, so the adapter is not left filtered. searchView is null until
     * onCreateOptionsMenu has run.
     */
    private void reloadOfficers() {
        if (isNetworkAvailable()) {
            if (searchView != null) {
                searchView.setQuery("", true);
                BaseActivity.hideKeyboard(PoliceOfficer_User_Activity.this);
            }
            fetchOfficers(villageId);
        } else {
            // show network error msg
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
            builder.setIcon(R.drawable.network_error);
            builder.setTitle("इंटरनेट कनेक्शन!");
            builder.setMessage(primaryBoldText("कोई इंटरनेट कनेक्शन नहीं!अपने नेटवर्क सेटिंग को चेक करें और पुन: प्रयास करें."));
            builder.setPositiveButton("  पुन: प्रयास ", (dialog, whichButton) -> onRetryReloadClicked(dialog, whichButton));
            Dialog alert = builder.create();
            alert.setCancelable(false);
            alert.setCanceledOnTouchOutside(false);
            alert.show();

        }
    }

    /**
     * Only delegates to dialNumber, which repeats the empty, "null" and "0" checks.
     */
    private void dialConfirmed(String number, DialogInterface dialog, int which) {
        dialNumber(number);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Validates the number the same way dialNumber does before asking. The dialog cannot be
     * cancelled, so the user must answer yes, which dials, or no, which dismisses. Any exception
     * while building the dialog is printed and nothing is shown.
     */
    private void confirmCallStation(String number, String name, View v) {
        if (TextUtils.isEmpty(number) || number.contentEquals("null") || number.contentEquals("0")) {
            Toast.makeText(PoliceOfficer_User_Activity.this, "थाना का नंबर उपलब्ध नहीं हे!", Toast.LENGTH_LONG).show();
        } else {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                builder.setIcon(R.drawable.network_error);
                builder.setTitle("थाना कॉल?");
                String msg = "क्या आप  " + name + "  थाना में कॉल करना चाहते हे?";
                builder.setMessage(primaryBoldText(msg));
                builder.setPositiveButton("हाँ", (dialog, which) -> dialConfirmed(number, dialog, which));
                builder.setNegativeButton("नहीं", (dialog, which) -> dismissDialog(dialog, which));

                Dialog alert = builder.create();
                alert.setCancelable(false);
                alert.setCanceledOnTouchOutside(false);
                alert.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This only runs after a user click, and by then onCreate has assigned swipeContainer, even
     * though the first no-network dialog can be shown before that assignment. The spinner is
     * stopped before the network check runs again.
     */
    private void onRetryLoadClicked(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
        if (swipeContainer.isRefreshing()) {
            swipeContainer.setRefreshing(false);
        }
        loadOrShowRetry();
    }

    /**
     * Same as onRetryLoadClicked, but loops through reloadOfficers, so the search query is also
     * cleared on the retry.
     */
    private void onRetryReloadClicked(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
        if (swipeContainer.isRefreshing()) {
            swipeContainer.setRefreshing(false);
        }
        reloadOfficers();
    }

    /**
     * Dials first, then dismisses the dialog it was confirmed from.
     */
    private void callOfficerConfirmed(OfficerItem item, InfoDialog d) {
        dialOfficer(item);
        d.dismiss();
    }

    /**
     * The adapter calls this with the tapped item. Confirming dials that item's mobile number, and
     * the cancel button only dismisses.
     */
    private void showCallOfficerDialog(View view, OfficerItem item) {
        new InfoDialog(this)
                .setDialogType(4)
                .showCancelButton(true)
                .setTitleText(getString(R.string.warning))
                .setContentText(" क्या आप पुलिस अधिकारी को कॉल करना चाहते हे? ")
                .setConfirmButton("हां", d -> callOfficerConfirmed(item, d))
                .setCancelButton("ना", InfoDialog::dismiss)
                .show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * The order matters here. The database must exist before deleteOldCallLogs runs, and the
     * adapter is attached before any fetch so the response has a list to update. Any exception
     * during setup is printed, and the screen stays as far as it got.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_police_officer);

        try {

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setTitle(R.string.police_officer);
                }
            }

            // initialize database
            database = new DatabaseHelper(this);

            // delete old call logs
            deleteOldCallLogs();

            // Created here and shown by each request's onStart handler while not already
            // showing.
            progressDialog = new ProgressDialog(this);
            // reset states
            StateHolder.getInstance().reset();

            mainLayout = findViewById(R.id.mainLayout);
            noVillageView = findViewById(R.id.No_Village);
            recyclerView = findViewById(R.id.recycler_view);
            officerAdapter = new OfficerAdapter(PoliceOfficer_User_Activity.this, officers, noVillageView, (view, item) -> showCallOfficerDialog(view, item));
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(officerAdapter);

            // The extras supply the subtitle and villageId. Without extras, nothing is fetched at
            // startup.
            if (getIntent().getExtras() != null) {
                ActionBar actionBar = getSupportActionBar();
                Bundle extras = getIntent().getExtras();
                String villageName = extras.getString("VillageName");
                villageId = extras.getString("VillageID");
                if (actionBar != null) {
                    actionBar.setTitle(R.string.police_officer);
                    actionBar.setSubtitle(villageName);
                }
                // Runs before swipeContainer is assigned below, which is why the response handler
                // null-checks it.
                loadOrShowRetry();
            }

            swipeContainer = findViewById(R.id.swipe_container);
            // The spinner starts on at once when a fetch was started above. onSuccess turns it
            // off after a parsed response.
            swipeContainer.setRefreshing(getIntent().getExtras() != null);
            swipeContainer.setOnRefreshListener(this::onSwipeRefresh);
            swipeContainer.setColorSchemeResources(R.color.colode_process,
                    R.color.white,
                    R.color.colorPrimary,
                    R.color.green);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.user_show, menu);
        final MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        // Kept in a field so reloadOfficers can clear the query on refresh.
        searchView = (SearchView) myActionMenuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // An empty query passes "" to the filter, and the adapter's handling of that value
                // decides whether the full list is restored.
                if (TextUtils.isEmpty(query)) {
                    if (officerAdapter != null) {
                        officerAdapter.filter("");
                    }
                } else {
                    if (officerAdapter != null) {
                        officerAdapter.filter(query);
                    }
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }


        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up navigation is also handled by onSupportNavigateUp. Both paths go back.
        if (id == R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the spinner and reloads. With no network, reloadOfficers shows its retry dialog
     * instead, and the retry button stops the spinner.
     */
    private void onSwipeRefresh() {
        swipeContainer.setRefreshing(true);
        reloadOfficers();
    }

    /**
     * Sends village_id as a POST form parameter with Basic authentication taken from the
     * ApiCredentials singleton. The handler callbacks update the shared list, the views and the
     * panel. Exceptions thrown while building the request are printed, so nothing loads and no
     * message is shown.
     */
    private void fetchOfficers(String villageId) {
        try {
            RequestParams params = new RequestParams();
            params.put("village_id", villageId);
            AsyncHttpClient client = new AsyncHttpClient();
            client.setBasicAuth(ApiCredentials.getInstance().getUsername(), ApiCredentials.getInstance().getPassword());
            client.post(AppConstants.apiBase + "getallPoliceOfficerByVillage.php", params, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    if (progressDialog != null && !progressDialog.isShowing()) {
                        progressDialog.setMessage(" कृपया प्रतीक्षा करें..... ");
                        progressDialog.setCancelable(true);
                        progressDialog.show();
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                    try {
                        // Request success, check further in response
                        if (response != null) {
                            // Reading with getString turns a JSON boolean true into "true" as
                            // well, so both forms pass. A missing "success" key throws
                            // JSONException into the catch below.
                            if (response.getString("success").contentEquals("true")) {

                                // officers from response
                                if (response.has("PoliceOfficer")) {
                                    JSONArray policeOfficers = response.getJSONArray("PoliceOfficer");
                                    // Cleared even when the new array is empty, so a refresh never
                                    // appends to the old officers.
                                    officers.clear();
                                    if (policeOfficers != null && policeOfficers.length() > 0) {
                                        // Looping through officers Array
                                        for (int i = 0; i < policeOfficers.length(); i++) {
                                            JSONObject jsonObj = policeOfficers.getJSONObject(i);
                                            OfficerItem officer = new OfficerItem();
                                            // "id", "Name" and "Mobile_Number" are required. A
                                            // missing key throws JSONException, which ends the
                                            // whole parse with the officers read so far.
                                            officer.setId(jsonObj.getString("id"));
                                            officer.setName(jsonObj.getString("Name"));
                                            officer.setMobile(jsonObj.getString("Mobile_Number"));

                                            // add officer to the current list
                                            officers.add(officer);
                                            if (jsonObj.has("padname") && !TextUtils.isEmpty(jsonObj.getString("padname")) && !jsonObj.getString("padname").equals("null")) {
                                                String padName = jsonObj.getString("padname");
                                                officer.setPadName(padName);
                                            }
                                        }

                                        // The list is shown only when at least one officer was
                                        // parsed. notifyDataSetChanged() is then called on the
                                        // adapter after setAllItems.
                                        if (officerAdapter != null && officers.size() > 0) {
                                            noVillageView.setVisibility(View.GONE);
                                            recyclerView.setVisibility(View.VISIBLE);
                                            officerAdapter.setAllItems(officers);
                                            officerAdapter.notifyDataSetChanged();
                                        }


                                    } else {
                                        // no officers found for the village
                                        noVillageView.setVisibility(View.VISIBLE);
                                        recyclerView.setVisibility(View.GONE);
                                    }
                                }
                                // Handled whether or not the officer array was present, so the
                                // station panel can update even when the list is empty.
                                if (response.has("policeInfo")) {
                                    JSONObject policeInfo = response.getJSONObject("policeInfo");
                                    if (policeInfo != null) {
                                        showPoliceInfo(policeInfo);
                                    }
                                }
                            } else {
                                // A success flag other than "true", or a null response, shows the
                                // empty-village view and hides the list.
                                noVillageView.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        } else {
                            noVillageView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }

                        // Runs after every parsed outcome, including the not-found branches, so
                        // the spinner stops in each of them.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        if (swipeContainer != null) {
                            swipeContainer.setRefreshing(false);
                        }
                    } catch (JSONException e) {
                        // On a parse error the dialog is dismissed and the swipe spinner stopped.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (swipeContainer != null) {
                            swipeContainer.setRefreshing(false);
                        }
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                    try {
                        ViewUtils.showStyledToast(context, "   कृपया पुन: प्रयास करें  ");
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (swipeContainer != null) {
                            swipeContainer.setRefreshing(false);
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }

                // A server error whose body is not JSON arrives here; it ends the same way.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
                    onFailure(statusCode, headers, e, (JSONObject) null);
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean permissionGranted = false;
        // an interrupted request delivers empty results
        if (requestCode == 9 && grantResults.length > 0) {
            permissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
        }

        // A denial, or any other request code, shows a toast instead of dialing.
        if (permissionGranted) {
            dialOfficer(selectedOfficer);
        } else {
            ViewUtils.showStyledToast(context, "आप कॉल की अनुमति नहीं सौंपना चाहते हैं!");
        }
    }

    /**
     * Uses ACTION_DIAL like dialNumber, but does not check the mobile number for empty, "null" or
     * "0" values.
     */
    private void dialOfficer(OfficerItem officer) {
        if (officer == null) {
            DebugLog.logError("NULL PHONE NO", " ");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + officer.getMobile()));
        startActivity(intent);

    }

    /**
     * The condition compares the dd/MM/yyyy dates as yyyyMMdd, so rows dated two days before
     * today or earlier match. If date parsing failed, the condition compares against an empty
     * value and matches nothing.
     */
    private void deleteOldCallLogs() {
        String date = getDateTwoDaysBefore(getCurrentDate());
        // delete and log whether any row was removed
        if (database.deleteCallLogsUpTo(date) > 0) {
            DebugLog.logError("DELETE DATA : ", "date <= " + date);
        } else {
            DebugLog.logError("DELETE DATA : ", "NOT FOUND");
        }
    }
}
