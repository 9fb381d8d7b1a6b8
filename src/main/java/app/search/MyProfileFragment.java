/*
 * Shows the user's profile screen: a header with the name, gender and avatar read from
 * preferences, follow counts fetched from the server, and a three-page tab pager below it.
 * onViewCreated finds all views, builds the pager and its tabs, registers the login launcher and
 * then calls updateLoginState, which picks the login prompt or the profile layout. A successful
 * login, or onResume noticing that the login state no longer matches the shown username, calls
 * refreshView, which redraws the header and rebuilds the pager. A swipe-to-refresh gesture reloads
 * only the page on screen.
 */
package app.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.dp.status.video.AppUtils;
import com.dp.status.video.DpAndVideoStatusApp;
import com.dp.status.video.MainActivity;
import com.dp.status.video.login.LoginFragment;
import com.dp.status.video.requestmodel.VideoView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.sky.editor.dpvideo.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.videogallery.VideoGalleryFragment;

import app.follow.EditProfileFragment;
import app.follow.FollowTabsFragment;
import app.follow.UserVideoListFragment;
import app.follow.UserVideosFragment;

import app.fragments.NotificationFragment;
import app.fragments.SettingsFragment;

import prefs.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles every clickable view in the layout by comparing view ids, so a new button
 * needs its own branch there.
 */
public class MyProfileFragment extends Fragment implements View.OnClickListener {
    private ViewPager2 viewPager;
    private TabPagerAdapter pagerAdapter;
    private TextView usernameView;
    private RelativeLayout loginLayout;
    private LinearLayout loggedInLayout;
    private TextView genderView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView toolbarNameView;
    private SimpleDraweeView avatarView;
    /**
     * Registered in onViewCreated and launched by the login button; its result arrives in
     * onLoginResult.
     */
    private ActivityResultLauncher<Intent> loginLauncher;
    private ImageView notificationIcon;
    private ImageView purchaseIcon;
    /**
     * Both count views are filled from the server reply, and onClick passes their current text on
     * to FollowTabsFragment as the counts to show.
     */
    private TextView followingView;
    private TextView followersView;

    /**
     * Holds page instances in a list in the order addFragment is called, so that order fixes each
     * page's position; the tab titles come from a separate list in onViewCreated.
     */
    private class TabPagerAdapter extends FragmentStateAdapter {
        private final List<Fragment> fragments = new ArrayList<>();

        public TabPagerAdapter(@NonNull Fragment fragment) {
            super(fragment);
        }

        /**
         * The default item id is the position, so id 1 is in the set exactly while at least two
         * pages exist.
         */
        @Override
        public boolean containsItem(long itemId) {
            return super.containsItem(itemId);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Returns the instance stored at that position. Pages restored after a rotation are
            // other instances, so refreshCurrentPage looks up the page on screen instead.
            return fragments.get(position);
        }

