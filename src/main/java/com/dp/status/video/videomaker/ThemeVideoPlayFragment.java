/*
 * Plays one template video on a looping player inside a pager page, and lets the user save it,
 * share it, like it, open the creator's profile or start editing it. Playback reads through the
 * shared proxy cache: buildMediaItems asks it for a proxy URL, and preparePlayer gives that URL to
 * a player that is built in onResume and released in onPause. Saving first copies the proxy's
 * cached file when the whole video is cached; otherwise it asks the hosting activity to download
 * it, and the activity reports back through updateDownloadProgress, onDownloadComplete or
 * onDownloadError. The action field holds what the user asked for, and onVideoReady reads it to
 * decide whether to share once the file exists. The app-wide sessionCount counts saves, and at
 * five or more, save and share taps show a rewarded interstitial instead.
 */
package com.dp.status.video.videomaker;

import org.apache.commons.io.FileUtils;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.dp.status.video.AppUtils;
import com.dp.status.video.DpAndVideoStatusApp;
import com.dp.status.video.model.TemplateVideoModel;
import com.dp.status.video.profile.ProfileActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.ErrorMessageProvider;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.sky.editor.dpvideo.R;
import com.white.progressview.HorizontalProgressView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import prefs.PrefsHelper;
import prefs.DevicePrefs;

import tooltip.StyleableTapTarget;
import tooltip.TapTargetView;

/**
 * Acts as the click listener for every tappable view in its layout, as the controller visibility
 * listener of the player view and as a cache listener registered with the proxy.
 */
public class ThemeVideoPlayFragment extends androidx.fragment.app.Fragment implements View.OnClickListener, PlayerControlView.VisibilityListener, CacheListener {
    private StyledPlayerView playerView;
    private LinearLayout createButton;
    private ImageView playPauseButton;
    /**
     * True while playback runs with the play icon hidden, and false while paused with the icon
     * shown; only togglePlayback flips it.
     */
    private boolean controlsVisible = true;
    /**
     * Empty means no share is pending. Clicks set "download", "share" or the messaging package
     * name, and shareVideo switches on this value.
     */
    private String action = "";
    /**
     * Set as a side effect of isVideoDownloaded, so that method must run before shareVideo or
     * scanMediaFile reads this field.
     */
    private File videoFile;
    private HttpProxyCacheServer proxyCache;
    private DataSource.Factory dataSourceFactory;
    private SimpleExoPlayer player;
    /**
     * Lets the listener report a view only on the first ready state after each onResume.
     */
    private boolean firstPlayPending = true;
    private DataSource.Factory createDataSourceFactory() {
        return app.createDataSourceFactory();
    }

    /**
     * Holds the items last built for the player; it is emptied when the player is released.
     */
    private List<MediaItem> mediaItems;

    private RelativeLayout downloadProgressLayout;
    private ImageView likeButton;
    private SmoothProgressBar progressBar;
    private HorizontalProgressView progressView;
    private TextView likeCountView;
    /**
     * Remembers the result of the last disk check made by updateDownloadIcon or onVideoReady;
     * startAction branches on it without checking the disk again.
     */
    private boolean isDownloaded = false;
    private ImageView downloadButton;
    /**
     * Taken from the model in onCreateView; buildMediaItems and downloadVideo rely on it, so they
     * only work after that.
     */
    private String videoUrl;
    private TemplateVideoModel videoModel;
    private DpAndVideoStatusApp app;
    private TextView failedText;

    /**
     * True only when the proxy holds the complete file for this key, not a partly streamed one.
     */
    private boolean isCached(String url) {
        return proxyCache.isCached(url);
    }

    /**
     * Sets the action first in both branches: a local file is shared at once, and a remote
     * download reaches shareVideo later through onVideoReady with the same action.
     */
    private void startAction(String actionVal) {
        if (isDownloaded) {
            action = actionVal;
            shareVideo();
        } else {
            action = actionVal;
            startRemoteDownload();
        }
    }

