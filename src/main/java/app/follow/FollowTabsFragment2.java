/*
 * Shows a two-page tab screen for one user, with followers on the first page and following on the
 * second, and each tab label carries its count. newInstance puts the user id, both counts and the
 * start tab in the arguments bundle, and onCreateView reads them back into fields before it builds
 * anything. The inner adapter creates each page from those fields when the pager asks for it. The
 * back icon hands control to the hosting ProfileActivity's back callback, and a TabLayoutMediator
 * ties the tab strip to the pager.
 */
package app.follow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.dp.status.video.profile.ProfileActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.sky.editor.dpvideo.R;

import java.util.ArrayList;

public class FollowTabsFragment2 extends androidx.fragment.app.Fragment {

    /**
     * Index of the page shown first, where 0 is followers and 1 is following, matching
     * createFragment; the value isn't range-checked here.
     */
    private int startTab = 0;
    private String userId;
    /**
     * Counts stay strings and go into the titles unchanged, so "12" becomes "Followers(12)".
     */
    private String followingCount;
    private String followersCount;

    private void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * The mediator calls this for each pager position, so position must be below the list size of
     * 2.
     */
    private static void setTabTitle(ArrayList<String> titles, TabLayout.Tab tab, int position) {
        tab.setText(titles.get(position));
    }


    /**
     * startTab must already hold the requested page, which onCreateView ensures by reading the
     * arguments before it calls this.
     */
    private void setupPager(ViewPager2 pager) {
        TabAdapter adapter = new TabAdapter(this);
        pager.setAdapter(adapter);
        pager.setCurrentItem(startTab);
    }

    /**
     * The ids and counts live in fields of this instance and in its arguments, which the system
     * hands back when it re-creates the fragment.
     */
    public static FollowTabsFragment2 newInstance(String userId, String followingCount, String followersCount, int tab) {
        FollowTabsFragment2 fragment = new FollowTabsFragment2();
        Bundle args = new Bundle();
        args.putString("userId", userId);
        args.putString("followingCount", followingCount);
        args.putString("followersCount", followersCount);
        args.putInt("tab", tab);
        fragment.setArguments(args);
        // Fields are also set directly, but onCreateView overwrites them from the bundle, so the
        // bundle is what matters after re-creation.
        fragment.setUserId(userId);
        fragment.setCountsAndTab(followingCount, followersCount, tab);
        return fragment;
    }

    private void setCountsAndTab(String followingCount, String followersCount, int tab) {
        startTab = tab;
        this.followingCount = followingCount;
        this.followersCount = followersCount;

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.follow_unfollow_fragment, container, false);
        // requireArguments throws IllegalStateException when the fragment was built without
        // arguments, for example through the bare constructor instead of newInstance.
        Bundle args = requireArguments();
        setUserId(args.getString("userId"));
        // A missing "tab" key reads as 0, which opens the followers page.
        setCountsAndTab(args.getString("followingCount"), args.getString("followersCount"), args.getInt("tab"));
        TabLayout tabLayout = layout.findViewById(R.id.tabs_my_following);
        ViewPager2 viewPager = layout.findViewById(R.id.my_follow_un_viewpager);

        layout.findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are ignored while getActivity() returns null. Otherwise the result is cast to
                // ProfileActivity.
                if (getActivity() == null)
                    return;

                ((ProfileActivity) getActivity()).backCallback.handleOnBackPressed();
            }
        });

        // The pager needs its adapter before mediator.attach, because TabLayoutMediator refuses to
        // attach to a ViewPager2 that has none.
        setupPager(viewPager);

        ArrayList<String> tabTitles = new ArrayList<>();
        // This order must match TabAdapter.createFragment, where position 0 gives the follower list.
        tabTitles.add("Followers(" + followersCount + ")");
        tabTitles.add("Following(" + followingCount + ")");

        // The two flags rebuild the tabs when the adapter's data changes and animate the page
        // switch when a tab is clicked.
        TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, viewPager, true, true,
                (tab, position) -> setTabTitle(tabTitles, tab, position));
        mediator.attach();
        return layout;
    }

    private class TabAdapter extends androidx.viewpager2.adapter.FragmentStateAdapter {

        // The pages are child fragments, so they live and are restored with this fragment.
        public TabAdapter(Fragment fragment) {
            super(fragment);
        }

        @Override
        public Fragment createFragment(int position) {
            // Position 0 gets the follower count. Any other position, which is only 1 here, gets
            // the following count.
            if (position == 0) {

                return FollowerFragment.newInstance(userId, followersCount);
            } else {
                return FollowFragment.newInstance(userId, followingCount);
            }
        }

        @Override
        public int getItemCount() {
            // Two pages, which must stay equal to the number of titles in tabTitles.
            return 2;
        }
    }


}
