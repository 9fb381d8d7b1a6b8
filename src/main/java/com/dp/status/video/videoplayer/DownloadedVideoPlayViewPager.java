/*
 * Shows the downloaded videos from DpAndVideoStatusApp.downloadedVideos as swipeable ViewPager2
 * pages, opening at the position passed in the intent. When there are more than four videos and
 * ads are enabled, ad entries are mixed into displayList, and the start page is shifted past the
 * ads placed before it. Swiping forward toward an ad slot starts a native ad load that stores its
 * result in nativeAd, and the adapter hands that ad to an ad page when it builds the page. Back
 * either closes a fragment in the fl_texteditorfragment container or shows an interstitial before
 * finishing.
 */
package com.dp.status.video.videoplayer;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import ads.InterstitialAdLoader;
import ads.NativeAdLoader;

import com.dp.status.video.AppUtils;
import com.dp.status.video.DpAndVideoStatusApp;
import com.dp.status.video.model.VideoDownlodModel;
import com.google.android.gms.ads.nativead.NativeAd;
import com.sky.editor.dpvideo.R;

import app.search.NativeAdFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import video.player.VideoPlayerFragment;

public class DownloadedVideoPlayViewPager extends AppCompatActivity {

    /**
     * Index of the page last seen; onPageSelected compares the new page against it to detect a
     * forward swipe.
     */
    private int lastPosition = 0;
    private List<VideoDownlodModel> videos;
    /**
     * Most recent native ad; null until the first load succeeds, and replaced by each later load.
     */
    private NativeAd nativeAd;
    private List<VideoDownlodModel> displayList;
    /**
     * Number of ad pages placed at or before the start video; added to the intent position to find
     * that video's page.
     */
    private int adOffset =0;
    /**
     * A failed load is ignored, so nativeAd keeps its previous value.
     */
    private void loadNativeAd(){
        NativeAdLoader.getInstance().loadAd(DownloadedVideoPlayViewPager.this, new NativeAdLoader.NativeAdCallback() {
            @Override
            public void onAdFailed() {

            }

            @Override
            public void onAdLoaded(NativeAd ad) {
                nativeAd = ad;
            }
        }, true);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_player_viewpager);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // This is an index into the video list, not into displayList.
        int startPosition = getIntent().getIntExtra("position",0);
        // If the shared list is null, no adapter is set and the pager stays empty.
        videos = DpAndVideoStatusApp.downloadedVideos;
        ViewPager2 viewPager = findViewById(R.id.verticalviewpager);
        VideoPagerAdapter adapter = null;
        if(videos != null) {
            // Ads are interleaved only when there are more than 4 videos and ads are enabled. An
            // ad entry goes before video i whenever videosSinceAd reaches native_count_page. With a value
            // of 3 and seven videos, the pages are v0 v1 v2 AD v3 v4 v5 AD v6. A value of 0 gives
            // a single leading ad, and a negative value gives none.
            if (videos.size() > 4) {
                int videosSinceAd = 0;
                displayList = new ArrayList<>();
                for (int i = 0; i < videos.size(); i++) {
                    if(!DpAndVideoStatusApp.adsDisabled) {
                        if (videosSinceAd == DpAndVideoStatusApp.remoteConfig.getLong("native_count_page")) {
                            // Ad entries are marked by the nativeAdsKey title and carry the
                            // following video's DATA; the adapter checks the title to choose the
                            // ad page.
                            VideoDownlodModel model = new VideoDownlodModel();
                            model.setTitle(AppUtils.nativeAdsKey);
                            model.setDATA(videos.get(i).getDATA());
                            // Counts ads placed at or before the requested video so the start page
                            // still lands on it. Example: startPosition=4 with the layout above gives
                            // adOffset=1, so the pager opens at index 5, which is v4.
                            if(i <= startPosition){
                                adOffset++;
                            }
                            videosSinceAd = 0;
                            displayList.add(model);
                        }
                    }
                    displayList.add(videos.get(i));
                    videosSinceAd++;
                }
                adapter = new VideoPagerAdapter(this, displayList);
            } else {
                // Four or fewer videos are shown as a plain copy, with no ads and no offset.
                displayList = new ArrayList<>();
                displayList.addAll(videos);
                adapter = new VideoPagerAdapter(this, displayList);
            }

            viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    super.onPageScrollStateChanged(state);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }

                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    // Preload the native ad when the next page is an ad slot.
                    if (position > lastPosition && displayList != null) {
                        // Example: moving from page 1 to page 2 when page 3 is an ad entry starts
                        // a load before the user reaches the ad.
                        if (displayList.size() > position + 1) {
                            lastPosition = position;
                            if (displayList.get(position + 1).getTitle().equals(AppUtils.nativeAdsKey)) {
                                loadNativeAd();
                            }
                        }
                    }
                    else{
                        lastPosition = position;
                    }

                }
            });
            viewPager.setAdapter(adapter);
            // The adapter is set before setCurrentItem so that the target page exists.
            viewPager.setCurrentItem(startPosition+adOffset);
        }
        backCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if(getSupportFragmentManager().findFragmentById(R.id.fl_texteditorfragment) != null){
                    closeFragment();
                }else {
                    InterstitialAdLoader.getInstance().showAd(DownloadedVideoPlayViewPager.this, new InterstitialAdLoader.InterstitialAdListener() {
                        @Override
                        public void onAdFailed(aderror.AdError adError) {
                            AppUtils.dismissProgressDialog();
                        }

                        @Override
                        public void onAdUnavailable() {
                            AppUtils.dismissProgressDialog();
                        }

                        @Override
                        public void onAdLoading() {
                            AppUtils.showProgressDialog(DownloadedVideoPlayViewPager.this, 0);
                        }

                        @Override
                        public void onAdClosed() {
                            AppUtils.dismissProgressDialog();
                            finish();
                        }
                    },  true, false);
                }
            }
        };
        getOnBackPressedDispatcher().addCallback(this, backCallback);

    }

    public OnBackPressedCallback backCallback;
    public void closeFragment(){
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar up button goes through the same back handling as the system back press.
            backCallback.handleOnBackPressed();

        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Empties the bundle after the superclass has filled it, so a recreated activity restores
        // no saved fragment or view state.
        outState.clear();
    }
    private class VideoPagerAdapter extends FragmentStateAdapter {

        List<VideoDownlodModel> videos;
        VideoPagerAdapter(FragmentActivity activity, List<VideoDownlodModel> videos) {
            super(activity);
            this.videos = videos;
        }

        @Override
        public Fragment createFragment(int position) {
            // Every entry's title must be non-null because equals is called on it. An ad page
            // receives whatever nativeAd holds when the page is created, which is null if no load
            // has finished yet.
            if(videos.get(position).getTitle().equals(AppUtils.nativeAdsKey)){
                return NativeAdFragment.newInstance(nativeAd);
            }
            return VideoPlayerFragment.newInstance(videos.get(position));
        }

        @Override
        public int getItemCount() {
            // The count includes ad entries, so pager positions match indexes in displayList.
            return videos.size();
        }
    }
}
