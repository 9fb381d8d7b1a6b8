/*
 * Runs a template-based video editor screen. A background task reads the template's python.json
 * into image slots, text entries and ffmpeg argument arrays. The user then fills slots, edits
 * texts and picks music while the preview loops. Export is a chain: startExport builds one ffmpeg
 * command, onFfmpegFinished either runs a second pass that swaps in the audio or hands the file to
 * the save step, and SaveCompleteRunnable opens the player screen once the activity is in the
 * foreground. Fields such as musicPath, outputVideoPath, audioMerged, watermarkRemoved and
 * selectedImageIndex carry state between these steps. Bottom sheets serve as dialogs, and rewarded
 * ads unlock premium export and watermark removal.
 */
package com.dp.status.video.videomaker;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.dp.status.video.AppUtils;
import com.dp.status.video.DpAndVideoStatusApp;
import com.dp.status.video.gallery.Matisse;
import com.dp.status.video.model.TemplateVideoModel;
import com.dp.status.video.videoplayer.CreatedVideoPlay;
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
import com.google.android.exoplayer2.ui.StyledPlayerControlView;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.sky.editor.dpvideo.R;
import com.white.progressview.HorizontalProgressView;

import ads.BannerAdLoader;
import ads.NativeAdLoader;
import ads.RewardedAdLoader;
import albetia.SongPickerFragment;
import app.crop.SampledCropDialogFragment;
import filterui.FilterDialogFragment;
import inputs.StaticInputData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;

import me.piruin.quickaction.ActionItem;
import me.piruin.quickaction.QuickAction;

/**
 * Acts as its own listener for player controls, crop results, clicks, date and time pickers and
 * filter saves, so each callback below works directly on the same fields rather than passing
 * results around.
 */
public class VideoMakingActivity extends AppCompatActivity implements StyledPlayerControlView.VisibilityListener, SampledCropDialogFragment.SampledCropResultListener, View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, FilterDialogFragment.FilterSaveListener {

    /**
     * One entry per image slot from the template's images array, in template order. The same order
     * decides where each path lands in the ffmpeg command, and it matches adapter positions and
     * selectedImageIndex.
     */
    public ArrayList<ImageJsonData> images = new ArrayList<>();
    /**
     * Entries from the optional texts array; index i here lines up with index i of textInputs,
     * which showTextEditDialog builds in the same loop order.
     */
    public ArrayList<TextJsonData> textItems = new ArrayList<>();
    /**
     * Filled while the export command is built, one entry per static_inputs item, each pointing at
     * a file inside the template folder.
     */
    public ArrayList<StaticInputData> staticInputs = new ArrayList<>();
    /**
     * Slot selections handed in by the starting intent; syncSelectedImages copies them into images
     * once parsing has finished.
     */
    public List<ImageListData> imageList;
    public JSONObject templateJson;
    /**
     * Template length taken from video.duration. It stays 0 if parsing stops before that key. It
     * is passed to the song picker and turns ffmpeg time into a percentage.
     */
    public long durationSeconds;
    public MediaPlayer musicPlayer;
    public OnBackPressedCallback backPressedCallback;
    boolean playing = true;
    /**
     * -1 means no ffmpeg run has been started; otherwise it holds the id from executeAsync, so
     * onDestroy and the cancel dialog can stop that run.
     */
    private long ffmpegExecutionId = -1;
    private DpAndVideoStatusApp app;
    private TemplateVideoModel template;
    private SimpleExoPlayer player;
    private StyledPlayerView playerView;
    private ImageAdapter imageAdapter;
    private TextView addTextView;
    private FrameLayout videoFrame;
    private LinearLayout textItemLayout;
    private LinearLayout exitLayout;
    private FrameLayout watermarkLayout;
    private LinearLayout watermarkAdsLayout;
    private LinearLayout adsLayout;
    private LinearLayout progressLayout;
    private LinearLayout textDialogLayout;
    private FrameLayout adContainer;
    private BottomSheetBehavior<LinearLayout> adsSheet;
    private BottomSheetBehavior<LinearLayout> watermarkAdsSheet;
    private BottomSheetBehavior<LinearLayout> progressSheet;
    private BottomSheetBehavior<LinearLayout> textSheet;
    private BottomSheetBehavior<LinearLayout> exitSheet;
    private TextView musicNameView;
    private ImageView musicRemoveView, watermarkImageView, playPauseView, purchaseIcon;
    private ProgressBar playerProgressBar;
    private ArrayList<EditText> textInputs;
    /**
     * Set by the reward listener and read once when the ad closes; cleared there, so one reward
     * grants one unlock.
     */
    private boolean rewardEarned = false;
    /**
     * MediaStore entry of the saved video on Android 10 and later, passed to the player screen as
     * its filePath extra.
     */
    private Uri outputUri;
    /**
     * Tells the shared rewarded-ad flow which sheet started it: true for watermark removal, false
     * for premium export.
     */
    private boolean watermarkAdRequested = false;
    /**
     * When true, the export feeds the black image to ffmpeg in place of the animated watermark.
     */
    private boolean watermarkRemoved = false;
    /**
     * Replace key of the date field whose picker is open; updateDateText uses it to find which
     * input to fill.
     */
    private String currentReplaceKey = "";
    private String watermarkFileName = "";
    /**
     * This threshold and progressUpdateAllowed gate the progress display in onFfmpegStatistics;
     * runFfmpegCommand resets both before every ffmpeg pass.
     */
    private int progressThreshold = 50;
    private boolean progressUpdateAllowed = true;
    private TextView progressCount;
    private HorizontalProgressView exportProgressBar;
    /**
     * An empty string means no audio. Many branches test it: the first-pass output folder, preview
     * volume, and whether a second audio pass runs.
     */
    private String musicPath = "";
    private String pythonJsonPath = "";
    private String previewVideoPath = "";
    /**
     * Path of the latest ffmpeg output; mergeBackgroundAudio points it at the merged file, so the
     * save step and player screen read the final result.
     */
    private String outputVideoPath = "";
    private String outputFileName = "";
    /**
     * Slot the user last tapped, set by the adapter and read by the picker, crop, filter and
     * import paths.
     */
    private int selectedImageIndex = 0;
    private QuickAction optionsMenu;
    /**
     * Kept as one instance so the handler can remove it by identity after it runs.
     */
    private Runnable saveCompleteTask = new SaveCompleteRunnable();
    /**
     * Built in a field initializer with no looper argument, so it binds to the looper of the
     * thread that creates the activity, which is the main thread.
     */
    private Handler mainHandler = new Handler();
    /**
     * resumed follows the foreground state; pendingOpen holds a finished export until onResume can
     * open it.
     */
    boolean resumed = true;
    boolean pendingOpen = false;

    /**
     * Ad unit id comes from the remote config key banner; onCreate calls this only when ads are
     * enabled.
     */
    private void loadBannerAd() {
        BannerAdLoader.getInstance().loadBanner(this, adContainer, DpAndVideoStatusApp.remoteConfig.getString("banner"));
    }

    /**
     * On success the filled ad view replaces what the target layout holds; on failure the layout
     * is left untouched.
     */
    private void loadNativeAd(final LinearLayout layout) {
        NativeAdLoader.getInstance().loadAd(this, new NativeAdLoader.NativeAdCallback() {
            @Override
            public void onAdFailed() {

            }

            @Override
            public void onAdLoaded(NativeAd nativeAd) {
                populateNativeAd(nativeAd, layout);
            }
        }, true);
    }

