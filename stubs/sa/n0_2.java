// Stands in for ExoPlayer 2.13 Util (scrambled): getUserAgent only.
package sa;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class n0_2 {
    public static String d0(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/2.13.3";
    }
}
