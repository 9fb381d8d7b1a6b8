package app.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import androidx.viewpager2.widget.ViewPager2;

import com.dp.status.video.AppUtils;
import com.dp.status.video.DpAndVideoStatusApp;
import com.dp.status.video.MainActivity;
import com.dp.status.video.model.UserModel;
import com.dp.status.video.profile.ProfileActivity;
import com.dp.status.video.requestmodel.LoginRequest;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import api.ApiClient;
import api.ApiService;
import prefs.PrefsHelper;
import server.StandInServer;

// Follow lists, a user's video tabs and the profile editor, started as their callers start them, against the stand-in server
@RunWith(RobolectricTestRunner.class)
public class FollowJobsTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null) server = StandInServer.start(0);
    }

    @Before
    public void pointAtServer() {
        DpAndVideoStatusApp.appService = ApiClient.getClient().newBuilder().baseUrl(server.baseUrl()).build().create(ApiService.class);
    }

    @Test
    public void ownListsShowTheServersFollowsAndUnfollowAndRemoveChangeItsCounts() throws Exception {
        String token = login("seed-google-1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showFragment(FollowTabsFragment.newInstance("u1", "1", "2", 0));
        settle();
        TabLayout tabs = fragment(main, FollowTabsFragment.class).requireView().findViewById(R.id.tabs_my_following);
        assertEquals("Followers(2)", String.valueOf(tabs.getTabAt(0).getText()));
        assertEquals("Following(1)", String.valueOf(tabs.getTabAt(1).getText()));

        RecyclerView followers = fragment(main, FollowerListFragment.class).requireView().findViewById(R.id.list_recyclerview);
        await(() -> followers.getAdapter() != null);
        assertEquals(Arrays.asList("Meera Shah", "Vikram Singh"), texts(followers, R.id.txt_user_name));
        assertEquals(Arrays.asList("Remove", "Remove"), texts(followers, R.id.txt_follow_unfollow));

        ((ViewPager2) fragment(main, FollowTabsFragment.class).requireView().findViewById(R.id.my_follow_un_viewpager)).setCurrentItem(1, false);
        settle();
        RecyclerView following = fragment(main, FollowListFragment.class).requireView().findViewById(R.id.list_recyclerview);
        await(() -> following.getAdapter() != null);
        assertEquals(Arrays.asList("Vikram Singh"), texts(following, R.id.txt_user_name));
        row(following, 0).findViewById(R.id.txt_follow_unfollow).performClick();
        await(() -> following.getAdapter().getItemCount() == 0);
        assertEquals("You unfollowed Vikram Singh", ShadowToast.getTextOfLatestToast());
        assertEquals("0", profile(token, "u1").getString("following"));

        row(followers, 0).findViewById(R.id.txt_follow_unfollow).performClick();
        await(() -> followers.getAdapter().getItemCount() == 1);
        assertEquals("Follower removed", ShadowToast.getTextOfLatestToast());
        assertEquals("1", profile(token, "u1").getString("followers"));
    }

    @Test
    public void followingFromAnotherUsersFollowerListRaisesTheirCount() throws Exception {
        String token = login("seed-facebook-3");
        int before = Integer.parseInt(profile(token, "u2").getString("followers"));
        ProfileActivity profile = openProfile("u1", "Asha Rao");
        TextView count = profile.findViewById(R.id.txt_follower);
        await(() -> !count.getText().toString().isEmpty() && !count.getText().toString().equals("0"));
        profile.findViewById(R.id.ll_followers).performClick();
        settle();

        RecyclerView list = fragment(profile, FollowerFragment.class).requireView().findViewById(R.id.list_recyclerview);
        await(() -> list.getAdapter() != null);
        int vikram = texts(list, R.id.txt_user_name).indexOf("Vikram Singh");
        TextView button = row(list, vikram).findViewById(R.id.txt_follow_unfollow);
        assertEquals("Follow", button.getText().toString());
        button.performClick();
        await(() -> "You follow Vikram Singh".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertEquals("Unfollow", texts(list, R.id.txt_follow_unfollow).get(vikram));
        assertEquals(String.valueOf(before + 1), profile(token, "u2").getString("followers"));
    }

    @Test
    public void followingWhileLoggedOutAsksForLoginFirst() throws Exception {
        ProfileActivity profile = openProfile("u2", "Vikram Singh");
        TextView count = profile.findViewById(R.id.txt_following);
        await(() -> !count.getText().toString().isEmpty() && !count.getText().toString().equals("0"));
        profile.findViewById(R.id.ll_following).performClick();
        settle();

        RecyclerView list = fragment(profile, FollowFragment.class).requireView().findViewById(R.id.list_recyclerview);
        await(() -> list.getAdapter() != null);
        row(list, 0).findViewById(R.id.txt_follow_unfollow).performClick();
        Intent login = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals("com.dp.status.video.login.LoginFragment", login.getComponent().getClassName());
    }

    @Test
    public void videoAndTemplateTabsListTheUsersVideosFromTheServer() throws Exception {
        login("seed-google-2");
        ProfileActivity profile = openProfile("u1", "Asha Rao");
        RecyclerView videos = fragment(profile, UserVideosFragment.class).requireView().findViewById(R.id.list_recyclerview);
        await(() -> videos.getAdapter() != null);
        // Newest first; the private draft is the owner's alone
        assertEquals(Arrays.asList(" 22", " 8", " 77", " 120"), texts(videos, R.id.txtviews));

        ((ViewPager2) profile.findViewById(R.id.my_profile_viewpager)).setCurrentItem(1, false);
        settle();
        RecyclerView templates = fragment(profile, UserVideoListFragment.class).requireView().findViewById(R.id.list_recyclerview);
        await(() -> templates.getAdapter() != null);
        assertEquals(4, templates.getAdapter().getItemCount());
    }

    @Test
    public void editProfileSavesEachFieldToTheServerAndThePrefs() throws Exception {
        String token = login("seed-google-1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showFragment(EditProfileFragment.newInstance());
        settle();
        View screen = fragment(main, EditProfileFragment.class).requireView();

        screen.findViewById(R.id.ctr_username).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.txt_username);
        name.setText("  ");
        dialog.findViewById(R.id.txt_save).performClick();
        assertEquals(main.getString(R.string.field_not_blank), String.valueOf(name.getError()));
        name.setText(" Asha R ");
        dialog.findViewById(R.id.txt_save).performClick();
        TextView shownName = screen.findViewById(R.id.txt_username);
        await(() -> shownName.getText().toString().equals("Asha R"));
        assertEquals("Profile updated", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.ctr_bio).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txt_bio_data)).setText("Dance every day");
        assertEquals("15/140", ((TextView) dialog.findViewById(R.id.txt_bio)).getText().toString());
        dialog.findViewById(R.id.txt_save).performClick();
        TextView shownBio = screen.findViewById(R.id.txt_bio);
        await(() -> shownBio.getText().toString().equals("Dance every day"));

        screen.findViewById(R.id.ctr_gender).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.txt_save).performClick();
        assertEquals(main.getString(R.string.select_gender), ShadowToast.getTextOfLatestToast());
        RadioGroup group = dialog.findViewById(R.id.radiogroup);
        for (int i = 0; i < group.getChildCount(); i++)
            if (((RadioButton) group.getChildAt(i)).getText().toString().equals("FeMale")) ((RadioButton) group.getChildAt(i)).setChecked(true);
        dialog.findViewById(R.id.txt_save).performClick();
        TextView shownGender = screen.findViewById(R.id.txt_gender);
        await(() -> shownGender.getText().toString().equals(" Female"));

        screen.findViewById(R.id.ctr_dob).performClick();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The pop-up opens at 1992-10-11; its bar holds CANCEL and CONFIRM
        ((ViewGroup) ((LinearLayout) picker.getContentView()).getChildAt(0)).getChildAt(1).performClick();
        TextView shownDob = screen.findViewById(R.id.txt_birthday);
        await(() -> shownDob.getText().toString().equals("11-Oct-92"));

        JSONObject saved = profile(token, "u1");
        assertEquals("Asha R", saved.getString("name"));
        assertEquals("Dance every day", saved.getString("bio"));
        assertEquals("FEMALE", saved.getString("gender"));
        assertEquals("1992-10-11", saved.getString("dateOfBirth"));
        assertEquals("Asha R", PrefsHelper.getString(main, AppUtils.nameKey));
        assertEquals("FEMALE", PrefsHelper.getString(main, AppUtils.genderKey));
    }

    @Test
    public void birthdaysShowAsDayMonthYearAndUnreadableOnesAsNothing() {
        assertEquals("11-Oct-92", EditProfileFragment.formatBirthday("1992-10-11"));
        assertEquals("", EditProfileFragment.formatBirthday("11/10/1992"));
    }

    private static ProfileActivity openProfile(String id, String name) {
        UserModel user = new UserModel();
        user.set_id(id);
        user.setName(name);
        Intent intent = new Intent(DpAndVideoStatusApp.getAppContext(), ProfileActivity.class).putExtra("userModel", user);
        return Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
    }

    // Signs in at the server and stores the session as the login screen does; returns the token
    private static String login(String providerId) throws Exception {
        LoginRequest request = new LoginRequest();
        request.setId(providerId);
        JSONObject reply = new JSONObject(DpAndVideoStatusApp.appService.login(
                AppUtils.encryptPayload(AppUtils.getGson().toJson(request))).execute().body());
        JSONObject user = new JSONObject(AppUtils.decryptWithKeyOne(reply.getString("data")));
        Context context = DpAndVideoStatusApp.getAppContext();
        PrefsHelper.putString(context, AppUtils.idKey, user.getString("_id"));
        PrefsHelper.putString(context, AppUtils.nameKey, user.getString("name"));
        PrefsHelper.putString(context, AppUtils.tokenKey, "Bearer " + user.getString("token"));
        return "Bearer " + user.getString("token");
    }

    private static JSONObject profile(String token, String id) throws Exception {
        JSONObject reply = new JSONObject(DpAndVideoStatusApp.appService.getUserProfile(token,
                AppUtils.encryptPayload(new JSONObject().put("_id", id).toString())).execute().body());
        return new JSONObject(AppUtils.decryptWithKeyOne(reply.getString("data")));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        List<Fragment> all = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            if (type.isInstance(all.get(i)) && all.get(i).isAdded() && all.get(i).getView() != null) return (T) all.get(i);
            all.addAll(all.get(i).getChildFragmentManager().getFragments());
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static View row(RecyclerView list, int position) {
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    // The texts of one view id in the rows a list shows
    private static List<String> texts(RecyclerView list, int id) {
        layout(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null) out.add(text.getText().toString());
        }
        return out;
    }

    private static void layout(ViewGroup view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    // Lets the main looper run while the server answers
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
