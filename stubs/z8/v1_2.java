// Stands in for ExoPlayer 2.13 SimpleExoPlayer and its Builder (scrambled): a plain renderer that decodes nothing. It tracks
// media items, position (SystemClock.uptimeMillis while playing), playWhenReady, repeat mode and listeners, and posts
// buffering -> tracks -> ready (-> ended after the item's duration when not repeating) on the main looper.
package z8;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class v1_2 implements l1_2 {
    /** Used when the item's length can't be read (remote items, or no metadata under Robolectric). */
    static final long DEFAULT_DURATION_MS = 10000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<l1_2.a_2> listeners = new CopyOnWriteArrayList<>();
    private final List<x0_2> items = new ArrayList<>();
    private int state = 1, repeatMode;
    private boolean playWhenReady;
    private long position, clockStart = -1, duration = DEFAULT_DURATION_MS;
    private final Runnable ended = () -> {
        position = duration;
        setState(4);
    };
    private final Runnable ready = this::onLoaded;

    v1_2(Context context) {
        this.context = context.getApplicationContext();
    }

    public static class b_2 {
        private final Context context;

        public b_2(Context context, t1_2 renderersFactory) {
            this.context = context;
        }

        public b_2 x(ba.j_2 mediaSourceFactory) {
            return this;
        }

        public v1_2 w() {
            return new v1_2(context);
        }
    }

    public void J(l1_2.a_2 listener) {
        listeners.add(listener);
    }

    public void P0(b9.d_2 audioAttributes, boolean handleAudioFocus) {
    }

    public void U0(float volume) {
    }

    public void S(int repeatMode) {
        this.repeatMode = repeatMode;
        restartClock();
    }

    public void o(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        restartClock();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public long getDuration() {
        return duration;
    }

    public void a0() {
        o(false);
    }

    public int P() {
        return state;
    }

    public void Q0(List<x0_2> mediaItems, boolean resetPosition) {
        items.clear();
        items.addAll(mediaItems);
        if (resetPosition) seek(0);
        if (state != 1) load();
    }

    public void a() {
        if (state == 1) load();
    }

    public void b0(long positionMs) {
        seek(positionMs);
        if (state == 4) load();
    }

    private void seek(long positionMs) {
        position = positionMs;
        if (clockStart >= 0) clockStart = SystemClock.uptimeMillis();
        restartClock();
    }

    public long getCurrentPosition() {
        long p = position + (clockStart < 0 ? 0 : SystemClock.uptimeMillis() - clockStart);
        return repeatMode != 0 ? p % duration : Math.min(p, duration);
    }

    public void L0() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        state = 1;
        clockStart = -1;
    }

    private void load() {
        handler.removeCallbacks(ready);
        state = 2;
        restartClock();
        handler.post(() -> each(l -> l.n(2)));
        handler.post(ready);
    }

    private void onLoaded() {
        Uri uri = items.isEmpty() ? null : items.get(0).uri;
        String path = uri == null ? null : "file".equals(uri.getScheme()) ? uri.getPath() : uri.getScheme() == null ? uri.toString() : null;
        if (path != null && !new File(path).exists()) {
            state = 1;
            restartClock();
            n_2 error = new n_2(0, new FileNotFoundException(path));
            each(l -> l.R(error));
            each(l -> l.n(1));
            return;
        }
        duration = uri == null ? DEFAULT_DURATION_MS : readDuration(uri);
        each(l -> l.M(new ba.t0_2(), new na.l_2()));
        if (items.isEmpty()) {
            setState(4);
        } else {
            position = Math.min(position, duration);
            setState(3);
        }
    }

    private long readDuration(Uri uri) {
        if (uri.getScheme() != null && uri.getScheme().startsWith("http")) return DEFAULT_DURATION_MS;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (uri.getScheme() == null) retriever.setDataSource(uri.toString());
            else retriever.setDataSource(context, uri);
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return d != null && Long.parseLong(d) > 0 ? Long.parseLong(d) : DEFAULT_DURATION_MS;
        } catch (RuntimeException e) {
            return DEFAULT_DURATION_MS;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private void setState(int newState) {
        state = newState;
        restartClock();
        each(l -> l.n(newState));
    }

    /** Folds the running clock into position, then runs it again only while playing in READY, and schedules ENDED. */
    private void restartClock() {
        position = getCurrentPosition();
        handler.removeCallbacks(ended);
        clockStart = playWhenReady && state == 3 ? SystemClock.uptimeMillis() : -1;
        if (clockStart >= 0 && repeatMode == 0) handler.postDelayed(ended, duration - position);
    }

    private void each(Consumer<l1_2.a_2> call) {
        for (l1_2.a_2 l : listeners) call.accept(l);
    }
}
