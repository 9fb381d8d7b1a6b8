/*
 * Lists blocked users and lets each be unblocked. loadBlocked drives every fetch: it resets the
 * error view and sends the encrypted follow-list request. It then decodes the decrypted data array
 * into the users list and calls itself for the next page. unblock sends the block call and, on
 * success, reloads from page 1. showMessage is the single exit for errors and the empty state, and
 * every reply handler returns early once the fragment has lost its activity.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dp.status.video.AppUtils;
import com.dp.status.video.DpAndVideoStatusApp;
import com.dp.status.video.MainActivity;
import com.dp.status.video.model.FollowModel;
import com.dp.status.video.requestmodel.FollowListRequest;
import com.dp.status.video.requestmodel.VideoStatusModel;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.sky.editor.dpvideo.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prefs.PrefsHelper;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The users the signed-in user has blocked (Settings, block list). The list comes from the follow
 * list call with type BLOCKED, page by page until a page comes back short; each row's button
 * unblocks its user through blockUser with UNBLOCKED, and the list is loaded again.
 */
public class BlockListFragment extends Fragment {
    /**
     * Page size. A page of exactly LIMIT rows is taken to mean more may follow.
     */
    private static final int LIMIT = 20;
    private ConstraintLayout errorLayout;
    private TextView messageText, retryButton;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    /**
     * Backing list for BlockedAdapter. A successful page 1 replaces it, and later pages append to
     * it.
     */
    private final List<FollowModel> users = new ArrayList<>();

    public static BlockListFragment newInstance() {
        return new BlockListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.block_list_fragment, viewGroup, false);
        recyclerView = view.findViewById(R.id.list_recyclerview);
        errorLayout = view.findViewById(R.id.constraint_error);
        messageText = view.findViewById(R.id.txtfragment);
        progressBar = view.findViewById(R.id.progressBar);
        retryButton = view.findViewById(R.id.buttonretry);
        ((TextView) view.findViewById(R.id.txt_title)).setText(R.string.block_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(new BlockedAdapter());
        // Retry always restarts from page 1.
        retryButton.setOnClickListener(v -> loadBlocked(1));
        view.findViewById(R.id.img_back).setOnClickListener(v -> {
            // Back goes through MainActivity's back callback. In any other host activity the
            // button does nothing.
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).backPressCallback.handleOnBackPressed();
            }
        });
        loadBlocked(1);
        return view;
    }

    private void loadBlocked(int page) {
        errorLayout.setVisibility(View.GONE);
        // Retry is shown again here because the empty-list case hides it.
        retryButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        FollowListRequest request = new FollowListRequest();
        request.setType("BLOCKED");
        request.setPage(page);
        request.setLimit(LIMIT);
        // The stored token string is sent as it is, and the request JSON is encrypted into the
        // data field.
        DpAndVideoStatusApp.appService.getFollowList(PrefsHelper.getString(getContext(), AppUtils.tokenKey), AppUtils.encryptPayload(AppUtils.getGson().toJson(request))).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A reply that arrives after the fragment is detached is dropped, so views and
                // resources are not touched then.
                if (getActivity() == null) return;
                if (!response.isSuccessful()) {
                    // HTTP errors show the status message and stop paging; rows already loaded
                    // stay in the list.
                    showMessage(response.message());
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    if (!AppUtils.isSuccessResponse(jsonObject)) {
                        showMessage(jsonObject.getString("message"));
                        return;
                    }
                    JSONArray jsonArray = new JSONArray(AppUtils.decryptWithKeyOne(jsonObject.getString("data")));
                    // The list is cleared only after a good page-1 reply, so the old rows stay
                    // visible while the list reloads.
                    if (page == 1) users.clear();
                    users.addAll(AppUtils.getGson().fromJson(jsonArray.toString(), new TypeToken<List<FollowModel>>() {
                    }.getType()));
                    // The whole list is refreshed after every page.
                    recyclerView.getAdapter().notifyDataSetChanged();
                    progressBar.setVisibility(View.INVISIBLE);
                    // With LIMIT 20, a 20-row page fetches page 2 and a 7-row page ends the chain.
                    // A last page of exactly 20 rows costs one more request that comes back short.
                    if (jsonArray.length() == LIMIT) {
                        loadBlocked(page + 1);
                    } else if (users.isEmpty()) {
                        retryButton.setVisibility(View.INVISIBLE);
                        showMessage(jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network failures show a fixed string, not the exception text.
                if (getActivity() != null) showMessage(getString(R.string.internetmesage));
            }
        });
    }

    private void unblock(FollowModel user) {
        progressBar.setVisibility(View.VISIBLE);
        VideoStatusModel request = new VideoStatusModel();
        // Only the user's id and the type UNBLOCKED are sent.
        request.set_id(user.get_id());
        request.setType("UNBLOCKED");
        DpAndVideoStatusApp.appService.blockUser(PrefsHelper.getString(getContext(), AppUtils.tokenKey), AppUtils.encryptPayload(AppUtils.getGson().toJson(request))).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (getActivity() == null) return;
                progressBar.setVisibility(View.INVISIBLE);
                try {
                    // A non-2xx reply is parsed as an empty object, so the toast falls back to the
                    // HTTP status message.
                    JSONObject jsonObject = new JSONObject(response.isSuccessful() ? response.body() : "{}");
                    AppUtils.showToast(requireContext(), jsonObject.optString("message", response.message()));
                    if (AppUtils.isSuccessResponse(jsonObject)) {
                        // Reloading from page 1 replaces the list, so it matches the server's
                        // current block list.
                        loadBlocked(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (getActivity() != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                    AppUtils.showToast(requireContext(), getString(R.string.internetmesage));
                }
            }
        });
    }

    private void showMessage(String message) {
        // Used for every error and for the empty state. It leaves any rows already in the adapter
        // as they are.
        progressBar.setVisibility(View.INVISIBLE);
        messageText.setText(message);
        errorLayout.setVisibility(View.VISIBLE);
    }

    private class BlockedAdapter extends RecyclerView.Adapter<BlockedAdapter.Holder> {
        @Override
        public int getItemCount() {
            return users.size();
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.follow_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            FollowModel user = users.get(position);
            // The click listener is reset on every bind, so a recycled row unblocks the user it
            // shows now.
            holder.avatar.setImageURI(user.getProfileUrl());
            holder.nameText.setText(user.getName());
            // The follow-list row layout is reused, with its button relabelled to Unblock.
            holder.unblockButton.setText(R.string.unblock);
            holder.unblockButton.setOnClickListener(v -> unblock(user));
        }

        private class Holder extends RecyclerView.ViewHolder {
            private final SimpleDraweeView avatar;
            private final TextView nameText, unblockButton;

            private Holder(View itemView) {
                super(itemView);
                avatar = itemView.findViewById(R.id.img_profile);
                nameText = itemView.findViewById(R.id.txt_user_name);
                unblockButton = itemView.findViewById(R.id.txt_follow_unfollow);
            }
        }
    }
}
