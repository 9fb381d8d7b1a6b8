/*
 * Plays one finished video in a loop and lets the user share it to other apps or post it through a
 * bottom sheet. On API 29 and above the video arrives as a content Uri in the launch intent; below
 * that it arrives as a file path. Playback, sharing and posting each branch on the same SDK check
 * to pick the matching field. onCreate finds the views, registers the login and thumbnail result
 * launchers and builds the player, and taps on the video pause and resume it behind an overlay
 * image. Posting requires login: openShareDialog either shows PostVideoFragment or launches login,
 * whose result reopens the dialog.
 */
package com.dp.status.video.videoplayer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import ads.InterstitialAdLoader;

import com.dp.status.video.AppUtils;
import com.dp.status.video.DpAndVideoStatusApp;
import com.dp.status.video.login.LoginFragment;
import com.dp.status.video.videomaker.GetVideoThumb;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.sky.editor.dpvideo.R;

import app.search.PostVideoFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import prefs.DevicePrefs;

/**
 * Acts as the click listener for the four share icons; onClick maps each icon id to a share
 * target.
 */
public class CreatedVideoPlay extends AppCompatActivity implements View.OnClickListener {
    private StyledPlayerView playerView;
    private SimpleExoPlayer player;
    private List<MediaItem> mediaItems;

    /**
     * Holds the package name of the chosen app, or "share" for the system chooser. It is empty
     * until an icon is clicked, and a value matching no case makes shareToTarget do nothing.
     */
    private String shareTarget = "";
    /**
     * True while the video plays with the overlay image hidden; toggleControls flips it on each
     * tap of the video surface.
     */
    private boolean controlsShown = true;

    private ImageView playPauseImage;

    /**
     * Set only below API 29, from the intent's file path. On API 29 and above fileUri holds the
     * video instead and this stays null.
     */
    private File file;
    private Uri fileUri;

    private String filePath;
    private TextView failedText;

    /**
     * Passed to PostVideoFragment on API 29 and above; below that filePath is passed instead.
     */
    private String uploadPath;
    private String templateId;

    private ActivityResultLauncher<Intent> loginLauncher;
    private ActivityResultLauncher<Intent> thumbLauncher;

    private DpAndVideoStatusApp app;

    private TextView postButton;

    /**
     * Holds the last sheet shown. It stays null until openShareDialog runs for a logged-in user,
     * and while it is null submitVideo does nothing.
     */
    private PostVideoFragment shareSheet;

    private FrameLayout adContainer;
    /**
     * Maps a player error to the text shown in the player view. Anything other than a renderer
     * error whose cause is a DecoderInitializationException keeps the generic message. The first element of the returned
     * pair is always 0.
     */
    private class ErrorMessageProvider implements com.google.android.exoplayer2.util.ErrorMessageProvider<ExoPlaybackException> {

