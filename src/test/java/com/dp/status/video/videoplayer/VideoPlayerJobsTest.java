/*
 * Covers the feed player page and the downloaded-video pager against the server
 * TemplateVideoJobTest starts, reusing its await helper. Helpers fetch videos through the app's
 * encrypted postVideos call, log in by storing a bearer token and user id in prefs, and find a
 * pager page's view by its "f" plus position tag. Server-side effects such as the view count and
 * privacy are checked by fetching the feed again after UI actions. @Before and @After reset the
 * download folder, sessionCount and the no-fill flag on InterstitialAd so tests stay independent.
 */
package com.dp.status.video.videoplayer;

import static com.dp.status.video.videomaker.TemplateVideoJobTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.dp.status.video.AppStart;
import com.dp.status.video.AppUtils;
import com.dp.status.video.DpAndVideoStatusApp;
import com.dp.status.video.model.VideoDownlodModel;
import com.dp.status.video.model.VideoModel;
import com.dp.status.video.requestmodel.LoginRequest;
import com.dp.status.video.requestmodel.VideoRequest;
import com.dp.status.video.videomaker.TemplateVideoJobTest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.gson.reflect.TypeToken;
import com.sky.editor.dpvideo.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import ads.InterstitialAdLoader;
import billing.SubscriptionPrefs;
import prefs.PrefsHelper;
import video.player.VideoPlayerFragment;

