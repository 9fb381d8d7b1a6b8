/*
 * Shows the saved status videos in a swipeable ViewPager2 whose pages come from buildVideoItems:
 * video pages mixed with native-ad placeholder pages, all held in one VideoDownlodModel list
 * (videoList). Every action button works on the page at viewPager.getCurrentItem(). Download
 * copies that video into the shared gallery, and the share icons send its Uri to a chosen app.
 * Post copies it into the upload folder and then opens PostVideoFragment2, going through a login
 * screen first when the user is not logged in. When the user swipes toward an ad page, the native
 * ad for it is fetched one page ahead. Back presses close the help fragment if it is open;
 * otherwise they show an interstitial and finish the activity when it closes.
 */
package com.dp.status.video.statusvideoimage;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.dp.status.video.AppUtils;
import com.dp.status.video.DpAndVideoStatusApp;
import com.dp.status.video.login.LoginFragment;
import com.dp.status.video.model.VideoDownlodModel;
import com.dp.status.video.videomaker.GetVideoThumb;
import com.google.android.gms.ads.nativead.NativeAd;
import com.sky.editor.dpvideo.R;

import ads.InterstitialAdLoader;
import ads.NativeAdLoader;
import prefs.DevicePrefs;
import app.statusui.VideoPageFragment;
import app.search.NativeAdFragment;
import app.search.PostVideoFragment2;
import app.search.VideoHelpFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Full-screen pager over DpAndVideoStatusApp.statusVideoUris, with a native-ad slot inserted every few
 * items, plus save, share, post and login actions for the page on screen.
 */
public class ActivityStatusVideoDisplay extends AppCompatActivity implements View.OnClickListener {

    private ViewPager2 viewPager;
    /**
     * Pager items in display order. Ad placeholders carry AppUtils.nativeAdsKey as their title.
     * The list is null when statusVideoUris was null or empty in onCreate, which saveVideo,
     * onClick and the post button check.
     */
    private List<VideoDownlodModel> videoList;
    private ActivityResultLauncher<Intent> thumbLauncher;
    private ActivityResultLauncher<Intent> loginLauncher;
    /**
     * Set by onClick from the tapped icon and read by shareTo. An empty or unmatched value makes
     * shareTo do nothing.
     */
    private String shareTarget = "";
    private int startPosition;
    private LinearLayout shareLayout;
    private PostVideoFragment2 bottomSheet;
    /**
     * Page index from an earlier selection change. onPageSelected compares against it to tell a
     * forward swipe from a backward one.
     */
    private int lastPage = 0;
    /**
     * Path of the cached copy made by copyToCache. showBottomSheet hands it to PostVideoFragment2.
     */
    String filePath;
    /**
     * Running count of video items added since the last ad slot in buildVideoItems. It is reset to
     * 0 each time an ad slot is inserted.
     */
    int videosSinceAd = 0;
    /**
     * Number of ad slots inserted at or before the start index. buildVideoItems adds it to
     * startPosition and then sets it back to 0.
     */
    int adOffset=0;
    /**
     * Latest ad delivered by loadNativeAd, or null until one loads. Each NativeAdFragment gets
     * whatever value is here when createFragment runs.
     */
    private NativeAd nativeAd;
    /**
     * Single back handler, also called by dismissSheets and by the toolbar Home item, so all three
     * follow the same help-fragment or interstitial rule.
     */
    public OnBackPressedCallback backCallback;

