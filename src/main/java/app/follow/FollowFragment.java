/*
 * Shows one user's "FOLLOWING" list ten rows at a time, and lets the viewer follow or unfollow
 * each listed user. onCreateView reads the user id and count from the arguments that newInstance
 * stored, so the fragment has to be built through newInstance. If the count is non-zero it
 * requests page 1. loadFollowList sends an encrypted request, and handleFollowResponse decrypts
 * the reply, appends the rows to followList and advances page; the scroll listener then asks for
 * each later page. The adapter holds that same followList instance, so every change to it is shown
 * by a posted notifyDataSetChanged. Follow taps go through toggleFollow, or through the login
 * launcher first when the viewer is logged out.
 */
package app.follow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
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

public class FollowFragment extends androidx.fragment.app.Fragment {

    /**
     * The one list of rows; showList hands this same instance to the adapter, so it is only
     * cleared and appended to, never replaced.
     */
    private final List<FollowModel> followList = new ArrayList<>();
    private RecyclerView recyclerView;
    private FollowAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ConstraintLayout errorLayout;
    private TextView errorText;
    private ProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;
    private ImageView errorImage;
    private TextView retryButton;
    /**
     * The logged-in viewer's id, read from preferences; the row whose id matches it gets no follow
     * button.
     */
    private String currentUserId;
    private String userId;
    /**
     * The next page to request. It is reset to 1 when a page-1 load starts and on a first-page
     * response, and advanced by one after each non-empty page.
     */
    private int page = 1;
    /**
     * Blocks the scroll listener from sending the same page twice. It is cleared when a later
     * page's response has been handled or a load has failed.
     */
    private boolean loading = false;
    /**
     * Cleared when a later page comes back empty; this stops the scroll listener and removes the
     * adapter's footer row.
     */
    private boolean hasMore = true;
    /**
     * Registered in onCreateView and unregistered in onDestroy; its result resumes a follow tap
     * that was waiting on login.
     */
    private androidx.activity.result.ActivityResultLauncher<Intent> loginLauncher;
    /**
     * With pendingFollowed and pendingPosition, this holds the row a logged-out viewer tapped, so
     * onLoginResult can repeat the tap once login succeeds.
     */
    private String pendingUserId;
    private boolean pendingFollowed;
    private int pendingPosition;

    /**
     * Kept as text from the arguments and read with Integer.parseInt, so it has to hold a decimal
     * integer; "0" means nothing is requested at all.
     */
    private String followCount = "0";

    /**
     * Retries the page that was being asked for; when page 1 failed, page is still 1, so the retry
     * also clears and reloads the list.
     */
    private void onRetryClick(View view) {
        errorLayout.setVisibility(View.GONE);
        loadFollowList(page);
    }

    /**
     * Pull-to-refresh always starts again at page 1, which clears the list first; with a zero
     * count it only shows the empty state again.
     */
    private void onRefresh() {
        if (followList != null) {
            if (Integer.parseInt(followCount) != 0) {
                loadFollowList(1);
            } else {
                showEmpty(getString(R.string.msg_nothing_here));
            }
        }
    }

