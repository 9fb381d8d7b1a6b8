// Stands in for the gallery picker's CaptureStrategy: where a photo taken from the picker is kept (public or not, FileProvider authority, folder).
package com.dp.status.video.gallery.internal.entity;

public final class CaptureStrategy {
    public final boolean isPublic;
    public final String authority, directory;

    public CaptureStrategy(boolean isPublic, String authority, String directory) {
        this.isPublic = isPublic;
        this.authority = authority;
        this.directory = directory;
    }
}
