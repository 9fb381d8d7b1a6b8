/*
 * A static wrapper over one private SharedPreferences file that stores strings, booleans, and
 * Serializable objects as Base64 text. Every accessor first refreshes the cached application
 * context from the one passed in.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

// The device/app store: device registration, push token, drafts, help flags and cached server
// data. It survives logout.
public class DevicePrefs {

    private static final String PREFS_NAME = "app_data";
    /**
     * Holds the application context, not the caller's, so keeping it statically does not hold on
     * to an activity.
     */
    private static Context appContext;

    public static void init(Context context) {
        if (context != null)
            appContext = context.getApplicationContext();
    }

    private static SharedPreferences prefs(Context context) {
        // A null context leaves the stored one in place, so calls with null work only after a
        // non-null context has been seen.
        init(context);
        return appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        // A missing key reads as an empty string, which getObject treats as absent.
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // apply writes to disk in the background, but reads see the new value at once.
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    // A stored object (Java serialisation in Base64), or null when absent or unreadable
    public static Object getObject(Context context, String key) {
        String data = getString(context, key);
        if (data.equals(""))
            return null;
        // Decoding uses the same NO_WRAP flag as putObject, and try-with-resources closes the
        // stream.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.NO_WRAP)))) {
            return in.readObject();
        } catch (Exception e) {
            // Bad Base64, a changed class, or any other read failure all give null instead of an
            // exception.
            return null;
        }
    }

    public static void putObject(Context context, String key, Serializable value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Closing the object stream flushes its buffer first, so toByteArray sees the whole
            // serialised form.
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(value);
            }
            putString(context, key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            // On failure nothing is written, and any earlier value under the key stays.
            e.printStackTrace();
        }
    }

    // Records that the app was last opened from a push notification
    public static void handleNotificationOpen(Context context) {
        putBoolean(context, "isFromNotification", true);
    }
}
