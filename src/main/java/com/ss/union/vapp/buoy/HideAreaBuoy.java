package com.ss.union.vapp.buoy;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ss.union.gamecommon.util.DensityUtils;

/**
 * The round drop target at the bottom of the screen that shows while the float ball is dragged;
 * it turns red while the ball is over it. It lets touches through to what lies below.
 */
public class HideAreaBuoy extends BaseBuoy {

    private TextView areaView;

    @Override
    protected void initContentView() {
        areaView = new TextView(activity);
        areaView.setText("拖到此处隐藏");
        areaView.setTextColor(Color.WHITE);
        areaView.setGravity(Gravity.CENTER);
        int size = DensityUtils.dp2px(activity, 96);
        rootLayout.addView(areaView, new FrameLayout.LayoutParams(size, size));
        // Gives the first background; without it no circle shows until a drag calls highlight or
        // unhighlight.
        unhighlight();
    }

    @Override
    protected void initLayoutParams() {
        super.initLayoutParams();
        // Not touchable, so the dragged ball and the game below keep getting touches.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        // Uses measured sizes, so rootLayout must be measured by now. With screenWidth 1080 and a
        // measured width 288, x is 396.
        layoutParams.x = (screenWidth - rootLayout.getMeasuredWidth()) / 2;
        layoutParams.y = screenHeight - rootLayout.getMeasuredHeight() - DensityUtils.dp2px(activity, 48);
    }

    public void highlight() {
        setAreaColor("#E6FF5B4C");
    }

    public void unhighlight() {
        setAreaColor("#99000000");
    }

    private void setAreaColor(String color) {
        // A new oval each call; parseColor reads #AARRGGBB, so the first pair is opacity.
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.parseColor(color));
        areaView.setBackground(circle);
    }
}
