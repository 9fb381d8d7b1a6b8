/*
 * Static helpers and shared constants used across the app: preference keys and folder names, the
 * AES codec for server payloads, session and subscription checks, file paths, number and time
 * formatting, bitmap loading, media pickers and one app-wide progress dialog. The codec keys and
 * the progress dialog are static state shared by every caller. cipher() reads encryptKey and
 * encryptIv on each call, and showProgressDialog always dismisses the previous dialog before it
 * stores a new one. Several helpers turn failure into an empty string, null or false rather than
 * throwing.
 */
package com.dp.status.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.dp.status.video.filter.CategoryBackground;
import com.dp.status.video.gallery.Matisse;
import com.dp.status.video.gallery.MimeType;
import com.dp.status.video.gallery.engine.impl.GlideEngine;
import com.dp.status.video.model.SubscriptionStatus;
import com.dp.status.video.model.VideoDownlodModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import prefs.PrefsHelper;
import prefs.DevicePrefs;

public final class AppUtils {

    // Wire codec keys. DpAndVideoStatusApp.onCreate assigns them; these are the same strings, so
    // code that runs without the app (the server, tests) shares the codec.
    public static String encryptKey = "TXP/X80NDAG3OcqK7fztV37vHY5ZgGBktYrtTVF3S+HZkrFCWUj63tQSdT398plw";
    public static String encryptIv = "GRC2k0wgQ4v0M9tmSk7jCsDQlz5jGwqX/MVM53106YWuSJBoaGsk8yfVO4faUHGK";
    public static String altEncryptKey;
    public static String altEncryptIv;

    // Session store (PrefsHelper) keys
    public static final String tokenKey = "userToken";
    public static final String idKey = "userId";
    public static final String nameKey = "userName";
    public static final String profileUrlKey = "userProfileUrl";
    public static final String genderKey = "userGender";
    public static final String dobKey = "userDob";
    public static final String bioKey = "userBio";
    // Device store (DevicePrefs) keys
    public static final String accountTypeKey = "accountType";
    public static final String isAllKey = "isAll";
    public static final String isFollowersKey = "isFollowers";
    public static final String isPostKey = "isPost";
    public static final String registerDeviceIdKey = "registerDeviceId";
    public static final String pushTokenKey = "pushToken";
    public static final String deviceTokenKey = "deviceToken";
    public static final String videoTitleKey = "videoTitle";
    public static final String videoHashtagKey = "videoHashtag";
    public static final String helpStatusImageFlagKey = "helpStatusImageShown";
    public static final String helpStatusVideoFlagKey = "helpStatusVideoShown";
    public static final String helpVideoFlagKey = "helpVideoShown";
    // File name of the subscription store (billing.SubscriptionPrefs)
    public static final String inAppDataPrefKey = "in_app_data";

    // Category type that lists everything (by ids shown, not by page); video/template kinds
    public static final String allType = "ALL";
    public static final String videoType = "VIDEO";
    public static final String templateType = "TEMPLATE";
    // Marks the placeholder rows that show a native ad
    public static final String nativeAdsKey = "NATIVE_AD";
    public static final String thumbFileName = "thumb.jpg";

    // Public folders (with a leading "/", appended to Movies/Pictures)
    public static final String appFolderPath = "/VidSky";
    public static final String imageFolderName = "/Status Images";
    public static final String whatsappFolder = "/Status Videos";
    // App folders made by getFolderPath
    public static final String filesFolder = "files";
    public static final String croppedFolder = "croped";
    public static final String cutterFolder = "cutter";
    public static final String videoFolder = "videos";
    public static final String dvideoFolder = "dvideos";
    public static final String uvideoFolder = "uvideos";

    public static String deviceId;
    // Tab of the song picker that holds the current selection
    public static int selectedSongTab;
    // The video UploadVideoActivity opens with
    public static VideoDownlodModel currentDownload;

    /**
     * Created lazily by getGson() and then shared by every JSON helper here.
     */
    private static Gson gson;
    private static final Random random = new Random();
    /**
     * progressDialog and progressText always belong to the same dialog: showProgressDialog sets
     * both and dismissProgressDialog clears both, so updateProgressText only reaches the dialog
     * that is showing.
     */
    private static Dialog progressDialog;
    private static TextView progressText;

    private AppUtils() {
    }

    public static Gson getGson() {
        if (gson == null) gson = new Gson();
        return gson;
    }

