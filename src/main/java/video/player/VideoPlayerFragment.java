package video.player;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.f_2;

import b9.d_2;

import ba.t0_2;

import com.dp.status.video.DpAndVideoStatusApp;
import com.dp.status.video.model.VideoDownlodModel;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.ui.g_2;
import com.sky.editor.dpvideo.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.List;

import r9.t_2;

import z8.i1_2;
import z8.k1_2;
import z8.l1_2;
import z8.t1_2;
import z8.v1_2;
import z8.x0_2;
import z8.y1_2;

public class VideoPlayerFragment extends f_2 implements View.OnClickListener, g_2.n_2 {

    private Uri videoUri;
    private VideoDownlodModel model;
    private DpAndVideoStatusApp app;

    private List<x0_2> mediaItems;
    private v1_2 player;

    private StyledPlayerView playerView;
    private ImageView playPauseIcon;
    private SmoothProgressBar progressBar;
    private TextView failedText;

    private String shareTarget = "";

    private boolean controlsVisible = true;

    @Override
    public void H0(Bundle savedInstanceState)
    {
        super.H0(savedInstanceState);
    }

    @Override
    public View L0(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View viewRoot = inflater.inflate(R.layout.download_player_video, container,false);
        app=(DpAndVideoStatusApp)J1().getApplication();

        // The model is assigned only through newInstance, so an instance made any other way
        // reaches this line with a null model and throws NullPointerException.
        videoUri= model.getDATA();

        viewRoot.findViewById(R.id.img_whatspp).setOnClickListener(this);
        viewRoot.findViewById(R.id.img_facebook).setOnClickListener(this);
        viewRoot.findViewById(R.id.img_instagram).setOnClickListener(this);
        viewRoot.findViewById(R.id.img_share).setOnClickListener(this);

        failedText =viewRoot.findViewById(R.id.txt_failedvideo);
        playPauseIcon=viewRoot.findViewById(R.id.img_playpause);
        playerView=viewRoot.findViewById(R.id.player_view);
        progressBar =viewRoot.findViewById(R.id.smooth_progress);

        playerView.setControllerVisibilityListener(this);
        playerView.setUseController(false);
        playerView.setErrorMessageProvider(new ErrorMessageProvider());
        playerView.requestFocus();

        return viewRoot;
    }
    @Override
    public void d1(Bundle outState) {
        super.d1(outState);
        // Clearing after the super call also drops whatever the superclass wrote, so nothing from
        // this fragment survives in the saved Bundle.
        outState.clear();
    }

    @Override
    public void c1()
    {
        super.c1();
        // Every resume builds or reloads the player; the teardown paths release it, so one resume
        // and one release always pair up.
        initializePlayer();
        if(playerView!=null)
            playerView.C();
    }

    @Override
    public void X0() {
        super.X0();
        if(playerView!=null) playerView.B();
        releasePlayer();
    }

    @Override
    public void M0() {
        // Here the player is released before the super call, while the other teardown releases it
        // after; both are harmless on repeat because releasePlayer nulls the field.
        if (playerView != null) playerView.B();
        releasePlayer();
        super.M0();
    }

