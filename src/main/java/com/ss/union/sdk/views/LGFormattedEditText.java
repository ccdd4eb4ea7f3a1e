package com.ss.union.sdk.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A number field that groups what is typed with spaces after a style: each digit of the style is
 * the size of one group, by default that of a mainland phone number ("344": 138 1234 5678). What
 * is typed beyond the last group stays in it; getRealText is the text without the spaces.
 */
public class LGFormattedEditText extends EditText {

    private String formatStyle = "344";
    private boolean formatting;

    public LGFormattedEditText(Context context) {
        this(context, null);
    }

    public LGFormattedEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public LGFormattedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Replacing the text below fires afterTextChanged again. This flag stops that
                // nested call from formatting again.
                if (formatting) {
                    return;
                }
                String formatted = format(s.toString().replace(" ", ""));
                // The text is only replaced when it differs, so text that is already formatted
                // causes no further change events.
                if (!formatted.equals(s.toString())) {
                    formatting = true;
                    s.replace(0, s.length(), formatted);
                    formatting = false;
                }
            }
        });
    }

    public void setFormatStyle(String style) {
        formatStyle = style;
        // Setting the text again makes the watcher regroup it with the new style.
        setText(getRealText());
    }

    public String getRealText() {
        return getText().toString().replace(" ", "");
    }

    /**
     * Puts a space before each new group. With "344", "13812345678" becomes "138 1234 5678". No
     * space is added after the last group, so "138123456789" becomes "138 1234 56789". Each style
     * character is read as a digit.
     */
    private String format(String realText) {
        StringBuilder formatted = new StringBuilder();
        int group = 0;
        int inGroup = 0;
        for (int i = 0; i < realText.length(); i++) {
            if (group + 1 < formatStyle.length() && inGroup == formatStyle.charAt(group) - '0') {
                formatted.append(' ');
                group++;
                inGroup = 0;
            }
            formatted.append(realText.charAt(i));
            inGroup++;
        }
        return formatted.toString();
    }
}
