// Stand-in helper for the Google Mobile Ads full-screen ads: a plain ad that shows at once and is dismissed,
// its callbacks posted on the main thread.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class PlainFullScreenAd {
    private FullScreenContentCallback callback;

    protected static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** Shows the ad: showed, impression, the reward (if any), dismissed. */
    protected void present(Runnable reward) {
        FullScreenContentCallback cb = callback;
        // Never calls onAdClicked or onAdFailedToShowFullScreenContent, which the real full-screen
        // ads can.
        post(() -> {
            if (cb != null) {
                cb.onAdShowedFullScreenContent();
                cb.onAdImpression();
            }
            if (reward != null) reward.run();
            if (cb != null) cb.onAdDismissedFullScreenContent();
        });
    }
}
