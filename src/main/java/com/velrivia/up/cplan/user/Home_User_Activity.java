/*
 * Runs the signed-in user's home screen: a toolbar with a navigation drawer, two search tabs in a
 * ViewPager, and an options menu whose reload item reloads districts in the first tab. onCreate
 * builds the toolbar and drawer first, then resets StateHolder, clears any notification named in
 * the launch intent, creates the SyncManager and both reminder schedulers, arms or cancels alarms
 * from preferences, and builds the tabs last. The static locationSelected flag and
 * invalidateOptionsMenu link fragment and page changes to the menu. Logout is reached from the
 * drawer through a confirmation dialog and clears preferences and alarms before restarting at
 * UserLogin.
 */
package com.velrivia.up.cplan.user;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.alarm.DailyReminderScheduler;
import app.alarm.MidnightAlarmScheduler;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.velrivia.up.cplan.R;
import com.velrivia.up.cplan.activity.AboutUs;
import com.velrivia.up.cplan.activity.CPlan_User_guide;
import com.velrivia.up.cplan.activity.Circular_Activity;
import com.velrivia.up.cplan.activity.Support_Screen;

import app.sync.StateHolder;
import app.sync.ViewUtils;
import app.sync.AppPreferences;

import app.location.LocationSelectFragment;
import app.location.FragmentTabAdapter;
import app.location.VillageSearchFragment;
import app.core.BaseActivity;
import app.sync.SyncManager;

