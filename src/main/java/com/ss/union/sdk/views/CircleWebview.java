/*
 * Clips the web view's drawing to a rounded rectangle: setRadius stores the radius and
 * invalidates, and draw rebuilds the clip path around the visible area on every frame before
 * letting the WebView draw inside it.
 */
package com.ss.union.sdk.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView with rounded corners of the given radius in pixels.
 */
public class CircleWebview extends WebView {

    private final Path clipPath = new Path();
    private final RectF clipRect = new RectF();
    private int radius;

    public CircleWebview(Context context) {
        super(context);
    }

    public CircleWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // A radius of zero or less draws the plain rectangular view with no clipping.
        if (radius <= 0) {
            super.draw(canvas);
            return;
        }
        // The canvas here is in scrolled content coordinates, so the rectangle is offset by the
        // scroll position to keep the corners on the visible area.
        clipRect.set(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
        clipPath.reset();
        clipPath.addRoundRect(clipRect, radius, radius, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
