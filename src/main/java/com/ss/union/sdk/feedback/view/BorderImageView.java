/*
 * Picture tile that can draw a grey frame on a white ground around its picture.
 */
package com.ss.union.sdk.feedback.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

/**
 * A picture tile that can show a thin grey frame around its picture.
 */
public class BorderImageView extends ImageView {

    public BorderImageView(Context context) {
        super(context);
    }

    public void showBorder() {
        // The stroke is one dp in whole pixels, at least 1: density 0.75 gives 1 and 2.75 gives 3.
        // The matching padding keeps the picture inside the stroke.
        int width = Math.max(1, Math.round(getResources().getDisplayMetrics().density));
        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.WHITE);
        border.setStroke(width, Color.parseColor("#E5E5E5"));
        setBackground(border);
        setPadding(width, width, width, width);
    }
}
