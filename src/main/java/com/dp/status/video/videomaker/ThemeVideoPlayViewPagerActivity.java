/*
 * Shows templates one per page in a vertical ViewPager2, starting with the template passed in, and
 * fetches more from the server as the user nears the end of the list. Each page is a
 * ThemeVideoPlayFragment. The public methods act on the template of the current page and report
 * back to that page. Creating from a template chains a download, an unzip, reading python.json,
 * the image picker and finally CropActivity, with zipTemplate and imageList carrying state between
 * the steps. A countdown dialog leads into a rewarded interstitial whose reward resets the shared
 * sessionCount.
 */
package com.dp.status.video.videomaker;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.dp.status.video.AppUtils;
import com.dp.status.video.DpAndVideoStatusApp;
import com.dp.status.video.SplashActivity;
import com.dp.status.video.cropview.CropActivity;
import com.dp.status.video.gallery.Matisse;
import com.dp.status.video.login.LoginFragment;
import com.dp.status.video.model.TemplateVideoModel;
import com.dp.status.video.requestmodel.MyVideoModel;
import com.dp.status.video.requestmodel.VideoRequest;
import com.dp.status.video.requestmodel.VideoView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prefs.PrefsHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The template counterpart of VideoPlayViewPagerActivity: a vertical pager of ThemeVideoPlayFragment
 * pages starting at the template in "videodatalist". "Create" downloads the template zip, unzips it
 * into the template folder, lets the user pick a photo for each slot and opens CropActivity.
 */