        /**
         * The default id equals the position, which refreshCurrentPage relies on to build the tag,
         * e.g. position 2 gives "f2".
         */
        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        private void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
        }
    }

    /**
     * Builds a VideoView carrying the stored user id, serializes it with Gson, encrypts it, and
     * sends it with the stored token; the call runs asynchronously and only a successful reply
     * updates the follow counts.
     */
    private void loadProfileFromServer() {
        VideoView videoView = new VideoView();
        videoView.set_id(PrefsHelper.getString(getActivity(), AppUtils.idKey));
        String userJson = AppUtils.getGson().toJson(videoView);
        DpAndVideoStatusApp.appService.getUserProfile(PrefsHelper.getString(getActivity(), AppUtils.tokenKey), AppUtils.encryptPayload(userJson)).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Unsuccessful responses are dropped, so the count views keep whatever text they
                // had.
                if (response.isSuccessful()) {
                    try {
                        final JSONObject reply = new JSONObject(response.body().toString());
                        // The reply can arrive after the fragment has left its activity; in that
                        // case it is discarded instead of touching views.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> handleResponse(reply));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On a network failure nothing is shown to the user and the counts stay as they
                // were.
                call.cancel();
            }

            private void handleResponse(JSONObject reply) {
                if (AppUtils.isSuccessResponse(reply)) {
                    parseFollowCounts(reply);
                }
            }
        });
    }

    /**
     * Chooses the layout from the stored login state; only the logged-in branch fills the header
     * and asks the server for counts.
     */
    private void updateLoginState() {
        if (AppUtils.isLoggedIn(getActivity())) {
            loggedInLayout.setVisibility(View.VISIBLE);
            notificationIcon.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.INVISIBLE);
            showLoggedInUser();
            loadProfileFromServer();
        } else {
            // An empty username is how onResume tells that the logged-out layout is showing, so
            // this must be cleared here to stop onResume from refreshing on every return.
            usernameView.setText("");
            loggedInLayout.setVisibility(View.INVISIBLE);
            notificationIcon.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Position indexes straight into the list, so it needs at least one title per page, three
     * here, or get throws IndexOutOfBoundsException.
     */
    private static void setTabTitle(ArrayList<String> tabTitleArray, TabLayout.Tab tab, int position) {
        String tabTitle = tabTitleArray.get(position);
        tab.setText(tabTitle);
    }

    /**
     * A cancelled or failed login leaves the screen untouched; only RESULT_OK rebuilds it.
     */
    private void onLoginResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            refreshView();
        }
    }

    /**
     * The casts depend on the addFragment order in setupTabs. Adding, removing or reordering a
     * page there without changing this gives a ClassCastException. The page on screen is the one
     * the adapter added to this fragment's manager under "f" and its item id.
     */
    private void refreshCurrentPage() {
        if (viewPager.getAdapter() != null) {
            final int position = viewPager.getCurrentItem();
            // Page fragments are looked up in the child fragment manager because the adapter was
            // built with this fragment.
            final Fragment page = getChildFragmentManager().findFragmentByTag("f" + pagerAdapter.getItemId(position));
            if (position == 0) {
                final VideoGalleryFragment videoGalleryFragment = (VideoGalleryFragment) page;
                videoGalleryFragment.loadVideos();
            } else if (position == 1) {
                UserVideoListFragment userVideoListFragment = (UserVideoListFragment) page;
                userVideoListFragment.loadVideos(1);
            } else if (position == 2) {
                final UserVideosFragment userVideosFragment = (UserVideosFragment) page;
                userVideosFragment.loadVideos(1);
            }
        }
        // The spinner stops as soon as the load calls return, and also when no adapter is set, so
        // the gesture never leaves it spinning.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * The spinner is shown at once while the page lookup waits for the next main-thread message
     * posted through the view pager.
     */
    private void startRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        viewPager.post(this::refreshCurrentPage);
    }

    /**
     * Wraps setupTabs so it can be posted as a method reference from refreshView.
     */
    private void setupPager() {
        setupTabs(viewPager);
    }

    /**
     * Builds a new adapter and new page fragments each time, reading the user id at that moment.
     * After a login, refreshView rebuilds the pages with the new id. The pages are kept in this
     * fragment's own fragment manager, so they go with it.
     */
    private void setupTabs(ViewPager2 viewPager) {
        // Passing this ties the pages to this fragment's lifecycle.
        pagerAdapter = new TabPagerAdapter(this);
        pagerAdapter.addFragment(new VideoGalleryFragment(), "Album");
        pagerAdapter.addFragment(UserVideoListFragment.newInstance(PrefsHelper.getString(getActivity(), AppUtils.idKey)), "Templates");
        pagerAdapter.addFragment(UserVideosFragment.newInstance(PrefsHelper.getString(getActivity(), AppUtils.idKey)), "Videos");
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Reads name, avatar URL and gender from preferences; a gender other than "MALE" or "FEMALE"
     * leaves genderView with its previous text and icon.
     */
    private void showLoggedInUser() {
        loggedInLayout.setVisibility(View.VISIBLE);
        loginLayout.setVisibility(View.INVISIBLE);
        usernameView.setText(PrefsHelper.getString(getActivity(), AppUtils.nameKey));
        toolbarNameView.setText(PrefsHelper.getString(getActivity(), AppUtils.nameKey));
        avatarView.setImageURI(PrefsHelper.getString(getActivity(), AppUtils.profileUrlKey));
        if (PrefsHelper.getString(getActivity(), AppUtils.genderKey).equals("MALE")) {
            genderView.setText(" Male");
            genderView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), R.drawable.ic_male_icon), null, null, null);
        } else if (PrefsHelper.getString(getActivity(), AppUtils.genderKey).equals("FEMALE")) {
            genderView.setText(" Female");
            genderView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), R.drawable.ic_female_icon), null, null, null);

        }
    }

    /**
     * The reply's "data" field holds an encrypted string that is decrypted and parsed as JSON; the
     * counts are shown as the strings given. If "followers" is missing, "following" has already
     * been set, and the exception is only logged.
     */
    private void parseFollowCounts(JSONObject jsonObject) {
        try {
            JSONObject counts;
            counts = new JSONObject(AppUtils.decryptWithKeyOne(jsonObject.getString("data")));
            followingView.setText(counts.getString("following"));
            followersView.setText(counts.getString("followers"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.myfragment, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Refreshes only when the view disagrees with the login state: logged in with an empty
     * username, or logged out with a name still shown. Otherwise returning to the screen does no
     * network call.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (AppUtils.isLoggedIn(getActivity())) {
            if (usernameView.getText().toString().equals("")) {
                refreshView();
            }
        } else {
            if (!usernameView.getText().toString().equals("")) {
                refreshView();
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = view.findViewById(R.id.my_viewpager);
        TabLayout tabLayout = view.findViewById(R.id.tabs_my);
        TextView loginButton = view.findViewById(R.id.txt_login);
        avatarView = view.findViewById(R.id.userprofile);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        loginLayout = view.findViewById(R.id.rl_login);
        loggedInLayout = view.findViewById(R.id.rl_loginedview);
        ImageView settingsIcon = view.findViewById(R.id.iv_setting_toolbar);
        notificationIcon = view.findViewById(R.id.iv_notification);
        purchaseIcon = view.findViewById(R.id.iv_purchase_icon);
        ImageView editProfileButton = view.findViewById(R.id.txt_edit_profile);
        usernameView = view.findViewById(R.id.txt_username);
        genderView = view.findViewById(R.id.txt_male_female);
        toolbarNameView = view.findViewById(R.id.txt_toolbar_name);
        followingView = view.findViewById(R.id.txt_following);
        followersView = view.findViewById(R.id.txt_follower);
        view.findViewById(R.id.ll_following).setOnClickListener(this);
        view.findViewById(R.id.ll_followers).setOnClickListener(this);

        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        // The adapter must be on the pager before the mediator below is attached, since attach
        // throws IllegalStateException when ViewPager2 has no adapter.
        setupTabs(viewPager);

        loginButton.setOnClickListener(this);
        purchaseIcon.setOnClickListener(this);

        // Titles must stay in the same order as the addFragment calls in setupTabs.
        ArrayList<String> tabTitleArray = new ArrayList<>();
        tabTitleArray.add("Album");
        tabTitleArray.add("Templates");
        tabTitleArray.add("Videos");
        new TabLayoutMediator(tabLayout, viewPager, true, true, (tab, position) -> setTabTitle(tabTitleArray, tab, position)).attach();

        editProfileButton.setOnClickListener(this);
        settingsIcon.setOnClickListener(this);
        notificationIcon.setOnClickListener(this);

        AppBarLayout appBarLayout = view.findViewById(R.id.appBarLayout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // -1 marks that the range has not been read yet; it is read once on the first callback
            // and kept afterwards.
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (swipeRefreshLayout != null) {
                    // A pull-down only refreshes while the app bar is fully expanded (offset 0);
                    // otherwise the gesture goes to expanding the bar.
                    swipeRefreshLayout.setEnabled(verticalOffset == 0);
                }
                // Example: a range of 300 with an offset of -300 gives 0, so the name is shown; an
                // offset of -120 gives 180, so the name is cleared.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // Show the name in the toolbar only while the app bar is fully collapsed
                if (scrollRange + verticalOffset <= 0) {
                    // The update is posted rather than done inside the callback, and the activity
                    // check skips it if the fragment has been detached before it runs.
                    appBarLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                toolbarNameView.setText(PrefsHelper.getString(getActivity(), AppUtils.nameKey));
                            }
                        }
                    });
                } else {
                    appBarLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                toolbarNameView.setText("");
                            }
                        }
                    });
                }
            }
        });
        // The result callback is tied to this fragment, so a login result still reaches
        // onLoginResult.
        loginLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onLoginResult);

        // Swipe-to-refresh is routed through startRefresh so the page reload is posted after the
        // gesture callback returns.
        swipeRefreshLayout.setOnRefreshListener(this::startRefresh);

        // Runs last, once every view field above is assigned, because it writes to them.
        updateLoginState();
    }

    /**
     * Every screen except login is opened by casting the host activity to MainActivity, so this
     * fragment must live inside that activity.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txt_login) {
            // Launched through loginLauncher so the outcome comes back to onLoginResult.
            Intent intent = new Intent(getActivity(), LoginFragment.class);
            loginLauncher.launch(intent);
        } else if (v.getId() == R.id.txt_edit_profile) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showFragment(EditProfileFragment.newInstance());
            }
        } else if (v.getId() == R.id.iv_setting_toolbar) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showFragment(new SettingsFragment());
            }
        } else if (v.getId() == R.id.iv_notification) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showFragment(new NotificationFragment());
            }
        } else if (v.getId() == R.id.ll_followers) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showFragment(FollowTabsFragment.newInstance(PrefsHelper.getString(getActivity(), AppUtils.idKey), followingView.getText().toString(), followersView.getText().toString(), 0));
            }
        } else if (v.getId() == R.id.ll_following) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showFragment(FollowTabsFragment.newInstance(PrefsHelper.getString(getActivity(), AppUtils.idKey), followingView.getText().toString(), followersView.getText().toString(), 1));
            }
        } else if (v.getId() == R.id.iv_purchase_icon) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).openPurchaseScreen();
            }
        }
    }

    /**
     * Does nothing until onViewCreated has assigned usernameView. The header is redrawn at once,
     * while the pager rebuild is posted so it runs after the current main-thread work.
     */
    public void refreshView() {
        if (usernameView != null) {
            updateLoginState();
            viewPager.post(this::setupPager);
        }
    }
}
