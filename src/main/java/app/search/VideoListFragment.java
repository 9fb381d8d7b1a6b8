/*
 * Shows one category's videos in a two-column staggered grid, fetching pages of ten and mixing in
 * placeholder rows for native ads and two kinds of promo tiles described by remote config.
 * loadVideos sends the request, and its callback passes the response JSON to handleResponse.
 * handleResponse appends to the shared videos list, inserts placeholders, and then creates or
 * notifies VideoAdapter, which picks each row's type from the entry's _id. The scroll listener,
 * the network callbacks and reload all read and write the fields loading, hasMore and page, which
 * decide when the next page may be requested. In "All" mode each request stays on page 1 and
 * carries the ids already collected instead of a later page number.
 */
package app.search;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ads.InterstitialAdLoader;
import ads.NativeAdLoader;
import com.dp.status.video.AppUtils;
import com.dp.status.video.DpAndVideoStatusApp;
import com.dp.status.video.MainActivity;
import com.dp.status.video.model.CategoryModel;
import com.dp.status.video.model.VideoModel;
import com.dp.status.video.requestmodel.VideoRequest;
import com.dp.status.video.videoplayer.VideoPlayViewPagerActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.reflect.TypeToken;
import com.sky.editor.dpvideo.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import prefs.PrefsHelper;

/**
 * Fragment that displays a scrollable staggered grid of videos for a given category.
 * Supports ads (native, in-house), infinite scroll, swipe-to-refresh, scroll-up FAB,
 * and video ID tracking to avoid repeats in "All" mode.
 */
public class VideoListFragment extends androidx.fragment.app.Fragment {

    /**
     * Set only through newInstance. When it is null, onRefresh and onRetryClick ask MainActivity
     * to reload, and reload shows the error state.
     */
    private CategoryModel category;
    /**
     * The same list object is handed to VideoAdapter, so appending here and then notifying the
     * adapter is enough to show new rows. Real videos and placeholder entries share the list;
     * placeholders are told apart only by a sentinel _id.
     */
    private final List<VideoModel> videos = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView messageText;
    private StaggeredGridLayoutManager layoutManager;
    private ConstraintLayout errorLayout;
    private ImageView errorImage;
    private TextView retryButton;
    /**
     * True while a page request is in flight. The scroll listener starts no new request while it
     * is set.
     */
    private boolean loading = false;
    private SwipeRefreshLayout swipeRefresh;
    private VideoAdapter adapter;
    /**
     * Number of the next page to request. handleResponse resets it to 1 on a first-page response
     * and advances it after each non-empty page, so a failed request leaves it pointing at the
     * same page for retry.
     */
    private int page = 1;
    private NativeAd nativeAd;
    /**
     * Cleared when a later page comes back empty. That stops infinite scroll and makes the adapter
     * add one footer row.
     */
    private boolean hasMore = true;
    /**
     * Filled by collectShownIds and sent with every "All" request. loadVideos clears it when asked
     * for page 1.
     */
    private ArrayList<String> shownIds = new ArrayList<>();
    /**
     * The fragment's position as passed to newInstance. Only position 0 gets the promo tiles.
     */
    private int position = 0;
    private FloatingActionButton scrollUpButton;
    /**
     * Set by onItemClick just before the interstitial, and read later by openVideoPlayer once the
     * ad is closed.
     */
    private VideoModel selectedVideo;

    /**
     * Insert native ad placeholders into the newly loaded page.
     * Each insertion position is computed from the previous one.
     */
    private void insertNativeAds(int size) {
        // The count of native ad rows per page comes from the remote config key native_count_home;
        // nothing is inserted when ads are disabled. Each placeholder is a bare VideoModel
        // carrying only the nativeAdsKey id, which getItemViewType maps to the native ad row.
        if (!DpAndVideoStatusApp.adsDisabled) {
            int adCount = (int) DpAndVideoStatusApp.remoteConfig.getLong("native_count_home");
            // From here size is the index where the new page starts.
            size = videos.size() - size;
            for (int i = 1; i <= adCount; i++) {
                // The offset comes from AppUtils.randomZeroToThree. Because each insert shifts
                // later entries, the next offset is measured from the ad just placed.
                int step = AppUtils.randomZeroToThree();
                // The new position is the previous one plus a random offset. With 20 items after a
                // 10-item page and an offset of 2, the first ad goes at index 12. With an offset of
                // 1 the next one lands at 12 + 1 = 13, inside the same page.
                size = size + step;
                // An index at or past the list end is not inserted, so that ad is dropped for this
                // page.
                if (videos.size() > size) {
                    VideoModel video = new VideoModel();
                    video.set_id(AppUtils.nativeAdsKey);
                    videos.add(size, video);
                }
            }
        }
    }

