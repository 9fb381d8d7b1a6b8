// Stands in for ExoPlayer 2.13 StyledPlayerControlView; only its VisibilityListener is used.
package com.google.android.exoplayer2.ui;

public class StyledPlayerControlView {

    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }
}
