/*
 * Shows a fixed list of template videos, handed in at creation, as a two-column staggered grid;
 * the fragment never fetches anything itself. The list travels in the arguments bundle and is read
 * back in onViewCreated when the field is empty. showResults then attaches ResultsAdapter or shows
 * the empty state. Tapping a thumbnail runs the interstitial flow in openVideo, and the player
 * activity opens with that template once the ad closes.
 */
package app.search;

import com.facebook.drawee.backends.pipeline.Fresco;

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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import ads.InterstitialAdLoader;

import com.dp.status.video.AppUtils;
import com.dp.status.video.DpAndVideoStatusApp;
import com.dp.status.video.model.TemplateVideoModel;
import com.dp.status.video.videomaker.ThemeVideoPlayViewPagerActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sky.editor.dpvideo.R;

import com.facebook.drawee.interfaces.DraweeController;

import java.util.ArrayList;
import java.util.List;

public class TemplateResultsFragment extends Fragment {

  private RecyclerView resultsRecycler;
  /**
   * Null in a fragment the system recreated until onViewCreated reads it back from the arguments.
   */
  private ArrayList<TemplateVideoModel> templates;
  private ProgressBar progressBar;
  private ConstraintLayout errorLayout;
  private TextView messageText;
  private TextView retryButton;
  private ImageView errorImage;

  /**
   * The framework recreates the fragment through this empty constructor, so data must come in
   * through newInstance's arguments.
   */
  public TemplateResultsFragment() {
  }

  /**
   * The list is kept by reference in a field and in the fragment's arguments bundle, so a
   * fragment the system recreates still has it.
   */
  public static TemplateResultsFragment newInstance(ArrayList<TemplateVideoModel> templates) {
    TemplateResultsFragment fragment = new TemplateResultsFragment();
    fragment.setTemplates(templates);
    return fragment;
  }