    /**
     * Builds the main ffmpeg argument list in a fixed order. First come the template's e
     * arguments, then each image slot wrapped in its own prefix and postfix, then each static
     * input the same way. After them come the watermark or black image, then the m, r, n, g, c, d
     * and s arrays, and last the audio flags and output path. The order of -i inputs fixes each
     * input's ffmpeg index.
     */
    private void runMergeCommand() {
        // Template id plus current milliseconds keeps each run's file name distinct.
        outputFileName = template.get_id() + "_" + System.currentTimeMillis() + ".mp4";
        StringBuilder outputVideoPathBuilder = new StringBuilder();
        // Without music the first pass writes straight into the export folder. With music it
        // writes into the app video folder, and mergeBackgroundAudio writes the final file into
        // the export folder.
        if (musicPath.equals("")) {
            outputVideoPathBuilder.append(getExportDirectory());
        } else {
            outputVideoPathBuilder.append(DpAndVideoStatusApp.getInstance().getVideoFolderPath());
        }
        outputVideoPathBuilder.append(File.separator).append(outputFileName);
        outputVideoPath = outputVideoPathBuilder.toString();
        ArrayList<String> commandList = new ArrayList<>();
        try {
            JSONArray prefixArray = templateJson.getJSONArray("e");
            if (prefixArray.length() != 0) {
                for (int i = 0; i < prefixArray.length(); i++) {
                    commandList.add(translatePythonKeys(prefixArray.getString(i)));
                }
            }
            // Each slot uses the user's selected file if there is one, otherwise the template's
            // own image from the template folder, so an empty slot still renders.
            for (int i = 0; i < images.size(); i++) {
                if (images.get(i).getPrefix().length() != 0) {
                    for (int j = 0; j < images.get(i).getPrefix().length(); j++) {
                        commandList.add(translatePythonKeys(images.get(i).getPrefix().getString(j)));
                    }
                }
                commandList.add(images.get(i).getSelectedPath() == null ? images.get(i).getImagePath() : images.get(i).getSelectedPath());
                if (images.get(i).getPostfix().length() != 0) {
                    for (int j = 0; j < images.get(i).getPostfix().length(); j++) {
                        commandList.add(translatePythonKeys(images.get(i).getPostfix().getString(j)));
                    }
                }
            }
            // static_inputs is read with getJSONArray, so a missing key throws here and ends the
            // build at this point.
            JSONArray staticInputsArray = templateJson.getJSONArray("static_inputs");
            for (int i = 0; i < staticInputsArray.length(); i++) {
                JSONObject staticInputObject = staticInputsArray.getJSONObject(i);
                String staticInputPath = getBaseFolderPath(this) + template.get_id() + File.separator + staticInputObject.getString("name");
                staticInputs.add(new StaticInputData(staticInputObject.getString("name"), staticInputPath, staticInputObject.getJSONArray("prefix"), staticInputObject.getJSONArray("postfix")));
                if (staticInputs.get(i).getPrefix().length() != 0) {
                    for (int j = 0; j < staticInputs.get(i).getPrefix().length(); j++) {
                        commandList.add(translatePythonKeys(staticInputs.get(i).getPrefix().getString(j)));
                    }
                }
                commandList.add(staticInputs.get(i).getPath());
                if (staticInputs.get(i).getPostfix().length() != 0) {
                    for (int j = 0; j < staticInputs.get(i).getPostfix().length(); j++) {
                        commandList.add(translatePythonKeys(staticInputs.get(i).getPostfix().getString(j)));
                    }
                }
            }
            // Both branches add exactly one -i input, so any input added after this point keeps
            // the same ffmpeg index whether or not the watermark was removed.
            if (watermarkRemoved) {
                commandList.add("-i");
                commandList.add(getBaseFolderPath(this) + getString(R.string.black_image));
            } else {
                // -ignore_loop is an input option, so it must come before the -i of the GIF it
                // applies to.
                commandList.add("-ignore_loop");
                commandList.add("0");
                commandList.add("-i");
                commandList.add(getBaseFolderPath(this) + watermarkFileName);
            }
            // The template's own background_audio.mp3 is used only when the user chose no track.
            // The output folder was chosen above while musicPath was empty. Setting musicPath now
            // makes onFfmpegFinished run the audio pass, which writes the final file to the export
            // folder.
            if (new File(getBaseFolderPath(this) + template.get_id() + File.separator + "background_audio.mp3").exists() && musicPath.equals("")) {
                musicPath = getBaseFolderPath(this) + template.get_id() + File.separator + "background_audio.mp3";
            }
            JSONArray mArray = templateJson.getJSONArray("m");
            if (mArray.length() != 0) {
                for (int i = 0; i < mArray.length(); i++) {
                    commandList.add(translatePythonKeys(mArray.getString(i)));
                }
            }
            // Only the r arguments pass through replacePlaceholders, so user text and the
            // {folder_path} token are substituted in these and in no other part of the command.
            JSONArray rArray = templateJson.getJSONArray("r");
            if (rArray.length() != 0) {
                for (int i = 0; i < rArray.length(); i++) {
                    commandList.add(translatePythonKeys(replacePlaceholders(rArray.getString(i))));
                }
            }
            JSONArray nArray = templateJson.getJSONArray("n");
            if (nArray.length() != 0) {
                for (int i = 0; i < nArray.length(); i++) {
                    commandList.add(translatePythonKeys(nArray.getString(i)));
                }
            }
            JSONArray gArray = templateJson.getJSONArray("g");
            if (gArray.length() != 0) {
                for (int i = 0; i < gArray.length(); i++) {
                    commandList.add(translatePythonKeys(gArray.getString(i)));
                }
            }
            JSONArray cArray = templateJson.getJSONArray("c");
            if (cArray.length() != 0) {
                for (int i = 0; i < cArray.length(); i++) {
                    commandList.add(translatePythonKeys(cArray.getString(i)));
                }
            }
            JSONArray dArray = templateJson.getJSONArray("d");
            if (dArray.length() != 0) {
                for (int i = 0; i < dArray.length(); i++) {
                    commandList.add(translatePythonKeys(dArray.getString(i)));
                }
            }
            JSONArray sArray = templateJson.getJSONArray("s");
            if (sArray.length() != 0) {
                for (int i = 0; i < sArray.length(); i++) {
                    commandList.add(translatePythonKeys(sArray.getString(i)));
                }
            }
            // Every template ends the same way: copy audio as is, set global headers, then put the
            // output path last, where ffmpeg takes it as the output file.
            commandList.add("-c:a");
            commandList.add("copy");
            commandList.add("-flags");
            commandList.add("+global_header");
            commandList.add(outputVideoPath);
        } catch (Exception ignored) {

        }
        // If a JSON read above threw, the list holds only what was added before the failure, and
        // that partial list is still run.
        String[] commandArray = commandList.toArray(new String[0]);
        Log.i("JsonParser:command", Arrays.toString(commandArray));
        try {
            runFfmpegCommand(commandArray);
        } catch (Exception ignored) {
        }
    }

    private void pauseMusic() {
        if (musicPlayer != null) {
            musicPlayer.pause();
        }
    }