    /**
     * Each button both stores the target and shares at once; the stored target stays until the
     * next tap.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.img_whatspp) {
            setShareTarget("com.whatsapp");
        } else if (id == R.id.img_facebook) {
            setShareTarget("com.facebook.katana");
        } else if (id == R.id.img_instagram) {
            setShareTarget("com.instagram.android");
        } else if (id == R.id.img_share) {
            setShareTarget("share");
        }
    }

    private void shareVideo() {
        // Only the four strings set by onClick match a case; the initial empty value matches none
        // and shares nothing. Every case turns any exception into the app_not_fount toast.
        switch (shareTarget) {
            case "com.whatsapp":
                try {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("video/3gp");
                    sendIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                    // Only the WhatsApp intent carries text: share_messgae followed by the remote
                    // config value under "ShortLink".
                    sendIntent.putExtra(Intent.EXTRA_TEXT,
                            c0().getString(R.string.share_messgae) + DpAndVideoStatusApp.remoteConfig.q("ShortLink"));
                    sendIntent.setPackage("com.whatsapp");
                    Z1(sendIntent);
                } catch (Exception e) {
                    com.dp.status.video.AppUtils.showToast(J1(), j0(R.string.app_not_fount));
                }
                break;

            case "com.facebook.katana":
                try {
                    Intent sendIntent = new Intent("android.intent.action.SEND");
                    sendIntent.setType("video/3gp");
                    sendIntent.putExtra("android.intent.extra.STREAM", videoUri);
                    sendIntent.setPackage("com.facebook.katana");
                    Z1(sendIntent);
                } catch (Exception e) {
                    com.dp.status.video.AppUtils.showToast(J1(), j0(R.string.app_not_fount));
                }
                break;

            case "com.instagram.android":
                try {
                    Intent intentShare = new Intent("android.intent.action.SEND");
                    intentShare.setType("video/3gp");
                    intentShare.putExtra("android.intent.extra.STREAM", videoUri);
                    intentShare.setPackage("com.instagram.android");
                    Z1(intentShare);
                } catch (Exception e) {
                    com.dp.status.video.AppUtils.showToast(J1(), j0(R.string.app_not_fount));
                }
                break;

            case "share":
                try {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("video/3gp");
                    sendIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                    // The generic option sets no package and wraps the intent in a chooser, so any
                    // app that accepts the type can receive it.
                    Intent shareIntent = Intent.createChooser(sendIntent, "Share Video");
                    Z1(shareIntent);
                } catch (Exception e) {
                    com.dp.status.video.AppUtils.showToast(J1(), j0(R.string.app_not_fount));
                }
                break;
        }
    }
    // Player Initialization

    private void initializePlayer() {
        // The player is built only once, while it is null; the two calls after this block run on
        // every call, so each resume reloads the media list into the existing player.
        if (player == null) {
            // The bar stays visible until the listener sees state 3 or an error.
            progressBar.setVisibility(View.VISIBLE);
            mediaItems = buildMediaItems();
            if (mediaItems.isEmpty()) {
                return;
            }
            t1_2 renderersFactory = app.buildRenderersFactory(false);
            player = new v1_2.b_2(J1(), renderersFactory).w();
            player.J(new PlayerEventListener());
            player.P0(d_2.f, true);
            player.o(true);
            player.S(1);
            playerView.setPlayer(player);
            // The surface view may be null, and in that case taps on the video do not toggle
            // anything.
            if (playerView.getVideoSurfaceView() != null) {
                playerView.getVideoSurfaceView().setOnClickListener(this::toggleControls);
            }
        }
        player.Q0(mediaItems, false);
        player.a();
    }


    private List<x0_2> buildMediaItems() {
        // Assigns the field as well as returning the list, and the caller stores the same list
        // again.
        mediaItems = new ArrayList<>();
        x0_2 mediaItem = buildMediaItem(videoUri);
        mediaItems.add(mediaItem);
        return mediaItems;
    }

    private static x0_2 buildMediaItem(Uri uri) {
        x0_2.c_2 builder = new x0_2.c_2().k(uri);
        return builder.a();
    }

    private static boolean isSourceError(z8.n_2 e) {
        if (e.a != 0) {
            return false;
        }
        Throwable cause = e.h();
        while (cause != null) {
            cause = cause.getCause();
        }
        return false;
    }

    private void releasePlayer() {
        if (player != null) {
            player.L0();
            player = null;
        }
    }

    /**
     * controlsVisible flips on each tap: the icon is shown when it becomes false and hidden when
     * it becomes true. Taps do nothing while no player exists.
     */
    private void toggleControls(View view) {
        if (player != null) {
            if (controlsVisible) {
                playPauseIcon.setVisibility(View.VISIBLE);
                player.o(false);
                controlsVisible = false;
            } else {
                controlsVisible = true;
                player.o(true);
                playPauseIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void a(int visibility) {
        // Not used
    }

    private class ErrorMessageProvider implements sa.j_2<z8.n_2> {
        @Override
        public Pair<Integer, String> a(z8.n_2 e) {
            String message = j0(R.string.error_generic);
            // Only a code of 1 with this decoder exception gets a specific message; every other
            // error shows error_generic.
            if (e.a == 1) {
                Exception cause = e.g();
                if (cause instanceof r9.m_2.a_2) {
                    r9.m_2.a_2 decoderInitializationException =
                            (r9.m_2.a_2) cause;
                    if (decoderInitializationException.c == null) {
                        if (decoderInitializationException.getCause() instanceof t_2.c_2) {
                            message = j0(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.b) {
                            message =
                                    k0(
                                            R.string.error_no_secure_decoder, decoderInitializationException.a);
                        } else {
                            message = k0(R.string.error_no_decoder, decoderInitializationException.a);
                        }
                    } else {
                        message =
                                k0(
                                        R.string.error_instantiating_decoder,
                                        decoderInitializationException.c.a);
                    }
                }
            }
            // The first value is always 0, whatever message was chosen.
            return Pair.create(0, message);
        }
    }


    private class PlayerEventListener implements l1_2.a_2 {

        @Override
        public void R(z8.n_2 error) {
            // Nothing in this class hides the failure text again once an error has been shown.
            progressBar.setVisibility(View.INVISIBLE);
            failedText.setVisibility(View.VISIBLE);
            if (isSourceError(error)) {
                initializePlayer();
            }
        }

        @Override
        public void n(int playbackState) {
            // Only state 3 hides the icon and the progress bar; other states leave them as they
            // are.
            if (playbackState == 3) {
                playPauseIcon.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void M(t0_2 trackGroups, na.l_2 trackSelections) {
            // Not handled
        }

        /**
         * The remaining overrides only forward their own arguments to k1_2.
         */
        @Override
        public void A(l1_2 player, l1_2.b_2 events) {
            k1_2.a(this, player, events);
        }

        @Override
        public void U(y1_2 timeline, Object manifest, int reason) {
            k1_2.t(this, timeline, manifest, reason);
        }

        @Override
        public void S(boolean playWhenReady, int reason) {
            k1_2.h(this, playWhenReady, reason);
        }

        @Override
        public void x(y1_2 timeline, int reason) {
            k1_2.s(this, timeline, reason);
        }

        @Override
        public void j(List metadata) {
            k1_2.r(this, metadata);
        }

        @Override
        public void b(i1_2 error) {
            k1_2.i(this, error);
        }

        @Override
        public void g(int repeatMode) {
            k1_2.o(this, repeatMode);
        }

        @Override
        public void V(boolean shuffleModeEnabled) {
            k1_2.b(this, shuffleModeEnabled);
        }

        @Override
        public void Y(boolean isLoading) {
            k1_2.e(this, isLoading);
        }

        @Override
        public void P(boolean isPlaying) {
            k1_2.c(this, isPlaying);
        }

        @Override
        public void K() {
            k1_2.p(this);
        }

        @Override
        public void h(boolean isPlaying) {
            k1_2.f(this, isPlaying);
        }

        @Override
        public void t(boolean isPlaying) {
            k1_2.q(this, isPlaying);
        }

        @Override
        public void e(int state) {
            k1_2.k(this, state);
        }

        @Override
        public void F(int state) {
            k1_2.n(this, state);
        }

        @Override
        public void l(x0_2 mediaItem, int reason) {
            k1_2.g(this, mediaItem, reason);
        }

        @Override
        public void J(boolean playWhenReady) {
            k1_2.d(this, playWhenReady);
        }

        @Override
        public void Q(boolean playWhenReady, int playbackState) {
            k1_2.m(this, playWhenReady, playbackState);
        }
    }

    // Factory & Setter Methods
    public static VideoPlayerFragment newInstance(VideoDownlodModel model) {
        VideoPlayerFragment fragment = new VideoPlayerFragment();
        fragment.setModel(model);
        return fragment;
    }

    private void setModel(VideoDownlodModel model) {
        this.model = model;
    }

    private void setShareTarget(String target) {
        shareTarget = target;
        shareVideo();
    }
}
