/*
 * Connects the converter's on-screen keypad buttons and hardware keys to a listener. Each press
 * becomes an integer request type plus the text to append, and the controller also runs the press,
 * focus and hover feedback. The constructor runs initControl once: it looks up each sBtnInfo
 * button in the activity, resets that button's cached text size, sets the decimal character and
 * registers this object as its click, touch, long-click, hover and focus listener. View clicks,
 * mapped key presses and quick-typing hovers all go through the private onClick(int), which calls
 * requestFromKeypad and uses the returned data to enable or disable backspace. The context is cast
 * to Activity throughout, and onDestroy drops both references.
 */
package com.sec.android.app.popupcalculator.converter.controller;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.sec.android.app.popupcalculator.R;
import com.sec.android.app.popupcalculator.calc.model.ButtonInfo;
import com.sec.android.app.popupcalculator.calc.model.KeypadReference;
import com.sec.android.app.popupcalculator.common.logic.TextCore;
import com.sec.android.app.popupcalculator.common.utils.AccessibilityUtils;
import com.sec.android.app.popupcalculator.common.utils.AnimationUtils;
import com.sec.android.app.popupcalculator.common.utils.CommonNew;
import com.sec.android.app.popupcalculator.common.utils.CommonUtils;
import com.sec.android.app.popupcalculator.converter.interfaces.ConverterKeypadControllerListener;
import com.sec.android.app.popupcalculator.converter.utils.ConverterUtils;

/**
 * One instance serves as the listener for every keypad view it finds. Touch handling only runs
 * feedback and returns false, so click and long-click handling still run on the same views.
 */
