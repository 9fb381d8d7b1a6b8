// Stand-in for Google Mobile Ads' RewardedAd: a plain ad that loads, shows, rewards and is dismissed at once.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.PlainFullScreenAd;

public class RewardedAd extends PlainFullScreenAd {
    public static void load(Context context, String adUnitId, AdRequest request, AdLoadCallback<RewardedAd> callback) {
        post(() -> callback.onAdLoaded(new RewardedAd()));
    }

    /**
     * Always rewards, with an item lacking the real amount and type.
     */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        present(() -> listener.onUserEarnedReward(new RewardItem() {
        }));
    }
}
