/*
 * Wires the handle-bar image buttons (history, converter, rotation, delete) found in the hosting
 * Activity to this one controller, which listens for their clicks, touches, focus changes,
 * long-clicks and hovers and passes the resulting actions to a BasicControllerEventListener set by
 * the caller. Holding delete starts a repeat loop in a Handler that calls the listener's backspace
 * every 50 ms while mIsBackSpaceTouch is set and the button stays pressed. Touch release and
 * disabling the delete button clear that flag, and onDestroy drops queued ticks. History state
 * lives in mIsHistoryOpened and is changed only by setHistoryOpened, which swaps the icon and
 * spoken label and notifies the listener. The context must be an Activity, because every view is
 * looked up through it.
 */
package com.sec.android.app.popupcalculator.calc.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;

import com.sec.android.app.popupcalculator.R;
import com.sec.android.app.popupcalculator.common.controller.BaseController;
import com.sec.android.app.popupcalculator.common.utils.AnalystUtils;
import com.sec.android.app.popupcalculator.common.utils.AnimationUtils;
import com.sec.android.app.popupcalculator.common.utils.CommonNew;
import com.sec.android.app.popupcalculator.common.utils.CommonUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * onTouch returns false and never calls performClick itself, so the lint check on touch listeners
 * is suppressed; clicks still reach onClick because returning false keeps the view's default
 * handling.
 */
@SuppressLint("ClickableViewAccessibility")
public class HandleButtonsController extends BaseController implements View.OnClickListener, View.OnTouchListener, View.OnKeyListener, View.OnLongClickListener, View.OnFocusChangeListener, View.OnHoverListener {
    private static final String TAG = "HandleButtonsController";
    private ImageView mBtnHistory;
    private ImageView mBtnConverter;
    private ImageView mBtnRotation;
    private ImageView mBtnDelete;
    /**
     * Built with the no-argument Handler constructor, so ticks run on the Looper of the thread
     * that built the controller; onDestroy empties and nulls it.
     */
    private BackSpaceHandler mBackSpaceHandler = new BackSpaceHandler(this);
    private Context mContext;
    /**
     * Gets backspace, converter, rotate and history open or close requests; each use checks for
     * null, so these actions are dropped until setBasicControllerListener is called.
     */
    private CalculatorInterfaces.BasicControllerEventListener mBasicControllerEventListener;
    /**
     * Set by a long-click on delete and cleared by release, cancel, disabling the button or a tick
     * that finds the button no longer pressed; it gates the repeat loop.
     */
    private boolean mIsBackSpaceTouch = false;
    private boolean mIsHistoryOpened = false;
    /**
     * Both values are read again on each hover event rather than cached; a rapid-key setting of 0
     * turns the lift-to-delete path off.
     */
    private boolean mIsTalkback = false;
    private int mRapidKeyInputSetting = 0;
    /**
     * Passed along when history is tapped on a locked screen; it may be null if
     * setKeyguardDismissCallback was never called.
     */
    private KeyguardManager.KeyguardDismissCallback mKeyguardDismissCallback;

    /**
     * initControl runs at once, so the Activity must already show the buttons; any button not
     * found stays null and initButton skips it.
     */
    public HandleButtonsController(Context context, int typeLayout) {
        super(typeLayout);
        mContext = context;

        initControl();
    }

    static class BackSpaceHandler extends Handler {
        /**
         * Weak, so a queued tick does not keep a finished controller alive; handleMessage bails
         * out if it has been collected.
         */
        WeakReference<HandleButtonsController> mWeakRefController = null;

