/*
 * A JobService that keeps a ConnectivityReceiver registered for CONNECTIVITY_ACTION broadcasts
 * while its job runs. onCreate builds the receiver with this service as listener, onStartJob
 * registers it and onStopJob unregisters it. Its own onConnectivityChanged does nothing, so the
 * receiver's effect is only its sync notification.
 */
package com.velrivia.up.cplan.connectivity;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

/**
 * NetworkSchedulerService.java
 *
 * <p>This Scheduler will be used for schedule ConnectivityReceiver </p>
 */
public class NetworkSchedulerService extends JobService implements ConnectivityReceiver.ConnectivityListener {

    private static final String TAG = NetworkSchedulerService.class.getSimpleName();

    private ConnectivityReceiver connectivityReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "Service created");
        connectivityReceiver = new ConnectivityReceiver(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        return START_NOT_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.i(TAG, "onStartJob" + connectivityReceiver);
        // Returning true keeps the job running with the receiver registered until the system calls
        // onStopJob; unregistering a receiver that was never registered throws
        // IllegalArgumentException, so onStopJob relies on this having run.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.i(TAG, "onStopJob");
        unregisterReceiver(connectivityReceiver);
        // Returning true asks the system to reschedule the job, which registers the receiver again
        // in the next onStartJob.
        return true;
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
    }
}
