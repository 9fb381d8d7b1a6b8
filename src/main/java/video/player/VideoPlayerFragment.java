/*
 * Shows one downloaded video in a looping ExoPlayer view and offers buttons that send the video's
 * Uri to a chosen app or to the system chooser. The model must be handed in through newInstance
 * before the view is built, because onCreateView reads the Uri from it. The player lives between
 * onResume and onPause: resume builds it if absent and prepares the single media item, while pause
 * and destroy release it and null the field so the next resume starts fresh. Tapping the video
 * surface flips between paused and playing, and the inner listener hides the progress bar once
 * playback is ready and shows failure text on a player error.
 */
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

import androidx.fragment.app.Fragment;

import com.dp.status.video.DpAndVideoStatusApp;
import com.dp.status.video.model.VideoDownlodModel;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.sky.editor.dpvideo.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayerFragment extends Fragment implements View.OnClickListener, PlayerControlView.VisibilityListener {

    private Uri videoUri;
    /**
     * Set only through newInstance and read in onCreateView; it is not written to the saved state,
     * so a fragment created any other way has no model when its view is built.
     */
    private VideoDownlodModel model;
    private DpAndVideoStatusApp app;

    private List<MediaItem> mediaItems;
    private SimpleExoPlayer player;

    private StyledPlayerView playerView;
    private ImageView playPauseIcon;
    private SmoothProgressBar progressBar;
    private TextView failedText;

    /**
     * Holds the last tapped share choice; the initial empty value matches no case in shareVideo,
     * so nothing is sent until a button is tapped.
     */
    private String shareTarget = "";

    /**
     * True while playback is requested; each tap on the video surface flips it and the
     * play-when-ready flag together.
     */
    private boolean controlsVisible = true;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View viewRoot = inflater.inflate(R.layout.download_player_video, container,false);
        app=(DpAndVideoStatusApp)requireActivity().getApplication();

        // Read once per view creation and used both as the player's media source and as the shared
        // stream.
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
        // The built-in controller is turned off; pause and resume come from tapping the surface in
        // toggleControls instead.
        playerView.setUseController(false);
        // Used by the view to turn player errors into text; see ErrorMessageProvider below.
        playerView.setErrorMessageProvider(new ErrorMessageProvider());
        playerView.requestFocus();

        return viewRoot;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Empties the bundle after the superclass has written to it, so nothing put in it for this
        // fragment is kept.
        outState.clear();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume because onPause releases the player; initializePlayer builds a new
        // one when the field is null.
        initializePlayer();
        if(playerView!=null)
            playerView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(playerView!=null) playerView.onPause();
        // Releasing here frees the decoder and sets player to null, which is what makes the next
        // onResume rebuild it.
        releasePlayer();
    }

    @Override
    public void onDestroy() {
        if (playerView != null) playerView.onPause();
        // releasePlayer checks for null, so calling it again after onPause has already released
        // the player does nothing.
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Each button stores its target and shares at once through setShareTarget; ids not listed
        // here are ignored.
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
        // Matches exact strings only; the package names double as the values passed to setPackage.
        switch (shareTarget) {
            case "com.whatsapp":
                try {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    // The same MIME type is sent in every branch, whatever the file's real format.
                    sendIntent.setType("video/3gp");
                    sendIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                    sendIntent.putExtra(Intent.EXTRA_TEXT,
                            getResources().getString(R.string.share_messgae) + DpAndVideoStatusApp.remoteConfig.getString("ShortLink"));
                    sendIntent.setPackage("com.whatsapp");
                    // setPackage limits the intent to that one app; if it is not installed,
                    // startActivity throws ActivityNotFoundException, which the catch turns into a
                    // toast, as in the other branches.
                    startActivity(sendIntent);
                } catch (Exception e) {
                    com.dp.status.video.AppUtils.showToast(requireActivity(), getString(R.string.app_not_fount));
                }
                break;

            case "com.facebook.katana":
                try {
                    Intent sendIntent = new Intent("android.intent.action.SEND");
                    sendIntent.setType("video/3gp");
                    sendIntent.putExtra("android.intent.extra.STREAM", videoUri);
                    sendIntent.setPackage("com.facebook.katana");
                    startActivity(sendIntent);
                } catch (Exception e) {
                    com.dp.status.video.AppUtils.showToast(requireActivity(), getString(R.string.app_not_fount));
                }
                break;

            case "com.instagram.android":
                try {
                    Intent intentShare = new Intent("android.intent.action.SEND");
                    intentShare.setType("video/3gp");
                    intentShare.putExtra("android.intent.extra.STREAM", videoUri);
                    intentShare.setPackage("com.instagram.android");
                    startActivity(intentShare);
                } catch (Exception e) {
                    com.dp.status.video.AppUtils.showToast(requireActivity(), getString(R.string.app_not_fount));
                }
                break;

            case "share":
                try {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("video/3gp");
                    sendIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                    // The chooser lets the user pick any app that accepts the send intent, so no
                    // package is set here.
                    Intent shareIntent = Intent.createChooser(sendIntent, "Share Video");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    com.dp.status.video.AppUtils.showToast(requireActivity(), getString(R.string.app_not_fount));
                }
                break;
        }
    }
    // Player Initialization

    private void initializePlayer() {
        // A live player is reused: only its media items are reset and it is prepared again.
        if (player == null) {
            // Stays visible until onPlaybackStateChanged sees STATE_READY or onPlayerError hides
            // it.
            progressBar.setVisibility(View.VISIBLE);
            mediaItems = buildMediaItems();
            if (mediaItems.isEmpty()) {
                return;
            }
            RenderersFactory renderersFactory = app.buildRenderersFactory(false);
            player = new SimpleExoPlayer.Builder(requireActivity(), renderersFactory).build();
            player.addListener(new PlayerEventListener());
            // Passing true lets the player request and give up audio focus on its own.
            player.setAudioAttributes(AudioAttributes.DEFAULT, true);
            // Playback starts as soon as enough is buffered, without a tap.
            player.setPlayWhenReady(true);
            // The single item loops without end.
            player.setRepeatMode(Player.REPEAT_MODE_ONE);
            playerView.setPlayer(player);
            // The view can lack a surface view depending on its surface type, hence the check
            // before attaching the tap handler.
            if (playerView.getVideoSurfaceView() != null) {
                playerView.getVideoSurfaceView().setOnClickListener(this::toggleControls);
            }
        }
        // false keeps the current position rather than resetting it to the start; a fresh player
        // simply begins at the default position.
        player.setMediaItems(mediaItems, false);
        // Begins loading; the player moves through buffering to STATE_READY, which the listener
        // uses to hide the progress bar.
        player.prepare();
    }


    private List<MediaItem> buildMediaItems() {
        // Replaces the field with a new single-item list and returns that same list, so the
        // caller's assignment stores it again.
        mediaItems = new ArrayList<>();
        MediaItem mediaItem = buildMediaItem(videoUri);
        mediaItems.add(mediaItem);
        return mediaItems;
    }

    private static MediaItem buildMediaItem(Uri uri) {
        MediaItem.Builder builder = new MediaItem.Builder().setUri(uri);
        return builder.build();
    }

    private static boolean isSourceError(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            cause = cause.getCause();
        }
        return false;
    }

    private void releasePlayer() {
        if (player != null) {
            // Setting the field to null after release is required: initializePlayer only builds a
            // new player when it finds null.
            player.release();
            player = null;
        }
    }

    private void toggleControls(View view) {
        if (player != null) {
            // A first tap with controlsVisible true pauses and shows the play icon; the next tap
            // resumes and hides it. Taps while no player exists are ignored.
            if (controlsVisible) {
                playPauseIcon.setVisibility(View.VISIBLE);
                player.setPlayWhenReady(false);
                controlsVisible = false;
            } else {
                controlsVisible = true;
                player.setPlayWhenReady(true);
                playPauseIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onVisibilityChange(int visibility) {
        // Not used
    }

    /**
     * Maps decoder setup failures during rendering to specific strings and every other error to
     * the generic message.
     */
    private class ErrorMessageProvider implements com.google.android.exoplayer2.util.ErrorMessageProvider<ExoPlaybackException> {
        @Override
        public Pair<Integer, String> getErrorMessage(ExoPlaybackException e) {
            String message = getString(R.string.error_generic);
            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = e.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                            (MediaCodecRenderer.DecoderInitializationException) cause;
                    // A null codecInfo means no decoder was chosen: either querying decoders
                    // failed, a secure decoder was needed for the MIME type, or none exists for
                    // it.
                    if (decoderInitializationException.codecInfo == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            message = getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            message =
                                    getString(
                                            R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                        } else {
                            message = getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                        }
                    } else {
                        // A decoder was found but could not be created, so its name goes into the
                        // message.
                        message =
                                getString(
                                        R.string.error_instantiating_decoder,
                                        decoderInitializationException.codecInfo.name);
                    }
                }
            }
            // The first element of the pair is the error code; 0 is returned in every case.
            return Pair.create(0, message);
        }
    }


    private class PlayerEventListener implements Player.EventListener {

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Loading has stopped, so the progress bar is hidden and the failure text shown.
            progressBar.setVisibility(View.INVISIBLE);
            failedText.setVisibility(View.VISIBLE);
            if (isSourceError(error)) {
                initializePlayer();
            }
        }

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            // Only READY is handled; buffering, idle and ended leave the icon and progress bar as
            // they are.
            if (playbackState == Player.STATE_READY) {
                playPauseIcon.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // Not handled
        }

        /**
         * The remaining overrides only hand their own arguments to the listener's defaults.
         */
        @Override
        public void onEvents(Player player, Player.Events events) {
            Player.EventListener.super.onEvents(player, events);
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            Player.EventListener.super.onTimelineChanged(timeline, manifest, reason);
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            Player.EventListener.super.onPlayWhenReadyChanged(playWhenReady, reason);
        }

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
            Player.EventListener.super.onTimelineChanged(timeline, reason);
        }

        @Override
        public void onStaticMetadataChanged(List metadata) {
            Player.EventListener.super.onStaticMetadataChanged(metadata);
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters error) {
            Player.EventListener.super.onPlaybackParametersChanged(error);
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            Player.EventListener.super.onRepeatModeChanged(repeatMode);
        }

        @Override
        public void onExperimentalOffloadSchedulingEnabledChanged(boolean shuffleModeEnabled) {
            Player.EventListener.super.onExperimentalOffloadSchedulingEnabledChanged(shuffleModeEnabled);
        }

        @Override
        public void onIsPlayingChanged(boolean isLoading) {
            Player.EventListener.super.onIsPlayingChanged(isLoading);
        }

        @Override
        public void onExperimentalSleepingForOffloadChanged(boolean isPlaying) {
            Player.EventListener.super.onExperimentalSleepingForOffloadChanged(isPlaying);
        }

        @Override
        public void onSeekProcessed() {
            Player.EventListener.super.onSeekProcessed();
        }

        @Override
        public void onLoadingChanged(boolean isPlaying) {
            Player.EventListener.super.onLoadingChanged(isPlaying);
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean isPlaying) {
            Player.EventListener.super.onShuffleModeEnabledChanged(isPlaying);
        }

        @Override
        public void onPlaybackSuppressionReasonChanged(int state) {
            Player.EventListener.super.onPlaybackSuppressionReasonChanged(state);
        }

        @Override
        public void onPositionDiscontinuity(int state) {
            Player.EventListener.super.onPositionDiscontinuity(state);
        }

        @Override
        public void onMediaItemTransition(MediaItem mediaItem, int reason) {
            Player.EventListener.super.onMediaItemTransition(mediaItem, reason);
        }

        @Override
        public void onIsLoadingChanged(boolean playWhenReady) {
            Player.EventListener.super.onIsLoadingChanged(playWhenReady);
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Player.EventListener.super.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    // Factory & Setter Methods
    public static VideoPlayerFragment newInstance(VideoDownlodModel model) {
        // Uses the no-argument constructor the framework requires and passes the model through the
        // private setter.
        VideoPlayerFragment fragment = new VideoPlayerFragment();
        fragment.setModel(model);
        return fragment;
    }

    private void setModel(VideoDownlodModel model) {
        this.model = model;
    }

    private void setShareTarget(String target) {
        shareTarget = target;
        // Sharing happens right away on each tap, using the target just stored.
        shareVideo();
    }
}
