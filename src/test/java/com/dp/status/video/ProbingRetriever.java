/*
 * Stands in for Android's metadata reader in tests by asking the host's ffprobe for a media file's
 * duration. Each setDataSource call replaces the stored duration, and extractMetadata returns it
 * afterwards, so setDataSource must come first. Content URIs are first copied to a temporary file.
 */
package com.dp.status.video;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stands in for the device's media metadata reader (Robolectric's knows only what it is told): the duration is
 * read from the media with the host's ffprobe; a path, a file:// URI or a content:// URI (read through the
 * content resolver). Null when the media can't be read. Set for every run in robolectric.properties.
 */
@Implements(MediaMetadataRetriever.class)
public class ProbingRetriever extends ShadowMediaMetadataRetriever {
    /**
     * Milliseconds as text, or null. Any failed probe clears the value from an earlier call.
     */
    private String duration;

    @Implementation
    protected void setDataSource(String path) {
        try {
            // ffprobe gives seconds, so "12.3456" becomes 12346. A missing or unparsable answer
            // throws and ends in null.
            duration = String.valueOf(Math.round(Double.parseDouble(probe(new File(path), "format=duration")) * 1000));
        } catch (Exception e) {
            duration = null;
        }
    }

    @Implementation
    protected void setDataSource(Context context, Uri uri) {
        // A URI with no scheme is treated as a plain path.
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            setDataSource(uri.getPath());
            return;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // ffprobe needs a file on disk. The copy is removed because the path overload catches
            // every exception.
            File copy = File.createTempFile("probe", null);
            Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            setDataSource(copy.getPath());
            copy.delete();
        } catch (java.io.IOException e) {
            // An unreadable content URI throws here, while a failed probe only yields null.
            throw new IllegalArgumentException(e);
        }
    }

    @Implementation
    protected String extractMetadata(int keyCode) {
        return keyCode == MediaMetadataRetriever.METADATA_KEY_DURATION ? duration : null;
    }

    /** One entry of ffprobe's answer for a file, e.g. "format=duration"; null when it has none. */
    public static String probe(File file, String entry) throws Exception {
        // "nw=1:nk=1" drops section wrappers and keys, so the first line is the bare value.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entry, "-of", "default=nw=1:nk=1", file.getPath()).start();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            return in.readLine();
        }
    }
}