        BackSpaceHandler(HandleButtonsController controller) {
            mWeakRefController = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            HandleButtonsController controller = mWeakRefController.get();
            if (controller == null) {
                Log.e(TAG, "EventHandler is NULL.");
                return;
            }

            ImageView btnDelete = ((Activity) controller.mContext).findViewById(R.id.calc_handle_btn_delete);

            // Message 0 is the auto-repeat tick. It re-posts itself every 50 ms until
            // mIsBackSpaceTouch is cleared by ACTION_UP/CANCEL in onTouch or by
            // setDeleteButtonVisibility(false), or until the button is no longer held: a key
            // release or an accessibility long-click brings no touch up.
            if (msg.what == 0) {
                if (!controller.mIsBackSpaceTouch || btnDelete == null || !btnDelete.isPressed()) {
                    controller.setBackSpaceTouch(false);
                    return;
                }

                // onBackspace reports whether the listener removed anything and returns false when
                // no listener is set.
                boolean isBackspace = controller.onBackspace();

                // Re-posted before the haptic check, so the 50 ms cadence goes on even when
                // nothing was removed; a hold lasting 500 ms past the long-click gives roughly ten
                // ticks.
                controller.mBackSpaceHandler.sendEmptyMessageDelayed(0, 50);

                // Vibrates only when a character was actually removed, so an empty display stays
                // silent while the loop keeps polling.
                if (btnDelete != null && isBackspace) {
                    CommonUtils.onHapticFeedback(controller.mContext, btnDelete, CommonUtils.HAPTIC_LONG_PRESS);
                }
            }
        }
    }

    /**
     * Skips null buttons. The tooltip is copied before the word "button" is added, so it lacks
     * that word. Only delete gets the hover listener, and its click sound is muted because onTouch
     * plays its own sound on ACTION_DOWN.
     */
    private void initButton(ImageView button) {
        if (button == null) {
            return;
        }

        button.setOnClickListener(this);
        button.setOnTouchListener(this);
        button.setOnFocusChangeListener(this);
        button.setOnLongClickListener(this);

        button.setTooltipText(button.getContentDescription());

        if (R.id.calc_handle_btn_delete == button.getId()) {
            button.setOnHoverListener(this);
            button.setSoundEffectsEnabled(false);
        }

        // If the description is D and R.string.button is B, Spanish gives "B D" and every other
        // language gives "D B"; setHistoryOpened uses the same order.
        if (Locale.getDefault().getLanguage().equals("es")) {
            button.setContentDescription(mContext.getResources().getString(R.string.button) + " " + button.getContentDescription());
        } else {
            button.setContentDescription(button.getContentDescription() + " " + mContext.getResources().getString(R.string.button));
        }

        button.setAccessibilityDelegate(mAccessibilityDelegate);

        // The background starts fully transparent; the touch and focus handlers animate the button
        // between 0 and 51.
        button.getBackground().setAlpha(0);
    }

    /**
     * Runs from the constructor and again from onConfigurationChanged so the fields point at the
     * current layout's views; after onDestroy nulls the context it does nothing.
     */
    private void initControl() {
        if (mContext == null) {
            return;
        }

        mBtnHistory = ((Activity) mContext).findViewById(R.id.calc_handle_btn_history);
        mBtnConverter = ((Activity) mContext).findViewById(R.id.calc_handle_btn_converter);
        mBtnDelete = ((Activity) mContext).findViewById(R.id.calc_handle_btn_delete);
        mBtnRotation = ((Activity) mContext).findViewById(R.id.calc_handle_btn_rotation);

        initButton(mBtnHistory);
        initButton(mBtnConverter);
        initButton(mBtnDelete);

        // && binds tighter than ||, so multi-window mode hides rotation only outside the popup
        // view model, while split screen or the sub screen hide it always. A hidden rotation
        // button gets no listeners.
        if (mBtnRotation != null && (CommonUtils.isSplitScreen((Activity) mContext) || CommonUtils.isWinnerSubScreen(mContext) || ((Activity) mContext).isInMultiWindowMode() && !CommonNew.isPopupViewModel(mContext))) {
            mBtnRotation.setVisibility(View.GONE);
        } else {
            initButton(mBtnRotation);
        }
    }

    private boolean onBackspace() {
        if (mBasicControllerEventListener != null) {
            return mBasicControllerEventListener.onBackspace();
        }
        return false;
    }

