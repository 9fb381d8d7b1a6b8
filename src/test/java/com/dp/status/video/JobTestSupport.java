/*
 * Gathers the static helpers that screen tests call in a set order. startServer runs once per
 * class, pointAtServer aims the app's ApiService at that server, and login then stores a session.
 * await and settle pump Robolectric's main looper while real HTTP runs on other threads. offline
 * and unreadable swap the app's service for one that fails or answers garbage, and the paging
 * helpers chain these with pointAtServer to check that a list recovers; addItems changes the
 * server's data through reflection.
 */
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

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sky.editor.dpvideo.R;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import api.ApiClient;
import api.ApiService;
import prefs.PrefsHelper;
import server.StandInServer;

/** What the screen tests share: the stand-in server, a login, and looking at what a screen shows. */
public final class JobTestSupport {
    /**
     * Shared by every helper and null until startServer runs, so pointAtServer and addItems need
     * that call first.
     */
    private static StandInServer server;

    private JobTestSupport() {
    }

    /**
     * A fresh stand-in server for each test class, so no class sees another's changes. Earlier ones
     * keep running: ApiClient's Retrofit stays on the first server of the JVM.
     */
    public static void startServer() {
        // Port 0 asks for any free port; baseUrl reports the one that was taken.
        server = StandInServer.start(0);
    }

    /** ApiClient keeps the first Retrofit of the JVM; this server is the one to answer. */
    public static void pointAtServer() {
        // Rebuilds from the shared client with only the base URL changed, so its other settings
        // carry over, and replaces the service the app reads from the static field.
        DpAndVideoStatusApp.appService = ApiClient.getClient().newBuilder().baseUrl(server.baseUrl()).build().create(ApiService.class);
    }

    /** Logs a seed user in at the server and stores the session as LoginFragment does; returns the token. */
    public static String login(String providerId) throws Exception {
        LoginRequest request = new LoginRequest();
        request.setId(providerId);
        // The request body is encrypted JSON and the reply's data field is decrypted with the
        // app's own helpers, so a login also checks that the server speaks the app's wire format.
        JSONObject reply = new JSONObject(DpAndVideoStatusApp.appService.login(
                AppUtils.encryptPayload(AppUtils.getGson().toJson(request))).execute().body());
        JSONObject user = new JSONObject(AppUtils.decryptWithKeyOne(reply.getString("data")));
        Context context = DpAndVideoStatusApp.getAppContext();
        PrefsHelper.putString(context, AppUtils.idKey, user.getString("_id"));
        PrefsHelper.putString(context, AppUtils.nameKey, user.getString("name"));
        PrefsHelper.putString(context, AppUtils.profileUrlKey, user.getString("profileUrl"));
        // Stored and returned with the 'Bearer ' prefix, so callers can use the return value
        // wherever the stored token would go.
        PrefsHelper.putString(context, AppUtils.tokenKey, "Bearer " + user.getString("token"));
        return "Bearer " + user.getString("token");
    }

    /** The first added fragment of a type, with its view, searched through the child fragments too. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Walks breadth first: each fragment's children are appended to the list, and the loop
        // re-reads its size on every pass.
        List<Fragment> all = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            // Skips instances that are not added or have no view yet, so a fragment still being
            // created is passed over.
            if (type.isInstance(all.get(i)) && all.get(i).isAdded() && all.get(i).getView() != null) return (T) all.get(i);
            all.addAll(all.get(i).getChildFragmentManager().getFragments());
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The texts of one view id in the rows a list shows. */
    public static List<String> texts(RecyclerView list, int id) {
        // Lays the list out first so its child views exist; only rows that fit in the 1080x4000
        // area are read, not every adapter item.
        layout(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            // Rows without that id are skipped.
            if (text != null) out.add(text.getText().toString());
        }
        return out;
    }

