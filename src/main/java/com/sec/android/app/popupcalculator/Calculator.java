/*
 * Main calculator screen. It inflates the layout picked by CommonNew.getTypeLayout and creates the
 * text, keypad, buttons, history and multi-window controllers. It registers itself as the listener
 * for each of them, so their events come back here and are passed on to the right peer controller.
 * Hardware keys go through dispatchKeyEvent and onKeyDown, which filter numpad and
 * Japanese-keyboard cases before the keypad controller sees them. Rotation chosen by the user is
 * kept in static fields shared with an OrientationEventListener, which can later follow the sensor
 * when auto-rotate is on. The isSecure launch extra decides whether the window shows over the lock
 * screen and whether screen-off closes it.
 */
package com.sec.android.app.popupcalculator;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.Window;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.window.DeviceState;
import androidx.window.WindowManager;

import com.sec.android.app.popupcalculator.calc.controller.CalculatorInterfaces;
import com.sec.android.app.popupcalculator.calc.controller.CalculatorTips;
import com.sec.android.app.popupcalculator.calc.controller.CalculatorUtils;
import com.sec.android.app.popupcalculator.calc.controller.HandleButtonsController;
import com.sec.android.app.popupcalculator.calc.controller.HistoryController;
import com.sec.android.app.popupcalculator.calc.controller.KeypadController;
import com.sec.android.app.popupcalculator.calc.controller.MultiWindowLayoutController;
import com.sec.android.app.popupcalculator.calc.controller.TextController;
import com.sec.android.app.popupcalculator.common.controller.CalculatorToast;
import com.sec.android.app.popupcalculator.common.utils.AccessibilityUtils;
import com.sec.android.app.popupcalculator.common.utils.AnalystUtils;
import com.sec.android.app.popupcalculator.common.utils.CommonNew;
import com.sec.android.app.popupcalculator.common.utils.CommonUtils;
import com.sec.android.app.popupcalculator.common.utils.KeyManager;
import com.sec.android.app.popupcalculator.converter.controller.NewUnitConverterActivity;

import java.util.concurrent.Executor;

public class Calculator extends AppCompatActivity implements CalculatorInterfaces.BasicControllerEventListener,
        CalculatorInterfaces.KeyPadEventListener, CalculatorInterfaces.HistoryEventListener,
        CalculatorInterfaces.TextEventListener

