package app.follow;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dp.status.video.AppUtils;
import com.dp.status.video.DpAndVideoStatusApp;
import com.dp.status.video.model.FollowModel;
import com.dp.status.video.model.UserModel;
import com.dp.status.video.profile.ProfileActivity;
import com.dp.status.video.requestmodel.FollowListRequest;
import com.dp.status.video.requestmodel.FollowRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.sky.editor.dpvideo.R;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import prefs.PrefsHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowerListFragment extends androidx.fragment.app.f_2 {


    private ImageView errorImage;
    private TextView messageText;
    private TextView retryButton;
    private ConstraintLayout errorLayout;
    private ProgressBar progressBar;
    private FollowAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager layoutManager;
    /**
     * The adapter holds this same list rather than a copy, so every clear, add and remove here
     * changes what it shows. Each change needs a notify or postRefresh afterwards.
     */
    private final List<FollowModel> followList = new ArrayList<>();
    private int page = 1;
    private String userId;
    private String followerCount="0";
    private boolean isLoading = false;
    private boolean hasMore = true;


    private void openProfile(FollowModel followModel) {
        UserModel userModel = new UserModel();
        userModel.set_id(followModel.get_id());
        userModel.setName(followModel.getName());
        userModel.setProfileUrl(followModel.getProfileUrl());
        Intent intent = new Intent(J1(), ProfileActivity.class);
        intent.putExtra("userModel", userModel);
        startActivity(intent);
    }

    private void removeFollower(String id, int position) {
        progressBar.setVisibility(View.VISIBLE);
        FollowRequest followRequest = new FollowRequest();
        followRequest.set_id(id);

        DpAndVideoStatusApp.appService.removeFollower(PrefsHelper.getString(B(), AppUtils.tokenKey),
                AppUtils.encryptPayload(AppUtils.getGson().toJson(followRequest))).enqueue(new Callback<String>() {

            private void onRemoveFollowerResponse(Response<String> response, int position) {
                try {
                    JSONObject jsonObject =  new JSONObject(response.body().toString());
                    if (AppUtils.isSuccessResponse(jsonObject)) {
                        progressBar.setVisibility(View.INVISIBLE);

                        // The row is removed by its user id, since rows may have moved or been
                        // reloaded since the tap, then a refresh is posted so the adapter sees the
                        // shorter list.
                        followList.removeIf(model -> model.get_id().equals(id));
                        postRefresh();
                        AppUtils.showToast(J1(), jsonObject.getString("message"));
                    } else {
                        AppUtils.showToast(J1(), jsonObject.getString("message"));
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    // When B() returns null, the response is dropped.
                    if (B() != null)
                        B().runOnUiThread(() -> onRemoveFollowerResponse(response, position));
                } else {
                    // A non-success HTTP response only hides the progress bar and shows no
                    // message.
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                call.cancel();
                if (B() != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                    AppUtils.showToast(J1(), j0(R.string.internetmesage));
                }
            }
        });
    }

    /**
     * The adapter is created only on the first non-empty result. Later calls just refresh it, and
     * an empty list leaves the RecyclerView without an adapter.
     */
    private void setupAdapter() {
        progressBar.setVisibility(View.INVISIBLE);
        if (adapter != null) {
            postRefresh();
        } else {
            if (B() == null)
                return;
            if (followList != null && followList.size() > 0) {
                adapter = new FollowAdapter(followList);
                recyclerView.setAdapter(adapter);
            }
        }
    }

    private void setUserAndCount(String userId, String count) {
        this.userId = userId;
        followerCount = count;
    }

    /**
     * Posting defers the notify until after the current scroll or layout pass. RecyclerView throws
     * if its data is changed while it is computing layout or scrolling.
     */
    private void postRefresh() {
        recyclerView.post(this::refreshAdapter);
    }

    /**
     * This retries whatever page is next. If the first load or a refresh failed, page is 1, so the
     * list is cleared and reloaded.
     */
    private void onRetryClick(View view) {
        errorLayout.setVisibility(View.GONE);
        loadPage(page);
    }

    /**
     * Unlike showError, this hides the retry button.
     */
    private void showEmptyState(String message) {
        errorImage.setImageResource(R.drawable.ic_error_no_followers);
        swipeRefreshLayout.setRefreshing(false);
        retryButton.setVisibility(View.INVISIBLE);
        messageText.setText(message);
        errorLayout.setVisibility(View.VISIBLE);
    }

    private void showError(String message) {
        errorImage.setImageResource(R.drawable.ic_error_somthing_wrong);
        swipeRefreshLayout.setRefreshing(false);
        isLoading = false;
        messageText.setText(message);
        errorLayout.setVisibility(View.VISIBLE);
    }

    private void refreshAdapter() {
        if (adapter != null && followList.size() > 0) {
            recyclerView.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
        } else if (adapter != null) {
            recyclerView.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
        }
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int totalItemCount = layoutManager.getItemCount();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

            // load the next page once the last row becomes visible
            if (!isLoading && hasMore) {
                // The >9 guard matches the request limit of 10 and the footer rule in
                // getItemCount. A first page shorter than 10 never triggers another request.
                if (lastVisibleItem == totalItemCount - 1 && totalItemCount > 9) {
                    // This is set before the request so later scroll events can't start a
                    // duplicate load. Any handled reply or a failure clears it.
                    isLoading = true;
                    loadPage(page);
                }
            }
        }
    };

    private void loadPage(int page) {
        // Page 1 is a full reload: paging is re-enabled and the list is emptied before the request
        // goes out.
        if (page == 1) {
            this.page = 1;
            hasMore = true;
            followList.clear();
            if (adapter != null)
                adapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(true);
        }
        FollowListRequest followListRequest = new FollowListRequest();
        followListRequest.setUserId(userId);
        followListRequest.setType("FOLLOWER");
        // This limit of 10 is what the >9 checks in the scroll listener and getItemCount are built
        // around.
        followListRequest.setLimit(10);
        followListRequest.setPage(page);
        DpAndVideoStatusApp.appService.getFollowList(PrefsHelper.getString(I(), AppUtils.tokenKey), AppUtils.encryptPayload(AppUtils.getGson().toJson(followListRequest)))
                .enqueue(new Callback<String>() {
                    private void onFollowListResponse(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().toString());
                            if (AppUtils.isSuccessResponse(jsonObject)) {
                                onFollowListLoaded(jsonObject);
                            } else
                                showError(jsonObject.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            isLoading = false;
                        }
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (response.isSuccessful()) {
                            if (B() != null)
                                B().runOnUiThread(() -> onFollowListResponse(response));
                        } else {
                            showError(response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // A failure that arrives while B() returns null is ignored entirely.
                        if (B() != null) {
                            call.cancel();
                            showError(c0().getString(R.string.internetmesage));
                        }
                    }
                });
    }

    /**
     * An empty followList is treated as a first-page result, anything else as an appended page.
     * For example, a first page of 10 moves page to 2, the next page of 10 moves it to 3, and an
     * empty page after that stops paging.
     */
    private void onFollowListLoaded(JSONObject jsonObject) {
        swipeRefreshLayout.setRefreshing(false);
        if (followList.size() == 0) {
            // The page counter is reset here, then advanced to 2 below only when the first page
            // has rows.
            page = 1;
            isLoading = false;
            errorLayout.setVisibility(View.GONE);

            try {
                // The "data" field is encoded. It must pass through AppUtils.decryptWithKeyOne before it
                // parses as a JSON array.
                JSONArray jsonArray = new JSONArray(AppUtils.decryptWithKeyOne(jsonObject.getString("data")));
                if (jsonArray.length() > 0) {

                    Type type = new TypeToken<List<FollowModel>>() {
                    }.getType();

                    followList.addAll(AppUtils.getGson().fromJson(
                            jsonArray.toString(), type));

                    setupAdapter();
                    page += 1;
                } else
                    showEmptyState(jsonObject.getString("message"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONArray jsonArray = new JSONArray(AppUtils.decryptWithKeyOne(jsonObject.getString("data")));
                // An empty later page ends paging. With hasMore false the footer row is dropped
                // from getItemCount, and the posted refresh removes it from the screen.
                if (jsonArray.length() == 0) {
                    hasMore = false;
                    isLoading = false;
                    postRefresh();
                } else {
                    Type type = new TypeToken<List<FollowModel>>() {
                    }.getType();

                    followList.addAll(AppUtils.getGson().fromJson(
                            jsonArray.toString(), type));

                    page += 1;
                    postRefresh();
                    isLoading = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                isLoading = false;
            }
        }
    }

    /**
     * A swipe refresh with a zero count shows the empty state without calling the server.
     */
    private void onRefresh() {
        if (followList != null) {
            if(Integer.parseInt(followerCount)!=0){
                loadPage(1);
            }else {
                showEmptyState(getString(R.string.msg_nothing_here));
            }

        }
    }


    /**
     * The values are stored in fields and in the arguments Bundle, which the system hands back
     * when it re-creates the fragment.
     */
    public static FollowerListFragment newInstance(String userId, String followerCount) {
        FollowerListFragment fragment = new FollowerListFragment();
        Bundle args = new Bundle();
        args.putString("userId", userId);
        args.putString("count", followerCount);
        fragment.setArguments(args);
        fragment.setUserAndCount(userId,followerCount);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.follow_follower_frament, container, false);
        setUserAndCount(requireArguments().getString("userId"), requireArguments().getString("count"));
        recyclerView = layout.findViewById(R.id.list_recyclerview);
        errorLayout = layout.findViewById(R.id.constraint_error);
        errorImage = layout.findViewById(R.id.error_image);
        messageText = layout.findViewById(R.id.txtfragment);
        progressBar = layout.findViewById(R.id.progressBar);
        swipeRefreshLayout = layout.findViewById(R.id.swipeRefreshLayout);
        layoutManager = new LinearLayoutManager(J1(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);

            retryButton = layout.findViewById(R.id.buttonretry);
            retryButton.setOnClickListener(this::onRetryClick);
        // An empty count becomes "0" so the Integer.parseInt calls here and in onRefresh don't
        // throw. Any other non-numeric value still would.
        if(followerCount.equals("")){
            followerCount="0";
        }
        swipeRefreshLayout.setOnRefreshListener(this::onRefresh);
        // With a zero count no request is made and the empty state is shown straight away.
        if(Integer.parseInt(followerCount)!=0){
            loadPage(1);
        }else {
            showEmptyState(getString(R.string.msg_nothing_here));
        }
        return layout;
    }

    private class FollowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final List<FollowModel> items;
        private final int footerType = 1;
        private final int itemType = 0;

        /**
         * The footer is the position one past the last item. It exists only when getItemCount adds
         * the extra row.
         */
        private boolean isFooter(int position) {
            return position == items.size();
        }

        // one extra row for the loading footer while more pages may follow
        @Override
        public int getItemCount() {
            // For example, 10 items with hasMore true give 11 rows, the last being the loading
            // footer. 7 items give 7 rows and no footer.
            if (items.size() > 9 && hasMore)
                return items.size() + 1;
            else
                return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return isFooter(position) ? footerType : itemType;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof UserViewHolder) {
                UserViewHolder itemHolder = (UserViewHolder) holder;
                FollowModel model = items.get(position);
                itemHolder.avatar.setImageURI(model.getProfileUrl());
                itemHolder.nameText.setText(model.getName());

                itemHolder.actionButton.setText(R.string.remove);
                itemHolder.actionButton.setBackground(ContextCompat.getDrawable(B(), R.drawable.unfollow_list_background));
                itemHolder.actionButton.setTextColor(ContextCompat.getColor(B(), R.color.color_707070));
                itemHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read at click time, not bind time, so it reflects rows
                        // removed since this holder was bound.
                        removeFollower(model.get_id(), itemHolder.getLayoutPosition());
                    }
                });
                itemHolder.avatar.setOnClickListener((view) -> onAvatarClick(holder, view));
                itemHolder.nameText.setOnClickListener((view) -> onNameClick(holder, view));
            } else if (holder instanceof LoadingViewHolder) {
                LoadingViewHolder loadingView = (LoadingViewHolder) holder;
                loadingView.progressBar.setIndeterminate(true);
                loadingView.progressBar.setVisibility(View.VISIBLE);
            }
        }

        private void onNameClick(RecyclerView.ViewHolder holder, View view) {
            // The binding position is negative while the holder has no valid position. The size
            // check also rejects the footer index. Both cases show a toast instead of opening a
            // profile.
            if (holder.getBindingAdapterPosition() >= 0) {
                if (items.size() > holder.getBindingAdapterPosition())
                    openProfile(items.get(holder.getBindingAdapterPosition()));
                else
                    AppUtils.showToast(J1(), getString(R.string.refreshtoswipe));
            } else
                AppUtils.showToast(J1(), getString(R.string.refreshtoswipe));
        }

        private void onAvatarClick(RecyclerView.ViewHolder holder, View view) {
            if (holder.getBindingAdapterPosition() >= 0) {
                if (items.size() > holder.getBindingAdapterPosition())
                    openProfile(items.get(holder.getBindingAdapterPosition()));
                else
                    AppUtils.showToast(J1(), getString(R.string.refreshtoswipe));
            } else
                AppUtils.showToast(J1(), getString(R.string.refreshtoswipe));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any view type other than itemType gets the loading footer layout.
            if (viewType == itemType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.follow_list_item, parent, false);
                return new UserViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.loadingprogress, parent, false);
                return new LoadingViewHolder(view);
            }
        }

        private class LoadingViewHolder extends RecyclerView.ViewHolder {
            private ProgressBar progressBar;

            LoadingViewHolder(View itemView) {
                super(itemView);
                progressBar = itemView.findViewById(R.id.progbar);
            }
        }

        private class UserViewHolder extends RecyclerView.ViewHolder {
            private final TextView actionButton;
            private final TextView nameText;
            private final SimpleDraweeView avatar;

            private UserViewHolder(View itemView) {
                super(itemView);
                avatar = itemView.findViewById(R.id.img_profile);
                nameText = itemView.findViewById(R.id.txt_user_name);
                actionButton = itemView.findViewById(R.id.txt_follow_unfollow);
            }
        }

        private FollowAdapter(List<FollowModel> items) {
            this.items = items;
        }

    }

}
