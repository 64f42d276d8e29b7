/*
 * Enlarges the touch area of each calculator keypad button on phone layouts by adding one
 * TouchDelegate per button. The table lists each button id with two base-line codes, one for
 * portrait phone and one for landscape phone. CommonUtils turns the code and the margins into an
 * area rectangle. The delegates are rebuilt in onLayout when the size changes or after update
 * supplies new margins and a layout type. Tablets get no delegates.
 */
package com.sec.android.app.popupcalculator.calc.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.material.internal.TouchDelegateGroup;
import com.sec.android.app.popupcalculator.R;
import com.sec.android.app.popupcalculator.common.utils.CommonNew;
import com.sec.android.app.popupcalculator.common.utils.CommonUtils;

public class KeyboardLayout extends RelativeLayout {

    // The button ID and the base line used for touch-extending in layout type 1 and type 2
    public static final int[][] sKeypadPositionRef = {
            {R.id.calc_keypad_btn_clear, 1, 6},
            {R.id.calc_keypad_btn_parenthesis, 6, 6},
            {R.id.calc_keypad_btn_percentage, 6, 6},
            {R.id.calc_keypad_btn_07, 5, 9},
            {R.id.calc_keypad_btn_08, 9, 9},
            {R.id.calc_keypad_btn_09, 9, 9},
            {R.id.calc_keypad_btn_04, 5, 9},
            {R.id.calc_keypad_btn_05, 9, 9},
            {R.id.calc_keypad_btn_06, 9, 9},
            {R.id.calc_keypad_btn_01, 5, 9},
            {R.id.calc_keypad_btn_02, 9, 9},
            {R.id.calc_keypad_btn_03, 9, 9},
            {R.id.calc_keypad_btn_plusminus, 4, 8},
            {R.id.calc_keypad_btn_00, 8, 8},
            {R.id.calc_keypad_btn_dot, 8, 8},
            {R.id.calc_keypad_btn_div, 2, 2},
            {R.id.calc_keypad_btn_mul, 7, 7},
            {R.id.calc_keypad_btn_sub, 7, 7},
            {R.id.calc_keypad_btn_add, 7, 7},
            {R.id.calc_keypad_btn_equal, 3, 3},
            {R.id.calc_keypad_btn_1st_2nd, 0, 1},
            {R.id.calc_keypad_btn_deg_rad, 0, 6},
            {R.id.calc_keypad_btn_root_another_font_default, 0, 6},
            {R.id.calc_keypad_btn_root, 0, 6},
            {R.id.calc_keypad_btn_sin, 0, 5},
            {R.id.calc_keypad_btn_cos, 0, 9},
            {R.id.calc_keypad_btn_tan, 0, 9},
            {R.id.calc_keypad_btn_ln, 0, 5},
            {R.id.calc_keypad_btn_log, 0, 9},
            {R.id.calc_keypad_btn_1_x, 0, 9},
            {R.id.calc_keypad_btn_e_x, 0, 5},
            {R.id.calc_keypad_btn_x_2, 0, 9},
            {R.id.calc_keypad_btn_x_y, 0, 9},
            {R.id.calc_keypad_btn_abs, 0, 4},
            {R.id.calc_keypad_btn_pie, 0, 9},
            {R.id.calc_keypad_btn_e, 0, 9},
    };

    /**
     * The group is installed as this layout's touch delegate and rebuilt from scratch on each
     * qualifying layout pass.
     */
    private TouchDelegateGroup mTouchDelegateGroup;
    private boolean mIsUpdated;
    private int mMarginHorizontal;
    private int mMarginVertical;
    private int mTypeLayout;
    private int mPreviousWidth = -1;
    private int mPreviousHeight = -1;

    public KeyboardLayout(Context context) {
        super(context);

        init();
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public KeyboardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public KeyboardLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    @SuppressLint("RestrictedApi")
    private void addTouchDelegate(View view, int baseLine, int leftBase, int topBase, int widthBase, int heightBase) {
        // The rectangle comes from CommonUtils using the base-line code, the layout bounds and the
        // stored margins.
        Rect r = CommonUtils.addTouchDelegate(view, baseLine, leftBase, topBase, widthBase, heightBase, mMarginHorizontal, mMarginVertical);
        mTouchDelegateGroup.addTouchDelegate(new TouchDelegate(r, view));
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

        // Tablet layout types and tablet devices skip delegate setup entirely.
        if (mTypeLayout >= CommonNew.LAYOUT_TABLET || CommonNew.isTablet(getContext())) {
            return;
        }

        int width = right - left;
        int height = bottom - top;
        // The delegates are rebuilt when the size differs from the last pass or after update.
        if (width != mPreviousWidth || height != mPreviousHeight || !mIsUpdated) {
            Log.i("Tony", "Need to update touch delegate");
            mPreviousWidth = width;
            mPreviousHeight = height;

            // Later passes at the same size skip the rebuild until update is called again.
            mIsUpdated = true;

            mTouchDelegateGroup.clearTouchDelegates();
            for (int i = 0; i < sKeypadPositionRef.length; ++i) {
                // Ids absent from the current keypad layout are skipped.
                View view = findViewById(sKeypadPositionRef[i][0]);
                if (view == null) {
                    continue;
                }
                // Column 1 is used for portrait and column 2 for landscape. For example, the clear
                // button uses code 1 in portrait and 6 in landscape.
                if (mTypeLayout == CommonNew.LAYOUT_PHONE) {
                    addTouchDelegate(view, sKeypadPositionRef[i][1], 0, 0, width, height);
                } else if (mTypeLayout == CommonNew.LAYOUT_PHONE_LAND) {
                    addTouchDelegate(view, sKeypadPositionRef[i][2], 0, 0, width, height);
                }
            }
            setTouchDelegate(mTouchDelegateGroup);
        }
    }

    /**
     * The new margins and type take effect on the next layout pass, which this method does not
     * request.
     */
    public void update(int marginHorizontal, int marginVertical, int typeLayout) {
        mMarginHorizontal = marginHorizontal;
        mMarginVertical = marginVertical;
        mTypeLayout = typeLayout;
        mIsUpdated = false;
    }
}