public class Home_User_Activity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, LocationSelectFragment.SelectionListener {
    Context activityContext = this;
    /**
     * Set by the first back press and cleared 2000 ms later by resetBackPressed, so only a second
     * press inside that window leaves the screen.
     */
    boolean backPressedOnce = false;
    String versionName;
    CoordinatorLayout mainLayout;
    SyncManager dataLoader;
    /**
     * Decides whether onPrepareOptionsMenu shows the reload item; this class only ever sets it to
     * false, when the second tab becomes current, and it is static, so its value is shared by
     * every instance of this activity.
     */
    public static boolean locationSelected = false;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    MidnightAlarmScheduler midnightAlarmScheduler;
    DailyReminderScheduler dailyReminderScheduler;
    /**
     * Assigned inside setupToolbar; if that method fails before the assignment, it stays null,
     * which is why onBackPressed checks it.
     */
    DrawerLayout drawerLayout;
    private void resetBackPressed() {
        backPressedOnce = false;
    }
    @SuppressWarnings("unused")
    private void closeDrawer(View v) {
        drawerLayout.closeDrawers();
    }
    @SuppressWarnings("unused")
    private void logout(DialogInterface d, int w) {
        AppPreferences.getInstance(activityContext).clearAll();
        if (dailyReminderScheduler != null) {
            dailyReminderScheduler.cancelAlarm();
        }
        if (midnightAlarmScheduler != null) {
            midnightAlarmScheduler.cancelAlarm();
        }
        Intent intent = new Intent(getApplicationContext(), UserLogin.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
    @SuppressWarnings("unused")
    private static void dismissDialog(DialogInterface d, int w) {
        d.dismiss();
    }
    /**
     * Walks the TabLayout's first child as the strip of tab views and makes every TextView inside
     * each tab bold at 18 sp; it must run after setupWithViewPager, because the tab views only
     * exist once the tabs are built.
     */
    private void applyTabTitleStyle() {
        ViewGroup tabsStrip = (ViewGroup) tabLayout.getChildAt(0);
        int tabCount = tabsStrip.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            ViewGroup tab = (ViewGroup) tabsStrip.getChildAt(i);
            int tabChildCount = tab.getChildCount();
            for (int j = 0; j < tabChildCount; j++) {
                View child = tab.getChildAt(j);
                if (child instanceof TextView) {
                    TextView textView = (TextView) child;
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    textView.setTextSize(18);
                }
            }
        }
    }
    /**
     * Handles the reload menu item; it does nothing when there is no adapter or no pages, and only
     * calls loadDistricts when the current page's item is a LocationSelectFragment.
     */
    private void reloadFragment() {
        FragmentTabAdapter adapter = (FragmentTabAdapter) viewPager.getAdapter();
        if (adapter == null || adapter.getCount() <= 0) return;
        Fragment fragment = adapter.getItem(viewPager.getCurrentItem());
        if (fragment instanceof LocationSelectFragment) {
            LocationSelectFragment locationFragment = (LocationSelectFragment) fragment;
            locationFragment.loadDistricts();
        }
    }
    private void setupViewPager() {
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        // The first tab added becomes page 0 and the second page 1, which the page listener relies
        // on when it checks for position 1.
        FragmentTabAdapter adapter = new FragmentTabAdapter(getSupportFragmentManager());
        adapter.addFragment(new LocationSelectFragment(), "सामान्य सर्च");
        adapter.addFragment(new VillageSearchFragment(), "एडवांस सर्च ");
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        applyTabTitleStyle();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Moving to the second tab hides the reload item and rebuilds the menu so
                // onPrepareOptionsMenu sees the new flag.
                if (position == 1) {
                    locationSelected = false;
                    invalidateOptionsMenu();
                }
                if (viewPager != null) {
                    if (viewPager.getAdapter() != null) {
                        FragmentTabAdapter adapter = (FragmentTabAdapter) viewPager.getAdapter();
                        if (adapter != null && adapter.getCount() > 0) {
                            // On every page change, a current LocationSelectFragment has its
                            // button labels reset, and the keyboard is hidden whenever an adapter
                            // is set.
                            Fragment fragment = adapter.getItem(viewPager.getCurrentItem());
                            if (fragment instanceof LocationSelectFragment) {
                                LocationSelectFragment locationFragment = (LocationSelectFragment) fragment;
                                locationFragment.resetButtonLabels();
                            }
                        }
                        BaseActivity.hideKeyboard(Home_User_Activity.this);
                    }
                }
            }
            @Override
            public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
    /**
     * Everything here sits in one try block, so a failure at any step leaves the rest undone, such
     * as the drawer listener or the header back button.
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
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this,
                    drawerLayout,
                    toolbar,
                    R.string.navigation_drawer_open,
                    R.string.navigation_drawer_close
            );
            drawerLayout.addDrawerListener(toggle);
            AppCompatTextView appVersionText = drawerLayout.findViewById(R.id.app_version);
            // The drawer's version label shows a fixed string; the versionName that onCreate reads
            // from the package manager is not used here.
            appVersionText.setText("Ver " + "1.2.6");
            toggle.syncState();
            NavigationView navigationView = findViewById(R.id.nav_dashboard);
            applyBoldMenuTitles(navigationView);
            navigationView.setNavigationItemSelectedListener(this);
            AppCompatImageView backButton = navigationView.getHeaderView(0).findViewById(R.id.iv_back);
            backButton.setOnClickListener(v -> Home_User_Activity.this.closeDrawer(v));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds a confirmation dialog whose positive button runs logout and whose negative button
     * only dismisses it; any exception is printed and no dialog appears.
     */
    public void showLogoutDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
            builder.setIcon(R.drawable.logout);
            builder.setTitle("लोग आउट!");
            builder.setMessage(primaryBoldText("क्या आप लॉग आउट करना चाहते हैं..?"));
            builder.setPositiveButton("हाँ", (d,w) -> Home_User_Activity.this.logout(d, w));
            builder.setNegativeButton("नहीं", (d,w) -> Home_User_Activity.dismissDialog(d, w));
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onSelectionChanged(LocationSelectFragment fragment) {
        invalidateOptionsMenu();
    }
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        try {
            // The checks are independent ifs and each id matches at most one, so one item starts
            // at most one screen or the logout dialog.
            int id = item.getItemId();
            if (id == R.id.circuler) {
                startActivity(new Intent(this, Circular_Activity.class));
            }
            if (id == R.id.how_To_S10_use) {
                startActivity(new Intent(this, CPlan_User_guide.class));
            }
            if (id == R.id.action_about_us) {
                startActivity(new Intent(this, AboutUs.class));
            }
            if (id == R.id.action_change_pin) {
                startActivity(new Intent(this, ChangePinActivity_User.class));
            }
            if (id == R.id.s10Suppport) {
                startActivity(new Intent(this, Support_Screen.class));
            }
            if (id == R.id.action_logout) {
                showLogoutDialog();
            }
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns true even after an exception, so NavigationView always treats the tapped item as
        // handled and shows it as selected.
        return true;
    }
    @Override
    public void onBackPressed() {
        try {
            // When drawerLayout.isDrawerOpen reports true for the start edge, the press goes to the drawer
            // and the double-press flag is left untouched.
            if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                if (backPressedOnce) {
                    super.onBackPressed();
                } else {
                    backPressedOnce = true;
                    ViewUtils.showStyledToast(this,
                            " बाहर निकलने के लिए कृपया वापस क्लिक करें ");
                    // After 2000 ms the flag is cleared, so a second press after that only shows
                    // the toast again.
                    new Handler().postDelayed(
                            this::resetBackPressed,
                            2000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_admin_home);
        try {
            // setupToolbar goes first because it assigns drawerLayout; a failure in any later step
            // skips the remaining steps, leaving fields such as dataLoader or viewPager null.
            setupToolbar();
            StateHolder.getInstance().reset();
            cancelNotification();
            dataLoader = new SyncManager(this);
            mainLayout = findViewById(R.id.main_layout);
            dailyReminderScheduler = new DailyReminderScheduler(this);
            midnightAlarmScheduler = new MidnightAlarmScheduler(this);
            // The repeating midnight alarm is scheduled only when isServiceRunning reports no
            // running service whose class name matches BroadcastReceiver.
            if (!isServiceRunning(BroadcastReceiver.class)) {
                midnightAlarmScheduler.scheduleRepeatingAlarm();
            }
            // The preference defaults to true, so a user who never set it gets the daily reminder;
            // in this branch the second read gives the same value, so setupDailyReminder gets
            // false and true.
            if (AppPreferences.getInstance(this).getBooleanOrDefault("S10PersonCall", true)) {
                Boolean isReminderEnabled = AppPreferences.getInstance(activityContext).getBooleanOrDefault("S10PersonCall", true);
                dailyReminderScheduler.setupDailyReminder(false, isReminderEnabled);
            } else {
                AppPreferences.getInstance(this).putBoolean("DailyRemainder", false);
                // Cancelling needs an intent and request code (1234) that match the broadcast that
                // armed the alarm, because AlarmManager finds the alarm by comparing the
                // PendingIntent.
                Intent intent = new Intent(this, AlarmReceiver.class);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(
                        getApplicationContext(),
                        1234,
                        intent,
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                if (alarmManager != null) {
                    alarmManager.cancel(pendingIntent);
                }
            }
            setupViewPager();
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            // StateHolder is reset again when setup fails partway.
            StateHolder.getInstance().reset();
            e.printStackTrace();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.reLoad) {
            reloadFragment();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem reloadItem = menu.findItem(R.id.reLoad);
        // Runs after every invalidateOptionsMenu call; the item's visibility follows locationSelected
        // exactly, and returning true keeps the menu shown.
        if (locationSelected) {
            reloadItem.setVisible(true);
        } else {
            reloadItem.setVisible(false);
        }
        return true;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // dataLoader is null when onCreate failed before creating it, so both lifecycle hooks
        // check it before use.
        if (dataLoader != null) dataLoader.onResume();
        // Only when there is no network does resuming reload districts in a current
        // LocationSelectFragment, hiding the keyboard first.
        if (!isNetworkAvailable()) {
            try {
                FragmentTabAdapter adapter = (FragmentTabAdapter) viewPager.getAdapter();
                if (adapter != null && adapter.getCount() > 0) {
                    Fragment fragment = adapter.getItem(viewPager.getCurrentItem());
                    if (fragment instanceof LocationSelectFragment) {
                        LocationSelectFragment locationFragment = (LocationSelectFragment) fragment;
                        BaseActivity.hideKeyboard(Home_User_Activity.this);
                        locationFragment.loadDistricts();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        if (dataLoader != null) dataLoader.onStart();
    }
    public void cancelNotification() {
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // Falls back to id 1 when the launch extras lack the key; when the intent carries
                // no extras at all, nothing is cancelled.
                int notificationId = bundle.getInt("notificationId", 1);
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) notificationManager.cancel(notificationId);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Compares the class's fully qualified name with the class name of each running service; since
     * Android 8 getRunningServices reports only the caller's own services, so the loop sees only
     * this app's services there.
     */
    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
