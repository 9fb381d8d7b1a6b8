// Stands in for the QuickAction popup library's QuickAction (scrambled name, not served): a PopupWindow listing its action items under the anchor view.
package zm;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class d_2 {
    /** OnActionItemClickListener */
    public interface d_3 { void a(a_2 item); }

    /** OnDismissListener */
    public interface e_2 { void onDismiss(); }

    private static int defaultColor = 0xFFFFFFFF, defaultTextColor = 0xFF000000;
    private final Context context;
    private final LinearLayout list;
    private final PopupWindow window;
    private int textColor = defaultTextColor;
    private d_3 clickListener;

    public d_2(Context context, int orientation) {
        this.context = context;
        list = new LinearLayout(context);
        list.setOrientation(orientation == 0 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        list.setBackgroundColor(defaultColor);
        window = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(0));
    }

    /** setDefaultColor */
    public static void o(int color) { defaultColor = color; }

    /** setDefaultTextColor */
    public static void p(int color) { defaultTextColor = color; }

    /** setColorRes: the popup background */
    public void n(int colorRes) { list.setBackgroundColor(ContextCompat.getColor(context, colorRes)); }

    /** setDividerColorRes */
    public void q(int colorRes) { list.setDividerDrawable(new ColorDrawable(ContextCompat.getColor(context, colorRes))); }

    /** setTextColorRes */
    public void v(int colorRes) {
        textColor = ContextCompat.getColor(context, colorRes);
        for (int i = 0; i < list.getChildCount(); i++) ((TextView) list.getChildAt(i)).setTextColor(textColor);
    }

    /** addActionItem */
    public void i(a_2 item) {
        TextView view = new TextView(context);
        view.setText(item.title);
        view.setTextColor(textColor);
        view.setGravity(Gravity.CENTER);
        view.setCompoundDrawablesWithIntrinsicBounds(0, item.icon, 0, 0);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setOnClickListener(v -> { if (clickListener != null) clickListener.a(item); });
        list.addView(view);
    }

    /** setOnActionItemClickListener */
    public void r(d_3 listener) { clickListener = listener; }

    /** setOnDismissListener */
    public void s(e_2 listener) { window.setOnDismissListener(listener == null ? null : listener::onDismiss); }

    /** show under the anchor */
    public void w(View anchor) { window.showAsDropDown(anchor); }

    /** dismiss */
    public void a() { window.dismiss(); }
}
