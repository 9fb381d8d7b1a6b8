// Stand-in for the Facebook SDK's LoginManager: logIn succeeds at once (on the main thread) with a new access token.
package fblogin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import concurrent.tasks.CallbackManager;
import concurrent.tasks.FacebookAccessToken;
import concurrent.tasks.FacebookCallback;

import java.util.List;
import java.util.UUID;

public class FacebookLoginManager {
    private static final FacebookLoginManager instance = new FacebookLoginManager();
    private FacebookCallback<FacebookLoginResult> callback;

    public static FacebookLoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<FacebookLoginResult> callback) {
        this.callback = callback;
    }

    public void logIn(Activity activity, List<String> permissions) {
        FacebookCallback<FacebookLoginResult> cb = callback;
        FacebookLoginResult result = new FacebookLoginResult(new FacebookAccessToken(UUID.randomUUID().toString()));
        if (cb != null) new Handler(Looper.getMainLooper()).post(() -> cb.onSuccess(result));
    }
}
