/*
 * Drives the template flow end to end under Robolectric against a local server that is started
 * once and shared. Each test fetches a template by id through the app's encrypted API, opens
 * ThemeVideoPlayViewPagerActivity with it, waits for the first page, then clicks through create,
 * download or save. The static await helper polls a condition while advancing the main looper, so
 * background work and posted UI updates both get to run; VideoPlayerJobsTest imports it too.
 * @Before resets the application's folder paths and sessionCount so download-limit state does not
 * carry over between tests. The last test drives GetVideoThumb directly on clips made with ffmpeg,
 * and probe reads fields of a made video with ffprobe.
 */
package com.dp.status.video.videomaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;

import com.dp.status.video.AppStart;
import com.dp.status.video.AppUtils;
import com.dp.status.video.DpAndVideoStatusApp;
import com.dp.status.video.MediaJobsTest;
import com.dp.status.video.cropview.CropActivity;
import com.dp.status.video.model.TemplateVideoModel;
import com.dp.status.video.requestmodel.VideoRequest;
import com.dp.status.video.videoplayer.CreatedVideoPlay;
import com.google.gson.reflect.TypeToken;
import com.sky.editor.dpvideo.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/** The template jobs: preview page, Create (zip, picker, crop hand-over), export through ffmpeg, the result, the thumbnail. */
@RunWith(RobolectricTestRunner.class)
public class TemplateVideoJobTest {
    /**
     * Static, so every test here and in VideoPlayerJobsTest, which calls startServer, shares one
     * server; nothing in these tests stops it.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        // The null guard means repeated @BeforeClass calls from several test classes start only
        // one server.
        if (server == null) server = StandInServer.start(0);
    }

    @Before
    public void folders() {
        // What MainActivity sets up at start
        DpAndVideoStatusApp app = (DpAndVideoStatusApp) RuntimeEnvironment.getApplication();
        // The activities under test read these folders from the application object, so the paths
        // are set before any activity is built.
        app.setFilesFolderPath(AppUtils.getFolderPath(app, AppUtils.filesFolder));
        app.setCroppedFolderPath(AppUtils.getFolderPath(app, AppUtils.croppedFolder));
        app.setVideoFolderPath(AppUtils.getFolderPath(app, AppUtils.videoFolder));
        app.setDownloadFolderPath(AppUtils.getFolderPath(app, AppUtils.dvideoFolder));
        // The limit test raises sessionCount to 5; resetting it here keeps that count from
        // blocking downloads in other tests.
        DpAndVideoStatusApp.sessionCount = 0;
    }

    /**
     * Polls done until it returns true and fails the test after 60 s. Each round advances the
     * paused main looper by 100 ms, running posted and delayed tasks, then sleeps 20 ms of real
     * time so network and ffmpeg threads can progress. Callers may do work inside done, as the
     * made-video wait does to capture the started intent.
     */
    public static void await(String what, BooleanSupplier done) {
        // The deadline is in wall-clock time: 60000 ms from the first call.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            // idleFor moves the looper's clock rather than real time, so timers such as the reward
            // countdown fire without a real wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as an unchecked failure instead of looping on.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Looks a template up the way the app lists them: a VideoRequest of allType, page 1, limit 50,
     * turned to JSON with the app's Gson, encrypted and sent; the reply's "data" field is
     * decrypted and parsed into a list. Only those first 50 are searched, and a missing id throws
     * AssertionError.
     */
    static TemplateVideoModel template(String id) throws Exception {
        VideoRequest request = new VideoRequest();
        request.setType(AppUtils.allType);
        request.setLimit(50);
        request.setPage(1);
        // execute() runs the call on the test thread, so the body is ready when it returns.
        String body = DpAndVideoStatusApp.appService.getTemplates("", AppUtils.encryptPayload(AppUtils.getGson().toJson(request))).execute().body();
        List<TemplateVideoModel> all = AppUtils.getGson().fromJson(AppUtils.decryptWithKeyOne(new JSONObject(body).getString("data")),
                new TypeToken<List<TemplateVideoModel>>() {
                }.getType());
        for (TemplateVideoModel t : all) if (t.get_id().equals(id)) return t;
        throw new AssertionError("no template " + id);
    }

    /**
     * Finds the pager's first page by the tag "f0"; it returns null until the fragment is
     * attached, which is why callers wait for it.
     */
    private static ThemeVideoPlayFragment page(FragmentActivity activity) {
        return (ThemeVideoPlayFragment) activity.getSupportFragmentManager().findFragmentByTag("f0");
    }

    @Test
    public void createMakesAVideoFromTheTemplateAndOpensIt() throws Exception {
        TemplateVideoModel template = template("t01");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ThemeVideoPlayViewPagerActivity.class).putExtra("videodatalist", template);
        ThemeVideoPlayViewPagerActivity pager = Robolectric.buildActivity(ThemeVideoPlayViewPagerActivity.class, open).setup().get();
        // Both are awaited because the fragment can be found before its view exists.
        await("the preview page", () -> page(pager) != null && page(pager).getView() != null);
        View pageView = page(pager).getView();
        assertEquals("Birthday frame", template.getTitle());
        // Only the leading "@" is checked here; the rotation test compares the whole author text.
        assertTrue(((android.widget.TextView) pageView.findViewById(R.id.txtsongname)).getText().toString().startsWith("@"));

        // Create: the zip is fetched and unzipped, then one photo is asked for per image slot
        pageView.findViewById(R.id.llcreate_btn).performClick();
        // The one-element array lets the lambda hand the intent out, since a lambda cannot assign
        // a local variable.
        ShadowActivity shadow = shadowOf(pager);
        ShadowActivity.IntentForResult[] pick = new ShadowActivity.IntentForResult[1];
        await("the picker", () -> (pick[0] = shadow.getNextStartedActivityForResult()) != null);
        // The zip is unpacked into a folder named after the template id inside the files folder;
        // python.json there shows the unpacking finished.
        File folder = new File(DpAndVideoStatusApp.getInstance().getFilesFolderPath(), "t01");
        assertTrue(new File(folder, "python.json").isFile());
        // The progress bar is hidden again once the download is over.
        assertEquals(View.GONE, pageView.findViewById(R.id.downloadProgress).getVisibility());

        // A copy of the template's own img1.jpg gives the picker result a real image at a path
        // outside the template folder.
        File picked = new File(pager.getCacheDir(), "picked.jpg");
        Files.copy(new File(folder, "img1.jpg").toPath(), picked.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picked.getAbsolutePath());
        // One path under "extra_result_selection_path" fills the one image slot.
        shadow.receiveResult(pick[0].intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("extra_result_selection_path", paths));
        Intent crop = shadow.getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        // One slot, named after the template image it replaces, carrying the picked path.
        assertEquals(1, crop.getIntExtra("selectedCount", 0));
        @SuppressWarnings("unchecked")
        ArrayList<ImageListData> slots = (ArrayList<ImageListData>) crop.getSerializableExtra("imageList");
        assertEquals("img1.jpg", slots.get(0).getName());
        assertEquals(picked.getAbsolutePath(), slots.get(0).getSelectedPath());

        // CropActivity hands the slots on to the editor; export runs ffmpeg on the template (with
        // ads on, its watermark input is the GIF copied from the assets)
        Intent edit = new Intent(pager, VideoMakingActivity.class).putExtra("video_object", crop.getSerializableExtra("video_object"))
                .putExtra("imageList", slots);
        VideoMakingActivity maker = Robolectric.buildActivity(VideoMakingActivity.class, edit).setup().get();
        // The 2 s duration read here is the one probed in the made file below.
        await("the template's slots", () -> maker.images.size() == 1 && maker.durationSeconds == 2);
        maker.findViewById(R.id.btn_export_video).performClick();
        Intent[] result = new Intent[1];
        // Each poll takes the next started activity and keeps it only if it is CreatedVideoPlay,
        // so any other started activity is passed over.
        await("the made video", () -> {
            Intent next = shadowOf(maker).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(CreatedVideoPlay.class.getName())) result[0] = next;
            return result[0] != null;
        });
        File made = new File(result[0].getStringExtra("uploadPath"));
        assertTrue(made.length() > 0);
        // Bytes 4 to 7 of an MP4 file hold the "ftyp" box type, so this shows ffmpeg wrote an MP4
        // container.
        assertEquals("ftyp", new String(Files.readAllBytes(made.toPath()), 4, 4, "ISO-8859-1"));
        // The text slot's value went into the template's filter arguments
        assertEquals("happy day", probe(made, "format_tags=comment"));
        // ffprobe prints the duration with six decimals, hence "2.000000".
        assertEquals("2.000000", probe(made, "format=duration"));
        assertEquals("t01", result[0].getStringExtra("template_id"));

