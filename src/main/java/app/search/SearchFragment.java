/*
 * Shows a given list of videos as a two-column staggered grid, or an empty-results message when
 * there is nothing to show. The list comes in through newInstance, which keeps it both in a field
 * and in the arguments bundle. onViewCreated binds the views, reads the list back from the bundle
 * when the field is null, and calls showResults. Each card is sized from the video's own
 * dimensions, scaled to half the screen width. Tapping a thumbnail asks InterstitialAdLoader to
 * show an ad, and VideoPlayViewPagerActivity opens with the chosen video once that ad is closed.
 */
package app.search;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dp.status.video.AppUtils;
import com.dp.status.video.model.VideoModel;
import com.dp.status.video.videoplayer.VideoPlayViewPagerActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sky.editor.dpvideo.R;

import aderror.AdError;

import ads.InterstitialAdLoader;

import java.util.List;

public class SearchFragment extends Fragment {
    private RecyclerView resultsList;
    private ConstraintLayout errorLayout;
    private TextView messageText, retryButton;
    private ImageView errorImage;
    private ProgressBar progressBar;

    /**
     * List shown by the grid. It is set by setVideos before the view exists, or restored from the
     * arguments in onViewCreated when the fragment was recreated and the field is still null.
     */
    private List<VideoModel> videos;

    /**
     * Videos are held in a field and in the fragment arguments, so a fragment the system
     * recreates still has them.
     */
    public static SearchFragment newInstance(List<VideoModel> videos) {
        SearchFragment fragment = new SearchFragment();
        fragment.setVideos(videos);
        return fragment;
    }
    /**
     * The cast throws ClassCastException unless the list object itself implements Serializable (an
     * ArrayList does), because the bundle stores it under the "videos" key.
     */
    private void setVideos(List<VideoModel> videos) {
        this.videos = videos;
        Bundle args = new Bundle();
        args.putSerializable("videos", (java.io.Serializable) videos);
        setArguments(args);
    }