    /**
     * Insert a Qureka promotional item into the list (first page only).
     */
    private void insertQurekaItem(int size) {
        try {
            // The config is a JSON object with an isDisplay flag and a data array of candidate
            // items. Each item has position, thumbUrl, url, title, height and width.
            String jsonString = DpAndVideoStatusApp.remoteConfig.getString("qureka2");
            JSONObject config = new JSONObject(jsonString);

            if (config.getBoolean("isDisplay")) {
                JSONArray adsArray = config.getJSONArray("data");
                // Turns the one-based value from AppUtils.randomInRange into a zero-based index
                // into data.
                int index = (AppUtils.randomInRange(1, adsArray.length())) - 1;
                JSONObject selectedAd = adsArray.getJSONObject(index);
                int position = selectedAd.getInt("position");

                // Called only for the first page, when videos held just that page, so position is
                // an absolute list index. With a 10-item page, position 4 inserts at index 4 and
                // position 10 is skipped.
                if (size > position) {
                    VideoModel video = new VideoModel();
                    video.setThumbUrl(selectedAd.getString("thumbUrl"));
                    video.setUrl(selectedAd.getString("url"));
                    video.setTitle(selectedAd.getString("title"));
                    video.setHeight(selectedAd.getInt("height"));
                    video.setWidth(selectedAd.getInt("width"));
                    // The QUEREKA sentinel routes this entry to QurekaViewHolder, and
                    // collectShownIds leaves it out of the id list.
                    video.set_id("QUEREKA");

                    videos.add(selectedAd.getInt("position"), video);
                }
            }
        } catch (JSONException e) {
            // A missing key or malformed config is only logged. Because the item is added as the
            // last step, no partial entry is left in the list.
            e.printStackTrace();
        }
    }