  private void setTemplates(ArrayList<TemplateVideoModel> templates) {
    this.templates = templates;
    Bundle args = new Bundle();
    // Saving the arguments serializes this list, so every TemplateVideoModel in it must be
    // Serializable as well.
    args.putSerializable("templates", templates);
    setArguments(args);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflates searchfragmentview, which supplies both the grid and the error views used as the
    // empty state.
    return inflater.inflate(R.layout.searchfragmentview, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    resultsRecycler = view.findViewById(R.id.search_recyclerview);
    progressBar = view.findViewById(R.id.progressBar);
    errorLayout = view.findViewById(R.id.constraint_error);
    messageText = view.findViewById(R.id.txtfragment);
    errorImage = view.findViewById(R.id.error_image);
    retryButton = view.findViewById(R.id.buttonretry);

    // Two columns, matching the half-width cells sized in onBindViewHolder.
    StaggeredGridLayoutManager layoutManager =
        new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    resultsRecycler.setLayoutManager(layoutManager);
    // Item changes do not resize the RecyclerView itself.
    resultsRecycler.setHasFixedSize(true);
    resultsRecycler.setLayoutManager(layoutManager);

    // Requires the fragment to have been made by newInstance: requireArguments throws when no
    // arguments were set. The cast is unchecked.
    if (templates == null) templates = (ArrayList<TemplateVideoModel>) requireArguments().getSerializable("templates");
    showResults();
  }

  private void showResults() {
    // Results arrive already loaded, so the spinner is hidden straight away.
    progressBar.setVisibility(View.GONE);
    // The empty state appears when the fragment has no activity or the list is null or empty.
    // Retry stays hidden because the list is fixed when the fragment is created and there is
    // nothing to reload.
    if (getActivity() != null && templates != null && templates.size() > 0) {
      // The adapter keeps a reference to this list, not a copy.
      ResultsAdapter adapter = new ResultsAdapter(templates);
      resultsRecycler.setAdapter(adapter);
    } else {
      // The empty-search image and text also serve as the empty state for a template list.
      errorImage.setImageResource(R.drawable.ic_error_search_empty_message);
      errorLayout.setVisibility(View.VISIBLE);
      retryButton.setVisibility(View.INVISIBLE);
      messageText.setText(getResources().getString(R.string.no_results_found_try_another_keyword));
    }
  }

  private class ResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The same list object as the fragment's templates field.
     */
    private final List<TemplateVideoModel> items;

    private ResultsAdapter(ArrayList<TemplateVideoModel> items) {
      this.items = items;
    }

    @NonNull @Override public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      // Only one row type is ever created, so the instanceof check in onBindViewHolder always
      // passes.
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_layout_theme_video, parent, false);
      return new VideoViewHolder(view);
    }

    @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
      if (holder instanceof VideoViewHolder) {
        VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
        TemplateVideoModel model = items.get(position);

        // Each cell is half the full display width because the grid has two columns. The width
        // comes from the system display metrics, not from the fragment's container.
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        // Integer halving drops a pixel on odd widths: a 1081 px display gives 540 px cells.
        screenWidth = screenWidth / 2;

        // The height keeps the template's aspect ratio, and the model width must be nonzero. With
        // a 1080 px display, a cell is 540 px wide, and a 720x1280 template gets 540 * 1280 / 720
        // = 960 px. Multiplying before dividing avoids losing precision to integer division.
        videoViewHolder.thumbView.setLayoutParams(new FrameLayout.LayoutParams(
            screenWidth, (screenWidth * model.getHeight() / model.getWidth())));

        // The animated preview is used only when a WebP URL exists and pendingFlag is set.
        // Otherwise the row falls back to the static thumbnail.
        if (model.getWebpUrl() != null && DpAndVideoStatusApp.pendingFlag) {
          // Animated preview that starts playing on its own
          DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(model.getWebpUrl()).setAutoPlayAnimations(true).build();

          videoViewHolder.thumbView.setController(controller);
        } else {
          videoViewHolder.thumbView.setImageURI(model.getThumbUrl());
        }
        // A new random colour is picked on every bind, so a row's colour changes when it scrolls
        // back into view.
        videoViewHolder.thumbContainer.setBackgroundColor(AppUtils.randomTransparentColor());
        videoViewHolder.profileView.setVisibility(View.VISIBLE);
        // getUserId must not return null, because its profile URL is read directly.
        videoViewHolder.profileView.setImageURI(model.getUserId().getProfileUrl());
        // A leading space is added before the formatted view count.
        videoViewHolder.viewsText.setText(String.format(" %s", AppUtils.formatCount(model.getViews())));

        // Both branches set the icon's visibility, so a recycled row never keeps the previous
        // item's premium state.
        if (model.isPremium()) {
          videoViewHolder.premiumIcon.setVisibility(View.VISIBLE);
          // adsDisabled only picks the badge image; the badge is visible either way.
          if (DpAndVideoStatusApp.adsDisabled) {
            videoViewHolder.premiumIcon.setImageResource(R.drawable.premium_purchase);
          } else {
            videoViewHolder.premiumIcon.setImageResource(R.drawable.ic_premium_icon);
          }
        } else {
          videoViewHolder.premiumIcon.setVisibility(View.GONE);
        }
      }
    }

    @Override public int getItemCount() {
      return items.size();
    }

    private class VideoViewHolder extends RecyclerView.ViewHolder {
      private final SimpleDraweeView thumbView;
      private final FrameLayout thumbContainer;
      private final ImageView premiumIcon;
      private final SimpleDraweeView profileView;
      private final TextView viewsText;

      private VideoViewHolder(View itemView) {
        super(itemView);
        thumbView = itemView.findViewById(R.id.thumb_view);
        thumbContainer = itemView.findViewById(R.id.fl_video_thumb);
        premiumIcon = itemView.findViewById(R.id.iv_prmium);
        profileView = itemView.findViewById(R.id.userprofile);
        viewsText = itemView.findViewById(R.id.txtviews);
        // The click listener is set on the thumbnail view only.
        thumbView.setOnClickListener(this::onItemClick);
      }

      private void onItemClick(View view) {
        // A negative adapter position means the row has no current position. In that case a toast
        // is shown instead of opening anything.
        if (getAdapterPosition() < 0 || items.size()  < getAdapterPosition()) {
          AppUtils.showToast(requireActivity(), getString(R.string.refreshtoswipe));
          return;
        }

        // The position is read again at tap time, because the holder does not keep its bound
        // model.
        openVideo(items.get(getAdapterPosition()));
      }
    }
  }

  /**
   * The player activity starts only from onAdClosed. When the ad fails, the progress dialog is
   * dismissed and onAdClosed follows, so the video still opens.
   */
  private void openVideo(TemplateVideoModel template) {
    // With loadIfNone true, a tap with no preloaded ad waits for an on-demand load behind the
    // progress dialog. With preloadNext false, nothing is loaded after the ad is dismissed.
    InterstitialAdLoader.getInstance()
        .showAd(getActivity(), new InterstitialAdLoader.InterstitialAdListener() {
          @Override public void onLoadingFinished() {
            // Dismisses the dialog once the ad is on screen.
            AppUtils.dismissProgressDialog();
          }

          @Override public void onLoadingStarted() {
            AppUtils.showProgressDialog(getActivity(), 0);
          }

          @Override public void onAdFailed(aderror.AdError adError) {
            AppUtils.dismissProgressDialog();
          }

          @Override public void onAdClosed() {
            // Dismissing here also covers the paths where no dialog was shown: no ad, ads
            // disabled, and failure.
            AppUtils.dismissProgressDialog();
            // requireActivity throws if the fragment was detached while the ad was showing.
            Intent intent = new Intent(requireActivity(), ThemeVideoPlayViewPagerActivity.class);
            // The template is passed under the key videodatalist, so the player activity must read
            // that same key.
            intent.putExtra("videodatalist", template);
            startActivity(intent);
          }
        }, true, false);
  }
}
