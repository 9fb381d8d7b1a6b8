// Stand-in for Google sign-in's GoogleSignInOptions (scrambled): r = DEFAULT_SIGN_IN; builder d = requestIdToken, b = requestEmail, e = requestProfile, a = build.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions r = new GoogleSignInOptions();

    public static class Builder {
        public Builder(GoogleSignInOptions options) {
        }

        public Builder d(String serverClientId) {
            return this;
        }

        public Builder b() {
            return this;
        }

        public Builder e() {
            return this;
        }

        public GoogleSignInOptions a() {
            return new GoogleSignInOptions();
        }
    }
}
