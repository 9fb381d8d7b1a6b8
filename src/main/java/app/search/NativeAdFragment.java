/*
 * Displays one native ad per fragment instance, using the ad handed to newInstance. When the view
 * is created, the fragment inflates a container with placeholder text, then inflates an ad layout
 * and binds each of the ad's assets to its view. It registers the ad on the NativeAdView and swaps
 * the placeholder for the ad. No state is saved, so nothing carries the ad across recreation.
 */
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.sky.editor.dpvideo.R;

public class NativeAdFragment extends Fragment {
    private TextView placeholderText;
    /**
     * Each instance shows the ad its own newInstance call stored.
     */
    private NativeAd nativeAd;
    private LinearLayout adContainer;

    /**
     * Without an ad nothing is inflated and the placeholder text stays visible.
     */
    private void populateNativeAd() {
        if (nativeAd != null) {
            // Inflate a layout and add it to the parent ViewGroup.
            @SuppressLint("InflateParams") View adView = LayoutInflater.from(requireActivity())
                    .inflate(R.layout.unifiednativeads_black, null, false);
                // The layout above is inflated without a parent, so its root layout params are
                // dropped and addView at the end applies the container's defaults; the
                // NativeAdView is a child found inside it.
                NativeAdView nativeAdView = adView.findViewById(R.id.ad_view);
                placeholderText.setVisibility(View.GONE);
                MediaView mediaView = nativeAdView.findViewById(R.id.ad_media);
                // Each asset view is registered on the NativeAdView, so the ad library knows which
                // views belong to which asset.
                nativeAdView.setMediaView(mediaView);
                nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
                nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
                ((TextView) nativeAdView.getBodyView()).setText(nativeAd.getBody());
                nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
                nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_icon));
                nativeAdView.setStarRatingView(nativeAdView.findViewById(R.id.ad_stars));
                nativeAdView.setAdvertiserView(nativeAdView.findViewById(R.id.ad_advertiser));
                ((TextView) nativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
                ((Button) nativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
                // The call-to-action is always shown. A missing icon is GONE and takes no space,
                // while a missing rating or advertiser is INVISIBLE and keeps its space.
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
                    ((RatingBar) nativeAdView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                    nativeAdView.getStarRatingView().setVisibility(View.VISIBLE);
                }
                if (nativeAd.getAdvertiser() == null) {
                    nativeAdView.getAdvertiserView().setVisibility(View.INVISIBLE);
                } else {
                    ((TextView) nativeAdView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                    nativeAdView.getAdvertiserView().setVisibility(View.VISIBLE);
                }
                // Registers the ad after all asset views are set, binding it to the views
                // registered above.
                nativeAdView.setNativeAd(nativeAd);
                // Any earlier ad view is removed first, so the container holds a single ad.
                if (adContainer.getParent() != null) {
                    adContainer.removeAllViews();
                }
                adContainer.addView(adView);
            }
    }

    /**
     * The static synchronized method already holds the class lock, so the inner block re-enters
     * the same monitor.
     */
    public static synchronized NativeAdFragment newInstance(NativeAd ad) {
        NativeAdFragment nativeAdFragment;
        synchronized (NativeAdFragment.class) {
            nativeAdFragment = new NativeAdFragment();
            // Stored on this instance only, so pages made earlier keep their own ads.
            nativeAdFragment.nativeAd = ad;
        }
        return nativeAdFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The ad is bound while the view is being built, so it appears with the first layout pass.
        View view = inflater.inflate(R.layout.nativeviewpagerview, container, false);
        placeholderText = view.findViewById(R.id.txtplaceholder);
        adContainer = view.findViewById(R.id.nativelayout);
        populateNativeAd();
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // A system-recreated instance is built without newInstance, so its nativeAd is null and it
        // shows only the placeholder.
        super.onSaveInstanceState(outState);
        // Keep no saved state for this fragment
        outState.clear();
    }
}