    /**
     * A null list, an empty list or a detached fragment all lead to the empty-search state. The
     * retry button is made INVISIBLE rather than GONE, so it keeps its space in the error layout.
     */
    private void showResults() {
        progressBar.setVisibility(View.GONE);
        if (getActivity() != null && videos != null && videos.size() > 0) {
            VideoResultAdapter adapter = new VideoResultAdapter(videos);
            resultsList.setAdapter(adapter);
        } else {
            errorImage.setImageResource(R.drawable.ic_error_search_empty_message);
            errorLayout.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.INVISIBLE);
            messageText.setText(getResources().getString(R.string.no_results_found_try_another_keyword));
        }
    }


    /**
     * Binds one card per entry of the list it was given. It keeps its own reference to that list,
     * which is the same object as the fragment's field.
     */
    private class VideoResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<VideoModel> videos;

        // Provide a suitable constructor (depends on the kind of dataset)
        private VideoResultAdapter(List<VideoModel> myDataset) {
            videos = myDataset;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                               int viewType) {
            // create a new view
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View v = layoutInflater.inflate(R.layout.activity_video, parent, false);
            return new VideoViewHolder(v);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            if (holder instanceof VideoViewHolder) {
                VideoViewHolder viewHolder = (VideoViewHolder) holder;
                VideoModel videoData = videos.get(position);
                FrameLayout.LayoutParams params;
                // Each card takes half the screen width in pixels, matching the two spans set in
                // onViewCreated.
                int width = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
                int height;
                // Height keeps the video's aspect ratio, but a source height below 450 is treated
                // as 450. On a 1080 px screen the width is 540: a 720x400 video gives 450*540/720
                // = 337 px, and a 720x1280 video gives 1280*540/720 = 960 px. Multiplying before
                // dividing keeps integer truncation to the last step.
                if (videoData.getHeight() < 450)
                    height = 450 * width / videoData.getWidth();
                else
                    height = videoData.getHeight() * width / videoData.getWidth();
                params = new FrameLayout.LayoutParams(width, height);

                viewHolder.thumbImage.setLayoutParams(params);
                viewHolder.thumbImage.setImageURI(videoData.getThumbUrl());
                // A new random translucent color is picked on every bind, so a recycled card gets
                // a different background each time it is shown.
                viewHolder.thumbContainer.setBackgroundColor(AppUtils.randomTransparentColor());
                // Adds a leading space before the formatted view count.
                viewHolder.viewsText.setText(String.format(" %s", AppUtils.formatCount(videoData.getViews())));

                // Set visible on every bind, along with the uploader's profile image from the
                // video's user.
                viewHolder.profileImage.setVisibility(View.VISIBLE);
                viewHolder.profileImage.setImageURI(videoData.getUserId().getProfileUrl());


            }

        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return videos.size();
        }

        /**
         * Looks up the card's views once per holder. Only the thumbnail listens for clicks.
         */
        private class VideoViewHolder extends RecyclerView.ViewHolder {
            private final SimpleDraweeView thumbImage, profileImage;
            private final FrameLayout thumbContainer;
            private final TextView viewsText;

            private VideoViewHolder(View itemLayoutView) {
                super(itemLayoutView);
                thumbImage = itemLayoutView.findViewById(R.id.thumb_view);
                thumbContainer = itemLayoutView.findViewById(R.id.fl_video_thumb);
                profileImage = itemLayoutView.findViewById(R.id.userprofile);
                viewsText = itemLayoutView.findViewById(R.id.txtviews);
                thumbImage.setOnClickListener(v -> onItemClicked(v));


            }

            /**
             * getAdapterPosition is negative when the holder has no current adapter position. In
             * that case a toast is shown instead of opening a video.
             */
            private void onItemClicked(View v) {
                if (getAdapterPosition() >= 0 && videos.size() >= getAdapterPosition())
                    openVideo(videos.get(getAdapterPosition()));
                else
                    AppUtils.showToast(requireContext(),getString(R.string.refreshtoswipe));
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.searchfragmentview, container, false);
    }

    /**
     * The staggered grid lets cards of different heights pack into two vertical columns.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        resultsList = view.findViewById(R.id.search_recyclerview);
        errorLayout = view.findViewById(R.id.constraint_error);
        messageText = view.findViewById(R.id.txtfragment);
        retryButton = view.findViewById(R.id.buttonretry);
        errorImage = view.findViewById(R.id.error_image);
        progressBar = view.findViewById(R.id.progressBar);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        resultsList.setLayoutManager(layoutManager);
        // A system-recreated fragment loses the field, so the list comes back from the arguments.
        // requireArguments throws if the fragment was built without them.
        if (videos == null) videos = (List<VideoModel>) requireArguments().getSerializable("videos");
        showResults();
    }

    /**
     * A progress dialog shows while the ad loads and is dismissed when the ad shows, fails or
     * closes. Only onAdClosed starts the player, passing the video under "videodatalist"; a failed
     * ad just dismisses the dialog.
     */
    private void openVideo(VideoModel videoModel) {
        InterstitialAdLoader.getInstance().showAd(getActivity(), new InterstitialAdLoader.InterstitialAdListener() {
            @Override
            public void onAdFailed(@NonNull AdError adError) {
                AppUtils.dismissProgressDialog();
            }

            @Override
            public void onAdClosed() {
                AppUtils.dismissProgressDialog();
                Intent intent = new Intent(requireContext(), VideoPlayViewPagerActivity.class);
                intent.putExtra("videodatalist", videoModel);
                startActivity(intent);
            }

            @Override
            public void onAdLoading() {
                AppUtils.showProgressDialog(getActivity(), 0);
            }

            @Override
            public void onAdShowed() {
                AppUtils.dismissProgressDialog();
            }
        }, true, false);

    }

}
