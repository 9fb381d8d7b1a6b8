// Stands in for FileDownloader (scrambled): getImpl d(), create c(url), and the setup chain h(app).b(creator).a().
package yh;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class r_2 {
    private static final r_2 instance = new r_2();
    static volatile OkHttpClient client = new OkHttpClient();

    public static r_2 d() {
        return instance;
    }

    public a_2 c(String url) {
        return new a_2(url);
    }

    public static Setup h(Context context) {
        return new Setup();
    }

    public static class Setup {
        private zh.c_2.b_2 creator;

        public Setup b(zh.c_2.b_2 connectionCreator) {
            creator = connectionCreator;
            return this;
        }

        public void a() {
            if (creator != null) client = new OkHttpClient.Builder()
                    .connectTimeout(creator.connectTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(creator.readTimeout, TimeUnit.MILLISECONDS).build();
        }
    }
}
