/*
 * Plays one video inside a pager page with ExoPlayer and lets the user download, share or like it,
 * reading the stream through the application's shared HTTP proxy cache. onResume builds the player
 * from the proxy URL, and onPause and onDestroyView release it, so a page holds a player only
 * while it is resumed. A download either copies the already cached file into storage or asks the
 * hosting VideoPlayViewPagerActivity to fetch it; that activity then reports back through
 * updateDownloadProgress and the completion or failure callbacks. The pendingAction field carries
 * the user's chosen action across that asynchronous download, so refreshDownloadState can run
 * shareVideo once the file exists.
 */
package com.dp.status.video.videoplayer;

import org.apache.commons.io.FileUtils;

import android.content.ContentResolver;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.dp.status.video.AppUtils;
import com.dp.status.video.DpAndVideoStatusApp;
import com.dp.status.video.model.VideoModel;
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
import com.google.android.exoplayer2.ui.StyledPlayerControlView;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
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
import java.util.List;

import prefs.PrefsHelper;

/**
 * Handles its own button clicks, controller visibility changes and proxy cache progress; the casts
 * of the host to VideoPlayViewPagerActivity mean it works only inside that activity.
 */
public class VideoPlayFragment extends Fragment implements View.OnClickListener, StyledPlayerControlView.VisibilityListener, CacheListener {
    private ImageView downloadImage;
    private ImageView likeImage;
    private TextView likeCountText;
    private ImageView playPauseImage;
    private TextView downloadSpeedText;
    private RelativeLayout downloadLayout;
    private HorizontalProgressView downloadProgressView;
    private TextView failedText;

    private HttpProxyCacheServer proxyCache;
    private List<MediaItem> mediaItems;
    private DataSource.Factory dataSourceFactory;
    private DpAndVideoStatusApp app;
    private VideoModel videoModel = null;
    private SmoothProgressBar smoothProgressBar;
    private File videoFile;
    private StyledPlayerView playerView;
    private SimpleExoPlayer player;
    private String baseUrl;
    /**
     * The empty string means no action; the other values used are "download", "share" and a target
     * package name, and shareVideo switches on this value.
     */
    private String pendingAction = "";
    /**
     * Mirrors the last isVideoDownloaded result as stored by updateDownloadIcon or
     * refreshDownloadState; startAction uses it to choose between sharing now and downloading
     * first.
     */
    private boolean downloaded = false;
    /**
     * Really tracks whether playback is running: toggleControls sets it to false when it pauses
     * and back to true when it resumes.
     */
    private boolean controlsVisible = true;
    /**
     * Reset to true on each resume so that only the first STATE_READY after it calls markViewed on
     * the host.
     */
    private boolean firstFrameShown = true;
    /**
     * Reset on each resume and cleared by PlayerEventListener.onTracksChanged once its counter
     * reaches 2.
     */
    private boolean initialLoad = true;

    /**
     * The model is kept only in a field, not in the arguments Bundle, which is why onCreateView
     * checks it for null.
     */
    static synchronized VideoPlayFragment newInstance(VideoModel videoModel) {
        VideoPlayFragment fragment = new VideoPlayFragment();
        fragment.setVideoModel(videoModel);
        return fragment;
    }

