package com.dp.status.video;

import static com.dp.status.video.ProbingRetriever.probe;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dp.status.video.cropview.CropActivity;
import com.dp.status.video.gallery.Matisse;
import com.dp.status.video.gallery.internal.entity.CaptureStrategy;
import com.dp.status.video.gallery.internal.entity.SelectionSpec;
import com.dp.status.video.gallery.ui.MatisseActivity;
import com.dp.status.video.model.TemplateVideoModel;
import com.dp.status.video.statusvideoimage.ActivityStatusImageDisplay;
import com.dp.status.video.statusvideoimage.ActivityStatusVideoDisplay;
import com.dp.status.video.statusvideoimage.DisplayDownloadedStatus;
import com.dp.status.video.videomaker.ImageListData;
import com.dp.status.video.videomaker.VideoMakingActivity;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.tabs.TabLayout;
import com.sky.editor.dpvideo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import albetia.AlbeTiaDialog;
import albetia.LibrarySongsFragment;
import albetia.SongItem;
import albetia.SongPickerFragment;
import albetia.SongPickerListener;
import albetia.VideoAudioFragment;
import app.crop.CropDialogFragment;
import app.crop.SampledCropDialogFragment;
import app.search.HomeFragment;
import app.statusui.VideoPageFragment;
import app.videogallery.VideoGalleryFragment;
import filterui.FilterDialogFragment;
import prefs.PrefsHelper;
import prefs.DevicePrefs;
import server.StandInServer;