    /**
     * Insert an in-house app promotion item into the list (second page only).
     */
    private void insertAppAd(int size) {
        try {
            // Same JSON shape as the first-page promo config, read from the app_ads key.
            String jsonString = DpAndVideoStatusApp.remoteConfig.getString("app_ads");
            JSONObject config = new JSONObject(jsonString);

            if (config.getBoolean("isDisplay")) {
                JSONArray adsArray = config.getJSONArray("data");
                int index = (AppUtils.randomInRange(1, adsArray.length())) - 1;
                JSONObject selectedAd = adsArray.getJSONObject(index);
                // Position is taken relative to the start of the page just appended. With 20
                // entries after a 10-item page and a configured position of 3, the item goes to
                // index 10 + 3 = 13.
                int adPosition = (videos.size() - size) + selectedAd.getInt("position");

                if (videos.size() > adPosition) {
                    VideoModel video = new VideoModel();
                    video.setThumbUrl(selectedAd.getString("thumbUrl"));
                    video.setUrl(selectedAd.getString("url"));
                    video.setTitle(selectedAd.getString("title"));
                    video.setHeight(selectedAd.getInt("height"));
                    video.setWidth(selectedAd.getInt("width"));
                    // The APP_ADS sentinel routes this entry to AppAdViewHolder.
                    video.set_id("APP_ADS");
                    videos.add(adPosition, video);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Show the empty state when no videos are available.
     */
    private void showNoVideos(String message) {
        // Reached only on an empty first page. The retry button is hidden, so only
        // swipe-to-refresh can load again.
        swipeRefresh.setRefreshing(false);
        this.errorImage.setImageResource(R.drawable.ic_error_no_video);
        this.retryButton.setVisibility(View.INVISIBLE);
        this.messageText.setText(message);
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Create a new instance of VideoListFragment for a given category.
     *
     * @param category the category to display
     * @param position the position of this fragment
     * @return new VideoListFragment instance
     */
    public static VideoListFragment newInstance(CategoryModel category, int position) {
        // Category and position are stored in plain fields rather than an arguments Bundle. A
        // fragment that Android recreates through the no-argument constructor therefore starts
        // with a null category.
        VideoListFragment fragment = new VideoListFragment();
        fragment.setCategory(category);
        fragment.setPosition(position);
        return fragment;
    }

    /**
     * Show error state with retry option.
     */
    private void showErrorMessage(String message) {
        // Clearing loading lets the next scroll near the end, or the retry button, start another
        // request.
        swipeRefresh.setRefreshing(false);
        loading = false;
        this.messageText.setText(message);
        this.errorImage.setImageResource(R.drawable.ic_error_somthing_wrong);
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Set the category for this fragment.
     */
    private void setCategory(CategoryModel category) {
        this.category = category;
    }

    /**
     * Update video adapter with new data (setup or refresh).
     */
    private void updateAdapter() {
        // The first non-empty load for this view creates the adapter; later loads only notify it.
        if (adapter != null && recyclerView.getAdapter() == adapter) {
            // The notification is posted rather than run inline, so it happens after the current
            // message, such as an ongoing scroll or layout pass.
            refreshAdapterAsync();
        } else {
            recyclerView.post(this::setupAdapter);
        }
    }

    /**
     * Set the fragment's position (used to determine if Qureka should be shown).
     */
    private void setPosition(int fragmentPosition) {
        // Read by handleResponse to decide whether promo items are inserted.
        this.position = fragmentPosition;
    }

    /**
     * Show interstitial ad then open the video player.
     */
    private void showAdThenPlay() {
        // The two trailing flags are passed straight to InterstitialAdLoader.showAd. While the ad
        // loads a progress dialog is shown, and each of the other callbacks dismisses it.
        InterstitialAdLoader.getInstance().showAd(getActivity(), new InterstitialAdLoader.InterstitialAdListener() {
            @Override
            public void onAdClosed() {
                // The player opens only from here, after the interstitial is closed or has
                // failed.
                AppUtils.dismissProgressDialog();
                openVideoPlayer();
            }

            @Override
            public void onAdFailed(aderror.AdError adError) {
                // This callback only dismisses the dialog; it does not open the player.
                AppUtils.dismissProgressDialog();
            }

            @Override
            public void onAdLoading() {
                AppUtils.showProgressDialog(getActivity(), 0);
            }

            @Override
            public void onAdShown() {
                AppUtils.dismissProgressDialog();
            }
        }, true, false);
    }

    /**
     * Collect IDs of currently displayed videos to avoid repeats in "All" mode.
     */
    private void collectShownIds() {
        // Runs only in "All" mode. It scans from index shownIds.size() to the end of videos and
        // appends every entry whose id is not one of the three placeholder sentinels.
        if (category.getType().equals(AppUtils.allType)) {
            for (int i = shownIds.size(); i < videos.size(); i++) {
                if (!videos.get(i).get_id().equals(AppUtils.nativeAdsKey)
                        && !videos.get(i).get_id().equals("QUEREKA")
                        && !videos.get(i).get_id().equals("APP_ADS")) {
                    shownIds.add(videos.get(i).get_id());
                }
            }
        }
    }

    /**
     * Open the video player for the selected video.
     */
    private void openVideoPlayer() {
        // The selected VideoModel travels as an extra, which requires it to be Parcelable or
        // Serializable for putExtra to accept it.
        Intent intent = new Intent(requireActivity(), VideoPlayViewPagerActivity.class);
        intent.putExtra("videodatalist", this.selectedVideo);
        startActivity(intent);
    }

    /**
     * Refresh the video adapter asynchronously.
     */
    private void refreshAdapterAsync() {
        // Posting defers notifyDataSetChanged until after the current callback or scroll event has
        // returned.
        recyclerView.post(this::refreshAdapter);
    }

    /**
     * Scroll listener that hides/shows the scroll-up FAB and triggers infinite scroll
     * when nearing the end of the list.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Scroll state changes are not used; only onScrolled drives the button and paging.
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Both lookups fill an array with one entry per column. Only the first column's value
            // is used below.
            int[] lastVisiblePositions = layoutManager.findLastVisibleItemPositions(null);
            int[] firstVisiblePositions = layoutManager.findFirstVisibleItemPositions(null);
            int itemCount = layoutManager.getItemCount();
            // The FAB shows once the top visible row is past index 5 and hides below index 5. At
            // exactly 5 it is left as it is, which avoids flicker around the threshold.
            int firstVisible = firstVisiblePositions[0];

            if (firstVisible > 5) {
                showScrollUp();
            } else if (firstVisible < 5) {
                hideScrollUp();
            }

            if (!loading && hasMore) {
                // Fires when the first value in lastVisiblePositions reaches the last four
                // rows and the list has at least 10 rows. With 20 rows, it fires at 16.
                if (lastVisiblePositions[0] >= itemCount - 4 && itemCount > 9) {
                    // Set before the request so later scroll events cannot start a second one;
                    // the paging branch of handleResponse, a failure and reload clear it.
                    loading = true;
                    // The current page value is passed. In "All" mode loadVideos ignores it and
                    // sends page 1 with the collected ids instead.
                    loadVideos(page);
                }
            }
        }
    };

    /**
     * Hide scroll-up FAB.
     */
    private void hideScrollUp() {
        // Checking visibility first means MainActivity is told only on a real change. The cast
        // requires the host activity to be MainActivity.
        if (scrollUpButton.getVisibility() == View.VISIBLE) {
            scrollUpButton.hide();
            ((MainActivity) getActivity()).setUploadFabVisible(false);
        }
    }

    /**
     * Show scroll-up FAB.
     */
    private void showScrollUp() {
        // FloatingActionButton.hide leaves the view GONE, so this check matches the state that
        // hideScrollUp produces.
        if (scrollUpButton.getVisibility() == View.GONE) {
            scrollUpButton.show();
            ((MainActivity) getActivity()).setUploadFabVisible(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up in onViewCreated, not here.
        return inflater.inflate(R.layout.video_list_fragment, container, false);
    }

    /**
     * Handle successful video list response (both initial load and pagination).
     */
    private void handleResponse(JSONObject jsonObject) {
        // An empty videos list means this response answers a first-page request, since reload
        // clears the list before asking for page 1.
        swipeRefresh.setRefreshing(false);
        if (videos.size() == 0) {
            page = 1;
            errorLayout.setVisibility(View.GONE);
            try {
                // The data field holds text that AppUtils.decryptWithKeyOne turns into a JSON
                // array. The array is used for its length and then serialised again for Gson to
                // map into VideoModel objects.
                JSONArray pageArray = new JSONArray(AppUtils.decryptWithKeyOne(jsonObject.getString("data")));
                if (pageArray.length() > 0) {
                    Type type = new TypeToken<List<VideoModel>>() {}.getType();
                    videos.addAll(AppUtils.getGson().<List<VideoModel>>fromJson(pageArray.toString(), type));

                    if (position == 0) {
                        // The promo item is inserted before the native ads, so insertNativeAds
                        // works out its start index from a list that is already one entry longer.
                        insertQurekaItem(pageArray.length());
                    }

                    insertNativeAds(pageArray.length());
                    updateAdapter();
                    // Moves from 1 to 2 so the next scroll-triggered request asks for the second
                    // page.
                    page = page + 1;
                    collectShownIds();
                } else {
                    // An empty first page shows the server's message in the no-videos state.
                    showNoVideos(jsonObject.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONArray pageArray = new JSONArray(AppUtils.decryptWithKeyOne(jsonObject.getString("data")));
                if (pageArray.length() == 0) {
                    // Clearing hasMore makes getItemCount report one extra row, and the refresh
                    // displays that footer.
                    hasMore = false;
                    loading = false;
                    refreshAdapterAsync();
                } else {
                    Type type = new TypeToken<List<VideoModel>>() {}.getType();
                    videos.addAll(AppUtils.getGson().<List<VideoModel>>fromJson(pageArray.toString(), type));

                    if (position == 0) {
                        // The check runs before page is incremented, so a value of 2 means this
                        // response is the second page.
                        if (page == 2) {
                            insertAppAd(pageArray.length());
                        }
                    }

                    page = page + 1;
                    insertNativeAds(pageArray.length());
                    refreshAdapterAsync();
                    // Cleared only after the list and adapter are updated, so the scroll listener
                    // cannot fire a request for the same page while rows are being added.
                    loading = false;
                    collectShownIds();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A parse failure leaves page unchanged, so the next scroll near the end asks for
                // the same page again.
                loading = false;
            }
        }
    }

    /**
     * Fetch videos from API with pagination and "All" mode deduplication.
     */
    private void loadVideos(int page) {
        // A first-page request starts the "All" exclusion list over.
        if (page == 1) {
            shownIds.clear();
        }
        VideoRequest videoRequest = new VideoRequest();
        // A category without an id falls back to a fixed category id.
        videoRequest.setCategoryId(category.get_id() != null ? category.get_id() : "60d5affcf203f3b98b9405f7");
        videoRequest.setUserId("");
        videoRequest.setType(category.getType());
        videoRequest.setHashTag(category.getHashTag());
        // Ten entries per request. The scroll trigger in scrollListener needs more than nine rows,
        // so a full first page is enough to enable paging.
        videoRequest.setLimit(10);

        if (category.getType().equals(AppUtils.allType)) {
            videoRequest.setIds(shownIds);
            // In "All" mode the page number stays at 1 and the ids sent with the request take its
            // place.
            videoRequest.setPage(1);
        } else {
            videoRequest.setPage(page);
        }
        videoRequest.setLanguageId(DpAndVideoStatusApp.getInstance().getLanguageList());
        // The auth token comes from PrefsHelper. The request body is the VideoRequest serialised
        // by Gson and passed through AppUtils.encryptPayload.
        Call<String> postVideos = DpAndVideoStatusApp.appService.postVideos(PrefsHelper.getString(getActivity(), AppUtils.tokenKey),
                AppUtils.encryptPayload(AppUtils.getGson().toJson(videoRequest)));
        postVideos.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    // The result is handled on the UI thread only while getActivity() returns non-null;
                    // otherwise it is dropped.
                    if (VideoListFragment.this.getActivity() != null) {
                        VideoListFragment.this.getActivity().runOnUiThread(() -> {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body().toString());
                                // The body carries its own status: a successful HTTP response can
                                // still hold an error message and statusCode.
                                if (AppUtils.isSuccessResponse(jsonObject)) {
                                    handleResponse(jsonObject);
                                } else {
                                    showErrorMessage(jsonObject.getString("message"));
                                    // A statusCode of 401 in the body hands off to
                                    // AppUtils.handleAccountBlocked after the error is shown. A
                                    // body without statusCode throws JSONException, which the
                                    // catch below handles.
                                    if (jsonObject.getInt("statusCode") == 401) {
                                        AppUtils.handleAccountBlocked(getActivity());
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Clearing loading lets a later scroll try the request again.
                                loading = false;
                            }
                        });
                    }
                } else {
                    // An HTTP-level error shows the response's status message.
                    showErrorMessage(response.message());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // The check below is needed because Fragment.getResources throws when the fragment
                // is not attached to a context.
                call.cancel();
                if (VideoListFragment.this.getActivity() != null
                        && VideoListFragment.this.isAdded()) {
                    showErrorMessage(getResources().getString(R.string.internetmesage));
                }
            }
        });
    }

    /**
     * Handle click on the scroll-up FAB.
     */
    private void onScrollUpClick(View view) {
        // Before the first adapter is set there is nothing to scroll.
        if (adapter != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * Handle swipe-to-refresh.
     */
    private void onRefresh() {
        // With a category the list is reset and page 1 is fetched. Without one, the activity is
        // asked to reload instead.
        if (category != null) {
            if (videos != null) {
                reload();
            }
        } else {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).reloadVideos();
            }
        }
    }

    /**
     * Handle click on the retry button (visible on error state).
     */
    private void onRetryClick(View view) {
        // Retrying requests the current page value: page 1 after a failed first load, or the same
        // unreached page after a failed paging request.
        errorLayout.setVisibility(View.GONE);
        if (category != null) {
            if (videos != null) {
                loadVideos(page);
            }
        } else {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).reloadVideos();
            }
        }
    }

    /**
     * Initial setup: RecyclerView, layout manager, scroll listener, and ads.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Every view reference is refreshed here, so all later methods rely on this having run for
        // the current view.
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.mRecycleviewVideoList);
        messageText = view.findViewById(R.id.txtfragment);
        retryButton = view.findViewById(R.id.buttonretry);
        errorLayout = view.findViewById(R.id.constraint_error);
        errorImage = view.findViewById(R.id.error_image);
        swipeRefresh = view.findViewById(R.id.swipeRefreshLayout);
        scrollUpButton = view.findViewById(R.id.fabuparrow);

        // Two columns in vertical orientation.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The grid's own size does not depend on its content, so adapter changes need not trigger
        // a full relayout of the RecyclerView.
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(scrollListener);

        scrollUpButton.setOnClickListener(this::onScrollUpClick);
        swipeRefresh.setOnRefreshListener(this::onRefresh);
        retryButton.setOnClickListener(this::onRetryClick);

        // The native ad is requested up front so it is likely ready when the first placeholder row
        // binds.
        if (!DpAndVideoStatusApp.adsDisabled) {
            loadNativeAd();
        }

        // Each new view starts with an empty list and a fresh page-1 request.
        reload();
    }

    /**
     * Reset state and reload videos from page 1.
     */
    private void reload() {
        // Re-enables paging and drops the footer for the new load.
        this.hasMore = true;
        // A page request still on its way left loading set; the reload starts paging afresh.
        this.loading = false;
        // Emptying the list makes handleResponse treat the next response as a first page. The
        // notify that follows stops the adapter from showing stale rows.
        videos.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // The spinner stays on until handleResponse, showErrorMessage or showNoVideos turns it
        // off.
        swipeRefresh.setRefreshing(true);
        if (category != null) {
            loadVideos(1);
        } else {
            showErrorMessage(getResources().getString(R.string.internetmesage));
        }
    }

    /**
     * Load a native ad for intermediate list rows.
     */
    private void loadNativeAd() {
        // A single ad object is kept in nativeAd and bound into every native placeholder row.
        // getItemViewType also calls this method whenever it meets a placeholder while nativeAd is
        // still null.
        NativeAdLoader.getInstance().loadAd(getActivity(), new NativeAdLoader.NativeAdCallback() {
            @Override
            public void onAdFailed() {
            }

            @Override
            public void onAdLoaded(NativeAd nativeAd) {
                // The adapter is not notified here, so rows bound before the ad arrived stay empty
                // until they are bound again.
                VideoListFragment.this.nativeAd = nativeAd;
            }
        }, true);
    }

    /**
     * Setup the adapter for the RecyclerView.
     */
    private void setupAdapter() {
        // This runs from a posted runnable, so the activity may be gone by then. An empty list
        // leaves the adapter unset.
        if (getActivity() != null && videos != null && videos.size() > 0) {
            adapter = new VideoAdapter(videos);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Refresh RecyclerView adapter and clear recycled views.
     */
    private void refreshAdapter() {
        if (adapter != null && videos.size() > 0) {
            // Clearing the pool makes every row be created again rather than taken from recycled
            // views.
            recyclerView.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * ViewHolder for the footer shown when there is no more content.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {
        /**
         * Its only binding is the full-span setting in onBindViewHolder.
         */
        FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * ViewHolder for AdMob native ads.
     */
    private class NativeAdViewHolder extends RecyclerView.ViewHolder {
        NativeAdView adView;

        NativeAdViewHolder(View itemView) {
            // Registering each asset view with the NativeAdView is what lets bindNativeAd fetch
            // and cast them later.
            super(itemView);
            this.adView = itemView.findViewById(R.id.ad_view);
            this.adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
            this.adView.setHeadlineView(this.adView.findViewById(R.id.ad_headline));
            this.adView.setBodyView(this.adView.findViewById(R.id.ad_body));
            this.adView.setCallToActionView(this.adView.findViewById(R.id.ad_call_to_action));
            this.adView.setIconView(this.adView.findViewById(R.id.ad_icon));
        }
    }

    /**
     * ViewHolder for Qureka promotional items.
     */
    private class QurekaViewHolder extends RecyclerView.ViewHolder {
        private final SimpleDraweeView thumbView;
        private final FrameLayout thumbFrame;
        private final TextView trendingText;

        private QurekaViewHolder(View view) {
            // The holder reads from the fragment's videos field, which is the same list the
            // adapter holds.
            super(view);
            thumbFrame = view.findViewById(R.id.fl_video_thumb);
            thumbView = view.findViewById(R.id.thumb_view);
            trendingText = view.findViewById(R.id.txt_trending);
            this.thumbView.setOnClickListener(this::openInBrowser);
        }

        /**
         * Open the Qureka URL in a Custom Tab.
         */
        private void openInBrowser(View item) {
            // getBindingAdapterPosition is negative while the holder is not bound to a row. In
            // that case the user is asked to refresh instead.
            if (getBindingAdapterPosition() >= 0 && videos.size() >= getBindingAdapterPosition()) {
                try {
                    CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                    // Opens the item's url in a Custom Tab. ActivityNotFoundException leads to a
                    // toast.
                    customTabsIntent.launchUrl(getActivity(), Uri.parse(videos.get(getBindingAdapterPosition()).getUrl()));
                } catch (ActivityNotFoundException e) {
                    AppUtils.showToast(requireActivity(), getString(R.string.app_not_fount));
                }
            } else {
                AppUtils.showToast(requireActivity(), getString(R.string.refreshtoswipe));
            }
        }
    }

    /**
     * ViewHolder for in-house app promotion items.
     */
    private class AppAdViewHolder extends RecyclerView.ViewHolder {
        private final SimpleDraweeView thumbView;
        private final FrameLayout thumbFrame;
        private final TextView trendingText;

        private AppAdViewHolder(View view) {
            // Same item layout ids as the other promo holder; only the click action differs.
            super(view);
            thumbFrame = view.findViewById(R.id.fl_video_thumb);
            thumbView = view.findViewById(R.id.thumb_view);
            trendingText = view.findViewById(R.id.txt_trending);
            this.thumbView.setOnClickListener(this::openAppStore);
        }

        /**
         * Open the promoted app in the Play Store, or fallback to web URL.
         */
        private void openAppStore(View view) {
            if (getBindingAdapterPosition() >= 0 && videos.size() >= getBindingAdapterPosition()) {
                try {
                    Bundle bundle = new Bundle();
                    // For this item type the url field holds an app package name. It is logged to
                    // Firebase Analytics as both the event name and the app_name parameter.
                    bundle.putString("app_name", videos.get(getBindingAdapterPosition()).getUrl());
                    DpAndVideoStatusApp.firebaseAnalytics.logEvent(videos.get(getBindingAdapterPosition()).getUrl(), bundle);
                    // Tries the market scheme first. If no app can handle it, the catch below
                    // opens the web store page for the same package name.
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + videos.get(getBindingAdapterPosition()).getUrl())));
                } catch (ActivityNotFoundException ex) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + videos.get(getBindingAdapterPosition()).getUrl())));
                }
            } else {
                AppUtils.showToast(requireActivity(), getString(R.string.refreshtoswipe));
            }
        }
    }

    /**
     * RecyclerView adapter that supports multiple item types:
     * VIDEO, FOOTER, NATIVE_AD, QUREKA, and APP_AD.
     * Uses StaggeredGridLayoutManager LayoutParams for the full-span footer.
     */
    private class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Same list object as the fragment's videos.
         */
        private final List<VideoModel> videos;
        /**
         * View type codes returned by getItemViewType and read back in onCreateViewHolder.
         */
        private final int typeVideo = 0;
        private final int typeFooter = 1;
        private final int typeNativeAd = 2;
        private final int typeQureka = 3;
        private final int typeAppAd = 4;

        /**
         * The footer exists only after hasMore is cleared, as one extra row after the last entry.
         */
        public int getItemCount() {
            if (videos == null) {
                return 0;
            } else {
                if (hasMore) {
                    return videos.size();
                } else {
                    return videos.size() + 1;
                }
            }
        }

        public int getItemViewType(int position) {
            // The footer check comes first because its position is one past the last list index.
            if (isFooterPosition(position)) {
                return typeFooter;
            } else if (videos.get(position).get_id().equals(AppUtils.nativeAdsKey)) {
                if (nativeAd == null) {
                    loadNativeAd();
                }
                return typeNativeAd;
            } else if (videos.get(position).get_id().equals("QUEREKA")) {
                return typeQureka;
            } else if (videos.get(position).get_id().equals("APP_ADS")) {
                return typeAppAd;
            } else {
                return typeVideo;
            }
        }

        private boolean isFooterPosition(int position) {
            // Equal to size only for the extra row added when hasMore is false.
            return position == videos.size();
        }

        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            VideoModel videoData;
            // The branch is chosen by the holder's class, which onCreateViewHolder picked from the
            // view type.
            if (viewHolder instanceof VideoViewHolder) {
                VideoViewHolder videoViewHolder = (VideoViewHolder) viewHolder;
                videoData = videos.get(position);

                // Each column is half the screen width in pixels. Heights below 450 are raised to
                // 450 before scaling. For example, on a 1080-pixel screen a 720×600 video becomes
                // 540 wide and 600×540/720 = 450 tall, while a height of 300 is first raised to
                // 450 and gives 337.
                int width = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
                int height = videoData.getHeight() >= 450 ? videoData.getHeight() : 450;
                videoViewHolder.thumbView.setLayoutParams(new FrameLayout.LayoutParams(width, (height * width) / videoData.getWidth()));
                videoViewHolder.thumbView.setImageURI(videoData.getThumbUrl());
                videoViewHolder.profileView.setVisibility(View.VISIBLE);
                videoViewHolder.profileView.setImageURI(videoData.getUserId().getProfileUrl());
                // A random translucent colour fills the frame behind the thumbnail.
                videoViewHolder.thumbFrame.setBackgroundColor(AppUtils.randomTransparentColor());
                videoViewHolder.viewsText.setText(new StringBuilder().append(" ").append(AppUtils.formatCount(videoData.getViews())).toString());

                if (videoData.isTrending()) {
                    videoViewHolder.trendingBadge.setVisibility(View.VISIBLE);
                } else {
                    videoViewHolder.trendingBadge.setVisibility(View.INVISIBLE);
                }

                // The listener is set on every bind. The clicked row is found from the holder's
                // position at click time, not from this bind's position.
                videoViewHolder.thumbView.setOnClickListener(clicked -> onItemClick(viewHolder, clicked));
            } else if (viewHolder instanceof QurekaViewHolder) {
                QurekaViewHolder qurekaViewHolder = (QurekaViewHolder) viewHolder;
                videoData = videos.get(position);

                int width = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
                int height = videoData.getHeight() >= 450 ? videoData.getHeight() : 450;
                qurekaViewHolder.thumbView.setLayoutParams(new FrameLayout.LayoutParams(width, (height * width) / videoData.getWidth()));
                // Animated playback is used only for .webp thumbnails while
                // DpAndVideoStatusApp.pendingFlag is set. Otherwise a plain image URI is set.
                if (AppUtils.getFileExtension(videoData.getThumbUrl()).equals(".webp") && DpAndVideoStatusApp.pendingFlag) {
                    com.facebook.drawee.interfaces.DraweeController controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setUri(videoData.getThumbUrl()).setAutoPlayAnimations(true).build();
                    qurekaViewHolder.thumbView.setController(controller);
                } else {
                    qurekaViewHolder.thumbView.setImageURI(videoData.getThumbUrl());
                }

                qurekaViewHolder.thumbFrame.setBackgroundColor(AppUtils.randomTransparentColor());
                // An empty title hides the label but keeps its space, because INVISIBLE is used
                // rather than GONE.
                if (videoData.getTitle().equals(""))
                    qurekaViewHolder.trendingText.setVisibility(View.INVISIBLE);
                else {
                    qurekaViewHolder.trendingText.setText(videoData.getTitle());
                    qurekaViewHolder.trendingText.setVisibility(View.VISIBLE);
                }
            } else if (viewHolder instanceof AppAdViewHolder) {
                AppAdViewHolder appAdViewHolder = (AppAdViewHolder) viewHolder;
                videoData = videos.get(position);

                int width = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
                int height = videoData.getHeight() >= 450 ? videoData.getHeight() : 450;
                appAdViewHolder.thumbView.setLayoutParams(new FrameLayout.LayoutParams(width, (height * width) / videoData.getWidth()));
                if (AppUtils.getFileExtension(videoData.getThumbUrl()).equals(".webp") && DpAndVideoStatusApp.pendingFlag) {
                    com.facebook.drawee.interfaces.DraweeController controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setUri(videoData.getThumbUrl()).setAutoPlayAnimations(true).build();
                    appAdViewHolder.thumbView.setController(controller);
                } else {
                    appAdViewHolder.thumbView.setImageURI(videoData.getThumbUrl());
                }

                appAdViewHolder.thumbFrame.setBackgroundColor(AppUtils.randomTransparentColor());
                if (videoData.getTitle().equals(""))
                    appAdViewHolder.trendingText.setVisibility(View.INVISIBLE);
                else {
                    appAdViewHolder.trendingText.setText(videoData.getTitle());
                    appAdViewHolder.trendingText.setVisibility(View.VISIBLE);
                }
            } else if (viewHolder instanceof FooterViewHolder) {
                ((StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams()).setFullSpan(true);
            } else if (viewHolder instanceof NativeAdViewHolder) {
                NativeAdViewHolder nativeAdViewHolder = (NativeAdViewHolder) viewHolder;
                // A placeholder bound before the ad has loaded keeps the empty template.
                if (nativeAd != null) {
                    bindNativeAd(nativeAd, nativeAdViewHolder.adView);
                }
            }
        }

        /**
         * Bind a native ad to the provided NativeAdView.
         */
        private void bindNativeAd(NativeAd ad, NativeAdView nativeAdView) {
            ((TextView) nativeAdView.getHeadlineView()).setText(ad.getHeadline());
            ((TextView) nativeAdView.getBodyView()).setText(ad.getBody());
            ((Button) nativeAdView.getCallToActionView()).setText(ad.getCallToAction());
            // The call-to-action view is cast to Button above, so the layout must use a Button for
            // it.
            nativeAdView.getCallToActionView().setVisibility(View.VISIBLE);
            NativeAd.Image icon = ad.getIcon();

            // Media is shown only when the ad carries media content; otherwise the media view
            // keeps its layout default.
            if (ad.getMediaContent() != null) {
                nativeAdView.getMediaView().setMediaContent(ad.getMediaContent());
                nativeAdView.getMediaView().setVisibility(View.VISIBLE);
            }

            if (icon == null) {
                nativeAdView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) nativeAdView.getIconView()).setImageDrawable(icon.getDrawable());
                nativeAdView.getIconView().setVisibility(View.VISIBLE);
            }
            // Called after all asset views are filled, so the ad is attached to a fully populated
            // view.
            nativeAdView.setNativeAd(ad);
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView;
            // Any type not matched here, including typeNativeAd, gets the native ad template.
            if (viewType == typeVideo) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_video, parent, false);
                return new VideoViewHolder(itemView);
            } else if (viewType == typeFooter) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.no_more_content, parent, false);
                return new FooterViewHolder(itemView);
            } else if (viewType == typeQureka) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.queraka_item, parent, false);
                return new QurekaViewHolder(itemView);
            } else if (viewType == typeAppAd) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_ads_item, parent, false);
                return new AppAdViewHolder(itemView);
            } else {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.nativeviewtemplate, parent, false);
                return new NativeAdViewHolder(itemView);
            }
        }

        private VideoAdapter(List<VideoModel> videos) {
            // Keeps a reference rather than a copy, so additions from handleResponse appear after
            // a notify.
            this.videos = videos;
        }

        /**
         * Handle click on a video item - show interstitial ad then open player.
         */
        private void onItemClick(RecyclerView.ViewHolder viewHolder, View view) {
            // A negative position means the holder is not bound, so the user is asked to refresh.
            if (viewHolder.getBindingAdapterPosition() >= 0 && videos.size() >= viewHolder.getBindingAdapterPosition()) {
                // Only the selection is stored here; the player is opened from the interstitial
                // callback.
                selectedVideo = videos.get(viewHolder.getBindingAdapterPosition());
                showAdThenPlay();
            } else {
                AppUtils.showToast(requireActivity(), getString(R.string.refreshtoswipe));
            }
        }

        /**
         * ViewHolder for standard video items in the grid.
         */
        private class VideoViewHolder extends RecyclerView.ViewHolder {
            /**
             * All views are looked up once here and reused on each bind.
             */
            private final SimpleDraweeView profileView;
            private final SimpleDraweeView thumbView;
            private final TextView viewsText;
            private final FrameLayout thumbFrame;
            private final TextView trendingBadge;

            private VideoViewHolder(View view) {
                super(view);
                thumbView = view.findViewById(R.id.thumb_view);
                profileView = view.findViewById(R.id.userprofile);
                thumbFrame = view.findViewById(R.id.fl_video_thumb);
                viewsText = view.findViewById(R.id.txtviews);
                trendingBadge = view.findViewById(R.id.txt_trending);
            }
        }
    }
}
