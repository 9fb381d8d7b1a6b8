/*
 * Searches the server for video templates matching one keyword and shows them in a two-column
 * staggered grid, or a message panel when nothing comes back or the call fails. newInstance stores
 * the keyword in both a field and the fragment arguments, so onViewCreated can restore it after
 * the system recreates the fragment; onViewCreated then starts searchTemplates. A successful reply
 * passes through handleResponse to parseResponse, which fills templates and calls showResults to
 * attach the adapter, while server and network errors go to showError. Tapping a thumbnail asks
 * InterstitialAdLoader to show an ad and, once the ad closes, opens the player activity with the
 * chosen template.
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

import com.dp.status.video.AppUtils;
import com.dp.status.video.DpAndVideoStatusApp;
import com.dp.status.video.MainActivity;
import com.dp.status.video.model.TemplateVideoModel;
import com.dp.status.video.requestmodel.VideoRequest;
import com.dp.status.video.videomaker.ThemeVideoPlayViewPagerActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.sky.editor.dpvideo.R;

import aderror.AdError;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Callback;
import com.facebook.drawee.interfaces.DraweeController;
import prefs.PrefsHelper;
import ads.InterstitialAdLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows template search results for one keyword in a grid, with a panel for the empty and error
 * states. The keyword is kept in a field and in the arguments, and read once the view exists.
 */
public class TemplateSearchFragment extends Fragment {
    private String keyword;
    private RecyclerView recyclerView;
    private ConstraintLayout errorLayout;
    private ImageView errorImage;
    private TextView messageText, retryButton;
    private ProgressBar progressBar;
    /**
     * Replaced with a new list on each successful parse; the adapter built in showResults holds
     * this same list instance.
     */
    private ArrayList<TemplateVideoModel> templates;

    /**
     * The keyword goes through setKeyword rather than straight into the field, so it also lands in
     * the arguments bundle that outlives recreation.
     */
    public static TemplateSearchFragment newInstance(String keyword) {
        TemplateSearchFragment fragment = new TemplateSearchFragment();

        fragment.setKeyword(keyword);

        return fragment;
    }

