/*
 * Lets a scrollable child inside a ViewPager2 scroll along the pager's own axis without the pager
 * taking over the drag. On its first pre-draw the view finds the nearest ViewPager2 ancestor.
 * After that, every intercepted touch asks the first child whether it can scroll and switches
 * requestDisallowInterceptTouchEvent on the parent to match. The host never consumes events
 * itself.
 */
package com.dp.status.video.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

public class NestedScrollableHost extends FrameLayout {
    /**
     * Set from ViewConfiguration in init; a drag, after scaling, must exceed this before any
     * direction decision is made.
     */
    private int touchSlop = 0;
    /**
     * Touch position at ACTION_DOWN, the origin for the drag deltas computed on later moves.
     */
    private float initialX = 0.0f;
    private float initialY = 0.0f;
    /**
     * Null until the first pre-draw, or for good if no ViewPager2 encloses this view; touch
     * handling is skipped while it is null.
     */
    private ViewPager2 viewPager;

    public NestedScrollableHost(@NonNull android.content.Context context,
                                @Nullable android.util.AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        this.handleInterceptTouchEvent(event);
        // Only adjusts the parent's interception; the return value is still whatever FrameLayout
        // decides.
        return super.onInterceptTouchEvent(event);
    }

    /**
     * delta is finger movement, so it is negated into a scroll direction: a drag with delta 1 asks
     * whether the child can scroll toward -1. Requires a first child, and throws for any
     * orientation other than the two ViewPager2 constants.
     */
    private boolean canChildScroll(int orientation, float delta) {
        int direction = (int) -delta;
        View child = getChildAt(0);

        if (orientation == ViewPager2.ORIENTATION_HORIZONTAL) {
            return child.canScrollHorizontally(direction);
        } else if (orientation == ViewPager2.ORIENTATION_VERTICAL) {
            return child.canScrollVertically(direction);
        } else {
            throw new IllegalArgumentException();
        }
    }

    private void handleInterceptTouchEvent(MotionEvent motionEvent) {
        int orientation;
        if (viewPager == null) {
            return;
        } else {
            orientation = viewPager.getOrientation();
        }

        // A child that cannot scroll either way needs no help, so the pager handles the gesture as
        // usual.
        if (!canChildScroll(orientation, -1f) &&
                !canChildScroll(orientation, 1f)) {
            return;
        }

        int action = motionEvent.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            initialX = motionEvent.getX();
            initialY = motionEvent.getY();
            // Interception is blocked at touch-down so the parent cannot take the gesture before
            // its direction is known.
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (action == MotionEvent.ACTION_MOVE) {
            float dx = motionEvent.getX() - initialX;
            float dy = motionEvent.getY() - initialY;

            boolean isVpHorizontal = orientation == ViewPager2.ORIENTATION_HORIZONTAL;

            // Movement along the pager's axis is weighted by half. With a horizontal pager, dx 30
            // and dy 20 become 15 and 20, so that drag is read as vertical.
            float scaledDx = Math.abs(dx) * (isVpHorizontal ? .5f : 1f);
            float scaledDy = Math.abs(dy) * (isVpHorizontal ? 1f : .5f);

            if (!(scaledDx > touchSlop || scaledDy > touchSlop)) {
                return;
            }

            boolean isIntendedGestureVertical = scaledDy > scaledDx;

            // True when the drag runs across the pager's axis; the ancestors are then allowed to
            // intercept it again.
            if (isVpHorizontal == isIntendedGestureVertical) {
                getParent().requestDisallowInterceptTouchEvent(false);
            } else {
                float scrollDelta = isVpHorizontal ? dx : dy;
                // Along the pager's axis, the child keeps the drag while it can still scroll that
                // way. At its edge the parent is released so the pager can change page.
                if (canChildScroll(orientation, scrollDelta)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
        }
    }

    private void init(android.content.Context context) {
        ViewConfiguration configuration = android.view.ViewConfiguration.get(context);
        this.touchSlop = configuration.getScaledTouchSlop();
        this.getViewTreeObserver().addOnPreDrawListener(
                new android.view.ViewTreeObserver.OnPreDrawListener() {
                    public boolean onPreDraw() {
                        android.view.ViewParent v;
                        // Walks up the parents until a ViewPager2 or the top of the hierarchy is
                        // reached; v ends as null when none is found.
                        for (v = getParent(); v != null && !(v instanceof ViewPager2);
                             v = v.getParent()) {
                        }
                        viewPager = ((ViewPager2) v);
                        // Removed after one run so the lookup happens once; returning false
                        // cancels that single drawing pass.
                        getViewTreeObserver().removeOnPreDrawListener(this);
                        return false;
                    }
                });
    }
}
