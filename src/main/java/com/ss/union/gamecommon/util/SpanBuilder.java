/*
 * Chains colour and click spans onto one SpannableString; each span runs from start inclusive to
 * end exclusive and does not grow when text is inserted at its edges.
 */
package com.ss.union.gamecommon.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;

public class SpanBuilder {
    private final SpannableString text;

    private SpanBuilder(String text) {
        this.text = new SpannableString(text);
    }

    public static SpanBuilder from(String text) {
        return new SpanBuilder(text);
    }

    public SpanBuilder setColor(int color, int start, int end) {
        text.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpanBuilder setClickSpan(ClickableSpan span, int start, int end) {
        text.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpannableString build() {
        // Returns the same object the builder keeps, so later calls still change it.
        return text;
    }
}
