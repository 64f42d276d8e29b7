/*
 * Linear layout that calls one optional listener after each size change, once the base class has
 * handled it. Setting a new listener replaces the previous one, and setting null stops the
 * callbacks.
 */
package com.sec.android.app.popupcalculator.calc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CalculatorLinearLayout extends LinearLayout {

    private OnLayoutChangedListener mOnLayoutChangedListener = null;

    public CalculatorLinearLayout(Context context) {
        super(context);
    }

    public CalculatorLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalculatorLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CalculatorLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mOnLayoutChangedListener != null) {
            mOnLayoutChangedListener.onLayoutChanged();
        }
    }

    public void setOnLayoutChangedListener(OnLayoutChangedListener listener) {
        mOnLayoutChangedListener = listener;
    }

    public interface OnLayoutChangedListener {
        void onLayoutChanged();
    }
}
