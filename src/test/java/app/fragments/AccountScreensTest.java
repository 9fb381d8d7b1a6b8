/*
 * Runs the app's account screens end to end under Robolectric: each test builds a real activity
 * from the intent the app itself would use, clicks its views, and checks the UI, saved
 * preferences, toasts and started intents, while network calls go to the server that
 * JobTestSupport starts. Some state outlives a single screen: PrefsHelper and DevicePrefs hold the
 * session, and DpAndVideoStatusApp.appService, AppUtils.currentDownload and
 * InterstitialAd.noFillForTest are static fields that tests assign directly. Asynchronous work is
 * waited out with await and settle. The login helper signs in by the given key and returns the
 * token that later API calls receive as their first argument.
 */
package app.fragments;

import static com.dp.status.video.JobTestSupport.*;
import com.dp.status.video.JobTestSupport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dp.status.video.AppUtils;
import com.dp.status.video.DpAndVideoStatusApp;
import com.dp.status.video.MainActivity;
import com.dp.status.video.UploadVideoActivity;
import com.dp.status.video.browser.InAppBrowserActivity;
import com.dp.status.video.login.LoginFragment;
import com.dp.status.video.model.UserModel;
import com.dp.status.video.model.VideoDownlodModel;
import com.dp.status.video.profile.ProfileActivity;
import com.dp.status.video.requestmodel.LoginRequest;
import com.dp.status.video.requestmodel.VideoStatusModel;
import com.google.android.gms.ads.interstitial.InterstitialAd;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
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
import api.ApiClient;
import api.ApiService;
import app.search.PostVideoFragment2;
import prefs.PrefsHelper;
import prefs.DevicePrefs;

