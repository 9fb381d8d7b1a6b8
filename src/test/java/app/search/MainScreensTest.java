/*
 * Drives MainActivity and its screens under Robolectric against a local HTTP server that
 * JobTestSupport starts once for the class. The tests wait on views with await and settle instead
 * of fixed delays. Failures are made by pointing DpAndVideoStatusApp.appService, a static shared
 * by every screen, at a port that was just freed, then restoring the saved live service to show
 * recovery. The interstitial no-fill flag is also static, so it is reset after each test. Private
 * helpers tap the first video row, read tab labels and pick spinner items the way a user would.
 */
package app.search;

import static com.dp.status.video.JobTestSupport.*;
import com.dp.status.video.JobTestSupport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.dp.status.video.AppUtils;
import com.dp.status.video.DpAndVideoStatusApp;
import com.dp.status.video.MainActivity;
import com.dp.status.video.UploadVideoActivity;
import com.dp.status.video.requestmodel.LoginRequest;
import com.dp.status.video.requestmodel.MyVideoModel;
import com.dp.status.video.videomaker.ThemeVideoPlayViewPagerActivity;
import com.dp.status.video.videoplayer.VideoPlayViewPagerActivity;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.sky.editor.dpvideo.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import ads.InterstitialAdLoader;
import ads.NativeAdLoader;
import api.ApiClient;
import api.ApiService;
import prefs.PrefsHelper;
import prefs.DevicePrefs;

