/*
 * Runs a subclass's arrangeLayout once the view returned by getLayoutControl has been laid out,
 * using one-shot ViewTreeObserver listeners. initControl calls prepareDrawLayout, then adds a
 * pre-draw listener unless mIsRunPreDraw shows one has already run, and always adds a
 * global-layout listener. Each listener removes itself and calls arrangeLayout, so arrangeLayout
 * can run twice for a single initControl. onResume calls initControl as it is, while
 * onConfigurationChanged first clears the flag so the pre-draw pass runs again. onDestroy
 * unregisters both listeners and clears mContext.
 */
package com.sec.android.app.popupcalculator.common.controller;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewTreeObserver;

public abstract class BaseLayoutController extends BaseController {
    /**
     * True once the pre-draw pass has arranged the layout; addGlobalListener and
     * onConfigurationChanged set it back to false.
     */
    protected boolean mIsRunPreDraw = false;
    protected Context mContext;
    protected final ViewTreeObserver.OnPreDrawListener mOnPreDrawListener
            = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            // After onDestroy the context is null, so the frame draws without any arranging.
            if (mContext == null) {
                return true;
            }

            View view = getLayoutControl();
            if (view == null) {
                return true;
            }

            // The flag is copied before any removal call, because removeGlobalListener sets it to
            // true.
            boolean isRunPreDraw = mIsRunPreDraw;

            view.getViewTreeObserver().removeOnPreDrawListener(this);

            // An earlier pass already arranged the layout, so this frame draws unchanged.
            if (isRunPreDraw) {
                removeGlobalListener();
                return true;
            }

            arrangeLayout();
            removeGlobalListener();

            // Returning false cancels this frame's draw, so the view is drawn again with the
            // changes made by arrangeLayout.
            return false;
        }
    };

    ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {

            View view = getLayoutControl();
            if (view == null) {
                return;
            }
            // The listener unregisters itself before arranging, so layout changes made by
            // arrangeLayout do not call it again.
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            arrangeLayout();
            removeGlobalLayoutListener();
        }
    };

    public BaseLayoutController(Context context) {
        mContext = context;
    }

    public BaseLayoutController(Context context, int typeLayout) {
        super(typeLayout);
        mContext = context;
    }

    private void removeGlobalLayoutListener() {
        View view = getLayoutControl();
        if (view == null) {
            return;
        }
        view.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }

    private void removeGlobalListener() {
        View view = getLayoutControl();
        if (view == null) {
            return;
        }
        // The flag is set only when a view exists; with no view, the next initControl still adds
        // the pre-draw listener.
        mIsRunPreDraw = true;
        view.getViewTreeObserver().removeOnPreDrawListener(mOnPreDrawListener);
    }

    protected void addGlobalLayoutListener() {
        View view = getLayoutControl();
        if (view == null) {
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }

    protected void addGlobalListener() {
        // Cleared even when there is no view, so a later call tries again.
        mIsRunPreDraw = false;
        View view = getLayoutControl();
        if (view == null) {
            return;
        }
        view.getViewTreeObserver().addOnPreDrawListener(mOnPreDrawListener);
    }

    protected abstract void arrangeLayout();

    protected abstract View getLayoutControl();

    protected void initControl() {
        prepareDrawLayout();
        // Example: on onResume after the first layout the flag is true, so only the global-layout
        // listener is added and arrangeLayout runs once.
        if (!mIsRunPreDraw) {
            addGlobalListener();
        }

        addGlobalLayoutListener();
    }

    public void onConfigurationChanged(int typeLayout) {
        setTypeLayout(typeLayout);

        // Passes a null configuration, which the other overload never reads.
        onConfigurationChanged(null);
    }

    public void onConfigurationChanged(Configuration configuration) {
        mIsRunPreDraw = false;
        initControl();
    }

    public void onDestroy() {
        if (mContext != null) {
            View view = getLayoutControl();
            if (view != null) {
                view.getViewTreeObserver().removeOnPreDrawListener(mOnPreDrawListener);
                view.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
            }
            // Clearing the context makes repeat onDestroy calls do nothing and turns later
            // onPreDraw calls into plain draws.
            mContext = null;
        }
    }

    public void onResume() {
        initControl();
    }

    protected abstract void prepareDrawLayout();
}
