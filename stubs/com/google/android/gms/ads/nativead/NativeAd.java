// Stand-in for Google Mobile Ads' NativeAd: a plain ad with a headline, body and call to action, no icon, rating or advertiser.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.MediaContent;

public class NativeAd {
    private final MediaContent mediaContent = new MediaContent();

    /**
     * Fixed text for every ad; the real NativeAd returns the loaded ad's assets.
     */
    public String getHeadline() {
        return "Ad";
    }

    public String getBody() {
        return "A plain ad";
    }

    public String getCallToAction() {
        return "Open";
    }

    public Image getIcon() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public String getAdvertiser() {
        return null;
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
