/*
 * Decides whether the mortgage converter's keypad view is visible and keeps its keys in step with
 * the mortgage fragment. The fragment is registered through setMortgageConverterFragment and calls
 * back through the NotificationConverter methods. updateKeypad is the hub: it refreshes the layout
 * controller, then shows the keypad when the fragment has a focused edit and hides it otherwise.
 * Hiding slides the keypad out and applies GONE only when the animation ends, so three flags
 * coordinate it: the wanted state, a hide in progress and a back press in progress. In landscape,
 * unless posture is 2 outside multi-window, or with no mortgage fragment, initKeypad makes the
 * keypad visible and updateKeypad leaves it alone.
 */
package com.sec.android.app.popupcalculator.converter.controller;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.animation.Animation;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.sec.android.app.popupcalculator.R;
import com.sec.android.app.popupcalculator.common.utils.AnimationUtils;
import com.sec.android.app.popupcalculator.common.utils.CommonUtils;
import com.sec.android.app.popupcalculator.converter.mortgage.controller.MortgageConverterFragment;
import com.sec.android.app.popupcalculator.converter.mortgage.controller.NotificationConverter;
import com.sec.android.app.popupcalculator.converter.utils.ConverterUtils;

public class MortgageKeypadController implements NotificationConverter {
    private Context mContext;
    private MortgageConverterFragment mMortgageConverterFragment;
    private View mKeypadLayout;

    /**
     * Set by isGoBack and cleared only when a slide-out ends; while it is set, isGoBack returns
     * false.
     */
    private boolean mIsOnBacking = false;
    /**
     * Stops hideKeypad from starting a second slide-out while one is running.
     */
    private boolean mIsKeypadHiding = false;
    /**
     * The wanted state. The view follows it at once in showKeypad and initKeypad, but only at the
     * end of the slide-out when hiding.
     */
    private boolean mIsKeypadShown = true;

    private ConverterLayoutController mConverterLayoutController;

    public MortgageKeypadController(Context context) {
        mContext = context;
        // The context must be an AppCompatActivity instance holding R.id.converter_keypad, or the cast throws
        // ClassCastException.
        mKeypadLayout = ((AppCompatActivity) mContext).findViewById(R.id.converter_keypad);
        mConverterLayoutController = new ConverterLayoutController(context);
    }

    private void setKeypadVisibility() {
        mKeypadLayout.setVisibility(mIsKeypadShown ? View.VISIBLE : View.GONE);
    }

