package com.dp.status.video.gallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dp.status.video.AppUtils;
import com.dp.status.video.DpAndVideoStatusApp;
import com.dp.status.video.gallery.ui.MatisseActivity;
import com.dp.status.video.statusvideoimage.FakeMediaStore;
import com.sky.editor.dpvideo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import app.videogallery.VideoGalleryFragment;

/** The gallery picker over the media store, and the album of saved videos. */
@RunWith(RobolectricTestRunner.class)
public class GalleryJobsTest {
    private FakeMediaStore media;
    private FragmentActivity host;

    @Before
    public void mediaStore() {
        DpAndVideoStatusApp.adsDisabled = true;
        media = FakeMediaStore.install();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private File file(String name) throws Exception {
        File f = new File(host.getCacheDir(), name);
        Files.write(f.toPath(), ("bytes of " + name).getBytes());
        return f;
    }

    static RecyclerView laidOut(View view) {
        RecyclerView list = (RecyclerView) view;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void thePickerListsTheImagesAndReturnsThePick() throws Exception {
        File photo = file("photo.jpg");
        Uri photoUri = media.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo, "image/jpeg", "Camera", 0);
        media.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file("shot.png"), "image/png", "Screenshots", 0);
        media.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file("clip.mp4"), "video/mp4", "Camera", 2000);

        AppUtils.showImagePicker(host, 1, 23);
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(23, pick.requestCode);
        MatisseActivity picker = Robolectric.buildActivity(MatisseActivity.class, pick.intent).setup().get();
        StatusIdle.idle();
        assertEquals("All", ((TextView) picker.findViewById(R.id.selected_album)).getText().toString());
        assertEquals(false, picker.findViewById(R.id.ll_btnDone).isEnabled());
        Fragment grid = picker.getSupportFragmentManager().findFragmentById(R.id.container);
        RecyclerView cells = laidOut(grid.getView());
        // Images only
        assertEquals(2, cells.getAdapter().getItemCount());
        cells.getChildAt(0).findViewById(R.id.media_thumbnail).performClick();
        // One may be picked: a second pick is refused
        cells.getChildAt(1).findViewById(R.id.media_thumbnail).performClick();
        assertEquals("Limit 1 images", ShadowToast.getTextOfLatestToast());
        StatusIdle.idle();
        assertEquals(1, ((RecyclerView) picker.findViewById(R.id.rv_image_list)).getAdapter().getItemCount());
        assertEquals(true, picker.findViewById(R.id.ll_btnDone).isEnabled());

        picker.findViewById(R.id.ll_btnDone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(photoUri, r3.a_2.g(result).get(0));
        assertEquals(photo.getAbsolutePath(), r3.a_2.f(result).get(0));
        assertEquals(1, r3.a_2.f(result).size());
    }

    @Test
    public void theAlbumListsTheSavedVideosAndDeletesOne() throws Exception {
        media.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file("a.mp4"), "video/mp4", "VidSky", 2000);
        media.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file("b.mp4"), "video/mp4", "Camera", 2000);
        VideoGalleryFragment album = new VideoGalleryFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, album).commitNow();
        RecyclerView videos = laidOut(album.getView().findViewById(R.id.mRecycleview));
        assertEquals(1, videos.getAdapter().getItemCount());

        videos.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StatusIdle.idle();
        assertEquals(1, media.rows.size());
        assertEquals(0, videos.getAdapter().getItemCount());
        album.loadVideos();
        assertEquals(View.VISIBLE, album.getView().findViewById(R.id.constraint_error).getVisibility());
        assertEquals(host.getString(R.string.albumisempty), ((TextView) album.getView().findViewById(R.id.txtfragment)).getText().toString());
    }

    static class StatusIdle {
        static void idle() {
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }
}
