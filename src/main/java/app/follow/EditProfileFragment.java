package app.follow;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.Glide;
import com.dp.status.video.AppUtils;
import com.dp.status.video.DpAndVideoStatusApp;
import com.dp.status.video.EmptyCallback;
import com.bruce.pickerview.popwindow.DatePickerPopWin;
import com.dp.status.video.MainActivity;
import com.dp.status.video.gallery.Matisse;
import com.dp.status.video.gallery.MimeType;
import com.dp.status.video.gallery.engine.impl.GlideEngine;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sky.editor.dpvideo.R;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;

import prefs.PrefsHelper;

import app.crop.CropDialogFragment;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile editor. Each field edit is stored in PrefsHelper, then the whole profile is uploaded,
 * and the server's reply is written back before the views refresh.
 */
public class EditProfileFragment extends androidx.fragment.app.f_2 implements View.OnClickListener, CropDialogFragment.CropResultListener {

    /**
     * Holds the most recently created fragment.
     */
    private static EditProfileFragment instance;
    private SimpleDraweeView profileImageView;
    private TextView usernameView;
    private TextView genderView;
    private TextView birthdayView;
    private TextView bioView;
    private String imagePath = "";

    public static EditProfileFragment newInstance() {
        instance = new EditProfileFragment();
        return instance;
    }

