/*
 * Image view that clips its drawing to a rectangle with rounded corners: the clip path is rebuilt
 * from the measured size on every measure pass and applied before the image is drawn.
 */
package com.dp.status.video.gallery.internal.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RoundedRectangleImageView extends AppCompatImageView {
    private float cornerRadius;
    private Path clipPath;
    private RectF bounds;

    public RoundedRectangleImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initialize(context);
    }

    private void initialize(Context context) {
        // The radius is 2 dp converted to pixels, so a density of 3.0 gives 6 px.
        cornerRadius = context.getResources().getDisplayMetrics().density * 2;
        clipPath = new Path();
        bounds = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clipping before super.onDraw confines the image's drawing to the rounded path.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
    }
}
