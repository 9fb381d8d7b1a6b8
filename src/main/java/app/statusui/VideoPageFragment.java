package app.statusui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dp.status.video.DpAndVideoStatusApp;
import com.dp.status.video.model.VideoDownlodModel;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import java.util.Collections;

import z8.v1_2;
import z8.x0_2;

/**
 * One page of the status video pager: plays model's video in a loop while the page is resumed.
 * Like StatusImageViewer, the model is kept in a field set by newInstance.
 */
public class VideoPageFragment extends Fragment {
    private VideoDownlodModel model;
    private StyledPlayerView playerView;
    private v1_2 player;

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
        if (player == null) {
            player = new v1_2.b_2(requireContext(), DpAndVideoStatusApp.getInstance().buildRenderersFactory(false)).w();
            // Repeat mode 1 (one item) loops the status
            player.S(1);
            playerView.setPlayer(player);
        }
        player.Q0(Collections.singletonList(new x0_2.c_2().k(model.getDATA()).a()), false);
        player.a();
        player.o(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) player.o(false);
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.L0();
            player = null;
        }
        super.onDestroy();
    }
}
