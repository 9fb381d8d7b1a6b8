// Stand-in for FirebaseDatabase: the tree is the class-path resource firebase/database.json.
package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private final JsonElement root;

    private FirebaseDatabase() {
        try (InputStreamReader in = new InputStreamReader(
                FirebaseDatabase.class.getClassLoader().getResourceAsStream("firebase/database.json"), StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(in);
        } catch (Exception e) {
            // A missing or malformed resource fails the first getInstance call with
            // IllegalStateException.
            throw new IllegalStateException("firebase/database.json unreadable", e);
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    /** The root */
    public DatabaseReference getReference() {
        return new DatabaseReference(root);
    }
}
