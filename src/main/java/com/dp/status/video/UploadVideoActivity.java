/*
 * Plays one downloaded video in a loop and lets the user share it to another app or post it
 * through a bottom sheet. onCreate reads the current download from AppUtils.currentDownload. It
 * keeps a content URI on Android Q and above, or a File below Q, and later steps branch on that
 * same SDK check to pick one. preparePlayer builds one ExoPlayer; the activity lifecycle pauses
 * and resumes it, and a tap on the video surface toggles it. Posting needs a video outside the app
 * folder (copied into the upload folder on Q) and a logged-in user; if the user is not logged in,
 * login is launched and its OK result reopens the sheet. The thumbnail and login screens report
 * back through launchers registered in onCreate.
 */
package com.dp.status.video;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ads.BannerAdLoader;

import com.dp.status.video.login.LoginFragment;
import com.dp.status.video.model.VideoDownlodModel;
import com.dp.status.video.videomaker.GetVideoThumb;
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
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.util.ErrorMessageProvider;
import com.sky.editor.dpvideo.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.search.PostVideoFragment2;

import prefs.DevicePrefs;

public class UploadVideoActivity extends AppCompatActivity implements View.OnClickListener {

    private DpAndVideoStatusApp app;
    private PostVideoFragment2 postSheet;
    /**
     * Only one of videoUri and videoFile is set, chosen by the SDK check in onCreate: the URI on Q
     * and above, the file below it.
     */
    private Uri videoUri;
    private File videoFile;

