/*
 * Creates a new AdView for a unit id, replaces whatever the container holds with it, and starts
 * the load. A failed load takes that view out again. One shared instance, created on first use
 * without locking, serves every caller, and it keeps no state between calls.
 */
package ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

/**
 * The app's banners: a new AdView in the given container, taken out again when it fails to load.
 */
public class BannerAdLoader {
    private static BannerAdLoader instance;

    public static BannerAdLoader getInstance() {
        if (instance == null) {
            instance = new BannerAdLoader();
        }
        return instance;
    }

    public void loadBanner(Activity activity, ViewGroup container, String adUnitId) {
        // Plain loadBanner passes sizeType 1, which falls to the standard BANNER size.
        loadSizedBanner(activity, container, adUnitId, 1);
    }

    /**
     * sizeType 2 is the large banner; any other value the standard one.
     */
    public void loadSizedBanner(Activity activity, ViewGroup container, String adUnitId, int sizeType) {
        AdView adView = new AdView(activity);
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(sizeType == 2 ? AdSize.LARGE_BANNER : AdSize.BANNER);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Removes only this AdView, so any view added to the container after this call
                // stays in place.
                container.removeView(adView);
            }
        });
        // Clearing first means repeated calls leave one banner in the container, not a stack of
        // them.
        container.removeAllViews();
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
