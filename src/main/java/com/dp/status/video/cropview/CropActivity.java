/*
 * Lets the user crop, one at a time, the images selected for a template video, then hands the list
 * to VideoMakingActivity. onCreate reads the image list, the template model and the selected count
 * from the Intent. CopyImagesTask then clears the cropped-images folder, copies each selected
 * image into a folder named after the template id and repoints the list at those copies. After
 * that, setupViews loads the first image, and the crop button crops it asynchronously while
 * SaveCropTask overwrites the copy with the JPEG result and advances. currentIndex is the shared
 * cursor moved by advanceOrFinish and stepBack, and the button's tag ("Crop", "Next" or "Done")
 * decides whether a click crops or shows an interstitial ad and moves on.
 */
package com.dp.status.video.cropview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dp.status.video.AppUtils;
import com.dp.status.video.DpAndVideoStatusApp;
import com.dp.status.video.model.TemplateVideoModel;
import com.dp.status.video.videomaker.ImageListData;
import com.dp.status.video.videomaker.VideoMakingActivity;
import com.sky.editor.dpvideo.R;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Objects;

import ads.InterstitialAdLoader;
import aderror.AdError;
import tooltip.StyleableTapTarget;
import tooltip.TapTargetView.Placement;
import prefs.DevicePrefs;
import util.ResizeTransformation;

public class CropActivity extends AppCompatActivity {

    /**
     * Passed on to the next screen. Each entry's selectedPath is rewritten to the copied file, and
     * its crop flag is set to true once the crop is saved.
     */
    public ArrayList<ImageListData> images;
    private com.theartofdev.edmodo.cropper.CropImageView cropView;
    /**
     * Cursor into images: -1 until advanceOrFinish first loads image 0, and within
     * 0..selectedCount-1 after that, since advanceOrFinish only increments below the last index
     * and stepBack only decrements from 1 or more.
     */
    private int currentIndex = -1;
    private TextView countText, doneLabel;
    private ProgressBar progressBar;
    /**
     * Number of leading entries of images to copy and crop. Only indices below this are visited.
     */
    private int selectedCount = 0;
    private TemplateVideoModel videoModel;
    private LinearLayout doneCropButton;

    /**
     * Static so that the screen width read in onCreate is available to the transformation in
     * loadDownscaledBitmap.
     */
    private static int screenWidth;


