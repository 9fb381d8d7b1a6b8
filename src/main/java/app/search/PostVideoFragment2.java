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
import com.dp.status.video.UploadVideoActivity;
import com.dp.status.video.model.CategoryModel;
import com.dp.status.video.statusvideoimage.ActivityStatusVideoDisplay;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.reflect.TypeToken;
import com.hendraanggrian.appcompat.widget.Hashtag;
import com.hendraanggrian.appcompat.widget.HashtagArrayAdapter;
import com.hendraanggrian.appcompat.widget.SocialAutoCompleteTextView;
import com.sky.editor.dpvideo.R;

import retrofit2.Response;
import retrofit2.Call;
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

/**
 * Bottom sheet that collects title, visibility, category, language and hashtags, then uploads the
 * video and its thumbnail as one multipart request. Each name list holds a placeholder at index 0
 * over its model list, so spinner position p maps to model p - 1.
 */
public class PostVideoFragment2 extends com.google.android.material.bottomsheet.b_2 implements View.OnClickListener {

    private Spinner categorySpinner, languageSpinner;
    private ImageView coverImage;
    private ProgressBar progressBar;
    private String title;
    private boolean thumbChanged;

    private EditText titleEdit;
    private String visibility;
    private RadioGroup visibilityGroup;
    private String categoryId;
    private String languageId;
    private String videoPath;
    private File thumbFile;
    private LinearLayout visibilityLayout;
    private ArrayList<CategoryModel> categoryModels;
    private ArrayList<String> categoryNames;
    private ArrayList<CategoryModel> languageModels;
    private ArrayList<String> languageNames;
    private String hashtags = "";
    private SocialAutoCompleteTextView hashtagView;

    /**
     * The path and flag are stored through setters on the new instance and are read later by L0.
     */
    public static PostVideoFragment2 newInstance(String path, boolean thumbChanged) {
        final PostVideoFragment2 fragment = new PostVideoFragment2();
        fragment.setVideoPath(path);
        fragment.setThumbChanged(thumbChanged);
        return fragment;
    }

    @Override
    public void H0(Bundle savedInstanceState) {
        super.H0(savedInstanceState);
        r2(0, R.style.CustomBottomSheetDialogTheme);
    }

