/*
 * Inflates each layout in LAYOUTS through a ContextThemeWrapper over the app theme, and fails with
 * the entry name of the first one that gives null. Fresco is started before each test with
 * JVM-only settings and shut down after it, because layouts holding its drawee views need an
 * initialized pipeline.
 */
package com.dp.status.video;

import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.sky.editor.dpvideo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Every layout of the core, video and audio screens inflates with the app theme. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsATest {
    /**
     * Adding a layout here is enough to cover it; its resource entry name becomes the assertion
     * message.
     */
    private static final int[] LAYOUTS = {
            R.layout.splash, R.layout.upload_activity, R.layout.login_fragment, R.layout.profilefragment,
            R.layout.report_dialog, R.layout.activity_in_app_browser, R.layout.in_apppurchaseactivity,
            R.layout.list_item_purchase, R.layout.purchase_item, R.layout.purchase_info, R.layout.block_list_fragment,
            R.layout.follow_list_item, R.layout.loadingprogress, R.layout.policylayout, R.layout.activity_setting,
            R.layout.getvideothumb, R.layout.firebase_player_activity, R.layout.activity_video_making, R.layout.nativeads,
            R.layout.row_layout_image_list, R.layout.createvideoplay, R.layout.download_player_viewpager,
            R.layout.download_player_video, R.layout.player_activity, R.layout.videoplayer_activity,
            R.layout.reward_intertitial_dialog, R.layout.report_video, R.layout.audio_cut_diloag,
            R.layout.song_list_fragment, R.layout.music_list_fragment, R.layout.audio_list_item,
            R.layout.extract_soud_activity};

    @Before
    public void setUp() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Buffer memory with native code disabled keeps Fresco's pipeline on the JVM; without
        // Fresco.initialize, its drawee views cannot be inflated.
        Fresco.initialize(ctx, ImagePipelineConfig.newBuilder(ctx).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true).build(), null, false);
    }

    @After
    public void tearDown() {
        Fresco.shutDown();
    }

    @Test
    public void everyLayoutInflates() {
        Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        for (int layout : LAYOUTS) {
            // Inflated against a throwaway parent without attaching, so the root gets layout
            // params from the parent and nothing builds up across layouts.
            View view = LayoutInflater.from(ctx).inflate(layout, new FrameLayout(ctx), false);
            assertNotNull(ctx.getResources().getResourceEntryName(layout), view);
        }
    }
}