        @Override
        public Pair<Integer, String> getErrorMessage(ExoPlaybackException e) {
            String errorString ;
            errorString = getString(R.string.error_generic);
            // 1: renderer error
            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = e.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                            (MediaCodecRenderer.DecoderInitializationException) cause;
                    // When codecInfo is present, the message names that decoder through
                    // error_instantiating_decoder; otherwise the branches below report the mime
                    // type.
                    MediaCodecInfo decoderInfo = decoderInitializationException.codecInfo;
                    // With no decoder info, the message is picked by the cause type first and then
                    // by secureDecoderRequired. Each variant is formatted with the mime type.
                    if (decoderInfo == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = getString(R.string.error_querying_decoders);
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
                                        decoderInfo.name);
                    }
                }
            }
            return Pair.create(0, errorString);
        }
    }
    /**
     * Apart from onTracksChanged, which does nothing, every callback except onPlaybackStateChanged
     * and onPlayerError only calls the listener's default.
     */
    private class PlayerListener implements Player.EventListener {

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            Player.EventListener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
        }

        @Override
        public void onEvents(Player player, Player.Events events) {
            Player.EventListener.super.onEvents(player, events);
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            Player.EventListener.super.onPlaybackParametersChanged(playbackParameters);
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            Player.EventListener.super.onRepeatModeChanged(repeatMode);
        }

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            switch (playbackState) {
                // 3: ready to play
                case Player.STATE_READY:
                    // Hides the play/pause overlay whenever the player reaches READY, such as
                    // after the first prepare started from onCreate.
                    playPauseImage.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            Player.EventListener.super.onPlayWhenReadyChanged(playWhenReady, reason);
        }

        @Override
        public void onExperimentalSleepingForOffloadChanged(boolean sleepingForOffload) {
            Player.EventListener.super.onExperimentalSleepingForOffloadChanged(sleepingForOffload);
        }

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
            Player.EventListener.super.onTimelineChanged(timeline, reason);
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            Player.EventListener.super.onTimelineChanged(timeline, manifest, reason);
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        @Override
        public void onSeekProcessed() {
            Player.EventListener.super.onSeekProcessed();
        }
        @Override
        public void onStaticMetadataChanged(List metadataList) {
            Player.EventListener.super.onStaticMetadataChanged(metadataList);
        }
        @Override
        public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
            Player.EventListener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            Player.EventListener.super.onPositionDiscontinuity(reason);
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Shows the failure text on any player error; the text inside the player view itself
            // comes from ErrorMessageProvider.
            failedText.setVisibility(View.VISIBLE);
            if (isPlaybackError(error)) {
                preparePlayer();
            }
        }

        @Override
        public void onExperimentalOffloadSchedulingEnabledChanged(boolean offloadSchedulingEnabled) {
            Player.EventListener.super.onExperimentalOffloadSchedulingEnabledChanged(offloadSchedulingEnabled);
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            Player.EventListener.super.onIsPlayingChanged(isPlaying);
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Player.EventListener.super.onPlayerStateChanged(playWhenReady, playbackState);
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            Player.EventListener.super.onLoadingChanged(isLoading);
        }
    }

    /**
     * Sends the video to the app named by shareTarget, taking the Uri from fileUri on API 29 and
     * above and from AppUtils.getFileUri below that. The first case tries one package and, if
     * starting it throws, retries the same intent with a second package before showing a not-found
     * toast. The chooser case and the other two packages show the toast on any failure. Only the
     * first case adds share text, made from a string resource plus the remote config value
     * ShortLink.
     */
    private void shareToTarget(){
        Uri shareUri = null;
        if(Build.VERSION.SDK_INT >= 29) {
            shareUri = fileUri;
        } else {
            shareUri = AppUtils.getFileUri(getApplicationContext(), file);
        }
        switch (shareTarget){
            case "com.whatsapp":
            {
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("video/3gp");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                    shareIntent.putExtra(Intent.EXTRA_TEXT,  getResources().getString(R.string.share_messgae)+ DpAndVideoStatusApp.remoteConfig.getString("ShortLink"));
                    shareIntent.setPackage("com.whatsapp");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    try {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("video/3gp");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                        shareIntent.putExtra(Intent.EXTRA_TEXT,  getResources().getString(R.string.share_messgae)+ DpAndVideoStatusApp.remoteConfig.getString("ShortLink"));
                        shareIntent.setPackage("com.whatsapp.w4b");
                        startActivity(shareIntent);
                    } catch (Exception ex) {
                        AppUtils.showToast(this, getString(R.string.app_not_fount));
                    }
                }
                break;
            }
            case "share":
            {
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("video/3gp");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                    // No package is set, so the chooser offers every app that accepts the send
                    // intent.
                    startActivity(Intent.createChooser(shareIntent,"Share Video"));
                } catch (Exception e) {
                    AppUtils.showToast(this, getString(R.string.app_not_fount));
                }
                break;
            }
            case "com.facebook.katana":
            {
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("video/3gp");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                    shareIntent.setPackage("com.facebook.katana");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    AppUtils.showToast(this, getString(R.string.app_not_fount));
                }
            }
            break;
            case "com.instagram.android":
            {
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("video/3gp");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                    shareIntent.setPackage("com.instagram.android");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    AppUtils.showToast(this, getString(R.string.app_not_fount));
                }
            }
            break;
        }
    }
    /**
     * Returns a list that holds exactly one item and also stores that list in mediaItems. The
     * item's Uri is fileUri on API 29 and above, or a file Uri built from file below that.
     */
    private List<MediaItem> buildMediaItems() {
        mediaItems = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= 29) {
            mediaItems.add(buildMediaItem(fileUri));
        } else {
            mediaItems.add(buildMediaItem(Uri.fromFile(file)));
        }

        return mediaItems;
    }

    private MediaItem buildMediaItem(Uri uri) {
        return  new MediaItem.Builder()
                .setUri(uri)
                .build();
    }

    /**
     * Creates the player only on the first call and attaches it to playerView. Every call then
     * replaces the media items with the current list and prepares the player, so a later call
     * reloads the same video on the existing player.
     */
    private void preparePlayer() {
        if (player == null) {
            mediaItems = buildMediaItems();
            if (mediaItems.isEmpty()) {
                return;
            }
            RenderersFactory renderersFactory = app.buildRenderersFactory(false);
            player = new SimpleExoPlayer.Builder(getApplicationContext(),renderersFactory).build();
            player.addListener(new PlayerListener ());
            // Passing true lets the player manage audio focus itself for media playback.
            player.setAudioAttributes(AudioAttributes.DEFAULT, true);
            player.setPlayWhenReady(true);
            // Repeat-one loops the single item until the player is paused or released.
            player.setRepeatMode(Player.REPEAT_MODE_ONE);
            playerView.setPlayer(player);
            // getVideoSurfaceView returns null when the view has no surface, and in that case taps
            // on the video are not wired to toggleControls.
            if (playerView.getVideoSurfaceView() != null) {
                playerView.getVideoSurfaceView().setOnClickListener(this::toggleControls);
            }
        }
        // false keeps the player's current position instead of resetting it to the default start
        // position.
        player.setMediaItems(mediaItems, false);
        player.prepare();
    }

    private static boolean isPlaybackError(ExoPlaybackException e) {
        // 0: source error
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        // Walks the cause chain without checking any cause.
        for (Throwable cause = e.getSourceException(); cause != null; cause = cause.getCause()) {
        }
        return false;
    }

    /**
     * The first tap pauses playback and shows the overlay image, and the next tap resumes and
     * hides it. Taps before the player exists are ignored.
     */
    private void toggleControls(View view){
        if (player != null){
            if(controlsShown){
                playPauseImage.setVisibility(View.VISIBLE);
                player.setPlayWhenReady(false);
                controlsShown = false;
            }
            else{
                controlsShown = true;
                player.setPlayWhenReady(true);
                playPauseImage.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Reopens the share sheet after the thumbnail screen closes; editing is true only when that
     * screen returned RESULT_OK.
     */
    private void onThumbResult(ActivityResult result){
        if(result.getResultCode() == Activity.RESULT_OK){
            openShareDialog(true);
        }else {
            openShareDialog(false);
        }
    }

    /**
     * Only RESULT_OK reopens the sheet, with editing false; a cancelled or failed login leaves it
     * closed.
     */
    private void onLoginResult(ActivityResult result){
        if(result.getResultCode() == Activity.RESULT_OK){
            openShareDialog(false);
        }
    }

    /**
     * The ad unit id comes from the remote config key banner; onCreate calls this only when ads
     * are enabled.
     */
    private void loadBannerAd(){
        BannerAdLoader.getInstance().loadBanner(this,adContainer, DpAndVideoStatusApp.remoteConfig.getString("banner"));
    }
    /**
     * Users who are not logged in are sent to the login screen instead. After a successful login,
     * onLoginResult calls this again. The fragment is kept in shareSheet for submitVideo.
     */
    private void openShareDialog(boolean editing){
        if(AppUtils.isLoggedIn(getApplicationContext())){
            // Uses the same SDK split as onCreate: uploadPath on API 29 and above, filePath below.
            if(Build.VERSION.SDK_INT >= 29) {
                shareSheet = PostVideoFragment.newInstance(uploadPath, templateId, editing);
            }
            else{
                shareSheet = PostVideoFragment.newInstance(filePath, templateId,editing);
            }
            shareSheet.show(getSupportFragmentManager(), PostVideoFragment.class.getName());
        }
        else {
            Intent loginIntent = new Intent(this, LoginFragment.class);
            loginLauncher.launch(loginIntent);
        }
    }

    /**
     * Stores the target first because shareToTarget reads it from the field.
     */
    private void shareTo(String packageName){
        shareTarget = packageName;
        shareToTarget();
    }

    /**
     * Disables the post button and closes the share sheet; it does nothing if no sheet has been
     * opened yet.
     */
    public void submitVideo() {
        if(shareSheet != null) {
            postButton.setEnabled(false);
            shareSheet.dismiss();
        }
    }
    /**
     * Starts GetVideoThumb with the path under the key videoUrl; its result comes back to
     * onThumbResult, which reopens the share sheet.
     */
    public void openVideoThumb(String videoPath){
        Intent videoThumbIntent = new Intent(this, GetVideoThumb.class);
        videoThumbIntent.putExtra("videoUrl", videoPath);
        thumbLauncher.launch(videoThumbIntent);
    }

    /**
     * Only clears play-when-ready, so the player keeps its position and stays prepared.
     */
    public void pausePlayer(){
        if(player != null) {
            player.setPlayWhenReady(false);
            player.getPlaybackState();
        }
    }

    public OnBackPressedCallback backCallback;
    /**
     * Pops the top back stack entry; the back callback uses it while PostVideoFragment is showing.
     */
    public void closeFragment(){
        getSupportFragmentManager().popBackStack();
    }
    public void resumePlayer(){
        if(player != null) {
            player.setPlayWhenReady(true);
            player.getPlaybackState();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.img_whatspp) {
            shareTo("com.whatsapp");
        }
        if(id == R.id.img_facebook) {
            shareTo("com.facebook.katana");
        }
        if(id == R.id.img_instagram) {
            shareTo("com.instagram.android");
        }
        if(id == R.id.img_share) {
            shareTo("share");
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.createvideoplay);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // requireNonNull fails at once if setSupportActionBar left no action bar; the next two
        // calls rely on it.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        app = (DpAndVideoStatusApp) getApplication();
        adContainer = findViewById(R.id.ll_adview);
        // On API 29 and above the intent must carry extras with a Parcelable Uri under filePath;
        // below that, filePath is a String path. The fields for the other branch stay null.
        if(Build.VERSION.SDK_INT >= 29) {
            fileUri = getIntent().getExtras().getParcelable("filePath");
            uploadPath = getIntent().getStringExtra("uploadPath");
        }
        else{
            filePath = getIntent().getStringExtra("filePath");
            file = new File(filePath);
        }
        templateId = getIntent().getStringExtra("template_id");
        postButton = findViewById(R.id.bt_post_video);
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // This button always opens the sheet with editing false.
                    openShareDialog(false);
            }
        });
        // Both launchers are registered inside onCreate because the result API requires
        // registration before the activity starts; onDestroy unregisters them.
        thumbLauncher =
                registerForActivityResult(
                        new ActivityResultContracts.StartActivityForResult(),
                        this::onThumbResult);
        loginLauncher =
                registerForActivityResult(
                        new ActivityResultContracts.StartActivityForResult(),
                        this::onLoginResult);
        findViewById(R.id.img_whatspp).setOnClickListener(this);
        findViewById(R.id.img_facebook).setOnClickListener(this);
        findViewById(R.id.img_instagram).setOnClickListener(this);
        findViewById(R.id.img_share).setOnClickListener(this);
        failedText = findViewById(R.id.txt_failedvideo);
        playPauseImage = findViewById(R.id.img_playpause);
        playerView = findViewById(R.id.player_view);
        // With the built-in controller off, the tap handler set in preparePlayer is the only
        // playback control.
        playerView.setUseController(false);
        playerView.setErrorMessageProvider(new CreatedVideoPlay.ErrorMessageProvider());
        playerView.requestFocus();
        // Runs after playerView has been found, because preparePlayer attaches the player to it.
        preparePlayer();
        // The review prompt is requested unless this activity's private preferences hold isRate
        // set to Y. A missing key reads as the empty string, so it also triggers the prompt.
        if(!getPreferences(CreatedVideoPlay.MODE_PRIVATE).getString("isRate", "").equals("Y"))
        AppUtils.requestInAppReview(this);
        if(!DpAndVideoStatusApp.adsDisabled){
            loadBannerAd();
        }
        // Back first closes a showing PostVideoFragment. Otherwise it shows an interstitial, with
        // a progress dialog while the ad loads, and the activity finishes from onAdClosed.
        backCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if(getSupportFragmentManager().findFragmentById(R.id.fl_fragment_login) instanceof PostVideoFragment){
                    closeFragment();
                }else {
                    InterstitialAdLoader.getInstance().showAd(CreatedVideoPlay.this, new InterstitialAdLoader.InterstitialAdListener() {
                        @Override
                        public void onAdFailed(aderror.AdError adError) {
                            AppUtils.dismissProgressDialog();
                        }

                        @Override
                        public void onAdUnavailable() {
                            AppUtils.dismissProgressDialog();
                        }

                        @Override
                        public void onAdLoading() {
                            AppUtils.showProgressDialog(CreatedVideoPlay.this, 0);
                        }

                        @Override
                        public void onAdClosed() {
                            AppUtils.dismissProgressDialog();
                            finish();
                        }
                    },  true, false);
                }
            }
        };
        // Bound to this activity's lifecycle, so the callback is active only while the activity is
        // at least started and is removed when it is destroyed.
        getOnBackPressedDispatcher().addCallback(this, backCallback);
    }
    @Override
    public void onDestroy() {
        // Unregisters both launchers and resets the stored title and hashtag values to empty. It
        // frees the player before super.onDestroy runs.
        if (playerView != null) playerView.onPause();
        thumbLauncher.unregister();
        loginLauncher.unregister();
        DevicePrefs.putString(this, AppUtils.videoTitleKey, "");
        DevicePrefs.putString(this, AppUtils.videoHashtagKey, "");
        releasePlayer();
        super.onDestroy();
    }
    /**
     * Nulling the field makes pausePlayer, resumePlayer and toggleControls skip a released player,
     * and makes a later preparePlayer build a new one.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up button goes through the same path as a system back press.
        if (item.getItemId() == android.R.id.home) {
            backCallback.handleOnBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onPause() {
        super.onPause();
        // Playback stops with the activity and resumes in onResume; both helpers ignore a missing
        // player.
        if (playerView != null) pausePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (playerView != null) resumePlayer();
    }

}
