// Stand-in for Firebase Analytics: logged events are kept in memory (names Firebase rejects are dropped, as it does).
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();
    public final List<Pair<String, Bundle>> events = new ArrayList<>();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        if (name != null && name.matches("[A-Za-z][A-Za-z0-9_]{0,39}")) {
            events.add(new Pair<>(name, params));
        }
    }
}
