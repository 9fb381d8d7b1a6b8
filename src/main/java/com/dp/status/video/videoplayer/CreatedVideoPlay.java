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

import ba.t0_2;

import com.dp.status.video.AppUtils;
import com.dp.status.video.DpAndVideoStatusApp;
import com.dp.status.video.login.LoginFragment;
import com.dp.status.video.videomaker.GetVideoThumb;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.sky.editor.dpvideo.R;

import app.search.PostVideoFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import prefs.DevicePrefs;

import r9.l_2;
import r9.m_2;
import r9.t_2;

import z8.i1_2;
import z8.k1_2;
import z8.l1_2;
import z8.n_2;
import z8.t1_2;
import z8.v1_2;
import z8.x0_2;
import z8.y1_2;

/**
 * Plays a freshly created video and offers share and post actions. On API 29+ the video is
 * addressed by fileUri and uploadPath; below that by filePath and file. Only the pair for the
 * running API level is ever set, so every branch on SDK_INT must read the matching fields.
 */
public class CreatedVideoPlay extends AppCompatActivity implements View.OnClickListener {
    private StyledPlayerView playerView;
    private v1_2 player;
    private List<x0_2> mediaItems;

    private String shareTarget = "";
    private boolean controlsShown = true;

    private ImageView playPauseImage;

    private File file;
    private Uri fileUri;

    private String filePath;
    private TextView failedText;

    private String uploadPath;
    private String templateId;

    private ActivityResultLauncher<Intent> loginLauncher;
    private ActivityResultLauncher<Intent> shareLauncher;

    private DpAndVideoStatusApp app;

    private TextView postButton;

    private PostVideoFragment adFragment;

    private FrameLayout adContainer;
    /**
     * Maps a player error to the text shown in the player view. Anything other than a renderer
     * error whose cause is m_2.a_2 keeps the generic message. The first element of the returned
     * pair is always 0.
     */
    private class ErrorMessageProvider implements sa.j_2<n_2> {

        @Override
        public Pair<Integer, String> a(n_2 e) {
            String errorString ;
            errorString = getString(R.string.error_generic);
            // 1: renderer error
            if (e.a == 1) {
                Exception cause = e.g();
                if (cause instanceof m_2.a_2) {
                    m_2.a_2 decoderInitializationException =
                            (m_2.a_2) cause;
                    l_2 decoderInfo = decoderInitializationException.c;
                    // With no decoder info, the message is picked by the cause type first and then
                    // by field b. Each variant is formatted with field a.
                    if (decoderInfo == null) {
                        if (decoderInitializationException.getCause() instanceof t_2.c_2) {
                            errorString = getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.b) {
                            errorString =
                                    getString(
                                            R.string.error_no_secure_decoder,
                                            decoderInitializationException.a);
                        } else {
                            errorString =
                                    getString(
                                            R.string.error_no_decoder, decoderInitializationException.a);
                        }
                    } else {
                        errorString =
                                getString(
                                        R.string.error_instantiating_decoder,
                                        decoderInfo.a);
                    }
                }
            }
            return Pair.create(0, errorString);
        }
    }
    /**
     * Apart from M, which does nothing, every callback except n and R only forwards to the
     * matching static helper in k1_2.
     */
    private class PlayerListener implements l1_2.a_2 {

        @Override
        public void t(boolean b) {
            k1_2.q(this, b);
        }

        @Override
        public void A(l1_2 player, l1_2.b_2 events) {
            k1_2.a(this, player, events);
        }

        @Override
        public void b(i1_2 playbackParameters) {
            k1_2.i(this, playbackParameters);
        }

        @Override
        public void g(int i) {
            k1_2.o(this, i);
        }