    /**
     * pendingFollowed is the row's state at the time of the tap, so the negation asks for the
     * opposite state, just as a logged-in tap does; a cancelled login drops the tap.
     */
    private void onLoginResult(androidx.activity.result.ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            toggleFollow(pendingUserId, !pendingFollowed, pendingPosition);
        }
    }

    /**
     * Triggers paging; only onScrolled does any work.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Load the next page once the last item is visible
            int totalItemCount = layoutManager.getItemCount();
            // Worked through: after a full first page of 10 rows the adapter reports 11 items
            // (rows plus footer), so reaching position 10 sends page 2. A first page of 4 rows
            // gives a count of 4, which fails the greater-than-9 test, so no further page is ever
            // asked for.
            if (!loading && hasMore &&
                    layoutManager.findLastVisibleItemPosition() == totalItemCount - 1
                    && totalItemCount > 9) {
                loading = true;
                loadFollowList(page);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.follow_follower_frament, container, false);
        // The fields are read back from the arguments because newInstance's direct field values
        // are lost when the system re-creates the fragment.
        initArgs(requireArguments().getString("userId"), requireArguments().getString("count"));
        recyclerView = contentView.findViewById(R.id.list_recyclerview);
        errorLayout = contentView.findViewById(R.id.constraint_error);
        errorText = contentView.findViewById(R.id.txtfragment);
        errorImage = contentView.findViewById(R.id.error_image);
        progressBar = contentView.findViewById(R.id.progressBar);
        refreshLayout = contentView.findViewById(R.id.swipeRefreshLayout);
        layoutManager = new LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setItemAnimator(null);
        retryButton = contentView.findViewById(R.id.buttonretry);
        currentUserId = PrefsHelper.getString(getActivity(), AppUtils.idKey);

        retryButton.setOnClickListener(v -> onRetryClick(v));

        // An empty count is treated as zero
        if (this.followCount.equals("")) {
            this.followCount = "0";
        }
        refreshLayout.setOnRefreshListener(() -> onRefresh());

        // Page 1 is requested only when the given count is non-zero; a count of "0" shows the
        // empty state with no network call.
        if (Integer.parseInt(followCount) != 0) {
            loadFollowList(1);
        } else {
            showEmpty(getString(R.string.msg_nothing_here));
        }

        // Registration happens in onCreateView, before the fragment is started, as the Activity
        // Result API requires.
        loginLauncher = registerForActivityResult(
                new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
                result -> onLoginResult(result)
        );

        return contentView;
    }

    // The values are also kept in the arguments, which the system hands back when it re-creates
    // the fragment.
    public static FollowFragment newInstance(String userId, String followCount) {
        FollowFragment followFragment = new FollowFragment();
        Bundle args = new Bundle();
        args.putString("userId", userId);
        args.putString("count", followCount);
        followFragment.setArguments(args);
        // Also sets the fields directly so that they hold values before onCreateView runs.
        followFragment.initArgs(userId, followCount);
        return (followFragment);
    }

    @Override
    public void onDestroy() {
        // Releases the launcher registered in onCreateView; onDestroy assumes onCreateView ran,
        // since the field is otherwise null.
        loginLauncher.unregister();
        super.onDestroy();
    }

    private void initArgs(String userId, String followCount) {
        this.userId = userId;
        this.followCount = followCount;
    }

    /**
     * The page parameter shadows the field. For page 1 the list is reset at once and the spinner
     * is shown; other pages keep their rows and rely on the loading flag that the scroll listener
     * set.
     */
    private void loadFollowList(int page) {
        // Resetting here, and clearing the list, is what lets handleFollowResponse treat an empty
        // followList as "this reply is page 1".
        if (page == 1) {
            this.page = 1;
            hasMore = true;
            followList.clear();
            if (adapter != null)
                adapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(true);
        }
        FollowListRequest followListRequest = new FollowListRequest();
        followListRequest.setUserId(userId);
        followListRequest.setType("FOLLOWING");
        // A limit of 10 is what the greater-than-9 tests in the scroll listener and getItemCount
        // compare against to decide that a full page arrived.
        followListRequest.setLimit(10);
        followListRequest.setPage(page);

        // The stored token goes along as a separate argument, and the request JSON is encrypted
        // before it is sent.
        DpAndVideoStatusApp.appService.getFollowList(
                PrefsHelper.getString(getContext(), AppUtils.tokenKey),
                AppUtils.encryptPayload(AppUtils.getGson().toJson(followListRequest))
        ).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, final Response<String> response) {

                // A non-2xx reply shows the HTTP reason text in the error layout. A 2xx reply is
                // parsed only while the fragment still has an activity.
                if (response.isSuccessful()) {
                    if (getActivity() != null)

                        getActivity().runOnUiThread(() -> parseResponse(response));
                } else
                    showError(response.message());
            }

            // A reply whose JSON the app reports as a failure shows the server's "message" as an
            // error. A malformed body only clears the loading flag, so the list and spinner are
            // left as they were.
            private void parseResponse(Response<String> response) {
                try {
                    JSONObject mainObj = new JSONObject(response.body().toString());
                    if (AppUtils.isSuccessResponse(mainObj)) {
                        handleFollowResponse(mainObj);
                    } else {
                        showError(mainObj.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loading = false;
                }
            }

            // Failures are ignored once the fragment has no activity; otherwise the generic
            // connection message is shown with the retry button.
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (getActivity() != null) {
                    call.cancel();
                    showError(getResources().getString(R.string.internetmesage));
                }
            }
        });
    }

    /**
     * Branches on whether the list is empty. An empty list means this is the reply to a page-1
     * load, because loadFollowList(1) cleared it; otherwise it is a later page to append.
     */
    private void handleFollowResponse(JSONObject body) {
        refreshLayout.setRefreshing(false);
        if (followList.size() == 0) {
            // On the first page the counter goes to 1 and then to 2 if rows arrived, so the next
            // scroll asks for page 2.
            page = 1;
            loading = false;
            errorLayout.setVisibility(View.GONE);
            try {
                JSONArray resultArray = new JSONArray(AppUtils.decryptWithKeyOne(body.getString("data")));
                if (resultArray.length() > 0) {
                    Type listType = new TypeToken<List<FollowModel>>() {
                    }.getType();
                    followList.addAll(AppUtils.getGson().fromJson(resultArray.toString(), listType));
                    page++;

                    showList();
                } else {
                    // An empty first page shows the server's "message" as the empty state, rather
                    // than a fixed string.
                    showEmpty(body.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONArray resultArray = new JSONArray(AppUtils.decryptWithKeyOne(body.getString("data")));
                // An empty later page is the end of the list: hasMore turns false, getItemCount
                // drops the footer, and the scroll listener stops asking.
                if (resultArray.length() == 0) {
                    hasMore = false;
                    loading = false;
                    scheduleRefresh();
                } else {
                    Type listType = new TypeToken<List<FollowModel>>() {
                    }.getType();
                    followList.addAll(AppUtils.getGson().fromJson(resultArray.toString(), listType));
                    // For example, 10 rows plus 10 more gives 20 rows and page 3; the loading flag
                    // is cleared only after the refresh is posted.
                    page++;
                    scheduleRefresh();
                    loading = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                loading = false;
            }
        }
    }

    /**
     * Sends the requested follow state for one user. The spinner stays visible until a reply or
     * failure hides it.
     */
    private void toggleFollow(String userId, boolean followState, final int position) {
        progressBar.setVisibility(View.VISIBLE);
        FollowRequest followRequest = new FollowRequest();
        followRequest.set_id(userId);
        followRequest.setFollowed(followState);
        DpAndVideoStatusApp.appService.followUser(
                PrefsHelper.getString(getActivity(), AppUtils.tokenKey),
                AppUtils.encryptPayload(AppUtils.getGson().toJson(followRequest))
        ).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, final Response<String> response) {
                if (response.isSuccessful()) {
                    if (getActivity() != null)
                        getActivity().runOnUiThread(() -> parseResponse(response, position));
                } else
                    progressBar.setVisibility(View.INVISIBLE);
            }

            // Hides the spinner and shows the server's message whether the server accepts or
            // refuses. A malformed body leaves the spinner visible.
            private void parseResponse(Response<String> response, int position) {
                try {
                    JSONObject mainObj = new JSONObject(response.body().toString());
                    if (AppUtils.isSuccessResponse(mainObj)) {
                        progressBar.setVisibility(View.INVISIBLE);
                        // The row takes the state the server returns, not the state that was
                        // requested. It is found by user id, since rows may have moved or been
                        // reloaded since the tap.
                        for (FollowModel model : followList)
                            if (model.get_id().equals(userId)) model.setFollowed(mainObj.getBoolean("isFollowed"));
                        scheduleRefresh();
                        AppUtils.showToast(requireActivity(), mainObj.getString("message"));
                    } else {
                        AppUtils.showToast(requireActivity(), mainObj.getString("message"));
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                call.cancel();
                if (getActivity() != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                    AppUtils.showToast(requireActivity(), getString(R.string.internetmesage));
                }
            }
        });
    }

    /**
     * Creates the adapter the first time there are rows, giving it the shared list; after that it
     * only posts a refresh.
     */
    private void showList() {
        progressBar.setVisibility(View.INVISIBLE);
        if (adapter != null) {
            scheduleRefresh();
        } else if (getActivity() != null) {
            if (followList != null && followList.size() > 0) {
                adapter = new FollowAdapter(followList);
                recyclerView.setAdapter(adapter);
            }
        }
    }

    /**
     * Hides the retry button, since an empty list is not a failure that a retry could change.
     */
    private void showEmpty(String message) {
        errorImage.setImageResource(R.drawable.ic_error_no_followers);
        refreshLayout.setRefreshing(false);
        retryButton.setVisibility(View.INVISIBLE);
        errorText.setText(message);
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Also clears loading, so the scroll listener can try the page again; the retry button's
     * visibility is left as it was.
     */
    private void showError(String message) {
        errorImage.setImageResource(R.drawable.ic_error_somthing_wrong);
        refreshLayout.setRefreshing(false);
        loading = false;
        errorText.setText(message);
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Posting puts the notification in a later main-thread message, outside any scroll or layout
     * pass the RecyclerView is running at the time.
     */
    private void scheduleRefresh() {
        recyclerView.post(() -> refreshAdapter());
    }

    @SuppressLint("NotifyDataSetChanged")
    private void refreshAdapter() {
        if (adapter != null && followList.size() > 0) {
            // Drops the spare holders in the pool before every bound row is rebound; nothing is
            // done while there is no adapter or the list is empty.
            recyclerView.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Copies only the id, name and picture URL into a new UserModel, which goes to ProfileActivity
     * as the "userModel" extra.
     */
    private void openProfile(FollowModel followModel) {
        UserModel userModel = new UserModel();
        userModel.set_id(followModel.get_id());
        userModel.setName(followModel.getName());
        userModel.setProfileUrl(followModel.getProfileUrl());
        Intent profileIntent = new Intent(requireActivity(), ProfileActivity.class);
        profileIntent.putExtra("userModel", userModel);
        startActivity(profileIntent);
    }

    /**
     * Shows followList rows, plus one footer row holding a progress bar while more pages may still
     * arrive.
     */
    private class FollowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<FollowModel> followList;
        private final int typeItem = 0;
        private final int typeLoading = 1;

        private FollowAdapter(List<FollowModel> followList) {
            this.followList = followList;
        }

        /**
         * The footer sits one place past the last row, and exists only when getItemCount adds it.
         */
        private boolean isLoadingPosition(int position) {
            return position == followList.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (isLoadingPosition(position)) {
                return typeLoading;
            } else {
                return typeItem;
            }
        }

        /**
         * With 20 rows and hasMore true the count is 21 and position 20 is the footer. With 7
         * rows, or once hasMore is false, the count is just the row count.
         */
        @Override
        public int getItemCount() {
            // One extra row for the loading footer while more pages may follow
            return ((followList.size() > 9 && hasMore) ? followList.size() + 1 : followList.size());
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof FollowViewHolder) {
                final FollowViewHolder followHolder = (FollowViewHolder) holder;
                // Rebinding after each notifyDataSetChanged also replaces the click listeners
                // below, so they capture the current model.
                final FollowModel followModel = followList.get(position);
                followHolder.avatar.setImageURI(followModel.getProfileUrl());
                followHolder.nameText.setText(followModel.getName());
                // No follow button is shown on the viewer's own row.
                if (currentUserId.equals(followModel.get_id())) {
                    followHolder.followButton.setVisibility(View.INVISIBLE);
                } else {
                    if (followModel.isFollowed()) {
                        followHolder.followButton.setVisibility(View.VISIBLE);
                        followHolder.followButton.setText(R.string.unfollow);
                        followHolder.followButton.setBackground(androidx.core.content.ContextCompat.getDrawable(getActivity(), R.drawable.unfollow_list_background));
                        followHolder.followButton.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.color_707070));
                    } else {
                        followHolder.followButton.setVisibility(View.VISIBLE);
                        followHolder.followButton.setText(R.string.follow);
                        followHolder.followButton.setBackground(androidx.core.content.ContextCompat.getDrawable(getActivity(), R.drawable.follow_background));
                        followHolder.followButton.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.colorAccent));
                    }
                }
                // A logged-in viewer toggles at once. Otherwise the tap is stored in the pending
                // fields and login is launched, and onLoginResult finishes the tap.
                followHolder.followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isLoggedIn(getActivity())) {
                            toggleFollow(followModel.get_id(), !followModel.isFollowed(), followHolder.getLayoutPosition());
                        } else {
                            // Stores the current state rather than the wanted one; onLoginResult
                            // negates it.
                            pendingUserId = followModel.get_id();
                            pendingFollowed = followModel.isFollowed();
                            pendingPosition = followHolder.getLayoutPosition();
                            Intent loginIntent = new Intent(getActivity(), LoginFragment.class);
                            loginLauncher.launch(loginIntent);
                        }
                    }
                });
                followHolder.avatar.setOnClickListener(v -> onAvatarClick(holder, v));
                followHolder.nameText.setOnClickListener(v -> onNameClick(holder, v));
            } else if (holder instanceof LoadingViewHolder) {
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
                loadingViewHolder.progressBar.setIndeterminate(true);
                loadingViewHolder.progressBar.setVisibility(View.VISIBLE);
            }
        }

        private void onAvatarClick(@NonNull RecyclerView.ViewHolder holder, View v) {
            // The position is read at click time; a negative value means the holder has no adapter
            // position just now, so the viewer is asked to swipe to refresh.
            if (holder.getBindingAdapterPosition() >= 0 && followList.size() >= holder.getBindingAdapterPosition()) {
                openProfile(followList.get(holder.getBindingAdapterPosition()));
            } else {
                AppUtils.showToast(requireActivity(), getString(R.string.refreshtoswipe));
            }
        }

        private void onNameClick(@NonNull RecyclerView.ViewHolder holder, View v) {
            if (holder.getBindingAdapterPosition() >= 0 && followList.size() >= holder.getBindingAdapterPosition()) {
                openProfile(followList.get(holder.getBindingAdapterPosition()));
            } else {
                AppUtils.showToast(requireActivity(), getString(R.string.refreshtoswipe));
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Any view type other than typeItem gets the loading footer layout.
            if (viewType == typeItem) {
                View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.follow_list_item, parent, false);
                return (new FollowViewHolder(listItem));
            } else {
                View loadingItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.loadingprogress, parent, false);
                return (new LoadingViewHolder(loadingItem));
            }
        }

        private class FollowViewHolder extends RecyclerView.ViewHolder {
            private final SimpleDraweeView avatar;
            private final TextView nameText;
            private final TextView followButton;

            private FollowViewHolder(@NonNull View itemView) {
                super(itemView);
                avatar = itemView.findViewById(R.id.img_profile);
                nameText = itemView.findViewById(R.id.txt_user_name);
                followButton = itemView.findViewById(R.id.txt_follow_unfollow);
            }
        }

        private class LoadingViewHolder extends RecyclerView.ViewHolder {
            private final ProgressBar progressBar;

            LoadingViewHolder(@NonNull View itemView) {
                super(itemView);
                progressBar = itemView.findViewById(R.id.progbar);
            }
        }
    }
}
