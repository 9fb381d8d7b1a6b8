// Stands in for crystalrangeseekbar's CrystalRangeSeekbar (not served): a bar with two thumbs between min and max, an optional fixed gap, and change/final-value listeners.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.listener.RangeChangeListener;
import app.listener.RangeSelectListener;

public class CrystalRangeSeekbar extends View {
    private float minValue = 0, maxValue = 100, fixGap = -1, selectedMin = 0, selectedMax = 100;
    private int pressedThumb; // 0 none, 1 min, 2 max
    private RangeChangeListener changeListener;
    private RangeSelectListener finalListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CrystalRangeSeekbar(Context context) { this(context, null); }

    /**
     * Only View reads attrs here; the library's own XML attributes, such as min and max value,
     * gap, colors and thumbs, are not read, so they must be set in code and followed by apply().
     */
    public CrystalRangeSeekbar(Context context, AttributeSet attrs) { super(context, attrs); }

    /** The thumbs stay this far apart. */
    public void setFixGap(float gap) { fixGap = gap; }

    public void setMaxValue(float max) { maxValue = max; }

    public void setMinValue(float min) { minValue = min; }

    /** Puts the thumbs at the start of the range (the max thumb a fixed gap on) and redraws. */
    public void apply() {
        selectedMin = minValue;
        selectedMax = fixGap > 0 ? Math.min(minValue + fixGap, maxValue) : maxValue;
        notifyChanged();
        requestLayout();
        invalidate();
    }

    public void setOnRangeSeekbarChangeListener(RangeChangeListener listener) {
        changeListener = listener;
        notifyChanged();
    }

    public void setOnRangeSeekbarFinalValueListener(RangeSelectListener listener) { finalListener = listener; }

    private void notifyChanged() {
        if (changeListener != null) changeListener.onRangeChanged(Math.round(selectedMin), Math.round(selectedMax));
    }

    private float radius() { return getHeight() / 4f; }

    private float toX(float value) {
        float span = maxValue - minValue;
        return radius() + (span <= 0 ? 0 : (value - minValue) / span) * (getWidth() - 2 * radius());
    }

    private float toValue(float x) {
        float f = (x - radius()) / Math.max(1, getWidth() - 2 * radius());
        return minValue + Math.max(0, Math.min(1, f)) * (maxValue - minValue);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (32 * getResources().getDisplayMetrics().density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        paint.setStrokeWidth(radius() / 2);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(toX(minValue), cy, toX(maxValue), cy, paint);
        paint.setColor(Color.parseColor("#FF4081"));
        canvas.drawLine(toX(selectedMin), cy, toX(selectedMax), cy, paint);
        canvas.drawCircle(toX(selectedMin), cy, radius(), paint);
        canvas.drawCircle(toX(selectedMax), cy, radius(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float value = toValue(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = Math.abs(value - selectedMin) <= Math.abs(value - selectedMax) ? 1 : 2;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb == 1) {
                    selectedMin = fixGap > 0 ? Math.max(minValue, Math.min(value, maxValue - fixGap)) : Math.min(value, selectedMax);
                    if (fixGap > 0) selectedMax = Math.min(selectedMin + fixGap, maxValue);
                } else if (pressedThumb == 2) {
                    selectedMax = fixGap > 0 ? Math.min(maxValue, Math.max(value, minValue + fixGap)) : Math.max(value, selectedMin);
                    if (fixGap > 0) selectedMin = Math.max(selectedMax - fixGap, minValue);
                }
                notifyChanged();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb != 0 && finalListener != null)
                    finalListener.onRangeSelected(Math.round(selectedMin), Math.round(selectedMax));
                pressedThumb = 0;
                return true;
        }
        return false;
    }
}
