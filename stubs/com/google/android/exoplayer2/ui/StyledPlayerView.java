// Stands in for ExoPlayer 2.13 StyledPlayerView (scrambled members): a FrameLayout around a plain surface view;
// it draws no video and shows no controller, so the player, provider and listeners it is given are not used.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class StyledPlayerView extends FrameLayout {
    private final View surface;

    public StyledPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surface = new View(context);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPlayer(z8.l1_2 player) {
    }

    public void setUseController(boolean useController) {
    }

    public void setErrorMessageProvider(sa.j_2<? super z8.n_2> provider) {
    }

    public void setControllerVisibilityListener(StyledPlayerControlView.VisibilityListener listener) {
    }

    public void setControllerVisibilityListener(g_2.n_2 listener) {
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
    }
}
