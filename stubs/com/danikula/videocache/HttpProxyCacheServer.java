// Stands in for AndroidVideoCache's HttpProxyCacheServer and its Builder. It serves no proxy: getProxyUrl(url) hands back
// the file URL once cached, else the URL itself while a background OkHttp download fills the cache (as the player's
// streaming would); listeners hear onCacheAvailable(100) on the main thread; the least recently used files go over maxBytes.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.danikula.videocache.file.FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpProxyCacheServer {
    private static final OkHttpClient client = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Set<CacheListener>> listeners = new ConcurrentHashMap<>();
    private final Set<String> loading = ConcurrentHashMap.newKeySet();
    private final File dir;
    private final FileNameGenerator names;
    private final long maxBytes;

    HttpProxyCacheServer(File dir, FileNameGenerator names, long maxBytes) {
        this.dir = dir;
        this.names = names;
        this.maxBytes = maxBytes;
    }

    public boolean isCached(String url) {
        return file(url).exists();
    }

    public String getProxyUrl(String url) {
        File cached = file(url);
        if (cached.exists()) {
            cached.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(cached).toString();
        }
        if (url.startsWith("http") && loading.add(url)) new Thread(() -> fill(url, cached), "video-cache").start();
        return url;
    }

    public void registerCacheListener(CacheListener listener, String url) {
        listeners.computeIfAbsent(url, k -> new CopyOnWriteArraySet<>()).add(listener);
    }

    public void unregisterCacheListener(CacheListener listener) {
        for (Set<CacheListener> set : listeners.values()) set.remove(listener);
    }

    private File file(String url) {
        return new File(dir, names.generate(url));
    }

    private void fill(String url, File cached) {
        File temp = new File(cached.getPath() + ".download");
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
            dir.mkdirs();
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            }
            if (!temp.renameTo(cached)) throw new IOException("can't move " + temp);
            trim();
            main.post(() -> {
                // Listeners hear only one call per download, once the whole file is written;
                // AndroidVideoCache calls them again and again with the growing percentage while
                // it caches.
                for (CacheListener listener : listeners.getOrDefault(url, Collections.emptySet())) listener.onCacheAvailable(cached, url, 100);
            });
        } catch (IOException e) {
            temp.delete();
        } finally {
            loading.remove(url);
        }
    }

    private void trim() {
        File[] files = dir.listFiles(f -> !f.getName().endsWith(".download"));
        if (files == null) return;
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        long total = 0;
        for (File f : files) total += f.length();
        for (int i = 0; i < files.length - 1 && total > maxBytes; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    public static class Builder {
        private final Context context;
        /**
         * Stays null unless fileNameGenerator is called, so file() then throws a
         * NullPointerException; the AndroidVideoCache Builder falls back to an MD5 name generator.
         */
        private FileNameGenerator names;
        private long maxBytes = 512L * 1024 * 1024;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder fileNameGenerator(FileNameGenerator generator) {
            names = generator;
            return this;
        }

        public Builder maxCacheSize(long bytes) {
            maxBytes = bytes;
            return this;
        }

        /** The cache folder is "video-cache" under the external cache folder, or the internal one. */
        public HttpProxyCacheServer build() {
            File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
            return new HttpProxyCacheServer(new File(base, "video-cache"), names, maxBytes);
        }
    }
}
