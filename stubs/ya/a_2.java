// Stand-in for Google Mobile Ads' AppOpenAd (scrambled): a plain ad that loads, shows and is dismissed at once.
package ya;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.PlainFullScreenAd;

public class a_2 extends PlainFullScreenAd {
    public static void load(Context context, String adUnitId, wa.f_2 request, a_3 callback) {
        post(() -> callback.onAdLoaded(new a_2()));
    }

    /** The activity the last ad was shown over (the real ad opens its own screen there). */
    public static Activity shownOn;

    public void show(Activity activity) {
        shownOn = activity;
        present(null);
    }

    /** AppOpenAdLoadCallback */
    public abstract static class a_3 {
        public abstract void onAdLoaded(a_2 ad);

        public abstract void onAdFailedToLoad(wa.l_2 loadAdError);
    }
}
