/*
 * Shows the images in DpAndVideoStatusApp.statusImageUris in a swipeable pager and lets the user
 * save or share the image on the current page. When ads are enabled, ad pages are mixed in after
 * every configured number of images. onCreate reads the start index, builds the pager entries
 * through buildItems, then watches page changes to preload an ad before an ad slot and to hide the
 * share bar on ad pages. Saving and sharing both read the models entry at
 * viewPager.getCurrentItem(), so they act on whatever page is showing. Back navigation first
 * closes the one-time help fragment if it is open; otherwise it shows an interstitial and finishes
 * when that is closed.
 */
package com.dp.status.video.statusvideoimage;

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
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.dp.status.video.AppUtils;
import com.dp.status.video.DpAndVideoStatusApp;
import com.dp.status.video.model.VideoDownlodModel;
import com.google.android.gms.ads.nativead.NativeAd;
import com.sky.editor.dpvideo.R;
import aderror.AdError;
import ads.InterstitialAdLoader;
import ads.NativeAdLoader;
import app.search.NativeAdFragment;
import app.search.VideoHelpFragment;
import prefs.DevicePrefs;
import app.statusui.StatusImageViewer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Pager screen over DpAndVideoStatusApp.statusImageUris, with native ad pages mixed in, that saves or
 * shares the image on the current page.
 */
public class ActivityStatusImageDisplay extends AppCompatActivity implements View.OnClickListener {

    /**
     * Its current index picks the models entry that save and share act on.
     */
    private ViewPager2 viewPager;
    /**
     * Index-aligned with the pager pages; ad entries sit in the same list as image entries and are
     * told apart only by their title.
     */
    private List<VideoDownlodModel> models;
    /**
     * Starts null and is replaced by each successful loadNativeAd; an ad page gets whatever value
     * this holds when the adapter creates that page.
     */
    private NativeAd nativeAd;
    /**
     * Public so the toolbar up button can run the same back logic as the system back gesture.
     */
    public OnBackPressedCallback backCallback;
    /**
     * Written by onClick with a package name or "share" and read by the switch in shareToApp; the
     * empty default matches no case, so nothing is sent.
     */
    private String shareTarget = "";
    /**
     * The previously selected page, compared in onPageSelected to detect forward swipes.
     */
    private int lastPageIndex = 0;
    private LinearLayout shareLayout;
    /**
     * Images added since the last ad entry; reset only when an ad is inserted, so as a field it
     * would carry over into a second buildItems call.
     */
    int imagesSinceAd = 0;
    /**
     * Counts only the ads placed at or before startPosition, which is how far the start page
     * shifts.
     */
    int adsInserted = 0;
    /**
     * Holds the statusImageUris index from the intent until buildItems turns it into a pager
     * index.
     */
    private int startPosition;

    /**
     * fileName is only the name given to the new entry; the bytes always come from the current
     * pager item's URI, not from fileName. A failed copy removes the entry and returns null.
     */
    private Uri copyToMediaStore(String fileName) {
        Uri savedUri;
        ContentResolver resolver = getContentResolver();
        ContentValues values = new ContentValues();
        // On Q and later the entry is placed by RELATIVE_PATH under Pictures; earlier versions
        // give MediaStore an absolute DATA path under the pictures directory instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String folderPath = Environment.DIRECTORY_PICTURES + AppUtils.appFolderPath + AppUtils.imageFolderName;
            File targetFile = new File(folderPath);
            if (new File(folderPath).exists()) {
                targetFile.mkdir();
            }

            values.put(MediaStore.Video.Media.RELATIVE_PATH, folderPath);
            values.put(MediaStore.Video.Media.TITLE, fileName);
            values.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Video.Media.MIME_TYPE, "image/jpeg");