    /**
     * Creates a new player for musicPath and rewinds the preview to 0 before resuming it, so music
     * and video start together. On an IO error the exception is printed and nothing starts.
     */
    private void startMusic() {
        try {
            musicPlayer = new MediaPlayer();
            musicPlayer.setDataSource(musicPath);
            musicPlayer.prepare();
            musicPlayer.start();
            player.seekTo(0);
            resumePreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the rewarded-ad flow for both unlocks. The earned callback only sets rewardEarned; the
     * unlock itself waits for onAdClosed, so closing the ad without earning the reward changes
     * nothing.
     */
    private void showRewardAd() {
        RewardedAdLoader.getInstance().loadRewardedAd(getApplicationContext(), new RewardedAdLoader.RewardedAdCallback() {
            @Override
            public void onAdClosed() {
                if (rewardEarned) {
                    rewardEarned = false;
                    // watermarkAdRequested picks the unlock: hide the watermark for later exports,
                    // or clear the premium mark and start the export at once.
                    if (watermarkAdRequested) {
                        watermarkRemoved = true;
                        watermarkLayout.setVisibility(View.INVISIBLE);
                    } else {
                        purchaseIcon.setVisibility(View.GONE);
                        startExport();
                    }
                }
            }

            @Override
            public void onAdLoading() {
                // Shows a progress dialog while the ad loads; onAdLoaded and onAdFailed dismiss
                // it.
                AppUtils.showProgressDialog(VideoMakingActivity.this, 0);
            }

            @Override
            public void onAdFailed() {
                // Skips UI work when the activity is already finishing.
                if (!isFinishing()) {
                    AppUtils.dismissProgressDialog();
                    AppUtils.showToast(VideoMakingActivity.this, getString(R.string.videoloadfailed));
                }
            }

            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                AppUtils.dismissProgressDialog();
                rewardedAd.show(VideoMakingActivity.this, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem reward) {
                        rewardEarned = true;
                    }
                });
            }
        });
    }

    /**
     * Does nothing without a music player. A paused player continues where it stopped. A player
     * that is already playing is released and rebuilt from the start of the file, which restarts
     * the music. onTracksChanged calls this, so a track change in the preview restarts the music
     * from its beginning.
     */
    private void resumeMusic() {
        if (musicPlayer != null) {
            if (!musicPlayer.isPlaying()) {
                musicPlayer.start();
            } else {
                try {
                    musicPlayer.release();
                    musicPlayer = new MediaPlayer();
                    musicPlayer.setDataSource(musicPath);
                    musicPlayer.prepare();
                    musicPlayer.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Second ffmpeg pass, run only when audio is set. It takes the first video stream of the
     * first-pass output and the first audio stream of musicPath. It copies both without
     * re-encoding into a new file in the export folder.
     */
    private void mergeBackgroundAudio() {
        String outputFile = template.get_id() + "_" + System.currentTimeMillis() + ".mp4";
        String outputPath = getExportDirectory() + File.separator + outputFile;

        ArrayList<String> commandList = new ArrayList<>();
        try {
            commandList.add("-i");
            commandList.add(outputVideoPath);
            commandList.add("-i");
            commandList.add(musicPath);
            commandList.add("-c");
            commandList.add("copy");
            commandList.add("-map");
            commandList.add("0:v:0");
            commandList.add("-map");
            commandList.add("1:a:0");
            commandList.add(outputPath);
            // outputVideoPath is repointed before the run, so once this pass succeeds the save
            // step reads the merged file.
            outputVideoPath = outputPath;
        } catch (Exception ignored) {
        }
        String[] commandArray = commandList.toArray(new String[0]);
        Log.i("JsonParser : command", Arrays.toString(commandArray));
        try {
            runFfmpegCommand(commandArray);
        } catch (Exception ignored) {
        }
    }

    /**
     * Inflates the native ad layout and binds headline, call to action, icon and body. A missing
     * icon or body is made INVISIBLE, which keeps its space in the layout.
     */
    private void populateNativeAd(NativeAd nativeAd, LinearLayout layout) {
        NativeAdView nativeAdView = (NativeAdView) getLayoutInflater().inflate(R.layout.nativeads, null);
        MediaView mediaView = nativeAdView.findViewById(R.id.ad_media);
        nativeAdView.setMediaView(mediaView);
        nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
        nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
        nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
        nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_icon));
        ((TextView) nativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) nativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
        nativeAdView.getCallToActionView().setVisibility(View.VISIBLE);
        NativeAd.Image icon = nativeAd.getIcon();
        if (icon == null) {
            nativeAdView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) nativeAdView.getIconView()).setImageDrawable(icon.getDrawable());
            nativeAdView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getBody() == null) {
            nativeAdView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) nativeAdView.getBodyView()).setText(nativeAd.getBody());
            nativeAdView.getBodyView().setVisibility(View.VISIBLE);
        }
        // The ad is attached only after every asset view has been assigned and filled.
        nativeAdView.setNativeAd(nativeAd);
        // Removes an earlier ad from the container when it is attached to a parent, so repeated
        // loads do not stack ads.
        if (layout.getParent() != null) {
            layout.removeAllViews();
        }
        layout.addView(nativeAdView);
    }

    /**
     * Copies intent selections into slots by index and stops at the first slot without one.
     * Example: selections a, b, none, d give slots 0 and 1 the paths a and b; d is never copied.
     */
    private void syncSelectedImages() {
        if (imageList != null && imageList.size() > 0 && images != null && images.size() > 0) {
            for (int i = 0; i < imageList.size(); i++) {
                if (i < images.size()) {
                    if (imageList.get(i).getSelectedPath() == null) {
                        break;
                    } else {
                        images.get(i).setSelectedPath(imageList.get(i).getSelectedPath());
                    }
                }
            }
        }
        // Runs even when nothing was copied, so the list always shows the parsed slots.
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Action ids 1, 2 and 3 match the replace, adjust and filter items built in onCreate. Both
     * listeners are set again on each call, replacing the earlier ones.
     */
    private void showImageOptionsMenu(View view) {

        optionsMenu.show(view);
        optionsMenu.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(ActionItem item) {
                if (item.getActionId() == 1) {
                    optionsMenu.dismiss();
                    // Request code 23 is the one onActivityResult checks for a picked image.
                    AppUtils.showImagePicker(VideoMakingActivity.this, 1,23);
                } else if (item.getActionId() == 2) {
                    optionsMenu.dismiss();
                    // Skips the action when selectedImageIndex is outside the parsed slots.
                    if (images.size() > selectedImageIndex) {
                        startImageProcessing();
                    }
                } else if (item.getActionId() == 3) {
                    optionsMenu.dismiss();
                    if (images.size() > selectedImageIndex) {
                        File selectedFile = new File(images.get(selectedImageIndex).getSelectedPath());
                        // The filter edits a bitmap decoded at the slot's width and height, and
                        // its result comes back through onFilterSaved.
                        showFragment(FilterDialogFragment.newInstance(VideoMakingActivity.this, AppUtils.decodeScaledBitmap(selectedFile.getAbsolutePath(), images.get(selectedImageIndex).getWidth(), images.get(selectedImageIndex).getHeight()), false));
                    }
                }
            }
        });
        optionsMenu.setOnDismissListener(new QuickAction.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Dismissing the menu by any route removes the slot highlight.
                imageAdapter.clearSelection();
            }
        });
    }

    /**
     * Copies a finished file into MediaStore and returns the new entry's Uri. On Android 10 and
     * later the entry goes under Movies plus the app folder through RELATIVE_PATH. Earlier
     * versions set DATA to a file in the public video directory. The bytes are streamed in 8 KB
     * blocks through a writable file descriptor. Errors are printed, and the Uri is returned
     * either way.
     */
    private Uri saveToMediaStore(String fileName, File srcFile) {
        ContentResolver contentResolver = getContentResolver();
        ContentValues cv = new ContentValues();
        Uri latestVideoUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String movieFolderDir = Environment.DIRECTORY_MOVIES + AppUtils.appFolderPath;
            if (new File(movieFolderDir).exists()) {
                new File(movieFolderDir).mkdir();
            }
            cv.put(MediaStore.Video.Media.RELATIVE_PATH, movieFolderDir);
            cv.put(MediaStore.Video.Media.TITLE, fileName);
            cv.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);
            cv.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            latestVideoUri = contentResolver.insert(MediaStore.Video.Media.getContentUri("external_primary"), cv);
        } else {
            String directory = AppUtils.getVideoDirectory().getAbsolutePath();
            File finalFile = new File(directory, fileName);
            cv.put(MediaStore.Video.Media.TITLE, fileName);
            cv.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);
            cv.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            cv.put(MediaStore.Video.Media.DATA, finalFile.getAbsolutePath());
            latestVideoUri = getContentResolver().insert(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cv);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            cv.put(MediaStore.Video.Media.IS_PENDING, 1);
        }

        try {
            ParcelFileDescriptor descriptor = getContentResolver().openFileDescriptor(latestVideoUri, "w");
            FileOutputStream fos = new FileOutputStream(descriptor.getFileDescriptor());
            FileInputStream fis = new FileInputStream(srcFile);

            byte[] buf = new byte[8192];
            int len;
            while ((len = fis.read(buf)) > 0) {
                fos.write(buf, 0, len);
            }
            fos.close();
            fis.close();
            descriptor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Setting IS_PENDING to 0 marks the entry complete, so other apps can see it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            cv.clear();
            cv.put(MediaStore.Video.Media.IS_PENDING, 0);
            getContentResolver().update(latestVideoUri, cv, null, null);
        }
        return latestVideoUri;
    }

    /**
     * Nulls the field after release so a later initPlayer can build a fresh player.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Copies the picked file into the template folder under the slot's own name, replacing
     * whatever was there. It then points the slot at the copy and opens the cropper on it. The
     * folder comes from getCroppedFolderPath, not from getBaseFolderPath.
     */
    private void importPickedImage(String imagePath) {
        try {
            FileInputStream fis = new FileInputStream(new File(imagePath));
            File imgFile = new File(DpAndVideoStatusApp.getInstance().getCroppedFolderPath() + "/" + template.get_id(), images.get(selectedImageIndex).getName());
            if (!imgFile.exists()) {
                imgFile.createNewFile();
            }
            FileOutputStream stream = new FileOutputStream(imgFile);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = fis.read(buffer)) > 0) {
                stream.write(buffer, 0, length);
            }
            fis.close();
            stream.close();
            images.get(selectedImageIndex).setSelectedPath(imgFile.getAbsolutePath());
            startImageProcessing();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always a single item: the template's preview file.
     */
    private List<MediaItem> getMediaItems() {
        List<MediaItem> mediaItems = new ArrayList<>();
        mediaItems.add(createMediaItem(Uri.parse(previewVideoPath)));
        return mediaItems;
    }

    /**
     * Replaces {folder_path} with the template folder, then each text entry's replace key with its
     * current value, in list order. Nothing is replaced when there are no text entries. Example:
     * key {title} with value Hello turns the argument text={title} into text=Hello.
     */
    private String replacePlaceholders(String jsonValue) {
        if (textItems != null && textItems.size() > 0 && jsonValue != null) {
            jsonValue = jsonValue.replace("{folder_path}", getBaseFolderPath(this) + template.get_id() + File.separator);
            for (int i = 0; i < textItems.size(); i++) {
                jsonValue = jsonValue.replace(textItems.get(i).getReplace_key(), textItems.get(i).getValue());
            }
        }
        return jsonValue;
    }

    private static MediaItem createMediaItem(Uri uri) {
        return new MediaItem.Builder()
                .setUri(uri)
                .build();

    }

    /**
     * Needs the slot's selectedPath to be set. The aspect ratio step runs on a worker thread, and
     * the crop dialog opens back on the UI thread.
     */
    private void startImageProcessing() {
        File imageSrc = new File(images.get(selectedImageIndex).getSelectedPath());
        new Thread(() -> openImageEditorAsync(imageSrc)).start();
    }

    /**
     * Copies the stream in 1 KB blocks and closes the output. IO failures are only printed, which
     * can leave a partial or missing file.
     */
    private void copyAssetToFile(File targetFile, InputStream assetInputStream) {
        try {
            FileOutputStream outputStream = new FileOutputStream(targetFile);
            byte[] workingBytes = new byte[1024];
            int length = 0;
            while ((length = assetInputStream.read(workingBytes)) > 0) {
                outputStream.write(workingBytes, 0, length);
            }
            outputStream.flush();
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * executeAsync returns at once with an execution id and reports the return code through the
     * callback when the run ends. The statistics callback is set through the static Config class,
     * not per execution.
     */
    private void runFfmpeg(String[] commandArray) {
        ffmpegExecutionId = FFmpeg.executeAsync(
                commandArray,
                (executionId, returnCode) -> onFfmpegFinished(commandArray, executionId, returnCode)
        );
        Config.enableStatisticsCallback(statistics -> onFfmpegStatistics(statistics)
        );
        new StringBuilder().append("execFFmpegMergeVideo executionId-").append(ffmpegExecutionId);
    }

    /**
     * Throws IllegalArgumentException for a null bitmap. Write errors are only printed, and the
     * file object is returned in both cases.
     */
    public static File saveBitmapAsPng(File outputFile, Bitmap bmp) {
        if (bmp == null) {
            throw new IllegalArgumentException("bmp should not be null");
        } else {
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return outputFile;
    }

    /**
     * Broadcasts a scan request for the Uri so gallery apps pick up the new file.
     */
    private void notifyMediaScanner(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(uri);
        sendBroadcast(intent);
    }

    /**
     * Fills the input of the first text entry whose key matches currentReplaceKey, formatting the
     * shared calendar with that entry's format. The value reaches textItems only when the user
     * presses submit.
     */
    private void updateDateText() {
        for (int i = 0; i < textItems.size(); i++) {
            if (textItems.get(i).getReplace_key().equals(currentReplaceKey)) {
                textInputs.get(i).setText(formatDate(textItems.get(i).getFormat()));
                break;
            }
        }
    }

    /**
     * Gives processed time as a percentage of the template length, capped at 100. Example: 4500 ms
     * of a 15-second template is 4500 / 15000 * 100 = 30. If durationSeconds is still 0, the ratio
     * is infinite and the cap returns 100.
     */
    private float computeProgress(int currentMs, long totalMs) {
        return Math.min((float) currentMs / totalMs * 100.0f, 100.0f);
    }

    /**
     * Opens through showFragment, which pauses the preview first.
     */
    private void showSongPicker() {
        showFragment(SongPickerFragment.newInstance(durationSeconds));
    }

    /**
     * Rebuilds one EditText per text entry each time it opens, so textInputs matches textItems by
     * index. Date entries get a non-focusable field that opens a date picker. Text and counter
     * entries get text or number keyboards. Before the first submit, fields start empty with the
     * label as hint; after it, they show the stored values.
     */
    private void showTextEditDialog() {
        ImageView closeDialog = textDialogLayout.findViewById(R.id.iv_closedialog);
        LinearLayout textInputList = textDialogLayout.findViewById(R.id.ll_edttxt_list);
        TextView submit = textDialogLayout.findViewById(R.id.txt_submit);
        textInputs = new ArrayList<>();
        textInputList.removeAllViews();
        for (int i = 0; i < textItems.size(); i++) {

            EditText input = new EditText(this);
            input.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.text_bacground));
            input.setPadding((int) getResources().getDimension(R.dimen.onefive), (int) getResources().getDimension(R.dimen.five), (int) getResources().getDimension(R.dimen.onefive), (int) getResources().getDimension(R.dimen.five));
            input.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_707070));
            input.setTypeface(ResourcesCompat.getFont(getApplicationContext(), R.font.poppins_regular));
            input.setHint(textItems.get(i).getLabel());
            // The view id is the entry's list index.
            input.setId(i);

            if (textItems.get(i).getText_transform().equals("capitalize")) {
                input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            } else if (textItems.get(i).getText_transform().equals("uppercase")) {
                input.setAllCaps(true);
            }
            if (textItems.get(i).getType().equals("date")) {
                useTimePicker = textItems.get(i).getIs_time();
                // The tag carries the replace key, so the click handler can record which field the
                // picker will fill.
                input.setTag(textItems.get(i).getReplace_key());
                input.setInputType(InputType.TYPE_NULL);
                input.setFocusable(false);
                input.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        currentReplaceKey = input.getTag().toString();
                        // The picker starts from the shared calendar, so each pick opens at the
                        // last date chosen.
                        new DatePickerDialog(VideoMakingActivity.this, VideoMakingActivity.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                    }
                });
            } else if (textItems.get(i).getType().equals("text")) {
                input.setInputType(InputType.TYPE_CLASS_TEXT);
            } else if (textItems.get(i).getType().equals("counter")) {
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
            }

            if (textsEdited) {
                input.setText(textItems.get(i).getValue());
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, (int) getResources().getDimension(R.dimen.onezero), 0, 0);
            input.setLayoutParams(params);
            textInputList.addView(input);
            textInputs.add(input);
        }
        closeDialog.setOnClickListener(view -> onTextCloseClicked(view));
        submit.setOnClickListener(view -> onTextSubmitClicked(view));
        textSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Builds the player once and does nothing while one exists. Repeat mode one loops the preview.
     * Taps on the video surface toggle play and pause.
     */
    private void initPlayer() {
        if (player == null) {
            List<MediaItem> mediaItems = getMediaItems();

            if (mediaItems.isEmpty()) {
                return;
            }
            RenderersFactory renderersFactory = app.buildRenderersFactory(false);
            player = new SimpleExoPlayer.Builder(this, renderersFactory).build();
            player.addListener(new PlayerEventListener());
            player.setAudioAttributes(AudioAttributes.DEFAULT, true);
            player.setPlayWhenReady(true);
            player.setRepeatMode(Player.REPEAT_MODE_ONE);
            playerView.setPlayer(player);

            if (playerView.getVideoSurfaceView() != null) {
                playerView.getVideoSurfaceView().setOnClickListener(view -> togglePlayPause(view));
            }
            player.setMediaItems(mediaItems, false);
            player.prepare();
        }
    }

    /**
     * Mutes the preview whenever a track is set, so only the chosen music is heard; clearing the
     * track restores the preview's sound.
     */
    private void updateVolume() {
        if (musicPath.equals("")) {
            player.setVolume(100.0f);
        } else {
            player.setVolume(0.0f);
        }
    }

    private static boolean isRecoverablePlaybackError(ExoPlaybackException playbackException) {
        if (playbackException.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        for (Throwable cause = playbackException.getSourceException(); cause != null; cause = cause.getCause()) {
        }
        return false;
    }

    /**
     * Hands the finished video to the player screen and closes this one. On Android 10 and later,
     * filePath is the MediaStore Uri and uploadPath the file path. Earlier versions pass the file
     * path string as filePath.
     */
    public void openCreatedVideo() {
        Intent playIntent = new Intent(this, CreatedVideoPlay.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            notifyMediaScanner(outputUri);
            playIntent.putExtra("filePath", outputUri);
            playIntent.putExtra("uploadPath", outputVideoPath);
        } else {
            notifyMediaScanner(AppUtils.getFileUri(getApplicationContext(), new File(outputVideoPath)));
            playIntent.putExtra("filePath", outputVideoPath);
        }
        playIntent.putExtra("template_id", template.get_id());
        startActivity(playIntent);
        finish();
    }

    /**
     * Opens the crop dialog with the slot's file, a bitmap decoded at the slot's size, and the
     * slot's width and height reduced by gcd.
     */
    private void openImageEditor(File imageFile, int gcd) {
        SampledCropDialogFragment.newInstance(getSupportFragmentManager(), this, AppUtils.decodeScaledBitmap(imageFile.getAbsolutePath(), images.get(selectedImageIndex).getWidth(), images.get(selectedImageIndex).getHeight()), imageFile, images.get(selectedImageIndex).getWidth(), images.get(selectedImageIndex).getHeight(), gcd);

    }

    private void openImageEditorAsync(File imageFile) {
        // Example: a 1080 by 1920 slot gives gcd 120, so the ratio is 9:16; a gcd of 0 is passed
        // on as 1, so the dialog never receives 0.
        final int gcd = AppUtils.gcdOf(images.get(selectedImageIndex).getWidth(), images.get(selectedImageIndex).getHeight());
        runOnUiThread(() -> openImageEditor(imageFile, gcd == 0 ? 1 : gcd));
    }

    /**
     * Pauses the preview, slides the fragment into fl_texteditorfragment and adds it to the back
     * stack, so the back callback's popFragment removes it.
     */
    public void showFragment(Fragment fragment) {
        if (player != null) {
            player.pause();
        }
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_left, R.anim.slide_left, R.anim.slide_right, R.anim.slide_right)
                .add(R.id.fl_texteditorfragment, fragment)
                .addToBackStack("Transaction")
                .commit();
    }

    /**
     * Overwrites the slot's file in the cropped folder with the filtered bitmap as a JPEG at
     * quality 100, under the same name. The selected path is not changed. When it points at that
     * file, as it does after importPickedImage, the adapter's last-modified signature makes Glide
     * reload the thumbnail.
     */
    @Override
    public void onFilterSaved(Bitmap bitmap, int state) {
        try {

            File photo = new File(DpAndVideoStatusApp.getInstance().getCroppedFolderPath() + "/" + template.get_id(), images.get(selectedImageIndex).getName());
            if (!photo.exists()) {
                photo.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(photo);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            if (imageAdapter != null) {
                imageAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets playing false, so the next tap on the video resumes it.
     */
    public void pausePreview() {
        if (player != null) {
            playing = false;
            player.setPlayWhenReady(false);
            player.getPlaybackState();
        }
    }

    /**
     * Locale.ENGLISH keeps month and day names the same whatever the device language.
     */
    public String formatDate(String pattern) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.ENGLISH);
        return formatter.format(calendar.getTime());
    }

    /**
     * Also reapplies the mute rule, since music may have been set or cleared while the preview was
     * paused.
     */
    public void resumePreview() {
        if (player != null) {
            playing = true;
            // 4 is the ended playback state
            if (player.getPlaybackState() == Player.STATE_ENDED) {
                player.seekTo(0);
            }
            player.setPlayWhenReady(true);
            player.getPlaybackState();
            updateVolume();
        }
    }

    public void popFragment() {
        getSupportFragmentManager().popBackStack();
    }

    // Expands the template's placeholder tokens into ffmpeg option and filter names.
    public final String translatePythonKeys(String inputArgument) {
        return inputArgument.replace("{pythoncomplex}", "filter_complex").replace("{pythonmerge}", "alphamerge").replace("{pythono}", "overlay").replace("{pythonz}", "zoom").replace("{pythonf}", "fade");
    }

    /**
     * Resets the progress gate before each pass, so the audio pass gates its progress from
     * scratch.
     */
    public void runFfmpegCommand(String[] commandArray) {
        try {
            progressThreshold = 50;
            progressUpdateAllowed = true;
            runFfmpeg(commandArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the export chain. It stops the preview, shows the progress sheet at 0, and clears
     * audioMerged so the audio pass can run again. Then it builds and runs the main command.
     */
    public void startExport() {
        pausePreview();
        playerView.hideController();
        showProgressDialog();
        updateProgress(0);
        audioMerged = false;
        runMergeCommand();
    }

    /**
     * Android 10 and later use the app video folder, from which the result is later copied into
     * MediaStore. Earlier versions write into the public video directory directly.
     */
    public final String getExportDirectory() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return DpAndVideoStatusApp.getInstance().getVideoFolderPath();
        } else {
            return AppUtils.getVideoDirectory().getAbsolutePath();
        }
    }

    /**
     * The context argument is not used. The result ends with a separator, so callers append names
     * directly.
     */
    public String getBaseFolderPath(Context context) {
        return DpAndVideoStatusApp.getInstance().getFilesFolderPath() + File.separator;
    }

    /**
     * Same picker and request code as the replace action in the slot menu.
     */
    public void openImagePicker() {
        AppUtils.showImagePicker(this, 1,23);
    }

    /**
     * The sheet is made non-draggable so the user cannot swipe it away during export; cancelling
     * goes through a confirm dialog. A large banner loads into it when ads are enabled.
     */
    public void showProgressDialog() {
        LinearLayout adContainer = progressLayout.findViewById(R.id.nativeadsview);
        if (!DpAndVideoStatusApp.adsDisabled) {
            BannerAdLoader.getInstance().loadSizedBanner(this, adContainer, DpAndVideoStatusApp.remoteConfig.getString("Large_Banner"), 2);
        }
        exportProgressBar = progressLayout.findViewById(com.applovin.sdk.R.id.progress_horizontal);
        exportProgressBar.setProgress(0);
        progressCount = progressLayout.findViewById(R.id.txt_count);
        LinearLayout cancel = progressLayout.findViewById(R.id.ll_cancel_pro);
        cancel.setOnClickListener(view -> showCancelDialog(view));

        progressSheet.setDraggable(false);
        progressSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Shown in place of export while the premium mark is visible. Only watch video leads anywhere;
     * buy now, a tap on the sheet and close all just hide the sheet.
     */
    public void showAdsDialog() {
        ImageView closeDialog = adsLayout.findViewById(R.id.iv_closedialog);
        LinearLayout watchVideo = adsLayout.findViewById(R.id.llwatchvideo);
        LinearLayout buyNow = adsLayout.findViewById(R.id.llbuynow);
        watchVideo.setOnClickListener(view -> onWatchVideoClicked(view));

        buyNow.setOnClickListener(view -> onBuyNowClicked(view));
        adsLayout.setOnClickListener(view -> onAdsLayoutClicked(view));
        closeDialog.setOnClickListener(view -> onAdsCloseClicked(view));
        adsSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Joins lines without line breaks, which JSON tolerates. Any error returns an empty string,
     * which then fails JSON parsing in JsonParseTask.
     */
    public String readFileText(String filePath) {
        try {
            FileInputStream fis = new FileInputStream(new File(filePath));
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
            StringBuilder jsonBuilder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                jsonBuilder.append(line);
            }
            fis.close();
            return jsonBuilder.toString();
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Same layout pattern as the premium sheet, but watching the video unlocks watermark removal.
     */
    public void showWatermarkDialog() {
        ImageView closeDialog = watermarkAdsLayout.findViewById(R.id.iv_closedialog);
        LinearLayout watchVideo = watermarkAdsLayout.findViewById(R.id.llwatchvideo);
        LinearLayout buyNow = watermarkAdsLayout.findViewById(R.id.llbuynow);
        watchVideo.setOnClickListener(view -> onWatermarkWatchClicked(view));

        buyNow.setOnClickListener(view -> onWatermarkBuyClicked(view));
        watermarkAdsLayout.setOnClickListener(view -> onWatermarkLayoutClicked(view));
        closeDialog.setOnClickListener(view -> onWatermarkCloseClicked(view));

        watermarkAdsSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Reached from the back callback when no editor fragment is open. Only the exit button
     * finishes the activity; the other three hide the sheet.
     */
    public void showExitDialog() {
        ImageView closeDialog = exitLayout.findViewById(R.id.iv_close_exit_dialog);
        LinearLayout cancel = exitLayout.findViewById(R.id.ll_cancel);
        LinearLayout exit = exitLayout.findViewById(R.id.ll_exit);
        cancel.setOnClickListener(view -> onExitCancelClicked(view));
        exit.setOnClickListener(view -> onExitConfirmClicked(view));
        exitLayout.setOnClickListener(view -> onExitLayoutClicked(view));
        closeDialog.setOnClickListener(view -> onExitCloseClicked(view));
        LinearLayout adLayout = exitLayout.findViewById(R.id.ll_adview_native);
        if (!DpAndVideoStatusApp.adsDisabled) {
            loadNativeAd(adLayout);
        }
        exitSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void onVisibilityChange(int visibility) {

    }

    /**
     * Null check lets this run safely from ffmpeg callbacks even before the sheet is set up.
     */
    public void hideProgressDialog() {
        if (progressSheet != null) {
            progressSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    /**
     * Called with the chosen track. The back callback pops the song picker fragment and clears
     * pickingMusic. Then the preview is muted, and music and preview restart together.
     */
    public void setBackgroundMusic(String audioPath, String audioName) {
        musicPath = audioPath;
        musicNameView.setText(audioName);
        musicRemoveView.setVisibility(View.VISIBLE);
        backPressedCallback.handleOnBackPressed();
        updateVolume();
        startMusic();
    }

    /**
     * Falls back to a new view when nothing has focus, so there is always a view to take a window
     * token from.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view == null) {
            view = new View(this);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Only clears the slot highlight; imageUri is not used here.
     */
    @Override
    public void onCropped(Uri imageUri) {
        if (imageAdapter != null) {
            imageAdapter.clearSelection();
        }
    }

    /**
     * The bar takes the truncated integer, for example 42.7 becomes 42.
     */
    public void updateProgress(float progress) {
        if (exportProgressBar != null) {
            exportProgressBar.setProgress((int) progress);
            String progressStr = String.format(Locale.US, "%.2f", progress);
            int decimalIndex = progressStr.indexOf(".");
            String decimalPart = progressStr.substring(decimalIndex + 1);
            progressCount.setText(decimalPart);
        }
    }

    /**
     * Only Android 13 and later request READ_MEDIA_AUDIO; earlier versions return true without
     * checking. A false return means a request is pending, and onRequestPermissionsResult opens
     * the song picker if it is granted.
     */
    public boolean checkAudioPermission() {
        int deviceSDK = Build.VERSION.SDK_INT;
        int requestCode = 1;
        String[] permissions;
        if (deviceSDK >= Build.VERSION_CODES.M) {
            if (deviceSDK >= Build.VERSION_CODES.TIRAMISU) {
                permissions = new String[]{Manifest.permission.READ_MEDIA_AUDIO};
                if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, permissions, requestCode);
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Takes only the first picked path and copies it into the selected slot.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 23 && resultCode == RESULT_OK) {
            if (Matisse.obtainPathResult(data) != null && Matisse.obtainPathResult(data).size() > 0) {
                importPickedImage(Matisse.obtainPathResult(data).get(0));
            }
        }
    }

    /**
     * One handler for the music, export, text, remove-music, back and watermark views registered
     * in onCreate.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.txt_music_name) {
            if (player != null && playerView != null) {
                pausePreview();
                pauseMusic();
            }
            // pickingMusic stops onResume from restarting preview and music while the picker or
            // permission prompt is up.
            pickingMusic = true;
            if (checkAudioPermission()) {
                showSongPicker();
            }
        } else if (view.getId() == R.id.btn_export_video) {
            // The purchase icon doubles as the premium flag: visible means a reward is still
            // needed before export.
            if (purchaseIcon.getVisibility() == View.VISIBLE) {
                showAdsDialog();
            } else {
                startExport();
            }
        } else if (view.getId() == R.id.ll_text_item) {
            showTextEditDialog();
        } else if (view.getId() == R.id.music_remove) {
            // Removing music stops and releases the player, resets the label and unmutes the
            // preview.
            musicPath = "";
            if (musicPlayer != null) {
                musicPlayer.pause();
                musicPlayer.release();
            }
            musicPlayer = null;
            musicRemoveView.setVisibility(View.GONE);
            musicNameView.setText(R.string.select_music);
            updateVolume();
        } else if (view.getId() == R.id.img_back) {
            backPressedCallback.handleOnBackPressed();
        } else if (view.getId() == R.id.rl_watermark) {
            showWatermarkDialog();
        }
    }

    /**
     * Binds views and hides every bottom sheet. It reads template and imageList from the intent
     * and applies ad and watermark settings. It starts JSON parsing in the background and puts the
     * files ffmpeg needs onto disk. Then it starts the preview, builds the slot options menu and
     * installs the back handler.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_making);
        // Keeps the screen on while editing and during export.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        app = (DpAndVideoStatusApp) getApplication();
        playerView = findViewById(R.id.exo_player_video_detail);
        watermarkLayout = findViewById(R.id.rl_watermark);
        playerProgressBar = findViewById(R.id.progressBar_exoplayer);
        addTextView = findViewById(R.id.txt_add_text);
        RecyclerView imageListView = findViewById(R.id.rv_image_list);
        playPauseView = findViewById(R.id.img_playpause);
        purchaseIcon = findViewById(R.id.ic_purchase);
        LinearLayout exportButton = findViewById(R.id.btn_export_video);
        videoFrame = findViewById(R.id.ll_framevideo);
        textItemLayout = findViewById(R.id.ll_text_item);
        adsLayout = findViewById(R.id.llvideodialogAds);
        watermarkAdsLayout = findViewById(R.id.ll_Ads_watermark);
        progressLayout = findViewById(R.id.ll_progress_dialog);
        adContainer = findViewById(R.id.ll_adview);
        textDialogLayout = findViewById(R.id.ll_textdialog);
        musicNameView = findViewById(R.id.txt_music_name);
        musicRemoveView = findViewById(R.id.music_remove);
        watermarkImageView = findViewById(R.id.img_watermark);
        exitLayout = findViewById(R.id.ll_exit_dialog);
        musicNameView.setOnClickListener(this);
        findViewById(R.id.img_back).setOnClickListener(this);
        musicRemoveView.setOnClickListener(this);
        textItemLayout.setOnClickListener(this);
        watermarkLayout.setOnClickListener(this);

        adsSheet = BottomSheetBehavior.from(adsLayout);
        adsSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        watermarkAdsSheet = BottomSheetBehavior.from(watermarkAdsLayout);
        watermarkAdsSheet.setState(BottomSheetBehavior.STATE_HIDDEN);

        progressSheet = BottomSheetBehavior.from(progressLayout);
        progressSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        textSheet = BottomSheetBehavior.from(textDialogLayout);
        textSheet.setState(BottomSheetBehavior.STATE_HIDDEN);

        exitSheet = BottomSheetBehavior.from(exitLayout);
        exitSheet.setState(BottomSheetBehavior.STATE_HIDDEN);

        if (getIntent().getExtras() != null) {
            template = (TemplateVideoModel) getIntent().getSerializableExtra("video_object");
            imageList = (ArrayList<ImageListData>) getIntent().getSerializableExtra("imageList");
        }
        playerView.setControllerVisibilityListener(this);
        playerView.setUseController(false);
        playerView.setErrorMessageProvider(new ErrorMessageProvider());
        playerView.requestFocus();
        exportButton.setOnClickListener(this);
        // With ads disabled there is no premium gate, and the watermark counts as removed, so
        // exports use the black image.
        if (DpAndVideoStatusApp.adsDisabled) {
            purchaseIcon.setVisibility(View.GONE);
            watermarkRemoved = true;
            watermarkLayout.setVisibility(View.GONE);
        } else {
            if (template.isPremium()) {
                purchaseIcon.setVisibility(View.VISIBLE);
            }
            watermarkLayout.setVisibility(View.VISIBLE);
            // Remote config value 1 selects watermark2.gif; any other value selects
            // watermark3.gif.
            if (DpAndVideoStatusApp.remoteConfig.getLong("WaterMark_Type") == 1) {
                watermarkFileName = "watermark2.gif";
            } else {
                watermarkFileName = "watermark3.gif";
            }
            // Glide shows the GIF straight from assets; ffmpeg needs a real file, which the copy
            // below provides.
            Glide.with(this).asGif().load("file:///android_asset/" + watermarkFileName).into(watermarkImageView);
            loadBannerAd();
        }
        imageAdapter = new ImageAdapter(this, images);
        imageListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        imageListView.setAdapter(imageAdapter);
        pythonJsonPath = getBaseFolderPath(this) + template.get_id() + File.separator + "python.json";
        // Parsing runs on an AsyncTask, so images and textItems stay empty until it finishes.
        new JsonParseTask().execute(pythonJsonPath);

        previewVideoPath = getBaseFolderPath(this) + template.get_id() + File.separator + "output.mp4";
        // Assets are copied out only when the file is missing, so later launches reuse the
        // existing copy.
        File watermarkFile = new File(new File(getBaseFolderPath(this)), watermarkFileName);
        if (!watermarkFile.exists()) {
            InputStream watermarkStream = null;
            try {
                watermarkStream = getAssets().open(watermarkFileName);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (watermarkStream != null) {
                copyAssetToFile(watermarkFile, watermarkStream);
            }
        }
        // The black image is written once as a PNG for exports without a watermark.
        File blackFile = new File(new File(getBaseFolderPath(this)), getString(R.string.black_image));
        if (!blackFile.exists()) {
            saveBitmapAsPng(blackFile, AppUtils.loadAssetBitmap(this, getString(R.string.black_image)));
        }
        // The preview plays the template's prebuilt output.mp4 from previewVideoPath, not the
        // user's images.
        initPlayer();

        QuickAction.setDefaultColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
        QuickAction.setDefaultTextColor(Color.BLACK);
        // Ids 1, 2 and 3 are what showImageOptionsMenu switches on.
        ActionItem actionReplace = new ActionItem(1, getResources().getString(R.string.replace), R.drawable.ic_replace);
        ActionItem actionCrop = new ActionItem(2, getResources().getString(R.string.adjust), R.drawable.ic_crop);
        ActionItem actionFilter = new ActionItem(3, getResources().getString(R.string.filter), R.drawable.ic_filter);

        optionsMenu = new QuickAction(this, QuickAction.HORIZONTAL);
        optionsMenu.setColorRes(R.color.white);
        optionsMenu.setDividerColorRes(R.color.white);
        optionsMenu.setTextColorRes(R.color.color_606060);
        optionsMenu.addActionItem(actionReplace);
        optionsMenu.addActionItem(actionCrop);
        optionsMenu.addActionItem(actionFilter);
        // Back first closes an open editor fragment, and only with none open shows the exit sheet.
        backPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_texteditorfragment);
                if (fragment != null) {
                    if (fragment instanceof SongPickerFragment) {
                        // Leaving the song picker clears pickingMusic, so onResume resumes
                        // playback again.
                        pickingMusic = false;
                    }
                    popFragment();
                } else {
                    showExitDialog();
                }
            }
        };
        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);
    }

    /**
     * For entries with is_time, a time picker follows the date; otherwise the field is filled now.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        if (useTimePicker) {
            new TimePickerDialog(this, this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(this)).show();
        } else {
            updateDateText();
        }
    }

    /**
     * Stops a started ffmpeg run and frees the player when the screen goes away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (playerView != null) {
            playerView.onPause();
        }
        releasePlayer();
        if (ffmpegExecutionId != -1) {
            FFmpeg.cancel(ffmpegExecutionId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            backPressedCallback.handleOnBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pauses both outputs and marks the activity as not resumed, so an export finishing now waits
     * in pendingOpen.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            pausePreview();
            pauseMusic();
        } catch (Exception e) {
            e.printStackTrace();
        }
        resumed = false;
    }

    /**
     * Does not check requestCode; the audio permission is the only request this class makes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showSongPicker();
            } else {
                AppUtils.showToast(VideoMakingActivity.this, getString(R.string.permission_dialog));
            }
        }
    }

    /**
     * Skips resuming while music is being picked, and opens a video whose save finished while the
     * activity was paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        if (playerView != null && player != null && !pickingMusic) {
            resumePreview();
        }
        if (!pickingMusic) {
            resumeMusic();
        }
        if (pendingOpen) {
            pendingOpen = false;
            openCreatedVideo();
        }
    }

    /**
     * outState is cleared after super, so no view or fragment state is kept for recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.clear();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Adds the chosen hour and minute to the calendar already set by onDateSet, then fills the
     * field.
     */
    @Override
    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
        calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
        calendar.set(Calendar.MINUTE, selectedMinute);
        updateDateText();
    }

    /**
     * Completion callback for every pass. On success with music not yet merged, it starts the
     * audio pass; otherwise the output is final. On Android 10 and later it is copied into
     * MediaStore. After 500 ms SaveCompleteRunnable runs on the main handler. Cancel only hides
     * the progress sheet; any other code also shows a failure toast.
     */
    private void onFfmpegFinished(String[] commandArray, long executionId, int returnCode) {
        if (returnCode == Config.RETURN_CODE_SUCCESS) {
            new StringBuilder().append("Finished command : ffmpeg ").append(Arrays.toString(commandArray));
            if (!musicPath.equals("") && !audioMerged) {
                // Setting the flag before the merge makes the audio pass's own success go to the
                // save branch instead of merging again.
                audioMerged = true;
                mergeBackgroundAudio();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                outputUri = saveToMediaStore(template.get_id() + "_" + System.currentTimeMillis() + ".mp4", new File(outputVideoPath));
                mainHandler.postDelayed(saveCompleteTask, 500);
            } else {
                mainHandler.postDelayed(saveCompleteTask, 500);
            }
        } else if (returnCode == Config.RETURN_CODE_CANCEL) {
            hideProgressDialog();
        } else {
            hideProgressDialog();
            AppUtils.showToast(VideoMakingActivity.this, getString(R.string.creation_failed));
            String.format("Async command execution failed with returnCode=%d.", returnCode);
        }
    }

    /**
     * Posts to the main looper because views are updated. Times of 5 or less are dropped, and time
     * is treated as milliseconds. With threshold 50, a first value of 62 is skipped while
     * progressUpdateAllowed is true. A first value of 12 is shown and sets the flag false, after
     * which every value is shown, including those above 50.
     */
    private void onFfmpegStatistics(Statistics statistics) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (statistics.getTime() > 5) {
                    final long totalDurationMs = durationSeconds * 1000L;
                    float progress = computeProgress(statistics.getTime(), totalDurationMs);
                    if (!(progress > progressThreshold) || !progressUpdateAllowed) {
                        progressUpdateAllowed = false;
                        updateProgress(progress);
                    }
                }
            }
        });
    }

    /**
     * Uses the playing flag to decide direction and keeps the music in step with the preview
     * either way.
     */
    private void togglePlayPause(View view) {
        if (player != null) {
            if (playing) {
                playPauseView.setVisibility(View.VISIBLE);
                pausePreview();
                pauseMusic();
            } else {
                playPauseView.setVisibility(View.INVISIBLE);
                resumeMusic();
                resumePreview();
            }
        }
    }

    /**
     * Cancelling makes ffmpeg report RETURN_CODE_CANCEL, which onFfmpegFinished handles by hiding
     * the sheet.
     */
    private void onCancelConfirmed(DialogInterface alertDialog, int which) {
        progressSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        alertDialog.dismiss();
        if (ffmpegExecutionId != -1) {
            FFmpeg.cancel(ffmpegExecutionId);
        }
    }

    private static void onCancelDismissed(DialogInterface alertDialog, int which) {
        alertDialog.dismiss();
    }

    private void showCancelDialog(View view) {
        AlertDialog alertDialog = new AlertDialog.Builder(VideoMakingActivity.this).create();
        alertDialog.setMessage(getString(R.string.are_you_vide_process));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.yes), (dialog, which) -> onCancelConfirmed(dialog, which));

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.no), (dialog, which) -> onCancelDismissed(dialog, which));
        alertDialog.show();
    }

    /**
     * false marks this reward as the premium export unlock.
     */
    private void onWatchVideoClicked(View view) {
        adsSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        watermarkAdRequested = false;
        showRewardAd();
    }

    private void onBuyNowClicked(View view) {
        adsSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    private void onAdsLayoutClicked(View view) {
        adsSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    private void onAdsCloseClicked(View view) {
        adsSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    private void onWatermarkCloseClicked(View view) {
        watermarkAdsSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * true marks this reward as the watermark removal unlock.
     */
    private void onWatermarkWatchClicked(View view) {
        watermarkAdsSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        watermarkAdRequested = true;
        showRewardAd();
    }

    private void onWatermarkBuyClicked(View view) {
        watermarkAdsSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    private void onWatermarkLayoutClicked(View view) {
        watermarkAdsSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    private void onExitCancelClicked(View view) {
        exitSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    private void onExitConfirmClicked(View view) {
        exitSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        finish();
    }

    private void onExitLayoutClicked(View view) {
        exitSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    private void onExitCloseClicked(View view) {
        exitSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    private void onTextCloseClicked(View view) {
        hideKeyboard();
        textSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Once true, showTextEditDialog prefills inputs with stored values instead of leaving them
     * blank.
     */
    private boolean textsEdited = false;

    /**
     * Stores each non-empty input into the matching text entry and shows the inputs joined by ", "
     * in the add-text label. Empty inputs keep the entry's current value. If all are empty, the
     * label falls back to the prompt. Example: inputs Hello and World give Hello, World.
     */
    private void onTextSubmitClicked(View view) {
        textsEdited = true;
        StringBuilder addedText = new StringBuilder();
        for (int i = 0; i < textInputs.size(); i++) {
            if (!textInputs.get(i).getText().toString().equals("")) {
                if (i == textInputs.size() - 1) {
                    addedText.append(textInputs.get(i).getText().toString());
                } else {
                    addedText.append(textInputs.get(i).getText().toString()).append(", ");
                }
                textItems.get(i).setValue(textInputs.get(i).getText().toString());
            }
        }
        if (addedText.toString().equals("")) {
            addTextView.setText(getResources().getString(R.string.click_to_add_text));
        } else {
            addTextView.setText(addedText.toString());
        }
        hideKeyboard();
        textSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Shared by all date fields, so picks build on one another.
     */
    final Calendar calendar = Calendar.getInstance();
    /**
     * Set from an entry's is_time when date fields are built; onDateSet reads it.
     */
    private boolean useTimePicker = false;
    /**
     * Marks that the audio pass has been started in this export; startExport clears it.
     */
    boolean audioMerged = false;
    private boolean pickingMusic = false;

    /**
     * Last step of export: hides progress, clears the frame foreground and shows a toast. It then
     * opens the player if the activity is resumed; otherwise pendingOpen makes onResume do it.
     */
    class SaveCompleteRunnable implements Runnable {
        @Override
        public void run() {
            hideProgressDialog();
            videoFrame.setForeground(null);
            AppUtils.showToast(VideoMakingActivity.this, getString(R.string.video_save));
            mainHandler.removeCallbacks(saveCompleteTask);
            pendingOpen = true;
            if (resumed) {
                pendingOpen = false;
                openCreatedVideo();
            }
        }
    }

    private class PlayerEventListener implements Player.EventListener {

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // Restarts the music whenever the preview's tracks change, keeping music and video
            // aligned.
            resumeMusic();
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            if (isRecoverablePlaybackError(e)) {
                initPlayer();
            }
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int playbackState) {
        }

        @Override
        public void onRepeatModeChanged(int reason) {
        }

        // Playback states: 2 buffering, 3 ready, 4 ended
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            // Ready hides both the loading spinner and the play icon.
            if (playbackState == Player.STATE_READY) {
                playerProgressBar.setVisibility(View.INVISIBLE);
                playPauseView.setVisibility(View.INVISIBLE);
            }
            if (playbackState == Player.STATE_BUFFERING) {
                playerProgressBar.setVisibility(View.VISIBLE);
            }
            // At the end it rewinds and shows the play icon with playing false, so the next tap
            // resumes from the start.
            if (playbackState == Player.STATE_ENDED) {
                playerProgressBar.setVisibility(View.INVISIBLE);
                playing = false;
                playPauseView.setVisibility(View.VISIBLE);
                player.seekTo(0);
            }
        }
    }

    /**
     * Parses the template JSON on a worker thread and fills images, textItems and durationSeconds;
     * onPostExecute then refreshes the list on the main thread.
     */
    private class JsonParseTask extends AsyncTask<String, String, String> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... urls) {
            try {
                // images and video are required keys, texts is optional; any exception is
                // swallowed and leaves whatever was parsed so far.
                templateJson = new JSONObject(readFileText(urls[0]));
                JSONArray imagesJsonData = templateJson.getJSONArray("images");
                for (int i = 0; i < imagesJsonData.length(); i++) {
                    JSONObject imageObj = imagesJsonData.getJSONObject(i);
                    // The default path is the template's own image, named by name. w and h set the
                    // slot size used by crop and filter.
                    String imagePath = getBaseFolderPath(VideoMakingActivity.this) + template.get_id() + File.separator + imageObj.getString("name");
                    images.add(new ImageJsonData(imageObj.getInt("w"), imageObj.getInt("h"), imagePath, imageObj.getJSONArray("prefix"), imageObj.getJSONArray("postfix"), imageObj.getString("name")));
                }
                JSONArray textJsonData = templateJson.optJSONArray("texts");
                if (textJsonData != null) {
                    // Visibility changes are posted to the UI thread, since this code runs on a
                    // worker thread.
                    runOnUiThread(() -> textItemLayout.setVisibility(View.VISIBLE));
                    for (int i = 0; i < textJsonData.length(); i++) {
                        JSONObject textObj = textJsonData.getJSONObject(i);
                        TextJsonData t = new TextJsonData();
                        t.setValue(textObj.getString("value"));
                        t.setLabel(textObj.getString("label"));
                        t.setReplace_key(textObj.getString("replace_key"));
                        t.setType(textObj.getString("type"));
                        t.setText_transform(textObj.getString("text_transform"));
                        t.setFormat(textObj.getString("format"));
                        t.setSeparator(textObj.getString("separator"));
                        t.setIs_time(textObj.getBoolean("is_time"));
                        textItems.add(t);
                    }
                } else {
                    runOnUiThread(() -> textItemLayout.setVisibility(View.GONE));
                }

                // duration is read as a string and parsed to long; a non-numeric value throws and
                // leaves durationSeconds at 0.
                durationSeconds = Long.parseLong(templateJson.getJSONObject("video").getString("duration"));

            } catch (Exception ignored) {
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            // syncSelectedImages notifies again afterwards, so the list shows the copied
            // selections.
            imageAdapter.notifyDataSetChanged();
            syncSelectedImages();
        }
    }

    /**
     * Shows one thumbnail per slot. It keeps the activity's images list itself, so changes there
     * appear after a notify.
     */
    public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
        private final Context context;
        private final ArrayList<ImageJsonData> items;


        public ImageAdapter(Context context, ArrayList<ImageJsonData> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ImageViewHolder(LayoutInflater.from(VideoMakingActivity.this).inflate(R.layout.row_layout_image_list, parent, false));
        }

        /**
         * -1 means no slot is highlighted.
         */
        private int selectedPosition = -1;

        @Override
        public void onBindViewHolder(ImageViewHolder holder, int position) {

            // A slot without a selection shows the add-photo drawable and hides the plus badge.
            if (items.get(position).getSelectedPath() == null) {
                holder.thumbnail.setImageResource(R.drawable.ic_plus_photo_icon);
                holder.plusIcon.setVisibility(View.INVISIBLE);
            } else {
                File imageFile = new File(items.get(position).getSelectedPath());
                // Thumbnails are sized to fourzero and keyed by last-modified time, so overwriting
                // the same file after crop or filter loads the new image, not a cached one.
                Glide.with(VideoMakingActivity.this).load(imageFile).apply(new RequestOptions().override(
                        (int) context.getResources().getDimension(R.dimen.fourzero),
                        (int) context.getResources().getDimension(R.dimen.fourzero))).signature(new ObjectKey(imageFile.lastModified())).into(holder.thumbnail);
                holder.plusIcon.setVisibility(View.VISIBLE);
            }
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The binding position is read at click time, so the index stays right after
                    // list changes.
                    selectedImageIndex = holder.getBindingAdapterPosition();
                    selectedPosition = selectedImageIndex;
                    if (items.get(selectedPosition).getSelectedPath() == null) {
                        openImagePicker();
                    } else {
                        showImageOptionsMenu(view);
                    }
                    // Redraws the tapped row so its highlight appears.
                    notifyItemChanged(selectedPosition);
                }
            });
            if (selectedPosition == position) {
                holder.selectedOverlay.setVisibility(View.VISIBLE);
            } else {
                holder.selectedOverlay.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Full refresh, since the earlier highlighted row is not tracked.
         */
        public void clearSelection() {
            selectedPosition = -1;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class ImageViewHolder extends RecyclerView.ViewHolder {
            CardView cardView;
            ImageView thumbnail;
            ImageView plusIcon;
            FrameLayout selectedOverlay;

            public ImageViewHolder(View itemView) {
                super(itemView);
                cardView = itemView.findViewById(R.id.cv_parent_layout);
                plusIcon = itemView.findViewById(R.id.iv_plus);
                selectedOverlay = itemView.findViewById(R.id.ic_selected);
                thumbnail = itemView.findViewById(R.id.iv_video_image);
            }
        }
    }

    /**
     * Maps decoder set-up failures to specific messages: querying failed, no secure decoder, no
     * decoder for the mime type, or a named decoder failing to start. Every other error gets the
     * generic text.
     */
    private class ErrorMessageProvider implements com.google.android.exoplayer2.util.ErrorMessageProvider<ExoPlaybackException> {

        @Override
        public Pair<Integer, String> getErrorMessage(ExoPlaybackException throwable) {
            String errorString = getString(R.string.error_generic);
            if (throwable.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = throwable.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException = (MediaCodecRenderer.DecoderInitializationException) cause;
                    MediaCodecInfo decoderInfo = decoderInitializationException.codecInfo;
                    if (decoderInfo == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString =
                                    getString(
                                            R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                        } else {
                            errorString =
                                    getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                        }
                    } else {
                        errorString =
                                getString(
                                        R.string.error_instantiating_decoder, decoderInfo.name);
                    }
                }
            }
            return Pair.create(0, errorString);
        }
    }
}
