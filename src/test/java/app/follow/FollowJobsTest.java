/*
 * Drives the follow lists, a user's video and template tabs and the profile editor through their
 * real screens under Robolectric. Each test checks both what the screens show and what the server
 * then holds, which it reads back through the app's own API. Tests sign in with fixed or freshly
 * built accounts, tap views, and use the JobTestSupport helpers settle and await to wait for
 * main-thread work and for replies. Failed calls come from JobTestSupport.offline(), or from
 * pointing the shared DpAndVideoStatusApp.appService at a closed port or at a local socket; the
 * service is pointed back at the server afterwards. The private helpers build users with
 * followers, open the Me tab once its counts are in, read a decrypted profile, and reach rows and
 * pull listeners.
 */
package app.follow;

import static com.dp.status.video.JobTestSupport.*;
import com.dp.status.video.JobTestSupport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.dp.status.video.AppUtils;
import com.dp.status.video.DpAndVideoStatusApp;
import com.dp.status.video.MainActivity;
import com.dp.status.video.login.LoginFragment;
import com.dp.status.video.requestmodel.LoginRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.dp.status.video.profile.ProfileActivity;
import com.dp.status.video.model.UserModel;
import com.dp.status.video.videomaker.ThemeVideoPlayViewPagerActivity;
import com.dp.status.video.videoplayer.VideoPlayViewPagerActivity;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import ads.InterstitialAdLoader;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import app.crop.CropDialogFragment;
import app.search.MyProfileFragment;
import api.ApiClient;
import api.ApiService;
import prefs.PrefsHelper;

// Follow lists, a user's video tabs and the profile editor, started as their callers start them, against the stand-in server
@RunWith(RobolectricTestRunner.class)
public class FollowJobsTest {
    /**
     * Runs once for the whole class, so server state is shared by every test. Tests that check a
     * count first read its current value from the server instead of assuming a fixed one.
     */
    @BeforeClass
    public static void startServer() {
        JobTestSupport.startServer();
    }

    /**
     * Runs before every test, so a test that follows one ending offline or with a swapped service
     * still starts against the server.
     */
    @Before
    public void pointAtServer() {
        JobTestSupport.pointAtServer();
    }

    @Test
    public void ownListsShowTheServersFollowsAndUnfollowAndRemoveChangeItsCounts() throws Exception {
        String token = login("seed-google-1");
        MainActivity main = me(token);
        View me = fragment(main, MyProfileFragment.class).requireView();
        // Both counts are taken from the Me header as displayed, and the tab titles opened from it
        // must carry exactly these values.
        String followersCount = ((TextView) me.findViewById(R.id.txt_follower)).getText().toString();
        String followingCount = ((TextView) me.findViewById(R.id.txt_following)).getText().toString();
        me.findViewById(R.id.ll_followers).performClick();
        settle();
        View tabsView = fragment(main, FollowTabsFragment.class).requireView();
        TabLayout tabs = tabsView.findViewById(R.id.tabs_my_following);
        assertEquals("Followers(" + followersCount + ")", String.valueOf(tabs.getTabAt(0).getText()));
        assertEquals("Following(" + followingCount + ")", String.valueOf(tabs.getTabAt(1).getText()));

        // The adapter is set only once the list's reply is handled, so its presence marks the
        // first page as loaded.
        RecyclerView followers = fragment(main, FollowerListFragment.class).requireView().findViewById(R.id.list_recyclerview);
        await(() -> followers.getAdapter() != null);
        List<String> names = texts(followers, R.id.txt_user_name);
        // Only the relative order of the two names is checked, so any other followers in the list
        // do not matter.
        assertTrue(names.indexOf("Meera Shah") < names.indexOf("Vikram Singh"));
        assertEquals("Remove", texts(followers, R.id.txt_follow_unfollow).get(0));

        ((ViewPager2) tabsView.findViewById(R.id.my_follow_un_viewpager)).setCurrentItem(1, false);
        settle();
        RecyclerView following = fragment(main, FollowListFragment.class).requireView().findViewById(R.id.list_recyclerview);
        await(() -> following.getAdapter() != null);
        assertEquals(Arrays.asList("Vikram Singh"), texts(following, R.id.txt_user_name));
        assertEquals("Unfollow", texts(following, R.id.txt_follow_unfollow).get(0));
        // Unfollowing the only followed user must empty the list, show a toast naming that user
        // and bring the server's following count to "0". The profile read here is u1, the account
        // seed-google-1 signs in as.
        row(following, 0).findViewById(R.id.txt_follow_unfollow).performClick();
        await(() -> following.getAdapter().getItemCount() == 0);
        assertEquals("You unfollowed Vikram Singh", ShadowToast.getTextOfLatestToast());
        // The server is asked again here, so the check covers the saved count, not only what the
        // row shows.
        assertEquals("0", profile(token, "u1").getString("following"));

        // Vikram's index comes from the snapshot taken before the unfollow; the followers list was
        // not touched since then. With three followers, for example, the list must drop to two,
        // and the server's follower count must read "2".
        row(followers, names.indexOf("Vikram Singh")).findViewById(R.id.txt_follow_unfollow).performClick();
        await(() -> followers.getAdapter().getItemCount() == names.size() - 1);
        assertEquals("Follower removed", ShadowToast.getTextOfLatestToast());
        assertEquals(String.valueOf(names.size() - 1), profile(token, "u1").getString("followers"));
    }

