package app.follow;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.f_2;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dp.status.video.DpAndVideoStatusApp;
import com.dp.status.video.AppUtils;
import com.dp.status.video.model.TemplateVideoModel;
import com.dp.status.video.requestmodel.MyVideoModel;
import com.dp.status.video.requestmodel.VideoStatusModel;
import com.dp.status.video.videomaker.ThemeVideoPlayViewPagerActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.gson.reflect.TypeToken;

import com.sky.editor.dpvideo.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import prefs.PrefsHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import aderror.AdError;
import ads.InterstitialAdLoader;
import ads.NativeAdLoader;

public class UserVideoListFragment extends f_2 {

    /**
     * The adapter shares this list, so every change here must be followed by a refresh.
     */
    private final ArrayList<TemplateVideoModel> videos = new ArrayList<>();

    private RecyclerView recyclerView;
    private TextView errorText;
    private TemplateVideoModel selectedVideo;
    private StaggeredGridLayoutManager layoutManager;
    /**
     * This is the next page to request. It starts at 1 and goes up by one per non-empty response.
     */
    private int page = 1;
    private boolean loading = false;
    /**
     * Paging continues until a later page comes back empty.
     */
    private boolean hasMore = true;
    private VideoAdapter adapter;
    private String loggedInUserId;
    private ConstraintLayout errorLayout;
    private TextView retryButton;

    private ProgressBar progressBar;
    private String userId;
    private ImageView errorImage;
    private NativeAd nativeAd;

