// Stand-in for the Facebook SDK's LoginManager: logIn succeeds at once (on the main thread) with a new access token.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.List;
import java.util.UUID;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Ignores activity and permissions: no login screen opens, and onCancel or onError never
     * fires.
     */
    public void logIn(Activity activity, List<String> permissions) {
        FacebookCallback<LoginResult> cb = callback;
        LoginResult result = new LoginResult(new AccessToken(UUID.randomUUID().toString()));
        if (cb != null) new Handler(Looper.getMainLooper()).post(() -> cb.onSuccess(result));
    }
}