    /**
     * A fixed 1080x4000 measure and layout make a list with no window still bind its rows.
     */
    public static void layout(ViewGroup view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    public static void settle() throws InterruptedException {
        // Runs ten rounds of 50 ms of looper time with short real sleeps, about 100 ms of wall
        // time, so posted work and background threads get a chance to finish.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Lets the main looper run while the server answers. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Runs up to 400 rounds with a 25 ms real sleep each, about 10 s in all, advancing 50 ms
        // of looper time per round. The final assert checks once more, so a late success still
        // passes.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Requests fail as with no network: nothing listens on port 1. */
    public static void offline() {
        // Nothing accepts on loopback port 1, so every call fails quickly.
        DpAndVideoStatusApp.appService = ApiClient.getClient().newBuilder().baseUrl("http://127.0.0.1:1/").build().create(ApiService.class);
    }

    /** Requests get a 200 reply whose body is no JSON, as a login page on a hotel network gives; returns how many came. */
    public static AtomicInteger unreadable() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        // Binds a JDK HttpServer to a free loopback port; it answers every path with the same
        // page.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            byte[] body = "<html>Sign in to the network</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            // The count rises only after the response is closed, so a waiter on it sees the reply
            // already sent.
            asked.incrementAndGet();
        });
        http.start();
        DpAndVideoStatusApp.appService = ApiClient.getClient().newBuilder()
                .baseUrl("http://127.0.0.1:" + http.getAddress().getPort() + "/").build().create(ApiService.class);
        return asked;
    }

    /** n more public videos or templates (kind) of a user at the server, copies of its first one with no tags and 1 view. */
    public static void addItems(String kind, String userId, int n) {
        // Reads the server's map for kind by field name, so kind must name a field holding items
        // by id, and that map needs at least one item to copy.
        Map<String, JsonObject> items = ReflectionHelpers.getField(server, kind);
        JsonObject first = items.values().iterator().next();
        for (int i = 0; i < n; i++) {
            JsonObject item = first.deepCopy();
            // Ids are kind-userId-i with i restarting at 0, so two calls for the same kind and
            // user give the same ids again.
            item.addProperty("_id", kind + "-" + userId + "-" + i);
            item.addProperty("userId", userId);
            item.addProperty("title", "Extra " + i);
            item.add("hashtags", new JsonArray());
            item.addProperty("views", 1);
            ReflectionHelpers.callInstanceMethod(server, "add",
                    ClassParameter.from(Map.class, items), ClassParameter.from(JsonObject.class, item));
        }
    }

    /** As a user scrolls a list from its top to its last row. */
    public static void scrollToEnd(RecyclerView list) {
        // Scrolls to position 0 and then to the last item, laying out a 600-pixel-tall window each
        // time so the list binds its last row; an empty adapter gives -1 as the second position.
        for (int position : new int[]{0, list.getAdapter().getItemCount() - 1}) {
            list.scrollToPosition(position);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 600);
        }
    }

    /**
     * A list's next page fails as with no network, then comes back unreadable: each time the list
     * shows its end it asks again, and once the server answers it pages on.
     */
    public static void pagesOnAfterAFailedAndAnUnreadablePage(View screen, RecyclerView list) throws Exception {
        offline();
        scrollToEnd(list);
        // Waits for the screen's error panel before the service is replaced again.
        await(() -> screen.findViewById(R.id.constraint_error).getVisibility() == View.VISIBLE);
        pagesOnAfterAnUnreadablePage(list);
    }

    /** A list's next page comes back unreadable: the list asks again as it shows its end, and pages on. */
    public static void pagesOnAfterAnUnreadablePage(RecyclerView list) throws Exception {
        // The row count before paging; any growth past it counts as success.
        int rows = list.getAdapter().getItemCount();
        AtomicInteger asked = unreadable();
        scrollToEnd(list);
        // Exactly one request must reach the unreadable server.
        await(() -> asked.get() == 1);
        // Lets the app finish handling the bad reply before the real server is back.
        settle();
        pointAtServer();
        // Scrolls to the end a second time, because reaching the end is what asks for the next
        // page.
        scrollToEnd(list);
        await(() -> list.getAdapter().getItemCount() > rows);
    }
}