    private void refreshViews() {
        usernameView.setText(PrefsHelper.getString(B(), AppUtils.nameKey));

        // Gender is stored as "MALE", "FEMALE" or "". Any other value leaves the view's text and
        // icon unchanged.
        if (PrefsHelper.getString(B(), AppUtils.genderKey).equals("")) {
            genderView.setText("-");
        } else if (PrefsHelper.getString(B(), AppUtils.genderKey).equals("MALE")) {
            // The leading space keeps the text clear of the icon drawn at its start.
            genderView.setText(" Male");
            genderView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(B(), R.drawable.ic_male_icon_primary), null, null, null);
        } else if (PrefsHelper.getString(B(), AppUtils.genderKey).equals("FEMALE")) {
            genderView.setText(" Female");
            genderView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(B(), R.drawable.ic_female_icon_primary), null, null, null);
        }

        if (PrefsHelper.getString(B(), AppUtils.dobKey).equals("")) {
            birthdayView.setText("-");
        } else {
            // Stored dates are "yyyy-MM-dd", so "1992-10-11" is shown as "11-Oct-92".
            String dob = formatBirthday(PrefsHelper.getString(B(), AppUtils.dobKey));
            birthdayView.setText(dob);
        }

        if (PrefsHelper.getString(B(), AppUtils.bioKey).equals("")) {
            bioView.setText("-");
        } else {
            bioView.setText(PrefsHelper.getString(B(), AppUtils.bioKey));
        }

        profileImageView.setImageURI(PrefsHelper.getString(B(), AppUtils.profileUrlKey));
    }

    /**
     * Converts "yyyy-MM-dd" to "dd-MMM-yy" and returns "" when the input does not parse.
     */
    public static String formatBirthday(String date) {

        Date parsedDate;
        String formattedDate="";
        Calendar.getInstance().getTime();


        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            parsedDate = simpleDateFormat.parse(date);
            simpleDateFormat = new SimpleDateFormat("dd-MMM-yy", Locale.ENGLISH);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            formattedDate = simpleDateFormat.format(parsedDate);


        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedDate;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_profile_fragment, container, false);
        profileImageView = view.findViewById(R.id.userprofile);
        usernameView = view.findViewById(R.id.txt_username);
        genderView = view.findViewById(R.id.txt_gender);
        birthdayView = view.findViewById(R.id.txt_birthday);
        bioView = view.findViewById(R.id.txt_bio);
        TextView title = view.findViewById(R.id.txt_title);
        title.setText(R.string.profile);
        view.findViewById(R.id.img_back).setOnClickListener(this);
        view.findViewById(R.id.ctr_username).setOnClickListener(this);
        view.findViewById(R.id.ctr_gender).setOnClickListener(this);
        view.findViewById(R.id.ctr_dob).setOnClickListener(this);
        view.findViewById(R.id.ctr_bio).setOnClickListener(this);
        profileImageView.setOnClickListener(this);
        refreshViews();
        return view;
    }

    /**
     * Called with the cropped image, whose path replaces the picked one before the upload.
     */
    @Override
    public void onCropped(Uri imageUri) {
        // Turn a file URI into a plain file system path
        imagePath = imageUri.toString().replace("file:///", "/");
        uploadProfile();
    }

    /**
     * Loads imagePath with Glide and, once a drawable arrives, opens the crop dialog with 1 and 1
     * as requestedWidth and requestedHeight.
     */
    public void loadProfileImage() {

        RequestOptions requestOptions = new RequestOptions().override(1, 1);
        Glide.with(B()
        ).load(imagePath).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).addListener(new RequestListener<Drawable>() {

            // Returns false without opening a crop dialog, so a failed load leaves imagePath as it
            // was picked.
            public boolean onLoadFailed(GlideException exception, Object o, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirst) {

                return false;
            }

            private void openCrop(Drawable drawable, int requestedWidth, int requestedHeight) {

                try {
                    // A drawable that is not a BitmapDrawable fails the cast and ends in the
                    // image-not-found toast.
                    CropDialogFragment.newInstance(B().getSupportFragmentManager(), EditProfileFragment.this, ((BitmapDrawable) drawable).getBitmap(), requestedWidth, requestedHeight);
                } catch (Exception e) {

                    AppUtils.showToast(B(), j0(R.string.image_not_found));
                }
            }

            public boolean onResourceReady(Drawable drawable, Object o, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirst) {

                // The crop dialog is opened on the UI thread.
                B().runOnUiThread(() -> {

                    openCrop(drawable, 1, 1);
                });

                return false;
            }
        }).submit();
    }

    @Override
    public void onClick(View v) {


        if (v.getId() == R.id.userprofile) {
            showImagePicker();
        } else if (v.getId() == R.id.ctr_username) {
            showUsernameDialog();
        } else if (v.getId() == R.id.ctr_gender) {
            showGenderDialog();
        } else if (v.getId() == R.id.ctr_dob) {
            showBirthdayPicker();
        } else if (v.getId() == R.id.ctr_bio) {
            showBioDialog();
        } else if (v.getId() == R.id.img_back) {
            ((MainActivity) B()).backPressCallback.handleOnBackPressed();
        }
    }

    private void showImagePicker() {

        // The final 23 must stay equal to the request code checked in onActivityResult.
        Matisse.from(this).choose(MimeType.ofImage(), false).countable(true).capture(false).maxSelectable(1).restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT).thumbnailScale(0.85f).imageEngine(new GlideEngine()).setOnSelectedListener((uris, paths) -> onPathsSelected(uris, paths)).showSingleMediaType(true).originalEnable(true).maxOriginalSize(10).autoHideToolbarOnSingleTap(true).setOnCheckedListener(new EmptyCallback()).forResult(23);
    }

    private void showUsernameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(J1());
        View dialogView = R().inflate(R.layout.custom_username_pickup, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        final EditText editText = dialogView.findViewById(R.id.txt_username);
        // Names are capped at 20 characters and stored trimmed. A blank name is rejected.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        TextView cancel = dialogView.findViewById(R.id.txt_cancel);
        TextView save = dialogView.findViewById(R.id.txt_save);
        ImageView close = dialogView.findViewById(R.id.iv_closedialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {

                dialog.dismiss();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                if (editText.getText().toString().trim().equals("")) {

                    editText.setError(j0(R.string.field_not_blank));
                } else {

                    dialog.dismiss();
                    // Stored before uploadProfile because the upload reads every field from
                    // PrefsHelper.
                    PrefsHelper.putString(B(), AppUtils.nameKey, editText.getText().toString().trim());
                    uploadProfile();
                }
            }
        });
    }

    private void showGenderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(J1());
        View dialogView = R().inflate(R.layout.custom_male_female_dialog, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        final RadioGroup radioGroup = dialogView.findViewById(R.id.radiogroup);
        TextView cancel = dialogView.findViewById(R.id.txt_cancel);
        TextView save = dialogView.findViewById(R.id.txt_save);
        ImageView close = dialogView.findViewById(R.id.iv_closedialog);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                int genderId = radioGroup.getCheckedRadioButtonId();
                if (genderId == -1) {

                    AppUtils.showToast(J1(), j0(R.string.select_gender));
                } else {

                    final RadioButton checkedButton = dialogView.findViewById(genderId);
                    String gender = checkedButton.getText().toString().trim();
                    // Labels must match the layout text exactly, including "FeMale". Any other
                    // label stores "", which refreshViews shows as "-".
                    switch (gender) {
                        case "Male": {
                            gender = "MALE";
                            break;
                        }
                        case "FeMale": {
                            gender = "FEMALE";
                            break;
                        }
                        default:
                            gender = "";
                            break;
                    }
                    dialog.dismiss();
                    PrefsHelper.putString(B(), AppUtils.genderKey, gender);
                    uploadProfile();
                }
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    private void showBirthdayPicker() {
        new DatePickerPopWin.Builder(B(), new DatePickerPopWin.OnDatePickedListener() {

            @Override
            public void onDatePickCompleted(int year, int month, int day, String date) {

                // Stored as the picker gives it, before the upload. formatBirthday expects
                // "yyyy-MM-dd" and shows "" for anything else.
                PrefsHelper.putString(B(), AppUtils.dobKey, date);
                uploadProfile();
            }
        }).textConfirm("CONFIRM").textCancel("CANCEL").btnTextSize(16).viewTextSize(25).colorCancel(ContextCompat.getColor(B(), R.color.color_707070)).colorConfirm(ContextCompat.getColor(B(), R.color.colorPrimary)).minYear(1950).showDayMonthYear(false).maxYear(Calendar.getInstance().get(Calendar.YEAR)).showDayMonthYear(true).dateChose("1992-10-11").build().showPopWin(B());
    }

    private void showBioDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(J1());
        View dialogView = R().inflate(R.layout.custom_bio_pickup, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        final EditText editText = dialogView.findViewById(R.id.txt_bio_data);
        // Bios are capped at 140 characters and, unlike names, are not trimmed, so only an empty
        // bio is rejected.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});
        TextView bioCountText = dialogView.findViewById(R.id.txt_bio);
        TextView cancel = dialogView.findViewById(R.id.txt_cancel);
        TextView save = dialogView.findViewById(R.id.txt_save);
        ImageView close = dialogView.findViewById(R.id.iv_closedialog);

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 12 characters show as "12/140".
                String countText = s.toString().length() + "/140";
                bioCountText.setText(countText);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {

                dialog.dismiss();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                if (editText.getText().toString().equals("")) {

                    editText.setError(j0(R.string.field_not_blank));
                } else {

                    dialog.dismiss();
                    PrefsHelper.putString(B(), AppUtils.bioKey, editText.getText().toString());
                    uploadProfile();
                }
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Sends all four text fields from PrefsHelper on every call. The image part is added only when
     * imagePath is non-empty. This method never clears imagePath, so once it is set, every later
     * upload sends it too.
     */
    private void uploadProfile() {
        MultipartBody.Part imagePart = null;
        RequestBody nameBody = RequestBody.create(MediaType.parse("text/plain"), PrefsHelper.getString(B(), AppUtils.nameKey));
        RequestBody genderBody = RequestBody.create(MediaType.parse("text/plain"), PrefsHelper.getString(B(), AppUtils.genderKey));
        RequestBody dobBody = RequestBody.create(MediaType.parse("text/plain"), PrefsHelper.getString(B(), AppUtils.dobKey));
        RequestBody bioBody = RequestBody.create(MediaType.parse("text/plain"), PrefsHelper.getString(B(), AppUtils.bioKey));
        if (!imagePath.equals("")) {
            // Progress is shown only when an image is sent.
            AppUtils.showProgressDialog(B(), 1);
            File imageFile = new File(imagePath);
            imagePart = MultipartBody.Part.createFormData("profileImg", imageFile.getName(), RequestBody.create(MediaType.parse("image/*"), imageFile));
        }

        DpAndVideoStatusApp.appService.updateProfile(PrefsHelper.getString(B(), AppUtils.tokenKey), nameBody, genderBody, dobBody, bioBody, imagePart).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // The body is parsed as JSON and handled on the UI thread, and only while B() is
                // non-null.
                if (response.isSuccessful()) {

                    try {
                        final JSONObject responseObject = new JSONObject(response.body().toString());
                        if (B() != null) {
                            B().runOnUiThread(() -> {
                                handleResponse(responseObject);
                            });
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppUtils.dismissProgressDialog();
                    AppUtils.showToast(B(), response.message());

                }
            }

            private void handleResponse(JSONObject responseObject) {

                try {
                    if (AppUtils.isSuccessResponse(responseObject)) {
                        // "data" is decrypted with AppUtils.decryptWithKeyOne before parsing. Only
                        // the keys it contains overwrite stored values.
                        JSONObject data = new JSONObject(AppUtils.decryptWithKeyOne(responseObject.getString("data")));
                        if (data.has("profileUrl")) {

                            PrefsHelper.putString(B(), AppUtils.profileUrlKey, data.getString("profileUrl"));
                        }
                        if (data.has("name")) {

                            PrefsHelper.putString(B(), AppUtils.nameKey, data.getString("name"));
                            PrefsHelper.putString(B(), AppUtils.nameKey, data.getString("name"));
                        }

                        if (data.has("gender")) {

                            PrefsHelper.putString(B(), AppUtils.genderKey, data.getString("gender"));
                        }

                        if (data.has("dateOfBirth")) {

                            PrefsHelper.putString(B(), AppUtils.dobKey, data.getString("dateOfBirth"));
                        }
                        if (data.has("bio")) {

                            PrefsHelper.putString(B(), AppUtils.bioKey, data.getString("bio"));
                        }

                        AppUtils.dismissProgressDialog();

                        AppUtils.showToast(J1(), responseObject.getString("message"));
                        // Views are redrawn from the values just stored, here and in the Me tab.
                        refreshViews();
                        ((MainActivity) B()).refreshMeFragment();
                    } else {

                        AppUtils.dismissProgressDialog();
                        AppUtils.showToast(J1(), responseObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                // On failure the call is cancelled and progress is dismissed, with no message
                // shown.
                call.cancel();
                AppUtils.dismissProgressDialog();

            }
        });
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only the first picked path is used. It then goes through cropping, and onCropped starts
        // the upload.
        if (requestCode == 23 && resultCode == Activity.RESULT_OK) {
            List<String> paths = Matisse.obtainPathResult(data);
            if (paths.size() > 0) {
                imagePath = paths.get(0);
                loadProfileImage();
            }
        }
    }

    private static void onPathsSelected(List<Uri> uris, List<String> pathList) {

        String message = "onSelected: pathList=" + pathList;
    }
}
