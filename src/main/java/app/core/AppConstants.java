package app.core;

import android.graphics.Color;

public class AppConstants {

    /**
     * Parsed once at class load into an ARGB int, e.g. "#f98b1d" gives 0xFFF98B1D with full alpha.
     */
    public static final int primaryColor = Color.parseColor("#f98b1d");
    public static final int accentColor = Color.parseColor("#138808");
    public static final CharSequence zeroText = "0";
    /**
     * Not final, so any caller can replace the message shown by the sync dialog.
     */
    public static String exitWarning = " कृपया एप्लीकेशन बंद न करें!";
    /**
     * The app's server and the store page of the update check; system properties point them elsewhere (e.g. a local stand-in).
     */
    public static String apiBase = System.getProperty("cplan.apiBase", "https://api.example/api/");
    public static String storeUrl = System.getProperty("cplan.storeUrl", "https://play.google.com/store/apps/details?id=");

}
