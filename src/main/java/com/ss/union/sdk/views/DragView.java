/*
 * Builds a 48dp round, semi-transparent text button and adds it to the activity's content frame at
 * the left edge, a third of the way down the screen. onTouchEvent moves it with the finger and
 * reports a tap to the onBackClick listener only when the gesture never passed the touch slop.
 * release removes it from whatever parent holds it.
 */
package com.ss.union.sdk.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The round "back" button that floats over a web game page: it puts itself on the activity's
 * content, the user can drag it anywhere, and a tap calls the back listener. release() takes it
 * off again.
 */
public class DragView extends TextView {

    private onBackClick mBackClick;
    private float downRawX;
    private float downRawY;
    private float downX;
    private float downY;
    private boolean dragging;

    public DragView(Activity activity, AttributeSet attrs, String url) {
        super(activity, attrs);
        float density = getResources().getDisplayMetrics().density;
        int size = (int) (48 * density);
        setText("返回");
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.parseColor("#99000000"));
        setBackground(background);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        params.gravity = Gravity.START | Gravity.TOP;
        params.leftMargin = (int) (8 * density);
        params.topMargin = getResources().getDisplayMetrics().heightPixels / 3;
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(this, params);
    }

    public void setmBackClick(onBackClick backClick) {
        mBackClick = backClick;
    }

    public void release() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Records both the finger's screen position and the view's own position at press
                // time; each move places the view at its start position plus the finger's total
                // offset, so no error builds up across moves.
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = getX();
                downY = getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // Once dragging is set it stays set for the rest of the gesture, so small moves
                // after the slop has been crossed still follow the finger. For example, with a
                // slop of 16px a 10px move does nothing and a 20px move starts the drag.
                if (dragging || Math.abs(dx) > slop || Math.abs(dy) > slop) {
                    dragging = true;
                    setX(downX + dx);
                    setY(downY + dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A gesture that never became a drag counts as a tap; a drag released anywhere
                // does not call the listener.
                if (!dragging && mBackClick != null) {
                    mBackClick.onClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public interface onBackClick {
        void onClick();
    }
}
