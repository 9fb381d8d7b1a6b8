// Stands in for the gallery picker's MimeType: the media types a pick may show.
package com.dp.status.video.gallery;

import java.util.EnumSet;
import java.util.Set;

public enum MimeType {
    JPEG("image/jpeg"), PNG("image/png"), GIF("image/gif"), BMP("image/bmp"), WEBP("image/webp"),
    MPEG("video/mpeg"), MP4("video/mp4"), QUICKTIME("video/quicktime"), THREEGPP("video/3gpp"),
    MKV("video/x-matroska"), WEBM("video/webm"), AVI("video/avi");

    public final String mimeType;

    MimeType(String mimeType) { this.mimeType = mimeType; }

    public static Set<MimeType> ofImage() { return EnumSet.of(JPEG, PNG, GIF, BMP, WEBP); }

    public static Set<MimeType> ofVideo() { return EnumSet.range(MPEG, AVI); }
}
