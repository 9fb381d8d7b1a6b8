// Stand-in for FirebaseDatabase (scrambled): the tree is the class-path resource firebase/database.json.
package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class c_2 {
    private static c_2 instance;
    private final JsonElement root;

    private c_2() {
        try (InputStreamReader in = new InputStreamReader(
                c_2.class.getClassLoader().getResourceAsStream("firebase/database.json"), StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(in);
        } catch (Exception e) {
            throw new IllegalStateException("firebase/database.json unreadable", e);
        }
    }

    /** getInstance */
    public static synchronized c_2 b() {
        if (instance == null) instance = new c_2();
        return instance;
    }

    /** getReference: the root */
    public b_2 e() {
        return new b_2(root, null);
    }
}
