package app.statusui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.dp.status.video.AppUtils;
import com.dp.status.video.DpAndVideoStatusApp;
import com.dp.status.video.statusvideoimage.ActivityStatusVideoDisplay;
import com.sky.editor.dpvideo.R;

import aderror.AdError;

import java.util.List;

import ads.InterstitialAdLoader;

/**
 * Two-column grid of the video statuses in DpAndVideoStatusApp.statusVideoUris. A tap shows an
 * interstitial ad and opens ActivityStatusVideoDisplay only after the ad is closed.
 */
public class StatusVideoFragment extends androidx.fragment.app.f_2 {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyText;
    private int selectedPosition = 0;

    public StatusVideoFragment() {
    }

    private void loadStatuses() {
        // The adapter is rebuilt only when the list exists and emptyText has been assigned in
        // onViewCreated.
        if (DpAndVideoStatusApp.statusVideoUris != null && emptyText != null) {
            // A new adapter on every load, holding the shared list rather than a copy.
            VideoStatusAdapter videoStatusAdapter = new VideoStatusAdapter(B(), DpAndVideoStatusApp.statusVideoUris);
            recyclerView.setAdapter(videoStatusAdapter);
            refreshLayout.setRefreshing(false);

            // The empty message tracks the list size at the last load.
            if (DpAndVideoStatusApp.statusVideoUris.size() == 0) {
                emptyText.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.GONE);
            }

        } else {
            // This branch is also reached when the list is null, and the message is then shown.
            // The refresh indicator is left as it was.
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    private void refreshStatuses() {
        // Swipe handler: loadStatuses switches the indicator off only when it rebinds.
        refreshLayout.setRefreshing(true);
        loadStatuses();
    }

    public static StatusVideoFragment newInstance() {
        return new StatusVideoFragment();
    }

    // Shows an interstitial ad, then opens the selected status once the ad is closed.
    private void openStatusAfterAd() {
        InterstitialAdLoader.getInstance().showAd(B(), new InterstitialAdLoader.InterstitialAdListener() {
            @Override
            public void onAdNotShown() {
                // onAdClosed follows when the ad is not shown or fails, and starts the display
                // activity.
                AppUtils.dismissProgressDialog();
            }

            @Override
            public void onAdLoading() {
                // This dialog is dismissed by every other callback in this listener.
                AppUtils.showProgressDialog(B(), 0);
            }

            @Override
            public void onAdFailed(AdError adError) {
                AppUtils.dismissProgressDialog();
            }

            @Override
            public void onAdClosed() {
                AppUtils.dismissProgressDialog();
                Intent intent = new Intent(B(), ActivityStatusVideoDisplay.class);
                // Read when the ad closes, so it holds the position of the item tapped most
                // recently.
                intent.putExtra("position", selectedPosition);
                intent.putExtra("selectedStatus", true);
                startActivity(intent);
            }
        }, true, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.status_image_video_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyText = view.findViewById(R.id.txtdownloadmessage);
        recyclerView = view.findViewById(R.id.mRecycleview);
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        // Two columns, vertical, not reversed.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(B(), 2,
                GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);

        refreshLayout.setOnRefreshListener(this::refreshStatuses);

        // This must follow the lookups above, because loadStatuses reads emptyText.
        loadStatuses();
    }

    private class VideoStatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<Uri> uris;

        private VideoStatusAdapter(Context context, List<Uri> list) {
            uris = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // attachToRoot is false because RecyclerView attaches the item view itself.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.statusitem, viewGroup, false);
            return new VideoStatusHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            VideoStatusHolder holder = (VideoStatusHolder) viewHolder;

            holder.thumbnail.setBackgroundColor(AppUtils.randomTransparentColor());

            Glide.with(StatusVideoFragment.this).load(uris.get(position))
                    .apply(new com.bumptech.glide.request.RequestOptions()
                            .centerCrop()
                    )
                    .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .placeholder(R.drawable.placeholder_transparent)
                    .into(holder.thumbnail);

            // Same item layout as the image grid, but here the video badge is shown on every cell.
            holder.videoIcon.setVisibility(View.VISIBLE);

            // The listener is replaced on every bind. It takes the position at click time, not the
            // bound position.
            holder.thumbnail.setOnClickListener(v -> onItemClick(holder, v));
        }

        private void onItemClick(VideoStatusHolder holder, View view) {
            // This can be RecyclerView.NO_POSITION (-1) if the item left the adapter after
            // binding. It is stored as is.
            selectedPosition = holder.getBindingAdapterPosition();
            openStatusAfterAd();
        }

        @Override
        public int getItemCount() {
            // The size of the shared list at the moment RecyclerView asks.
            return uris.size();
        }

        private class VideoStatusHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;
            ImageView videoIcon;

            private VideoStatusHolder(View view) {
                super(view);
                thumbnail = view.findViewById(R.id.ivImage);
                videoIcon = view.findViewById(R.id.imgvideoicon);
            }
        }
    }
}
