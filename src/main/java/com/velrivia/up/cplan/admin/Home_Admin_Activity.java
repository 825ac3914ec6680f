/*
 * Runs the district admin's home screen. The admin drills down from police station to chowki to
 * village, picking each level from a searchable dialog filled with rows from the local database,
 * then opens Cplan_Person_Admin for the chosen village. Station and chowki choices live in a
 * SelectionState object, and the village choice lives in two plain fields. Picking a higher level
 * resets the levels below it and rebuilds their dialogs. onCreate wires the toolbar, drawer and
 * views, then chooses between a server sync and a store version check and schedules a background
 * network job. A sync posts unsynced local data, imports the reply and rebuilds labels and lists,
 * while SyncStatusHolder callbacks reset parts of the selection when data changes.
 */
package com.velrivia.up.cplan.admin;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.velrivia.up.cplan.R;
import com.velrivia.up.cplan.activity.AboutUs;
import com.velrivia.up.cplan.activity.Add_User;
import com.velrivia.up.cplan.activity.CPlan_User_guide;
import com.velrivia.up.cplan.activity.Circular_Activity;
import com.velrivia.up.cplan.activity.Support_Screen;
import com.velrivia.up.cplan.activity.UserOrLoginActivity;
import com.velrivia.up.cplan.connectivity.NetworkSchedulerService;
import com.velrivia.up.cplan.connectivity.NotificationReceiver;
import com.velrivia.up.cplan.dashboard.DashBoardActivity;

import app.adapter.DistrictAdapter;
import app.adapter.PoliceStationListAdapter;
import app.adapter.VillageListAdapter;
import app.core.AppConstants;
import app.core.BaseActivity;
import app.core.HttpJsonClient;
import app.core.LocalDataStore;
import app.sync.AppPreferences;
import app.sync.DebugLog;
import app.sync.DrawableLoader;
import app.sync.OfflineDataImporter;
import app.sync.RecyclerTapListener;
import app.sync.StateHolder;
import app.sync.SyncStatusHolder;
import app.sync.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import app.sync.SyncManager;

import app.data.DatabaseHelper;

import app.model.Chowki;
import app.model.PoliceStation;
import app.model.SelectionState;
import app.model.Village;

/**
 * onFocusChange and onKey have empty bodies. SyncStatusHolder.Callback supplies onComplete, which
 * onCreate registers as its last step.
 */
