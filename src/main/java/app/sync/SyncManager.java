package app.sync;

import app.core.BaseActivity;

/**
 * Lifecycle companion of the two home screens (Home_User_Activity and Home_Admin_Activity), which
 * create it in onCreate and call onStart and onResume from their own. The screens do their own
 * syncing (the admin home in onCreate, from its "dataSync" extra), and pending local data is
 * announced by ConnectivityReceiver, so these hooks have nothing more to do.
 */
public class SyncManager {
    public SyncManager(BaseActivity activity) {
    }

    public void onStart() {
    }

    public void onResume() {
    }
}
