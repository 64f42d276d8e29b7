/*
 * Spreads the tabs evenly across the available width by giving each tab view the same minimum
 * width before the normal TabLayout measurement runs.
 */
package com.sec.android.app.popupcalculator.converter.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;

public class CustomTabLayout extends TabLayout {
    public CustomTabLayout(Context context) {
        super(context);
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first child is taken to be the strip that holds the tab views.
        ViewGroup slidingTabStrip = (ViewGroup) getChildAt(0);
        if (slidingTabStrip.getChildCount() > 0) {
            // For example, 1080 px across 9 tabs gives each tab 120 px. Integer division drops any
            // remainder, and the guard above prevents division by zero.
            int fixWidth = MeasureSpec.getSize(widthMeasureSpec) / slidingTabStrip.getChildCount();
            for (int i = 0; i < slidingTabStrip.getChildCount(); i++) {
                slidingTabStrip.getChildAt(i).setMinimumWidth(fixWidth);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