    /**
     * Both branches hide the progress layout. When the file exists it also broadcasts a media scan
     * and runs any pending share; with pendingAction "download", shareVideo matches no case and
     * does nothing.
     */
    private void refreshDownloadState() {
        if (isVideoDownloaded()) {
            downloadLayout.setVisibility(View.GONE);
            downloaded = true;
            scanMediaFile();
            if (!pendingAction.equals("")) {
                shareVideo();
            }
        } else {
            downloadLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Nulling the field is what makes preparePlayer build a new player on the next resume.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Relies on videoFile having been set by an earlier isVideoDownloaded call; any exception is
     * printed and swallowed, so a failed scan does not stop the download flow.
     */
    private void scanMediaFile() {
        try {
            if (getContext() != null && videoFile != null) {
                Uri contentUri = AppUtils.getFileUri(getContext(), videoFile);
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.setData(contentUri);
                requireActivity().sendBroadcast(mediaScanIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calling isVideoDownloaded here also refreshes videoFile as a side effect.
     */
    private void updateDownloadIcon() {
        if (isVideoDownloaded()) {
            downloaded = true;
            downloadImage.setImageResource(R.drawable.ic_video_share_icon);
        } else {
            downloaded = false;
            downloadImage.setImageResource(R.drawable.ic_download_icon);
        }
    }

    private void setVideoModel(VideoModel videoModel) {
        this.videoModel = videoModel;
    }

    /**
     * Both branches store the action; when the file is not yet on disk it is run later, after
     * refreshDownloadState detects the finished download.
     */
    private void startAction(String action) {
        if (downloaded) {
            pendingAction = action;
            shareVideo();
        } else {
            pendingAction = action;
            startDownload();
        }
    }

    /**
     * The network download itself belongs to the activity, which drives updateDownloadProgress and
     * then onSaveComplete or onDownloadFailed.
     */
    private void showDownloadProgress() {
        downloadLayout.setVisibility(View.VISIBLE);
        ((VideoPlayViewPagerActivity) requireActivity()).downloadAndPlay();
    }

    /**
     * Takes one of two paths. If the proxy already holds the whole stream, it copies that file
     * locally and completes at once; otherwise the host activity downloads it.
     */
    private void startDownload() {
        if (requireActivity() != null) {
            File downloadDir = AppUtils.getVideoDirectory();
            if (!downloadDir.exists()) {
                downloadDir.mkdir();
            }

            // The model URL is used only for its extension: the saved name is the video id
            // followed by whatever getFileExtension returns for it.
            String url = videoModel.getUrl().replaceAll(" ", "%20");
            String fileName = videoModel.get_id() + AppUtils.getFileExtension(url);
            // This cache key must match the one built in buildMediaItems character for character
            // (spaces encoded, then "?videoId=v" and the id), or isCached will miss a stream that
            // was already played.
            url = baseUrl.replaceAll(" ", "%20") + "?videoId=v" + videoModel.get_id();
            String cachedPath;
            File cachedFile;
            if (isCached(url)) {
                cachedPath = proxyCache.getProxyUrl(url);
                cachedPath = cachedPath.replace("file:///", "/");
                cachedFile = new File(cachedPath);
                try {
                    String destinationPath;
                    File destinationFile;
                    // From API 29 the copy goes through MediaStore; older versions copy into the
                    // app's video directory under a path generated by FileDownloadUtils.
                    if (Build.VERSION.SDK_INT >= 29) {
                        saveToMediaStore(fileName, cachedFile);
                    } else {
                        destinationPath = FileDownloadUtils.generateFilePath(downloadDir.getAbsolutePath(), fileName);
                        destinationFile = new File(destinationPath);
                        FileUtils.copyFile(cachedFile, destinationFile);
                    }

                    // saveToMediaStore catches its own errors, so on API 29+ this line is reached
                    // whenever that call returns, even after it has shown the error toast.
                    onDownloadComplete();
                } catch (Exception e) {
                    // A failed local copy falls back to a network download through the host
                    // activity.
                    showDownloadProgress();
                    e.printStackTrace();
                }
            } else {
                showDownloadProgress();
            }
        }

    }

    /**
     * Expects videoFile to point at the saved file. pendingAction picks the target, and any value
     * other than the two cases is ignored.
     */
    private void shareVideo() {
        Uri fileUri = AppUtils.getFileUri(getContext(), videoFile);
        String action = pendingAction;
        switch (action) {
            // Tries the first package, then retries the same intent with a second package name,
            // and shows the not-found toast only if both launches throw.
            case "com.whatsapp":
                try {
                    Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                    whatsappIntent.setType("video/3gp");
                    whatsappIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                    // The text extra is the localized share message followed by the "ShortLink"
                    // value from remote config.
                    whatsappIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_messgae) + DpAndVideoStatusApp.remoteConfig.getString("ShortLink"));
                    whatsappIntent.setPackage("com.whatsapp");
                    this.startActivity(whatsappIntent);
                } catch (Exception e) {
                    try {
                        Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                        whatsappIntent.setType("video/3gp");
                        whatsappIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                        whatsappIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_messgae) + DpAndVideoStatusApp.remoteConfig.getString("ShortLink"));
                        whatsappIntent.setPackage("com.whatsapp.w4b");
                        this.startActivity(whatsappIntent);
                    } catch (Exception e1) {
                        AppUtils.showToast(requireActivity(), this.getString(R.string.app_not_fount));
                    }
                }
                break;
            case "share":
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("video/3gp");
                    // The grant flags let the receiving app open the content URI from getFileUri.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                    this.startActivity(Intent.createChooser(shareIntent, "Share Video"));
                } catch (Exception e) {
                    AppUtils.showToast(requireActivity(), this.getString(R.string.app_not_fount));
                }
        }

    }

    private DataSource.Factory getDataSourceFactory() {
        return this.app.createDataSourceFactory();
    }

    /**
     * True only when the proxy has the complete response for this exact key on disk.
     */
    private boolean isCached(String url) {
        return proxyCache.isCached(url);
    }

    /**
     * Searches the public Movies folder, then the public Downloads folder, then the app video
     * directory, and keeps the first match in videoFile. If there is no match, videoFile is still
     * left pointing at the video-directory path and the result is false.
     */
    private boolean isVideoDownloaded() {
        String url = videoModel.getUrl().replaceAll(" ", "%20");
        String fileName = videoModel.get_id() + AppUtils.getFileExtension(url);
        if ((new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), fileName)).exists()) {
            videoFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), fileName);
            return true;
        } else if ((new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName)).exists()) {
            videoFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
            return true;
        } else {
            File downloadDir = AppUtils.getVideoDirectory();
            videoFile = new File(downloadDir, fileName);
            return videoFile.exists();
        }
    }

    /**
     * Only the icon changes here; the count text is set elsewhere.
     */
    private void updateLikeState() {
        if (videoModel.isLike()) {
            this.likeImage.setImageResource(R.drawable.ic_like_selected);
        } else {
            this.likeImage.setImageResource(R.drawable.ic_like);
        }

    }

    /**
     * Copies an existing file, sourceFile, into a new MediaStore video entry
     * named fileName. Every failure shows the download error toast and is not thrown.
     */
    private void saveToMediaStore(String fileName, File sourceFile) {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.TITLE, fileName);
            values.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);
            // The MIME type is always mp4, whatever extension the file name carries.
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
            if (Build.VERSION.SDK_INT >= 29) {
                values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
                // IS_PENDING keeps the new entry hidden from other apps until the copy below
                // finishes.
                values.put(MediaStore.Video.Media.IS_PENDING, 1);
            }

            ContentResolver resolver = getContext().getContentResolver();
            Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            // insert can return null, for example if the provider rejects the values; in that case
            // only the error toast is shown.
            if (uri != null) {
                ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "w");
                FileOutputStream out = new FileOutputStream(pfd.getFileDescriptor());
                FileInputStream in = new FileInputStream(sourceFile);
                // Copies in 8 KB chunks; read returns -1 at the end of the file, which ends the
                // loop.
                byte[] buffer = new byte[8192];
                int bytesRead;
                while ((bytesRead = in.read(buffer)) > 0) {
                    out.write(buffer, 0, bytesRead);
                }

                out.close();
                in.close();
                pfd.close();
                // Clearing IS_PENDING publishes the finished entry to the media store.
                if (Build.VERSION.SDK_INT >= 29) {
                    values.clear();
                    values.put(MediaStore.Video.Media.IS_PENDING, 0);
                    resolver.update(uri, values, null, null);
                }
            } else {
                AppUtils.showToast(getContext(), getString(R.string.download_error));
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            AppUtils.showToast(getContext(), getString(R.string.download_error));
        } catch (IllegalStateException e) {
            e.printStackTrace();
            AppUtils.showToast(getContext(), getString(R.string.download_error));
        } catch (SecurityException e) {
            e.printStackTrace();
            AppUtils.showToast(getContext(), getString(R.string.download_error));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            AppUtils.showToast(getContext(), getString(R.string.download_error));
        } catch (IOException e) {
            e.printStackTrace();
            AppUtils.showToast(getContext(), getString(R.string.download_error));
        }

    }

    /**
     * Builds the same cache key as startDownload. An uncached stream also registers this fragment
     * for onCacheAvailable, and onDestroyView unregisters it. getProxyUrl returns a local proxy
     * address while the stream is uncached, or a file URI once it is fully cached.
     */
    private List<MediaItem> buildMediaItems() {
        String url = baseUrl.replaceAll(" ", "%20");
        url = url + "?videoId=v" + videoModel.get_id();
        String cachedPath;
        if (isCached(url)) {
            cachedPath = proxyCache.getProxyUrl(url);
        } else {
            proxyCache.registerCacheListener(this, url);
            cachedPath = proxyCache.getProxyUrl(url);
        }

        List<MediaItem> mediaItems = new ArrayList<>();
        mediaItems.add(buildMediaItem(cachedPath));
        return mediaItems;
    }

    private static MediaItem buildMediaItem(String path) {
        return (new MediaItem.Builder()).setUri(path).build();
    }

    /**
     * Creates a player only when none exists, which is the case after onPause or on the first
     * resume. It then always sets the items again and prepares, while showing the spinner and
     * hiding the failure text.
     */
    private void preparePlayer() {
        if (this.player == null) {
            smoothProgressBar.setVisibility(View.VISIBLE);
            failedText.setVisibility(View.INVISIBLE);
            this.mediaItems = buildMediaItems();
            if (this.mediaItems.isEmpty()) {
                return;
            }

            // Media is loaded through the application's data source factory, and the player view
            // serves as the ad view provider.
            DefaultMediaSourceFactory mediaSourceFactory = (new DefaultMediaSourceFactory(this.dataSourceFactory)).setAdViewProvider(this.playerView);
            RenderersFactory renderersFactory = this.app.buildRenderersFactory(false);
            SimpleExoPlayer.Builder playerBuilder = new SimpleExoPlayer.Builder(requireActivity(), renderersFactory);
            this.player = playerBuilder.setMediaSourceFactory(mediaSourceFactory).build();
            this.player.addListener(new PlayerEventListener());
            // Passing true lets the player manage audio focus itself.
            this.player.setAudioAttributes(AudioAttributes.DEFAULT, true);
            this.player.setPlayWhenReady(true);
            // With repeat off, the end of the video reaches STATE_ENDED, and the listener then
            // moves the pager to the next page.
            this.player.setRepeatMode(Player.REPEAT_MODE_OFF);
            this.playerView.setPlayer(this.player);
            if (playerView.getVideoSurfaceView() != null) {
                // The built-in controller is disabled in onCreateView, so taps on the video
                // surface drive pause and resume through toggleControls.
                playerView.getVideoSurfaceView().setOnClickListener(this::toggleControls);
            }
        }

        // resetPosition false keeps the player's current position rather than starting from the
        // default one.
        this.player.setMediaItems(this.mediaItems, false);
        this.player.prepare();
    }

    // Only source errors are considered; the cause chain is walked but never leads to a retry.
    private static boolean isPlaybackError(ExoPlaybackException error) {
        if (error.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        } else {
            for (Throwable cause = error.getSourceException(); cause != null; cause = cause.getCause()) {
            }

            return false;
        }
    }

    /**
     * Gets the app, the shared proxy and the data source factory before any player exists. baseUrl
     * is set only when a model is present, and preparePlayer later depends on it.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.player_activity, container, false);
        app = (DpAndVideoStatusApp) requireActivity().getApplication();
        proxyCache = DpAndVideoStatusApp.getProxy(requireActivity());
        dataSourceFactory = getDataSourceFactory();
        View whatsappView = rootView.findViewById(R.id.img_whatspp);
        whatsappView.setOnClickListener(this);
        RelativeLayout profileLayout = rootView.findViewById(R.id.rl_profile);
        downloadLayout = rootView.findViewById(R.id.downloadProgress);
        downloadProgressView = rootView.findViewById(com.applovin.sdk.R.id.progress_horizontal);
        TextView viewCountText = rootView.findViewById(R.id.txt_view_count);
        likeCountText = rootView.findViewById(R.id.txt_like_count);
        likeImage = rootView.findViewById(R.id.img_like);
        downloadSpeedText = rootView.findViewById(R.id.downloadtime);
        playPauseImage = rootView.findViewById(R.id.img_playpause);
        downloadImage = rootView.findViewById(R.id.img_download);

        playerView = rootView.findViewById(com.sky.editor.dpvideo.R.id.player_view);
        smoothProgressBar = rootView.findViewById(com.sky.editor.dpvideo.R.id.smooth_progress);
        SimpleDraweeView profileImage = rootView.findViewById(R.id.user_profile);
        failedText = rootView.findViewById(R.id.txt_failedvideo);
        TextView userNameText = rootView.findViewById(R.id.txtsongname);
        if (videoModel != null) {
            baseUrl = videoModel.getUrl();
            viewCountText.setText(String.format("%s", AppUtils.formatCount(videoModel.getViews())));
            likeCountText.setText(String.format("%s", AppUtils.formatCount(videoModel.getLikeCount())));
            updateLikeState();
            // Without an uploader the profile strip is hidden. If the uploader id matches the id
            // saved in preferences, the strip is hidden too and liking is disabled with the
            // selected heart shown; otherwise the avatar opens the profile.
            if (videoModel.getUserId() != null) {
                userNameText.setText("@" + videoModel.getUserId().getName());
                if (videoModel.getUserId().get_id().equals(PrefsHelper.getString(getContext(), AppUtils.idKey))) {
                    profileLayout.setVisibility(View.INVISIBLE);
                    setLikeCount(videoModel.getLikeCount());
                    likeImage.setEnabled(false);
                } else {
                    profileImage.setImageURI(videoModel.getUserId().getProfileUrl());
                    profileImage.setOnClickListener(this);
                }
            } else {
                profileLayout.setVisibility(View.INVISIBLE);
            }
        }

        downloadImage.setOnClickListener(this);
        likeImage.setOnClickListener(this);

        playerView.setControllerVisibilityListener(this);
        // The standard controls are replaced by the custom play/pause overlay and the tap handling
        // in toggleControls.
        playerView.setUseController(false);
        playerView.setErrorMessageProvider(new ErrorMessageProvider());
        playerView.requestFocus();
        return rootView;
    }

    /**
     * Also unregisters the fragment from the proxy, which comes from the application, so cache
     * callbacks do not reach a fragment whose view is gone.
     */
    public void onDestroyView() {
        if (playerView != null) {
            playerView.onPause();
        }
        releasePlayer();
        proxyCache.unregisterCacheListener(this);
        super.onDestroyView();
    }

    /**
     * Does nothing when there is no player. For example, the first tap pauses playback and shows
     * the pause image, and the second tap resumes and hides it.
     */
    private void toggleControls(View view) {
        if (player != null) {
            if (controlsVisible) {
                playPauseImage.setVisibility(View.VISIBLE);
                player.setPlayWhenReady(false);
                controlsVisible = false;
            } else {
                controlsVisible = true;
                player.setPlayWhenReady(true);
                playPauseImage.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Releasing here means a page that is no longer resumed, such as one scrolled away in the
     * pager, gives up its player.
     */
    public void onPause() {
        super.onPause();
        if (playerView != null) {
            playerView.onPause();
        }
        releasePlayer();
    }

    @Override
    public void onVisibilityChange(int visibility) {
    }

    /**
     * Resets the view-tracking flags before rebuilding the player, so returning to a page counts
     * as a new view.
     */
    public void onResume() {
        super.onResume();
        firstFrameShown = true;
        initialLoad = true;
        preparePlayer();
        if (playerView != null) {
            playerView.onResume();
        }
        updateDownloadIcon();

    }

    /**
     * Clearing after super discards everything the framework just saved, so nothing from this
     * fragment is restored.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.clear();
    }

    @Override
    public void onCacheAvailable(File file, String url, int percentsAvailable) {
    }

    /**
     * The WhatsApp and download buttons are gated on the session counter, which the completion
     * callbacks increment. For example, after five completed downloads, the sixth press shows the
     * reward interstitial instead.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.img_whatspp) {
            if (DpAndVideoStatusApp.sessionCount >= 5) {
                ((VideoPlayViewPagerActivity) getContext()).showRewardInterstitial();
            } else {
                startAction("com.whatsapp");
            }
        } else if (id == R.id.img_share) {
            startAction("share");
        } else if (id == R.id.img_download) {
            if (DpAndVideoStatusApp.sessionCount >= 5) {
                ((VideoPlayViewPagerActivity) getContext()).showRewardInterstitial();
            } else {
                // An existing file goes straight to sharing: refreshDownloadState sees the
                // non-empty pendingAction and calls shareVideo.
                if (isVideoDownloaded()) {
                    pendingAction = "share";
                    refreshDownloadState();
                } else {
                    pendingAction = "download";
                    startDownload();
                }
            }
        } else if (id == R.id.user_profile) {
            Intent profileIntent = new Intent(requireActivity(), ProfileActivity.class);
            profileIntent.putExtra("userModel", videoModel.getUserId());
            startActivity(profileIntent);
        } else if (id == R.id.img_like) {
            if (getContext() != null) {
                // Only an unliked video can be liked; the host activity performs the like.
                if (!videoModel.isLike()) {
                    AppUtils.animateViewDrop(view);
                    ((VideoPlayViewPagerActivity) getContext()).onLikeClick();
                }
            }
        }
    }

    /**
     * Called once the host's download finishes. On API 29+ the file is first copied from the app's
     * download folder into MediaStore, and refreshDownloadState then checks the known locations
     * for the result.
     */
    public void onSaveComplete() {
        int count = DpAndVideoStatusApp.sessionCount;
        DpAndVideoStatusApp.sessionCount = count + 1;
        if (Build.VERSION.SDK_INT >= 29) {
            String fileName = videoModel.get_id() + AppUtils.getFileExtension(videoModel.getUrl().replaceAll(" ", "%20"));
            String path = DpAndVideoStatusApp.getInstance().getDownloadFolderPath() + "/" + fileName;
            path = path.replace("file:///", "/");
            File savedFile = new File(path);
            saveToMediaStore(fileName, savedFile);
            refreshDownloadState();
        } else {
            refreshDownloadState();
        }

        // Only a plain download gets the completion toast and icon update, since share actions
        // were already run by refreshDownloadState.
        if (pendingAction.equals("download")) {
            AppUtils.showToast(requireActivity(), getString(R.string.download_complete));
            updateDownloadIcon();
        }

    }

    /**
     * Used by the local cache-copy path in startDownload; like onSaveComplete, it counts toward
     * the interstitial threshold.
     */
    public void onDownloadComplete() {
        int count = DpAndVideoStatusApp.sessionCount;
        DpAndVideoStatusApp.sessionCount = count + 1;
        refreshDownloadState();
        if (pendingAction.equals("download")) {
            AppUtils.showToast(requireActivity(), getString(R.string.download_complete));
            updateDownloadIcon();
        }

    }

    /**
     * refreshDownloadState hides the progress layout whether or not a file now exists.
     */
    void onDownloadFailed() {
        AppUtils.showToast(requireActivity(), getString(R.string.download_error));
        refreshDownloadState();
    }

    /**
     * Shows the progress layout on every update; speed is displayed as a whole number of KB/s.
     */
    void updateDownloadProgress(int progress, int speed) {
        downloadLayout.setVisibility(View.VISIBLE);
        downloadProgressView.setProgress(progress);
        downloadSpeedText.setText(String.format("%dKB/s", speed));
    }

    /**
     * Also shows the selected heart, so callers use it only for a liked state.
     */
    public void setLikeCount(int count) {
        likeCountText.setText(String.format("%s", AppUtils.formatCount(count)));
        likeImage.setImageResource(com.sky.editor.dpvideo.R.drawable.ic_like_selected);

    }

    /**
     * Follows the player's playback state, track changes and errors to update the overlay
     */
    private class PlayerEventListener implements Player.EventListener {
        /**
         * Shared by both callbacks: each track change and each READY state adds one. Trace: a
         * track change moves it from 0 to 1, READY moves it to 2, and the next track change sees 2
         * and clears initialLoad.
         */
        int stateChangeCount = 0;

        public PlayerEventListener() {
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            if (this.stateChangeCount == 2 && initialLoad) {
                initialLoad = false;
            }
            this.stateChangeCount += 1;
        }

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            // READY hides both the pause image and the spinner, and the first READY after a resume
            // reports the view to the host.
            if (playbackState == Player.STATE_READY) {
                playPauseImage.setVisibility(View.INVISIBLE);
                this.stateChangeCount += 1;
                smoothProgressBar.setVisibility(View.INVISIBLE);
                if (playbackState == Player.STATE_READY && firstFrameShown) {
                    firstFrameShown = false;
                    ((VideoPlayViewPagerActivity) requireActivity()).markViewed();
                }
            }

            if (playbackState == Player.STATE_BUFFERING) {
                smoothProgressBar.setVisibility(View.VISIBLE);
            }

            if (playbackState == Player.STATE_ENDED) {
                ((VideoPlayViewPagerActivity) requireActivity()).goToNextPage();
            }

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // The failure text stays visible until preparePlayer hides it on the next resume; a
            // retry depends on isPlaybackError.
            failedText.setVisibility(View.VISIBLE);
            smoothProgressBar.setVisibility(View.INVISIBLE);
            if (VideoPlayFragment.isPlaybackError(error)) {
                preparePlayer();
            }
        }
    }

    /**
     * Renderer errors caused by decoder initialization get specific messages; every other error
     * uses the generic string.
     */
    private class ErrorMessageProvider implements com.google.android.exoplayer2.util.ErrorMessageProvider<ExoPlaybackException> {
        public ErrorMessageProvider() {
        }

        @Override
        public Pair<Integer, String> getErrorMessage(ExoPlaybackException e) {
            String errorString = getString(R.string.error_generic);
            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = e.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException = (MediaCodecRenderer.DecoderInitializationException) cause;
                    // A null codecInfo means no decoder could be chosen: the message names a query
                    // failure, a missing secure decoder, or no decoder for the MIME type.
                    // Otherwise it names the codec that failed to start.
                    if (decoderInitializationException.codecInfo == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString = getString(R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                        } else {
                            errorString = getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                        }
                    } else {
                        errorString = getString(R.string.error_instantiating_decoder, decoderInitializationException.codecInfo.name);
                    }
                }
            }

            // The first element is always 0, and only the message text varies.
            return Pair.create(0, errorString);
        }
    }
}
