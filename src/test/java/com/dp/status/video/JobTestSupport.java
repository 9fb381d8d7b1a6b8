package com.dp.status.video;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dp.status.video.requestmodel.LoginRequest;

import org.json.JSONObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import api.ApiClient;
import api.ApiService;
import prefs.PrefsHelper;
import server.StandInServer;

/** What the screen tests share: the stand-in server, a login, and looking at what a screen shows. */
public final class JobTestSupport {
    private static StandInServer server;

    private JobTestSupport() {
    }

    /**
     * A fresh stand-in server for each test class, so no class sees another's changes. Earlier ones
     * keep running: ApiClient's Retrofit stays on the first server of the JVM.
     */
    public static void startServer() {
        server = StandInServer.start(0);
    }

    /** ApiClient keeps the first Retrofit of the JVM; this server is the one to answer. */
    public static void pointAtServer() {
        DpAndVideoStatusApp.appService = ApiClient.getClient().newBuilder().baseUrl(server.baseUrl()).build().create(ApiService.class);
    }

    /** Logs a seed user in at the server and stores the session as LoginFragment does; returns the token. */
    public static String login(String providerId) throws Exception {
        LoginRequest request = new LoginRequest();
        request.setId(providerId);
        JSONObject reply = new JSONObject(DpAndVideoStatusApp.appService.login(
                AppUtils.encryptPayload(AppUtils.getGson().toJson(request))).execute().body());
        JSONObject user = new JSONObject(AppUtils.decryptWithKeyOne(reply.getString("data")));
        Context context = DpAndVideoStatusApp.getAppContext();
        PrefsHelper.putString(context, AppUtils.idKey, user.getString("_id"));
        PrefsHelper.putString(context, AppUtils.nameKey, user.getString("name"));
        PrefsHelper.putString(context, AppUtils.profileUrlKey, user.getString("profileUrl"));
        PrefsHelper.putString(context, AppUtils.tokenKey, "Bearer " + user.getString("token"));
        return "Bearer " + user.getString("token");
    }

    /** The first added fragment of a type, with its view, searched through the child fragments too. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        List<Fragment> all = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            if (type.isInstance(all.get(i)) && all.get(i).isAdded() && all.get(i).getView() != null) return (T) all.get(i);
            all.addAll(all.get(i).getChildFragmentManager().getFragments());
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The texts of one view id in the rows a list shows. */
    public static List<String> texts(RecyclerView list, int id) {
        layout(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null) out.add(text.getText().toString());
        }
        return out;
    }

    public static void layout(ViewGroup view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    public static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Lets the main looper run while the server answers. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