    /**
     * Hides the retry button with INVISIBLE, which keeps its space in the layout, and switches the
     * image to the empty-search drawable before showing the panel.
     */
    private void showEmptyMessage(String message) {
        errorImage.setImageResource(R.drawable.ic_error_search_empty_message);
        retryButton.setVisibility(View.INVISIBLE);
        messageText.setText(message);
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike showEmptyMessage, this leaves the retry button's visibility as it is; the retry
     * handler in onViewCreated hides the panel and resends the same keyword.
     */
    private void showError(String message) {
        messageText.setText(message);
        errorImage.setImageResource(R.drawable.ic_error_somthing_wrong);
        errorLayout.setVisibility(View.VISIBLE);
    }

    private void searchTemplates(String query) {
        // The spinner shown here is set back to GONE by showResults.
        progressBar.setVisibility(View.VISIBLE);
        final VideoRequest request = new VideoRequest();
        // Asks for the first page of 20 results; this class never requests a later page.
        request.setLimit(20);
        request.setPage(1);
        request.setSearch(query);
        request.setType(AppUtils.allType);
        request.setLanguageId(DpAndVideoStatusApp.getInstance().getLanguageList());

        // The stored token goes with the call, and the request body is the Gson JSON of the
        // request passed through AppUtils.encryptPayload; the reply arrives as a String.
        String token = PrefsHelper.getString(getActivity(), AppUtils.tokenKey);
        String encryptedRequest = AppUtils.encryptPayload(AppUtils.getGson().toJson(request));

        DpAndVideoStatusApp.appService
                .searchTemplateVideos(token, encryptedRequest).enqueue(new Callback<String>() {
                    // Parses the body as JSON and lets AppUtils.isSuccessResponse decide;
                    // otherwise the reply's "message" field goes to the error panel. A
                    // JSONException is only printed, so neither results nor an error are shown.
                    private void handleResponse(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().toString());
                            if (AppUtils.isSuccessResponse(jsonObject)) {
                                parseResponse(jsonObject);
                            } else {
                                String message = jsonObject.getString("message");
                                showError(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // An HTTP error code shows the response's status message; a success is
                        // handled only while the fragment still has an activity.
                        if (response.isSuccessful()) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(() -> handleResponse(response));
                            }
                        } else {
                            showError(response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // The attachment check comes first because getResources needs the fragment
                        // to be attached to a context.
                        if (getActivity() != null) {
                            call.cancel();
                            showError(getResources().getString(R.string.internetmesage));
                        }
                    }
                });

    }

    private void showResults() {
        progressBar.setVisibility(View.GONE);
        // A detached fragment, a null list or a list of size 0 all end in the no-results message
        // instead of an adapter.
        if (getActivity() == null
                || templates == null
                || templates.size() <= 0) {
            showEmptyMessage(getResources().getString(R.string.no_results_found_try_another_keyword));
            return;
        }
        // A fresh adapter is set on every successful search, so a retry replaces the grid's
        // contents rather than adding to them.
        TemplateResultsAdapter adapter = new TemplateResultsAdapter(templates);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Replaces the arguments with a bundle holding the keyword under "keyword", the key
     * onViewCreated reads back; it is called from newInstance before the fragment is added.
     */
    private void setKeyword(String keyword) {
        this.keyword = keyword;
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        setArguments(args);
    }

    /**
     * The "data" field is a string that AppUtils.decryptWithKeyOne turns into a JSON array, which
     * Gson then maps to template models. A new list is made first, so the results of an earlier
     * search are never kept.
     */
    private void parseResponse(JSONObject jsonObject) {
        try {
            templates = new ArrayList<>();

            String data = jsonObject.getString("data");
            JSONArray templateArray = new JSONArray(AppUtils.decryptWithKeyOne(data));
            // The anonymous TypeToken subclass keeps the generic type List<TemplateVideoModel>,
            // which erasure would otherwise drop before Gson sees it.
            Type type = new TypeToken<List<TemplateVideoModel>>() {
            }.getType();
            List<TemplateVideoModel> list = AppUtils.getGson().fromJson(templateArray.toString(), type);
            templates.addAll(list);
            showResults();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.singletemplatesearchfragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.search_recyclerview);
        progressBar = view.findViewById(R.id.progressBar);
        errorLayout = view.findViewById(R.id.constraint_error);
        messageText = view.findViewById(R.id.txtfragment);
        errorImage = view.findViewById(R.id.error_image);
        retryButton = view.findViewById(R.id.buttonretry);
        TextView titleText = view.findViewById(R.id.txt_title);
        // Two columns, matching the half-screen cell width computed in onBindViewHolder.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // The cast assumes the host activity is MainActivity; the back button runs that activity's
        // back-press callback.
        view.findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).backPressCallback.handleOnBackPressed();
            }
        });
        // The field is null when the system recreated the fragment through its no-argument
        // constructor, so the keyword is restored from the arguments; requireArguments throws if
        // none were set.
        if (keyword == null) keyword = requireArguments().getString("keyword");
        titleText.setText(keyword);
        searchTemplates(keyword);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorLayout.setVisibility(View.GONE);
                searchTemplates(keyword);

            }
        });
    }


    /**
     * Binds one row layout per template from a list fixed at construction; every holder it creates
     * is a TemplateViewHolder.
     */
    private class TemplateResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<TemplateVideoModel> templates;

        private TemplateResultsAdapter(@NonNull ArrayList<TemplateVideoModel> templates) {

            this.templates = templates;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TemplateResultsAdapter.TemplateViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_layout_theme_video, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof TemplateResultsAdapter.TemplateViewHolder) {
                TemplateResultsAdapter.TemplateViewHolder templateViewHolder = (TemplateResultsAdapter.TemplateViewHolder) holder;
                TemplateVideoModel template = templates.get(position);
                // Each cell is half the screen width, with its height scaled to the template's
                // aspect ratio, multiplying before dividing to keep integer precision. For
                // example, on a 1080 px screen with a 720 by 1280 template, width is 540 and
                // height is 540 * 1280 / 720 = 960.
                int width = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        width, width * template.getHeight() / template.getWidth());
                templateViewHolder.thumbView.setLayoutParams(params);
                // An animated WebP controller with autoplay is built only when the template has a
                // WebP URL and DpAndVideoStatusApp.pendingFlag is set; otherwise the static
                // thumbnail URL is used.
                if (template.getWebpUrl() != null && DpAndVideoStatusApp.pendingFlag) {
                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri(template.getWebpUrl())
                            .setAutoPlayAnimations(true)
                            .build();
                    templateViewHolder.thumbView.setController(controller);

                } else {
                    templateViewHolder.thumbView.setImageURI(template.getThumbUrl());
                }

                templateViewHolder.thumbView.setImageURI(template.getThumbUrl());
                // AppUtils supplies a new random translucent background on every bind, so a
                // recycled cell can change color when it scrolls back into view.
                templateViewHolder.thumbFrame.setBackgroundColor(AppUtils.randomTransparentColor());
                templateViewHolder.userProfileView.setVisibility(View.VISIBLE);
                templateViewHolder.userProfileView.setImageURI(template.getUserId().getProfileUrl());
                templateViewHolder.viewsText.setText(String.format(" %s", AppUtils.formatCount(template.getViews())));

                // Premium templates show a badge whose drawable depends on
                // DpAndVideoStatusApp.adsDisabled; others hide it, which matters because recycled
                // holders may still show the badge from an earlier row.
                if (template.isPremium()) {
                    if (DpAndVideoStatusApp.adsDisabled) {
                        templateViewHolder.premiumBadge.setImageResource(R.drawable.premium_purchase);
                    } else {
                        templateViewHolder.premiumBadge.setImageResource(R.drawable.ic_premium_icon);
                    }
                    templateViewHolder.premiumBadge.setVisibility(View.VISIBLE);

                } else {
                    templateViewHolder.premiumBadge.setVisibility(View.GONE);
                }


            }
        }

        @Override
        public int getItemCount() {
            return templates.size();
        }


        /**
         * Looks up the row's views once, when the holder is inflated, and wires the thumbnail tap.
         */
        private class TemplateViewHolder extends RecyclerView.ViewHolder {
            private final SimpleDraweeView thumbView;
            private final FrameLayout thumbFrame;
            private final SimpleDraweeView userProfileView;
            private final ImageView premiumBadge;
            private final TextView viewsText;

            private TemplateViewHolder(@NonNull View itemView) {
                super(itemView);

                thumbView = itemView.findViewById(R.id.thumb_view);
                thumbFrame = itemView.findViewById(R.id.fl_video_thumb);
                userProfileView = itemView.findViewById(R.id.userprofile);
                premiumBadge = itemView.findViewById(R.id.iv_prmium);
                viewsText = itemView.findViewById(R.id.txtviews);
                // The listener is set once per holder, so the template is found from the holder's
                // current binding position at tap time, not at bind time.
                thumbView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openVideo(view);
                    }
                });



            }

            private void openVideo(View view) {
                // getBindingAdapterPosition returns a negative value when the holder is no longer
                // bound, for example during a list change; a toast then asks the user to refresh
                // instead of opening a video.
                if (getBindingAdapterPosition() < 0 || templates.size() < getBindingAdapterPosition()) {
                    AppUtils.showToast(requireContext(), getString(R.string.refreshtoswipe));
                    return;
                }
                // Shows a progress dialog while the ad loads and dismisses it on skip, failure or
                // close; of these callbacks, only onAdClosed opens the player.
                InterstitialAdLoader.getInstance().showAd(getActivity(), new InterstitialAdLoader.InterstitialAdListener() {
                    @Override
                    public void onAdSkipped() {
                        AppUtils.dismissProgressDialog();
                    }

                    @Override
                    public void onAdLoading() {
                        AppUtils.showProgressDialog(getActivity(), 0);
                    }

                    @Override
                    public void onAdFailed(AdError adError) {
                        AppUtils.dismissProgressDialog();
                    }

                    @Override
                    public void onAdClosed() {
                        AppUtils.dismissProgressDialog();
                        Intent intent = new Intent(requireContext(),
                                ThemeVideoPlayViewPagerActivity.class);
                        // The position is read again when the ad closes, and the template is
                        // passed as the "videodatalist" extra, which requires TemplateVideoModel
                        // to be Serializable or Parcelable.
                        intent.putExtra("videodatalist", templates.get(getBindingAdapterPosition()));
                        startActivity(intent);
                    }
                }, true, false);

            }

        }
    }


}