            // insert only creates the row and returns its URI; the image bytes are written
            // afterwards through a file descriptor.
            savedUri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);

        } else {
            String folderPath = AppUtils.getPicturesDirectory().getAbsolutePath();
            File file = new File(folderPath, fileName);

            values.put(MediaStore.Video.Media.TITLE, fileName);
            values.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Video.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
            savedUri = ActivityStatusImageDisplay.this.getContentResolver().insert
                    (MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Video.Media.IS_PENDING, 1);
        }
        try {

            OutputStream out;
            ParcelFileDescriptor pfd = null;
            // Any failure while opening either descriptor or copying lands in the catch, which
            // deletes the inserted row so no empty entry remains.
            pfd = getContentResolver().openFileDescriptor(savedUri, "w");

            out = new FileOutputStream(pfd.getFileDescriptor());
            ParcelFileDescriptor pfdi = null;
            // The source is the current pager entry's URI, opened read-only through the content
            // resolver.
            pfdi = getContentResolver().openFileDescriptor(models.get(viewPager.getCurrentItem()).getDATA(), "r");
            InputStream in = new FileInputStream(pfdi.getFileDescriptor());
            byte[] buff = new byte[8192];
            int len = 0;
            // Copies in 8 KB chunks; read returns -1 at end of stream, which ends the loop.
            while ((len = in.read(buff)) > 0) {
                out.write(buff, 0, len);
            }
            out.close();
            in.close();
            pfdi.close();

        } catch (Exception e) {
            e.printStackTrace();
            getContentResolver().delete(savedUri, null, null);
            return null;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The values are cleared first so this update writes only IS_PENDING and leaves the
            // title, name and path untouched.
            values.clear();
            values.put(MediaStore.Video.Media.IS_PENDING, 0);
            getContentResolver().update(savedUri, values, null, null);
        }
        return savedUri;
    }


    /**
     * Turns statusImageUris into pager entries, putting an ad entry before every "native_count_page"-th
     * image. With a count of 3, seven images and startPosition 4, the list is I0 I1 I2 Ad I3 I4 I5
     * Ad I6, and startPosition becomes 5, which still points at I4.
     */
    private List<VideoDownlodModel> buildItems() {
        List<VideoDownlodModel> items = new ArrayList<>();
        for (int i = 0; i < DpAndVideoStatusApp.statusImageUris.size(); i++) {
            // Insert an ad page after every "native_count_page" images
            if (!DpAndVideoStatusApp.adsDisabled && imagesSinceAd == DpAndVideoStatusApp.remoteConfig
                    .getLong("native_count_page")) {
                VideoDownlodModel adItem = new VideoDownlodModel();
                adItem.setTitle(AppUtils.nativeAdsKey);
                // The ad entry carries the URI of the image that follows it, so an ad page still
                // has a URI for anything that reads getDATA at its index.
                adItem.setDATA(DpAndVideoStatusApp.statusImageUris.get(i));
                items.add(adItem);
                //Increase if inserted before
                if (i <= startPosition) {
                    adsInserted++;
                }
                imagesSinceAd = 0;
            }
            VideoDownlodModel imageItem = new VideoDownlodModel();
            imageItem.setDATA(DpAndVideoStatusApp.statusImageUris.get(i));
            imageItem.setTitle("Image");
            items.add(imageItem);

            imagesSinceAd = imagesSinceAd + 1;
        }
        // Turns the statusImageUris index into a pager index; adsInserted is reset so a later call
        // starts from zero.
        startPosition = startPosition + adsInserted;
        adsInserted = 0;
        return items;
    }

    /**
     * Used only by the download button, so saving never changes shareTarget.
     */
    private void onDownloadClicked(View view) {
        saveImage();
    }


    private void loadNativeAd() {
        // A failed load leaves nativeAd as it was, so later ad pages reuse the previous ad or
        // null.
        NativeAdLoader.getInstance().loadAd(this, new NativeAdLoader.NativeAdCallback() {
                    @Override
                    public void onAdFailed() {
                    }

                    @Override
                    public void onAdLoaded(NativeAd admobAd) {
                        nativeAd = admobAd;
                    }
                }

                , true);
    }

    @Override
    protected void onDestroy() {
        // shareTarget is cleared before the activity is torn down.
        shareTarget = "";
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar up arrow goes through the same callback, so it closes the help first or runs
        // the interstitial; super is still called afterwards.
        if (item.getItemId() == android.R.id.home) {
            backCallback.handleOnBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing after super drops the saved fragment and pager state, so a recreated screen
        // rebuilds its pages from statusImageUris.
        outState.clear();
    }

    private void showHelpOnce() {

        // The flag is stored right after the commit, so the help shows on the first visit only,
        // even if it is never dismissed.
        boolean helpShown = DevicePrefs.getBoolean(getApplicationContext(), AppUtils.helpStatusImageFlagKey, false);
        if (!helpShown) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            VideoHelpFragment videoHelpFragment = VideoHelpFragment.newInstance();
            // Added to the back stack so closeHelp can remove it with popBackStack.
            fragmentTransaction.add(R.id.fl_texteditorfragment, videoHelpFragment)
                    .addToBackStack(VideoHelpFragment.class.getName()).commit();

            DevicePrefs.putBoolean(getApplicationContext(), AppUtils.helpStatusImageFlagKey, true);
        }
    }

    /*
    Save image to saved images
     */
    private void saveImage() {
        // The current time in milliseconds keeps names distinct between saves.
        String imageFileName = System.currentTimeMillis() + "StatusImage" + ".jpeg";
        boolean saved = false;
        // Q and later go through MediaStore via copyToMediaStore; older versions write a real file
        // under the app's storage folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri savedFileUri = copyToMediaStore(imageFileName);
            saved = savedFileUri != null;
            if (saved) scanMediaFile(savedFileUri);
        } else {
            try {
                File mediaStorage = new File(AppUtils.getStorageRootPath() + AppUtils.imageFolderName);
                // forceMkdir creates any missing parent folders and throws IOException if the
                // folder cannot be made, which the outer catch reports as failure.
                org.apache.commons.io.FileUtils.forceMkdir(mediaStorage);
                ParcelFileDescriptor pfdi = null;
                // Reads the current page's URI, the same source copyToMediaStore uses.
                pfdi = getContentResolver().openFileDescriptor(models.get(viewPager.getCurrentItem()).getDATA(), "r");
                // A fresh currentTimeMillis call builds this name, so imageFileName is not used on
                // this path.
                File image = new File(mediaStorage, System.currentTimeMillis() + "StatusImage" + ".jpeg");
                if (image.getParentFile() != null && !image.getParentFile().exists()) {
                    if (image.getParentFile().mkdirs()) {
                        image.createNewFile();
                    }
                } else {
                    image.createNewFile();
                }
                FileOutputStream out = null;
                try {
                    // The nested catches delete the partial file, so a failed copy leaves no
                    // broken image behind; saved stays false.
                    out = new FileOutputStream(image);
                    InputStream in = new FileInputStream(pfdi.getFileDescriptor());
                    byte[] buff = new byte[1024];
                    int read = 0;
                    while ((read = in.read(buff)) > 0) {
                        out.write(buff, 0, read);
                    }
                    out.flush();
                    out.close();

                    // The scan is sent with a URI made by AppUtils.getFileUri rather than the raw
                    // file path.
                    Uri contentUri = AppUtils.getFileUri(getApplicationContext(), image);
                    scanMediaFile(contentUri);
                    saved = true;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    image.delete();
                } catch (IOException e) {
                    e.printStackTrace();
                    image.delete();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A single toast reports the outcome on both the MediaStore path and the file path.
        AppUtils.showToast(this, getString(saved ? R.string.saveimage : R.string.download_error));
    }

    /*
    Scan media file
    */
    private void scanMediaFile(Uri uri) {
        // Asks the media scanner to index the given URI so the image shows up in gallery apps.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(uri);
        this.sendBroadcast(mediaScanIntent);
    }


    //share to respective apps
    public void shareToApp(Uri uri) {
        // Each branch sends an image ACTION_SEND carrying the URI; startActivity throws when no
        // matching app is installed, which is caught and shown as a toast.
        switch (shareTarget) {
            case "com.whatsapp":
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.setPackage("com.whatsapp");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    // If the first package cannot handle the intent, a second package is tried,
                    // this time with the share message and the remote config "ShortLink" added as
                    // text.
                    try {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent.putExtra(Intent.EXTRA_TEXT,
                                getResources().getString(R.string.share_messgae) + DpAndVideoStatusApp.remoteConfig.getString("ShortLink"));
                        shareIntent.setPackage("com.whatsapp.w4b");
                        startActivity(shareIntent);
                    } catch (Exception e2) {
                        AppUtils.showToast(this, getString(R.string.noappfound));
                    }
                }
                break;
            case "com.instagram.android":
                try {
                    Intent igIntent = new Intent(Intent.ACTION_SEND);
                    igIntent.setType("image/*");
                    igIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    igIntent.setPackage("com.instagram.android");
                    startActivity(igIntent);
                } catch (Exception e) {
                    AppUtils.showToast(this, getString(R.string.noappfound));
                }
                break;
            case "com.facebook.katana":
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.setPackage("com.facebook.katana");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    AppUtils.showToast(this, getString(R.string.noappfound));
                }
                break;
            // The generic branch sets no package and wraps the intent in a system chooser, so any
            // app that accepts images can be picked.
            case "share":
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(shareIntent, "Share Video"));
                } catch (Exception e) {
                    AppUtils.showToast(this, getString(R.string.noappfound));
                }
                break;
        }
    }

    /**
     * Pops the help fragment that showHelpOnce put on the back stack.
     */
    public void closeHelp() {
        getSupportFragmentManager().popBackStack();
    }


    @Override
    public void onClick(View v) {
        //capture share
        if (v.getId() == R.id.img_whatspp) {
            shareTarget = "com.whatsapp";
        } else if (v.getId() == R.id.img_instagram) {
            shareTarget = "com.instagram.android";
        } else if (v.getId() == R.id.img_facebook) {
            shareTarget = "com.facebook.katana";
        } else if (v.getId() == R.id.img_share) {
            shareTarget = "share";
        }
        // models stays null when statusImageUris was empty, and clicks then do nothing.
        if (models != null) {
            shareToApp(models.get(viewPager.getCurrentItem()).getDATA());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.statusimagedisplay);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // requireNonNull fails fast if the toolbar did not become the action bar, since the next
        // two calls depend on it.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        ImageView downloadButton = findViewById(R.id.img_download);
        ImageView whatsappButton = findViewById(R.id.img_whatspp);
        ImageView instagramButton = findViewById(R.id.img_instagram);
        ImageView facebookButton = findViewById(R.id.img_facebook);


        TextView postVideoButton = findViewById(R.id.bt_post_video);
        shareLayout = findViewById(R.id.lner_share);
        ImageView shareButton = findViewById(R.id.img_share);

        whatsappButton.setOnClickListener(this);
        instagramButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this::onDownloadClicked);
        facebookButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        // Must be read before buildItems, which converts this statusImageUris index into a pager index.
        startPosition = getIntent().getIntExtra("position", 0);
        viewPager = findViewById(R.id.vpstatus);
        // The adapter is set only for a non-empty list, so with no images the pager has no pages.
        if (DpAndVideoStatusApp.statusImageUris != null && DpAndVideoStatusApp.statusImageUris.size() > 0) {
            models = buildItems();
            ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(this, models);
            viewPager.setAdapter(pagerAdapter);
            // After buildItems this index already counts the ad pages placed before the start
            // image.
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
                // When moving forward, preload a native ad if the next page is an ad slot
                if (position > lastPageIndex) {
                    if (models.size() > (position + 1)) {
                        lastPageIndex = position;
                        if (models.get(position + 1).getTitle().equals(AppUtils.nativeAdsKey)) {
                            loadNativeAd();
                        }
                    }

                } else {
                    // Backward moves only record the position and never trigger a load.
                    lastPageIndex = position;
                }

                // INVISIBLE hides the share bar on ad pages while keeping its space, so the layout
                // does not jump between pages.
                if (models.get(position).getTitle().equals(AppUtils.nativeAdsKey)) {
                    shareLayout.setVisibility(View.INVISIBLE);

                } else {
                    shareLayout.setVisibility(View.VISIBLE);

                }

                super.onPageSelected(position);
            }


        });
        // Runs after the pager is set up, so the help fragment is added over a screen that is
        // already built.
        showHelpOnce();

        // This screen never offers posting, so that button is always hidden.
        postVideoButton.setVisibility(View.GONE);

        backCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // The help fragment is found by its container id; while it is shown, back only
                // closes it.
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_texteditorfragment);
                if (fragment != null) {

                    closeHelp();

                } else {
                    // Only onAdClosed finishes the screen; the other callbacks only show or
                    // dismiss the progress dialog.
                    InterstitialAdLoader.getInstance().showAd(ActivityStatusImageDisplay.this, new InterstitialAdLoader.InterstitialAdListener() {
                        @Override
                        public void onAdShown() {
                            AppUtils.dismissProgressDialog();
                        }

                        @Override
                        public void onAdLoading() {
                            AppUtils.showProgressDialog(ActivityStatusImageDisplay.this, 0);

                        }

                        @Override
                        public void onAdFailed(AdError loadAdError) {
                            AppUtils.dismissProgressDialog();
                        }

                        @Override
                        public void onAdClosed() {
                            AppUtils.dismissProgressDialog();
                            ActivityStatusImageDisplay.this.finish();
                        }
                    }, true, false);
                }
            }
        };
        // Registered with this activity as lifecycle owner, so the callback is active only while
        // the activity is started.
        getOnBackPressedDispatcher().addCallback(this, backCallback);
    }

    /**
     * Entries titled with AppUtils.nativeAdsKey become ad pages; all others become image viewers.
     */
    private class ImagePagerAdapter extends FragmentStateAdapter {
        /**
         * The same list instance as models, so pager positions and models indices refer to the
         * same entries.
         */
        List<VideoDownlodModel> items;

        private ImagePagerAdapter(@NonNull FragmentActivity activity, List<VideoDownlodModel> items) {
            super(activity);
            this.items = items;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Pages are told apart only by title, so an image titled with the ad key would also
            // become an ad page.
            if (items.get(position).getTitle().equals(AppUtils.nativeAdsKey)) {
                // The ad page receives the nativeAd held at creation time; a later load does not
                // update pages already built.
                return NativeAdFragment.newInstance(nativeAd);
            } else {
                return StatusImageViewer.newInstance(items.get(position));
            }
        }

        @Override
        public int getItemCount() {
            // One page per entry, ad entries included.
            return items.size();
        }
    }
}
