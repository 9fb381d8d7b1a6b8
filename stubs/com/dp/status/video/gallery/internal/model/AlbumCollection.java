// Stands in for the gallery picker's AlbumCollection: reads MediaStore through the ContentResolver and hands over a cursor of albums ("All" first, then each bucket).
package com.dp.status.video.gallery.internal.model;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.dp.status.video.gallery.MimeType;
import com.dp.status.video.gallery.internal.entity.Album;
import com.dp.status.video.gallery.internal.entity.SelectionSpec;

public class AlbumCollection {
    private static final String STATE_CURRENT_SELECTION = "state_current_selection";
    private static final String[] PROJECTION = {"_id", "bucket_id", "bucket_display_name", "mime_type", "duration", "_data"};
    private Context context;
    private AlbumCallbacks callbacks;
    private int currentSelection;

    /**
     * The media of the spec's types, newest first; of one bucket unless bucketId is null. Null when
     * MediaStore does not answer.
     */
    public static Cursor query(Context context, String bucketId) {
        StringBuilder selection = new StringBuilder("_size>0");
        List<String> args = new ArrayList<>();
        if (SelectionSpec.getInstance().mimeTypeSet != null) {
            selection.append(" AND mime_type IN (");
            for (MimeType type : SelectionSpec.getInstance().mimeTypeSet) {
                selection.append(args.isEmpty() ? "?" : ",?");
                args.add(type.mimeType);
            }
            selection.append(")");
        }
        if (bucketId != null) {
            selection.append(" AND bucket_id=?");
            args.add(bucketId);
        }
        return context.getContentResolver().query(MediaStore.Files.getContentUri("external"), PROJECTION,
                selection.toString(), args.toArray(new String[0]), "date_modified DESC");
    }

    public void onCreate(FragmentActivity activity, AlbumCallbacks callbacks) {
        this.context = activity;
        this.callbacks = callbacks;
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) currentSelection = savedInstanceState.getInt(STATE_CURRENT_SELECTION);
    }

    public void onSaveInstanceState(Bundle outState) { outState.putInt(STATE_CURRENT_SELECTION, currentSelection); }

    /** Groups the media by bucket; the callback gets the album cursor on the main thread. */
    public void loadAlbums() {
        // The MediaStore query runs on the calling thread here and blocks it until done; Matisse's
        // AlbumCollection loads albums through a LoaderManager in the background.
        Map<String, Object[]> buckets = new LinkedHashMap<>();
        long total = 0;
        try (Cursor cursor = query(context, null)) {
            while (cursor != null && cursor.moveToNext()) {
                total++;
                String id = cursor.getString(1);
                Object[] row = buckets.get(id);
                if (row == null) buckets.put(id, row = new Object[]{0, id, cursor.getString(2), 0L});
                row[3] = (Long) row[3] + 1;
            }
        }
        final MatrixCursor albums = new MatrixCursor(new String[]{"_id", "bucket_id", "bucket_display_name", "count"});
        albums.addRow(new Object[]{0, Album.ALBUM_ID_ALL, null, total});
        int position = 1;
        for (Object[] row : buckets.values()) {
            row[0] = position++;
            albums.addRow(row);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callbacks != null) callbacks.onAlbumLoad(albums);
        });
    }

    public int getCurrentSelection() { return currentSelection; }

    public void setStateCurrentSelection(int currentSelection) { this.currentSelection = currentSelection; }

    public void onDestroy() {
        if (callbacks != null) callbacks.onAlbumReset();
        callbacks = null;
    }

    public interface AlbumCallbacks {
        void onAlbumLoad(Cursor cursor);

        void onAlbumReset();
    }
}
