/*
 * Draws one cell of a code-entry row: a 60dp square whose background drawable marks it idle,
 * selected or in error, holding a centred TextView and a thin cursor view to its right.
 * initCodeView must run first with non-null Parameters, since it builds the children and stores
 * the Parameters that setSelected, showCursor and the blink animator read. The state methods then
 * switch drawable, text and cursor together: reset gives an empty idle cell, setSelected an empty
 * selected one with cursor, setText a filled selected one without cursor, and setError the error
 * look with the text kept.
 */
package com.ss.union.sdk.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.union.gamecommon.util.ResourceHelper;

public class CodeView extends RelativeLayout {
    /**
     * Thin bar used as the caret; initCodeView ends with it GONE, and only setSelected or
     * showCursor make it visible again.
     */
    private View mCustomCursor;
    /**
     * Created once in the constructor and reused across every initCodeView; only setCursorFlicker
     * starts or cancels it.
     */
    private ValueAnimator animator;
    private TextView mTextView;
    /**
     * Null until initCodeView gets non-null parameters; setSelected and showCursor dereference it
     * without a check.
     */
    private Parameters mParameters;
    private RelativeLayout relativeLayout;

    public CodeView(Context context) {
        this(context, null);
    }

    public CodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCursorAnimator();
    }

    private void initCursorAnimator() {
        animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        // 1200 / 2 gives 600 ms per pass; infinite repeats in REVERSE mode keep it running until
        // cancel.
        animator.setDuration(1200 / 2);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // With linear timing the fraction stays below 0.5 for 300 ms of each 600 ms pass,
                // so the caret is transparent for that time and cursorColor for the rest.
                if (animator.getAnimatedFraction() < 0.5) {
                    mCustomCursor.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    mCustomCursor.setBackgroundColor(mParameters.cursorColor);
                }
            }
        });
    }

    public void initCodeView(Parameters parameters) {
        if (parameters == null) {
            return;
        }
        // Clearing first lets initCodeView be called again to rebuild the cell with new Parameters
        // instead of stacking a second cell.
        removeAllViews();
        mParameters = parameters;
        relativeLayout = new RelativeLayout(getContext());
        // dp2px rounds to whole pixels: at density 2.0 the cell is 120 x 120 px.
        LayoutParams layoutParamBg = new LayoutParams(dp2px(60f), dp2px(60f));
        relativeLayout.setLayoutParams(layoutParamBg);
        relativeLayout.setBackgroundResource(ResourceHelper.getInstance().getIdentifier("drawable", "lg_code_view_gray"));
        this.addView(relativeLayout);
        // 中间文字
        mTextView = new TextView(getContext());
        // Full height with Gravity.CENTER centres the character vertically, while wrap width lets
        // the cursor sit right after it.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);
        mTextView.setTextColor(parameters.textColor);
        // The int is passed to TextView.setTextSize(float), which treats it as sp, so the default
        // is 17sp.
        mTextView.setTextSize(parameters.textSize);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        // The same identifier is looked up again for the cursor's RIGHT_OF rule; both lookups must
        // yield one id for the cursor to stay anchored to the text.
        mTextView.setId(ResourceHelper.getInstance().getIdentifier("id", "lg_cv_text_id"));
        mTextView.setInputType(parameters.inputType);
        relativeLayout.addView(mTextView, layoutParams);
        // 自定义光标
        mCustomCursor = new View(getContext());
        LayoutParams cursorParams = new LayoutParams(dp2px(1.5f), LayoutParams.MATCH_PARENT);
        cursorParams.addRule(RelativeLayout.RIGHT_OF, ResourceHelper.getInstance().getIdentifier("id", "lg_cv_text_id"));
        // The 12dp top and bottom margins shorten the bar to 36dp inside the 60dp cell.
        cursorParams.bottomMargin = dp2px(12);
        cursorParams.topMargin = dp2px(12);
        mCustomCursor.setBackgroundColor(parameters.cursorColor);
        relativeLayout.addView(mCustomCursor, cursorParams);
        reset();
    }

    /**
     * Marks this cell as the one being typed into: clears the text, shows the selected drawable
     * and, if isShowCursor, shows the cursor, blinking it when isFlickerCursor is set.
     */
    public void setSelected() {
        if (mParameters.isShowCursor && mCustomCursor != null) {
            mCustomCursor.setVisibility(VISIBLE);
            setCursorFlicker(mParameters.isFlickerCursor);
        }
        if (mTextView != null) {
            mTextView.setText("");
        }

        if (relativeLayout != null) {
            relativeLayout.setBackgroundResource(ResourceHelper.getInstance().getIdentifier("drawable", "lg_code_view_yellow"));
        }
    }

    /**
     * The text is kept; only the drawable changes, and the cursor is hidden with blinking stopped.
     */
    public void setError() {
        if (relativeLayout != null) {
            relativeLayout.setBackgroundResource(ResourceHelper.getInstance().getIdentifier("drawable", "lg_code_view_error"));
        }

        if (mCustomCursor != null) {
            mCustomCursor.setVisibility(GONE);
            setCursorFlicker(false);
        }
    }

    /**
     * Unlike setSelected, this keeps the text and drawable and only brings the cursor back.
     */
    public void showCursor() {
        if (mParameters.isShowCursor && mCustomCursor != null) {
            mCustomCursor.setVisibility(VISIBLE);
            setCursorFlicker(mParameters.isFlickerCursor);
        }
    }

    public String getText() {
        if (mTextView != null) {
            return mTextView.getText().toString();
        }
        return "";
    }

    /**
     * A filled cell keeps the selected drawable but drops the cursor, so the caret shows only on
     * empty selected cells.
     */
    public void setText(String text) {
        if (mTextView != null) {
            mTextView.setText(text);
        }
        if (relativeLayout != null) {
            relativeLayout.setBackgroundResource(ResourceHelper.getInstance().getIdentifier("drawable", "lg_code_view_yellow"));
        }
        if (mCustomCursor != null) {
            mCustomCursor.setVisibility(GONE);
            setCursorFlicker(false);
        }
    }

    /**
     * Deleting returns the cell to the idle state, not the selected one.
     */
    public void deleteText() {
        reset();
    }

    public void reset() {
        if (mTextView != null) {
            mTextView.setText("");
        }
        if (relativeLayout != null) {
            relativeLayout.setBackgroundResource(ResourceHelper.getInstance().getIdentifier("drawable", "lg_code_view_gray"));
        }
        if (mCustomCursor != null) {
            mCustomCursor.setVisibility(GONE);
            setCursorFlicker(false);
        }
    }

    /**
     * Adding 0.5 before truncating rounds: 1.5dp at density 3.0 gives 4.5 + 0.5 = 5 px, and at
     * density 2.0 gives 3.5, truncated to 3 px.
     */
    private int dp2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Every path that hides the cursor passes false here, so the blink never runs behind a GONE
     * caret.
     */
    private void setCursorFlicker(boolean flicker) {
        if (flicker) {
            animator.start();
        } else {
            animator.cancel();
        }
    }

    /**
     * Settings built by chained setters that each return this. CodeView keeps the reference, so
     * later changes to isShowCursor, isFlickerCursor or cursorColor take effect on the next
     * setSelected, showCursor or blink, while textSize, textColor and inputType apply only when
     * initCodeView runs.
     */
    public static class Parameters {
        private boolean isShowCursor = true;
        private boolean isFlickerCursor;
        @ColorInt
        private int cursorColor = Color.rgb(51, 119, 255);
        private int textSize = 17;
        @ColorInt
        private int textColor = Color.rgb(0, 0, 0);
        @ColorInt
        private int unSelectedLineColor = Color.rgb(237, 237, 240);
        @ColorInt
        private int selectedLineColor = Color.rgb(51, 119, 255);
        @ColorInt
        private int errorColor = Color.rgb(255, 91, 76);
        /**
         * Number class with the password variation; set on the TextView in initCodeView.
         */
        int inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
        /**
         * Read by VerifyCodeEditText: the number of cells, the gap between them in dp, and the
         * colour behind them.
         */
        int codeLength = 4;
        int splitWidth = 8;
        @ColorInt
        int bgColor = Color.TRANSPARENT;


        public Parameters setShowCursor(boolean showCursor) {
            isShowCursor = showCursor;
            return this;
        }


        public Parameters setFlickerCursor(boolean flickerCursor) {
            isFlickerCursor = flickerCursor;
            return this;
        }


        public Parameters setCursorColor(@ColorInt int cursorColor) {
            this.cursorColor = cursorColor;
            return this;
        }

        public Parameters setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public Parameters setTextColor(@ColorInt int textColor) {
            this.textColor = textColor;
            return this;
        }


        public Parameters setUnSelectedLineColor(@ColorInt int unSelectedLineColor) {
            this.unSelectedLineColor = unSelectedLineColor;
            return this;
        }


        public Parameters setSelectedLineColor(@ColorInt int selectedLineColor) {
            this.selectedLineColor = selectedLineColor;
            return this;
        }


        public Parameters setInputType(int inputType) {
            this.inputType = inputType;
            return this;
        }

        public Parameters setErrorColor(int errorColor) {
            this.errorColor = errorColor;
            return this;
        }

        public Parameters setSplitWidth(int splitWidth) {
            this.splitWidth = splitWidth;
            return this;
        }

        public Parameters setCodeLength(int codeLength) {
            this.codeLength = codeLength;
            return this;
        }

        public Parameters setBgColor(@ColorInt int bgColor) {
            this.bgColor = bgColor;
            return this;
        }

    }
}