public class Home_Admin_Activity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnFocusChangeListener, View.OnKeyListener,
        SyncStatusHolder.Callback {
    /**
     * policeStations, chowkis and villages back the three dialogs. The load methods clear and
     * refill these same list objects instead of replacing them, so the adapters built over them
     * keep pointing at the current data.
     */
    public ArrayList<PoliceStation> policeStations;
    ArrayList<Chowki> chowkis;
    public ArrayList<Village> villages;
    LinearLayout mainLayout;
    /**
     * Holds the current police station and chowki choices. resetSelection assigns a fresh object,
     * so any older reference stops seeing changes.
     */
    SelectionState selection;
    /**
     * villageName and villageId are set only by onVillageSelected and cleared by onComplete.
     * openPersonScreen requires both to be non-empty.
     */
    String villageName;
    String villageId;
    Button submitButton;
    TextView villageView;
    TextView chowkiView;
    TextView policeStationView;
    LinearLayout villageSettings;
    LinearLayout chowkiSettings;
    LinearLayout policeStationSettings;
    PoliceStationListAdapter policeStationAdapter;
    DistrictAdapter chowkiAdapter;
    VillageListAdapter villageAdapter;
    /**
     * Each dialog is rebuilt from scratch by its show*Dialog method whenever the level above
     * changes. The show*List click handlers only display whichever instance is current.
     */
    Dialog villageDialog;
    Dialog policeStationDialog;
    Dialog chowkiDialog;
    /**
     * Read by onPrepareOptionsMenu. It becomes true after a police station pick and false again
     * after the reload item resets the screen.
     */
    boolean reloadVisible = false;
    SyncManager syncManager;
    /**
     * Created in SyncTask.onPreExecute and handed to importSyncResponse during the background
     * step.
     */
    ProgressDialog progressDialog;
    /**
     * Set by the first back press and cleared by a handler 2000 ms later, which gives the
     * two-press exit window.
     */
    boolean backPressedOnce=false;
    /**
     * Captured at construction so lambdas and inner tasks can pass the activity as a Context.
     */
    final Context activityContext = this;
    /**
     * Turns rows from dbHelper cursors into PoliceStation, Chowki and Village objects. onCreate
     * must create both before any load method runs.
     */
    LocalDataStore cursorMapper;
    DatabaseHelper dbHelper;
    DrawerLayout drawerLayout;
    /**
     * A second DatabaseHelper, used only for the isOpen checks in onCreate that gate the startup
     * sync.
     */
    DatabaseHelper localDbHelper;
    String versionName;
    String logTag = Home_Admin_Activity.class.getSimpleName();

    /**
     * Treats null, the empty string and the literal text "null" as empty. The last case catches
     * ids that went through String.valueOf(null), so isNonEmptyString("null") returns false.
     */
    public boolean isNonEmptyString(String value) {
        if (value != null && !value.contentEquals("") && !value.contentEquals("null")) {
            return true;
        }
        return false;
    }
    @Override
    public boolean onSupportNavigateUp() {
        // Sends the toolbar up arrow through onBackPressed, so it obeys the same drawer-first and
        // press-twice-to-exit rules.
        onBackPressed();
        return true;
    }
    public void reloadSelections() {
        // Rebuilds the station dialog, which reloads stations and empties chowkis and villages,
        // then refills the lower lists from the surviving selection. Because onResume calls this
        // every time, records added in the Add_* screens appear on return.
        showPoliceStationDialog();
        if (isNonEmptyString(selection.getPoliceStationId())) {
            loadChowkis(selection.getPoliceStationId());
            if (!selection.getPoliceStationId().contentEquals(AppConstants.zeroText)) {
                // Villages first load by station with zeroText as the chowki id. If a chowki is
                // also chosen, the block below reloads them by chowki, so the chowki-level list
                // wins. For example, station 12 with chowki 40 ends with chowki 40's villages.
                loadVillages(String.valueOf(AppConstants.zeroText), selection.getPoliceStationId());
            }
        }
        if (isNonEmptyString(selection.getChowkiId())) {
            if (!selection.getChowkiId().contentEquals(AppConstants.zeroText)) {
                loadVillages(selection.getChowkiId(), String.valueOf(AppConstants.zeroText));
            }
        }
    }
    /**
     * Posted by onBackPressed 2000 ms after the first press, which closes the exit window.
     */
    private void resetBackPressed() {
        backPressedOnce =false;
    }
    /**
     * Used by onCreate. It only delegates, and syncWithServer itself does nothing when offline.
     */
    public void triggerSync() {
        syncWithServer();
    }
    public void scheduleNetworkJob() {
        try {
            // Job id 0 must match the id isSyncJobScheduled searches for, or the startup check
            // would never find the pending job.
            JobInfo.Builder builder = new JobInfo.Builder(0,
                    new ComponentName(this, NetworkSchedulerService.class));
            // The job asks for charging and any network and waits at least 1000 ms.
            // setOverrideDeadline(2000) lets it run after 2000 ms even if those constraints are
            // unmet, and persistence keeps it across reboots.
            builder.setRequiresCharging(true).setMinimumLatency(1000)
                    .setOverrideDeadline(2000).setRequiredNetworkType(
                    JobInfo.NETWORK_TYPE_ANY
            );
            builder.setPersisted(true);
            JobScheduler jobScheduler = (JobScheduler)
                    getSystemService(JOB_SCHEDULER_SERVICE);
            jobScheduler.schedule(builder.build());
        } catch (Exception e) {
            // A scheduling failure is only printed and onCreate carries on, so the next launch
            // finds no pending job and tries again.
            e.printStackTrace();
        }
    }
    public static boolean isSyncJobScheduled(Context context) {
        // getAllPendingJobs returns only this app's jobs, so the search for id 0 cannot match
        // another app's job.
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        boolean hasBeenScheduled = false;
        for (JobInfo jobInfo : scheduler.getAllPendingJobs()) {
            if (jobInfo.getId() == 0) {
                hasBeenScheduled = true;
                break;
            }
        }
        return hasBeenScheduled;
    }
    /**
     * Background task started from onCreate. It returns a version string taken from the store
     * listing for this package, or null, and onPostExecute prompts for an update when that version
     * is newer than the installed versionName.
     */
    @SuppressLint("StaticFieldLeak")
    public class VersionCheckTask extends AsyncTask<Void, String, String> {
        public Context context;
        VersionCheckTask(Context ctx) {
            context = ctx;
        }
        @Override
        protected String doInBackground(Void... voids) {
            // Stays null on any failure, and onPostExecute treats null as nothing to compare.
            String version = null;
            try {
                Element document = Jsoup.connect(
                        AppConstants.storeUrl + context.getPackageName() + "&hl=en").timeout(
                        30000).userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6").referrer(
                        "http://www.google.com"
                ).get();
                if (document != null) {
                    for (Element element : document.getElementsContainingOwnText("Current Version")) {
                        if (element.siblingElements() != null) {
                            Iterator<Element> iterator = element.siblingElements().iterator();
                            // Each pass overwrites version, so the last value found across all
                            // matches is the one returned.
                            while (iterator.hasNext()) {
                                version = iterator.next().text();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Network and parsing errors are printed and swallowed. The task then returns
                // whatever value was collected before the failure.
                e.printStackTrace();
            }
            return version;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Null or empty results skip the comparison, so an unreachable store never triggers a
            // prompt.
            if (s != null) {
                try {
                    if (!s.isEmpty()) {
                        // Both sides go through compareVersions. For example, installed "1.9.1"
                        // against store "1.10" compares 9 < 10 in the second part, so the dialog
                        // appears.
                        if (compareVersions(versionName, s) < 0) {
                            showUpdateDialog();
                        }
                        // Logs even when no update is needed, printing both raw names.
                        DebugLog.logError("update", "Current version " + versionName + " Playstore version " + s);
                    }
                } catch (NumberFormatException e) {
                    // A version with non-digit parts fails Integer.parseInt and is ignored here.
                    // For example, "2.1-beta" has the part "1-beta", which throws.
                    e.printStackTrace();
                }
            }
        }
    }
    // Compares two dotted version names part by part as numbers; a missing part counts as 0.
    public int compareVersions(String first, String second) {
        // Commas count as dots. For example, "3,0.7" is read as 3, 0, 7, while any other non-digit
        // character throws NumberFormatException.
        String[] firstParts = first.replace(",", ".").split("\\.");
        String[] secondParts = second.replace(",", ".").split("\\.");
        for (int i = 0; i < Math.max(firstParts.length, secondParts.length); i++) {
            int a = i < firstParts.length ? Integer.parseInt(firstParts[i]) : 0;
            int b = i < secondParts.length ? Integer.parseInt(secondParts[i]) : 0;
            if (a != b) {
                return Integer.compare(a, b);
            }
        }
        return 0;
    }
    public void showUpdateDialog() {
        // The two callbacks route to openPlayStore and onUpdateLater. A missing string, color or
        // drawable resource is caught, and then no dialog appears.
        try {
            MaterialStyledDialog.Builder builder = new MaterialStyledDialog.Builder(this).setTitle(
                    this.getString(R.string.update_available_title)).setDescription(this.getString(R.string.update_available_text)).setStyle(
                    Style.HEADER_WITH_ICON
            ).setHeaderColor(R.color.greenBack).setIcon(R.drawable.app_icon_dark).setHeaderScaleType(
                    ImageView.ScaleType.FIT_XY
            ).withDialogAnimation(true).withDarkerOverlay(true).withDivider(true).setCancelable(true).setPositiveText(
                    getResources().getString(R.string.update)
            ).onPositive((dialog, which) -> openPlayStore(dialog, which)).onNeutral(
                    (dialog, which) -> onUpdateLater(dialog, which)
            ).setHeaderColor(R.color.greenBack).setNeutralText("फिर से मत दिखाओ!").setNegativeText("बाद में!");
            // Building and showing happen together here, so a failure earlier in the chain means
            // nothing is shown.
            builder.build().show();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    private void openPlayStore(MaterialDialog dialog, DialogAction which) {
        // Tries the market: scheme first so an installed store app handles it. When no app can,
        // ActivityNotFoundException leads to the web listing, and NO_HISTORY keeps the store
        // screen out of the back stack.
        try {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + getApplicationContext().getPackageName()))
                    .addFlags(
                            Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                    ));
        } catch (ActivityNotFoundException anfe) {
            // Opens the same listing over the web. If no activity handles this either, the
            // exception propagates, because this catch does not cover it.
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()))
                    .addFlags(
                            Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                    ));
        }
    }
    private void onUpdateLater(MaterialDialog dialog, DialogAction which) {
        // "Don't show again" stores true under "DialogShow". onCreate reads this key before
        // deciding whether to run VersionCheckTask.
        AppPreferences prefs = AppPreferences.getInstance(activityContext);
        prefs.putBoolean("DialogShow", true);
    }
    
    public void createSyncNotification() {
        try {
            // PendingIntent.FLAG_IMMUTABLE exists only from API 23, hence the version guard.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent(activityContext, NotificationReceiver.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Id 1 matches the notification id cancelled in onCreate and after a successful
                // sync.
                intent.putExtra("notificationId", 1);
                PendingIntent.getActivity(activityContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT |
                        PendingIntent.FLAG_IMMUTABLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void closeDrawer(View v) {
        // Called from the back icon in the drawer header, wired in setupToolbar.
        drawerLayout.closeDrawers();
    }

    public void showLogoutDialog() {
        try {
            // The yes button routes to logoutUser and the no button to onLogoutCancelled. Any
            // builder failure is printed and no dialog appears.
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    this, R.style.MyAlertDialogStyle
            );
            builder.setIcon(
                    R.drawable.network_error
            );
            builder.setTitle("लोग आउट!");
            builder.setMessage(primaryBoldText("क्या आप लॉग आउट करना चाहते हैं..?"));
            builder.setPositiveButton("हाँ", (dialog, which) -> logoutUser(dialog, which));
            builder.setNegativeButton("नहीं", (dialog, which) -> onLogoutCancelled(dialog, which));
            Dialog dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void logoutUser(DialogInterface dialogInterface, int i) {
        // Removes the login and sync keys from "MyPref", then starts UserOrLoginActivity and
        // finishes this screen so back cannot return to it.
        Context ctx = getApplicationContext();
        SharedPreferences mPreferences = ctx.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.remove("admin");
        editor.remove("district_name");
        editor.remove("adminmobile");
        editor.remove("userpin");
        editor.remove("SyncCheck");
        editor.remove("SyncCheckLogin");
        editor.remove("usertype");
        // apply writes to disk asynchronously, but the in-memory preferences already reflect the
        // removals when the next screen reads them.
        editor.apply();
        // Reopens the helper before leaving if it is closed.
        if (!dbHelper.isOpen()) {
            dbHelper.open();
        }
        Intent intent = new Intent(getApplicationContext(), UserOrLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private static void onLogoutCancelled(DialogInterface dialogInterface, int i) {
        // Only dismisses; no state changes.
        dialogInterface.dismiss();
    }

    public void bindClickListeners() {
        // Must run after initViews, because it attaches listeners to views that method looked up.
        // chowkiView and villageView are looked up again here.
        try {
            submitButton.setOnClickListener(
                    view -> openPersonScreen(view));
            policeStationSettings.setOnClickListener(
                    view -> openAddPoliceStation(view));
            chowkiSettings.setOnClickListener(view -> openAddChowki(view));
            villageSettings.setOnClickListener(
                    view -> openAddVillage(view));
            policeStationView
                    .setOnClickListener(
                            view -> showPoliceStationList(view));
            chowkiView = this.findViewById(R.id.show_chowki);
            // Enabled explicitly so taps reach showChowkiList even before a station is picked,
            // which lets it explain why the list is empty.
            chowkiView.setEnabled(true);
            chowkiView.setOnClickListener(
                    view -> showChowkiList(view));
            villageView = this.findViewById(R.id.show_village);
            villageView.setOnClickListener(
                    view -> showVillageList(view));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openPersonScreen(View v) {
        // Both fields are set together in onVillageSelected and cleared together in onComplete.
        // The check therefore ignores taps before a village is chosen and after a village reset.
        if(!villageName.contentEquals("") && !villageId.contentEquals("")) {
            Intent intent = new Intent(this, Cplan_Person_Admin.class);
            intent.putExtra("VillageName", villageName);
            intent.putExtra("VillageID", villageId);
            startActivity(intent);
        }
    }

    private void openAddPoliceStation(View v) {
        // Needs no selection. A new station shows up on return because onResume calls
        // reloadSelections.
        startActivity(new Intent(this, AddPoliceStation.class));
    }

    private void openAddChowki(View v) {
        Intent intent = new Intent(this, Add_Chowki.class);
        // Without a chosen station the tap does nothing, because a new chowki is added under the
        // station id passed as an extra.
        if (selection.getPoliceStationId() != null && !selection.getPoliceStationId().contentEquals(AppConstants.zeroText)) {
            intent.putExtra("PoliceStationId", selection.getPoliceStationId());
            intent.putExtra("PoliceStationName", selection.getPoliceStationName());
            startActivity(intent);
        }
    }

    private void openAddVillage(View v) {
        Intent intent = new Intent(this, Add_Village.class);
        // Chowki extras take priority over station extras. With neither chosen, the screen still
        // opens, with no extras.
        if (selection.getChowkiId() != null && !selection.getChowkiId().contentEquals(AppConstants.zeroText)) {
            intent.putExtra("ChowkiId", selection.getChowkiId());
            intent.putExtra("ChowkiName", selection.getChowkiName());
        } else if (selection.getPoliceStationId() != null && !selection.getPoliceStationId().contentEquals(AppConstants.zeroText)) {
            intent.putExtra("PoliceStationId", selection.getPoliceStationId());
            intent.putExtra("PoliceStationName", selection.getPoliceStationName());
        }
        startActivity(intent);
    }

    private void showPoliceStationList(View v) {
        // An empty list shows a snackbar asking for a police station to be added instead of
        // opening an empty dialog. The dialog is shown only if it is not already showing.
        if (policeStations != null && policeStations.size() > 0) {
            if (policeStationDialog != null) {
                if (!policeStationDialog.isShowing()) {
                    policeStationDialog.show();
                }
            }
        } else {
            // The 2000 passed to Snackbar.make is a custom duration in milliseconds.
            Snackbar.make(mainLayout, "कोई थाना उपलब्ध नहीं है " +
                            "कृपया थाना जोड़ें",
                    2000).show();
        }
    }

    private void showChowkiList(View v) {
        // When the list is empty, the message depends on the station id. If it equals zeroText the
        // message asks for a police station, otherwise it asks for a chowki.
        if (chowkis != null && chowkis.size() > 0) {
            if (chowkiDialog != null) {
                if (!chowkiDialog.isShowing()) {
                    chowkiDialog.show();
                }
            }
        } else if (selection.getPoliceStationId() != null && selection.getPoliceStationId().contentEquals(AppConstants.zeroText)) {
            Snackbar.make(mainLayout, "कोई चौकी/हल्का " +
                            "उपलब्ध नहीं है " +
                            "कृपया थाना जोड़ें",
                    2000).show();
        } else {
            Snackbar.make(mainLayout, "कोई चौकी/हल्का " +
                            "उपलब्ध नहीं है " +
                            "कृपया चौकी/हल्का जोड़ें",
                    2000).show();
        }
    }

    private void showVillageList(View v) {
        // When the list is empty and a real station is chosen, the message asks for a village.
        // When the chowki id equals zeroText, it asks for a station; otherwise a general
        // add-village message appears.
        if (villages != null && villages.size() > 0) {
            if (villageDialog != null) {
                if (!villageDialog.isShowing()) {
                    villageDialog.show();
                }
            }
        } else {
            if (selection.getPoliceStationId() != null && !selection.getPoliceStationId().contentEquals(AppConstants.zeroText)) {
                Snackbar.make(mainLayout, "कोई ग्राम/मोहल्ला " +
                                "उपलब्ध नहीं है " +
                                "कृपया ग्राम/मोहल्ला जोड़ें",
                        2000).show();
            } else if (selection.getChowkiId() != null && selection.getChowkiId().contentEquals(AppConstants.zeroText)) {
                Snackbar.make(mainLayout, "कोई ग्राम/मोहल्ला " +
                                "उपलब्ध नहीं है " +
                                "कृपया थाना जोड़ें",
                        2000).show();
            } else {
                Snackbar.make(mainLayout, "कोई ग्राम/मोहल्ला " +
                                "उपलब्ध नहीं है! कृपया ग्राम/मोहल्ला जोड़ें",
                        2000).show();
            }
        }
    }

    public void showPoliceStationDialog() {
        try {
            // Loads stations for the district id stored under "admindistrictid", then builds a
            // fresh dialog. It never shows the dialog; showPoliceStationList does that.
            AppPreferences prefs = AppPreferences.getInstance(activityContext);
            String distId = prefs.getString("admindistrictid");
            loadPoliceStations(distId);
            policeStationDialog = new Dialog(
                    activityContext, R.style.DialogTheme);
            if (policeStationDialog.getWindow() != null) {
                policeStationDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationUp;
            }
            policeStationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            policeStationDialog.setContentView(R.layout.dialog_thana_recycler_view);
            policeStationDialog.setCancelable(true);
            // Back can cancel the dialog but outside taps cannot, so leaving it needs a row tap,
            // the cancel button or back.
            policeStationDialog.setCanceledOnTouchOutside(false);
            RecyclerView rv = policeStationDialog.findViewById(R.id.recycler_view);
            AppCompatEditText searchText = policeStationDialog.findViewById(
                    R.id.edt_search_text);
            final AppCompatImageView clearButton = policeStationDialog.findViewById(
                    R.id.iv_clear_text);

            // The adapter wraps the list loadPoliceStations has just refilled.
            policeStationAdapter = new PoliceStationListAdapter(
                    activityContext, policeStations);
            rv.setLayoutManager(new LinearLayoutManager(this));
            rv.setAdapter(policeStationAdapter);
            policeStationAdapter.notifyDataSetChanged();
            // Lower levels are emptied because a new station dialog means earlier chowki and
            // village lists no longer apply. reloadSelections refills them right after.
            if (chowkis != null) {
                chowkis.clear();
            }
            if (villages != null) {
                villages.clear();
            }
            // Taps pass the row position, plus the search box so it can be cleared, to
            // onPoliceStationSelected.
            rv.addOnItemTouchListener(new RecyclerTapListener(
                    activityContext, (v, position) -> onPoliceStationSelected(searchText, v, position)));

            AppCompatButton btnCancel = policeStationDialog.findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener(
                    view -> onPoliceCancelClick(view));

            // Adds the show/hide search control to this dialog.
            bindSearchToggle(policeStationDialog);

            clearButton.setOnClickListener(
                    view -> clearPoliceStationSearch(searchText, view));

            searchText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Every text change is handed to the adapter's filter.
                    if (policeStationAdapter != null) {
                        policeStationAdapter.filter(String.valueOf(charSequence));
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // The clear icon shows only while the search box holds text.
                    if (editable.length() > 0) {
                        clearButton.setVisibility(View.VISIBLE);
                    } else {
                        clearButton.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onPoliceStationSelected(AppCompatEditText searchText, View v, int position) {
        // The row position indexes directly into policeStations.
        PoliceStation ps = this.policeStations.get(position);
        reloadVisible = true;
        // Makes onPrepareOptionsMenu run again so the reload item becomes visible.
        invalidateOptionsMenu();
        // A fresh SelectionState drops any chowki left from a previous station before the new
        // station is recorded.
        resetSelection();
        selection.setPoliceStationId(ps.getId());
        selection.setPoliceStationName(ps.getPoliceStationName());
        chowkiSettings.setVisibility(View.VISIBLE);
        villageSettings.setVisibility(View.VISIBLE);
        // Submit stays hidden until a village is picked under the new station.
        submitButton.setVisibility(View.INVISIBLE);
        ViewUtils.applyStatusStyle(
                this.activityContext, policeStationView, ps.getPoliceStationName(), AppConstants.primaryColor);
        ViewUtils.applyStatusStyle(
                this.activityContext, chowkiView, ps.getPoliceStationName() + " में" +
                        " " + "चौकी/हल्का चुने", AppConstants.primaryColor
        );
        ViewUtils.applyStatusStyle(
                this.activityContext, villageView, ps.getPoliceStationName() + " में" +
                        " " + "ग्राम/मोहल्ला चुने ", AppConstants.primaryColor
        );
        // Both lower dialogs are rebuilt for this station: chowkis by station id, and villages by
        // station with zeroText as the chowki. This lets a village be chosen without choosing a
        // chowki.
        showChowkiDialog(ps.getId());
        showVillageDialog(String.valueOf(AppConstants.zeroText), ps.getId());
        // Clearing the search also fires the watcher, which resets the filter and hides the clear
        // icon before the dialog next opens.
        searchText.setText("");
        if (policeStationDialog != null) {
            if (policeStationDialog.isShowing()) {
                policeStationDialog.dismiss();
            }
        }
    }

    private void onPoliceCancelClick(View v) {
        // Cancel only dismisses and leaves the selection as it was.
        if (policeStationDialog != null) {
            if (policeStationDialog.isShowing()) {
                policeStationDialog.dismiss();
            }
        }
    }

    private static void clearPoliceStationSearch(AppCompatEditText searchText, View view) {
        // setText("") fires the watcher, which resets the adapter filter.
        searchText.setText("");
    }

    /**
     * Follows the same build sequence as the station dialog, for the chowkis of one station. The
     * previous dialog object is simply replaced.
     */
    public void showChowkiDialog(String policeStationId) {
        try {
            loadChowkis(policeStationId);
            this.chowkiDialog = new Dialog(activityContext, R.style.DialogTheme);
            if (chowkiDialog.getWindow() != null) {
                chowkiDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationUp;
            }
            chowkiDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            chowkiDialog.setContentView(R.layout.dialog_chowki_recycler_view);
            chowkiDialog.setCancelable(true);
            chowkiDialog.setCanceledOnTouchOutside(false);
            RecyclerView rv = chowkiDialog.findViewById(R.id.recycler_view);
            AppCompatEditText searchText = chowkiDialog.findViewById(R.id.edt_search_text);
            final AppCompatImageView clearButton = chowkiDialog.findViewById(R.id.iv_clear_text);
            chowkiAdapter = new DistrictAdapter(activityContext, chowkis);
            rv.setLayoutManager(new LinearLayoutManager(this));
            rv.setAdapter(chowkiAdapter);
            chowkiAdapter.notifyDataSetChanged();
            rv.addOnItemTouchListener(new RecyclerTapListener(
                    this.activityContext, (v, position) -> onChowkiSelected(searchText, v, position)));
            AppCompatButton cancel = chowkiDialog.findViewById(R.id.btn_cancel);
            // Apply and cancel both only dismiss. A choice is made only by tapping a row.
            AppCompatButton apply = chowkiDialog.findViewById(R.id.btn_apply);
            apply.setOnClickListener(
                    view -> onChowkiApplyClick(view));
            cancel.setOnClickListener(
                    view -> onChowkiCancelClick(view));
            bindSearchToggle(chowkiDialog);
            clearButton.setOnClickListener(
                    view -> clearChowkiSearch(searchText, view));
            searchText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    if (chowkiAdapter != null) {
                        chowkiAdapter.filter(String.valueOf(charSequence));
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (editable.length() > 0) {
                        clearButton.setVisibility(View.VISIBLE);
                    } else {
                        clearButton.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onChowkiSelected(AppCompatEditText searchText, View v, int position) {
        // The row position indexes directly into chowkis.
        Chowki chowki = this.chowkis.get(position);
        ViewUtils.applyStatusStyle(
                this.activityContext, chowkiView, chowki.getName(), AppConstants.primaryColor
        );
        ViewUtils.applyStatusStyle(
                this.activityContext, villageView, chowki.getName() + " में" + " " + "ग्राम/मोहल्ला चुने  ",
                AppConstants.primaryColor
        );
        // Villages reload for this chowki with "0" as the station argument. loadVillages ignores
        // the station whenever the chowki id differs from zeroText.
        showVillageDialog(chowki.getId(), "0");
        // Only the chowki fields change and the station stays, so reloadSelections later loads
        // villages by chowki.
        selection.setChowkiId(chowki.getId());
        selection.setChowkiName(chowki.getName());
        villageSettings.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.INVISIBLE);
        searchText.setText("");
        if (chowkiDialog != null) {
            if (chowkiDialog.isShowing()) {
                chowkiDialog.dismiss();
            }
        }
    }

    private void onChowkiApplyClick(View v) {
        if (chowkiDialog != null) {
            if (chowkiDialog.isShowing()) {
                chowkiDialog.dismiss();
            }
        }
    }

    private void onChowkiCancelClick(View v) {
        if (chowkiDialog != null) {
            if (chowkiDialog.isShowing()) {
                chowkiDialog.dismiss();
            }
        }
    }

    private static void clearChowkiSearch(AppCompatEditText searchText, View view) {
        searchText.setText("");
    }

    /**
     * Builds the village dialog for either a chowki or a station, depending on which argument
     * loadVillages accepts. Its cancel button is made visible explicitly.
     */
    public void showVillageDialog(String chowkiId, String policeStationId) {
        try {
            loadVillages(chowkiId, policeStationId);
            this.villageDialog = new Dialog(activityContext, R.style.DialogTheme);
            if (villageDialog.getWindow() != null) {
                villageDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationUp;
            }
            villageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            villageDialog.setContentView(R.layout.dialog_village_recycler_view);
            villageDialog.setCancelable(true);
            villageDialog.setCanceledOnTouchOutside(false);
            RecyclerView rv = villageDialog.findViewById(R.id.recycler_view);
            AppCompatEditText searchText = villageDialog.findViewById(R.id.edt_search_text);
            final AppCompatImageView clearButton = villageDialog.findViewById(R.id.iv_clear_text);
            villageAdapter = new VillageListAdapter(activityContext, villages);
            rv.setLayoutManager(new LinearLayoutManager(this));
            rv.setAdapter(villageAdapter);
            villageAdapter.notifyDataSetChanged();
            rv.addOnItemTouchListener(new RecyclerTapListener(
                    this.activityContext, (v, position) -> onVillageSelected(searchText, v, position)));
            AppCompatButton cancel = villageDialog.findViewById(R.id.btn_cancel);
            AppCompatButton apply = villageDialog.findViewById(R.id.btn_apply);
            apply.setOnClickListener(
                    view -> onVillageApplyClick(view));
            cancel.setVisibility(View.VISIBLE);
            cancel.setOnClickListener(
                    view -> onVillageCancelClick(view));
            bindSearchToggle(villageDialog);
            clearButton.setOnClickListener(
                    view -> clearVillageSearch(searchText, view));
            searchText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    if (villageAdapter != null) {
                        villageAdapter.filter(String.valueOf(charSequence));
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (editable.length() > 0) {
                        clearButton.setVisibility(View.VISIBLE);
                    } else {
                        clearButton.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onVillageSelected(AppCompatEditText searchText, View v, int position) {
        // The village choice goes into the activity's villageId and villageName fields, not into
        // selection. These fields are what openPersonScreen sends.
        Village village = this.villages.get(position);
        ViewUtils.applyStatusStyle(
                this.activityContext, villageView, village.getName(), AppConstants.primaryColor
        );
        // Submit becomes visible only here, once a concrete village has been chosen.
        submitButton.setVisibility(View.VISIBLE);
        villageId = village.getId();
        villageName = village.getName();
        searchText.setText("");
        if (villageDialog != null) {
            if (villageDialog.isShowing()) {
                villageDialog.dismiss();
            }
        }
    }

    private void onVillageApplyClick(View v) {
        if (villageDialog != null) {
            if (villageDialog.isShowing()) {
                villageDialog.dismiss();
            }
        }
    }

    private void onVillageCancelClick(View v) {
        if (villageDialog != null) {
            if (villageDialog.isShowing()) {
                villageDialog.dismiss();
            }
        }
    }

    private static void clearVillageSearch(AppCompatEditText searchText, View view) {
        searchText.setText("");
    }

    /**
     * Clears and refills the shared list with the non-deleted rows of the "policestation" table
     * for the district, sorted by name. An error is printed and can leave the list empty or partly
     * filled.
     */
    public void loadPoliceStations(String distId) {
        try {
            if (policeStations == null) {
                policeStations = new ArrayList<>();
            } else {
                policeStations.clear();
            }
            // Single quotes in the id are doubled before it is wrapped in quotes. For example,
            // distId 7 gives districtid = '7', while a null distId becomes the text 'null' through
            // String.valueOf.
            String whereCondition = "districtid" + " = '" + String.valueOf(distId).replace("'", "''") + "'";
            Cursor cursor = dbHelper.query(
                    "policestation", whereCondition);

            // An empty or null cursor leaves the list empty. The cursor is moved to its first row
            // again below before the loop.
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            PoliceStation policeStation = cursorMapper.readPoliceStation(cursor);
                            if (!policeStation.isDeleted()) {
                                policeStations.add(policeStation);
                            }
                        } while (cursor.moveToNext());
                        // Sorting after the loop means the adapter sees the list in name order.
                        Collections.sort(policeStations, (ps1, ps2) -> comparePoliceStations(
                                ps1, ps2));
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }

            // The adapter is still null on the first call, because showPoliceStationDialog loads
            // the list before constructing the adapter.
            if (policeStationAdapter != null) {
                policeStationAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static int comparePoliceStations(PoliceStation ps1, PoliceStation ps2) {
        // String.compareTo orders by UTF-16 code units, so the order is case-sensitive and ignores
        // locale.
        return ps1.getPoliceStationName().compareTo(ps2.getPoliceStationName());
    }

    /**
     * Same pattern for the "chowki" table, keyed by police_station_id.
     */
    public void loadChowkis(String policeStationId) {
        try {
            if (chowkis == null) {
                chowkis = new ArrayList<>();
            } else {
                chowkis.clear();
            }
            // Unlike loadVillages, there is no zeroText check. The id is queried as given, so a
            // zeroText id matches only rows stored with that value.
            String whereCondition = "police_station_id" + " = '" + String.valueOf(policeStationId).replace("'", "''") + "'";
            Cursor cursor = dbHelper.query(
                    "chowki", whereCondition);
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor.moveToFirst()) {
                    do {
                        Chowki chowki = cursorMapper.readChowki(cursor);
                        if (!chowki.isDeleted()) {
                            chowkis.add(chowki);
                        }
                    } while (cursor.moveToNext());
                    Collections.sort(chowkis, (chowki1, chowki2) -> compareChowkis(chowki1, chowki2));
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            if (chowkiAdapter != null) {
                chowkiAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static int compareChowkis(Chowki chowki1, Chowki chowki2) {
        return chowki1.getName().compareTo(chowki2.getName());
    }

    /**
     * Picks the filter column by which argument is not zeroText, checking the chowki first. If
     * both equal zeroText, the cursor stays null and the list ends empty.
     */
    public void loadVillages(String chowkiId, String policeStationId) {
        try {
            if (villages == null) {
                villages = new ArrayList<>();
            } else {
                villages.clear();
            }
            Cursor cursor = null;
            // A null chowkiId throws here; the catch below leaves villages cleared.
            if (!chowkiId.contentEquals(AppConstants.zeroText)) {
                String whereCondition = "chowki_id" + " = '" + chowkiId.replace("'", "''") + "'";
                cursor = dbHelper.query(
                        "village", whereCondition);
            } else if (!policeStationId.contentEquals(AppConstants.zeroText)) {
                // The station filter applies only when no chowki is given. For example, zeroText
                // with "12" lists every village whose police_station_id is 12.
                String whereCondition = "police_station_id" + " = '" + policeStationId.replace("'", "''") + "'";
                cursor = dbHelper.query(
                        "village", whereCondition);
            }
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor.moveToFirst()) {
                    do {
                        Village village = this.cursorMapper.readVillage(cursor);
                        if (!village.isDeleted()) {
                            this.villages.add(village);
                        }
                    } while (cursor.moveToNext());
                    Collections.sort(this.villages, (village1, village2) -> compareVillages(
                            village1, village2));
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            if (this.villageAdapter != null) {
                this.villageAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static int compareVillages(Village village1, Village village2) {
        // Same case-sensitive name ordering as the other comparators.
        return village1.getName().compareTo(village2.getName());
    }

    /**
     * Restores the placeholder labels and empties all three lists. Callers that need fresh data
     * then rebuild the station dialog, as hideSettingsPanels and SyncTask do.
     */
    public void resetLabels() {
        try {
            this.policeStationView.setText(" थाना चुनें ");
            this.chowkiView.setText(" चौकी/हल्का चुने ");
            this.villageView.setText(" गाँव/मोहल्ला चुने ");
            if (this.policeStations != null) {
                this.policeStations.clear();
            }
            if (this.chowkis != null) {
                this.chowkis.clear();
            }
            if (this.villages != null) {
                this.villages.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Starts SyncTask only when online; offline calls are dropped without a message.
     */
    public void syncWithServer() {
        try {
            if (isNetworkAvailable()) {
                new SyncTask().execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts unsynced local data for the admin's district and imports the server reply in the
     * background. onPostExecute then resets the screen on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    public class SyncTask extends AsyncTask<String, Integer, Boolean> {
        HttpJsonClient httpClient;

        public SyncTask() {
            httpClient = new HttpJsonClient();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            boolean success = false;
            List<NameValuePair> params = new ArrayList<>();
            AppPreferences prefs = AppPreferences.getInstance(activityContext);
            // The unsynced data and district id are added only when the id is non-empty; otherwise
            // the POST carries no parameters.
            String id = prefs.getString("admindistrictid");
            DebugLog.logError("OLD USER DISTRICT ID ", "" + id);
            if (id != null && !id.contentEquals("")) {
                OfflineDataImporter sync = OfflineDataImporter.getInstance();
                params.add(new BasicNameValuePair("jsonarray", sync.collectUnsyncedData(activityContext).toString()));
                params.add(new BasicNameValuePair("distid", id));
            }
            // A null reply from requestJson counts as a failed sync.
            JSONObject jsonObject = httpClient.requestJson(
                    AppConstants.apiBase + "syncWithAdmin.php", "POST", params);
            if (jsonObject != null) {
                OfflineDataImporter sync = OfflineDataImporter.getInstance();
                // The importer receives the progress dialog and this activity, and its boolean
                // becomes the task's result.
                success = sync.importSyncResponse(progressDialog, Home_Admin_Activity.this, jsonObject);
            } else {
                success = false;
            }
            return success;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog appears on the main thread before the background request starts.
            progressDialog = createSyncProgressDialog();
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            try {
                // Dismissed first, whichever way the sync ended.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (success) {
                    // On success, labels and lists are emptied and the station dialog is rebuilt
                    // from the imported data. Submit is hidden because the earlier village pick no
                    // longer shows in the labels.
                    submitButton.setVisibility(View.INVISIBLE);
                    resetLabels();
                    showPoliceStationDialog();
                    // Id 1 is the sync notification id used elsewhere in this class.
                    Home_Admin_Activity.cancelNotification(activityContext, 1);
                    ViewUtils.showStyledToast(activityContext, " नया ऐड सिंक कर दिया गया हे ");
                } else {
                    // Failure only shows a retry message and leaves selections and lists
                    // untouched.
                    ViewUtils.showStyledToast(activityContext, "   कृपया पुन: प्रयास करें  ");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public static void cancelNotification(Context context, int notificationId) {
        try {
            // A null manager is guarded against; any other failure is printed.
            NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nMgr != null) {
                nMgr.cancel(notificationId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects the dialog layout to contain searchLayout and clickShowSearch. A layout without them
     * ends in a printed exception and no toggle.
     */
    public void bindSearchToggle(Dialog dialog) {
        try {
            final LinearLayout searchLayout = dialog.findViewById(R.id.searchLayout);
            final AppCompatImageView clickShowSearch = dialog.findViewById(R.id.clickShowSearch);
            clickShowSearch.setOnClickListener(
                    view -> toggleSearchLayout(searchLayout, clickShowSearch,
                            view));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void toggleSearchLayout(LinearLayout searchLayout, AppCompatImageView clickShowSearch, View view) {
        // Hiding fades to alpha 0 and sets GONE once the animation ends, while the icon swaps at
        // once.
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
            // Showing fades to alpha 1 and sets VISIBLE when the animation ends. Each setListener
            // call replaces the previous listener on the same view animator.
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
     * Looks up the shared views, adds dropdown icons and shows the district name from preferences.
     * The lower panels and submit start INVISIBLE, which keeps their layout space, until a station
     * is chosen.
     */
    public void initViews() {
        try {
            mainLayout = findViewById(R.id.mainLayout);
            policeStationSettings = findViewById(R.id.police_station_settings);
            chowkiSettings = findViewById(R.id.chowki_settings);
            villageSettings = findViewById(R.id.village_settings);
            submitButton = findViewById(R.id.submit_btn);
            submitButton.setVisibility(View.INVISIBLE);
            chowkiView = findViewById(R.id.show_chowki);
            policeStationView = findViewById(R.id.show_policestation);
            villageView = findViewById(R.id.show_village);
            DrawableLoader.getInstance().setEndDrawable(this.activityContext, policeStationView,
                    R.drawable.dropdown_icon
            );
            DrawableLoader.getInstance().setEndDrawable(this.activityContext, chowkiView,
                    R.drawable.dropdown_icon
            );
            DrawableLoader.getInstance().setEndDrawable(this.activityContext, villageView,
                    R.drawable.dropdown_icon
            );
            TextView districtName = findViewById(R.id.display_district_name);
            AppPreferences prefs = AppPreferences.getInstance(activityContext);
            districtName.setText(prefs.getString("district_name"));
            chowkiSettings.setVisibility(View.INVISIBLE);
            villageSettings.setVisibility(View.INVISIBLE);
            // Makes sure the station panel shows from the start.
            if (policeStationSettings.getVisibility() == View.GONE) {
                policeStationSettings.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the lower panels and submit, then rebuilds the station dialog. The reload menu item
     * calls this after resetting the selection and lists.
     */
    public void hideSettingsPanels() {
        try {
            chowkiSettings.setVisibility(View.INVISIBLE);
            villageSettings.setVisibility(View.INVISIBLE);
            submitButton.setVisibility(View.INVISIBLE);
            showPoliceStationDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetSelection() {
        // Assigns a new object instead of clearing fields, so every getter returns the
        // SelectionState defaults afterwards.
        selection = new SelectionState();
    }

    /**
     * Sets up the toolbar, the drawer toggle and the navigation listener. If anything here fails,
     * drawerLayout may stay null, and onBackPressed then skips its drawer check.
     */
    public void setupToolbar() {
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle(getString(R.string.app_name));
            setSupportActionBar(toolbar);
            toolbar.setContentInsetStartWithNavigation(0);
            toolbar.setContentInsetEndWithActions(0);
            toolbar.setContentInsetsAbsolute(0, 0);
            toolbar.setClipToPadding(false);
            drawerLayout = findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
                    this, drawerLayout, toolbar,
                    R.string.navigation_drawer_open, R.string.navigation_drawer_close
            );
            drawerLayout.addDrawerListener(drawerToggle);
            drawerToggle.syncState();
            NavigationView navigationView = findViewById(R.id.nav_dashboard);
            applyBoldMenuTitles(navigationView);
            navigationView.setNavigationItemSelectedListener(this);
            View headerView = navigationView.getHeaderView(0);
            AppCompatImageView backIcon = headerView.findViewById(R.id.iv_back);
            // The drawer header's back icon calls closeDrawer.
            backIcon.setOnClickListener(view -> closeDrawer(view));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        try {
            // AddUser returns at once and never reaches the drawer call at the end; every other
            // item falls through to it.
            int id = menuItem.getItemId();
            if (id == R.id.AddUser) {
                Intent intent = new Intent(this, Add_User.class);
                startActivity(intent);
                return true;
            } else if (id == R.id.circuler) {
                Intent intent = new Intent(this, Circular_Activity.class);
                startActivity(intent);

            } else if (id == R.id.how_To_S10_use) {
                Intent intent = new Intent(this, CPlan_User_guide.class);
                startActivity(intent);
            }
            if (id == R.id.dassbord_id) {
                Intent intent = new Intent(this, DashBoardActivity.class);
                startActivity(intent);
            }
            if (id == R.id.action_about_us) {
                Intent intent = new Intent(this, AboutUs.class);
                startActivity(intent);
            }
            if (id == R.id.action_change_pin) {
                Intent intent = new Intent(this, ChangePinActivity.class);
                startActivity(intent);
            }
            if (id == R.id.s10Suppport) {
                Intent intent = new Intent(this, Support_Screen.class);
                startActivity(intent);
            }
            if (id == R.id.action_logout) {
                showLogoutDialog();
            }
            // Runs for every item except AddUser, including logout after its dialog has been
            // shown.
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns true even after an exception, so the item counts as handled.
        return true;
    }

    public void showSyncDialog() {
        // Online, this shows a confirmation whose yes button starts syncWithServer. Offline, it
        // shows a dialog that back and outside taps cannot dismiss, whose retry button calls this
        // method again and re-checks the network.
        if (isNetworkAvailable()) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                    builder.setIcon(R.drawable.network_error);
                    builder.setTitle("डेटा सिंक?");
                    builder.setMessage(
                            primaryBoldText("क्या आप डेटा सिंक करना चाहते हे..?"));
                    builder.setPositiveButton("हाँ", (dialog, which) -> onSyncConfirmed(dialog, which));
                    builder.setNegativeButton("नहीं", (dialog, which) -> onSyncDeclined(dialog, which));
                    Dialog dialog = builder.create();
                    dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                builder.setIcon(R.drawable.network_error);
                builder.setTitle("इंटरनेट कनेक्शन!");
                builder.setMessage(
                        primaryBoldText("कोई इंटरनेट कनेक्शन नहीं!अपने नेटवर्क सेटिंग को चेक करें और पुन: प्रयास करें."));
                builder.setPositiveButton("  पुन: प्रयास ", (dialog, which) -> onSyncRetry(dialog, which));
                Dialog dialog = builder.create();
                // Only the retry button leaves this offline dialog.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void onSyncConfirmed(DialogInterface dialog, int which) {
        // syncWithServer re-checks connectivity, so if the network drops between showing the
        // dialog and the tap, nothing starts.
        syncWithServer();
    }

    private static void onSyncDeclined(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onSyncRetry(DialogInterface dialog, int which) {
        // Each retry builds a new dialog, chosen by the current network state.
        showSyncDialog();
    }


    @Override
    public void onBackPressed() {
        try {
            // An open drawer is handled first and consumes the press without touching
            // backPressedOnce.
            if (this.drawerLayout != null && this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                this.drawerLayout.closeDrawer(GravityCompat.START);
                return;
            }
            // A second press inside the 2000 ms window performs the normal back action. For
            // example, presses at 0 ms and 1500 ms exit, while presses at 0 ms and 2500 ms just
            // show the toast twice.
            if (backPressedOnce) {
                super.onBackPressed();
                return;
            }
            this.backPressedOnce = true;
            ViewUtils.showStyledToast(this, " बाहर निकलने के लिए कृपया वापस क्लिक करें ");
            // A Handler created here uses the main thread's looper, so resetBackPressed runs on
            // the UI thread.
            new Handler().postDelayed(
                    () -> resetBackPressed(), 2000
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the selection and database helpers exist before initViews and any load
        // runs, and bindClickListeners follows initViews because it uses the views found there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_home);
        try {
            setupToolbar();


            // Resets the shared StateHolder before this screen builds its own state.
            StateHolder.getInstance().reset();
            resetSelection();
            syncManager = new SyncManager(this);
            // Clears any sync notification left over from earlier.
            Home_Admin_Activity.cancelNotification(activityContext, 1);
            cursorMapper = new LocalDataStore(this);
            dbHelper = new DatabaseHelper(this);
            initViews();
            bindClickListeners();
            // The lists are still null at this point, so this only sets the placeholder labels.
            resetLabels();
            // versionName must be set before VersionCheckTask.onPostExecute parses it.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
            VersionCheckTask forceUpdate = new VersionCheckTask(this);
            localDbHelper = new DatabaseHelper(activityContext);
            // If the "dataSync" extra reads true, the screen syncs when online. Any other extras
            // sync only when localDbHelper is open. With no extras at all it syncs when the
            // database is open, and otherwise it may run the store version check.
            Intent intent = getIntent();
            if (intent.getExtras() != null) {
                String dataSync = intent.getExtras().getString("dataSync");
                // Boolean.valueOf ignores case and returns false for null. Extras without
                // "dataSync" therefore take the else branch.
                if (Boolean.valueOf(dataSync)) {
                    if (isNetworkAvailable()) {
                        triggerSync();
                    }
                } else {
                    if (isNetworkAvailable()) {
                        if (localDbHelper.isOpen()) {
                            triggerSync();
                        }
                    }
                }
            } else {
                if (isNetworkAvailable()) {
                    if (localDbHelper.isOpen()) {
                        triggerSync();
                    } else {
                        AppPreferences prefs = AppPreferences.getInstance(activityContext);
                        // The version check runs only in this branch, and only while the
                        // "DialogShow" preference reads false.
                        if (!prefs.getBoolean("DialogShow")) {
                            forceUpdate.execute();
                        }
                    }
                }
            }
            // JobScheduler is available from API 21, hence the guard. Once the job is scheduled,
            // later launches find it pending and skip scheduling.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (!Home_Admin_Activity.isSyncJobScheduled(activityContext)) {
                    scheduleNetworkJob();
                }
            }
            // Registered last so onComplete cannot fire before the views and selection are ready.
            SyncStatusHolder.getInstance().setListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // onOptionsItemSelected handles reLoad and onDataSync from this menu.
        getMenuInflater().inflate(R.menu.menu_main_admin, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        try {
            // Reload resets the selection, labels and lists, hides the lower panels, rebuilds the
            // station dialog and hides the reload item again.
            if (id == R.id.reLoad) {
                resetSelection();
                resetLabels();
                hideSettingsPanels();
                reloadVisible = false;
                invalidateOptionsMenu();
                return true;
            } else if (id == R.id.onDataSync) {
                showSyncDialog();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The reload item's visibility mirrors reloadVisible, which is refreshed whenever
        // invalidateOptionsMenu is called.
        MenuItem reloadItem = menu.findItem(R.id.reLoad);
        if (reloadVisible) {
            reloadItem.setVisible(true);
        } else {
            reloadItem.setVisible(false);
        }
        // Returning true keeps the menu displayed.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Refreshes the reload item, then reloadSelections reloads the lists from the database
            // after returning from other screens.
            invalidateOptionsMenu();
            reloadSelections();
            if (this.syncManager != null) {
                this.syncManager.onResume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            if (this.syncManager != null) {
                // SyncManager follows this activity's lifecycle. NetworkSchedulerService runs only
                // between onStart and onStop, on API 21 and above.
                this.syncManager.onStart();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Intent serviceIntent = new Intent(this,
                        NetworkSchedulerService.class);
                this.startService(serviceIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Intent serviceIntent = new Intent(this,
                        NetworkSchedulerService.class);
                // Stops the service started in onStart.
                this.stopService(serviceIntent);
            }
            super.onStop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {

    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        // Returning false leaves key events unconsumed.
        return false;
    }

    /**
     * Called through SyncStatusHolder. The message names the level that changed, and each matching
     * block resets that level and the ones below it. The three checks are independent ifs.
     */
    @Override
    public void onComplete() {
        try {
            boolean succeeded = SyncStatusHolder.getInstance().isSucceeded();
            Log.d(this.logTag, "MainActivity says: Model state changed: " + succeeded);
            // A null message throws on contentEquals and is caught, leaving the screen unchanged.
            if (SyncStatusHolder.getInstance().getMessage().contentEquals("policestation")) {
                this.policeStationView.setText(" थाना चुनें ");
                this.chowkiView.setText(" चौकी/हल्का चुने ");
                this.villageView.setText(" गाँव/मोहल्ला चुने ");
                this.chowkiSettings.setVisibility(View.INVISIBLE);
                this.villageSettings.setVisibility(View.INVISIBLE);
                // A new SelectionState follows the label reset, as the reload item does, but
                // without rebuilding dialogs.
                resetSelection();
            }
            if (SyncStatusHolder.getInstance().getMessage().contentEquals("chowki")) {
                // A chowki reset keeps the station, so reloadSelections later reloads villages by
                // station.
                selection.setChowkiId("0");
                selection.setChowkiName("");
                this.chowkiView.setText(" चौकी/हल्का चुने ");
                this.villageView.setText(" गाँव/मोहल्ला चुने ");
            }
            if (SyncStatusHolder.getInstance().getMessage().contentEquals("village")) {
                selection.setVillageId("0");
                selection.setVillageName("");
                // Clearing both fields makes openPersonScreen ignore submit taps until another
                // village is picked.
                villageId = "";
                villageName = "";
                this.villageView.setText(" गाँव/मोहल्ला चुने ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
