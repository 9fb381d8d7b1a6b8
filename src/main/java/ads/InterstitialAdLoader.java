/*
 * Shows full-screen interstitials from the unit id stored under the remote config key
 * "Interstitial". loadAd parks one loaded ad in the shared singleton, and showAd takes that ad out
 * or loads one on demand. show then attaches the full-screen callbacks that relay each event to
 * the listener. Load and show failures both go through failed, which wraps the SDK message and
 * then closes, so every listener path ends in one onAdClosed call.
 */
package ads;

import android.app.Activity;

import com.dp.status.video.DpAndVideoStatusApp;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import aderror.AdError;

/**
 * The app's interstitial. loadAd keeps one ad ready; showAd shows it, or loads one first. Callers
 * move on only from onAdClosed: it follows a dismissed ad, no ad to show, ads being off, and a
 * load or show failure (after the failed callbacks).
 */
public class InterstitialAdLoader {
    private static InterstitialAdLoader instance;
    /**
     * The one preloaded ad, null when none is held. Only loadAd's success callback sets it, and
     * showAd clears it.
     */
    private InterstitialAd interstitialAd;

    public static InterstitialAdLoader getInstance() {
        if (instance == null) {
            instance = new InterstitialAdLoader();
        }
        return instance;
    }

    private static String adUnitId() {
        // Read on every call, so a remote config change applies to the next load.
        return DpAndVideoStatusApp.remoteConfig.getString("Interstitial");
    }

    /**
     * Loads one ad ahead for the next showAd. Nothing is loaded when ads are off or an ad is held.
     */
    public void loadAd(Activity activity) {
        if (DpAndVideoStatusApp.adsDisabled || interstitialAd != null) {
            // A load failure is not reported anywhere: the field stays null and the next showAd
            // finds no held ad.
            return;
        }
        InterstitialAd.load(activity, adUnitId(), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
            }
        });
    }

    /**
     * Shows the ad held from loadAd. With none held, loadIfNone loads one now (start and loaded
     * callbacks) and shows it; otherwise the ad is not shown. preloadNext loads the next ad once
     * this one is dismissed.
     */
    public void showAd(Activity activity, InterstitialAdListener listener, boolean loadIfNone, boolean preloadNext) {
        InterstitialAd held = interstitialAd;
        // Cleared before any branch, so a held ad is used up even when ads are disabled, and the
        // same ad never reaches two showAd calls.
        interstitialAd = null;
        // With ads disabled, a held ad is dropped unshown. All four not-shown callbacks fire
        // synchronously, with onAdClosed last.
        if (DpAndVideoStatusApp.adsDisabled || (held == null && !loadIfNone)) {
            listener.onAdNotShown();
            listener.onAdUnavailable();
            listener.onAdSkipped();
            listener.onAdClosed();
        } else if (held != null) {
            show(activity, held, listener, preloadNext);
        } else {
            // The three start callbacks fire synchronously, before the request goes out, so a
            // caller can raise a progress indicator in time.
            listener.onAdLoading();
            listener.onLoadingStarted();
            listener.onAdRequested();
            InterstitialAd.load(activity, adUnitId(), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    listener.onAdLoaded();
                    // An ad loaded on demand is shown at once and is never stored in
                    // interstitialAd.
                    show(activity, ad, listener, preloadNext);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    failed(listener, loadAdError.getMessage());
                }
            });
        }
    }

    private void show(Activity activity, InterstitialAd ad, InterstitialAdListener listener, boolean preloadNext) {
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                // All five on-screen names fire together. onLoadingFinished is the pair of
                // onLoadingStarted for callers that showed progress.
                listener.onAdShown();
                listener.onAdShowed();
                listener.onAdShowedFullScreenContent();
                listener.onAdReady();
                listener.onLoadingFinished();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                listener.onAdClosed();
                // The next ad loads only after the listener's onAdClosed returns, and it uses the
                // same activity.
                if (preloadNext) {
                    loadAd(activity);
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                // A show failure also goes through failed, so listeners get onAdFailedToLoad even
                // though the load itself succeeded.
                failed(listener, adError.getMessage());
            }
        });
        ad.show(activity);
    }

    private static void failed(InterstitialAdListener listener, String message) {
        // The same AdError instance goes to both failure names, followed by onAdClosed.
        AdError adError = new AdError(message);
        listener.onAdFailed(adError);
        listener.onAdFailedToLoad(adError);
        listener.onAdClosed();
    }

    /**
     * Callers override the names they need. Start: onAdLoading, onLoadingStarted, onAdRequested;
     * loaded: onAdLoaded; on screen: onAdShown, onAdShowed, onAdShowedFullScreenContent,
     * onAdReady, onLoadingFinished; not shown: onAdNotShown, onAdUnavailable, onAdSkipped; failed:
     * onAdFailed, onAdFailedToLoad; closed (also after a failure): onAdClosed.
     */
    public interface InterstitialAdListener {
        default void onAdLoading() {
        }

        default void onLoadingStarted() {
        }

        default void onAdRequested() {
        }

        default void onAdLoaded() {
        }

        default void onAdShown() {
        }

        default void onAdShowed() {
        }

        default void onAdShowedFullScreenContent() {
        }

        default void onAdReady() {
        }

        default void onLoadingFinished() {
        }

        default void onAdNotShown() {
        }

        default void onAdUnavailable() {
        }

        default void onAdSkipped() {
        }

        default void onAdFailed(AdError adError) {
        }

        default void onAdFailedToLoad(AdError adError) {
        }

        /**
         * The only abstract method, so every listener must handle the close that ends each path.
         */
        void onAdClosed();
    }
}