    /**
     * Holds the package name of the chosen share app, or "share" for the system chooser; onClick
     * sets it and shareToApp reads it, and the empty default matches no case there.
     */
    private String shareTarget = "";
    private StyledPlayerView playerView;
    private SimpleExoPlayer player;
    private List<MediaItem> mediaItems;
    private ImageView pauseIcon;
    private boolean isPlaying = true;
    /**
     * Path handed to the post sheet; the post button sets it, and the thumbnail and login results
     * reuse whatever value it last held.
     */
    private String uploadPath = "";
    private ActivityResultLauncher<Intent> thumbLauncher;
    private ActivityResultLauncher<Intent> loginLauncher;
    private VideoDownlodModel videoModel;
    /**
     * dismissPostSheet and the toolbar home button also call this callback, so all three exits end
     * the screen through finish.
     */
    public OnBackPressedCallback backCallback;
    private FrameLayout adContainer;
    private TextView failedText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_activity);

        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");

            app = (DpAndVideoStatusApp) getApplication();
            // Depends on a download chosen before this screen opened; if it is null, the getter
            // call throws and the catch below shows the toast, leaving the rest of setup undone.
            videoModel = AppUtils.currentDownload;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                videoUri = videoModel.getDATA();
            } else {
                videoFile = videoModel.getFilePath();
            }

            adContainer = findViewById(R.id.ll_adview);

            ImageView imgWhatsapp = findViewById(R.id.img_whatspp);
            ImageView imgInstagram = findViewById(R.id.img_instagram);
            ImageView imgFacebook = findViewById(R.id.img_facebook);
            TextView btPost = findViewById(R.id.bt_post_video);
            ImageView imgShare = findViewById(R.id.img_share);

            imgWhatsapp.setOnClickListener(this);
            imgInstagram.setOnClickListener(this);
            imgFacebook.setOnClickListener(this);
            imgShare.setOnClickListener(this);

            btPost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // On Q the URI string is checked, so a video already in the app folder is
                        // refused; any other video is copied first, so the sheet gets a file path
                        // rather than a content URI.
                        if (videoUri.toString().contains(AppUtils.appFolderPath)) {
                            AppUtils.showToast(UploadVideoActivity.this, getString(R.string.youcantupload));
                        } else {
                            uploadPath = copyToAppStorage();
                            // A failed copy returns null, and then the sheet simply does not open
                            // and no message is shown.
                            if (uploadPath != null) {
                                showPostSheet(false);
                            }
                        }
                    } else {
                        if (videoFile.getPath().contains(AppUtils.appFolderPath)) {
                            AppUtils.showToast(UploadVideoActivity.this, getString(R.string.youcantupload));
                        } else {
                            // Below Q the original file path is posted as is, with no copy.
                            uploadPath = videoFile.getPath();
                            showPostSheet(false);
                        }
                    }
                }
            });


            failedText = findViewById(R.id.txt_failedvideo);
            pauseIcon = findViewById(R.id.img_playpause);
            playerView = findViewById(R.id.player_view);
            // Built-in controls are off, so a tap on the video surface, wired in preparePlayer, is
            // the only play/pause control.
            playerView.setUseController(false);
            playerView.setErrorMessageProvider(new PlaybackErrorMessageProvider());
            playerView.requestFocus();
            // preparePlayer needs app and playerView, so it must run after both are assigned
            // above.
            preparePlayer();

            // Launchers must be registered while the activity is being created, before it starts,
            // which is why they are set up here rather than when first launched.
            thumbLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onThumbResult);
            loginLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onLoginResult);

            if (!DpAndVideoStatusApp.adsDisabled) {
                showBanner();
            }

        } catch (NullPointerException e) {
            // Any setup failure, such as a missing download or action bar, leads to this same
            // toast; the screen stays open with whatever part of setup already ran.
            AppUtils.showToast(this, getString(R.string.internetmesage));
            e.printStackTrace();
        } catch (Exception e) {
            AppUtils.showToast(this, getString(R.string.internetmesage));
            e.printStackTrace();
        }
        // Registered outside the try, so back still closes the screen even when setup failed.
        backCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
              finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, backCallback);
    }

    // Copies the selected video into the app's own folder and returns the new path, or null on failure.
    private String copyToAppStorage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The name comes from the current time in milliseconds; a time of 1234 gives
            // "mp4_1234.mp4".
            String fileName = "mp4_" + System.currentTimeMillis() + ".mp4";
            File destination = new File(DpAndVideoStatusApp.getInstance().getUploadFolderPath() + File.separator + fileName);
            try {
                // If this fails, the FileOutputStream below still tries to create the file, and
                // that failure is caught by the second try.
                destination.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                ParcelFileDescriptor src = getContentResolver().openFileDescriptor(videoUri, "r");
                FileInputStream fis = new FileInputStream(src.getFileDescriptor());
                FileOutputStream fos = new FileOutputStream(destination);
                int BUFFER_SIZE = 8192;
                byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                // Copies in 8192-byte chunks until read signals the end; a 20,000-byte video takes
                // reads of 8192, 8192 and 3616 bytes.
                while ((read = fis.read(buffer)) > 0) {
                    fos.write(buffer, 0, read);
                }
                fos.close();
                fis.close();
                src.close();
                // Rebuilds the same path used for destination, so the caller gets the copy's path.
                return DpAndVideoStatusApp.getInstance().getUploadFolderPath() + File.separator + fileName;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached below Q and after any copy exception; the post button calls this only on Q.
        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // playerView is null when onCreate failed before finding it, so the player work is skipped
        // in that case.
        if (playerView != null) {
            pausePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (playerView != null) {
            resumePlayer();
        }
    }

    /**
     * Returns a one-item list built from whichever source this SDK level uses; below Q the file is
     * turned into a file URI.
     */
    private List<MediaItem> createMediaItems() {
        mediaItems = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mediaItems.add(buildMediaItem(videoUri));
        } else {
            mediaItems.add(buildMediaItem(Uri.fromFile(videoFile)));
        }
        return mediaItems;
    }

    private MediaItem buildMediaItem(Uri uri) {
        return new MediaItem.Builder().setUri(uri).build();
    }

    /**
     * Creates and configures the player only on the first call; later calls reuse it and just
     * reload the same items and prepare again.
     */
    private void preparePlayer() {
        if (player == null) {
            mediaItems = createMediaItems();
            if (mediaItems.isEmpty()) {
                return;
            }

            RenderersFactory renderersFactory = app.buildRenderersFactory(false);
            player = new SimpleExoPlayer.Builder(getApplicationContext(), renderersFactory).build();

            player.addListener(new PlayerEventListener());

            // Passing true makes the player manage audio focus itself.
            player.setAudioAttributes(AudioAttributes.DEFAULT, true);
            player.setPlayWhenReady(true);
            // Loops the single item, so the preview repeats until paused.
            player.setRepeatMode(Player.REPEAT_MODE_ONE);

            playerView.setPlayer(player);

            // The surface view can be null, so the tap handler is attached only when it exists.
            if (playerView.getVideoSurfaceView() != null) {
                playerView.getVideoSurfaceView().setOnClickListener(this::togglePlayPause);
            }
        }

        // Passing false keeps the current item and position instead of resetting to the default
        // start.
        player.setMediaItems(mediaItems, false);
        player.prepare();
    }

    private class PlayerEventListener implements Player.EventListener {

        @Override
        public void onPlaybackStateChanged(int state) {
            // Hide the pause icon once playback is ready.
            if (state == Player.STATE_READY) {
                pauseIcon.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // The failure text is shown on every player error and is not hidden again anywhere in
            // this class.
            failedText.setVisibility(View.VISIBLE);
            if (isBehindLiveWindow(error)) {
                preparePlayer();
            }
        }

    }

    private static boolean isBehindLiveWindow(ExoPlaybackException error) {
        if (error.type == ExoPlaybackException.TYPE_SOURCE) {
            for (Throwable e = error.getSourceException(); e != null; e = e.getCause()) {

            }
            return false;
        }
        return false;
    }

    private class PlaybackErrorMessageProvider implements ErrorMessageProvider<ExoPlaybackException> {

        @Override
        public Pair<Integer, String> getErrorMessage(ExoPlaybackException e) {
            // Only errors of type 1 whose cause is a DecoderInitializationException get a specific message;
            // every other error gets the generic text.
            String errorString = getString(R.string.error_generic);
            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = e.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationFailedException =
                            (MediaCodecRenderer.DecoderInitializationException) cause;
                    MediaCodecInfo decoderInfo = decoderInitializationFailedException.codecInfo;
                    // Without decoder info, the message is chosen from the cause type and the
                    // secureDecoderRequired flag, and the last two messages include the mime type.
                    if (decoderInfo == null) {
                        if (decoderInitializationFailedException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationFailedException.secureDecoderRequired) {
                            errorString = getString(R.string.error_no_secure_decoder,
                                    decoderInitializationFailedException.mimeType);
                        } else {
                            errorString = getString(R.string.error_no_decoder,
                                    decoderInitializationFailedException.mimeType);
                        }
                    } else {
                        // When the failing decoder is known, its name, not the mime type, goes
                        // into the message.
                        errorString = getString(R.string.error_instantiating_decoder,
                                decoderInfo.name);
                    }
                }
            }
            // The integer half of the pair is always 0.
            return Pair.create(0, errorString);
        }
    }

    /**
     * Runs only as the surface's click handler, so it only runs once preparePlayer has built a
     * player; the null check covers taps after the player is released.
     */
    private void togglePlayPause(View v) {
        if (player != null) {
            // This flag tracks whether playback is on: true means playing with the pause icon
            // hidden.
            if (isPlaying) {
                pauseIcon.setVisibility(View.VISIBLE);
                player.setPlayWhenReady(false);
                isPlaying = false;
            } else {
                isPlaying = true;
                player.setPlayWhenReady(true);
                pauseIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void onThumbResult(ActivityResult result) {
        // Any result other than RESULT_OK, including cancel, still opens the post sheet, just
        // with the thumbnail flag false.
        if (result.getResultCode() == Activity.RESULT_OK) {
            showPostSheet(true);
        } else {
            showPostSheet(false);
        }
    }

    /**
     * A cancelled or failed login does nothing; on OK, showPostSheet checks the login state again
     * and opens the sheet with the thumbnail flag false.
     */
    private void onLoginResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            showPostSheet(false);
        }
    }

    private void showBanner() {
        // The banner ad unit is read from the remote config key "banner" each time.
        BannerAdLoader.getInstance().loadBanner(this, adContainer, DpAndVideoStatusApp.remoteConfig.getString("banner"));
    }


    private void showPostSheet(boolean thumb) {
        // When the user is not logged in, login is started instead; its result returns to
        // onLoginResult, so the user does not have to tap post again.
        if (AppUtils.isLoggedIn(getApplicationContext())) {
            // A new sheet is made on each call; the field keeps the latest one so dismissPostSheet
            // can close it.
            postSheet = PostVideoFragment2.newInstance(uploadPath, thumb);
            postSheet.show(getSupportFragmentManager(), UploadVideoActivity.class.getName());
        } else {
            Intent intent = new Intent(this, LoginFragment.class);
            loginLauncher.launch(intent);
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            // Clearing the field lets preparePlayer build a fresh player if it runs again.
            player = null;
        }
    }

    public void shareToApp(File item) {

        // item is used only below Q; on Q the stored content URI is shared whatever file is passed
        // in.
        Uri fileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            fileUri = videoUri;
        } else {
            fileUri = AppUtils.getFileUri(getApplicationContext(), item);
        }
        // For example, the share icon sets "share" and reaches the chooser case; an empty target
        // matches no case and nothing happens.
        switch (shareTarget) {
            case "com.whatsapp":
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("video/3gp");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                    // setPackage limits the intent to that one app; if it is not installed,
                    // startActivity throws and the catch tries the second package.
                    shareIntent.setPackage(shareTarget);
                    startActivity(shareIntent);
                } catch (Exception e) {
                    // Fall back to WhatsApp Business.
                    try {
                        Intent sendIntent = new Intent("android.intent.action.SEND");
                        sendIntent.setType("video/3gp");
                        sendIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                        // Only this fallback adds text: the share message followed by the remote
                        // config "ShortLink" value.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_messgae) + DpAndVideoStatusApp.remoteConfig.getString("ShortLink"));
                        sendIntent.setPackage("com.whatsapp.w4b");
                        startActivity(sendIntent);
                    } catch (Exception e1) {
                        AppUtils.showToast(this, getString(R.string.noappfound));
                    }
                }
                break;
            case "com.instagram.android":
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("video/3gp");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                    // Same restricted send as the first case, but with no fallback package, only
                    // the toast.
                    shareIntent.setPackage(shareTarget);
                    startActivity(shareIntent);
                } catch (Exception e) {
                    AppUtils.showToast(this, getString(R.string.noappfound));
                }
                break;
            case "com.facebook.katana":
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("video/3gp");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                    shareIntent.setPackage(shareTarget);
                    startActivity(shareIntent);
                } catch (Exception e) {
                    AppUtils.showToast(this, getString(R.string.noappfound));
                }
                break;
            case "share":
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("video/3gp");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                    // No package is set, so the chooser lists every app that accepts the intent.
                    startActivity(Intent.createChooser(shareIntent, "Share Video"));
                } catch (Exception e) {
                    AppUtils.showToast(this, getString(R.string.noappfound));
                }
                break;
        }
    }

    public void dismissPostSheet() {
        if (postSheet != null) {
            // Allowing state loss lets the sheet close even after the activity's state has been
            // saved.
            postSheet.dismissAllowingStateLoss();
        }
        // Finishes the activity through the back callback, so closing the sheet also ends this
        // screen.
        backCallback.handleOnBackPressed();
    }

    public void openThumbnailActivity(String vidUrl) {

        Intent intent = new Intent(UploadVideoActivity.this,
                GetVideoThumb.class);
        // The thumbnail screen gets the string under the "videoUrl" extra; its result goes to
        // onThumbResult, which reopens the post sheet.
        intent.putExtra("videoUrl", vidUrl);
        thumbLauncher.launch(intent);
    }

    public void pausePlayer() {
        if (player != null) {
            // Only playWhenReady changes here; the pause icon and isPlaying are left as the last
            // tap set them.
            player.setPlayWhenReady(false);
            player.getPlaybackState();
        }
    }

    public void resumePlayer() {
        if (player != null) {
            player.setPlayWhenReady(true);
            player.getPlaybackState();
        }
    }

    @Override
    public void onClick(View v) {
        // Each icon stores its target first, and shareToApp then reads it, so this must run before
        // the call below.
        if (v.getId() == R.id.img_whatspp) {
            shareTarget = "com.whatsapp";
        } else if (v.getId() == R.id.img_instagram) {
            shareTarget = "com.instagram.android";
        } else if (v.getId() == R.id.img_facebook) {
            shareTarget = "com.facebook.katana";
        } else if (v.getId() == R.id.img_share) {
            shareTarget = "share";
        }
        // The model's file path is passed even on Q, where shareToApp uses the stored URI instead.
        if (videoModel != null) {
            shareToApp(videoModel.getFilePath());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
          // The home button finishes through the same callback as back, and the super result is
          // still returned.
          backCallback.handleOnBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing after the super call throws away the state that super wrote, such as views and
        // fragments, so a recreated activity restores none of it.
        outState.clear();
    }

    @Override
    protected void onDestroy() {
        shareTarget = "";
        if (playerView != null) {
            // The view is paused before the player is released below.
            playerView.onPause();
        }
        // Clears the stored title and hashtag, so the next upload starts with them empty.
        DevicePrefs.putString(this, AppUtils.videoTitleKey, "");
        DevicePrefs.putString(this, AppUtils.videoHashtagKey, "");
        releasePlayer();
        super.onDestroy();
    }

}
