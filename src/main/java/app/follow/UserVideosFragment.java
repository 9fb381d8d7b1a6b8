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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import ads.InterstitialAdLoader;
import ads.NativeAdLoader;
import aderror.AdError;

import com.dp.status.video.AppUtils;
import com.dp.status.video.DpAndVideoStatusApp;
import com.dp.status.video.model.VideoModel;
import com.dp.status.video.requestmodel.MyVideoModel;
import com.dp.status.video.requestmodel.VideoStatusModel;
import com.dp.status.video.videoplayer.VideoPlayViewPagerActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.gson.reflect.TypeToken;
import com.sky.editor.dpvideo.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Callback;

import prefs.PrefsHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserVideosFragment extends androidx.fragment.app.f_2 {

    /**
     * Shared by reference with VideoGridAdapter. Mutate this list in place and never reassign it.
     */
    private final List<VideoModel> videos = new ArrayList<>();
    private String userId = "";
    private VideoModel selectedVideo;
    private VideoGridAdapter adapter;
    private TextView errorText;
    private ProgressBar progressBar;
    private ImageView errorImage;
    private ConstraintLayout errorLayout;
    private NativeAd nativeAd;
    private StaggeredGridLayoutManager layoutManager;
    private TextView retryButton;
    private RecyclerView recyclerView;
    private String currentUserId;

    // Pagination
    private int page = 1;
    private boolean loading = false;
    private boolean hasMore = true;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int[] lastVisibleItems = layoutManager.findLastVisibleItemPositions(null);
            int totalItemCount = layoutManager.getItemCount();
            if (!loading && hasMore) {
                int lastVisibleItem = lastVisibleItems[0];
                // Starts the next page when the first entry of the returned array is within four
                // items of the end, and only once more than nine items exist. With a page size of
                // 10, a single short first page never triggers a load. Example: with 20 items, a
                // load starts when that entry reaches 16.
                if (lastVisibleItem >= totalItemCount - 4 && totalItemCount > 9) {
                    // Set before the request so further scroll events don't start duplicate loads.
                    // onVideosLoaded clears it when an appended page arrives, a failed or unreadable
                    // reply clears it, and a page-1 reload resets it.
                    loading = true;
                    loadVideos(page);
                }
            }
        }
    };

    public static UserVideosFragment newInstance(String userId) {
        // The id is kept in a field and in the arguments bundle, which an instance rebuilt after a
        // rotation or process restore reads back in onCreateView.
        UserVideosFragment fragment = new UserVideosFragment();
        fragment.setUserId(userId);
        Bundle arguments = new Bundle();
        arguments.putString("userId", userId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_list_video_fragment, container, false);
        
        recyclerView = view.findViewById(R.id.list_recyclerview);
        errorLayout = view.findViewById(R.id.constraint_error);
        errorText = view.findViewById(R.id.txtfragment);
        errorImage = view.findViewById(R.id.error_image);
        progressBar = view.findViewById(R.id.progressBar);
        
        // Read each time the view is created. The adapter compares it with userId to decide
        // whether delete icons show.
        currentUserId = PrefsHelper.getString(B(), AppUtils.idKey);
        
        // Two columns. Thumbnails are sized to half the screen width to match.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // A view made again for this instance (back from the back stack) shows the adapter it kept.
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
        // With no item animator, full refreshes redraw without change animations.
        recyclerView.setItemAnimator(null);
        
        retryButton = view.findViewById(R.id.buttonretry);
        retryButton.setOnClickListener(this::onRetryClick);
        
        if (getArguments() != null) {
            setUserId(getArguments().getString("userId"));
        }
        // Without a user id, no request is made and the login prompt is shown instead.
        if (userId == null) {
            showNoVideo(c0().getString(R.string.login_to_use_more_features));
        } else if (userId.equals("")) {
            showNoVideo(c0().getString(R.string.login_to_use_more_features));
        } else {
            loadVideos(1);
        }
        
        return view;
    }

    public void loadVideos(final int pageNumber) {
        // A null progress bar means onCreateView has not run yet, and the call then does nothing.
        if (progressBar != null) {
            // Page 1 is a full reload. Paging state is reset and the list emptied before the
            // request is sent.
            if (pageNumber == 1) {
                hasMore = true;
                loading = false;
                videos.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                progressBar.setVisibility(View.VISIBLE);
            }
            
            MyVideoModel myVideoModel = new MyVideoModel();
            myVideoModel.setUserId(userId);
            // Pages are 1-based, with ten items each.
            myVideoModel.setLimit(10);
            myVideoModel.setPage(pageNumber);
            
            DpAndVideoStatusApp.appService
                .getUserVideos(PrefsHelper.getString(B(), AppUtils.tokenKey), 
                   AppUtils.encryptPayload(AppUtils.getGson().toJson(myVideoModel)))
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (response.isSuccessful()) {
                            if (B() != null) {
                                // The body is parsed and applied on the UI thread. A JSONException
                                // is logged and lets the page be asked for again.
                                B().runOnUiThread(() -> {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response.body().toString());
                                        if (AppUtils.isSuccessResponse(jsonObject)) {
                                            onVideosLoaded(jsonObject);
                                        } else {
                                            showError(jsonObject.getString("message"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        loading = false;
                                    }
                                });
                            }
                        } else {
                            showError(response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable throwable) {
                        if (B() != null) {
                            call.cancel();
                            showError(c0().getString(R.string.internetmesage));
                        }
                    }
                });
        }
    }

    private void onVideosLoaded(JSONObject jsonObject) {
        progressBar.setVisibility(View.INVISIBLE);
        // The branch is chosen by list size, not by page number. loadVideos(1) empties the list
        // first, so any page-1 response lands here and restarts paging.
        if (videos.size() == 0) {
            // Reset to 1, then advanced to 2 below once data arrives, so the next scroll load asks
            // for page 2.
            page = 1;
            errorLayout.setVisibility(View.GONE);
            try {
                // The data field is a string run through decryptWithKeyOne and then parsed as a
                // JSON array of videos.
                JSONArray data = new JSONArray(AppUtils.decryptWithKeyOne(jsonObject.getString("data")));
                if (data.length() > 0) {
                    Type listType = new TypeToken<List<VideoModel>>() {}.getType();
                    videos.addAll(AppUtils.getGson().fromJson(data.toString(), listType));
                    updateAdapter();
                    page++;
                } else {
                    // An empty first page shows the server's message as the no-video state.
                    showNoVideo(jsonObject.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONArray data = new JSONArray(AppUtils.decryptWithKeyOne(jsonObject.getString("data")));
                // An empty appended page ends paging. hasMore goes false, which makes getItemCount
                // add the footer row.
                if (data.length() == 0) {
                    hasMore = false;
                    loading = false;
                    postRefresh();
                } else {
                    Type listType = new TypeToken<List<VideoModel>>() {}.getType();
                    videos.addAll(AppUtils.getGson().fromJson(data.toString(), listType));
                    // Advanced only when the page had items, so an empty page is not counted.
                    page++;
                    postRefresh();
                    loading = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                loading = false;
            }
        }
    }

    private void loadNativeAd() {
        NativeAdLoader adLoader = NativeAdLoader.getInstance();
        adLoader.loadAd(B(), new NativeAdLoader.NativeAdCallback() {
            @Override
            public void onAdFailed() {
            }

            @Override
            public void onAdLoaded(NativeAd loadedAd) {
                nativeAd = loadedAd;
            }
        }, true);
    }

    private void updateAdapter() {
        // The adapter is created once, and only after the list has items. Later loads just refresh
        // it.
        if (adapter != null) {
            postRefresh();
        } else if (B() != null) {
            if (videos != null && videos.size() > 0) {
                adapter = new VideoGridAdapter(videos);
                recyclerView.setAdapter(adapter);
            }
        }
    }

    private void postRefresh() {
        // Posting defers the notify to a later message on the UI thread, outside any layout or
        // scroll pass in progress.
        recyclerView.post(this::refreshAdapter);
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

    private void showDeleteDialog(String videoId, int position) {
        AlertDialog alertDialog = new AlertDialog.Builder(J1()).create();
        alertDialog.setTitle(c0().getString(R.string.delete));
        alertDialog.setMessage(c0().getString(R.string.areyousure));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "YES", (dialog, which) -> {
            deleteVideo(videoId, position, dialog, which);
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "NO", (dialog, which) -> {
            dismissDialog(dialog, which);
        });
        alertDialog.show();
    }

    private void deleteVideo(String videoId, int position, DialogInterface dialog, int which) {
        dialog.dismiss();
        VideoStatusModel statusModel = new VideoStatusModel();
        statusModel.set_id(videoId);
        statusModel.setType(AppUtils.videoType);
        
        DpAndVideoStatusApp.appService
            .deleteVideo(PrefsHelper.getString(B(), AppUtils.tokenKey), 
               AppUtils.encryptPayload(AppUtils.getGson().toJson(statusModel)))
            .enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        if (B() != null) {
                            B().runOnUiThread(() -> {
                                try {
                                    JSONObject jsonObject = new JSONObject(response.body().toString());
                                    if (AppUtils.isSuccessResponse(jsonObject)) {
                                        // The entry is removed only after the server reports
                                        // success, found by its id, as other deletes may have
                                        // moved it since the dialog opened.
                                        videos.removeIf(video -> videoId.equals(video.get_id()));
                                        postRefresh();
                                        AppUtils.showToast(J1(), jsonObject.getString("message"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            });
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable throwable) {
                    call.cancel();
                }
            });
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onRetryClick(View v) {
        errorLayout.setVisibility(View.GONE);
        // Reloads from page 1, which clears the current list.
        loadVideos(1);
    }

    private void showInterstitialAd() {
        InterstitialAdLoader interstitialAdLoader = InterstitialAdLoader.getInstance();
        interstitialAdLoader.showAd(B(), new InterstitialAdLoader.InterstitialAdListener() {
            @Override
            public void onAdShown() {
                AppUtils.dismissProgressDialog();
            }

            @Override
            public void onAdLoading() {
                AppUtils.showProgressDialog(B(), 0);
            }

            @Override
            public void onAdFailed(AdError adError) {
                AppUtils.dismissProgressDialog();
            }

            @Override
            public void onAdClosed() {
                AppUtils.dismissProgressDialog();
                // The player opens only from onAdClosed, which also follows a failed ad. onAdFailed
                // just dismisses the progress dialog.
                openVideoPlayer();
            }
        }, true, false);
    }

    private void openVideoPlayer() {
        Intent intent = new Intent(J1(), VideoPlayViewPagerActivity.class);
        // Only the tapped video is passed, under the key videodatalist. isFromUser marks where the
        // player was opened from.
        intent.putExtra("videodatalist", selectedVideo);
        intent.putExtra("isFromUser", true);
        startActivity(intent);
    }

    private void showError(String error) {
        errorImage.setImageResource(R.drawable.ic_error_somthing_wrong);
        progressBar.setVisibility(View.INVISIBLE);
        loading = false;
        errorText.setText(error);
        errorLayout.setVisibility(View.VISIBLE);
    }

    private void showNoVideo(String message) {
        errorImage.setImageResource(R.drawable.ic_error_no_video);
        progressBar.setVisibility(View.INVISIBLE);
        // Hides the retry button. showError leaves the button's visibility as it is.
        retryButton.setVisibility(View.INVISIBLE);
        errorText.setText(message);
        errorLayout.setVisibility(View.VISIBLE);
    }

    private void setUserId(String userId) {
        this.userId = userId;
    }

    private class VideoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<VideoModel> videos;
        private final int VIEW_TYPE_VIDEO = 0;
        private final int VIEW_TYPE_FOOTER = 1;
        private final int VIEW_TYPE_AD = 2;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView;
            if (viewType == VIEW_TYPE_VIDEO) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_video, parent, false);
                return new VideoViewHolder(itemView);
            }
            // The footer is bound with full span so it stretches across both columns.
            if (viewType == VIEW_TYPE_FOOTER) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.no_more_content, parent, false);
                return new FooterViewHolder(itemView);
            }
            // Every view type other than video and footer falls through to the ad layout.
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.nativeviewtemplate, parent, false);
            return new AdViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof VideoViewHolder) {
                VideoViewHolder videoHolder = (VideoViewHolder) holder;
                final VideoModel video = videos.get(position);
                // Half the screen width in pixels, which is one column of the two-span grid. The
                // height comes from a dimension resource.
                int columnWidth = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
                FrameLayout.LayoutParams thumbViewParams = new FrameLayout.LayoutParams(
                    columnWidth, 
                    (int) c0().getDimension(R.dimen.twofivezero)
                );
                videoHolder.thumbView.setLayoutParams(thumbViewParams);
                videoHolder.thumbView.setImageURI(video.getThumbUrl());
                videoHolder.thumbContainer.setBackgroundColor(AppUtils.randomTransparentColor());
                
                // Only the owner of the list may delete videos
                if (currentUserId.equals(userId)) {
                    videoHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is read at tap time, not at bind time, so it reflects
                            // any moves since the holder was bound.
                            showDeleteDialog(video.get_id(), videoHolder.getBindingAdapterPosition());
                        }
                    });
                    videoHolder.deleteIcon.setVisibility(View.VISIBLE);
                } else {
                    videoHolder.deleteIcon.setVisibility(View.INVISIBLE);
                }
                
                videoHolder.viewsText.setText(String.format(" %s", AppUtils.formatCount(video.getViews())));
                if (video.isPublic()) {
                    videoHolder.privateIcon.setVisibility(View.GONE);
                } else {
                    videoHolder.privateIcon.setVisibility(View.VISIBLE);
                }
            } else if (holder instanceof FooterViewHolder) {
                ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
            } else if (holder instanceof AdViewHolder) {
                AdViewHolder adHolder = (AdViewHolder) holder;
                if (nativeAd != null) {
                    populateAdView(nativeAd, adHolder.adView);
                }
            }
        }

        // One extra footer row is shown once there is nothing more to load
        @Override
        public int getItemCount() {
            return hasMore ? videos.size() : videos.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Checked before videos.get, because the footer position equals videos.size() and has
            // no list entry.
            if (isFooterPosition(position)) {
                return VIEW_TYPE_FOOTER;
            }
            // Entries titled "Gads_1" are placeholders for a native ad
            if (videos.get(position).getTitle().equals("Gads_1")) {
                // The ad is requested on the first placeholder seen. onAdLoaded only stores it, so
                // ad rows bound before it arrives stay empty until they are bound again.
                if (nativeAd == null) {
                    loadNativeAd();
                }
                return VIEW_TYPE_AD;
            }
            return VIEW_TYPE_VIDEO;
        }

        private boolean isFooterPosition(int position) {
            return position == videos.size();
        }

        private void populateAdView(NativeAd nativeAd, NativeAdView adView) {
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
            // Registered after the asset views are filled.
            adView.setNativeAd(nativeAd);
        }

        private VideoGridAdapter(List<VideoModel> videos) {
            // Keeps the fragment's own list object, not a copy. Every add, clear and remove the
            // fragment makes is what the adapter shows after the next notify.
            this.videos = videos;
        }

        private class VideoViewHolder extends RecyclerView.ViewHolder {
            private final SimpleDraweeView thumbView;
            private final FrameLayout thumbContainer;

            private final ImageView privateIcon;
            private final ImageView deleteIcon;
            private final TextView viewsText;

            private void onThumbClick(View view) {
                // getBindingAdapterPosition is -1 while the holder has no adapter position. The
                // check also rejects positions past the end of the list.
                if (getBindingAdapterPosition() >= 0 && videos.size() > getBindingAdapterPosition()) {
                    // Stored before the ad so openVideoPlayer can read it after the ad closes.
                    selectedVideo = videos.get(getBindingAdapterPosition());
                    showInterstitialAd();
                } else {
                    AppUtils.showToast(J1(), j0(R.string.refreshtoswipe));
                }
            }

            private VideoViewHolder(View itemView) {
                super(itemView);
                thumbView = itemView.findViewById(R.id.thumb_view);
                thumbContainer = itemView.findViewById(R.id.fl_video_thumb);
                privateIcon = itemView.findViewById(R.id.iv_private);
                deleteIcon = itemView.findViewById(R.id.iv_delete);
                viewsText = itemView.findViewById(R.id.txtviews);
                thumbView.setOnClickListener(view -> onThumbClick(view));
            }
        }

        private class FooterViewHolder extends RecyclerView.ViewHolder {
            public FooterViewHolder(View itemView) {
                super(itemView);
            }
        }

        private class AdViewHolder extends RecyclerView.ViewHolder {
            NativeAdView adView;

            public AdViewHolder(View itemView) {
                super(itemView);
                // The asset views are registered with the NativeAdView once per holder and reused
                // on every bind.
                adView = itemView.findViewById(R.id.ad_view);
                adView.setMediaView(adView.findViewById(R.id.ad_media));
                adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                adView.setBodyView(adView.findViewById(R.id.ad_body));
                adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
                adView.setIconView(adView.findViewById(R.id.ad_icon));
            }
        }
    }
}
