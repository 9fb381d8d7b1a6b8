/*
 * Shows a full-screen dialog in which the user crops a given bitmap at a fixed aspect ratio, can
 * rotate it, and saves the crop as a new JPEG. The static factory stores the bitmap, listener and
 * ratio and then shows the dialog, and onCreateView wires the buttons and loads the bitmap into
 * the crop view. Save asks the crop view for the cropped bitmap asynchronously, and its completion
 * callback starts SaveBitmapTask, which writes the file on a background thread. On success the
 * listener gets a file Uri and the dialog closes; on failure a toast is shown.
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

import com.dp.status.video.DpAndVideoStatusApp;
import com.sky.editor.dpvideo.R;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;

public class CropDialogFragment extends DialogFragment {
    /**
     * Receives the Uri of the saved file from onPostExecute, which runs on the main thread.
     */
    public CropResultListener listener;
    public CropImageView cropView;
    private Bitmap bitmap;
    private ProgressBar progressBar;
    /**
     * Passed to the crop view in onCreateView, so the crop window keeps this width-to-height
     * ratio.
     */
    private int aspectX;
    private int aspectY;

    private void setAspectRatio(int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
    }

    /**
     * Bitmap, listener and aspect ratio are stored before show is called, because onCreateView
     * reads the bitmap and the aspect ratio.
     */
    public static CropDialogFragment newInstance(FragmentManager fragmentManager, CropResultListener listener,
                                                 Bitmap bitmap, int aspectX,
                                                 int aspectY) {
        CropDialogFragment cropDialogFragment = new CropDialogFragment();
        cropDialogFragment.setBitmap(bitmap);
        cropDialogFragment.setListener(listener);
        cropDialogFragment.setAspectRatio(aspectX, aspectY);
        cropDialogFragment.show(fragmentManager, "CropDialogFragment");
        return cropDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A window feature can only be requested before the dialog's content is set, and
        // DialogFragment sets the content after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View view = inflater.inflate(R.layout.clg_crop_layout, container, false);
        cropView = view.findViewById(R.id.crop_view);
        progressBar = view.findViewById(R.id.progressBar);
        // Each tap turns the image a quarter turn, so four taps bring it back to where it started.
        view.findViewById(R.id.rotate).setOnClickListener(v -> cropView.rotateImage(90));
        view.findViewById(R.id.imgSave).setOnClickListener(v -> {
            // The completion listener is set again on each Save tap, and the cropped bitmap only
            // exists once this callback fires, so the save task has to be started from here.
            cropView.setOnCropImageCompleteListener(new CropImageView.OnCropImageCompleteListener() {
                @Override
                public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
                    new SaveBitmapTask().execute(result.getBitmap());
                }
            });
            cropView.getCroppedImageAsync();
        });
        view.findViewById(R.id.imgClose).setOnClickListener(v -> dismiss());
        // The bitmap and the ratio were stored by newInstance before show, so they are already set
        // when the view is built here.
        cropView.setImageBitmap(bitmap);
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
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setListener(CropResultListener listener) {
        this.listener = listener;
    }


    public interface CropResultListener {
        void onCropped(Uri resultUri);
    }

    /**
     * The task is an inner class so that it can reach the fragment's progressBar and listener and
     * call dismiss.
     */
    class SaveBitmapTask extends AsyncTask<Bitmap, Bitmap, File> {

        @Override
        public File doInBackground(Bitmap... bitmaps) {
            // The clock gives each save its own name, e.g. time 1234 gives "_1234.jpeg" under
            // getCroppedFolderPath().
            File saveFile = new File(DpAndVideoStatusApp
                    .getInstance().getCroppedFolderPath(),
                    "_" + System.currentTimeMillis() + ".jpeg");
            FileOutputStream out;
            try {
                if (!saveFile.exists()) {
                    saveFile.createNewFile();
                }
                out = new FileOutputStream(saveFile);
                // Quality 100 is the highest JPEG quality. The boolean result is kept so that a
                // failed write returns null instead of the file.
                boolean written = bitmaps[0].compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                // A write that failed (e.g. a full disk) hands no file on
                return written ? saveFile : null;
            } catch (Exception e) {
                // Any I/O error is only logged, and the method falls through to return null, which
                // onPostExecute reports with a toast.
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
            // Uri.fromFile gives a file-scheme Uri that points straight at the saved path.
            listener.onCropped(Uri.fromFile(outputFile));
            dismiss();
        }

        @Override
        public void onPreExecute() {
            // Runs on the main thread before doInBackground, so the spinner is visible for the
            // whole save.
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
