/*
 * Static wrapper over one private SharedPreferences file named by AppUtils.inAppDataPrefKey. It
 * holds a JSON string per product id for BillingLifecycle. The shared prefs field is filled by
 * init or clearAll, and reads and writes use it only once it is set.
 */
package billing;

import android.content.Context;
import android.content.SharedPreferences;

import com.dp.status.video.AppUtils;

public class SubscriptionPrefs {

    private static SharedPreferences prefs;

    public static void init(Context context) {
        if (context != null)
            prefs = context.getSharedPreferences(AppUtils.inAppDataPrefKey, Context.MODE_PRIVATE);
    }

    public static void writeString(Context context, String key, String value) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.apply();
        } else {
            init(context);
        }
    }

    /**
     * Returns the empty default both for a missing key and when prefs was still null.
     */
    public static String readString(Context context, String key) {
        if (prefs != null) {
            return prefs.getString(key, "");
        } else {
            init(context);
        }
        return "";
    }

    /**
     * Reopens the file from the given context, replacing prefs, then erases every key. apply
     * empties the in-memory map at once and writes to disk in the background; a null context does
     * nothing.
     */
    public static void clearAll(Context context) {
        if (context != null) {
            prefs = context.getSharedPreferences(AppUtils.inAppDataPrefKey, Context.MODE_PRIVATE);
            prefs.edit().clear().apply();
        }
    }
}