    @Test
    public void followingFromAnotherUsersFollowerListRaisesTheirCount() throws Exception {
        String token = login("follow-fan-1");
        // The count is read before the tap because earlier tests may already have changed u3's
        // followers.
        int before = Integer.parseInt(profile(token, "u3").getString("followers"));
        // FollowTabsFragment2 takes the user id, the follower and following counts shown in the
        // tab titles, and the page to open (0 for followers, 1 for following).
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // ProfileActivity.openFragment adds it the same way into its own container
        main.showFragment(FollowTabsFragment2.newInstance("u1", "1", "2", 0));
        settle();

        RecyclerView list = fragment(main, FollowerFragment.class).requireView().findViewById(R.id.list_recyclerview);
        await(() -> list.getAdapter() != null);
        int meera = texts(list, R.id.txt_user_name).indexOf("Meera Shah");
        assertEquals("Follow", texts(list, R.id.txt_follow_unfollow).get(meera));
        // follow-fan-1 does not yet follow Meera, so her button reads Follow. After the tap her
        // row must read Unfollow and u3's follower count must rise by one, which makes Meera u3.
        row(list, meera).findViewById(R.id.txt_follow_unfollow).performClick();
        await(() -> "You follow Meera Shah".equals(ShadowToast.getTextOfLatestToast()));
        // Runs pending main-thread work after the toast, so the rebound row is read rather than
        // the old one.
        settle();
        assertEquals("Unfollow", texts(list, R.id.txt_follow_unfollow).get(meera));
        assertEquals(String.valueOf(before + 1), profile(token, "u3").getString("followers"));
    }

    @Test
    public void aFollowTappedWhileLoggedOutIsSentAfterLogin() throws Exception {
        // No sign-in comes first in this test, so a follow tap must open LoginFragment for a
        // result instead of calling the server.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showFragment(FollowTabsFragment2.newInstance("u3", "1", "0", 1));
        settle();
        RecyclerView list = fragment(main, FollowFragment.class).requireView().findViewById(R.id.list_recyclerview);
        await(() -> list.getAdapter() != null);
        assertEquals(Arrays.asList("Asha Rao"), texts(list, R.id.txt_user_name));
        row(list, 0).findViewById(R.id.txt_follow_unfollow).performClick();
        // The started intent is kept so the very same request can be answered after signing in.
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LoginFragment.class.getName(), login.getComponent().getClassName());

        // The test signs in by itself while the login screen stays unanswered. The result handed
        // back afterwards has to send the follow that was tapped earlier, under the new account.
        String token = login("follow-fan-2");
        int before = Integer.parseInt(profile(token, "u1").getString("followers"));
        // RESULT_OK with no data is all the screen gets; the pending follow must then reach the
        // server and raise u1's followers by one.
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
        await(() -> "You follow Asha Rao".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(String.valueOf(before + 1), profile(token, "u1").getString("followers"));
    }

    @Test
    public void videoAndTemplateTabsListTheUsersVideosAndTemplatesFromTheServer() throws Exception {
        // On the Me pager, page 2 is the videos tab and page 1 the templates tab.
        MainActivity main = me(login("seed-google-1"));
        ViewPager2 pager = fragment(main, MyProfileFragment.class).requireView().findViewById(R.id.my_viewpager);
        pager.setCurrentItem(2, false);
        settle();
        RecyclerView videos = fragment(main, UserVideosFragment.class).requireView().findViewById(R.id.list_recyclerview);
        await(() -> videos.getAdapter() != null);
        // Newest first; the private draft shows to its owner only
        assertEquals(Arrays.asList(" 0", " 22", " 8", " 77", " 120"), texts(videos, R.id.txtviews));
        // Row 0 holds the " 0" view count, the private draft, and its private marker must be
        // visible. The view texts carry a leading space as the rows display them.
        assertEquals(View.VISIBLE, row(videos, 0).findViewById(R.id.iv_private).getVisibility());

        // Switching back to the templates page must load that list separately, with its own two
        // entries.
        pager.setCurrentItem(1, false);
        settle();
        RecyclerView templates = fragment(main, UserVideoListFragment.class).requireView().findViewById(R.id.list_recyclerview);
        await(() -> templates.getAdapter() != null);
        assertEquals(Arrays.asList(" 21", " 80"), texts(templates, R.id.txtviews));
    }

