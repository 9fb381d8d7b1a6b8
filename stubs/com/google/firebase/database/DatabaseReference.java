// Stand-in for Firebase's DatabaseReference: a node of the JSON tree, in key order.
package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class DatabaseReference extends Query {
    DatabaseReference(JsonElement node) {
        super(node, null);
    }

    /** Path segments separated by '/' */
    public DatabaseReference child(String path) {
        JsonElement n = node;
        for (String part : path.split("/")) {
            n = n instanceof JsonObject ? ((JsonObject) n).get(part) : null;
        }
        return new DatabaseReference(n);
    }
}
