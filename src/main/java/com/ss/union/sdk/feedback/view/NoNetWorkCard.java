package com.ss.union.sdk.feedback.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Shown in place of a feedback page when it could not load; a tap on the card retries.
 */
public class NoNetWorkCard extends CardView {

    public NoNetWorkCard(Context context) {
        this(context, null);
    }

    public NoNetWorkCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoNetWorkCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void listenRetryClick(OnClickListener listener) {
        // Wrapped in antiShake, so taps within 500 ms of a retry are dropped.
        setOnClickListener(antiShake(listener));
    }

    @Override
    public String getLayoutName() {
        return "lg_feedback_no_network_card";
    }
}
