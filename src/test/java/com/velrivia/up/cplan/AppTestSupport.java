package com.velrivia.up.cplan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

import app.core.AppConstants;
import app.sync.AppPreferences;
import stubs.server.StubServer;

/**
 * Base of the app's Robolectric tests: a fresh stand-in server (seed data) for every test, the app pointed at it,
 * the preferences singleton bound to the test's own application, and an empty snackbar queue.
 */
public abstract class AppTestSupport {
    protected StubServer stub;

    @Before
    public void startStandIn() throws Exception {
        stub = StubServer.startForApp();
        AppConstants.apiBase = System.getProperty("cplan.apiBase");
        AppConstants.storeUrl = System.getProperty("cplan.storeUrl");
        java.lang.reflect.Field preferences = AppPreferences.class.getDeclaredField("instance");
        preferences.setAccessible(true);
        preferences.set(null, null);
        // material's snackbar queue is a process-wide singleton: a snackbar left current by an earlier test's screen
        // would hold back this test's snackbars
        java.lang.reflect.Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
    }

    @After
    public void stopStandIn() {
        stub.stop();
    }

    /** Runs the main looper (loopj callbacks, AsyncTask results) until the condition holds, or fails after 10 s. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