        @Override
        public void n(int playbackState) {
            switch (playbackState) {
                // 3: ready to play
                case 3:
                    // Hides the play/pause overlay once playback can start; every other state
                    // leaves it as it is.
                    playPauseImage.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void S(boolean playWhenReady, int playbackState) {
            k1_2.h(this, playWhenReady, playbackState);
        }

        @Override
        public void P(boolean b) {
            k1_2.c(this, b);
        }

        @Override
        public void x(y1_2 timeline, int reason) {
            k1_2.s(this, timeline, reason);
        }

        @Override
        public void U(y1_2 timeline, Object o, int i) {
            k1_2.t(this, timeline, o, i);
        }

        @Override
        public void M(t0_2 trackGroups, na.l_2 trackSelections) {
        }

        @Override
        public void K() {
            k1_2.p(this);
        }
        @Override
        public void j(List cues) {
            k1_2.r(this, cues);
        }
        @Override
        public void e(int i) {
            k1_2.k(this, i);
        }

        @Override
        public void F(int i) {
            k1_2.n(this, i);
        }

        @Override
        public void R(n_2 error) {
            // The failure text is never hidden again anywhere in this activity.
            failedText.setVisibility(View.VISIBLE);
            if (isPlaybackError(error)) {
                preparePlayer();
            }
        }

        @Override
        public void V(boolean b) {
            k1_2.b(this, b);
        }

        @Override
        public void Y(boolean b) {
            k1_2.e(this, b);
        }

        @Override
        public void Q(boolean playWhenReady, int reason) {
            k1_2.m(this, playWhenReady, reason);
        }

        @Override
        public void h(boolean b) {
            k1_2.f(this, b);
        }
    }

    /**
     * Sends the video to the app chosen in shareTarget. An unknown target falls through the switch
     * and does nothing. Every intent carries the MIME type "video/3gp".
     */
    private void shareToTarget(){
        Uri fileUris = null;
        if(Build.VERSION.SDK_INT >= 29) {
            fileUris = fileUri;
        } else {
            fileUris = AppUtils.getFileUri(getApplicationContext(), file);
        }
        switch (shareTarget){
            case "com.whatsapp":
            {
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("video/3gp");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUris);
                    // Only WhatsApp gets a caption: the share message with the remote-config
                    // "ShortLink" appended.
                    shareIntent.putExtra(Intent.EXTRA_TEXT,  getResources().getString(R.string.share_messgae)+ DpAndVideoStatusApp.remoteConfig.q("ShortLink"));
                    shareIntent.setPackage("com.whatsapp");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    // If the first start throws, for example because WhatsApp is not installed,
                    // the same intent is retried against the business package. The toast appears
                    // only if both fail.
                    try {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("video/3gp");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUris);
                        shareIntent.putExtra(Intent.EXTRA_TEXT,  getResources().getString(R.string.share_messgae)+ DpAndVideoStatusApp.remoteConfig.q("ShortLink"));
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
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUris);
                    // The chooser lets the user pick any app that accepts the stream.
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
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUris);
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
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUris);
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
     * Always returns exactly one item and replaces the mediaItems field. The pre-29 branch can use
     * a plain file Uri because only this app's own player reads it.
     */
    private List<x0_2> buildMediaItems() {
        mediaItems = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= 29) {
            mediaItems.add(buildMediaItem(fileUri));
        } else {
            mediaItems.add(buildMediaItem(Uri.fromFile(file)));
        }

        return mediaItems;
    }

    private x0_2 buildMediaItem(Uri uri) {
        return  new x0_2.c_2()
                .k(uri)
                .a();
    }

    /**
     * Creates the player only on the first call. Later calls reuse it and the mediaItems list
     * built the first time; nothing is rebuilt.
     */
    private void preparePlayer() {
        if (player == null) {
            mediaItems = buildMediaItems();
            if (mediaItems.isEmpty()) {
                return;
            }
            // Must run after playerView and playPauseImage are assigned, because the player is
            // attached to the view and the listener touches the image.
            t1_2 DefaultTrack = app.buildRenderersFactory(false);
            player = new v1_2.b_2(getApplicationContext(),DefaultTrack).w();
            player.J(new PlayerListener ());
            player.P0(b9.d_2.f, true);
            player.o(true);
            player.S(1);
            playerView.setPlayer(player);
            // Tap-to-toggle is wired only when the view exposes a surface view; otherwise tapping
            // the video does nothing.
            if (playerView.getVideoSurfaceView() != null) {
                playerView.getVideoSurfaceView().setOnClickListener(this::toggleControls);
            }
        }
        // Runs on every call, for a new player and an existing one alike.
        player.Q0(mediaItems, false);
        player.a();
    }

    private static boolean isPlaybackError(n_2 e) {
        // 0: source error
        if (e.a != 0) {
            return false;
        }
        // Walks the cause chain without checking any cause.
        for (Throwable cause = e.h(); cause != null; cause = cause.getCause()) {
        }
        return false;
    }

