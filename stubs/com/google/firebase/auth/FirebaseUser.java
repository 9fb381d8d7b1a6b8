// Stand-in for Firebase Auth's FirebaseUser (scrambled getters): e0 = getUid, b0 = getPhotoUrl, X = getDisplayName, Y = getEmail.
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {
    private final String uid, name, email;
    private final Uri photo;

    FirebaseUser(String uid, String name, String email, Uri photo) {
        this.uid = uid;
        this.name = name;
        this.email = email;
        this.photo = photo;
    }

    public String e0() {
        return uid;
    }

    public Uri b0() {
        return photo;
    }

    public String X() {
        return name;
    }

    public String Y() {
        return email;
    }
}
