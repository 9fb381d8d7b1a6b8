// Stands in for the gallery picker's Item: one image or video row of MediaStore.
package com.dp.status.video.gallery.internal.entity;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

/**
 * No equals or hashCode here, so lists match items by identity, while the picker library's Item
 * compares id, type, size and duration.
 */
public class Item implements Parcelable {
    public final long id;
    public final String mimeType;
    /** Milliseconds; 0 for images. */
    public final long duration;
    public final String path;

    public Item(long id, String mimeType, long duration, String path) {
        this.id = id;
        this.mimeType = mimeType;
        this.duration = duration;
        this.path = path;
    }

    /** Reads a row of AlbumCollection.query. */
    public static Item valueOf(Cursor cursor) {
        // Reads a path from _data where the picker library's Item reads the size.
        return new Item(cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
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

    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override public Item createFromParcel(Parcel in) {
            return new Item(in.readLong(), in.readString(), in.readLong(), in.readString());
        }

        @Override public Item[] newArray(int size) { return new Item[size]; }
    };
}
