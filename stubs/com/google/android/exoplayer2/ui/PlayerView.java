// Stands in for ExoPlayer 2.13 PlayerView: the same plain FrameLayout as the StyledPlayerView stand-in.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A StyledPlayerView here; unrelated in the library.
 */
public class PlayerView extends StyledPlayerView {
    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