/** The media screens: status saver, gallery picker and album, crops, music trim and extract, filters. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {
    /**
     * Static so it outlives each test method; only the first setUp starts it.
     */
    private static StandInServer server;
    /**
     * Installed fresh in each setUp; tests read its rows to see what the app saved.
     */
    private FakeMediaStore media;
    private AppCompatActivity host;
    private ActivityController<MainActivity> main;
    private DpAndVideoStatusApp app;

    @Before
    public void setUp() throws Exception {
        if (server == null) server = StandInServer.start(0);
        // Resets the static tab choice so one test's music tab does not carry into the next.
        AppUtils.selectedSongTab = 0;
        media = AppStart.host();
        // MainActivity sets the working folders up at start
        main = Robolectric.buildActivity(MainActivity.class).setup();
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        app = DpAndVideoStatusApp.getInstance();
        // FileProvider keeps its roots in a static cache; each test has its own storage folders
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it is made accessible before it is read.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void tearDown() {
        // Reset after each test so that the no-fill switch one test sets does not reach the
        // others.
        InterstitialAd.noFillForTest = false;
    }

    /**
     * Unlike JobTestSupport.await, gives up after 60 s of wall time and names what it waited for;
     * each round runs 50 ms of looper time and sleeps 20 ms for background threads.
     */
    static void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    static void idle() {
        // Runs only the work due now on the main looper, without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static RecyclerView laidOut(View list) {
        // A 1080x1920 layout makes the RecyclerView bind its first rows; the cast lets callers
        // pass a view lookup straight in.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return (RecyclerView) list;
    }

    private RecyclerView page(int position, int list) throws InterruptedException {
        // Pager pages are tagged 'f' plus their position, as in 'f0'; this waits until that page
        // is added before reading its list.
        await("page " + position, () -> host.getSupportFragmentManager().findFragmentByTag("f" + position) != null);
        return host.getSupportFragmentManager().findFragmentByTag("f" + position).getView().findViewById(list);
    }

    private File file(String name, String content) throws Exception {
        // Writes small text files in the host's cache dir to stand in for media; their bytes are
        // not valid images or videos.
        return Files.write(new File(host.getCacheDir(), name).toPath(), content.getBytes()).toFile();
    }

    public static File ffmpeg(File out, String... input) throws Exception {
        // -y overwrites the output and -v error limits the log to errors; the output path goes
        // last, after the inputs and options.
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error"));
        cmd.addAll(Arrays.asList(input));
        cmd.add(out.getPath());
        // Fails the test unless ffmpeg exits with 0, so ffmpeg must be on the PATH.
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
        return out;
    }

    private static String size(File jpeg) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Decodes only the header, so the size is read without allocating pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(jpeg.getPath(), o);
        return o.outWidth + "x" + o.outHeight;
    }

    @Test
    public void theStripAsksForTheFolderThenListsTheStatusesAndTheViewersSaveAndShare() throws Exception {
        // Both status folders sit under Android/media, the tree the prompt asks access to.
        File statuses = new File(Environment.getExternalStorageDirectory(), "Android/media/com.whatsapp/WhatsApp/Media/.Statuses");
        File business = new File(Environment.getExternalStorageDirectory(), "Android/media/com.whatsapp.w4b/WhatsApp Business/Media/.Statuses");
        statuses.mkdirs();
        business.mkdirs();
        // Only b1.mp4 and a1.jpg belong in the first folder's lists; .nomedia and the .txt there,
        // and the second folder's images, must be left out of them.
        File image = Files.write(new File(statuses, "a1.jpg").toPath(), "status image".getBytes()).toFile();
        File video = new File(statuses, "b1.mp4");
        Files.copy(new File("stubs/server/media/v1.mp4").toPath(), video.toPath());
        for (File other : new File[]{new File(statuses, ".nomedia"), new File(statuses, "note.txt"), new File(business, "c1.jpg"), new File(business, "c2.jpg")})
            Files.write(other.toPath(), "x".getBytes());
        // Back in the app: the strip finds the folders and asks for access to them
        main.pause().resume();
        View home = JobTestSupport.fragment(main.get(), HomeFragment.class).getView();
        TextView prompt = home.findViewById(R.id.btopenwhatsapp);
        await("the grant prompt", () -> app.getString(R.string.grant_permission).equals(prompt.getText().toString()));
        prompt.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_allow_permission).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.getAction());
        assertEquals(DocumentsContract.buildDocumentUri(FakeExternalStorageDocuments.AUTHORITY, "primary:Android/media"),
                pick.intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI));
        // The Files app hands back the tree with its grant
        Uri tree = DocumentsContract.buildTreeDocumentUri(FakeExternalStorageDocuments.AUTHORITY, "primary:Android/media");
        // With the read and persistable flags set, the app can take a persisted grant, the only
        // kind the fake documents provider honours.
        shadowOf(main.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(tree)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION));
        RecyclerView strip = home.findViewById(R.id.statusRecycleview);
        // Shows one item because the video tab comes first and b1.mp4 is the only video.
        await("the statuses", () -> strip.getAdapter() != null && strip.getAdapter().getItemCount() == 1);
        // Each status's document id is this prefix plus its file name.
        String folder = "primary:Android/media/com.whatsapp/WhatsApp/Media/.Statuses/";

        // The videos, then the images: each opens its viewer, which saves and shares
        laidOut(strip).getChildAt(0).findViewById(R.id.imstatus).performClick();
        idle(); // the interstitial shows and closes first
        Intent viewer = shadowOf(main.get()).getNextStartedActivity();
        // The app keeps the URIs the viewer pages through in a static list, each built from the
        // tree URI and a document id.
        assertEquals(Arrays.asList(DocumentsContract.buildDocumentUriUsingTree(tree, folder + "b1.mp4")), DpAndVideoStatusApp.statusVideoUris);
        ActivityController<ActivityStatusVideoDisplay> videoViewer = Robolectric.buildActivity(ActivityStatusVideoDisplay.class, viewer).setup();
        ActivityStatusVideoDisplay videoDisplay = videoViewer.get();
        idle();
        // f0 is the pager's first page, a video page.
        assertEquals(VideoPageFragment.class, videoDisplay.getSupportFragmentManager().findFragmentByTag("f0").getClass());
        videoDisplay.findViewById(R.id.img_download).performClick();
        // The save went through the media store as the first row; the fake placed its file under
        // the given relative path in external storage.
        ContentValues saved = media.rows.get(0);
        assertEquals("Movies/VidSky/Status Videos", saved.getAsString("relative_path"));
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(new File(saved.getAsString("_data")).toPath()));
        videoDisplay.findViewById(R.id.img_share).performClick();
        // Sharing goes through a chooser: the real share intent is the chooser's EXTRA_INTENT, and
        // it carries the status's document URI itself.
        Intent share = shadowOf(videoDisplay).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(DpAndVideoStatusApp.statusVideoUris.get(0), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // A status gone from its folder is not saved, and the user is told so (Android 10 and later, then 9)
        Files.delete(video.toPath());
        videoDisplay.findViewById(R.id.img_download).performClick();
        // Still one row, because a failed read inserts nothing.
        assertEquals(1, media.rows.size());
        assertEquals(app.getString(R.string.download_error), ShadowToast.getTextOfLatestToast());
        // Lowering SDK_INT to Android 9 takes the app's older save path; the finally puts back the
        // level the tests run at, even when the click throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            videoDisplay.findViewById(R.id.img_download).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
        assertEquals(app.getString(R.string.download_error), ShadowToast.getTextOfLatestToast());
        // Restored after the app's process was gone, the viewer holds no statuses: post does nothing
        DpAndVideoStatusApp.statusVideoUris = null;
        PrefsHelper.putString(app, AppUtils.tokenKey, "Bearer t");
        videoDisplay = videoViewer.recreate().get();
        videoDisplay.findViewById(R.id.bt_post_video).performClick();
        // The post screen would be added with the viewer's class name as its tag; none is.
        assertNull(videoDisplay.getSupportFragmentManager().findFragmentByTag(ActivityStatusVideoDisplay.class.getName()));

        // With no interstitial to show (none held, none loads), a tap still opens the viewer
        InterstitialAd.noFillForTest = true;
        laidOut(strip).getChildAt(0).findViewById(R.id.imstatus).performClick();
        idle();
        assertEquals(ActivityStatusVideoDisplay.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());

        // Switches the strip to images, so its first cell becomes a1.jpg.
        home.findViewById(R.id.txt_status_image).performClick();
        laidOut(strip).getChildAt(0).findViewById(R.id.imstatus).performClick();
        idle();
        viewer = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Arrays.asList(DocumentsContract.buildDocumentUriUsingTree(tree, folder + "a1.jpg")), DpAndVideoStatusApp.statusImageUris);
        ActivityStatusImageDisplay imageDisplay = Robolectric.buildActivity(ActivityStatusImageDisplay.class, viewer).setup().get();
        idle();
        imageDisplay.findViewById(R.id.img_download).performClick();
        assertEquals(app.getString(R.string.saveimage), ShadowToast.getTextOfLatestToast());
        // The second row is the image save, placed under its own relative path.
        saved = media.rows.get(1);
        assertEquals("Pictures/VidSky/Status Images", saved.getAsString("relative_path"));
        assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(new File(saved.getAsString("_data")).toPath()));
        Files.delete(image.toPath());
        imageDisplay.findViewById(R.id.img_download).performClick();
        // Still two rows after the image's file is gone.
        assertEquals(2, media.rows.size());
        assertEquals(app.getString(R.string.download_error), ShadowToast.getTextOfLatestToast());

        // The download button opens both lists in tabs
        home.findViewById(R.id.imgdowload).performClick();
        idle();
        // The downloads activity is built from the intent MainActivity started.
        DisplayDownloadedStatus downloads = Robolectric.buildActivity(DisplayDownloadedStatus.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        idle();
        TabLayout tabs = downloads.findViewById(R.id.tabs_status);
        assertEquals(Arrays.asList("Videos", "Images"), Arrays.asList(tabs.getTabAt(0).getText(), tabs.getTabAt(1).getText()));
        // f1 is the Images tab, which lists the one saved image.
        assertEquals(1, ((RecyclerView) downloads.getSupportFragmentManager().findFragmentByTag("f1").getView().findViewById(R.id.mRecycleview)).getAdapter().getItemCount());

        // WhatsApp Business's folder, picked in the spinner, is in the same tree. The pick reaches the app once, after
        // the next layout, as on a phone (Robolectric's spinner would also report it at once: two scans would race)
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        ((Spinner) home.findViewById(R.id.spinner_status)).setSelection(1);
        System.clearProperty("robolectric.useRealSpinnerSelection");
        // The image tab is still selected, and the second folder holds two images.
        await("the business statuses", () -> strip.getAdapter().getItemCount() == 2);
    }

    @Test
    public void thePickerListsTheImagesAndReturnsThePick() throws Exception {
        File photo = file("photo.jpg", "photo");
        // Two images and one video; the picker, opened for images, must list only the two.
        Uri photoUri = media.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo, "image/jpeg", "Camera", 0);
        media.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file("shot.png", "shot"), "image/png", "Screenshots", 0);
        media.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file("clip.mp4", "clip"), "video/mp4", "Camera", 2000);

        AppUtils.showImagePicker(host, 1, 23);
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        ActivityController<MatisseActivity> pickerScreen = Robolectric.buildActivity(MatisseActivity.class, pick.intent).setup();
        MatisseActivity picker = pickerScreen.get();
        idle();
        // The grid is the fragment in R.id.container, laid out so that its cells exist.
        RecyclerView cells = laidOut(picker.getSupportFragmentManager().findFragmentById(R.id.container).getView());
        assertEquals(2, cells.getAdapter().getItemCount());
        cells.getChildAt(0).findViewById(R.id.media_thumbnail).performClick();
        // One may be picked: a second pick is refused
        cells.getChildAt(1).findViewById(R.id.media_thumbnail).performClick();
        assertEquals("Limit 1 images", ShadowToast.getTextOfLatestToast());
        idle();
        // The strip of picked images holds only the first pick.
        assertEquals(1, ((RecyclerView) picker.findViewById(R.id.rv_image_list)).getAdapter().getItemCount());
        // Turned: the pick is still in the strip, and Done is on
        picker = pickerScreen.recreate().get();
        idle();
        assertEquals(1, ((RecyclerView) picker.findViewById(R.id.rv_image_list)).getAdapter().getItemCount());
        assertTrue(picker.findViewById(R.id.ll_btnDone).isEnabled());

        picker.findViewById(R.id.ll_btnDone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // The result carries both the content URI that add returned and the file path from the
        // row's _data.
        assertEquals(Arrays.asList(photoUri), Matisse.obtainResult(result));
        assertEquals(Arrays.asList(photo.getAbsolutePath()), Matisse.obtainPathResult(result));

        // With capture on and a place set for the photos, the picker opens
        AppUtils.showImagePicker(host, 1, 23);
        // Set on the shared SelectionSpec after the picker is asked for and before its activity is
        // built.
        SelectionSpec.getInstance().capture = true;
        SelectionSpec.getInstance().captureStrategy = new CaptureStrategy(true, app.getPackageName() + ".provider", "Camera");
        picker = Robolectric.buildActivity(MatisseActivity.class, shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        // With capture on, the picker must not close itself at start.
        assertFalse(picker.isFinishing());
    }

    @Test
    public void theAlbumListsTheSavedVideosAndDeletesOne() throws Exception {
        File saved = file("a.mp4", "a"), other = file("b.mp4", "b");
        // Only the first video's bucket counts as a saved video; the Camera video must be left
        // out.
        media.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, saved, "video/mp4", "VidSky", 2000);
        media.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, other, "video/mp4", "Camera", 2000);
        VideoGalleryFragment album = new VideoGalleryFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, album).commitNow();
        RecyclerView videos = laidOut(album.getView().findViewById(R.id.mRecycleview));
        assertEquals(1, videos.getAdapter().getItemCount());

        videos.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The row is gone and FakeMediaStore.delete removed its file, while the other video's file
        // stays.
        assertEquals(1, media.rows.size());
        assertEquals(Arrays.asList(false, true), Arrays.asList(saved.exists(), other.exists()));
        // Reloads directly; the now-empty list shows the empty-album text.
        album.loadVideos();
        assertEquals(0, videos.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.albumisempty), ((TextView) album.getView().findViewById(R.id.txtfragment)).getText().toString());
    }

    @Test
    public void theCropDialogsSaveTheCrop() throws Exception {
        Uri[] cropped = new Uri[1];
        // With a 400x200 bitmap and the trailing 1, 1, the saved file is 200x200: the largest
        // square, bounded by the height.
        CropDialogFragment profile = CropDialogFragment.newInstance(host.getSupportFragmentManager(), uri -> cropped[0] = uri,
                Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888), 1, 1);
        idle();
        profile.getView().findViewById(R.id.imgSave).performClick();
        await("the crop", () -> cropped[0] != null);
        // The callback gets a file URI whose path lies in the app's cropped folder.
        File saved = new File(cropped[0].getPath());
        assertEquals(new File(app.getCroppedFolderPath()), saved.getParentFile());
        assertEquals("200x200", size(saved));

        // A 1600x800 photo decoded at a quarter of its size, for an 800x800 slot
        File out = new File(host.getCacheDir(), "slot.jpg");
        cropped[0] = null;
        // The output file and its 800x800 size are passed in, and the URI handed back is that
        // file's.
        SampledCropDialogFragment slot = SampledCropDialogFragment.newInstance(host.getSupportFragmentManager(), uri -> cropped[0] = uri,
                Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888), out, 800, 800, 4);
        idle();
        slot.getView().findViewById(R.id.imgSave).performClick();
        await("the sampled crop", () -> cropped[0] != null);
        assertEquals(Uri.fromFile(out), cropped[0]);
        assertEquals("800x800", size(out));

        // Where the crop goes cannot be written: nothing is handed on, and the dialog stays for another try
        app.setCroppedFolderPath(new File(host.getCacheDir(), "gone").getPath());
        cropped[0] = null;
        CropDialogFragment failing = CropDialogFragment.newInstance(host.getSupportFragmentManager(), uri -> cropped[0] = uri,
                Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888), 1, 1);
        SampledCropDialogFragment failingSlot = SampledCropDialogFragment.newInstance(host.getSupportFragmentManager(), uri -> cropped[0] = uri,
                Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888), new File(host.getCacheDir(), "gone/slot.jpg"), 800, 800, 4);
        idle();
        for (androidx.fragment.app.DialogFragment dialog : Arrays.asList(failing, failingSlot)) {
            // Reset so that the toast check cannot see an earlier dialog's message.
            ShadowToast.reset();
            dialog.getView().findViewById(R.id.imgSave).performClick();
            // Waits for either outcome, so a crop delivered by mistake ends the wait and fails the
            // next assert instead of timing out.
            await("the failure", () -> cropped[0] != null || "Failed to save the image".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(cropped[0]);
            assertTrue(dialog.isAdded());
        }
    }

    @Test
    public void theTemplateCropScreenCropsEachPhotoThenOpensTheEditor() throws Exception {
        File photo = new File(host.getCacheDir(), "picked.jpg");
        try (FileOutputStream o = new FileOutputStream(photo)) {
            // A real 300x300 JPEG, because the crop screen decodes it.
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        ImageListData slot = new ImageListData();
        slot.setName("img1.jpg");
        slot.setWidth(160);
        // A 160x90 slot, a 16:9 shape that the crop must keep.
        slot.setHeight(90);
        slot.setSelectedPath(photo.getPath());
        TemplateVideoModel template = new TemplateVideoModel();
        template.set_id("t01");
        Intent open = new Intent(host, CropActivity.class).putExtra("imageList", new ArrayList<>(Arrays.asList(slot)))
                .putExtra("video_object", template).putExtra("selectedCount", 1);
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, open).setup().get();
        TextView button = crop.findViewById(R.id.txt_Done);
        // The button's tag gives the step, 'Crop' while the photo waits to be cropped and 'Done'
        // once it is saved; the progress bar hides when loading ends.
        await("the photo", () -> "Crop".equals(button.getTag()) && crop.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        assertEquals("1/1", ((TextView) crop.findViewById(R.id.txtTotalImage)).getText().toString());
        File copy = new File(app.getCroppedFolderPath() + "/t01", "img1.jpg");
        // Before any crop, the photo is copied into the cropped folder's t01 subfolder under the
        // slot's name, and the list then points at the copy.
        assertEquals(copy.getPath(), crop.images.get(0).getSelectedPath());

        crop.findViewById(R.id.btn_done_crop).performClick();
        await("the saved crop", () -> "Done".equals(button.getTag()));
        // 16:9 inside the square photo
        assertEquals("300x168", size(copy));
        // A second tap, now on Done, moves on to the editor.
        crop.findViewById(R.id.btn_done_crop).performClick();
        idle(); // the interstitial shows and closes first
        Intent editor = shadowOf(crop).getNextStartedActivity();
        assertEquals(VideoMakingActivity.class.getName(), editor.getComponent().getClassName());
        // The editor receives the list holding the cropped copy's path.
        assertEquals(copy.getPath(), ((ArrayList<ImageListData>) editor.getSerializableExtra("imageList")).get(0).getSelectedPath());
    }

    @Test
    public void aLibrarySongIsPlayedCutAndSetToTheEditorsVideo() throws Exception {
        // On the device: songs, a photo and a video, as the media scanner lists them
        File song = ffmpeg(new File(host.getCacheDir(), "tone.mp3"), "-f", "lavfi", "-i", "sine=frequency=440:duration=5");
        media.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song, "audio/mpeg", "Music", 5000);
        media.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file("photo.jpg", "photo"), "image/jpeg", "Camera", 0);
        // A second song of 8 s; the photo and video rows check that only audio rows are listed.
        media.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ffmpeg(new File(host.getCacheDir(), "beep.mp3"), "-f", "lavfi", "-i", "sine=duration=8"), "audio/mpeg", "Music", 8000);
        media.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file("clip.mp4", "clip"), "video/mp4", "Camera", 2000);
        // The editor on the 2 s template t01, as Create leaves it: the zip unpacked into its folder
        File folder = new File(app.getFilesFolderPath(), "t01");
        folder.mkdirs();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream("stubs/server/media/t1.zip"))) {
            // Entries are copied flat, so the zip must hold plain files only; no subfolders are
            // made.
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) Files.copy(zip, new File(folder, entry.getName()).toPath());
        }
        TemplateVideoModel template = new TemplateVideoModel();
        template.set_id("t01");
        VideoMakingActivity editor = Robolectric.buildActivity(VideoMakingActivity.class, new Intent().putExtra("video_object", template)).setup().get();
        // durationSeconds becomes 2 once the editor has read the template.
        await("the template", () -> editor.durationSeconds == 2);

        // Music asks for the audio permission first
        editor.findViewById(R.id.txt_music_name).performClick();
        String[] asked = shadowOf(editor).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_AUDIO}, asked);
        shadowOf(app).grantPermissions(asked);
        // Grants the permission to the app and delivers the result by hand with request code 1, as
        // the system dialog would.
        editor.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        await("the library", () -> editor.getSupportFragmentManager().findFragmentByTag("f0") != null
                && ((RecyclerView) editor.getSupportFragmentManager().findFragmentByTag("f0").getView().findViewById(R.id.rv_audio_list)).getAdapter() != null);
        // The picker fragment sits in fl_texteditorfragment, and its pager page f0 is the library.
        SongPickerFragment picker = (SongPickerFragment) editor.getSupportFragmentManager().findFragmentById(R.id.fl_texteditorfragment);
        RecyclerView songs = laidOut(editor.getSupportFragmentManager().findFragmentByTag("f0").getView().findViewById(R.id.rv_audio_list));
        // The songs only
        assertEquals(2, songs.getAdapter().getItemCount());
        assertEquals("tone.mp3", ((TextView) songs.getChildAt(0).findViewById(R.id.tv_audio_name)).getText().toString());
        assertEquals("beep.mp3", ((TextView) songs.getChildAt(1).findViewById(R.id.tv_audio_name)).getText().toString());
        songs.getChildAt(0).findViewById(R.id.ic_action_play).performClick();
        // Play starts the picker's own player.
        assertTrue(picker.player.isPlaying());

        songs.getChildAt(0).findViewById(R.id.img_cut_cut).performClick();
        idle();
        // The cutter dialog is added with its class name as its tag.
        View cutter = editor.getSupportFragmentManager().findFragmentByTag(AlbeTiaDialog.class.getName()).getView();
        // The song is 5 s; the cut is as long as the template. The user drags the window to 1 s
        assertEquals("00:05", ((TextView) cutter.findViewById(R.id.tv_audio_end)).getText().toString());
        View range = cutter.findViewById(R.id.rangeSeekbar);
        range.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        range.layout(0, 0, 1000, 80);
        // Touches at y 40, the middle of the 80-pixel bar, and drags 192 pixels right on a bar
        // 1000 pixels wide, which the test expects to move the start to 1 s.
        for (int[] touch : new int[][]{{MotionEvent.ACTION_DOWN, 20}, {MotionEvent.ACTION_MOVE, 212}, {MotionEvent.ACTION_UP, 212}})
            range.dispatchTouchEvent(MotionEvent.obtain(0, 0, touch[0], touch[1], 40, 0));
        assertEquals("00:01", ((TextView) cutter.findViewById(R.id.tv_cut_start)).getText().toString());
        assertEquals("00:03", ((TextView) cutter.findViewById(R.id.tv_cut_end)).getText().toString());
        // Lets posted work from the drag run before the trim.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        cutter.findViewById(R.id.bt_trim).performClick();
        // The editor's music player is set once the cut is handed back.
        await("the cut", () -> editor.musicPlayer != null);
        File cut = new File(app.getCutterFolderPath()).listFiles()[0];
        // The cut must match ffmpeg's own 2 s cut from 1 s byte for byte, so the app's trim is
        // checked against the same tool's output.
        assertArrayEquals(Files.readAllBytes(ffmpeg(new File(host.getCacheDir(), "1to3.mp3"), "-i", song.getPath(), "-ss", "00:01", "-t", "2").toPath()),
                Files.readAllBytes(cut.toPath()));
        // The editor stays open and plays it, and the exported video carries it
        assertFalse(editor.isFinishing());
        assertTrue(editor.musicPlayer.isPlaying());
        assertEquals("tone.mp3", ((TextView) editor.findViewById(R.id.txt_music_name)).getText().toString());
        editor.findViewById(R.id.btn_export_video).performClick();
        Intent[] made = new Intent[1];
        // Waits for a started intent that has a component, skipping those without one; its
        // uploadPath extra names the exported video.
        await("the video", () -> (made[0] = shadowOf(editor).getNextStartedActivity()) != null && made[0].getComponent() != null);
        // Compares audio packet hashes rather than file bytes, because the exported video wraps
        // the cut in another container.
        assertEquals(audioPackets(cut), audioPackets(new File(made[0].getStringExtra("uploadPath"))));
    }

    @Test
    public void theLibraryListsTheSongsAfterRetryAndEachOnceWhenItsViewIsMadeAgain() throws Exception {
        // Recorder fails the test on any toast.
        LibrarySongsFragment library = LibrarySongsFragment.newInstance(new Recorder(), 0);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, library).commitNow();
        View error = library.getView().findViewById(R.id.constraint_error);
        // With no songs, the library first shows its error panel.
        await("the empty state", () -> error.getVisibility() == View.VISIBLE);
        // A song arrives; Retry lists it
        media.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, file("tone.mp3", "tone"), "audio/mpeg", "Music", 5000);
        library.getView().findViewById(R.id.buttonretry).performClick();
        RecyclerView songs = library.getView().findViewById(R.id.rv_audio_list);
        await("the song", () -> songs.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, songs.getVisibility());
        assertEquals(View.GONE, error.getVisibility());
        // The pager makes the page's view again: the song is listed once
        host.getSupportFragmentManager().beginTransaction().detach(library).commitNow();
        // Detaching and attaching destroys and remakes the fragment's view, as a pager does.
        host.getSupportFragmentManager().beginTransaction().attach(library).commitNow();
        RecyclerView again = library.getView().findViewById(R.id.rv_audio_list);
        await("the list again", () -> again.getAdapter() != null);
        assertEquals(1, again.getAdapter().getItemCount());
    }

    /** The audio packets' bytes, hashed one by one: the same sound, in whatever container. */
    private static String audioPackets(File media) throws Exception {
        // ffprobe prints one MD5 per audio packet, one per line with no keys, so equal output
        // means the same encoded audio in the same order.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "a", "-show_data_hash", "md5",
                "-show_entries", "packet=data_hash", "-of", "default=nw=1:nk=1", media.getPath()).start();
        return new String(p.getInputStream().readAllBytes());
    }

    @Test
    public void theAudioOfAPickedVideoIsExtracted() throws Exception {
        // A 3 s clip with sine audio and a 64x64 colour picture; -shortest ends it with the
        // shorter stream.
        File clip = ffmpeg(new File(host.getCacheDir(), "clip.mp4"), "-f", "lavfi", "-i", "sine=duration=3", "-f", "lavfi", "-i", "color=size=64x64:duration=3", "-shortest");
        Uri clipUri = media.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, clip, "video/mp4", "Camera", 3000);
        Recorder recorder = new Recorder();
        VideoAudioFragment videos = VideoAudioFragment.newInstance(recorder, 1);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, videos).commitNow();
        // The adapter appears once the first read of the extracted-songs folder is done.
        await("the empty list", () -> videos.adapter != null);
        assertEquals(0, videos.adapter.getItemCount());

        videos.getView().findViewById(R.id.rlextractVideo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(MatisseActivity.class.getName(), pick.intent.getComponent().getClassName());
        // Hands the picker's result back by hand, with the selected URI and path under these
        // extras keys.
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
                .putParcelableArrayListExtra("extra_result_selection", new ArrayList<>(Arrays.asList(clipUri)))
                .putStringArrayListExtra("extra_result_selection_path", new ArrayList<>(Arrays.asList(clip.getPath()))));
        await("the extracted song", () -> videos.adapter.getItemCount() == 1);
        File[] extracted = new File(app.getExtractedSongFolderPath()).listFiles();
        assertEquals(1, extracted.length);
        // Checks that the extracted stream is MP3.
        assertEquals("mp3", probe(extracted[0], "stream=codec_name"));
        View row = laidOut(videos.recyclerView).getChildAt(0);
        // The row's title is the file name without .mp3.
        assertEquals(extracted[0].getName().replace(".mp3", ""), ((TextView) row.findViewById(R.id.tv_audio_name)).getText().toString());
        // The length read from the file
        assertEquals("00:03", ((TextView) row.findViewById(R.id.tv_audio_album)).getText().toString());

        // The page's view is made again while ffmpeg still writes the next song into the folder (no length yet);
        // then the list is read again, as after an extraction, and a row tapped meanwhile plays its own song
        Files.write(new File(app.getExtractedSongFolderPath(), "Vidsky_0.mp3").toPath(), new byte[0]);
        List<Runnable> reads = new ArrayList<>();
        // Reads are queued instead of run, so the test decides when each background read of the
        // folder runs and in what order.
        ShadowPausedAsyncTask.overrideExecutor(reads::add);
        try {
            host.getSupportFragmentManager().beginTransaction().detach(videos).commitNow();
            host.getSupportFragmentManager().beginTransaction().attach(videos).commitNow();
            // The first queued read, from remaking the view, runs alone; the empty file must not
            // add a row.
            reads.remove(0).run();
            idle();
            assertEquals(1, videos.adapter.getItemCount());
            row = laidOut(videos.recyclerView).getChildAt(0);
            // Starts a second read that stays queued, so the tap below lands on a row while a
            // reload is pending.
            videos.loadSongs();
            row.findViewById(R.id.ic_action_play).performClick();
            // The tapped row still plays the first extracted file.
            assertEquals(extracted[0].getPath(), recorder.played);
            reads.remove(0).run();
        } finally {
            // Restores the normal AsyncTask executor even when an assert failed.
            ShadowPausedAsyncTask.reset();
        }
    }

    @Test
    public void theFilterCategoriesAreListedAndABackgroundIsLaidOver() throws Exception {
        // A blank 72x128 photo; the listener fails if the dialog saves, which this test never
        // does.
        Bitmap photo = Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888);
        FilterDialogFragment filters = FilterDialogFragment.newInstance((bitmap, index) -> fail("not saved here"), photo, false);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, filters).commitNow();
        TabLayout tabs = filters.getView().findViewById(R.id.tab_filter_view);
        await("the categories", () -> tabs.getTabCount() == 2);
        // In the tree's "order"
        assertEquals("Love", tabs.getTabAt(0).getText());
        assertEquals("Nature", tabs.getTabAt(1).getText());
        // The categories are also stored in device prefs under this key.
        assertEquals(2, ((List<?>) DevicePrefs.getObject(host, "CATEGORYDATAFILTER")).size());

        RecyclerView backgrounds = page(0, R.id.rvoverlayimage);
        await("the backgrounds", () -> backgrounds.getAdapter() != null);
        // The first category starts with the unfiltered entry
        assertEquals(3, backgrounds.getAdapter().getItemCount());
        laidOut(backgrounds).getChildAt(1).findViewById(R.id.thumb_view).performClick();
        ImageView preview = filters.getView().findViewById(R.id.preview);
        // Waits until the preview shows a bitmap other than the original, meaning the background
        // was laid over it.
        await("the laid-over background", () -> ((BitmapDrawable) preview.getDrawable()).getBitmap() != photo);
        // The tapped background was downloaded into the filter folder, byte for byte the stub
        // server's file.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/media/filter/Love/love1.png").toPath()),
                Files.readAllBytes(new File(app.getFilterFolderPath(), "Love/love1.png").toPath()));
        backgrounds.getChildAt(0).findViewById(R.id.thumb_view).performClick();
        // The unfiltered entry puts back the original bitmap, the very same instance.
        assertEquals(photo, ((BitmapDrawable) preview.getDrawable()).getBitmap());
        // No folder can be made for the backgrounds (storage unavailable): the message, and the wait ends
        app.setFilterFolderPath(file("filters", "not a folder").getPath());
        backgrounds.getChildAt(2).findViewById(R.id.thumb_view).performClick();
        assertEquals(app.getString(R.string.internetmesage), ShadowToast.getTextOfLatestToast());
        // The loading dialog is closed again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The music picker as far as these tests need it. */
    static class Recorder implements SongPickerListener {
        /**
         * Any toast fails the test at once.
         */
        public void showToast(String msg) { fail(msg); }
        String played;
        /**
         * Keeps the last path played, which tests compare against the tapped row's file.
         */
        public void playPreview(String dataSource, boolean isSame) { played = dataSource; }
        public void openTrimmer(SongItem song) { }
        public void setMusic(String path, String name) { }
        public void setSelectedTab(int position) { }
    }
}
