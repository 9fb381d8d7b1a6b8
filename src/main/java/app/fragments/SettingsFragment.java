/*
 * Builds the settings screen: it inflates the layout, wires each row to in-app navigation, an
 * external intent, cache clearing or a server call, and shows the rows tied to a session only when
 * a user is logged in. The cache label comes from walking the app's internal and external cache
 * trees and formatting the byte total. Clearing deletes those trees and then recomputes the label.
 * Logout and account removal both send the stored token with an encrypted device-id request, and
 * on a success reply clear the session, refresh the profile screen and go back through the host's
 * back callback.
 */
package app.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dp.status.video.AppUtils;
import com.dp.status.video.DpAndVideoStatusApp;
import com.dp.status.video.MainActivity;
import com.dp.status.video.requestmodel.LoginRequest;
import com.sky.editor.dpvideo.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Objects;

import prefs.PrefsHelper;
import prefs.DevicePrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no fields: handlers capture views from onCreateView and look up the host activity when
 * clicked, and most of them cast it straight to MainActivity, so the fragment must be hosted there
 * for those rows to work.
 */
public class SettingsFragment extends Fragment {

    /**
     * Called once when the view is built and again after every cache clear, so the label always
     * reflects a fresh directory walk.
     */
    private String getCacheSizeText() {
        long size = 0;
        size += getFolderSize(requireActivity().getCacheDir());
        // Android can return null for the external cache directory when shared storage is
        // unavailable; in that case only the internal cache is counted.
        if (requireActivity().getExternalCacheDir() != null) {
            size += getFolderSize(Objects.requireNonNull(requireActivity().getExternalCacheDir()));
        }
        return formatFileSize(size);
    }

    /**
     * Convert a file size in bytes to a human-readable string.
     *
     * @param sizeInBytes The file size in bytes.
     * @return A human-readable string representing the file size.
     */
    public static String formatFileSize(long sizeInBytes) {
        // Returns early for zero or negative sizes, because log10 of 0 is negative infinity and of
        // a negative number is NaN, neither of which gives a usable unit index.
        if (sizeInBytes <= 0) return "0 Bytes";

        final String[] sizeUnits = {"Bytes", "kB", "MB", "GB", "TB"};
        // Integer part of log base 1024 of the size picks the unit: for 1536 bytes,
        // log10(1536)/log10(1024) is about 1.06, giving index 1 (kB); for 1023 bytes it is below
        // 1, giving index 0 (Bytes).
        int digitGroups = (int) (Math.log10(sizeInBytes) / Math.log10(1024));

        // Divides by 1024 raised to the unit index and keeps at most one decimal, with grouping
        // and decimal symbols from the default locale: 1536 gives "1.5 kB" and 5,000,000 gives
        // 4.77 rounded to "4.8 MB".
        return new DecimalFormat("#,##0.#").format(sizeInBytes / Math.pow(1024, digitGroups)) + " " + sizeUnits[digitGroups];
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.activity_setting, container, false);


        RelativeLayout notificationRow  = view.findViewById(R.id.rl_notification);
        TextView tv_title = view.findViewById(R.id.txt_title);
        TextView tv_cache_size = view.findViewById(R.id.txt_size);



        tv_title.setText(R.string.setting);
        TextView instagram = view.findViewById(R.id.fI);
        TextView youtube = view.findViewById(R.id.utube);
        RelativeLayout rl_rateus = view.findViewById(R.id.rl_rateus);
        TextView moreapps = view.findViewById(R.id.freeap);
        RelativeLayout rl_feedback = view.findViewById(R.id.rl_feed_back);
        RelativeLayout rl_contactus = view.findViewById(R.id.rl_constact_us);
        TextView tv_logout = view.findViewById(R.id.txt_logout);
        RelativeLayout rl_privacy = view.findViewById(R.id.rl_privacy);
        RelativeLayout rl_termsofuse = view.findViewById(R.id.rl_termsofuse);
        RelativeLayout rl_block_list = view.findViewById(R.id.rl_block_list);
        RelativeLayout rlDiscipline = view.findViewById(R.id.rl_self_discipline);
        RelativeLayout rl_clear_cache= view.findViewById(R.id.rl_cache);
        RelativeLayout rl_remove_account= view.findViewById(R.id.rl_remove_account);