    /**
     * The key and IV are derived again on every call, so a change to encryptKey or encryptIv takes
     * effect at the next encrypt or decrypt.
     */
    private static Cipher cipher(int mode) throws Exception {
        // The key is the 32-byte SHA-256 digest of encryptKey's UTF-8 bytes, so AES-256 is used
        // whatever the string's length. The IV is the 16-byte MD5 digest of encryptIv, which
        // matches the AES block size.
        byte[] key = MessageDigest.getInstance("SHA-256").digest(encryptKey.getBytes(StandardCharsets.UTF_8));
        byte[] iv = MessageDigest.getInstance("MD5").digest(encryptIv.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    // Encrypts a request body (JSON) for the server: AES/CBC/PKCS5 over Base64
    public static String encryptPayload(String json) {
        try {
            // The JSON text becomes UTF-8 bytes, is padded to a multiple of 16 and encrypted, then
            // Base64-encoded. For example, a 10-byte body pads to 16 cipher bytes, which become 24
            // Base64 characters.
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(json.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // Any failure, including a null json, returns "" instead of throwing, so callers must
            // treat "" as a failed encryption.
            return "";
        }
    }

    // Decrypts an encrypted reply field to its JSON text; "" when it can't be read
    public static String decryptWithKeyOne(String data) {
        try {
            // trim() drops whitespace or line breaks around the text before Base64 decoding; bad
            // Base64, wrong padding or a null input all end in the catch and give "".
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(data.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    // The key strings stay as they are: nothing here opens them
    public static String decryptWithKeyTwo(String data) {
        return data;
    }

    // A reply succeeded when its statusCode is 200 (401 = account blocked)
    public static boolean isSuccessResponse(JSONObject response) {
        // optInt gives 0 when statusCode is missing or not a number, so such a reply counts as
        // failed.
        return response.optInt("statusCode") == 200;
    }

    // The server blocked the account: forget the session and show the signed-out Me tab
    public static void handleAccountBlocked(Activity activity) {
        // The session is cleared before the Me tab is refreshed; from any activity other than
        // MainActivity, only the session is cleared.
        PrefsHelper.clearSession();
        if (activity instanceof MainActivity)
            ((MainActivity) activity).refreshMeFragment();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null, and in that case the device counts as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // ANDROID_ID, or a random id kept in the device store where there is none
    public static String getUniqueId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // When ANDROID_ID is null or empty, a fallback id is read from the device store under
        // "uniqueId" and generated only if none is stored, so later calls return the same id until
        // that store is cleared.
        if (id == null || id.isEmpty()) {
            id = DevicePrefs.getString(context, "uniqueId");
            if (id.equals("")) {
                id = UUID.randomUUID().toString();
                DevicePrefs.putString(context, "uniqueId", id);
            }
        }
        return id;
    }

    public static boolean isLoggedIn(Context context) {
        // Logged in means a non-empty stored token; this check doesn't contact the server.
        return !PrefsHelper.getString(context, tokenKey).equals("");
    }

    // Ads are off while any stored subscription is in the purchased state (1)
    public static void refreshSubscriptionStatus(Context context) {
        boolean subscribed = false;
        SharedPreferences prefs = context.getSharedPreferences(inAppDataPrefKey, Context.MODE_PRIVATE);
        // Every entry in the store is tried, whatever its key; a value that doesn't parse is
        // logged and skipped, so one bad entry doesn't change the result.
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            try {
                SubscriptionStatus status = getGson().fromJson(String.valueOf(entry.getValue()), SubscriptionStatus.class);
                if (status != null && status.getPurchaseState() == 1)
                    subscribed = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The flag is written on every call, so ads come back on once no purchased entry remains.
        DpAndVideoStatusApp.adsDisabled = subscribed;
    }

    // The languages picked on the home screen (an empty list when none)
    public static void loadSelectedLanguages(Context context) {
        ArrayList<String> list = null;
        String saved = DevicePrefs.getString(context, "SELECTEDLANGUAGE");
        if (!saved.equals("")) {
            try {
                list = getGson().fromJson(saved, new TypeToken<ArrayList<String>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // An empty list replaces a missing, unreadable or null-parsing value, so setLanguageList
        // never gets null.
        DpAndVideoStatusApp.getInstance().setLanguageList(list == null ? new ArrayList<>() : list);
    }

    public static String toJsonString(ArrayList<String> list) {
        return getGson().toJson(list);
    }

    // Files and folders

    // An app folder (external app storage, else internal), made if missing; null if it can't be
    public static String getFolderPath(Context context, String folderName) {
        File base = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage isn't available, so internal
        // storage is the fallback.
        if (base == null) base = context.getFilesDir();
        File folder = new File(base, folderName);
        // When mkdirs() fails and the folder still doesn't exist, it couldn't be made, so null
        // tells the caller that no path is usable.
        if (!folder.exists() && !folder.mkdirs()) return null;
        return folder.getAbsolutePath();
    }

    // Movies/VidSky: where videos are saved before Android Q
    public static File getVideoDirectory() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + appFolderPath);
        dir.mkdirs();
        return dir;
    }

    public static File getDownloadDir() {
        return getVideoDirectory();
    }

    // Pictures/VidSky: where images are saved before Android Q
    public static String getStorageRootPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + appFolderPath;
    }

    public static File getPicturesDirectory() {
        File dir = new File(getStorageRootPath());
        dir.mkdirs();
        return dir;
    }

    public static String getOrCreateDir(Context context, String path) {
        File dir = new File(path);
        // The path string is returned exactly as given when the folder exists or was made, and
        // null otherwise.
        if (!dir.exists() && !dir.mkdirs()) return null;
        return path;
    }

    public static String getOrCreateCacheDir(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean deleteRecursively(File file) {
        // listFiles() gives null for a plain file, which ends the recursion there. Children are
        // deleted first because a folder must be empty before delete() can remove it. Only the
        // top-level delete() result is returned.
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                deleteRecursively(child);
        return file.delete();
    }

    // A content Uri other apps may read (FileProvider authority <package>.provider)
    public static Uri getFileUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }

    // The extension of a file name or URL path, with its dot (".mp4"); "" when there is none
    public static String getFileExtension(String url) {
        String path = url;
        // The query and fragment are cut off first, so "a/b.mp4?x=1.2" gives ".mp4" rather than
        // ".2".
        int end = path.indexOf('?');
        if (end >= 0) path = path.substring(0, end);
        end = path.indexOf('#');
        if (end >= 0) path = path.substring(0, end);
        int dot = path.lastIndexOf('.');
        // A dot before the last slash belongs to a folder name, so "dir.v2/file" gives "".
        if (dot < 0 || dot < path.lastIndexOf('/')) return "";
        return path.substring(dot);
    }

    public static String stripExtension(String name) {
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps names that start with a dot whole: ".nomedia" stays as it is, while
        // "clip.mp4" becomes "clip".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    // Dates, counts, durations, random

    public static String currentDateString() {
        // Locale.US keeps the digits ASCII whatever the device language, so stored dates compare
        // equal after a locale change.
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
    }

    // True when the date stored under dateKey (device store) is missing or not today
    public static boolean hasDayPassed(Context context, String dateKey) {
        return !DevicePrefs.getString(context, dateKey).equals(currentDateString());
    }

    // 999 -> "999", 1250 -> "1.2K", 3400000 -> "3.4M", 2000000000 -> "2B"
    public static String formatCount(int count) {
        if (count < 1000) return String.valueOf(count);
        long value = count;
        String[] units = {"K", "M", "B"};
        int unit = -1;
        long tenths = value;
        // Trace for 1250: one pass gives tenths 12 and value 1, then fraction 2, so the result is
        // "1.2K". The tenths digit is cut, not rounded, so 1999 gives "1.9K". unit stops at B, so
        // larger values stay in billions.
        while (value >= 1000 && unit < units.length - 1) {
            tenths = value / 100;
            value /= 1000;
            unit++;
        }
        long fraction = tenths % 10;
        return value + (fraction == 0 ? "" : "." + fraction) + units[unit];
    }

    // "h:mm:ss" from an hour on, else "mm:ss"
    public static String formatDurationHms(int ms) {
        // Part seconds are dropped: 61999 ms gives "01:01", and 3725000 ms gives "1:02:05".
        int seconds = ms / 1000;
        int hours = seconds / 3600;
        if (hours > 0)
            return String.format(Locale.US, "%d:%02d:%02d", hours, (seconds / 60) % 60, seconds % 60);
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String formatDurationMs(long ms) {
        long seconds = ms / 1000;
        // Minutes aren't carried into hours, so 3725000 ms gives "62:05".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static int randomTransparentColor() {
        // An alpha of 80 out of 255 makes the colour about a third opaque.
        return Color.argb(80, random.nextInt(256), random.nextInt(256), random.nextInt(256));
    }

    public static int randomZeroToThree() {
        return random.nextInt(4);
    }

    public static int randomTwoToFour() {
        return 2 + random.nextInt(3);
    }

    public static int randomInRange(int min, int max) {
        // Both ends are included: randomInRange(2, 4) can return 2, 3 or 4. If max is below min,
        // nextInt gets a bound of 0 or less and throws IllegalArgumentException.
        return min + random.nextInt(max - min + 1);
    }

    public static int gcdOf(int a, int b) {
        // Euclid's algorithm: gcdOf(12, 18) calls gcdOf(18, 12), then (12, 6), then (6, 0), and
        // returns 6.
        return b == 0 ? a : gcdOf(b, a % b);
    }

    // Bitmaps

    // Decodes a picture no smaller than w x h, sampled down by powers of two
    public static Bitmap decodeScaledBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the size. sample then doubles while the image at the next
        // sample would still cover the target. For example, 4000x3000 into 1000x700 gives sample 4
        // (1000x750), because 8 would give 500x375.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height)
            sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap loadAssetBitmap(Context context, String assetName) {
        // try-with-resources closes the asset stream after decoding; a missing asset gives null
        // through the catch.
        try (InputStream in = context.getAssets().open(assetName)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Pickers (MatisseActivity): pictures for an activity, videos up to maxBytes for a fragment

    public static void showImagePicker(Activity activity, int maxCount, int requestCode) {
        Matisse.from(activity).choose(MimeType.ofImage(), true).showSingleMediaType(true).maxSelectable(maxCount).imageEngine(new GlideEngine()).forResult(requestCode);
    }

    public static void showVideoPickerForFragment(Fragment fragment, int maxCount, int maxBytes, int requestCode) {
        Matisse.from(fragment).choose(MimeType.ofVideo(), true).showSingleMediaType(true).maxSelectable(maxCount).maxOriginalSize(maxBytes).imageEngine(new GlideEngine()).forResult(requestCode);
    }

    // Messages and progress

    public static void showToast(Context context, String message) {
        if (context != null)
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    // One shared modal progress dialog: type 0 while an ad loads, 1 while work runs
    public static void showProgressDialog(Context context, int type) {
        // Any earlier dialog is dismissed first, so at most one is held. With a context that isn't
        // an Activity, or one that is finishing, nothing is shown and both fields stay null.
        dismissProgressDialog();
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) return;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // This converts 20 dp to pixels; on a density-3 screen pad is 60 px.
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.setBackgroundColor(Color.WHITE);
        layout.addView(new ProgressBar(context));
        progressText = new TextView(context);
        progressText.setPadding(pad, 0, 0, 0);
        progressText.setTextColor(Color.BLACK);
        progressText.setText(type == 0 ? "Loading Ad..." : "Please wait...");
        layout.addView(progressText);
        progressDialog = new Dialog(context);
        progressDialog.setContentView(layout);
        // The dialog can't be cancelled by the user, so only dismissProgressDialog closes it.
        progressDialog.setCancelable(false);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.show();
    }

    public static void updateProgressText(String text) {
        if (progressText != null)
            progressText.setText(text);
    }

    public static void dismissProgressDialog() {
        try {
            // dismiss() can throw when the activity's window is already gone; the error is logged,
            // and both fields are cleared either way.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog = null;
        progressText = null;
    }

    // A small drop-and-bounce on tap
    public static void animateViewDrop(View view) {
        // The view starts a quarter of its height above its place and bounces back to 0 over 500
        // ms; a view with height 0 doesn't move.
        view.setTranslationY(-view.getHeight() / 4f);
        view.animate().translationY(0).setInterpolator(new BounceInterpolator()).setDuration(500).start();
    }

    // The filter category's name in the given language, else its default name
    public static String getCategoryNameForLanguage(String language, CategoryBackground category) {
        String name;
        // A null language is treated as "", which falls to the default branch.
        switch (language == null ? "" : language) {
            case "ar": name = category.getAr(); break;
            case "da": name = category.getDa(); break;
            case "de": name = category.getDe(); break;
            case "el": name = category.getEl(); break;
            case "en": name = category.getEn(); break;
            case "es": name = category.getEs(); break;
            case "fa": name = category.getFa(); break;
            case "fr": name = category.getFr(); break;
            case "hi": name = category.getHi(); break;
            case "in": name = category.getIn(); break;
            case "it": name = category.getIt(); break;
            case "iw": name = category.getIw(); break;
            case "ja": name = category.getJa(); break;
            case "ko": name = category.getKo(); break;
            case "ms": name = category.getMs(); break;
            case "nl": name = category.getNl(); break;
            case "pl": name = category.getPl(); break;
            case "pt": name = category.getPt(); break;
            case "ro": name = category.getRo(); break;
            case "ru": name = category.getRu(); break;
            case "sk": name = category.getSk(); break;
            case "sv": name = category.getSv(); break;
            case "th": name = category.getTh(); break;
            case "tr": name = category.getTr(); break;
            case "zh": name = category.getZh(); break;
            default: name = null;
        }
        // An unknown code, or a translation that is null or empty, falls back to getCat_name().
        return name == null || name.isEmpty() ? category.getCat_name() : name;
    }

    // In-app review: without the Play review service the flow ends at once; like its completion,
    // it records that the review was asked for, so the screen stops asking
    public static void requestInAppReview(Activity activity) {
        // "isRate" = "Y" is stored in this activity's own preferences, not in the app-wide stores.
        activity.getPreferences(Context.MODE_PRIVATE).edit().putString("isRate", "Y").apply();
    }
}
