package com.ss.union.sdk.feedback.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ss.union.gamecommon.util.ResourceHelper;

/**
 * Base of the feedback cards. The constructor inflates the layout named by getLayoutName() into
 * the card; initData and initView run once the card itself has been inflated, so the fields of a
 * subclass are set by then.
 */
public abstract class CardView extends FrameLayout {

    private static final long ANTI_SHAKE_INTERVAL = 500L;

    public CardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // getLayoutName is called here, before a subclass's fields are set, so it must return a
        // constant.
        LayoutInflater.from(context).inflate(ResourceHelper.getInstance().getIdentifier("layout", getLayoutName()), this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Data before view, so initView can use what initData set.
        initData();
        initView();
    }

    public void initData() {
    }

    public void initView() {
    }

    public abstract String getLayoutName();

    /**
     * Drops a click that comes within 500 ms of the last one it let through.
     */
    protected View.OnClickListener antiShake(final View.OnClickListener listener) {
        return new View.OnClickListener() {
            // Starting 500 ms back lets the first click through even when elapsedRealtime is still
            // below 500. Each wrapped listener keeps its own clock.
            private long lastClickTime = -ANTI_SHAKE_INTERVAL;

            @Override
            public void onClick(View v) {
                long now = SystemClock.elapsedRealtime();
                if (now - lastClickTime < ANTI_SHAKE_INTERVAL) {
                    return;
                }
                lastClickTime = now;
                listener.onClick(v);
            }
        };
    }
}
