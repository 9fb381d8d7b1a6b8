// Stand-in for Firebase Auth: signing in with any credential gives the user named by the settings
// signin.name / signin.email / signin.photo (System properties; plain defaults).
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public Task<Object> signInWithCredential(AuthCredential credential) {
        String name = System.getProperty("signin.name", "Test User");
        String email = System.getProperty("signin.email", "test.user@example.com");
        String photo = System.getProperty("signin.photo");
        // The uid depends only on provider and e-mail, so the same settings give the same user on
        // every sign-in.
        String uid = UUID.nameUUIDFromBytes((credential.provider + ":" + email).getBytes()).toString().replace("-", "");
        currentUser = new FirebaseUser(uid, name, email, photo == null ? null : Uri.parse(photo));
        return new Task<>(currentUser, null);
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }
}