    // Walks the cause chain of a source error; never requests a retry.
    private static boolean isSourceError(ExoPlaybackException error) {
        if (error.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = error.getSourceException();
        while (cause != null) {
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * Keeps isDownloaded and the icon in step with the disk, showing the share icon once the file
     * exists and the download icon otherwise.
     */
    private void updateDownloadIcon() {
        if (isVideoDownloaded()) {
            isDownloaded = true;
            downloadButton.setImageResource(R.drawable.ic_video_share_icon);
        } else {
            isDownloaded = false;
            downloadButton.setImageResource(R.drawable.ic_download_icon);
        }
    }

    /**
     * Only sets playWhenReady, so pausing keeps the player and its buffered position; the play
     * icon is shown while paused.
     */
    private void togglePlayback(View view) {
        if (player != null) {
            if (controlsVisible) {
                playPauseButton.setVisibility(View.VISIBLE);
                player.setPlayWhenReady(false);
                controlsVisible = false;
            } else {
                controlsVisible = true;
                player.setPlayWhenReady(true);
                playPauseButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setVideoModel(TemplateVideoModel videoModel) {
        this.videoModel = videoModel;
    }

    /**
     * Nulling the player makes the next preparePlayer build a new one instead of reusing a
     * released instance.
     */
    private void releasePlayer() {

        if (player != null) {

            player.release();
            player = null;
            mediaItems = Collections.emptyList();

        }
    }

    /**
     * Copies the proxy's cached file when the whole video is cached, and falls back to the
     * activity's download when it is not cached or the copy throws.
     */
    private void downloadVideo() {

        if (requireActivity() != null) {
            File videoFolder = AppUtils.getVideoDirectory();
            if (!videoFolder.exists()) {
                videoFolder.mkdir();
            }

            // The file name is the model id plus the extension of the escaped URL;
            // isVideoDownloaded and onDownloadComplete derive it the same way, so the saved file
            // can be found again.
            String fileUrl = videoModel.getUrl().replaceAll(" ", "%20");
            String filename = videoModel.get_id() + AppUtils.getFileExtension(fileUrl);
            // Builds the same cache key as buildMediaItems, so bytes already streamed for playback
            // are reused: a URL "a b.mp4" with id "42" gives "a%20b.mp4?videoId=t42".
            String cacheUrl = videoUrl.replaceAll(" ", "%20") + "?videoId=t" + videoModel.get_id();
            if (isCached(cacheUrl)) {
                String cachedFileUrl = proxyCache.getProxyUrl(cacheUrl);
                String filePath;
                File original = new File(cachedFileUrl.replace("file:///", "/"));
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // A failed copy has shown its error; nothing was saved or counted
                        if (!saveToMediaStore(filename, original)) {
                            return;
                        }
                    } else {
                        // Below Q the copy goes straight into the app's video folder, which
                        // isVideoDownloaded checks last.
                        filePath = FileDownloadUtils.generateFilePath(videoFolder.getAbsolutePath(), filename);
                        File copy = new File(filePath);
                        FileUtils.copyFile(original, copy);
                    }
                    // Runs only after a copy succeeds; a failed MediaStore save has already
                    // returned above.
                    onVideoSaved();
                } catch (Exception e) {
                    // Any exception from the local copy, such as a cached file that has gone
                    // missing, is retried as a remote download.
                    startRemoteDownload();
                    e.printStackTrace();
                }
            } else {
                startRemoteDownload();
            }
        }
    }

    /**
     * Shows the progress overlay and hands over to the activity, which calls back
     * updateDownloadProgress, onDownloadComplete or onDownloadError on this page.
     */
    private void startRemoteDownload() {
        downloadProgressLayout.setVisibility(View.VISIBLE);
        ((ThemeVideoPlayViewPagerActivity) requireActivity()).downloadVideo();
    }

    /**
     * Counts a completed save toward the threshold of five checked in onClick, then lets
     * onVideoReady share if the action asks for it.
     */
    public void onVideoSaved() {
        DpAndVideoStatusApp.sessionCount += 1;
        onVideoReady();
        if (action.equals("download")) {
            AppUtils.showToast(requireActivity(), getString(R.string.download_complete));
            updateDownloadIcon();
        }
    }

    /**
     * Still calls onVideoReady so that the progress overlay is hidden after a failure.
     */
    void onDownloadError() {
        AppUtils.showToast(requireActivity(), getString(R.string.download_error));
        onVideoReady();
    }

    /**
     * On Q and later, copies the file from the app's download folder into MediaStore; on older
     * versions it goes straight to onVideoReady, which looks for the file by name in the folders
     * it checks.
     */
    public void onDownloadComplete() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String fileUrl = videoModel.getUrl().replaceAll(" ", "%20");
            String filename = videoModel.get_id() + AppUtils.getFileExtension(fileUrl);
            String downloadedFileUrl = DpAndVideoStatusApp.getInstance().getDownloadFolderPath() + "/" + filename;
            File original = new File(downloadedFileUrl.replace("file:///", "/"));

            // A failed copy has shown its error: nothing was saved, so nothing is counted
            if (!saveToMediaStore(filename, original)) {
                onVideoReady();
                return;
            }

            onVideoReady();

        } else {
            onVideoReady();
        }
        // Reached only when the save succeeded, because the failed-copy branch returns before it.
        DpAndVideoStatusApp.sessionCount += 1;
        if (action.equals("download")) {
            AppUtils.showToast(requireActivity(), getString(R.string.download_complete));
            updateDownloadIcon();
        }
    }

    /**
     * Hides the overlay only for a plain download; the other actions leave it to onVideoReady.
     */
    void hideProgressForDownload() {
        if (action.equals("download")) {
            downloadProgressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shown once per device: the preference flag is set right after the first showing.
     */
    private void showEditTip() {
        if (!DevicePrefs.getBoolean(requireActivity(), "isEditVideo", false)) {
            new StyleableTapTarget(requireActivity()).setTitle(getString(R.string.Edit_video)).setDescription(getString(R.string.msg_Replace_video)).setTarget(createButton).setPlacement(TapTargetView.Placement.BOTTOM).setId("ThemeVideoPlayer").show();
            DevicePrefs.putBoolean(requireActivity(), "isEditVideo", true);
        }
    }

    @Override
    public void onClick(View v) {
        // Handle item view click.

        int id = v.getId();


        // The two share buttons skip the action and show the interstitial once five saves have
        // been counted.
        if (id == R.id.img_whatspp) {

            if (DpAndVideoStatusApp.sessionCount >= 5) {
                ((ThemeVideoPlayViewPagerActivity) getActivity()).showRewardInterstitial();
            } else {

                startAction("com.whatsapp");
            }


        } else if (id == R.id.img_download) {

            if (DpAndVideoStatusApp.sessionCount >= 5) {
                ((ThemeVideoPlayViewPagerActivity) getActivity()).showRewardInterstitial();
            } else {
                // A file already on disk turns the download button into share: with action
                // "share", onVideoReady opens the chooser.
                if (isVideoDownloaded()) {
                    action = "share";
                    onVideoReady();
                } else {
                    action = "download";
                    downloadVideo();
                }
            }

        } else if (id == R.id.llcreate_btn) {
            // The edit button reuses the "download" action, so the progress overlay and
            // hideProgressForDownload behave as they do for a download while the activity fetches
            // and parses the template archive.
            if (getActivity() != null) {
                action = "download";
                downloadProgressLayout.setVisibility(View.VISIBLE);
                ((ThemeVideoPlayViewPagerActivity) requireActivity()).downloadZipAndParse();
            }
        } else if (id == R.id.user_profile) {

            Intent intent = new Intent(requireActivity(), ProfileActivity.class);
            intent.putExtra("userModel", videoModel.getUserId());
            startActivity(intent);

        } else if (id == R.id.img_like) {
            // Ignores taps on a template that is already liked; the like request itself is left to
            // the activity.
            if (getActivity() != null && !videoModel.isLike()) {
                AppUtils.animateViewDrop(v);
                ((ThemeVideoPlayViewPagerActivity) getActivity()).likeCurrentTemplate();
            }
        }
    }

    /**
     * Only "share" and the messaging package match a case; "download" or an empty action does
     * nothing here.
     */
    private void shareVideo() {
        Uri videoUri = AppUtils.getFileUri(getActivity(), videoFile);
        switch (action) {
            case "share":

                try {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("video/" + "3gp");
                    // The grant flags let the receiving app open the content URI from getFileUri.
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    i.putExtra(Intent.EXTRA_STREAM, videoUri);
                    startActivity(Intent.createChooser(i, "Share Video"));

                } catch (Exception e) {
                    AppUtils.showToast(requireActivity(), getString(R.string.app_not_fount));
                }

                break;

            // If the first package has no matching activity, startActivity throws and the second
            // package is tried; if both fail, the user gets a not-found toast.
            case "com.whatsapp":
                try {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("video/" + "3gp");
                    i.putExtra(Intent.EXTRA_STREAM, videoUri);
                    i.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_messgae) + DpAndVideoStatusApp.remoteConfig.getString("ShortLink"));
                    i.setPackage("com.whatsapp");
                    startActivity(i);

                } catch (Exception e) {
                    try {
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("video/" + "3gp");
                        i.putExtra(Intent.EXTRA_STREAM, videoUri);
                        i.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_messgae) + DpAndVideoStatusApp.remoteConfig.getString("ShortLink"));
                        i.setPackage("com.whatsapp.w4b");
                        startActivity(i);
                    } catch (Exception ex) {
                        AppUtils.showToast(requireActivity(), getString(R.string.app_not_fount));
                    }

                }
                break;
        }
    }

