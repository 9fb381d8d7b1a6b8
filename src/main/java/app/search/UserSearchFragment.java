/*
 * Lists the users found by a search in a vertical list, and opens a user's profile when their
 * avatar or name is tapped. newInstance passes the list in, and setUsers keeps it both in a field
 * and, serialised, in the arguments. onViewCreated restores the list from the arguments when the
 * field is null and then calls showUsers. showUsers either shows an empty-state panel or installs
 * the adapter. Nothing in this fragment loads data itself.
 */
package app.search;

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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dp.status.video.AppUtils;
import com.dp.status.video.model.UserModel;
import com.dp.status.video.profile.ProfileActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sky.editor.dpvideo.R;

import ads.InterstitialAdLoader;
import aderror.AdError;

import java.util.ArrayList;
import java.util.List;

public class UserSearchFragment extends Fragment {
    private RecyclerView resultsRecycler;
    /**
     * May be null or empty; showUsers shows the same empty-state panel for both.
     */
    private ArrayList<UserModel> users;
    private TextView emptyText;
    private ProgressBar progressBar;
    private TextView retryButton;
    private ImageView errorImage;
    private ConstraintLayout errorLayout;

    public static UserSearchFragment newInstance(ArrayList<UserModel> users) {
        UserSearchFragment fragment = new UserSearchFragment();
        fragment.setUsers(users);
        return fragment;
    }

    /**
     * The list is also stored in the arguments so a recreated fragment can rebuild it. Its
     * elements are written when the fragment's state is saved, so they have to be serialisable at
     * that point.
     */
    private void setUsers(ArrayList<UserModel> users) {
        this.users = users;
        Bundle args = new Bundle();
        args.putSerializable("users", users);
        setArguments(args);
    }

    private void showUsers() {
        progressBar.setVisibility(View.GONE);
        // The empty panel also appears when the fragment has no activity. The retry button is made
        // INVISIBLE rather than GONE, so it keeps its space in the layout.
        if (getActivity() == null || users == null || users.size() <= 0) {
            errorImage.setImageResource(R.drawable.ic_error_search_empty_message);
            errorLayout.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.INVISIBLE);
            emptyText.setText(getResources().getString(R.string.no_results_found_try_another_keyword));
            return;
        }

        UserResultsAdapter adapter = new UserResultsAdapter(users);
        resultsRecycler.setAdapter(adapter);
    }

    /**
     * Binds each UserModel to a row that shows an avatar and a name; the list is used as given and
     * never changed here.
     */
    private class UserResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<UserModel> users;

        private UserResultsAdapter(List<UserModel> users) {
            this.users = users;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View userItem = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.user_list_item, parent, false);
            return new UserViewHolder(userItem);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // onCreateViewHolder only ever returns a UserViewHolder, so this check passes for
            // every row.
            if (holder instanceof UserViewHolder) {
                UserViewHolder userViewHolder = (UserViewHolder) holder;
                UserModel userModel = users.get(position);
                userViewHolder.profileImage.setImageURI(userModel.getProfileUrl());
                userViewHolder.nameText.setText(userModel.getName());

                // Listeners are set again on each bind because holders are recycled; each listener
                // captures the model for the current position.
                userViewHolder.profileImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openProfile(userModel);
                    }
                });

                userViewHolder.nameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openProfile(userModel);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return users.size();
        }

        private class UserViewHolder extends RecyclerView.ViewHolder {
            private final TextView nameText;
            private final SimpleDraweeView profileImage;

            private UserViewHolder(View itemView) {
                super(itemView);
                profileImage = itemView.findViewById(R.id.img_profile);
                nameText = itemView.findViewById(R.id.txt_user_name);
            }
        }
    }

    /**
     * Shows an interstitial ad through InterstitialAdLoader before opening the profile. Only
     * onAdClosed starts ProfileActivity; the other three callbacks only show or dismiss the
     * progress dialog.
     */
    private void openProfile(UserModel userModel) {
        InterstitialAdLoader.getInstance().showAd(getActivity(), new InterstitialAdLoader.InterstitialAdListener() {
            @Override
            public void onAdLoading() {
                AppUtils.dismissProgressDialog();
            }

            @Override
            public void onAdShown() {
                AppUtils.showProgressDialog(getActivity(), 0);
            }

            @Override
            public void onAdFailed(AdError errorMessage) {
                AppUtils.dismissProgressDialog();
            }

            @Override
            public void onAdClosed() {
                AppUtils.dismissProgressDialog();
                // The model goes to ProfileActivity as an extra under the key "userModel".
                // requireActivity() throws if the fragment has left its activity by the time the
                // ad closes.
                Intent intent = new Intent(requireActivity(), ProfileActivity.class);
                intent.putExtra("userModel",userModel);
                startActivity(intent);
            }
        }, true, false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.searchfragmentview, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        resultsRecycler = view.findViewById(R.id.search_recyclerview);
        progressBar = view.findViewById(R.id.progressBar);
        emptyText = view.findViewById(R.id.txtfragment);
        retryButton = view.findViewById(R.id.buttonretry);
        errorLayout = view.findViewById(R.id.constraint_error);
        errorImage = view.findViewById(R.id.error_image);
        progressBar = view.findViewById(R.id.progressBar);

        // The list scrolls vertically and is not reversed.
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false);
        resultsRecycler.setLayoutManager(layoutManager);
        // The data is already present when the view is built (after recreation, in the
        // arguments), so the list is filled right away.
        if (users == null) users = (ArrayList<UserModel>) requireArguments().getSerializable("users");
        // The list is already known when the view is built, so no progress step is needed;
        // showUsers hides the progress bar straight away.
        showUsers();
    }
}
