// Stands in for the QuickAction popup library's QuickAction (not served): a PopupWindow listing its action items under the anchor view.
package me.piruin.quickaction;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class QuickAction {
    public static final int HORIZONTAL = LinearLayout.HORIZONTAL;

    public interface OnActionItemClickListener { void onItemClick(ActionItem item); }

    public interface OnDismissListener { void onDismiss(); }

    private static int defaultColor = 0xFFFFFFFF, defaultTextColor = 0xFF000000;
    private final Context context;
    private final LinearLayout list;
    private final PopupWindow window;
    private int textColor = defaultTextColor;
    private OnActionItemClickListener clickListener;

    public QuickAction(Context context, int orientation) {
        this.context = context;
        list = new LinearLayout(context);
        list.setOrientation(orientation == 0 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        list.setBackgroundColor(defaultColor);
        window = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(0));
    }

    public static void setDefaultColor(int color) { defaultColor = color; }

    public static void setDefaultTextColor(int color) { defaultTextColor = color; }

    /** The popup background. */
    public void setColorRes(int colorRes) { list.setBackgroundColor(ContextCompat.getColor(context, colorRes)); }

    public void setDividerColorRes(int colorRes) { list.setDividerDrawable(new ColorDrawable(ContextCompat.getColor(context, colorRes))); }

    public void setTextColorRes(int colorRes) {
        textColor = ContextCompat.getColor(context, colorRes);
        for (int i = 0; i < list.getChildCount(); i++) ((TextView) list.getChildAt(i)).setTextColor(textColor);
    }

    public void addActionItem(ActionItem item) {
        TextView view = new TextView(context);
        view.setText(item.title);
        view.setTextColor(textColor);
        view.setGravity(Gravity.CENTER);
        view.setCompoundDrawablesWithIntrinsicBounds(0, item.icon, 0, 0);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setOnClickListener(v -> { if (clickListener != null) clickListener.onItemClick(item); });
        list.addView(view);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) { clickListener = listener; }

    public void setOnDismissListener(OnDismissListener listener) { window.setOnDismissListener(listener == null ? null : listener::onDismiss); }

    /** Shows the popup under the anchor. */
    public void show(View anchor) { window.showAsDropDown(anchor); }

    public void dismiss() { window.dismiss(); }
}
