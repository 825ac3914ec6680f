/*
 * Shows the members of one village, chosen by the starting intent, as a searchable,
 * pull-to-refresh list next to that village's police details, and lets the user mark members as
 * favourites and call them. onCreate reads the village id, requests the police info and the member
 * list from the server, and wires the adapter. An item tap goes to recordCall, which checks the
 * local callLog table, reports the call to the server through logCall, and opens the dialer only
 * after the server reports success. A favourite tap changes the in-memory list first and then
 * tells the server. The members list, selectedMember and the single progressDialog are shared
 * across these paths, and every network step is guarded by a connectivity check that offers a
 * retry dialog.
 */
package com.velrivia.up.cplan.user;

import app.core.AppConstants;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.velrivia.up.cplan.R;

import app.adapter.CplanAdapter;
import app.alarm.DailyReminderScheduler;
import app.core.BaseActivity;
import app.sync.AppPreferences;
import app.sync.DebugLog;
import app.sync.DrawableLoader;
import app.sync.StateHolder;
import app.sync.ViewUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import app.data.DatabaseHelper;

import app.dialog.InfoDialog;

import app.api.ApiCredentials;

import app.listener.CplanActionListener;

import app.model.CplanItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CPlanMemberDetails extends BaseActivity {
    CoordinatorLayout coordinatorLayout;
    /**
     * The activity itself, so the casts to BaseActivity further down always succeed.
     */
    private final Context context = this;
    private DatabaseHelper databaseHelper;
    private RecyclerView recyclerView;
    private CplanAdapter adapter;
    /**
     * The same list instance is handed to the adapter in setupAdapter and refilled in place by
     * fetchMembers and updateFavourite, so changes here are what the adapter shows once it is
     * notified.
     */
    final List<CplanItem> members = new ArrayList<>();
    private SwipeRefreshLayout swipeRefresh;
    private TextView noVillageText;
    /**
     * One dialog is created in onCreate and reused by every request. Each onStart shows it only if
     * it is not already showing, and each callback dismisses it only if it is showing. Whichever
     * request finishes first therefore hides it for all of them.
     */
    private ProgressDialog progressDialog;
    /**
     * villageId comes from the intent extras and is sent with every request. adminMobile is read
     * from preferences and sent as curr_user_phone in fetchMembers.
     */
    private String villageId, adminMobile, adminDistrictId;
    /**
     * Set by recordCall and read afterwards by updateCallLog and onRecordRetry, which run from
     * dialog buttons after recordCall has returned.
     */
    private CplanItem selectedMember;
    /**
     * Assigned in onCreateOptionsMenu and null until then, which is why clearSearchQuery checks
     * it.
     */
    private SearchView searchView;

    /**
     * Acts only when both preference flags are true. It then clears both flags and cancels the
     * reminder alarm, so later calls do nothing until something sets the flags again. callMember
     * runs this before every dial.
     */
    private void checkDailyReminder() {
        Boolean personCallFlag = (AppPreferences.getInstance(context)).getBoolean("S10PersonCall");
        Boolean remainderFlag = (AppPreferences.getInstance(context)).getBoolean("DailyRemainder");
        if (remainderFlag && personCallFlag) {
            (AppPreferences.getInstance(context)).putBoolean("S10PersonCall", false);
            (AppPreferences.getInstance(context)).putBoolean("DailyRemainder", false);
            DailyReminderScheduler dailyReminderScheduler = new DailyReminderScheduler(context);
            dailyReminderScheduler.cancelAlarm();
        }
    }

    /**
     * Prunes the local callLog table when the activity is created. Dates are stored as dd/MM/yyyy
     * strings and compared as yyyyMMdd, so rows dated two days before today or earlier are
     * removed. Exceptions are printed and swallowed so that creation goes on.
     */
    private void deleteOldCallLogs() {
        try {
            String twoDayAgo = twoDaysBefore(todayDate());
            // Either outcome is logged.
            if (databaseHelper.deleteCallLogsUpTo(twoDayAgo) > 0) {
                DebugLog.logError("DELETE DATA : ", "date <= " + twoDayAgo);
            } else {
                DebugLog.logError("DELETE DATA : ", "NOT FOUND");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Formats the current time as dd/MM/yyyy in the default locale. This is the exact string
     * stored in and compared against the callLog date column.
     */
    public static String todayDate() {
        SimpleDateFormat simpleDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        return simpleDate.format(Calendar.getInstance().getTime());
    }

    /**
     * Parses the dd/MM/yyyy string back into a Date, moves it back two days with Calendar.add, and
     * formats it again. Calendar.add carries the change across month and year boundaries. If
     * parsing throws, the result is an empty string.
     */
    private String twoDaysBefore(String todayDate) {
        SimpleDateFormat simpleDate = new SimpleDateFormat("dd/MM/yyyy",
                Locale.getDefault());
        String previousDate;
        try {
            Date date = simpleDate.parse(todayDate);
            Calendar calendar = Calendar.getInstance();
            // If parse returned null, the calendar keeps the current time, so the result is still
            // two days before now.
            if (date != null) {
                calendar.setTime(date);
            }
            calendar.add(Calendar.DATE, -2);
            previousDate = simpleDate.format(calendar.getTime());

            Log.d("asd", "selected date : " + previousDate);
            System.out.println(date);
        } catch (Exception e1) {
            e1.printStackTrace();
            previousDate = "";
        }
        return previousDate;
    }

    /**
     * Needs a connection. It checks callLog for any earlier row with this member's id and mobile,
     * whatever the date. With no such row, it reports the call to the server and inserts a row
     * dated today. With such a row, it shows a warning whose OK button goes to updateCallLog. In
     * both paths the dialer opens only from logCall's success callback.
     */
    private void recordCall(CplanItem item) {
        try {
            // Stored so that updateCallLog and onRecordRetry can reach the member after this
            // method has returned, also when the tap comes while offline.
            selectedMember = item;
            if (((BaseActivity) context).isNetworkAvailable()) {
                String currentDate = todayDate();
                // This condition matches this member's rows whatever their date. It is passed to
                // updateCallLog, so that an earlier day's row gets today's date.
                String where = "id=" + DatabaseUtils.sqlEscapeString(selectedMember.getId()) + " and " + "mobileNo="
                        + DatabaseUtils.sqlEscapeString(selectedMember.getMobile());
                // This condition leaves out the date. Any earlier row for the same id and mobile
                // therefore sends the tap down the warning path.
                String where2 = "id=" + DatabaseUtils.sqlEscapeString(selectedMember.getId()) + " and " + "mobileNo="
                        + DatabaseUtils.sqlEscapeString(selectedMember.getMobile());
                boolean missing = databaseHelper.isRecordMissing("callLog", where2);
                if (missing) {
                    String s = "id='" + selectedMember.getId() + "' and " + "mobileNo='" + selectedMember.getMobile() + "'";
                    DebugLog.logError("INSERT DATA : ", s);
                    // Sends the report. The local row below is inserted whether or not the server
                    // later answers with success.
                    logCall(selectedMember);
                    ContentValues values = new ContentValues();
                    values.put("id", selectedMember.getId());
                    values.put("date", currentDate);
                    values.put("mobileNo", selectedMember.getMobile());
                    databaseHelper.insertRecord("callLog", values);
                } else {
                    // The OK button dismisses this warning and calls updateCallLog with the
                    // member's condition and today's string.
                    new InfoDialog(this.context).setDialogType(2).setDismissible(true).setTitleText(getString(R.string.warning))
                            .setContentText(getString(R.string.warning_error))
                            .setConfirmButton(getString(R.string.ok), v -> updateCallLog(where, currentDate, v))
                            .show();
                }
            } else {
                // Offline branch. The dialog is built with onRecordRetry as its retry handler and
                // has both back-cancel and outside-touch cancel disabled.
                androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(
                        context, R.style.MyAlertDialogStyle);
                alertDialog.setIcon(R.drawable.error64);
                alertDialog
                        .setTitle("इंटरनेट कनेक्शन!")
                        .setMessage(((BaseActivity) context).primaryBoldText(
                                "कोई इंटरनेट कनेक्शन नहीं!" +
                                        "अपने नेटवर्क सेटिंग को चेक करें और पुन: प्रयास करें."))
                        .setPositiveButton("  पुन: प्रयास ", this::onRecordRetry);

                // Showing Alert Message
                Dialog mDialog = alertDialog.create();
                mDialog.setCancelable(false);
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.show();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Rejects an empty number and the literal strings "null" and "0" with a long toast. Otherwise
     * it starts ACTION_DIAL, which opens the dialer with the number filled in and does not place
     * the call.
     */
    private void dial(String num) {
        if (TextUtils.isEmpty(num) || num.contentEquals("null") || num.contentEquals("0")) {
            Toast.makeText(this, "थाना का नंबर उपलब्ध नहीं हे!", Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + num));
        startActivity(intent);
    }

    /**
     * Fills the police section from the policeInfo object. For each field, the row is shown and
     * its text set only when the key exists and is not JSON null. Otherwise the row is hidden, so
     * a missing field hides its row instead of leaving old text. A JSONException stops the
     * remaining fields from being filled.
     */
    private void showPoliceInfo(JSONObject jsonObject) {
        try {
            AppCompatTextView chowkiName;
            ConstraintLayout viewByLayout;

            AppCompatTextView districtName = findViewById(R.id.districtName);
            viewByLayout = findViewById(R.id.districtNameViewLayout);
            if (jsonObject.has("district_name")) {
                if (!jsonObject.isNull("district_name")) {
                    viewByLayout.setVisibility(View.VISIBLE);
                    districtName.setText(jsonObject.getString("district_name"));
                } else {
                    viewByLayout.setVisibility(View.GONE);
                }
            } else {
                viewByLayout.setVisibility(View.GONE);
            }
            viewByLayout = findViewById(R.id.PoliceNameViewLayout);
            AppCompatTextView policeName = findViewById(R.id.thanaName);
            if (jsonObject.has("police_station_name")) {
                if (!jsonObject.isNull("police_station_name")) {
                    viewByLayout.setVisibility(View.VISIBLE);
                    policeName.setText(jsonObject.getString("police_station_name"));
                } else {
                    viewByLayout.setVisibility(View.GONE);
                }
            } else {
                viewByLayout.setVisibility(View.GONE);
            }

            // The call icon is set each time, whether or not a number is present.
            AppCompatImageView policeCall = findViewById(R.id.s10_call);
            Drawable icon = DrawableLoader.getInstance().getDrawable(context, R.drawable.ic_call_white);
            policeCall.setImageDrawable(icon);
            if (jsonObject.has("police_station_number")) {
                if (!jsonObject.isNull("police_station_number")) {
                    final String number = jsonObject.getString("police_station_number");
                    // Captured before the number is appended. The confirm dialog therefore shows
                    // only the station name, while the label reads "name / number".
                    String text = policeName.getText().toString();
                    // With an empty station name, the number is not shown in the label, but the
                    // call button is still enabled.
                    if (!TextUtils.isEmpty(text)) {
                        policeName.setText(String.format("%s / %s", text, number));
                    }
                    // The tap goes through confirmPoliceCall, which repeats dial's checks for
                    // empty, "null" and "0" before asking.
                    policeCall.setOnClickListener(v -> confirmPoliceCall(number, text, v));
                    policeCall.setVisibility(View.VISIBLE);
                } else {
                    policeCall.setVisibility(View.GONE);
                }
            } else {
                policeCall.setVisibility(View.GONE);
            }
            viewByLayout = findViewById(R.id.ChowkiNameViewLayout);
            if (jsonObject.has("chowki_name")) {
                if (!jsonObject.isNull("chowki_name")) {
                    chowkiName = findViewById(R.id.chowkiName);
                    viewByLayout.setVisibility(View.VISIBLE);
                    chowkiName.setText(jsonObject.getString("chowki_name"));
                } else {
                    viewByLayout.setVisibility(View.GONE);
                }
            } else {
                viewByLayout.setVisibility(View.GONE);
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Changes the favourite flag locally first, then posts the change. For every list entry whose
     * id matches, IsFav becomes "0" for "remove" or "1" for "add". Any other type leaves the flag
     * as it is but still sends the request. A failed request only shows a toast, and the local
     * flag stays as set.
     */
    private void updateFavourite(final String type, final CplanItem cplanItem) {
        try {
            DebugLog.logError("CALL : ", type);
            if (members.size() > 0) {
                for (int i = 0; i < members.size(); i++) {
                    CplanItem item = members.get(i);
                    if (item.getId().equals(cplanItem.getId())) {
                        if (type.equals("remove")) {
                            item.setIsFav("0");
                        } else if (type.equals("add")) {
                            item.setIsFav("1");
                        }
                        // The item is removed and put back at index i, so it keeps its place in
                        // the list while the adapter is notified.
                        members.remove(item);
                        members.add(i, item);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            // The server receives the action, the member id and the logged-in mobile read fresh
            // from preferences.
            RequestParams params = new RequestParams();
            params.put("action", type);
            params.put("s10_id", cplanItem.getId());
            params.put("curr_user_phone", (AppPreferences.getInstance(context)).getString("adminmobile"));
            AsyncHttpClient httpClient = new AsyncHttpClient();
            ApiCredentials clientCredentials = ApiCredentials.getInstance();
            httpClient.setBasicAuth(clientCredentials.getUsername(), clientCredentials.getPassword());
            httpClient.post(AppConstants.apiBase + "FavouriteS10Person.php", params, new JsonHttpResponseHandler() {

                @Override
                public void onStart() {
                    if (progressDialog != null && !progressDialog.isShowing()) {
                        progressDialog.setMessage(" कृपया प्रतीक्षा करें..... ");
                        progressDialog.setCancelable(true);
                        progressDialog.show();
                    }
                }

                // A success response is only logged and the progress dialog dismissed. The list
                // was already changed before the request.
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        if (response != null) {
                            if (response.getString("success").contentEquals("true")) {
                                DebugLog.logError("DATA", "RESPONSE : " + response.toString());
                            }
                        }
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } catch (JSONException exception) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        exception.printStackTrace();
                    }
                }

                // Shows a retry toast. The in-memory favourite flag is not rolled back.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    try {
                        ViewUtils.showStyledToast(context, "   कृपया पुन: प्रयास करें  ");
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Entry point from onCreate. When online it fetches the list for villageId. Otherwise it shows
     * a non-cancelable dialog whose retry handler, onLoadRetry, repeats this check.
     */
    private void loadMembersWhenOnline() {
        try {
            if (isNetworkAvailable()) {
                fetchMembers(villageId);
            } else {
                androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(
                        context, R.style.MyAlertDialogStyle);
                alertDialog.setIcon(R.drawable.error64);
                alertDialog
                        .setTitle("इंटरनेट कनेक्शन!")
                        .setMessage(((BaseActivity) context).primaryBoldText(
                                "कोई इंटरनेट कनेक्शन नहीं!" +
                                        "अपने नेटवर्क सेटिंग को चेक करें और पुन: प्रयास करें."))
                        .setPositiveButton("  पुन: प्रयास ", this::onLoadRetry);

                // Showing Alert Message
                Dialog mDialog = alertDialog.create();
                mDialog.setCancelable(false);
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.show();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Loads the police section. It shows no progress dialog. With success "true" it passes
     * policeInfo to showPoliceInfo. With any other value it either builds a short Snackbar from
     * the server message or, when there is no message, leaves the activity through onBackPressed.
     * A missing policeInfo key throws a JSONException, which is caught and printed.
     */
    private void loadPoliceInfo() {
        try {
            RequestParams params = new RequestParams();
            params.put("village_id", villageId);
            AsyncHttpClient httpClient = new AsyncHttpClient();
            ApiCredentials clientCredentials = ApiCredentials.getInstance();
            httpClient.setBasicAuth(clientCredentials.getUsername(), clientCredentials.getPassword());
            httpClient.post(AppConstants.apiBase + "getVillageInfoById.php", params, new JsonHttpResponseHandler() {

                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    if (response != null) {
                        try {
                            if (response.getString("success").contentEquals("true")) {
                                JSONObject jsonObject = response.getJSONObject("policeInfo");
                                showPoliceInfo(jsonObject);
                            } else {
                                if (response.has("message") && !response.isNull("message")) {
                                    // The Snackbar is anchored to coordinatorLayout, which
                                    // initViews must have set first.
                                    Snackbar.make(coordinatorLayout, response.getString("message"), Snackbar.LENGTH_SHORT)
                                            .show();
                                } else {
                                    onBackPressed();
                                }
                            }
                        } catch (JSONException exception) {
                            exception.printStackTrace();
                        }
                    }
                }

                // A network failure only shows a toast. The police rows keep whatever visibility
                // the layout gave them.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    try {
                        ViewUtils.showStyledToast(context, "   कृपया पुन: प्रयास करें  ");
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Same check as loadMembersWhenOnline, but its retry handler is onConnectRetry.
     * Pull-to-refresh reaches the server through this path.
     */
    private void connectAndLoad() {
        try {
            if (((BaseActivity) context).isNetworkAvailable()) {
                fetchMembers(villageId);
            } else {
                androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(
                        context, R.style.MyAlertDialogStyle);
                alertDialog.setIcon(R.drawable.error64);
                alertDialog
                        .setTitle("इंटरनेट कनेक्शन!")
                        .setMessage(((BaseActivity) context).primaryBoldText(
                                "कोई इंटरनेट कनेक्शन नहीं!" +
                                        "अपने नेटवर्क सेटिंग को चेक करें और पुन: प्रयास करें."))
                        .setPositiveButton("  पुन: प्रयास ", this::onConnectRetry);

                // Showing Alert Message
                Dialog mDialog = alertDialog.create();
                mDialog.setCancelable(false);
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.show();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Must run before setupAdapter and any fetch, because those use the views and databaseHelper
     * assigned here. A failure is printed and leaves the later fields null.
     */
    private void initViews() {
        try {
            this.coordinatorLayout = findViewById(R.id.mCoordinatorLayout);
            noVillageText = findViewById(R.id.No_Village);
            recyclerView = findViewById(R.id.recycler_view);
            swipeRefresh = findViewById(R.id.swipe_container);
            databaseHelper = new DatabaseHelper(context);
            // Runs after databaseHelper is created, since the pruning uses it.
            deleteOldCallLogs();
            StateHolder.getInstance().reset();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
    /**
     * OK handler of the warning in recordCall. It reports the call to the server again through
     * logCall, which opens the dialer on success, and then rewrites the columns of rows matching
     * the given condition, so the member's row from an earlier day is dated today.
     */
    private void updateCallLog(String where, String currentDate, InfoDialog v) {
        v.dismiss();
        DebugLog.logError("UPDATE DATA : ", where);
        ContentValues values = new ContentValues();
        values.put("id", selectedMember.getId());
        values.put("date", currentDate);
        values.put("mobileNo", selectedMember.getMobile());
        logCall(selectedMember);
        databaseHelper.update("callLog", values, where);
    }

    /**
     * Dismisses the offline dialog, stops any refresh spinner, and runs recordCall again with the
     * stored selectedMember.
     */
    private void onRecordRetry(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
        recordCall(selectedMember);
    }

    /**
     * The dialog's which and index arguments are ignored. Only the number matters.
     */
    private void onPoliceCallConfirmed(String num, DialogInterface dialogInterface, int i) {
        dial(num);
    }

    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Rejects an unusable number with the same toast and checks as dial before showing a dialog.
     * thana holds only the station name, which is placed in the question text. Yes dials and No
     * just dismisses.
     */
    private void confirmPoliceCall(final String num, String thana, View v) {
        if (TextUtils.isEmpty(num) || num.contentEquals("null") || num.contentEquals("0")) {
            Toast.makeText(this, "थाना का नंबर उपलब्ध नहीं हे!", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(
                    CPlanMemberDetails.this, R.style.MyAlertDialogStyle);
            alertDialog.setIcon(R.drawable.error64);
            alertDialog.setTitle("थाना कॉल?");
            alertDialog.setMessage(primaryBoldText(
                    "क्या आप  " + thana + "  थाना में कॉल करना चाहते हे?"));
            alertDialog.setPositiveButton("हाँ", (dialog, which) -> onPoliceCallConfirmed(num, dialog, which));
            alertDialog.setNegativeButton("नहीं", (dialog, which) -> dismissDialog(dialog, which));

            Dialog mDialog = alertDialog.create();
            // Back and outside touches cannot close the question, so it is closed only through its
            // buttons.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }
    /**
     * Retry handler for loadMembersWhenOnline. It stops the spinner before checking the connection
     * again, so a failed check does not leave the spinner running.
     */
    private void onLoadRetry(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
        loadMembersWhenOnline();
    }

    /**
     * Retry handler for connectAndLoad, following the same steps.
     */
    private void onConnectRetry(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
        connectAndLoad();
    }

    /**
     * Pull-to-refresh handler. It shows the spinner, empties a non-empty search with submit, and
     * then reloads through connectAndLoad.
     */
    private void refreshMembers() {
        swipeRefresh.setRefreshing(true);
        clearSearchQuery(true);
        connectAndLoad();
    }
    /**
     * Requests the member list for the village. The success response must have success "true" and
     * an s10persons array. Each entry needs id, name, mobile and IsFav, while isPolice and padname
     * are optional. An empty array, a false success or a null response shows the no-members text
     * and hides the list.
     */
    private void fetchMembers(String villageId) {
        try {
            // Stops the pull-to-refresh spinner at once. While the request runs, the progress
            // dialog is the only sign of activity.
            swipeRefresh.setRefreshing(false);
            RequestParams params = new RequestParams();
            params.put("village_id", villageId);
            params.put("curr_user_phone", adminMobile);

            AsyncHttpClient httpClient = new AsyncHttpClient();
            ApiCredentials clientCredentials = ApiCredentials.getInstance();
            httpClient.setBasicAuth(clientCredentials.getUsername(), clientCredentials.getPassword());
            httpClient.post(AppConstants.apiBase + "getAlls10Person.php", params, new JsonHttpResponseHandler() {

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
                        if (response != null) {
                            if (response.getString("success").contentEquals("true")) {
                                JSONArray jsonArray;
                                // Without the s10persons key, the current list and its visibility
                                // are left as they were.
                                if (response.has("s10persons")) {
                                    jsonArray = response.getJSONArray("s10persons");
                                    // The shared list is cleared only after the key is found, so a
                                    // reply without it keeps the old members.
                                    members.clear();
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            // If an entry lacks a required key, getString throws,
                                            // and the catch below leaves members holding the
                                            // entries already added, with the adapter not
                                            // notified.
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            CplanItem item = new CplanItem();
                                            item.setId(jsonObject.getString("id"));
                                            item.setName(jsonObject.getString("name"));
                                            item.setMobile(jsonObject.getString("mobile"));
                                            item.setIsFav(jsonObject.getString("IsFav"));
                                            // Optional fields are copied only when present, so
                                            // items from entries without them keep CplanItem's
                                            // default values.
                                            if (jsonObject.has("isPolice")) {
                                                item.setIsPolice(jsonObject.getString("isPolice"));
                                            }
                                            if (jsonObject.has("padname")) {
                                                item.setPadName(jsonObject.getString("padname"));
                                            }
                                            members.add(item);
                                        }
                                        // The adapter is fed only when setupAdapter has already
                                        // created it. This is why onCreate calls setupAdapter
                                        // before loadMembersWhenOnline.
                                        if (adapter != null && members.size() > 0) {
                                            noVillageText.setVisibility(View.GONE);
                                            recyclerView.setVisibility(View.VISIBLE);
                                            adapter.setAllItems(members);
                                            adapter.notifyDataSetChanged();
                                        }
                                    } else {
                                        noVillageText.setVisibility(View.VISIBLE);
                                        recyclerView.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                noVillageText.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        } else {
                            noVillageText.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                        // The dialog is dismissed and the spinner stopped for every non-throwing
                        // outcome, whether the list was filled or the empty state was shown.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (swipeRefresh!=null) {
                            swipeRefresh.setRefreshing(false);
                        }
                    } catch (JSONException exception) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        exception.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    try {
                        ViewUtils.showStyledToast(context, "   कृपया पुन: प्रयास करें  ");
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Reached only from logCall's success callback, so the dialer opens after the server has
     * recorded the call.
     */
    private void dialMember(CplanItem item) {
        callMember(item);
    }

    /**
     * A null item is logged and ignored. Otherwise the reminder flags are checked first, and then
     * the dialer opens with the member's mobile filled in, through ACTION_DIAL, without placing
     * the call.
     */
    private void callMember(CplanItem cplanItem) {
        if (cplanItem == null) {
            DebugLog.logError("NULL PHONE NO", " ");
            return;
        }

        checkDailyReminder();
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + cplanItem.getMobile()));
        startActivity(callIntent);

    }

    /**
     * Builds one JSON object with the logged-in mobile, the member's mobile, the village id, the
     * member id and the stored district id, and posts it as the call_logs parameter. Only a
     * response with success "true" opens the dialer. Any other success value shows nothing, and a
     * null response shows a retry toast.
     */
    private void logCall(CplanItem cplanItem) {
        try {
            JSONObject json = new JSONObject();
            // Both preference values are read fresh here, not taken from the adminMobile and
            // adminDistrictId fields.
            json.put("logged_in_num", (AppPreferences.getInstance(context)).getString("adminmobile"));
            json.put("mobile", cplanItem.getMobile());
            json.put("village_id", villageId);
            json.put("s10_id", cplanItem.getId());
            json.put("admin_id", (AppPreferences.getInstance(context)).getString("admindistrictid"));
            RequestParams params = new RequestParams();
            params.put("call_logs", json);
            AsyncHttpClient httpClient = new AsyncHttpClient();
            ApiCredentials clientCredentials = ApiCredentials.getInstance();
            httpClient.setBasicAuth(clientCredentials.getUsername(), clientCredentials.getPassword());
            httpClient.post(AppConstants.apiBase + "calllogs.php", params, new JsonHttpResponseHandler() {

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
                        if (response != null) {
                            if (response.getString("success").contentEquals("true")) {
                                dialMember(cplanItem);
                            }
                        } else {
                            ViewUtils.showStyledToast(context, "   कृपया पुन: प्रयास करें  ");
                        }
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } catch (JSONException exception) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        exception.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    try {
                        ViewUtils.showStyledToast(context, "   कृपया पुन: प्रयास करें  ");
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            });

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Creates the adapter over the shared members list and attaches it. An item tap goes to
     * recordCall. A favourite tap, when online, toggles the view's tag and calls updateFavourite.
     * When offline, a favourite tap shows the no-internet dialog. The spinner is turned on here
     * and stays on until fetchMembers or a retry handler stops it.
     */
    public void setupAdapter() {
        try {
            adapter = new CplanAdapter(context, members, noVillageText, new CplanActionListener() {
                @Override
                public void onCallClick(View view, CplanItem cplanItem) {
                    recordCall(cplanItem);
                }

                @Override
                public void onFavoriteClick(View view, CplanItem cplanItem) {
                    if (((BaseActivity) context).isNetworkAvailable()) {
                        // Grows the icon from 70% to full size around a pivot at 70% of its width
                        // and height, over 500 ms, with a bounce at the end.
                        final ScaleAnimation scale = new ScaleAnimation(0.7f, 1.0f, 0.7f, 1.0f, Animation.RELATIVE_TO_SELF, 0.7f, Animation.RELATIVE_TO_SELF, 0.7f);
                        scale.setDuration(500);
                        scale.setInterpolator(new BounceInterpolator());
                        // Only the tags "ADD" and "REMOVE", in capitals, match. "ADD" sends a
                        // remove and "REMOVE" sends an add. Any other value, including the
                        // lowercase ones written here, matches neither branch, and the tap does
                        // nothing.
                        if (view.getTag().equals("ADD")) {
                            view.startAnimation(scale);
                            view.setTag("remove");
                            updateFavourite("remove", cplanItem);
                        } else {
                            if (view.getTag().equals("REMOVE")) {
                                view.startAnimation(scale);
                                view.setTag("add");
                                updateFavourite("add", cplanItem);
                            }
                        }
                    } else {
                        ((BaseActivity) context).showNoInternetDialog();
                    }
                }
            });
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            // The layout manager, animator and adapter are attached only when the list view was
            // found.
            if (recyclerView != null) {
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
                recyclerView.setAdapter(adapter);
            }
            swipeRefresh.setRefreshing(true);
            // Pull-to-refresh is wired to refreshMembers, which goes through connectAndLoad.
            swipeRefresh.setOnRefreshListener(this::refreshMembers);
            swipeRefresh.setColorSchemeResources(R.color.colode_process, R.color.white, R.color.colorPrimary, R.color.green);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Empties the search only when asked and only when there is a query. setQuery with submit true
     * passes the empty text to the query listener, so the adapter filter is reset before the list
     * reloads.
     */
    public void clearSearchQuery(boolean condition) {
        if (condition) {
            if (searchView != null && searchView.getQuery().length() > 0) {
                searchView.setQuery("", true);
            }
        }
    }

    /**
     * Order matters. The progress dialog must exist before any request, initViews must set the
     * views before setupAdapter, and setupAdapter must create the adapter before the member list
     * arrives. Without intent extras, villageId stays null and nothing is loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c_plan_member_details_activity);
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // Created before any request so the shared onStart and callback checks find a dialog
            // to show or dismiss.
            progressDialog = new ProgressDialog(context, R.style.MyAlertDialogStyle);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    // Set a title for our custom action bar
                    actionBar.setTitle(R.string.S10member);
                }
            }
            // Called before the extras are read, so old call logs are pruned even when there are
            // no extras.
            initViews();
            Bundle bundle = getIntent().getExtras();
            // Everything that needs villageId runs inside this branch.
            if (bundle != null) {
                androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
                bundle = getIntent().getExtras();
                String villageName = bundle.getString("VillageName");
                villageId = bundle.getString("VillageID");
                if (actionBar != null) {
                    // Set a title for our custom action bar
                    actionBar.setTitle("सी-प्लान मेंबर");
                    actionBar.setSubtitle(villageName);
                }

                // adminMobile is read here for fetchMembers. logCall and updateFavourite read
                // preferences again on their own.
                adminMobile = (AppPreferences.getInstance(context)).getString("adminmobile");
                adminDistrictId = (AppPreferences.getInstance(context)).getString("admindistrictid");
                // The police info and the member list are requested independently. Either can
                // finish first, and their callbacks touch different views.
                loadPoliceInfo();
                setupAdapter();
                loadMembersWhenOnline();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Inflates the menu and keeps the SearchView for clearSearchQuery. One query callback passes
     * the text to adapter.filter and returns true. The other returns false. Filtering is skipped
     * while the adapter is null.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.user_show, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String s) {
                if (adapter != null) {
                    adapter.filter(s);
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The item whose id equals android.R.id.home goes back through onBackPressed. Every other item goes to
     * the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the add-person item on this screen, and returns true so the menu is still shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.onAddPerson);
        item.setVisible(false);
        return true;
    }
}
