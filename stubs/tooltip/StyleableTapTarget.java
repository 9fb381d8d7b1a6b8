// Stands in for the tap-target tooltip library's StyleableTapTarget (not served): builds a TapTargetView bubble for a target view and shows it over the activity.
package tooltip;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class StyleableTapTarget {
    private final Activity activity;
    private String title, description, id;
    private View target;
    private TapTargetView.Placement placement = TapTargetView.Placement.BOTTOM;

    public StyleableTapTarget(Activity activity) { this.activity = activity; }

    public StyleableTapTarget setTitle(String title) { this.title = title; return this; }

    public StyleableTapTarget setDescription(String description) { this.description = description; return this; }

    public StyleableTapTarget setTarget(View target) { this.target = target; return this; }

    public StyleableTapTarget setPlacement(TapTargetView.Placement placement) { this.placement = placement; return this; }

    public StyleableTapTarget setId(String id) { this.id = id; return this; }

    /** Adds the bubble over the activity's content; a tap anywhere removes it. */
    public void show() {
        TapTargetView view = new TapTargetView(activity, title, description, target, placement);
        view.setTag(id);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