        // Opens the notification screen through the host's showFragment, so the host controls the
        // transaction and back stack.
        notificationRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).showFragment(NotificationFragment.newInstance());
            }
        });

        rl_block_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).showFragment(BlockListFragment.newInstance());
            }
        });


        // Back goes through the host's backPressCallback, so the arrow follows the same path as
        // the system back button; the instanceof check makes it do nothing under any other host.
        view.findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).backPressCallback.handleOnBackPressed();
                }
            }
        });

        // Login state is read only once, when the view is created, so a login or logout elsewhere
        // is not reflected here until the view is rebuilt.
        if (AppUtils.isLoggedIn(getActivity())) {
            tv_logout.setVisibility(View.VISIBLE);
            rl_block_list.setVisibility(View.VISIBLE);
            rl_remove_account.setVisibility(View.VISIBLE);
        } else {
            tv_logout.setVisibility(View.GONE);
            rl_block_list.setVisibility(View.GONE);
            rl_remove_account.setVisibility(View.GONE);
        }
        instagram.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opens an external profile page in whatever app handles the link; if no app can
                // take ACTION_VIEW for it, a toast is shown instead of a crash.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/example.account/"));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    AppUtils.showToast(requireActivity(), getString(R.string.app_not_fount));
                }
            }
        });

        youtube.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/UC0000000000000000000000"));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    AppUtils.showToast(requireActivity(), getString(R.string.app_not_fount));
                }
            }
        });

        moreapps.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:Sample+Studio&c=apps"));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    AppUtils.showToast(requireActivity(), getString(R.string.app_not_fount));
                }
            }
        });


        rl_rateus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The app's own package name serves as the store listing id, so the rating link
                // always points at the running app.
                final String app_id = getActivity().getPackageName();
                try {
                    // Tries the market scheme first, which only a store app handles, then falls
                    // back to the web listing when no such app is installed.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app_id)));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app_id)));
                }
            }
        });


        rl_feedback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                // The rfc822 type asks for a mail client, and setPackage below narrows the target
                // to one mail app; if that app is absent, startActivity throws and the no-email
                // toast is shown.
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@samplestudio.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "Vidsky - Feedback");
                // The device id goes into the body so that support can match the message to this
                // install.
                intent.putExtra(Intent.EXTRA_TEXT, "Do not change Device Id :- " + AppUtils.deviceId);
                intent.setPackage("com.google.android.gm");
                try {
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException ex) {
                    AppUtils.showToast(requireActivity(), getString(R.string.error_no_email));
                }
            }
        });


        // Builds the same mail intent as feedback, differing only in the subject line.
        rl_contactus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@samplestudio.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "Vidsky - Contact Us");
                intent.putExtra(Intent.EXTRA_TEXT, "Do not change Device Id :- " + AppUtils.deviceId);
                intent.setPackage("com.google.android.gm");
                try {
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException ex) {
                    AppUtils.showToast(requireActivity(), getString(R.string.error_no_email));
                }
            }
        });


        // Policy pages open inside the app through PolicyFragment, which receives the page URL and
        // a localized title; the terms and self-discipline rows below work the same way.
        rl_privacy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    ((MainActivity) getActivity()).showFragment(PolicyFragment.newInstance("https://www.samplestudio.example/privacy.html", getResources().getString(R.string.privacypolicy)));
                } catch (ActivityNotFoundException e) {
                    AppUtils.showToast(requireActivity(), getString(R.string.app_not_fount));
                }
            }
        });

        rl_termsofuse.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {

                    ((MainActivity) getActivity()).showFragment(PolicyFragment.newInstance("https://www.samplestudio.example/TermsOfService.html", getResources().getString(R.string.termsofservice)));
                } catch (ActivityNotFoundException e) {
                    AppUtils.showToast(requireActivity(), getString(R.string.app_not_fount));
                }
            }
        });

        rlDiscipline.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {

                    ((MainActivity) getActivity()).showFragment(PolicyFragment.newInstance("https://www.samplestudio.example/SelfDiscipline.html", getResources().getString(R.string.self_discipline)));
                } catch (ActivityNotFoundException e) {
                    AppUtils.showToast(requireActivity(), getString(R.string.app_not_fount));
                }
            }
        });

        // Both this row and account removal are visible only for logged-in users, per the check
        // above.
        tv_logout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                logout();
            }
        });
        rl_remove_account.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                deleteAccount();
            }
        });
        rl_clear_cache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears first and then recomputes, so anything that could not be deleted still
                // shows in the new size.
                clearCache();
                tv_cache_size.setText(getCacheSizeText());
            }
        });
        // The initial label is computed synchronously while the view is being created, so the time
        // this takes grows with the number of files in the cache trees.
        tv_cache_size.setText(getCacheSizeText());

        return view;
    }

    /**
     * Deletes the internal cache tree before the external one; an exception thrown during the
     * first stops the second, and the boolean results are ignored.
     */
    public void clearCache() {
        try {
            deleteRecursively(requireActivity().getCacheDir());
            deleteRecursively(requireActivity().getExternalCacheDir());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Recursively delete a file or directory.
     *
     * @param file The file or directory to delete.
     * @return A boolean indicating whether the deletion was successful.
     */
    public boolean deleteRecursively(File file) {
        // Children are removed before their parent because File.delete only removes empty
        // directories.
        if (file != null && file.isDirectory()) {
            String[] children = file.list();
            // list() returns null on an I/O error; the code then skips to the final false without
            // deleting anything.
            if (children != null) {
                for (String child : children) {
                    boolean success = deleteRecursively(new File(file, child));
                    // Stops at the first child that fails, leaving later siblings and this
                    // directory in place and reporting false up the chain.
                    if (!success) {
                        return false;
                    }
                }
                // Directory is empty, so delete it
                return file.delete();
            }
        } else if (file != null && file.isFile()) {
            return file.delete();
        }
        // Reached for null, for a path that is neither a file nor a directory (for example, one
        // that does not exist), and for a directory that could not be listed.
        return false;
    }

    /**
     * Get the total size of a folder in bytes.
     *
     * @param folder The folder to calculate the size of.
     * @return The total size of the folder in bytes.
     */
    public long getFolderSize(File folder) {
        long length = 0;
        // Adds up file lengths recursively; directory entries themselves add nothing, so an empty
        // tree counts as 0 bytes.
        File[] files = folder.listFiles();
        for (File file : files) {
            if (file != null && file.isDirectory()) {
                length += getFolderSize(file);
            } else if (file != null && file.isFile()) {
                length += file.length();
            }
        }
        return length;
    }

    /**
     * The register device id is read from DevicePrefs, while the auth token is read from
     * PrefsHelper. The request body is the LoginRequest serialized to JSON and then passed through
     * encryptPayload.
     */
    private void logout() {

        LoginRequest request = new LoginRequest();
        request.setRegisterDeviceId(DevicePrefs.getString(getActivity(), AppUtils.registerDeviceIdKey));

        Call<String> call = DpAndVideoStatusApp.appService
                .logout(PrefsHelper.getString(
                        getActivity(),
                        AppUtils.tokenKey
                ), AppUtils.encryptPayload(AppUtils.getGson().toJson(request)));
        // The request runs asynchronously, so this method returns at once and all results arrive
        // through the callback.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Only 2xx responses are handled; other HTTP codes end silently with no message to
                // the user.
                if (response.isSuccessful()) {
                    // Skips the update when the fragment has already been detached, because
                    // requireActivity would throw then.
                    if (getActivity() != null)
                        requireActivity().runOnUiThread(() -> handleResponse(response));

                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network or conversion failure only cancels the call; the user sees no
                // feedback.
                call.cancel();
            }

            private void handleResponse(Response<String> response) {
                try {
                    // The body is expected to be a JSON object; a body that does not parse is
                    // logged and ignored.
                    JSONObject object = new JSONObject(response.body().toString());
                    // The session is cleared before the profile screen is refreshed, so the
                    // refresh runs only after the session is gone; the screen then goes back.
                    if (AppUtils.isSuccessResponse(object)) {
                        PrefsHelper.clearSession();
                        ((MainActivity) getActivity()).refreshMeFragment();
                        ((MainActivity) getActivity()).backPressCallback.handleOnBackPressed();
                    } else {
                        // The server's "message" field is shown; if it is missing, getString
                        // throws JSONException, which the catch below logs.
                        AppUtils.showToast(requireActivity(), object.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });


    }


    /**
     * Follows the same request and response flow as logout but calls the account-deletion
     * endpoint.
     */
    private void deleteAccount() {

        LoginRequest request = new LoginRequest();
        request.setRegisterDeviceId(DevicePrefs.getString(getActivity(), AppUtils.registerDeviceIdKey));

        Call<String> call = DpAndVideoStatusApp.appService
                .deleteAccount(PrefsHelper.getString(
                        getActivity(),
                        AppUtils.tokenKey
                ), AppUtils.encryptPayload(AppUtils.getGson().toJson(request)));
        // Enqueued asynchronously like logout; the callback alone decides what happens next.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Non-2xx responses are dropped without any UI, as in logout.
                if (response.isSuccessful()) {
                    if (getActivity() != null)
                        requireActivity().runOnUiThread(() -> handleResponse(response));

                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Failures only cancel the call, leaving the account state and the screen
                // unchanged.
                call.cancel();
            }

            private void handleResponse(Response<String> response) {
                try {
                    // Parse errors are logged and leave the user signed in on this device.
                    JSONObject object = new JSONObject(response.body().toString());
                    if (AppUtils.isSuccessResponse(object)) {
                        // The account type is stored through DevicePrefs, a different store from
                        // the one clearSession is called on, so it is blanked explicitly here.
                        DevicePrefs.putString(getActivity(), AppUtils.accountTypeKey, "");
                        PrefsHelper.clearSession();
                        ((MainActivity) getActivity()).refreshMeFragment();
                        ((MainActivity) getActivity()).backPressCallback.handleOnBackPressed();
                    } else {
                        // Shows the server's reason when deletion is refused; a missing "message"
                        // key ends up in the catch.
                        AppUtils.showToast(requireActivity(), object.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }

}
