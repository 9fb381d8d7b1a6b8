package app.search;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.request.RequestListener;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.dp.status.video.AppUtils;
import com.dp.status.video.DpAndVideoStatusApp;
import com.dp.status.video.model.CategoryModel;
import com.dp.status.video.videoplayer.CreatedVideoPlay;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.reflect.TypeToken;
import com.hendraanggrian.appcompat.widget.Hashtag;
import com.hendraanggrian.appcompat.widget.HashtagArrayAdapter;
import com.hendraanggrian.appcompat.widget.SocialAutoCompleteTextView;
import com.sky.editor.dpvideo.R;

import retrofit2.Callback;

import com.bumptech.glide.load.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.bumptech.glide.load.engine.GlideException;

import prefs.PrefsHelper;
import prefs.DevicePrefs;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class PostVideoFragment extends com.google.android.material.bottomsheet.b_2 implements View.OnClickListener {
    private ImageView coverImage;
    private EditText titleEdit;
    private Spinner categorySpinner;
    private Spinner languageSpinner;
    private RadioGroup privacyGroup;
    private SocialAutoCompleteTextView tagsEdit;
    private LinearLayout privacyLayout;
    private File thumbFile;
    private ProgressBar progressBar;
    private String videoPath;
    private String description = "";
    private String title = "";
    private boolean fromGallery;
    private ArrayList<CategoryModel> categories;
    private ArrayList<CategoryModel> languages;
    private ArrayList<String> categoryNames;
    private ArrayList<String> languageNames;
    private String categoryId = "";
    private String languageId = "";
    private String tags = "";

    private String publicFlag;


    private void runFfmpeg(final String[] command) {
        FFmpeg.executeAsync(command, (executionId, returnCode) -> {
            // Runs asynchronously. The thumbnail is loaded only if the fragment is still attached,
            // and a cancelled run shows no error toast.
            if (returnCode == Config.RETURN_CODE_SUCCESS) {
                if (getActivity() == null) return;
                loadThumb();
            } else if (returnCode != Config.RETURN_CODE_CANCEL) {
                AppUtils.showToast(J1(), getString(R.string.creation_failed));
            }
        });
    }

    private void extractThumb(String videoUrl, String time) {
        // Tokens are split on whitespace before the placeholders are replaced, so a video or
        // thumbnail path containing spaces still stays one argument. -ss before -i seeks the input
        // before decoding, -vframes 1 grabs a single frame, and -y lets ffmpeg overwrite the
        // existing thumbnail file.
        String command = "-ss time -i videoUrl -vframes 1 -q:v 5 -y thumb";
        String[] commandArgs = command.split("\\s+");
        for (int i = 0; i < commandArgs.length; i++) {
            switch (commandArgs[i]) {
                case "videoUrl":
                    commandArgs[i] = videoUrl;
                    break;
                case "thumb":
                    commandArgs[i] = thumbFile.getAbsolutePath();
                    break;
                case "time":
                    commandArgs[i] = time;
                    break;
            }
        }
        runFfmpeg(commandArgs);
    }


    private void loadTags() {
        // Hashtags are fetched again once a day has passed or when nothing is cached. Otherwise
        // the cached response is parsed without a network call.
        if (AppUtils.hasDayPassed(getActivity(), "TAGSDATE")) {
            fetchTags();
        } else if (DevicePrefs.getString(getActivity(), "TAGSDATA").equals("")) {
            fetchTags();
        } else {
            try {
                JSONObject jsonObject = new JSONObject(DevicePrefs.getString(getActivity(), "TAGSDATA"));
                parseHashtags(jsonObject);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void fetchTags() {
        Call<String> apiCall = DpAndVideoStatusApp.appService
                .getTags(PrefsHelper.getString(getActivity(), AppUtils.tokenKey));
        apiCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Checked before posting to the UI thread, because the fragment may be detached by
                // the time the reply arrives.
                if (response.isSuccessful() && getActivity() != null) {
                    getActivity().runOnUiThread(() -> {

                        try {
                            JSONObject jsonObject = new JSONObject(response.body().toString());

                            // Date and data are stored only for a success response, so a failed
                            // reply never replaces a good cache.
                            if (AppUtils.isSuccessResponse(jsonObject)) {
                                DevicePrefs.putString(getActivity(), "TAGSDATE",
                                        AppUtils.currentDateString());
                                DevicePrefs.putString(getActivity(), "TAGSDATA",
                                        jsonObject.toString());
                                parseHashtags(jsonObject);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    });

                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                call.cancel();
            }
        });

    }

    private void loadThumb() {
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                .override((int) getResources().getDimension(R.dimen.onezerozero),
                        (int) getResources().getDimension(R.dimen.onefivezero));
        RequestBuilder<Drawable> builder = Glide.with(this)
                .load(thumbFile)
                .apply(options)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).skipMemoryCache(true);
        builder.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                AppUtils.showToast(getActivity(), "Can't load thumb image " + e.getMessage());
                // Both outcomes hide the progress bar, and that is what lets onClick start the
                // upload.
                progressBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }
        }).into(coverImage);

    }

    public static PostVideoFragment newInstance(String videoPath, String description, boolean fromGallery) {
        PostVideoFragment fragment = new PostVideoFragment();
        fragment.setVideoPath(videoPath);
        fragment.setDescription(description);
        fragment.setFromGallery(fromGallery);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before the dialog is created, to take effect.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.postvideoview, container, false);
    }


    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        coverImage = v.findViewById(R.id.cover_image);
        titleEdit = v.findViewById(R.id.ed_title);
        ImageView closeImage = v.findViewById(R.id.iv_close);
        categorySpinner = v.findViewById(R.id.category_spinner);
        languageSpinner = v.findViewById(R.id.language_spinner);
        TextView changeThumbText = v.findViewById(R.id.txt_change_thumb);
        ImageView privacyToggle = v.findViewById(R.id.img_arrow_visibility);
        privacyGroup = v.findViewById(R.id.radio_group);
        TextView postButton = v.findViewById(R.id.bt_post_video);
        tagsEdit = v.findViewById(R.id.edit_View);
        progressBar = v.findViewById(R.id.progressBar);
        privacyLayout = v.findViewById(R.id.ll_private_public_Visibility);
        postButton.setOnClickListener(this);
        changeThumbText.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        privacyToggle.setOnClickListener(this);
        parseCategories(DevicePrefs.getString(getActivity(), "TEMPLATEHOMEPAGEDATA"));
        parseLanguages(DevicePrefs.getString(getActivity(), "HOMEPAGEDATA"));
        if (!DevicePrefs.getString(J1(),
                AppUtils.videoTitleKey).equals("")) {
            titleEdit.setText(DevicePrefs.getString(J1(), AppUtils.videoTitleKey));
        }
        if (!DevicePrefs.getString(J1(),
                AppUtils.videoHashtagKey).equals("")) {
            tagsEdit.setText(DevicePrefs.getString(J1(), AppUtils.videoHashtagKey));
        }

        // Titles are limited to 120 characters.
        titleEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(120)});
        if (fromGallery) {
            // For gallery videos, the thumbnail is expected to already exist at this path and is
            // loaded directly.
            thumbFile = new File(DpAndVideoStatusApp.getInstance().getFilesFolderPath() + File.separator + AppUtils.thumbFileName);
            if (getActivity() != null) {
                loadThumb();
            }
        } else {
            // Generate thumbnail
            thumbFile = new File(DpAndVideoStatusApp.getInstance().getFilesFolderPath() + File.separator, AppUtils.thumbFileName);
            // A new empty file is made ready at the thumbnail path before ffmpeg writes the frame
            // taken at 10 seconds.
            if (thumbFile.exists()) {
                try {
                    org.apache.commons.io.FileUtils.forceDelete(thumbFile);
                    thumbFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    thumbFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            showThumbAt(videoPath, 10000);
        }
        tagsEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs only when the field holds something other than whitespace, so the trimmed
                // split yields no empty words and substring(0, 1) cannot fail. Typing a space
                // after a bare word rewrites the text, for example "fun dance " becomes "#fun
                // #dance ".
                if (s.toString().trim().length() >= 1) {
                    String lastChar = s.toString().substring(s.length() - 1);
                    String[] wordArray = tagsEdit.getText().toString().trim().split("\\s+");
                    if (lastChar.equals(" ") && !wordArray[wordArray.length - 1].contains("#")) {
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < wordArray.length; i++) {
                            if (!wordArray[i].substring(0, 1).contains("#")) {
                                wordArray[i] = "#" + wordArray[i];
                            }
                            sb.append(wordArray[i]);
                            sb.append(" ");
                        }
                        // setText fires this watcher again, but then the last word already
                        // contains "#", so the rewrite does not repeat. The cursor is moved to the
                        // end because setText would otherwise reset it.
                        tagsEdit.setText(sb);
                        tagsEdit.setSelection(sb.length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        loadTags();
    }

    private void setupCategorySpinner() {
        categoryNames.add(0, "Select Category");
        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.simple_spinner_item, categoryNames);
        categorySpinner.setAdapter(categoryAdapter);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is the "Select Category" placeholder, so a position maps to
                // categories.get(position - 1). Choosing the placeholder again keeps the previous
                // categoryId.
                if (position != 0) {
                    categoryId = categories.get(position - 1).get_id();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void setupLanguageSpinner() {
        languageNames.add(0, "Select Language");
        ArrayAdapter<String> languageAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.simple_spinner_item, languageNames);
        languageSpinner.setAdapter(languageAdapter);
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is the "Select Language" placeholder, so a position maps to
                // languages.get(position - 1). Choosing the placeholder again keeps the previous
                // languageId.
                if (position != 0) {
                    languageId = languages.get(position - 1).get_id();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void setDescription(String description) {
        this.description = description;
    }

    private void setFromGallery(boolean fromGallery) {
        this.fromGallery = fromGallery;
    }

    private void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void showThumbAt(String videoPath, long time) {
        // Formats milliseconds as HH:MM:SS for -ss. For example, 10000 becomes "00:00:10" and
        // 3725000 becomes "01:02:05". Hours are not wrapped, so they can take more than two
        // digits.
        extractThumb(videoPath, String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(time),
                TimeUnit.MILLISECONDS.toMinutes(time) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(time) % TimeUnit.MINUTES.toSeconds(1)));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_post_video) {
            int selectedPrivacy = privacyGroup.getCheckedRadioButtonId();
            // Posts are public unless the private button is checked, including when no button is
            // selected.
            publicFlag = "true";
            if (R.id.radio_private == selectedPrivacy) {
                publicFlag = "false";
            }
            title = titleEdit.getText().toString();

            // Checks run in order title, category, language, and only the first missing field is
            // reported.
            if (title.equals("")) {
                AppUtils.showToast(J1(), getString(R.string.please_enter_title));
            } else if (categoryId.equals("")) {
                AppUtils.showToast(J1(), getString(R.string.selec_category));
            } else if (languageId.equals("")) {
                AppUtils.showToast(J1(), getString(R.string.language_category));
            } else {
                String tagData = tagsEdit.getText().toString();
                if (!tagData.equals("")) {
                    // Turns hashtags into a comma list, for example "#fun #dance " becomes " fun
                    // dance ", then "fun  dance", then "fun,dance". If the field is empty, tags
                    // keeps its earlier value.
                    tags = tagData.replace("#", " ").trim().replaceAll("\\s{1,}", ",");
                }
                // The progress bar stays visible until the thumbnail load in loadThumb succeeds or
                // fails. Uploading is refused while it shows, so the request never sends a
                // half-written thumbnail.
                if (progressBar.getVisibility() != View.VISIBLE) {
                    uploadVideo();
                } else {
                    AppUtils.showToast(J1(), getString(R.string.thumb_loading));
                }
            }
        } else if (v.getId() == R.id.txt_change_thumb) {
            // Title and hashtags are saved before the sheet closes, so that onViewCreated can put
            // them back when the sheet is shown again after choosing a thumbnail.
            DevicePrefs.putString(J1(),
                    AppUtils.videoTitleKey, titleEdit.getText().toString());
            DevicePrefs.putString(J1(),
                    AppUtils.videoHashtagKey, tagsEdit.getText().toString());

            h2();
            if (getActivity() == null) return;
            ((CreatedVideoPlay) getActivity()).openVideoThumb(videoPath);
        } else if (v.getId() == R.id.iv_close) {
            h2();
        } else if (v.getId() == R.id.img_arrow_visibility) {
            if (privacyLayout.getVisibility() == View.GONE) {
                privacyLayout.setVisibility(View.VISIBLE);
            } else {
                privacyLayout.setVisibility(View.GONE);
            }
        }
    }

    private void uploadVideo() {
        AppUtils.showProgressDialog(getActivity(), 1);
        RequestBody requestBodyTitle = RequestBody.create(MediaType.parse("text/plain"), title);
        RequestBody requestBodyDescription = RequestBody.create(MediaType.parse("text/plain"), description);
        RequestBody requestBodyPublic = RequestBody.create(MediaType.parse("text/plain"), publicFlag);
        RequestBody requestBodyCategory = RequestBody.create(MediaType.parse("text/plain"), categoryId);
        RequestBody requestBodyLanguage = RequestBody.create(MediaType.parse("text/plain"), languageId);
        RequestBody requestBodyHashtag = RequestBody.create(MediaType.parse("text/plain"), tags);
        File file = new File(videoPath);
        RequestBody requestFile = RequestBody.create(MediaType.parse("video/*"), file);
        // "video" and "thumbImage" are the multipart field names the request sends the two files
        // under.
        MultipartBody.Part videoFile = MultipartBody.Part.createFormData("video", file.getName(), requestFile);
        RequestBody thumbRequestFile = RequestBody.create(MediaType.parse("image/*"), thumbFile);
        MultipartBody.Part imageFile = MultipartBody.Part.createFormData("thumbImage", thumbFile.getName(), thumbRequestFile);
        Call<String> apiCall = DpAndVideoStatusApp.appService
                .uploadVideo(PrefsHelper.getString(getActivity(), AppUtils.tokenKey),
                        requestBodyTitle, requestBodyDescription, requestBodyPublic,
                        requestBodyCategory, requestBodyLanguage, requestBodyHashtag,
                        videoFile, imageFile);
        apiCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(() -> {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().toString());
                            AppUtils.dismissProgressDialog();
                            if (AppUtils.isSuccessResponse(jsonObject)) {
                                AppUtils.showToast(J1(),
                                        jsonObject.getString("message"));
                                ((CreatedVideoPlay) getActivity()).submitVideo();
                            } else {
                                AppUtils.showToast(J1(),
                                        jsonObject.getString("message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    });
                } else {
                    // A non-successful HTTP response closes the dialog without a message.
                    AppUtils.dismissProgressDialog();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // If the fragment is detached, the method returns early, so neither the dialog
                // dismiss nor the toast runs.
                if (getActivity() == null) return;
                call.cancel();
                AppUtils.dismissProgressDialog();
                AppUtils.showToast(J1(), getResources().getString(R.string.internetmesage));
            }
        });
    }

    private void parseCategories(String templateHomeData) {
        try {
            JSONObject jsonObject = new JSONObject(templateHomeData);
            categories = new ArrayList<>();
            categoryNames = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(AppUtils.decryptWithKeyOne(jsonObject.getString("data")));
            Type categoryListType = new TypeToken<List<CategoryModel>>() {
            }.getType();
            List<CategoryModel> allCategories = new ArrayList<>(AppUtils.getGson().fromJson(jsonArray.toString(), categoryListType));
            for (CategoryModel category : allCategories) {
                // Only "NORMAL" entries are added, and each is added to both lists together. This
                // keeps categoryNames index-aligned with categories, which the spinner offset
                // relies on.
                if (category.getType().equals("NORMAL")) {
                    categories.add(category);
                    categoryNames.add(category.getName());
                }
            }
            // If the data cannot be parsed, this is skipped, the spinner gets no adapter and
            // categoryId stays "". Posting then stops at the category check.
            setupCategorySpinner();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void parseLanguages(String homeData) {
        try {
            languages = new ArrayList<>();
            languageNames = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(homeData);
            JSONArray jsonArray = new JSONArray(AppUtils.decryptWithKeyOne(jsonObject.getString("language")));
            Type categoryListType = new TypeToken<List<CategoryModel>>() {
            }.getType();
            // Unlike categories, every language entry is kept, so positions match languageNames
            // one for one.
            languages.addAll(AppUtils.getGson().fromJson(jsonArray.toString(), categoryListType));
            for (CategoryModel model : languages) {
                languageNames.add(model.getName());
            }
            setupLanguageSpinner();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void parseHashtags(JSONObject response) {
        try {
            // Every element needs a "name" field. A missing one stops the loop, and the adapter is
            // then not attached.
            ArrayAdapter<Hashtag> adapter = new HashtagArrayAdapter<>(J1());
            JSONArray jsonArray = new JSONArray(
                            AppUtils.decryptWithKeyOne(response.getString("data")));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject tagJson = jsonArray.getJSONObject(i);
                adapter.add(new Hashtag(tagJson.getString("name")));
            }
            tagsEdit.setHashtagAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
