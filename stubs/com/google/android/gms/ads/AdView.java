// Stand-in for Google Mobile Ads' banner AdView: an empty frame of the banner's height; loadAd answers "loaded" at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize size) {
        setMinimumHeight(Math.round(size.height * getResources().getDisplayMetrics().density));
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Always reports a load and an impression, never a failure, unlike the real AdView, which
     * fetches over the network.
     */
    public void loadAd(AdRequest request) {
        AdListener l = listener;
        if (l != null) new Handler(Looper.getMainLooper()).post(() -> {
            l.onAdLoaded();
            l.onAdImpression();
        });
    }
}
