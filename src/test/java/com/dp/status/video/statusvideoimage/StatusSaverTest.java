package com.dp.status.video.statusvideoimage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.dp.status.video.AppUtils;
import com.dp.status.video.DpAndVideoStatusApp;
import com.google.android.material.tabs.TabLayout;
import com.sky.editor.dpvideo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The status saver: WhatsApp statuses listed in two tabs, opened in the viewers, saved to the gallery. */
@RunWith(RobolectricTestRunner.class)
public class StatusSaverTest {
    private FakeMediaStore media;
    private File image, video;

    @Before
    public void statusesFolder() throws Exception {
        DpAndVideoStatusApp.adsDisabled = true;
        media = FakeMediaStore.install();
        // FileProvider keeps its roots in a static cache; each test has its own storage folders
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        File statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        statuses.mkdirs();
        image = new File(statuses, "a1.jpg");
        Files.write(image.toPath(), "status image bytes".getBytes());
        video = new File(statuses, "b1.mp4");
        Files.copy(new File("stubs/server/media/v1.mp4").toPath(), video.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // What the home screen hands over from the folder it scanned
        DpAndVideoStatusApp.savedUris = list(AppUtils.getFileUri(RuntimeEnvironment.getApplication(), video));
        DpAndVideoStatusApp.recentUris = list(AppUtils.getFileUri(RuntimeEnvironment.getApplication(), image));
    }

    private static List<Uri> list(Uri uri) {
        return new ArrayList<>(Collections.singletonList(uri));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView grid(FragmentActivity activity, int tab) {
        return activity.getSupportFragmentManager().findFragmentByTag("f" + tab).getView().findViewById(R.id.mRecycleview);
    }

    @Test
    public void theTabsListTheStatusesAndTheViewerSavesTheImage() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DisplayDownloadedStatus.class).putExtra("isStatusVideo", false);
        DisplayDownloadedStatus downloads = Robolectric.buildActivity(DisplayDownloadedStatus.class, open).setup().get();
        idle();
        TabLayout tabs = downloads.findViewById(R.id.tabs_status);
        assertEquals("Videos", tabs.getTabAt(0).getText());
        assertEquals("Images", tabs.getTabAt(1).getText());
        assertEquals(1, ((ViewPager2) downloads.findViewById(R.id.my_status_viewpager)).getCurrentItem());
        RecyclerView images = grid(downloads, 1);
        assertEquals(1, images.getAdapter().getItemCount());
        images.measure(0, 0);
        images.layout(0, 0, 1000, 1000);
        images.getChildAt(0).findViewById(R.id.ivImage).performClick();
        Intent viewer = shadowOf(downloads).getNextStartedActivity();
        assertEquals(ActivityStatusImageDisplay.class.getName(), viewer.getComponent().getClassName());
        assertEquals(0, viewer.getIntExtra("position", -1));

        ActivityStatusImageDisplay display = Robolectric.buildActivity(ActivityStatusImageDisplay.class, viewer).setup().get();
        idle();
        display.findViewById(R.id.img_download).performClick();
        assertEquals(display.getString(R.string.saveimage), ShadowToast.getTextOfLatestToast());
        ContentValues saved = media.rows.get(0);
        assertEquals("Pictures/VidSky/Status Images", saved.getAsString("relative_path"));
        assertEquals("image/jpeg", saved.getAsString("mime_type"));
        assertEquals(0, (int) saved.getAsInteger("is_pending"));
        assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(new File(saved.getAsString("_data")).toPath()));
    }

    @Test
    public void theVideoViewerSavesTheVideoAndSharesIt() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ActivityStatusVideoDisplay.class).putExtra("position", 0);
        ActivityStatusVideoDisplay display = Robolectric.buildActivity(ActivityStatusVideoDisplay.class, open).setup().get();
        idle();
        display.findViewById(R.id.img_download).performClick();
        ContentValues saved = media.rows.get(0);
        assertEquals("Movies/VidSky/Status Videos", saved.getAsString("relative_path"));
        assertEquals(video.length(), new File(saved.getAsString("_data")).length());

        display.findViewById(R.id.img_share).performClick();
        Intent chooser = shadowOf(display).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(DpAndVideoStatusApp.savedUris.get(0), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // Back: the first-run help closes first, then the screen
        display.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertEquals(View.VISIBLE, display.findViewById(R.id.lner_share).getVisibility());
        display.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(true, display.isFinishing());
    }
}
