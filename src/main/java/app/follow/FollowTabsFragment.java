/*
 * Shows a user's followers and following lists as two swipeable tabs whose titles carry the counts
 * passed in. newInstance stores the user id, both counts and the start tab in the arguments, and
 * onCreateView reads them back from there, so a re-created fragment shows the same data. The pager
 * adapter builds each list page from those fields, and TabLayoutMediator keeps tab titles and
 * pages in step.
 */
package app.follow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.dp.status.video.MainActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.sky.editor.dpvideo.R;

import java.util.ArrayList;

public class FollowTabsFragment extends androidx.fragment.app.Fragment {

    private String userId;
    private int startTab = 0;
    private String followersCount;
    private String followingCount;

    /**
     * Values are kept in fields and in the arguments, which the system hands back when it
     * re-creates the fragment. startTab 0 opens followers and 1 opens following.
     */
    public static FollowTabsFragment newInstance(String userId, String followingCount, String followersCount, int startTab) {

        FollowTabsFragment fragment = new FollowTabsFragment();
        Bundle args = new Bundle();
        args.putString("userId", userId);
        args.putString("followingCount", followingCount);
        args.putString("followersCount", followersCount);
        args.putInt("startTab", startTab);
        fragment.setArguments(args);
        fragment.setUserId(userId);
        fragment.setCountsAndTab(followingCount,followersCount,startTab);

        return fragment;
    }

    /**
     * Tab titles come from the list built in onCreateView, indexed by page position 0 or 1.
     */
    private static void setTabTitle(ArrayList<String> tabNames, TabLayout.Tab tab, int position) {
        tab.setText(tabNames.get(position));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.follow_unfollow_fragment, container, false);
        // requireArguments throws IllegalStateException if the fragment was created without
        // arguments, so it must be made through newInstance.
        final Bundle args = requireArguments();
        setUserId(args.getString("userId"));
        setCountsAndTab(args.getString("followingCount"), args.getString("followersCount"), args.getInt("startTab"));

        final TabLayout tabLayout = view.findViewById(R.id.tabs_my_following);
        final ViewPager2 viewPager2 = view.findViewById(R.id.my_follow_un_viewpager);

        view.findViewById(R.id.img_back).setOnClickListener(v -> {

            // The click does nothing when getActivity() returns null.
            if (getActivity()!=null) {
                ((MainActivity)getActivity()).backPressCallback.handleOnBackPressed();
            }
        });

        setupPager(viewPager2);

        ArrayList<String> followTabNames = new ArrayList<>();
        // Counts appear exactly as passed, for example "12" gives "Followers(12)"; a null count
        // shows as "null".
        followTabNames.add("Followers(" + followersCount + ")");
        followTabNames.add("Following(" + followingCount + ")");

        // The two true flags turn on automatic tab refresh when the adapter changes and smooth
        // scrolling when a tab is tapped; attach needs the pager to have its adapter already.
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager2, true, true, (tab, position) -> setTabTitle(followTabNames, tab, position));

        tabLayoutMediator.attach();

        return view;
    }

    private void setCountsAndTab(String followingCount,String followersCount, int startTab) {
        this.followingCount=followingCount;
        this.followersCount=followersCount;
        this.startTab = startTab;
    }

    private void setUserId(String userId) {
        this.userId = userId;
    }

    private void setupPager(ViewPager2 viewPager2) {

        FollowPagerAdapter pagerAdapter = new FollowPagerAdapter(this);
        viewPager2.setAdapter(pagerAdapter);
        // setCurrentItem runs after setAdapter so the pager has pages to select; ViewPager2 clamps
        // values outside 0..1 to the nearest page.
        viewPager2.setCurrentItem(startTab);
    }

    private class FollowPagerAdapter extends androidx.viewpager2.adapter.FragmentStateAdapter
    {
        // The pages are child fragments, so they live and are restored with this fragment.
        public FollowPagerAdapter(@NonNull final Fragment fragment) {

            super(fragment);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Position 0 is the followers list and every other position is the following list,
            // matching the order of the tab titles.
            if (position == 0) {

                return FollowerListFragment.newInstance(userId,followersCount);
            } else {

                return FollowListFragment.newInstance(userId,followingCount);
            }
        }

        @Override
        public int getItemCount() {

            return 2;
        }
    }
}
