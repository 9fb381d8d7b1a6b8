/*
 * Signs a user in with Google or Facebook through Firebase Authentication, then registers that
 * identity with the app server and keeps the returned profile and session token in two preference
 * stores. Google results arrive through an activity result launcher and Facebook results through a
 * callback manager fed by onActivityResult; both reach signInWithFirebaseUser, which calls
 * loginToServer. If a previous server login left an account type in DevicePrefs, a panel offers to
 * log in again with the stored id. A successful server reply goes through saveLoginData, which
 * sets RESULT_OK and finishes. Policy and terms links open PolicyFragment in a container that the
 * back handler pops before it closes the screen.
 */
package com.dp.status.video.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dp.status.video.AppUtils;
import com.dp.status.video.DpAndVideoStatusApp;
import com.dp.status.video.requestmodel.LoginAgainRequest;
import com.dp.status.video.requestmodel.LoginRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.sky.editor.dpvideo.R;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Callback;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import app.fragments.PolicyFragment;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import com.facebook.CallbackManager;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import com.onesignal.OneSignal;

public class LoginFragment extends AppCompatActivity implements View.OnClickListener {

    /**
     * Built in onCreate from options that request an ID token, so launchGoogleSignIn works only
     * after onCreate.
     */
    private GoogleSignInClient googleSignInClient;
    private FirebaseAuth firebaseAuth;
    /**
     * Receives Facebook login results only because onActivityResult forwards them here.
     */
    private CallbackManager callbackManager;
    private ProgressBar progressBar;
    /**
     * Assigned only when DevicePrefs holds an account type; it stays null otherwise, and only
     * views wired inside that onCreate branch use it.
     */
    private RelativeLayout alreadyLoginLayout;
    private ActivityResultLauncher<Intent> googleSignInLauncher;

    /**
     * Public so that onClick can run the same back logic for the close icon as the system Back
     * gesture.
     */
    public OnBackPressedCallback backPressedCallback;
    public OnBackPressedDispatcher backPressedDispatcher;

    /* ===================================================== */
    /*                   Authentication                      */
    /* ===================================================== */

