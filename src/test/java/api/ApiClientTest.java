/*
 * Runs a real local HTTP server, points the client at it, and sends one follow request. It checks
 * the path, the Authorization header and the decrypted form body, and that the callback ran on the
 * main looper.
 */
package api;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.dp.status.video.AppUtils;
import com.dp.status.video.requestmodel.FollowRequest;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.net.URLDecoder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// The wire protocol: the server set by api.base.url gets the token header and the encoded model,
// and the reply reaches the caller on the main thread
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiClientTest {

    @Test
    public void aFollowCarriesTokenAndEncodedModelAndAnswersOnTheMainThread() throws Exception {
        // These slots hold the path, the Authorization header and the raw body, and they are
        // filled on the server's thread.
        String[] seen = new String[3];
        // Port 0 lets the system pick a free port, and the actual port is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen[0] = exchange.getRequestURI().getPath();
            seen[1] = exchange.getRequestHeaders().getFirst("Authorization");
            seen[2] = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            // A canned JSON reply, whose opening the final assertion checks.
            byte[] reply = "{\"statusCode\":200,\"message\":\"ok\",\"isFollowed\":true}".getBytes(UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            // Set before getBaseUrl is read, so the rebuilt Retrofit targets this server, and it
            // is cleared in the finally block.
            System.setProperty("api.base.url", "http://127.0.0.1:" + server.getAddress().getPort());
            // newBuilder keeps the client's setup but swaps in the base URL read at this point.
            ApiService service = ApiClient.getClient().newBuilder().baseUrl(ApiClient.getBaseUrl()).build()
                    .create(ApiService.class);
            FollowRequest request = new FollowRequest();
            request.set_id("u2");
            request.setFollowed(true);
            String[] result = new String[1];
            service.followUser("Bearer t1", AppUtils.encryptPayload(AppUtils.getGson().toJson(request)))
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            result[0] = (Looper.myLooper() == Looper.getMainLooper()) + " " + response.body();
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            result[0] = "failed " + t;
                        }
                    });
            // Polls up to 200 times at 25 ms, about five seconds, and idles the Robolectric main
            // looper so the queued callback can run.
            for (int i = 0; i < 200 && result[0] == null; i++) {
                Thread.sleep(25);
                ShadowLooper.idleMainLooper();
            }

            assertEquals("/api/follow", seen[0]);
            assertEquals("Bearer t1", seen[1]);
            assertTrue(seen[2].startsWith("data="));
            // Drops the five characters of "data=", URL-decodes the rest, and decrypts it back to
            // the request JSON.
            JSONObject sent = new JSONObject(AppUtils.decryptWithKeyOne(URLDecoder.decode(seen[2].substring(5), "UTF-8")));
            assertEquals("u2", sent.getString("_id"));
            assertTrue(sent.getBoolean("isFollowed"));
            // The message shows the recorded result, which names the throwable when the call
            // failed.
            assertTrue(result[0], result[0].startsWith("true {\"statusCode\":200"));
        } finally {
            System.clearProperty("api.base.url");
            server.stop(0);
        }
    }
}
