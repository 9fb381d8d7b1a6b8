// Stands in for PickView's DatePickerPopWin (not served): a bottom pop-up with year/month/day wheels and cancel/confirm; confirm reports the date as "yyyy-MM-dd".
package com.bruce.pickerview.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

public class DatePickerPopWin extends PopupWindow {
    private final Builder b;
    private final NumberPicker year, month, day;

    private DatePickerPopWin(Builder b) {
        super(b.context);
        this.b = b;
        Context c = b.context;
        Calendar chosen = Calendar.getInstance();
        String[] parts = b.dateChose == null ? new String[0] : b.dateChose.split("-");
        if (parts.length == 3) chosen.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
        year = picker(c, b.minYear, b.maxYear, Math.max(b.minYear, Math.min(b.maxYear, chosen.get(Calendar.YEAR))));
        month = picker(c, 1, 12, chosen.get(Calendar.MONTH) + 1);
        day = picker(c, 1, 31, chosen.get(Calendar.DAY_OF_MONTH));
        NumberPicker.OnValueChangeListener fixDays = (p, o, n) -> fitDays();
        year.setOnValueChangedListener(fixDays);
        month.setOnValueChangedListener(fixDays);
        fitDays();

        LinearLayout bar = new LinearLayout(c);
        TextView cancel = button(c, b.textCancel, b.colorCancel);
        TextView confirm = button(c, b.textConfirm, b.colorConfirm);
        bar.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        confirm.setGravity(Gravity.END);
        LinearLayout wheels = new LinearLayout(c);
        wheels.setGravity(Gravity.CENTER);
        for (NumberPicker p : b.showDayMonthYear ? new NumberPicker[]{day, month, year} : new NumberPicker[]{year, month, day})
            wheels.addView(p);
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(bar);
        root.addView(wheels);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        cancel.setOnClickListener(v -> dismiss());
        confirm.setOnClickListener(v -> {
            int y = year.getValue(), m = month.getValue(), d = day.getValue();
            if (b.listener != null) b.listener.onDatePickCompleted(y, m, d, String.format(Locale.US, "%d-%02d-%02d", y, m, d));
            dismiss();
        });
    }

    private NumberPicker picker(Context c, int min, int max, int value) {
        NumberPicker p = new NumberPicker(c);
        p.setMinValue(min);
        p.setMaxValue(Math.max(min, max));
        p.setValue(value);
        // Below API 29 viewTextSize is ignored, because NumberPicker.setTextSize needs API 29;
        // PickView sizes its wheel text on every level.
        if (Build.VERSION.SDK_INT >= 29 && b.viewTextSize > 0)
            p.setTextSize(b.viewTextSize * c.getResources().getDisplayMetrics().scaledDensity);
        return p;
    }

    private TextView button(Context c, String text, int color) {
        TextView t = new TextView(c);
        t.setText(text);
        t.setTextColor(color);
        if (b.btnTextSize > 0) t.setTextSize(b.btnTextSize);
        int pad = (int) (16 * c.getResources().getDisplayMetrics().density);
        t.setPadding(pad, pad, pad, pad);
        return t;
    }

    private void fitDays() {
        Calendar cal = Calendar.getInstance();
        cal.set(year.getValue(), month.getValue() - 1, 1);
        day.setMaxValue(cal.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /** Shows the pop-up at the bottom of the activity. */
    public void showPopWin(Activity activity) {
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /** Month is 1-12, dateDesc is "yyyy-MM-dd". */
    public interface OnDatePickedListener {
        void onDatePickCompleted(int year, int month, int day, String dateDesc);
    }

    public static class Builder {
        final Context context;
        final OnDatePickedListener listener;
        String textConfirm = "Confirm", textCancel = "Cancel", dateChose;
        int btnTextSize, viewTextSize, colorCancel = Color.GRAY, colorConfirm = Color.BLUE, minYear = 1900,
                maxYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
        boolean showDayMonthYear;

        public Builder(Context context, OnDatePickedListener listener) { this.context = context; this.listener = listener; }

        public Builder textConfirm(String textConfirm) { this.textConfirm = textConfirm; return this; }

        public Builder textCancel(String textCancel) { this.textCancel = textCancel; return this; }

        public Builder btnTextSize(int btnTextSize) { this.btnTextSize = btnTextSize; return this; }

        public Builder viewTextSize(int viewTextSize) { this.viewTextSize = viewTextSize; return this; }

        public Builder colorCancel(int colorCancel) { this.colorCancel = colorCancel; return this; }

        public Builder colorConfirm(int colorConfirm) { this.colorConfirm = colorConfirm; return this; }

        public Builder minYear(int minYear) { this.minYear = minYear; return this; }

        public Builder maxYear(int maxYear) { this.maxYear = maxYear; return this; }

        /** Wheels in day-month-year order. */
        public Builder showDayMonthYear(boolean showDayMonthYear) { this.showDayMonthYear = showDayMonthYear; return this; }

        /** The initially chosen "yyyy-MM-dd". */
        public Builder dateChose(String dateChose) { this.dateChose = dateChose; return this; }

        public DatePickerPopWin build() { return new DatePickerPopWin(this); }
    }
}
