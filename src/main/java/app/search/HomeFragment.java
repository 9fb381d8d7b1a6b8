/*
 * Builds a home screen with two parts: a pager of category video lists and a strip of status
 * images and videos read from a messaging app's status folders on device storage. Category data
 * comes from a network response that is cached for a day. It is parsed into CategoryModel lists,
 * narrowed by the chosen languages in applyCategoryFilter, and then turned into pages and tabs by
 * setupTabs. Status folders are found by probing fixed paths and chosen through a spinner. A
 * background task then scans the chosen folder, using plain File listing up to API 29 and Storage
 * Access Framework document queries above it. Both tasks refill videoUris and imageUris, which the
 * strip shows and which are handed to viewer screens through static application fields once an
 * interstitial ad closes.
 */
package app.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import ads.InterstitialAdLoader;
import aderror.AdError;

import com.bumptech.glide.Glide;
import com.dp.status.video.AppUtils;
import com.dp.status.video.DpAndVideoStatusApp;
import com.dp.status.video.MainActivity;
import com.dp.status.video.model.CategoryModel;
import com.dp.status.video.statusvideoimage.ActivityStatusImageDisplay;
import com.dp.status.video.statusvideoimage.ActivityStatusVideoDisplay;
import com.dp.status.video.statusvideoimage.DisplayDownloadedStatus;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.reflect.TypeToken;
import com.sky.editor.dpvideo.R;

import prefs.DevicePrefs;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Most header clicks arrive through its own onClick and are dispatched on view id. The nested
 * adapters, tasks and dialogs read and replace this fragment's fields directly rather than keeping
 * their own state.
 */
public class HomeFragment extends androidx.fragment.app.Fragment implements View.OnClickListener {

    /**
     * Entries come from appNames; the selected position indexes folderPaths and packageNames.
     */
    Spinner statusFolderSpinner;
    private ImageView downloadButton, proButton;
    private RecyclerView statusRecycler;
    private TabLayout categoryTabs;
    private ViewPager2 videoPager;
    private RelativeLayout whatsappPromptLayout;
    private RelativeLayout statusListLayout;
    HomePagerAdapter pagerAdapter;
    private AlertDialog languageDialog;
    private AlertDialog permissionDialog;

    private RelativeLayout notFoundLayout;
    private TextView openWhatsAppButton, errorText, videoTabText, imageTabText, emptyMessage;
    private ConstraintLayout errorLayout;
    private ImageView errorImage;

    private androidx.activity.result.ActivityResultLauncher<Intent> storageAccessLauncher;

    /**
     * Starts true, so the first-page prompt can show until detection reports that no folder
     * exists.
     */
    private boolean whatsAppFound = true;
    private boolean showingVideos = true;
    /**
     * Set only by the document scan: true once the child query finishes, false when it throws. An
     * empty result with this flag false shows the grant-permission prompt instead of the
     * empty-state prompt.
     */
    private boolean scanComplete = false;

    /**
     * These three are parallel lists: index i in each describes the same detected folder, so they
     * are only ever appended together. A label can repeat when two folders belong to the same app,
     * and the spinner then shows that name twice.
     */
    ArrayList<String> appNames = new ArrayList<>();
    ArrayList<String> folderPaths = new ArrayList<>();
    ArrayList<String> packageNames = new ArrayList<>();
    /**
     * Empty until a folder is detected, and loadStatusFiles ignores an empty path, so a refresh
     * before detection starts no scan. Up to API 29 this is a path suffix under external storage;
     * above that it is a document-id suffix that begins with a colon.
     */
    private String selectedFolderPath = "";
    /**
     * Package of the selected folder, used to launch the app and to pick the empty-state text. It
     * stays null until setupFolderSpinner runs.
     */
    private String selectedPackage;

    /**
     * Each scan task swaps in new instances in onPreExecute, so a list already handed to a static
     * field keeps its old contents.
     */
    private ArrayList<Uri> videoUris = new ArrayList<>();
    private ArrayList<Uri> imageUris = new ArrayList<>();

