/*
 * Hosts the song picker: a ViewPager2 with a library page at index 0 and a from-video page at
 * index 1, plus tab labels, a back button and a banner. Both pages get this fragment as their
 * SongPickerListener. It owns the single MediaPlayer used for previews, opens AlbeTiaDialog to
 * trim a chosen song and forwards the final choice to VideoMakingActivity. It also keeps
 * AppUtils.selectedSongTab pointing at the page whose row is selected. Starting a preview releases
 * a playing player first, and pausing the fragment releases it too.
 */
package albetia;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.dp.status.video.AppUtils;
import com.dp.status.video.DpAndVideoStatusApp;
import com.dp.status.video.videomaker.VideoMakingActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.sky.editor.dpvideo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SongPickerFragment extends androidx.fragment.app.Fragment implements SongPickerListener {
    /**
     * Longest clip in seconds the trimmer may offer; 30 unless newInstance gives another value.
     */
    private int maxSeconds = 30;

    private FrameLayout adContainer;
    /**
     * The one preview player, or null when none was started or after it was released.
     */
    public MediaPlayer player;

    SongPagerAdapter pagerAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.song_list_fragment, container, false);

        TabLayout tabLayout = root.findViewById(R.id.music_tab_category);

        ViewPager2 viewPager2 = root.findViewById(R.id.my_viewpager);
        View backImageView = root.findViewById(R.id.img_back);
        adContainer = root.findViewById(R.id.ll_adview);
        setupPager(viewPager2);

        // Back goes through the host's back callback, so the host activity must be
        // VideoMakingActivity.
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((VideoMakingActivity) getActivity()).backPressedCallback.handleOnBackPressed();
            }
        });
        // Tab text follows page index: 0 is the library page and any other index is the video
        // page, matching the order in setupPager.
        new TabLayoutMediator(tabLayout, viewPager2, true, true, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                if (position == 0) {
                    tab.setText("From Library");
                } else {
                    tab.setText("From Video");
                }

            }
        }).attach();

        loadBanner();

        return root;
    }

    @Override
    public void onPause() {
        // Releasing on pause stops a preview when the picker leaves the screen; the next preview
        // creates a new player.
        if (player != null) {
            try {
                player.pause();
                player.release();
                player = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onPause();
    }

    private static void onPlaybackComplete(MediaPlayer mediaPlayer) {
    }

    private void loadBanner() {
        // The banner's ad unit id is read from the remote config key banner.
        ads.BannerAdLoader.getInstance().loadBanner(getActivity(), adContainer, DpAndVideoStatusApp.remoteConfig.getString("banner"));
    }

    /**
     * maxSeconds is narrowed to int.
     */
    public static SongPickerFragment newInstance(long maxSeconds) {
        SongPickerFragment fragment = new SongPickerFragment();
        fragment.setMaxSeconds(maxSeconds);
        return fragment;
    }

    @Override
    public void showToast(String msg) {
        AppUtils.showToast(requireActivity(), msg);
    }

    private void setMaxSeconds(long seconds) {
        this.maxSeconds = (int) seconds;
    }

    private class SongPagerAdapter extends androidx.viewpager2.adapter.FragmentStateAdapter {
        /**
         * Pages are created once and kept, so createFragment returns the same instance each time;
         * setSelectedTab relies on this to reach a live page.
         */
        private final List<Fragment> pages = new ArrayList<>();

        public SongPagerAdapter(@NonNull FragmentActivity fm) {
            super(fm);
        }

        /**
         * The title is not stored; tab text comes from the mediator in onCreateView.
         */
        private void addPage(Fragment fragment, String title) {
            this.pages.add(fragment);
        }

        @Override
        public int getItemCount() {
            return this.pages.size();
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return this.pages.get(position);
        }
    }

    private void setupPager(ViewPager2 viewPager2) {
        // Order sets the tab indexes: the library page is told it is 0 and the video page 1, and
        // these must match the order of the addPage calls.
        this.pagerAdapter = new SongPagerAdapter(getActivity());
        this.pagerAdapter.addPage(LibrarySongsFragment.newInstance(this, 0), "From Library");
        this.pagerAdapter.addPage(VideoAudioFragment.newInstance(this, 1), "From Video");
        viewPager2.setAdapter(this.pagerAdapter);
    }

    @Override
    public void playPreview(String dataSource, boolean isSame) {
        try {
            // With isSame true, a player that is playing is only stopped. With isSame false, any
            // playing player is stopped and a new one plays dataSource.
            if (isSame) {
                if (this.player != null && this.player.isPlaying()) {
                    this.player.pause();
                    this.player.release();
                    this.player = null;
                }
            } else {
                if (this.player != null && this.player.isPlaying()) {
                    this.player.pause();
                    this.player.release();
                    this.player = null;
                }

                // prepare is synchronous, so this call blocks until the file is ready; exceptions
                // from setDataSource, prepare or start are caught and printed below.
                MediaPlayer mediaPlayer = new MediaPlayer();
                this.player = mediaPlayer;
                mediaPlayer.setDataSource(dataSource);
                player.prepare();
                player.setOnCompletionListener(mediaPlayer2 -> {
                    onPlaybackComplete(mediaPlayer2);
                });
                player.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openTrimmer(SongItem song) {
        // Stops any preview so the trimmer is the only thing playing.
        if (this.player != null && this.player.isPlaying()) {
            this.player.pause();
            this.player.release();
            this.player = null;
        }
        // Length passed to the dialog is the song's own length in whole seconds when it fits
        // within maxSeconds, else maxSeconds. With maxSeconds 30, a 12,500 ms song gives 12 and a
        // 45,000 ms song gives 30.
        AlbeTiaDialog sheet = AlbeTiaDialog.newInstance(
                this,
                song,
                1000 * maxSeconds >= song.getDuration() ? (int) TimeUnit.MILLISECONDS.toSeconds(song.getDuration()) : maxSeconds
        );
        sheet.show(getActivity().getSupportFragmentManager(), AlbeTiaDialog.class.getName());
    }

    @Override
    public void setMusic(String fullpath, String name) {
        // Ignored once the fragment is no longer attached to an activity.
        if (getActivity() != null)
            ((VideoMakingActivity) getActivity()).setBackgroundMusic(fullpath, name);
    }

    // Clears the selection in the previously active tab before remembering the new one.
    @Override
    public void setSelectedTab(int position) {
        // Index 0 is looked up as the library page and any other index as the video page;
        // createFragment returns the kept instance.
        if (AppUtils.selectedSongTab == 0) {
            LibrarySongsFragment libraryPage = (LibrarySongsFragment) this.pagerAdapter.createFragment(AppUtils.selectedSongTab);
            if (libraryPage != null)
                libraryPage.clearAdapterSelection();
        } else {
            VideoAudioFragment videoPage = (VideoAudioFragment) this.pagerAdapter.createFragment(AppUtils.selectedSongTab);
            if (videoPage != null)
                videoPage.clearAdapterSelection();
        }
        AppUtils.selectedSongTab = position;
    }
}
