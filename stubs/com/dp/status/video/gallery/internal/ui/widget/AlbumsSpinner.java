// Stands in for the gallery picker's AlbumsSpinner: a drop-down list of albums under an anchor, opened from a text view that shows the chosen album.
package com.dp.status.video.gallery.internal.ui.widget;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.dp.status.video.gallery.internal.entity.Album;

public class AlbumsSpinner {
    private final ListPopupWindow popup;
    private CursorAdapter adapter;
    private TextView selected;
    private AdapterView.OnItemSelectedListener listener;

    public AlbumsSpinner(Context context) {
        popup = new ListPopupWindow(context);
        popup.setModal(true);
        popup.setOnItemClickListener((parent, view, position, id) -> {
            showSelected(parent.getContext(), position);
            if (listener != null) listener.onItemSelected(parent, view, position, id);
        });
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) { this.listener = listener; }

    /** Marks the row as chosen without telling the listener. */
    public void setSelection(Context context, int position) {
        popup.setSelection(position);
        showSelected(context, position);
    }

    private void showSelected(Context context, int position) {
        popup.dismiss();
        Cursor cursor = adapter.getCursor();
        if (cursor != null && selected != null && cursor.moveToPosition(position))
            selected.setText(Album.valueOf(cursor).getDisplayName(context));
    }

    /**
     * Leaves the popup height to the list, while the picker library caps it at a few rows.
     */
    public void setAdapter(CursorAdapter adapter) {
        popup.setAdapter(adapter);
        this.adapter = adapter;
    }

    public void setSelectedTextView(TextView textView) {
        selected = textView;
        textView.setOnClickListener(v -> popup.show());
    }

    public void setPopupAnchorView(View view) { popup.setAnchorView(view); }
}
