// Stands in for the gallery picker's SelectionSpec: the settings of the current pick, filled by r3.c_2 and read by MatisseActivity and the grid.
package v3;

import android.content.pm.ActivityInfo;

import java.util.Set;

public final class SelectionSpec {
    private static SelectionSpec instance = new SelectionSpec();

    public Set<r3.b_2> mimeTypeSet;
    public boolean hasInited, capture, countable, showSingleMediaType, mediaTypeExclusive = true, originalable, autoHideToolbar;
    public int themeId, maxSelectable = 1, originalMaxSize = Integer.MAX_VALUE;
    public int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    public float thumbnailScale = 0.5f;
    public t3.a_2 imageEngine = new t3.a_2();
    public c4.OnSelectedListener onSelectedListener;
    public c4.a_2 onCheckedListener;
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
        return showSingleMediaType && mimeTypeSet != null && r3.b_2.ofVideo().containsAll(mimeTypeSet);
    }

    public boolean needOrientationRestriction() { return orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED; }
}
