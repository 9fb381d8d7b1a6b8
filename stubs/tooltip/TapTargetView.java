// Stands in for the tap-target tooltip library's TapTargetView (not served): a dimmed overlay with a title/description bubble below or above the target; a tap dismisses it.
package tooltip;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TapTargetView extends FrameLayout {
    public enum Placement { TOP, BOTTOM }

    private final LinearLayout bubble;
    private final View target;
    private final Placement placement;

    public TapTargetView(Context context, String title, String description, View target, Placement placement) {
        super(context);
        this.target = target;
        this.placement = placement;
        setBackgroundColor(0x88000000);
        bubble = new LinearLayout(context);
        bubble.setOrientation(LinearLayout.VERTICAL);
        bubble.setBackgroundColor(Color.WHITE);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        bubble.setPadding(pad, pad, pad, pad);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.BLACK);
        TextView descriptionView = new TextView(context);
        descriptionView.setText(description);
        descriptionView.setTextColor(Color.DKGRAY);
        bubble.addView(titleView);
        bubble.addView(descriptionView);
        addView(bubble, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOnClickListener(v -> { if (getParent() != null) ((ViewGroup) getParent()).removeView(this); });
    }

    /** Places the bubble under (BOTTOM) or over (TOP) the target, lined up with its left edge. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (target == null) return;
        int[] own = new int[2], at = new int[2];
        getLocationInWindow(own);
        target.getLocationInWindow(at);
        int x = Math.max(0, Math.min(at[0] - own[0], getWidth() - bubble.getWidth()));
        int y = placement == Placement.TOP ? at[1] - own[1] - bubble.getHeight() : at[1] - own[1] + target.getHeight();
        bubble.setTranslationX(x);
        bubble.setTranslationY(Math.max(0, Math.min(y, getHeight() - bubble.getHeight())));
    }
}