    /**
     * Consumes the back press (returns true) only when history was open and has just been closed;
     * otherwise the caller should go on with normal back handling.
     */
    public boolean closeHistoryWhenClickBackPress() {
        if (mIsHistoryOpened) {
            setHistoryOpened(false);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Logged before dispatch, so the record holds the history state from before any toggle.
        AnalystUtils.insertLogClick(mContext, v.getId(), mIsHistoryOpened, getTypeLayout());

        if (mBtnHistory != null && v.getId() == mBtnHistory.getId()) {
            // On a locked screen history is not toggled; a keyguard dismissal is requested
            // instead, and mIsHistoryOpened stays as it was.
            if (CommonUtils.isScreenLocked(mContext)) {
                CommonUtils.requestDismissKeyguard((Activity) mContext, mKeyguardDismissCallback);
            } else {
                setHistoryOpened(!mIsHistoryOpened);
            }
        } else if (mBtnConverter != null && v.getId() == mBtnConverter.getId()) {
            if (mBasicControllerEventListener != null) {
                mBasicControllerEventListener.openConverter();
            }
        } else if (mBtnRotation != null && v.getId() == mBtnRotation.getId()) {
            if (mBasicControllerEventListener != null) {
                // performClick re-enters onClick for the history button, which closes history and
                // logs a second click before the rotate call; on a locked screen it asks for
                // dismissal instead.
                if (mBtnHistory != null && mIsHistoryOpened) {
                    mBtnHistory.performClick();
                }

                mBasicControllerEventListener.rotate();
            }
        } else if (mBtnDelete != null && v.getId() == mBtnDelete.getId()) {
            // A short tap removes one character; after a long-click the true return from
            // onLongClick means no click arrives, so held deletes come only from handler ticks.
            onBackspace();
        }
    }

    public void onConfigurationChanged(int typeLayout) {
        setTypeLayout(typeLayout);
        // Closes history, notifying the listener if it was open, while mBtnHistory still points at
        // the old view; initControl then looks up the new views.
        setHistoryOpened(false);
        initControl();
    }

    public void onDestroy() {
        if (mContext != null) {
            mContext = null;
        }

        if (mBtnHistory != null) {
            mBtnHistory.setOnClickListener(null);
            mBtnHistory.setOnTouchListener(null);
            mBtnHistory.setOnFocusChangeListener(null);
            mBtnHistory.setOnLongClickListener(null);
            mBtnHistory = null;
        }

        if (mBtnConverter != null) {
            mBtnConverter.setOnClickListener(null);
            mBtnConverter.setOnTouchListener(null);
            mBtnConverter.setOnFocusChangeListener(null);
            mBtnConverter.setOnLongClickListener(null);
            mBtnConverter = null;
        }

        if (mBtnRotation != null) {
            mBtnRotation.setOnClickListener(null);
            mBtnRotation.setOnTouchListener(null);
            mBtnRotation.setOnFocusChangeListener(null);
            mBtnRotation.setOnLongClickListener(null);
            mBtnRotation = null;

        }

        if (mBtnDelete != null) {
            mBtnDelete.setOnClickListener(null);
            mBtnDelete.setOnTouchListener(null);
            mBtnDelete.setOnFocusChangeListener(null);
            mBtnDelete.setOnLongClickListener(null);
            mBtnDelete = null;
        }

        if (mBackSpaceHandler != null) {
            // Drops any queued repeat tick so none runs after teardown.
            mBackSpaceHandler.removeCallbacksAndMessages(null);
            mBackSpaceHandler = null;
        }

        if (mBasicControllerEventListener != null) {
            mBasicControllerEventListener = null;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Gaining focus fades from 0 to 51 over 50 ms, and losing it fades back; onTouch uses
            // the same values with a 400 ms release.
            AnimationUtils.runAlphaAnimation(v, 0, 51, 50, false);
        } else {
            AnimationUtils.runAlphaAnimation(v, 51, 0, 50, true);
        }
    }

    @Override
    public boolean onHover(View v, MotionEvent event) {
        // On R and later this returns at once, so lift-to-delete applies only to older platforms.
        if (CommonUtils.isAtLeastR()){
            return false;
        }
        mIsTalkback = CommonUtils.isTalkBackEnabled(mContext);
        mRapidKeyInputSetting = CommonUtils.getSystemRapidKeyInputSettingValue(mContext);
        // With TalkBack on, touches arrive as hover events, and a finger hover exit marks lifting
        // the finger; with rapid key input enabled that lift deletes one character.
        if (event.getActionMasked() == MotionEvent.ACTION_HOVER_EXIT &&
                event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER &&
                mIsTalkback && (mRapidKeyInputSetting != 0)) {

            int left = v.getPaddingLeft();
            int right = v.getWidth() - v.getPaddingRight();
            int top = v.getPaddingTop();
            int bottom = v.getHeight() - v.getPaddingBottom();
            float x = event.getX();
            float y = event.getY();

            // check if touch position is inside of the delete button
            if ((x > left && x < right) && (y > top && y < bottom)) {
                onBackspace();
            }
        }
        // Returning false leaves the hover event to the view's own accessibility handling.
        return false;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // initButton registers no key listener; returning false leaves key events to default
        // handling.
        return false;
    }

    @Override
    public boolean onLongClick(View v) {
        String title = "";
        switch (v.getId()) {
            case R.id.calc_handle_btn_delete:
                // The first delete comes from the tick 50 ms later; returning true stops a click
                // from following the long-press.
                setBackSpaceTouch(true);
                mBackSpaceHandler.sendEmptyMessageDelayed(0, 50);
                return true;

            case R.id.calc_handle_btn_history:
                // The title names what a tap would switch to: keypad while history is open,
                // history while it is closed.
                if (mIsHistoryOpened) {
                    title = mContext.getResources().getString(R.string.keypad);
                    CommonUtils.showTitleButton(mContext, mBtnHistory, title);
                } else {
                    title = mContext.getResources().getString(R.string.history);
                    CommonUtils.showTitleButton(mContext, mBtnHistory, title);
                }
                break;

            case R.id.calc_handle_btn_converter:
                title = mContext.getResources().getString(R.string.unit_converter);
                CommonUtils.showTitleButton(mContext, mBtnConverter, title);
                break;

            case R.id.calc_handle_btn_rotation:
                // In portrait the rotation button leads to scientific mode, otherwise back to
                // normal mode.
                if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    title = mContext.getResources().getString(R.string.scientific_mode);
                    CommonUtils.showTitleButton(mContext, mBtnRotation, title);
                } else {
                    title = mContext.getResources().getString(R.string.normal_mode);
                    CommonUtils.showTitleButton(mContext, mBtnRotation, title);
                }
                break;
            default:
                // Views other than the four buttons fall through so the system handles their
                // long-clicks.
                return false;
        }
        return true;

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            AnimationUtils.runAlphaAnimation(v, 0, 51, 50, false);
            // Delete gives its own haptic and sound on press because initButton turned off its
            // sound effects.
            if (v.getId() == R.id.calc_handle_btn_delete) {
                CommonUtils.onHapticFeedback(mContext, v, CommonUtils.HAPTIC_BACK_PRESS);
                CommonUtils.onSoundFeedback(mContext, true);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            AnimationUtils.runAlphaAnimation(v, 51, 0, 400, true);
            setBackSpaceTouch(false);
        }
        // False keeps click and long-click detection running on the view.
        return false;
    }