{
    private KeyManager mKeyManager;
    private Context mContext;
    private TextController mTextController;
    private KeypadController mKeypadController;
    private HandleButtonsController mHandleButtonsController;
    private HistoryController mHistoryController;
    private MultiWindowLayoutController mMultiWindowLayoutController;

    private CalculatorTips mTips;
    /**
     * Set once setEventHandleRotation has built a listener. onStop drops the listener but leaves
     * this true, so onResume can rebuild it. The Winner sub-screen path clears it.
     */
    private boolean mIsEnabledOrientationEvent = false;

    /**
     * Filled by CommonNew.getRotationPosition in rotate(), which compares mPosition[2] -
     * mPosition[0] with mPosition[3] - mPosition[1].
     */
    private int[] mPosition;
    /**
     * These are static, so they outlive activity re-creation. sScreenState is the last orientation
     * bucket from getScreenState and is -1 until one is seen. sScreenStateByUser is the
     * orientation last requested by the rotate button or taken over from the sensor.
     * sAcceptChangeRotate tells the listener whether it may follow the sensor.
     */
    private static boolean sAcceptChangeRotate;
    private static int sScreenState = -1;
    private static int sScreenStateByUser = -1;
    private static final String KEY_ORIENTATION_BY_USER = "orientationByUser";

    /**
     * Blocks a second converter launch. It is cleared when request 1 returns with data, or when a
     * new intent arrives on the lock screen.
     */
    private boolean mIsConverterOpened = false;
    /**
     * Main-looper handler; mExecutor posts to it so device-state callbacks run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Executor mExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            mHandler.post(command);
        }
    };
    private CalculatorBroadcastReceiver mCalculatorBroadcastReceiver;
    private WindowManager mWindowManager;
    private DeviceStateChangeCallback mDeviceStateChangeCallback;
    /**
     * Passed to HandleButtonsController in initControl. Once the keyguard is gone the activity no
     * longer runs over the lock screen: the flag is cleared, show-when-locked is turned off and
     * history is marked open.
     */
    private final KeyguardManager.KeyguardDismissCallback mKeyguardDismissCallback = new KeyguardManager.KeyguardDismissCallback() {

        @Override
        public void onDismissSucceeded() {
            super.onDismissSucceeded();
			
			CommonUtils.setIsOpeningOnLockScreen(false);
            Calculator.this.setShowWhenLocked(false);
            if (mHandleButtonsController != null) {
                mHandleButtonsController.setHistoryOpened(true);
            }
        }
    };
    /**
     * Built lazily by setEventHandleRotation and set back to null by disableOrientationEvent.
     */
    private OrientationEventListener mOrientationEventListener;

    /**
     * Requests a sensor orientation and records it as the user's choice. With auto-rotate on,
     * sAcceptChangeRotate is false while the device is held in the other state. The orientation
     * listener then leaves the request alone until the device is physically turned to match.
     */
    private void changeRotation(int rotation) {
        setRequestedOrientation(rotation);
        sScreenStateByUser = rotation;
        mKeyManager.putInt(KEY_ORIENTATION_BY_USER, 0);
        if (isTurnOnAutoRotation()) {
            // Example: the device is held upright (sScreenState PORTRAIT) and SENSOR_LANDSCAPE is
            // requested. isSameScreenState returns false, so the listener ignores the sensor until
            // it reads a landscape bucket. With auto-rotate off the flag keeps its old value.
            sAcceptChangeRotate = isSameScreenState(sScreenState, sScreenStateByUser);
        }
    }

    private void disableOrientationEvent() {
        // Setting the field to null makes the next setEventHandleRotation build a fresh listener
        // instead of reusing a disabled one.
        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
            mOrientationEventListener = null;
        }
    }

    /**
     * Maps sensor degrees to a bucket: 240 to 299 is LANDSCAPE, 61 to 119 is REVERSE_LANDSCAPE,
     * and 330 to 360 or 0 to 30 is PORTRAIT. Anything else gives -1, including the range around
     * 180, so REVERSE_PORTRAIT is never returned. Examples: 270 gives LANDSCAPE, 90 gives
     * REVERSE_LANDSCAPE, 60 gives -1.
     */
    private int getScreenState(int orientation) {
        //Landscape
        if (240 <= orientation && orientation < 300) {
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        //ReverseLandscape
        if (60 < orientation && orientation < 120) {
            return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        }
        //Portrait
        if ((330 <= orientation && orientation <= 360) || (0 <= orientation && orientation <= 30)) {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        return -1;
    }

    private void hideStatusBarForLandscape(int orientation) {
        Window window = getWindow();
        // The keyboard mode is set on every device, before the tablet early return.
        window.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                | android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        if (CommonNew.isTablet(getApplicationContext())) {
            return;
        }

        // Fullscreen only on a phone in landscape, outside multi-window and not on the Top
        // project. Each branch sets one flag and clears the opposite one, so both are never left
        // on together.
        if (Configuration.ORIENTATION_LANDSCAPE == orientation && !isInMultiWindowMode() && !CommonUtils.isTopProject()) {
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private void initControl() {
        // Controllers are created only when null, so repeated calls reuse them, while listeners
        // are wired again on every call.
        int typeLayout = CommonNew.getTypeLayout(this);

        if (mTextController == null) {
            mTextController = new TextController(this, typeLayout);
        }

        if (mKeypadController == null) {
            mKeypadController = new KeypadController(this, typeLayout);
        }

        if (mHandleButtonsController == null) {
            mHandleButtonsController = new HandleButtonsController(this, typeLayout);
        }

        if (mHistoryController == null) {
            mHistoryController = new HistoryController(this, typeLayout);
        }

        if (mMultiWindowLayoutController == null) {
            mMultiWindowLayoutController = new MultiWindowLayoutController(this, typeLayout);
        }

        mKeypadController.setKeyPadEventListener(this);
        mHandleButtonsController.setBasicControllerListener(this);
        mHandleButtonsController.setKeyguardDismissCallback(mKeyguardDismissCallback);
        mHistoryController.setHistoryEventListener(this);
        mTextController.setTextEventListener(this);
        // Runs after every listener is set and every controller exists, so any callback it raises
        // reaches this activity with all peers in place.
        mTextController.checkTextEmpty();

        // show a tip popup
        showTips(typeLayout);
    }

    private boolean isDecimalKey(int keyCode, KeyEvent event) {
        // The numpad dot counts only with Num Lock on; period and comma count in every case.
        if ((keyCode == KeyEvent.KEYCODE_NUMPAD_DOT && event.isNumLockOn())
                || keyCode == KeyEvent.KEYCODE_PERIOD || keyCode == KeyEvent.KEYCODE_COMMA) {
            return true;
        }

        return false;
    }

	private boolean isDirectionKey(int keyCode) {
        boolean arrowKey = false;

        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN // Down
            || keyCode == KeyEvent.KEYCODE_DPAD_UP // Up
            || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT //Right
            || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) { //Left
            arrowKey = true;
        }

        return arrowKey;
    }

	private boolean isJapaneseKeycodeSpecial(int keyCode, KeyEvent event) {
        boolean specialKey = false;

        // Shifted symbol keys on a Japanese hardware keyboard
        if (CalculatorUtils.isSupportJapaneseHwKeyboard(mContext) && event.isShiftPressed()
                && !isDirectionKey(keyCode)
                && (keyCode == KeyEvent.KEYCODE_MINUS
                || keyCode == KeyEvent.KEYCODE_SEMICOLON
                || keyCode == KeyEvent.KEYCODE_RO
                || keyCode == KeyEvent.KEYCODE_8
                || keyCode == KeyEvent.KEYCODE_9
                || keyCode == KeyEvent.KEYCODE_0
                || keyCode == KeyEvent.KEYCODE_APOSTROPHE) ) {
                specialKey = true;
        }
        return specialKey;
    }

    private boolean isNumpadKey(int keyCode, KeyEvent event) {
        // Only numpad digits 0 to 9 with Num Lock on match; the numpad dot is left to
        // isDecimalKey.
        if (!event.isNumLockOn()) {
            return false;
        }

        int[] numpadKeyCode = {
                KeyEvent.KEYCODE_NUMPAD_0,
                KeyEvent.KEYCODE_NUMPAD_1,
                KeyEvent.KEYCODE_NUMPAD_2,
                KeyEvent.KEYCODE_NUMPAD_3,
                KeyEvent.KEYCODE_NUMPAD_4,
                KeyEvent.KEYCODE_NUMPAD_5,
                KeyEvent.KEYCODE_NUMPAD_6,
                KeyEvent.KEYCODE_NUMPAD_7,
                KeyEvent.KEYCODE_NUMPAD_8,
                KeyEvent.KEYCODE_NUMPAD_9
        };

        for (int i = 0; i < numpadKeyCode.length; i++) {
            if (numpadKeyCode[i] == keyCode) {
                return true;
            }
        }
        return false;
    }

    private boolean isSameScreenState(int screenState, int screenStateByUser) {
        // An exact match counts, and so does a physical state on either side of a sensor request.
        // Example: user SENSOR_LANDSCAPE with device REVERSE_LANDSCAPE gives true. Before any
        // reading or request both values are -1, which also counts as a match.
        if (screenState == screenStateByUser) {
            return true;
        } else if (screenStateByUser == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                && (screenState == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || screenState == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)) {
                return true;
        } else if (screenStateByUser == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                && (screenState == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || screenState == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)) {
                return true;
        }
        return false;
    }

    private boolean isTurnOnAutoRotation() {
        // A missing setting defaults to 0 and counts as auto-rotate off.
        int accelerometerRotation = Settings.System.getInt(getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0);
        return accelerometerRotation == 1;
    }

    private void setEventHandleRotation() {
        if (mOrientationEventListener == null) {
            mOrientationEventListener = new OrientationEventListener(this) {
                @Override
                public void onOrientationChanged(int orientation) {
                    // Does nothing when auto-rotate is off or on the Winner sub-screen, leaving
                    // the requested orientation as it is.
                    if (isTurnOnAutoRotation() && !CommonUtils.isWinnerSubScreen(mContext)) {
                        int screenstate = getScreenState(orientation);
                        // getScreenState gives -1 for dead zones and for ORIENTATION_UNKNOWN, so
                        // the last known state is kept. For example, 45 or 180 degrees leaves
                        // sScreenState unchanged.
                        sScreenState = (screenstate == -1) ? sScreenState : screenstate;
                        // Example: SENSOR_LANDSCAPE was chosen while upright, so the flag is
                        // false. Turning to 270 gives LANDSCAPE, which matches, so the flag
                        // becomes true. Turning back to 0 gives PORTRAIT, which does not match, so
                        // PORTRAIT itself becomes the user state and is requested as a fixed
                        // orientation.
                        if (!sAcceptChangeRotate) {
                            if (isSameScreenState(sScreenState, sScreenStateByUser)) {
                                sAcceptChangeRotate = true;
                            }
                        } else {
                            if (!isSameScreenState(sScreenState, sScreenStateByUser)) {
                                sScreenStateByUser = sScreenState;
                                setRequestedOrientation(sScreenState);
                            }
                        }
                    }
                }
            };

            // The flag below is set even when the sensor cannot report orientation, so onResume
            // keeps calling this method.
            if (mOrientationEventListener.canDetectOrientation()) {
                mOrientationEventListener.enable();
            }

            mIsEnabledOrientationEvent = true;
        }
    }

    private void setMainView() {
        int typeLayout = CommonNew.getTypeLayout(this);
        // The tablet layout is the default for any layout type other than the two phone types.
        int mainView =  R.layout.main_tablet;
        if (typeLayout == CommonNew.LAYOUT_PHONE) {
            mainView = R.layout.main_phone;
        } else if (typeLayout == CommonNew.LAYOUT_PHONE_LAND) {
            mainView = R.layout.main_phone_land;
        }
        setContentView(mainView);
    }

    private void setWinnerSubScreenOrientation() {
        // Acts only on the Winner project. The sub-screen forces portrait and stops the
        // orientation listener. The main screen releases the orientation unless the listener is
        // managing it.
        if (!CommonUtils.isWinnerProject()) {
            return;
        }

        if (CommonUtils.isWinnerSubScreen(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            disableOrientationEvent();
            mIsEnabledOrientationEvent = false;
        } else {
            if (!mIsEnabledOrientationEvent) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }
    }

    private void showTips(int typeLayout) {
        // The tip appears at most once: the flag is stored before it is shown. It needs the popup
        // view model and no split screen.
        if (!mKeyManager.getBoolean("is_opened_tips")
                && CommonNew.isPopupViewModel(mContext)
                && !CommonUtils.isSplitScreen((Activity) mContext)) {
            mKeyManager.putBoolean("is_opened_tips", true);
            mTips = new CalculatorTips((Activity) mContext, R.style.CustomDialogTheme, typeLayout);
            mTips.show();
        }
    }

    private void updateHistoryButtonState() {
        mHandleButtonsController.setHistoryButtonEnable(mHistoryController.isHistoriesDataExists());
    }

    /**
     * Shifted keys, Japanese special keys and decimal keys are sent on key-down straight to
     * onKeyDown, so super.dispatchKeyEvent and the focused view never receive them.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();

        if (event.getAction() == KeyEvent.ACTION_DOWN && (event.isShiftPressed()
                || isJapaneseKeycodeSpecial(keyCode, event)
                || isDecimalKey(keyCode, event))) {
            return onKeyDown(keyCode, event);
        }

        // When an EditText has focus, equals, enter and delete downs also go to onKeyDown instead
        // of the field's own editing.
        if (getCurrentFocus() instanceof EditText) {
            if ((keyCode == KeyEvent.KEYCODE_EQUALS
                || keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER
                || keyCode == KeyEvent.KEYCODE_DEL
                || keyCode == KeyEvent.KEYCODE_FORWARD_DEL)
                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                return onKeyDown(keyCode, event);
            }
        }

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // KEYCODE_MENU is not passed to the activity; go straight to the TalkBack handling below
        } else if (!super.dispatchKeyEvent(event)) {
            // Only key-down events that the view hierarchy did not consume fall through to
            // onKeyDown; an unconsumed key-up returns false.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Key event come to this activity
                return onKeyDown(keyCode, event);
            }
            // If this activity not processed, don't anything.
            return false;
        }

        // Reached after a consumed event or the Menu key: the focused field is read out by the
        // accessibility utility and the event is reported as handled.
        if (getCurrentFocus() instanceof EditText) {
            EditText editText = (EditText) getCurrentFocus();
            AccessibilityUtils.speakOut(editText, mContext);
        }
        return true;
    }

    @Override
    public String getResult() {
        // Returns an empty string once onDestroy has set the text controller to null.
        return mTextController != null ? mTextController.getEqual() : "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 matches openConverter; only a result carrying data clears the guard flag.
        if (requestCode == 1 && data != null) {
            mIsConverterOpened = false;
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes outright. Back key handling in onKeyDown gets the first chance to close
        // history.
        finish();
    }

    @Override
    public boolean onBackspace() {
        return mTextController.onBackPress();
    }

    @Override
    public void onChangeDegRad() {
        mTextController.onChangeDegRad();
    }

    @Override
    public void onClearHistory() {
        // After clearing, there is nothing to show, so the history button is disabled and the
        // keypad is told history is closed.
        mHandleButtonsController.setHistoryButtonEnable(false);
        mKeypadController.onOpenCloseHistory(false);
    }

    @Override
    public void onClearText() {
        mTextController.onClearText();
    }

    @Override
    public void onClickHistory(String text) {
        onInsertText(text);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Winner orientation is applied first, and the current text is saved before setMainView
        // replaces the views with setContentView. Each controller then rebinds to the new layout
        // type.
        setWinnerSubScreenOrientation();
        mTextController.saveCurrentText();
        setMainView();

        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        hideStatusBarForLandscape(getResources().getConfiguration().orientation);
        Log.d("PopupCalc", getResources().getConfiguration().toString());
        Log.d("PopupCalc", point.toString());
        int typeLayout = CommonNew.getTypeLayout(this);
        mKeypadController.onConfigurationChanged(typeLayout);
        mHandleButtonsController.onConfigurationChanged(typeLayout);
        mHistoryController.onConfigurationChanged(typeLayout);
        mTextController.onConfigurationChanged(typeLayout);
        mMultiWindowLayoutController.onConfigurationChanged(typeLayout);
        updateHistoryButtonState();

        // An open tip is relaid out for the new layout instead of being dismissed.
        if (mTips != null && mTips.isShowing()) {
            mTips.updateLayout(typeLayout);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AnalystUtils.insertVerificationLog("onCreate");
        mContext = this;
        mKeyManager = KeyManager.getInstance(this,"backup_dsp");
        // The lock-screen flag and show-when-locked are set before super.onCreate, so the window
        // comes up over the keyguard when isSecure is true.
        CommonUtils.setIsOpeningOnLockScreen(getIntent().getBooleanExtra("isSecure", false));
        setShowWhenLocked(CommonUtils.getIsOpeningOnLockScreen());
        setWinnerSubScreenOrientation();

        super.onCreate(savedInstanceState);
        // The layout is inflated before initControl, so the controllers are created against the
        // new views.
        setMainView();
        initControl();

        if (CommonUtils.isTopProject()) {
            // Top project only: posture changes arrive on the main thread through mExecutor, and
            // the current posture is stored once at start.
            mDeviceStateChangeCallback = new DeviceStateChangeCallback();
            mWindowManager = new WindowManager(this, null);
            mWindowManager.registerDeviceStateChangeCallback(mExecutor, mDeviceStateChangeCallback);
            CommonUtils.setPosture(mWindowManager.getDeviceState().getPosture());
        }

        hideStatusBarForLandscape(getResources().getConfiguration().orientation);
        mKeyManager = KeyManager.getInstance(mContext, "backup_dsp");
        mCalculatorBroadcastReceiver = new CalculatorBroadcastReceiver(this);
        // The receiver registers only if the activity was opened over a secure lock and the screen
        // is still locked.
        mCalculatorBroadcastReceiver.registerShutdownReceiver(CommonUtils.getIsOpeningOnLockScreen());
    }

    @Override
    protected void onDestroy() {
        CommonUtils.destroyAndDismissClipboardUi(getApplicationContext());
        if (mWindowManager != null) {
            mWindowManager.unregisterDeviceStateChangeCallback(mDeviceStateChangeCallback);
            mWindowManager = null;
        }

        if (mDeviceStateChangeCallback != null) {
            mDeviceStateChangeCallback = null;
        }

        // The shared posture is reset to 0 so no stale posture outlives this activity.
        CommonUtils.setPosture(0);

        if (mContext != null) {
            mContext = null;
        }

        if (mHandleButtonsController != null) {
            mHandleButtonsController.onDestroy();
            mHandleButtonsController = null;
        }

        if (mTextController != null) {
            mTextController.onDestroy();
            mTextController = null;
        }

        if (mKeypadController != null) {
            mKeypadController.onDestroy();
            mKeypadController = null;
        }

        if (mHistoryController != null) {
            mHistoryController.onDestroy();
            mHistoryController = null;
        }

        if (mMultiWindowLayoutController != null) {
            mMultiWindowLayoutController.onDestroy();
            mMultiWindowLayoutController = null;
        }

        if (mKeyManager != null) {
            mKeyManager = null;
        }

        // Unregistering must come before the receiver's onDestroy, which drops the activity
        // reference that unregistering uses.
        if (mCalculatorBroadcastReceiver != null) {
            mCalculatorBroadcastReceiver.unregisterShutdownReceiver();
            mCalculatorBroadcastReceiver.onDestroy();
            mCalculatorBroadcastReceiver = null;
        }

        super.onDestroy();
    }

    @Override
    public void onEqual() {
        mTextController.onEqual();
    }

    @Override
    public void onInsertText(String text) {
        mTextController.onInsertTextByClick(text);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Numpad digits are consumed with no action when no Japanese hardware keyboard is
        // supported. With one, only Shift plus a numpad digit is consumed, and plain numpad digits
        // go on to the keypad controller.
        if (isNumpadKey(keyCode, event)) {
            // disable numpad keys when jpn physical keyboard
            if (!CalculatorUtils.isSupportJapaneseHwKeyboard(mContext)) {
                return true;
            } else if (CalculatorUtils.isSupportJapaneseHwKeyboard(mContext)
                    && event.isShiftPressed()){ // accept shift + numpad keys
                return true;
            }
        }

        // Back first closes an open history panel; only when nothing was closed does the default
        // handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mHandleButtonsController.closeHistoryWhenClickBackPress()) {
                return true;
            }

            return super.onKeyDown(keyCode, event);
        }

        if (mKeypadController.onKeyDown(event)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // isSecure is read again from each new intent. On the lock screen the text is cleared and
        // the converter guard reset, so earlier input is not shown there.
        CommonUtils.setIsOpeningOnLockScreen(intent.getBooleanExtra("isSecure", false));
        AnalystUtils.insertVerificationLog("onNewIntent:isSecure:" + CommonUtils.getIsOpeningOnLockScreen());
        setShowWhenLocked(CommonUtils.getIsOpeningOnLockScreen());

        if (CommonUtils.getIsOpeningOnLockScreen()) {
            mIsConverterOpened = false;
            onClearText();
        }

        if (mCalculatorBroadcastReceiver == null) {
            mCalculatorBroadcastReceiver = new CalculatorBroadcastReceiver(this);
        }

        // Registration is attempted again with the new lock state; it still needs the screen to be
        // locked.
        mCalculatorBroadcastReceiver.registerShutdownReceiver(CommonUtils.getIsOpeningOnLockScreen());
    }

    @Override
    public void onOpenCloseHistory(boolean isOpened) {
        mHistoryController.onOpenCloseHistory(isOpened);
        mKeypadController.onOpenCloseHistory(isOpened);

        // The multi-window layout rearranges history only when it opens, not when it closes.
        if (isOpened) {
            mMultiWindowLayoutController.arrangeHistory();
        }
    }

    @Override
    protected void onPause() {
        if (mTextController != null) {
            mTextController.hideSoftInput();
        }
        mKeypadController.onPause();
        mHistoryController.onPause();
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        // With saved state, the text is restored and the orientation listener is rebuilt so
        // rotation tracking resumes after re-creation.
        if (inState != null) {
            mTextController.onRestoreInstanceState(inState);
            setEventHandleRotation();
        }
    }

    @Override
    protected void onResume() {
        AnalystUtils.insertVerificationLog("onResume");
        // The sub-screen portrait request is made before super.onResume.
        if (CommonUtils.isWinnerSubScreen(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onResume();
        mMultiWindowLayoutController.onResume();
        updateHistoryButtonState();
        CommonUtils.updateAppState(mContext);
        CommonUtils.initButtonPressSound(mContext);
        // Rebuilds the listener that onStop dropped, but only if rotation tracking was active
        // before.
        if (mIsEnabledOrientationEvent) {
            setEventHandleRotation();
        }
        AnalystUtils.insertVerificationLog("Executed");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mHistoryController.onSaveInstanceState();
        mTextController.onSaveInstanceState(outState);
    }

    /**
     * Called by CalculatorBroadcastReceiver on SCREEN_OFF. It acts only while the activity runs
     * over the lock screen, finishing itself and any converter started with request code 1.
     */
    protected void onScreenOff() {
        if (CommonUtils.getIsOpeningOnLockScreen()) {
            CommonUtils.setIsOpeningOnLockScreen(false);
            setShowWhenLocked(false);
            finish();
            finishActivity(1);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // The listener is dropped and the fixed orientation released while stopped. The static
        // user choice stays, so tracking resumes from it in onResume.
        disableOrientationEvent();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        super.onStop();
    }

    @Override
    public void onTextEmpty(boolean isEmpty) {
        // The delete button is shown only while there is text.
        mHandleButtonsController.setDeleteButtonVisibility(!isEmpty);
    }

    @Override
    public void onUpdateHistoryButtonState() {
        // After history changes, the button state and list are refreshed and history is marked
        // closed.
        updateHistoryButtonState();
        mHistoryController.reloadHistory();
        mHandleButtonsController.setHistoryOpened(false);
    }

    @Override
    public void openConverter() {
        // Guard against duplicate launches. Request code 1 links this launch to onActivityResult
        // and to finishActivity in onScreenOff.
        if (mIsConverterOpened) {
            return;
        }

        mIsConverterOpened = true;
        Intent intent = new Intent(this, NewUnitConverterActivity.class);
        intent.putExtra("openConverter", true);
        startActivityForResult(intent, 1);
    }

    @Override
    public void rotate() {
        // In popup view and multi-window, rotating reopens the popup at a computed position. The
        // switch is refused with a toast when the two differences of mPosition are equal.
        if (CommonNew.isPopupViewModel(this) && isInMultiWindowMode()) {
            mPosition = CommonNew.getRotationPosition(mContext, mPosition);
            if ((mPosition[2] - mPosition[0]) == (mPosition[3] - mPosition[1])) {
                CalculatorToast.getInstance().showToast(mContext, getString(R.string.cannot_change_mode));
                return;
            }

            // The text is saved before the new popup starts and this one finishes, so the input
            // carries over.
            mTextController.saveCurrentText();
            CommonUtils.startNewPopupView(mContext, mPosition, true);
            finish();
        } else {
            setEventHandleRotation();
            Log.i("VerificationLog", "mRotationButton.onClick");
            AnalystUtils.insertLog(getApplicationContext(), CommonUtils.PKG_NAME, "2007", null);
            // Toggles between the two sensor orientations: a portrait configuration requests
            // SENSOR_LANDSCAPE, any other requests SENSOR_PORTRAIT. The listener is set up first
            // so it can track the change.
            changeRotation((getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ?
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    /**
     * Gets posture updates from WindowManager on the main thread; null states are ignored, and
     * each update stores the posture and relays out.
     */
    public class DeviceStateChangeCallback implements androidx.core.util.Consumer<DeviceState> {
        @Override
        public void accept(DeviceState newDeviceState) {
            if (newDeviceState == null) {
                return;
            }

            CommonUtils.setPosture(newDeviceState.getPosture());

            updateLayout();
        }
    }

    public void updateLayout() {
        // Only the Top project outside multi-window relays out on posture change; the text is
        // saved before the layout is rearranged.
        if (!CommonUtils.isTopProject() || CommonUtils.isInMultiWindow(this)) {
            return;
        }
        if (mTextController != null) {
            mTextController.saveCurrentText();
        }
        if (mMultiWindowLayoutController != null) {
            mMultiWindowLayoutController.reArrangeLayout();
        }
    }
}
