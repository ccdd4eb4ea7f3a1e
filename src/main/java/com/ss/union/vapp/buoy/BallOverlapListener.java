/*
 * Lets a FloatBall be dragged onto a HideAreaBuoy to close it. The first move of a drag creates
 * the hide area through BuoyFactory, and each move highlights or unhighlights it depending on
 * whether the two views' screen rectangles intersect. On release, if they still intersect, the
 * ball is destroyed and a close event is reported. The hide area is then destroyed either way, and
 * the flag is reset so the next drag builds a new one.
 */
package com.ss.union.vapp.buoy;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

import com.ss.union.vapp.BuoyEventReporter;

public class BallOverlapListener implements BuoyTouchListener<FloatBall> {
    private Activity activity;
    private HideAreaBuoy overlayView;
    /**
     * Guards both creation and teardown, so onBuoyUp does nothing unless an onBuoyMove came first
     * in this drag.
     */
    private boolean initialized = false;

    public BallOverlapListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onBuoyMove(FloatBall ball) {
        if (!initialized) {
            // The cast relies on the factory returning a HideAreaBuoy for this activity.
            overlayView = (HideAreaBuoy) BuoyFactory.getInstance().create(activity);
            initialized = true;
        }
        if (overlaps(ball, overlayView))
            overlayView.highlight();
        else
            overlayView.unhighlight();
    }

    @Override
    public void onBuoyUp(FloatBall ball) {
        if (!initialized) return;
        if (overlaps(ball, overlayView)){
            ball.destroy();
            BuoyEventReporter.reportBallClosed();
        }

        if (overlayView != null) overlayView.destroy();
        initialized = false;
    }

    private boolean overlaps(FloatBall ball, HideAreaBuoy overlayView) {
        // A missing view on either side counts as no overlap, so the ball is never destroyed in
        // that case.
        if (ball.getView() == null || overlayView.getView() == null) return false;
        return viewsOverlap(ball.getView(), overlayView.getView());
    }

    private boolean viewsOverlap(View a, View b) {
        int[] buoyLoc = new int[2];
        a.getLocationOnScreen(buoyLoc);

        // A view reporting 0 for its x or y screen coordinate is treated as not overlapping.
        if (buoyLoc[0] == 0 || buoyLoc[1] == 0) return false;

        Rect aRect = new Rect(buoyLoc[0], buoyLoc[1], buoyLoc[0]+a.getMeasuredWidth(), buoyLoc[1]+a.getMeasuredHeight());

        // Reuses the same array; the first view's values are already copied into aRect.
        b.getLocationOnScreen(buoyLoc);
        if (buoyLoc[0] == 0 || buoyLoc[1] == 0) return false;

        Rect bRect = new Rect(buoyLoc[0], buoyLoc[1], buoyLoc[0]+b.getMeasuredWidth(), buoyLoc[1]+b.getMeasuredHeight());
        // Rect.intersect is true only for a positive-area overlap. For example, (100,200,150,250)
        // and (140,240,200,300) intersect, but edges that merely touch do not.
        return aRect.intersect(bRect);
    }


    @Override
    public void onBuoyDown(FloatBall buoy) {

    }

}