@SuppressLint("ClickableViewAccessibility")
public class ConverterKeypadController implements View.OnClickListener, View.OnTouchListener
        , View.OnLongClickListener, View.OnHoverListener, View.OnFocusChangeListener {
    /**
     * The pre-R delegate, which initControl installs when CommonUtils.isAtLeastR() is false.
     */
    private View.AccessibilityDelegate mAccessibilityDelegate;
    /**
     * The compat delegate, installed on R and later on the digit, dot, plus/minus and clear
     * buttons only.
     */
    private AccessibilityDelegateCompat mAccessibilityDelegateCompat;
    private Context mContext;
    private ConverterKeypadControllerListener mListener;
    /**
     * Copied from sBtnInfo.length in initControl; onTouch bounds its index search with it.
     */
    private int mBtnInfoLength;
    /**
     * Static table shared by all instances, with one entry per button: its layout id, four
     * text-size dimension ids and the text it appends. getTextSize and onTouch index into it by
     * position. initControl writes each entry's cached text size, the dot's append text and the
     * multi-window size, so a new controller overwrites whatever an earlier one stored. Next and
     * previous carry zero dimension ids.
     */
    public static ButtonInfo[] sBtnInfo = {
            new ButtonInfo(R.id.converter_keypad_btn_07, R.dimen.converter_keypad_btn_number_text_size, R.dimen.converter_keypad_btn_number_text_size_top_model, R.dimen.converter_keypad_btn_number_text_size, R.dimen.converter_keypad_btn_number_tablet_text_size, "7"),
            new ButtonInfo(R.id.converter_keypad_btn_08, R.dimen.converter_keypad_btn_number_text_size, R.dimen.converter_keypad_btn_number_text_size_top_model, R.dimen.converter_keypad_btn_number_text_size, R.dimen.converter_keypad_btn_number_tablet_text_size, "8"),
            new ButtonInfo(R.id.converter_keypad_btn_09, R.dimen.converter_keypad_btn_number_text_size, R.dimen.converter_keypad_btn_number_text_size_top_model, R.dimen.converter_keypad_btn_number_text_size, R.dimen.converter_keypad_btn_number_tablet_text_size, "9"),
            new ButtonInfo(R.id.converter_keypad_btn_04, R.dimen.converter_keypad_btn_number_text_size, R.dimen.converter_keypad_btn_number_text_size_top_model, R.dimen.converter_keypad_btn_number_text_size, R.dimen.converter_keypad_btn_number_tablet_text_size, "4"),
            new ButtonInfo(R.id.converter_keypad_btn_05, R.dimen.converter_keypad_btn_number_text_size, R.dimen.converter_keypad_btn_number_text_size_top_model, R.dimen.converter_keypad_btn_number_text_size, R.dimen.converter_keypad_btn_number_tablet_text_size, "5"),
            new ButtonInfo(R.id.converter_keypad_btn_06, R.dimen.converter_keypad_btn_number_text_size, R.dimen.converter_keypad_btn_number_text_size_top_model, R.dimen.converter_keypad_btn_number_text_size, R.dimen.converter_keypad_btn_number_tablet_text_size, "6"),
            new ButtonInfo(R.id.converter_keypad_btn_01, R.dimen.converter_keypad_btn_number_text_size, R.dimen.converter_keypad_btn_number_text_size_top_model, R.dimen.converter_keypad_btn_number_text_size, R.dimen.converter_keypad_btn_number_tablet_text_size, "1"),
            new ButtonInfo(R.id.converter_keypad_btn_02, R.dimen.converter_keypad_btn_number_text_size, R.dimen.converter_keypad_btn_number_text_size_top_model, R.dimen.converter_keypad_btn_number_text_size, R.dimen.converter_keypad_btn_number_tablet_text_size, "2"),
            new ButtonInfo(R.id.converter_keypad_btn_03, R.dimen.converter_keypad_btn_number_text_size, R.dimen.converter_keypad_btn_number_text_size_top_model, R.dimen.converter_keypad_btn_number_text_size, R.dimen.converter_keypad_btn_number_tablet_text_size, "3"),
            new ButtonInfo(R.id.converter_keypad_btn_plusminus, R.dimen.converter_keypad_btn_plus_minus_text_size, R.dimen.converter_keypad_btn_plus_minus_text_size_top_model, R.dimen.converter_keypad_btn_plus_minus_text_size, R.dimen.converter_keypad_btn_plus_minus_tablet_text_size, "(\u2212"),
            new ButtonInfo(R.id.converter_keypad_btn_00, R.dimen.converter_keypad_btn_number_text_size, R.dimen.converter_keypad_btn_number_text_size_top_model, R.dimen.converter_keypad_btn_number_text_size, R.dimen.converter_keypad_btn_number_tablet_text_size, "0"),
            new ButtonInfo(R.id.converter_keypad_btn_dot, R.dimen.converter_keypad_btn_dot_text_size, R.dimen.converter_keypad_btn_number_text_size_top_model, R.dimen.converter_keypad_btn_dot_text_size, R.dimen.converter_keypad_btn_number_tablet_text_size, "."),
            new ButtonInfo(R.id.converter_keypad_btn_clear, R.dimen.converter_keypad_btn_clear_text_size, R.dimen.converter_keypad_btn_clear_text_size_top_model, R.dimen.converter_keypad_btn_clear_text_size, R.dimen.converter_keypad_btn_clear_tablet_text_size, ""),
            new ButtonInfo(R.id.converter_keypad_btn_backspace, R.dimen.converter_keypad_btn_number_text_size, R.dimen.converter_keypad_btn_number_text_size_top_model, R.dimen.converter_keypad_btn_number_text_size, R.dimen.converter_keypad_btn_number_text_size, ""),
            new ButtonInfo(R.id.converter_keypad_btn_next, 0, 0, 0, 0, ""),
            new ButtonInfo(R.id.converter_keypad_btn_previous, 0, 0, 0, 0, ""),
    };
    /** Keypad button ids in layout order, each paired with its position code. **/
    public final static int[][] sConverterKeypadPositionRef = {
            {R.id.converter_keypad_btn_07, 1},
            {R.id.converter_keypad_btn_08, 6},
            {R.id.converter_keypad_btn_09, 6},
            {R.id.converter_keypad_btn_backspace, 2},
            {R.id.converter_keypad_btn_04, 5},
            {R.id.converter_keypad_btn_05, 9},
            {R.id.converter_keypad_btn_06, 9},
            {R.id.converter_keypad_btn_clear, 7},
            {R.id.converter_keypad_btn_01, 5},
            {R.id.converter_keypad_btn_02, 9},
            {R.id.converter_keypad_btn_03, 9},
            {R.id.converter_keypad_btn_previous, 7},
            {R.id.converter_keypad_btn_plusminus, 4},
            {R.id.converter_keypad_btn_00, 8},
            {R.id.converter_keypad_btn_dot, 8},
            {R.id.converter_keypad_btn_next, 3},
    };

    /**
     * Hardware key to button mapping read by onKeyDown through getButtonId. The top-row digit key
     * and the numpad digit key map to the same button, minus maps to plus/minus and period maps to
     * the dot. Because the lookup stops at the first match, a repeated key code further down would
     * never be reached.
     */
    public static KeypadReference[] sKeypadReferences = {
            new KeypadReference(KeyEvent.KEYCODE_0, R.id.converter_keypad_btn_00),
            new KeypadReference(KeyEvent.KEYCODE_NUMPAD_0, R.id.converter_keypad_btn_00),
            new KeypadReference(KeyEvent.KEYCODE_1, R.id.converter_keypad_btn_01),
            new KeypadReference(KeyEvent.KEYCODE_NUMPAD_1, R.id.converter_keypad_btn_01),
            new KeypadReference(KeyEvent.KEYCODE_2, R.id.converter_keypad_btn_02),
            new KeypadReference(KeyEvent.KEYCODE_NUMPAD_2, R.id.converter_keypad_btn_02),
            new KeypadReference(KeyEvent.KEYCODE_3, R.id.converter_keypad_btn_03),
            new KeypadReference(KeyEvent.KEYCODE_NUMPAD_3, R.id.converter_keypad_btn_03),
            new KeypadReference(KeyEvent.KEYCODE_4, R.id.converter_keypad_btn_04),
            new KeypadReference(KeyEvent.KEYCODE_NUMPAD_4, R.id.converter_keypad_btn_04),
            new KeypadReference(KeyEvent.KEYCODE_5, R.id.converter_keypad_btn_05),
            new KeypadReference(KeyEvent.KEYCODE_NUMPAD_5, R.id.converter_keypad_btn_05),
            new KeypadReference(KeyEvent.KEYCODE_6, R.id.converter_keypad_btn_06),
            new KeypadReference(KeyEvent.KEYCODE_NUMPAD_6, R.id.converter_keypad_btn_06),
            new KeypadReference(KeyEvent.KEYCODE_7, R.id.converter_keypad_btn_07),
            new KeypadReference(KeyEvent.KEYCODE_NUMPAD_7, R.id.converter_keypad_btn_07),
            new KeypadReference(KeyEvent.KEYCODE_8, R.id.converter_keypad_btn_08),
            new KeypadReference(KeyEvent.KEYCODE_NUMPAD_8, R.id.converter_keypad_btn_08),
            new KeypadReference(KeyEvent.KEYCODE_9, R.id.converter_keypad_btn_09),
            new KeypadReference(KeyEvent.KEYCODE_NUMPAD_9, R.id.converter_keypad_btn_09),
            new KeypadReference(KeyEvent.KEYCODE_MINUS, R.id.converter_keypad_btn_plusminus),
            new KeypadReference(KeyEvent.KEYCODE_PERIOD, R.id.converter_keypad_btn_dot),
    };

    /**
     * All wiring happens here, so the activity's content view must already hold the keypad;
     * buttons absent from it are skipped without error.
     */
    public ConverterKeypadController(Context context, ConverterKeypadControllerListener listener) {
        mContext = context;
        mListener = listener;
        initControl();
    }

    /**
     * Picks the pixel size for entry i. Multi-window uses the size cached by initControl. Any
     * layout type at or above LAYOUT_TABLET uses the tablet dimension, and a top-model phone uses
     * its own dimension. Other layouts use the portrait dimension for a phone and the landscape
     * dimension for anything else. onTouch converts the result to sp before animating.
     */
    private float getTextSize(int i, boolean isMultiWindow) {
        int iLayoutType = CommonNew.getTypeLayoutForConverter(mContext);
        float textSize;

        if (isMultiWindow) {
            textSize = sBtnInfo[i].getMultiwindowTextSize();
        } else if (iLayoutType >= CommonNew.LAYOUT_TABLET) {
            textSize = mContext.getResources().getDimensionPixelSize(sBtnInfo[i].getTextSizeTabletDimenId());
        } else if (iLayoutType == CommonNew.LAYOUT_PHONE && CommonUtils.isTopProject()) {
            textSize = mContext.getResources().getDimensionPixelSize(sBtnInfo[i].getTextSizeTopPortDimenId());
        } else {
            textSize = iLayoutType == CommonNew.LAYOUT_PHONE ?
                    mContext.getResources().getDimensionPixelSize(sBtnInfo[i].getTextSizePortDimenId()) :
                    mContext.getResources().getDimensionPixelSize(sBtnInfo[i].getTextSizeLandDimenId());
        }

        // A non-zero size stored through setTextSize overrides every branch above; initControl
        // stores 0, so by default the branch result stands.
        if (sBtnInfo[i].getTextSize() != 0) {
            textSize = sBtnInfo[i].getTextSize();
        }

        return textSize;
    }

    private void initControl() {
        mAccessibilityDelegateCompat = AccessibilityUtils.getAccessibilityDelegateCompatKeypadButton(mContext);
        mAccessibilityDelegate = AccessibilityUtils.getAccessibilityDelegateConverter(mContext);
        mBtnInfoLength = sBtnInfo.length;

        // Read once for the multi-window size computation below; onTouch reads the mode again on
        // every event.
        boolean isMultiWindow = ((Activity) mContext).isInMultiWindowMode();

        for (ButtonInfo item : sBtnInfo) {
            // Reset before the view lookup, so even buttons missing from this layout lose a size
            // left in the shared table.
            item.setTextSize(0);

            View view = ((Activity) mContext).findViewById(item.getId());
            if (view == null) {
                continue;
            }

            // The dot shows and appends whatever TextCore.decimalChar() returns, so onClick sends
            // that character instead of the table's ".".
            if (item.getId() == R.id.converter_keypad_btn_dot) {
                String decimalChar = String.valueOf(TextCore.decimalChar());
                ((Button) view).setText(decimalChar);
                item.setAppendText(decimalChar);
            }

            int iTextSizeId = item.getTextSizeMultiwindowIdDefault();
            // Only entries with a non-zero default id get a multi-window size. Other entries keep
            // whatever value the static table already holds.
            if (isMultiWindow && iTextSizeId != 0) {
                int iTextSize = mContext.getResources().getDimensionPixelSize(iTextSizeId);
                int iMultiwindowSize = (int) CommonNew.getRealTextSizeForMultiwindow(mContext, iTextSize);
                item.setMultiwindowTextSize(iMultiwindowSize);
            }

            view.setOnClickListener(this);
            view.setOnTouchListener(this);
            view.setOnLongClickListener(this);
            view.setOnHoverListener(this);
            view.setOnFocusChangeListener(this);

            // Next, previous and backspace keep their default focus highlight and accessibility
            // delegate and get no tooltip change. Backspace alone starts disabled until a listener
            // response in onClick or updateBackspaceButtonState enables it.
            if (item.getId() == R.id.converter_keypad_btn_next ||
                    item.getId() == R.id.converter_keypad_btn_previous ||
                    item.getId() == R.id.converter_keypad_btn_backspace) {
                if (item.getId() == R.id.converter_keypad_btn_backspace) {
                    ConverterUtils.setEnabledButton(mContext, R.id.converter_keypad_btn_backspace, false);
                }
            } else {
                view.setDefaultFocusHighlightEnabled(false);

                if (CommonUtils.isAtLeastR()) {
                    ViewCompat.setAccessibilityDelegate(view, mAccessibilityDelegateCompat);
                } else {
                    view.setAccessibilityDelegate(mAccessibilityDelegate);
                }

                // Sets a null tooltip on every other button; only clear gets the description_clear
                // tooltip.
                view.setTooltipText(item.getId() != R.id.converter_keypad_btn_clear ? null : mContext.getResources().getString(R.string.description_clear));
            }

            AnimationUtils.initBackgroundButtons(mContext, view);
        }
    }

    /**
     * Linear scan that returns the button id of the first entry whose key code matches, or -1 when
     * none does; onKeyDown treats -1 as unhandled. Example: KEYCODE_NUMPAD_5 matches the twelfth
     * entry of sKeypadReferences and returns converter_keypad_btn_05.
     */
    public int getButtonId(KeypadReference[] references, int keyCode) {
        int iResultId = -1;
        for (KeypadReference btnRef : references) {
            if (btnRef.getKeyCode() == keyCode) {
                iResultId = btnRef.getButtonId();
                break;
            }
        }

        return iResultId;
    }

    /**
     * Request codes 1–5 come from here. onLongClick sends 6 for a backspace long press, and
     * updateBackspaceButtonState sends 7 to query the backspace state.
     */
    private void onClick(int viewId) {
        final int iRequestKeypadClickByNumberButton = 1;
        final int iRequestKeypadClickByClearButton = 2;
        final int iRequestKeypadClickByBackspaceButton = 3;
        final int iRequestKeypadClickByPrevButton = 4;
        final int iRequestKeypadClickByNextButton = 5;
        // Every branch below assigns a type, so -1 is never sent.
        int iRequestType = -1;
        String appendText = "";

        if (viewId == R.id.converter_keypad_btn_clear) {
            iRequestType = iRequestKeypadClickByClearButton;
        } else if (viewId == R.id.converter_keypad_btn_backspace) {
            iRequestType = iRequestKeypadClickByBackspaceButton;
        } else if (viewId == R.id.converter_keypad_btn_previous) {
            iRequestType = iRequestKeypadClickByPrevButton;
        } else if (viewId == R.id.converter_keypad_btn_next) {
            iRequestType = iRequestKeypadClickByNextButton;
        } else {
            // Any id that is not a control button counts as a number press. An id missing from
            // sBtnInfo sends an empty appendText; plus/minus sends "(−".
            iRequestType = iRequestKeypadClickByNumberButton;
            for (ButtonInfo item : sBtnInfo) {
                if (viewId == item.getId()) {
                    appendText = item.getAppendText();
                    break;
                }
            }
        }

        // With TalkBack on, digits, dot, plus/minus and clear read out their content description,
        // including presses that come from hardware keys. The lookup expects the id to be in the
        // activity's layout and to carry a description.
        if (CommonUtils.isTalkBackEnabled(mContext)
                && (viewId != R.id.converter_keypad_btn_backspace
                    && viewId != R.id.converter_keypad_btn_next
                    && viewId != R.id.converter_keypad_btn_previous)) {
            View rootButton =((Activity) mContext).findViewById(viewId);
            CharSequence description = rootButton.getContentDescription();
            AccessibilityUtils.speakOut(description.toString(), mContext);
        }

        // A null listener or a null response leaves the button states unchanged.
        if (mListener != null) {
            ConverterKeypadControllerListener.ReturnedData retData = mListener.requestFromKeypad(iRequestType, appendText);
            if (retData != null) {
                // Backspace enablement follows the listener's answer only for number, clear and
                // backspace requests; previous and next leave it as it was.
                if (iRequestType == iRequestKeypadClickByNumberButton || iRequestType == iRequestKeypadClickByClearButton || iRequestType == iRequestKeypadClickByBackspaceButton) {
                    ConverterUtils.setEnabledButton(mContext, R.id.converter_keypad_btn_backspace, retData.isEnabledBackspaceBtn);
                }
                ConverterUtils.setEnabledButton(mContext, 0, false);
            }
        }
    }

    /**
     * After onDestroy has cleared the references, view clicks are logged and dropped instead of
     * reaching the listener.
     */
    @Override
    public void onClick(View view) {
        if (mContext != null && mListener != null) {
            onClick(view.getId());
        } else {
            Log.d("ContentValues", "onClick : mContext = null | mConverterKeyPadEventListener = null ");
        }
    }

    /**
     * Clears both references, after which view clicks are dropped and backspace long presses
     * return false.
     */
    public void onDestroy() {
        if (mContext != null) {
            mContext = null;
        }

        if(mListener != null){
            mListener = null;
        }
    }

    /**
     * Fades a focus overlay in from 0 to 51 over 50 on gaining focus, and back from 51 to 0 over
     * 400 on losing it; the last flag is true only for the fade-out.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        final int iDefaultAlphaStartValue = 0;
        final int iFocusAlphaEndValue = 51;
        final int iDefaultAlphaEndValue = 0;
        if (hasFocus) {
            AnimationUtils.runAlphaAnimation(view, iDefaultAlphaStartValue, iFocusAlphaEndValue, 50, false);
        } else {
            AnimationUtils.runAlphaAnimation(view, iFocusAlphaEndValue, iDefaultAlphaEndValue, 400, true);
        }
    }

    /**
     * A hover counts as a press only when AccessibilityUtils reports quick typing. Returning false
     * lets normal hover handling go on.
     */
    @Override
    public boolean onHover(View view, MotionEvent motionEvent) {
        if (AccessibilityUtils.hoverKeypadWhenQuickTyping(view, motionEvent, mContext)) {
            onClick(view.getId());
        }
        return false;
    }

    /**
     * Returns true when the key was used: either delete key, or any key found in
     * sKeypadReferences, which is sent through onClick(int) as if that button were tapped.
     * Example: KEYCODE_PERIOD maps to the dot button and appends the decimal character. Any other
     * key returns false so the caller can handle it.
     */
    public boolean onKeyDown(KeyEvent keyEvent) {
        // Both delete keys send the backspace request directly. This skips the TalkBack
        // read-out and backspace refresh that onClick(int) performs. Requires mListener to be
        // non-null.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DEL || keyEvent.getKeyCode() == KeyEvent.KEYCODE_FORWARD_DEL) {
            mListener.requestFromKeypad(ConverterKeypadControllerListener.COMMAND_BACK_SPACE, "");
            return true;
        } else {
            int buttonId = getButtonId(sKeypadReferences, keyEvent.getKeyCode());
            if (buttonId == -1) {
                return false;
            } else {
                onClick(buttonId);
                return true;
            }
        }
    }

    /**
     * Only backspace reacts to a long press. Returning true consumes the press, so the view
     * performs no click when the finger lifts.
     */
    @Override
    public boolean onLongClick(View view) {
        if (view.getId() == R.id.converter_keypad_btn_backspace) {
            if (mListener == null) {
                return false;
            } else {
                mListener.requestFromKeypad(ConverterKeypadControllerListener.COMMAND_BACK_SPACE_LONG_CLICK, "");
                return true;
            }
        }
        return false;
    }

    /**
     * Runs scale, alpha and haptic feedback for presses and always returns false, so the click and
     * long-click listeners still fire.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean isMultiWindow = ((Activity) mContext).isInMultiWindowMode();

        float scaleEndValue = 0;

        if (view instanceof Button) {
            // index starts at 0, so a Button missing from sBtnInfo animates with the first entry's
            // size.
            int index = 0;
            for (int i = 0; i < mBtnInfoLength; i++) {
                if (sBtnInfo[i].getId() == view.getId()) {
                    index = i;
                    break;
                }
            }

            // The resting size comes from getTextSize in pixels, converted to sp, and the pressed
            // size is 75% of it. Example: a 40 sp digit shrinks to 30 sp on down and grows back to
            // 40 sp on up.
            float scaleStartValue = getTextSize(index, isMultiWindow);
            scaleStartValue = CommonNew.convertPixelToSp(mContext, scaleStartValue);
            scaleEndValue = (scaleStartValue * 0.75f);

            final int iPressedAlphaStartValue = 0;
            final int iPressedAlphaEndValue = 51;
            final int iDefaultAlphaStartValue = 51;
            final int iDefaultAlphaEndValue = 0;
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                Button button = (Button) view;
                AnimationUtils.runScaleAnimation(button, scaleStartValue, scaleEndValue, 50);
                AnimationUtils.runAlphaAnimation(view, iPressedAlphaStartValue, iPressedAlphaEndValue, 50, false);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                Button button = (Button) view;
                AnimationUtils.runScaleAnimation(button, scaleEndValue, scaleStartValue, 500);
                AnimationUtils.runAlphaAnimation(view, iDefaultAlphaStartValue, iDefaultAlphaEndValue, 400, true);
            }
        } else if (view instanceof ImageView) {
            final int iDefaultAlphaStartValue = 0;
            final int iPressedAlphaEndValue = 51;
            final int iDefaultAlphaEndValue = 0;
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                AnimationUtils.runAlphaAnimation(view, iDefaultAlphaStartValue, iPressedAlphaEndValue, 50, false);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                AnimationUtils.runAlphaAnimation(view, iPressedAlphaEndValue, iDefaultAlphaEndValue, 400, true);
            }
        }

        // The backspace touch flag is set on down and cleared on ACTION_UP, which also asks the
        // listener whether backspace should stay enabled.
        if (view.getId() == R.id.converter_keypad_btn_backspace) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                ConverterUtils.setBackSpaceTouch(true);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                ConverterUtils.setBackSpaceTouch(false);
                updateBackspaceButtonState();
            }
        }

        // Backspace gets the back-press haptic, and every other view the general one; feedback
        // fires only on down.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            CommonUtils.onHapticFeedback(
                    mContext,
                    view,
                    (view.getId() == R.id.converter_keypad_btn_backspace)
                            ? CommonUtils.HAPTIC_BACK_PRESS : CommonUtils.HAPTIC_GENERAL_PRESS);
        }
        return false;
    }

    /**
     * After a backspace touch ends, asks the listener with COMMAND_ON_TOUCH_UP_BACK_SPACE and
     * applies the returned enabled state. A null listener or null response changes nothing.
     */
    private void updateBackspaceButtonState() {
        if (mListener != null) {
            ConverterKeypadControllerListener.ReturnedData retData = mListener.requestFromKeypad(
                    ConverterKeypadControllerListener.COMMAND_ON_TOUCH_UP_BACK_SPACE, "");
            if (retData != null) {
                ConverterUtils.setEnabledButton(mContext, R.id.converter_keypad_btn_backspace, retData.isEnabledBackspaceBtn);
            }
        }
    }
}