    /**
     * Copies the current page's video into the shared video collection under fileName and returns
     * the new MediaStore Uri, or null when the copy fails.
     */
    private Uri saveToMediaStore(String fileName) {
        Uri videoUri = null;
        ContentResolver resolver = getContentResolver();
        ContentValues contentValues = new ContentValues();

        // On Q and later the entry is placed by RELATIVE_PATH under Movies plus the app and
        // WhatsApp folder names. Older releases instead give an absolute DATA path under
        // getVideoDirectory().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String path = Environment.DIRECTORY_MOVIES + AppUtils.appFolderPath+ AppUtils.whatsappFolder;
            File folder = new File(path);
            if (folder.exists()) folder.mkdir();

            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, path);
            contentValues.put(MediaStore.MediaColumns.TITLE, fileName);
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
            videoUri = resolver.insert(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), contentValues);
        } else {
            String videoDir = AppUtils.getVideoDirectory().getAbsolutePath();
            File videoFile = new File(videoDir, fileName);
            contentValues.put(MediaStore.MediaColumns.TITLE, fileName);
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
            contentValues.put(MediaStore.MediaColumns.DATA, videoFile.getAbsolutePath());
            videoUri = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
        }
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);
        }
        // The source is whatever page is on screen when this runs, not a Uri passed in. A failed
        // copy removes the inserted entry and returns null.
        try {
            // Both descriptors are opened through the resolver, so the source may be any content
            // Uri stored in the page's DATA. The loop copies 8 KB chunks until read returns -1 at
            // end of stream.
            ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(videoUri, "w");
            FileOutputStream fileOutputStream = new FileOutputStream(pfd.getFileDescriptor());
            ParcelFileDescriptor savedPfd = getContentResolver().openFileDescriptor(videoList.get(viewPager.getCurrentItem()).getDATA(), "r");
            FileInputStream fileInputStream = new FileInputStream(savedPfd.getFileDescriptor());
            int bytesRead=0;
            byte[] buffer=new byte[8192];
            while ((bytesRead=fileInputStream.read(buffer))>0) {
                fileOutputStream.write(buffer, 0, bytesRead);
            }
            fileOutputStream.close();
            fileInputStream.close();
            savedPfd.close();
        } catch (Exception e) {
            e.printStackTrace();
            getContentResolver().delete(videoUri, null, null);
            return null;
        }
        // Setting IS_PENDING back to 0 publishes the finished entry so the gallery and other apps
        // can see it.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
            contentValues.clear();
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
            getContentResolver().update(videoUri, contentValues, null, null);
        }
        return videoUri;
    }
    /**
     * Copies sourceUri into a new "mp4_<millis>.mp4" file under getUploadFolderPath(). Returns its path,
     * or null if any step of the copy throws.
     */
    private String copyToCache(Uri sourceUri) {
        // The millisecond timestamp gives each call its own name. The same fileName is used again
        // in the return path, so the returned path matches the file that was written.
        String fileName="mp4_"+System.currentTimeMillis()+".mp4";
        File destinationFile = new File(DpAndVideoStatusApp.getInstance().getUploadFolderPath() + File.separator +fileName);
        // A failure here is only logged. The FileOutputStream below then either creates the file
        // itself or throws, and a throw makes the method return null.
        try {
            destinationFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(sourceUri, "r");
            FileInputStream fileInputStream = new FileInputStream(pfd.getFileDescriptor());
            FileOutputStream fileOutputStream = new FileOutputStream(destinationFile);
            int bytesRead=0;
            byte[] buffer=new byte[8192];
            while ((bytesRead=fileInputStream.read(buffer))>0) {
                fileOutputStream.write(buffer, 0, bytesRead);
            }
            fileOutputStream.close();
            fileInputStream.close();
            pfd.close();
            return DpAndVideoStatusApp.getInstance().getUploadFolderPath() + File.separator +fileName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Builds pager items from statusVideoUris and shifts startPosition by the ad slots placed at or
     * before it. Example with a page count of 3 and six uris u0..u5: v0 v1 v2 AD v3 v4 v5. A start
     * of 4 (u4) becomes 5, which is v4's index.
     */
    private List<VideoDownlodModel> buildVideoItems() {
        List<VideoDownlodModel> items = new ArrayList<>();
        for (int i = 0; i < DpAndVideoStatusApp.statusVideoUris.size(); i++) {
            if (!DpAndVideoStatusApp.adsDisabled) {
                // videosSinceAd is a field and starts at 0, so a count of 0 puts one ad slot before
                // the first video and none after. The value comes from
                // remoteConfig.getLong("native_count_page").
                if (videosSinceAd == DpAndVideoStatusApp.remoteConfig.getLong("native_count_page")) {
                    VideoDownlodModel adItem = new VideoDownlodModel();
                    adItem.setTitle(AppUtils.nativeAdsKey);
                    // The ad item carries the Uri of the video that follows it. So saveVideo and
                    // the post button, both of which read getDATA() on the current page, act on
                    // that next video when an ad page is on screen.
                    adItem.setDATA(DpAndVideoStatusApp.statusVideoUris.get(i));
                    items.add(adItem);
                    // An ad placed right before the start video counts too, because it pushes that
                    // video one index later. Example: with a count of 0, the ad goes in front of
                    // u0, so a start of 0 becomes 1.
                    if (i<=startPosition) {
                        adOffset++;
                    }
                    videosSinceAd = 0;
                }
            }
            VideoDownlodModel videoItem = new VideoDownlodModel();
            videoItem.setDATA(DpAndVideoStatusApp.statusVideoUris.get(i));
            videoItem.setTitle("video");
            items.add(videoItem);
            videosSinceAd++;
        }
        startPosition+=adOffset;
        adOffset=0;
        return items;
    }


    /**
     * Download button handler. Passing true makes saveVideo show a toast with the result.
     */
    private void onDownloadClick(View view) {
        saveVideo(true);
    }

    /**
     * A thumbnail step that returns OK opens the post sheet as template creation (true). A
     * cancelled or failed step still opens the sheet, but with false.
     */
    private void onThumbResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            showBottomSheet(true);
        } else {
            showBottomSheet(false);
        }
    }

    /**
     * After a successful login this repeats the post button's logged-in path: cache the current
     * page's video, then open the sheet. A cancelled login does nothing.
     */
    private void onLoginResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            filePath = copyToCache(videoList.get(viewPager.getCurrentItem()).getDATA());
            if (filePath != null) {
                showBottomSheet(false);
            }
        }
    }

    /**
     * Requests an ad into nativeAd before an ad page is needed. On failure the previous value,
     * which may be null, stays in place.
     */
    private void loadNativeAd(){
        NativeAdLoader.getInstance().loadAd(this, new NativeAdLoader.NativeAdCallback() {
            @Override
            public void onAdFailed() {

            }
            @Override
            public void onAdLoaded(NativeAd ad) {
                nativeAd = ad;
            }
        },true);
    }

    /**
     * Builds one fragment per videoList position. Ad items become a NativeAdFragment holding the
     * current nativeAd; all other items become a VideoPageFragment holding their model.
     */
    private class VideoPagerAdapter extends FragmentStateAdapter {
        List<VideoDownlodModel> videos;

        private VideoPagerAdapter(FragmentActivity fragmentActivity, List<VideoDownlodModel> videos) {
            super(fragmentActivity);
            this.videos = videos;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            if (videos.get(position).getTitle().equals(AppUtils.nativeAdsKey)) {
                return NativeAdFragment.newInstance(nativeAd);
            } else {
                return VideoPageFragment.newInstance(videos.get(position));
            }
        }

        @Override
        public int getItemCount() {
            return videos.size();
        }
    }

    /**
     * Shows VideoHelpFragment only while the DevicePrefs flag is false, and writes the flag right
     * after the commit, so later visits skip it. The fragment sits in fl_texteditorfragment on the
     * back stack, which is the container the back handler checks.
     */
    private void showFirstRunFragment() {
        if (!DevicePrefs.getBoolean(getApplicationContext(), AppUtils.helpStatusVideoFlagKey,
                false)) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_texteditorfragment, VideoHelpFragment.newInstance()).addToBackStack(VideoHelpFragment.class.getName()).commit();
            DevicePrefs.putBoolean(getApplicationContext(), AppUtils.helpStatusVideoFlagKey, true);
        }
    }

    /**
     * Opens the post sheet with the current filePath when the user is logged in. Otherwise it
     * launches the login screen, and an OK result from it re-enters through onLoginResult, which
     * calls this method again with false.
     */
    private void showBottomSheet(boolean isTemplateCreation) {
        if (AppUtils.isLoggedIn(getApplicationContext())) {
            bottomSheet = PostVideoFragment2.newInstance(filePath, isTemplateCreation);
            bottomSheet.show(getSupportFragmentManager(), ActivityStatusVideoDisplay.class.getName());
        } else {
            Intent intent = new Intent(ActivityStatusVideoDisplay.this, LoginFragment.class);
            loginLauncher.launch(intent);
        }
    }

    /**
     * Saves the current page's video to the gallery. On Q and later it uses saveToMediaStore;
     * older releases copy the video into a file under getVideoDirectory() plus the WhatsApp
     * folder. A successful save is passed to scanMediaFile, and nothing happens when videoList is
     * null.
     */
    private void saveVideo(boolean showResult) {
        if (videoList != null) {
            // fileName is used only on Q and later; the older path builds its own timestamped name
            // below.
            String fileName = System.currentTimeMillis() + "StatusVideo.mp4";
            boolean saved = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Uri savedUri = saveToMediaStore(fileName);
                saved = savedUri != null;
                if (saved) scanMediaFile(savedUri);
            }
            else
            {
                try {
                    // forceMkdir creates any missing parent folders and throws IOException if the
                    // folder cannot be made. The outer catch logs that exception and saved stays
                    // false.
                    File folder = new File(AppUtils.getVideoDirectory() + AppUtils.whatsappFolder);
                    org.apache.commons.io.FileUtils.forceMkdir(folder);

                    ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(videoList.get(viewPager.getCurrentItem()).getDATA(), "r");
                    File destinationFile = new File(folder, System.currentTimeMillis() + "StatusVideo.mp4");
                    // The parent is the folder that was just forced into existence, so in normal
                    // runs the else branch creates the empty file before the copy.
                    if (destinationFile.getParentFile() != null && !destinationFile.getParentFile().exists()) {
                        if (destinationFile.getParentFile().mkdirs())
                            //noinspection ResultOfMethodCallIgnored
                            destinationFile.createNewFile();
                    } else //noinspection ResultOfMethodCallIgnored
                        destinationFile.createNewFile();
                    try {
                        FileOutputStream outputStream = new FileOutputStream(destinationFile);
                        FileInputStream fileInputStream = new FileInputStream(pfd.getFileDescriptor());

                        int bytesRead=0;
                        byte[] buffer=new byte[1024];
                        while ((bytesRead=fileInputStream.read(buffer))>0) {
                            outputStream.write(buffer, 0, bytesRead);
                        }
                        outputStream.flush();
                        outputStream.close();

                        // The broadcast is sent before saved is set, so the new file is indexed
                        // for the gallery only after a complete copy.
                        scanMediaFile(AppUtils.getFileUri(getApplicationContext(), destinationFile));
                        saved = true;
                    }
                    catch (FileNotFoundException e1) {
                        // A failed copy deletes the partial file. saved stays false, so the error
                        // toast is shown.
                        e1.printStackTrace();
                        destinationFile.delete();
                    }
                    catch (IOException e1) {
                        e1.printStackTrace();
                        destinationFile.delete();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            // Copy errors are caught above; the toast then tells the save failed.
            if (showResult) AppUtils.showToast(ActivityStatusVideoDisplay.this, getString(saved ? R.string.saveimage : R.string.download_error));
        }
    }

    /**
     * Asks the media scanner to index uri through the ACTION_MEDIA_SCANNER_SCAN_FILE broadcast.
     */
    private void scanMediaFile(Uri uri) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(uri);
        sendBroadcast(mediaScanIntent);
    }

    /**
     * Sends uri with ACTION_SEND to the app chosen by shareTarget. Each branch catches the failure
     * to start the activity, for example when no app matches, and shows the noappfound toast.
     */
    public void shareTo(Uri uri) {
        switch (shareTarget) {
            case "com.whatsapp":
                try {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("video/3gp");
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    share.setPackage("com.whatsapp");
                    startActivity(share);
                } catch (Exception e) {
                    // If the WhatsApp package cannot take the intent, the same share is retried
                    // with the WhatsApp Business package. This retry also adds the share message
                    // and the remote-config ShortLink as text.
                    try {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("video/3gp");
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_messgae) + DpAndVideoStatusApp.remoteConfig.getString("ShortLink"));
                        share.setPackage("com.whatsapp.w4b");
                        startActivity(share);
                    } catch (Exception e2) {
                        AppUtils.showToast(ActivityStatusVideoDisplay.this, getString(R.string.noappfound));
                    }
                }
                break;
            case "com.instagram.android":
                try {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("video/3gp");
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    share.setPackage("com.instagram.android");
                    startActivity(share);
                } catch (Exception e) {
                    AppUtils.showToast(ActivityStatusVideoDisplay.this, getString(R.string.noappfound));
                }
                break;
            case "com.facebook.katana":
                try {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("video/3gp");
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    share.setPackage("com.facebook.katana");
                    startActivity(share);
                } catch (Exception e) {
                    AppUtils.showToast(ActivityStatusVideoDisplay.this, getString(R.string.noappfound));
                }
                break;
            // The generic case opens the system chooser instead of naming a package.
            case "share":
                try {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("video/3gp");
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(share, "Share Video"));
                } catch (Exception e) {
                    AppUtils.showToast(ActivityStatusVideoDisplay.this, getString(R.string.noappfound));
                }
                break;
        }
    }

    /**
     * Closes the post sheet, if one was shown, with dismissAllowingStateLoss so it works even
     * after state is saved. It then runs the same logic as a back press.
     */
    public void dismissSheets() {
        if (bottomSheet != null) {
            bottomSheet.dismissAllowingStateLoss();
        }
        backCallback.handleOnBackPressed();
    }
    /**
     * Opens GetVideoThumb for videoPath. Its result comes back to onThumbResult, which opens the
     * post sheet.
     */
    public void startThumbnail(String videoPath) {
        Intent intent = new Intent(ActivityStatusVideoDisplay.this, GetVideoThumb.class);
        intent.putExtra("videoUrl", videoPath);
        thumbLauncher.launch(intent);
    }
    /**
     * Pops the top back-stack entry, which is the help fragment when that fragment is shown.
     */
    public void popFragment(){
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Maps the WhatsApp, Instagram, Facebook and generic share icons to a target before shareTo
     * reads it. A tap from any other view keeps the previous target.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_whatspp) shareTarget = "com.whatsapp";
        else if (v.getId() == R.id.img_instagram) shareTarget = "com.instagram.android";
        else if (v.getId() == R.id.img_facebook) shareTarget = "com.facebook.katana";
        else if (v.getId() == R.id.img_share) shareTarget = "share";
        if (videoList != null) shareTo(videoList.get(viewPager.getCurrentItem()).getDATA());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.statusimagedisplay);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        ImageView downloadButton = findViewById(R.id.img_download);
        ImageView whatsappButton = findViewById(R.id.img_whatspp);
        ImageView instagramButton = findViewById(R.id.img_instagram);
        ImageView facebookButton = findViewById(R.id.img_facebook);
        TextView postVideoButton =findViewById(R.id.bt_post_video);
        shareLayout=findViewById(R.id.lner_share);
        ImageView shareButton = findViewById(R.id.img_share);
        whatsappButton.setOnClickListener(this);
        instagramButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this::onDownloadClick);
        facebookButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        // Index into statusVideoUris; buildVideoItems turns it into a pager index.
        startPosition = getIntent().getIntExtra("position", 0);
        viewPager = findViewById(R.id.vpstatus);
        // With no saved uris the pager gets no adapter and videoList stays null.
        if (DpAndVideoStatusApp.statusVideoUris != null && DpAndVideoStatusApp.statusVideoUris.size() > 0) {
            videoList=buildVideoItems();
            VideoPagerAdapter pagerAdapter = new VideoPagerAdapter(this, videoList);
            viewPager.setAdapter(pagerAdapter);
            // Runs after the adapter is set, using the index already shifted by buildVideoItems,
            // so the pager opens on the tapped video rather than on an ad slot.
            viewPager.setCurrentItem(startPosition);
        }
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
                // The share row is hidden while an ad page is on screen.
                if(videoList.get(position).getTitle().equals(AppUtils.nativeAdsKey)) {
                    shareLayout.setVisibility(View.INVISIBLE);
                }
                else
                {
                    shareLayout.setVisibility(View.VISIBLE);
                }

                // On a forward move that has a next page, the ad is requested if that next page is
                // an ad. Example: with pages v0 v1 v2 AD, moving from 1 to 2 finds AD at index 3
                // and calls loadNativeAd. Backward moves only record the position.
                if (position > lastPage) {
                    if (videoList.size() > position + 1) {
                        lastPage = position;
                        if(videoList.get(position+1).getTitle().equals(AppUtils.nativeAdsKey))
                        {
                            loadNativeAd();
                        }
                    }
                } else lastPage = position;
            }
        });
        showFirstRunFragment();
        postVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no saved uris there is no page to post.
                if (videoList == null) return;
                if (AppUtils.isLoggedIn(getApplicationContext())) {
                    filePath = copyToCache(videoList.get(viewPager.getCurrentItem()).getDATA());
                    if (filePath != null) {
                        showBottomSheet(false);
                    }
                }
                else
                {
                    Intent intent = new Intent(ActivityStatusVideoDisplay.this, LoginFragment.class);
                    loginLauncher.launch(intent);
                }
            }
        });

        // Both launchers are registered in onCreate, as the Activity Result API requires
        // registration before the activity is started.
        thumbLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onThumbResult);
        loginLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onLoginResult);

        // The callback is enabled from the start, so it receives every back press. A progress
        // dialog shows while the interstitial loads. Only onAdClosed finishes the activity;
        // onAdFailed just dismisses the dialog.
        backCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (getSupportFragmentManager().findFragmentById(R.id.fl_texteditorfragment) != null) {

                    popFragment();
                } else {
                    InterstitialAdLoader.getInstance().showAd(ActivityStatusVideoDisplay.this,
                            new InterstitialAdLoader.InterstitialAdListener() {
                                @Override
                                public void onAdShown() {
                                    AppUtils.dismissProgressDialog();
                                }
                                @Override
                                public void onAdLoading() {
                                    AppUtils.showProgressDialog(ActivityStatusVideoDisplay.this,0);
                                }
                                @Override
                                public void onAdFailed(aderror.AdError error) {
                                    AppUtils.dismissProgressDialog();
                                }
                                @Override
                                public void onAdClosed() {
                                    AppUtils.dismissProgressDialog();
                                    finish();
                                }
                            },true,false);
                }
            }
        };
        getOnBackPressedDispatcher().addCallback(this, backCallback);
    }

    @Override
    protected void onDestroy() {
        // Unregisters both launchers and clears the video title and hashtag strings in
        // DevicePrefs, so the next reader of those keys gets empty strings.
        shareTarget = "";
        thumbLauncher.unregister();
        loginLauncher.unregister();
        DevicePrefs.putString(this, AppUtils.videoTitleKey, "");
        DevicePrefs.putString(this, AppUtils.videoHashtagKey, "");
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Toolbar Up is routed through backCallback, so it gets the same help-fragment or
        // interstitial handling as the system back.
        if (menuItem.getItemId() == android.R.id.home) {
            backCallback.handleOnBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing the bundle after super drops the saved fragment state, so a recreated activity
        // rebuilds its pages from statusVideoUris.
        outState.clear();
    }

}
