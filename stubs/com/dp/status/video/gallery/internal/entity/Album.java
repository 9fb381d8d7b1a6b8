// Stands in for the gallery picker's Album: one MediaStore bucket, or "All", read from a row of the album cursor (AlbumCollection).
package com.dp.status.video.gallery.internal.entity;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class Album implements Parcelable {
    public static final String ALBUM_ID_ALL = "-1";
    private final String id, displayName;
    private long count;

    public Album(String id, String displayName, long count) {
        this.id = id;
        this.displayName = displayName;
        this.count = count;
    }

    public static Album valueOf(Cursor cursor) {
        return new Album(cursor.getString(cursor.getColumnIndexOrThrow("bucket_id")),
                cursor.getString(cursor.getColumnIndexOrThrow("bucket_display_name")),
                cursor.getLong(cursor.getColumnIndexOrThrow("count")));
    }

    public String getId() { return id; }

    public long getCount() { return count; }

    /**
     * Ignores the context and always gives a fixed "All"; Matisse's Album reads that name from a
     * string resource.
     */
    public String getDisplayName(Context context) { return isAll() ? "All" : displayName; }

    public boolean isAll() { return ALBUM_ID_ALL.equals(id); }

    public boolean isEmpty() { return count == 0; }

    public void addCaptureCount() { count++; }

    @Override public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(displayName);
        dest.writeLong(count);
    }

    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override public Album createFromParcel(Parcel in) { return new Album(in.readString(), in.readString(), in.readLong()); }

        @Override public Album[] newArray(int size) { return new Album[size]; }
    };
}
