/*
 * Sets up process-wide services when the application starts and holds static state that the rest
 * of the app reads. onCreate configures Firebase and Remote Config, preferences, Fresco, the file
 * downloader, the open-app ad manager and OneSignal notification routing, in roughly that order.
 * Lifecycle callbacks record the current activity and whether the app is in the foreground. Each
 * return to the foreground asks AppOpenAdManager to show a preloaded ad, and each dismissal starts
 * the next load. Video playback takes lazily built pieces from here: an HTTP proxy cache, an
 * ExoPlayer disk cache and data source factories that read through that cache.
 */
package com.dp.status.video;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import api.ApiClient;
import api.ApiService;

import billing.BillingLifecycle;
import billing.SubscriptionPrefs;

import com.danikula.videocache.HttpProxyCacheServer;
import com.dp.status.video.model.TemplateVideoModel;
import com.dp.status.video.model.VideoDownlodModel;
import com.dp.status.video.model.VideoModel;
import com.dp.status.video.videomaker.ThemeVideoPlayViewPagerActivity;
import com.dp.status.video.videoplayer.VideoPlayViewPagerActivity;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.reflect.TypeToken;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.onesignal.OneSignal;
import com.onesignal.notifications.INotificationClickEvent;
import com.onesignal.notifications.INotificationClickListener;

import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

import helper.CacheFileNameGenerator;
import prefs.PrefsHelper;
import prefs.DevicePrefs;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

/**
 * One instance serves two roles: onCreate registers it for per-activity lifecycle callbacks and as
 * an observer of the whole-process lifecycle.
 */
