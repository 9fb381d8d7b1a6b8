// Stands in for the gallery picker's SelectionCreator: fills SelectionSpec and starts MatisseActivity for a result.
package com.dp.status.video.gallery;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.util.Set;

import com.dp.status.video.gallery.engine.impl.GlideEngine;
import com.dp.status.video.gallery.internal.entity.SelectionSpec;
import com.dp.status.video.gallery.listener.OnCheckedListener;
import com.dp.status.video.gallery.listener.OnSelectedListener;

public final class SelectionCreator {
    private static final String ACTIVITY = "com.dp.status.video.gallery.ui.MatisseActivity";
    private final Matisse from;
    private final SelectionSpec spec;

    SelectionCreator(Matisse from, Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        this.from = from;
        spec = SelectionSpec.getCleanInstance();
        spec.mimeTypeSet = mimeTypes;
        spec.mediaTypeExclusive = mediaTypeExclusive;
        spec.orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    public SelectionCreator autoHideToolbarOnSingleTap(boolean enable) { spec.autoHideToolbar = enable; return this; }

    public SelectionCreator capture(boolean enable) { spec.capture = enable; return this; }

    public SelectionCreator countable(boolean countable) { spec.countable = countable; return this; }

    public SelectionCreator imageEngine(GlideEngine imageEngine) { spec.imageEngine = imageEngine; return this; }

    public SelectionCreator maxOriginalSize(int size) { spec.originalMaxSize = size; return this; }

    /**
     * Any value is kept here, while the picker library's maxSelectable rejects values below one.
     */
    public SelectionCreator maxSelectable(int maxSelectable) { spec.maxSelectable = maxSelectable; return this; }

    public SelectionCreator originalEnable(boolean enable) { spec.originalable = enable; return this; }

    public SelectionCreator restrictOrientation(int orientation) { spec.orientation = orientation; return this; }

    public SelectionCreator setOnCheckedListener(OnCheckedListener listener) { spec.onCheckedListener = listener; return this; }

    public SelectionCreator setOnSelectedListener(OnSelectedListener listener) { spec.onSelectedListener = listener; return this; }

    public SelectionCreator showSingleMediaType(boolean single) { spec.showSingleMediaType = single; return this; }

    /**
     * Any scale is kept here, while the picker library's thumbnailScale rejects values outside (0,
     * 1].
     */
    public SelectionCreator thumbnailScale(float scale) { spec.thumbnailScale = scale; return this; }

    /** The picker wears the theme the manifest gives MatisseActivity (else the app's). */
    public void forResult(int requestCode) {
        if (from.activity == null) return;
        ComponentName component = new ComponentName(from.activity, ACTIVITY);
        try {
            spec.themeId = from.activity.getPackageManager().getActivityInfo(component, 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            spec.themeId = from.activity.getApplicationInfo().theme;
        }
        Intent intent = new Intent().setComponent(component);
        if (from.fragment != null) from.fragment.startActivityForResult(intent, requestCode);
        else from.activity.startActivityForResult(intent, requestCode);
    }
}
