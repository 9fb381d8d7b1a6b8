// Stands in for FileDownloader's BaseDownloadTask (scrambled): downloads the URL over HTTP (OkHttp) to the path (through
// "<path>.temp"), telling its listener pending, connected, progress, then completed or error, on the main thread. A file
// already at the path completes at once; the same URL and path started again while running gets warn.
package yh;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Request;
import okhttp3.Response;

public class a_2 {
    private static final Set<String> running = ConcurrentHashMap.newKeySet();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String url;
    private String path;
    private Object tag;
    private int progressTimes = 100, speedIntervalMs = 1000;
    private volatile int speed;
    private m_2 listener;

    a_2(String url) {
        this.url = url;
    }

    /** setPath; callers always give a file path (pathAsDirectory false). */
    public a_2 G(String path, boolean pathAsDirectory) {
        this.path = path;
        return this;
    }

    public a_2 w(int callbackProgressTimes) {
        progressTimes = callbackProgressTimes;
        return this;
    }

    public a_2 E(Object tag) {
        this.tag = tag;
        return this;
    }

    public a_2 e(int minIntervalUpdateSpeedMs) {
        speedIntervalMs = minIntervalUpdateSpeedMs;
        return this;
    }

    public a_2 n(m_2 listener) {
        this.listener = listener;
        return this;
    }

    public String getPath() {
        return path;
    }

    /** getSpeed, in KB/s. */
    public int f() {
        return speed;
    }

    public int start() {
        String key = url + "|" + path;
        if (!running.add(key)) {
            post(l -> l.k(this));
            return key.hashCode();
        }
        post(l -> l.g(this, 0, 0));
        new Thread(() -> {
            Exception error = null;
            try {
                download();
            } catch (Exception e) {
                error = e;
            }
            running.remove(key);
            Exception failure = error;
            post(l -> {
                if (failure == null) l.b(this);
                else l.d(this, failure);
            });
        }, "download-" + key.hashCode()).start();
        return key.hashCode();
    }

    private void download() throws IOException {
        File target = new File(path);
        if (target.exists()) return;
        try (Response response = r_2.client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " for " + url);
            int total = (int) response.body().contentLength();
            post(l -> l.c(this, response.header("ETag"), false, 0, total));
            File temp = new File(path + ".temp");
            if (target.getParentFile() != null) target.getParentFile().mkdirs();
            long step = total > 0 ? Math.max(1, total / Math.max(1, progressTimes)) : 65536;
            long soFar = 0, reported = 0, speedBytes = 0, speedTime = SystemClock.uptimeMillis();
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    soFar += n;
                    long now = SystemClock.uptimeMillis();
                    if (now - speedTime >= speedIntervalMs) {
                        speed = (int) ((soFar - speedBytes) / (now - speedTime));
                        speedBytes = soFar;
                        speedTime = now;
                    }
                    if (soFar - reported >= step) {
                        reported = soFar;
                        int current = (int) soFar;
                        post(l -> l.h(this, current, total));
                    }
                }
            }
            if (!temp.renameTo(target)) throw new IOException("can't move " + temp + " to " + target);
        }
    }

    private void post(java.util.function.Consumer<m_2> call) {
        main.post(() -> {
            if (listener != null) call.accept(listener);
        });
    }
}
