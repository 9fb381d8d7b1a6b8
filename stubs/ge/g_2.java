// Stand-in for FirebaseApp (scrambled): keeps the application context the other Firebase stand-ins read.
package ge;

import android.content.Context;

public class g_2 {
    public static Context context;

    public static void s(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
