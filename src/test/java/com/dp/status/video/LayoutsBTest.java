/*
 * Holds two checks. The first inflates every layout in LAYOUTS into a fresh FrameLayout under a
 * Material Components theme, asserts each one added a child, and then looks up one drawable by its
 * raw id. The second runs NestedScrollableHost in an activity with no pager, then measures a
 * RoundedRectangleImageView twice and reads its private clip path. Fresco is initialized inside
 * the inflating test only and shut down after each test.
 */
package com.dp.status.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dp.status.video.gallery.internal.ui.widget.RoundedRectangleImageView;
import com.dp.status.video.utils.NestedScrollableHost;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.sky.editor.dpvideo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Every layout of the search, follow, status, gallery, crop, audio and filter screens inflates. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsBTest {

    /**
     * Some layouts, such as audio_cut_diloag, are also listed in LayoutsATest; here they are
     * inflated under a different theme.
     */
    private static final int[] LAYOUTS = {
            R.layout.activity_matisse, R.layout.activity_video, R.layout.activity_videoname, R.layout.app_ads_item,
            R.layout.audio_cut_diloag, R.layout.audio_list_item, R.layout.clg_crop_layout, R.layout.crop_activity,
            R.layout.custom_bio_pickup, R.layout.custom_dialog_language, R.layout.custom_dialog_permission,
            R.layout.custom_male_female_dialog, R.layout.custom_spinner_item, R.layout.custom_username_pickup,
            R.layout.edit_profile_fragment, R.layout.effect_pager_item_offline, R.layout.effect_pager_item_online,
            R.layout.error_panel, R.layout.extract_soud_activity, R.layout.filter_fragment, R.layout.filter_sub_fragment,
            R.layout.follow_follower_frament, R.layout.follow_list_item, R.layout.follow_unfollow_fragment,
            R.layout.homefragment, R.layout.image_pic_item, R.layout.loadingprogress, R.layout.media_grid_content,
            R.layout.music_list_fragment, R.layout.my_simple_spinner_dropdown_item, R.layout.myfragment,
            R.layout.mygalleryfragment, R.layout.nativeviewpagerview, R.layout.nativeviewtemplate,
            R.layout.no_more_content, R.layout.postvideoview, R.layout.queraka_item, R.layout.row_layout_theme_video,
            R.layout.search_layout, R.layout.searchfragmentview, R.layout.simple_spinner_item,
            R.layout.singletemplatesearchfragment, R.layout.song_list_fragment, R.layout.status_image_player,
            R.layout.status_image_video_layout, R.layout.statusimagedisplay, R.layout.statusimagesview,
            R.layout.statusitem, R.layout.tab_item, R.layout.tab_item_video_list, R.layout.tablayoutdisplaystatus,
            R.layout.template_list_fragment, R.layout.templatefragment, R.layout.unifiednativeads_black,
            R.layout.unifiednativeads_full, R.layout.user_list_item, R.layout.user_list_video_fragment,
            R.layout.video_help_fragment, R.layout.video_list_fragment, R.layout.watchhistoryitem};

    @After
    public void tearDown() {
        Fresco.shutDown();
    }

    @Test
    public void everyLayoutInflates() {
        Context app = RuntimeEnvironment.getApplication();
        // Started inside this test rather than in a @Before, so only the inflating test
        // initializes Fresco.
        Fresco.initialize(app, ImagePipelineConfig.newBuilder(app).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true).build(), null, false);
        // The layouts are inflated under this theme rather than the app's.
        Context context = new ContextThemeWrapper(app, R.style.Theme_MaterialComponents_Light_NoActionBar);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int layout : LAYOUTS) {
            // attachToRoot also serves media_grid_content, a <merge> that MediaGrid inflates into itself
            FrameLayout parent = new FrameLayout(context);
            // Attaching returns the parent, so success is judged by the parent's child count
            // rather than by the returned view.
            inflater.inflate(layout, parent, true);
            assertTrue(context.getResources().getResourceEntryName(layout), parent.getChildCount() > 0);
        }
        // the filter screen shows its "original" tile by this number (res:///2131231433)
        assertNotNull(context.getDrawable(2131231433));
    }

    @Test
    public void theScrollHostDrawsOutsideAPagerAndTheGridImageClipsToItsLastSize() {
        // A plain, fully set-up Activity gives the host a real window to search up to.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With no ViewPager2 above it, the host's search ends at the window and the screen draws
        activity.setContentView(new NestedScrollableHost(activity, null));
        // Running the main looper lets layout and drawing happen; the check is that nothing
        // throws.
        shadowOf(Looper.getMainLooper()).idle();
        // Measured again, smaller: the rounded clip is the new size only
        RoundedRectangleImageView image = new RoundedRectangleImageView(activity, null);
        image.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        image.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        RectF clip = new RectF();
        ((Path) ReflectionHelpers.getField(image, "clipPath")).computeBounds(clip, true);
        // Bounds of 0,0,100,100 after the second measure show that nothing of the 200x200 pass
        // remains in the path.
        assertEquals(new RectF(0, 0, 100, 100), clip);
    }
}
