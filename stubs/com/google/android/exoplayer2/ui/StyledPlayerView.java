// Stands in for ExoPlayer 2.13 StyledPlayerView (scrambled members): a FrameLayout around a plain surface view that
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

import com.sky.editor.dpvideo.R;

public class StyledPlayerView extends FrameLayout {
    private final View surface;
    private final LinearLayout controller;
    private final ImageButton playPause;
    private final SeekBar progress;
    private final Runnable update = this::update;
    private z8.l1_2 player;
    private boolean useController = true, scrubbing;
    private StyledPlayerControlView.VisibilityListener visibilityListener;
    private g_2.n_2 controlViewListener;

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
                if (player != null) player.b0(bar.getProgress());
                update();
            }
        });
        controller.addView(playPause);
        controller.addView(progress, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setPlayer(z8.l1_2 player) {
        this.player = player;
        if (player != null) {
            player.J(new z8.l1_2.a_2() {
                @Override
                public void n(int state) {
                    if (StyledPlayerView.this.player == player) update();
                }
            });
        }
        showControllerIfUsed();
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
        if (useController) showControllerIfUsed();
        else w();
    }

    public void setErrorMessageProvider(sa.j_2<? super z8.n_2> provider) {
    }

    public void setControllerVisibilityListener(StyledPlayerControlView.VisibilityListener listener) {
        visibilityListener = listener;
    }

    public void setControllerVisibilityListener(g_2.n_2 listener) {
        controlViewListener = listener;
    }

    public View getVideoSurfaceView() {
        return surface;
    }

    /** onPause */
    public void B() {
    }

    /** onResume */
    public void C() {
    }

    /** hideController */
    public void w() {
        setControllerVisibility(GONE);
    }

    private void showControllerIfUsed() {
        setControllerVisibility(useController && player != null ? VISIBLE : GONE);
    }

    private void setControllerVisibility(int visibility) {
        if (controller.getVisibility() != visibility) {
            controller.setVisibility(visibility);
            if (visibilityListener != null) visibilityListener.onVisibilityChange(visibility);
            if (controlViewListener != null) controlViewListener.a(visibility);
        }
        update();
    }

    private void togglePlay() {
        if (player == null) return;
        if (!player.getPlayWhenReady() && player.P() == 4) player.b0(0);
        player.o(!player.getPlayWhenReady());
        update();
    }

    /** Reads the player into the controller; again every 200 ms while it plays. */
    private void update() {
        removeCallbacks(update);
        if (player == null || controller.getVisibility() != VISIBLE) return;
        boolean playing = player.getPlayWhenReady() && player.P() == 3;
        playPause.setImageResource(playing ? R.drawable.ic_pause_icon : R.drawable.ic_play_icon);
        playPause.setContentDescription(playing ? "Pause" : "Play");
        progress.setMax((int) player.getDuration());
        if (!scrubbing) progress.setProgress((int) player.getCurrentPosition());
        if (playing) postDelayed(update, 200);
    }
}
