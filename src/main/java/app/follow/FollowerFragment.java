package app.follow;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dp.status.video.AppUtils;
import com.dp.status.video.DpAndVideoStatusApp;
import com.dp.status.video.login.LoginFragment;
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
 * Shows the followers of userId ten at a time. Pull-to-refresh reloads from page 1, scrolling to
 * the end appends the next page, and each row can follow or unfollow that user, going through
 * login first when needed.
 */
public class FollowerFragment extends androidx.fragment.app.f_2 {

    private RecyclerView recyclerView;
    private ConstraintLayout errorLayout;
    private ImageView errorImage;
    private TextView errorText;
    private SwipeRefreshLayout swipeRefresh;
    private ProgressBar progressBar;
    /**
     * The adapter is built over this same list instance, not a copy. clear and addAll here change
     * the adapter's rows directly, so every change must be followed by a notify.
     */
    private final List<FollowModel> followList = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private TextView retryButton;
    /**
     * Number of the next page to request. It starts at 1, goes back to 1 when a page-1 load starts,
     * and advances only after a non-empty page arrives.
     */
    private int page =1;
    private FollowAdapter adapter;
    private boolean loading = false;
    private boolean hasMore = true;
    private String userId;
    private String followerCount = "0";
    private String currentUserId;
    private ActivityResultLauncher<Intent> loginLauncher;

    private String pendingUserId;
    private boolean pendingFollowed;
    private int pendingPosition;


    /**
     * followerCount is the follower total as text. Empty or "0" shows the empty state without any
     * request. Both are also kept in the arguments, which the system hands back when it re-creates
     * the fragment.
     */
    public static FollowerFragment newInstance(String userId,String followerCount) {
        FollowerFragment fragment = new FollowerFragment();
        Bundle args = new Bundle();
        args.putString("userId", userId);
        args.putString("count", followerCount);
        fragment.setArguments(args);
        fragment.initArgs( userId,followerCount);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.follow_follower_frament, container, false);
        initArgs(requireArguments().getString("userId"), requireArguments().getString("count"));
        recyclerView = view.findViewById(R.id.list_recyclerview);
        errorLayout = view.findViewById(R.id.constraint_error);
        errorImage = view.findViewById(R.id.error_image);
        errorText = view.findViewById(R.id.txtfragment);
        swipeRefresh = view.findViewById(R.id.swipeRefreshLayout);
        progressBar = view.findViewById(R.id.progressBar);
        layoutManager = new LinearLayoutManager(J1(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setItemAnimator(null);
        currentUserId = PrefsHelper.getString(B(), AppUtils.idKey);
        retryButton = view.findViewById(R.id.buttonretry);
        retryButton.setOnClickListener(this::onRetryClick);
        // Integer.parseInt throws on an empty string, so empty is mapped to zero first. Any other
        // non-numeric value would still throw below.
        if(followerCount.equals("")){
            followerCount="0";
        }
        swipeRefresh.setOnRefreshListener(this::onRefresh);
        if(Integer.parseInt(followerCount) != 0) {
            loadFollowers(1);
        }else{
            showEmpty(j0(R.string.msg_nothing_here));
        }
        loginLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onLoginResult);
        return view;
    }

    @Override
    public void M0() {
        loginLauncher.unregister();
        super.M0();
    }

    private void onRetryClick(View view){
        errorLayout.setVisibility(View.GONE);
        loadFollowers(page);
    }

    private void onRefresh(){
        if(followList !=null){
            if(Integer.parseInt(followerCount) != 0) {
                loadFollowers(1);
            }else{
                showEmpty(j0(R.string.msg_nothing_here));
            }
        }
    }

    private void onLoginResult(ActivityResult result) {
        if (result.getResultCode() == android.app.Activity.RESULT_OK) {
            toggleFollow(pendingUserId, !pendingFollowed, pendingPosition);
        }
    }

    private void initArgs( String userId,String followerCount) {
        this.userId = userId;
        this.followerCount = followerCount;
    }

    /**
     * Posting runs the notify after the current layout or scroll pass. RecyclerView rejects
     * adapter changes made during one.
     */
    private void refreshAdapterLater() {
        recyclerView.post(this::refreshAdapter);
    }

