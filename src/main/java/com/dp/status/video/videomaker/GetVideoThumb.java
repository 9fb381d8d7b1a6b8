/*
 * Lets the user pick a frame of a video as a thumbnail. The video named by the "videoUrl" extra
 * loops in an ExoPlayer view, and the save button captures the current frame with FFmpeg into a
 * file in the app's files folder. onCreate prepares the output file and views, onResume builds and
 * prepares the player, and onPause releases it, so a player exists only while the activity is
 * resumed. Saving turns the playback position into an HH:MM:SS time, fills an FFmpeg command
 * template and runs it asynchronously. Success finishes with RESULT_OK, while cancel and back
 * finish with RESULT_CANCELED.
 */
package com.dp.status.video.videomaker;

import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_CANCEL;
import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.dp.status.video.AppUtils;
import com.dp.status.video.DpAndVideoStatusApp;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.util.ErrorMessageProvider;
import com.sky.editor.dpvideo.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GetVideoThumb extends AppCompatActivity implements View.OnClickListener,
        PlayerControlView.VisibilityListener {

    private static final String KEY_VIDEO_URL = "videoUrl";

    /**
     * Shared by the back dispatcher and the cancel button, so both end the activity the same way.
     */
    public OnBackPressedCallback backPressedCallback;

    private PlayerView playerView;
    private SimpleExoPlayer player;
    /**
     * Rebuilt from videoUrl whenever the player is created, and reset to an empty list on release.
     */
    private List<MediaItem> mediaItems;
    private ImageView cancelButton, saveButton;
    private DpAndVideoStatusApp app;
    private String videoUrl;
    /**
     * Output target for the extracted frame, created in onCreate and overwritten by the FFmpeg
     * run.
     */
    private File thumbFile;

    /**
     * Always holds exactly one item: the video at videoUrl.
     */
    private List<MediaItem> buildMediaItemList() {
        List<MediaItem> buildList = new ArrayList<>();
        buildList.add(createMediaItem(Uri.parse(videoUrl)));
        return buildList;
    }

    /**
     * Returns at once; onFfmpegFinished receives the same argument array when FFmpeg ends.
     */
    private void executeFfmpeg(final String[] command) {
        FFmpeg.executeAsync(command, (executionId, returnCode) -> {
            onFfmpegFinished(command, executionId, returnCode);
        });
    }

    private static MediaItem createMediaItem(Uri uri) {
        return new MediaItem.Builder().setUri(uri).build();
    }

    /**
     * The template is split into arguments before the placeholders are replaced, so a URL or path
     * containing spaces still stays one argument. The -ss option before -i seeks to the time,
     * -vframes 1 keeps one frame and -y overwrites the existing file. Tokens that match no
     * placeholder stay as written.
     */
    private void runThumbnailCommand(String videoUrl, final String time) {
        String toBeExecuted = "-ss time -i videoUrl -vframes 1 -q:v 5 -y thumb";
        String[] command = toBeExecuted.split("\\s+");
        String filePath = thumbFile.getAbsolutePath();

        for (int i = 0; i < command.length; i++) {
            switch (command[i]) {
                case "videoUrl":
                    command[i] = videoUrl;
                    break;
                case "time":
                    command[i] = time;
                    break;
                case "thumb":
                    command[i] = filePath;
                    break;
            }
        }

        executeFfmpeg(command);
    }

    private class PlayerEventListener implements Player.EventListener {
        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
        }

        @Override
        public void onPlaybackStateChanged(int state) {
        }
    }

    /**
     * Creates the player only when none exists, then loads the media list and prepares it.
     * REPEAT_MODE_ONE loops the video, and true in setAudioAttributes lets ExoPlayer manage audio
     * focus. Passing false to setMediaItems keeps the current position instead of resetting it.
     */
    private void preparePlayer() {
        if (player == null) {
            mediaItems = buildMediaItemList();
            if (mediaItems.isEmpty()) {
                return;
            }
            RenderersFactory renderersFactory = app.buildRenderersFactory(false);
            SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(getApplicationContext(), renderersFactory);
            player = builder.build();
            player.addListener(new PlayerEventListener());
            player.setAudioAttributes(AudioAttributes.DEFAULT, true);
            player.setRepeatMode(Player.REPEAT_MODE_ONE);
            playerView.setPlayer(player);
        }
        player.setMediaItems(mediaItems, false);
        player.prepare();
    }

    /**
     * On success the activity finishes with RESULT_OK. A cancelled run does nothing. Any other
     * return code shows the creation_failed toast and leaves the activity open.
     */
    private void onFfmpegFinished(String[] command, long executionId, int returnCode) {
        if (returnCode == RETURN_CODE_SUCCESS) {
            new StringBuilder()
                    .append("Finished command : ffmpeg ")
                    .append(Arrays.toString(command));
            finishWithResult();
        } else if (returnCode == RETURN_CODE_CANCEL) {
        } else {
            AppUtils.showToast(GetVideoThumb.this,
                    getString(R.string.creation_failed));
            String.format(
                    "Async command execution failed with returnCode=%d.", returnCode);
        }
    }

    /**
     * Turns playback failures into the text PlayerView shows. Only renderer errors caused by
     * decoder initialization get a specific message. Without codec info, the message reports a
     * failed decoder query, a missing secure decoder or a missing decoder for the mime type;
     * otherwise it names the codec that failed to start. All other errors use error_generic.
     */
    private class PlaybackErrorMessageProvider implements ErrorMessageProvider<ExoPlaybackException> {
        @Override
        public Pair<Integer, String> getErrorMessage(ExoPlaybackException e) {
            String errorString = getString(R.string.error_generic);
            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = e.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    // Special case for decoder initialization failures.
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException = (MediaCodecRenderer.DecoderInitializationException) cause;
                    MediaCodecInfo decoderInfo = decoderInitializationException.codecInfo;
                    if (decoderInfo == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString =
                                    getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString =
                                    getString(
                                            R.string.error_no_secure_decoder,
                                            decoderInitializationException.mimeType);
                        } else {
                            errorString =
                                    getString(
                                            R.string.error_no_decoder, decoderInitializationException.mimeType);
                        }
                    } else {
                        errorString =
                                getString(
                                        R.string.error_instantiating_decoder,
                                        decoderInitializationException.codecInfo.name);
                    }
                }
            }
            return Pair.create(0, errorString);
        }
    }

    /**
     * Does nothing when no player exists; afterwards preparePlayer builds a new player and a new
     * list.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
            mediaItems = Collections.emptyList();
        }
    }

    private void setThumbFile(File file) {
        thumbFile = file;
    }

    private void setVideoUrl(String url) {
        videoUrl = url;
    }

    private void finishWithResult() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Hours are not wrapped, minutes and seconds are taken modulo 60, and leftover milliseconds
     * are dropped. For example, 3,725,400 ms gives 1 h, 62 % 60 = 2 min and 3,725 % 60 = 5 s,
     * which formats as "01:02:05".
     */
    public void extractThumbnail(String videoUrl, long timeMs) {
        String timeToExtract = String.format(
                "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(timeMs),
                TimeUnit.MILLISECONDS.toMinutes(timeMs)
                        % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(timeMs)
                        % TimeUnit.MINUTES.toSeconds(1)
        );
        runThumbnailCommand(videoUrl, timeToExtract);
    }


    @Override
    public void onVisibilityChange(int visibility) {

    }

    @Override
    public void onClick(View v) {
        // Cancel goes through the back callback, so it returns RESULT_CANCELED just like the back
        // key.
        if (v.getId() == R.id.cancel) {
            backPressedCallback.handleOnBackPressed();
        } else if (v.getId() == R.id.img_save) {
            // Ignored while no player exists, such as between onPause and onResume.
            if (player != null) {
                extractThumbnail(videoUrl, player.getCurrentPosition());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.getvideothumb);
        // Null if the extra is missing; onResume then never builds a player, and saving is
        // ignored.
        setVideoUrl(getIntent().getStringExtra(KEY_VIDEO_URL));
        // If the file exists, it goes through FileUtils.forceDelete before being created again. IOExceptions
        // are only logged and the activity keeps this path.
        File file = new File((DpAndVideoStatusApp.getInstance().getFilesFolderPath()
                + File.separator) + AppUtils.thumbFileName);

        if (file.exists()) {
            try {
                org.apache.commons.io.FileUtils.forceDelete(file);
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setThumbFile(file);
        // The application object supplies the renderers factory that preparePlayer uses when
        // building the player.
        app = (DpAndVideoStatusApp) getApplication();
        cancelButton = findViewById(R.id.cancel);
        saveButton = findViewById(R.id.img_save);
        playerView = findViewById(R.id.player_view);
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        playerView.setErrorMessageProvider(new PlaybackErrorMessageProvider());
        playerView.requestFocus();
        // Enabled from the start, so it replaces the default back behaviour for the whole life of
        // the activity.
        backPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playerView != null) {
            playerView.onPause();
        }
        // The player is released on every pause and built again in the next onResume.
        releasePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoUrl != null) {
            preparePlayer();
        }
        if (playerView != null) {
            playerView.onResume();
        }
    }
}