/** The video feed page (views, likes, download, own-video menu) and the downloaded-video pager. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerJobsTest {
    @BeforeClass
    public static void startServer() {
        // Shares the single server with the template tests instead of starting another.
        TemplateVideoJobTest.startServer();
    }

    @Before
    public void folders() {
        DpAndVideoStatusApp app = (DpAndVideoStatusApp) RuntimeEnvironment.getApplication();
        // Downloads land in this folder, which the page reads from the application.
        app.setDownloadFolderPath(AppUtils.getFolderPath(app, AppUtils.dvideoFolder));
        DpAndVideoStatusApp.sessionCount = 0;
    }

    @After
    public void adsFillAgain() {
        // One test sets noFillForTest; clearing it after each test lets later ad loads fill again.
        InterstitialAd.noFillForTest = false;
    }

    /**
     * Like find, but fails the test when the id is not in the feed.
     */
    private static VideoModel video(String id) throws Exception {
        VideoModel v = find(id);
        if (v == null) throw new AssertionError("no video " + id);
        return v;
    }

    /**
     * Same request as the template lookup: allType, page 1, limit 50, encrypted, with the reply's
     * "data" decrypted into VideoModels. Returns null for an absent id, which the privacy test
     * uses to see that a video left the public feed.
     */
    private static VideoModel find(String id) throws Exception {
        VideoRequest request = new VideoRequest();
        request.setType(AppUtils.allType);
        request.setLimit(50);
        request.setPage(1);
        String body = DpAndVideoStatusApp.appService.postVideos("", AppUtils.encryptPayload(AppUtils.getGson().toJson(request))).execute().body();
        List<VideoModel> all = AppUtils.getGson().fromJson(AppUtils.decryptWithKeyOne(new JSONObject(body).getString("data")),
                new TypeToken<List<VideoModel>>() {
                }.getType());
        for (VideoModel v : all) if (v.get_id().equals(id)) return v;
        return null;
    }

    /**
     * Logs in as the given provider id and stores "Bearer " plus the token under tokenKey and the
     * user's _id under idKey, so activities built afterwards run as that user.
     */
    private static void logIn(String providerId) throws Exception {
        LoginRequest request = new LoginRequest();
        request.setId(providerId);
        String body = DpAndVideoStatusApp.appService.login(AppUtils.encryptPayload(AppUtils.getGson().toJson(request))).execute().body();
        JSONObject user = new JSONObject(AppUtils.decryptWithKeyOne(new JSONObject(body).getString("data")));
        PrefsHelper.putString(RuntimeEnvironment.getApplication(), AppUtils.tokenKey, "Bearer " + user.getString("token"));
        PrefsHelper.putString(RuntimeEnvironment.getApplication(), AppUtils.idKey, user.getString("_id"));
    }

    /**
     * Null while the page's fragment or its view does not exist yet.
     */
    private static View page(VideoPlayViewPagerActivity activity, int position) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("f" + position);
        return f == null ? null : f.getView();
    }

    @Test
    public void theFeedPageCountsTheViewLikesAndDownloads() throws Exception {
        AppStart.host();
        // Read before the page opens, so opening it must add exactly one view.
        int views = video("v05").getViews();
        logIn("seed-google-2");
        // Fetched again after login, so the model comes from the feed as the logged-in user sees
        // it.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VideoPlayViewPagerActivity.class).putExtra("videodatalist", video("v05"));
        VideoPlayViewPagerActivity activity = Robolectric.buildActivity(VideoPlayViewPagerActivity.class, open).setup().get();
        ViewPager2 pager = activity.findViewById(R.id.verticalviewpager);
        await("related videos", () -> pager.getAdapter().getItemCount() > 1);
        // Re-reads the count from the server each poll; checked exceptions are rethrown unchecked
        // because BooleanSupplier cannot throw them.
        await("the view count", () -> {
            try {
                return video("v05").getViews() == views + 1;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        View page = page(activity, 0);
        page.findViewById(R.id.img_like).performClick();
        // The like shows once the count text reads "1".
        await("the like", () -> "1".equals(((TextView) page.findViewById(R.id.txt_like_count)).getText().toString()));

        page.findViewById(R.id.img_download).performClick();
        await("the download", () -> activity.getString(R.string.download_complete).equals(ShadowToast.getTextOfLatestToast()));
        // One successful download raises sessionCount by one.
        assertEquals(1, DpAndVideoStatusApp.sessionCount);
        // Swiping is enabled again once the download ends.
        assertTrue(pager.isUserInputEnabled());
        assertEquals(View.GONE, page.findViewById(R.id.downloadProgress).getVisibility());
        // It lands in Movies with the server's bytes; the icon turns to share, and sharing carries it
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "v05.mp4");
        // The id is v05 but the saved bytes are those of the server's v3.mp4 file, which is the
        // media this video points to.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/media/v3.mp4").toPath()), Files.readAllBytes(saved.toPath()));
        ImageView icon = page.findViewById(R.id.img_download);
        // getCreatedFromResId shows which drawable resource the icon now displays.
        assertEquals(R.drawable.ic_video_share_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        icon.performClick();
        // The started activity is a chooser; its EXTRA_INTENT holds the send intent with the file.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(AppUtils.getFileUri(activity, saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void onAnOwnVideoTheMenuOffersPrivacyInsteadOfReport() throws Exception {
        // The logged-in user must own v01 for the privacy item to show, as the assertions below
        // check.
        logIn("seed-google-1");
        VideoModel own = video("v01");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VideoPlayViewPagerActivity.class).putExtra("videodatalist", own);
        VideoPlayViewPagerActivity activity = Robolectric.buildActivity(VideoPlayViewPagerActivity.class, open).setup().get();
        // Runs posted work so the toolbar menu is built before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Menu menu = ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_private_public).isVisible());
        assertFalse(menu.findItem(R.id.action_report).isVisible());
        // Called directly, as a tap on the menu item would.
        activity.onOptionsItemSelected(menu.findItem(R.id.action_private_public));
        // The title flips to set_as_public once the change has gone through.
        await("the change", () -> activity.getString(R.string.set_as_public).equals(menu.findItem(R.id.action_private_public).getTitle().toString()));
        // A private video leaves the public feed
        assertEquals(null, find("v01"));
    }

    /**
     * Builds n download entries, each a copy of the server's v1.mp4 in the cache named d0.mp4,
     * d1.mp4 and so on, with its file URI as DATA and the file name as title.
     */
    private static List<VideoDownlodModel> downloads(int n) throws Exception {
        List<VideoDownlodModel> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "d" + i + ".mp4");
            Files.copy(new File("stubs/server/media/v1.mp4").toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
            VideoDownlodModel m = new VideoDownlodModel();
            m.setDATA(Uri.fromFile(f));
            m.setTitle(f.getName());
            list.add(m);
        }
        return list;
    }

    @Test
    public void theDownloadedPagerOpensAtThePickedVideoPastTheAdPages() throws Exception {
        // The pager reads this static list, so it is filled before the activity is built.
        DpAndVideoStatusApp.downloadedVideos = downloads(6);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DownloadedVideoPlayViewPager.class).putExtra("position", 4);
        DownloadedVideoPlayViewPager activity = Robolectric.buildActivity(DownloadedVideoPlayViewPager.class, open).setup().get();
        ViewPager2 pager = activity.findViewById(R.id.verticalviewpager);
        // native_count_page is 4: v0 v1 v2 v3 AD v4 v5
        assertEquals(7, pager.getAdapter().getItemCount());
        // Position 4 becomes adapter position 5 because one ad page sits before it.
        assertEquals(5, pager.getCurrentItem());
        await("the page", () -> activity.getSupportFragmentManager().findFragmentByTag("f5") != null);
        Fragment shown = activity.getSupportFragmentManager().findFragmentByTag("f5");
        assertTrue(shown instanceof VideoPlayerFragment);
        shown.getView().findViewById(R.id.img_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share carries the URI of entry 4, the one picked.
        assertEquals(DpAndVideoStatusApp.downloadedVideos.get(4).getDATA(), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Back leaves, also when no interstitial loads
        InterstitialAdLoader.getInstance().showAd(activity, () -> {
        }, false, false);
        // Set after showAd so the back press meets an ad that does not fill; back must still
        // finish the screen.
        InterstitialAd.noFillForTest = true;
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withAdsOffTheDownloadedPagerHasOnlyTheVideos() throws Exception {
        // A subscriber: the purchase the billing flow stores, read as at the app's start
        SubscriptionPrefs.writeString(RuntimeEnvironment.getApplication(), "yearly_vs", "{\"sku\":\"yearly_vs\",\"purchaseState\":1}");
        // Reads the stored purchase as the app's start does, turning ads off.
        AppUtils.refreshSubscriptionStatus(RuntimeEnvironment.getApplication());
        DpAndVideoStatusApp.downloadedVideos = downloads(6);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DownloadedVideoPlayViewPager.class).putExtra("position", 4);
        DownloadedVideoPlayViewPager activity = Robolectric.buildActivity(DownloadedVideoPlayViewPager.class, open).setup().get();
        ViewPager2 pager = activity.findViewById(R.id.verticalviewpager);
        // With no ad pages, 6 videos make 6 pages and position 4 stays 4.
        assertEquals(6, pager.getAdapter().getItemCount());
        assertEquals(4, pager.getCurrentItem());
    }
}
