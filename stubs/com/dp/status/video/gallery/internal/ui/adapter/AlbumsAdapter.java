// Stands in for the gallery picker's AlbumsAdapter: rows "album name (count)" over the album cursor.
package com.dp.status.video.gallery.internal.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.dp.status.video.gallery.internal.entity.Album;

public class AlbumsAdapter extends CursorAdapter {
    public AlbumsAdapter(Context context, Cursor cursor, boolean autoRequery) { super(context, cursor, autoRequery); }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Text rows only, while the picker library's rows also show the album cover.
        TextView row = new TextView(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        return row;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Album album = Album.valueOf(cursor);
        ((TextView) view).setText(album.getDisplayName(context) + " (" + album.getCount() + ")");
    }
}
