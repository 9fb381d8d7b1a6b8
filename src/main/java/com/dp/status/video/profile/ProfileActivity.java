/*
 * Shows another user's profile, read from a serialized UserModel in the launching intent, and
 * fills counts, bio, gender, follow state and block state from an encrypted profile response.
 * Follow, block and report actions each send an encrypted JSON body and update the views from the
 * server's reply. A successful follow reloads the whole profile so the counts refresh. A two-page
 * ViewPager2 shows the user's videos and templates, and the following and followers lists are
 * stacked as fragments in fl_profile. Back pops that stack first; otherwise it goes through an
 * interstitial ad before finishing.
 */
package com.dp.status.video.profile;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.dp.status.video.AppUtils;
import com.dp.status.video.DpAndVideoStatusApp;
import com.dp.status.video.login.LoginFragment;
import com.dp.status.video.model.UserModel;
import com.dp.status.video.requestmodel.FollowRequest;
import com.dp.status.video.requestmodel.ReportVideo;
import com.dp.status.video.requestmodel.VideoStatusModel;
import com.dp.status.video.requestmodel.VideoView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.sky.editor.dpvideo.R;

import aderror.AdError;
import ads.BannerAdLoader;
import ads.InterstitialAdLoader;
import app.follow.FollowTabsFragment2;
import app.follow.UserVideoListFragment;
import app.follow.UserVideosFragment;
import prefs.PrefsHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView followingText;
    private TextView followersText;
    private TextView followButton;
    private TextView genderText;
    private TextView bioText;
    /**
     * The profile owner, taken from the "userModel" intent extra; every request, pager page and
     * follow list is keyed by its id.
     */
    private UserModel user;
    /**
     * Local copy of the block state; blockUser reads it to choose which request type to send, and
     * only setBlockedState writes it, using the server's answer.
     */
    private boolean blocked = false;
    /**
     * Registered in onCreate and unregistered in onDestroy; a RESULT_OK from login replays the
     * follow tap.
     */
    private ActivityResultLauncher<Intent> loginLauncher;
    private ProgressBar progressBar;
    private TextView toolbarName;
    /**
     * Null until onCreateOptionsMenu runs. A block state that arrives before that is stored only
     * in the blocked field, because setBlockedState skips the title update.
     */
    private Menu optionsMenu;
    private FrameLayout adContainer;
    /**
     * Handles both system back and the toolbar home item, so both take the same pop-or-ad path.
     */
    public OnBackPressedCallback backCallback;


    /**
     * Sends the opposite of the current state: if blocked is true the type is "UNBLOCKED",
     * otherwise "BLOCKED". The local flag is not flipped here; it changes only when the reply is
     * applied.
     */
    private void blockUser(String userId) {
        VideoStatusModel videoStatusModel = new VideoStatusModel();
        videoStatusModel.set_id(userId);
        if (blocked) {
            videoStatusModel.setType("UNBLOCKED");
        } else {
            videoStatusModel.setType("BLOCKED");
        }
        // Request bodies are serialized to JSON and passed through AppUtils.encryptPayload, and the stored user
        // token goes as a separate argument.
        DpAndVideoStatusApp.appService.blockUser(PrefsHelper.getString(getApplicationContext(), AppUtils.tokenKey), AppUtils.encryptPayload(AppUtils.getGson().toJson(videoStatusModel)))
                .enqueue(new Callback<>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (response.isSuccessful()) {
                            // The reply is ignored once the activity is finishing, so no toast or
                            // menu update touches a closing screen.
                            if (!isFinishing()) {
                                runOnUiThread(() -> {
                                    try {
                                        // A JSONException from a malformed body or a missing key
                                        // is only printed, and the block state and menu title stay
                                        // as they were.
                                        JSONObject jsonObject = new JSONObject(response.body().toString());
                                        if (AppUtils.isSuccessResponse(jsonObject)) {
                                            // The "data" field holds a string that must go through
                                            // decryptWithKeyOne before it parses as JSON.
                                            JSONObject data = new JSONObject(AppUtils.decryptWithKeyOne(jsonObject.getString("data")));
                                            // Uses the server's isBlocked rather than inverting
                                            // the flag, so a rejected toggle cannot leave the
                                            // local state out of step.
                                            setBlockedState(data.getBoolean("isBlocked"));
                                            AppUtils.showToast(ProfileActivity.this, jsonObject.getString("message"));
                                        } else {
                                            AppUtils.showToast(ProfileActivity.this, jsonObject.getString("message"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();

                                    }
                                });
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // On a network failure the user gets no message and the block state stays
                        // unchanged.
                        call.cancel();

                    }
                });
    }

    /**
     * Keeps the menu title as the action the user can take next: a blocked user shows "unblock",
     * any other shows "block".
     */
    private void setBlockedState(boolean isBlocked) {
        blocked = isBlocked;

        if (optionsMenu != null) {
            MenuItem item = optionsMenu.findItem(R.id.action_block);
            if (isBlocked) {
                item.setTitle(R.string.unblock);
            } else {
                item.setTitle(R.string.block);
            }
        }
    }

    /**
     * Shows the spinner before the request. bindProfile hides it on a success reply, and onFailure
     * hides it when the call fails.
     */
    private void loadProfile(String userId) {
        progressBar.setVisibility(View.VISIBLE);
        VideoView videoView = new VideoView();
        videoView.set_id(userId);
        DpAndVideoStatusApp.appService.getUserProfile(PrefsHelper.getString(getApplicationContext(), AppUtils.tokenKey), AppUtils.encryptPayload(AppUtils.getGson().toJson(videoView)))
                .enqueue(new Callback<>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (response.isSuccessful()) {

                            runOnUiThread(() -> {
                                try {
                                    JSONObject jsonObject = new JSONObject(response.body().toString());
                                    if (AppUtils.isSuccessResponse(jsonObject)) {
                                        // Every view binding is in bindProfile, so the follow flow
                                        // can reuse this method to refresh the counts.
                                        bindProfile(jsonObject);
                                    } else {
                                        AppUtils.showToast(ProfileActivity.this, jsonObject.getString("message"));
                                    }


                                } catch (JSONException e) {
                                    e.printStackTrace();

                                }

                            });
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // Skipped while finishing, so the spinner is not touched on a closing
                        // activity.
                        if (!isFinishing()) {
                            call.cancel();
                            progressBar.setVisibility(View.GONE);

                        }
                    }
                });
    }

    /**
     * The mediator calls this once per tab. titles has two entries, matching getItemCount, so
     * position 0 becomes "Videos" and 1 becomes "Templates".
     */
    private static void setTabTitle(ArrayList<String> titles, TabLayout.Tab tab, int position) {
        tab.setText(titles.get(position));
    }

    /**
     * After a successful login the follow tap is replayed with performClick, so onClick runs again
     * and now takes the logged-in branch. Any other result is ignored.
     */
    private void onLoginResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            followButton.performClick();
        }
    }

    /**
     * The banner unit id comes from the remote config key "banner"; onCreate calls this only when
     * ads are not disabled.
     */
    private void loadAd() {
        BannerAdLoader.getInstance().loadBanner(this, adContainer, DpAndVideoStatusApp.remoteConfig.getString("banner"));

    }


    /**
     * Unlike the other requests, this sends no token, only the encrypted payload. The user sees
     * one of two toasts depending on isSuccessResponse.
     */
    private void reportUser(String userId, String reportText) {
        ReportVideo reportVideo = new ReportVideo();
        reportVideo.set_id(userId);
        reportVideo.setDescription(reportText);

        DpAndVideoStatusApp.appService.reportVideo(AppUtils.encryptPayload(AppUtils.getGson().toJson(reportVideo)))
                .enqueue(new Callback<>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (response.isSuccessful()) {
                            try {
                                // The body is parsed on the callback before posting, so a parse
                                // error skips the toast entirely.
                                JSONObject jsonObject = new JSONObject(response.body().toString());

                                if (!isFinishing()) {
                                    runOnUiThread(() -> {
                                        if (AppUtils.isSuccessResponse(jsonObject)) {
                                            AppUtils.showToast(ProfileActivity.this, getString(R.string.add_report_msg));
                                        } else {
                                            AppUtils.showToast(ProfileActivity.this, getString(R.string.report_unsccess));

                                        }

                                    });
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();

                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        call.cancel();
                    }
                });
    }

    /**
     * follow=true asks to follow and false asks to unfollow. The spinner shown here is hidden on a
     * success reply or a non-2xx response.
     */
    private void followUser(final String userId, final boolean follow) {
        progressBar.setVisibility(View.VISIBLE);
        final FollowRequest followRequest = new FollowRequest();
        followRequest.set_id(userId);
        followRequest.setFollowed(follow);
        DpAndVideoStatusApp.appService.followUser(PrefsHelper.getString(getApplicationContext(), AppUtils.tokenKey), AppUtils.encryptPayload(AppUtils.getGson().toJson(followRequest)))
                .enqueue(new Callback<>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (response.isSuccessful()) {
                            if (!isFinishing()) {
                                runOnUiThread(() -> {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response.body().toString());
                                        if (AppUtils.isSuccessResponse(jsonObject)) {
                                            progressBar.setVisibility(View.INVISIBLE);
                                            // The button is redrawn from the server's isFollowed,
                                            // not from the follow argument.
                                            updateFollowButton(jsonObject.getBoolean("isFollowed"));
                                            // Reloads the profile so the follower count reflects
                                            // the change; this shows the spinner again until
                                            // bindProfile hides it.
                                            loadProfile(user.get_id());
                                            AppUtils.showToast(ProfileActivity.this, jsonObject.getString("message"));

                                        } else {
                                            AppUtils.showToast(ProfileActivity.this, jsonObject.getString("message"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();

                                    }
                                });
                            }
                        } else {
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        call.cancel();
                    }
                });
    }

    /**
     * The label text also serves as the follow state, because onClick reads it back to decide the
     * next request. Both branches set the text, background and text colour together so they stay
     * consistent.
     */
    private void updateFollowButton(boolean isFollowed) {

        if (isFollowed) {
            followButton.setText(R.string.unfollow);

            followButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.unfollow_background));
            followButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));

        } else {
            followButton.setText(R.string.follow);

            followButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.follow_background));
            followButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));

        }
    }

    private void setupPager(ViewPager2 pager) {
        // The adapter is inner and reads user when it creates pages, so user must already be set
        // when this runs.
        pager.setAdapter(new ProfilePagerAdapter(this));

    }

    /**
     * Builds a report form capped at 140 characters. A live counter shows the length, for example
     * "spam" shows "4/140". Blank or whitespace-only input shows a field error and keeps the
     * dialog open; otherwise the dialog closes and the untrimmed text is sent.
     */
    private void showReportDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
        final View dialogView = getLayoutInflater().inflate(R.layout.report_dialog, null);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        EditText txtReportText = dialogView.findViewById(R.id.txtreporttext);
        TextView txtSize = dialogView.findViewById(R.id.txt_size);
        txtReportText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});
        TextView txtCancel = dialogView.findViewById(R.id.txtcancel);
        TextView txtReport = dialogView.findViewById(R.id.txtreport);
        ImageView imgClose = dialogView.findViewById(R.id.iv_closedialog);
        // The window background is cleared so only the inflated layout's own background is
        // visible.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        txtReportText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after each edit, and the LengthFilter keeps the count at or below 140.
                txtSize.setText(s.toString().length() + "/" + 140);
            }
        });
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        txtReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // trim is used only for this check; "   " is rejected, but " spam " is sent with
                // its spaces.
                if (txtReportText.getText().toString().trim().equals("")) {
                    txtReportText.setError(ProfileActivity.this.getString(R.string.field_not_blank));

                } else {
                    alertDialog.dismiss();
                    reportUser(user.get_id(), txtReportText.getText().toString());
                }

            }
        });

        alertDialog.show();

    }

    /**
     * Kept non-static so createFragment can read the activity's user field for each page.
     */
    private class ProfilePagerAdapter extends FragmentStateAdapter {

        public ProfilePagerAdapter(FragmentActivity activity) {
            super(activity);
        }

        @Override
        public Fragment createFragment(int position) {

            // Position 0 shows UserVideosFragment and every other position shows
            // UserVideoListFragment; since getItemCount is 2, only position 1 reaches the else
            // branch.
            if (position == 0) {
                return UserVideosFragment.newInstance(user.get_id());
            } else {
                return UserVideoListFragment.newInstance(user.get_id());

            }


        }

        @Override
        public int getItemCount() {
            return 2;
        }


    }

    /**
     * Expects decrypted data with following, followers, bio, isFollowed and isBlocked. getString
     * and getBoolean throw on a missing key, and that skips every binding after it; for example,
     * without "bio" the gender, follow and block views stay unset. The spinner is hidden first, so
     * it is gone even if parsing fails.
     */
    private void bindProfile(JSONObject jsonObject) {
        try {
            progressBar.setVisibility(View.GONE);
            JSONObject data = new JSONObject(AppUtils.decryptWithKeyOne(jsonObject.getString("data")));
            followingText.setText(data.getString("following"));
            followersText.setText(data.getString("followers"));
            bioText.setText(data.getString("bio"));
            // optString returns "" for a missing gender, so the gender view is left alone. Values
            // other than "MALE" and "FEMALE" also change nothing.
            if (!data.optString("gender").equals("")) {
                if (data.getString("gender").equals("MALE")) {
                    genderText.setText(" Male");
                    genderText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_male_icon), null, null, null);

                } else if (data.getString("gender").equals("FEMALE")) {
                    genderText.setText(" Female");
                    genderText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_female_icon), null, null, null);

                }
            }
            updateFollowButton(data.getBoolean("isFollowed"));
            setBlockedState(data.getBoolean("isBlocked"));
        } catch (JSONException e) {
            e.printStackTrace();

        }

    }


    /**
     * Uses add rather than replace, so the profile stays underneath. Each entry is named by the
     * fragment's class name; it slides in with slide_left and pops with slide_right.
     */
    public void openFragment(Fragment fragment) {

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_left, R.anim.slide_left, R.anim.slide_right, R.anim.slide_right).add(R.id.fl_profile, fragment).addToBackStack(fragment.getClass().getName()).commit();


    }

    public void popFragment() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // Removes only the top entry. The back callback calls this while any fragment is still in
        // fl_profile.
        supportFragmentManager.popBackStack();


    }

    @Override
    public void onClick(View v) {
        // Both list taps open the same tabbed fragment with the counts currently shown as text;
        // the last argument picks the starting tab, 1 for following and 0 for followers.
        switch (v.getId()) {
            case R.id.ll_following:
                openFragment(FollowTabsFragment2.newInstance(user.get_id(), followingText.getText().toString(), followersText.getText().toString(), 1));
                break;
            case R.id.ll_followers:
                openFragment(FollowTabsFragment2.newInstance(user.get_id(), followingText.getText().toString(), followersText.getText().toString(), 0));

                break;
            case R.id.txt_follow_unfollow:
                if (AppUtils.isLoggedIn(getApplicationContext())) {

                    // Compares the current label with the literal "Follow": a match sends
                    // follow=true, and any other label sends an unfollow.
                    if (followButton.getText().equals("Follow")) {

                        followUser(user.get_id(), true);
                    } else {

                        followUser(user.get_id(), false);
                    }
                } else {
                    // A user who is not logged in is sent to login first; onLoginResult repeats
                    // this click on success.
                    Intent intent = new Intent(ProfileActivity.this, LoginFragment.class);
                    loginLauncher.launch(intent);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profilefragment);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        progressBar = findViewById(R.id.progressBar);
        adContainer = findViewById(R.id.ll_adview);
        bioText = findViewById(R.id.txt_bio);
        genderText = findViewById(R.id.txt_male_female);
        toolbarName = findViewById(R.id.txt_toolbar_name);

        // The extra is required: user.get_id() below runs without a null check, so a missing extra
        // stops onCreate.
        user = (UserModel) getIntent().getSerializableExtra("userModel");


        TabLayout tabLayout = findViewById(R.id.tabs_my_profile);
        ViewPager2 viewPager = findViewById(R.id.my_profile_viewpager);
        SimpleDraweeView imgProfile = findViewById(R.id.userprofile);
        followButton = findViewById(R.id.txt_follow_unfollow);
        findViewById(R.id.ll_following).setOnClickListener(ProfileActivity.this);
        findViewById(R.id.ll_followers).setOnClickListener(ProfileActivity.this);
        followButton = findViewById(R.id.txt_follow_unfollow);
        TextView username = findViewById(R.id.txt_username);
        followingText = findViewById(R.id.txt_following);
        followersText = findViewById(R.id.txt_follower);
        followButton.setOnClickListener(ProfileActivity.this);

        // The request starts before the pager and tabs are set up, but bindProfile touches only
        // views already found above.
        loadProfile(user.get_id());
        setupPager(viewPager);

        final ArrayList<String> titles = new ArrayList<>();
        titles.add("Videos");
        titles.add("Templates");
        // The mediator takes its tab count from the adapter, and titles supplies the text for each
        // position.
        new TabLayoutMediator(tabLayout, viewPager, true, true, (tab, position) -> ProfileActivity.setTabTitle(titles, tab, position)).attach();
        AppBarLayout appbar = findViewById(R.id.appBarLayout);
        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // -1 means "not measured yet". The total scroll range is read on the first offset
            // callback and then cached.
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Example: with a range of 300, an offset of -300 gives 0 and shows the name,
                // while -120 gives 180 and clears it.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // Show the user's name in the toolbar only while the header is fully collapsed
                if ((scrollRange + verticalOffset) <= 0) {
                    // The text change runs in a posted runnable and is skipped if the activity is
                    // finishing by the time it runs.
                    appBarLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                toolbarName.setText(user.getName());
                            }
                        }
                    });
                } else {
                    appBarLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                toolbarName.setText("");
                            }
                        }
                    });
                }
            }
        });
        username.setText(user.getName());
        imgProfile.setImageURI(user.getProfileUrl());

        // Registered during onCreate, before the activity starts, as the activity result API
        // requires; the lambda passes each result to onLoginResult.
        loginLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onLoginResult(result)
        );
        if (!DpAndVideoStatusApp.adsDisabled) {
            loadAd();
        }
        // A fragment in fl_profile is popped first. Only with none present is an interstitial
        // requested, and the activity finishes only from onAdClosed; onAdShown and onAdFailed just
        // dismiss the progress dialog.
        backCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (getSupportFragmentManager().findFragmentById(R.id.fl_profile) != null) {
                    popFragment();
                } else {
                    InterstitialAdLoader.getInstance().showAd(ProfileActivity.this, new InterstitialAdLoader.InterstitialAdListener() {
                        @Override
                        public void onAdShown() {
                            AppUtils.dismissProgressDialog();
                        }

                        @Override
                        public void onAdLoading() {
                            // A progress dialog covers the wait while the ad loads; every other
                            // listener callback dismisses it.
                            AppUtils.showProgressDialog(ProfileActivity.this, 0);
                        }

                        @Override
                        public void onAdFailed(AdError adError) {
                            AppUtils.dismissProgressDialog();
                        }

                        @Override
                        public void onAdClosed() {
                            AppUtils.dismissProgressDialog();
                            finish();
                        }
                    }, true, false);

                }

            }
        };
        // Registered with this activity as the lifecycle owner, so the dispatcher removes the
        // callback when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, backCallback);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_profile, menu);
        // Kept so that setBlockedState can retitle the block item when a reply arrives later.
        optionsMenu = menu;
        return true;
    }


    @Override
    public void onDestroy() {
        // Unregisters the login launcher before the superclass teardown.
        loginLauncher.unregister();
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow uses the same path as system back, so it also pops open lists and may
            // show an ad.
            backCallback.handleOnBackPressed();
        } else if (item.getItemId() == R.id.action_block) {
            // Toggles based on the current blocked flag; the menu title updates only after the
            // server replies.
            blockUser(user.get_id());
        } else if (item.getItemId() == R.id.action_report) {
            showReportDialog();
        }
        // Always passes to the superclass and returns its result, even for items handled above.
        return super.onOptionsItemSelected(item);
    }
}