    /**
     * The pager adapter holds this exact list object, so it is cleared and refilled in place,
     * never reassigned. languageCategories holds the entries offered in the language dialog, and
     * allCategories holds every category from the response.
     */
    private ArrayList<CategoryModel> visibleCategories = new ArrayList<>();
    private ArrayList<CategoryModel> languageCategories = new ArrayList<>();
    private ArrayList<CategoryModel> allCategories = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.homefragment, container, false);
    }

    /**
     * Binds the views and listeners, then calls loadHomeData. That call can parse cached data
     * synchronously and touch errorLayout, categoryTabs, proButton and videoPager, so every
     * findViewById must run before it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        statusRecycler = view.findViewById(R.id.statusRecycleview);
        categoryTabs = view.findViewById(R.id.tab_category);
        errorText = view.findViewById(R.id.txtfragment);
        emptyMessage = view.findViewById(R.id.video_messgae);
        videoTabText = view.findViewById(R.id.txt_status_video);
        imageTabText = view.findViewById(R.id.txt_status_image);
        notFoundLayout = view.findViewById(R.id.rl_not_found);
        openWhatsAppButton = view.findViewById(R.id.btopenwhatsapp);
        TextView retryButton = view.findViewById(R.id.buttonretry);
        errorLayout = view.findViewById(R.id.constraint_error);
        errorImage = view.findViewById(R.id.error_image);
        whatsappPromptLayout = view.findViewById(R.id.statuswhasatpp);
        statusFolderSpinner = view.findViewById(R.id.spinner_status);
        statusListLayout = view.findViewById(R.id.rlrecyclerstatus);
        ImageView searchButton = view.findViewById(R.id.img_search);
        ImageView languageButton = view.findViewById(R.id.img_language);
        ImageView refreshButton = view.findViewById(R.id.imgreferesh);
        downloadButton = view.findViewById(R.id.imgdowload);
        proButton = view.findViewById(R.id.img_pro);
        videoPager = view.findViewById(R.id.viewpager_video);

        // The status strip scrolls horizontally in a single row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false);
        statusRecycler.setLayoutManager(layoutManager);
        retryButton.setOnClickListener(v -> onRetryClick(v));

        // Runs after downloadButton is bound, because it sets that view's image.
        setDownloadIcon();

        downloadButton.setOnClickListener(this);
        proButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        languageButton.setOnClickListener(this);
        view.findViewById(R.id.img_arrow_status).setOnClickListener(this);
        videoTabText.setOnClickListener(this);
        imageTabText.setOnClickListener(this);
        loadHomeData();

        refreshButton.setOnClickListener(this);
        // Only onPageSelected adds behaviour. The status prompt is visible on the first page
        // alone, and only while status folders were found.
        videoPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (position == 0 && whatsAppFound) {
                    whatsappPromptLayout.setVisibility(View.VISIBLE);
                } else {
                    whatsappPromptLayout.setVisibility(View.GONE);
                }
            }
        });

        // Registered here, before the fragment reaches STARTED, as the Activity Result API
        // requires. The launcher is used later by the allow button in showPermissionDialog.
        storageAccessLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), result -> this.onStorageAccessResult(result));
    }

    /**
     * Chooses between network and cache. It fetches when AppUtils reports that a day has passed
     * since the stored HOMEPAGEDATE value, or when no HOMEPAGEDATA string is stored; otherwise it
     * parses the stored JSON. A malformed stored string is only logged, and the pager then stays
     * empty until a later fetch.
     */
    public void loadHomeData() {

        if (AppUtils.hasDayPassed(getActivity(), "HOMEPAGEDATE")) {
            fetchHomeData();
        } else if (DevicePrefs.getString(getActivity(), "HOMEPAGEDATA").equals("")) {
            fetchHomeData();
        } else {
            try {
                JSONObject jsonObject = new JSONObject(DevicePrefs.getString(getActivity(), "HOMEPAGEDATA"));
                parseHomeData(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Video and image labels switch showingVideos, recolor both labels and redraw the strip from
     * the matching list. Refresh rescans whatever folder is currently selected.
     */
    @Override
    public void onClick(View v) {
        // The downloaded-status screen is opened only from onAdClosed. The failure and loaded
        // callbacks here only dismiss the progress dialog.
        if (v.getId() == R.id.imgdowload) {
            InterstitialAdLoader.getInstance().showAd(getActivity(),
                    new InterstitialAdLoader.InterstitialAdListener() {
                        @Override
                        public void onAdClosed() {
                            AppUtils.dismissProgressDialog();
                            // Lists are handed over through static fields: statusVideoUris carries
                            // videos and statusImageUris carries images, the same pairing
                            // openMediaViewer uses.
                            DpAndVideoStatusApp.statusVideoUris = videoUris;
                            DpAndVideoStatusApp.statusImageUris = imageUris;
                            Intent intent = new Intent(requireActivity(), DisplayDownloadedStatus.class);
                            // Tells the opened screen which of the two static lists matches the
                            // tab the user is on.
                            intent.putExtra("isStatusVideo", showingVideos);
                            startActivity(intent);
                        }

                        @Override
                        public void onAdFailedToLoad(AdError adError) {
                            AppUtils.dismissProgressDialog();
                        }

                        @Override
                        public void onAdLoaded() {
                            AppUtils.dismissProgressDialog();
                        }

                        @Override
                        public void onAdLoading() {
                            AppUtils.showProgressDialog(getActivity(), 0);
                        }

                    }, true, false);

        } else if (v.getId() == R.id.img_pro) {
            ((MainActivity) getActivity()).openPurchaseScreen();
        } else if (v.getId() == R.id.img_search) {
            ((MainActivity) getActivity()).setSearchCategory(0);
        } else if (v.getId() == R.id.img_language) {
            // The dialog opens only when a language list exists and the fragment is attached to an
            // activity.
            if (DpAndVideoStatusApp.getInstance().getLanguageList() != null && languageCategories != null) {
                if (isAdded()) {
                    if (getActivity() != null)
                        showLanguageDialog();
                }
            }
        } else if (v.getId() == R.id.img_arrow_status) {
            // The arrow toggles the status list panel between shown and gone.
            if (statusListLayout.getVisibility() == View.VISIBLE) {
                statusListLayout.setVisibility(View.GONE);
            } else {
                statusListLayout.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == R.id.txt_status_video) {
            showingVideos = true;
            videoTabText.setTextColor(getResources().getColor(R.color.colorAccent));
            imageTabText.setTextColor(getResources().getColor(R.color.color_707070));

            showStatuses(videoUris);
        } else if (v.getId() == R.id.txt_status_image) {
            showingVideos = false;
            videoTabText.setTextColor(getResources().getColor(R.color.color_707070));
            imageTabText.setTextColor(getResources().getColor(R.color.colorAccent));

            showStatuses(imageUris);
        } else if (v.getId() == R.id.imgreferesh) {
            loadStatusFiles(selectedFolderPath);
        }
    }

    /**
     * Returns true unconditionally, so detection in refreshWhatsAppSection depends only on the
     * remote config flag and canReadStatuses.
     */
    private boolean canShowStatuses() {
        return true;
    }

    /**
     * Returns true when no language is selected (a null or empty list), or when any selected id
     * matches a language category whose cat_show is true. Example: with selected ids [a, b], where
     * a has cat_show false and b true, the result is true; with only a selected it is false. The
     * break leaves only the inner loop, but isVisible never returns to false once set.
     */
    private boolean hasVisibleSelectedCategory() {

        if (DpAndVideoStatusApp.getInstance().getLanguageList() == null || DpAndVideoStatusApp.getInstance().getLanguageList().size() <= 0)
            return true;

        boolean isVisible;
        if (DpAndVideoStatusApp.getInstance().getLanguageList().size() != 0) {
            isVisible = false;
            for (int i = 0; i < DpAndVideoStatusApp.getInstance().getLanguageList().size(); i++) {
                for (int j = 0; j < languageCategories.size(); j++) {
                    if (languageCategories.get(j).get_id().equals(DpAndVideoStatusApp.getInstance().getLanguageList().get(i))) {
                        if (languageCategories.get(j).isCat_show()) {
                            isVisible = true;
                            break;
                        }
                    }
                }
            }
        } else {
            isVisible = true;
        }
        return isVisible;
    }

    /**
     * Moves the view in from one full parent width to the right to its resting place over 500 ms,
     * speeding up as it goes.
     */
    private Animation createSlideInAnimation() {
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1f, // Start X
                Animation.RELATIVE_TO_PARENT, 0f, // End X
                Animation.RELATIVE_TO_PARENT, 0f, // Start Y
                Animation.RELATIVE_TO_PARENT, 0f  // End Y
        );
        translateAnimation.setDuration(500);
        translateAnimation.setInterpolator(new AccelerateInterpolator());
        return translateAnimation;
    }

    /**
     * Rebuilds the three parallel lists from scratch by probing fixed folders under external
     * storage with File.exists. Entries are appended in the order tested, so index 0 is the first
     * folder found. Up to API 29 it stores path suffixes with a trailing slash, ready to be
     * appended to the storage root for File listing.
     */
    private void detectWhatsAppFolders() {

        appNames = new ArrayList<>();
        folderPaths = new ArrayList<>();
        packageNames = new ArrayList<>();

        if (Build.VERSION.SDK_INT <= 29) {
            if ((new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Media/.Statuses/")).exists()) {
                appNames.add("WhatsApp");
                packageNames.add("com.whatsapp");
                folderPaths.add("/WhatsApp/Media/.Statuses/");
            }

            if (new File(Environment.getExternalStorageDirectory() + "/Android/media/com.whatsapp/WhatsApp/Media/.Statuses/").exists()) {
                appNames.add("WhatsApp");
                packageNames.add("com.whatsapp");
                folderPaths.add("/Android/media/com.whatsapp/WhatsApp/Media/.Statuses/");
            }

            if (new File(Environment.getExternalStorageDirectory() + "/DualApp/WhatsApp/Media/.Statuses/").exists()) {
                appNames.add("WhatsApp");
                packageNames.add("com.whatsapp");
                folderPaths.add("/DualApp/WhatsApp/Media/.Statuses/");
            }

            if (new File(Environment.getExternalStorageDirectory() + "/parallel_lite/0/WhatsApp/Media/.Statuses/").exists()) {
                appNames.add("WhatsApp");
                packageNames.add("com.whatsapp");
                folderPaths.add("/parallel_lite/0/WhatsApp/Media/.Statuses/");
            }

            if (new File(Environment.getExternalStorageDirectory() + "/WhatsApp Business/Media/.Statuses/").exists()) {
                appNames.add("WA Business");
                packageNames.add("com.whatsapp.w4b");
                folderPaths.add("/WhatsApp Business/Media/.Statuses/");
            }

            if (new File(Environment.getExternalStorageDirectory() + "/Android/media/com.whatsapp.w4b/WhatsApp Business/Media/.Statuses/").exists()) {
                appNames.add("WA Business");
                packageNames.add("com.whatsapp.w4b");
                folderPaths.add("/Android/media/com.whatsapp.w4b/WhatsApp Business/Media/.Statuses/");
            }

            if (new File(Environment.getExternalStorageDirectory() + "/DualApp/WhatsApp Business/Media/.Statuses/").exists()) {
                appNames.add("WA Business");
                packageNames.add("com.whatsapp.w4b");
                folderPaths.add("/DualApp/WhatsApp Business/Media/.Statuses/");
            }

            if (new File(Environment.getExternalStorageDirectory() + "/parallel_lite/0/WhatsApp Business/Media/.Statuses/").exists()) {
                appNames.add("WA Business");
                packageNames.add("com.whatsapp.w4b");
                folderPaths.add("/parallel_lite/0/WhatsApp Business/Media/.Statuses/");
            }
        } else {

            // Above API 29 the existence checks still use File paths, but the stored form starts
            // with a colon and has no trailing slash. LoadSafStatusesTask encodes that form into a
            // document id.
            if (new File(Environment.getExternalStorageDirectory() + "/Android/media/com.whatsapp/WhatsApp/Media/.Statuses/").exists()) {
                appNames.add("WhatsApp");
                folderPaths.add(":Android/media/com.whatsapp/WhatsApp/Media/.Statuses");
                packageNames.add("com.whatsapp");
            }

            if (new File(Environment.getExternalStorageDirectory() + "/Android/media/com.whatsapp.w4b/WhatsApp Business/Media/.Statuses/").exists()) {
                appNames.add("WA Business");
                packageNames.add("com.whatsapp.w4b");
                folderPaths.add(":Android/media/com.whatsapp.w4b/WhatsApp Business/Media/.Statuses");
            }

            if (new File(Environment.getExternalStorageDirectory() + "/DualApp/Android/media/com.whatsapp/WhatsApp/Media/.Statuses/").exists()) {
                appNames.add("WhatsApp");
                folderPaths.add(":DualApp/Android/media/com.whatsapp/WhatsApp/Media/.Statuses");
                packageNames.add("com.whatsapp");
            }

            if (new File(Environment.getExternalStorageDirectory() + "/DualApp/Android/media/com.whatsapp.w4b/WhatsApp Business/Media/.Statuses/").exists()) {
                appNames.add("WA Business");
                packageNames.add("com.whatsapp.w4b");
                folderPaths.add(":DualApp/Android/media/com.whatsapp.w4b/WhatsApp Business/Media/.Statuses");
            }

            if (new File(Environment.getExternalStorageDirectory() + "/parallel_lite/0/Android/media/com.whatsapp/WhatsApp/Media/.Statuses/").exists()) {
                appNames.add("WhatsApp");
                folderPaths.add(":parallel_lite/0/Android/media/com.whatsapp/WhatsApp/Media/.Statuses");
                packageNames.add("com.whatsapp");
            }

            if (new File(Environment.getExternalStorageDirectory() + "/parallel_lite/0/Android/media/com.whatsapp.w4b/WhatsApp Business/Media/.Statuses/").exists()) {
                appNames.add("WA Business");
                packageNames.add("com.whatsapp.w4b");
                folderPaths.add(":parallel_lite/0/Android/media/com.whatsapp.w4b/WhatsApp Business/Media/.Statuses");
            }
        }

        // With at least one folder, the prompt shows and the spinner is rebuilt, which also sets
        // the selected path and package to entry 0. Otherwise the prompt hides and any earlier
        // selectedFolderPath is left as it was.
        if (appNames.size() > 0 && folderPaths.size() > 0) {
            whatsAppFound = true;
            whatsappPromptLayout.setVisibility(View.VISIBLE);
            setupFolderSpinner();
            return;
        }

        whatsAppFound = false;
        whatsappPromptLayout.setVisibility(View.GONE);
    }

    /**
     * Hides the error panel and repeats the cache-or-fetch decision from the start.
     */
    private void onRetryClick(View view) {
        errorLayout.setVisibility(View.GONE);
        loadHomeData();
    }

    /**
     * Requests the home page asynchronously through the Retrofit service, and the body arrives as
     * a raw string. An HTTP error shows response.message() in the error panel, and a transport
     * failure shows the no-internet text. A success is parsed on the UI thread, but only while the
     * fragment still has an activity.
     */
    private void fetchHomeData() {

        DpAndVideoStatusApp.appService.fetchHomePage().enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (response.isSuccessful()) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> parseHomeResponse(response));
                    }
                } else {
                    showError(response.message());
                }
            }

            // Caches the date and the raw JSON only when AppUtils accepts the response, then
            // parses it. Otherwise it shows the server's message, and a statusCode of 401 also
            // calls handleAccountBlocked. A missing message or statusCode field throws
            // JSONException, which is only logged.
            private void parseHomeResponse(Response<String> response) {
                try {
                    JSONObject homeData = new JSONObject(response.body().toString());
                    if (AppUtils.isSuccessResponse(homeData)) {
                        DevicePrefs.putString(getActivity(), "HOMEPAGEDATE", AppUtils.currentDateString());
                        DevicePrefs.putString(getActivity(), "HOMEPAGEDATA", homeData.toString());
                        parseHomeData(homeData);
                    } else {
                        showError(homeData.getString("message"));
                        if (homeData.getInt("statusCode") == 401)
                            AppUtils.handleAccountBlocked(getActivity());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Does nothing once detached, because getResources needs an attached fragment.
                if (getActivity() != null) {
                    call.cancel();
                    showError(getResources().getString(R.string.internetmesage));
                }
            }
        });
    }

    /**
     * Clears all three lists first, so repeated loads never stack duplicates. The category and
     * language fields are strings passed through AppUtils.decryptWithKeyOne, parsed as JSON arrays
     * and mapped to CategoryModel lists with Gson. A JSONException before the addAll calls leaves
     * all three lists empty and rebuilds no tabs.
     */
    private void parseHomeData(JSONObject homeData) {
        try {
            errorLayout.setVisibility(View.GONE);
            languageCategories.clear();
            visibleCategories.clear();
            allCategories.clear();
            JSONArray categoryArray = new JSONArray(AppUtils.decryptWithKeyOne(homeData.getString("category")));
            JSONArray languageArray = new JSONArray(AppUtils.decryptWithKeyOne(homeData.getString("language")));

            // TypeToken captures the generic List<CategoryModel> type, so Gson builds
            // CategoryModel elements rather than plain maps.
            Type type = new TypeToken<List<CategoryModel>>() {
            }.getType();

            languageCategories.addAll(AppUtils.getGson().fromJson(languageArray.toString(), type));
            allCategories.addAll(AppUtils.getGson().fromJson(categoryArray.toString(), type));
            applyCategoryFilter();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a fresh pager adapter over visibleCategories. With state saving turned off, the
     * pager does not save its own view state across recreation. Each call adds one more
     * tab-selection listener and attaches a new mediator.
     */
    private void setupTabs() {
        pagerAdapter = new HomePagerAdapter(getActivity(), visibleCategories);
        videoPager.setAdapter(pagerAdapter);
        videoPager.setSaveEnabled(false);

        categoryTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Colors the custom tab view's label with colorPrimary and shows its bottom view;
                // onTabUnselected below reverts both. Tabs without a custom view are skipped.
                View tabView = tab.getCustomView();
                if (tabView != null) {
                    MaterialTextView labelView = tabView.findViewById(R.id.txt_catName);
                    View bottomView = tabView.findViewById(R.id.bottom_view);
                    labelView.setTextColor(getResources().getColor(R.color.colorPrimary));
                    bottomView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                if (tabView != null) {
                    MaterialTextView labelView = tabView.findViewById(R.id.txt_catName);
                    View bottomView = tabView.findViewById(R.id.bottom_view);
                    labelView.setTextColor(getResources().getColor(R.color.color_75768A));
                    bottomView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // The flags are autoRefresh true, which rebuilds tabs when the adapter's data changes, and
        // smoothScroll true, which animates page changes driven by tabs. Each tab gets an inflated
        // custom view labelled with the category name at its position.
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(categoryTabs, videoPager, true, true, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, final int position) {
                View tabView = LayoutInflater.from(getActivity()).inflate(R.layout.tab_item_video_list, null, false);
                MaterialTextView labelView = tabView.findViewById(R.id.txt_catName);
                labelView.setText(visibleCategories.get(position).getName());
                tab.setCustomView(tabView);
            }
        });
        tabLayoutMediator.attach();

        // When a language list exists but is empty, the language dialog opens right after the tabs
        // are built.
        if (DpAndVideoStatusApp.getInstance().getLanguageList() != null && languageCategories != null) {
            if (isAdded()) {
                if (getActivity() != null && DpAndVideoStatusApp.getInstance().getLanguageList().size() <= 0)
                    showLanguageDialog();
            }
        }
    }

    /**
     * getIdentifier returns 0 when no drawable of that name exists. ic_status_download wins when
     * both names exist, and with neither the icon stays as inflated.
     */
    private void setDownloadIcon() {

        if (getResources().getIdentifier("ic_status_download", "drawable", getActivity().getPackageName()) != 0) {
            downloadButton.setImageResource(R.drawable.ic_status_download);
        } else if (getResources().getIdentifier("whatsapp_share", "drawable", getActivity().getPackageName()) != 0) {
            downloadButton.setImageResource(R.drawable.whatsapp_share);
        }
    }

    /**
     * Needs at least one detected folder, because it reads index 0 directly; detection calls it
     * only in that case. Choosing an entry updates the path and package from the same index and
     * rescans that folder.
     */
    private void setupFolderSpinner() {
        selectedFolderPath = folderPaths.get(0);
        selectedPackage = packageNames.get(0);

        final ArrayAdapter<String> folderAdapter = new ArrayAdapter<String>(getActivity(), R.layout.custom_spinner_item, appNames);
        folderAdapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        statusFolderSpinner.setAdapter(folderAdapter);

        statusFolderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {

                selectedFolderPath = folderPaths.get(position);
                selectedPackage = packageNames.get(position);
                loadStatusFiles(selectedFolderPath);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Public, and may run before onViewCreated; the null checks cover that case.
     * detectWhatsAppFolders has no such checks, so that branch needs the views to exist. Detection
     * requires the "ShowStatus" remote config key and canReadStatuses. Every other case marks
     * nothing found and hides the prompt.
     */
    public void refreshWhatsAppSection() {

        // The nested if has no braces, so the whole remaining body depends on isAdded. When the
        // fragment is not added, nothing changes.
        if (isAdded())
            if (DpAndVideoStatusApp.remoteConfig.getBoolean("ShowStatus")) {
                if (canShowStatuses() && DpAndVideoStatusApp.canReadStatuses) {
                    detectWhatsAppFolders();

                } else {
                    whatsAppFound = false;
                    if (whatsappPromptLayout != null) {
                        whatsappPromptLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                whatsAppFound = false;
                if (whatsappPromptLayout != null) {
                    whatsappPromptLayout.setVisibility(View.GONE);
                }
            }
    }

    /**
     * With no visible selected language, only the first category whose type equals
     * AppUtils.allType is shown, the tabs are hidden and the pro button is shown. If no such
     * category exists, or a selected language is visible, every category is shown with tabs and
     * the pro button is hidden. Example: categories [x of allType, y, z] with no visible language
     * give one page for x and no tab strip.
     */
    private void applyCategoryFilter() {
        if (!hasVisibleSelectedCategory()) {
            CategoryModel trendingCategory = null;
            for (int i = 0; i < allCategories.size(); i++) {
                if (allCategories.get(i).getType().equals(AppUtils.allType)) {
                    trendingCategory = allCategories.get(i);
                    break;
                }
            }
            // Refilled in place so the pager adapter created in setupTabs keeps pointing at a
            // valid list.
            visibleCategories.clear();

            if (trendingCategory != null) {
                visibleCategories.add(trendingCategory);
                categoryTabs.setVisibility(View.GONE);
                proButton.setVisibility(View.VISIBLE);

            } else {
                categoryTabs.setVisibility(View.VISIBLE);
                proButton.setVisibility(View.INVISIBLE);
                visibleCategories.clear();
                visibleCategories.addAll(allCategories);
            }
        } else {
            categoryTabs.setVisibility(View.VISIBLE);
            proButton.setVisibility(View.INVISIBLE);
            visibleCategories.clear();
            visibleCategories.addAll(allCategories);
        }
        if (visibleCategories != null) {
            setupTabs();
        } else {
            fetchHomeData();
        }
    }

    /**
     * Runs after a scan. With both lists empty, it shows the empty-state prompt when the API is 29
     * or lower or the document scan completed, and the grant-permission prompt when the scan
     * threw. Otherwise it hides the prompts and shows the list for the current tab. If only that
     * tab's list is empty, the empty prompt shows and the recycler keeps its previous adapter.
     */
    private void showLoadedStatuses() {
        if (getActivity() == null)
            return;

        if (videoUris.size() == 0 && imageUris.size() == 0) {
            if (Build.VERSION.SDK_INT <= 29 || scanComplete) {
                updateEmptyMessage();
                showOpenWhatsAppPrompt();
            } else {
                showGrantPermissionPrompt();
            }
        } else {
            // Set visible first, though the empty-tab branches below hide it again through
            // showOpenWhatsAppPrompt.
            downloadButton.setVisibility(View.VISIBLE);
            notFoundLayout.setVisibility(View.GONE);
            openWhatsAppButton.setVisibility(View.GONE);

            StatusMediaAdapter statusAdapter = null;
            if (showingVideos) {
                if (videoUris.size() != 0) {
                    statusAdapter = new StatusMediaAdapter(videoUris, requireActivity());
                } else {
                    updateEmptyMessage();
                    showOpenWhatsAppPrompt();
                }
            } else {
                if (imageUris.size() != 0) {
                    statusAdapter = new StatusMediaAdapter(imageUris, requireActivity());
                } else {
                    updateEmptyMessage();
                    showOpenWhatsAppPrompt();
                }
            }

            if (statusAdapter != null) {
                statusRecycler.setAdapter(statusAdapter);
                statusRecycler.startAnimation(createSlideInAnimation());
            }
        }
    }

    /**
     * Works like showLoadedStatuses but for one given list. It always installs a new adapter, so
     * an empty list clears the strip underneath the prompt.
     */
    private void showStatuses(ArrayList<Uri> statusUris) {

        if (getActivity() == null)
            return;

        if (statusUris.size() == 0) {
            if (Build.VERSION.SDK_INT <= 29 || scanComplete) {
                updateEmptyMessage();
                showOpenWhatsAppPrompt();
            } else {
                showGrantPermissionPrompt();
            }
        } else {
            downloadButton.setVisibility(View.VISIBLE);
            notFoundLayout.setVisibility(View.GONE);
            openWhatsAppButton.setVisibility(View.GONE);
        }

        StatusMediaAdapter statusAdapter = new StatusMediaAdapter(statusUris, requireActivity());
        statusRecycler.setAdapter(statusAdapter);
        statusRecycler.startAnimation(createSlideInAnimation());
    }

    /**
     * Binds status Uris to thumbnails. It keeps the list passed in, not a copy, and later hands
     * that same list to the viewer.
     */
    private class StatusMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<Uri> uris;
        private final Context context;

        private StatusMediaAdapter(List<Uri> mediaUris, Context context) {
            this.context = context;
            this.uris = mediaUris;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.statusimagesview, parent, false);
            return new MediaViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof MediaViewHolder) {
                final MediaViewHolder mediaHolder = (MediaViewHolder) holder;

                // Glide decodes each thumbnail at a fixed square size taken from the fourzero
                // dimension, with no transformation. Both listener methods return false, so Glide
                // goes on with its normal handling of the image or the failure.
                Glide.with(context).load(uris.get(position)).apply(com.bumptech.glide.request.RequestOptions.noTransformation().override(((int) getResources().getDimension(R.dimen.fourzero)), ((int) getResources().getDimension(R.dimen.fourzero)))).listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException exception, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }
                }).into(mediaHolder.thumbnail);

                // Each bind replaces the click listener, so a recycled holder always opens its
                // current item.
                mediaHolder.thumbnail.setOnClickListener((view) -> StatusMediaAdapter.this.openMediaViewer(mediaHolder, view));
            }
        }

        /**
         * Opens the matching viewer only when the interstitial closes. The list goes through a
         * static field (statusVideoUris for videos, statusImageUris for images). The index is read at close
         * time, so it reflects the item's current adapter position.
         */
        private void openMediaViewer(MediaViewHolder holder, View view) {
            InterstitialAdLoader.getInstance().showAd(getActivity(), new InterstitialAdLoader.InterstitialAdListener() {
                @Override
                public void onAdClosed() {
                    AppUtils.dismissProgressDialog();
                    if (showingVideos) {
                        DpAndVideoStatusApp.statusVideoUris = uris;
                        Intent intent = new Intent(requireActivity(), ActivityStatusVideoDisplay.class);
                        intent.putExtra("position", holder.getBindingAdapterPosition());
                        startActivity(intent);
                    } else {
                        DpAndVideoStatusApp.statusImageUris = uris;
                        Intent intent = new Intent(requireActivity(), ActivityStatusImageDisplay.class);
                        intent.putExtra("position", holder.getBindingAdapterPosition());
                        startActivity(intent);
                    }
                }

                @Override
                public void onAdFailedToLoad(AdError adError) {
                    AppUtils.dismissProgressDialog();
                }

                @Override
                public void onAdLoaded() {
                    AppUtils.dismissProgressDialog();
                }

                @Override
                public void onAdLoading() {
                    AppUtils.showProgressDialog(getActivity(), 0);
                }

            }, true, false);
        }

        @Override
        public int getItemCount() {
            return uris.size();
        }

        class MediaViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;

            MediaViewHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.imstatus);
            }
        }
    }

    private void showError(String message) {
        errorImage.setImageResource(R.drawable.ic_error_somthing_wrong);
        errorText.setText(message);
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * On an OK result, persists read and write grants on the picked tree so they outlast process
     * restarts. It then rescans the selected folder after 100 ms through a Handler on the calling
     * thread's looper. Any other result code changes nothing.
     */
    private void onStorageAccessResult(androidx.activity.result.ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            getActivity().getContentResolver().takePersistableUriPermission(result.getData().getData(),
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    loadStatusFiles(selectedFolderPath);
                }
            }, 100);
        }
    }

    /**
     * Dispatches by API level. Up to 29, the suffix is appended to the external storage directory
     * and listed as a File; above 29, it goes to the document scan. An empty path, meaning nothing
     * was detected, starts no scan.
     */
    private void loadStatusFiles(String folderPath) {
        if (!folderPath.equals("")) {
            if (Build.VERSION.SDK_INT <= 29) {
                new LoadFileStatusesTask().execute(new File(Environment.getExternalStorageDirectory() + folderPath));
            } else {
                new LoadSafStatusesTask().execute(folderPath);
            }
        }
    }

    /**
     * Lists the folder in the background and sorts entries by lowercase suffix: .mp4 goes to
     * videos, .jpg goes to images, and anything else is ignored. listFiles returns null for a
     * missing or unreadable folder, which leaves both lists empty. The returned string is not
     * used.
     */
    private class LoadFileStatusesTask extends AsyncTask<File, String, String> {
        @Override
        protected String doInBackground(File... files) {
            File[] statusFiles = files[0].listFiles();
            if (statusFiles != null && statusFiles.length > 0) {
                for (File statusFile : statusFiles) {
                    if (statusFile.getAbsolutePath().toLowerCase().endsWith(".mp4")) {
                        videoUris.add(AppUtils.getFileUri(getActivity(), statusFile));
                    } else if (statusFile.getAbsolutePath().toLowerCase().endsWith(".jpg")) {
                        imageUris.add(AppUtils.getFileUri(getActivity(), statusFile));
                    }
                }
            }
            return "";
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // New lists are created on the UI thread before doInBackground starts, so a rescan
            // never appends to earlier results.
            videoUris = new ArrayList<>();
            imageUris = new ArrayList<>();
        }

        @Override
        protected void onPostExecute(String result) {
            showLoadedStatuses();
        }
    }

    private class LoadSafStatusesTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... relativePaths) {
            try {
                // Builds a document Uri inside the tree rooted at primary:Android/media. The
                // suffix is URL-encoded, and plus signs become %20 because URLEncoder writes
                // spaces as plus. Example: ":Android/media/x y/.Statuses" becomes
                // "%3AAndroid%2Fmedia%2Fx%20y%2F.Statuses", so the document id reads
                // primary:Android/media/x y/.Statuses.
                Uri uri = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fmedia/document/primary" + URLEncoder.encode(relativePaths[0], StandardCharsets.UTF_8.toString()).replace("+", "%20"));
                Log.i("urloloaded", uri.toString());

                ContentResolver contentResolver = getActivity().getContentResolver();

                // The children of that document are queried for their ids only, and each id is
                // rebuilt into a tree Uri before its suffix is tested.
                Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(uri, DocumentsContract.getDocumentId(uri));
                try {
                    // An exception here, such as a SecurityException when the tree has no grant,
                    // sets scanComplete to false, which turns an empty result into the
                    // grant-permission prompt.
                    Cursor query = contentResolver.query(childrenUri, new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID}, null, null, null);
                    while (query.moveToNext()) {
                        // Entries ending in .nomedia are skipped, and the rest are sorted by
                        // lowercase suffix as in the file task.
                        if (!DocumentsContract.buildDocumentUriUsingTree(uri, query.getString(0)).toString().endsWith(".nomedia")) {
                            if (DocumentsContract.buildDocumentUriUsingTree(uri, query.getString(0)).toString().toLowerCase().endsWith(".mp4")) {
                                videoUris.add(DocumentsContract.buildDocumentUriUsingTree(uri, query.getString(0)));
                            } else if (DocumentsContract.buildDocumentUriUsingTree(uri, query.getString(0)).toString().toLowerCase().endsWith(".jpg")) {
                                imageUris.add(DocumentsContract.buildDocumentUriUsingTree(uri, query.getString(0)));
                            }
                        }
                    }
                    scanComplete = true;
                } catch (Exception e) {
                    scanComplete = false;
                    e.printStackTrace();
                }
                return "";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
            } catch (IllegalArgumentException e2) {
                e2.printStackTrace();
                return "";
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            videoUris = new ArrayList<>();
            imageUris = new ArrayList<>();
        }

        @Override
        protected void onPostExecute(String result) {
            showLoadedStatuses();
        }
    }

    /**
     * Turns the not-found panel into a request for folder access: the button opens the permission
     * dialog and the download icon is hidden.
     */
    private void showGrantPermissionPrompt() {
        notFoundLayout.setVisibility(View.VISIBLE);
        openWhatsAppButton.setVisibility(View.VISIBLE);
        downloadButton.setVisibility(View.GONE);
        openWhatsAppButton.setText(R.string.grant_permission);
        emptyMessage.setText(getResources().getString(R.string.allow_access));
        openWhatsAppButton.setOnClickListener(v -> onGrantPermissionClick(v));
    }

    /**
     * Uses the same panel, but the button launches the selected app. The message text is set
     * separately by updateEmptyMessage.
     */
    private void showOpenWhatsAppPrompt() {
        notFoundLayout.setVisibility(View.VISIBLE);
        openWhatsAppButton.setVisibility(View.VISIBLE);
        openWhatsAppButton.setText(R.string.open_whatsapp);
        downloadButton.setVisibility(View.GONE);
        openWhatsAppButton.setOnClickListener(v -> openWhatsApp(v));
    }

    /**
     * getLaunchIntentForPackage returns null when the package is not installed or has no launcher
     * activity, and then nothing happens. Any exception, including one from a null
     * selectedPackage, shows the not-found toast.
     */
    private void openWhatsApp(View view) {
        Intent intent;

        try {
            if (!selectedPackage.equals("")) {
                intent = requireActivity().getPackageManager().getLaunchIntentForPackage(selectedPackage);
                if (intent != null) {
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            AppUtils.showToast(requireActivity(), getString(R.string.app_not_fount));
        }
    }

    private void onGrantPermissionClick(View view) {
        showPermissionDialog();
    }

    /**
     * Close and cancel only dismiss the dialog, and allow does more only above API 29. There it
     * takes the primary volume's open-tree intent and rewrites its initial Uri from the root form
     * to the document form with Android/media appended, so the picker starts in that folder. It
     * launches the intent through storageAccessLauncher, and any exception, such as no app to
     * handle it, shows a long toast.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View dialogView = getLayoutInflater().inflate(R.layout.custom_dialog_permission, null);
        builder.setView(dialogView);
        ImageView closeButton = dialogView.findViewById(R.id.img_close);
        TextView allowButton = dialogView.findViewById(R.id.bt_allow_permission);
        TextView cancelButton = dialogView.findViewById(R.id.bt_cancel);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionDialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionDialog.dismiss();
            }
        });
        allowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionDialog.dismiss();
                if (Build.VERSION.SDK_INT > 29) {
                    try {
                        StorageManager storageManager = (StorageManager) getActivity().getSystemService(Context.STORAGE_SERVICE);
                        Intent treeIntent = storageManager.getPrimaryStorageVolume().createOpenDocumentTreeIntent();
                        Uri initialUri = treeIntent.getParcelableExtra("android.provider.extra.INITIAL_URI");
                        String initialUriText = initialUri.toString();
                        initialUriText = initialUriText.replace("/root/", "/document/");
                        initialUriText += "%3AAndroid%2Fmedia";
                        initialUri = Uri.parse(initialUriText);
                        treeIntent.putExtra("android.provider.extra.INITIAL_URI", initialUri);
                        storageAccessLauncher.launch(treeIntent);
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "can't find an app to select media, please active your 'Files' app and/or update your phone Google play services", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        permissionDialog = builder.create();
        // A transparent window background lets the custom layout's own shape show instead of the
        // default dialog frame.
        permissionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        permissionDialog.show();
    }

    /**
     * Shows languageCategories as toggle cards. The selection lives in the shared language list on
     * the application instance, not in the adapter.
     */
    private class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {
        private final List<CategoryModel> categories;
        private final Context context;

        @Override
        public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_videoname, parent, false);
            return new LanguageViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(LanguageViewHolder holder, int position) {
            final CategoryModel model = categories.get(position);
            String categoryName = model.getName();

            // A name with a space gets its first word in bold and the rest, leading space
            // included, in small text; "Top Hits" becomes <b>Top</b><small> Hits</small>. API 24
            // and up use the compact-mode overload, and older versions use the one-argument form.
            if (categoryName.contains(" ")) {
                if (Build.VERSION.SDK_INT >= 24) {
                    holder.title.setText(android.text.Html.fromHtml("<b>"
                            + categoryName.substring(0, categoryName.indexOf(" "))
                            + "</b>"
                            + "<small>" +
                            categoryName.substring(categoryName.indexOf(" "), categoryName.length())
                            + "</small>", android.text.Html.FROM_HTML_MODE_COMPACT));
                } else {
                    holder.title.setText(android.text.Html.fromHtml("<b>"
                            + categoryName.substring(0, categoryName.indexOf(" "))
                            + "</b>"
                            + "<small>" +
                            categoryName.substring(categoryName.indexOf(" "), categoryName.length())
                            + "</small>"));
                }
            } else {
                holder.title.setText(android.text.Html.fromHtml("<b>" + model.getName() + "</b>"));

            }
            // Every card is first reset to the unselected look, because recycled holders may still
            // carry a selected style. The loop then reapplies the selected style when the id is in
            // the list.
            holder.card.setCardBackgroundColor(AppUtils.randomTransparentColor());
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.color_707070));
            holder.checkIcon.setVisibility(View.INVISIBLE);

            for (int i = 0; i < DpAndVideoStatusApp.getInstance().getLanguageList().size(); i++) {
                if (model.get_id().equals(DpAndVideoStatusApp.getInstance().getLanguageList().get(i))) {
                    holder.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
                    holder.title.setTextColor(context.getResources().getColor(R.color.white));
                    holder.checkIcon.setVisibility(View.VISIBLE);
                    break;
                }
            }

            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A click toggles the id: it is removed if present and added otherwise, and
                    // then every card rebinds to match. A position of -1, meaning the holder has
                    // no layout position, shows the swipe-again toast instead.
                    if (holder.getLayoutPosition() >= 0 && categories.size() >= holder.getLayoutPosition()) {
                        // removed is 1 when the id was found and removed; 0 means the id gets added
                        // below.
                        int removed = 0;
                        for (int i = 0; i < DpAndVideoStatusApp.getInstance().getLanguageList().size(); i++) {
                            if (model.get_id().equals(DpAndVideoStatusApp.getInstance().getLanguageList().get(i))) {
                                DpAndVideoStatusApp.getInstance().getLanguageList().remove(categories.get(holder.getLayoutPosition()).get_id());
                                removed = 1;
                                break;
                            }
                        }
                        if (removed == 0) {
                            DpAndVideoStatusApp.getInstance().getLanguageList().add(categories.get(holder.getLayoutPosition()).get_id());
                        }
                        // Rebinds every card, because the adapter has no separate per-item
                        // selection state to update.
                        notifyDataSetChanged();
                    } else {
                        AppUtils.showToast(requireActivity(), getString(R.string.again_swipe));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        private LanguageAdapter(Context context, List<CategoryModel> categories) {
            this.categories = categories;
            this.context = context;
        }

        class LanguageViewHolder extends RecyclerView.ViewHolder {
            private final TextView title;
            private final CardView card;
            private final ImageView checkIcon;

            LanguageViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.txtcatname);
                card = itemView.findViewById(R.id.card_view);
                checkIcon = itemView.findViewById(R.id.check_arrow);
            }
        }
    }

    /**
     * Shows languageCategories in a two-column grid. Card toggles change the shared list at once,
     * while close only dismisses, so those in-memory changes stay but are neither saved nor
     * applied to the tabs.
     */
    private void showLanguageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View dialogView = getLayoutInflater().inflate(R.layout.custom_dialog_language, null);
        builder.setView(dialogView);
        RecyclerView recyclerView = dialogView.findViewById(R.id.recyclerview_languagelist);
        ImageView closeButton = dialogView.findViewById(R.id.img_close);
        TextView doneButton = dialogView.findViewById(R.id.bt_done_language);

        LinearLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);

        LanguageAdapter languageAdapter = new LanguageAdapter(getActivity(), languageCategories);
        recyclerView.setAdapter(languageAdapter);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                languageDialog.dismiss();
            }
        });

        // Done reapplies the category filter only when at least one language is chosen. It saves
        // the list as JSON under SELECTEDLANGUAGE whenever the list exists, even when it is empty.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DpAndVideoStatusApp.getInstance().getLanguageList() != null && DpAndVideoStatusApp.getInstance().getLanguageList().size() > 0) {
                    applyCategoryFilter();
                }
                if (DpAndVideoStatusApp.getInstance().getLanguageList() != null)
                    DevicePrefs.putString(getActivity(), "SELECTEDLANGUAGE", AppUtils.toJsonString(DpAndVideoStatusApp.getInstance().getLanguageList()));
                languageDialog.dismiss();
            }
        });

        languageDialog = builder.create();
        languageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        languageDialog.show();
    }

    /**
     * Picks one of the two empty-state texts by package. Before detection, or when nothing was
     * found, the current text is kept.
     */
    private void updateEmptyMessage() {
        if (whatsAppFound && selectedPackage != null) {
            if (selectedPackage.equals("com.whatsapp")) {
                emptyMessage.setText(getResources().getString(R.string.imagemessage));
            } else {
                emptyMessage.setText(getResources().getString(R.string.imagemessage_wb));
            }
        }
    }

    /**
     * Creates one VideoListFragment per category, passing its position. It holds the same list
     * object as visibleCategories, so its count follows in-place changes to that list.
     */
    public class HomePagerAdapter extends androidx.viewpager2.adapter.FragmentStateAdapter {

        private final ArrayList<CategoryModel> categories;

        public HomePagerAdapter(FragmentActivity fragmentActivity, ArrayList<CategoryModel> categoryModels) {
            super(fragmentActivity);
            this.categories = categoryModels;
        }

        @Override
        public Fragment createFragment(final int position) {
            CategoryModel model = categories.get(position);
            return VideoListFragment.newInstance(model, position);
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }
    }
}
