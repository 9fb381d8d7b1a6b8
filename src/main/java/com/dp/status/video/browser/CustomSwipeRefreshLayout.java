package com.dp.status.video.browser;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Swipe-to-refresh layout whose scroll-up test can be handed to an outside callback.
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {
    private CustomSwipeRefreshLayout.CanChildScrollUpCallback canChildScrollUpCallback;

    public CustomSwipeRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        // While a callback is set it alone decides whether the child can scroll up. Passing null
        // restores the layout's default check.
        if (canChildScrollUpCallback != null) {
            return canChildScrollUpCallback.canChildScrollUp();
        }
        return super.canChildScrollUp();
    }

    public interface CanChildScrollUpCallback {
        boolean canChildScrollUp();
    }

    /** Lets a callback decide whether the child can still scroll up, e.g. when the WebView
     *  is scrolled below its top, so the refresh gesture is only taken at the top.
     *
     *  @param canChildScrollUpCallback the callback
     */
    public void setCanChildScrollUpCallback(@Nullable CanChildScrollUpCallback canChildScrollUpCallback) {
        this.canChildScrollUpCallback = canChildScrollUpCallback;
    }

    @Override
    public void setOnRefreshListener(@Nullable OnRefreshListener listener) {
        super.setOnRefreshListener(listener);
    }
}
