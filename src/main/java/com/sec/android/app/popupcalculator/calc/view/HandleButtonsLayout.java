/*
 * Enlarges the touch targets of the four handle buttons on phone layouts by giving each one a
 * TouchDelegate. Each delegate spans the layout's full height and reaches into the gaps beside the
 * button, or to the layout edge. onFinishInflate finds the buttons, update supplies the horizontal
 * margin and layout type, and onLayout rebuilds the delegate group when the size differs or after
 * update. Portrait gaps come from dimension resources, while landscape gaps use the margin passed
 * to update. On tablets the buttons are never looked up and no delegates are built.
 */
package com.sec.android.app.popupcalculator.calc.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TouchDelegate;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.material.internal.TouchDelegateGroup;
import com.sec.android.app.popupcalculator.R;
import com.sec.android.app.popupcalculator.common.utils.CommonNew;

public class HandleButtonsLayout extends RelativeLayout {

    /**
     * The group is installed as this view's own touch delegate, so touches in the enlarged areas
     * go to the matching buttons.
     */
    private TouchDelegateGroup mTouchDelegateGroup;

    private ImageView mHistoryBtn;
    private ImageView mConverterBtn;
    private ImageView mRotationBtn;
    private ImageView mDeleteBtn;

    private int mMarginHorizontal;
    /**
     * Stays 0 until update is called.
     */
    private int mTypeLayout;
    private int mPreviousWidth = -1;
    private int mPreviousHeight = -1;
    /**
     * update resets this to false so the next layout pass rebuilds the delegates even when the
     * size is unchanged.
     */
    private boolean mIsUpdated = false;

    public HandleButtonsLayout(Context context) {
        super(context);

        init();
    }

    public HandleButtonsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public HandleButtonsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public HandleButtonsLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    @SuppressLint("RestrictedApi")
    private void addTouchDelegate(int leftBase, int topBase, int rightBase, int bottomBase) {
        // Portrait uses these two resource dimensions instead of mMarginHorizontal.
        int converterHandleBtnMarginStart = getResources().getDimensionPixelSize(R.dimen.calc_handle_btn_converter_margin_start_phone);
        int converterHandleBtnTouchMarginStartEnd = getResources().getDimensionPixelSize(R.dimen.calc_handle_btn_touch_margin_start_end_phone);

        Rect rect;

        if (mHistoryBtn != null) {
            // History covers from the left edge to half the converter margin past its right side.
            // getX is relative to this layout, which matches the 0-based bounds.
            rect = new Rect(leftBase,
                    topBase,
                    (int) mHistoryBtn.getX() + mHistoryBtn.getWidth() + converterHandleBtnMarginStart / 2,
                    bottomBase);
            mTouchDelegateGroup.addTouchDelegate(new TouchDelegate(rect, mHistoryBtn));
        }
        if (mConverterBtn != null) {
            // Converter reaches half the margin into the gap on each side.
            rect = new Rect((int) mConverterBtn.getX() - converterHandleBtnMarginStart / 2,
                    topBase,
                    (int) mConverterBtn.getX() + mConverterBtn.getWidth() + converterHandleBtnMarginStart / 2,
                    bottomBase);
            mTouchDelegateGroup.addTouchDelegate(new TouchDelegate(rect, mConverterBtn));
        }
        if (mRotationBtn != null) {
            rect = new Rect((int) mRotationBtn.getX() - converterHandleBtnMarginStart / 2,
                    topBase,
                    (int) mRotationBtn.getX() + mRotationBtn.getWidth() + converterHandleBtnTouchMarginStartEnd,
                    bottomBase);
            mTouchDelegateGroup.addTouchDelegate(new TouchDelegate(rect, mRotationBtn));
        }
        if (mDeleteBtn != null) {
            // Delete covers from one touch margin left of it to the right edge.
            rect = new Rect((int) mDeleteBtn.getX() - converterHandleBtnTouchMarginStartEnd,
                    topBase,
                    rightBase,
                    bottomBase);
            mTouchDelegateGroup.addTouchDelegate(new TouchDelegate(rect, mDeleteBtn));
        }
    }

    @SuppressLint("RestrictedApi")
    private void addTouchDelegateLand(int leftBase, int topBase, int rightBase, int bottomBase) {
        Rect rect;

        if (mHistoryBtn != null) {
            rect = new Rect(leftBase,
                    topBase,
                    (int) mHistoryBtn.getX() + mHistoryBtn.getWidth() + mMarginHorizontal / 2,
                    bottomBase);
            mTouchDelegateGroup.addTouchDelegate(new TouchDelegate(rect, mHistoryBtn));
        }
        if (mConverterBtn != null) {
            // For example, with a margin of 20, a converter at x = 100 with width 48 gets the area
            // 90..158.
            rect = new Rect((int) mConverterBtn.getX() - mMarginHorizontal / 2,
                    topBase,
                    (int) mConverterBtn.getX() + mConverterBtn.getWidth() + mMarginHorizontal / 2,
                    bottomBase);
            mTouchDelegateGroup.addTouchDelegate(new TouchDelegate(rect, mConverterBtn));
        }
        if (mRotationBtn != null) {
            rect = new Rect((int) mRotationBtn.getX() - mMarginHorizontal / 2,
                    topBase,
                    (int) mRotationBtn.getX() + mRotationBtn.getWidth() + mMarginHorizontal / 2,
                    bottomBase);
            mTouchDelegateGroup.addTouchDelegate(new TouchDelegate(rect, mRotationBtn));
        }
        if (mDeleteBtn != null) {
            rect = new Rect((int) mDeleteBtn.getX() - mMarginHorizontal / 2,
                    topBase,
                    rightBase,
                    bottomBase);
            mTouchDelegateGroup.addTouchDelegate(new TouchDelegate(rect, mDeleteBtn));
        }
    }

    @SuppressLint("RestrictedApi")
    private void init() {
        mTouchDelegateGroup = new TouchDelegateGroup(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // On tablets the button fields stay null, so both add methods would skip every button.
        if (CommonNew.isTablet(getContext())) {
            return;
        }

        mHistoryBtn = findViewById(R.id.calc_handle_btn_history);
        mConverterBtn = findViewById(R.id.calc_handle_btn_converter);
        mRotationBtn = findViewById(R.id.calc_handle_btn_rotation);
        mDeleteBtn = findViewById(R.id.calc_handle_btn_delete);
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // No delegates are built for tablet layout types or on tablet devices.
        if (mTypeLayout >= CommonNew.LAYOUT_TABLET || CommonNew.isTablet(getContext())) {
            return;
        }

        int width = right - left;
        int height = bottom - top;
        if (width != mPreviousWidth || height != mPreviousHeight || !mIsUpdated) {
            Log.i("Tony", "HandleButtonsLayout: Need to update touch delegate");
            mPreviousWidth = width;
            mPreviousHeight = height;

            // Clearing first stops delegates from an earlier size or type from piling up.
            mTouchDelegateGroup.clearTouchDelegates();
            // Any other layout type leaves the group empty, but it is still installed.
            if (mTypeLayout == CommonNew.LAYOUT_PHONE) {
                addTouchDelegate(0, 0, width, height);
            } else if (mTypeLayout == CommonNew.LAYOUT_PHONE_LAND) {
                addTouchDelegateLand(0, 0, width, height);
            }
            setTouchDelegate(mTouchDelegateGroup);
        }
    }

    /**
     * Values take effect only on the next layout pass, which this method does not request.
     */
    public void update(int marginHorizontal, int typeLayout) {
        mMarginHorizontal = marginHorizontal;
        mTypeLayout = typeLayout;
        mIsUpdated = false;
    }
}
