package com.velrivia.up.cplan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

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

    /** Points the app at a bare server that answers every request with reply[0]. */
    public static HttpServer answerWith(String[] reply) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = reply[0].getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        AppConstants.apiBase = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
        return server;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Simulates the network going away or coming back, as the app's connectivity checks see it. */
    public static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * The text of the snackbar on the activity's screen, "" when none shows. The looper clock runs on a little, so a
     * snackbar that replaces another one (possibly on an earlier screen) gets through the other's dismissal.
     */
    public static String snackbar(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        TextView text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? "" : text.getText().toString().trim();
    }

    /** Whether a toast with exactly this text was shown. */
    public static boolean toasted(String text) {
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (text.equals(ReflectionHelpers.getField(Shadow.extract(toast), "text"))) return true;
        }
        return false;
    }

    /** Runs the main looper (loopj callbacks, AsyncTask results) until the condition holds, or fails after 10 s. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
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
