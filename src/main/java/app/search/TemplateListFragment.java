/*
 * Shows one category's template videos as a two-column staggered grid, pages them from a remote
 * service, mixes native ad rows into the list and opens a player after an interstitial ad when a
 * video is tapped. onViewCreated wires the views and calls reloadVideos, which clears the list and
 * requests page 1. The callback decrypts the response's data field, and handleResponse appends the
 * batch to videoList, inserts ad placeholders and posts an adapter create or refresh. The scroll
 * listener requests further pages near the end of the list. videoList, page, hasMore and
 * loadingMore are shared by the callbacks, the scroll listener and the adapter, and the category
 * must be set through newInstance before the view is created.
 */
package app.search;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dp.status.video.AppUtils;
import com.dp.status.video.DpAndVideoStatusApp;
import com.dp.status.video.MainActivity;
import com.dp.status.video.model.CategoryModel;
import com.dp.status.video.model.TemplateVideoModel;
import com.dp.status.video.requestmodel.VideoRequest;
import com.dp.status.video.videomaker.ThemeVideoPlayViewPagerActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.reflect.TypeToken;
import com.sky.editor.dpvideo.R;

import ads.InterstitialAdLoader;
import ads.NativeAdLoader;
import prefs.PrefsHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TemplateListFragment extends androidx.fragment.app.Fragment {

    /**
     * The adapter stores this same list object, so appending here and notifying the adapter is how
     * new rows appear. Ad placeholders are kept in it alongside real videos.
     */
    private final ArrayList<TemplateVideoModel> videoList = new ArrayList<>();
    private CategoryModel category;
    /**
     * Next page number to request. The first batch of a load resets it to 1, and each non-empty
     * batch then raises it by one, so it is 2 after the first batch.
     */
    private int page = 1;
    /**
     * Cleared when a later request returns an empty batch. While false, the adapter reports one
     * extra row for the footer.
     */
    private boolean hasMore = true;
    /**
     * Keeps the scroll listener from starting a second page request while one is pending. Success,
     * an empty batch, JSON errors and generic errors clear it.
     */
    private boolean loadingMore = false;
    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    private TextView messageText;
    private ConstraintLayout errorLayout;
    private ImageView errorImage;
    private SwipeRefreshLayout swipeRefresh;
    private TextView retryButton;
    private TemplateAdapter adapter;
    private FloatingActionButton scrollTopButton;
    /**
     * Ids of real videos received so far. For the allType category every request asks for page 1
     * and sends this list, so the request depends on it rather than on page.
     */
    private ArrayList<String> videoIds = new ArrayList<>();
    private TemplateVideoModel selectedVideo;

    /**
     * The one loaded ad, shared by every ad row. It stays null until the loader calls back.
     */
    private NativeAd nativeAd;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.template_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.rvRecycler);
        messageText = view.findViewById(R.id.txtfragment);
        errorLayout = view.findViewById(R.id.constraint_error);
        errorImage = view.findViewById(R.id.error_image);
        retryButton = view.findViewById(R.id.buttonretry);
        scrollTopButton = view.findViewById(R.id.fabuparrow);
        swipeRefresh = view.findViewById(R.id.swipeRefreshLayout);

        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // With no item animator, full data-set refreshes redraw the grid without animating the
        // rows.
        recyclerView.setItemAnimator(null);

        setupScrollListener();

        retryButton.setOnClickListener(this::onRetryClicked);

        swipeRefresh.setOnRefreshListener(this::onSwipeRefresh);

        scrollTopButton.setOnClickListener(this::onScrollTopClicked);

        // The native ad is preloaded here so that ad rows can be filled when they are bound.
        if(!DpAndVideoStatusApp.adsDisabled) {
            loadNativeAd();
        }

        // With no category set, this shows the internet error message instead of sending a
        // request.
        reloadVideos();
    }

    private void onScrollTopClicked(View view) {
        // Scrolling to top
        if (adapter != null) {
            // A non-null adapter means at least one batch has been shown, so there is something to
            // scroll.
            recyclerView.smoothScrollToPosition(0);
        }
    }

    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Each array has one entry per column. Only the first column's entry is used
                // below.
                int[] lastVisibleItems = layoutManager.findLastVisibleItemPositions(null);
                int[] firstVisibleItems = layoutManager.findFirstVisibleItemPositions(null);
                int total = layoutManager.getItemCount();

                // Exactly 5 matches neither branch, so the button keeps its state. For example,
                // index 6 shows it, 4 hides it and 5 leaves it unchanged.
                if (firstVisibleItems[0] > 5) {
                    showScrollTop();
                } else if (firstVisibleItems[0] < 5) {
                    hideScrollTop();
                }

                // Loads the next page once lastVisibleItems is within 4 of the total. With
                // 10 items that means index 6 or more. The total must exceed 9, so nothing loads
                // before a full first batch of 10 has arrived.
                if (!loadingMore && hasMore && lastVisibleItems[0] >= total - 4 && total > 9) {
                    // Set before the request goes out so that further scroll events cannot start
                    // another one for the same page.
                    loadingMore = true;
                    loadVideos(page);
                }
            }
        });
    }

    /**
     * Creates the adapter only while attached to an activity and only when the list has entries.
     * If the list is empty, no adapter is set and the next batch tries again.
     */
    private void setupAdapter() {
        if (getActivity() != null) {
            if (videoList != null && videoList.size() > 0) {
                adapter = new TemplateAdapter(videoList);
                recyclerView.setAdapter(adapter);
            }
        }
    }

    /**
     * The first batch for this view creates the adapter, and later batches only refresh it. Both
     * steps are posted to the RecyclerView.
     */
    private void scheduleRefresh() {
        // The adapter field outlives the view. If a new RecyclerView was inflated, it has no
        // adapter, so the else branch builds one for it.
        if (adapter != null && recyclerView.getAdapter() == adapter) {
            postRefresh();
        } else {
            recyclerView.post(this::setupAdapter);
        }
    }

    private void postRefresh() {
        recyclerView.post(this::refreshAdapter);
    }

    /**
     * Discards pooled holders before the full refresh, so every row is bound from a newly created
     * holder. Nothing happens if the list is empty.
     */
    private void refreshAdapter() {
        if (adapter != null) {
            if (videoList.size() > 0) {
                recyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Serializes the request with Gson, encrypts it and sends it with the stored token. A
     * successful body is handled on the UI thread.
     */
    private void loadVideos(int page) {

        // A page-1 request starts a new run, so the ids from the previous run are dropped.
        if (page == 1) {
            videoIds.clear();
        }
        VideoRequest request = new VideoRequest();
        // A fixed category id is used when the category has none.
        if (category.get_id() != null) {
            request.setCategoryId(category.get_id());
        } else {
            request.setCategoryId("60d5b084f203f3b98b9405f8");
        }
        request.setUserId("");
        request.setType(category.getType());
        // A limit of 10 matches the total > 9 test in the scroll listener.
        request.setLimit(10);
        // For this type the page is always 1, and progress is carried by the id list instead.
        if (category.getType().equals(AppUtils.allType)) {
            request.setIds(videoIds);
            request.setPage(1);
        } else {
            request.setPage(page);
        }
        request.setHashTag(category.getHashTag());
        request.setLanguageId(DpAndVideoStatusApp.getInstance().getLanguageList());

        String apiToken = PrefsHelper.getString(getActivity(), AppUtils.tokenKey);
        Call<String> call = DpAndVideoStatusApp.appService.getTemplates(apiToken,
                AppUtils.encryptPayload(AppUtils.getGson().toJson(request)));

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    // A response that arrives after the fragment has left its activity is dropped.
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(() -> handleBody(response));
                } else {
                    // A non-2xx response shows the HTTP message, and showGenericError clears
                    // loadingMore.
                    showGenericError(response.message());
                }
            }

            private void handleBody(Response<String> response) {
                try {
                    // The body is a JSON string whose data field is decrypted later, in
                    // handleResponse.
                    JSONObject jsonObject = new JSONObject(response.body().toString());
                    if (AppUtils.isSuccessResponse(jsonObject)) {
                        handleResponse(jsonObject);
                    } else {
                        showGenericError(jsonObject.getString("message"));
                        // The message is shown first. A statusCode of 401 then goes to the
                        // account-blocked handling, and a missing statusCode throws the
                        // JSONException caught below.
                        if (jsonObject.getInt("statusCode") == 401) {
                            AppUtils.handleAccountBlocked(getActivity());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Clearing the flag lets the next scroll try the page again.
                    loadingMore = false;
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                call.cancel();
                if (getActivity() == null) {
                    return;
                }
                // getResources needs the fragment to be attached, hence the isAdded check.
                if (isAdded()) {
                    showGenericError(getResources().getString(R.string.internetmesage));
                }
            }
        });
    }

    /**
     * An empty videoList marks the first batch of a load, whatever page was requested. Any other
     * state appends to the list.
     */
    private void handleResponse(JSONObject jsonObject) {
        swipeRefresh.setRefreshing(false);
        if (videoList.size() == 0) {
            // Resets paging here because reloadVideos clears the list but leaves page unchanged.
            page = 1;
            errorLayout.setVisibility(View.GONE);

            try {
                // The data field holds an encrypted string that decrypts to a JSON array of video
                // models.
                JSONArray jsonArray = new JSONArray(AppUtils.decryptWithKeyOne(jsonObject.getString("data")));
                if (jsonArray.length() > 0) {
                    // The TypeToken keeps the generic element type so that Gson builds
                    // TemplateVideoModel objects.
                    Type type = new TypeToken<List<TemplateVideoModel>>() {
                    }.getType();

                    List<TemplateVideoModel> pageVideos = AppUtils.getGson()
                            .fromJson(jsonArray.toString(), type);
                    videoList.addAll(pageVideos);

                    // Runs after addAll and is passed the batch length, so the placeholders land
                    // inside the new batch.
                    addNativeAds(jsonArray.length());

                    // For the first batch this usually creates the adapter, because the list was
                    // empty until now.
                    scheduleRefresh();

                    page++;
                    collectVideoIds();

                } else {
                    // An empty first batch shows the server message with the retry button hidden.
                    showError(jsonObject.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONArray jsonArray = new JSONArray(AppUtils.decryptWithKeyOne(jsonObject.getString("data")));
                // An empty later batch ends paging. The refresh then draws the footer row, because
                // getItemCount now counts it.
                if (jsonArray.length() == 0) {
                    hasMore = false;
                    loadingMore = false;
                    postRefresh();
                } else {
                    Type type = new TypeToken<List<TemplateVideoModel>>() {
                    }.getType();
                    List<TemplateVideoModel> pageVideos = AppUtils.getGson().fromJson(jsonArray.toString(), type);
                    videoList.addAll(pageVideos);
                    page++;

                    // Placeholders go in before the refresh is posted, so they are drawn in the
                    // same pass.
                    addNativeAds(jsonArray.length());

                    postRefresh();

                    loadingMore = false;
                    collectVideoIds();

                }
            } catch (JSONException e) {
                e.printStackTrace();
                loadingMore = false;
            }
        }
    }

    /**
     * Only the allType category uses the id list. It scans videoList from index videoIds.size()
     * and skips ad rows by title. Example: a first batch of 10 videos plus 2 ads gives 12 entries,
     * and with videoIds empty all 12 are scanned and 10 ids added.
     */
    private void collectVideoIds() {
        if (category.getType().equals(AppUtils.allType)) {
            for (int i = videoIds.size(); i < videoList.size(); i++) {
                if (!videoList.get(i).getTitle().equals(AppUtils.nativeAdsKey)) {
                    videoIds.add(videoList.get(i).get_id());
                }
            }
        }
    }

    /**
     * size is the length of the batch just appended. A placeholder is a bare model whose title is
     * nativeAdsKey, and the adapter and collectVideoIds tell ads apart by that title alone.
     * Example: 10 items before plus a batch of 10 gives videoList.size() 20. With a step of 2 the
     * first insert index is 20 - 10 + 2 = 12.
     */
    private void addNativeAds(int size) {
        if (!DpAndVideoStatusApp.adsDisabled) {
            // adCount caps the placeholders added for this batch. A value of 0 or less adds none.
            int adCount = (int) DpAndVideoStatusApp.remoteConfig.getLong("native_count_home");
            // From here size is the index where the new batch starts.
            size = videoList.size() - size;
            for (int i = 1; i <= adCount; i++) {
                // The step comes from AppUtils.randomZeroToThree. A step of 0 inserts at the
                // previous index, which pushes the earlier placeholder down one place.
                int step = AppUtils.randomZeroToThree();
                // each insert position is derived from the previous one
                size = size + step;
                // Only indexes inside the list are used, so a placeholder is never appended as the
                // last entry. Example: the batch starts at 10, the list has 20 entries and the
                // steps are 2 then 3. Inserting at 12 makes 21 entries, and the next insert goes
                // at 15, making 22.
                if (videoList.size() > size) {
                    TemplateVideoModel adPlaceholder = new TemplateVideoModel();
                    adPlaceholder.setTitle(AppUtils.nativeAdsKey);
                    videoList.add(size, adPlaceholder);
                }
            }
        }
    }

    /**
     * Resets the paging flags and empties the grid at once, then requests page 1.
     */
    private void reloadVideos() {
        hasMore = true;
        // A page request still on its way left loadingMore set; the reload starts paging afresh.
        loadingMore = false;
        videoList.clear();
        RecyclerView.Adapter adapter = this.adapter;
        if (adapter != null) {
            // Notifying the adapter right after clearing keeps it from drawing rows that are no
            // longer in the list.
            adapter.notifyDataSetChanged();
        }
        // The spinner stays on until handleResponse or one of the error methods turns it off.
        swipeRefresh.setRefreshing(true);
        if (this.category != null) {
            this.loadVideos(1);
        } else {
            showGenericError(getResources().getString(R.string.internetmesage));
        }
    }

    /**
     * With a category set, this retries the current page and keeps the rows already shown. Without
     * one, it asks MainActivity to refresh, so the host must be a MainActivity.
     */
    private void onRetryClicked(View v) {
        errorLayout.setVisibility(View.GONE);
        if (this.category != null) {
            if (videoList != null) {
                loadVideos(page);
            }
        } else {
            if (getActivity() == null) {
                return;
            }
            ((MainActivity) getActivity()).refreshTemplateFragment();
        }
    }

    /**
     * Like retry, except that with a category set it runs a full reload from page 1.
     */
    private void onSwipeRefresh() {
        if (this.category != null) {
            if (videoList != null) {
                reloadVideos();
            }
        } else {
            if (getActivity() == null) {
                return;
            }
            ((MainActivity) getActivity()).refreshTemplateFragment();
        }
    }

    /**
     * A failure is ignored here. getItemViewType calls this again whenever it meets an ad row
     * while no ad is loaded.
     */
    private void loadNativeAd() {
        NativeAdLoader adLoader = NativeAdLoader.getInstance();

        adLoader.loadAd(getActivity(), new NativeAdLoader.NativeAdCallback() {
            @Override
            public void onAdFailed() {

            }

            @Override
            public void onAdLoaded(NativeAd ad) {
                nativeAd = ad;

            }
        }, true);
    }

    /**
     * Has three row kinds: videos, ad placeholders and a footer shown after paging has ended. It
     * reads the fragment's videoList, nativeAd and hasMore directly.
     */
    private class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int TYPE_VIDEO = 0;
        private final int TYPE_NO_MORE = 1;
        private final int TYPE_AD = 2;
        private final List<TemplateVideoModel> videos;

        private TemplateAdapter(ArrayList<TemplateVideoModel> videos) {
            this.videos = videos;
        }

        /**
         * This position exists only when hasMore is false, because getItemCount adds the footer
         * only then.
         */
        private boolean isFooter(int position) {
            return position == videos.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if (viewType == TYPE_VIDEO) {
                View view = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.row_layout_theme_video, parent, false);
                return new VideoViewHolder(view);
            } else if (viewType == TYPE_NO_MORE) {
                View view = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.no_more_content, parent, false);
                return new NoMoreViewHolder(view);
            } else {
                View view = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.nativeviewtemplate, parent, false);
                return new NativeAdViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof VideoViewHolder) {
                VideoViewHolder videoHolder = (VideoViewHolder) holder;

                TemplateVideoModel template = videos.get(position);
                // Each column is half the screen width, and the height keeps the template's aspect
                // ratio using integer division. Example: a width of 1080 px gives 540, and a
                // 720x1280 template gives 540 * 1280 / 720 = 960.
                int width = (Resources.getSystem().getDisplayMetrics().widthPixels) / 2;
                int height = (width * template.getHeight()) / template.getWidth();

                videoHolder.thumbView.setLayoutParams(new FrameLayout
                        .LayoutParams(width, height));

                // An animated preview plays only when a WebP URL exists and the app's pendingFlag
                // is set. Otherwise the static thumbnail is shown.
                if (template.getWebpUrl() != null && DpAndVideoStatusApp.pendingFlag) {
                    com.facebook.drawee.interfaces.DraweeController controller = com.facebook.drawee.backends.pipeline.Fresco
                            .newDraweeControllerBuilder()
                            .setUri(template.getWebpUrl())
                            .setAutoPlayAnimations(true)
                            .build();
                    videoHolder.thumbView.setController(controller);
                } else {
                    videoHolder.thumbView.setImageURI(template.getThumbUrl());
                }

                videoHolder.thumbContainer.setBackgroundColor(AppUtils.randomTransparentColor());

                videoHolder.profileView.setVisibility(View.VISIBLE);

                videoHolder.profileView.setImageURI(template.getUserId().getProfileUrl());

                videoHolder.viewsText
                        .setText(String.format(" %s",
                                AppUtils.formatCount(template.getViews())));

                // The premium badge image depends on whether ads are disabled.
                if (template.isPremium()) {
                    if (DpAndVideoStatusApp.adsDisabled) {
                        videoHolder.premiumIcon.setImageResource(R.drawable.premium_purchase);
                    } else {
                        videoHolder.premiumIcon.setImageResource(R.drawable.ic_premium_icon);
                    }
                    videoHolder.premiumIcon.setVisibility(View.VISIBLE);
                } else {
                    videoHolder.premiumIcon.setVisibility(View.GONE);
                }

                if (template.isTrending()) {
                    videoHolder.trendingText.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the row layout the same whether or not a
                    // video is trending.
                    videoHolder.trendingText.setVisibility(View.INVISIBLE);
                }

            } else if (holder instanceof NoMoreViewHolder) {
                StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder
                        .itemView.getLayoutParams();
                // Makes the footer span both columns.
                layoutParams.setFullSpan(true);
            } else if (holder instanceof NativeAdViewHolder) {
                NativeAdViewHolder nativeAdViewHolder = (NativeAdViewHolder) holder;
                // If no ad has loaded yet, the row is left as it was inflated.
                if (nativeAd != null) {
                    populateNativeAd(nativeAd, nativeAdViewHolder.adView);
                }
            }
        }

        /**
         * The casts rely on the view types registered in NativeAdViewHolder. setNativeAd is called
         * last, after the assets are filled in.
         */
        private void populateNativeAd(NativeAd nativeAd, NativeAdView adView) {
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            NativeAd.Image icon = nativeAd.getIcon();

            if (nativeAd.getMediaContent() != null) {
                adView.getMediaView().setMediaContent(nativeAd.getMediaContent());
                adView.getMediaView().setVisibility(View.VISIBLE);
            }

            if (icon == null) {
                adView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }

            adView.setNativeAd(nativeAd);
        }

        @Override
        public int getItemCount() {
            if (videos == null) {
                return 0;
            }
            // Adds one row for the footer once hasMore is false.
            return hasMore ? videos.size() : videos.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (isFooter(position)) {
                return TYPE_NO_MORE;
            }
            // Ad rows are told apart by their title alone, and placeholders carry no other data.
            if (videos.get(position).getTitle().equals(AppUtils.nativeAdsKey)) {
                if (nativeAd == null) {
                    loadNativeAd();
                }
                return TYPE_AD;
            }
            return TYPE_VIDEO;
        }

        private class VideoViewHolder extends RecyclerView.ViewHolder {

            private final SimpleDraweeView thumbView;
            private final FrameLayout thumbContainer;
            private final SimpleDraweeView profileView;
            private final TextView viewsText;
            private final ImageView premiumIcon;
            private final TextView trendingText;

            private VideoViewHolder(View itemView) {
                super(itemView);

                trendingText = itemView.findViewById(R.id.txt_trending);
                thumbView = itemView.findViewById(R.id.thumb_view);
                profileView = itemView.findViewById(R.id.userprofile);
                thumbContainer = itemView.findViewById(R.id.fl_video_thumb);
                premiumIcon = itemView.findViewById(R.id.iv_prmium);
                viewsText = itemView.findViewById(R.id.txtviews);

                thumbView.setOnClickListener(this::onItemClick);
            }

            private void onItemClick(View view) {
                int position = getBindingAdapterPosition();
                // getBindingAdapterPosition returns -1 when the holder is no longer bound, and
                // that case shows a toast asking the user to refresh.
                if (position >= 0 && videos.size() >= getBindingAdapterPosition()) {
                    // Saves the tapped model, because the player opens later, from the
                    // interstitial's close callback.
                    TemplateListFragment.this.selectedVideo = videos.get(getBindingAdapterPosition());
                    TemplateListFragment.this.showInterstitialAd();
                } else {
                    AppUtils.showToast(requireActivity(), getString(R.string.refreshtoswipe));
                }
            }

        }


        private class NativeAdViewHolder extends RecyclerView.ViewHolder {

            NativeAdView adView;

            NativeAdViewHolder(View itemView) {
                super(itemView);

                // Registers each asset view with the NativeAdView so that populateNativeAd can
                // reach it through the getters.
                adView = itemView.findViewById(R.id.ad_view);

                adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
                adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                adView.setBodyView(adView.findViewById(R.id.ad_body));
                adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
                adView.setIconView(adView.findViewById(R.id.ad_icon));
            }
        }

        private class NoMoreViewHolder extends RecyclerView.ViewHolder {

            NoMoreViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Used for an empty result. It hides the retry button and leaves loadingMore unchanged.
     */
    private void showError(String msg) {
        swipeRefresh.setRefreshing(false);
        errorImage.setImageResource(R.drawable.ic_error_no_video);
        retryButton.setVisibility(View.INVISIBLE);
        messageText.setText(msg);
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Used for request failures. It clears loadingMore so that paging can resume and leaves the
     * retry button's visibility as it was.
     */
    private void showGenericError(String msg) {
        errorImage.setImageResource(R.drawable.ic_error_somthing_wrong);
        swipeRefresh.setRefreshing(false);
        loadingMore = false;
        messageText.setText(msg);
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Acts only on a change of state, so repeated scroll events don't call show again. It also
     * shows MainActivity's upload button, so the host must be a MainActivity.
     */
    private void showScrollTop() {
        if (scrollTopButton.getVisibility() == View.GONE) {
            scrollTopButton.show();
            ((MainActivity) getActivity()).setUploadFabVisible(true);
        }
    }

    /**
     * The mirror of showScrollTop: it hides both buttons, again only on a change of state.
     */
    private void hideScrollTop() {
        if (scrollTopButton.getVisibility() == View.VISIBLE) {
            scrollTopButton.hide();
            ((MainActivity) getActivity()).setUploadFabVisible(false);
        }
    }

    /**
     * The category is kept only in a field, which loadVideos and the refresh handlers read.
     */
    public static TemplateListFragment newInstance(CategoryModel category) {
        TemplateListFragment fragment = new TemplateListFragment();
        fragment.setCategory(category);
        return fragment;
    }

    private void setCategory(CategoryModel category) {
        this.category = category;
    }

    /**
     * A progress dialog covers the ad while it loads. The player opens only from onAdClosed, so a
     * failed ad just dismisses the dialog.
     */
    private void showInterstitialAd() {

        InterstitialAdLoader adLoader = InterstitialAdLoader.getInstance();

        adLoader.showAd(getActivity(), new InterstitialAdLoader.InterstitialAdListener() {
            @Override
            public void onAdLoading() {
                AppUtils.showProgressDialog(getActivity(), 0);
            }

            @Override
            public void onAdFailed(aderror.AdError adError) {
                AppUtils.dismissProgressDialog();
            }

            @Override
            public void onAdShown() {
                AppUtils.dismissProgressDialog();
            }

            @Override
            public void onAdClosed() {
                AppUtils.dismissProgressDialog();
                openVideoPlayer();
            }

        }, true, false);
    }

    private void openVideoPlayer() {
        Intent intent = new Intent(requireActivity(), ThemeVideoPlayViewPagerActivity.class);
        // Sends the model chosen in onItemClick under the key "videodatalist".
        intent.putExtra("videodatalist", selectedVideo);
        startActivity(intent);
    }
}
