/*
 * Immutable value for one song row: every field is set once in the constructor and read back
 * through getters.
 */
package albetia;

import android.net.Uri;

/**
 * One song row: a library track or an mp3 extracted from a video. duration is in milliseconds;
 * artUri is null and album empty for extracted files.
 */
public class SongItem {
    private final String name;
    private final String path;
    private final int duration;
    private final Uri artUri;
    private final String album;

    /**
     * No argument is checked, so nulls are stored as given.
     */
    public SongItem(String name, String path, int duration, Uri artUri, String album) {
        this.name = name;
        this.path = path;
        this.duration = duration;
        this.artUri = artUri;
        this.album = album;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getDuration() {
        return duration;
    }

    public Uri getArtUri() {
        return artUri;
    }

    public String getAlbum() {
        return album;
    }
}