    @Test
    public void editProfileSavesEachFieldToTheServerAndThePrefs() throws Exception {
        String token = login("seed-google-1");
        MainActivity main = me(token);
        fragment(main, MyProfileFragment.class).requireView().findViewById(R.id.txt_edit_profile).performClick();
        settle();
        View screen = fragment(main, EditProfileFragment.class).requireView();

        screen.findViewById(R.id.ctr_username).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.txt_username);
        // A name made only of spaces is refused: the field gets the field_not_blank error and
        // nothing is sent.
        name.setText("  ");
        dialog.findViewById(R.id.txt_save).performClick();
        assertEquals(main.getString(R.string.field_not_blank), String.valueOf(name.getError()));
        // Surrounding spaces are trimmed before saving, so " Asha R " is shown and stored as "Asha
        // R".
        name.setText(" Asha R ");
        dialog.findViewById(R.id.txt_save).performClick();
        TextView shownName = screen.findViewById(R.id.txt_username);
        await(() -> shownName.getText().toString().equals("Asha R"));
        assertEquals("Profile updated", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.ctr_bio).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txt_bio_data)).setText("Dance every day");
        // The counter shows typed length over the 140 limit: "Dance every day" is 15 characters.
        assertEquals("15/140", ((TextView) dialog.findViewById(R.id.txt_bio)).getText().toString());
        dialog.findViewById(R.id.txt_save).performClick();
        TextView shownBio = screen.findViewById(R.id.txt_bio);
        await(() -> shownBio.getText().toString().equals("Dance every day"));

        screen.findViewById(R.id.ctr_gender).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // Saving with no option chosen shows the select_gender toast and sends nothing.
        dialog.findViewById(R.id.txt_save).performClick();
        assertEquals(main.getString(R.string.select_gender), ShadowToast.getTextOfLatestToast());
        RadioGroup group = dialog.findViewById(R.id.radiogroup);
        // The option is found by its label "FeMale" as the layout spells it. It is shown as "
        // Female" and stored as "FEMALE".
        for (int i = 0; i < group.getChildCount(); i++)
            if (((RadioButton) group.getChildAt(i)).getText().toString().equals("FeMale")) ((RadioButton) group.getChildAt(i)).setChecked(true);
        dialog.findViewById(R.id.txt_save).performClick();
        TextView shownGender = screen.findViewById(R.id.txt_gender);
        await(() -> shownGender.getText().toString().equals(" Female"));

        screen.findViewById(R.id.ctr_dob).performClick();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The pop-up opens at 1992-10-11; its bar holds CANCEL and CONFIRM
        ((ViewGroup) ((LinearLayout) picker.getContentView()).getChildAt(0)).getChildAt(1).performClick();
        // Confirming the preset date stores "1992-10-11" and shows it as day, short month and
        // two-digit year: "11-Oct-92".
        TextView shownDob = screen.findViewById(R.id.txt_birthday);
        await(() -> shownDob.getText().toString().equals("11-Oct-92"));

        // All four saves are checked on the server in one read, after each one showed on screen.
        JSONObject saved = profile(token, "u1");
        assertEquals("Asha R", saved.getString("name"));
        assertEquals("Dance every day", saved.getString("bio"));
        assertEquals("FEMALE", saved.getString("gender"));
        assertEquals("1992-10-11", saved.getString("dateOfBirth"));
        // Name and gender are also written to the prefs, which the Me header reads.
        assertEquals("Asha R", PrefsHelper.getString(main, AppUtils.nameKey));
        assertEquals("FEMALE", PrefsHelper.getString(main, AppUtils.genderKey));
        // Back on the Me tab, the header shows what was saved
        main.getOnBackPressedDispatcher().onBackPressed();
        settle();
        // The header shows the saved name and gender once the editor is popped.
        View header = fragment(main, MyProfileFragment.class).requireView();
        assertEquals("Asha R", ((TextView) header.findViewById(R.id.txt_username)).getText().toString());
        assertEquals(" Female", ((TextView) header.findViewById(R.id.txt_male_female)).getText().toString());
    }

    @Test
    public void aPickedPhotoIsCroppedAndUploadedAsTheProfileImage() throws Exception {
        MainActivity main = me(login("seed-google-2"));
        fragment(main, MyProfileFragment.class).requireView().findViewById(R.id.txt_edit_profile).performClick();
        settle();
        fragment(main, EditProfileFragment.class).requireView().findViewById(R.id.userprofile).performClick();
        // Tapping the picture starts a picker for a result. The reply lists the chosen file under
        // "extra_result_selection_path", as a one-item path list.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        File photo = new File(main.getCacheDir(), "picked.jpg");
        // The photo is copied into the activity's cache dir. REPLACE_EXISTING keeps a file left by
        // an earlier run from making the copy throw.
        Files.copy(new File("stubs/server/media/u1.jpg").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("extra_result_selection_path", new ArrayList<>(Arrays.asList(photo.getPath()))));
        // The crop dialog is looked up by its tag and waited for, since it appears only after the
        // picked result is handled.
        await(() -> main.getSupportFragmentManager().findFragmentByTag("CropDialogFragment") != null);
        settle();
        ((CropDialogFragment) main.getSupportFragmentManager().findFragmentByTag("CropDialogFragment")).requireView().findViewById(R.id.imgSave).performClick();
        // The upload has finished once the prefs profile URL names the uploaded file for u2, the
        // seed-google-2 account.
        await(() -> PrefsHelper.getString(main, AppUtils.profileUrlKey).contains("uploads/u2_profileImg"));
        assertEquals("Profile updated", ShadowToast.getTextOfLatestToast());
        main.getOnBackPressedDispatcher().onBackPressed();
        settle();
        SimpleDraweeView avatar = fragment(main, MyProfileFragment.class).requireView().findViewById(R.id.userprofile);
        // The avatar's controller describes the image it loads, so the new URL shows up in its
        // string form.
        assertTrue(String.valueOf(avatar.getController()).contains("uploads/u2_profileImg"));
    }

    @Test
    public void birthdaysShowAsDayMonthYearAndUnreadableOnesAsNothing() {
        // formatBirthday reads only year-month-day text. Anything else, such as "11/10/1992",
        // gives an empty string instead of throwing.
        assertEquals("11-Oct-92", EditProfileFragment.formatBirthday("1992-10-11"));
        assertEquals("", EditProfileFragment.formatBirthday("11/10/1992"));
    }

    @Test
    public void deletingAVideoAfterAnotherDeleteFinishedRemovesThatVideo() throws Exception {
        MainActivity main = me(login("seed-google-2"));
        ViewPager2 pager = fragment(main, MyProfileFragment.class).requireView().findViewById(R.id.my_viewpager);
        pager.setCurrentItem(2, false);
        settle();
        RecyclerView videos = fragment(main, UserVideosFragment.class).requireView().findViewById(R.id.list_recyclerview);
        await(() -> videos.getAdapter() != null);
        // seed-google-2 starts with four videos, listed with these view counts.
        assertEquals(Arrays.asList(" 19", " 51", " 66", " 95"), texts(videos, R.id.txtviews));
        // The second row's delete is tapped before the first row's delete has finished
        row(videos, 0).findViewById(R.id.iv_delete).performClick();
        // Each dialog is captured right after its tap, because getLatestDialog only ever returns
        // the newest one.
        Dialog first = ShadowDialog.getLatestDialog();
        row(videos, 1).findViewById(R.id.iv_delete).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) first).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The first confirm removes " 19", so four rows become three.
        await(() -> videos.getAdapter().getItemCount() == 3);
        ((androidx.appcompat.app.AlertDialog) second).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The second dialog was opened for " 51", which now sits at position 0. Its confirm must
        // remove " 51", leaving " 66" and " 95", not remove " 66", which now holds the tapped
        // position 1.
        await(() -> videos.getAdapter().getItemCount() == 2);
        settle();
        assertEquals(Arrays.asList(" 66", " 95"), texts(videos, R.id.txtviews));
    }

    @Test
    public void aFailedNextPageLoadsAgainAfterRetry() throws Exception {
        String token = login("seed-facebook-3");
        File clip = new File("stubs/server/media/t1.mp4");
        // One "true" text body serves all six text parts; the last argument is passed as null.
        RequestBody text = RequestBody.create(MediaType.parse("text/plain"), "true");
        // Eight extra uploads give this account more videos than the first load shows, so
        // scrolling to the end asks for another page.
        for (int i = 0; i < 8; i++)
            DpAndVideoStatusApp.appService.uploadVideo(token, text, text, text, text, text, text,
                    MultipartBody.Part.createFormData("video", clip.getName(), RequestBody.create(MediaType.parse("video/mp4"), clip)), null).execute();
        MainActivity main = me(token);
        ViewPager2 pager = fragment(main, MyProfileFragment.class).requireView().findViewById(R.id.my_viewpager);
        pager.setCurrentItem(2, false);
        settle();
        View tab = fragment(main, UserVideosFragment.class).requireView();
        RecyclerView videos = tab.findViewById(R.id.list_recyclerview);
        await(() -> videos.getAdapter() != null && videos.getAdapter().getItemCount() == 10);

        // The live service is kept to be put back. Its replacement uses the same client, with a
        // base URL on a port nobody listens on, so the next-page call cannot connect.
        ApiService live = DpAndVideoStatusApp.appService;
        DpAndVideoStatusApp.appService = ApiClient.getClient().newBuilder().baseUrl("http://127.0.0.1:" + closedPort() + "/").build().create(ApiService.class);
        scrollToEnd(videos);
        // The next-page call has failed once the error view shows.
        await(() -> tab.findViewById(R.id.constraint_error).getVisibility() == View.VISIBLE);
        DpAndVideoStatusApp.appService = live;
        // The live service is back before Retry, so the retried call reaches the server.
        tab.findViewById(R.id.buttonretry).performClick();
        // After Retry the list must hold its first ten rows again, and a further scroll must load
        // past ten, so paging did not stop after the failure.
        await(() -> videos.getAdapter().getItemCount() == 10);
        scrollToEnd(videos);
        await(() -> videos.getAdapter().getItemCount() > 10);
    }

    @Test
    public void aUsersVideosAndTemplatesPageOnAfterAFailedAndAnUnreadablePage() throws Exception {
        // "extras" gets 14 videos and 14 templates, enough for more than one page in each tab.
        String token = login("extras");
        String me = PrefsHelper.getString(DpAndVideoStatusApp.getAppContext(), AppUtils.idKey);
        // The id comes from the prefs, where the account signed in just now is stored.
        JobTestSupport.addItems("videos", me, 14);
        JobTestSupport.addItems("templates", me, 14);
        MainActivity main = me(token);
        ViewPager2 pager = fragment(main, MyProfileFragment.class).requireView().findViewById(R.id.my_viewpager);
        // The same paging check runs on both tabs, selecting page 2 for videos and page 1 for
        // templates.
        for (Class<? extends Fragment> tab : Arrays.asList(UserVideosFragment.class, UserVideoListFragment.class)) {
            pager.setCurrentItem(tab == UserVideosFragment.class ? 2 : 1, false);
            settle();
            View screen = fragment(main, tab).requireView();
            RecyclerView list = screen.findViewById(R.id.list_recyclerview);
            await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 10);
            pagesOnAfterAFailedAndAnUnreadablePage(screen, list);
        }
    }

    @Test
    public void aVideoTabBackFromTheBackStackShowsItsListAgain() throws Exception {
        // Each tab is hosted alone in a plain activity, then replaced behind a back-stack entry
        // and popped back. This destroys its view and builds a new one.
        for (Fragment tab : new Fragment[]{UserVideosFragment.newInstance("u1"), UserVideoListFragment.newInstance("u1")}) {
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
            RecyclerView list = tab.requireView().findViewById(R.id.list_recyclerview);
            await(() -> list.getAdapter() != null);
            List<String> shown = texts(list, R.id.txtviews);
            // The empty Fragment pushed here only takes the tab's place so that it leaves the
            // screen.
            host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
            settle();
            host.getSupportFragmentManager().popBackStack();
            settle();
            // The list is looked up again because the popped tab has a new view. It must show the
            // same rows as before, in the same order.
            RecyclerView again = tab.requireView().findViewById(R.id.list_recyclerview);
            await(() -> again.getAdapter() != null && again.getAdapter().getItemCount() == shown.size());
            assertEquals(shown, texts(again, R.id.txtviews));
        }
    }

    @Test
    public void aProfilesVideoTabsKeepTheUserAfterRotation() throws Exception {
        // The profile screen gets the user as the "userModel" extra; recreate then rebuilds the
        // activity and its pages from saved state.
        UserModel asha = new UserModel();
        asha.set_id("u1");
        asha.setName("Asha Rao");
        asha.setProfileUrl("");
        // On the profile pager, page 1 is templates and page 0 is videos.
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("userModel", asha)).setup();
        ((ViewPager2) controller.get().findViewById(R.id.my_profile_viewpager)).setCurrentItem(1, false);
        settle();
        // The recreated pages must still load u1's lists. The videos list here lacks the " 0"
        // private row that the owner sees on their own tab.
        ProfileActivity profile = controller.recreate().get();
        settle();
        RecyclerView templates = fragment(profile, UserVideoListFragment.class).requireView().findViewById(R.id.list_recyclerview);
        await(() -> templates.getAdapter() != null);
        assertEquals(Arrays.asList(" 21", " 80"), texts(templates, R.id.txtviews));
        ((ViewPager2) profile.findViewById(R.id.my_profile_viewpager)).setCurrentItem(0, false);
        settle();
        RecyclerView videos = fragment(profile, UserVideosFragment.class).requireView().findViewById(R.id.list_recyclerview);
        await(() -> videos.getAdapter() != null);
        // Only four views are expected here, against five on the owner's own tab.
        assertEquals(Arrays.asList(" 22", " 8", " 77", " 120"), texts(videos, R.id.txtviews));
    }

    @Test
    public void pullToRefreshAfterRotationReloadsTheTabOnScreen() throws Exception {
        login("seed-google-1");
        // The Me tab and its templates page are opened before the recreate, so both are rebuilt
        // from saved state.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((BottomNavigationView) controller.get().findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.nav_me);
        settle();
        ((ViewPager2) fragment(controller.get(), MyProfileFragment.class).requireView().findViewById(R.id.my_viewpager)).setCurrentItem(1, false);
        settle();
        MainActivity main = controller.recreate().get();
        settle();
        // The listener is read from the SwipeRefreshLayout's private mListener field and called
        // directly. After the recreate it must reach the new activity's templates tab and reload
        // its two entries.
        View me = fragment(main, MyProfileFragment.class).requireView();
        RecyclerView templates = fragment(main, UserVideoListFragment.class).requireView().findViewById(R.id.list_recyclerview);
        await(() -> templates.getAdapter() != null);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(me.findViewById(R.id.swipeRefreshLayout), "mListener")).onRefresh();
        settle();
        // The refresh must end with the same two entries, not an empty or doubled list.
        await(() -> templates.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList(" 21", " 80"), texts(templates, R.id.txtviews));
    }

    @Test
    public void leavingTheEditorBeforeAFailedSaveAnswersKeepsTheAppRunning() throws Exception {
        MainActivity main = me(login("seed-google-2"));
        fragment(main, MyProfileFragment.class).requireView().findViewById(R.id.txt_edit_profile).performClick();
        settle();
        View screen = fragment(main, EditProfileFragment.class).requireView();
        // Port 0 binds any free port. The app's service points at this socket, so the bio save
        // connects but gets no reply until the test answers.
        try (java.net.ServerSocket server = new java.net.ServerSocket(0)) {
            DpAndVideoStatusApp.appService = ApiClient.getClient().newBuilder().baseUrl("http://127.0.0.1:" + server.getLocalPort() + "/").build().create(ApiService.class);
            screen.findViewById(R.id.ctr_bio).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.txt_bio_data)).setText("Back soon");
            // Save is tapped, then the editor is left, both before the server has read the
            // request.
            dialog.findViewById(R.id.txt_save).performClick();
            screen.findViewById(R.id.img_back).performClick();
            settle();
            // The server answers with an error once the editor is gone
            try (java.net.Socket call = server.accept()) {
                // The request is read before the 500 reply is written. Connection: close with an
                // empty body lets the client finish the call at once.
                call.getInputStream().read(new byte[65536]);
                call.getOutputStream().write("HTTP/1.1 500 Server Error\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
                settle();
            }
        }
        // The test passes if nothing crashed: the back stack is empty and the Me tab is still
        // shown.
        settle();
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(fragment(main, MyProfileFragment.class).isVisible());
    }

    @Test
    public void aVideoOrTemplateTappedWhenTheAdFailsStillOpensThePlayer() throws Exception {
        MainActivity main = me(login("seed-google-1"));
        // No ad is held from before, and none loads
        InterstitialAdLoader.getInstance().showAd(main, () -> { }, false, false);
        settle();
        // Static, so it is cleared in the finally block; otherwise it would still apply to later
        // tests.
        InterstitialAd.noFillForTest = true;
        try {
            ViewPager2 pager = fragment(main, MyProfileFragment.class).requireView().findViewById(R.id.my_viewpager);
            pager.setCurrentItem(1, false);
            settle();
            RecyclerView templates = fragment(main, UserVideoListFragment.class).requireView().findViewById(R.id.list_recyclerview);
            await(() -> templates.getAdapter() != null);
            // A template's thumbnail must still start the template player after the ad fails. The
            // wait covers the start coming after the ad step.
            row(templates, 0).findViewById(R.id.thumb_view).performClick();
            await(() -> shadowOf(main).peekNextStartedActivity() != null);
            assertEquals(ThemeVideoPlayViewPagerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

            pager.setCurrentItem(2, false);
            settle();
            RecyclerView videos = fragment(main, UserVideosFragment.class).requireView().findViewById(R.id.list_recyclerview);
            await(() -> videos.getAdapter() != null);
            row(videos, 0).findViewById(R.id.thumb_view).performClick();
            await(() -> shadowOf(main).peekNextStartedActivity() != null);
            // A video's thumbnail must start the video player in the same way.
            assertEquals(VideoPlayViewPagerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        } finally {
            InterstitialAd.noFillForTest = false;
        }
    }

    @Test
    public void pagingGoesOnAfterAFailedPageAndARetryAfterAFailedRefreshStartsAtPageOne() throws Exception {
        // Twelve fans give twelve followers and twelve following, more than one page of each.
        String me = crowd("pager", 12);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showFragment(FollowTabsFragment.newInstance(me, "12", "12", 0));
        settle();
        // The first row expected is "pager fan 12": the most recent follow shows first.
        pagesAfterFailures(main, FollowerListFragment.class, "pager fan 12");
        ((ViewPager2) fragment(main, FollowTabsFragment.class).requireView().findViewById(R.id.my_follow_un_viewpager)).setCurrentItem(1, false);
        settle();
        pagesAfterFailures(main, FollowListFragment.class, "pager fan 12");

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showFragment(FollowTabsFragment2.newInstance(me, "12", "12", 0));
        settle();
        pagesAfterFailures(main, FollowerFragment.class, "pager fan 12");
        ((ViewPager2) fragment(main, FollowTabsFragment2.class).requireView().findViewById(R.id.my_follow_un_viewpager)).setCurrentItem(1, false);
        settle();
        pagesAfterFailures(main, FollowFragment.class, "pager fan 12");
    }

    @Test
    public void aReplyChangesTheRowOfItsOwnUserAfterRowsMoved() throws Exception {
        // Three fans give the rows "mover fan 3", "mover fan 2", "mover fan 1".
        String me = crowd("mover", 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showFragment(FollowTabsFragment.newInstance(me, "3", "3", 0));
        settle();
        // Remove tapped twice on one row, before the first reply
        RecyclerView followers = list(main, FollowerListFragment.class);
        // The toast count is reset so only the toasts from these taps are counted.
        ShadowToast.reset();
        row(followers, 0).findViewById(R.id.txt_follow_unfollow).performClick();
        row(followers, 0).findViewById(R.id.txt_follow_unfollow).performClick();
        // Two toasts mean both replies came back. Only fan 3, the user tapped twice, may be gone;
        // the second reply must not remove fan 2, who moved into row 0.
        await(() -> ShadowToast.shownToastCount() == 2);
        settle();
        assertEquals(Arrays.asList("mover fan 2", "mover fan 1"), texts(followers, R.id.txt_user_name));
        // Unfollow tapped on two rows, before the first reply
        ((ViewPager2) fragment(main, FollowTabsFragment.class).requireView().findViewById(R.id.my_follow_un_viewpager)).setCurrentItem(1, false);
        settle();
        RecyclerView following = list(main, FollowListFragment.class);
        ShadowToast.reset();
        // The first tap is on fan 3.
        row(following, 0).findViewById(R.id.txt_follow_unfollow).performClick();
        // The first reply comes back first
        Thread.sleep(1000);
        // The rows still show fan 3, fan 2, fan 1, so row 1 is fan 2. Once fan 3's reply is
        // applied fan 2 sits at position 0, and a reply applied by position would remove fan 1
        // instead.
        row(following, 1).findViewById(R.id.txt_follow_unfollow).performClick();
        await(() -> ShadowToast.shownToastCount() == 2);
        settle();
        // Fan 3 and fan 2 are gone, so fan 1 alone remains.
        assertEquals(Arrays.asList("mover fan 1"), texts(following, R.id.txt_user_name));

        // Follow tapped, then the list pulled before the reply
        login("mover-viewer");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showFragment(FollowTabsFragment2.newInstance(me, "1", "2", 0));
        settle();
        followThenPull(main, FollowerFragment.class);
        ((ViewPager2) fragment(main, FollowTabsFragment2.class).requireView().findViewById(R.id.my_follow_un_viewpager)).setCurrentItem(1, false);
        settle();
        followThenPull(main, FollowFragment.class);
    }

    @Test
    public void aFollowTapThatCannotReachTheServerHidesTheProgressAndSaysSo() throws Exception {
        // Two fans, so every list has a first row to tap.
        String me = crowd("offline", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showFragment(FollowTabsFragment.newInstance(me, "2", "2", 0));
        settle();
        tapOffline(main, FollowerListFragment.class);
        ((ViewPager2) fragment(main, FollowTabsFragment.class).requireView().findViewById(R.id.my_follow_un_viewpager)).setCurrentItem(1, false);
        settle();
        tapOffline(main, FollowListFragment.class);

        // The other-user lists are checked as a separate viewer, after the own lists were checked
        // as the crowd's user.
        login("offline-viewer");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showFragment(FollowTabsFragment2.newInstance(me, "2", "2", 0));
        settle();
        tapOffline(main, FollowerFragment.class);
        ((ViewPager2) fragment(main, FollowTabsFragment2.class).requireView().findViewById(R.id.my_follow_un_viewpager)).setCurrentItem(1, false);
        settle();
        tapOffline(main, FollowFragment.class);
    }

    @Test
    public void aFollowTheServerRefusesHidesTheProgressAndSaysWhy() throws Exception {
        // The crowd's user follows a single fan, refusal fan 1.
        String me = crowd("refusal", 1);
        login("refusal-viewer");
        String viewer = PrefsHelper.getString(DpAndVideoStatusApp.getAppContext(), AppUtils.idKey);
        // Fan 1 blocks the viewer through the API, using fan 1's own token, so a follow from the
        // viewer is refused.
        DpAndVideoStatusApp.appService.blockUser(login("refusal-fan-1"), AppUtils.encryptPayload(new JSONObject().put("_id", viewer).toString())).execute();
        // Signing in as the viewer again leaves the app on that account for the screens.
        login("refusal-viewer");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showFragment(FollowTabsFragment2.newInstance(me, "1", "1", 1));
        settle();
        View screen = fragment(main, FollowFragment.class).requireView();
        ShadowToast.reset();
        row(list(main, FollowFragment.class), 0).findViewById(R.id.txt_follow_unfollow).performClick();
        await(() -> "You can't follow this user".equals(ShadowToast.getTextOfLatestToast()));
        // The progress bar must be hidden again after the refusal, and the refusal toast must be
        // the one shown.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void followTabsKeepTheirUserAndCountsWhenRecreatedAndTheirPagesGoWithThem() throws Exception {
        String me = crowd("turner", 2);
        // The tabs for the signed-in user and those for another user are checked the same way.
        for (Fragment tabs : new Fragment[]{FollowTabsFragment.newInstance(me, "2", "2", 0), FollowTabsFragment2.newInstance(me, "2", "2", 0)}) {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            controller.get().showFragment(tabs);
            settle();
            ((ViewPager2) tabs.requireView().findViewById(R.id.my_follow_un_viewpager)).setCurrentItem(1, false);
            settle();
            // Recreating after moving to page 1 must keep the titles taken from the arguments and
            // reopen the following page.
            controller.recreate();
            settle();
            MainActivity main = controller.get();
            // The fragment is found again by class, since recreate builds a new instance.
            Fragment shown = fragment(main, tabs.getClass());
            TabLayout tabLayout = shown.requireView().findViewById(R.id.tabs_my_following);
            assertEquals("Followers(2)", String.valueOf(tabLayout.getTabAt(0).getText()));
            assertEquals("Following(2)", String.valueOf(tabLayout.getTabAt(1).getText()));
            boolean own = tabs instanceof FollowTabsFragment;
            assertEquals(Arrays.asList("turner fan 2", "turner fan 1"), texts(list(main, own ? FollowListFragment.class : FollowFragment.class), R.id.txt_user_name));
            ((ViewPager2) shown.requireView().findViewById(R.id.my_follow_un_viewpager)).setCurrentItem(0, false);
            settle();
            Class<? extends Fragment> page = own ? FollowerListFragment.class : FollowerFragment.class;
            assertEquals(Arrays.asList("turner fan 2", "turner fan 1"), texts(list(main, page), R.id.txt_user_name));
            // The pages belong to the tabs, not to the activity
            for (Fragment f : main.getSupportFragmentManager().getFragments()) assertFalse(page.isInstance(f));
            // The page must be held in the tabs' child fragment manager, so it is rebuilt with the
            // tabs instead of staying behind in the activity.
            assertTrue(shown.getChildFragmentManager().getFragments().stream().anyMatch(page::isInstance));
        }
    }

    // One follow list after a failed page, a pull, a failed pull and a retry: it pages on, and starts again at page one
    private static void pagesAfterFailures(FragmentActivity main, Class<? extends Fragment> type, String first) throws Exception {
        // The list is first loaded while the server is reachable; only the next page is then made
        // to fail.
        View screen = fragment(main, type).requireView();
        RecyclerView list = screen.findViewById(R.id.list_recyclerview);
        View error = screen.findViewById(R.id.constraint_error);
        await(() -> list.getAdapter() != null);
        // The next-page call made once the footer comes into view is the one that fails.
        offline();
        // The footer comes into view: page two is asked for and fails
        layout(list);
        await(() -> error.getVisibility() == View.VISIBLE);
        JobTestSupport.pointAtServer();
        // With the server reachable again, the pull reloads the list; the list has loaded again
        // once the adapter holds eleven items.
        pull(screen);
        await(() -> list.getAdapter().getItemCount() == 11);
        settle();
        pagesOnAfterAFailedAndAnUnreadablePage(screen, list);
        settle();
        // A pull that fails shows the error view. The retry after it must fetch page one, which
        // the check on the first row at the end confirms.
        offline();
        pull(screen);
        await(() -> error.getVisibility() == View.VISIBLE);
        JobTestSupport.pointAtServer();
        // Retry runs with the server reachable again.
        screen.findViewById(R.id.buttonretry).performClick();
        await(() -> list.getAdapter().getItemCount() >= 10);
        settle();
        // The first row must be the expected first entry of page one, so the retry restarted the
        // paging.
        assertEquals(first, texts(list, R.id.txt_user_name).get(0));
    }

    private static void followThenPull(FragmentActivity main, Class<? extends Fragment> type) throws Exception {
        // The list must be loaded before its first row is tapped.
        View screen = fragment(main, type).requireView();
        RecyclerView list = screen.findViewById(R.id.list_recyclerview);
        await(() -> list.getAdapter() != null);
        // The name is kept to match the toast, since the pull reloads the rows.
        String name = texts(list, R.id.txt_user_name).get(0);
        row(list, 0).findViewById(R.id.txt_follow_unfollow).performClick();
        // The follow's reply is on its way to the main thread when the list is pulled
        Thread.sleep(1000);
        // The pull starts a reload while the follow's reply is still waiting to be handled.
        pull(screen);
        await(() -> ("You follow " + name).equals(ShadowToast.getTextOfLatestToast()));
        await(() -> list.getAdapter().getItemCount() > 0);
        settle();
        // Row 0 of the reloaded list must still show the follow's result.
        assertEquals("Unfollow", texts(list, R.id.txt_follow_unfollow).get(0));
    }

    private static void tapOffline(FragmentActivity main, Class<? extends Fragment> type) throws Exception {
        // The list must be loaded before going offline, so only the tap's call fails.
        View screen = fragment(main, type).requireView();
        RecyclerView list = screen.findViewById(R.id.list_recyclerview);
        await(() -> list.getAdapter() != null);
        ShadowToast.reset();
        // Offline is set just before the tap, so only the follow call fails.
        offline();
        row(list, 0).findViewById(R.id.txt_follow_unfollow).performClick();
        await(() -> "Please check your internet connection".equals(ShadowToast.getTextOfLatestToast()));
        JobTestSupport.pointAtServer();
        // The server is reachable again right after the toast. The progress bar must be hidden,
        // not left spinning.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.progressBar).getVisibility());
    }

    // A user followed by n named fans, each followed back; signed in as that user, returns its id
    private static String crowd(String name, int n) throws Exception {
        // Signing in first puts the user's id in the prefs, where it is read next.
        login(name);
        String me = PrefsHelper.getString(DpAndVideoStatusApp.getAppContext(), AppUtils.idKey);
        List<String> fans = new ArrayList<>();
        for (int i = 1; i <= n; i++) {
            // Each fan is registered through the login API with an encrypted request holding its
            // id and display name. For crowd("mover", 3) these are "mover-fan-1" to "mover-fan-3",
            // shown as "mover fan 1" to "mover fan 3".
            LoginRequest request = new LoginRequest();
            request.setId(name + "-fan-" + i);
            request.setName(name + " fan " + i);
            DpAndVideoStatusApp.appService.login(AppUtils.encryptPayload(AppUtils.getGson().toJson(request))).execute();
            follow(login(name + "-fan-" + i), me);
            fans.add(PrefsHelper.getString(DpAndVideoStatusApp.getAppContext(), AppUtils.idKey));
        }
        // The user signs in last, so the app ends on this account and follows every fan back.
        String token = login(name);
        for (String fan : fans) follow(token, fan);
        return me;
    }

    private static void follow(String token, String id) throws Exception {
        // Sends an encrypted payload holding the id with isFollowed set to true, and waits for the
        // call to finish. The reply is not checked.
        DpAndVideoStatusApp.appService.followUser(token, AppUtils.encryptPayload(new JSONObject().put("_id", id).put("isFollowed", true).toString())).execute();
    }

    // What a pull on a list ends in: its refresh layout's listener runs
    private static void pull(View screen) throws Exception {
        // The field is private, so it is read by reflection.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.findViewById(R.id.swipeRefreshLayout))).onRefresh();
    }

    private static RecyclerView list(FragmentActivity main, Class<? extends Fragment> type) throws Exception {
        // Returns the list only once its adapter is set, that is, once the first reply has been
        // handled.
        RecyclerView list = fragment(main, type).requireView().findViewById(R.id.list_recyclerview);
        await(() -> list.getAdapter() != null);
        return list;
    }

    // The main screen on its Me tab, once the signed-in user's counts have arrived
    private static MainActivity me(String token) throws Exception {
        // The count is read from the server first. The wait then ends only once the header shows
        // that same value.
        String count = profile(token, PrefsHelper.getString(DpAndVideoStatusApp.getAppContext(), AppUtils.idKey)).getString("followers");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.nav_me);
        settle();
        TextView followers = fragment(main, MyProfileFragment.class).requireView().findViewById(R.id.txt_follower);
        // Until this text matches, the header may still show a count from before the reply.
        await(() -> followers.getText().toString().equals(count));
        return main;
    }

    private static JSONObject profile(String token, String id) throws Exception {
        // The request body is the encrypted JSON holding the profile's _id.
        JSONObject reply = new JSONObject(DpAndVideoStatusApp.appService.getUserProfile(token,
                AppUtils.encryptPayload(new JSONObject().put("_id", id).toString())).execute().body());
        // The reply's "data" field is decrypted with key one into the profile JSON, and its fields
        // are read as strings.
        return new JSONObject(AppUtils.decryptWithKeyOne(reply.getString("data")));
    }

    private static View row(RecyclerView list, int position) {
        // Lays the list out first so view holders exist for the rows on screen.
        layout(list);
        // Returns null for a position that is not laid out, so asking for an off-screen row throws
        // NullPointerException here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int closedPort() throws Exception {
        // Port 0 gets a free port, and the socket is closed on return, so nothing is listening
        // there when the port is used.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
