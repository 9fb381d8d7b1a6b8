/*
 * Builds one shared Retrofit instance for the app's server, lazily and under the class lock.
 * Replies are read as plain strings by the scalars converter, so callers parse the JSON
 * themselves. The base URL is fixed by the first getClient call.
 */
package api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dp.status.video.DpAndVideoStatusApp;
import com.sky.editor.dpvideo.R;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiClient {

    private static Retrofit retrofit;

    // The server address: the system property api.base.url, else the string resource api_base_url
    public static String getBaseUrl() {
        String url = System.getProperty("api.base.url");
        if (url == null || url.isEmpty()) {
            Context context = DpAndVideoStatusApp.getAppContext();
            url = context.getString(R.string.api_base_url);
        }
        // Retrofit requires a base URL ending in a slash, so one is appended when missing, and
        // relative paths such as api/home resolve beneath it.
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * Synchronized so two first callers cannot build two clients.
     */
    public static synchronized Retrofit getClient() {
        if (retrofit == null) {
            // Writes get 120 seconds, twice the connect and read limits, which leaves room for the
            // multipart uploads.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(getBaseUrl())
                    .client(client)
                    // Replies are handed to the callers on the main thread, as on Android
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
