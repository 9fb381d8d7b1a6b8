// Stands in for FileDownloader's BaseDownloadTask: downloads the URL over HTTP (OkHttp) to the path (through
// "<path>.temp"), telling its listener pending, connected, progress, then completed or error, on the main thread. A file
// already at the path completes at once; the same URL and path started again while running gets warn.
package com.liulishuo.filedownloader;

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

public class BaseDownloadTask {
    private static final Set<String> running = ConcurrentHashMap.newKeySet();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String url;
    private String path;
    private Object tag;
    private int progressTimes = 100, speedIntervalMs = 1000;
    private volatile int speed;
    private FileDownloadSampleListener listener;

    BaseDownloadTask(String url) {
        this.url = url;
    }

    /** Callers always give a file path (pathAsDirectory false). */
    public BaseDownloadTask setPath(String path, boolean pathAsDirectory) {
        // The flag is ignored here, while FileDownloader treats the path as a folder when it is
        // true.
        this.path = path;
        return this;
    }

    public BaseDownloadTask setCallbackProgressTimes(int callbackProgressTimes) {
        progressTimes = callbackProgressTimes;
        return this;
    }

    public BaseDownloadTask setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public BaseDownloadTask setMinIntervalUpdateSpeed(int minIntervalUpdateSpeedMs) {
        speedIntervalMs = minIntervalUpdateSpeedMs;
        return this;
    }

    public BaseDownloadTask setListener(FileDownloadSampleListener listener) {
        this.listener = listener;
        return this;
    }

    public String getPath() {
        return path;
    }

    /** In KB/s. */
    public int getSpeed() {
        return speed;
    }

    /**
     * This stub cannot pause or resume, so paused is never called, and a download that is started
     * again begins from zero.
     */
    public int start() {
        String key = url + "|" + path;
        if (!running.add(key)) {
            post(l -> l.warn(this));
            return key.hashCode();
        }
        post(l -> l.pending(this, 0, 0));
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
                if (failure == null) l.completed(this);
                else l.error(this, failure);
            });
        }, "download-" + key.hashCode()).start();
        return key.hashCode();
    }

    private void download() throws IOException {
        File target = new File(path);
        if (target.exists()) return;
        try (Response response = FileDownloader.client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " for " + url);
            int total = (int) response.body().contentLength();
            // Nothing resumes here, so isContinue is always false and soFarBytes is 0, unlike
            // FileDownloader, which can go on from a partial temp file.
            post(l -> l.connected(this, response.header("ETag"), false, 0, total));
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
                        post(l -> l.progress(this, current, total));
                    }
                }
            }
            if (!temp.renameTo(target)) throw new IOException("can't move " + temp + " to " + target);
        }
    }

    private void post(java.util.function.Consumer<FileDownloadSampleListener> call) {
        main.post(() -> {
            if (listener != null) call.accept(listener);
        });
    }
}
