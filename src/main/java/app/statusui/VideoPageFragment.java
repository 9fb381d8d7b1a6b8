/*
 * Plays one status video full-page in a StyledPlayerView with no controls, looping it while the
 * page is resumed. newInstance stores the model, onCreateView builds the view, and onResume
 * creates the player once and loads the model's DATA as its only item. onPause stops playback but
 * keeps the player, and onDestroy releases it. onResume must run after onCreateView, because the
 * first resume attaches the new player to playerView.
 */
package app.statusui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dp.status.video.DpAndVideoStatusApp;
import com.dp.status.video.model.VideoDownlodModel;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import java.util.Collections;

/**
 * One page of the status video pager: plays model's video in a loop while the page is resumed.
 * Like StatusImageViewer, the model is kept in a field set by newInstance.
 */
public class VideoPageFragment extends Fragment {
    private VideoDownlodModel model;
    private StyledPlayerView playerView;
    private SimpleExoPlayer player;

    public static VideoPageFragment newInstance(VideoDownlodModel videoDownlodModel) {
        VideoPageFragment fragment = new VideoPageFragment();
        fragment.model = videoDownlodModel;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        playerView = new StyledPlayerView(inflater.getContext(), null);
        playerView.setUseController(false);
        return playerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The player is created only on the first resume; later resumes reuse it, so setRepeatMode
        // and setPlayer run once per player.
        if (player == null) {
            player = new SimpleExoPlayer.Builder(requireContext(), DpAndVideoStatusApp.getInstance().buildRenderersFactory(false)).build();
            // Repeat mode 1 (one item) loops the status
            player.setRepeatMode(Player.REPEAT_MODE_ONE);
            playerView.setPlayer(player);
        }
        // Passing false for resetPosition asks the player to keep its current item index and
        // position rather than jump to the start, then prepare and play.
        player.setMediaItems(Collections.singletonList(new MediaItem.Builder().setUri(model.getDATA()).build()), false);
        player.prepare();
        player.setPlayWhenReady(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // This only pauses: the player and its loaded item stay for the next onResume.
        if (player != null) player.setPlayWhenReady(false);
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
            // The field is cleared so that a later onResume on the same instance builds a new
            // player instead of using a released one.
            player = null;
        }
        super.onDestroy();
    }
}
