package com.dp.status.video.cropview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dp.status.video.AppUtils;
import com.dp.status.video.DpAndVideoStatusApp;
import com.dp.status.video.model.TemplateVideoModel;
import com.dp.status.video.videomaker.ImageListData;
import com.dp.status.video.videomaker.VideoMakingActivity;
import com.sky.editor.dpvideo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.crop.CropDialogFragment;
import app.crop.SampledCropDialogFragment;

/** Cropping: the profile photo dialog, the editor's sampled crop, and the template's crop screen. */
@RunWith(RobolectricTestRunner.class)
public class CropJobsTest {
    private AppCompatActivity host;
    private final Uri[] cropped = new Uri[1];

    @Before
    public void folders() {
        DpAndVideoStatusApp.adsDisabled = true;
        DpAndVideoStatusApp app = (DpAndVideoStatusApp) RuntimeEnvironment.getApplication();
        // What MainActivity sets up at start
        app.setCroped_file_path(AppUtils.getFolderPath(app, AppUtils.cropedKey));
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.setTheme(R.style.AppTheme);
    }

    static void await(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static BitmapFactory.Options size(File jpeg) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(jpeg.getPath(), o);
        return o;
    }

    @Test
    public void theProfileCropSavesASquareJpeg() {
        CropDialogFragment dialog = CropDialogFragment.newInstance(host.getSupportFragmentManager(), uri -> cropped[0] = uri,
                Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getView().findViewById(R.id.imgSave).performClick();
        await("the crop", () -> cropped[0] != null);
        File saved = new File(cropped[0].getPath());
        assertEquals(new File(DpAndVideoStatusApp.getInstance().getAppUrl()), saved.getParentFile());
        assertEquals(200, size(saved).outWidth);
        assertEquals(200, size(saved).outHeight);
        assertTrue(dialog.isRemoving() || !dialog.isAdded());
    }

    @Test
    public void theSampledCropIsScaledBackToTheOriginalSize() {
        File out = new File(host.getCacheDir(), "slot.jpg");
        // A 1600x800 photo decoded at a quarter of its size, for a 1:1 slot
        SampledCropDialogFragment dialog = SampledCropDialogFragment.newInstance(host.getSupportFragmentManager(), uri -> cropped[0] = uri,
                Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888), out, 800, 800, 4);
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getView().findViewById(R.id.imgSave).performClick();
        await("the crop", () -> cropped[0] != null);
        assertEquals(Uri.fromFile(out), cropped[0]);
        assertEquals(800, size(out).outWidth);
        assertEquals(800, size(out).outHeight);
    }

    @Test
    public void theTemplateCropScreenCropsEachPhotoThenOpensTheEditor() throws Exception {
        File photo = new File(host.getCacheDir(), "picked.jpg");
        try (FileOutputStream o = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        ImageListData slot = new ImageListData();
        slot.setName("img1.jpg");
        slot.setWidth(160);
        slot.setHeight(90);
        slot.setSelectedPath(photo.getPath());
        ArrayList<ImageListData> slots = new ArrayList<>();
        slots.add(slot);
        TemplateVideoModel template = new TemplateVideoModel();
        template.set_id("t01");
        Intent open = new Intent(host, CropActivity.class).putExtra("imageList", slots).putExtra("video_object", template).putExtra("selectedCount", 1);
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, open).setup().get();
        TextView button = crop.findViewById(R.id.txt_Done);
        await("the photo", () -> "Crop".equals(button.getTag()) && crop.findViewById(R.id.progressBar).getVisibility() != android.view.View.VISIBLE);
        assertEquals("1/1", ((TextView) crop.findViewById(R.id.txtTotalImage)).getText().toString());
        File copy = new File(DpAndVideoStatusApp.getInstance().getAppUrl() + "/t01", "img1.jpg");
        assertEquals(copy.getPath(), crop.images.get(0).getSelectedPath());

        crop.findViewById(R.id.btn_done_crop).performClick();
        await("the saved crop", () -> "Done".equals(button.getTag()));
        assertTrue(crop.images.get(0).isCrop());
        // 16:9 inside the square photo
        assertEquals(300, size(copy).outWidth);
        assertEquals(168, size(copy).outHeight);

        crop.findViewById(R.id.btn_done_crop).performClick();
        Intent editor = shadowOf(crop).getNextStartedActivity();
        assertEquals(VideoMakingActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(copy.getPath(), ((ArrayList<ImageListData>) editor.getSerializableExtra("imageList")).get(0).getSelectedPath());
        assertTrue(crop.isFinishing());
    }
}