        // The result screen plays it; posting needs a login first
        CreatedVideoPlay created = Robolectric.buildActivity(CreatedVideoPlay.class, result[0]).setup().get();
        // img_playpause turning INVISIBLE is taken as the player having started.
        await("the player", () -> created.findViewById(R.id.img_playpause).getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, created.findViewById(R.id.txt_failedvideo).getVisibility());
        created.findViewById(R.id.bt_post_video).performClick();
        // Without a login, the post button starts LoginFragment by its class name as the next
        // activity.
        assertEquals("com.dp.status.video.login.LoginFragment", shadowOf(created).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Runs ffprobe from the PATH on the file and returns the first line it prints; "nw=1:nk=1"
     * drops section wrappers and key names so only the bare value is printed, or null if nothing
     * is.
     */
    private static String probe(File video, String entry) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entry, "-of", "default=nw=1:nk=1", video.getPath()).start();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            return in.readLine();
        }
    }

    @Test
    public void aMissingTemplateZipShowsTheDownloadError() throws Exception {
        TemplateVideoModel template = template("t02");
        // Pointing the zip URL at a file name the server does not serve makes the download fail.
        template.setZipUrl(template.getZipUrl().replace("t2.zip", "gone.zip"));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ThemeVideoPlayViewPagerActivity.class).putExtra("videodatalist", template);
        ThemeVideoPlayViewPagerActivity pager = Robolectric.buildActivity(ThemeVideoPlayViewPagerActivity.class, open).setup().get();
        await("the preview page", () -> page(pager) != null && page(pager).getView() != null);
        page(pager).getView().findViewById(R.id.llcreate_btn).performClick();
        // The wait ends once download_error is the latest toast shown.
        await("the error", () -> pager.getString(R.string.download_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, page(pager).getView().findViewById(R.id.downloadProgress).getVisibility());
        // No python.json means nothing was unpacked for t02.
        assertFalse(new File(DpAndVideoStatusApp.getInstance().getFilesFolderPath(), "t02/python.json").exists());
    }

    @Test
    public void theDownloadLimitAsksForTheRewardFirst() throws Exception {
        // With sessionCount at 5 the download click opens a dialog instead of downloading.
        DpAndVideoStatusApp.sessionCount = 5;
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ThemeVideoPlayViewPagerActivity.class).putExtra("videodatalist", template("t01"));
        ThemeVideoPlayViewPagerActivity pager = Robolectric.buildActivity(ThemeVideoPlayViewPagerActivity.class, open).setup().get();
        await("the preview page", () -> page(pager) != null && page(pager).getView() != null);
        page(pager).getView().findViewById(R.id.img_download).performClick();
        // The dialog exists right after the click, without waiting.
        assertNotNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
        // Watching the reward after the countdown lifts the limit
        await("the reward", () -> DpAndVideoStatusApp.sessionCount == 0);
    }

    @Test
    public void thePageComesBackAfterRotationAndAFailedSaveIsNotCounted() throws Exception {
        AppStart.host();
        TemplateVideoModel template = template("t01");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ThemeVideoPlayViewPagerActivity.class).putExtra("videodatalist", template);
        ActivityController<ThemeVideoPlayViewPagerActivity> controller = Robolectric.buildActivity(ThemeVideoPlayViewPagerActivity.class, open).setup();
        await("the preview page", () -> page(controller.get()) != null && page(controller.get()).getView() != null);
        // The system makes the screen again (rotation): the page shows its template again
        controller.recreate();
        // recreate swaps in a new activity instance, so the controller is asked for it again.
        ThemeVideoPlayViewPagerActivity pager = controller.get();
        await("the page again", () -> page(pager) != null && page(pager).getView() != null);
        // The new page rebuilds the author text from the template passed in the intent.
        assertEquals("@" + template.getUserId().getName(), ((android.widget.TextView) page(pager).getView().findViewById(R.id.txtsongname)).getText().toString());

        // The preview played into the cache; saving copies it into the media store, which cannot write its file
        // (the name in Movies leads to a missing folder)
        String cached = template.getUrl().replaceAll(" ", "%20") + "?videoId=t" + template.get_id();
        // The cache is asked with the same key the player used: the URL with spaces escaped, then
        // "?videoId=t" and the id.
        await("the cached preview", () -> DpAndVideoStatusApp.getProxy(pager).isCached(cached));
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        // Made before the click, so the save to Movies goes through this link into a folder that
        // does not exist.
        Files.createSymbolicLink(new File(movies, "t01.mp4").toPath(), new File(movies, "gone/t01.mp4").toPath());
        page(pager).getView().findViewById(R.id.img_download).performClick();
        await("the error", () -> ShadowToast.showedToast(pager.getString(R.string.download_error)));
        // A failed save leaves sessionCount at 0, so it does not count towards the download limit.
        assertEquals(0, DpAndVideoStatusApp.sessionCount);
        assertFalse(ShadowToast.showedToast(pager.getString(R.string.download_complete)));
    }

    @Test
    public void saveTakesTheThumbnailFrameAndABrokenVideoFails() throws Exception {
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        // A 12 s generated test pattern, 160x120 at 10 frames a second.
        File video = MediaJobsTest.ffmpeg(new File(cache, "clip.mp4"), "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=12");
        GetVideoThumb thumb = Robolectric.buildActivity(GetVideoThumb.class, new Intent().putExtra("videoUrl", video.getPath())).setup().get();
        // The user plays the video, then drags the bar to 11.4 s; the bar spans the video's 12 s
        thumb.findViewById(R.id.exo_play_pause).performClick();
        SeekBar bar = thumb.findViewById(R.id.exo_progress);
        // The video is played first so the bar is running and its max holds the video's length.
        await("playing", () -> bar.getProgress() > 0);
        assertEquals(12000, bar.getMax());
        // Maps 11400 ms onto the bar's track: left padding plus track width times 11400/12000; for
        // a 1000 px track with no padding, x is 950.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 11400f / bar.getMax();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, bar.getHeight() / 2f, 0));
        thumb.findViewById(R.id.img_save).performClick();
        // The screen finishes once the frame is written.
        await("the frame", thumb::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(thumb).getResultCode());
        // The frame at the bar's position, to the whole second as the screen hands it to ffmpeg
        File frame = new File(DpAndVideoStatusApp.getInstance().getFilesFolderPath(), AppUtils.thumbFileName);
        // The frames are compared byte for byte, so the expected one uses -ss 00:00:11, one frame
        // and -q:v 5.
        File expected = MediaJobsTest.ffmpeg(new File(cache, "at11s.jpg"), "-ss", "00:00:11", "-i", video.getPath(), "-vframes", "1", "-q:v", "5");
        assertArrayEquals(Files.readAllBytes(expected.toPath()), Files.readAllBytes(frame.toPath()));

        File broken = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.mp4");
        // Three bytes that no decoder can read as a video.
        Files.write(broken.toPath(), new byte[]{1, 2, 3});
        GetVideoThumb failing = Robolectric.buildActivity(GetVideoThumb.class, new Intent().putExtra("videoUrl", broken.getPath())).setup().get();
        failing.findViewById(R.id.img_save).performClick();
        await("the failure", () -> failing.getString(R.string.creation_failed).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure toast the screen stays open for another try.
        assertFalse(failing.isFinishing());
    }
}