    private void refreshAdapter() {
        if (adapter != null && followList.size() > 0) {
            recyclerView.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
        }
    }

    private void loadFollowers(int pageNumber) {
        // A page-1 load is a fresh start: it re-enables paging, drops old rows and notifies at
        // once, so the adapter never keeps positions for rows that are gone.
        if(pageNumber == 1) {
            page = 1;
            hasMore = true;
            followList.clear();
            if(adapter!=null){
                adapter.notifyDataSetChanged();
            }
            swipeRefresh.setRefreshing(true);
        }
        FollowListRequest followListRequest = new FollowListRequest();
        followListRequest.setUserId(userId);
        followListRequest.setType("FOLLOWER");
        // The page size of 10 is mirrored by the "> 9" checks in the scroll listener and in
        // getItemCount. Change all three together.
        followListRequest.setLimit(10);
        followListRequest.setPage(pageNumber);
        // The request JSON goes through AppUtils.encryptPayload. The response's data field comes
        // back through AppUtils.decryptWithKeyOne in parseFollowers.
        Call<String> followListCall = DpAndVideoStatusApp.appService.getFollowList(PrefsHelper.getString(I(), AppUtils.tokenKey), AppUtils.encryptPayload(AppUtils.getGson().toJson(followListRequest)));
        followListCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, final Response<String> response) {
                if (response.isSuccessful()) {
                    if (B() != null) {
                        // handleResponse touches views, so it is sent to the UI thread. When B()
                        // returns null, the response is dropped.
                        B().runOnUiThread(() -> handleResponse(response));
                    }
                } else {
                    showError(response.message());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (B() != null) {
                    call.cancel();
                    showError(c0().getString(R.string.internetmesage));
                }
            }

            private void handleResponse(Response<String> response) {
                JSONObject rootObject;
                try {
                    rootObject = new JSONObject(response.body().toString());
                    if (AppUtils.isSuccessResponse(rootObject)) {
                        parseFollowers(rootObject);
                    } else {
                        showError(rootObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loading = false;
                }
            }
        });
    }

    private void parseFollowers(JSONObject rootObject) {
        // An empty list means this is page 1, because loadFollowers(1) cleared it before
        // requesting. A later page always finds rows already present.
        if (followList.size() == 0) {
            // Page goes back to 1 and becomes 2 after a non-empty first page, so the next scroll
            // load asks for page 2.
            page = 1;
            loading = false;
            errorLayout.setVisibility(View.GONE);
            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(AppUtils.decryptWithKeyOne(rootObject.getString("data")));
                if (jsonArray.length() > 0) {
                    Type typeList = new TypeToken<List<FollowModel>>() {
                    }.getType();
                    followList.addAll(AppUtils.getGson().fromJson(jsonArray.toString(), typeList));
                    updateList();
                    page++;
                }else{
                    // An empty first page shows the server's message as the empty state.
                    showEmpty(rootObject.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONArray jsonArray = new JSONArray(AppUtils.decryptWithKeyOne(rootObject.getString("data")));
                // An empty later page ends paging. hasMore=false also removes the footer row on
                // the next refresh.
                if (jsonArray.length() == 0) {
                    hasMore = false;
                    loading = false;
                    refreshAdapterLater();
                } else {
                    Type typeList = new TypeToken<List<FollowModel>>() {
                    }.getType();
                    followList.addAll(AppUtils.getGson().fromJson(jsonArray.toString(), typeList));
                    page++;
                    refreshAdapterLater();
                    // loading is cleared only after the rows are added, so the scroll listener
                    // cannot request the same page again while this one is being appended.
                    loading = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                loading = false;
            }
        }
    }

    private void updateList() {
        swipeRefresh.setRefreshing(false);
        // The first non-empty page creates the adapter. Later loads reuse it and only notify.
        if (adapter != null) {
            refreshAdapterLater();
        } else if (B() != null) {
            if (followList != null && followList.size() > 0) {
                adapter = new FollowAdapter(followList);
                recyclerView.setAdapter(adapter);
            }
        }
    }

    private void showError(String message) {
        errorImage.setImageResource(R.drawable.ic_error_somthing_wrong);
        swipeRefresh.setRefreshing(false);
        loading = false;
        errorText.setText(message);
        errorLayout.setVisibility(View.VISIBLE);
    }

    private void showEmpty(String message) {
        swipeRefresh.setRefreshing(false);
        errorImage.setImageResource(R.drawable.ic_error_no_followers);
        // The empty state offers no retry, since reloading would return the same empty result.
        retryButton.setVisibility(View.INVISIBLE);
        errorText.setText(message);
        errorLayout.setVisibility(View.VISIBLE);
    }

    // Loads the next page once the last item has been scrolled into view.
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int totalItemCount = layoutManager.getItemCount();

            // loading is set before the request so further scroll events don't fire duplicate
            // loads. The "> 9" threshold means paging starts only after a full first page of 10.
            if (!loading && hasMore && (layoutManager.findLastVisibleItemPosition()) == totalItemCount - 1 && totalItemCount > 9) {
                loading = true;
                loadFollowers(page);
            }
        }
    };

