// Stands in for ExoPlayer 2.13 PlayerControlView (scrambled); only its VisibilityListener (n_2) is used.
package com.google.android.exoplayer2.ui;

public class g_2 {

    public interface n_2 {
        void a(int visibility);
    }
}
