/*
 * Shows a full-screen dialog in which the user crops a reduced-size copy of an image, then saves
 * the crop enlarged back to the image's original dimensions. The factory derives the crop ratio
 * from the original width and height divided by the given gcd, stores the bitmap, the destination
 * file and the listener, and shows the dialog. Save asks the crop view for the cropped bitmap
 * asynchronously, and SaveSampledBitmapTask scales it to originalWidth by originalHeight and
 * writes it as a JPEG into the caller's file. On success the listener gets that file's Uri and the
 * dialog closes; on failure a toast is shown and the dialog stays open.
 */
package app.crop;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.dp.status.video.AppUtils;
import com.sky.editor.dpvideo.R;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;

public class SampledCropDialogFragment extends DialogFragment {
    public SampledCropResultListener listener;
    public CropImageView cropView;
    private Bitmap bitmap;
    private ProgressBar progressBar;
    private int aspectX;
    private int aspectY;
    /**
     * Together with originalWidth this is the target size passed to AppUtils.scaleBitmap, so every
     * save is written at these dimensions whatever area was cropped.
     */
    private int originalHeight;
    private int originalWidth;
    /**
     * Destination chosen by the caller. Each save opens it with a plain FileOutputStream, which
     * truncates it, so a later save replaces an earlier one.
     */
    private File outputFile;

    /**
     * Kept apart from the aspect ratio because the ratio loses the actual pixel counts once both
     * sides are divided by the gcd.
     */
    private void setOriginalSize(int originalWidth, int originalHeight) {
        this.originalWidth = originalWidth;
        this.originalHeight = originalHeight;
    }

    private void setAspectRatio(int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
    }

    public static SampledCropDialogFragment newInstance(FragmentManager fragmentManager,
                                                        SampledCropResultListener listener,
                                                        Bitmap bitmap,
                                                        File outputFile,
                                                        int originalWidth,
                                                        int originalHeight, int gcd) {
        SampledCropDialogFragment cropDialogFragment = new SampledCropDialogFragment();
        cropDialogFragment.setBitmap(bitmap);
        cropDialogFragment.setOutputFile(outputFile);
        cropDialogFragment.setListener(listener);
        // This uses integer division. A 4000x3000 original with gcd 1000 gives 4:3, and a
        // width of 4999 truncates to 4. A gcd of 0 throws ArithmeticException.
        cropDialogFragment.setAspectRatio(originalWidth / gcd,
                originalHeight / gcd);
        cropDialogFragment.setOriginalSize(originalWidth, originalHeight);
        // Uses the same fragment tag as CropDialogFragment, so both dialogs share one tag in the
        // FragmentManager.
        cropDialogFragment.show(fragmentManager, "CropDialogFragment");
        return cropDialogFragment;
    }

    private void setOutputFile(File outputFile) {
        this.outputFile = outputFile;
    }

    public void setListener(SampledCropResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The window feature has to be requested here, before DialogFragment sets the dialog's
        // content once onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View view = inflater.inflate(R.layout.clg_crop_layout, container, false);
        cropView = view.findViewById(R.id.crop_view);
        progressBar = view.findViewById(R.id.progressBar);
        view.findViewById(R.id.rotate).setOnClickListener(v -> cropView.rotateImage(90));
        view.findViewById(R.id.imgSave).setOnClickListener(v -> {
            // The crop runs asynchronously, so saving can only start once this callback hands over
            // the cropped bitmap.
            cropView.setOnCropImageCompleteListener(new CropImageView.OnCropImageCompleteListener() {
                @Override
                public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
                    new SaveSampledBitmapTask().execute(result.getBitmap());
                }
            });
            cropView.getCroppedImageAsync();
        });
        view.findViewById(R.id.imgClose).setOnClickListener(v -> dismiss());
        // The view shows only the reduced bitmap passed to newInstance; the original size comes
        // back in during the save.
        cropView.setImageBitmap(bitmap);
        // The ratio is originalWidth/gcd to originalHeight/gcd, so with a 4000x3000 original and
        // gcd 1000 the crop window is fixed at 4:3.
        cropView.setAspectRatio(aspectX, aspectY);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The DialogAnimation style supplies the window's enter and exit animations.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Stretches the window to the whole screen with a black background behind the crop
            // view.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public interface SampledCropResultListener {
        void onCropped(Uri resultUri);
    }

    /**
     * The task is an inner class so that it can read the fragment's outputFile, original size,
     * progressBar and listener.
     */
    class SaveSampledBitmapTask extends AsyncTask<Bitmap, Bitmap, File> {

        @Override
        public File doInBackground(Bitmap... bitmaps) {
            FileOutputStream out;
            try {
                // This is the fragment's outputFile field, because doInBackground has no parameter
                // of that name.
                if (!outputFile.exists()) {
                    outputFile.createNewFile();
                }
                out = new FileOutputStream(outputFile);
                // Scale the cropped (sampled) image back to the original size before saving
                Bitmap scaledBitmap = AppUtils.scaleBitmap(bitmaps[0], originalWidth, originalHeight);
                // Quality 100 is the highest JPEG quality, applied to the scaled bitmap rather
                // than the cropped one.
                boolean written = scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                // A write that failed (e.g. a full disk) hands no file on
                return written ? outputFile : null;
            } catch (Exception e) {
                // Any failure while creating, scaling or writing is only logged and ends in a null
                // result.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(File outputFile) {
            progressBar.setVisibility(View.INVISIBLE);
            // Nothing was saved: the dialog stays open for another try or Close
            if (outputFile == null) {
                Toast.makeText(getContext(), "Failed to save the image", Toast.LENGTH_LONG).show();
                return;
            }
            // The Uri points at the caller's own file, so the listener receives the same path it
            // passed in.
            listener.onCropped(Uri.fromFile(outputFile));
            dismiss();
        }

        @Override
        public void onPreExecute() {
            // Runs on the main thread before doInBackground, so the spinner covers both the
            // scaling and the write.
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
