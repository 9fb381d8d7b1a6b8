/*
 * Shows a vertically swiping pager of videos that starts from the video passed in the intent. The
 * list grows page by page with related videos, or with the same uploader's videos when the screen
 * was opened from a user's list. Each page selection updates the toolbar menu (report item, or
 * privacy toggle for the owner), shows a randomly chosen template banner, prefetches native ads
 * and asks for more videos near the end. Server calls go through Retrofit with an encrypted body,
 * and their decrypted JSON answers are applied on the UI thread. Public methods act on the video
 * at the pager's current item: download, like, view count, privacy and the rewarded ad flow.
 */
package com.dp.status.video.videoplayer;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dp.status.video.AppUtils;
import com.dp.status.video.DpAndVideoStatusApp;
import ads.NativeAdLoader;
import com.dp.status.video.SplashActivity;
import com.dp.status.video.login.LoginFragment;
import com.dp.status.video.model.TemplateVideoModel;
import com.dp.status.video.model.VideoModel;
import com.dp.status.video.requestmodel.MyVideoModel;
import com.dp.status.video.requestmodel.ReportVideo;
import com.dp.status.video.requestmodel.VideoRequest;
import com.dp.status.video.requestmodel.VideoStatusModel;
import com.dp.status.video.requestmodel.VideoView;
import com.dp.status.video.videomaker.ThemeVideoPlayViewPagerActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.google.gson.reflect.TypeToken;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.sky.editor.dpvideo.R;

import ads.InterstitialAdLoader;

import app.search.NativeAdFragment2;
import app.search.VideoHelpFragment;

import java.io.File;
import java.lang.reflect.Type;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prefs.PrefsHelper;
import prefs.DevicePrefs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements OnUserEarnedRewardListener so the activity itself can be passed to rewardedAd.show
 * and receive the reward.
 */
public class VideoPlayViewPagerActivity extends AppCompatActivity implements OnUserEarnedRewardListener {


    /**
     * Backing list shared by reference with the adapter. It holds real videos and placeholder
     * entries whose id equals AppUtils.nativeAdsKey, and index 0 is the video from the intent.
     */
    private List<VideoModel> videoList;
    private ViewPager2 viewPager;
    private VideoPagerAdapter adapter;
    public OnBackPressedCallback backCallback;
    /**
     * Stays null until parseTemplates runs, and pickRandomTemplate returns null while it is null
     * or empty.
     */
    List<TemplateVideoModel> templates;
    private ActivityResultLauncher<Intent> loginLauncher;
    /**
     * Starts at 1 and is incremented in onPageSelected before each further request.
     */
    private int pageNumber = 1;
    /**
     * Latest ad from loadNativeAd, handed to each placeholder page when its fragment is created;
     * null until a load succeeds.
     */
    private NativeAd nativeAd;
    private Menu optionsMenu;
    /**
     * Read from the intent; changes back navigation, triggers a native ad preload and makes
     * downloadAndPlay set up the folder paths first.
     */
    private boolean isFromNotification = false;

    /**
     * Read from the intent; chooses loadMyVideos over loadRelatedVideos and turns on removal of
     * the initial video from loaded pages in appendVideos.
     */
    private boolean isFromUser = false;

    /**
     * Cleared when a server page comes back empty, which stops onPageSelected from asking for
     * more.
     */
    private boolean hasMoreVideos = true;

    /**
     * Mirrors the pager's user input flag; false while a download runs, so goToNextPage also does
     * nothing then.
     */
    private boolean swipeEnabled = true;
    private MenuItem reportMenuItem;

    /**
     * Template currently shown in the bottom banner, passed to the theme player by the try button;
     * while it is null, setAdsVisible does nothing.
     */
    private TemplateVideoModel selectedTemplate = null;
    private RelativeLayout adsLayout;
    private ImageView templateImage;
    private TextView templateCountText;
    private TextView templateTitleText;


    /**
     * Countdown dialog built anew on each showRewardInterstitial call.
     */
    private AlertDialog rewardDialog;
    /**
     * Loaded rewarded ad, cleared after it is dismissed, fails to show or fails to load.
     */
    private RewardedInterstitialAd rewardedAd;

    /**
     * Ids of real videos in the order they were added, sent with related-video requests;
     * collectVideoIds keeps it up to date.
     */
    private ArrayList<String> videoIds = new ArrayList<>();
    /**
     * Index used to tell a forward swipe from a backward one in onPageSelected.
     */
    private int lastPosition = 0;
    private VideoModel initialVideo;
    /**
     * Countdown of the reward dialog, kept so the cancel button can stop it before it shows the
     * ad.
     */
    private CountDownTimer countDownTimer = null;

    /**
     * Adds the help fragment over the container once per device. The flag is stored right after
     * the commit, so later opens skip it. The back handler checks the same container to decide
     * whether to close the help first.
     */
    private void showHelpOnce() {
        boolean helpShown = DevicePrefs.getBoolean(getApplicationContext(), AppUtils.helpVideoFlagKey,false);
        if (!helpShown) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fl_texteditorfragment, VideoHelpFragment.newInstance())
                    .addToBackStack(VideoHelpFragment.class.getName())
                    .commit();
            DevicePrefs.putBoolean(getApplicationContext(), AppUtils.helpVideoFlagKey, true);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoplayer_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        adsLayout = findViewById(R.id.ll_bottom_ads);
        templateImage = findViewById(R.id.img_template);
        templateCountText = findViewById(R.id.txt_counttemplate);
        templateTitleText = findViewById(R.id.txt_song_name);
        LinearLayout tryButton = findViewById(R.id.lltry_btn);

