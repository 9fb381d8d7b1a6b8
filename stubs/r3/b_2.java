// Stands in for the gallery picker's MimeType (scrambled name): the media types a pick may show.
package r3;

import java.util.EnumSet;
import java.util.Set;

public enum b_2 {
    JPEG("image/jpeg"), PNG("image/png"), GIF("image/gif"), BMP("image/bmp"), WEBP("image/webp"),
    MPEG("video/mpeg"), MP4("video/mp4"), QUICKTIME("video/quicktime"), THREEGPP("video/3gpp"),
    MKV("video/x-matroska"), WEBM("video/webm"), AVI("video/avi");

    public final String mimeType;

    b_2(String mimeType) { this.mimeType = mimeType; }

    /** ofImage */
    public static Set<b_2> m() { return EnumSet.of(JPEG, PNG, GIF, BMP, WEBP); }

    public static Set<b_2> ofVideo() { return EnumSet.range(MPEG, AVI); }
}