// Login, another user's profile, settings (notifications, block list, logout), policy pages, the browser and the
// upload screen, started as the app starts them, against the stand-in server
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    @BeforeClass
    public static void startServer() {
        // Called once before any test runs, so every test in the class talks to the same server.
        JobTestSupport.startServer();
    }

    @Before
    public void pointAtServer() {
        // Runs before every test, unlike startServer, which runs once per class.
        JobTestSupport.pointAtServer();
    }

    @Test
    public void googleSignInLogsInAtTheServerAndALaterVisitContinuesAsThatAccount() throws Exception {
        LoginFragment login = Robolectric.buildActivity(LoginFragment.class, new Intent(app(), LoginFragment.class)).setup().get();
        // INVISIBLE means no saved account was found at the start of this test.
        assertEquals(View.INVISIBLE, login.findViewById(R.id.ll_already_login).getVisibility());
        login.findViewById(R.id.rl_login_google).performClick();
        // The sign-in flow is started for a result, and the test answers it with RESULT_OK and an
        // empty intent as if the account picker had succeeded.
        Intent google = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(google, Activity.RESULT_OK, new Intent());
        // The screen finishes only after the server has replied, so the preference checks below
        // need this wait.
        await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The saved token already carries the Bearer prefix, while the account type goes to
        // DevicePrefs rather than PrefsHelper.
        assertTrue(PrefsHelper.getString(app(), AppUtils.tokenKey).startsWith("Bearer "));
        assertEquals("Test User", PrefsHelper.getString(app(), AppUtils.nameKey));
        assertEquals("GOOGLE", DevicePrefs.getString(app(), AppUtils.accountTypeKey));

        // A second instance reads the session just saved, so it shows the already-logged-in row
        // with the saved name and continues without a new sign-in.
        LoginFragment again = Robolectric.buildActivity(LoginFragment.class, new Intent(app(), LoginFragment.class)).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_already_login).getVisibility());
        assertEquals("Test User", ((TextView) again.findViewById(R.id.txt_user_name)).getText().toString());
        again.findViewById(R.id.txt_login_with_this_account).performClick();
        await(again::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }

    @Test
    public void privacyLinkOnTheLoginScreenOpensThePolicyPageAndItsBackClosesIt() throws Exception {
        LoginFragment login = Robolectric.buildActivity(LoginFragment.class, new Intent(app(), LoginFragment.class)).setup().get();
        TextView links = login.findViewById(R.id.txt_privacypolicy);
        ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class)[0].onClick(links);
        settle();
        // The policy page is a fragment placed in fl_fragment inside the login activity, not a
        // separate activity.
        View page = login.getSupportFragmentManager().findFragmentById(R.id.fl_fragment).requireView();
        assertEquals("Privacy Policy", ((TextView) page.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("https://www.appmaker.example/privacy.html", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        page.findViewById(R.id.img_back).performClick();
        settle();
        // Back removes only the policy fragment and leaves the login screen open.
        assertNull(login.getSupportFragmentManager().findFragmentById(R.id.fl_fragment));
        assertFalse(login.isFinishing());
    }

    @Test
    public void policyPageKeepsItsAddressAndTitleAfterRotation() throws Exception {
        ActivityController<LoginFragment> controller = Robolectric.buildActivity(LoginFragment.class, new Intent(app(), LoginFragment.class)).setup();
        TextView links = controller.get().findViewById(R.id.txt_privacypolicy);
        ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class)[0].onClick(links);
        settle();
        // recreate destroys the activity and builds it again as a configuration change would, so
        // the restored fragment must keep its title and address without a second click.
        LoginFragment login = controller.recreate().get();
        View page = login.getSupportFragmentManager().findFragmentById(R.id.fl_fragment).requireView();
        assertEquals("Privacy Policy", ((TextView) page.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("https://www.appmaker.example/privacy.html", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void backFromAProfileLeavesItWhenTheAdFails() throws Exception {
        UserModel vikram = new UserModel();
        vikram.set_id("u2");
        vikram.setName("Vikram Singh");
        // An empty picture URL keeps the profile from loading any image.
        vikram.setProfileUrl("");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(app(), ProfileActivity.class).putExtra("userModel", vikram)).setup().get();
        // No ad is held from before, and none loads
        InterstitialAdLoader.getInstance().showAd(profile, () -> { }, false, false);
        settle();
        // This static flag makes the next ad load report no fill, and the finally block clears it
        // so it cannot affect later tests.
        InterstitialAd.noFillForTest = true;
        try {
            // Back goes through the dispatcher, which is the path that tries to show an ad first,
            // so the profile must still finish when that ad fails.
            profile.getOnBackPressedDispatcher().onBackPressed();
            await(profile::isFinishing);
        } finally {
            InterstitialAd.noFillForTest = false;
        }
    }

    @Test
    public void profileOfAnotherUserFollowsBlocksAndReports() throws Exception {
        // Follow, block and report all need a session, so this test logs in first.
        login("seed-facebook-3");
        UserModel vikram = new UserModel();
        vikram.set_id("u2");
        vikram.setName("Vikram Singh");
        vikram.setProfileUrl("");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(app(), ProfileActivity.class).putExtra("userModel", vikram)).setup().get();
        TextView followers = profile.findViewById(R.id.txt_follower), follow = profile.findViewById(R.id.txt_follow_unfollow);
        // The counts arrive asynchronously from the server, so waiting for the follower count
        // first means the reply has landed before bio and following are checked.
        await(() -> followers.getText().toString().equals("1"));
        assertEquals("1", ((TextView) profile.findViewById(R.id.txt_following)).getText().toString());
        assertEquals("Love songs, every day", ((TextView) profile.findViewById(R.id.txt_bio)).getText().toString());
        assertEquals("Follow", follow.getText().toString());

        follow.performClick();
        // Following raises the count from 1 to 2 and flips the button label.
        await(() -> followers.getText().toString().equals("2"));
        assertEquals("Unfollow", follow.getText().toString());

        // Block works as a toggle, so choosing the same menu item twice gives blocked and then
        // unblocked.
        profile.onOptionsItemSelected(new RoboMenuItem(R.id.action_block));
        await(() -> "User blocked".equals(ShadowToast.getTextOfLatestToast()));
        profile.onOptionsItemSelected(new RoboMenuItem(R.id.action_block));
        await(() -> "User unblocked".equals(ShadowToast.getTextOfLatestToast()));

        profile.onOptionsItemSelected(new RoboMenuItem(R.id.action_report));
        Dialog report = ShadowDialog.getLatestDialog();
        // An empty report is rejected on the field itself, with the field_not_blank error.
        report.findViewById(R.id.txtreport).performClick();
        assertEquals(profile.getString(R.string.field_not_blank), ((EditText) report.findViewById(R.id.txtreporttext)).getError().toString());
        ((EditText) report.findViewById(R.id.txtreporttext)).setText("Spam videos");
        report.findViewById(R.id.txtreport).performClick();
        await(() -> profile.getString(R.string.add_report_msg).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void notificationsListNewFollowersAndFollowBack() throws Exception {
        login("seed-google-1");
        MainActivity main = openSettings();
        fragment(main, SettingsFragment.class).requireView().findViewById(R.id.rl_notification).performClick();
        settle();
        RecyclerView list = fragment(main, NotificationFragment.class).requireView().findViewById(R.id.list_recyclerview);
        await(() -> list.getAdapter() != null);
        // The rows keep the order the server returns, and the second user is already followed, so
        // that row shows Unfollow.
        assertEquals(Arrays.asList("Meera Shah started following you", "Vikram Singh started following you"), texts(list, R.id.txt_user_name));
        assertEquals(Arrays.asList("Follow", "Unfollow"), texts(list, R.id.txt_follow_unfollow));

        // getChildAt counts laid-out rows, so index 0 is the first notification.
        list.getChildAt(0).findViewById(R.id.txt_follow_unfollow).performClick();
        await(() -> texts(list, R.id.txt_follow_unfollow).get(0).equals("Unfollow"));
        assertEquals("You follow Meera Shah", ShadowToast.getTextOfLatestToast());

        // Tapping the second row's picture opens ProfileActivity for that user, identified by id
        // u2.
        list.getChildAt(1).findViewById(R.id.img_profile).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("u2", ((UserModel) profile.getSerializableExtra("userModel")).get_id());
    }

    @Test
    public void aNotificationPageThatCouldNotBeReadIsAskedForAgainOnTheNextScroll() throws Exception {
        login("popular");
        String me = PrefsHelper.getString(DpAndVideoStatusApp.getAppContext(), AppUtils.idKey);
        // Twelve extra accounts each follow the popular user; every login call replaces the stored
        // session, and the encrypted JSON carries the target id and isFollowed.
        for (int i = 1; i <= 12; i++)
            DpAndVideoStatusApp.appService.followUser(login("popular-fan-" + i),
                    AppUtils.encryptPayload(new JSONObject().put("_id", me).put("isFollowed", true).toString())).execute();
        // Logs in as the popular user again so the stored session belongs to that account and not
        // to the last fan.
        login("popular");
        MainActivity main = openSettings();
        fragment(main, SettingsFragment.class).requireView().findViewById(R.id.rl_notification).performClick();
        settle();
        RecyclerView list = fragment(main, NotificationFragment.class).requireView().findViewById(R.id.list_recyclerview);
        await(() -> list.getAdapter() != null);
        // The paging checks live in JobTestSupport and work on the list as loaded here.
        pagesOnAfterAnUnreadablePage(list);
    }

    @Test
    public void aFollowBackThatCannotReachTheServerStopsTheSpinnerAndSaysSo() throws Exception {
        login("seed-google-1");
        MainActivity main = openSettings();
        fragment(main, SettingsFragment.class).requireView().findViewById(R.id.rl_notification).performClick();
        settle();
        View page = fragment(main, NotificationFragment.class).requireView();
        RecyclerView list = page.findViewById(R.id.list_recyclerview);
        await(() -> list.getAdapter() != null);
        int closedPort;
        // Port 0 asks the system for a free port, and try-with-resources closes the socket, so
        // nothing listens there and connections are refused.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The app's client is rebuilt from ApiClient's builder with only the base URL changed, so
        // the next call fails to connect.
        DpAndVideoStatusApp.appService = ApiClient.getClient().newBuilder().baseUrl("http://127.0.0.1:" + closedPort + "/").build().create(ApiService.class);
        // Lays out the list so that getChildAt returns a row.
        layout(list);
        list.getChildAt(0).findViewById(R.id.txt_follow_unfollow).performClick();
        // The spinner is shown right away on click, before the request fails.
        assertEquals(View.VISIBLE, page.findViewById(R.id.progressBar).getVisibility());
        await(() -> page.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        // A failed connection is reported with the internetmesage string.
        assertEquals(main.getString(R.string.internetmesage), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blockListShowsBlockedUsersAndUnblocksThem() throws Exception {
        String token = login("seed-google-2");
        VideoStatusModel block = new VideoStatusModel();
        block.set_id("u3");
        block.setType("BLOCKED");
        // The block is made directly through the API with a BLOCKED entry for u3, so the block
        // list has one row when it opens.
        DpAndVideoStatusApp.appService.blockUser(token, AppUtils.encryptPayload(AppUtils.getGson().toJson(block))).execute();
        MainActivity main = openSettings();
        fragment(main, SettingsFragment.class).requireView().findViewById(R.id.rl_block_list).performClick();
        settle();
        View page = fragment(main, BlockListFragment.class).requireView();
        RecyclerView list = page.findViewById(R.id.list_recyclerview);
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Meera Shah"), texts(list, R.id.txt_user_name));
        assertEquals(Arrays.asList("Unblock"), texts(list, R.id.txt_follow_unfollow));

        list.getChildAt(0).findViewById(R.id.txt_follow_unfollow).performClick();
        // Once the last blocked user is removed, the empty-state view appears with its No blocked
        // users text.
        await(() -> page.findViewById(R.id.constraint_error).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("User unblocked", ShadowToast.getTextOfLatestToast());
        assertEquals("No blocked users", ((TextView) page.findViewById(R.id.txtfragment)).getText().toString());
    }

    @Test
    public void logoutEndsTheSessionAtTheServerAndInTheApp() throws Exception {
        String token = login("seed-google-1");
        MainActivity main = openSettings();
        View settings = fragment(main, SettingsFragment.class).requireView();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.txt_logout).getVisibility());
        settings.findViewById(R.id.txt_logout).performClick();
        // isLoggedIn looks only at the local session, so this wait ends when the app side of
        // logout is done.
        await(() -> !AppUtils.isLoggedIn(main));
        settle();
        // Logout also leaves no fragments on the back stack.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        // The old token is sent again after logout, and the server answers with statusCode 401 in
        // the body, so the session ended on the server too.
        JSONObject reply = new JSONObject(DpAndVideoStatusApp.appService.getNotifications(token, 1).execute().body());
        assertEquals(401, reply.getInt("statusCode"));
    }

    @Test
    public void settingsOfALoggedOutUserHideAccountRows() throws Exception {
        // No login happens in this test, and Robolectric gives each test fresh preferences, so no
        // session is saved here.
        View settings = fragment(openSettings(), SettingsFragment.class).requireView();
        assertEquals(View.GONE, settings.findViewById(R.id.txt_logout).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.rl_block_list).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.rl_remove_account).getVisibility());
    }

    @Test
    public void uploadScreenAsksToLogInAndThenOpensThePostSheet() throws Exception {
        File video = new File(app().getCacheDir(), "picked.mp4");
        // The picked video is a real file copied into the cache directory, because the upload
        // screen copies it again before posting.
        Files.copy(new File("stubs/server/media/t1.mp4").toPath(), video.toPath(), StandardCopyOption.REPLACE_EXISTING);
        UploadVideoActivity upload = openUpload(Uri.fromFile(video));
        // Posting without a session starts LoginFragment for a result instead of posting.
        upload.findViewById(R.id.bt_post_video).performClick();
        Intent login = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(LoginFragment.class.getName(), login.getComponent().getClassName());

        login("seed-google-2");
        // The login happens before the OK result is delivered, with null data, as a finished login
        // screen would return it.
        shadowOf(upload).receiveResult(login, Activity.RESULT_OK, null);
        settle();
        // The post sheet is added under the tag UploadVideoActivity's class name.
        Fragment sheet = upload.getSupportFragmentManager().findFragmentByTag(UploadVideoActivity.class.getName());
        assertTrue(sheet instanceof PostVideoFragment2);
        // the picked video was copied into the app's upload folder first
        assertEquals(1, new File(DpAndVideoStatusApp.getInstance().getUploadFolderPath()).list().length);
    }

    @Test
    public void uploadScreenRefusesAVideoFromTheAppsOwnFolder() throws Exception {
        // The path sits under AppUtils.appFolderPath, which is what makes the screen refuse the
        // video.
        UploadVideoActivity upload = openUpload(Uri.parse("file:///sdcard/Movies" + AppUtils.appFolderPath + "/made.mp4"));
        upload.findViewById(R.id.bt_post_video).performClick();
        assertEquals(upload.getString(R.string.youcantupload), ShadowToast.getTextOfLatestToast());
        // Being refused, the screen starts nothing at all, not even the login screen.
        assertNull(shadowOf(upload).getNextStartedActivity());
    }

    @Test
    public void browserOpensTheGivenAddressWithASchemeAdded() {
        // The address has no scheme, so the browser must add one before loading it.
        Intent intent = InAppBrowserActivity.IntentBuilder.create().setUrl("www.example.com/help").build(app());
        InAppBrowserActivity browser = Robolectric.buildActivity(InAppBrowserActivity.class, intent).setup().get();
        assertEquals("http://www.example.com/help", shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl());
        // The toolbar subtitle shows the address exactly as it was given, without the added
        // scheme.
        assertEquals("www.example.com/help", String.valueOf(((Toolbar) browser.findViewById(R.id.toolbar)).getSubtitle()));

        // The page's title came, the linked page's never did: back still goes back
        WebView web = browser.findViewById(R.id.webview);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Help");
        shadowOf(web).setCanGoBack(true);
        browser.getOnBackPressedDispatcher().onBackPressed();
        // One goBack call, with the activity still open, shows that back went to the web history
        // instead of closing the browser.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(browser.isFinishing());
    }

    // The upload screen as MainActivity's upload button opens it: the picked video in AppUtils.currentDownload
    private static UploadVideoActivity openUpload(Uri uri) {
        // The upload folder is set before the activity starts, since the upload test counts the
        // files in it after the copy.
        DpAndVideoStatusApp.getInstance().setUploadFolderPath(AppUtils.getFolderPath(app(), AppUtils.uvideoFolder));
        VideoDownlodModel model = new VideoDownlodModel();
        model.setDATA(uri);
        model.setFilePath(new File(String.valueOf(uri.getPath())));
        // currentDownload is static and read when the activity is set up, so it has to be assigned
        // before buildActivity.
        AppUtils.currentDownload = model;
        return Robolectric.buildActivity(UploadVideoActivity.class, new Intent(app(), UploadVideoActivity.class)).setup().get();
    }

    // Settings as the Me tab opens it: over the main screen
    private static MainActivity openSettings() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // showFragment places settings over the main screen, and settle lets the transaction
        // complete before the view is used.
        main.showFragment(new SettingsFragment());
        settle();
        return main;
    }

    private static Context app() {
        // The application Robolectric created for the current test, used for intents and
        // preferences.
        return RuntimeEnvironment.getApplication();
    }
}
