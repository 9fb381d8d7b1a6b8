// Stand-in for Google Mobile Ads' RewardedInterstitialAd: a plain ad that loads, shows, rewards and is dismissed at once.
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.PlainFullScreenAd;
import com.google.android.gms.ads.rewarded.RewardItem;

public class RewardedInterstitialAd extends PlainFullScreenAd {
    /**
     * Always loads; the real load can report onAdFailedToLoad.
     */
    public static void load(Context context, String adUnitId, AdRequest request, RewardedInterstitialAdLoadCallback callback) {
        post(() -> callback.onAdLoaded(new RewardedInterstitialAd()));
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        present(() -> listener.onUserEarnedReward(new RewardItem() {
        }));
    }
}
