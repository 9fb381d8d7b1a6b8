// Stand-in for Firebase's Query: a node of the JSON tree, read once with an ordering.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;

public class Query {
    final JsonElement node;
    final String orderBy; // null = by key, else a child's name

    Query(JsonElement node, String orderBy) {
        this.node = node;
        this.orderBy = orderBy;
    }

    public Query orderByChild(String child) {
        return new Query(node, child);
    }

    public Query orderByKey() {
        return new Query(node, null);
    }

    /** Answered on the main thread */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        // The snapshot is taken now, and onCancelled is never called.
        DataSnapshot snapshot = new DataSnapshot(node, orderBy, null);
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }
}
