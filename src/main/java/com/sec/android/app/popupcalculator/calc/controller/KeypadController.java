/*
 * Drives the calculator keypad by finding each button in the hosting activity, wiring click,
 * touch, focus and hover listeners, and turning a press into a call on the registered
 * KeyPadEventListener: insert text, equal, clear, backspace or degree/radian change. The sBtnInfo
 * table links each button id to the text it inserts and its text-size resources. sKeypadRef maps
 * characters from hardware key events to the same button ids, so key presses follow the same
 * onClick path as taps. Shared state in CommonNew (first or second scientific page, degree mode)
 * decides which text a scientific button shows and inserts, and setScientificButton relabels the
 * buttons whenever the page flips. Opening history fades the keypad out and hides it, and closing
 * shows it and fades it back in; setKeyPadEventListener must be called before taps do anything.
 */
package com.sec.android.app.popupcalculator.calc.controller;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.animation.PathInterpolatorCompat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sec.android.app.popupcalculator.R;
import com.sec.android.app.popupcalculator.calc.model.ButtonInfo;
import com.sec.android.app.popupcalculator.calc.model.ScientificButtonInfo;
import com.sec.android.app.popupcalculator.calc.view.CustomButton;
import com.sec.android.app.popupcalculator.common.controller.BaseController;
import com.sec.android.app.popupcalculator.common.logic.TextCore;
import com.sec.android.app.popupcalculator.common.utils.AccessibilityUtils;
import com.sec.android.app.popupcalculator.common.utils.AnalystUtils;
import com.sec.android.app.popupcalculator.common.utils.AnimationUtils;
import com.sec.android.app.popupcalculator.common.utils.CommonNew;
import com.sec.android.app.popupcalculator.common.utils.CommonUtils;

import java.util.Locale;

/**
 * Acts as the single listener for every keypad button. Touch handling only animates and gives
 * feedback, then returns false so the view still delivers the click, and onClick does the real
 * work. Hardware keys and quick-typing hover reach the same onClick(int) path.
 */
