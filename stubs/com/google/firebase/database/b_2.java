// Stand-in for DatabaseReference / Query (scrambled): a node of the JSON tree, read once with an ordering.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class b_2 {
    final JsonElement node;
    final String orderBy; // null = by key, else a child's name

    b_2(JsonElement node, String orderBy) {
        this.node = node;
        this.orderBy = orderBy;
    }

    /** child(path), path segments separated by '/' */
    public b_2 k(String path) {
        JsonElement n = node;
        for (String part : path.split("/")) {
            n = n instanceof JsonObject ? ((JsonObject) n).get(part) : null;
        }
        return new b_2(n, null);
    }

    /** orderByChild */
    public b_2 e(String child) {
        return new b_2(node, child);
    }

    /** orderByKey */
    public b_2 f() {
        return new b_2(node, null);
    }

    /** addListenerForSingleValueEvent: answered on the main thread */
    public void b(df.h_2 listener) {
        DataSnapshot snapshot = new DataSnapshot(node, orderBy, null);
        new Handler(Looper.getMainLooper()).post(() -> listener.b(snapshot));
    }
}
