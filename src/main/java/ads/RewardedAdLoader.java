/*
 * Loads a rewarded ad from the "RewardVideo" remote config unit and hands it back loaded but not
 * shown. Nothing is kept between calls, so each call makes its own request.
 */
package ads;

import android.content.Context;

import com.dp.status.video.DpAndVideoStatusApp;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;

/**
 * The app's rewarded ad: loaded on request and handed to the caller, who shows it. onAdClosed
 * follows when the shown ad is dismissed or fails to show.
 */
public class RewardedAdLoader {
    private static RewardedAdLoader instance;

    public static RewardedAdLoader getInstance() {
        if (instance == null) {
            instance = new RewardedAdLoader();
        }
        return instance;
    }

    public void loadRewardedAd(Context context, RewardedAdCallback callback) {
        // Fires synchronously, before the request starts.
        callback.onAdLoading();
        RewardedAd.load(context, DpAndVideoStatusApp.remoteConfig.getString("RewardVideo"), new AdRequest.Builder().build(), new AdLoadCallback<RewardedAd>() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                // The callback is attached before the ad reaches the caller, so it is in place
                // whenever the caller shows the ad.
                rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        callback.onAdClosed();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                        callback.onAdClosed();
                    }
                });
                callback.onAdLoaded(rewardedAd);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // A failed load gets only onAdFailed, never onAdClosed, so callers must finish
                // their flow here as well.
                callback.onAdFailed();
            }
        });
    }

    public interface RewardedAdCallback {
        void onAdClosed();

        void onAdLoading();

        void onAdFailed();

        void onAdLoaded(RewardedAd rewardedAd);
    }
}