    /**
     * Checks the public Movies folder, then Downloads, then the app's video folder. videoFile is
     * left pointing at the last candidate even when the method returns false.
     */
    private boolean isVideoDownloaded() {
        String fileUrl = videoModel.getUrl().replaceAll(" ", "%20");
        String filename = videoModel.get_id() + AppUtils.getFileExtension(fileUrl);
        File candidate = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), filename);
        if (candidate.exists()) {
            videoFile = candidate;
            return true;
        }
        File downloadsFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), filename);

        if (downloadsFile.exists()) {
            videoFile = downloadsFile;
            return true;
        }

        File folder = AppUtils.getVideoDirectory();
        candidate = new File(folder, filename);
        videoFile = candidate;
        return candidate.exists();
    }

    private void updateLikeIcon() {
        if (videoModel.isLike()) {
            likeButton.setImageResource(R.drawable.ic_like_selected);
        } else {
            likeButton.setImageResource(R.drawable.ic_like);
        }
    }

    /**
     * On Q and later the row is inserted with IS_PENDING = 1 so other apps do not see a
     * half-written file. The flag is cleared to 0 after the copy. Returns false when the copy
     * failed, after the error toast.
     */
    private boolean saveToMediaStore(String fileName, File sourceFile) {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, fileName);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
            // DATE_ADDED is stored in seconds, while DATE_TAKEN below is stored in milliseconds.
            values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
                values.put(MediaStore.MediaColumns.IS_PENDING, 1);
            }

            // The insert creates the row and returns its URI; opening that URI in "w" mode gives
            // the descriptor the bytes are copied into.
            Uri uri = getActivity().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            ParcelFileDescriptor descriptor = getActivity().getContentResolver().openFileDescriptor(uri, "w");
            FileOutputStream out = new FileOutputStream(descriptor.getFileDescriptor());
            FileInputStream in = new FileInputStream(sourceFile);
            byte[] buf = new byte[8192];
            int len;
            // Copies 8192 bytes at a time until read returns -1 at the end of the source.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }

            out.close();
            in.close();
            descriptor.close();

            // Clearing IS_PENDING after the streams are closed makes the finished file visible to
            // other apps.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.clear();
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                getActivity().getContentResolver().update(uri, values, null, null);
            }
            return true;
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            AppUtils.showToast(getActivity(), getString(R.string.download_error));
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            AppUtils.showToast(getActivity(), getString(R.string.download_error));
        } catch (SecurityException ex) {
            ex.printStackTrace();
            AppUtils.showToast(getActivity(), getString(R.string.download_error));
        } catch (FileNotFoundException e) {
            AppUtils.showToast(getActivity(), getString(R.string.download_error));
            e.printStackTrace();
        } catch (IOException e) {
            AppUtils.showToast(getActivity(), getString(R.string.download_error));
            e.printStackTrace();
        }
        return false;
    }

    /**
     * When the key is not yet cached, this page is registered as a cache listener before the proxy
     * URL is taken, so the proxy streams and caches the video while it plays. The list always
     * holds one item.
     */
    private List<MediaItem> buildMediaItems() {
        String cacheUrl = videoUrl.replaceAll(" ", "%20") + "?videoId=t" + videoModel.get_id();
        String playUrl;
        if (isCached(cacheUrl)) {

            playUrl = proxyCache.getProxyUrl(cacheUrl);
        } else {
            proxyCache.registerCacheListener(this, cacheUrl);
            playUrl = proxyCache.getProxyUrl(cacheUrl);
        }

        List<MediaItem> mediaItems = new ArrayList<>();

        mediaItems.add(buildMediaItem(playUrl));


        return mediaItems;
    }

    private static MediaItem buildMediaItem(String url) {

        return new MediaItem.Builder()
                .setUri(url).build();
    }

    /**
     * The player is built only when none exists, but items are set and prepare is called on every
     * call. Repeat-one loops the template, and taps on the surface toggle playback because the
     * controller is off.
     */
    private void preparePlayer() {
        if (player == null) {
            progressBar.setVisibility(View.VISIBLE);
            failedText.setVisibility(View.INVISIBLE);
            mediaItems = buildMediaItems();

            if (mediaItems.isEmpty()) {
                return;
            }


            DefaultMediaSourceFactory defaultMediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory).setAdViewProvider(playerView);

            RenderersFactory renderersFactory = app.buildRenderersFactory(false);
            player = new SimpleExoPlayer.Builder(requireActivity(), renderersFactory).setMediaSourceFactory(defaultMediaSourceFactory).build();
            player.addListener(new PlayerEventListener());

            // Passing true lets the player manage audio focus with the default attributes.
            player.setAudioAttributes(AudioAttributes.DEFAULT, true);
            player.setPlayWhenReady(true);
            player.setRepeatMode(Player.REPEAT_MODE_ONE);
            playerView.setPlayer(player);
            if (playerView.getVideoSurfaceView() != null) {
                playerView.getVideoSurfaceView().setOnClickListener(v -> togglePlayback(v));
            }

        }

        // Passing false for resetPosition keeps the current position when items are set again on
        // an existing player.
        player.setMediaItems(mediaItems, false);
        player.prepare();
    }

    /**
     * Hides the progress overlay in either case. When the file exists, it marks the page
     * downloaded, asks the media scanner to index the file and shares it according to the action.
     */
    private void onVideoReady() {
        if (isVideoDownloaded()) {
            downloadProgressLayout.setVisibility(View.GONE);
            isDownloaded = true;
            scanMediaFile();
            if (!action.equals("")) {
                shareVideo();
            }
        } else {
            downloadProgressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Broadcasts a media scan request for videoFile so that the gallery sees the saved file;
     * errors are only logged.
     */
    private void scanMediaFile() {
        try {
            if (getActivity() != null && videoFile != null) {
                Uri contentUri = AppUtils.getFileUri(getActivity(), videoFile);
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanIntent.setData(contentUri);
                requireActivity().sendBroadcast(scanIntent);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Called by the activity while it downloads; it reopens the overlay in case it was hidden.
     */
    void updateDownloadProgress(int progress) {
        downloadProgressLayout.setVisibility(View.VISIBLE);
        progressView.setProgress(progress);
    }


    @Override

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // A page the system makes again (rotation, process restore) has only its arguments
        if (videoModel == null && getArguments() != null) {
            videoModel = (TemplateVideoModel) getArguments().getSerializable("videoModel");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.firebase_player_activity, container, false);

        // The app object supplies the data source and renderers factories, and the proxy is shared
        // app-wide, so cache state is common to all pages.
        app = (DpAndVideoStatusApp) requireActivity().getApplication();
        proxyCache = DpAndVideoStatusApp.getProxy(requireActivity());

        dataSourceFactory = createDataSourceFactory();

        v.findViewById(R.id.img_whatspp).setOnClickListener(this);
        createButton = v.findViewById(R.id.llcreate_btn);
        createButton.setOnClickListener(this);
        progressView = v.findViewById(com.applovin.sdk.R.id.progress_horizontal);
        TextView viewCount = v.findViewById(R.id.txt_view_count);
        likeCountView = v.findViewById(R.id.txt_like_count);
        RelativeLayout userProfileLayout = v.findViewById(R.id.rl_profile);
        likeButton = v.findViewById(R.id.img_like);
        downloadProgressLayout = v.findViewById(R.id.downloadProgress);
        playPauseButton = v.findViewById(R.id.img_playpause);
        downloadButton = v.findViewById(R.id.img_download);

        playerView = v.findViewById(R.id.player_view);
        progressBar = v.findViewById(R.id.smooth_progress);
        failedText = v.findViewById(R.id.txt_failedvideo);
        SimpleDraweeView userProfile = v.findViewById(R.id.user_profile);
        TextView songName = v.findViewById(R.id.txtsongname);

        // Labels and listeners are filled in only when a model is present; without an owner, the
        // profile area is hidden.
        if (videoModel != null) {
            videoUrl = videoModel.getUrl();
            if (videoModel.getUserId() != null) {

                viewCount.setText(String.format("%s", AppUtils.formatCount(videoModel.getViews())));
                likeCountView.setText(String.format("%s", AppUtils.formatCount(videoModel.getLikeCount())));
                updateLikeIcon();
                songName.setText("@" + videoModel.getUserId().getName());

                // On the user's own template, the profile area is hidden and the like button is
                // disabled.
                if (videoModel.getUserId().get_id().equals(PrefsHelper.getString(getActivity(), AppUtils.idKey))) {
                    userProfileLayout.setVisibility(View.INVISIBLE);
                    updateLikeCount(videoModel.getLikeCount());
                    likeButton.setEnabled(false);
                } else {

                    userProfile.setImageURI(videoModel.getUserId().getProfileUrl());
                    userProfile.setOnClickListener(this);
                }

            } else {
                userProfileLayout.setVisibility(View.INVISIBLE);
            }
        }

        downloadButton.setOnClickListener(this);

        playerView.setControllerVisibilityListener(this);
        // With the built-in controller off, pause and play come only from the surface click set in
        // preparePlayer.
        playerView.setUseController(false);
        playerView.setErrorMessageProvider(new ThemeVideoPlayFragment.PlayerErrorMessageProvider());
        playerView.requestFocus();
        likeButton.setOnClickListener(this);

        showEditTip();
        AppUtils.animateViewDrop(createButton);

        return v;
    }

    @Override

    public void onDestroy() {

        if (playerView != null) {

            playerView.onPause();
        }
        // releasePlayer does nothing when player is already null, so calling it from both onPause and
        // here is harmless.
        releasePlayer();
        // Unregisters this page from the proxy so that the proxy no longer calls back into the
        // destroyed page.
        proxyCache.unregisterCacheListener(this);
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();
        if (playerView != null) {
            playerView.onPause();
        }
        // Releasing here means a paused page holds no player, and each onResume builds a new one.
        releasePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset on each onResume so the first ready state after it reports one view.
        firstPlayPending = true;
        preparePlayer();
        if (playerView != null) {
            playerView.onResume();
        }
        updateDownloadIcon();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing drops everything the superclass saved, so a recreated page gets its model back
        // only from its arguments in onCreate.
        outState.clear();
    }

    @Override
    public void onVisibilityChange(int visibility) {

    }

    @Override
    public void onCacheAvailable(File downloadedFile, String downloadUrl, int statusCode) {

    }

    /**
     * The model is kept in a field and in the arguments, which onCreate reads back when the system makes
     * the page again. onCreateView checks it for null before use.
     */
    static synchronized ThemeVideoPlayFragment newInstance(TemplateVideoModel videoModel) {
        ThemeVideoPlayFragment fragment = new ThemeVideoPlayFragment();
        fragment.setVideoModel(videoModel);
        Bundle args = new Bundle();
        args.putSerializable("videoModel", videoModel);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Always shows the selected like icon, whatever the count.
     */
    public void updateLikeCount(int likeCount) {
        likeCountView.setText(String.format("%s", AppUtils.formatCount(likeCount)));
        likeButton.setImageResource(R.drawable.ic_like_selected);

    }
    /**
     * Turns player errors into text for the player view's error display; the integer in the
     * returned pair is always 0.
     */
    private class PlayerErrorMessageProvider implements ErrorMessageProvider<ExoPlaybackException> {

        @Override
        public Pair<Integer, String> getErrorMessage(ExoPlaybackException e) {
            String errorString = getString(R.string.error_generic);
            // Only renderer errors caused by a decoder initialization failure get a specific
            // message; everything else uses the generic text. A null codecInfo means no decoder
            // was chosen, and a non-null codecInfo supplies the decoder name.
            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = e.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                            (MediaCodecRenderer.DecoderInitializationException) cause;
                    if (decoderInitializationException.codecInfo == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString =
                                    getString(
                                            R.string.error_no_secure_decoder,
                                            decoderInitializationException.mimeType);
                        } else {
                            errorString =
                                    getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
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

    private class PlayerEventListener implements Player.EventListener {
        /**
         * Incremented on every track change and on every ready state.
         */
        int playCount = 0;

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            playCount++;
        }

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            // 3: ready, 2: buffering
            if (playbackState == Player.STATE_READY) {
                playCount++;

                // A ready state hides both the play icon and the buffering bar, whether or not
                // playback is paused.
                playPauseButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                // Reports the view once per onResume, on the first ready state.
                if (playbackState == Player.STATE_READY && firstPlayPending) {
                    firstPlayPending = false;
                    ((ThemeVideoPlayViewPagerActivity) requireActivity()).reportView();
                }

            }
            if (playbackState == Player.STATE_BUFFERING) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            // Shows the failure text and stops the buffering bar for every error.
            failedText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            if (isSourceError(e)) {
                preparePlayer();
            }
        }
    }

}
