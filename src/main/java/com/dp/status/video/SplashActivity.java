/*
 * Runs the launch screen. It plays a frame animation, sets up billing and the ad SDKs, and asks
 * for ad consent. It then checks a remote-configured forced-update or server-issue flag, registers
 * the device with the backend, and shows an optional interstitial before opening MainActivity.
 * Control moves in one chain: onCreate, then consent, ad initialisation, checkVersionAndStart, the
 * delayed registration, startMain, showSplashAd and finally goToMain; the consent and ad steps are
 * skipped when ads are disabled. Two Handlers hold delayed runnables, and the paused and
 * startPending flags hold back the final step until the activity is resumed.
 */
package com.dp.status.video;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import billing.BillingLifecycle;

import com.facebook.FacebookSdk;

import aderror.AdError;

import ads.InterstitialAdLoader;
import ads.NativeAdLoader;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.dp.status.video.requestmodel.RegisterDevice;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.sky.editor.dpvideo.R;

import org.json.JSONException;
import org.json.JSONObject;

import prefs.DevicePrefs;

import com.onesignal.OneSignal;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends BaseActivity {

    /**
     * Set by startMain when it runs while paused. onResume clears it and shows the splash ad, so
     * the move to the main screen waits until the activity is visible again.
     */
    private boolean startPending = false;
    /**
     * True between onPause and onResume. startMain reads it to decide whether to go on now or
     * wait.
     */
    private boolean paused = false;
    /**
     * Guards the single hand-off after ad initialisation. Whichever of the init callback and the
     * 3000 ms timeout comes first sets it and calls checkVersionAndStart, and the other then does
     * nothing. The retry button resets it to false before consent is requested again.
     */
    private boolean adProceeded = false;

    /**
     * Assigned in requestConsent and read once the update completes, so it must be set before
     * onConsentInfoUpdated or showConsentForm run.
     */
    private ConsentInformation consentInfo;
    private ConsentForm consentForm;

    // Retry handler for device registration, timeout handler for ad initialisation
    private Handler retryHandler;
    private Runnable retryRunnable;
    private Handler timeoutHandler;
    private Runnable timeoutRunnable;

    /**
     * Visible only while an interstitial reports it is ready. It is hidden on loading, failure and
     * close.
     */
    private LinearLayout adContainer;

    private ImageView splashImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        splashImage = findViewById(R.id.img_splash);
        adContainer = findViewById(R.id.ll_ads);
        // getBackground is cast to AnimationDrawable just below, so splash_anim must be a frame
        // animation. Setting it as the background first is what makes that cast hold.
        splashImage.setBackgroundResource(R.drawable.splash_anim);
        AnimationDrawable frameAnimation = (AnimationDrawable) splashImage.getBackground();
        frameAnimation.start();

        // Created during onCreate on the main thread, so registration retries run on the main
        // looper.
        retryHandler = new Handler();

        // Billing is created only when the application returns a lifecycle object; a null result
        // skips it.
        BillingLifecycle mBillingLifecycle = DpAndVideoStatusApp.getInstance().getBillingLifecycle(this);
        if (mBillingLifecycle != null) {
            mBillingLifecycle.create();
        }

        // Both branches fully initialise the Facebook SDK. The remote flag only decides whether
        // auto-init is enabled.
        if (DpAndVideoStatusApp.remoteConfig.getBoolean("is_start_facebook_ads")) {
            FacebookSdk.setAutoInitEnabled(true);
            FacebookSdk.fullyInitialize();
        } else {
            FacebookSdk.setAutoInitEnabled(false);
            FacebookSdk.fullyInitialize();
        }

        // Set before any registration, because registerDeviceAndProceed sends this static value as
        // the device id.
        AppUtils.deviceId = AppUtils.getUniqueId(getApplicationContext());

        // timeoutHandler stays null on this branch; onDestroy checks for null before using it.
        if (DpAndVideoStatusApp.adsDisabled) {
            // Ads disabled: skip consent and ad initialisation
            checkVersionAndStart();
        } else {
            // AppLovin start-up is wrapped so that any exception is printed and the consent flow
            // below still runs.
            try {
                if (DpAndVideoStatusApp.remoteConfig.getBoolean("IsApplovinStart")) {
                    AppLovinPrivacySettings.setDoNotSell(true, SplashActivity.this);
                    AppLovinSdk.getInstance(DpAndVideoStatusApp.remoteConfig.getString("sdkkey"), null, SplashActivity.this).initializeSdk();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Must exist before requestConsent, because initializeAds posts its timeout on this
            // Handler.
            timeoutHandler = new android.os.Handler();
            // Request consent before initialising ads
            requestConsent();
        }
    }

    // =========================================================================
    // CONSENT / UMP LOGIC
    // =========================================================================

    private void requestConsent() {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInfo = UserMessagingPlatform.getConsentInformation(this);
        // Both outcomes lead to initializeAds. Success may show a form first, while failure goes
        // straight to it.
        consentInfo.requestConsentInfoUpdate(
                this,
                params,
                this::onConsentInfoUpdated,
                this::onConsentInfoFailed
        );
    }

    private void onConsentInfoUpdated() {
        if (consentInfo.isConsentFormAvailable()) {
            // Consent form available, show it
            showConsentForm();
        } else {
            // No consent form, load ads directly
            initializeAds();
        }
    }

    private void onConsentInfoFailed(FormError error) {
        // Consent update failed, still try loading ads
        initializeAds();
    }

    public void showConsentForm() {
        // Each outcome of loading the form calls initializeAds once. With status REQUIRED it waits
        // until the form is dismissed; with any other status it calls at once; on a load failure
        // it also calls at once. The dismissal error is ignored, so ads start whether or not the
        // form was completed.
        UserMessagingPlatform.loadConsentForm(
                this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(@NonNull ConsentForm form) {
                        consentForm = form;
                        if (consentInfo.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            form.show(SplashActivity.this, new ConsentForm.OnConsentFormDismissedListener() {
                                @Override
                                public void onConsentFormDismissed(@Nullable FormError error) {
                                    initializeAds();
                                }
                            });
                        } else {
                            initializeAds();
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(@NonNull FormError error) {
                        initializeAds();
                    }
                }
        );
    }

    // =========================================================================
    // ADS LOADING
    // =========================================================================

    private void initializeAds() {
        try {
            // Proceed after 3 seconds even if ad initialisation has not completed
            timeoutRunnable = () -> onAdTimeout();
            // The timeout is posted before MobileAds.initialize. If initialize throws into the
            // catch below, the splash still moves on after 3000 ms.
            timeoutHandler.postDelayed(timeoutRunnable, 3000);

            MobileAds.initialize(getApplicationContext(), new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    // Runs only if the timeout has not already proceeded. Removing the pending
                    // timeout keeps it from firing later.
                    if (!adProceeded) {
                        if (timeoutHandler != null && timeoutRunnable != null) {
                            timeoutHandler.removeCallbacks(timeoutRunnable);
                        }
                        adProceeded = true;
                        checkVersionAndStart();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main looper 3000 ms after initializeAds. It is a no-op if initialisation already
     * completed and set adProceeded.
     */
    private void onAdTimeout() {
        if (!adProceeded) {
            adProceeded = true;
            checkVersionAndStart();
        }
    }

    // =========================================================================
    // VERSION CHECK
    // =========================================================================

    private void checkVersionAndStart() {
        // Three cases are checked in order: a forced update, a server-issue screen, and the normal
        // path of preloading ads and scheduling registration.
        if (DpAndVideoStatusApp.remoteConfig.getBoolean("ForceFullyUpdate")) {
            try {
                String versionName = getApplicationContext().getPackageManager()
                        .getPackageInfo(getPackageName(), 0).versionName;
                // The installed versionName must end with the remote App_Version. For example,
                // "2.5.1" passes with App_Version "5.1", while App_Version "2.6" shows the update
                // dialog and goes no further.
                if (!versionName.endsWith(DpAndVideoStatusApp.remoteConfig.getString("App_Version"))) {
                    showUpdateDialog();
                } else {
                    // Registration is scheduled on both branches. Offline, ads are not preloaded,
                    // and registerDeviceAndProceed keeps retrying until a network is available.
                    if (AppUtils.isNetworkAvailable(this)) {
                        preloadAds();
                        scheduleRegistration();
                    } else {
                        AppUtils.showToast(SplashActivity.this, getString(R.string.no_internet_connection));
                        scheduleRegistration();
                    }
                }
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            }

        } else if (DpAndVideoStatusApp.remoteConfig.getBoolean("ServerIssue")) {
            // The error layout replaces the splash image and shows the remote ServerIssueMessage.
            // Nothing else is scheduled until the retry button is tapped.
            final ConstraintLayout layout_error = findViewById(R.id.constraint_error);
            layout_error.setVisibility(View.VISIBLE);
            final TextView buttonretry  = findViewById(R.id.buttonretry);
            final TextView txt_err_msg_fragment = findViewById(R.id.txtfragment);
            ImageView img_error    = findViewById(R.id.error_image);
            img_error.setImageResource(R.drawable.ic_error_somthing_wrong);
            txt_err_msg_fragment.setText(DpAndVideoStatusApp.remoteConfig.getString("ServerIssueMessage"));
            splashImage.setVisibility(View.INVISIBLE);

            buttonretry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    layout_error.setVisibility(View.INVISIBLE);
                    // Retry restarts from the version check: directly when ads are disabled,
                    // otherwise through consent again. adProceeded is reset and a new Handler is
                    // created so that the next initialisation or timeout can pass the guard. That
                    // check may show this screen again if ServerIssue is still true.
                    if (DpAndVideoStatusApp.adsDisabled) {
                        checkVersionAndStart();
                    } else {
                        adProceeded = false;
                        timeoutHandler = new android.os.Handler();
                        requestConsent();
                    }
                }
            });

        } else {
            // On the normal path, ads load while registration waits 3000 ms.
            preloadAds();
            scheduleRegistration();
        }
    }

    private void showUpdateDialog() {
        // Opened only from the forced-update check. Neither button goes on to the main screen.
        AlertDialog updateDialog = new AlertDialog.Builder(this).create();
        updateDialog.setTitle(getString(R.string.update_app));
        updateDialog.setMessage(DpAndVideoStatusApp.remoteConfig.getString("Update_message"));
        updateDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.update_now),
                (dialog, which) -> onUpdateClicked(dialog, which));
        updateDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.rate_dialog_no_thanks),
                (dialog, which) -> onLaterClicked(dialog, which));
        updateDialog.show();
    }

    /**
     * Dismisses the dialog and opens the store page. It tries the market: scheme first and falls
     * back to the web URL when no app handles it. This activity is not finished here.
     */
    private void onUpdateClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id="
                            + appPackageName)));
        }
    }

    /**
     * Declining a forced update finishes the splash, so the app does not continue.
     */
    private void onLaterClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    // =========================================================================
    // AD DISPLAY
    // =========================================================================

    private void preloadAds() {
        // The guard is needed because checkVersionAndStart also reaches this method when ads are
        // disabled.
        if (!DpAndVideoStatusApp.adsDisabled) {
            // The interstitial request starts on the calling thread, while the native ad request
            // runs on a new background thread.
            InterstitialAdLoader.getInstance().loadAd(this);

            try {
                Thread nativeAdThread = new Thread() {
                    @Override
                    public void run() {
                        NativeAdLoader.getInstance().loadNativeAd(SplashActivity.this, DpAndVideoStatusApp.remoteConfig.getString("Native"));
                    }
                };
                nativeAdThread.start();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void showSplashAd() {
        // With StartSplash off, the interstitial is skipped and the main screen opens at once. On
        // both paths showOpenAd is set to true before leaving.
        if (DpAndVideoStatusApp.remoteConfig.getBoolean("StartSplash")) {
            // Within this listener only onAdClosed goes on to MainActivity.
            InterstitialAdLoader.getInstance().showAd(this, new InterstitialAdLoader.InterstitialAdListener() {
                @Override
                public void onAdLoading() {
                    adContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAdReady() {
                    adContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailed(AdError adError) {
                    adContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAdClosed() {
                    adContainer.setVisibility(View.GONE);
                    DpAndVideoStatusApp.showOpenAd = true;
                    goToMain();
                }
            }, true, true);
        } else {
            DpAndVideoStatusApp.showOpenAd = true;
            goToMain();
        }
    }

    /**
     * Every registration outcome ends here. While paused, the step is remembered instead of run,
     * so no interstitial is shown and MainActivity is not started in the background; onResume runs
     * it later.
     */
    public void startMain() {
        if (paused) {
            startPending = true;
        } else {
            showSplashAd();
        }
    }

    private void goToMain() {
        // finish removes the splash from the back stack, so Back from MainActivity does not return
        // here.
        Intent mainIntent = new Intent(this, MainActivity.class);
        startActivity(mainIntent);
        finish();
    }

    // =========================================================================
    // DEVICE REGISTRATION
    // =========================================================================

    public void scheduleRegistration() {
        // The runnable is kept in a field so that onDestroy can remove it and the offline branch
        // can repost the same one.
        retryRunnable = () -> registerDeviceAndProceed();
        retryHandler.postDelayed(retryRunnable, 3000);
    }

    private void registerDeviceAndProceed() {
        // Offline, the same runnable is reposted after 3000 ms with a toast each time. This
        // repeats until a network is found or the activity is destroyed.
        if (AppUtils.isNetworkAvailable(this)) {
            // Registration is sent when either the stored register id or the push token is empty;
            // when both are stored it goes straight to startMain. An empty token saved below keeps
            // this condition true, so registration runs again on later launches.
            if (DevicePrefs.getString(getApplicationContext(), AppUtils.registerDeviceIdKey).equals("")
                    || DevicePrefs.getString(getApplicationContext(), AppUtils.pushTokenKey).equals("")) {

                // No push subscription is read on LAVA and XOLO devices
                String pushSubscriptionId;
                // A null manufacturer reads the OneSignal id, the same as the last branch.
                if (Build.MANUFACTURER == null) {
                    pushSubscriptionId = OneSignal.getUser().getPushSubscription().getId();
                } else if (Build.MANUFACTURER.toUpperCase().equals("LAVA")
                        || Build.MANUFACTURER.toUpperCase().endsWith("XOLO")) {
                    pushSubscriptionId = "";
                    if (Build.MANUFACTURER.toUpperCase().equals("LAVA")
                            || Build.MANUFACTURER.toUpperCase().endsWith("XOLO")) {
                        DevicePrefs.putString(getApplicationContext(), AppUtils.pushTokenKey, "Push Not found!");
                    }
                } else {
                    pushSubscriptionId = OneSignal.getUser().getPushSubscription().getId();
                }

                String appVersion = "";
                try {
                    appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                RegisterDevice body = new RegisterDevice();
                body.setDeviceId(AppUtils.deviceId);
                body.setAppVersion(appVersion);

                // A null subscription id is stored and sent as an empty token, so the body's token
                // is never null.
                if (pushSubscriptionId != null) {
                    DevicePrefs.putString(getApplicationContext(), AppUtils.pushTokenKey, pushSubscriptionId);
                    body.setDeviceToken(pushSubscriptionId);
                } else {
                    DevicePrefs.putString(getApplicationContext(), AppUtils.pushTokenKey, "");
                    body.setDeviceToken("");
                }
                // The SDK level is sent as text; for example, 33 becomes "33".
                body.setDeviceVersion(Build.VERSION.SDK_INT + "");

                // The body is turned into JSON with Gson and encrypted before it is sent, and the
                // reply is read as a String.
                Call<String> call = DpAndVideoStatusApp.appService.registerDevice(AppUtils.encryptPayload(AppUtils.getGson().toJson(body)));
                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (response.isSuccessful()) {
                            // Only the success path moves to the UI thread before parsing and
                            // saving.
                            runOnUiThread(() -> handleResponse(response));
                        } else {
                            // A non-successful HTTP reply shows its status message and still
                            // proceeds, so a failed registration does not hold the splash.
                            AppUtils.showToast(SplashActivity.this, response.message());
                            startMain();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // Skips the toast and the move on once the activity is finishing, for
                        // example after goToMain or onLaterClicked.
                        if (!isFinishing()) {
                            AppUtils.showToast(SplashActivity.this, t.getMessage());
                            call.cancel();
                            startMain();
                        }
                    }

                    // Each of the three branches ends in startMain, including a parse error, so
                    // the splash advances once per response whatever it contains.
                    private void handleResponse(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().toString());
                            if (AppUtils.isSuccessResponse(jsonObject)) {
                                // The "data" field is decrypted before it is parsed. A missing
                                // "registerDeviceId" throws JSONException, which is caught, and
                                // the splash goes on without it.
                                JSONObject dataObj = new JSONObject(AppUtils.decryptWithKeyOne(jsonObject.getString("data")));
                                DevicePrefs.putString(getApplicationContext(),
                                        AppUtils.registerDeviceIdKey,
                                        dataObj.getString("registerDeviceId"));
                                startMain();
                            } else {
                                AppUtils.showToast(SplashActivity.this, jsonObject.getString("message"));
                                startMain();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            startMain();
                        }
                    }
                });

            } else {
                // Device already registered
                startMain();
            }
        } else {
            retryHandler.postDelayed(retryRunnable, 3000);
            AppUtils.showToast(this, getString(R.string.no_internet_connection));
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the pending runnables stops registration retries and the ad timeout from
        // running after the activity is destroyed.
        if (retryHandler != null && retryRunnable != null) {
            retryHandler.removeCallbacks(retryRunnable);
        }
        if (timeoutHandler != null && timeoutRunnable != null) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Marks the activity as paused so that startMain waits instead of showing the ad.
        paused = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        paused = false;
        // A step held back by startMain runs here only once, because the flag is cleared before
        // the ad is shown.
        if (startPending) {
            startPending = false;
            showSplashAd();
        }
        super.onResume();
    }
}
