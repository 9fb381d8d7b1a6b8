// Stand-in for Firebase Auth's FirebaseUser: the signed-in user's id, photo, name and e-mail.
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

    public String getUid() {
        return uid;
    }

    public Uri getPhotoUrl() {
        return photo;
    }

    public String getDisplayName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
