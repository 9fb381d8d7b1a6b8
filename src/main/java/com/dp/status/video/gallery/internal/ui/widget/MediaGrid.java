/*
 * Square grid cell that shows one media Item. setMedia stores the item and refreshes the GIF
 * badge, the thumbnail and the video duration label, and a tap on the thumbnail is forwarded to an
 * OnMediaGridClickListener. Per-cell display data (resource id, placeholder, owning ViewHolder)
 * come from a GridItem, which must be set with setItem before setMedia because thumbnail loading
 * reads it. Thumbnails are loaded through the image engine held by the SelectionSpec singleton.
 */
package com.dp.status.video.gallery.internal.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sky.editor.dpvideo.R;

import com.dp.status.video.gallery.internal.entity.Item;
import com.dp.status.video.gallery.internal.entity.SelectionSpec;

public class MediaGrid extends SquareFrameLayout implements View.OnClickListener {
    private ImageView thumbnailView;
    private ImageView gifView;
    private TextView durationView;
    private Item media;
    private GridItem item;
    private OnMediaGridClickListener clickListener;

    public MediaGrid(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with attachToRoot true adds the layout's views as children of this cell, so
        // the findViewById calls below resolve inside it.
        LayoutInflater.from(context).inflate(R.layout.media_grid_content, this, true);
        thumbnailView = findViewById(R.id.media_thumbnail);
        gifView = findViewById(R.id.gif);
        durationView = findViewById(R.id.video_duration);
        // Only the thumbnail gets this listener, so taps elsewhere in the cell never reach
        // onClick.
        thumbnailView.setOnClickListener(this);
    }

    private void updateGifBadge() {
        gifView.setVisibility(media.isGif() ? View.VISIBLE : View.GONE);
    }

    private void bindThumbnail() {
        if (media.isGif()) {
            // GIFs go through loadGifThumbnail and all other media through loadThumbnail; both
            // read item, so a null item at this point throws.
            SelectionSpec.getInstance().imageEngine.loadGifThumbnail(getContext(), item.resourceId, item.placeholder, thumbnailView, media.getContentUri());
        } else {
            SelectionSpec.getInstance().imageEngine.loadThumbnail(getContext(), item.resourceId, item.placeholder, thumbnailView, media.getContentUri());
        }
    }

    private void updateDuration() {
        if (media.isVideo()) {
            durationView.setVisibility(View.VISIBLE);
            // duration is in milliseconds; dividing by 1000 gives whole seconds for
            // formatElapsedTime, so 75500 ms becomes 75 s and shows as 01:15.
            durationView.setText(DateUtils.formatElapsedTime(media.duration / 1000L));
        } else {
            durationView.setVisibility(View.GONE);
        }
    }

    public void setMedia(Item media) {
        this.media = media;
        updateGifBadge();
        bindThumbnail();
        updateDuration();
    }

    public void setItem(GridItem item) {
        this.item = item;
    }

    public Item getMedia() {
        return media;
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            if (view == thumbnailView) {
                // item must also be set here, since item.holder is passed along; clicks arriving
                // with no listener registered are ignored.
                clickListener.onMediaClick(thumbnailView, media, item.holder);
            }
        }
    }

    public void setOnMediaGridClickListener(OnMediaGridClickListener onMediaGridClickListener) {
        this.clickListener = onMediaGridClickListener;
    }

    public interface OnMediaGridClickListener {

        void onMediaClick(ImageView thumbnailView, Item media, RecyclerView.ViewHolder holder);

    }

    public static class GridItem {
        int resourceId;
        Drawable placeholder;
        boolean enabled;
        RecyclerView.ViewHolder holder;

        public GridItem(int resourceId, Drawable placeholder, boolean enabled, RecyclerView.ViewHolder holder) {
            this.resourceId = resourceId;
            this.placeholder = placeholder;
            this.enabled = enabled;
            this.holder = holder;
        }
    }

}
