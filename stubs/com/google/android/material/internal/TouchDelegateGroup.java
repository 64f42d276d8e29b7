package com.google.android.material.internal;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import java.util.ArrayList;

/**
 * Stand-in for a touch-delegate group that the public material library does not hold: the view's
 * single TouchDelegate hands each touch to the first delegate whose bounds take its down event.
 */
public class TouchDelegateGroup extends TouchDelegate {
    private final ArrayList<TouchDelegate> mDelegates = new ArrayList<>();
    private TouchDelegate mCurrent;

    public TouchDelegateGroup(View view) {
        super(new Rect(), view);
    }

    public void addTouchDelegate(TouchDelegate delegate) {
        mDelegates.add(delegate);
    }

    public void clearTouchDelegates() {
        mDelegates.clear();
        mCurrent = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mCurrent = null;
            for (TouchDelegate delegate : mDelegates) {
                if (delegate.onTouchEvent(event)) {
                    mCurrent = delegate;
                    return true;
                }
            }
            return false;
        }
        return mCurrent != null && mCurrent.onTouchEvent(event);
    }
}
