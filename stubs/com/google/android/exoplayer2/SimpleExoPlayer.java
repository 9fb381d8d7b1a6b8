// Stands in for ExoPlayer 2.13 SimpleExoPlayer and its Builder: a plain renderer that decodes nothing. It tracks
// media items, position (SystemClock.uptimeMillis while playing), playWhenReady, repeat mode and listeners, and posts
// buffering -> tracks -> ready (-> ended after the item's duration when not repeating) on the main looper.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class SimpleExoPlayer implements Player {
    /** Used when the item's length can't be read (remote items, or no metadata under Robolectric). */
    static final long DEFAULT_DURATION_MS = 10000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<MediaItem> items = new ArrayList<>();
    private int state = STATE_IDLE, repeatMode;
    private boolean playWhenReady;
    private long position, clockStart = -1, duration = DEFAULT_DURATION_MS;
    private final Runnable ended = () -> {
        position = duration;
        setState(STATE_ENDED);
    };
    private final Runnable ready = this::onLoaded;

    SimpleExoPlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context, RenderersFactory renderersFactory) {
            this.context = context;
        }

        /**
         * Ignored, as is the renderers factory; the library loads items through these factories.
         */
        public Builder setMediaSourceFactory(DefaultMediaSourceFactory mediaSourceFactory) {
            return this;
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer(context);
        }
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    /**
     * Ignored; the library applies these attributes and can manage audio focus.
     */
    public void setAudioAttributes(AudioAttributes audioAttributes, boolean handleAudioFocus) {
    }

    /**
     * Ignored; the library scales audio by this volume.
     */
    public void setVolume(float volume) {
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
        restartClock();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        restartClock();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /**
     * DEFAULT_DURATION_MS until an item loads; the library reports C.TIME_UNSET while the length
     * is unknown.
     */
    public long getDuration() {
        return duration;
    }

    public void pause() {
        setPlayWhenReady(false);
    }

    public int getPlaybackState() {
        return state;
    }

    public void setMediaItems(List<MediaItem> mediaItems, boolean resetPosition) {
        items.clear();
        items.addAll(mediaItems);
        if (resetPosition) seek(0);
        if (state != STATE_IDLE) load();
    }

    public void prepare() {
        if (state == STATE_IDLE) load();
    }

    public void seekTo(long positionMs) {
        seek(positionMs);
        if (state == STATE_ENDED) load();
    }

    private void seek(long positionMs) {
        position = positionMs;
        if (clockStart >= 0) clockStart = SystemClock.uptimeMillis();
        restartClock();
    }

    public long getCurrentPosition() {
        long p = position + (clockStart < 0 ? 0 : SystemClock.uptimeMillis() - clockStart);
        return repeatMode != REPEAT_MODE_OFF ? p % duration : Math.min(p, duration);
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        state = STATE_IDLE;
        clockStart = -1;
    }

    private void load() {
        handler.removeCallbacks(ready);
        state = STATE_BUFFERING;
        restartClock();
        handler.post(() -> each(l -> l.onPlaybackStateChanged(STATE_BUFFERING)));
        handler.post(ready);
    }

    private void onLoaded() {
        // Only the first item plays; the library continues through the list.
        Uri uri = items.isEmpty() ? null : items.get(0).uri;
        String path = uri == null ? null : "file".equals(uri.getScheme()) ? uri.getPath() : uri.getScheme() == null ? uri.toString() : null;
        if (path != null && !new File(path).exists()) {
            state = STATE_IDLE;
            restartClock();
            // The cause is the bare FileNotFoundException; the library wraps it in a data source
            // exception.
            ExoPlaybackException error = new ExoPlaybackException(ExoPlaybackException.TYPE_SOURCE, new FileNotFoundException(path));
            each(l -> l.onPlayerError(error));
            each(l -> l.onPlaybackStateChanged(STATE_IDLE));
            return;
        }
        duration = uri == null ? DEFAULT_DURATION_MS : readDuration(uri);
        // Empty arrays; the library reports the item's actual tracks.
        each(l -> l.onTracksChanged(new TrackGroupArray(), new TrackSelectionArray()));
        if (items.isEmpty()) {
            setState(STATE_ENDED);
        } else {
            position = Math.min(position, duration);
            setState(STATE_READY);
        }
    }

    private long readDuration(Uri uri) {
        // Never fetched and given the default length; the library streams it.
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
        // Only this callback fires; the library also sends onPlayerStateChanged and
        // onIsPlayingChanged.
        each(l -> l.onPlaybackStateChanged(newState));
    }

    /** Folds the running clock into position, then runs it again only while playing in READY, and schedules ENDED. */
    private void restartClock() {
        position = getCurrentPosition();
        handler.removeCallbacks(ended);
        clockStart = playWhenReady && state == STATE_READY ? SystemClock.uptimeMillis() : -1;
        if (clockStart >= 0 && repeatMode == REPEAT_MODE_OFF) handler.postDelayed(ended, duration - position);
    }

    private void each(Consumer<Player.EventListener> call) {
        for (Player.EventListener l : listeners) call.accept(l);
    }
}
