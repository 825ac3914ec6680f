/*
 * Builds HTTP Basic credentials from two system properties, each read again on every call and
 * empty when unset, and shares them through one lazily created instance whose creation is
 * synchronized.
 */
package app.api;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** Basic-auth user and password, read from the system properties cplan.apiUser and cplan.apiPassword. */
public class ApiCredentials {
    private static ApiCredentials instance;

    private ApiCredentials() {
    }

    public static synchronized ApiCredentials getInstance() {
        if (instance == null) {
            instance = new ApiCredentials();
        }
        return instance;
    }

    public String getUsername() {
        return System.getProperty("cplan.apiUser", "");
    }

    public String getPassword() {
        return System.getProperty("cplan.apiPassword", "");
    }

    /**
     * Joins user and password with a colon and Base64-encodes the UTF-8 bytes on a single line;
     * for example, user "a" with password "b" gives "a:b", which encodes to "YTpi".
     */
    public String getEncodedCredentials() {
        String pair = getUsername() + ":" + getPassword();
        return Base64.encodeToString(pair.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