// The main screen's tabs, search, profile and posting, started as the app starts them, against the stand-in server
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {
    @BeforeClass
    public static void startServer() {
        // One server answers every test in the class, so data a test adds, such as a posted video
        // or added templates, stays there for later tests.
        JobTestSupport.startServer();
    }

    @Before
    public void pointAtServer() {
        // Runs before every test. The tests that swap appService to a dead port also put the live
        // service back themselves.
        JobTestSupport.pointAtServer();
    }

    @After
    public void adsFillAgain() {
        // noFill sets this static flag, and without this reset it would carry over into the next
        // test in the same process.
        InterstitialAd.noFillForTest = false;
    }

    /** Interstitial loads fail from here on; an ad held from an earlier load is used up first. */
    private static void noFill(Activity activity) {
        InterstitialAdLoader.getInstance().showAd(activity, () -> {
        }, false, false);
        InterstitialAd.noFillForTest = true;
    }

    /** Taps the thumbnail of the first video row a list shows; returns the activity that opens. */
    private static String tapFirstVideo(Activity activity, RecyclerView list) throws Exception {
        // The list is laid out first, because a RecyclerView that was never measured has no child
        // views to search.
        layout(list);
        int row = 0;
        while (list.getChildAt(row).findViewById(R.id.thumb_view) == null) row++;
        list.getChildAt(row).findViewById(R.id.thumb_view).performClick();
        settle();
        // Robolectric records started activities instead of running them, so the result of the tap
        // is read from the shadow as a class name.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeTabShowsServerCategoriesAndFirstCategoryVideos() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The category tabs fill in after the server replies, so the test waits for all four
        // before reading their labels.
        TabLayout tabs = fragment(main, HomeFragment.class).requireView().findViewById(R.id.tab_category);
        await(() -> tabs.getTabCount() == 4);
        assertEquals(Arrays.asList("Trending", "Love", "Festival", "Friendship"), tabLabels(tabs));

        RecyclerView list = fragment(main, VideoListFragment.class).requireView().findViewById(R.id.mRecycleviewVideoList);
        await(() -> list.getAdapter() != null);
        // "Trending" is the all-videos category: most viewed first
        assertEquals(" 120", texts(list, R.id.txtviews).get(0));
        // The home reply is also kept in device prefs under HOMEPAGEDATA. The cached-home test
        // below builds that same entry by hand.
        assertTrue(DevicePrefs.getString(main, "HOMEPAGEDATA").contains("category"));

        // With no interstitial to show, a tapped video still opens the player
        noFill(main);
        assertEquals(VideoPlayViewPagerActivity.class.getName(), tapFirstVideo(main, list));
    }

    @Test
    public void homeAndTemplatesWithoutTheServerOfferARetryThatLoadsOnceItAnswers() throws Exception {
        // The live service is saved so that it can be restored halfway through to show the retries
        // working.
        ApiService live = DpAndVideoStatusApp.appService;
        int closedPort;
        // Binding port 0 gets a free port from the system. Closing the socket right away leaves
        // nothing listening there, so every request to that port fails to connect.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The new service keeps the app's client settings and changes only the base URL. Because
        // appService is static, every screen that is built next uses it.
        DpAndVideoStatusApp.appService = ApiClient.getClient().newBuilder().baseUrl("http://127.0.0.1:" + closedPort + "/").build().create(ApiService.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = fragment(main, HomeFragment.class).requireView();
        // Both tabs show the same error panel and the internet message when their first request
        // fails.
        await(() -> home.findViewById(R.id.constraint_error).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.internetmesage), ((TextView) home.findViewById(R.id.txtfragment)).getText().toString());
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.nav_template);
        View templates = fragment(main, TemplateCategoryFragment.class).requireView();
        await(() -> templates.findViewById(R.id.constraint_error).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.internetmesage), ((TextView) templates.findViewById(R.id.txtfragment)).getText().toString());

        // Only the retries below send new requests, so the tabs filling in proves that each retry
        // asks again rather than keeping the failed result.
        DpAndVideoStatusApp.appService = live;
        templates.findViewById(R.id.buttonretry).performClick();
        TabLayout templateTabs = templates.findViewById(R.id.template_tab_category);
        // Templates are retried first and home second, which shows that each tab's retry button
        // works on its own.
        await(() -> templateTabs.getTabCount() == 3);
        home.findViewById(R.id.buttonretry).performClick();
        TabLayout tabs = home.findViewById(R.id.tab_category);
        await(() -> tabs.getTabCount() == 4);
        // A successful retry also hides the error panel.
        assertEquals(View.GONE, home.findViewById(R.id.constraint_error).getVisibility());
    }

    @Test
    public void aPageThatFailedIsAskedForAgainAfterAPullToRefresh() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        VideoListFragment trending = fragment(main, VideoListFragment.class);
        RecyclerView list = trending.requireView().findViewById(R.id.mRecycleviewVideoList);
        // The first page must be showing before the service is broken, so that only the request
        // for the next page fails.
        await(() -> list.getAdapter() != null);
        ApiService live = DpAndVideoStatusApp.appService;
        int closedPort;
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        DpAndVideoStatusApp.appService = ApiClient.getClient().newBuilder().baseUrl("http://127.0.0.1:" + closedPort + "/").build().create(ApiService.class);
        layout(list); // the whole first page shows: the second is asked for, and fails
        await(() -> trending.requireView().findViewById(R.id.constraint_error).getVisibility() == View.VISIBLE);

        DpAndVideoStatusApp.appService = live;
        // The refresh listener is taken from SwipeRefreshLayout's private mListener field by
        // reflection and called directly, which is what a finished pull gesture does.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(trending.requireView().findViewById(R.id.swipeRefreshLayout))).onRefresh();
        // The first page (10 videos) again, then the next as the list shows its end
        await(() -> texts(list, R.id.txtviews).size() > 10);
    }

    @Test
    public void homeAndTemplateListsAskAgainForANextPageThatFailedOrCouldNotBeRead() throws Exception {
        // Logs in so that the added templates belong to a known account. Their owner id is read
        // from the prefs key AppUtils.idKey after login.
        login("template-maker");
        // Twelve templates are added so that the template list has a next page to ask for, which
        // the shared check needs.
        JobTestSupport.addItems("templates", PrefsHelper.getString(DpAndVideoStatusApp.getAppContext(), AppUtils.idKey), 12);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View trending = fragment(main, VideoListFragment.class).requireView();
        RecyclerView videos = trending.findViewById(R.id.mRecycleviewVideoList);
        await(() -> videos.getAdapter() != null);
        // The same check runs on each screen's view and its list, here for videos and below for
        // templates.
        pagesOnAfterAFailedAndAnUnreadablePage(trending, videos);

        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.nav_template);
        TabLayout tabs = fragment(main, TemplateCategoryFragment.class).requireView().findViewById(R.id.template_tab_category);
        // The template tabs load only once that tab is selected, so the wait follows the switch.
        await(() -> tabs.getTabCount() == 3);
        View all = fragment(main, TemplateListFragment.class).requireView();
        RecyclerView templates = all.findViewById(R.id.rvRecycler);
        await(() -> templates.getAdapter() != null);
        pagesOnAfterAFailedAndAnUnreadablePage(all, templates);
    }

    @Test
    public void choosingOnlyAHiddenLanguageLeavesTheTrendingTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = fragment(main, HomeFragment.class).requireView();
        TabLayout tabs = home.findViewById(R.id.tab_category);
        await(() -> tabs.getTabCount() == 4);
        // With no language chosen yet, the language grid opens by itself
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The grid is looked up through the dialog, not the activity, because the dialog has its
        // own window.
        RecyclerView grid = dialog.findViewById(R.id.recyclerview_languagelist);
        layout(grid);
        // The label's position in the shown texts is used as a child index, so the grid must be
        // laid out first and every row must be a laid-out child.
        int tamil = texts(grid, R.id.txtcatname).indexOf("Tamil");
        grid.getChildAt(tamil).findViewById(R.id.card_view).performClick();
        // The choice is only applied when Done is pressed; settle then lets the tabs rebuild.
        dialog.findViewById(R.id.bt_done_language).performClick();
        settle();

        // With only that language chosen, the tabs shrink to Trending alone. With one tab the
        // strip is hidden and img_pro is shown instead.
        assertEquals(Arrays.asList("Trending"), tabLabels(tabs));
        assertEquals(View.GONE, tabs.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.img_pro).getVisibility());
        // The choice is stored in device prefs as a JSON array of language ids.
        assertEquals("[\"l4\"]", DevicePrefs.getString(main, "SELECTEDLANGUAGE"));
    }

    @Test
    public void aCachedHomeFromTodayIsShownWithoutAsking() throws Exception {
        // The cached reply holds category and language as encrypted payloads, the same form the
        // app reads from the server.
        JSONObject cached = new JSONObject().put("statusCode", 200).put("message", "ok")
                .put("category", AppUtils.encryptPayload("[{\"_id\":\"k1\",\"name\":\"Cached\",\"type\":\"NORMAL\"}]"))
                .put("language", AppUtils.encryptPayload("[]"));
        DevicePrefs.putString(DpAndVideoStatusApp.getAppContext(), "HOMEPAGEDATA", cached.toString());
        // Today's date makes the cache count as fresh. The single "Cached" tab then proves the
        // tabs came from the cache and not from a request.
        DevicePrefs.putString(DpAndVideoStatusApp.getAppContext(), "HOMEPAGEDATE", AppUtils.currentDateString());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertEquals(Arrays.asList("Cached"), tabLabels(fragment(main, HomeFragment.class).requireView().findViewById(R.id.tab_category)));
    }

    @Test
    public void templateTabListsTemplateCategoriesAndTemplates() throws Exception {
        // The controller is kept so that this same activity can be recreated later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.nav_template);
        TabLayout tabs = fragment(main, TemplateCategoryFragment.class).requireView().findViewById(R.id.template_tab_category);
        await(() -> tabs.getTabCount() == 3);
        assertEquals(Arrays.asList("All", "Birthday", "Greetings"), tabLabels(tabs));

        RecyclerView list = fragment(main, TemplateListFragment.class).requireView().findViewById(R.id.rvRecycler);
        await(() -> list.getAdapter() != null);
        // The first template's view count is shown with a leading space, the same format as video
        // rows.
        assertEquals(" 80", texts(list, R.id.txtviews).get(0));

        // Recreated (rotation), it keeps one of each tab opened and shows the one that was showing
        main = controller.recreate().get();
        assertEquals(R.id.nav_template, ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).getSelectedItemId());
        List<String> shown = new ArrayList<>();
        // Only the three bottom-tab fragments are counted, and child pages are left out. The
        // profile fragment is not expected because the profile tab was never opened.
        for (Fragment tab : main.getSupportFragmentManager().getFragments())
            if (tab instanceof HomeFragment || tab instanceof TemplateCategoryFragment || tab instanceof MyProfileFragment)
                shown.add(tab.getClass().getSimpleName() + (tab.isHidden() ? " hidden" : ""));
        assertEquals(Arrays.asList("HomeFragment hidden", "TemplateCategoryFragment"), shown);
    }

    @Test
    public void searchShowsVideoTemplateAndUserTabs() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The search bar opens from the home tab's search icon.
        fragment(main, HomeFragment.class).requireView().findViewById(R.id.img_search).performClick();
        ((EditText) main.findViewById(R.id.et_search)).setText("festival");
        main.findViewById(R.id.iv_search_go).performClick();
        // settle lets the search request and the fragment transaction run before the results are
        // looked up.
        settle();

        View results = fragment(main, SearchTabsFragment.class).requireView();
        TabLayout tabs = results.findViewById(R.id.tab_search);
        await(() -> tabs.getTabCount() == 3);
        assertEquals("festival", ((TextView) results.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(Arrays.asList("Videos", "Templates", "Users"), tabLabels(tabs));
        RecyclerView videos = fragment(main, SearchFragment.class).requireView().findViewById(R.id.search_recyclerview);
        await(() -> videos.getAdapter() != null);
        // The server has three videos that match "festival".
        assertEquals(3, videos.getAdapter().getItemCount());

        // With no interstitial to show, a tapped video or template still opens its player
        noFill(main);
        assertEquals(VideoPlayViewPagerActivity.class.getName(), tapFirstVideo(main, videos));
        ((ViewPager2) results.findViewById(R.id.searchViewpager)).setCurrentItem(1, false);
        settle();
        RecyclerView templates = fragment(main, TemplateResultsFragment.class).requireView().findViewById(R.id.search_recyclerview);
        assertEquals(ThemeVideoPlayViewPagerActivity.class.getName(), tapFirstVideo(main, templates));

        // Back takes the results away, their pages with them
        results.findViewById(R.id.img_back).performClick();
        settle();
        // Back pops the results entry, which leaves the back stack empty.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        // The page fragments must be removed too, not just hidden; the assert message names any
        // fragment that stayed.
        for (Fragment page : main.getSupportFragmentManager().getFragments())
            assertFalse(page.getClass().getSimpleName(), page instanceof SearchFragment || page instanceof TemplateResultsFragment || page instanceof UserSearchFragment);
    }

    @Test
    public void searchResultsAndTheirTitleStayAfterRecreation() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.setSearchCategory(0);
        ((EditText) main.findViewById(R.id.et_search)).setText("shah");
        main.findViewById(R.id.iv_search_go).performClick();
        settle();
        TabLayout tabs = fragment(main, SearchTabsFragment.class).requireView().findViewById(R.id.tab_search);
        await(() -> tabs.getTabCount() == 3);
        // Selecting the Users tab creates its fragment before recreation, so the same page is
        // expected back afterwards with its results.
        tabs.getTabAt(2).select();
        settle();

        // Recreation rebuilds every fragment, so the title and the user list must come back with
        // the new activity.
        main = controller.recreate().get();
        settle();
        assertEquals("shah", ((TextView) fragment(main, SearchTabsFragment.class).requireView().findViewById(R.id.txt_title)).getText().toString());
        RecyclerView users = fragment(main, UserSearchFragment.class).requireView().findViewById(R.id.search_recyclerview);
        await(() -> users.getAdapter() != null);
        assertEquals(Arrays.asList("Meera Shah"), texts(users, R.id.txt_user_name));
    }

    @Test
    public void templateSearchListsMatchingTemplates() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Index 1 leads to a single TemplateSearchFragment rather than the tabbed results.
        main.setSearchCategory(1);
        ((EditText) main.findViewById(R.id.et_search)).setText("birthday");
        main.findViewById(R.id.iv_search_go).performClick();
        settle();
        RecyclerView list = fragment(main, TemplateSearchFragment.class).requireView().findViewById(R.id.search_recyclerview);
        await(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());

        // Recreated (rotation), it searches the same keyword again
        main = controller.recreate().get();
        View results = fragment(main, TemplateSearchFragment.class).requireView();
        assertEquals("birthday", ((TextView) results.findViewById(R.id.txt_title)).getText().toString());
        // A count of two again, read from the recreated fragment, shows that the keyword carried
        // over.
        RecyclerView again = results.findViewById(R.id.search_recyclerview);
        await(() -> again.getAdapter() != null);
        assertEquals(2, again.getAdapter().getItemCount());
    }

    @Test
    public void profileTabAsksToLogInUntilLoggedIn() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.nav_me);
        settle();
        View me = fragment(main, MyProfileFragment.class).requireView();
        // While logged out, the profile tab shows only the login panel.
        assertEquals(View.VISIBLE, me.findViewById(R.id.rl_login).getVisibility());

        // The profile fragment is already on screen when login stores the account, so
        // refreshMeFragment is what makes it load that account.
        login("seed-google-1");
        main.refreshMeFragment();
        TextView followers = me.findViewById(R.id.txt_follower);
        // The counts arrive from the server after the refresh, so the test waits on the follower
        // count before it reads the other fields.
        await(() -> followers.getText().toString().equals("2"));
        assertEquals("Asha Rao", ((TextView) me.findViewById(R.id.txt_username)).getText().toString());
        assertEquals("1", ((TextView) me.findViewById(R.id.txt_following)).getText().toString());
        assertEquals(View.VISIBLE, me.findViewById(R.id.rl_loginedview).getVisibility());
    }

    @Test
    public void aPostedVideoReachesTheServerAndTheUsersVideos() throws Exception {
        // The returned token is used at the end to ask the server directly for this user's videos.
        String token = login("seed-google-2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the first home request to finish and be cached before posting starts.
        await(() -> !DevicePrefs.getString(main, "HOMEPAGEDATA").isEmpty());
        File video = new File(main.getCacheDir(), "picked.mp4");
        // The video is copied into the app's cache dir so that a file Uri to it can be handed back
        // as the picker's result.
        Files.copy(new File("stubs/server/media/t1.mp4").toPath(), video.toPath(), StandardCopyOption.REPLACE_EXISTING);
        main.findViewById(R.id.fab_upload).performClick();
        // The upload button starts a picker for a result, and Robolectric lets the test answer it
        // with RESULT_OK and the file Uri.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        // The activity that the result starts is only recorded, so the test builds it by hand from
        // that intent.
        UploadVideoActivity upload = Robolectric.buildActivity(UploadVideoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        upload.findViewById(R.id.bt_post_video).performClick();
        settle();
        View sheet = fragment(upload, PostVideoFragment2.class).requireView();
        // The wait ends when the sheet's progress bar is gone, before any field is touched.
        await(() -> sheet.findViewById(R.id.progressBar).getVisibility() == View.GONE);

        sheet.findViewById(R.id.bt_post_video).performClick();
        // A post without a title is refused with a toast.
        assertEquals(main.getString(R.string.please_enter_title), ShadowToast.getTextOfLatestToast());
        ((EditText) sheet.findViewById(R.id.ed_title)).setText("Rangoli time");
        // Both spinners are set by visible name, so the test does not depend on where the server's
        // items fall in the list.
        choose(sheet.findViewById(R.id.category_spinner), "Festival");
        choose(sheet.findViewById(R.id.language_spinner), "Hindi");
        sheet.findViewById(R.id.bt_post_video).performClick();
        // A successful post finishes the upload activity.
        await(upload::isFinishing);
        assertEquals("Video uploaded successfully", ShadowToast.getTextOfLatestToast());

        // Asks for the first page, with a limit of 10, of user u2's videos. The new post coming
        // first is what the asserts below rely on.
        MyVideoModel mine = new MyVideoModel();
        mine.setUserId("u2");
        mine.setLimit(10);
        mine.setPage(1);
        // The request body is the model as JSON, encrypted. The reply's data field is decrypted
        // with decryptWithKeyOne back into a JSON array.
        JSONObject reply = new JSONObject(DpAndVideoStatusApp.appService.getUserVideos(token,
                AppUtils.encryptPayload(AppUtils.getGson().toJson(mine))).execute().body());
        JSONObject newest = new JSONArray(AppUtils.decryptWithKeyOne(reply.getString("data"))).getJSONObject(0);
        assertEquals("Rangoli time", newest.getString("title"));
        // c2 is the category id that Festival has on this server, so this shows the spinner choice
        // reached the saved post.
        assertEquals("c2", newest.getJSONObject("categoryId").getString("_id"));
    }

    @Test
    public void fullPageNativeAdsShowTheAdOrTheirPlaceholder() throws Exception {
        // A bare FragmentActivity hosts the ad pages, so nothing from MainActivity is involved.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NativeAd[] loaded = new NativeAd[1];
        // The ad arrives through the callback, and the one-element array lets the anonymous class
        // hand it out.
        NativeAdLoader.getInstance().loadAd(host, new NativeAdLoader.NativeAdCallback() {
            @Override
            public void onAdLoaded(NativeAd nativeAd) {
                loaded[0] = nativeAd;
            }
        }, false);
        await(() -> loaded[0] != null);
        // Each page keeps its own ad, whatever pages are made after it
        NativeAdFragment2 fullPage = NativeAdFragment2.newInstance(loaded[0]);
        NativeAdFragment emptyPage = NativeAdFragment.newInstance(null);
        NativeAdFragment adPage = NativeAdFragment.newInstance(loaded[0]);
        NativeAdFragment2.newInstance(null);
        // commitNow builds the view at once, so requireView works right after it.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fullPage).commitNow();
        View page = fullPage.requireView();
        assertEquals(loaded[0].getHeadline(), ((TextView) page.findViewById(R.id.ad_headline)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.txtplaceholder).getVisibility());

        // A page made with a null ad shows the placeholder instead.
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, emptyPage).commitNow();
        assertEquals(View.VISIBLE, emptyPage.requireView().findViewById(R.id.txtplaceholder).getVisibility());
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, adPage).commitNow();
        assertEquals(View.GONE, adPage.requireView().findViewById(R.id.txtplaceholder).getVisibility());
    }

    /**
     * Selects every index whose label equals name, so with duplicates the last one wins and with
     * no match nothing happens. The listener is also called directly, with a null view, so the
     * screen reacts at once.
     */
    private static void choose(Spinner spinner, String name) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (name.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                spinner.getOnItemSelectedListener().onItemSelected(spinner, null, i, i);
            }
        }
    }

    /**
     * Tabs that have a custom view keep their label in its txt_catName. Other tabs use their own
     * text, and String.valueOf turns a missing text into "null".
     */
    private static List<String> tabLabels(TabLayout tabs) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            labels.add(tab.getCustomView() != null
                    ? ((TextView) tab.getCustomView().findViewById(R.id.txt_catName)).getText().toString()
                    : String.valueOf(tab.getText()));
        }
        return labels;
    }
}
