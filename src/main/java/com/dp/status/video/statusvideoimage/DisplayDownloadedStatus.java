/*
 * Shows the user's downloaded statuses in two tabs, Videos and Images, each a fragment in a
 * ViewPager2 linked to a TabLayout. An intent extra picks the opening tab, and a banner ad loads
 * into ll_adview unless ads are disabled.
 */
package com.dp.status.video.statusvideoimage;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import ads.BannerAdLoader;
import app.statusui.ImageStatusFragment;
import app.statusui.StatusVideoFragment;

import com.dp.status.video.DpAndVideoStatusApp;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.sky.editor.dpvideo.R;

import java.util.ArrayList;

public class DisplayDownloadedStatus extends AppCompatActivity {

    private FrameLayout adContainer;
    /**
     * Mediator callback. Titles are looked up by tab position, so their order must match
     * TabPagerAdapter's: 0 is videos, 1 is images.
     */
    private static void setTabTitle(ArrayList tabTitles,TabLayout.Tab tab, int position) {
        tab.setText((CharSequence) tabTitles.get(position));
    }
    private void loadBanner()
    {
        // The ad unit id comes from the remote config key "banner".
        BannerAdLoader
                .getInstance().loadBanner(this, adContainer, DpAndVideoStatusApp.remoteConfig.getString("banner"));
    }

    private void setupPager(ViewPager2 viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(this);
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tablayoutdisplaystatus);
        TextView titleText = findViewById(R.id.txt_title);
        titleText.setText(R.string.sat_downloaded);
        TabLayout tabLayout = findViewById(R.id.tabs_status);
        ViewPager2 viewPager = findViewById(R.id.my_status_viewpager);
        adContainer = findViewById(R.id.ll_adview);
        View imgBack = findViewById(R.id.img_back);
        // Defaults to true, so a missing extra opens the Videos tab.
        boolean isStatusVideo = getIntent().getBooleanExtra("isStatusVideo", true);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setupPager(viewPager);
        ArrayList tabTitles = new ArrayList<>();
        tabTitles.add("Videos");
        tabTitles.add("Images");
        // attach() must come after setupPager has set the adapter, because the mediator reads the
        // adapter to create its tabs. The two true flags are TabLayoutMediator's autoRefresh and
        // smoothScroll.
        new TabLayoutMediator(tabLayout, viewPager, true,true,(tab, position) -> setTabTitle (tabTitles,tab, position)).attach();
        // Running after attach keeps the selected tab in step with the chosen page.
        if (isStatusVideo) viewPager.setCurrentItem(0);
        else viewPager.setCurrentItem(1);
        if(!DpAndVideoStatusApp.adsDisabled) {
            loadBanner();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fixed two-page adapter: position 0 is the video list fragment, and any other position is the
     * image list fragment.
     */
    private class TabPagerAdapter extends FragmentStateAdapter {
        public TabPagerAdapter( FragmentActivity activity) {
            super(activity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            if (position == 0) return StatusVideoFragment.newInstance();
            else return ImageStatusFragment.newInstance();
        }

        @Override
        public int getItemCount() {
            return 2;
        }
    }
}
