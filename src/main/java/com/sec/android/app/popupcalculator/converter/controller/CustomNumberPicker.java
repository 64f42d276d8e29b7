/*
 * Shows a bounded integer in three stacked rows and keeps it between a minimum and a maximum. Taps
 * go to one shared click listener. That listener either steps the value by one, wrapped in
 * scroll-state callbacks, or switches the middle field into typing mode; leaving typing mode
 * parses the text back into the value. Every change that should reach the value listener passes
 * through setValueInternal, which clamps the value, redraws through updateText and notifies only
 * on a real change. The edit-mode flag is shared state: it blocks stepping and stops updateText
 * from overwriting what is being typed.
 */
package com.sec.android.app.popupcalculator.converter.controller;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical number picker: the previous value above, the current value in an EditText, the next
 * value below. Tapping a neighbour moves to it; tapping the current value enters edit mode,
 * where a typed number is committed when edit mode ends. Values stay within min and max.
 */
public class CustomNumberPicker extends LinearLayout {

    /**
     * All three start at 0, so a fresh picker shows 0 with both neighbour rows blank until the
     * range is widened.
     */
    private int mMinValue;
    private int mMaxValue;
    private int mValue;
    /**
     * True while the middle field accepts typing; while it is set, updateText leaves that field's
     * text alone.
     */
    private boolean mEditTextMode;
    /**
     * Text colour applied when a scroll ends; null keeps the current colour.
     */
    private Integer mScrollFinishedColor;
    private TextView mPrevText;
    private EditText mEditText;
    private TextView mNextText;
    private OnValueChangeListener mOnValueChangeListener;
    private OnScrollListener mOnScrollListener;
    private OnEditTextModeChangedListener mOnEditTextModeChangedListener;

