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

/**
 * Shows one native ad inside a placeholder layout.
 */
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
                NativeAdView nativeview = adView.findViewById(R.id.ad_view);
                placeholderText.setVisibility(View.GONE);
                MediaView mediaView = nativeview.findViewById(R.id.ad_media);
                nativeview.setMediaView(mediaView);
                nativeview.setHeadlineView(nativeview.findViewById(R.id.ad_headline));
                nativeview.setBodyView(nativeview.findViewById(R.id.ad_body));
                ((TextView) nativeview.getBodyView()).setText(nativeAd.getBody());
                nativeview.setCallToActionView(nativeview.findViewById(R.id.ad_call_to_action));
                nativeview.setIconView(nativeview.findViewById(R.id.ad_icon));
                nativeview.setStarRatingView(nativeview.findViewById(R.id.ad_stars));
                nativeview.setAdvertiserView(nativeview.findViewById(R.id.ad_advertiser));
                ((TextView) nativeview.getHeadlineView()).setText(nativeAd.getHeadline());
                ((Button) nativeview.getCallToActionView()).setText(nativeAd.getCallToAction());
                nativeview.getCallToActionView().setVisibility(View.VISIBLE);
                NativeAd.Image icon = nativeAd.getIcon();
                if (icon == null) {
                    nativeview.getIconView().setVisibility(View.GONE);
                } else {
                    ((ImageView) nativeview.getIconView()).setImageDrawable(icon.getDrawable());
                    nativeview.getIconView().setVisibility(View.VISIBLE);
                }
                if (nativeAd.getStarRating() == null) {
                    // A missing rating or advertiser uses INVISIBLE, which keeps its space, while
                    // a missing icon uses GONE.
                    nativeview.getStarRatingView().setVisibility(View.INVISIBLE);
                } else {
                    ((RatingBar) nativeview.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                    nativeview.getStarRatingView().setVisibility(View.VISIBLE);
                }
                if (nativeAd.getAdvertiser() == null) {
                    nativeview.getAdvertiserView().setVisibility(View.INVISIBLE);
                } else {
                    ((TextView) nativeview.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                    nativeview.getAdvertiserView().setVisibility(View.VISIBLE);
                }
                // Called after every asset view is registered and filled, so the ad is bound to
                // the complete view.
                nativeview.setNativeAd(nativeAd);
                // Clears any earlier ad view so only one is shown.
                if (adContainer.getParent() != null) {
                    adContainer.removeAllViews();
                }
                adContainer.addView(adView);
            }
    }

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
        View view = inflater.inflate(R.layout.nativeviewpagerview, container, false);
        placeholderText = view.findViewById(R.id.txtplaceholder);
        adContainer = view.findViewById(R.id.nativelayout);
        populateNativeAd();
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keep no saved state for this fragment
        outState.clear();
    }
}
