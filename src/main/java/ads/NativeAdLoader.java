/*
 * Loads native ads through AdLoader and reports each result under both callback names. A preloaded
 * ad sits in the shared singleton's field until one loadAd with usePreloaded takes it, which
 * clears the field. Every other request starts a fresh load whose ad goes straight to the caller
 * and is never cached.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dp.status.video.DpAndVideoStatusApp;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;

/**
 * The app's native ads. loadNativeAd(activity, adUnitId) loads one ahead; the next loadAd with
 * usePreloaded gets that ad, and any other loadAd loads one from the remote "Native" unit.
 */
public class NativeAdLoader {
    private static NativeAdLoader instance;
    /**
     * Set by a preload's success and cleared when handed out. A newer preload overwrites one that
     * was never used.
     */
    private NativeAd preloadedAd;

    public static NativeAdLoader getInstance() {
        if (instance == null) {
            instance = new NativeAdLoader();
        }
        return instance;
    }

    /**
     * Loads one ad ahead and keeps it for the next caller. May be called off the main thread; the
     * load itself starts on the main thread.
     */
    public void loadNativeAd(Activity activity, String adUnitId) {
        // The post runs the load on the main looper later, so this method returns before the
        // request starts.
        new Handler(Looper.getMainLooper()).post(() -> load(activity, adUnitId, new NativeAdCallback() {
            @Override
            public void onAdLoaded(NativeAd nativeAd) {
                preloadedAd = nativeAd;
            }
        }));
    }

    public void loadAd(Context context, NativeAdCallback callback, boolean usePreloaded) {
        if (usePreloaded && preloadedAd != null) {
            // The field is taken and cleared before the callbacks run, so a loadAd made from
            // inside them cannot get the same ad.
            NativeAd nativeAd = preloadedAd;
            preloadedAd = null;
            callback.onAdLoaded(nativeAd);
            callback.onNativeAdLoaded(nativeAd);
        } else {
            // This fresh load uses the "Native" remote unit, not the unit id a preload was given.
            load(context, DpAndVideoStatusApp.remoteConfig.getString("Native"), callback);
        }
    }

    private static void load(Context context, String adUnitId, NativeAdCallback callback) {
        new AdLoader.Builder(context, adUnitId).forNativeAd(nativeAd -> {
            callback.onAdLoaded(nativeAd);
            callback.onNativeAdLoaded(nativeAd);
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // All three failure names fire in order, and no error detail is passed on.
                callback.onAdFailed();
                callback.onAdFailedToLoad();
                callback.onNativeAdFailedToLoad();
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Callers override the names they need: onAdLoaded or onNativeAdLoaded; onAdFailed,
     * onAdFailedToLoad or onNativeAdFailedToLoad.
     */
    public interface NativeAdCallback {
        default void onAdLoaded(NativeAd nativeAd) {
        }

        default void onNativeAdLoaded(NativeAd nativeAd) {
        }

        default void onAdFailed() {
        }

        default void onAdFailedToLoad() {
        }

        default void onNativeAdFailedToLoad() {
        }
    }
}
