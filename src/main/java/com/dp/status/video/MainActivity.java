/*
 * Runs the app's main screen. A bottom navigation switches among three tab fragments that are
 * created lazily and kept in one container by hiding and showing them, while searches, purchase
 * screens and picked videos are routed to other fragments and activities. onCreate first stores
 * the folder paths on the DpAndVideoStatusApp singleton, then restores or creates the tabs, then
 * installs a back handler that unwinds the overlay, the search bar and the tab before leaving.
 * Three result launchers are registered as fields before the activity starts, and they bring
 * picked videos, purchase results and the storage permission back here.
 */
package com.dp.status.video;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dp.status.video.inapppurchase.AppPurchaseActivity;
import com.dp.status.video.inapppurchase.PurchaseInfoActivity;
import com.dp.status.video.model.VideoDownlodModel;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sky.editor.dpvideo.R;

import java.io.File;

import app.search.HomeFragment;
import app.search.MyProfileFragment;
import app.search.SearchTabsFragment;
import app.search.TemplateCategoryFragment;
import app.search.TemplateSearchFragment;

/**
 * The main screen: three tabs (videos, templates, me), the overlay area where showFragment puts
 * screens, the search bar the tabs open through setSearchCategory, and the upload button.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Both are set in onCreate. The callback is disabled only by the final back press, which then
     * dispatches again to the default handling.
     */
    public OnBackPressedCallback backPressCallback;
    public OnBackPressedDispatcher backPressedDispatcher;

    private HomeFragment homeFragment;
    private TemplateCategoryFragment templateFragment;
    private MyProfileFragment meFragment;
    /**
     * The tab now shown. It is null until onCreate restores one or showTab adds the first, and
     * showTab compares it by identity to skip reselecting.
     */
    private Fragment currentTab;
    private BottomNavigationView bottomNav;
    private FloatingActionButton uploadFab;
    private View searchBar;
    private EditText searchText;
    /**
     * 1 means the template search; any other value, including the default 0, means the video,
     * template and user search.
     */
    private int searchCategory;

    /**
     * This is a field initializer, so the launcher exists before the activity starts, as the
     * Activity Result API requires. A cancelled pick, or one with no content URI, is dropped.
     * Otherwise the URI becomes a VideoDownlodModel, which is left in the shared static
     * AppUtils.currentDownload before UploadVideoActivity starts.
     */
    private final ActivityResultLauncher<Intent> pickVideoLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() != RESULT_OK || result.getData() == null || result.getData().getData() == null) {
                    return;
                }
                Uri uri = result.getData().getData();
                VideoDownlodModel model = new VideoDownlodModel();
                model.setDATA(uri);
                model.setFilePath(new File(String.valueOf(uri.getPath())));
                model.setTitle(uri.getLastPathSegment());
                AppUtils.currentDownload = model;
                startActivity(new Intent(this, UploadVideoActivity.class));
            });

    /**
     * Any result other than RESULT_OK, including the user backing out, leaves the me tab
     * unchanged.
     */
    private final ActivityResultLauncher<Intent> purchaseLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == RESULT_OK) refreshMeFragment();
            });

    /**
     * A denial changes nothing. A grant records that status folders are readable and reloads the
     * home tab's WhatsApp section, but only when that tab has a view to update.
     */
    private final ActivityResultLauncher<String> storagePermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), granted -> {
                if (!granted) return;
                DpAndVideoStatusApp.canReadStatuses = true;
                if (homeFragment != null && homeFragment.getView() != null) homeFragment.refreshWhatsAppSection();
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Every folder path is stored on the app singleton here, before any tab is created, so
        // screens opened later can read them from there.
        DpAndVideoStatusApp app = DpAndVideoStatusApp.getInstance();
        app.setFilesFolderPath(AppUtils.getFolderPath(this, AppUtils.filesFolder));
        app.setCroppedFolderPath(AppUtils.getFolderPath(this, AppUtils.croppedFolder));
        app.setCutterFolderPath(AppUtils.getFolderPath(this, AppUtils.cutterFolder));
        app.setVideoFolderPath(AppUtils.getFolderPath(this, AppUtils.videoFolder));
        app.setDownloadFolderPath(AppUtils.getFolderPath(this, AppUtils.dvideoFolder));
        app.setUploadFolderPath(AppUtils.getFolderPath(this, AppUtils.uvideoFolder));
        // Read by the audio extractor and the filter backgrounds; nothing else sets them.
        app.setExtractFolderPath(AppUtils.getFolderPath(this, "extract"));
        app.setFilterFolderPath(AppUtils.getFolderPath(this, "filters"));

        bottomNav = findViewById(R.id.bottom_nav);
        uploadFab = findViewById(R.id.fab_upload);
        searchBar = findViewById(R.id.ll_search_bar);
        searchText = findViewById(R.id.et_search);
        uploadFab.setOnClickListener(v -> pickVideoLauncher.launch(
                new Intent(Intent.ACTION_GET_CONTENT).setType("video/*")));
        findViewById(R.id.iv_search_go).setOnClickListener(v -> submitSearch());
        // Handles both the keyboard's search action and a hardware Enter key; returning true
        // consumes the event. Other actions return false and keep their default handling.
        searchText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                submitSearch();
                return true;
            }
            return false;
        });
        // Returning true marks the tapped item as selected. bottomNav.setSelectedItemId in the
        // back handler also arrives here.
        bottomNav.setOnNavigationItemSelectedListener(item -> {
            showTab(item.getItemId());
            return true;
        });
        // On recreation the fragment manager has restored the tabs under the tags showTab gives them.
        homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName());
        templateFragment = (TemplateCategoryFragment) getSupportFragmentManager().findFragmentByTag(TemplateCategoryFragment.class.getName());
        meFragment = (MyProfileFragment) getSupportFragmentManager().findFragmentByTag(MyProfileFragment.class.getName());
        // The restored tab that is not hidden becomes currentTab; if several qualify, the later
        // one in this order wins.
        for (Fragment tab : new Fragment[]{homeFragment, templateFragment, meFragment}) {
            if (tab != null && !tab.isHidden()) currentTab = tab;
        }
        // With no restored tab (a fresh start), home is added. Otherwise only the upload button,
        // rebuilt by setContentView, needs its visibility matched to the restored tab.
        if (currentTab == null) showTab(R.id.nav_home);
        else uploadFab.setVisibility(currentTab == meFragment ? View.GONE : View.VISIBLE);
        // Asked only on first creation, not after recreation, and only up to Android 10. onResume
        // treats later versions as able to read statuses.
        if (savedInstanceState == null && Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            storagePermissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        backPressedDispatcher = getOnBackPressedDispatcher();
        // Each back press unwinds one layer: an overlay from showFragment, then an open search
        // bar, then a tab other than home. With nothing left, the callback disables itself and
        // dispatches again, so the next handler, finally the default that finishes the activity,
        // runs.
        backPressCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                } else if (searchBar.getVisibility() == View.VISIBLE) {
                    searchBar.setVisibility(View.GONE);
                } else if (bottomNav.getSelectedItemId() != R.id.nav_home) {
                    bottomNav.setSelectedItemId(R.id.nav_home);
                } else {
                    setEnabled(false);
                    backPressedDispatcher.onBackPressed();
                }
            }
        };
        backPressedDispatcher.addCallback(this, backPressCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The status strip reads other apps' status folders: up to Android 10 through the storage permission.
        DpAndVideoStatusApp.canReadStatuses = Build.VERSION.SDK_INT > Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        // Runs on every resume because the permission can change outside the app. The checks skip
        // the refresh when home was never added or has no view.
        if (homeFragment != null && homeFragment.isAdded() && homeFragment.getView() != null) {
            homeFragment.refreshWhatsAppSection();
        }
    }

    /**
     * An unknown id falls through to home. Each tab is created once and afterwards only hidden or
     * shown, so it keeps its state. Reselecting the current tab returns at once.
     */
    private void showTab(int itemId) {
        Fragment tab;
        if (itemId == R.id.nav_template) {
            if (templateFragment == null) templateFragment = new TemplateCategoryFragment();
            tab = templateFragment;
        } else if (itemId == R.id.nav_me) {
            if (meFragment == null) meFragment = new MyProfileFragment();
            tab = meFragment;
        } else {
            if (homeFragment == null) homeFragment = new HomeFragment();
            tab = homeFragment;
        }
        if (tab == currentTab) return;
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentTab != null) transaction.hide(currentTab);
        if (tab.isAdded()) transaction.show(tab);
        else transaction.add(R.id.main_container, tab, tab.getClass().getName());
        // commitNow applies the transaction before returning, so isAdded is already true if this
        // tab is chosen again.
        transaction.commitNow();
        currentTab = tab;
        // The upload button is hidden only on the me tab.
        uploadFab.setVisibility(tab == meFragment ? View.GONE : View.VISIBLE);
    }

    /** Puts a screen over the tabs; back takes it away again. */
    public void showFragment(Fragment fragment) {
        // Each overlay is added on top of the tabs in R.id.searchFragment, not in place of them,
        // and is pushed on the back stack under its class name; popBackStack in the back handler
        // removes it with the reverse slide. commit is asynchronous, so the back-stack count rises
        // only when the transaction runs.
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_left, R.anim.slide_left, R.anim.slide_right, R.anim.slide_right)
                .add(R.id.searchFragment, fragment)
                .addToBackStack(fragment.getClass().getName())
                .commit();
    }

    /** 0 opens the search of videos, templates and users; 1 the search of templates. */
    public void setSearchCategory(int category) {
        // Clears the previous query and shows the bar with a hint for the chosen search. For
        // example, 1 shows the templates hint, while 0 or 5 show the videos hint.
        searchCategory = category;
        searchText.setText("");
        searchText.setHint(category == 1 ? R.string.search_templates : R.string.search_videos);
        searchBar.setVisibility(View.VISIBLE);
        searchText.requestFocus();
    }

    private void submitSearch() {
        String query = searchText.getText().toString().trim();
        // A blank query does nothing and leaves the bar open.
        if (query.isEmpty()) return;
        searchBar.setVisibility(View.GONE);
        showFragment(searchCategory == 1 ? TemplateSearchFragment.newInstance(query) : SearchTabsFragment.newInstance(query));
    }

    public void openPurchaseScreen() {
        // When ads are already disabled, the info screen opens instead of the purchase screen.
        // Either way, purchaseLauncher refreshes the me tab on RESULT_OK.
        purchaseLauncher.launch(new Intent(this, DpAndVideoStatusApp.adsDisabled ? PurchaseInfoActivity.class : AppPurchaseActivity.class));
    }

    public void setUploadFabVisible(boolean visible) {
        uploadFab.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void reloadVideos() {
        // The isAdded checks make these refreshes do nothing for tabs that were never opened.
        if (homeFragment != null && homeFragment.isAdded()) homeFragment.loadHomeData();
    }

    public void refreshTemplateFragment() {
        if (templateFragment != null && templateFragment.isAdded()) templateFragment.loadHomeData();
    }

    public void refreshMeFragment() {
        if (meFragment != null && meFragment.isAdded()) meFragment.refreshView();
    }
}
