/*
 * Keeps app settings in one private SharedPreferences file named "MyPref", reached through a
 * lazily created singleton that offers typed reads and writes. Every write goes through apply(),
 * so the in-memory values change at once and the disk write happens in the background. Other
 * classes read values such as the stored district id through getString.
 */
package app.sync;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    private static AppPreferences instance;
    private final SharedPreferences preferences;

    private AppPreferences(Context context) {
        preferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    public static AppPreferences getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is used; later calls get this instance whatever
            // context they pass, and the context itself is not kept, only the preferences it
            // opened.
            instance = new AppPreferences(context);
        }
        return instance;
    }

    public void clearAll() {
        if (preferences != null) {
            preferences.edit().clear().apply();
        }
    }

    public void putBoolean(String key, boolean value) {
        if (preferences != null) {
            preferences.edit().putBoolean(key, value).apply();
        }
    }

    public void setSyncCheck(boolean syncCheck) {
        if (preferences != null) {
            preferences.edit().putBoolean("SyncCheck", syncCheck).apply();
        }
    }

    public void putFlag(String key, boolean flag) {
        if (preferences != null) {
            preferences.edit().putBoolean(key, flag).apply();
        }
    }

    public void putString(String key, String value) {
        if (preferences != null) {
            preferences.edit().putString(key, value).apply();
        }
    }

    public boolean getBoolean(String key) {
        // A key never written reads as false.
        return preferences.getBoolean(key, false);
    }

    public Boolean getBooleanOrDefault(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public String getString(String key) {
        if (preferences != null) {
            // A key never written reads as an empty string.
            return preferences.getString(key, "");
        }
        return "";
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
