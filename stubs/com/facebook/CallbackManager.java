// Stand-in for the Facebook SDK's CallbackManager: the login stand-in answers directly, so no activity result is meant for it.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            // Always false; the SDK handles logins.
            return (requestCode, resultCode, data) -> false;
        }
    }
}
