// Stand-in for androidx.multidex.MultiDex (scrambled): on ART (API 21+) the VM loads every dex file itself, so install does nothing.
package t0;

import android.content.Context;

public final class a_2 {
    public static void l(Context context) {
    }
}
