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

import java.io.Serializable;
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
    private ConstraintLayout constraintLayout;
    private ImageView imageViewerror;
    private TextView txtfragment, buttonretry;
    private ProgressBar progressBar2;
    private ArrayList<TemplateVideoModel> themeTemplateModels;

    public static TemplateSearchFragment newInstance(String keyword) {
        TemplateSearchFragment f = new TemplateSearchFragment();

        f.setKeyword(keyword);

        return f;
    }

    /**
     * INVISIBLE keeps the retry button's space in the layout, so the panel layout does not shift.
     */
    private void showEmptyMessage(String message) {
        imageViewerror.setImageResource(R.drawable.ic_error_search_empty_message);
        buttonretry.setVisibility(View.INVISIBLE);
        txtfragment.setText(message);
        constraintLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves the retry button's visibility as it was.
     */
    private void showError(String message) {
        txtfragment.setText(message);
        imageViewerror.setImageResource(R.drawable.ic_error_somthing_wrong);
        constraintLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Always asks for the first page of up to 20 results. The request JSON is encrypted before it
     * is sent with the stored token.
     */
    private void searchVideos(String mainSearch) {
        progressBar2.setVisibility(View.VISIBLE);
        final VideoRequest request = new VideoRequest();
        request.setLimit(20);
        request.setPage(1);
        request.setSearch(mainSearch);
        request.setType(AppUtils.allType);
        request.setLanguageId(DpAndVideoStatusApp.getInstance().getLanguageList());

        String token = PrefsHelper.getString(getActivity(), AppUtils.tokenKey);
        String encrypterData = AppUtils.encryptPayload(AppUtils.getGson().toJson(request));

        DpAndVideoStatusApp.appService
                .searchTemplateVideos(token, encrypterData).enqueue(new Callback<String>() {
                    // Runs on the UI thread. A JSONException is only logged and shows nothing on
                    // screen.
                    private void handleResponse(Response<String> resultDecrypted) {
                        try {
                            JSONObject jsonObject = new JSONObject(resultDecrypted.body().toString());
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
                        // The body is handled only while the fragment is attached to an activity.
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
                        // Acts only while attached, since getResources needs an attached fragment.
                        if (getActivity() != null) {
                            call.cancel();
                            showError(getResources().getString(R.string.internetmesage));
                        }
                    }
                });

    }

    private void showResults() {
        // Hidden first, so it disappears on both the empty path and the results path.
        progressBar2.setVisibility(View.GONE);
        if (getActivity() == null
                || themeTemplateModels == null
                || themeTemplateModels.size() <= 0) {
            showEmptyMessage(getResources().getString(R.string.no_results_found_try_another_keyword));
            return;
        }
        VideoSearchAdapter videoRowAdapter = new VideoSearchAdapter(themeTemplateModels);
        recyclerView.setAdapter(videoRowAdapter);
    }

    private void setKeyword(String keyword) {
        this.keyword = keyword;
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        setArguments(args);
    }

    /**
     * Each call replaces the previous result list. The "data" field is an encrypted string that
     * decrypts to a JSON array of templates.
     */
    private void parseResponse(JSONObject jsonObject) {
        try {
            themeTemplateModels = new ArrayList<>();

            String data = jsonObject.getString("data");
            JSONArray themeVideo = new JSONArray(AppUtils.decryptWithKeyOne(data));
            // The anonymous TypeToken subclass keeps the generic type List<TemplateVideoModel> at
            // runtime, so Gson can build the right element type.
            Type type = new TypeToken<List<TemplateVideoModel>>() {
            }.getType();
            List<TemplateVideoModel> list = AppUtils.getGson().fromJson(themeVideo.toString(), type);
            themeTemplateModels.addAll(list);
            showResults();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.singletemplatesearchfragment, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.search_recyclerview);
        progressBar2 = view.findViewById(R.id.progressBar);
        constraintLayout = view.findViewById(R.id.constraint_error);
        txtfragment = view.findViewById(R.id.txtfragment);
        imageViewerror = view.findViewById(R.id.error_image);
        buttonretry = view.findViewById(R.id.buttonretry);
        TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
        // Two columns, scrolling vertically.
        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(mLayoutManager);
        view.findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).backPressCallback.handleOnBackPressed();
            }
        });
        if (keyword == null) keyword = requireArguments().getString("keyword");
        txt_title.setText(keyword);
        // Searches as soon as the view exists. Retry hides the panel and repeats the same keyword.
        searchVideos(keyword);
        buttonretry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                constraintLayout.setVisibility(View.GONE);
                searchVideos(keyword);

            }
        });
    }


    /**
     * Holds the list passed in, not a copy of it.
     */
    private class VideoSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<TemplateVideoModel> themeTemplateModels;

        private VideoSearchAdapter(@NonNull ArrayList<TemplateVideoModel> themeTemplateModels) {

            this.themeTemplateModels = themeTemplateModels;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VideoSearchAdapter.TemplateViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_layout_theme_video, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof VideoSearchAdapter.TemplateViewHolder) {
                VideoSearchAdapter.TemplateViewHolder templateViewHolder = (VideoSearchAdapter.TemplateViewHolder) holder;
                TemplateVideoModel templatesModel = themeTemplateModels.get(position);
                // Each cell is half the screen wide, and its height keeps the template's aspect
                // ratio. For example, a 1080 px screen gives 540; a 720x1280 template then gives
                // 540 * 1280 / 720 = 960. Multiplying before the integer division keeps precision.
                // A width of 0 throws ArithmeticException.
                int widthHW = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
                FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                        widthHW, widthHW * templatesModel.getHeight() / templatesModel.getWidth());
                templateViewHolder.thumbView.setLayoutParams(param);
                if (templatesModel.getWebpUrl() != null && DpAndVideoStatusApp.pendingFlag) {
                    DraweeController mController = Fresco.newDraweeControllerBuilder()
                            .setUri(templatesModel.getWebpUrl())
                            .setAutoPlayAnimations(true)
                            .build();
                    templateViewHolder.thumbView.setController(mController);

                } else {
                    templateViewHolder.thumbView.setImageURI(templatesModel.getThumbUrl());
                }

                templateViewHolder.thumbView.setImageURI(templatesModel.getThumbUrl());
                // A new random background colour is chosen on every bind.
                templateViewHolder.thumbFrame.setBackgroundColor(AppUtils.randomTransparentColor());
                templateViewHolder.userProfileView.setVisibility(View.VISIBLE);
                templateViewHolder.userProfileView.setImageURI(templatesModel.getUserId().getProfileUrl());
                templateViewHolder.viewsText.setText(String.format(" %s", AppUtils.formatCount(templatesModel.getViews())));

                // Both branches set the badge's visibility, because recycled holders keep their
                // last state.
                if (templatesModel.isPremium()) {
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
            return themeTemplateModels.size();
        }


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
                thumbView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openVideo(view);
                    }
                });



            }

            /**
             * A negative binding position means the holder is no longer bound, so a toast is shown
             * instead of opening the player.
             */
            private void openVideo(View view) {
                if (getBindingAdapterPosition() < 0 || themeTemplateModels.size() < getBindingAdapterPosition()) {
                    AppUtils.showToast(requireContext(), getString(R.string.refreshtoswipe));
                    return;
                }
                // Only onAdClosed opens the player. The other callbacks only dismiss the progress
                // dialog.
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
                    public void onAdFailed(AdError p1) {
                        AppUtils.dismissProgressDialog();
                    }

                    @Override
                    public void onAdClosed() {
                        AppUtils.dismissProgressDialog();
                        Intent intent = new Intent(requireContext(),
                                ThemeVideoPlayViewPagerActivity.class);
                        // The position is read again when the ad closes. The single model is
                        // passed as a Serializable under "videodatalist".
                        intent.putExtra("videodatalist", (Serializable) themeTemplateModels.get(getBindingAdapterPosition()));
                        startActivity(intent);
                    }
                }, true, false);

            }

        }
    }


}