    public void setBackSpaceTouch(boolean isTouch) {
        mIsBackSpaceTouch = isTouch;
    }

    public void setBasicControllerListener(CalculatorInterfaces.BasicControllerEventListener basicControllerEventListener) {
        mBasicControllerEventListener = basicControllerEventListener;
    }

    /**
     * mBtnDelete must be non-null here, so this belongs after initControl has found the button and
     * before onDestroy.
     */
    public void setDeleteButtonVisibility(boolean visible) {
        if (visible) {
            mBtnDelete.setAlpha(1f);
            mBtnDelete.setEnabled(true);
            mBtnDelete.setFocusable(true);
            if (mBtnDelete.getTooltipText() == null) {
                mBtnDelete.setTooltipText(mContext.getResources().getString(R.string.description_backspace));
            }
        } else {
            mBtnDelete.setAlpha(0.4f);

            // If delete is held, the release fade that ACTION_UP would run happens here and the
            // flag is cleared, so the next tick stops the loop.
            if (mIsBackSpaceTouch) {
                AnimationUtils.runAlphaAnimation(mBtnDelete, 51, 0, 400, true);
                setBackSpaceTouch(false);
            }
            mBtnDelete.setEnabled(false);
            mBtnDelete.setFocusable(false);
            setBackSpaceTouch(false);
            if (mBtnDelete.getTooltipText() != null) {
                mBtnDelete.setTooltipText(null);
            }
        }
    }

