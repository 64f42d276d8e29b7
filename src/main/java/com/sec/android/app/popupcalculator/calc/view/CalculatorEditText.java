/*
 * Edit text for the calculator display. On key events before the input method sees them, with no
 * selection and no mobile keyboard in use, it passes every key except Back to the hosting
 * activity. It reports caret moves and size changes to one optional listener each. For Copy and
 * Cut it strips colour spans so the clipboard receives plain text, then puts them back after a
 * Copy.
 */
package com.sec.android.app.popupcalculator.calc.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.sec.android.app.popupcalculator.common.utils.CommonUtils;

public class CalculatorEditText extends AppCompatEditText {

    public OnSelectionChangedListener mOnSelectionChangedListener;
    public OnSizeChangedListener mOnSizeChangedListener;

    public CalculatorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // With no context the key is consumed and goes neither to the input method nor to the
        // activity.
        if (getContext() == null) {
            return true;
        }
        if (!hasSelection()) {
            if (!CommonUtils.isUsingMobileKeyboard(getContext())) { // Hardware or other non-mobile keyboard
                if (keyCode != KeyEvent.KEYCODE_BACK) { // Except for Back
                    Activity act = CommonUtils.scanForActivity(getContext());
                    if (act != null) {
                        return act.dispatchKeyEvent(event); // Let the activity handle the key
                    }
                    // No activity could be found from the context, so the key is consumed rather
                    // than given to the input method.
                    return true;
                }
            }
        }
        // A selection, an on-screen mobile keyboard or the Back key all take the normal input
        // method path.
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * Notifies the listener only when the cursor moves without a selection.
     */
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // For example, selecting 2..5 gives no callback, while placing the caret at 3 (3, 3) does.
        if (selEnd != selStart) return; // except for selection
        if (mOnSelectionChangedListener != null) mOnSelectionChangedListener.onSelection();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mOnSizeChangedListener != null) mOnSizeChangedListener.onChanged();
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id != android.R.id.copy && id != android.R.id.cut) {
            return super.onTextContextMenuItem(id);
        }

        // Remove all ForegroundColorSpans before copying or cutting.
        Editable text = getText();
        // Spans are collected over the whole text, so every colour span is removed before the
        // clipboard action runs.
        ForegroundColorSpan[] fclist = text.getSpans(0, getText().length(), ForegroundColorSpan.class);
        for (ForegroundColorSpan fc : fclist) {
            getText().removeSpan(fc);
        }
        // The base class performs the copy or cut on the text without spans.
        boolean ret = super.onTextContextMenuItem(id);

        // Restore the ForegroundColorSpans afterwards (only for Copy)
        if (id == android.R.id.copy) {
            int len = getText().length();
            // A single span is put back across the whole current text, from 0 to its length.
            if (fclist.length == 1) {
                getText().setSpan(fclist[0], 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else { // one span per character, skipping line breaks
                // r counts non-newline characters, so spans are put back in order and line breaks
                // are skipped. With "12\n3" and three spans, they land on indexes 0, 1 and 3.
                // Characters beyond the number of spans get none.
                int r = 0;
                for (int i = 0; i < len; ++i) {
                    if (getText().charAt(i) == '\n') continue;
                    if (r < fclist.length) {
                        getText().setSpan(fclist[r], i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    ++r;
                }
            }
        }
        return ret;
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        mOnSizeChangedListener = listener;
    }

    public interface OnSizeChangedListener {
        void onChanged();
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        mOnSelectionChangedListener = listener;
    }

    public interface OnSelectionChangedListener {
        void onSelection();
    }
}
