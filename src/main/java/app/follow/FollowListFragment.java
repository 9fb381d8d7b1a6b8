package app.follow;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

/**
 * Lists the users that userId follows, ten per page, with pull-to-refresh, paging triggered by
 * scrolling, and an unfollow button on each row.
 */
public class FollowListFragment extends androidx.fragment.app.f_2 {

    private String userId;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private FollowAdapter adapter;
    private final List<FollowModel> followList = new ArrayList<>();
    private int page = 1;
    private boolean loading = false;
    private boolean hasMore = true;
    private ConstraintLayout errorLayout;
    private ProgressBar progressBar;
    private TextView errorText;
    private TextView retryButton;
    private ImageView errorImage;
    private String followCount = "0";


    /**
     * Both values are kept in fields and in the argument Bundle, which the system hands back when
     * it re-creates the fragment. followCount must be numeric text or empty, and it decides whether
     * any request is made.
     */
    public static FollowListFragment newInstance(String userId, String followCount) {
        FollowListFragment fragment = new FollowListFragment();
        Bundle args = new Bundle();
        args.putString("userId", userId);
        args.putString("count", followCount);
        fragment.setArguments(args);
        fragment.setUserArgs(userId, followCount);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.follow_follower_frament, container, false);
        setUserArgs(requireArguments().getString("userId"), requireArguments().getString("count"));
        recyclerView = rootView.findViewById(R.id.list_recyclerview);
        errorLayout = rootView.findViewById(R.id.constraint_error);
        errorImage = rootView.findViewById(R.id.error_image);
        errorText = rootView.findViewById(R.id.txtfragment);
        progressBar = rootView.findViewById(R.id.progressBar);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);

        layoutManager = new LinearLayoutManager(J1(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);

        retryButton = rootView.findViewById(R.id.buttonretry);
        retryButton.setOnClickListener(v -> {
            onRetryClick(v);
        });

        // Empty text counts as zero so parseInt below does not throw. Any other non-numeric text
        // still throws NumberFormatException, and so does a null count at this equals call.
        if (followCount.equals("")) followCount = "0";

        swipeRefreshLayout.setOnRefreshListener(this::onRefresh);

        // A zero count shows the empty state without calling the server.
        if (Integer.parseInt(followCount) != 0) {
            loadPage(1);
        } else {
            showEmptyState(getString(R.string.msg_nothing_here));
        }

        return rootView;
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int totalItemCount = layoutManager.getItemCount();
            // This fires only when no load is in flight, more pages may exist, the bottom row is
            // reached and more than 9 rows exist. A first page shorter than the limit of 10 never
            // leads to paging. With 10 items plus the footer, totalItemCount is 11.
            if (!loading && hasMore && layoutManager.findLastVisibleItemPosition() == totalItemCount - 1 && totalItemCount > 9) {
                // This is set before the request so repeated scroll events do not ask for the same
                // page twice. Any handled reply or a failure clears it.
                loading = true;
                loadPage(page);
            }
        }
    };


    private class FollowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int TYPE_ITEM = 0;
        private static final int TYPE_FOOTER = 1;
        private final List<FollowModel> items;

        private class FollowViewHolder extends RecyclerView.ViewHolder {
            private final SimpleDraweeView avatar;
            private final TextView nameText;
            private final TextView followButton;

            private FollowViewHolder(View itemView) {
                super(itemView);
                avatar = itemView.findViewById(R.id.img_profile);
                nameText = itemView.findViewById(R.id.txt_user_name);
                followButton = itemView.findViewById(R.id.txt_follow_unfollow);
            }

        }

        private FollowAdapter(List<FollowModel> items) {
            this.items = items;
        }

        private boolean isFooterPosition(int position) {

            // The footer sits one past the last item, so it exists only when getItemCount adds the
            // extra row.
            return position == items.size();

        }


        @Override
        public int getItemCount() {
            int count;
            // One extra row for the loading footer while more pages may follow
            if (items.size() > 9 && hasMore) {
                count = items.size() + 1;
            } else {
                count = items.size();
            }
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            return isFooterPosition(position) ? TYPE_FOOTER : TYPE_ITEM;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof FollowViewHolder) {

                FollowViewHolder viewHolder = (FollowViewHolder) holder;
                FollowModel model = items.get(position);

                viewHolder.avatar.setImageURI(model.getProfileUrl());
                viewHolder.followButton.setVisibility(View.VISIBLE);
                viewHolder.nameText.setText(model.getName());
                viewHolder.followButton.setText(R.string.unfollow);
                viewHolder.followButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.unfollow_list_background));
                viewHolder.followButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_707070));
                viewHolder.followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row of this user is removed once the server confirms. The button
                        // always reads "unfollow". The flag sent is the inverse of isFollowed().
                        toggleFollow(model.get_id(), !model.isFollowed(), viewHolder.getLayoutPosition());
                    }
                });

                viewHolder.avatar.setOnClickListener((view) -> {
                    // The position is read again on each click because rows shift after an
                    // unfollow. NO_POSITION (-1), or an index past the end of the list, shows a
                    // refresh hint instead.
                    if (holder.getBindingAdapterPosition() >= 0 &&
                            items.size() > holder.getBindingAdapterPosition()) {
                        openProfile(items.get(holder.getBindingAdapterPosition()));
                    } else {
                        AppUtils.showToast(J1(), getString(R.string.refreshtoswipe));
                    }
                });

                viewHolder.nameText.setOnClickListener((view) -> {
                    if (holder.getBindingAdapterPosition() >= 0 &&
                            items.size() > holder.getBindingAdapterPosition()) {
                        openProfile(items.get(holder.getBindingAdapterPosition()));
                    } else {
                        AppUtils.showToast(J1(), getString(R.string.refreshtoswipe));
                    }
                });

            } else if (holder instanceof LoadingViewHolder) {
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
                loadingViewHolder.progressBar.setIndeterminate(true);
                loadingViewHolder.progressBar.setVisibility(View.VISIBLE);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {

            if (viewType == TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.follow_list_item, parent, false);
                return new FollowViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.loadingprogress, parent, false);
                return new LoadingViewHolder(view);
            }

        }

        private class LoadingViewHolder extends RecyclerView.ViewHolder {

            private final ProgressBar progressBar;

            LoadingViewHolder(View itemView) {
                super(itemView);
                progressBar = itemView.findViewById(R.id.progbar);
            }
        }

    }


    private void setUserArgs(String userId, String followCount) {
        this.userId = userId;
        this.followCount = followCount;
    }

    private void openProfile(FollowModel model) {
        UserModel userModel = new UserModel();
        userModel.set_id(model.get_id());
        userModel.setName(model.getName());
        userModel.setProfileUrl(model.getProfileUrl());

        Intent intent = new Intent(J1(), ProfileActivity.class);
        intent.putExtra("userModel", userModel);
        startActivity(intent);

    }


    private void notifyAdapterChanged() {
        if (adapter != null && followList.size() > 0) {
            recyclerView.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
        } else {
            if (adapter != null) {
                recyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void onRefresh() {

        if (followList != null) {
            if (Integer.parseInt(followCount) != 0) {
                loadPage(1);
            } else {
                showEmptyState(getString(R.string.msg_nothing_here));
            }
        }
    }

    private void onRetryClick(View view) {
        errorLayout.setVisibility(View.GONE);
        // This retries the page that failed. That is page 1 before any success or after a failed
        // refresh, otherwise the next page not yet loaded.
        loadPage(page);
    }

    private void loadPage(final int pageNumber) {
        // Page 1 starts over. Clearing the list makes handleFollowList take its first-page branch.
        // The adapter is told at once so it does not bind rows that are gone.
        if (pageNumber == 1) {
            page = 1;
            hasMore = true;
            followList.clear();

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            swipeRefreshLayout.setRefreshing(true);
        }

        FollowListRequest request = new FollowListRequest();
        request.setUserId(userId);
        request.setType("FOLLOWING");
        // This limit matches the threshold of 9 in the scroll listener and in getItemCount.
        request.setLimit(10);
        request.setPage(pageNumber);

        DpAndVideoStatusApp.appService.getFollowList(PrefsHelper.getString(I(), AppUtils.tokenKey), AppUtils.encryptPayload(AppUtils.getGson().toJson(request))).enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    if (getActivity() != null) {
                        // UI work moves to the main thread. If the fragment has no activity, the
                        // result is dropped.
                        getActivity().runOnUiThread(() -> handleListResponse(response));
                    }
                } else {
                    showError(response.message());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (getActivity() != null) {
                    call.cancel();
                    showError(c0().getString(R.string.internetmesage));
                }

            }

            private void handleListResponse(Response<String> response) {
                try {
                    JSONObject result = new JSONObject(response.body().toString());
                    if (AppUtils.isSuccessResponse(result)) {
                        handleFollowList(result);
                    } else {
                        showError(result.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loading = false;
                }
            }
        });
    }


    private void handleFollowList(JSONObject result) {
        swipeRefreshLayout.setRefreshing(false);

        // An empty list means this response answers page 1, because loadPage(1) cleared it.
        if (followList.size() == 0) {
            // The page is reset here and then incremented after a non-empty result, so the next
            // scroll load asks for page 2.
            page = 1;
            loading = false;
            errorLayout.setVisibility(View.GONE);
            try {
                JSONArray jsonArray = new JSONArray(AppUtils.decryptWithKeyOne(result.getString("data")));
                if (jsonArray.length() > 0) {
                    Type collectionType = new TypeToken<List<FollowModel>>() {
                    }.getType();
                    followList.addAll(AppUtils.getGson().fromJson(jsonArray.toString(), collectionType));
                    page = page + 1;
                    showList();
                } else {
                    showEmptyState(result.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {

            try {
                JSONArray jsonArray = new JSONArray(AppUtils.decryptWithKeyOne(result.getString("data")));
                // An empty later page ends paging. The footer row disappears and scroll loads stop
                // until loadPage(1) sets hasMore again.
                if (jsonArray.length() == 0) {
                    hasMore = false;
                    loading = false;
                    scheduleRefresh();
                } else {
                    Type collectionType = new TypeToken<List<FollowModel>>() {
                    }.getType();
                    // This appends to the same list the adapter holds, so scheduleRefresh is
                    // enough to show the new rows.
                    followList.addAll(AppUtils.getGson().fromJson(jsonArray.toString(), collectionType));
                    page = page + 1;
                    scheduleRefresh();
                    loading = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                loading = false;
            }


        }

    }


    private void toggleFollow(String userIdToFollow, boolean followed, int adapterPosition) {
        this.progressBar.setVisibility(View.VISIBLE);
        FollowRequest request = new FollowRequest();
        request.set_id(userIdToFollow);
        request.setFollowed(followed);

        DpAndVideoStatusApp.appService.followUser(PrefsHelper.getString(getActivity(), AppUtils.tokenKey), AppUtils.encryptPayload(AppUtils.getGson().toJson(request))).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> handleToggleResponse(response, adapterPosition));
                    }
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                call.cancel();
                if (getActivity() != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                    AppUtils.showToast(J1(), getString(R.string.internetmesage));
                }
            }

            private void handleToggleResponse(Response<String> response, int adapterPosition) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().toString());
                    if (AppUtils.isSuccessResponse(jsonObject)) {
                        progressBar.setVisibility(View.INVISIBLE);
                        // This removes by user id: rows may have moved or been reloaded since
                        // the click.
                        followList.removeIf(model -> model.get_id().equals(userIdToFollow));
                        scheduleRefresh();
                        AppUtils.showToast(J1(), jsonObject.getString("message"));
                    } else {
                        AppUtils.showToast(J1(), jsonObject.getString("message"));
                        progressBar.setVisibility(View.INVISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void showError(String message) {
        errorImage.setImageResource(R.drawable.ic_error_somthing_wrong);

        swipeRefreshLayout.setRefreshing(false);
        loading = false;
        errorText.setText(message);
        errorLayout.setVisibility(View.VISIBLE);
    }

    private void showList() {
        progressBar.setVisibility(View.INVISIBLE);
        // The adapter is created once, on the first non-empty page, and shares followList. Later
        // calls only notify it.
        if (adapter != null) {
            scheduleRefresh();
        } else {
            if (getActivity() != null) {
                if (followList != null && followList.size() > 0) {
                    adapter = new FollowAdapter(followList);
                    recyclerView.setAdapter(adapter);
                }
            }
        }
    }

    private void showEmptyState(String message) {
        errorImage.setImageResource(R.drawable.ic_error_no_followers);

        swipeRefreshLayout.setRefreshing(false);
        retryButton.setVisibility(View.INVISIBLE);
        errorText.setText(message);
        errorLayout.setVisibility(View.VISIBLE);
    }


    private void scheduleRefresh() {
        // Posting runs the notify after any layout or scroll pass in progress. RecyclerView throws
        // IllegalStateException if it is notified during one.
        recyclerView.post(this::notifyAdapterChanged);
    }
}