public class ThemeVideoPlayViewPagerActivity extends AppCompatActivity implements OnUserEarnedRewardListener {
    /**
     * Request code for the image picker, matched in onActivityResult.
     */
    private static final int PICK_IMAGES = 24;
    /**
     * Backs the adapter: position i shows templateList.get(i). Items are only appended, so
     * positions never shift.
     */
    private final List<TemplateVideoModel> templateList = new ArrayList<>();
    /**
     * Ids of every template in templateList. They are used to drop duplicates from each new page
     * and are sent with the related-templates request.
     */
    private final ArrayList<String> templateIds = new ArrayList<>();
    /**
     * One slot per image in the current template's python.json. readImageSlots fills the slots,
     * and onActivityResult gives them their selected paths.
     */
    private final ArrayList<ImageListData> imageList = new ArrayList<>();
    private ViewPager2 viewPager;
    private FragmentStateAdapter adapter;
    private TemplateVideoModel initialTemplate;
    /**
     * The template being created, fixed when Create starts, so the picker result still refers to
     * it even if the current page changes later.
     */
    private TemplateVideoModel zipTemplate;
    /**
     * hasMoreTemplates turns false after an empty page and from then on stops all further
     * requests.
     */
    private boolean isFromNotification, isFromUser, hasMoreTemplates = true;
    /**
     * Used only for the user's list; the related-templates request always asks for page 1.
     */
    private int pageNumber = 1;
    private ActivityResultLauncher<Intent> loginLauncher;
    private AlertDialog rewardDialog;
    private RewardedInterstitialAd rewardedAd;
    private CountDownTimer countDownTimer;
    public OnBackPressedCallback backCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_player_viewpager);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The opened template becomes position 0 before the adapter is set.
        initialTemplate = (TemplateVideoModel) getIntent().getSerializableExtra("videodatalist");
        isFromNotification = getIntent().getBooleanExtra("isFromNotification", false);
        isFromUser = getIntent().getBooleanExtra("isFromUser", false);
        templateList.add(initialTemplate);
        viewPager = findViewById(R.id.verticalviewpager);
        // Fragments are created on demand from templateList. FragmentStateAdapter tags each one f
        // plus its item id, which by default is the position, and currentPage looks up that tag.
        adapter = new FragmentStateAdapter((FragmentActivity) this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                return ThemeVideoPlayFragment.newInstance(templateList.get(position));
            }

            @Override
            public int getItemCount() {
                return templateList.size();
            }
        };
        viewPager.setAdapter(adapter);
        // Reaching the second-to-last page asks for the next page of templates.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Example: after the first load, templateList holds 11 items, so selecting
                // position 9 requests the next page. With only one item the target is -1, which
                // never matches.
                if (templateList.size() - 2 == position && hasMoreTemplates) {
                    pageNumber++;
                    loadTemplates();
                }
            }
        });
        // The first request is sent at once, with the opened template's id already listed.
        if (initialTemplate != null) {
            templateIds.add(initialTemplate.get_id());
            loadTemplates();
        }
        // A successful login retries the like.
        loginLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onLoginResult);
        backCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // An editor fragment in fl_texteditorfragment is closed first.
                if (getSupportFragmentManager().findFragmentById(R.id.fl_texteditorfragment) != null) {
                    getSupportFragmentManager().popBackStack();
                } else if (isFromNotification) {
                    // When opened from a notification, back restarts the app from SplashActivity
                    // in a fresh task, clearing this one.
                    Intent in = new Intent(DpAndVideoStatusApp.getAppContext(), SplashActivity.class);
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(in);
                } else {
                    // Otherwise an interstitial may be shown first, with a progress dialog while
                    // it loads, and the activity finishes when the ad closes.
                    InterstitialAdLoader.getInstance().showAd(ThemeVideoPlayViewPagerActivity.this, new InterstitialAdLoader.InterstitialAdListener() {
                        @Override
                        public void onAdLoading() {
                            AppUtils.showProgressDialog(ThemeVideoPlayViewPagerActivity.this, 0);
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
        getOnBackPressedDispatcher().addCallback(this, backCallback);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow follows the same path as the back button.
            backCallback.handleOnBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any progress dialog left open by an ad load, so it does not outlive the
        // activity.
        AppUtils.dismissProgressDialog();
    }

    private ThemeVideoPlayFragment currentPage() {
        // Returns null if the page's fragment does not exist yet or is not a
        // ThemeVideoPlayFragment.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("f" + viewPager.getCurrentItem());
        return fragment instanceof ThemeVideoPlayFragment ? (ThemeVideoPlayFragment) fragment : null;
    }

    private TemplateVideoModel currentTemplate() {
        // Relies on the current item being in range; templateList only grows, so it stays in
        // range.
        return templateList.get(viewPager.getCurrentItem());
    }

    private String token() {
        // The stored auth token, sent with every request.
        return PrefsHelper.getString(getApplicationContext(), AppUtils.tokenKey);
    }

    /**
     * Related templates (same category, ids already shown left out) or, when opened from a user's
     * list, that user's next page.
     */
    private void loadTemplates() {
        Call<String> call;
        // User mode pages through pageNumber. Example: the first call asks for page 1, which may
        // contain the opened template again, and appendTemplates drops it by id.
        if (isFromUser) {
            MyVideoModel requestModel = new MyVideoModel();
            requestModel.setUserId(initialTemplate.getUserId().get_id());
            requestModel.setLimit(10);
            requestModel.setPage(pageNumber);
            call = DpAndVideoStatusApp.appService.getUserTemplates(token(), AppUtils.encryptPayload(AppUtils.getGson().toJson(requestModel)));
        } else {
            VideoRequest requestModel = new VideoRequest();
            // A template without a category sends an empty id, the all type and no hashtags.
            requestModel.setCategoryId(initialTemplate.getCategoryId() == null ? "" : initialTemplate.getCategoryId().get_id());
            requestModel.setUserId("");
            requestModel.setType(initialTemplate.getCategoryId() == null ? AppUtils.allType : initialTemplate.getCategoryId().getType());
            requestModel.setHashTag(initialTemplate.getCategoryId() == null ? new ArrayList<>() : initialTemplate.getCategoryId().getHashTag());
            requestModel.setLimit(10);
            // Page stays 1 in this mode. templateIds is serialized within this call, so ids added
            // later do not change this request.
            requestModel.setPage(1);
            requestModel.setLanguageId(DpAndVideoStatusApp.getInstance().getLanguageList());
            requestModel.setIds(templateIds);
            call = DpAndVideoStatusApp.appService.getTemplates(token(), AppUtils.encryptPayload(AppUtils.getGson().toJson(requestModel)));
        }
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Failed responses, and responses arriving while the activity finishes, are
                // dropped. Nothing is retried, and hasMoreTemplates is left unchanged.
                if (response.isSuccessful() && !isFinishing()) {
                    runOnUiThread(() -> appendTemplates(response.body()));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                call.cancel();
            }
        });
    }

    private void appendTemplates(String body) {
        try {
            JSONObject jsonObject = new JSONObject(body);
            // A non-success envelope is ignored.
            if (!AppUtils.isSuccessResponse(jsonObject)) {
                return;
            }
            // The list arrives encrypted in data and is decrypted with AppUtils.decryptWithKeyOne
            // before parsing.
            JSONArray jsonArray = new JSONArray(AppUtils.decryptWithKeyOne(jsonObject.getString("data")));
            // An empty page ends paging for the rest of this activity's life.
            if (jsonArray.length() == 0) {
                hasMoreTemplates = false;
                return;
            }
            List<TemplateVideoModel> page = AppUtils.getGson().fromJson(jsonArray.toString(), new TypeToken<List<TemplateVideoModel>>() {
            }.getType());
            // Keeps the server's order but skips ids already held. Example: a page of 10 with 2
            // known ids adds 8.
            for (TemplateVideoModel template : page) {
                if (!templateIds.contains(template.get_id())) {
                    templateIds.add(template.get_id());
                    templateList.add(template);
                }
            }
            // The whole adapter is refreshed, even when every id was a duplicate.
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            // Malformed JSON leaves the list as it was.
            e.printStackTrace();
        }
    }

    /** Counts a view of the current template; the answer is not read. */
    public void reportView() {
        VideoView videoView = new VideoView();
        // Uses the template under the current item at the moment of the call.
        videoView.set_id(currentTemplate().get_id());
        DpAndVideoStatusApp.appService.addView(token(), AppUtils.encryptPayload(AppUtils.getGson().toJson(videoView))).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                call.cancel();
            }
        });
    }

    /** Likes the current template, after a login first when nobody is logged in. */
    public void likeCurrentTemplate() {
        // Without a login the like waits; onLoginResult calls this method again on RESULT_OK.
        if (!AppUtils.isLoggedIn(getApplicationContext())) {
            loginLauncher.launch(new Intent(this, LoginFragment.class));
            return;
        }
        // The template is captured now, so the model updated on reply is the one that was liked.
        TemplateVideoModel template = currentTemplate();
        VideoView videoView = new VideoView();
        videoView.set_id(template.get_id());
        DpAndVideoStatusApp.appService.likeVideo(token(), AppUtils.encryptPayload(AppUtils.getGson().toJson(videoView))).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful() && !isFinishing()) {
                    runOnUiThread(() -> {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            if (AppUtils.isSuccessResponse(jsonObject)) {
                                JSONObject data = new JSONObject(AppUtils.decryptWithKeyOne(jsonObject.getString("data")));
                                // Only a reply with isLike true updates the model and the page;
                                // any other success reply changes nothing here.
                                if (data.getBoolean("isLike")) {
                                    template.setLike(true);
                                    template.setLikeCount(data.getInt("likeCount"));
                                    ThemeVideoPlayFragment page = currentPage();
                                    if (page != null) {
                                        page.updateLikeCount(data.getInt("likeCount"));
                                    }
                                }
                            } else {
                                // For a non-success reply, the server's message is shown.
                                AppUtils.showToast(ThemeVideoPlayViewPagerActivity.this, jsonObject.getString("message"));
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

    private void onLoginResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            likeCurrentTemplate();
        }
    }

    /**
     * Downloads the current template's preview video into the download folder (the public video
     * folder before Q), reporting to the current page. Swiping is locked meanwhile.
     */
    public void downloadVideo() {
        TemplateVideoModel template = currentTemplate();
        // Spaces are escaped in the URL. The file is named by the template id plus the URL's
        // extension.
        String url = template.getUrl().replaceAll(" ", "%20");
        String name = template.get_id() + AppUtils.getFileExtension(url);
        String folder;
        // From Android 10 the app's download folder is used; before that, the public video
        // directory, created if missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            folder = DpAndVideoStatusApp.getInstance().getDownloadFolderPath();
        } else {
            File externalPath = AppUtils.getVideoDirectory();
            externalPath.mkdirs();
            folder = externalPath.getAbsolutePath();
        }
        // A null folder path ends the download at once and puts the page in its error state.
        if (folder == null) {
            ThemeVideoPlayFragment page = currentPage();
            if (page != null) {
                page.onDownloadError();
            }
            return;
        }
        // Swiping is locked so the current page, which receives progress and results, stays the
        // page being downloaded. download unlocks it on completion or error.
        viewPager.setUserInputEnabled(false);
        download(url, FileDownloadUtils.generateFilePath(folder, name), name, new Runnable() {
            @Override
            public void run() {
                ThemeVideoPlayFragment page = currentPage();
                if (page != null) {
                    page.onDownloadComplete();
                }
            }
        });
    }

    /**
     * Downloads the current template's zip, unzips it into its template folder and asks for one
     * photo per image slot of its python.json.
     */
    public void downloadZipAndParse() {
        // Stored in a field so the picker result can use it later.
        zipTemplate = currentTemplate();
        String base = DpAndVideoStatusApp.getInstance().getFilesFolderPath() + File.separator;
        // The zip is saved in the files folder as the id plus .zip and unpacked beside it into a
        // folder named by the id.
        String zipPath = base + zipTemplate.get_id() + ".zip";
        viewPager.setUserInputEnabled(false);
        download(zipTemplate.getZipUrl().replaceAll(" ", "%20"), zipPath, zipTemplate.get_id() + ".zip", new Runnable() {
            @Override
            public void run() {
                ThemeVideoPlayFragment page = currentPage();
                try {
                    String folder = base + zipTemplate.get_id() + File.separator;
                    // Runs in the completion callback, before the picker opens, so the slots exist
                    // when the picked paths return.
                    unzip(new File(zipPath), new File(folder));
                    readImageSlots(folder);
                    if (page != null) {
                        page.hideProgressForDownload();
                    }
                    // Asks for as many images as the template has slots.
                    AppUtils.showImagePicker(ThemeVideoPlayViewPagerActivity.this, imageList.size(), PICK_IMAGES);
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    // If the unzip fails or python.json cannot be read, the zip is deleted and the
                    // page shows its error.
                    new File(zipPath).delete();
                    if (page != null) {
                        page.onDownloadError();
                    }
                }
            }
        });
    }

    private void download(String url, String path, String name, Runnable onComplete) {
        // Every download reports to the current page. Passing false to setPath makes path the
        // target file itself rather than a folder. Only completed runs onComplete; error just
        // unlocks swiping and shows the error.
        FileDownloader.getImpl().create(url).setPath(path, false).setCallbackProgressTimes(300).setTag(name).setMinIntervalUpdateSpeed(400).setListener(new FileDownloadSampleListener() {
            @Override
            protected void completed(BaseDownloadTask task) {
                viewPager.setUserInputEnabled(true);
                onComplete.run();
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                ThemeVideoPlayFragment page = currentPage();
                if (page != null && totalBytes > 0) {
                    // Reports a whole-number percentage; example: 512 of 2048 bytes gives 25. A
                    // totalBytes of 0 or less, meaning the size is unknown, skips the update
                    // rather than dividing by zero.
                    page.updateDownloadProgress(soFarBytes * 100 / totalBytes);
                }
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                viewPager.setUserInputEnabled(true);
                ThemeVideoPlayFragment page = currentPage();
                if (page != null) {
                    page.onDownloadError();
                }
            }
        }).start();
    }

    private static void unzip(File zip, File folder) throws IOException {
        // Creates the target folder, then writes each entry under it in stream order.
        folder.mkdirs();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File out = new File(folder, entry.getName());
                // An entry whose resolved path lies outside the folder, such as ../x, aborts the
                // whole unzip with an IOException. downloadZipAndParse turns that into the error
                // state.
                if (!out.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                    throw new IOException("Bad zip entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are created because entries may arrive without their own
                // directory entries.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    byte[] buffer = new byte[8192];
                    // in.read returns end of stream at the end of the current entry, so this
                    // copies exactly one entry.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        }
    }

    /** One ImageListData per python.json image, pointing at the template's own default image. */
    private void readImageSlots(String folder) throws IOException, JSONException {
        // The whole file is gathered as bytes first and decoded as UTF-8 once, so a multi-byte
        // character split between two reads stays intact.
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(folder + "python.json")) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                text.write(buffer, 0, n);
            }
        }
        // Expects a top-level images array whose objects carry name, w and h; a missing key throws
        // JSONException.
        JSONArray images = new JSONObject(text.toString("UTF-8")).getJSONArray("images");
        // Cleared so a second Create does not append to the slots of the previous template.
        imageList.clear();
        for (int i = 0; i < images.length(); i++) {
            JSONObject image = images.getJSONObject(i);
            ImageListData slot = new ImageListData();
            slot.setName(image.getString("name"));
            slot.setWidth(image.getInt("w"));
            slot.setHeight(image.getInt("h"));
            // Each slot starts at the template's own image file, named by the image's name, inside
            // the unzipped folder.
            slot.setImagePath(folder + image.getString("name"));
            imageList.add(slot);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGES && resultCode == RESULT_OK && data != null) {
            List<String> paths = Matisse.obtainPathResult(data);
            // Extra picks are ignored, and slots without a pick keep their defaults. Example: 3
            // slots with 5 picks fills all 3, while 2 picks fills slots 0 and 1 and sends
            // selectedCount 2.
            int count = paths == null ? 0 : Math.min(paths.size(), imageList.size());
            for (int i = 0; i < count; i++) {
                imageList.get(i).setSelectedPath(paths.get(i));
            }
            // CropActivity starts even when no path came back, with selectedCount 0.
            Intent intent = new Intent(this, CropActivity.class);
            intent.putExtra("imageList", imageList);
            intent.putExtra("video_object", zipTemplate);
            intent.putExtra("selectedCount", count);
            startActivity(intent);
        }
    }

    /**
     * A 5-second countdown dialog, then the rewarded interstitial (loaded meanwhile, or on arrival).
     * Cancel stops the countdown.
     */
    public void showRewardInterstitial() {
        if (isFinishing()) {
            return;
        }
        // Starts loading now so the ad may be ready when the countdown ends.
        loadRewardAd(false);
        View customLayout = getLayoutInflater().inflate(R.layout.reward_intertitial_dialog, null);
        rewardDialog = new AlertDialog.Builder(this).setView(customLayout).create();
        Objects.requireNonNull(rewardDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LinearLayout llCancel = customLayout.findViewById(R.id.ll_cancel);
        TextView tvVideoStart = customLayout.findViewById(R.id.txt_videoStart);
        // Cancel stops the countdown, so onFinish never shows the ad; a load already started still
        // completes into rewardedAd.
        llCancel.setOnClickListener(view -> {
            countDownTimer.cancel();
            rewardDialog.dismiss();
        });
        // Not cancelable, so only the cancel button or the end of the countdown closes it.
        rewardDialog.setCancelable(false);
        rewardDialog.show();
        countDownTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left, rounded down; example: 4999 ms shows 4.
                tvVideoStart.setText(MessageFormat.format("{0} {1}...", getString(R.string.video_starting), millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                if (rewardDialog.isShowing()) {
                    rewardDialog.dismiss();
                }
                // A loaded ad is shown and then dropped at once, so it is never shown twice.
                // Otherwise a new load shows the ad when it arrives.
                if (rewardedAd != null) {
                    rewardedAd.show(ThemeVideoPlayViewPagerActivity.this, ThemeVideoPlayViewPagerActivity.this);
                    rewardedAd = null;
                } else {
                    loadRewardAd(true);
                }
            }
        }.start();
    }

    private void loadRewardAd(boolean showAd) {
        // The ad unit id comes from remote config. With showAd true, a progress dialog covers the
        // wait and the ad shows as soon as it loads; with false, the ad is only kept in
        // rewardedAd.
        RewardedInterstitialAd.load(this, DpAndVideoStatusApp.remoteConfig.getString("RewardVideo_Interstitial"),
                new AdRequest.Builder().build(), new RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedInterstitialAd ad) {
                        AppUtils.dismissProgressDialog();
                        rewardedAd = ad;
                        if (showAd) {
                            rewardedAd.show(ThemeVideoPlayViewPagerActivity.this, ThemeVideoPlayViewPagerActivity.this);
                            rewardedAd = null;
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // A failed load also resets sessionCount, the same as an earned reward.
                        // The failure toast is shown unless the activity is finishing.
                        if (!isFinishing()) {
                            AppUtils.dismissProgressDialog();
                            AppUtils.showToast(ThemeVideoPlayViewPagerActivity.this, getString(R.string.videoloadfailed));
                        }
                        DpAndVideoStatusApp.sessionCount = 0;
                        rewardedAd = null;
                    }
                });
        // The dialog opens right after load is called; onAdLoaded and onAdFailedToLoad dismiss it.
        if (showAd) {
            AppUtils.showProgressDialog(this, 0);
        }
    }

    @Override
    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
        // The reward lifts the share/download limit that ThemeVideoPlayFragment counts.
        DpAndVideoStatusApp.sessionCount = 0;
    }
}