        setSupportActionBar(toolbar);
        // requireNonNull throws here if the theme provides no action bar after
        // setSupportActionBar.
        ActionBar actionBar = Objects.requireNonNull(getSupportActionBar());
        actionBar.setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        videoList = new ArrayList<>();
        initialVideo = (VideoModel) getIntent().getSerializableExtra("videodatalist");
        isFromNotification = getIntent().getBooleanExtra("isFromNotification",false);
        isFromUser = getIntent().getBooleanExtra("isFromUser", false);
        // The intent's video goes in first so page 0 can show it before any request returns.
        videoList.add(initialVideo);
        viewPager = findViewById(R.id.verticalviewpager);
        // All per-page work happens in onPageSelected; the two other overrides only call through
        // to the superclass.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);


                        // Work runs only when the selected index lies inside videoList.
                        if (videoList.size() > position) {

                            // Placeholder ad pages hide both the report item and the template
                            // banner.
                            if (videoList.get(position).get_id().equals(AppUtils.nativeAdsKey)) {
                                setReportItemVisible(false);
                                setAdsVisible(false);


                            } else {
                                // Each selection of a real video shows the banner again with a
                                // fresh random template.
                                setAdsVisible(true);

                                showTemplate(pickRandomTemplate());
                                setReportItemVisible(true);
                                // Without uploader data there is no ownership to check, so the
                                // plain report menu is shown.
                                if (videoList.get(position).getUserId() != null) {
                                    updateMenuForOwner(videoList.get(position));

                                } else {
                                    updateReportMenu(false, false);
                                }

                            }


                            // Check if the user is swiping downwards
                            if (position > lastPosition) {
                                if (videoList.size() > position + 2) {
                                    lastPosition = position;
                                    if (videoList.get(position + 2).get_id().equals(AppUtils.nativeAdsKey)) {
                                        loadNativeAd();
                                    }
                                }

                            } else {
                                // Backward swipes and repeats just record the position.
                                lastPosition = position;
                            }


                            // Selecting the second-to-last entry triggers the next request. For
                            // example, with 12 entries this happens at position 10. pageNumber
                            // goes up even when hasMoreVideos is false.
                            if (videoList.size() - 2 == position) {
                                pageNumber++;
                                // Load more videos if necessary
                                if (hasMoreVideos) {
                                    if (isFromUser)
                                        loadMyVideos(pageNumber);
                                    else
                                        loadRelatedVideos(pageNumber, initialVideo);
                                }
                            }
                        }

            }
        });
        // The adapter keeps the same list object, so entries added later by appendVideos and
        // insertNativeAds show up after notifyDataSetChanged.
        adapter = new VideoPagerAdapter(this, videoList);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);

        // When opened from a notification, a native ad is preloaded with the unit id from remote
        // config, and the open is recorded.
        if (isFromNotification){
            NativeAdLoader.getInstance().loadNativeAd(this, DpAndVideoStatusApp.remoteConfig.getString("Native"));
            DevicePrefs.handleNotificationOpen(this);

        }

        // The first video request and the template loading run only when the intent carried a
        // video.
        if (initialVideo != null) {
            videoIds.add(initialVideo.get_id());
            if (isFromUser) {
                loadMyVideos(pageNumber);
            } else {
                loadRelatedVideos(pageNumber, initialVideo);
            }
            // Templates come from the server on the first visit of the process or when nothing is
            // cached; otherwise the JSON cached by loadTemplateAds is parsed again.
            if (DpAndVideoStatusApp.isFirstVisit || DevicePrefs.getString(getApplicationContext(),"TEMPLATEADSDATA").equals("")) {
                loadTemplateAds();
            } else {
                try {
                    parseTemplates(new JSONObject(DevicePrefs.getString(getApplicationContext(),"TEMPLATEADSDATA") ));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


        showHelpOnce();
        tryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedTemplate is still null if no template has been shown yet.
                Intent intent = new Intent(getApplicationContext(), ThemeVideoPlayViewPagerActivity.class);
                intent.putExtra("videodatalist", selectedTemplate);
                startActivity(intent);
            }
        });


        // Registered during onCreate, because the activity result API requires registration before
        // the activity is started.
        loginLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onLoginResult);

        // Back order: an open help fragment is closed first. Otherwise a notification launch
        // restarts at the splash screen, and any other launch shows an interstitial before
        // finishing.
        backCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (getSupportFragmentManager().findFragmentById(R.id.fl_texteditorfragment) != null) {
                    closeHelp();
                } else if (isFromNotification){
                    Intent splashIntent = new Intent(DpAndVideoStatusApp.getAppContext(), SplashActivity.class);
                    // NEW_TASK with CLEAR_TASK removes this activity's task, so the splash screen
                    // starts as the new root.
                    splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(splashIntent);
                } else {
                    //interstital ad
                    InterstitialAdLoader.getInstance().showAd(VideoPlayViewPagerActivity.this, new InterstitialAdLoader.InterstitialAdListener() {
                        @Override
                        public void onAdShowedFullScreenContent() {
                            AppUtils.dismissProgressDialog();
                        }

                        @Override
                        public void onAdLoaded() {
                            AppUtils.showProgressDialog(VideoPlayViewPagerActivity.this, 0);
                        }

                        @Override
                        public void onAdFailedToLoad(aderror.AdError error) {
                            AppUtils.dismissProgressDialog();
                        }

                        @Override
                        public void onAdClosed() {

                            AppUtils.dismissProgressDialog();
                            finish();

                        }
                    }, true, false);
                }
            }
        };
        // Tied to this activity's lifecycle, so the callback is active only while the activity is
        // at least started.
        getOnBackPressedDispatcher().addCallback(this, backCallback);

    }


    /**
     * Pops the top back stack entry, which is the help fragment that showHelpOnce added.
     */
    public void closeHelp() {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu can be created after the first onPageSelected ran with no menu, so the current
        // page's state is applied here again.
        getMenuInflater().inflate(R.menu.activity_reportmenu, menu);
        reportMenuItem = menu.findItem(R.id.action_report);
        optionsMenu = menu;


        if (videoList.get(viewPager.getCurrentItem()).getUserId() != null) {
            updateMenuForOwner(videoList.get(viewPager.getCurrentItem()));

        } else {
            updateReportMenu(false, false);
        }

        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any progress dialog left open by the ad flows so it does not outlive the
        // activity.
        AppUtils.dismissProgressDialog();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow goes through the same logic as the back button.
            backCallback.handleOnBackPressed();
        } else if (item.getItemId() == R.id.action_report) {
            showReportDialog(videoList.get(viewPager.getCurrentItem()));
        } else if (item.getItemId() == R.id.action_private_public) {
            togglePrivacy();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the current video's id and type to the server. On success, the isPublic value from the
     * decrypted reply is written to the model, and the menu title is switched to match it.
     */
    public void togglePrivacy() {
        VideoModel video = videoList.get(viewPager.getCurrentItem());
        VideoStatusModel requestModel = new VideoStatusModel();
        requestModel.set_id(video.get_id());
        requestModel.setType(AppUtils.videoType);
        Call<String> objectCall = DpAndVideoStatusApp.appService.changeVideoStatus(PrefsHelper.getString(getApplicationContext(), AppUtils.tokenKey),
                AppUtils.encryptPayload(AppUtils.getGson().toJson(requestModel)));
        objectCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    if (!isFinishing()) {
                        runOnUiThread(() -> {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body().toString());
                                if (AppUtils.isSuccessResponse(jsonObject)) {
                                    // The reply's data field is encrypted, so it is decrypted
                                    // before isPublic is read.
                                    JSONObject dataObject = new JSONObject(AppUtils.decryptWithKeyOne(jsonObject.getString("data")));

                                    // Update the local data model with the new privacy status
                                    videoList.get(viewPager.getCurrentItem()).setPublic(dataObject.getBoolean("isPublic"));
                                    AppUtils.showToast(VideoPlayViewPagerActivity.this, jsonObject.getString("message"));
                                    updateReportMenu(true, dataObject.getBoolean("isPublic"));
                                } else {
                                    AppUtils.showToast(VideoPlayViewPagerActivity.this, jsonObject.getString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On failure the call is cancelled and no message is shown.
                call.cancel();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Emptying the bundle after the superclass filled it drops the saved view and fragment
        // state, so a recreated activity starts again from the intent extras.
        outState.clear();
    }

    /**
     * Starts loading the ad at once without showing it, then shows a 5-second countdown dialog.
     * When the countdown ends, the ad is shown if it has loaded. Otherwise it is loaded again with
     * showAd true, which shows progress and then shows the ad as soon as it arrives.
     */
    public void showRewardInterstitial() {
        if (!isFinishing()) {

            loadRewardAd(false);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View customLayout = getLayoutInflater().inflate(R.layout.reward_intertitial_dialog, null);
            builder.setView(customLayout);
            rewardDialog = builder.create();

            // A dialog just created is not showing yet, so this branch runs on every call.
            if (!rewardDialog.isShowing()) {
                Objects.requireNonNull(rewardDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                LinearLayout cancelButton = customLayout.findViewById(R.id.ll_cancel);
                TextView countdownText = customLayout.findViewById(R.id.txt_videoStart);

                cancelButton.setOnClickListener(this::onRewardCancel);

                // Not cancelable, so only the cancel button or the end of the countdown closes it.
                rewardDialog.setCancelable(false);
                rewardDialog.show();

                // Ticks every 1000 ms for 5000 ms. The shown number is millisUntilFinished / 1000
                // with integer division, so 3999 ms shows 3.
                countDownTimer = new CountDownTimer(5000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Update the countdownText TextView with the current timer value
                        countdownText.setText(MessageFormat.format("{0} {1}...", getResources().getString(R.string.video_starting), millisUntilFinished / 1000));
                    }

                    @Override
                    public void onFinish() {
                        // The dialog may already have been dismissed by the cancel button.
                        if (rewardDialog != null && rewardDialog.isShowing()) {
                            rewardDialog.dismiss();
                        }
                        // Code to start the video
                        if (rewardedAd != null) {
                            showRewardedAd();

                        } else {
                            loadRewardAd(true);
                        }

                    }
                }.start();
            }
        }
    }

    /**
     * Cancelling the timer keeps onFinish from showing the ad, while an ad already loaded stays in
     * rewardedAd.
     */
    private void onRewardCancel(View view) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        rewardDialog.dismiss();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
        // Earning the reward resets the session counter; a failed reward load resets it too.
        DpAndVideoStatusApp.sessionCount = 0;
    }

    /**
     * Builds an ad fragment for placeholder entries and a video fragment for the rest.
     * FragmentStateAdapter tags its fragments "f" plus the item id, which by default is the
     * position. The activity uses that tag to reach the page it is showing.
     */
    private class VideoPagerAdapter extends FragmentStateAdapter {
        List<VideoModel> videos;

        private VideoPagerAdapter(FragmentActivity activity, List<VideoModel> videos) {
            super(activity);
            this.videos = videos;
        }

        @Override
        public Fragment createFragment(int position) {
            if (videos.get(position).get_id().equals(AppUtils.nativeAdsKey)) {
                // The ad passed is whatever nativeAd holds when the fragment is created, and it
                // may still be null.
                return NativeAdFragment2.newInstance(nativeAd);
            }
            return VideoPlayFragment.newInstance(videos.get(position));
        }

        @Override
        public int getItemCount() {
            return videos.size();
        }
    }

    /**
     * When not logged in, the login screen is launched, and onLoginResult calls this method again
     * on RESULT_OK so the login check runs once more.
     */
    public void onLikeClick() {
        if (AppUtils.isLoggedIn(getApplicationContext()))
            likeVideo();
        else {
            Intent intent = new Intent(this, LoginFragment.class);
            loginLauncher.launch(intent); // Use ActivityResultLauncher
        }
    }

    private void onLoginResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            // Perform like operation
            onLikeClick();
        }
    }

    /**
     * Reports a view of the current video; the reply is ignored and failures only cancel the call.
     */
    public void markViewed() {
        VideoModel videoModel = videoList.get(viewPager.getCurrentItem());
        VideoView videoView = new VideoView();
        videoView.set_id(videoModel.get_id());
        Call<String> objectCall = DpAndVideoStatusApp.appService.addView(PrefsHelper.getString(getApplicationContext(), AppUtils.tokenKey),
                AppUtils.encryptPayload(AppUtils.getGson().toJson(videoView)));
        objectCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                call.cancel();
            }
        });
    }


    /**
     * Sends a like for the current video. Only when the decrypted reply says isLike is true are
     * the model and the visible page updated with the server's likeCount.
     */
    public void likeVideo() {
        VideoModel videoModel = videoList.get(viewPager.getCurrentItem());
        VideoView videoView = new VideoView();
        videoView.set_id(videoModel.get_id());
        Call<String> objectCall = DpAndVideoStatusApp.appService.likeVideo(PrefsHelper.getString(getApplicationContext(), AppUtils.tokenKey),
                AppUtils.encryptPayload(AppUtils.getGson().toJson(videoView)));
        objectCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    if (!isFinishing()) {
                        runOnUiThread(() -> {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body().toString());
                                if (AppUtils.isSuccessResponse(jsonObject)) {
                                    JSONObject likeData = new JSONObject(AppUtils.decryptWithKeyOne(jsonObject.getString("data")));
                                    if (likeData.getBoolean("isLike")) {
                                        // Tag "f" plus the current position finds the fragment the
                                        // adapter created for this page.
                                        Fragment page = getSupportFragmentManager().findFragmentByTag("f" + viewPager.getCurrentItem());
                                        if (page != null && page instanceof VideoPlayFragment) {
                                            videoList.get(viewPager.getCurrentItem()).setLike(true);
                                            videoList.get(viewPager.getCurrentItem()).setLikeCount(likeData.getInt("likeCount"));
                                            ((VideoPlayFragment) page).setLikeCount(likeData.getInt("likeCount"));
                                        }
                                    }
                                } else {
                                    AppUtils.showToast(VideoPlayViewPagerActivity.this, jsonObject.getString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                call.cancel();
            }
        });
    }


    /**
     * Downloads the current video's file into the app's download folder while swiping is locked.
     * Progress, completion and failure are passed to the current page's fragment.
     */
    public void downloadAndPlay() {
        // When opened from a notification, all six folder paths are set on the application object
        // before the download path is read below.
        if (isFromNotification) {
            DpAndVideoStatusApp.getInstance().setFilesFolderPath(AppUtils.getFolderPath(getApplicationContext(), AppUtils.filesFolder));
            DpAndVideoStatusApp.getInstance().setCroppedFolderPath(AppUtils.getFolderPath(getApplicationContext(), AppUtils.croppedFolder));
            DpAndVideoStatusApp.getInstance().setCutterFolderPath(AppUtils.getFolderPath(getApplicationContext(), AppUtils.cutterFolder));
            DpAndVideoStatusApp.getInstance().setVideoFolderPath(AppUtils.getFolderPath(getApplicationContext(), AppUtils.videoFolder));
            DpAndVideoStatusApp.getInstance().setDownloadFolderPath(AppUtils.getFolderPath(getApplicationContext(), AppUtils.dvideoFolder));
            DpAndVideoStatusApp.getInstance().setUploadFolderPath(AppUtils.getFolderPath(getApplicationContext(), AppUtils.uvideoFolder));
        }
        String filePath = "";
        VideoModel videoModel = videoList.get(viewPager.getCurrentItem());
        if (videoModel.getUrl() != null) {
            // Swiping stays locked until the download completes or fails, or the folder check
            // below fails. The current item therefore keeps pointing at the page that started it.
            setSwipeEnabled(false);
            // Spaces are encoded for the URL, so "my clip.mp4" becomes "my%20clip.mp4".
            String videoUrl = videoModel.getUrl().replaceAll(" ", "%20");
            // The file name is the video id plus the URL's extension, so the same video always
            // maps to the same file name.
            String fileName = videoModel.get_id() + AppUtils.getFileExtension(videoUrl);

            // On Android 10 and up, a missing download folder unlocks swiping, sets the folder
            // path for a later try and shows a toast. filePath then stays empty.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (DpAndVideoStatusApp.getInstance().getDownloadFolderPath() != null) {
                    filePath = FileDownloadUtils.generateFilePath(DpAndVideoStatusApp.getInstance().getDownloadFolderPath(), fileName);
                } else {
                    setSwipeEnabled(true);
                    DpAndVideoStatusApp.getInstance().setDownloadFolderPath(AppUtils.getFolderPath(getApplicationContext(), AppUtils.dvideoFolder));
                    AppUtils.showToast(this, getResources().getString(R.string.internetmesage));
                }
            } else {
                // Below Android 10, the download directory from AppUtils is created if it does not
                // exist.
                File downloadDir = AppUtils.getDownloadDir();
                if (!downloadDir.exists())
                    downloadDir.mkdir();
                filePath = FileDownloadUtils.generateFilePath(downloadDir.getAbsolutePath(), fileName);
            }
            // An empty path means no folder was available, so no download is started.
            if (!filePath.equals("")) {
                // setPath with false treats filePath as a file rather than a directory. The file
                // name tag identifies the task, and progress callbacks are limited to 300.
                FileDownloader.getImpl().create(videoUrl).setPath(filePath, false).setCallbackProgressTimes(300).setTag(fileName).setMinIntervalUpdateSpeed(400)
                        .setListener(new FileDownloadSampleListener() {
                            @Override
                            protected void completed(BaseDownloadTask task) {
                                super.completed(task);
                                Fragment page = getSupportFragmentManager().findFragmentByTag("f" + viewPager.getCurrentItem());
                                if (page != null && page instanceof VideoPlayFragment)
                                    ((VideoPlayFragment) page).onSaveComplete();

                                setSwipeEnabled(true);
                            }

                            @Override
                            protected void connected(BaseDownloadTask task, String soFarBytes, boolean isInvalid, int currentId, int totalId) {
                                super.connected(task, soFarBytes, isInvalid, currentId, totalId);
                                int progressPercentage = currentId * 100 / totalId;
                                Fragment page = getSupportFragmentManager().findFragmentByTag("f" + viewPager.getCurrentItem());
                                if (page != null && page instanceof VideoPlayFragment)
                                    ((VideoPlayFragment) page).updateDownloadProgress(progressPercentage, task.getSpeed());
                            }

                            @Override
                            protected void error(BaseDownloadTask task, Throwable e) {
                                super.error(task, e);
                                Fragment page = getSupportFragmentManager().findFragmentByTag("f" + viewPager.getCurrentItem());
                                if (page != null && page instanceof VideoPlayFragment)
                                    ((VideoPlayFragment) page).onDownloadFailed();
                                setSwipeEnabled(true);
                            }

                            @Override
                            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                super.paused(task, soFarBytes, totalBytes);
                            }

                            @Override
                            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                super.pending(task, soFarBytes, totalBytes);

                            }

                            @Override
                            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                super.progress(task, soFarBytes, totalBytes);
                                // Percentage from bytes. For example, 2,500,000 of 10,000,000
                                // bytes gives 25.
                                int progressPercentage = soFarBytes * 100 / totalBytes;
                                Fragment page = getSupportFragmentManager().findFragmentByTag("f" + viewPager.getCurrentItem());
                                if (page != null && page instanceof VideoPlayFragment)
                                    ((VideoPlayFragment) page).updateDownloadProgress(progressPercentage, task.getSpeed());
                            }

                            @Override
                            protected void warn(BaseDownloadTask task) {
                                super.warn(task);
                            }

                        }).start();
            }
        } else {
            AppUtils.showToast(this, getResources().getString(R.string.internetmesage));

        }
    }

    /**
     * Does nothing until onCreateOptionsMenu has stored the item.
     */
    private void setReportItemVisible(boolean visible) {
        if (reportMenuItem != null) {
            reportMenuItem.setVisible(visible);
        }

    }


    /**
     * Decrypts the page of videos from the data field, and an empty array marks the end of the
     * list. In user mode the initial video, already at index 0, is removed from the page before it
     * is added. Ad placeholders are then placed among the new entries, the pager is refreshed and
     * the new ids are recorded.
     */
    public void appendVideos(JSONObject jsonObject) {
        try {
            JSONArray jsonArray = new JSONArray(AppUtils.decryptWithKeyOne(jsonObject.getString("data")));
            if (jsonArray.length() == 0) {
                hasMoreVideos = false;
            } else {
                Type videoListType = new TypeToken<List<VideoModel>>() {
                }.getType();
                if (isFromUser) {
                    List<VideoModel> pageVideos = new ArrayList<>(AppUtils.getGson().fromJson(jsonArray.toString(), videoListType));
                    // Find the already shown initial video in the loaded page
                    int indexToRemove = -1;
                    for (int i = 0; i < pageVideos.size(); i++) {
                        VideoModel video = pageVideos.get(i);
                        if (video.get_id().equals(initialVideo.get_id())) {
                            indexToRemove = i;
                            break;
                        }
                    }
                    // Remove it so it is not shown twice
                    if (indexToRemove != -1) {
                        pageVideos.remove(indexToRemove);
                    }
                    videoList.addAll(pageVideos);
                } else {

                    videoList.addAll(AppUtils.getGson().fromJson(jsonArray.toString(), videoListType));
                }
                // Receives the page length from the server array so the new page's start index can
                // be worked out.
                insertNativeAds(jsonArray.length());
                adapter.notifyDataSetChanged();
                // Ids are collected after the placeholders are inserted, so the scan runs over the
                // final list.
                collectVideoIds();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans videoList from index videoIds.size() to the end and appends the id of each entry that
     * is not a placeholder.
     */
    private void collectVideoIds() {

        for (int i = videoIds.size(); i < videoList.size(); i++) {
            if (!videoList.get(i).get_id().equals(AppUtils.nativeAdsKey)) {
                videoIds.add(videoList.get(i).get_id());
            }
        }
    }

    /**
     * Asks for up to 10 videos that match the initial video's category id, type and hashtag, in
     * the app's language list. The ids already collected in videoIds go with the request.
     */
    private void loadRelatedVideos(int pageNo, VideoModel videoModel) {
        VideoRequest requestModel = new VideoRequest();
        requestModel.setCategoryId(videoModel.getCategoryId().get_id());
        requestModel.setUserId("");
        requestModel.setType(videoModel.getCategoryId().getType());
        requestModel.setHashTag(videoModel.getCategoryId().getHashTag());
        requestModel.setLimit(10);
        requestModel.setPage(1);
        requestModel.setLanguageId(DpAndVideoStatusApp.getInstance().getLanguageList());
        // The list object is serialized by toJson below, so the ids sent are those present at that
        // moment.
        requestModel.setIds(videoIds);
        Call<String> objectCall = DpAndVideoStatusApp.appService.postVideos(PrefsHelper.getString(this, AppUtils.tokenKey),
                AppUtils.encryptPayload(AppUtils.getGson().toJson(requestModel)));
        objectCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    if (!isFinishing()) {
                        runOnUiThread(() -> {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body().toString());
                                if (AppUtils.isSuccessResponse(jsonObject)) {
                                    // appendVideos runs on the UI thread because it changes the
                                    // adapter's list.
                                    appendVideos(jsonObject);
                                } else {
                                    AppUtils.showToast(VideoPlayViewPagerActivity.this, jsonObject.getString("message"));
                                }
                            } catch (JSONException e) {

                                e.printStackTrace();
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                call.cancel();
            }
        });
    }

    /**
     * Asks for one page of 10 videos by the initial video's uploader. This needs
     * initialVideo.getUserId() to be non-null.
     */
    private void loadMyVideos(int page) {
        MyVideoModel requestModel = new MyVideoModel();
        requestModel.setUserId(initialVideo.getUserId().get_id());
        requestModel.setLimit(10);
        requestModel.setPage(page);
        Call<String> myVideos = DpAndVideoStatusApp.appService.getUserVideos(PrefsHelper.getString(this, AppUtils.tokenKey),
                AppUtils.encryptPayload(AppUtils.getGson().toJson(requestModel)));

        myVideos.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A finishing activity ignores the reply.
                if (response.isSuccessful() && !isFinishing()) {
                    runOnUiThread(() -> {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().toString());
                            if (AppUtils.isSuccessResponse(jsonObject)) {
                                appendVideos(jsonObject);
                            } else {
                                AppUtils.showToast(VideoPlayViewPagerActivity.this, jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                call.cancel();
            }
        });

    }


    /**
     * Builds a report dialog with a 140-character limit and a live counter. Blank text shows an
     * error and keeps the dialog open. Otherwise the dialog closes, and a report is sent only when
     * the video is not trending.
     */
    private void showReportDialog(VideoModel videoModel) {

        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View customLayout = getLayoutInflater().inflate(R.layout.report_video, null);
            builder.setView(customLayout);

            final AlertDialog dialog = builder.create();
            final EditText reportText = customLayout.findViewById(R.id.txtreporttext);
            final TextView lengthText = customLayout.findViewById(R.id.txt_size);
            // The length filter stops typing and pasting at 140 characters, which keeps the
            // counter at most 140.
            reportText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});
            TextView cancelButton = customLayout.findViewById(R.id.txtcancel);
            TextView reportButton = customLayout.findViewById(R.id.txtreport);
            ImageView closeButton = customLayout.findViewById(R.id.iv_closedialog);

            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            reportText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    // For example, typing "spam" shows "4/140".
                    lengthText.setText(s.toString().length() + "/140");
                }
            });
            cancelButton.setOnClickListener(view -> dialog.dismiss());
            closeButton.setOnClickListener(view -> dialog.dismiss());
            reportButton.setOnClickListener(view -> {

                // trim makes text of only spaces count as blank.
                if (reportText.getText().toString().trim().equals("")) {
                    reportText.setError(getString(R.string.field_not_blank));
                } else {

                    // logic to process entered text
                    dialog.dismiss();
                    if (!videoModel.isTrending()){
                        reportVideo(videoModel.get_id(), reportText.getText().toString());

                    }

                }
            });

            dialog.show();

        }

    }

    /**
     * Sends the video id, the description and the video type. The toast shown depends on whether
     * the server reports success.
     */
    private void reportVideo(String videoId, String description) {
        ReportVideo requestModel = new ReportVideo();
        requestModel.set_id(videoId);
        requestModel.setDescription(description);
        requestModel.setType(AppUtils.videoType);
        Call<String> objectCall = DpAndVideoStatusApp.appService.reportVideo(AppUtils.encryptPayload(AppUtils.getGson().toJson(requestModel)));
        objectCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    if (!isFinishing()) {
                        runOnUiThread(() -> {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body().toString());
                                if (AppUtils.isSuccessResponse(jsonObject)) {
                                    AppUtils.showToast(VideoPlayViewPagerActivity.this, getString(R.string.add_report_msg));
                                } else {
                                    AppUtils.showToast(VideoPlayViewPagerActivity.this, getString(R.string.report_unsccess));
                                }
                            } catch (JSONException e) {

                                e.printStackTrace();
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                call.cancel();
            }
        });
    }

    /**
     * Asks for up to 10 templates of every type in the app's languages, with videoIds placed in
     * the hashtag field. On success the list is parsed, and the raw JSON is cached under
     * TEMPLATEADSDATA. isFirstVisit is cleared so later opens in the same process read the cache.
     */
    private void loadTemplateAds() {
        VideoRequest requestModel = new VideoRequest();
        requestModel.setCategoryId("");
        requestModel.setUserId("");
        requestModel.setType(AppUtils.allType);
        requestModel.setLimit(10);
        requestModel.setPage(1);
        requestModel.setHashTag(videoIds);
        requestModel.setLanguageId(DpAndVideoStatusApp.getInstance().getLanguageList());
        Call<String> objectCall = DpAndVideoStatusApp.appService.getTemplates(PrefsHelper.getString(this, AppUtils.tokenKey),
                AppUtils.encryptPayload(AppUtils.getGson().toJson(requestModel)));
        objectCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    runOnUiThread(() -> {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().toString());
                            if (AppUtils.isSuccessResponse(jsonObject)) {
                                parseTemplates(jsonObject);
                                DevicePrefs.putString(getApplicationContext(), "TEMPLATEADSDATA", jsonObject.toString());
                                DpAndVideoStatusApp.isFirstVisit = false;
                            }
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                call.cancel();
            }
        });
    }

    /**
     * Replaces templates with a new empty list first, so a decryption or parse error leaves it
     * empty rather than null.
     */
    private void parseTemplates(@NonNull JSONObject jsonObject) {
        templates = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(AppUtils.decryptWithKeyOne(jsonObject.getString("data")));
            if (jsonArray.length() > 0) {
                Type videoListType = new TypeToken<List<TemplateVideoModel>>() {
                }.getType();
                templates.addAll(AppUtils.getGson().fromJson(jsonArray.toString(), videoListType));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns null when there are no templates, and showTemplate then leaves the banner as it was.
     */
    private TemplateVideoModel pickRandomTemplate() {
        // pick random video from the list of templates
        if (templates != null && templates.size() > 0) {
            Random random = new Random();
            // Uniform over every index. With 4 templates it gives 0 to 3.
            int index = random.nextInt(templates.size());
            return templates.get(index);
        }
        return null;
    }

    /**
     * Moves one page forward unless swiping is locked by a running download.
     */
    public void goToNextPage() {
        if (adapter != null && swipeEnabled && adapter.getItemCount() > viewPager.getCurrentItem()) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }

    /**
     * A null template leaves both selectedTemplate and the banner unchanged. Otherwise the
     * thumbnail loads with Glide. Both listener methods return false, so Glide still sets the
     * image or runs its normal failure handling.
     */
    private void showTemplate(TemplateVideoModel templateVideoModel) {
        if (templateVideoModel != null) {
            selectedTemplate = templateVideoModel;
            Glide.with(getApplicationContext())
                    .load(templateVideoModel.getThumbUrl())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable drawable, Object model,
                                                       Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                    Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(templateImage);

            templateTitleText.setText(templateVideoModel.getTitle());
            // The view count is formatted by AppUtils.formatCount before being put in the
            // sentence.
            templateCountText.setText(String.format("%s people used this template", AppUtils.formatCount(templateVideoModel.getViews())));

        }
    }

    /**
     * A failed load is ignored, so nativeAd keeps any earlier ad.
     */
    private void loadNativeAd() {
        NativeAdLoader.getInstance().loadAd(this, new NativeAdLoader.NativeAdCallback() {
            @Override
            public void onNativeAdFailedToLoad() {

            }

            @Override
            public void onNativeAdLoaded(NativeAd ad) {
                nativeAd = ad;
            }
        }, true);
    }

    /**
     * Example: after a page of 10 the list has 25 entries, so the new page starts at 15. With
     * adCount 2 and steps of 3 and then 2, placeholders go in at 18 and then at 20. Each index
     * counts the placeholder already inserted. A computed index at or past the list's end is
     * skipped.
     */
    private void insertNativeAds(int size) {
        // insert native ad placeholders among the loaded videos
        if (DpAndVideoStatusApp.adsDisabled) return;
        // Number of placeholders to try per page, read from remote config.
        int adCount = (int) DpAndVideoStatusApp.remoteConfig.getLong("native_count_page_new");
        // From here `size` is the index where the new page starts.
        size = videoList.size() - size;
        for (int i = 1; i <= adCount; i++) {
            int step = AppUtils.randomTwoToFour();
            // each computed position becomes the base for the next one
            size = size + step;
            // The placeholder entry carries only the ad key as its id, and the adapter maps that
            // id to an ad fragment.
            if (videoList.size() > size) {
                VideoModel videoModel = new VideoModel();
                videoModel.set_id(AppUtils.nativeAdsKey);
                videoList.add(size, videoModel);

            }
        }
    }

    /**
     * INVISIBLE keeps the banner's space in the layout. Before any template is selected, the
     * banner keeps the visibility set in its layout.
     */
    private void setAdsVisible(boolean visible) {
        if (selectedTemplate == null) return;
        if (visible) {
            adsLayout.setVisibility(View.VISIBLE);
        } else {
            adsLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Turns the pager's user swiping on or off and records the state for goToNextPage.
     */
    private void setSwipeEnabled(boolean enabled) {

        swipeEnabled = enabled;

        // Disable user input for swiping
        viewPager.setUserInputEnabled(enabled);


    }

    /**
     * With showAd true, a progress dialog is shown while the ad loads, and the ad is shown as soon
     * as it arrives. A failed load shows a toast unless the activity is finishing, resets the
     * session counter and clears any earlier ad.
     */
    public void loadRewardAd(boolean showAd) {
        RewardedInterstitialAd.load(this, DpAndVideoStatusApp.remoteConfig.getString("RewardVideo_Interstitial"),
                new AdRequest.Builder().build(), new RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedInterstitialAd ad) {
                        AppUtils.dismissProgressDialog();
                        rewardedAd = ad;
                        if (showAd)
                            showRewardedAd();
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        if (!isFinishing()) {
                            AppUtils.dismissProgressDialog();
                            AppUtils.showToast(VideoPlayViewPagerActivity.this, getString(R.string.videoloadfailed));

                        }
                        DpAndVideoStatusApp.sessionCount = 0;
                        rewardedAd = null;
                    }
                });

        // The load call returns before the ad arrives, so the progress dialog is opened after it
        // and closed in the callbacks.
        if (showAd)
            AppUtils.showProgressDialog(this, 0);
    }


    /**
     * Requires rewardedAd to be non-null. Both callers check this or call it from the load
     * callback that has just set it.
     */
    private void showRewardedAd() {
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {

            }

            @Override
            public void onAdImpression() {

            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {

                // Clearing the reference after a failed show means the next attempt has to load a
                // new ad.
                rewardedAd = null;
            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdDismissedFullScreenContent() {

                // After dismissal the ad is dropped, since a rewarded ad is shown once.
                rewardedAd = null;
            }
        });

        rewardedAd.show(this, this);
    }

    private void updateMenuForOwner(VideoModel videoModel) {
        // Ownership is decided by comparing the uploader id with the stored user id. Owners get
        // the privacy toggle instead of the report item.
        if (videoModel.getUserId().get_id().equals(PrefsHelper.getString(getApplicationContext(), AppUtils.idKey))) {
            // The caller has checked that getUserId() is non-null before this call.
            updateReportMenu(true, videoModel.isPublic());

        } else {
            updateReportMenu(false, false);
        }
    }

    /**
     * Does nothing while the menu is not yet created, and onCreateOptionsMenu applies the state
     * later. The owner sees the privacy item, titled by the current state, with the report item
     * hidden. Everyone else sees only the report item.
     */
    private void updateReportMenu(boolean isMyVideo, boolean isPublic) {
        if (optionsMenu != null) {
            MenuItem privateToggleItem = optionsMenu.findItem(R.id.action_private_public);
            MenuItem reportItem = optionsMenu.findItem(R.id.action_report);
            if (isMyVideo) {
                // The title offers the opposite state, so a public video shows "set as private".
                if (isPublic) {
                    privateToggleItem.setTitle(R.string.set_as_private);
                } else {
                    privateToggleItem.setTitle(R.string.set_as_public);
                }
                privateToggleItem.setVisible(true);
                reportItem.setVisible(false);
            } else {
                privateToggleItem.setVisible(false);
                reportItem.setVisible(true);
            }
        }
    }

}
