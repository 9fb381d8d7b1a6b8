// Stand-in for FirebaseApp: keeps the application context the other Firebase stand-ins read.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    public static Context context;

    public static void initializeApp(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