    /**
     * Reduces image dimensions to a crop aspect ratio: 1920 and 1080 have a gcd of 120, which
     * gives 16:9.
     */
    private static int gcd(int width, int height) {
        BigInteger bigWidth = BigInteger.valueOf(width);
        BigInteger bigHeight = BigInteger.valueOf(height);
        BigInteger gcd = bigWidth.gcd(bigHeight);
        return gcd.intValue();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorText));
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Stored before any image load, because loads happen only after CopyImagesTask completes.
        screenWidth = displayMetrics.widthPixels;

        Intent intent = getIntent();
        // Unchecked cast: the caller must put an ArrayList<ImageListData> under "imageList".
        images = (ArrayList<ImageListData>) intent.getSerializableExtra("imageList");
        videoModel = (TemplateVideoModel) getIntent().getSerializableExtra("video_object");
        selectedCount = intent.getIntExtra("selectedCount", 0);

        doneCropButton = findViewById(R.id.btn_done_crop);

        // Views are not wired up until this task finishes, because loadImage has to read the
        // copied paths.
        new CopyImagesTask().execute();

    }

    private class CopyImagesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A progress dialog stays up while the files are copied, and onPostExecute dismisses
            // it.
            AppUtils.showProgressDialog(CropActivity.this, 1);
        }

        @Override
        protected Void doInBackground(Void... strings) {
            try {
                // Clears every earlier crop session, for any template, before making this
                // template's folder.
                AppUtils.deleteRecursively(new File(DpAndVideoStatusApp.getInstance().getCroppedFolderPath()));
                File photoDirectory = new File(DpAndVideoStatusApp.getInstance().getCroppedFolderPath(), videoModel.get_id());
                if (!photoDirectory.exists()) {
                    photoDirectory.mkdirs();
                }
                // Copies each selected image in 1 KB chunks into photoDirectory under its own
                // name. An exception stops the loop, so the later entries keep their original
                // paths.
                for (int i = 0; i < selectedCount; i++) {
                    FileInputStream in = new FileInputStream(new File(images.get(i).getSelectedPath()));
                    File image = new File(photoDirectory.getAbsolutePath(), images.get(i).getName());
                    if (!image.exists()) {
                        image.createNewFile();
                    }
                    FileOutputStream out = new FileOutputStream(image);
                    byte buf[] = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    in.close();
                    out.close();
                    // From here on the entry points at the copy, which SaveCropTask later
                    // overwrites with the cropped JPEG.
                    images.get(i).setSelectedPath(image.getAbsolutePath());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            AppUtils.dismissProgressDialog();
            // Runs on the UI thread after copying, whether or not the copy succeeded.
            setupViews();
        }
    }

    private void setupViews() {
        // The click action follows doneLabel's tag: Done and Next go to the ad and the next
        // screen, and any other tag (Crop) crops the current image.
        doneCropButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (doneLabel.getTag().toString().equals("Done")) {
                    showAdThenOpenVideoMaking();

                } else if (doneLabel.getTag().toString().equals("Next")) {
                    showAdThenOpenVideoMaking();

                } else {

                    // Registered on each click, replacing the earlier listener. The result arrives
                    // asynchronously and is saved off the UI thread.
                    cropView.setOnCropImageCompleteListener(new CropImageView.OnCropImageCompleteListener() {

                        @Override
                        public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
                            new SaveCropTask().execute(result.getBitmap());
                        }
                    });
                    cropView.getCroppedImageAsync();
                }
            }
        });

        countText = findViewById(R.id.txtTotalImage);
        doneLabel = findViewById(R.id.txt_Done);
        cropView = findViewById(R.id.crop_view);
        progressBar = findViewById(R.id.progressBar);

        findViewById(R.id.rotate).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cropView.rotateImage(90);
            }
        });
        findViewById(R.id.imgSave).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                advanceOrFinish(currentIndex);
            }
        });
        findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stepBack(currentIndex);
            }
        });
        // Starts in the Crop state before the first advance.
        doneLabel.setText(getResources().getString(R.string.crop));
        doneLabel.setTag("Crop");

        // With currentIndex at -1, this loads image 0 when at least one image was selected. With
        // none selected it only shakes the counter.
        advanceOrFinish(currentIndex);

        showCropTip();

        // No images selected: the counter reads 0/0 and the button goes straight to Next, so the
        // user can continue without cropping.
        if (selectedCount == 0) {
            updateCounter();
            doneLabel.setText(getResources().getString(R.string.next));
            doneLabel.setTag("Next");
            showDoneTip();
            doneCropButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.rounded_export));
        }

    }

    /**
     * Advances to the next image; after the last one, switches the button to its "Done" state.
     */
    private void advanceOrFinish(int index) {
        // With selectedCount 3, index -1, 0 and 1 each move forward and load images 0, 1 and 2. At
        // index 2 the last image is reloaded and the button switches to Done.
        if (selectedCount - 1 > index) {
            currentIndex++;
            updateCounter();
            loadImage(currentIndex);
        } else if (currentIndex != -1) {
            loadImage(currentIndex);
            Animation shake = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.shake);
            countText.startAnimation(shake);
            doneLabel.setText(getResources().getString(R.string.done));
            doneLabel.setTag("Done");
            showDoneTip();
            doneCropButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.rounded_export));
        } else {
            Animation shake = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.shake);
            countText.startAnimation(shake);
        }
    }

    /**
     * Steps back through the image list; at the first image only resets the button and shakes the counter.
     */
    private void stepBack(int index) {
        // Moving back always returns the button to Crop, undoing a Done state reached at the last
        // image.
        if (index >= 1) {
            doneLabel.setText(getResources().getString(R.string.crop));
            doneLabel.setTag("Crop");
            doneCropButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.login_with_this));
            currentIndex--;
            updateCounter();
            loadImage(currentIndex);
        } else if (index == 0) {
            doneLabel.setText(getResources().getString(R.string.crop));
            doneLabel.setTag("Crop");
            doneCropButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.login_with_this));
            Animation shake = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.shake);
            countText.startAnimation(shake);
        }
    }

    private void showAdThenOpenVideoMaking() {
        // Only onAdClosed goes on to VideoMakingActivity. Loading shows a progress dialog, and a
        // shown or failed ad just dismisses it.
        InterstitialAdLoader.getInstance().showAd(this, new InterstitialAdLoader.InterstitialAdListener() {
            @Override
            public void onAdShown() {
                AppUtils.dismissProgressDialog();
            }

            @Override
            public void onAdLoading() {
                AppUtils.showProgressDialog(CropActivity.this, 0);
            }

            @Override
            public void onAdFailed(AdError error) {
                AppUtils.dismissProgressDialog();
            }

            @Override
            public void onAdClosed() {
                AppUtils.dismissProgressDialog();
                Intent intent = new Intent(CropActivity.this, VideoMakingActivity.class);
                // Forwards the template model as received, along with the image list carrying its
                // copied paths and crop flags. finish then removes this screen from the back
                // stack.
                intent.putExtra("video_object", getIntent().getSerializableExtra("video_object"));
                intent.putExtra("imageList", images);
                startActivity(intent);
                finish();
            }
        }, true, false);
    }

    /**
     * Loads image index into the crop view. The crop ratio comes from the stored width and
     * height, not from the decoded bitmap.
     */
    public void loadImage(int index) {
        // Dimensions come from ImageListData: 1080 by 1350 share a gcd of 270, which gives a 4:5
        // crop frame.
        final int width = images.get(index).getWidth();
        final int height = images.get(index).getHeight();
        final int gcd = gcd(width, height);
        progressBar.setVisibility(View.VISIBLE);
        // Clears the previous image so it is not shown while the new one loads.
        if (cropView != null) {
            cropView.clearImage();
        }

        // submit() starts the load without a view target, and the listener receives the drawable
        // and hands it to the crop view.
        Glide.with(getApplicationContext())
                .load(images.get(index).getSelectedPath())
                .listener(new RequestListener<Drawable>() {

                    private void applyDrawable(Drawable resource, int width, int height, int gcd) {
                        try {
                            // The cast assumes Glide decoded a bitmap. Any exception here,
                            // including a failed cast, ends in the not-found toast.
                            BitmapDrawable drawable = (BitmapDrawable) resource;
                            Bitmap bitmap = drawable.getBitmap();
                            int bytes = bitmap != null ? bitmap.getByteCount() : 0;
                            // bitmaps over 100 MB go through the width-based transformation first
                            if (bytes > 100 * 1024 * 1024) {
                                loadDownscaledBitmap(bitmap, width / gcd, height / gcd);
                            } else {
                                showBitmap(bitmap, width / gcd, height / gcd);
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        } catch (Exception ex) {
                            AppUtils.showToast(CropActivity.this, getString(R.string.image_not_found));
                        }
                    }

                    @Override
                    public boolean onResourceReady(@NonNull final Drawable resource, @NonNull Object model,
                                      Target<Drawable> target,
                                      @NonNull DataSource dataSource, boolean isFirstResource) {
                        // The crop view and progress bar are updated on the UI thread. Returning
                        // false lets Glide complete the request normally.
                        runOnUiThread(() -> applyDrawable(resource, width, height, gcd));
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, @NonNull Object model,
                                      @NonNull Target<Drawable> target,
                                      boolean isFirstResource) {
                        // Clears the spinner and tells the user the file could not be loaded. The
                        // crop view stays empty.
                        progressBar.setVisibility(View.INVISIBLE);
                        AppUtils.showToast(CropActivity.this, getString(R.string.image_not_found));
                        return false;
                    }
                })
                .submit();
    }

    /**
     * Reloads a large bitmap through a screen-width based transformation before
     * showing it in the crop view.
     */
    private void loadDownscaledBitmap(final Bitmap bitmap, final int aspectX, final int aspectY) {
        // The aspect ratio is passed through unchanged, so the crop frame matches the stored
        // dimensions even though the bitmap size changes.
        Glide.with(getApplicationContext())
                .load(bitmap)
                .transform(new ResizeTransformation(screenWidth))
                .listener(new RequestListener<Drawable>() {

                    private void applyDrawable(Drawable resource, int widthRatio, int heightRatio) {
                        Bitmap scaledBitmap = ((BitmapDrawable) resource).getBitmap();
                        showBitmap(scaledBitmap, widthRatio, heightRatio);
                        progressBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public boolean onResourceReady(@NonNull final Drawable resource, @NonNull Object model,
                                      Target<Drawable> target,
                                      @NonNull DataSource dataSource, boolean isFirstResource) {
                        // Same UI-thread hand-off as in loadImage, but with the transformed
                        // bitmap.
                        runOnUiThread(() -> applyDrawable(resource, aspectX, aspectY));
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, @NonNull Object model,
                                      @NonNull Target<Drawable> target,
                                      boolean isFirstResource) {
                        progressBar.setVisibility(View.INVISIBLE);
                        AppUtils.showToast(CropActivity.this, getString(R.string.image_not_found));
                        return false;
                    }
                })
                .submit();
    }

    private void showBitmap(Bitmap bitmap, int aspectX, int aspectY) {
        cropView.setImageBitmap(bitmap);
        // Fixes the crop window to aspectX:aspectY, e.g. 4:5 for a 1080 by 1350 image.
        cropView.setAspectRatio(aspectX, aspectY);
    }

    class SaveCropTask extends AsyncTask<Bitmap, Bitmap, File> {
        @Override
        public void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public File doInBackground(Bitmap... bitmap) {
            // Same path that CopyImagesTask wrote for this index, so the crop overwrites the
            // copied original that selectedPath points to.
            File file = new File(DpAndVideoStatusApp.getInstance().getCroppedFolderPath() + "/" + videoModel.get_id(), images.get(currentIndex).getName());
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
                FileOutputStream out = new FileOutputStream(file);
                // Writes a JPEG at quality 100. If writing fails, the error is logged and the file
                // is still returned.
                bitmap[0].compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return file;
        }

        @Override
        public void onPostExecute(File file) {
            progressBar.setVisibility(View.INVISIBLE);
            // Marks the image as cropped and moves on. At the last image this switches the button
            // to Done.
            images.get(currentIndex).setCrop(true);
            advanceOrFinish(currentIndex);
        }
    }

    /**
     * Updates the "current/total" image counter.
     */
    private void updateCounter() {
        // Shows a 1-based position: currentIndex 0 of 3 reads 1/3.
        countText.setText((currentIndex + 1) + "/" + selectedCount);
    }

    private void showCropTip() {
        // Shown only once, because the isCrop flag is set right after the first display.
        if (!DevicePrefs.getBoolean(this, "isCrop", false)) {
            StyleableTapTarget crop = new StyleableTapTarget(this);
            crop.setTitle(getString(R.string.msg_crop_t))
                    .setDescription(getString(R.string.msg_crop_d))
                    .setTarget(doneCropButton)
                    .setPlacement(Placement.BOTTOM)
                    .setId("CropActivityCrop")
                    .show();
            DevicePrefs.putBoolean(this, "isCrop", true);
        }
    }

    private void showDoneTip() {
        // Shown only once, through the isDoneCrop flag, even though both advanceOrFinish and
        // setupViews call it.
        if (!DevicePrefs.getBoolean(this, "isDoneCrop", false)) {
            StyleableTapTarget done = new StyleableTapTarget(this);
            done.setTitle(getString(R.string.msg_done_t))
                    .setDescription(getString(R.string.msg_done_d))
                    .setTarget(doneCropButton)
                    .setPlacement(Placement.BOTTOM)
                    .setId("CropActivityDone")
                    .show();
            DevicePrefs.putBoolean(this, "isDoneCrop", true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity, and super still runs afterwards.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