    /**
     * Position is the bound adapter position at click time. YES dismisses the dialog before
     * sending the delete request.
     */
    private void showDeleteDialog(final String videoId, final int position) {
        AlertDialog alertDialog = new AlertDialog.Builder(J1()).create();
        alertDialog
                .setTitle(c0().getString(R.string.delete));
        alertDialog
                .setMessage(c0().getString(R.string.areyousure));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "YES",
                (dialog, which) -> deleteVideo(videoId,position, dialog, which));
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "NO", (dialog, which) -> dismissDialog(dialog, which));
        alertDialog.show();
    }

    private void deleteVideo(String videoId, int position, DialogInterface dialog, int which) {
        dialog.dismiss();
        VideoStatusModel videoStatusModel = new VideoStatusModel();
        videoStatusModel.set_id(videoId);
        String token;
        videoStatusModel.setType(AppUtils.templateType);

        String payload = AppUtils.getGson().toJson(videoStatusModel);

        token = PrefsHelper.getString(B(), AppUtils.tokenKey);

        Call<String> call = DpAndVideoStatusApp.appService.deleteVideo(token, (AppUtils.encryptPayload(payload)));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Only successful HTTP responses are handled. A failed delete leaves the list
                // unchanged and shows nothing.
                if (response.isSuccessful()) {
                    if (B() != null)
                        B().runOnUiThread(() -> {
                            handleResponse(response,position);
                        });
                }

            }

            private void handleResponse(Response<String> response,int position) {
                try {
                    JSONObject responseObject = new JSONObject(response.body().toString());

                    if (AppUtils.isSuccessResponse(responseObject)) {
                        // The adapter holds this same list instance, so removing here also removes
                        // the row. The video is found by its id, as earlier deletes may have moved it
                        // since the click. The refresh is then posted instead of run inline.
                        videos.removeIf(video -> videoId.equals(video.get_id()));
                        scheduleRefresh();
                        AppUtils.showToast(J1(),responseObject.getString("message"));
                    }

                } catch (JSONException exception) {
                    exception.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network failure on delete only cancels the call, with no message to the user.
                call.cancel();
            }
        });
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void addScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example with 20 items: the next page is requested once positions[0] reaches 16.
                // The totalItemCount > 9 guard means a first page shorter than the 10-item limit
                // never triggers paging.
                int[] positions = layoutManager.findLastVisibleItemPositions(null);
                int totalItemCount = layoutManager.getItemCount();
                // Load the next page when scrolled close to the end of the list.
                if (!loading && hasMore &&
                        positions[0] >= totalItemCount - 4&&totalItemCount>9) {
                    // This is set before the request so further scroll callbacks do not start
                    // duplicate page loads. It is cleared when a later page's response is handled
                    // or fails, or by a page-1 reload.
                    loading = true;
                    loadVideos(page);
                }
            }
        });
    }

    private void onRetryClick(View view) {
        errorLayout.setVisibility(View.GONE);
        loadVideos(page);
    }

    private void refreshAdapter() {
        if (adapter != null && videos.size() > 0) {
            recyclerView.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
        } else if (adapter != null) {
            recyclerView.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
        }

    }

    private void loadNativeAd() {
        NativeAdLoader.getInstance().loadAd(B(), new NativeAdLoader.NativeAdCallback() {

            @Override
            public void onAdFailedToLoad() {
            }


            @Override
            public void onAdLoaded(NativeAd nativeAdResult) {
                nativeAd = nativeAdResult;
            }


        },true);
    }

    private class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int VIEW_TYPE_VIDEO = 0;
        private final int VIEW_TYPE_FOOTER = 1;
        private final int VIEW_TYPE_AD = 2;

        private final List<TemplateVideoModel> items;

        private VideoAdapter(ArrayList<TemplateVideoModel> videos) {
            items = videos;
        }

        private boolean isFooter(int position) {
            return position == items.size();
        }
        private void bindNativeAd(NativeAd nativeAd, NativeAdView adView) {
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());

            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            adView.getCallToActionView().setVisibility(View.VISIBLE);

            NativeAd.Image icon = nativeAd.getIcon();


            // The media view is made visible only when the ad has media content. Otherwise it
            // keeps its layout visibility.
            if (nativeAd.getMediaContent()!=null){
                adView.getMediaView().setMediaContent(nativeAd.getMediaContent());
                adView.getMediaView().setVisibility(View.VISIBLE);
            }

            // The icon is optional in a native ad, so its view is hidden when none is supplied.
            if (icon == null) {
                adView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }



            // This method tells the Google Mobile Ads SDK that you have finished populating your
            // native ad view with this native ad.
            adView.setNativeAd(nativeAd);
        }
        @Override
        public int getItemCount() {
            // The footer row exists only once paging has ended. While hasMore is true the count
            // equals the list size, so isFooter never matches and no "no more content" row is
            // shown.
            return hasMore ? items.size() : items.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // The footer check must come first because the footer position equals items.size(),
            // and items.get at that index would throw.
            if (isFooter(position)) {
                return VIEW_TYPE_FOOTER;
            } else if(items.get(position).getTitle().equals("Gads_1")){
                // Placeholder item marking a native ad slot.
                loadNativeAd();
                // An ad row is filled in only if nativeAd is already set when it binds. Otherwise
                // it stays empty until it is bound again.
                return VIEW_TYPE_AD;
            }
            else {
                return VIEW_TYPE_VIDEO;
            }

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            if (holder instanceof VideoViewHolder) {
                VideoViewHolder videoHolder = ((VideoViewHolder) holder);

                final TemplateVideoModel video = items.get(position);

                int width = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
                // This keeps the video's aspect ratio at half the screen width, using integer math
                // with the multiply done first. Example: a 1080 px screen gives width 540, and a
                // 720x1280 video gives 540 * 1280 / 720 = 960. The model's width must be non-zero.
                int height = width * video.getHeight() / video.getWidth();

                FrameLayout.LayoutParams thumbParams = new FrameLayout.LayoutParams(width, height);

                videoHolder.thumbView.setLayoutParams(thumbParams);

                if (video.getWebpUrl() != null && DpAndVideoStatusApp.pendingFlag) {

                    com.facebook.drawee.interfaces.DraweeController controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setUri(video.getWebpUrl())
                            .setAutoPlayAnimations(true)
                            .build();
                    videoHolder.thumbView.setController(controller);

                } else {
                    videoHolder.thumbView.setImageURI(video.getThumbUrl());
                }

                videoHolder.thumbFrame.setBackgroundColor(AppUtils.randomTransparentColor());

                videoHolder.viewsText.setText(String.format(" %s", AppUtils.formatCount(video.getViews())));

                if (video.isPremium()) {
                    if (DpAndVideoStatusApp.adsDisabled) {
                        videoHolder.premiumIcon.setImageResource(R.drawable.premium_purchase);
                    } else {
                        videoHolder.premiumIcon.setImageResource(R.drawable.ic_premium_icon);
                    }
                    videoHolder.premiumIcon.setVisibility(View.VISIBLE);
                } else {
                    videoHolder.premiumIcon.setVisibility(View.GONE);
                }

                if (video.isPublic()) {
                    videoHolder.privateIcon.setVisibility(View.GONE);
                } else {
                    videoHolder.privateIcon.setVisibility(View.VISIBLE);
                }

                // The delete icon is only wired when viewing one's own list. INVISIBLE keeps its
                // layout space, so rows look the same for other users.
                if (loggedInUserId.equals(userId)) {
                    videoHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The position is read at click time, not bind time, so earlier
                            // removals do not send a stale index.
                            showDeleteDialog(video.get_id(), videoHolder.getBindingAdapterPosition());
                        }
                    });
                    videoHolder.deleteIcon.setVisibility(View.VISIBLE);
                } else {
                    videoHolder.deleteIcon.setVisibility(View.INVISIBLE);
                }

            } else if (holder instanceof NoMoreViewHolder) {
                StaggeredGridLayoutManager.LayoutParams lp =
                        (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                // The footer spans both grid columns instead of sitting in one.
                lp.setFullSpan(true);
            } else if (holder instanceof AdViewHolder) {
                AdViewHolder adHolder =
                        (AdViewHolder) holder;
                if (nativeAd != null){
                    bindNativeAd(nativeAd, adHolder.adView);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_VIDEO) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_layout_theme_video, parent, false);
                return new VideoViewHolder(view);
            } else if (viewType == VIEW_TYPE_FOOTER) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.no_more_content, parent, false);
                return new NoMoreViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nativeviewtemplate,
                        parent, false);
                return new AdViewHolder(view);
            }
        }

        private class VideoViewHolder extends RecyclerView.ViewHolder {
            private final SimpleDraweeView thumbView;
            private final FrameLayout thumbFrame;
            private final ImageView privateIcon;
            private final ImageView premiumIcon;
            private final ImageView deleteIcon;
            private final TextView viewsText;

            private VideoViewHolder(View itemView) {
                super(itemView);
                thumbView = itemView.findViewById(R.id.thumb_view);
                thumbFrame = itemView.findViewById(R.id.fl_video_thumb);
                privateIcon = itemView.findViewById(R.id.iv_private);
                premiumIcon = itemView.findViewById(R.id.iv_prmium);
                deleteIcon = itemView.findViewById(R.id.iv_delete);
                viewsText = itemView.findViewById(R.id.txtviews);
                thumbView.setOnClickListener(v->onItemClick(v));

            }

            private void onItemClick(View v) {
                // A negative position means the holder is no longer bound, so a refresh hint is
                // shown instead of opening a video.
                if (getBindingAdapterPosition() >= 0
                        && items.size() >= getBindingAdapterPosition()) {
                    // selectedVideo must be set here, before the interstitial, because openPlayer
                    // reads it after the ad closes.
                    selectedVideo = items.get(getBindingAdapterPosition());
                    showInterstitialThenPlay();
                } else {
                    AppUtils.showToast(J1(), j0(R.string.refreshtoswipe));
                }
            }

        }

        private class NoMoreViewHolder extends RecyclerView.ViewHolder {

            NoMoreViewHolder(View itemView) {
                super(itemView);
            }

        }

        private class AdViewHolder extends RecyclerView.ViewHolder {

            NativeAdView adView;
            AdViewHolder(View itemView) {
                super(itemView);
                adView = itemView.findViewById(R.id.ad_view);
                // Each asset view is registered on the NativeAdView here so that bindNativeAd can
                // fetch and fill it through the getters.
                adView.setMediaView(adView.findViewById(R.id.ad_media));
                adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                adView.setBodyView(adView.findViewById(R.id.ad_body));
                adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
                adView.setIconView(adView.findViewById(R.id.ad_icon));
            }

        }
    }

    public void loadVideos(final int page) {

        // A request for page 1 resets state. Clearing the list matters because
        // handleVideosResponse treats an empty list as "first page" and takes a different branch.
        if (page == 1) {
            hasMore = true;
            loading = false;
            videos.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            progressBar.setVisibility(View.VISIBLE);
        }
        String token;

        MyVideoModel myVideoModel = new MyVideoModel();
        myVideoModel.setUserId(userId);
        // The page size of 10 is what the totalItemCount > 9 scroll guard relies on.
        myVideoModel.setLimit(10);
        myVideoModel.setPage(page);


        String payload = AppUtils.getGson().toJson(myVideoModel);

        token = PrefsHelper.getString(B(), AppUtils.tokenKey);

        Call<String> call = DpAndVideoStatusApp.appService.getUserTemplates(token, (AppUtils.encryptPayload(payload)));
        call.enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {

                    if (B() != null) {

                        B().runOnUiThread(() -> {
                            handleResponse(response);

                        });

                    }
                } else {

                    showError(response.message());
                }
            }

            private void handleResponse(Response<String> response) {
                try {

                    JSONObject responseObject = new JSONObject(response.body().toString());

                    if (AppUtils.isSuccessResponse(responseObject)) {

                        handleVideosResponse(responseObject);

                    } else {
                        showError(responseObject.getString("message"));
                    }
                } catch (JSONException exception) {
                    exception.printStackTrace();
                    loading = false;
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (B() != null) {
                    call.cancel();
                    showError(c0().getString(R.string.internetmesage));
                }
            }
        });


    }

    private void handleVideosResponse(JSONObject responseObject) {

        progressBar.setVisibility(View.INVISIBLE);
        // An empty list means this is the first page's response, so page restarts at 1 and is
        // advanced only if data arrived.
        if (videos.size() == 0) {
            page = 1;
            errorLayout.setVisibility(View.GONE);

            try {
                // The "data" field is decrypted before parsing. A JSONException on either step is
                // only logged, and the progress bar is already hidden.
                String data = AppUtils.decryptWithKeyOne(responseObject.getString("data"));

                JSONArray dataArray = new JSONArray(data);
                if (dataArray.length() > 0) {
                    Type type = new TypeToken<List<TemplateVideoModel>>() {
                    }.getType();
                    // A TypeToken is needed because List<TemplateVideoModel> loses its element
                    // type at runtime, and Gson needs it to build model objects.
                    videos.addAll(AppUtils.getGson().fromJson(dataArray.toString(), type));

                    setupAdapter();
                    // The page is advanced only after rows arrive, so a retry after a failure asks
                    // for the same page again.
                    page++;
                } else {
                    showEmptyError(responseObject.getString("message"));
                }
            } catch (JSONException exception) {
                exception.printStackTrace();
            }

        } else {
            try {
                String data = AppUtils.decryptWithKeyOne(responseObject.getString("data"));
                JSONArray dataArray = new JSONArray(data);
                // An empty later page ends paging. Setting hasMore to false adds the footer row
                // through getItemCount on the next refresh.
                if (dataArray.length() == 0) {
                    hasMore = false;
                    loading = false;
                    scheduleRefresh();
                } else {
                    Type type = new TypeToken<List<TemplateVideoModel>>() {
                    }.getType();
                    videos.addAll(AppUtils.getGson().fromJson(dataArray.toString(), type));
                    page++;
                    scheduleRefresh();
                    loading = false;
                }
            } catch (JSONException exception) {
                exception.printStackTrace();
                loading = false;
            }

        }
    }

    /**
     * The adapter is created once, around the shared videos list, and only when that list is
     * non-empty. Later calls just refresh it.
     */
    private void setupAdapter() {
        if (adapter != null) {
            scheduleRefresh();
        } else if (B() != null) {
            if (videos != null && videos.size() > 0) {

                adapter = new VideoAdapter(videos);
                recyclerView.setAdapter(adapter);
            }
        }

    }

    private void showEmptyError(String errorMessage) {
        errorImage.setImageResource(R.drawable.ic_error_no_video);
        progressBar.setVisibility(View.INVISIBLE);
        retryButton.setVisibility(View.INVISIBLE);
        errorText.setText(errorMessage);
        errorLayout.setVisibility(View.VISIBLE);
    }

    private void scheduleRefresh() {
        // Posting defers the notify call to the view's message queue, so it does not run inside a
        // scroll or layout pass, such as when loading starts from onScrolled.
        recyclerView.post(this::refreshAdapter);
    }

    private void showInterstitialThenPlay() {
        InterstitialAdLoader.getInstance().showAd(B(), new InterstitialAdLoader.InterstitialAdListener() {


            @Override
            public void onAdRequested() {
                AppUtils.dismissProgressDialog();
            }

            @Override
            public void onAdShown() {
                // The progress dialog shown while the ad is up is dismissed in onAdClosed before
                // the player starts.
                AppUtils.showProgressDialog(B(), 0);
            }

            @Override
            public void onAdFailed(AdError adError) {
                AppUtils.dismissProgressDialog();
            }


            // The player opens only from onAdClosed, which also follows a failed ad. The requested
            // and failed paths just dismiss the progress dialog.
            @Override
            public void onAdClosed() {
                AppUtils.dismissProgressDialog();
                openPlayer();
            }


        }, true, false);
    }

    private void openPlayer() {
        Intent intent = new Intent(J1(), ThemeVideoPlayViewPagerActivity.class);
        intent.putExtra("videodatalist", selectedVideo);
        intent.putExtra("isFromUser",true);
        Z1(intent);
    }

    private void setUserId(String userId) {
        this.userId=userId;
    }

    private void showError(String errorMessage) {
        errorImage.setImageResource(R.drawable.ic_error_somthing_wrong);
        progressBar.setVisibility(View.INVISIBLE);
        loading = false;
        errorText.setText(errorMessage);
        errorLayout.setVisibility(View.VISIBLE);
    }
    public static UserVideoListFragment newInstance(String userId) {
        UserVideoListFragment fragment = new UserVideoListFragment();
        fragment.setUserId(userId);
        // Kept in the arguments too, so an instance rebuilt after a rotation or process restore
        // reads it back in L0.
        Bundle arguments = new Bundle();
        arguments.putString("userId", userId);
        fragment.setArguments(arguments);
        return fragment;
    }
    @Override
    public View L0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_list_video_fragment, container, false);

        recyclerView = view.findViewById(R.id.list_recyclerview);
        errorLayout = view.findViewById(R.id.constraint_error);
        errorText = view.findViewById(R.id.txtfragment);
        progressBar = view.findViewById(R.id.progressBar);
        errorImage = view.findViewById(R.id.error_image);
        // This is compared with userId in onBindViewHolder to decide whether rows get a delete
        // action.
        loggedInUserId = PrefsHelper.getString(B(), AppUtils.idKey);
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // A view made again for this instance (back from the back stack) shows the adapter it kept.
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);

        retryButton=view.findViewById(R.id.buttonretry);

        retryButton.setOnClickListener(v->onRetryClick(v));

        if (getArguments() != null) {
            setUserId(getArguments().getString("userId"));
        }
        // A null or empty userId shows a login prompt instead of loading. No scroll listener is
        // attached in that case.
        if (userId==null){
            showEmptyError(c0().getString(R.string.login_to_use_more_features));
        } else if(userId.equals("")){
            showEmptyError(c0().getString(R.string.login_to_use_more_features));
        }else {
            addScrollListener();
            loadVideos(1);

        }

        return view;
    }
}
