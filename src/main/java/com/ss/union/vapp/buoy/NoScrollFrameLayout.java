/*
 * A FrameLayout root for buoy windows that splits touches between its children and a drag handler.
 * While interception is enabled, taps reach the children, but once the finger moves more than 8dp
 * the layout takes the gesture. It then replays the saved ACTION_DOWN followed by every later
 * event to the TouchProxyListener. It also notifies registered OrientationListeners when a
 * configuration change alters the orientation value.
 */
package com.ss.union.vapp.buoy;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.ss.union.gamecommon.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class NoScrollFrameLayout extends FrameLayout {
    private List<OrientationListener> listeners;
    private int downX;
    private int downY;
    /**
     * Keeps a copy of the previous configuration so later changes can be compared with it.
     */
    private Configuration lastConfig;
    /**
     * When false, both touch methods behave like a plain FrameLayout.
     */
    private boolean interceptEnabled = true;

    public NoScrollFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        listeners = new ArrayList<>();
        lastConfig = new Configuration(context.getResources().getConfiguration());
    }

    public NoScrollFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public NoScrollFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void addListener(OrientationListener l) {
        listeners.add(l);
    }

    public void removeListener(OrientationListener l) {
        listeners.remove(l);
    }

    public void setInterceptEnabled(boolean e) {
        interceptEnabled = e;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!interceptEnabled) return super.onInterceptTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = (int) ev.getRawX();
            downY = (int) ev.getRawY();
            // A copy is obtained because the framework recycles the incoming event. It is replayed
            // later so the drag handler sees the gesture from its start.
            downEvent = MotionEvent.obtain(ev);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            int moveX = (int) ev.getRawX();
            int moveY = (int) ev.getRawY();
            int distance = DensityUtils.dp2px(getContext(), 8f);
            // 移动超过 8dp 时拦截事件，交给 onTouchEvent 处理拖动
            if (Math.abs(moveX - downX) > distance || Math.abs(moveY - downY) > distance) {
                // Returning true sends this and later events of the gesture to onTouchEvent. For
                // example, at density 3 a 30 px move exceeds the 24 px threshold.
                return true;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // Cleared at the end of a gesture, so a tap that was never intercepted leaves no stale
            // down event.
            downEvent = null;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private MotionEvent downEvent;
    private TouchProxyListener touchProxy;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!interceptEnabled) {
            return super.onTouchEvent(event);
        }

        // The saved down is replayed once, before the first proxied event. setTouchProxyListener
        // must have been called before interception begins.
        if (downEvent != null) {
            touchProxy.onProxyTouch(this, downEvent);
            downEvent = null;
        }
        touchProxy.onProxyTouch(this, event);
        // Every event is consumed here, so parents never receive the rest of the gesture.
        return true;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only an orientation change notifies listeners; lastConfig is refreshed on every
        // configuration change.
        if (lastConfig.orientation != newConfig.orientation)
            for (OrientationListener l : listeners) {
                l.onOrientationChanged(newConfig.orientation);
            }
        lastConfig = new Configuration(newConfig);
    }


    public void setTouchProxyListener(TouchProxyListener l) {
        touchProxy = l;
    }



}
