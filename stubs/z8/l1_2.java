// Stands in for ExoPlayer 2.13 Player (scrambled): the members a player view's controller calls, Player.Events and
// Player.EventListener (all no-op defaults).
package z8;

import java.util.List;

public interface l1_2 {
    /** addListener */
    void J(a_2 listener);

    /** getPlaybackState */
    int P();

    /** setPlayWhenReady */
    void o(boolean playWhenReady);

    /** seekTo */
    void b0(long positionMs);

    boolean getPlayWhenReady();

    long getCurrentPosition();

    long getDuration();

    class b_2 {
    }

    interface a_2 {
        default void A(l1_2 player, b_2 events) {}
        default void V(boolean enabled) {}
        default void P(boolean sleeping) {}
        default void J(boolean isLoading) {}
        default void Y(boolean isPlaying) {}
        default void h(boolean isLoading) {}
        default void l(x0_2 mediaItem, int reason) {}
        default void S(boolean playWhenReady, int reason) {}
        default void b(i1_2 parameters) {}
        default void n(int state) {}
        default void e(int reason) {}
        default void R(n_2 error) {}
        default void Q(boolean playWhenReady, int state) {}
        default void F(int reason) {}
        default void g(int repeatMode) {}
        default void K() {}
        default void t(boolean shuffle) {}
        default void j(List metadata) {}
        default void x(y1_2 timeline, int reason) {}
        default void U(y1_2 timeline, Object manifest, int reason) {}
        default void M(ba.t0_2 groups, na.l_2 selections) {}
    }
}
