// Stands in for the gallery picker's SelectionCreator (scrambled name): fills v3.SelectionSpec and starts MatisseActivity for a result.
package r3;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.util.Set;

import v3.SelectionSpec;

public final class c_2 {
    private static final String ACTIVITY = "com.dp.status.video.gallery.ui.MatisseActivity";
    private final a_2 from;
    private final SelectionSpec spec;

    c_2(a_2 from, Set<b_2> mimeTypes, boolean mediaTypeExclusive) {
        this.from = from;
        spec = SelectionSpec.getCleanInstance();
        spec.mimeTypeSet = mimeTypes;
        spec.mediaTypeExclusive = mediaTypeExclusive;
        spec.orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    /** autoHideToolbarOnSingleTap */
    public c_2 a(boolean enable) { spec.autoHideToolbar = enable; return this; }

    /** capture */
    public c_2 b(boolean enable) { spec.capture = enable; return this; }

    /** countable */
    public c_2 c(boolean countable) { spec.countable = countable; return this; }

    /** imageEngine */
    public c_2 e(t3.a_2 imageEngine) { spec.imageEngine = imageEngine; return this; }

    /** maxOriginalSize */
    public c_2 f(int size) { spec.originalMaxSize = size; return this; }

    /** maxSelectable */
    public c_2 g(int maxSelectable) { spec.maxSelectable = maxSelectable; return this; }

    /** originalEnable */
    public c_2 h(boolean enable) { spec.originalable = enable; return this; }

    /** restrictOrientation */
    public c_2 i(int orientation) { spec.orientation = orientation; return this; }

    /** setOnCheckedListener */
    public c_2 j(c4.a_2 listener) { spec.onCheckedListener = listener; return this; }

    /** setOnSelectedListener */
    public c_2 k(c4.OnSelectedListener listener) { spec.onSelectedListener = listener; return this; }

    /** showSingleMediaType */
    public c_2 m(boolean single) { spec.showSingleMediaType = single; return this; }

    /** thumbnailScale */
    public c_2 n(float scale) { spec.thumbnailScale = scale; return this; }

    /** forResult: the picker wears the theme the manifest gives MatisseActivity (else the app's). */
    public void d(int requestCode) {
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
