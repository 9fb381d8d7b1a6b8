// Stands in for ExoPlayer 2.13 StyledPlayerView: a FrameLayout around a plain surface view that
// draws no video. While the controller is in use (the default) it shows a plain one over the surface, as the real view
// does: a play/pause button and a seek bar bound to the player (position and duration read from it on the main
// looper; releasing the bar seeks).
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.util.ErrorMessageProvider;
import com.sky.editor.dpvideo.R;

public class StyledPlayerView extends FrameLayout {
    private final View surface;
    private final LinearLayout controller;
    private final ImageButton playPause;
    private final SeekBar progress;
    private final Runnable update = this::update;
    private Player player;
    private boolean useController = true, scrubbing;
    private StyledPlayerControlView.VisibilityListener visibilityListener;
    private PlayerControlView.VisibilityListener controlViewListener;

    public StyledPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surface = new View(context);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        controller = new LinearLayout(context);
        controller.setGravity(Gravity.CENTER_VERTICAL);
        controller.setVisibility(GONE);
        playPause = new ImageButton(context);
        playPause.setId(R.id.exo_play_pause);
        playPause.setBackground(null);
        playPause.setOnClickListener(v -> togglePlay());
        progress = new SeekBar(context);
        progress.setId(R.id.exo_progress);
        progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int value, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                scrubbing = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                scrubbing = false;
                if (player != null) player.seekTo(bar.getProgress());
                update();
            }
        });
        controller.addView(playPause);
        controller.addView(progress, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setPlayer(Player player) {
        this.player = player;
        if (player != null) {
            // This listener stays on a player after another replaces it, whereas the library
            // removes it; the identity check stops a replaced player from updating this view.
            player.addListener(new Player.EventListener() {
                @Override
                public void onPlaybackStateChanged(int state) {
                    if (StyledPlayerView.this.player == player) update();
                }
            });
        }
        showControllerIfUsed();
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
        if (useController) showControllerIfUsed();
        else hideController();
    }

    /**
     * Ignored; the library shows the provider's message when playback fails.
     */
    public void setErrorMessageProvider(ErrorMessageProvider<? super ExoPlaybackException> provider) {
    }

    public void setControllerVisibilityListener(StyledPlayerControlView.VisibilityListener listener) {
        visibilityListener = listener;
    }

    public void setControllerVisibilityListener(PlayerControlView.VisibilityListener listener) {
        controlViewListener = listener;
    }

    public View getVideoSurfaceView() {
        return surface;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void hideController() {
        setControllerVisibility(GONE);
    }

    private void showControllerIfUsed() {
        // Shown whenever a player is set and the controller is used; the library's controller also
        // toggles on touch and hides itself after a timeout.
        setControllerVisibility(useController && player != null ? VISIBLE : GONE);
    }

    private void setControllerVisibility(int visibility) {
        if (controller.getVisibility() != visibility) {
            controller.setVisibility(visibility);
            if (visibilityListener != null) visibilityListener.onVisibilityChange(visibility);
            if (controlViewListener != null) controlViewListener.onVisibilityChange(visibility);
        }
        update();
    }

    private void togglePlay() {
        if (player == null) return;
        // Unlike the library's controller, an IDLE player is not prepared before playing; only
        // ENDED first seeks to 0.
        if (!player.getPlayWhenReady() && player.getPlaybackState() == Player.STATE_ENDED) player.seekTo(0);
        player.setPlayWhenReady(!player.getPlayWhenReady());
        update();
    }

    /** Reads the player into the controller; again every 200 ms while it plays. */
    private void update() {
        removeCallbacks(update);
        if (player == null || controller.getVisibility() != VISIBLE) return;
        boolean playing = player.getPlayWhenReady() && player.getPlaybackState() == Player.STATE_READY;
        playPause.setImageResource(playing ? R.drawable.ic_pause_icon : R.drawable.ic_play_icon);
        playPause.setContentDescription(playing ? "Pause" : "Play");
        progress.setMax((int) player.getDuration());
        if (!scrubbing) progress.setProgress((int) player.getCurrentPosition());
        if (playing) postDelayed(update, 200);
    }
}
