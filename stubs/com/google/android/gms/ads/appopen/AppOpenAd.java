// Stand-in for Google Mobile Ads' AppOpenAd: a plain ad that loads, shows and is dismissed at once.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.PlainFullScreenAd;

public class AppOpenAd extends PlainFullScreenAd {
    /**
     * Always loads; the real AppOpenAd.load can report onAdFailedToLoad.
     */
    public static void load(Context context, String adUnitId, AdRequest request, AppOpenAdLoadCallback callback) {
        post(() -> callback.onAdLoaded(new AppOpenAd()));
    }

    /** The activity the last ad was shown over (the real ad opens its own screen there). */
    public static Activity shownOn;

    public void show(Activity activity) {
        shownOn = activity;
        present(null);
    }

    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }
}