public class DpAndVideoStatusApp extends Application implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    /**
     * showAd calls this at once when no fresh ad is available, after the ad is dismissed, or after
     * it fails to show.
     */
    public interface AdDismissCallback {
        void onDismissed(); // Called when the ad is dismissed
    }

    /**
     * Holds at most one loaded open-app ad. Both unit IDs are read from remoteConfig in the
     * constructor, so config values activated later do not reach a manager that already exists.
     */
    public class AppOpenAdManager {
        private final String adUnitId;
        private String fallbackAdUnitId = "";

        private AppOpenAd appOpenAd = null;
        private boolean isShowing = false;

        /**
         * Epoch time in milliseconds of the last successful load. isWithinHours measures the ad's
         * age from this value.
         */
        private long loadTime = 0;
        /**
         * Set on the first failure so that only one retry follows. It is cleared only in showAd,
         * just before an ad is actually shown.
         */
        private boolean hasRetried = false;
        /**
         * Blocks overlapping load requests while one is in flight.
         */
        private boolean isLoading = false;

        /**
         * remoteConfig must already be assigned when this runs. onCreate assigns it before it
         * builds the manager.
         */
        public AppOpenAdManager(DpAndVideoStatusApp application) {
            adUnitId = DpAndVideoStatusApp.remoteConfig.getString("openAds");
            fallbackAdUnitId = DpAndVideoStatusApp.remoteConfig.getString("GG_openAds");
        }

        /**
         * Compares the time since loadTime with the given number of hours in milliseconds. With
         * hours = 4 the limit is 14,400,000 ms, so an ad loaded 3 hours (10,800,000 ms) ago still
         * counts, and one loaded 5 hours ago does not. With loadTime 0 the difference is the whole
         * current epoch time, so the result is false.
         */
        private boolean isWithinHours(long hours) {
            long dateDifference = (new Date()).getTime() - loadTime;
            long millisecondsPerHour = 3600000; // milliseconds in an hour
            return dateDifference < hours * millisecondsPerHour;
        }

        /**
         * A stale ad stays in appOpenAd but is treated as absent. Because of that, loadAd no
         * longer returns early and replaces it.
         */
        public boolean isAdAvailable() {
            return appOpenAd != null && isWithinHours(4);
        }

        /**
         * Returns early while a load is running, when a fresh ad is already held, or when ads are
         * disabled. On success it stores the ad and the load time. On failure it retries once with
         * the fallback unit.
         */
        public void loadAd(final Context context, final String unitId) {
            if (isLoading || isAdAvailable() || adsDisabled) {
                return;
            }
            // Set before the asynchronous request, so a second call that arrives before a callback
            // runs returns early.
            isLoading = true;

            AppOpenAd.load(
                    context,
                    unitId,
                    new AdRequest.Builder().build(),
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(AppOpenAd ad) {
                            appOpenAd = ad;
                            isLoading = false;
                            loadTime = new Date().getTime();
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            loadAdError.getMessage();
                            isLoading = false;

                            // A single retry with the fallback ad unit
                            if (!hasRetried) {
                                hasRetried = true;
                                // isLoading was cleared just above, so the guard at the top does
                                // not block this nested call.
                                loadAd(context, fallbackAdUnitId);
                            }
                        }
                    });
        }

        /**
         * Ignores calls while an ad is on screen. Without a fresh ad, it lets the caller continue
         * at once and starts a load with the primary unit, so a later foreground visit can show
         * that ad.
         */
        public void showAd(final Activity activity, AdDismissCallback adDismissCallback) {
            if (isShowing) {
                return;
            }

            if (!isAdAvailable()) {
                adDismissCallback.onDismissed();
                loadAd(activity, adUnitId);
                return;
            }

            // The callback is attached before show. Dismissal and show failure both clear the ad
            // and the showing flag and notify the caller.
            appOpenAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Clearing the ad makes isAdAvailable false, so the loadAd that
                            // follows is not skipped.
                            appOpenAd = null;
                            isShowing = false;

                            adDismissCallback.onDismissed();

                            loadAd(activity, adUnitId);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            adError.getMessage();
                            appOpenAd = null;
                            isShowing = false;
                            adDismissCallback.onDismissed();
                            // After a show failure, only one reload happens until a successful
                            // show resets hasRetried.
                            if (!hasRetried) {
                                hasRetried = true;
                                loadAd(activity, adUnitId);
                            }
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                        }
                    });
            // The ad is shown on currentActivity, the activity recorded by the lifecycle
            // callbacks, not on the activity argument. When showOpenAd is false or ads are
            // disabled, nothing is shown, the loaded ad is kept and adDismissCallback is not
            // called.
            if (showOpenAd && !adsDisabled) {
                isShowing = true;
                hasRetried = false;
                appOpenAd.show(currentActivity);
            }

        }
    }

    /**
     * Passed to Fresco in onCreate, and Fresco registers its memory-trimmable parts here. The list
     * allows duplicates, and remove drops only the first matching entry.
     */
    public static class TrimmableRegistry implements com.facebook.common.memory.MemoryTrimmableRegistry {
        private final List<com.facebook.common.memory.MemoryTrimmable> listeners = new LinkedList<>();

        @Override
        public void registerMemoryTrimmable(com.facebook.common.memory.MemoryTrimmable listener) {
            listeners.add(listener);
        }

        @Override
        public void unregisterMemoryTrimmable(com.facebook.common.memory.MemoryTrimmable listener) {
            listeners.remove(listener);
        }
    }

    /**
     * Created by getProxy on first use and reused after that.
     */
    private HttpProxyCacheServer proxy;
    private File storageDir;
    public static FirebaseRemoteConfig remoteConfig;
    public static FirebaseAnalytics firebaseAnalytics;
    /**
     * Assigned in onCreate. createHttpSourceBuilder sends it as the User-Agent header.
     */
    protected String playerUserAgent;
    private ArrayList<String> languageList;
    private String croppedFolderPath, cutterFolderPath, downloadFolderPath, uploadFolderPath, videoFolderPath, extractedSongFolderPath, filterFolderPath, extractFolderPath, filesFolderPath;
    public static List<Uri> statusVideoUris, statusImageUris;
    public static List<VideoDownlodModel> downloadedVideos;
    private String oneSignalAppId = "YOUR_ONESIGNAL_APP_ID";
    private DatabaseProvider cacheStorage;
    private Cache downloadCache;
    /**
     * Last activity reported by the lifecycle callbacks. It is set to null whenever any activity
     * is destroyed, even one other than the stored activity.
     */
    private Activity currentActivity;
    /**
     * Both are assigned in onCreate, so getInstance and getAppContext return null before it runs.
     */
    private static DpAndVideoStatusApp instance;
    private static Context appContext;
    public AppOpenAdManager appOpenAdManager;
    public static com.google.firebase.database.DatabaseReference databaseReference;
    public static ApiService appService;
    /**
     * adsDisabled stops both loading and showing open-app ads. onCreate reads it once to decide
     * whether a manager is created at all. onCreate also overwrites showOpenAd from the
     * StartSplash config value.
     */
    public static boolean adsDisabled = false, adsEnabled = true, isInForeground = false, pendingFlag, showOpenAd = true;
    public static boolean canReadStatuses = false;
    public static boolean isFirstVisit = true;
    public static int sessionCount = 0;

    /**
     * 1L << 30 caps the proxy's disk cache at 1,073,741,824 bytes (1 GiB). Cached file names come
     * from CacheFileNameGenerator.
     */
    private HttpProxyCacheServer newProxy() {
        return new HttpProxyCacheServer.Builder(this)
                .fileNameGenerator(new CacheFileNameGenerator())
                .maxCacheSize(1L << 30)
                .build();
    }

    /**
     * Routes a tapped OneSignal notification by the type field of its additional data. Video and
     * template payloads open their player screens, follow opens the splash screen, and any other
     * type value launches nothing.
     */
    private void registerNotificationClickListener() {
        OneSignal.getNotifications().
                addClickListener(new INotificationClickListener() {

                    @Override
                    public void onClick(INotificationClickEvent event) {

                        if (event != null) {
                            Type type;
                            JSONObject additionalData = event.getNotification().getAdditionalData();
                            if (additionalData != null) {
                                try {
                                    if (additionalData.has("type")) {
                                        Intent intent = null;
                                        if (additionalData.getString("type").equals("video")) {
                                            // Gson maps the whole additionalData JSON onto the
                                            // model, so the payload keys must match the model's
                                            // fields. The result travels in the videodatalist
                                            // extra.
                                            type = new TypeToken<VideoModel>() {
                                            }.getType();

                                            VideoModel videoModel = AppUtils.getGson().fromJson(additionalData.toString(), type);
                                            intent = new Intent(getAppContext(), VideoPlayViewPagerActivity.class);
                                            // FLAG_ACTIVITY_NEW_TASK is required because the
                                            // activity is started from the application context,
                                            // which has no activity task of its own.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.putExtra("videodatalist", videoModel);


                                        } else if (additionalData.getString("type").equals("template")) {
                                            type = new TypeToken<TemplateVideoModel>() {
                                            }.getType();
                                            TemplateVideoModel videoModel = AppUtils.getGson().fromJson(additionalData.toString(), type);
                                            intent = new Intent(getAppContext(), ThemeVideoPlayViewPagerActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.putExtra("videodatalist", videoModel);
                                        } else if (additionalData.getString("type").equals("follow")) {
                                            intent = new Intent(getAppContext(), SplashActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        }
                                        if (intent != null) {
                                            // isFromNotification is true only when the app was in
                                            // the background at the moment of the tap.
                                            if (isInForeground)
                                                intent.putExtra("isFromNotification", false);
                                            else
                                                intent.putExtra("isFromNotification", true);
                                            getAppContext().startActivity(intent);
                                        }
                                    } else {

                                        // Without a type key, the splash screen opens whether or
                                        // not the app is in the foreground, and no
                                        // isFromNotification extra is added.
                                        Intent intent = new Intent(getAppContext(), SplashActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        getAppContext().startActivity(intent);
                                    }


                                } catch (JSONException e) {
                                    // A JSONException from getString ends the handler before any
                                    // activity is started.
                                    e.printStackTrace();
                                }
                            } else {

                                // With no additional data at all, the splash screen opens only
                                // when the app is in the background. A tap while the app is in the
                                // foreground does nothing.
                                if (!isInForeground) {
                                    Intent intent = new Intent(getAppContext(), SplashActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getAppContext().startActivity(intent);
                                }
                            }
                        }
                    }
                });
    }


    /**
     * Does nothing when no manager exists, which is the case when ads were disabled at startup.
     * The empty callback means no code waits for the ad to close.
     */
    private void showAppOpenAd(Activity currentActivity) {

        if (appOpenAdManager != null)
            appOpenAdManager.showAd(currentActivity, new AdDismissCallback() {
                @Override
                public void onDismissed() {

                }
            });
    }


    /**
     * Reads go to the cache first and to upstreamFactory on a miss. A null write sink factory
     * makes the cache read-only, so fetched data is not stored through this factory.
     * FLAG_IGNORE_CACHE_ON_ERROR bypasses the cache after a cache read error.
     */
    protected static CacheDataSource.Factory createCacheDataSourceFactory(
            DataSource.Factory upstreamFactory, Cache cache) {
        return new CacheDataSource.Factory()
                .setCache(cache)
                .setUpstreamDataSourceFactory(upstreamFactory)
                .setCacheWriteDataSinkFactory(null)
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Lazily builds the single ExoDatabaseProvider that getCache hands to SimpleCache for its
     * index.
     */
    private DatabaseProvider getCacheStorage() {
        if (cacheStorage == null) {
            cacheStorage = new ExoDatabaseProvider(this);
        }
        return cacheStorage;
    }

    /**
     * Prefers app-specific external storage. getExternalFilesDir returns null when that storage is
     * unavailable, so the method falls back to internal files. The choice is made once and cached.
     */
    private File getStorageDir() {
        if (storageDir == null) {
            storageDir = getExternalFilesDir(null);
            if (storageDir == null) {
                storageDir = getFilesDir();
            }
        }
        return storageDir;
    }

    public static DpAndVideoStatusApp getInstance() {
        return instance;
    }

    /**
     * Finds the entry whose pid matches this process. It returns null for a null context, a
     * missing process list or no match, and onCreate then skips the WebView suffix.
     */
    private String getCurrentProcessName(Context context) {
        if (context == null) return null;

        ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                // Use the process ID to find the process name
                if (processInfo != null && processInfo.pid == android.os.Process.myPid()) {
                    return processInfo.processName;
                }
            }
        }
        return null;
    }


    public static HttpProxyCacheServer getProxy(Context context) {
        // The context must belong to this application, or the cast throws ClassCastException. The
        // proxy is created on the first call and reused after that.
        DpAndVideoStatusApp application = (DpAndVideoStatusApp) context.getApplicationContext();
        HttpProxyCacheServer proxy = application.proxy;
        if (proxy == null) {
            proxy = application.newProxy();
            application.proxy = proxy;
        }
        return proxy;
    }

    /**
     * The folder paths and the language list are plain fields set by callers through the setters.
     * Each getter returns null until its setter has run.
     */
    public String getUploadFolderPath() {
        return uploadFolderPath;
    }

    public void setCroppedFolderPath(String croppedFolderPath) {
        this.croppedFolderPath = croppedFolderPath;
    }

    public void setCutterFolderPath(String cutterFolderPath) {
        this.cutterFolderPath = cutterFolderPath;
    }

    public void setDownloadFolderPath(String downloadFolderPath) {
        this.downloadFolderPath = downloadFolderPath;
    }

    public void setVideoFolderPath(String videoFolderPath) {
        this.videoFolderPath = videoFolderPath;
    }

    public void setExtractedSongFolderPath(String extractedSongFolderPath) {
        this.extractedSongFolderPath = extractedSongFolderPath;
    }

    public void setFilterFolderPath(String filterFolderPath) {
        this.filterFolderPath = filterFolderPath;
    }

    public void setLanguageList(ArrayList<String> langList) {
        this.languageList = langList;
    }

    public void setExtractFolderPath(String extractFolderPath) {
        this.extractFolderPath = extractFolderPath;
    }

    public void setFilesFolderPath(String filesFolderPath) {
        this.filesFolderPath = filesFolderPath;
    }

    public void setUploadFolderPath(String uploadFolderPath) {
        this.uploadFolderPath = uploadFolderPath;
    }

    public boolean useExtensionRenderers() {
        return false;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        androidx.multidex.MultiDex.install(this);
    }

    /**
     * Places the HTTP factory under DefaultDataSourceFactory, which also serves local file, asset
     * and content URIs, then wraps the result with the shared cache from getCache.
     */
    public DataSource.Factory createDataSourceFactory() {
        DataSource.Factory dsf = new DefaultDataSourceFactory(this, createHttpSourceBuilder());
        return createCacheDataSourceFactory(dsf, getCache());
    }

    public HttpDataSource.Factory createHttpSourceBuilder() {
        return new DefaultHttpDataSource.Factory().setUserAgent(playerUserAgent);
    }

    public RenderersFactory buildRenderersFactory(boolean preferExtensionRenderer) {
        // useExtensionRenderers() returns false, so extensionRendererMode is always 0 here. With
        // extension renderers it would be 2 when preferExtensionRenderer is true and 1 otherwise.
        int extensionRendererMode = useExtensionRenderers() ? (preferExtensionRenderer ? 2 : 1) : 0;
        DefaultRenderersFactory factory = new DefaultRenderersFactory(this);
        return factory.setExtensionRendererMode(extensionRendererMode);
    }

    public BillingLifecycle getBillingLifecycle(Activity activity) {
        return BillingLifecycle.getInstance(activity);
    }


    public String getCroppedFolderPath() {
        return croppedFolderPath;
    }

    public String getCutterFolderPath() {
        return cutterFolderPath;
    }

    public String getDownloadFolderPath() {
        return downloadFolderPath;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {


    }

    /**
     * Because this clears the stored activity for any destroyed activity, a later foreground event
     * can pass null to showAppOpenAd.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        currentActivity = null;

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    /**
     * Records every resumed activity, whatever the ad settings are.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    /**
     * Records the started activity only while a manager exists and ads are enabled.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        if (appOpenAdManager != null && !adsDisabled)
            currentActivity = activity;
    }


    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onCreate() {
        registerActivityLifecycleCallbacks(this);
        super.onCreate();

        // From Android P onward, processes cannot share a WebView data directory. Any process
        // other than the main one, whose name equals the package name, therefore gets its process
        // name as a suffix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getCurrentProcessName(this);
            String packageName = getPackageName();
            if (processName != null && !packageName.equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }

        // Process-level ON_START and ON_STOP events drive onMoveToForeground and
        // onMoveToBackground.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        instance = this;
        appContext = getApplicationContext();
        com.google.firebase.FirebaseApp.initializeApp(getApplicationContext());
        databaseReference = com.google.firebase.database.FirebaseDatabase.getInstance().getReference();
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // A 3-second minimum fetch interval lets almost every launch fetch the config again.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3L).build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.setDefaultsAsync(com.sky.editor.dpvideo.R.xml.remote_config_defaults);
        remoteConfig.fetchAndActivate();

        // fetchAndActivate is asynchronous. The value read here therefore comes from the XML
        // defaults or from values activated earlier, not from this fetch.
        showOpenAd = !remoteConfig.getBoolean("StartSplash");

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        DevicePrefs.init(this);
        PrefsHelper.init(this);
        SubscriptionPrefs.init(this);
        TrimmableRegistry trimmableRegistry = new TrimmableRegistry();

        // Native code is disabled, and the Java transcoder and buffer memory chunks are used, so
        // decoding and resizing avoid Fresco's native libraries. Downsampling and network
        // resize/rotate reduce the size of decoded bitmaps.
        com.facebook.drawee.backends.pipeline.Fresco.initialize(this,
                ImagePipelineConfig.newBuilder(this)
                        .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                        .setResizeAndRotateEnabledForNetwork(true)
                        .setDownsampleEnabled(true)
                        .setMemoryTrimmableRegistry(trimmableRegistry).setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER).experiment().setNativeCodeDisabled(true).build());

        playerUserAgent = Util.getUserAgent(this, "DpVideoExoPlayer");
        // Every download connection gets connect and read timeouts of 15,000 ms (15 s).
        FileDownloader.setupOnApplicationOnCreate(this).connectionCreator(new FileDownloadUrlConnection.Creator(new FileDownloadUrlConnection.Configuration().connectTimeout(15000).readTimeout(15000))).commit();


        AppUtils.loadSelectedLanguages(getApplicationContext());
        AppUtils.refreshSubscriptionStatus(this);

        // Checked only once, here. If adsDisabled becomes true later, the manager still exists,
        // but loadAd and showAd check the flag on every call.
        if (!adsDisabled)
            appOpenAdManager = new AppOpenAdManager(this);
        // Push notifications are not set up on LAVA and XOLO devices
        String manufacturer = Build.MANUFACTURER;
        // A null manufacturer still initializes OneSignal. Otherwise the name is uppercased, and
        // LAVA is matched exactly while XOLO is matched as a suffix.
        if (manufacturer == null) {
            OneSignal.initWithContext(this, oneSignalAppId);
            registerNotificationClickListener();
        } else if (!manufacturer.toUpperCase().equals("LAVA") && !manufacturer.toUpperCase().endsWith("XOLO")) {
            OneSignal.initWithContext(this, oneSignalAppId);
            registerNotificationClickListener();
        }
        AppUtils.altEncryptKey = "YOUR_ALT_ENCRYPT_KEY";
        AppUtils.altEncryptIv = "YOUR_ALT_ENCRYPT_IV";
        AppUtils.encryptKey = AppUtils.decryptWithKeyTwo("TXP/X80NDAG3OcqK7fztV37vHY5ZgGBktYrtTVF3S+HZkrFCWUj63tQSdT398plw");
        AppUtils.encryptIv = AppUtils.decryptWithKeyTwo("GRC2k0wgQ4v0M9tmSk7jCsDQlz5jGwqX/MVM53106YWuSJBoaGsk8yfVO4faUHGK");
        appService = ApiClient.getClient().create(ApiService.class);
        androidx.appcompat.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Runs when the first activity of the process starts. It marks the app as foreground, which
     * the notification handler reads, and tries to show the open-app ad on currentActivity.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onMoveToForeground() {

        isInForeground = true;
        showAppOpenAd(currentActivity);


    }

    /**
     * ProcessLifecycleOwner sends ON_STOP with a short delay after the last activity stops, so a
     * configuration change does not clear the flag.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    protected void onMoveToBackground() {
        isInForeground = false;
    }

    public String getVideoFolderPath() {
        return videoFolderPath;
    }

    /**
     * synchronized so that concurrent callers share one SimpleCache, since ExoPlayer rejects a
     * second SimpleCache on the same folder. The evictor caps the downloads folder at 100 * 1024 *
     * 1024 = 104,857,600 bytes (100 MiB) and drops the least recently used data first.
     */
    protected synchronized Cache getCache() {

        if (downloadCache == null) {
            LeastRecentlyUsedCacheEvictor cacheEvictor = new LeastRecentlyUsedCacheEvictor(100 * 1024 * 1024);
            File cacheDir = new File(getStorageDir(), "downloads");
            downloadCache = new SimpleCache(cacheDir, cacheEvictor, getCacheStorage());
        }
        return downloadCache;
    }


    public String getExtractedSongFolderPath() {
        return extractedSongFolderPath;
    }

    public String getFilterFolderPath() {
        return filterFolderPath;
    }

    /**
     * Returns the stored list itself, not a copy, so later changes made by callers show up here.
     */
    public ArrayList<String> getLanguageList() {
        return languageList;
    }

    public String getExtractFolderPath() {
        return extractFolderPath;
    }

    public String getFilesFolderPath() {
        return filesFolderPath;
    }
}