    /**
     * The offset becomes HH:MM:SS for ffmpeg's -ss. 2000 gives "00:00:02" and 3725000 gives
     * "01:02:05". Milliseconds are dropped, so 2500 also gives "00:00:02". Hours do not wrap, so
     * 90000000 gives "25:00:00". The progress bar shown here is hidden by the failure branch or by
     * the image load listener.
     */
    public void extractThumbnail(String videoPath, long timeInMilliseconds) {
        progressBar.setVisibility(View.VISIBLE);
        String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(timeInMilliseconds),
                TimeUnit.MILLISECONDS.toMinutes(timeInMilliseconds) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(timeInMilliseconds) % TimeUnit.MINUTES.toSeconds(1));
        createThumbnail(videoPath, hms);
    }

    private void createThumbnail(String videoPath, String duration) {
        // The template is split into tokens before the placeholders are swapped. Each path or time
        // therefore stays a single argument even if it contains spaces. A placeholder is only
        // replaced when it is a whole token. thumbFile must be set before this runs. -y lets
        // ffmpeg overwrite the thumb file that L0 has just recreated.
        String command = "-ss time -i videoUrl -vframes 1 -q:v 5 -y thumb";
        String[] commandValues = command.split("\\s+");
        for (int i = 0; i < commandValues.length; i++) {
            switch (commandValues[i]) {
                case "videoUrl":
                    commandValues[i] = videoPath;
                    break;
                case "thumb":
                    commandValues[i] = thumbFile.getAbsolutePath();
                    break;
                case "time":
                    commandValues[i] = duration;
                    break;
            }
        }
        runFfmpeg(commandValues);
    }

    private void runFfmpeg(String[] commandValues) {
        FFmpeg.executeAsync(commandValues, (executionId, returnCode) -> onFfmpegResult(commandValues, executionId, returnCode));
    }

    /**
     * On return code 0 the cover is shown only while B() is non-null. The progress bar then stays
     * visible until the image load listener hides it.
     */
    private void onFfmpegResult(String[] commandValues, long executionId, int returnCode) {
        if (returnCode == Config.RETURN_CODE_SUCCESS) {
            if (B() != null) {
                showCoverImage();

            }
        } else if (returnCode != Config.RETURN_CODE_CANCEL) {
            // A cancelled command is not reported
            AppUtils.showToast(J1(), j0(R.string.creation_failed));
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Loads thumbFile into coverImage. Both listener callbacks hide the progress bar. onClick
     * reads that bar as the "thumbnail ready" signal, so this listener is what lets posting go
     * ahead.
     */
    private void showCoverImage() {
        RequestBuilder<Drawable> thumbRequest = Glide.with(this)
                .load(thumbFile)
                .apply(new com.bumptech.glide.request.RequestOptions().override((int) c0().getDimension(R.dimen.onezerozero), (int) c0().getDimension(R.dimen.onefivezero)))
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .skipMemoryCache(true);

        thumbRequest.listener(
                new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                        AppUtils.showToast(J1(), "Can't load thumb image " + e.getMessage());
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                }
        ).into(coverImage);
    }

    @Override
    public View L0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.postvideoview, container, false);
        coverImage = view.findViewById(R.id.cover_image);
        ImageView closeImage = view.findViewById(R.id.iv_close);
        titleEdit = view.findViewById(R.id.ed_title);
        progressBar = view.findViewById(R.id.progressBar);
        categorySpinner = view.findViewById(R.id.category_spinner);
        languageSpinner = view.findViewById(R.id.language_spinner);

        ImageView visibilityToggle = view.findViewById(R.id.img_arrow_visibility);
        visibilityLayout = view.findViewById(R.id.ll_private_public_Visibility);
        visibilityGroup = view.findViewById(R.id.radio_group);
        TextView changeThumbText = view.findViewById(R.id.txt_change_thumb);
        TextView postButton = view.findViewById(R.id.bt_post_video);
        hashtagView = view.findViewById(R.id.edit_View);
        postButton.setOnClickListener(this);
        changeThumbText.setOnClickListener(this);
        visibilityToggle.setOnClickListener(this);
        closeImage.setOnClickListener(this);

        // Must run after the spinners are looked up, because parseHomeData configures them.
        String homeData = DevicePrefs.getString(B(), "HOMEPAGEDATA");
        parseHomeData(homeData);
        // Restores the title and tags that were saved when the user left to change the thumbnail.
        // An empty string means nothing was saved.
        if(!DevicePrefs.getString(J1(), AppUtils.videoTitleKey).equals(""))
        {
            titleEdit.setText(DevicePrefs.getString(J1(), AppUtils.videoTitleKey));
        }
        titleEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(120)});
        if(!DevicePrefs.getString(J1(), AppUtils.videoHashtagKey).equals(""))
        {
            hashtagView.setText(DevicePrefs.getString(J1(), AppUtils.videoHashtagKey));

        }
        // If the thumbnail was already replaced, the existing file is only displayed. Otherwise
        // the file is reset to an empty file and a frame at 2000 ms ("00:00:02") is extracted into
        // it. IOExceptions here are only logged, and extraction runs regardless.
        if (thumbChanged) {
            thumbFile = new File(DpAndVideoStatusApp.getInstance().getFilesFolderPath() + File.separator + AppUtils.thumbFileName);
            showCoverImage();
        } else {
            thumbFile = new File(DpAndVideoStatusApp.getInstance().getFilesFolderPath() + File.separator, AppUtils.thumbFileName);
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
            extractThumbnail(videoPath, 2000);
        }
        // Turns words into hashtags as the user types.
        hashtagView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Because the trimmed text is non-empty, splitting on \s+ yields no empty tokens,
                // so substring(0, 1) below cannot fail.
                if (s.toString().trim().length() >= 1) {
                    final String lastChar = s.toString().substring(s.length() - 1);
                    final String tags = hashtagView.getText().toString().trim();
                    final String[] tagsValues = tags.split("\\s+");
                    // a typed space closes a word: prefix every word with '#'
                    if (lastChar.equals(" ") && !tagsValues[tagsValues.length - 1].contains("#")) {
                        // The text is rebuilt as "#word " for every word, and repeated spaces
                        // collapse to one. "fun travel " becomes "#fun #travel ". setText
                        // re-enters this watcher, but the last word now contains '#', so no loop
                        // follows.
                        StringBuilder hashtagText=new StringBuilder();
                        for (int i = 0; i < tagsValues.length; i++) {
                            final String firstChar = tagsValues[i].substring(0, 1);
                            if (!firstChar.contains("#")) {
                                tagsValues[i] = "#" + tagsValues[i];
                            }
                            hashtagText.append(tagsValues[i]).append(" ");
                        }
                        hashtagView.setText(hashtagText);
                        // Keeps the cursor at the end after the rewrite.
                        hashtagView.setSelection(hashtagText.length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        loadTags();
        return view;
    }

    /**
     * Tags are cached by day. They are fetched again when the stored date differs or the cache is
     * empty. A malformed cache is only logged and does not trigger a fetch.
     */
    private void loadTags() {
        if (AppUtils.hasDayPassed(B(), "TAGSDATE")) {
            fetchTags();
        } else {
            if (DevicePrefs.getString(B(), "TAGSDATA").equals("")) {
                fetchTags();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(DevicePrefs.getString(B(), "TAGSDATA"));
                    setHashtagSuggestions(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * The data and the date are stored only when AppUtils.isSuccessResponse accepts the reply, so a failed
     * reply leaves the old cache in place. On failure the call is cancelled with no retry, and
     * suggestions stay as they were.
     */
    private void fetchTags() {
        Call<String> apiCall = DpAndVideoStatusApp.appService.getTags(PrefsHelper.getString(B(), AppUtils.tokenKey));
        apiCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful() && B() != null) {
                    // Both the cache write and the adapter update run on the UI thread.
                    B().runOnUiThread(() -> {
                        try {

                            JSONObject jsonObject = new JSONObject(response.body().toString());
                            if (AppUtils.isSuccessResponse(jsonObject)) {

                                DevicePrefs.putString(B(), "TAGSDATE", AppUtils.currentDateString());
                                DevicePrefs.putString(B(), "TAGSDATA", jsonObject.toString());
                                setHashtagSuggestions(jsonObject);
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

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_post_video) {
            // Visibility is "true" unless radio_private is checked.
            int selectedId = visibilityGroup.getCheckedRadioButtonId();
            visibility = "true";
            if (R.id.radio_private == selectedId) {
                visibility = "false";
            }
            title = titleEdit.getText().toString();
            // Checks run in order: title, then category, then language. The first one that fails
            // shows its toast and nothing is uploaded.
            if (title.equals("")) {
                AppUtils.showToast(J1(), j0(R.string.please_enter_title));
            } else if (categoryId == null || categoryId.equals("")) {
                AppUtils.showToast(J1(), j0(R.string.selec_category));
            } else if (languageId == null || languageId.equals("")) {
                AppUtils.showToast(J1(), j0(R.string.language_category));
            } else {
                final String hashtagInput = hashtagView.getText().toString().trim();
                if (!hashtagInput.equals("")) {
                    // Hashtags are sent comma-separated without '#'. "#fun #travel" becomes "fun
                    // travel" after the replace and trim, then "fun,travel". If the field is
                    // empty, hashtags keeps its previous value, initially "".
                    hashtags = hashtagInput.replace("#", " ").trim().replaceAll("\\s{1,}", ",");
                }
                // A visible progress bar means the thumbnail is still being made, so the upload
                // waits.
                if (progressBar.getVisibility() != View.VISIBLE) {
                    uploadVideo();
                } else {
                    AppUtils.showToast(J1(), j0(R.string.thumb_loading));
                }
            }
        } else if (v.getId() == R.id.txt_change_thumb) {
            // Title and tags are saved before leaving, so L0 can restore them when the sheet is
            // reopened.
            DevicePrefs.putString(J1(), AppUtils.videoTitleKey, titleEdit.getText().toString());
            DevicePrefs.putString(J1(), AppUtils.videoHashtagKey, hashtagView.getText().toString());
            h2();
            if (B() instanceof ActivityStatusVideoDisplay) {
                ((ActivityStatusVideoDisplay) B()).startThumbnail(videoPath);
            } else if (B() instanceof UploadVideoActivity) {
                ((UploadVideoActivity) B()).openThumbnailActivity(videoPath);
            }
        } else if (v.getId() == R.id.iv_close) {
            h2();
        } else if (v.getId() == R.id.img_arrow_visibility) {
            if (visibilityLayout.getVisibility() == View.GONE) {
                visibilityLayout.setVisibility(View.VISIBLE);
            } else {
                visibilityLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Inserts the placeholder at index 0. Choosing it leaves categoryId unchanged, so a category
     * chosen earlier still counts. This must run once per fresh list, or a second placeholder
     * would shift the mapping.
     */
    private void setupCategorySpinner() {
        categoryNames.add(0, "Select Category");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(J1(), R.layout.simple_spinner_item, this.categoryNames);
        categorySpinner.setAdapter(dataAdapter);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != 0) {
                    categoryId = categoryModels.get(position - 1).get_id();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
    }

    /**
     * Same scheme as the category spinner: position p selects languageModels.get(p - 1).
     */
    private void setupLanguageSpinner() {
        languageNames.add(0, "Select Language");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(J1(), R.layout.simple_spinner_item, this.languageNames);
        languageSpinner.setAdapter(dataAdapter);
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != 0) {
                    languageId = languageModels.get(position - 1).get_id();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
    }

    private void setThumbChanged(boolean thumbChanged) {
        this.thumbChanged = thumbChanged;
    }

    private void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    /**
     * The progress dialog shown here is hidden in the callbacks. All text fields go as text/plain.
     * The thumbnail part sends whatever thumbFile holds at this moment.
     */
    private void uploadVideo() {
        AppUtils.showProgressDialog(B(), 1);
        RequestBody titleBody = RequestBody.create(MediaType.parse("text/plain"), title);
        RequestBody visibilityBody = RequestBody.create(MediaType.parse("text/plain"), visibility);
        RequestBody categoryBody = RequestBody.create(MediaType.parse("text/plain"), categoryId);
        RequestBody languageBody = RequestBody.create(MediaType.parse("text/plain"), languageId);
        RequestBody hashtagBody = RequestBody.create(MediaType.parse("text/plain"), hashtags);
        File videoFile = new File(videoPath);
        MultipartBody.Part video = MultipartBody.Part
                .createFormData("video",
                        videoFile.getName(),
                        RequestBody.create(MediaType.parse("video/*"), videoFile));
        MultipartBody.Part thumbImage = MultipartBody.Part
                .createFormData("thumbImage",
                        thumbFile.getName(),
                        RequestBody.create(MediaType.parse("image/*"), thumbFile));
        Call<String> apiCall = DpAndVideoStatusApp.appService.uploadVideo(PrefsHelper.getString(B(), AppUtils.tokenKey), titleBody, null, visibilityBody, categoryBody, languageBody, hashtagBody, video, thumbImage);
        apiCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        if (B() != null) {
                            B().runOnUiThread(() -> {
                                AppUtils.dismissProgressDialog();
                                // The server's "message" is shown in both cases. Only on success
                                // is the host, ActivityStatusVideoDisplay or UploadVideoActivity,
                                // told that the upload finished.
                                if (AppUtils.isSuccessResponse(jsonObject)) {
                                    try {
                                        AppUtils.showToast(J1(), jsonObject.getString("message"));
                                        if (B() instanceof ActivityStatusVideoDisplay) {
                                            ((ActivityStatusVideoDisplay) B()).dismissSheets();
                                        } else if (B() instanceof UploadVideoActivity) {
                                            ((UploadVideoActivity) B()).dismissPostSheet();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        AppUtils.showToast(J1(), jsonObject.getString("message"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    AppUtils.dismissProgressDialog();
                    AppUtils.showToast(J1(), response.message());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (B() != null) {
                    call.cancel();
                    AppUtils.dismissProgressDialog();
                    AppUtils.showToast(J1(), c0().getString(R.string.internetmesage));
                }
            }
        });
    }


    /**
     * The lists are recreated before parsing. If the JSON fails, they stay empty and the spinners
     * are never set up, so categoryId stays null and posting stops at the category toast.
     * "language" and "category" each go through AppUtils.decryptWithKeyOne into a JSON array of
     * CategoryModel.
     */
    private void parseHomeData(String homeData) {
        try {
            {
                languageModels = new ArrayList<>();
                languageNames = new ArrayList<>();
                categoryModels = new ArrayList<>();
                categoryNames = new ArrayList<>();
                JSONObject jsonObject = new JSONObject(homeData);
                JSONArray language = new JSONArray(AppUtils.decryptWithKeyOne(jsonObject.getString("language")));
                JSONArray category = new JSONArray(AppUtils.decryptWithKeyOne(jsonObject.getString("category")));
                Type listType = new TypeToken<List<CategoryModel>>() {
                }.getType();
                languageModels.addAll(AppUtils.getGson().fromJson(language.toString(), listType));
                ArrayList<CategoryModel> allCategories = new ArrayList<>(AppUtils.getGson().fromJson(category.toString(), listType));
                for (CategoryModel categoryModel : languageModels) {
                    languageNames.add(categoryModel.getName());
                }
                for (CategoryModel categoryModel : allCategories) {
                    // Only "NORMAL" categories are kept. Model and name are appended together so
                    // their indexes stay aligned. Languages are not filtered.
                    if (categoryModel.getType().equals("NORMAL")) {
                        categoryModels.add(categoryModel);
                        categoryNames.add(categoryModel.getName());
                    }
                }
                setupCategorySpinner();
                setupLanguageSpinner();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every "name" in the decoded "data" array becomes a suggestion. A JSON error anywhere skips
     * setHashtagAdapter, so no partial list is applied.
     */
    private void setHashtagSuggestions(JSONObject jsonObject) {
        try {
            HashtagArrayAdapter<Hashtag> suggestions = new HashtagArrayAdapter<>(J1());
            JSONArray data = new JSONArray(AppUtils.decryptWithKeyOne(jsonObject.getString("data")));
            for (int i = 0; i < data.length(); i++) {
                JSONObject tagJson = data.getJSONObject(i);
                Hashtag hashtag = new Hashtag(tagJson.getString("name"));
                suggestions.add(hashtag);
            }
            hashtagView.setHashtagAdapter(suggestions);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
