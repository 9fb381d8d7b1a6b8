/*
 * Shows the results for one search query as three swipeable tabs: videos, templates and users.
 * When the view is created it takes the query from the field or the arguments, shows it as the
 * title and sends one search request. A successful reply holds three encrypted lists; parseResults
 * decodes them and showResults builds the pager adapter and links the tab strip to it. HTTP,
 * server or transport failures go to showError, which reveals the error panel; its retry button
 * hides the panel and repeats the request with the same query.
 */
package app.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.dp.status.video.AppUtils;
import com.dp.status.video.DpAndVideoStatusApp;
import com.dp.status.video.MainActivity;
import com.dp.status.video.model.TemplateVideoModel;
import com.dp.status.video.model.UserModel;
import com.dp.status.video.model.VideoModel;
import com.dp.status.video.requestmodel.SearchModel;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.gson.reflect.TypeToken;
import com.sky.editor.dpvideo.R;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Callback;
import prefs.PrefsHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchTabsFragment extends Fragment {

    /**
     * Set by setQuery on an instance built through newInstance; stays null on a recreated instance
     * until onViewCreated reads it back from the arguments.
     */
    private String query;
    /**
     * These view references are bound in onViewCreated, so showError and showResults can only run
     * after that point.
     */
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private ProgressBar progressBar;
    private TextView errorText;
    private TextView retryButton;
    private ImageView errorImage;
    private ConstraintLayout errorLayout;

    /**
     * The query goes into the arguments too, so a fragment the system recreates through the bare
     * constructor gets it back.
     */
    public static SearchTabsFragment newInstance(String query) {
        SearchTabsFragment fragment = new SearchTabsFragment();
        fragment.setQuery(query);
        return fragment;
    }

    /**
     * Swaps in the generic error image and the given message, and makes both the panel and the
     * retry button visible.
     */
    private void showError(String error) {
        errorImage.setImageResource(R.drawable.ic_error_somthing_wrong);
        errorText.setText(error);
        errorLayout.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a request for page 1 with a limit of 20. Gson serialises it, AppUtils.encryptPayload
     * wraps it, and it is sent with the token stored in PrefsHelper. The call is asynchronous, so
     * results come back only through the callback below.
     */
    private void search(String query) {
        progressBar.setVisibility(View.VISIBLE);
        SearchModel searchModel = new SearchModel();
        searchModel.setLimit(20);
        searchModel.setSearch(query);
        searchModel.setPage(1);

        Call<String> call = DpAndVideoStatusApp.appService.search(PrefsHelper.getString(getActivity(), AppUtils.tokenKey), AppUtils.encryptPayload(AppUtils.getGson().toJson(searchModel)));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                if (response.isSuccessful()) {
                    // The reply can arrive after the fragment has left its activity; getActivity()
                    // is then null and the reply is dropped.
                    if (getActivity() == null) {
                        return;
                    }
                    // All parsing and view updates for a successful reply are posted to the
                    // activity's UI thread.
                    getActivity().runOnUiThread(() -> {
                        try {
                            // A body that is not a JSON object lands in the catch, which only logs
                            // it, so the user sees no error panel in that case.
                            JSONObject jsonObject = new JSONObject(response.body().toString());
                            // A 2xx reply can still be a failure at server level;
                            // AppUtils.isSuccessResponse decides, and otherwise the reply's
                            // "message" field is shown.
                            if (AppUtils.isSuccessResponse(jsonObject)) {
                               parseResults(jsonObject);
                            }else{
                                showError(jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    });
                }else{
                    // A non-2xx HTTP reply shows the response's status message.
                    showError(response.message());
                }
            }
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                call.cancel();
                // Every transport failure shows the same internet-error string, whatever its
                // cause.
                showError(getResources().getString(R.string.internetmesage));
            }
        });
    }

    /**
     * Each successful search builds a fresh adapter and a fresh mediator, so the tabs always
     * reflect the latest reply.
     */
    private void showResults(List<VideoModel> videos, ArrayList<TemplateVideoModel> templateVideos, ArrayList<UserModel> users) {
        progressBar.setVisibility(View.GONE);

        SearchPagerAdapter adapter = new SearchPagerAdapter(this, videos, templateVideos, users);
        viewPager.setAdapter(adapter);
        // attach() reads the adapter, so it has to run after setAdapter. The two true flags turn
        // on auto-refresh of the tabs and smooth scrolling when a tab is tapped.
        new TabLayoutMediator(tabLayout, viewPager, true, true, (tab, position) -> setTabTitle(tab, position)).attach();
    }

    private void setQuery(String query) {
        this.query = query;
        Bundle args = new Bundle();
        args.putString("query", query);
        setArguments(args);
    }

    /**
     * Position 0 maps to Videos, 1 to Templates, and any other position to Users. This order has
     * to match createFragment in SearchPagerAdapter.
     */
    private static void setTabTitle(TabLayout.Tab tab, int position) {
        if (position == 0) {
            tab.setText("Videos");
        } else if (position == 1) {
            tab.setText("Templates");
        } else {
            tab.setText("Users");
        }
    }

    /**
     * Each of the fields "videos", "templateVideos" and "users" holds a string that
     * AppUtils.decryptWithKeyOne turns into JSON array text. Building a JSONArray checks that the
     * text is an array, and Gson then maps it to a model list, which is copied into an ArrayList.
     * A missing field or a non-array result throws JSONException, which is only logged; no tabs
     * are shown and the progress bar stays up.
     */
    private void parseResults(JSONObject jsonObject){
        try {
            JSONArray videoArray = new JSONArray(AppUtils.decryptWithKeyOne(jsonObject.getString("videos")));
            Type videoListType = new TypeToken<List<VideoModel>>(){}.getType();
            ArrayList<VideoModel> videos = new ArrayList<>((Collection<VideoModel>) AppUtils.getGson().fromJson(videoArray.toString(),videoListType));

            JSONArray templateVideoArray = new JSONArray(AppUtils.decryptWithKeyOne(jsonObject.getString("templateVideos")));
            Type templateVideoListType = new TypeToken<List<TemplateVideoModel>>(){}.getType();
            ArrayList<TemplateVideoModel> templateVideos = new ArrayList<>((Collection<TemplateVideoModel>) AppUtils.getGson().fromJson(templateVideoArray.toString(),templateVideoListType));

            JSONArray userArray = new JSONArray(AppUtils.decryptWithKeyOne(jsonObject.getString("users")));
            Type userListType = new TypeToken<List<UserModel>>(){}.getType();
            ArrayList<UserModel> users = new ArrayList<>((Collection<UserModel>) AppUtils.getGson().fromJson(userArray.toString(),userListType));

            showResults(videos, templateVideos, users);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.search_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = view.findViewById(R.id.progressBar);
        viewPager = view.findViewById(R.id.searchViewpager);
        tabLayout = view.findViewById(R.id.tab_search);

        errorText = view.findViewById(R.id.txtfragment);
        retryButton = view.findViewById(R.id.buttonretry);
        errorLayout = view.findViewById(R.id.constraint_error);
        errorImage = view.findViewById(R.id.error_image);

        TextView titleText = view.findViewById(R.id.txt_title);
        View backButton = view.findViewById(R.id.img_back);
        // The back button relies on the host being MainActivity and hands the press to that
        // activity's backPressCallback.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).backPressCallback.handleOnBackPressed();
            }
        });

        // After the system recreates the fragment the field is null, so the query comes back from
        // the arguments. requireArguments() throws if the fragment was never given arguments.
        if (query == null) query = requireArguments().getString("query");
        titleText.setText(query);
        // The request is sent on every view creation, so a view rebuilt from the back stack
        // searches again.
        search(query);

        // Retry hides the error panel and repeats the request with the same query.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorLayout.setVisibility(View.GONE);
                search(query);
            }
        });
    }

    /**
     * Holds the three result lists for the pager. FragmentStateAdapter creates each page fragment
     * only when the pager needs it.
     */
    private static class SearchPagerAdapter extends FragmentStateAdapter {
        private final List<VideoModel> videos;
        private final ArrayList<TemplateVideoModel> templateVideos;
        private final ArrayList<UserModel> users;

        public SearchPagerAdapter(@NonNull Fragment fragment, List<VideoModel> videos, ArrayList<TemplateVideoModel> templateVideos, ArrayList<UserModel> users) {
            super(fragment);
            this.videos = videos;
            this.templateVideos = templateVideos;
            this.users = users;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // The page order (videos, templates, users) has to match setTabTitle.
            if (position == 0)
                return SearchFragment.newInstance(videos);
            else if (position == 1)
                return TemplateResultsFragment.newInstance(templateVideos);
            else {
                return UserSearchFragment.newInstance(users);
            }
        }

        @Override
        public int getItemCount() {
            // There are always three pages, even when a list is empty; UserSearchFragment shows
            // its own empty state.
            return 3;
        }
    }
}
