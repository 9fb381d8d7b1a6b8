// Stand-in for Google sign-in: the sign-in screen's result always holds a signed-in account (Firebase Auth's
// stand-in then names the user from the signin.* settings).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class GoogleSignIn {
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // Ignores the intent; the ID token is just a random UUID.
        return new Task<>(new GoogleSignInAccount(UUID.randomUUID().toString()), null);
    }
}
