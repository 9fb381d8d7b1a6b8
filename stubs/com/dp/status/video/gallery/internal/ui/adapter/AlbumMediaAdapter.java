// Stands in for the gallery picker's AlbumMediaAdapter: MediaGrid cells of one album; a tap picks the item (within the limit) and tells the host.
package com.dp.status.video.gallery.internal.ui.adapter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dp.status.video.gallery.internal.ui.widget.MediaGrid;

import java.util.List;

import com.dp.status.video.gallery.internal.entity.Album;
import com.dp.status.video.gallery.internal.entity.Item;
import com.dp.status.video.gallery.internal.entity.SelectionSpec;
import com.dp.status.video.gallery.internal.model.SelectedItemCollection;

/**
 * Binds a list, while the picker library's adapter binds the album cursor directly.
 */
public class AlbumMediaAdapter extends RecyclerView.Adapter<AlbumMediaAdapter.Holder> implements MediaGrid.OnMediaGridClickListener {
    private final Album album;
    private final List<Item> media;
    private final SelectedItemCollection selection;
    private final Object host;
    private final int resize;
    private final Drawable placeholder = new ColorDrawable(Color.LTGRAY);

    /** host: the activity, told through whichever listener interfaces it implements. */
    public AlbumMediaAdapter(Album album, List<Item> media, SelectedItemCollection selection, Object host, int resize) {
        this.album = album;
        this.media = media;
        this.selection = selection;
        this.host = host;
        this.resize = resize;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        MediaGrid grid = new MediaGrid(parent.getContext(), null);
        grid.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(grid);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        MediaGrid grid = (MediaGrid) holder.itemView;
        grid.setItem(new MediaGrid.GridItem(resize, placeholder, SelectionSpec.getInstance().countable, holder));
        grid.setMedia(media.get(position));
        grid.setOnMediaGridClickListener(this);
    }

    @Override
    public int getItemCount() { return media.size(); }

    /** The pick is kept only while below maxSelectable; the host hears of every tap, as it keeps its own limit. */
    @Override
    public void onMediaClick(ImageView thumbnailView, Item item, RecyclerView.ViewHolder holder) {
        // A tap on an item already picked adds it a second time, while the picker library keeps
        // picks in a set and never holds an item twice.
        if (selection.count() < SelectionSpec.getInstance().maxSelectable) selection.add(item);
        if (host instanceof SelectionListener) ((SelectionListener) host).onImageSelected(item.getContentUri());
        if (host instanceof OnMediaClickListener) ((OnMediaClickListener) host).onMediaClick(album, item, holder.getBindingAdapterPosition());
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(MediaGrid grid) { super(grid); }
    }

    public interface SelectionListener {
        void onImageSelected(Uri uri);
    }

    public interface OnMediaClickListener {
        void onMediaClick(Album album, Item item, int adapterPosition);
    }

    public interface OnPhotoCapture {
        void capture();
    }
}
