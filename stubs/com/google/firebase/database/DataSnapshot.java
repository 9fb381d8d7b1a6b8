// Stand-in for Firebase's DataSnapshot: a JSON node; children come in the query's order, values through Gson.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final JsonElement node;
    private final String orderBy;
    private final String key;

    DataSnapshot(JsonElement node, String orderBy, String key) {
        this.node = node;
        this.orderBy = orderBy;
        this.key = key;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof JsonObject) {
            for (Map.Entry<String, JsonElement> e : ((JsonObject) node).entrySet()) {
                children.add(new DataSnapshot(e.getValue(), null, e.getKey()));
            }
        } else if (node instanceof JsonArray) {
            JsonArray array = (JsonArray) node;
            for (int i = 0; i < array.size(); i++) children.add(new DataSnapshot(array.get(i), null, String.valueOf(i)));
        }
        Comparator<DataSnapshot> byKey = (a, b) -> compare(a.key, b.key);
        children.sort(orderBy == null ? byKey : Comparator.<DataSnapshot>comparingDouble(this::orderValue).thenComparing(byKey));
        return children;
    }

    public <T> T getValue(Class<T> type) {
        if (node == null || node.isJsonNull()) return null;
        // The tree's media URLs name the app's default server; a configured one (api.base.url) takes its place
        String base = System.getProperty("api.base.url");
        return new Gson().fromJson(base == null ? node.toString() : node.toString().replace("http://127.0.0.1:8089/", base), type);
    }

    private double orderValue(DataSnapshot child) {
        JsonElement v = child.node instanceof JsonObject ? ((JsonObject) child.node).get(orderBy) : null;
        // Only numeric child values take part in the ordering here; missing, boolean, string or
        // object values all sort first, tied by key, whereas Firebase orders nulls, booleans,
        // numbers, strings, then objects.
        return v != null && v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber() ? v.getAsDouble() : Double.NEGATIVE_INFINITY;
    }

    // Firebase key order: integer keys first, numerically, then the rest as strings
    private static int compare(String a, String b) {
        boolean ia = a.matches("-?\\d{1,9}"), ib = b.matches("-?\\d{1,9}");
        if (ia && ib) return Integer.compare(Integer.parseInt(a), Integer.parseInt(b));
        return ia ? -1 : ib ? 1 : a.compareTo(b);
    }
}
