// Stand-in for Google sign-in's GoogleSignInAccount: c0 = getIdToken.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String idToken;

    GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    public String c0() {
        return idToken;
    }
}
