/*
 * Lays out converter keypad buttons and, on phone layouts only, widens each button's touch area
 * through a group of touch delegates. On each layout pass, the delegates are rebuilt only if the
 * size has changed or update() has cleared the updated flag. update() stores the margins and
 * layout type that the next rebuild uses to size the touch areas.
 */
package com.sec.android.app.popupcalculator.converter.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.material.internal.TouchDelegateGroup;
import com.sec.android.app.popupcalculator.common.utils.CommonNew;
import com.sec.android.app.popupcalculator.common.utils.CommonUtils;

public class ConverterKeyboardLayout extends RelativeLayout {
    /**
     * The margins feed into the touch-bound calculation, and mTypeLayout is compared with the
     * tablet threshold; all three stay zero until update is called.
     */
    private int mMarginVertical, mMarginHorizontal, mTypeLayout;
    /**
     * -1 never matches a real size, so the first layout always counts as a size change.
     */
    private int mPreviousWidth = -1;
    private int mPreviousHeight = -1;
    /**
     * When false, the delegates are rebuilt on the next layout; init and update clear it, and a
     * rebuild sets it.
     */
    private boolean mIsUpdated;

    /**
     * TouchDelegate group
     */
    private TouchDelegateGroup mTouchDelegateGroup;

    public ConverterKeyboardLayout(Context context) {
        super(context);
        init();
    }

    public ConverterKeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ConverterKeyboardLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ConverterKeyboardLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @SuppressLint("RestrictedApi")
    private void addTouchDelegate(View touchable, int delegatePosition, int delegateLeft, int delegateTop, int delegateRight,
                                  int delegateBottom) {
        // The helper computes the enlarged bounds from the button, its position code, the
        // container rectangle and the stored margins; the resulting delegate routes touches in
        // those bounds to the button.
        Rect bounds = CommonUtils.addTouchDelegate(touchable, delegatePosition, delegateLeft, delegateTop, delegateRight, delegateBottom,
                mMarginHorizontal, mMarginVertical);
        mTouchDelegateGroup.addTouchDelegate(new TouchDelegate(bounds, touchable));
    }

    @SuppressLint("RestrictedApi")
    private void init() {
        mTouchDelegateGroup = new TouchDelegateGroup(this);
        mIsUpdated = false;
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Skips the rebuild when the stored type is at or above the tablet constant or when the
        // device reports as a tablet; any delegates already installed are left in place.
        if (mTypeLayout >= CommonNew.LAYOUT_TABLET || CommonNew.isTablet(getContext())) {
            // Touch delegates are only set up for phone layouts
            return;
        } else {
            int width = right - left;
            int height = bottom - top;
            // For example, two passes at 1080x600 with no update in between rebuild only once,
            // while a change to 600x1080 rebuilds again.
            if (width != mPreviousWidth || height != mPreviousHeight || !mIsUpdated) {
                Log.i("Ashby", "Need to update touch delegate");
                mPreviousWidth = width;
                mPreviousHeight = height;
                mIsUpdated = true;
                // Cleared first so that a rebuild does not stack duplicate delegates for the same
                // button.
                mTouchDelegateGroup.clearTouchDelegates();
                // Update the size of touch area
                for (int i = 0; i < ConverterKeypadController.sConverterKeypadPositionRef.length; i++) {
                    // Column 0 of each row is a view id and column 1 its position code; ids not
                    // present in this layout are skipped.
                    View view = findViewById(ConverterKeypadController.sConverterKeypadPositionRef[i][0]);
                    if (view != null) {
                        // The container rectangle runs from (0, 0) to (width, height) in this
                        // view's own coordinates.
                        addTouchDelegate(view,
                                ConverterKeypadController.sConverterKeypadPositionRef[i][1], 0, 0, width, height);
                    }
                }
                // The group is installed as this view's single touch delegate and hands each touch
                // on to its member delegates.
                setTouchDelegate(mTouchDelegateGroup);
            }
        }
    }

    /**
     * Does not request a layout itself, so the new values take effect at the next onLayout.
     */
    public void update(int marginHorizontal, int marginVertical, int typeLayout) {
        mMarginHorizontal = marginHorizontal;
        mMarginVertical = marginVertical;
        mTypeLayout = typeLayout;
        mIsUpdated = false;
    }
}
