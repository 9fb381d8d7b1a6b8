package app.search;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.f_2;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.sky.editor.dpvideo.R;

/**
 * Shows a single native ad, the one handed to this instance's newInstance call.
 */
public class NativeAdFragment2 extends f_2 {
    private TextView placeholderText;
    private LinearLayout adContainer;
    private NativeAd nativeAd;
    public static synchronized NativeAdFragment2  newInstance(NativeAd ad) {
        NativeAdFragment2 fragment = new  NativeAdFragment2();
        fragment.nativeAd = ad;
        return fragment;
    } @Override
    public View L0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nativeviewpagerview, container, false);
        placeholderText = view.findViewById(R.id.txtplaceholder);
        adContainer = view.findViewById(R.id.nativelayout);
        populateNativeAd();
        return view;
    }
    @SuppressLint("RestrictedApi")
    private void populateNativeAd() {
        // Without an ad, the placeholder text stays visible.
        if(nativeAd!=null)
        {
            @SuppressLint("InflateParams")
            View adView = LayoutInflater.from(J1())
                    .inflate(R.layout.unifiednativeads_full, null, false);
            NativeAdView nativeAdView = adView.findViewById(R.id.ad_view);
            placeholderText.setVisibility(View.GONE);
            // Set the media view.
            nativeAdView.setMediaView((MediaView) nativeAdView.findViewById(R.id.ad_media));
            // Set other ad assets.
            nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
            nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
            ((TextView)nativeAdView.getBodyView()).setText(nativeAd.getBody());
            nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
            nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_icon));
            nativeAdView.setStarRatingView(nativeAdView.findViewById(R.id.ad_stars));
            nativeAdView.setAdvertiserView(nativeAdView.findViewById(R.id.ad_advertiser));
            ((TextView) nativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());

            ((Button) nativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
            // The call-to-action is always shown. Icon, rating and advertiser are hidden when
            // missing; the icon uses GONE, while rating and advertiser use INVISIBLE, which keeps
            // their space.
            nativeAdView.getCallToActionView().setVisibility(View.VISIBLE);

            NativeAd.Image icon = nativeAd.getIcon();

            if (icon == null) {
                nativeAdView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) nativeAdView.getIconView()).setImageDrawable(icon.getDrawable());
                nativeAdView.getIconView().setVisibility(View.VISIBLE);
            }

            if (nativeAd.getStarRating() == null) {
                nativeAdView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) nativeAdView.getStarRatingView())
                        .setRating(nativeAd.getStarRating().floatValue());
                nativeAdView.getStarRatingView().setVisibility(View.VISIBLE);
            }

            if (nativeAd.getAdvertiser() == null) {
                nativeAdView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) nativeAdView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                nativeAdView.getAdvertiserView().setVisibility(View.VISIBLE);
            }

            // Called only after every asset view has been registered and filled.
            nativeAdView.setNativeAd(nativeAd);
            // Clears earlier views so the container holds exactly one ad view.
            if(adContainer.getParent()!=null) {
                adContainer.removeAllViews();
            }
            adContainer.addView(adView);
        }
    }
    @Override
    public void d1(Bundle savedInstanceState) {
        super.d1(savedInstanceState);
        // Whatever super.d1 wrote into the bundle is discarded.
        savedInstanceState.clear();
    }
}
