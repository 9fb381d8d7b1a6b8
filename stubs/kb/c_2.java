// Stand-in for Google Mobile Ads' RewardedAd (scrambled): a plain ad that loads, shows, rewards and is dismissed at once.
package kb;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.PlainFullScreenAd;

public class c_2 extends PlainFullScreenAd {
    public static void load(Context context, String adUnitId, AdRequest request, AdLoadCallback<c_2> callback) {
        post(() -> callback.onAdLoaded(new c_2()));
    }

    public void show(Activity activity, wa.r_2 listener) {
        present(() -> listener.onUserEarnedReward(new b_2()));
    }
}