    /**
     * Rows come from the fragment's followList by reference. One extra footer row shows a progress
     * bar while more pages may follow.
     */
    private class FollowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final private int viewTypeItem = 0;
        final private int viewTypeFooter = 1;
        final private List<FollowModel> items;

        // One extra row for the loading footer while more pages may follow.
        @Override
        public int getItemCount() {
            // Example: 10 items with hasMore gives 11 rows, and the footer sits at position 10.
            // Fewer than 10 items, or no more pages, gives no footer.
            if (items.size() > 9 && hasMore)
                return items.size() + 1;
            else
                return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == viewTypeItem) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.follow_list_item, parent, false);
                return new UserViewHolder(v);
            } else {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.loadingprogress, parent, false);
                return new ProgressViewHolder(v);
            }
        }

        private boolean isFooter(int position) {
            // The footer is the single row just past the last item.
            return ((position) == items.size());
        }

        @Override
        public int getItemViewType(int position) {
            if (isFooter(position)) {
                return viewTypeFooter;
            }
            return viewTypeItem;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof UserViewHolder) {
                final UserViewHolder userHolder = (UserViewHolder) holder;
                final FollowModel follow = items.get(position);

                userHolder.avatar.setImageURI(follow.getProfileUrl());
                userHolder.nameView.setText(follow.getName());

                // The viewer's own row gets no follow button. INVISIBLE keeps its space so rows
                // stay aligned.
                if (currentUserId.equals(follow.get_id())) {
                    userHolder.actionButton.setVisibility(View.INVISIBLE);
                } else if (follow.isFollowed()) {
                    userHolder.actionButton.setVisibility(View.VISIBLE);
                    userHolder.actionButton.setText(R.string.unfollow);
                    userHolder.actionButton.setBackground(ContextCompat.getDrawable(B(), R.drawable.unfollow_list_background));
                    userHolder.actionButton.setTextColor(ContextCompat.getColor(B(), R.color.color_707070));
                } else {
                    userHolder.actionButton.setVisibility(View.VISIBLE);
                    userHolder.actionButton.setText(R.string.follow);
                    userHolder.actionButton.setBackground(ContextCompat.getDrawable(B(), R.drawable.follow_background));
                    userHolder.actionButton.setTextColor(ContextCompat.getColor(B(), R.color.colorAccent));
                }

                userHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (AppUtils.isLoggedIn(B())) {
                            // toggleFollow receives the wanted new state, the opposite of the
                            // current one.
                            toggleFollow(follow.get_id(), !follow.isFollowed(), userHolder.getLayoutPosition());
                        } else {
                            pendingUserId = follow.get_id();
                            // The current state is stored, not the wanted one. onLoginResult
                            // negates it when it replays the click.
                            pendingFollowed = follow.isFollowed();
                            // The reply after login finds this row by pendingUserId; the position
                            // is only passed along.
                            pendingPosition = userHolder.getLayoutPosition();
                            Intent login = new Intent(B(), LoginFragment.class);
                            loginLauncher.launch(login);
                        }
                    }
                });

                userHolder.avatar.setOnClickListener(view -> onAvatarClick(holder, view));
                userHolder.nameView.setOnClickListener(view -> onNameClick(holder, view));
            } else if (holder instanceof ProgressViewHolder) {
                ProgressViewHolder progressViewHolder = (ProgressViewHolder) holder;
                progressViewHolder.progressBar.setIndeterminate(true);
                progressViewHolder.progressBar.setVisibility(View.VISIBLE);
            }
        }

        private void onAvatarClick(RecyclerView.ViewHolder holder, View view) {
            int pos = holder.getBindingAdapterPosition();
            // A negative position means the holder is no longer bound, as during a data-set
            // change. The user is asked to refresh instead of opening a profile.
            if (pos < 0 || items.size() < holder.getBindingAdapterPosition()) {
                AppUtils.showToast(J1(), j0(R.string.refreshtoswipe));
                return;
            }
            openProfile(items.get(holder.getBindingAdapterPosition()));
        }

        private void onNameClick(RecyclerView.ViewHolder holder, View view) {
            int pos = holder.getBindingAdapterPosition();
            if (pos < 0 || items.size() < holder.getBindingAdapterPosition()) {
                AppUtils.showToast(J1(), j0(R.string.refreshtoswipe));
                return;
            }
            openProfile(items.get(holder.getBindingAdapterPosition()));
        }

        private FollowAdapter(List<FollowModel> items) {
            this.items = items;
        }

        private class UserViewHolder extends RecyclerView.ViewHolder {
            private final SimpleDraweeView avatar;
            private final TextView nameView;
            private final TextView actionButton;

            private UserViewHolder(View itemView) {
                super(itemView);
                avatar = itemView.findViewById(R.id.img_profile);
                nameView = itemView.findViewById(R.id.txt_user_name);
                actionButton = itemView.findViewById(R.id.txt_follow_unfollow);
            }
        }

        private class ProgressViewHolder extends RecyclerView.ViewHolder {
            private ProgressBar progressBar;

            ProgressViewHolder(View v) {
                super(v);
                progressBar = v.findViewById(R.id.progbar);
            }
        }
    }

    private void openProfile(FollowModel model) {
        UserModel userModel = new UserModel();
        userModel.set_id(model.get_id());
        userModel.setName(model.getName());
        userModel.setProfileUrl(model.getProfileUrl());

        Intent intent = new Intent(J1(), ProfileActivity.class);
        intent.putExtra("userModel", userModel);
        Z1(intent);
    }

    /**
     * followed is the state being requested. The row is updated from the server's isFollowed, not
     * from this argument.
     */
    private void toggleFollow(String userIdToFollow, boolean followed, int position) {
        // The progress bar is hidden again on an HTTP error, a network failure or once the response
        // body has been handled.
        progressBar.setVisibility(View.VISIBLE);
        FollowRequest followRequest = new FollowRequest();
        followRequest.set_id(userIdToFollow);
        followRequest.setFollowed(followed);

        Call<String> followCall = DpAndVideoStatusApp.appService.followUser(PrefsHelper.getString(B(), AppUtils.tokenKey), AppUtils.encryptPayload(AppUtils.getGson().toJson(followRequest)));
        followCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    if (B() != null) {
                        B().runOnUiThread(() -> handleResponse(response, position));
                    }
                } else {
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

            private void handleResponse(Response<String> response, int position) {
                JSONObject rootObject;
                try {
                    rootObject = new JSONObject(response.body().toString());
                    if (AppUtils.isSuccessResponse(rootObject)) {
                        progressBar.setVisibility(View.INVISIBLE);
                        // The row is found by user id, since rows may have moved or been reloaded
                        // since the click, and the server's value overwrites the row's state.
                        for (FollowModel model : followList)
                            if (model.get_id().equals(userIdToFollow)) model.setFollowed(rootObject.getBoolean("isFollowed"));
                        refreshAdapterLater();
                        AppUtils.showToast(J1(), rootObject.getString("message"));
                    } else {
                        AppUtils.showToast(J1(), rootObject.getString("message"));
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
