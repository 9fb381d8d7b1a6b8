/*
 * Follows the same pattern as DevicePrefs but uses a separate preferences file, so clearing the
 * session leaves the device data untouched.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

// The session ("user") store: token, id and profile of the signed-in user. Cleared on logout.
public class PrefsHelper {

    private static final String PREFS_NAME = "user_session";
    private static Context appContext;

    public static void init(Context context) {
        if (context != null)
            appContext = context.getApplicationContext();
    }

    private static SharedPreferences prefs(Context context) {
        init(context);
        return appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    // Forgets the signed-in user (logout, deleted or blocked account)
    public static void clearSession() {
        // Works only after some call has set appContext, and before that it clears nothing, while
        // prefs(null) reuses the stored context.
        if (appContext != null)
            prefs(null).edit().clear().apply();
    }
}