    /**
     * The overlay image is visible exactly when controlsShown is false. Before the player exists,
     * or after it is released, taps are ignored.
     */
    private void toggleControls(View view){
        if (player != null){
            if(controlsShown){
                playPauseImage.setVisibility(View.VISIBLE);
                player.o(false);
                controlsShown = false;
            }
            else{
                controlsShown = true;
                player.o(true);
                playPauseImage.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Result from GetVideoThumb. OK reopens the post dialog in editing mode; any other result,
     * cancel included, still reopens it with editing set to false.
     */
    private void onShareResult(ActivityResult result){
        if(result.getResultCode() == Activity.RESULT_OK){
            openShareDialog(true);
        }else {
            openShareDialog(false);
        }
    }

    /**
     * Only a successful login continues to the post dialog; a cancelled login leaves the screen as
     * it was.
     */
    private void onLoginResult(ActivityResult result){
        if(result.getResultCode() == Activity.RESULT_OK){
            openShareDialog(false);
        }
    }

    private void loadBannerAd(){
        BannerAdLoader.getInstance().loadBanner(this,adContainer, DpAndVideoStatusApp.remoteConfig.q("banner"));
    }
    /**
     * Users who are not logged in are sent to the login screen instead. After a successful login,
     * onLoginResult calls this again. The fragment is kept in adFragment for submitVideo.
     */
    private void openShareDialog(boolean editing){
        if(AppUtils.isLoggedIn(getApplicationContext())){
            if(Build.VERSION.SDK_INT >= 29) {
                adFragment = PostVideoFragment.newInstance(uploadPath, templateId, editing);
            }
            else{
                adFragment = PostVideoFragment.newInstance(filePath, templateId,editing);
            }
            adFragment.show(getSupportFragmentManager(), PostVideoFragment.class.getName());
        }
        else {
            Intent loginIntent = new Intent(this, LoginFragment.class);
            loginLauncher.launch(loginIntent);
        }
    }

    private void shareTo(String packageName){
        shareTarget = packageName;
        shareToTarget();
    }

    /**
     * Does nothing until openShareDialog has created the fragment. The post button is disabled
     * first so it cannot be pressed again, and nothing here re-enables it.
     */
    public void submitVideo() {
        if(adFragment != null) {
            postButton.setEnabled(false);
            adFragment.dismiss();
        }
    }
    public void openVideoThumb(String videoPath){
        Intent videoThumbIntent = new Intent(this, GetVideoThumb.class);
        videoThumbIntent.putExtra("videoUrl", videoPath);
        shareLauncher.launch(videoThumbIntent);
    }

    /**
     * The null check covers calls made before preparePlayer or after releasePlayer.
     */
    public void pausePlayer(){
        if(player != null) {
            player.o(false);
            player.P();
        }
    }

    public OnBackPressedCallback backCallback;
    public void closeFragment(){
        getSupportFragmentManager().popBackStack();
    }
    public void resumePlayer(){
        if(player != null) {
            player.o(true);
            player.P();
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
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.createvideoplay);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        app = (DpAndVideoStatusApp) getApplication();
        adContainer = findViewById(R.id.ll_adview);
        // The "filePath" extra holds a Parcelable Uri on API 29+ and a String path below that.
        // Callers must match this, or the read yields null and later use fails.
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
                    openShareDialog(false);
            }
        });
        // Launchers are registered inside onCreate because registerForActivityResult throws once
        // the activity has started.
        shareLauncher =
                registerForActivityResult(
                        new ActivityResultContracts.StartActivityForResult(),
                        this::onShareResult);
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
        // The built-in controller is off; taps are handled by toggleControls instead.
        playerView.setUseController(false);
        playerView.setErrorMessageProvider(new CreatedVideoPlay.ErrorMessageProvider());
        playerView.requestFocus();
        preparePlayer();
        // A missing "isRate" value reads as "", so the review is requested until that preference
        // holds "Y".
        if(!getPreferences(CreatedVideoPlay.MODE_PRIVATE).getString("isRate", "").equals("Y"))
        AppUtils.requestInAppReview(this);
        if(!DpAndVideoStatusApp.adsDisabled){
            loadBannerAd();
        }
        // While a PostVideoFragment is shown, back pops it. Otherwise an interstitial is shown,
        // and within this listener only onAdClosed calls finish().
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
        getOnBackPressedDispatcher().addCallback(this, backCallback);
    }
    @Override
    public void onDestroy() {
        // Runs on every destroy, including configuration changes, so the saved title and hashtag
        // are cleared then too.
        if (playerView != null) playerView.B();
        shareLauncher.unregister();
        loginLauncher.unregister();
        DevicePrefs.putString(this, AppUtils.videoTitleKey, "");
        DevicePrefs.putString(this, AppUtils.videoHashtagKey, "");
        releasePlayer();
        super.onDestroy();
    }
    /**
     * Setting player to null makes pause, resume and toggle skip their work once the player is
     * released.
     */
    private void releasePlayer() {
        if (player != null) {
            player.L0();
            player = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar Up button goes through the same back logic as the system back button.
            backCallback.handleOnBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onPause() {
        super.onPause();
        if (playerView != null) pausePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (playerView != null) resumePlayer();
    }

}