    private void firebaseAuthWithGoogle(String idToken) {
        // Firebase gets the Google ID token alone; the access token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        // Passing the activity scopes the listener to it, so Play Services removes the listener
        // when the activity stops.
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<Object>() {
                    @Override
                    public void onComplete(Task<Object> task) {

                        if (task.isSuccessful()) {

                            FirebaseUser user = firebaseAuth.getCurrentUser();
                            // The tag "GOOGLE" is sent to the server as the login type and also
                            // tells signInWithFirebaseUser to use the photo URL unchanged.
                            signInWithFirebaseUser(user, "GOOGLE");

                        } else {
                            AppUtils.showToast(LoginFragment.this, "Authentication failed.");
                        }
                    }
                });
    }

    private void firebaseAuthWithFacebook(AccessToken token) {
        // The Facebook access token string is exchanged for a Firebase credential, and the flow
        // then matches the Google one.
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());

        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<Object>() {
                    @Override
                    public void onComplete(Task<Object> task) {

                        if (task.isSuccessful()) {

                            FirebaseUser user = firebaseAuth.getCurrentUser();
                            // The tag "FACEBOOK" makes signInWithFirebaseUser request the larger
                            // profile picture.
                            signInWithFirebaseUser(user, "FACEBOOK");

                        } else {
                            AppUtils.showToast(LoginFragment.this, "Authentication failed.");
                        }
                    }
                });
    }

    /* ===================================================== */
    /*                   Google Sign-In                      */
    /* ===================================================== */

    private void handleGoogleResult(ActivityResult result) {
        // Cancelled or failed sign-in results are ignored without any message to the user.
        if (result.getResultCode() == Activity.RESULT_OK) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(result.getData());
            try {
                // getResult throws ApiException when Google sign-in failed; the exception is only
                // logged, so no Firebase sign-in starts.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                String idToken = account.getIdToken();
                firebaseAuthWithGoogle(idToken);
            } catch (ApiException e) {
                e.printStackTrace();
            }
        }
    }

    /* ===================================================== */
    /*                   Server Login APIs                   */
    /* ===================================================== */

    private void loginToServer(String id, String url, String name, String type, String email) {

        // The spinner shows before the request is built; each server callback hides it, except a
        // successful reply that arrives while the activity is finishing.
        progressBar.setVisibility(View.VISIBLE);

        // The push token is looked up once and cached in DevicePrefs; later logins reuse the
        // stored value while it is non-empty.
        String deviceToken = prefs.DevicePrefs.getString(this, AppUtils.deviceTokenKey);
        if (deviceToken.equals("")) {
            String manufacturer = android.os.Build.MANUFACTURER;
            if (manufacturer == null) {
                deviceToken = OneSignal.getUser().getPushSubscription().getId();
            } else {
                // The manufacturer is upper-cased and matched exactly against one name and by
                // suffix against the other. Either match stores an empty token, so for those
                // devices this lookup runs again on every login.
                if (manufacturer.toUpperCase().equals("LAVA") ||
                        manufacturer.toUpperCase().endsWith("XOLO")) {
                    deviceToken = "";
                } else {
                    deviceToken = OneSignal.getUser().getPushSubscription().getId();
                }
            }
            // The resolved token is written back, and the request below reads it from DevicePrefs
            // instead of from the local variable.
            prefs.DevicePrefs.putString(this, AppUtils.deviceTokenKey, deviceToken);
        }

        LoginRequest serverRequest = new LoginRequest();
        serverRequest.setId(id);
        serverRequest.setUrl(url);
        serverRequest.setName(name);
        serverRequest.setType(type);
        serverRequest.setEmail(email);
        // The registered device id is read from DevicePrefs as stored and is not set anywhere in
        // this class.
        serverRequest.setRegisterDeviceId(prefs.DevicePrefs.getString(this, AppUtils.registerDeviceIdKey));
        serverRequest.setDeviceToken(prefs.DevicePrefs.getString(this, AppUtils.deviceTokenKey));

        // Gson serializes the request, encryptPayload transforms the JSON, and the result is sent
        // as the login body. enqueue runs the call asynchronously, and its callbacks come back
        // later.
        DpAndVideoStatusApp.appService.login(AppUtils.encryptPayload(AppUtils.getGson().toJson(serverRequest))).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    // Work is skipped once the activity is finishing, so a late reply cannot touch
                    // a closing screen.
                    if (!isFinishing())
                        runOnUiThread(() -> {
                            try {
                                progressBar.setVisibility(View.INVISIBLE);
                                // A reply that isSuccessResponse accepts goes to saveLoginData;
                                // otherwise the server's message field is shown. A body that is
                                // not valid JSON is only logged, and the screen stays open.
                                JSONObject object = new JSONObject(response.body().toString());
                                if (AppUtils.isSuccessResponse(object)) {
                                    saveLoginData(object);
                                } else {
                                    AppUtils.showToast(LoginFragment.this, object.getString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        });
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                    // A non-2xx reply shows the HTTP reason phrase, not any server JSON.
                    AppUtils.showToast(LoginFragment.this, response.message());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (!isFinishing()) {
                    progressBar.setVisibility(View.INVISIBLE);
                    // On a transport failure the call is cancelled and a generic network message
                    // is shown.
                    call.cancel();
                    AppUtils.showToast(LoginFragment.this, LoginFragment.this.getResources().getString(R.string.internetmesage));
                }
            }
        });
    }

    /**
     * Decrypts the data field of a successful reply and saves the profile. The keys _id, name,
     * profileUrl, token, accountType, isAll, isFollowers and isPost are required. If one is
     * missing, a JSONException stops the writes partway: values already written stay, and the
     * activity neither sets a result nor finishes.
     */
    private void saveLoginData(JSONObject object) {
        try {
            JSONObject data = new JSONObject(AppUtils.decryptWithKeyOne(object.getString("data")));

            prefs.PrefsHelper.putString(this, AppUtils.idKey, data.getString("_id"));
            prefs.PrefsHelper.putString(this, AppUtils.nameKey, data.getString("name"));
            prefs.PrefsHelper.putString(this, AppUtils.profileUrlKey, data.getString("profileUrl"));
            // The token is stored ready for an Authorization header; a server token "abc" is saved
            // as "Bearer abc".
            prefs.PrefsHelper.putString(this, AppUtils.tokenKey, "Bearer " + data.getString("token"));

            // Save optional profile fields if present
            if (data.has("gender")) {
                // When an optional field is absent, any value stored earlier under that key is
                // left unchanged.
                prefs.PrefsHelper.putString(this, AppUtils.genderKey, data.getString("gender"));
            }
            if (data.has("dateOfBirth")) {
                prefs.PrefsHelper.putString(this, AppUtils.dobKey, data.getString("dateOfBirth"));
            }
            if (data.has("bio")) {
                prefs.PrefsHelper.putString(this, AppUtils.bioKey, data.getString("bio"));
            }

            // Only the device store gets accountType. onCreate checks that key to decide whether
            // to offer the already-logged-in panel.
            prefs.DevicePrefs.putString(this, AppUtils.idKey, data.getString("_id"));
            prefs.DevicePrefs.putString(this, AppUtils.nameKey, data.getString("name"));
            prefs.DevicePrefs.putString(this, AppUtils.profileUrlKey, data.getString("profileUrl"));
            prefs.DevicePrefs.putString(this, AppUtils.accountTypeKey, data.getString("accountType"));

            // The three visibility flags go to DevicePrefs through the application context.
            prefs.DevicePrefs.putBoolean(getApplicationContext(), AppUtils.isAllKey, data.getBoolean("isAll"));
            prefs.DevicePrefs.putBoolean(getApplicationContext(), AppUtils.isFollowersKey, data.getBoolean("isFollowers"));
            prefs.DevicePrefs.putBoolean(getApplicationContext(), AppUtils.isPostKey, data.getBoolean("isPost"));

            // This is the only place that returns RESULT_OK; Back or the close icon returns
            // RESULT_CANCELED.
            setResult(RESULT_OK);
            finish();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs in with an id stored from an earlier session and skips Google and Facebook. It resolves
     * the device token the same way loginToServer does, and sends only the id and token.
     */
    private void loginAgainToServer(String id) {
        progressBar.setVisibility(View.VISIBLE);

        String deviceToken = prefs.DevicePrefs.getString(this, AppUtils.deviceTokenKey);
        if (deviceToken.equals("")) {
            String manufacturer = android.os.Build.MANUFACTURER;
            if (manufacturer == null) {
                deviceToken = OneSignal.getUser().getPushSubscription().getId();
            } else {
                if (manufacturer.toUpperCase().equals("LAVA") ||
                        manufacturer.toUpperCase().endsWith("XOLO")) {
                    deviceToken = "";
                } else {
                    deviceToken = OneSignal.getUser().getPushSubscription().getId();
                }
            }
            prefs.DevicePrefs.putString(this, AppUtils.deviceTokenKey, deviceToken);
        }

        LoginAgainRequest serverRequest = new LoginAgainRequest();
        serverRequest.set_id(id);
        serverRequest.setDeviceToken(prefs.DevicePrefs.getString(this, AppUtils.deviceTokenKey));

        DpAndVideoStatusApp.appService.loginAgain(AppUtils.encryptPayload(AppUtils.getGson().toJson(serverRequest))).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    if (!isFinishing())
                        runOnUiThread(() -> {
                            try {
                                progressBar.setVisibility(View.INVISIBLE);
                                // Here the body string is parsed directly; the reply then goes
                                // through the same saveLoginData path as a first login.
                                JSONObject object = new JSONObject(response.body());
                                if (AppUtils.isSuccessResponse(object)) {
                                    saveLoginData(object);
                                } else {
                                    AppUtils.showToast(LoginFragment.this, object.getString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        });
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                    AppUtils.showToast(LoginFragment.this, response.message());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (!isFinishing()) {
                    progressBar.setVisibility(View.INVISIBLE);
                    call.cancel();
                    AppUtils.showToast(LoginFragment.this, LoginFragment.this.getResources().getString(R.string.internetmesage));
                }
            }
        });
    }

    /* ===================================================== */
    /*                   Helper Methods                      */
    /* ===================================================== */

    private void launchGoogleSignIn() {
        // The result of this intent comes back through the launcher registered in onCreate and is
        // handled in handleGoogleResult.
        Intent signInIntent = googleSignInClient.getSignInIntent();
        googleSignInLauncher.launch(signInIntent);
    }

    /**
     * Turns the Firebase user into the fields loginToServer sends, using the Firebase uid as the
     * server id.
     */
    private void signInWithFirebaseUser(FirebaseUser user, String loginType) {
        String id = user.getUid();

        String imageUrl = "";
        if (user.getPhotoUrl() != null) {
            // A Facebook photo URL gets "?type=large" appended, so ".../picture" becomes
            // ".../picture?type=large"; a Google photo URL is used as it is.
            imageUrl = loginType.equals("FACEBOOK")
                    ? user.getPhotoUrl() + "?type=large"
                    : user.getPhotoUrl().toString();
        }

        // A missing display name is sent as "unknown" and a missing email as an empty string.
        String userName = (user.getDisplayName() == null) ? "unknown" : user.getDisplayName();
        String email = user.getEmail() == null ? "" : user.getEmail();

        loginToServer(id, imageUrl, userName, loginType, email);
    }

    /**
     * Adds the fragment on top of the fl_fragment container with slide animations for enter, exit
     * and the pop versions. Each fragment is put on the back stack under its class name, so Back
     * pops it.
     */
    public void showFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_left, R.anim.slide_left, R.anim.slide_right, R.anim.slide_right)
                .add(R.id.fl_fragment, fragment)
                .addToBackStack(fragment.getClass().getName())
                .commit();
    }

    public void popBackStack() {
        // The pop is asynchronous; the fragment leaves on the next fragment-manager pass.
        getSupportFragmentManager().popBackStack();
    }

    /* ===================================================== */
    /*               Activity Lifecycle                      */
    /* ===================================================== */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook SDK delivers its login result through this activity callback, so forwarding
        // to callbackManager is what triggers the registered FacebookCallback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.rl_login_google) {
            launchGoogleSignIn();

        } else if (id == R.id.img_close_activity) {
            // The close icon runs the back logic, so it pops an open policy fragment before it
            // closes the screen.
            backPressedCallback.handleOnBackPressed();

        } else if (id == R.id.img_close) {
            // This only hides the panel; the stored account data stays, and the panel shows again
            // on the next launch.
            alreadyLoginLayout.setVisibility(View.INVISIBLE);

        } else if (id == R.id.rl_login_facebook) {
            // Asks Facebook for the public profile and email permissions; the outcome reaches the
            // callback registered in onCreate.
            LoginManager.getInstance().logIn(this, Arrays.asList("public_profile", "email"));
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_fragment);

        // Must be set before any sign-in callback, because both Firebase flows use this field.
        firebaseAuth = FirebaseAuth.getInstance();

        // A non-empty account type means saveLoginData ran earlier on this device, which is the
        // only place that key is written.
        if (!prefs.DevicePrefs.getString(getApplicationContext(), AppUtils.accountTypeKey).equals("")) {
            alreadyLoginLayout = findViewById(R.id.ll_already_login);
            TextView txtLoginWithThisAnotherAccount = findViewById(R.id.txt_login_with_this_another);
            TextView txtLoginWithThisAccount = findViewById(R.id.txt_login_with_this_account);
            ImageView imgClose = findViewById(R.id.img_close);
            imgClose.setOnClickListener(this);


            SimpleDraweeView simpleDraweeView = findViewById(R.id.userprofile);
            TextView profileNameView = findViewById(R.id.txt_user_name);

            // The panel is filled from the DevicePrefs copies of the profile, not from
            // PrefsHelper.
            simpleDraweeView.setImageURI(prefs.DevicePrefs.getString(getApplicationContext(), AppUtils.profileUrlKey));
            profileNameView.setText(prefs.DevicePrefs.getString(this, AppUtils.nameKey));

            alreadyLoginLayout.setVisibility(View.VISIBLE);

            txtLoginWithThisAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is read when the button is tapped, so it is the last id that
                    // saveLoginData stored.
                    loginAgainToServer(prefs.DevicePrefs.getString(LoginFragment.this, AppUtils.idKey));
                }
            });

            txtLoginWithThisAnotherAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Signs out of Firebase and hides the panel but leaves DevicePrefs as it is,
                    // so the user can pick Google or Facebook.
                    FirebaseAuth.getInstance().signOut();
                    alreadyLoginLayout.setVisibility(View.INVISIBLE);
                }
            });
        }

        progressBar = findViewById(R.id.progressBar);
        RelativeLayout googleSignInButton = findViewById(R.id.rl_login_google);
        ImageView imgCloseActivity = findViewById(R.id.img_close_activity);
        imgCloseActivity.setOnClickListener(this);

        // requestIdToken with the web client id is what makes account.getIdToken return the token
        // that firebaseAuthWithGoogle exchanges.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .requestProfile()
                .build();

        googleSignInButton.setOnClickListener(this);

        googleSignInClient = GoogleSignIn.getClient(this, gso);

        // The Activity Result API requires registration before the activity is started, which is
        // why this happens in onCreate.
        googleSignInLauncher = registerForActivityResult(
                new StartActivityForResult(),
                result -> handleGoogleResult(result)
        );

        RelativeLayout fbSignInButton = findViewById(R.id.rl_login_facebook);
        fbSignInButton.setOnClickListener(this);
        callbackManager = CallbackManager.Factory.create();
        // Registered once per activity instance; onActivityResult feeds it through
        // callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                firebaseAuthWithFacebook(result.getAccessToken());
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
                // Facebook errors show the SDK message, prefixed with "onError = ".
                AppUtils.showToast(LoginFragment.this, "onError = " + error.getMessage());
            }
        });

        String privacyPolicy = getResources().getString(R.string.privacypolicy);
        String termsOfService = getResources().getString(R.string.termsofservice);
        // Builds the text as a leading space, the policy label, " & ", then the terms label. With
        // labels of 14 and 16 characters the text is 1 + 14 + 3 + 16 = 34 characters long.
        String fullText = " " + privacyPolicy + " & " + termsOfService;

        SpannableString spannableString = new SpannableString(fullText);

        // Click listener for Privacy Policy
        ClickableSpan privacyClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens the privacy page in PolicyFragment inside fl_fragment, so Back returns to
                // the login screen.
                showFragment(PolicyFragment.newInstance("https://www.appmaker.example/privacy.html", "Privacy Policy"));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the link in blue with an underline instead of the theme's link color.
                ds.setColor(Color.BLUE);
                ds.setUnderlineText(true);
            }
        };

        // Click listener for Terms of Service
        ClickableSpan termsClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens the terms page the same way as the privacy link.
                showFragment(PolicyFragment.newInstance("https://www.appmaker.example/TermsOfService.html", "Terms of Service"));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.BLUE);
                ds.setUnderlineText(true);
            }
        };

        // Apply spans; the text starts with a space and the two parts are joined by " & "
        int start1 = 1;
        // The end is exclusive; with a 14-character policy label the first span covers indexes 1
        // to 15.
        int end1 = start1 + privacyPolicy.length();
        // Skips the three characters of " & "; continuing the example, the second span starts at
        // 18.
        int start2 = end1 + 3;
        // With a 16-character terms label this gives 34, the full text length, so the span reaches
        // the end.
        int end2 = start2 + termsOfService.length();

        // With exclusive-exclusive spans, text inserted at either edge is not covered by the link.
        spannableString.setSpan(privacyClick, start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(termsClick, start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView policyText = findViewById(R.id.txt_privacypolicy);
        policyText.setText(spannableString);
        // Without LinkMovementMethod the TextView would not send taps to the ClickableSpan
        // handlers.
        policyText.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight removes the colored flash over a tapped link.
        policyText.setHighlightColor(Color.TRANSPARENT);

        // Created enabled, so it handles every Back press while this activity is active.
        backPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Pop an open fragment first, otherwise close the screen
                Fragment openFragment = getSupportFragmentManager().findFragmentById(R.id.fl_fragment);
                // A fragment in fl_fragment means a policy page is open, so Back closes that page
                // first.
                if (openFragment != null) {
                    popBackStack();
                } else {
                    // Leaving without a server login reports RESULT_CANCELED to the caller.
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        };

        backPressedDispatcher = getOnBackPressedDispatcher();
        // Tied to this activity's lifecycle, so the dispatcher removes the callback when the
        // activity is destroyed.
        backPressedDispatcher.addCallback(this, backPressedCallback);
    }

    @Override
    public void onDestroy() {
        // Unregisters the Google launcher before the activity is torn down, so no result is
        // delivered to a destroyed screen.
        googleSignInLauncher.unregister();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