    /**
     * Records the wanted state first, so a slide-out that is already running ends with the keypad
     * visible. The slide-in animation is attached only when the view was not already VISIBLE.
     */
    private void showKeypad() {
        mIsKeypadShown = true;

        if (mKeypadLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        setKeypadVisibility();
        mKeypadLayout.setAnimation(AnimationUtils.moveToViewLocation());
    }

    /**
     * Returns early when the view is already GONE or a slide-out is running. Otherwise the view
     * stays visible during the animation, and the listener applies the final state.
     */
    public void hideKeypad() {
        mIsKeypadShown = false;

        if (mKeypadLayout.getVisibility() == View.GONE) {
            return;
        }

        if (mIsKeypadHiding == true) {
            return;
        }
        mIsKeypadHiding = true;

        mKeypadLayout.startAnimation(
                AnimationUtils.moveToViewBottom(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Applies mIsKeypadShown as it stands at the end, so a showKeypad call
                        // during the slide leaves the keypad VISIBLE. updateKeypad then re-checks
                        // focus, and only after that are both flags cleared for the next hide or
                        // back press.
                        setKeypadVisibility();
                        updateKeypad();
                        mIsOnBacking = false;
                        mIsKeypadHiding = false;
                    }
                }));
    }

    /**
     * Sets visibility without animation. The keypad is visible when pinned (landscape with posture
     * other than 2, or posture 2 in multi-window) or when there is no mortgage fragment, and
     * hidden otherwise; updateKeypad may then show it for a focused edit. Example: landscape,
     * posture 2, single window gives hidden.
     */
    public void initKeypad() {
        mIsKeypadShown = false;

        if (CommonUtils.isLandscape(mContext) && (CommonUtils.getPosture() != 2
                || ((CommonUtils.getPosture() == 2)
                && CommonUtils.isInMultiWindow(mContext)))) {
            mIsKeypadShown = true;
        }

        if (mMortgageConverterFragment == null) {
            mIsKeypadShown = true;
        }

        setKeypadVisibility();
        updateKeypad();
    }

    /**
     * Returns true when back may leave the screen. While the keypad is up (in portrait, or in
     * landscape at posture 2 outside multi-window), back only drops focus, which hides the keypad
     * through updateKeypad, and returns false. Repeat presses return false until the slide-out
     * ends. Where the keypad is pinned visible, no slide-out would end, so back goes on.
     */
    public boolean isGoBack() {
        if (mIsOnBacking) {
            return false;
        }

        mIsOnBacking = true;

        // Uses the same fragment and landscape test as needToShowOrHideKeypad, and also requires
        // that the keypad is not already GONE.
        if (mMortgageConverterFragment != null && (!CommonUtils.isLandscape(mContext)
                || (CommonUtils.isLandscape(mContext)
                && CommonUtils.getPosture() == 2 && !CommonUtils.isInMultiWindow(mContext)))
                && mKeypadLayout.getVisibility() != View.GONE) {
            mMortgageConverterFragment.clearCurrentFocus();
            mMortgageConverterFragment.requestFocusToView();
            updateKeypad();
            return false;
        }
        return true;
    }

    /**
     * True only where updateKeypad may change visibility: portrait, or landscape at posture 2
     * outside multi-window, with a mortgage fragment and a keypad view. The fragment check lets
     * updateKeypad call getFocusedEdit without a null test.
     */
    public boolean needToShowOrHideKeypad() {
        if (CommonUtils.isLandscape(mContext) && (CommonUtils.getPosture() != 2
                || ((CommonUtils.getPosture() == 2)
                && CommonUtils.isInMultiWindow(mContext)))) {
            return false;
        }

        if (mMortgageConverterFragment == null) {
            return false;
        }

        return mKeypadLayout != null;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Shows or hides only where needToShowOrHideKeypad allows.
        updateKeypad();
    }

    @Override
    public void setBackspaceStatus(boolean isEnable) {
        ConverterUtils.setEnabledButton(mContext,
                R.id.converter_keypad_btn_backspace, isEnable);
    }

    @Override
    public void setEnableArrow(boolean isEnablePrev, boolean isEnableNext) {
        ConverterUtils.setEnabledButton(mContext,
                R.id.converter_keypad_btn_next, isEnableNext);
        ConverterUtils.setEnabledButton(mContext,
                R.id.converter_keypad_btn_previous, isEnablePrev);
    }

    /**
     * Any other fragment type, or null, clears the reference, which turns off the show and hide
     * decisions. A mortgage fragment gets this controller as its listener.
     */
    public void setMortgageConverterFragment(Fragment fragment) {
        mMortgageConverterFragment =
                fragment instanceof MortgageConverterFragment ?
                        (MortgageConverterFragment) fragment : null;

        if (mMortgageConverterFragment != null) {
            mMortgageConverterFragment.setListener(this);
        }
    }

    @Override
    public void setNextFocusUpId(int id) {
        // Only the top key row (7, 8, 9 and backspace) gets the target, so moving focus up from
        // any of those keys lands on the given view.
        mKeypadLayout.findViewById(R.id.converter_keypad_btn_07).setNextFocusUpId(id);
        mKeypadLayout.findViewById(R.id.converter_keypad_btn_08).setNextFocusUpId(id);
        mKeypadLayout.findViewById(R.id.converter_keypad_btn_09).setNextFocusUpId(id);
        mKeypadLayout.findViewById(R.id.converter_keypad_btn_backspace).setNextFocusUpId(id);
    }

    @Override
    public void showToast(String text) {
        //No use
    }

    @Override
    public void updateKeypad() {
        // The layout controller is refreshed on every call, even when the visibility decision
        // below is skipped.
        mConverterLayoutController.onResume();
        mConverterLayoutController.onLayoutChanged();

        if (!needToShowOrHideKeypad()) {
            return;
        }

        if (mMortgageConverterFragment.getFocusedEdit() == null) {
            hideKeypad();
        } else {
            showKeypad();
        }
    }
}
