package app.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dp.status.video.AppUtils;
import com.dp.status.video.DpAndVideoStatusApp;
import com.dp.status.video.MainActivity;
import com.dp.status.video.model.NotificationModel;
import com.dp.status.video.model.UserModel;
import com.dp.status.video.profile.ProfileActivity;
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

public class NotificationFragment  extends androidx.fragment.app.f_2 {
    public static NotificationFragment newInstance() {
        return new NotificationFragment();
    }

    private ConstraintLayout errorLayout;
    private TextView messageText,retryButton;
    private ProgressBar progressBar;
    private  RecyclerView recyclerView;
    private final List<NotificationModel> notifications =new ArrayList<>();
    private NotificationAdapter adapter;
    private LinearLayoutManager layoutManager;
    private  int page = 1;
    private boolean loading = false;
    private boolean hasMore=true;

    // Loads the next page once the last item is reached
    private  RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int totalItemCount = layoutManager.getItemCount();
            // The >9 threshold matches getItemCount, so a first page of 9 or fewer rows never
            // requests more. Setting loading before the call keeps later scroll events from
            // sending duplicate requests, and handleResponse's append branch or an unreadable
            // reply clears it.
            if (!loading   && hasMore && layoutManager.findLastVisibleItemPosition() == totalItemCount-1 && totalItemCount>9) {
                loading = true;
                loadNotifications(page);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.block_list_fragment, viewGroup, false);
        recyclerView = view.findViewById(R.id.list_recyclerview);
        errorLayout = view.findViewById(R.id.constraint_error);
        messageText = view.findViewById(R.id.txtfragment);
        progressBar = view.findViewById(R.id.progressBar);
        TextView txtTitle=view.findViewById(R.id.txt_title);
        txtTitle.setText(R.string.notifications);
        layoutManager = new LinearLayoutManager(J1(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);
        retryButton=view.findViewById(R.id.buttonretry);
        retryButton.setOnClickListener(this::onRetryClick);
        view.findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only acts while attached, and the cast assumes the host is MainActivity.
                if((getActivity()!=null)) {
                    ((MainActivity) getActivity()).backPressedDispatcher.onBackPressed();
                }
            }
        });
       loadNotifications(1);
        return view;
    }
    private void loadNotifications(int pageNumber) {
        // A page-1 load starts over. It restores hasMore, empties the shared list and notifies the
        // adapter at once, so the adapter never binds rows that are gone.
        if(pageNumber==1) {
            hasMore=true;
            notifications.clear();
            if((adapter!=null)){
                adapter.notifyDataSetChanged();
            }
            progressBar.setVisibility(View.VISIBLE);
        }
        Call<String> notificationsCall= DpAndVideoStatusApp.appService.getNotifications(PrefsHelper.getString(I(), AppUtils.tokenKey), pageNumber);
        notificationsCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(response.isSuccessful()){
                    if((getActivity()!=null)){
                        // Parsing and view updates go through runOnUiThread, and only while the
                        // fragment still has an activity. A response that arrives after it
                        // detaches is dropped.
                        getActivity().runOnUiThread(() -> {
                            try {
                                JSONObject jsonObject=new JSONObject(response.body().toString());
                                if(AppUtils.isSuccessResponse(jsonObject)) {
                                    handleResponse(jsonObject);
                                } else {
                                    showError(jsonObject.getString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                loading = false;
                            }
                        });
                    }

                }
                else {
                    showError(response.message());
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if(((getActivity()!=null))) {
                    call.cancel();
                    showError(c0().getString(R.string.internetmesage));
                }
            }
        });
    }

    /**
     * Unlike showError, this hides the retry button, because an empty result would come back the
     * same on retry.
     */
    private void showEmpty(String message){
        progressBar.setVisibility(View.INVISIBLE);
        retryButton.setVisibility(View.INVISIBLE);
        messageText.setText(message);
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves the retry button's visibility as it was, so network and server failures stay
     * retryable.
     */
    private void showError(String message){
        progressBar.setVisibility(View.INVISIBLE);
        messageText.setText(message);
        errorLayout.setVisibility(View.VISIBLE);
    }
    private void showList(){
        progressBar.setVisibility(View.INVISIBLE);
        if(adapter!=null){
            postRefresh();
        }
        else{
            if((getActivity()!=null)){
                if(notifications!=null && notifications.size()>0) {
                    // The adapter is created only once there is at least one row. Until then the
                    // RecyclerView has no adapter and later refreshes do nothing.
                    adapter = new NotificationAdapter(notifications);
                    recyclerView.setAdapter(adapter);
                }
            }
        }
    }
    /**
     * Retries with the current page value. When that value is 1, loadNotifications clears the list
     * first.
     */
    private void onRetryClick(View view){
        errorLayout.setVisibility(View.GONE);
        loadNotifications(page);
    }

    private void handleResponse(JSONObject response){
        progressBar.setVisibility(View.INVISIBLE);
       // An empty list marks the first load, whatever value page holds. page is reset to 1 and
       // becomes 2 once a non-empty batch is added.
       if(notifications.size()==0){
           page=1;
           errorLayout.setVisibility(View.GONE);
           try {
               // The data field is passed through AppUtils.decryptWithKeyOne and must then parse
               // as a JSON array. A JSONException is only printed and leaves the views unchanged.
               JSONArray jsonArray=new JSONArray(AppUtils.decryptWithKeyOne(response.getString("data")));
               if(jsonArray.length()>0) {
                   Type listType = new TypeToken<List<NotificationModel>>() {
                   }.getType();
                   notifications.addAll(AppUtils.getGson().fromJson(jsonArray.toString(), listType));
                   showList();
                   page=page+1;
               }
               else{
                   showEmpty(response.getString("message"));
               }
           } catch (JSONException e) {
               e.printStackTrace();
           }
       }
       else{
           try {
               JSONArray jsonArray=new JSONArray(AppUtils.decryptWithKeyOne(response.getString("data")));
               // An empty follow-up page ends paging. hasMore=false removes the footer row in
               // getItemCount and stops the scroll listener from firing again.
               if(jsonArray.length()==0){
                   hasMore=false;
                   loading = false;
                   postRefresh();
               }
               else{
                   Type listType = new TypeToken<List<NotificationModel>>() {
                   }.getType();
                   notifications.addAll(AppUtils.getGson().fromJson(jsonArray.toString(), listType));
                   // page advances only when rows were actually appended. For example, after the
                   // first batch and two more, page is 4.
                   page=page+1;
                   postRefresh();
                   loading = false;
               }
           } catch (JSONException e) {
               e.printStackTrace();
               loading = false;
           }
       }
    }

    private class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int loadingViewType = 1;
        private final int itemViewType = 0;
        /**
         * This is the fragment's own list instance, not a copy. Adds and clears done by the
         * fragment appear here after notifyDataSetChanged.
         */
        private final List<NotificationModel> notifications;

        private NotificationAdapter(List<NotificationModel> notifications) {
            this.notifications = notifications;
        }
        @Override
        public int getItemViewType(int position) {
            return isLoadingPosition(position) ? loadingViewType : itemViewType;
        }
        /**
         * The footer sits one past the last item. With 12 notifications and more to come, rows
         * 0–11 are items and row 12 is the spinner.
         */
        private boolean isLoadingPosition(int position) {
            return position == notifications.size();
        }
        // One extra footer row for the loading indicator while more pages may follow
        @Override
        public int getItemCount() {
            return (notifications.size()>9 && hasMore) ? notifications.size() + 1 : notifications.size();
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof FollowViewHolder) {
                final FollowViewHolder followViewHolder = (FollowViewHolder) holder;
                final NotificationModel notificationModel=notifications.get(position);
                followViewHolder.avatar.setImageURI(notificationModel.getFollowingUserId().getProfileUrl());
                // The flags overload of Html.fromHtml exists only from API 24, so older devices
                // use the single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    followViewHolder.nameText.setText(Html.fromHtml("<b>" +notificationModel.getFollowingUserId().getName() +"</b> started following you",Html.FROM_HTML_MODE_COMPACT));
                } else {
                    followViewHolder.nameText.setText(Html.fromHtml("<b>" +notificationModel.getFollowingUserId().getName() +"</b> started following you"));
                }
                if(notificationModel.isFollowed()){
                    followViewHolder.followButton.setText(R.string.unfollow);
                    followViewHolder.followButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.unfollow_list_background));
                    followViewHolder.followButton.setTextColor(ContextCompat.getColor(getActivity(),R.color.color_707070));
                }
                else{
                    followViewHolder.followButton.setText(R.string.follow);
                    followViewHolder.followButton.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.follow_background));
                    followViewHolder.followButton.setTextColor(ContextCompat.getColor(getActivity(),R.color.colorAccent));
                }
                followViewHolder.followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the opposite of the current flag. The row is taken from
                        // getLayoutPosition at click time, not the position captured when it was
                        // bound.
                        toggleFollow(notificationModel.getFollowingUserId().get_id(),!notificationModel.isFollowed(),followViewHolder.getLayoutPosition());
                    }
                });
                followViewHolder.avatar.setOnClickListener(view -> openProfile(holder,view));
            }
            else if(holder instanceof   ProgressViewHolder){
                ProgressViewHolder progressViewHolder=(ProgressViewHolder) holder;
                progressViewHolder.progressBar.setIndeterminate(true);
                progressViewHolder.progressBar.setVisibility(View.VISIBLE);
            }
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Only itemViewType inflates a notification row. Every other type gets the progress
            // footer.
            if (viewType == itemViewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.follow_list_item, parent, false);
                return new FollowViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loadingprogress, parent, false);
                return new ProgressViewHolder(view);
            }
        }
        private class FollowViewHolder extends RecyclerView.ViewHolder {
            private final SimpleDraweeView avatar;
            private final TextView nameText,followButton;
            private FollowViewHolder(View itemView) {
                super(itemView);
                avatar=itemView.findViewById(R.id.img_profile);
                nameText=itemView.findViewById(R.id.txt_user_name);
                followButton=itemView.findViewById(R.id.txt_follow_unfollow);
            }
        }
        private class ProgressViewHolder extends RecyclerView.ViewHolder {
            private ProgressBar progressBar;
            ProgressViewHolder(View view) {
                super(view);
                progressBar = view.findViewById(R.id.progbar);
            }
        }
        private void openProfile(RecyclerView.ViewHolder holder,View view){
            // A negative adapter position means the row is no longer bound, for example during a
            // change. In that case the user gets a toast instead of a profile.
            if((holder.getBindingAdapterPosition()>=0) && (notifications.size()>=holder.getBindingAdapterPosition())) {
                UserModel userModel=new UserModel();
                userModel.set_id(notifications.get(holder.getBindingAdapterPosition()).getFollowingUserId().get_id());
                userModel.setName(notifications.get(holder.getBindingAdapterPosition()).getFollowingUserId().getName());
                userModel.setProfileUrl(notifications.get(holder.getBindingAdapterPosition()).getFollowingUserId().getProfileUrl());
                Intent intent = new Intent(J1(), ProfileActivity.class);
                intent.putExtra("userModel", userModel);
                startActivity(intent);
            }
            else{
                AppUtils.showToast(J1(),j0(R.string.refreshtoswipe));
            }
        }
    }
    private  void toggleFollow(String userId,boolean followed,int position) {
        progressBar.setVisibility(View.VISIBLE);
        FollowRequest followRequest=new FollowRequest();
        followRequest.set_id(userId);
        followRequest.setFollowed(followed);
        // The request is serialised with Gson and passed through AppUtils.encryptPayload before it
        // is sent along with the stored token.
        String data = AppUtils.encryptPayload(AppUtils.getGson().toJson(followRequest));
        Call<String> followCall= DpAndVideoStatusApp.appService.followUser(PrefsHelper.getString(getActivity(),AppUtils.tokenKey), data);
        followCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(response.isSuccessful()){
                    if((getActivity()!=null)){
                        getActivity().runOnUiThread(() -> {
                            try {
                                JSONObject jsonObject=new JSONObject(response.body().toString());
                                if(AppUtils.isSuccessResponse(jsonObject)) {
                                    progressBar.setVisibility(View.INVISIBLE);
                                    // Stores the isFollowed value the server returns rather than
                                    // the value that was requested, so the button shows the
                                    // server's state.
                                    notifications.get(position).setFollowed(jsonObject.getBoolean("isFollowed"));
                                    postRefresh();
                                    AppUtils.showToast(J1(),jsonObject.getString("message"));
                                } else {
                                    progressBar.setVisibility(View.INVISIBLE);
                                    AppUtils.showToast(J1(),jsonObject.getString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        });
                    }
                }
                else {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                call.cancel();
                if((getActivity()!=null)) {
                    progressBar.setVisibility(View.INVISIBLE);
                    AppUtils.showToast(J1(),c0().getString(R.string.internetmesage));
                }
            }
        });
    }
    private void postRefresh(){
        // Posting defers the notify until the current layout or scroll pass ends. RecyclerView
        // rejects data-change notifications made during those passes, and this is reached from
        // onScrolled paths.
        recyclerView.post(this::refreshAdapter);
    }
    private void refreshAdapter(){
        if((adapter!=null) && notifications.size()>0) {
            recyclerView.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
        }
        else{
            if(adapter!=null) {
                recyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
        }

    }
}
