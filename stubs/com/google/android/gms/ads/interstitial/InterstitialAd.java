// Stand-in for Google Mobile Ads' InterstitialAd: a plain ad that loads, shows and is dismissed at once.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.PlainFullScreenAd;

public class InterstitialAd extends PlainFullScreenAd {
    /** Set only by a test's own call: loads then fail with no fill, as offline or unfilled requests do. */
    public static boolean noFillForTest;

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        post(() -> {
            if (noFillForTest) callback.onAdFailedToLoad(new LoadAdError("No fill."));
            else callback.onAdLoaded(new InterstitialAd());
        });
    }

    /**
     * The activity is unused; the real ad opens its own screen over it.
     */
    public void show(Activity activity) {
        present(null);
    }
}
