// Stands in for ExoPlayer 2.13 PlayerControlView; only its VisibilityListener is used.
package com.google.android.exoplayer2.ui;

public class PlayerControlView {

    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }
}
