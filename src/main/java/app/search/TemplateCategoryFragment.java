/*
 * Loads a list of template categories and shows them as tabs over a ViewPager2, with one
 * TemplateListFragment page per category. loadHomeData chooses between a JSON reply cached in
 * DevicePrefs and a network fetch. It fetches when a day has passed since the stored date or no
 * reply is stored. fetchHomeData enqueues the Retrofit call; a successful reply is cached with the
 * current date and handed to loadCategories. loadCategories decrypts its "data" field, maps it
 * through Gson to CategoryModel and builds the tabs in setupCategoryTabs. Failures show the error
 * layout with a message. The view also wires a search bar, a share button and an optional
 * remote-config icon that opens a URL.
 */
package app.search;

import com.facebook.drawee.backends.pipeline.Fresco;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.dp.status.video.AppUtils;
import com.dp.status.video.DpAndVideoStatusApp;
import com.dp.status.video.MainActivity;
import com.dp.status.video.model.CategoryModel;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.gson.reflect.TypeToken;
import com.sky.editor.dpvideo.R;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import prefs.DevicePrefs;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateCategoryFragment extends Fragment {

    private ProgressBar progressBar;
    private TextView messageText, retryButton;
    private ConstraintLayout errorLayout;
    private TabLayout categoryTabs;
    private ViewPager2 categoryPager;
    /**
     * Replaced by a new list on each loadCategories. The pager adapter and the tab configuration
     * both read this same instance by position, so the tab labels line up with the pages.
     */
    ArrayList<CategoryModel> categories;


    /**
     * Unlike showMessage, this also hides the retry button.
     */
    private void showError(String message) {
        progressBar.setVisibility(View.GONE);
        retryButton.setVisibility(View.INVISIBLE);
        messageText.setText(message);
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the error and runs the same cache-or-fetch decision again. While the cached reply is
     * fresh and non-empty, a retry reparses it instead of calling the network.
     */
    private void onRetryClicked(View v) {
        errorLayout.setVisibility(View.GONE);
        loadHomeData();
    }
    /**
     * Casts the host activity to MainActivity, so this throws ClassCastException if the fragment
     * is hosted elsewhere.
     */
    private void onSearchClicked(View v) {
        ((MainActivity) getActivity()).setSearchCategory(1);
    }

    /**
     * The null check lets a fetch start even when the progress bar has not been bound yet.
     */
    private void fetchHomeData(){
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
        DpAndVideoStatusApp.appService.getTemplateCategories().enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(response.isSuccessful()){
                    // A reply that arrives after the fragment has lost its activity is dropped.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> parseCategoriesResponse(response));
                    }
                }else{

                    // For a non-2xx HTTP status, the HTTP status message is shown as-is.
                    showMessage(response.message());

                }
            }

            // The body must be a JSON object that AppUtils.isSuccessResponse accepts. Otherwise
            // the reply's "message" is shown, and a statusCode of 401 is also handed to
            // AppUtils.handleAccountBlocked. A JSONException is only printed, so the screen keeps
            // whatever state it had.
            private void parseCategoriesResponse(final Response<String> response){

                try {
                    final JSONObject reply = new JSONObject(response.body().toString());
                    if(AppUtils.isSuccessResponse(reply)){
                        // The date and the raw reply are stored together under the keys that
                        // loadHomeData reads, so later visits that day reuse this reply without a
                        // request.
                        DevicePrefs.putString(requireContext(),"TEMPLATEHOMEPAGEDATE", AppUtils.currentDateString());
                        DevicePrefs.putString(requireContext(),"TEMPLATEHOMEPAGEDATA", reply.toString());
                        loadCategories(reply);
                    }
                    else{
                        showMessage(reply.getString("message"));
                        if (reply.getInt("statusCode") == 401)
                            AppUtils.handleAccountBlocked(getActivity());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            // Runs on network or conversion failure, and only while the fragment still has an
            // activity.
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (getActivity() != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                    call.cancel();
                    showMessage(getString(R.string.internetmesage));
                }
            }
        });

    }

    /**
     * Leaves the retry button's visibility unchanged, unlike showError.
     */
    private void showMessage(String message) {
        progressBar.setVisibility(View.GONE);
        messageText.setText(message);
        errorLayout.setVisibility(View.VISIBLE);
    }
    /**
     * The FragmentStateAdapter is bound to the host activity's fragment manager and lifecycle.
     * setSaveEnabled(false) stops ViewPager2 from saving and restoring its page state, so pages
     * come only from the current adapter.
     */
    private void setupCategoryTabs() {
        progressBar.setVisibility(View.GONE);
        CategoryPagerAdapter adapter = new CategoryPagerAdapter(getActivity(), categories);
        categoryPager.setAdapter(adapter);
        categoryPager.setSaveEnabled(false);
        categoryTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Relies on every tab having the custom view set in onConfigureTab; without it
                // getCustomView returns null.
                ConstraintLayout constraintLayout = tab.getCustomView().findViewById(R.id.tab_constraintView);
                constraintLayout.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.cat_tab_background_selected));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ConstraintLayout constraintLayout = tab.getCustomView().findViewById(R.id.tab_constraintView);
                constraintLayout.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.cat_tab_background));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // With autoRefresh on, the mediator rebuilds the tabs when the adapter's data changes, and
        // it switches pages with smooth scrolling. attach() creates one tab per adapter item and
        // calls onConfigureTab for each position.
        TabLayoutMediator mediator = new TabLayoutMediator(
                categoryTabs, categoryPager, true, true,
                new TabLayoutMediator.TabConfigurationStrategy() {
                    @Override
                    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                        // Inflated with no parent, so the tab's layout params come from the
                        // TabLayout when the view is set on the tab.
                        View view = LayoutInflater.from(getActivity()).inflate(R.layout.tab_item, null, false);
                        TextView name = view.findViewById(R.id.txt_catName);
                        SimpleDraweeView image = view.findViewById(R.id.img_icon);
                        image.setImageURI(categories.get(position).getIcon());
                        name.setText(categories.get(position).getName());
                        tab.setCustomView(view);

                    }
                }
        );
        mediator.attach();
    }

    /**
     * The "data" field is a string passed through AppUtils.decryptWithKeyOne and then parsed as a
     * JSON array. Any JSONException is printed and leaves the tabs unchanged.
     */
    private void loadCategories(JSONObject homeData) {

        try {

            errorLayout.setVisibility(View.INVISIBLE);

            categories = new ArrayList<>();
            JSONArray categoryArray = new JSONArray(AppUtils.decryptWithKeyOne(homeData.getString("data")));

            // A TypeToken keeps the generic List<CategoryModel> type that erasure would otherwise
            // lose, so Gson builds CategoryModel objects.
            Type type = new TypeToken<List<CategoryModel>>() {}.getType();
            Log.i("TemplateCategory",categoryArray.toString());

            if (categoryArray.length() >= 0) {
                // The array is turned back into text for Gson, and the results are added to the
                // fresh list before the tabs are built from it.
                categories.addAll(AppUtils.getGson().fromJson(categoryArray.toString(), type));

                setupCategoryTabs();
            } else {
                showError(homeData.getString("message"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.templatefragment, container, false);
    }

    /**
     * Views are bound before loadHomeData runs, because the loading path writes to the progress
     * bar, error layout and pager.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        categoryTabs = view.findViewById(R.id.template_tab_category);
        categoryPager = view.findViewById(R.id.viewpager_template);
        progressBar = view.findViewById(R.id.progressBar);
        messageText = view.findViewById(R.id.txtfragment);
        errorLayout = view.findViewById(R.id.constraint_error);
        retryButton = view.findViewById(R.id.buttonretry);

        SimpleDraweeView gameIcon = view.findViewById(R.id.txt_game);

        retryButton.setOnClickListener(v -> onRetryClicked(v));

        LinearLayout searchBar = view.findViewById(R.id.ll_search);

        searchBar.setOnClickListener(v -> onSearchClicked(v));
        View shareButton = view.findViewById(R.id.txt_share);
        // Sends a plain-text share intent built from the app's package name. When no activity can
        // handle it, a toast is shown instead.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, "Hey guys look at this awesome Vidsky - Video Status For Whatsapp App, Please download and review it.==> https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                    intent.setType("text/plain");
                    startActivity(intent);

                } catch (ActivityNotFoundException ex) {
                    AppUtils.showToast(requireContext(),getString(R.string.app_not_fount));
                }
            }
        });

        // The icon appears only when the remote-config flag "Template_game_display" and
        // DpAndVideoStatusApp.pendingFlag are both true; otherwise it is removed from the layout.
        if (DpAndVideoStatusApp.remoteConfig.getBoolean("Template_game_display") && DpAndVideoStatusApp.pendingFlag) {

            // A Fresco controller with autoplay turned on, so an animated image from "game_icon"
            // plays on its own.
            gameIcon.setController(
                    Fresco.newDraweeControllerBuilder()
                            .setUri(DpAndVideoStatusApp.remoteConfig.getString("game_icon"))
                            .setAutoPlayAnimations(true)
                            .build());
            gameIcon.setVisibility(View.VISIBLE);
            gameIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {

                        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                                .build();

                        // Opens the remote-config "game_url" in a Custom Tab, showing a toast if
                        // no activity can handle it.
                        customTabsIntent.launchUrl(TemplateCategoryFragment.this.getActivity(), Uri.parse(DpAndVideoStatusApp.remoteConfig.getString("game_url")));

                    } catch (ActivityNotFoundException ex) {
                        AppUtils.showToast(requireContext(),getString(R.string.app_not_fount));
                    }
                }
            });
        } else {
            gameIcon.setVisibility(View.GONE);
        }

        loadHomeData();
    }

    public void loadHomeData() {

        // Fetch fresh data when the cached copy is outdated or missing
        if (AppUtils.hasDayPassed(getActivity(),"TEMPLATEHOMEPAGEDATE"))
            fetchHomeData();
        else {
            // Even when the stored date is current, a missing stored reply still forces a fetch.
            if (DevicePrefs.getString(getActivity(),"TEMPLATEHOMEPAGEDATA").equals("")) {
                fetchHomeData();
            } else {
                try {
                    // Reparses the cached reply through the same loadCategories path used after a
                    // fetch; a corrupt cache is only printed.
                    loadCategories(new JSONObject(DevicePrefs.getString(getActivity(),"TEMPLATEHOMEPAGEDATA")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }



    // Pager adapter
    public class CategoryPagerAdapter extends androidx.viewpager2.adapter.FragmentStateAdapter {
        /**
         * Each page is a TemplateListFragment built from the category at its position, and the
         * page count follows this list's size.
         */
        private final ArrayList<CategoryModel> categories;

        public CategoryPagerAdapter(@NonNull FragmentActivity activity, ArrayList<CategoryModel> categories) {
            super(activity);
            this.categories = categories;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return TemplateListFragment.newInstance(categories.get(position));
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }
    }
}
