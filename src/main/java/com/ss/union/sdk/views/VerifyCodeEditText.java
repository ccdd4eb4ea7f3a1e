/*
 * A RelativeLayout holding a horizontal row of CodeView cells with an EditText stretched over it.
 * initStyle must run first to create the cells and set the length limit. After that, every text
 * change calls refreshCells, which copies the typed characters into the cells and calls the finish
 * listener when the text reaches codeLength.
 */
package com.ss.union.sdk.views;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * A verification-code input: a row of CodeView cells over which an invisible field takes the
 * typing. Each typed character fills the next cell, the cell after it shows the cursor, and the
 * listener hears the code once every cell is filled.
 */
public class VerifyCodeEditText extends RelativeLayout {

    private final LinearLayout cells;
    private final EditText input;
    private int codeLength;
    private OnTextFinishListener onTextFinishListener;

    public VerifyCodeEditText(Context context) {
        this(context, null);
    }

    public VerifyCodeEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerifyCodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        cells = new LinearLayout(context);
        cells.setOrientation(LinearLayout.HORIZONTAL);
        addView(cells, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        input = new EditText(context);
        input.setBackground(null);
        // The real field stays on top to receive touches and key input but shows no text, cursor
        // or background, so only the cells are seen.
        input.setTextColor(Color.TRANSPARENT);
        input.setCursorVisible(false);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshCells();
            }
        });
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void initStyle(CodeView.Parameters parameters) {
        codeLength = parameters.codeLength;
        setBackgroundColor(parameters.bgColor);
        cells.removeAllViews();
        // splitWidth is taken in dp: 8 at density 2 gives a 16px gap, put before every cell except
        // the first.
        int gap = (int) (parameters.splitWidth * getResources().getDisplayMetrics().density);
        for (int i = 0; i < codeLength; i++) {
            CodeView cell = new CodeView(getContext());
            cell.initCodeView(parameters);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = i == 0 ? 0 : gap;
            cells.addView(cell, params);
        }
        input.setInputType(parameters.inputType);
        // The length filter caps typing at codeLength characters, so the finish check is met when
        // the last cell fills.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(codeLength)});
        input.setText("");
        // refreshCells is also called directly so the new cells show their state at once: the
        // first selected, the rest reset.
        refreshCells();
    }

    public void setOnTextFinishListener(OnTextFinishListener listener) {
        onTextFinishListener = listener;
    }

    public void requestInputFocus() {
        KeyboardUtils.showKeyboard(input);
    }

    public void clearText() {
        input.setText("");
    }

    private void refreshCells() {
        String code = input.getText().toString();
        for (int i = 0; i < cells.getChildCount(); i++) {
            CodeView cell = (CodeView) cells.getChildAt(i);
            // For typed code "12" in four cells, cells 0 and 1 show 1 and 2, cell 2 is selected as
            // the next spot, and cell 3 is reset.
            if (i < code.length()) {
                cell.setText(String.valueOf(code.charAt(i)));
            } else if (i == code.length()) {
                cell.setSelected();
            } else {
                cell.reset();
            }
        }
        // codeLength stays 0 until initStyle runs, and checking it keeps empty text from counting
        // as a finished code then.
        if (codeLength > 0 && code.length() == codeLength && onTextFinishListener != null) {
            onTextFinishListener.onFinish(code);
        }
    }

    public interface OnTextFinishListener {
        void onFinish(String str);
    }
}
