// Stands in for the gallery picker's SelectionSpec: the settings of the current pick, filled by SelectionCreator and read by MatisseActivity and the grid.
package com.dp.status.video.gallery.internal.entity;

import android.content.pm.ActivityInfo;

import java.util.Set;

import com.dp.status.video.gallery.MimeType;
import com.dp.status.video.gallery.engine.impl.GlideEngine;
import com.dp.status.video.gallery.listener.OnCheckedListener;
import com.dp.status.video.gallery.listener.OnSelectedListener;

public final class SelectionSpec {
    private static SelectionSpec instance = new SelectionSpec();

    public Set<MimeType> mimeTypeSet;
    public boolean hasInited, capture, countable, showSingleMediaType, mediaTypeExclusive = true, originalable, autoHideToolbar;
    public int themeId, maxSelectable = 1, originalMaxSize = Integer.MAX_VALUE;
    public int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    public float thumbnailScale = 0.5f;
    public GlideEngine imageEngine = new GlideEngine();
    public OnSelectedListener onSelectedListener;
    public OnCheckedListener onCheckedListener;
    public CaptureStrategy captureStrategy;

    private SelectionSpec() { }

    public static SelectionSpec getInstance() { return instance; }

    /** A spec with the defaults, marked as set up. */
    public static SelectionSpec getCleanInstance() {
        instance = new SelectionSpec();
        instance.hasInited = true;
        return instance;
    }

    public boolean onlyShowVideos() {
        return showSingleMediaType && mimeTypeSet != null && MimeType.ofVideo().containsAll(mimeTypeSet);
    }

    public boolean needOrientationRestriction() { return orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED; }
}
