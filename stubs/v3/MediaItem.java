// Stands in for the gallery picker's Item: one image or video row of MediaStore.
package v3;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

public class MediaItem implements Parcelable {
    public final long id;
    public final String mimeType;
    /** Milliseconds; 0 for images. */
    public final long duration;
    public final String path;

    public MediaItem(long id, String mimeType, long duration, String path) {
        this.id = id;
        this.mimeType = mimeType;
        this.duration = duration;
        this.path = path;
    }

    /** Reads a row of x3.AlbumCollection.query. */
    public static MediaItem valueOf(Cursor cursor) {
        return new MediaItem(cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
                cursor.getString(cursor.getColumnIndexOrThrow("mime_type")),
                cursor.getLong(cursor.getColumnIndexOrThrow("duration")),
                cursor.getString(cursor.getColumnIndexOrThrow("_data")));
    }

    public Uri getContentUri() {
        Uri base = isVideo() ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : mimeType != null && mimeType.startsWith("image/") ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Files.getContentUri("external");
        return ContentUris.withAppendedId(base, id);
    }

    public boolean isGif() { return "image/gif".equals(mimeType); }

    public boolean isVideo() { return mimeType != null && mimeType.startsWith("video/"); }

    @Override public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(mimeType);
        dest.writeLong(duration);
        dest.writeString(path);
    }

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in.readLong(), in.readString(), in.readLong(), in.readString());
        }

        @Override public MediaItem[] newArray(int size) { return new MediaItem[size]; }
    };
}