    public void setHistoryButtonEnable(boolean enable) {
        if (mBtnHistory == null) {
            return;
        }
        // History is closed on both enable and disable, so the listener hears a close if it was
        // open.
        setHistoryOpened(false);

        float alphaValue = enable ? 1f : 0.4f;

        mBtnHistory.setFocusable(enable);
        mBtnHistory.setAlpha(alphaValue);
        mBtnHistory.setEnabled(enable);
        mBtnHistory.setClickable(enable);
        if (enable) {
            mBtnHistory.setTooltipText(mContext.getResources().getString(R.string.history));
        } else {
            mBtnHistory.setTooltipText(null);
        }
    }

    public void setHistoryOpened(boolean opened) {
        // A call with the current state returns early, so the listener hears only real open or
        // close transitions; mBtnHistory must be non-null past this point.
        if (mIsHistoryOpened == opened)
            return;

        // The icon shows the destination: a keyboard while history is open, the history icon while
        // closed.
        mBtnHistory.setImageDrawable(mContext.getDrawable(opened ? R.drawable.calculator_btn_keyboard : R.drawable.calculator_btn_history));

        mIsHistoryOpened = opened;

        if (mIsHistoryOpened) {
            if (Locale.getDefault().getLanguage().equals("es")) {
                mBtnHistory.setContentDescription(mContext.getResources().getString(R.string.button) + " " +
                        mContext.getResources().getString(R.string.keypad));
            } else {
                mBtnHistory.setContentDescription(mContext.getResources().getString(R.string.keypad) + " " +
                        mContext.getResources().getString(R.string.button));
            }
        } else {

            if (Locale.getDefault().getLanguage().equals("es")) {
                mBtnHistory.setContentDescription(mContext.getResources().getString(R.string.button) + " " +
                        mContext.getResources().getString(R.string.history));
            } else {
                mBtnHistory.setContentDescription(mContext.getResources().getString(R.string.history) + " " +
                        mContext.getResources().getString(R.string.button));
            }
        }

        // The tooltip stays the history string in both states, unlike the content description.
        mBtnHistory.setTooltipText(mContext.getResources().getString(R.string.history));

        if (mBasicControllerEventListener != null) {
            mBasicControllerEventListener.onOpenCloseHistory(mIsHistoryOpened);
        }
    }

    public void setKeyguardDismissCallback(KeyguardManager.KeyguardDismissCallback callback) {
        mKeyguardDismissCallback = callback;
    }

    /**
     * Gives the click action the "select" label and reports each button under the ViewGroup class
     * name, so accessibility services do not treat it as an image.
     */
    private final View.AccessibilityDelegate mAccessibilityDelegate = new View.AccessibilityDelegate() {
        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
            super.onInitializeAccessibilityNodeInfo(host, info);

            info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, mContext.getResources().getString(R.string.select)));
            info.setClassName(ViewGroup.class.getName());
        }
    };
}