@SuppressLint("ClickableViewAccessibility")
public class KeypadController
        extends BaseController
        implements View.OnTouchListener, View.OnClickListener, View.OnFocusChangeListener, View.OnHoverListener {
    /**
     * Ordered table of keypad buttons: view id, text-size dimension resources for each layout
     * variant, and the text appended to the expression on a press. The trailing index comments
     * matter because mIndexPort and mIndexLand select ranges by position, so inserting or
     * reordering entries changes which buttons fade with history. Equal and clear are handled
     * before the table's text is read. ScientificButtonInfo entries carry a second text used while
     * the second page is active, so entry 24 inserts sin( on the first page and asin( on the
     * second.
     */
    public static final ButtonInfo[] sBtnInfo = new ButtonInfo[]{
            new ButtonInfo(R.id.calc_keypad_btn_clear, R.dimen.calc_keypad_btn_clear_text_size_phone,
                    R.dimen.calc_keypad_btn_clear_text_size_bloom_port,
                    R.dimen.calc_keypad_btn_clear_text_size_phone_land,
                    R.dimen.calc_keypad_btn_clear_text_size_multi_window,
                    R.dimen.calc_keypad_btn_clear_text_size_tablet,
                    ""),//0
            new ButtonInfo(R.id.calc_keypad_btn_parenthesis,
                    R.dimen.calc_keypad_btn_parenthesis_text_size_phone,
                    R.dimen.calc_keypad_btn_parenthesis_text_size_bloom_port,
                    R.dimen.calc_keypad_btn_parenthesis_text_size_phone_land,
                    R.dimen.calc_keypad_btn_parenthesis_text_size_multi_window,
                    R.dimen.calc_keypad_btn_parenthesis_text_size_tablet,
                    "("),//1
            new ButtonInfo(R.id.calc_keypad_btn_percentage,
                    R.dimen.calc_keypad_btn_percentage_text_size_phone,
                    R.dimen.calc_keypad_btn_percentage_text_size_bloom_port,
                    R.dimen.calc_keypad_btn_percentage_text_size_phone_land,
                    R.dimen.calc_keypad_btn_percentage_text_size_multi_window,
                    R.dimen.calc_keypad_btn_percentage_text_size_tablet,
                    "%"),//2
            new ButtonInfo(R.id.calc_keypad_btn_07, R.dimen.calc_keypad_btn_number_text_size_phone,
                    R.dimen.calc_keypad_btn_number_text_size_bloom_port,
                    R.dimen.calc_keypad_btn_number_text_size_phone_land,
                    R.dimen.calc_keypad_btn_number_text_size_multi_window,
                    R.dimen.calc_keypad_btn_number_text_size_tablet,
                    "7"),//3
            new ButtonInfo(R.id.calc_keypad_btn_08, R.dimen.calc_keypad_btn_number_text_size_phone,
                    R.dimen.calc_keypad_btn_number_text_size_bloom_port,
                    R.dimen.calc_keypad_btn_number_text_size_phone_land,
                    R.dimen.calc_keypad_btn_number_text_size_multi_window,
                    R.dimen.calc_keypad_btn_number_text_size_tablet,
                    "8"),//4
            new ButtonInfo(R.id.calc_keypad_btn_09, R.dimen.calc_keypad_btn_number_text_size_phone,
                    R.dimen.calc_keypad_btn_number_text_size_bloom_port,
                    R.dimen.calc_keypad_btn_number_text_size_phone_land,
                    R.dimen.calc_keypad_btn_number_text_size_multi_window,
                    R.dimen.calc_keypad_btn_number_text_size_tablet,
                    "9"),//5
            new ButtonInfo(R.id.calc_keypad_btn_04, R.dimen.calc_keypad_btn_number_text_size_phone,
                    R.dimen.calc_keypad_btn_number_text_size_bloom_port,
                    R.dimen.calc_keypad_btn_number_text_size_phone_land,
                    R.dimen.calc_keypad_btn_number_text_size_multi_window,
                    R.dimen.calc_keypad_btn_number_text_size_tablet,
                    "4"),//6
            new ButtonInfo(R.id.calc_keypad_btn_05, R.dimen.calc_keypad_btn_number_text_size_phone,
                    R.dimen.calc_keypad_btn_number_text_size_bloom_port,
                    R.dimen.calc_keypad_btn_number_text_size_phone_land,
                    R.dimen.calc_keypad_btn_number_text_size_multi_window,
                    R.dimen.calc_keypad_btn_number_text_size_tablet,
                    "5"),//7
            new ButtonInfo(R.id.calc_keypad_btn_06, R.dimen.calc_keypad_btn_number_text_size_phone,
                    R.dimen.calc_keypad_btn_number_text_size_bloom_port,
                    R.dimen.calc_keypad_btn_number_text_size_phone_land,
                    R.dimen.calc_keypad_btn_number_text_size_multi_window,
                    R.dimen.calc_keypad_btn_number_text_size_tablet,
                    "6"),//8
            new ButtonInfo(R.id.calc_keypad_btn_01, R.dimen.calc_keypad_btn_number_text_size_phone,
                    R.dimen.calc_keypad_btn_number_text_size_bloom_port,
                    R.dimen.calc_keypad_btn_number_text_size_phone_land,
                    R.dimen.calc_keypad_btn_number_text_size_multi_window,
                    R.dimen.calc_keypad_btn_number_text_size_tablet,
                    "1"),//9
            new ButtonInfo(R.id.calc_keypad_btn_02, R.dimen.calc_keypad_btn_number_text_size_phone,
                    R.dimen.calc_keypad_btn_number_text_size_bloom_port,
                    R.dimen.calc_keypad_btn_number_text_size_phone_land,
                    R.dimen.calc_keypad_btn_number_text_size_multi_window,
                    R.dimen.calc_keypad_btn_number_text_size_tablet,
                    "2"),//10
            new ButtonInfo(R.id.calc_keypad_btn_03, R.dimen.calc_keypad_btn_number_text_size_phone,
                    R.dimen.calc_keypad_btn_number_text_size_bloom_port,
                    R.dimen.calc_keypad_btn_number_text_size_phone_land,
                    R.dimen.calc_keypad_btn_number_text_size_multi_window,
                    R.dimen.calc_keypad_btn_number_text_size_tablet,
                    "3"),//11
            new ButtonInfo(R.id.calc_keypad_btn_plusminus,
                    R.dimen.calc_keypad_btn_plus_minus_text_size_phone,
                    R.dimen.calc_keypad_btn_plus_minus_text_size_bloom_port,
                    R.dimen.calc_keypad_btn_plus_minus_text_size_phone_land,
                    R.dimen.calc_keypad_btn_number_text_size_multi_window,
                    R.dimen.calc_keypad_btn_number_text_size_tablet,
                    "(\u2212"),//12
            new ButtonInfo(R.id.calc_keypad_btn_00, R.dimen.calc_keypad_btn_number_text_size_phone,
                    R.dimen.calc_keypad_btn_number_text_size_bloom_port,
                    R.dimen.calc_keypad_btn_number_text_size_phone_land,
                    R.dimen.calc_keypad_btn_number_text_size_multi_window,
                    R.dimen.calc_keypad_btn_number_text_size_tablet,
                    "0"),//13
            new ButtonInfo(R.id.calc_keypad_btn_dot, R.dimen.calc_keypad_btn_number_text_size_phone,
                    R.dimen.calc_keypad_btn_number_text_size_bloom_port,
                    R.dimen.calc_keypad_btn_number_text_size_phone_land,
                    R.dimen.calc_keypad_btn_number_text_size_multi_window,
                    R.dimen.calc_keypad_btn_number_text_size_tablet,
                    "."),//14
            new ButtonInfo(R.id.calc_keypad_btn_div, R.dimen.calc_keypad_btn_div_text_size_phone,
                    R.dimen.calc_keypad_btn_div_text_size_bloom_port,
                    R.dimen.calc_keypad_btn_div_text_size_phone_land,
                    R.dimen.calc_keypad_btn_div_text_size_multi_window,
                    R.dimen.calc_keypad_btn_div_text_size_tablet,
                    "\u00f7"),//15
            new ButtonInfo(R.id.calc_keypad_btn_mul, R.dimen.calc_keypad_btn_mul_text_size_phone,
                    R.dimen.calc_keypad_btn_mul_text_size_bloom_port,
                    R.dimen.calc_keypad_btn_mul_text_size_phone_land,
                    R.dimen.calc_keypad_btn_mul_text_size_multi_window,
                    R.dimen.calc_keypad_btn_mul_text_size_tablet,
                    "\u00d7"),//16
            new ButtonInfo(R.id.calc_keypad_btn_sub, R.dimen.calc_keypad_btn_sub_text_size_phone,
                    R.dimen.calc_keypad_btn_sub_text_size_bloom_port,
                    R.dimen.calc_keypad_btn_sub_text_size_phone_land,
                    R.dimen.calc_keypad_btn_sub_text_size_multi_window,
                    R.dimen.calc_keypad_btn_sub_text_size_tablet,
                    "\u2212"),//17
            new ButtonInfo(R.id.calc_keypad_btn_add, R.dimen.calc_keypad_btn_add_text_size_phone,
                    R.dimen.calc_keypad_btn_add_text_size_bloom_port,
                    R.dimen.calc_keypad_btn_add_text_size_phone_land,
                    R.dimen.calc_keypad_btn_add_text_size_multi_window,
                    R.dimen.calc_keypad_btn_add_text_size_tablet,
                    "+"),//18
            new ButtonInfo(R.id.calc_keypad_btn_equal, R.dimen.calc_keypad_btn_equal_text_size_phone,
                    R.dimen.calc_keypad_btn_equal_text_size_bloom_port,
                    R.dimen.calc_keypad_btn_equal_text_size_phone_land,
                    R.dimen.calc_keypad_btn_equal_text_size_multi_window,
                    R.dimen.calc_keypad_btn_equal_text_size_tablet,
                    ""),//19
            new ButtonInfo(R.id.calc_keypad_btn_1st_2nd, 0, 0, 0, ""),//20
            new ButtonInfo(R.id.calc_keypad_btn_deg_rad, R.dimen.calc_keypad_btn_deg_rad_text_size_phone_land,
                    R.dimen.calc_keypad_btn_deg_rad_text_size_phone_land,
                    R.dimen.calc_keypad_btn_deg_rad_text_size_tablet, ""),//21
            new ScientificButtonInfo(R.id.calc_keypad_btn_root_another_font_default,
                    R.dimen.calc_keypad_btn_deg_rad_text_size_phone_land,
                    R.dimen.calc_keypad_btn_deg_rad_text_size_phone_land,
                    R.dimen.calc_keypad_btn_deg_rad_text_size_tablet,
                    "\u221a(", "cbrt("),//22
            new ScientificButtonInfo(R.id.calc_keypad_btn_root,
                    R.dimen.calc_keypad_btn_deg_rad_text_size_phone_land,
                    R.dimen.calc_keypad_btn_deg_rad_text_size_phone_land,
                    R.dimen.calc_keypad_btn_deg_rad_text_size_tablet,
                    "\u221a(", "cbrt("),//23
            new ScientificButtonInfo(R.id.calc_keypad_btn_sin,
                    R.dimen.calc_keypad_btn_deg_rad_text_size_phone_land,
                    R.dimen.calc_keypad_btn_deg_rad_text_size_phone_land,
                    R.dimen.calc_keypad_btn_deg_rad_text_size_tablet,
                    "sin(", "asin("),//24
            new ScientificButtonInfo(R.id.calc_keypad_btn_cos,
                    R.dimen.calc_keypad_btn_deg_rad_text_size_phone_land,
                    R.dimen.calc_keypad_btn_deg_rad_text_size_phone_land,
                    R.dimen.calc_keypad_btn_deg_rad_text_size_tablet,
                    "cos(", "acos("),//25
            new ScientificButtonInfo(R.id.calc_keypad_btn_tan,
                    R.dimen.calc_keypad_btn_deg_rad_text_size_phone_land,
                    R.dimen.calc_keypad_btn_deg_rad_text_size_phone_land,
                    R.dimen.calc_keypad_btn_deg_rad_text_size_tablet,
                    "tan(", "atan("),//26
            new ScientificButtonInfo(R.id.calc_keypad_btn_ln,
                    R.dimen.calc_keypad_btn_deg_rad_text_size_phone_land,
                    R.dimen.calc_keypad_btn_deg_rad_text_size_phone_land,
                    R.dimen.calc_keypad_btn_deg_rad_text_size_tablet,
                    "ln(", "sinh("),//27
            new ScientificButtonInfo(R.id.calc_keypad_btn_log,
                    R.dimen.calc_keypad_btn_deg_rad_text_size_phone_land,
                    R.dimen.calc_keypad_btn_deg_rad_text_size_phone_land,
                    R.dimen.calc_keypad_btn_deg_rad_text_size_tablet,
                    "log(", "cosh("),//28
            new ScientificButtonInfo(R.id.calc_keypad_btn_1_x,
                    R.dimen.calc_keypad_btn_deg_rad_text_size_phone_land,
                    R.dimen.calc_keypad_btn_deg_rad_text_size_phone_land,
                    R.dimen.calc_keypad_btn_deg_rad_text_size_tablet,
                    "1\u00f7", "tanh("),//29
            new ScientificButtonInfo(R.id.calc_keypad_btn_e_x,
                    R.dimen.calc_keypad_btn_deg_rad_text_size_phone_land,
                    R.dimen.calc_keypad_btn_deg_rad_text_size_phone_land,
                    R.dimen.calc_keypad_btn_deg_rad_text_size_tablet,
                    "e^(", "asinh("),//30
            new ScientificButtonInfo(R.id.calc_keypad_btn_x_2,
                    R.dimen.calc_keypad_btn_deg_rad_text_size_phone_land,
                    R.dimen.calc_keypad_btn_deg_rad_text_size_phone_land,
                    R.dimen.calc_keypad_btn_deg_rad_text_size_tablet,
                    "^(2)", "acosh("),//31
            new ScientificButtonInfo(R.id.calc_keypad_btn_x_y,
                    R.dimen.calc_keypad_btn_deg_rad_text_size_phone_land,
                    R.dimen.calc_keypad_btn_deg_rad_text_size_phone_land,
                    R.dimen.calc_keypad_btn_deg_rad_text_size_tablet,
                    "^(", "atanh("),//32
            new ScientificButtonInfo(R.id.calc_keypad_btn_abs,
                    R.dimen.calc_keypad_btn_deg_rad_text_size_phone_land,
                    R.dimen.calc_keypad_btn_deg_rad_text_size_phone_land,
                    R.dimen.calc_keypad_btn_deg_rad_text_size_tablet,
                    "abs(", "2^("),//33
            new ScientificButtonInfo(R.id.calc_keypad_btn_pie,
                    R.dimen.calc_keypad_btn_deg_rad_text_size_phone_land,
                    R.dimen.calc_keypad_btn_deg_rad_text_size_phone_land,
                    R.dimen.calc_keypad_btn_deg_rad_text_size_tablet,
                    "\u03c0", "^(3)"),//34
            new ScientificButtonInfo(R.id.calc_keypad_btn_e,
                    R.dimen.calc_keypad_btn_deg_rad_text_size_phone_land,
                    R.dimen.calc_keypad_btn_deg_rad_text_size_phone_land,
                    R.dimen.calc_keypad_btn_deg_rad_text_size_tablet,
                    "e", "!")//35
    };
    private static final String TAG =
            "KeypadController";
    /**
     * Pairs a character code from a hardware key event with the button that key should press.
     * Several codes can point at one button: 45 and 8722 both reach the subtraction key, and 40
     * and 41 both reach the parenthesis key, which inserts the same table text for either. With
     * shift held, both codes mapped to calc_keypad_btn_e are handled specially by
     * onKeyDownSpecialEvent.
     */
    private static final int[][] sKeypadRef = new int[][]{
            {48, R.id.calc_keypad_btn_00},
            {49, R.id.calc_keypad_btn_01},
            {50, R.id.calc_keypad_btn_02},
            {51, R.id.calc_keypad_btn_03},
            {52, R.id.calc_keypad_btn_04},
            {53, R.id.calc_keypad_btn_05},
            {54, R.id.calc_keypad_btn_06},
            {55, R.id.calc_keypad_btn_07},
            {56, R.id.calc_keypad_btn_08},
            {57, R.id.calc_keypad_btn_09},
            {43, R.id.calc_keypad_btn_add},
            {45, R.id.calc_keypad_btn_sub},
            {8722, R.id.calc_keypad_btn_sub},
            {42, R.id.calc_keypad_btn_mul},
            {215, R.id.calc_keypad_btn_mul},
            {247, R.id.calc_keypad_btn_div},
            {47, R.id.calc_keypad_btn_div},
            {40, R.id.calc_keypad_btn_parenthesis},
            {41, R.id.calc_keypad_btn_parenthesis},
            {46, R.id.calc_keypad_btn_dot},
            {44, R.id.calc_keypad_btn_dot},
            {37, R.id.calc_keypad_btn_percentage},
            {94, R.id.calc_keypad_btn_x_y},
            {61, R.id.calc_keypad_btn_equal},
            {10, R.id.calc_keypad_btn_equal},
            {33, R.id.calc_keypad_btn_e},
            {101, R.id.calc_keypad_btn_e}
    };
    /**
     * Sentinel that getButtonId returns for an unmapped code; onKeyDownSpecialEvent returns false
     * for it, so the key event stays unhandled.
     */
    private static final int NO_BUTTON_ID = -1;
    /**
     * Cached length of sBtnInfo, set in initControl and used as the bound of the id search in
     * onTouch.
     */
    private int mBtnInfoLength;
    /**
     * Delegates used on Android R and later: the functional-key delegate goes to equal, 1st/2nd
     * and deg/rad, and the other one to every other button. Below R, the mAccessibilityDelegate
     * field is attached instead.
     */
    private AccessibilityDelegateCompat mAccessibilityDelegateCompat;
    private AccessibilityDelegateCompat mAccessibilityDelegateCompatFunctionalKey;
    /**
     * Set during initControl's scan of sBtnInfo. It stays null if the layout has no deg/rad
     * button, and then setRadianDegreeButton only updates the indicator.
     */
    private View mDegreeRadianButton;
    /**
     * Text view showing the rad label while radian mode is on; it may be null if the layout lacks
     * it.
     */
    private TextView mDegreeRadianIndicator;
    /**
     * Created lazily by initAnimationKeypad on the first history toggle and reused afterwards.
     * Both fades share mAnimationKeypadListener.
     */
    private AlphaAnimation mFadeInKeypad;
    private AlphaAnimation mFadeOutKeypad;
    /**
     * Receives every keypad action. onClick(View) ignores presses until it is set, and onDestroy
     * clears it.
     */
    private CalculatorInterfaces.KeyPadEventListener mKeyPadEventListener;
    /**
     * True while history covers the keypad. It selects fade-out or fade-in, tells the animation
     * listener whether to hide or show buttons, and is logged as the click status for the operator
     * and equal keys.
     */
    private boolean mIsHistoryOpened = false;
    /**
     * Selects the root button variant. With the device default font, the image root button is
     * used; otherwise that button is hidden, and the text variant
     * calc_keypad_btn_root_another_font_default is shown and animated instead.
     */
    private boolean mIsUsedDefaultFont = true;

    /**
     * Accessibility delegate for devices below Android R. It adds a click action labelled with the
     * select string. When an event is sent, it announces the button's content description, and for
     * the equal key it appends the listener's current result except on accessibility-focus events.
     */
    private final View.AccessibilityDelegate mAccessibilityDelegate =
            new View.AccessibilityDelegate() {
                public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(view, info);
                    info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, mContext.getResources().getString(R.string.select)));
                }

                public void sendAccessibilityEvent(View view, int eventType) {
                    super.sendAccessibilityEvent(view, eventType);
                    // With TalkBack on and the system rapid key input setting non-zero, hover exit
                    // gets no double-tap hint: only the description is announced, plus the result
                    // for equal.
                    if (CommonUtils.isTalkBackEnabled(mContext)
                            && CommonUtils.getSystemRapidKeyInputSettingValue(mContext) != 0) {
                        if ((view.getId() != R.id.calc_keypad_btn_equal) || (eventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED)) {
                            view.announceForAccessibility(view.getContentDescription());
                        } else {
                            view.announceForAccessibility(view.getContentDescription() + " " + mKeyPadEventListener.getResult());
                        }
                    } else if (eventType == AccessibilityEvent.TYPE_VIEW_HOVER_EXIT) {
                        if (mContext == null) {
                            return;
                        }
                        view.announceForAccessibility(view.getContentDescription() + " " + mContext.getResources().getString(R.string.tts_double_tap_list_item_description));
                    } else if ((view.getId() != R.id.calc_keypad_btn_equal) || (eventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED)) {
                        view.announceForAccessibility(view.getContentDescription());
                    } else {
                        view.announceForAccessibility(view.getContentDescription() + " " + mKeyPadEventListener.getResult());
                    }
                }
            };
    /**
     * Hosting activity, cast to Activity for every view lookup; it is null after onDestroy.
     */
    private Context mContext;

    /**
     * Matches the five labels drawn as a baseline character with a raised remainder. These are the
     * first-page e^x, x² and x^y texts and the second-page 2^x and x³ texts, which
     * setScientificButtonChild places on the e_x, x_2, x_y, abs and pie buttons.
     */
    private boolean isType_E_X(String text) {
        return (TextUtils.equals(text, mContext.getResources().getString(R.string.hero_unicode_ey)))
                || (TextUtils.equals(text, mContext.getResources().getString(R.string.hero_unicode_x2)))
                || (TextUtils.equals(text, mContext.getResources().getString(R.string.hero_unicode_xy)))
                || (TextUtils.equals(text, mContext.getResources().getString(R.string.unicode_2x)))
                || (TextUtils.equals(text, mContext.getResources().getString(R.string.unicode_x3)));
    }

    /**
     * The context must be the hosting Activity with its keypad layout already set, because
     * initControl immediately casts it and looks up every button by id. Buttons that are not found
     * are skipped.
     */
    public KeypadController(Context context, int typeLayout) {
        super(typeLayout);
        this.mContext = context;
        initControl();
    }

    /**
     * Inclusive index ranges into sBtnInfo for the history fade. For the portrait keypad, 0 to 14
     * covers clear through dot (15 buttons); otherwise, 20 to 35 covers 1st/2nd through e (16
     * buttons).
     */
    private final int[] mIndexPort = new int[]{0, 14};
    private final int[] mIndexLand = new int[]{20, 35};

    /**
     * Binds the controller to the current layout. onConfigurationChanged runs it again, so it
     * re-finds views and re-registers listeners each time. It resets each entry's stored text
     * size, and it ends by refreshing the scientific labels and the deg/rad button.
     */
    private void initControl() {
        this.mAccessibilityDelegateCompat = AccessibilityUtils.getAccessibilityDelegateCompatKeypadButton(mContext);
        this.mAccessibilityDelegateCompatFunctionalKey = AccessibilityUtils.getAccessibilityDelegateCompatFunctionalKeyButton(mContext);
        this.mIsUsedDefaultFont = CommonUtils.isUsedDefaultFontOnDevice(this.mContext);
        this.mBtnInfoLength = sBtnInfo.length;
        mDegreeRadianIndicator = ((Activity) mContext).findViewById(R.id.calc_tv_deg_rad);
        // Read once per run, so multi-window text sizes are cached only when initControl runs in
        // multi-window mode.
        boolean isMultiWindowMode = ((Activity) mContext).isInMultiWindowMode();

        for (ButtonInfo btnInfo : sBtnInfo) {
            // onTouch treats zero as no stored size and falls back to the dimension resource for
            // the current layout.
            btnInfo.setTextSize(0);
            View button = ((Activity) mContext).findViewById(btnInfo.getId());

            if (button != null) {
                if (btnInfo.getId() == R.id.calc_keypad_btn_deg_rad) {
                    mDegreeRadianButton = button;
                }

                // The dot key shows and inserts the decimal separator from TextCore, replacing the
                // table's period for both its label and its inserted text.
                if (btnInfo.getId() == R.id.calc_keypad_btn_dot) {
                    String dot = String.valueOf(TextCore.decimalChar());
                    ((Button) button).setText(dot);
                    btnInfo.setAppendText(dot);
                }

                // A size is converted and stored only in multi-window mode and only for entries
                // that name a multi-window dimension. In multi-window mode, onTouch reads this
                // stored size instead of any resource.
                int textSizeMultiWindowId = btnInfo.getTextSizeMultiwindowIdDefault();
                if (isMultiWindowMode && textSizeMultiWindowId != 0) {
                    int textSizePixel = mContext.getResources().getDimensionPixelSize(textSizeMultiWindowId);
                    btnInfo.setMultiwindowTextSize((int) CommonNew.getRealTextSizeForMultiwindow(mContext, textSizePixel));
                }

                button.setOnClickListener(this);
                button.setOnTouchListener(this);
                button.setOnFocusChangeListener(this);
                button.setOnHoverListener(this);
                // Framework click sounds are off because onTouch plays its own sound feedback on
                // ACTION_DOWN.
                button.setSoundEffectsEnabled(false);

                if (CommonUtils.isAtLeastR()) {
                    ViewCompat.setAccessibilityDelegate(button, (((btnInfo.getId() != R.id.calc_keypad_btn_equal) && (btnInfo.getId() != R.id.calc_keypad_btn_1st_2nd) && (btnInfo.getId() != R.id.calc_keypad_btn_deg_rad)) ? this.mAccessibilityDelegateCompat : this.mAccessibilityDelegateCompatFunctionalKey));
                } else {
                    button.setAccessibilityDelegate(mAccessibilityDelegate);
                }

                AnimationUtils.initBackgroundButtons(this.mContext, button);

                // Among buttons that CommonNew classes as portrait keypad buttons, digit keys get
                // no tooltip and the rest show their content description.
                if (CommonNew.isNumericKeypadButtonPortrait(btnInfo.getId())) {
                    button.setTooltipText(CommonNew.isNumericKeypadButton(btnInfo.getId()) ? null : button.getContentDescription());
                }
            }
        }

        setScientificButton();
    }

    /**
     * Central handler for a key id, reached from taps, hardware keys and quick-typing hover. It
     * logs the click, then runs a control action (equal, clear, page flip, degree/radian flip) or
     * inserts the button's text, and finally lets TalkBack speak the key.
     */
    private void onClick(int keyId) {
        boolean status;

        // The logged status depends on the key: the four operators and equal log whether history
        // is open, deg/rad logs the degree flag, and every other key logs the page flag. It is
        // read before any toggle below, so a page flip logs the page that was active when the key
        // was pressed.
        if (keyId != R.id.calc_keypad_btn_div && keyId != R.id.calc_keypad_btn_mul &&
                keyId != R.id.calc_keypad_btn_sub && keyId != R.id.calc_keypad_btn_add &&
                keyId != R.id.calc_keypad_btn_equal) {
            status = keyId == R.id.calc_keypad_btn_deg_rad ?
                    CommonNew.getIsDegree() : CommonNew.getFirstPage();
        } else {
            status = mIsHistoryOpened;
        }

        AnalystUtils.insertLogClick(mContext, keyId, status, getTypeLayout());

        if (keyId == R.id.calc_keypad_btn_equal) {
            mKeyPadEventListener.onEqual();
        } else if (keyId == R.id.calc_keypad_btn_clear) {
            mKeyPadEventListener.onClearText();
        } else if (keyId == R.id.calc_keypad_btn_1st_2nd) {
            // Flipping the page changes only the shared flag. setScientificButton then relabels
            // every scientific button to match, and later presses read the same flag to choose the
            // inserted text.
            CommonNew.setFirstPage(!CommonNew.getFirstPage());
            setScientificButton();
        } else if (keyId == R.id.calc_keypad_btn_deg_rad) {
            // The degree flag is flipped first so that setRadianDegreeButton and the listener both
            // see the new mode.
            CommonNew.setIsDegree(!CommonNew.getIsDegree());
            setRadianDegreeButton();
            mKeyPadEventListener.onChangeDegRad();
        } else {
            // Looks the id up in sBtnInfo and stops at the first match. On the second page a
            // scientific entry contributes its second text, so the x_y key inserts ^( on the first
            // page and atanh( on the second. An id missing from the table leaves the builder
            // empty, and the empty string is still passed to onInsertText.
            StringBuilder sb = new StringBuilder();
            for (ButtonInfo btnInfo : sBtnInfo) {
                if (btnInfo.getId() == keyId) {
                    if (btnInfo instanceof ScientificButtonInfo && !CommonNew.getFirstPage()) {
                        sb.append(((ScientificButtonInfo) btnInfo).getAppendText2());
                    } else {
                        sb.append(btnInfo.getAppendText());
                    }
                    break;
                }
            }

            if (mKeyPadEventListener != null) {
                mKeyPadEventListener.onInsertText(sb.toString());
            }
        }

        // Runs after the action, so for equal the listener's result is read after onEqual has been
        // called.
        handleTalkback(keyId);
    }

    /**
     * Speaks a key through AccessibilityUtils when TalkBack is on. Equal speaks its content
     * description plus the listener's result. Parenthesis, plus-minus and deg/rad speak nothing
     * here; the deg/rad mode message comes from setRadianDegreeButton. Other keys speak the
     * description of the view found by id, so that view must exist in the current layout.
     */
    private void handleTalkback(int keyId) {
        if (CommonUtils.isTalkBackEnabled(mContext)) {
            String speakOut = "";
            if (keyId == R.id.calc_keypad_btn_equal && mKeyPadEventListener != null) {
                speakOut = ((Activity) mContext).findViewById(keyId).getContentDescription().toString() + " " + mKeyPadEventListener.getResult();
            } else if (keyId == R.id.calc_keypad_btn_parenthesis ||
                    keyId == R.id.calc_keypad_btn_plusminus ||
                    keyId == R.id.calc_keypad_btn_deg_rad) {
                return;
            } else {
                speakOut = ((Activity) mContext).findViewById(keyId).getContentDescription().toString();
            }
            AccessibilityUtils.speakOut(speakOut, mContext);
        }
    }

    /**
     * Presses a button resolved from a hardware key. With shift held, the e key is pressed as if
     * on the second page, inserting ! from entry 35, and the x_y key as if on the first page,
     * inserting ^( from entry 32, whatever the current page is. Returns false only for
     * NO_BUTTON_ID, telling the caller the key was not used.
     */
    private boolean onKeyDownSpecialEvent(int keyId, boolean isShiftPressed) {
        if (keyId == NO_BUTTON_ID) {
            return false;
        }

        if (keyId == R.id.calc_keypad_btn_e && isShiftPressed) {
            callSpecialEvent(R.id.calc_keypad_btn_e, false);
        } else if (keyId == R.id.calc_keypad_btn_x_y && isShiftPressed) {
            callSpecialEvent(R.id.calc_keypad_btn_x_y, true);
        } else {
            onClick(keyId);
        }

        return true;
    }

    /**
     * Linear scan over sKeypadRef. The first match wins, and NO_BUTTON_ID is returned when
     * nothing matches.
     */
    private int getButtonId(int unicode) {
        for (int i = 0; i < sKeypadRef.length; ++i) {
            if (sKeypadRef[i][0] == unicode) {
                return sKeypadRef[i][1];
            }
        }
        return NO_BUTTON_ID;
    }

    /**
     * Syncs the deg/rad button and the display indicator with the degree flag. In degree mode the
     * button carries the rad label and radian description; in radian mode it carries the deg label
     * and degree description. setScientificButton also calls this, so the mode message is spoken
     * on every page flip and every initControl run, not only on a deg/rad press.
     */
    private void setRadianDegreeButton() {
        if (mDegreeRadianButton != null && mDegreeRadianButton instanceof Button) {
            String contentDescription;
            int resId;

            if (CommonNew.getIsDegree()) {
                ((Button) mDegreeRadianButton).setText(mContext.getResources().getString(R.string.hero_unicode_rad));
                contentDescription = mContext.getResources().getString(R.string.description_radian);
                mDegreeRadianButton.setContentDescription(contentDescription);
                resId = R.string.talkback_string_set_to_degree_mode;
            } else {
                ((Button) mDegreeRadianButton).setText(mContext.getResources().getString(R.string.hero_unicode_deg));
                contentDescription = mContext.getResources().getString(R.string.description_degree);
                mDegreeRadianButton.setContentDescription(contentDescription);
                resId = R.string.talkback_string_set_to_radian_mode;
            }

            AccessibilityUtils.speakOut(mContext.getResources().getString(resId), mContext);
            mDegreeRadianButton.setTooltipText(mDegreeRadianButton.getContentDescription());
        }

        if (mDegreeRadianIndicator != null) {
            // The indicator stays empty in degree mode and shows the rad label in radian mode.
            String degreeText = CommonNew.getIsDegree() ? "" : mContext.getResources().getString(R.string.hero_unicode_rad);
            mDegreeRadianIndicator.setText(degreeText);
            mDegreeRadianIndicator.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }

    /**
     * Relabels every scientific button for the active page. The three arrays are matched by
     * position, so they must keep the same length and order: button i gets textIds[i] and
     * descriptionIds[i]. The image root button is not in buttonIds and is handled separately,
     * switching between square-root and cube-root drawables along with its tooltip and
     * description.
     */
    public void setScientificButton() {
        int[] buttonIds = {
                R.id.calc_keypad_btn_1st_2nd,
                R.id.calc_keypad_btn_root_another_font_default,
                R.id.calc_keypad_btn_sin,
                R.id.calc_keypad_btn_cos,
                R.id.calc_keypad_btn_tan,
                R.id.calc_keypad_btn_ln,
                R.id.calc_keypad_btn_log,
                R.id.calc_keypad_btn_1_x,
                R.id.calc_keypad_btn_e_x,
                R.id.calc_keypad_btn_x_2,
                R.id.calc_keypad_btn_x_y,
                R.id.calc_keypad_btn_abs,
                R.id.calc_keypad_btn_pie,
                R.id.calc_keypad_btn_e
        };

        // Both root variants are looked up on every call; rootButtonFontDefault is only touched
        // when the default font is not in use.
        ImageView rootButton = ((Activity) mContext).findViewById(R.id.calc_keypad_btn_root);
        Button rootButtonFontDefault = ((Activity) mContext).findViewById(R.id.calc_keypad_btn_root_another_font_default);

        int[] descriptionIds;
        int[] textIds;

        if (CommonNew.getFirstPage()) {
            textIds = new int[]{
                    R.string.second_page,
                    R.string.hero_unicode_root,
                    R.string.unicode_sin,
                    R.string.unicode_cos,
                    R.string.unicode_tan,
                    R.string.unicode_ln,
                    R.string.unicode_log,
                    R.string.hero_unicode_1divx,
                    R.string.hero_unicode_ey,
                    R.string.hero_unicode_x2,
                    R.string.hero_unicode_xy,
                    R.string.hero_unicode_abs,
                    R.string.hero_unicode_pie,
                    R.string.unicode_e
            };

            descriptionIds = new int[]{
                    R.string.description_alternative_functions,
                    R.string.description_root,
                    R.string.description_sin,
                    R.string.description_cos,
                    R.string.description_tan,
                    R.string.description_ln,
                    R.string.description_log,
                    R.string.description_1divx,
                    R.string.description_ey,
                    R.string.description_x2,
                    R.string.description_xy,
                    R.string.description_abs,
                    R.string.description_pie,
                    R.string.description_euler_number
            };

            if (rootButton != null) {
                rootButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.calculator_btn_keypad_root));
                rootButton.setTooltipText(mContext.getResources().getString(R.string.description_root));
                rootButton.setContentDescription(mContext.getResources().getString(R.string.description_root));
            }
        } else {
            textIds = new int[]{
                    R.string.first_page,
                    R.string.unicode_cbroot,
                    R.string.unicode_asin,
                    R.string.unicode_acos,
                    R.string.unicode_atan,
                    R.string.unicode_sinh,
                    R.string.unicode_cosh,
                    R.string.unicode_tanh,
                    R.string.unicode_asinh,
                    R.string.unicode_acosh,
                    R.string.unicode_atanh,
                    R.string.unicode_2x,
                    R.string.unicode_x3,
                    R.string.unicode_fact
            };

            descriptionIds = new int[]{
                    R.string.description_alternative_functions,
                    R.string.description_cbroot,
                    R.string.description_asin,
                    R.string.description_acos,
                    R.string.description_atan,
                    R.string.description_sinh,
                    R.string.description_cosh,
                    R.string.description_tanh,
                    R.string.description_asinh,
                    R.string.description_acosh,
                    R.string.description_atanh,
                    R.string.description_2x,
                    R.string.description_x3,
                    R.string.description_fact
            };

            if (rootButton != null) {
                rootButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.calculator_btn_keypad_3th_root));
                rootButton.setTooltipText(mContext.getResources().getString(R.string.description_cbroot));
                rootButton.setContentDescription(mContext.getResources().getString(R.string.description_cbroot));
            }
        }

        // Without the device default font, the drawable root button is hidden and its text twin
        // shown. With the default font nothing is changed here, so the layout's own visibility
        // applies.
        if (!mIsUsedDefaultFont && rootButton != null) {
            rootButton.setVisibility(View.INVISIBLE);
            rootButtonFontDefault.setVisibility(View.VISIBLE);
        }

        setScientificButtonChild(-1, buttonIds, textIds, descriptionIds);
        setRadianDegreeButton();
    }

    /**
     * index starts at -1 and is incremented before any lookup, so the first button uses index 0.
     * It is incremented even when a view is missing, which keeps buttonIds, textIds and
     * descriptionIds aligned by position.
     */
    private void setScientificButtonChild(int index, int[] buttonIds, int[] textIds, int[] descriptionIds) {
        for (int buttonId : buttonIds) {
            index++;
            View button = ((Activity) mContext).findViewById(buttonId);

            if (button == null) {
                continue;
            }

            // Only CustomButton views get a drawing type and formatted text. Other found views
            // still receive the description and tooltip below.
            if (button instanceof CustomButton) {
                String buttonText = mContext.getResources().getString(textIds[index]);
                setTypeOfTextView(button, buttonText);

                String htmlText;
                int splitIndex = 1;

                // The first character stays on the baseline and the rest becomes small
                // superscript, all lowercased in the default locale: a text abc becomes a followed
                // by a raised bc. This covers the first-page e_x, x_2 and x_y labels.
                if (CommonNew.getFirstPage() &&
                        (buttonIds[index] == R.id.calc_keypad_btn_e_x
                                || buttonIds[index] == R.id.calc_keypad_btn_x_2
                                || buttonIds[index] == R.id.calc_keypad_btn_x_y)) {
                    htmlText = buttonText.substring(0, splitIndex).toLowerCase(Locale.getDefault()) +
                            "<sup><small>" + buttonText.substring(splitIndex).toLowerCase(Locale.getDefault()) + "</small></sup>";
                } else if (!CommonNew.getFirstPage() && buttonText.contains("-1")) {
                    splitIndex = buttonText.indexOf('-');
                    htmlText = buttonText.substring(0, splitIndex).toLowerCase(Locale.getDefault()) +
                            "<sup><small>" + buttonText.substring(splitIndex).toLowerCase(Locale.getDefault()) + "</small></sup>";
                } else if (!CommonNew.getFirstPage() &&
                        (buttonIds[index] == R.id.calc_keypad_btn_pie || buttonIds[index] == R.id.calc_keypad_btn_abs)) {

                    htmlText = buttonText.substring(0, splitIndex).toLowerCase(Locale.getDefault()) +
                            "<sup><small>" + buttonText.substring(splitIndex).toLowerCase(Locale.getDefault()) + "</small></sup>";
                } else if (!CommonNew.getFirstPage() &&
                        buttonIds[index] == R.id.calc_keypad_btn_root_another_font_default) {
                    htmlText = "<sup><small>" + buttonText.substring(0, 1).toLowerCase(Locale.getDefault()) +
                            "</small></sup>" + buttonText.substring(1).toLowerCase(Locale.getDefault());
                } else {
                    htmlText = null;
                }

                // buttons without a superscript part keep their plain text
                CharSequence displayText = htmlText != null ? Html.fromHtml(htmlText) : buttonText;
                ((CustomButton) button).setText(displayText);
            }

            // Every found view, CustomButton or not, gets the page's description as both content
            // description and tooltip.
            String description = mContext.getResources().getString(descriptionIds[index]);
            button.setContentDescription(description);
            button.setTooltipText(description);
        }
    }

    /**
     * Sets the CustomButton's drawing type and base string from its label. The checks run in order
     * and stop at the first match, so isType_E_X labels are classified first. The inverse trig,
     * inverse hyperbolic, trig and log groups use acos, acosh, cos and log as base strings; the
     * trig and log groups keep TYPE_NORMAL.
     */
    private void setTypeOfTextView(View button, String inputText) {
        String outputText = inputText;
        int typeOfButton = CustomButton.TYPE_NORMAL;

        // each group of functions shares one base string
        if (isType_E_X(inputText)) {
            typeOfButton = CustomButton.TYPE_E_X;
        } else if (TextUtils.equals(inputText, mContext.getResources().getString(R.string.unicode_cbroot))) {
            typeOfButton = CustomButton.TYPE_THREE_V_X;
        } else if (TextUtils.equals(inputText, mContext.getResources().getString(R.string.unicode_asin))
                || TextUtils.equals(inputText, mContext.getResources().getString(R.string.unicode_acos))
                || TextUtils.equals(inputText, mContext.getResources().getString(R.string.unicode_atan))) {

            outputText = mContext.getResources().getString(R.string.unicode_acos);
            typeOfButton = CustomButton.TYPE_ASIN;
        } else if (TextUtils.equals(inputText, mContext.getResources().getString(R.string.unicode_asinh))
                || TextUtils.equals(inputText, mContext.getResources().getString(R.string.unicode_acosh))
                || TextUtils.equals(inputText, mContext.getResources().getString(R.string.unicode_atanh))) {

            outputText = mContext.getResources().getString(R.string.unicode_acosh);
            typeOfButton = CustomButton.TYPE_ASINH;
        } else if (TextUtils.equals(inputText, mContext.getResources().getString(R.string.unicode_plusminus))
                || button.getId() == R.id.calc_keypad_btn_plusminus) {
            typeOfButton = CustomButton.TYPE_PLUSMINUS;
        } else if (TextUtils.equals(inputText, mContext.getResources().getString(R.string.unicode_sin))
                || TextUtils.equals(inputText, mContext.getResources().getString(R.string.unicode_cos))
                || TextUtils.equals(inputText, mContext.getResources().getString(R.string.unicode_tan))) {

            outputText = mContext.getResources().getString(R.string.unicode_cos);
        } else if (TextUtils.equals(inputText, mContext.getResources().getString(R.string.unicode_ln))
                || TextUtils.equals(inputText, mContext.getResources().getString(R.string.unicode_log))
                || TextUtils.equals(inputText, mContext.getResources().getString(R.string.hero_unicode_1divx))) {

            outputText = mContext.getResources().getString(R.string.unicode_log);
        } else if (button.getId() == R.id.calc_keypad_btn_dot) {
            typeOfButton = CustomButton.TYPE_DOT;
        }

        if (button instanceof CustomButton) {
            ((CustomButton) button).setType(typeOfButton);
            ((CustomButton) button).setBaseString(outputText);
        }
    }

    /**
     * Temporarily forces the shared page flag so that onClick picks the wanted text, then restores
     * it. The labels are not refreshed, so the screen keeps showing the current page. The click
     * logged inside onClick records the forced page value.
     */
    private void callSpecialEvent(int keyId, boolean isFirstPage) {
        boolean originalState = CommonNew.getFirstPage();
        CommonNew.setFirstPage(isFirstPage);
        onClick(keyId);
        CommonNew.setFirstPage(originalState);
    }

    /**
     * Tablet layouts (typeLayout at or above LAYOUT_TABLET) leave the keypad as it is. Otherwise
     * the flag is stored first, because the animations and their listener read it to choose
     * between fading out then hiding, and showing then fading in.
     */
    public void onOpenCloseHistory(boolean isOpened) {
        if (getTypeLayout() >= CommonNew.LAYOUT_TABLET) {
            return;
        }

        mIsHistoryOpened = isOpened;
        initAnimationKeypad();
        startAnimationKeypad();
    }

    /**
     * Brings the keypad back when pausing with history open, using the normal show-and-fade-in
     * path.
     */
    public void onPause() {
        if (mIsHistoryOpened) {
            onOpenCloseHistory(false);
        }
    }

    public void setKeyPadEventListener(
            CalculatorInterfaces.KeyPadEventListener keyPadEventListener) {
        mKeyPadEventListener = keyPadEventListener;
    }

    /**
     * Animates the same sBtnInfo range that showHideKeypad toggles: portrait keypads use
     * mIndexPort and all others mIndexLand. Of the two root variants, only the one in use is
     * animated. initAnimationKeypad must have run first, as onOpenCloseHistory ensures.
     */
    private void startAnimationKeypad() {
        int startIndex = mIndexPort[0];
        int endIndex = mIndexPort[1];

        if (!CommonNew.isPortraitKeypad(mContext)) {
            startIndex = mIndexLand[0];
            endIndex = mIndexLand[1];
        }

        for (int index = startIndex; index <= endIndex; index++) {
            View button = ((Activity) mContext).findViewById(sBtnInfo[index].getId());

            if (button.getId() == R.id.calc_keypad_btn_root && !mIsUsedDefaultFont) {
                continue;
            }

            if ((button.getId() == R.id.calc_keypad_btn_root_another_font_default) && mIsUsedDefaultFont) {
                continue;
            }
            button.startAnimation(mIsHistoryOpened ? this.mFadeOutKeypad : this.mFadeInKeypad);
        }
    }

    /**
     * Uses the same index range and root-variant rule as startAnimationKeypad. Buttons become
     * INVISIBLE while history is open, which keeps their layout space.
     */
    private void showHideKeypad() {
        int startIndex = mIndexPort[0];
        int endIndex = mIndexPort[1];

        if (!CommonNew.isPortraitKeypad(this.mContext)) {
            startIndex = mIndexLand[0];
            endIndex = mIndexLand[1];
        }
        for (int index = startIndex; index <= endIndex; index++) {
            View button = ((Activity) mContext).findViewById(sBtnInfo[index].getId());
            if (button.getId() == R.id.calc_keypad_btn_root && !mIsUsedDefaultFont) continue;
            if (button.getId() == R.id.calc_keypad_btn_root_another_font_default && mIsUsedDefaultFont)
                continue;
            button.setVisibility(mIsHistoryOpened ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Shared by both fades, and it reads mIsHistoryOpened when each callback fires. A fade-out
     * hides its buttons only at the end, so the fade itself is visible; a fade-in shows them at
     * the start, so they rise from transparent instead of staying hidden.
     */
    private Animation.AnimationListener mAnimationKeypadListener =
            new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    if (mIsHistoryOpened) {
                        showHideKeypad();
                    }
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                    if (!mIsHistoryOpened) {
                        showHideKeypad();
                    }
                }
            };

    /**
     * Builds each fade once, each with its own easing curve, and both last
     * KEYPAD_ANIMATION_PERIOD. The fade-in also waits 50 ms before starting.
     */
    private void initAnimationKeypad() {
        if (mFadeOutKeypad == null) {
            mFadeOutKeypad = new AlphaAnimation(1.0F, 0.0F);
            this.mFadeOutKeypad.setDuration(CalculatorUtils.KEYPAD_ANIMATION_PERIOD);
            this.mFadeOutKeypad.setInterpolator(PathInterpolatorCompat.create(0.0F, 0.0F, 0.4F, 1.0F));
            this.mFadeOutKeypad.setAnimationListener(this.mAnimationKeypadListener);
        }
        if (mFadeInKeypad == null) {
            mFadeInKeypad = new AlphaAnimation(0.0F, 1.0F);
            this.mFadeInKeypad.setDuration(CalculatorUtils.KEYPAD_ANIMATION_PERIOD);
            this.mFadeInKeypad.setInterpolator(PathInterpolatorCompat.create(0.6F, 0.0F, 1.0F, 1.0F));
            this.mFadeInKeypad.setStartOffset(50L);
            this.mFadeInKeypad.setAnimationListener(this.mAnimationKeypadListener);
        }
    }

    /**
     * Ignores taps after onDestroy or before a listener is registered; otherwise it forwards the
     * id to the shared handler.
     */
    public void onClick(View v) {
        if ((this.mContext == null) || (this.mKeyPadEventListener == null)) {
            Log.d(TAG, "onClick : mContext = null | mKeyPadEventListener = null ");
            return;
        }
        onClick(v.getId());
    }

    /**
     * When AccessibilityUtils reports a quick-typing hover, the hover acts as a key press. Returns
     * false so normal hover handling continues.
     */
    public boolean onHover(View v, MotionEvent event) {
        if (AccessibilityUtils.hoverKeypadWhenQuickTyping(v, event, mContext)) {
            onClick(v.getId());
        }
        return false;
    }

    /**
     * Uses the same alpha values as a touch press and release, but passes 50 in both directions
     * where a touch release passes 300.
     */
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            AnimationUtils.runAlphaAnimation(v, 0, 51, 50, false);
        } else {
            AnimationUtils.runAlphaAnimation(v, 51, 0, 50, true);
        }
    }

    /**
     * Press feedback only. On ACTION_DOWN a text button scales its text to 75% with 50, and on up
     * or cancel it scales back with 300, alongside an alpha fade; image buttons only fade. Returns
     * false so the view still performs its click.
     */
    public boolean onTouch(View v, MotionEvent event) {
        if (this.mContext == null) {
            return false;
        }

        boolean isMultiWindowMode = ((Activity) mContext).isInMultiWindowMode();

        int pixelSize;
        if (v instanceof Button) {
            int btnInfoIndex = 0;
            for (int i = 0; i < mBtnInfoLength; i++) {
                if (sBtnInfo[i].getId() == v.getId()) {
                    btnInfoIndex = i;
                    break;
                }
            }

            int typeLayout = getTypeLayout();

            // Multi-window mode is checked first and wins over the layout type. Tablet layouts use
            // the tablet dimension; phone layout on a bloom project uses the bloom portrait
            // dimension; all others use the phone portrait or landscape dimension.
            if (isMultiWindowMode) {
                pixelSize = sBtnInfo[btnInfoIndex].getMultiwindowTextSize();
            } else if (typeLayout >= CommonNew.LAYOUT_TABLET) {
                pixelSize = this.mContext.getResources().getDimensionPixelSize(sBtnInfo[btnInfoIndex].getTextSizeTabletDimenId());
            } else if (typeLayout == CommonNew.LAYOUT_PHONE && CommonUtils.isBloomProject()) {
                pixelSize = this.mContext.getResources().getDimensionPixelSize(sBtnInfo[btnInfoIndex].getTextSizeBloomPortDimenId());
            } else {
                pixelSize = this.mContext.getResources().getDimensionPixelSize(typeLayout == CommonNew.LAYOUT_PHONE ? sBtnInfo[btnInfoIndex].getTextSizePortDimenId() : sBtnInfo[btnInfoIndex].getTextSizeLandDimenId());
            }

            // A non-zero stored size wins over the resource. The size is converted to sp and the
            // pressed size is three quarters of it, so 32 sp shrinks to 24 sp.
            float textSize = sBtnInfo[btnInfoIndex].getTextSize() != 0 ? sBtnInfo[btnInfoIndex].getTextSize() : pixelSize;

            float textSizeSp = CommonNew.convertPixelToSp(this.mContext, textSize);
            float textSizeMotionSp = 0.75F * textSizeSp;

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                AnimationUtils.runScaleAnimation((Button) v, textSizeSp, textSizeMotionSp, 50);
                AnimationUtils.runAlphaAnimation(v, 0, 51, 50, false);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                AnimationUtils.runScaleAnimation((Button) v, textSizeMotionSp, textSizeSp, 300);
                AnimationUtils.runAlphaAnimation(v, 51, 0, 300, true);
            }
        } else if (v instanceof ImageView) {
            // For image buttons this variable holds the value passed to the alpha animation
            // instead of a size: 50 on press and 300 on release.
            pixelSize = 50;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                AnimationUtils.runAlphaAnimation(v, 0, 51, pixelSize, false);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                pixelSize = 300;
                AnimationUtils.runAlphaAnimation(v, 51, 0, pixelSize, true);
            }
        }
        // Haptic and sound feedback fire once per touch, on ACTION_DOWN, for both button kinds.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            CommonUtils.onHapticFeedback(this.mContext, v, CommonUtils.HAPTIC_GENERAL_PRESS);
            CommonUtils.onSoundFeedback(this.mContext, false);
        }

        return false;
    }

    /**
     * Resets the page flag to the first page, since that flag is kept in CommonNew and not here.
     * It then drops the context and listener, so later taps and touches return early.
     */
    public void onDestroy() {
        if (!CommonNew.getFirstPage()) {
            CommonNew.setFirstPage(true);
        }

        if (mContext != null) {
            mContext = null;
        }

        if (mKeyPadEventListener != null) {
            mKeyPadEventListener = null;
        }
    }

    /**
     * Re-runs the whole initialisation for the new layout type, re-finding buttons and
     * re-attaching listeners. The already built fade animations are kept.
     */
    public void onConfigurationChanged(int typeLayout) {
        setTypeLayout(typeLayout);
        initControl();
    }

    /**
     * Turns a hardware key into a keypad action. Delete and forward delete speak the backspace
     * description, call onBackspace and consume the event. Any other key is resolved through its
     * character code and sKeypadRef, and the result is false when no button matches.
     */
    public boolean onKeyDown(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_DEL ||
                event.getKeyCode() == KeyEvent.KEYCODE_FORWARD_DEL) {
            AccessibilityUtils.speakOut(mContext.getResources().getString(R.string.description_backspace), mContext);
            mKeyPadEventListener.onBackspace();
            return true;
        } else {
            // The code is cast to char before widening back to int, so only its low 16 bits are
            // looked up.
            int unicodeChar = (char) event.getUnicodeChar();
            boolean isShiftPressed = event.isShiftPressed();
            boolean isHwKeyboard = CalculatorUtils.isSupportJapaneseHwKeyboard(mContext);

            // On a supported Japanese hardware keyboard, shifted keys are rewritten to codes that
            // sKeypadRef maps. Shift with KEYCODE_MINUS becomes 61 (equal), semicolon 43 (add),
            // apostrophe 42 (multiply), RO 45 (subtract), and 8 and 9 become 40 and 41, both the
            // parenthesis key. Shift with 0 returns false before any lookup.
            if (isHwKeyboard) {
                if (event.getKeyCode() != KeyEvent.KEYCODE_SHIFT_RIGHT) {
                    Log.d("Robin", "" + "OnKeyDown: " + "keycode = " + event.getKeyCode() + "; " + "char = " + (char) event.getUnicodeChar() + "; " + "number = " + event.getNumber());
                }
                if (event.getKeyCode() == KeyEvent.KEYCODE_MINUS && isShiftPressed) {
                    unicodeChar = 61;
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_SEMICOLON && isShiftPressed) {
                    unicodeChar = 43;
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_APOSTROPHE && isShiftPressed) {
                    unicodeChar = 42;
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_RO && isShiftPressed) {
                    unicodeChar = 45;
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_8 && isShiftPressed) {
                    unicodeChar = 40;
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_9 && isShiftPressed) {
                    unicodeChar = 41;
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_0 && isShiftPressed) {
                    return false;
                }
            }

            // isShiftPressed is still true for the remapped keys above. That is harmless, because
            // only e and x_y react to shift.
            return onKeyDownSpecialEvent(getButtonId(unicodeChar), isShiftPressed);
        }
    }

}
