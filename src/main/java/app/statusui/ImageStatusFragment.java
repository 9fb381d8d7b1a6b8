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
import com.dp.status.video.statusvideoimage.ActivityStatusImageDisplay;
import com.sky.editor.dpvideo.R;

import aderror.AdError;

import java.util.List;

import ads.InterstitialAdLoader;

/**
 * Two-column grid of the image statuses in DpAndVideoStatusApp.statusImageUris. A tap shows an
 * interstitial ad and opens ActivityStatusImageDisplay only after the ad is closed.
 */
public class ImageStatusFragment extends androidx.fragment.app.f_2 {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyText;
    private int selectedPosition = 0;

    public ImageStatusFragment() {
    }

    private void loadStatuses() {
        // Does nothing when the list is null or emptyText is not yet assigned in onViewCreated. In
        // that case a refresh indicator that was already on stays on.
        if (DpAndVideoStatusApp.statusImageUris != null && emptyText != null) {
            // A new adapter is built on every load. It holds the shared list itself, so the grid
            // reflects that list as it is when rows are bound.
            ImageStatusAdapter imageStatusAdapter = new ImageStatusAdapter(B(), DpAndVideoStatusApp.statusImageUris);
            recyclerView.setAdapter(imageStatusAdapter);
            refreshLayout.setRefreshing(false);

            // The empty message is toggled only here, so it tracks the list size at the last load.
            if (DpAndVideoStatusApp.statusImageUris.size() == 0) {
                emptyText.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Swipe handler: the indicator is switched on here and switched off inside loadStatuses once
     * the adapter is set.
     */
    private void refreshStatuses() {
        refreshLayout.setRefreshing(true);
        loadStatuses();
    }

    public static ImageStatusFragment newInstance() {
        return new ImageStatusFragment();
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
                Intent intent = new Intent(B(), ActivityStatusImageDisplay.class);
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

        // This must come after the three lookups above, because loadStatuses needs emptyText to be
        // set.
        loadStatuses();
    }

    private class ImageStatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<Uri> uris;

        private ImageStatusAdapter(Context context, List<Uri> list) {
            uris = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // attachToRoot is false because RecyclerView attaches the item view itself.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.statusitem, viewGroup, false);
            return new ImageStatusHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            final ImageStatusHolder holder = (ImageStatusHolder) viewHolder;

            holder.thumbnail.setBackgroundColor(AppUtils.randomTransparentColor());

            Glide.with(ImageStatusFragment.this).load(uris.get(position))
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

            // The video fragment uses the same item layout; the video badge is hidden for images.
            holder.videoIcon.setVisibility(View.GONE);

            // The listener is replaced on every bind. It takes the position at click time, not the
            // bound position.
            holder.thumbnail.setOnClickListener(v -> onItemClick(holder, v));
        }

        private void onItemClick(ImageStatusHolder holder, View view) {
            // This can be RecyclerView.NO_POSITION (-1) if the item left the adapter after
            // binding. It is stored as is.
            selectedPosition = holder.getBindingAdapterPosition();
            openStatusAfterAd();
        }

        @Override
        public int getItemCount() {
            return uris.size();
        }

        private class ImageStatusHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;
            ImageView videoIcon;

            private ImageStatusHolder(View view) {
                super(view);
                thumbnail = view.findViewById(R.id.ivImage);
                videoIcon = view.findViewById(R.id.imgvideoicon);
            }
        }
    }
}