    public CustomNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        init();
    }

    /**
     * Builds the child views afresh, leaving edit mode without committing.
     */
    public void init() {
        // Clearing first lets init run again without leaving a second set of three rows behind.
        removeAllViews();
        // The flag is reset directly rather than through setEditTextMode, so typed text is dropped
        // and no listener is called.
        mEditTextMode = false;
        // 8 dp in pixels; at density 2.0 this is 16 px above and below each row.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);

        mPrevText = new TextView(getContext());
        mEditText = new EditText(getContext());
        mNextText = new TextView(getContext());
        for (TextView view : new TextView[] {mPrevText, mEditText, mNextText}) {
            view.setGravity(Gravity.CENTER);
            view.setPadding(0, padding, 0, padding);
            view.setOnClickListener(mOnClickListener);
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        mPrevText.setAlpha(0.5f);
        mNextText.setAlpha(0.5f);

        mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Outside edit mode the field is not focusable, so a tap arrives as a click that enters
        // edit mode instead of placing a caret.
        mEditText.setFocusable(false);
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    setEditTextMode(false);
                }
                return false;
            }
        });
        updateText();
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mPrevText) {
                changeValueByOne(-1);
            } else if (v == mNextText) {
                changeValueByOne(1);
            } else if (v == mEditText && getDescendantFocusability() != FOCUS_BLOCK_DESCENDANTS) {
                // With descendants blocked the value cannot be typed, so edit mode is not offered.
                setEditTextMode(true);
            }
        }
    };

    /**
     * Raising the minimum also lifts the maximum and the value when they fall below it: with max 3
     * and value 0, setMinValue(5) leaves min, max and value all at 5. The value is written
     * directly, so the change listener hears nothing.
     */
    public void setMinValue(int minValue) {
        mMinValue = minValue;
        if (mMaxValue < minValue) {
            mMaxValue = minValue;
        }
        mValue = Math.max(mValue, minValue);
        updateText();
    }

    /**
     * Lowering the maximum drags the minimum and the value down with it, again without notifying
     * the listener.
     */
    public void setMaxValue(int maxValue) {
        mMaxValue = maxValue;
        if (mMinValue > maxValue) {
            mMinValue = maxValue;
        }
        mValue = Math.min(mValue, maxValue);
        updateText();
    }

    /**
     * Sets the value, kept within min and max, without notifying the listener.
     */
    public void setValue(int value) {
        setValueInternal(value, false);
    }

    public void setTextColor(int color) {
        mEditText.setTextColor(color);
    }

    /**
     * The value's colour once a scroll is finished; shown at once, as the picker is idle.
     */
    public void setScrollFinishedColor(int color) {
        mScrollFinishedColor = color;
        mEditText.setTextColor(color);
    }

    /**
     * The current value's field. In edit mode it takes digits only, as many as the max value has.
     */
    public EditText getEditText() {
        return mEditText;
    }

    /**
     * Entering edit mode focuses the field for typing; leaving it commits the typed number, kept
     * within min and max (empty text keeps the value). The listener hears of each change.
     */
    public void setEditTextMode(boolean editTextMode) {
        // A repeated call with the same mode returns here, so leaving twice never commits or
        // notifies twice.
        if (mEditTextMode == editTextMode) {
            return;
        }
        mEditTextMode = editTextMode;
        InputMethodManager imm =
                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mPrevText.setVisibility(editTextMode ? INVISIBLE : VISIBLE);
        mNextText.setVisibility(editTextMode ? INVISIBLE : VISIBLE);
        if (editTextMode) {
            // The length limit is the digit count of the maximum, so with max 9999 at most four
            // characters can be typed.
            int maxLength = String.valueOf(mMaxValue).length();
            mEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
            // The current value is written before focusing, so selectAll covers it and the first
            // typed digit replaces it.
            mEditText.setText(String.valueOf(mValue));
            mEditText.setFocusableInTouchMode(true);
            mEditText.requestFocus();
            mEditText.selectAll();
            if (imm != null) {
                imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        } else {
            String text = mEditText.getText().toString();
            mEditText.setFocusable(false);
            if (imm != null) {
                imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
            }
            // A LengthFilter also trims text set in code, so it is removed before the committed
            // value is written back; with min -100 and max 5, the one-character limit would
            // otherwise cut -100 short.
            mEditText.setFilters(new InputFilter[0]);
            // Empty text keeps the old value; otherwise the number is clamped. With a range of 1
            // to 31, a typed 45 commits 31, and the listener gets the old value and 31 if they
            // differ.
            setValueInternal(text.isEmpty() ? mValue : Integer.parseInt(text), true);
        }
        // This is called after the commit, so on leaving edit mode the listener already sees the
        // final value.
        if (mOnEditTextModeChangedListener != null) {
            mOnEditTextModeChangedListener.onEditTextModeChanged(this, editTextMode);
        }
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        mOnValueChangeListener = listener;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public void setOnEditTextModeChangedListener(OnEditTextModeChangedListener listener) {
        mOnEditTextModeChangedListener = listener;
    }

    /**
     * A tap on a neighbour acts as a finished scroll: the scroll state goes to fling, the value
     * moves by one, then the state returns to idle.
     */
    private void changeValueByOne(int step) {
        // At the ends the step is refused outright: with the value at max, tapping the blank next
        // row changes nothing and sends no scroll states.
        int value = mValue + step;
        if (mEditTextMode || value < mMinValue || value > mMaxValue) {
            return;
        }
        notifyScrollState(OnScrollListener.SCROLL_STATE_FLING);
        setValueInternal(value, true);
        if (mScrollFinishedColor != null) {
            mEditText.setTextColor(mScrollFinishedColor);
        }
        notifyScrollState(OnScrollListener.SCROLL_STATE_IDLE);
    }

    private void notifyScrollState(int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChange(this, scrollState);
        }
    }

    private void setValueInternal(int value, boolean notify) {
        // Clamps into range: with min 1 and max 12, 15 becomes 12 and -3 becomes 1.
        value = Math.max(mMinValue, Math.min(value, mMaxValue));
        int oldValue = mValue;
        mValue = value;
        updateText();
        // No callback fires when notify is false, as for setValue, or when clamping leaves the
        // value where it was.
        if (notify && oldValue != value && mOnValueChangeListener != null) {
            mOnValueChangeListener.onValueChange(this, oldValue, value);
        }
    }

    /**
     * Shows the value and its neighbours; a neighbour outside min and max is left blank.
     */
    private void updateText() {
        if (!mEditTextMode) {
            mEditText.setText(String.valueOf(mValue));
        }
        // With min 0, max 10 and value 0, the rows read blank, 0, 1.
        mPrevText.setText(mValue > mMinValue ? String.valueOf(mValue - 1) : "");
        mNextText.setText(mValue < mMaxValue ? String.valueOf(mValue + 1) : "");
    }

    public interface OnValueChangeListener {
        void onValueChange(CustomNumberPicker picker, int oldVal, int newVal);
    }

    public interface OnScrollListener {
        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_FLING = 2;

        void onScrollStateChange(CustomNumberPicker view, int scrollState);
    }

    public interface OnEditTextModeChangedListener {
        void onEditTextModeChanged(CustomNumberPicker picker, boolean editTextMode);
    }

    /**
     * Turns a value into the text shown for it.
     */
    public interface Formatter {
        String format(int value);
    }
}
