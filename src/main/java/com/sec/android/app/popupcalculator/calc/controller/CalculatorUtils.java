/*
 * Computes pixel sizes for the calculator's layout regions and keypad buttons from a group's
 * height and width, the screen type and the multi-window state, and also offers id lookups and
 * view cleanup. The height helpers follow one pattern: bar heights are added back only outside
 * multi-window, a base height is picked per screen type and device check, and a percent resource
 * is applied through CommonNew.convertPercentToPixels. getHandleHeight builds on getResultHeight,
 * and getKeypadHeight subtracts the other helpers' results from the group height. Several methods
 * cast the context to Activity and need one. sIsInputBySPen is process-wide state set from a
 * MotionEvent.
 */
package com.sec.android.app.popupcalculator.calc.controller;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.ImageView;

import com.sec.android.app.popupcalculator.R;
import com.sec.android.app.popupcalculator.common.utils.CommonNew;
import com.sec.android.app.popupcalculator.common.utils.CommonUtils;

import java.util.Locale;

public class CalculatorUtils {
    private static final String TAG = "CalculatorUtils";
    public static final int KEYPAD_ANIMATION_PERIOD = 150;
    /**
     * Defaults to false and keeps whatever the last changeStateInputBySpen call wrote, for every
     * reader in the process, until the next call.
     */
    public static boolean sIsInputBySPen = false;

    public static void changeStateInputBySpen(MotionEvent event) {
        // Only pointer 0 is checked, and the result is one process-wide flag.
        sIsInputBySPen = (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS);
    }

    public static int getDividerHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.calc_keypad_divider);
    }

    /**
     * Returns the formula area height by picking a base height and a percent resource per screen
     * type. Phone and landscape phone have a special branch each, and every other screen type uses
     * the tablet percent on the unadjusted group height.
     */
    public static int getFormulaHeight(Context context, int groupHeight, int screenType, boolean isInMultiWindow) {
        int formulaHeight, formulaHeightPercent;

        int navigationBarHeight = 0;
        int statusBarHeight = 0;
        // In multi-window both bar heights stay 0, so every branch below works on the group height
        // exactly as passed in.
        if (!isInMultiWindow) {
            navigationBarHeight = CommonNew.getNavigationBarHeightPixel(context);
            statusBarHeight = CommonNew.getStatusBarHeightPixel(context);
        }
        if (screenType == CommonNew.LAYOUT_PHONE) {
            // In this phone branch the formula percent is applied to the full-screen height (group
            // plus both bars), with no first-half step.
            if (!isInMultiWindow && CommonUtils.isBloomProject()) {
                formulaHeightPercent = R.integer.calc_formula_height_percent_bloom;
                groupHeight = groupHeight + navigationBarHeight + statusBarHeight;
            } else {
                // The group height is widened to full-screen height, scaled by the phone
                // first-half percent, and then has the status bar taken back out. For example,
                // group 2000, nav 100 and status 80 give a 2180 base, and the status bar's 80 is
                // subtracted after the first-half scaling.
                groupHeight = groupHeight + navigationBarHeight + statusBarHeight;
                groupHeight = CommonNew.convertPercentToPixels(context, R.integer.calc_height_percent_phone_first_half, groupHeight);
                groupHeight = groupHeight - statusBarHeight;
                formulaHeightPercent = R.integer.calc_formula_height_percent_phone;
            }
        } else if (screenType == CommonNew.LAYOUT_PHONE_LAND) {
            // Posture value 2 on a top project, outside multi-window and not on the Fold2 sub
            // screen, adds only the navigation bar height. Every other landscape phone case takes
            // the first-half landscape percent of the raw group height.
            if (CommonUtils.getPosture() == 2 && !isInMultiWindow && CommonUtils.isTopProject()
                    && !CommonUtils.isFold2SubScreen(context)) {
                formulaHeightPercent = R.integer.calc_formula_height_percent_top_land;
                groupHeight = groupHeight + navigationBarHeight;
            } else {
                groupHeight = CommonNew.convertPercentToPixels(context, R.integer.calc_height_percent_phone_first_half_land, groupHeight);
                formulaHeightPercent = R.integer.calc_formula_height_percent_phone_land;
            }
        } else {
            formulaHeightPercent = R.integer.calc_formula_height_percent_tablet;
        }
        // Every branch ends here, so the last percent step always runs on the base height chosen
        // above.
        formulaHeight = CommonNew.convertPercentToPixels(context, formulaHeightPercent, groupHeight);
        return formulaHeight;
    }

    /**
     * The isInMultiWindow argument is used only in the landscape test below. The call on the next
     * line always passes false, so both bar heights are included in that result height.
     */
    public static int getHandleHeight(Context context, int groupHeight, int screenType, boolean isInMultiWindow) {
        int handleHeight, handleHeightPercent;
        int firstHalfHeight = getResultHeight(context, groupHeight, screenType, false);
        // This condition is the exact opposite of the top-project landscape branch in
        // getResultHeight. Only these landscape phone cases get a separate handle height, and
        // every other case returns the result height unchanged.
        if (screenType == CommonNew.LAYOUT_PHONE_LAND
                && (CommonUtils.getPosture() != 2 || isInMultiWindow || !CommonUtils.isTopProject()
                || CommonUtils.isFold2SubScreen(context))) {
            handleHeightPercent = R.integer.calc_handle_height_percent_phone_land;
            // This overwrites the result height from above. The handle percent is applied to the
            // first-half landscape slice of the raw group height.
            firstHalfHeight = CommonNew.convertPercentToPixels(context, R.integer.calc_height_percent_phone_first_half_land, groupHeight);
            handleHeight = CommonNew.convertPercentToPixels(context, handleHeightPercent, firstHalfHeight);
            return handleHeight;
        }
        return firstHalfHeight;
    }

    public static int getHistoryHeight(Context context, int groupHeight, int screenType) {
        int historyHeight = 0;
        // This relies on the numeric order of the screen-type constants. Any type at or above
        // LAYOUT_TABLET gets a history height, and all others get 0.
        if (screenType >= CommonNew.LAYOUT_TABLET) {
            historyHeight = CommonNew.convertPercentToPixels(context, R.integer.calc_history_height_percent_tablet, groupHeight);
        }
        return historyHeight;
    }

    public static int getHistoryMarginHorizontal(Context context, int groupWidth, int screenType) {
        int historyMarginHorizontal = 0;
        // Only the exact LAYOUT_TABLET type gets a margin, so other tablet types fall back to 0.
        if (screenType == CommonNew.LAYOUT_TABLET) {
            historyMarginHorizontal = CommonNew.convertPercentToPixels(context, R.integer.calc_history_margin_horizontal_percent_tablet, groupWidth);
        }
        return historyMarginHorizontal;
    }

    public static int getHistoryWidth(Context context, int groupWidth, int screenType) {
        // MATCH_PARENT is -1, so below LAYOUT_TABLET_LAND the return value is a layout-params
        // constant, not a pixel width. Callers must pass it straight to LayoutParams.
        int historyWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        if (screenType >= CommonNew.LAYOUT_TABLET_LAND) {
            historyWidth = CommonNew.convertPercentToPixels(context, R.integer.calc_history_width_percent_tablet, groupWidth);
        }
        return historyWidth;
    }

    // [0] : buttonWidth
    // [1] : buttonHeight
    // [2] : vertMarginTop
    // [3] : vertMarginMid
    // [4] : horzMarginMid
    // [5] : horzMarginStartEnd
    public static int[] getKeypadButtonSize(Context context, int screenType, int keypadWidth, int keypadHeight, int groupHeight) {
        // number of buttons in a row
        int rowButtons = screenType == CommonNew.LAYOUT_PHONE ? 4 : 7;
        // Start from the phone percents. Vertical margins scale with groupHeight and horizontal
        // margins with keypadWidth. The landscape and tablet branches below replace these values.
        int vertMarginMid = CommonNew.convertPercentToPixels(context, R.integer.calc_keypad_margin_vertical_percent_phone, groupHeight);
        int vertMarginTop = CommonNew.convertPercentToPixels(context, R.integer.calc_keypad_margin_top_percent_phone, groupHeight);
        int vertMarginBottom = CommonNew.convertPercentToPixels(context, R.integer.calc_keypad_margin_bot_percent_phone, groupHeight);
        int horzMarginStartEnd = CommonNew.convertPercentToPixels(context, R.integer.calc_keypad_margin_start_end_percent_phone, keypadWidth);
        int horzMarginMid = CommonNew.convertPercentToPixels(context, R.integer.calc_keypad_margin_horizontal_percent_phone, keypadWidth);
        // These two integers only matter as an aspect ratio, used to derive a button's width from
        // its height or its height from its width.
        int imageWidth = context.getResources().getInteger(R.integer.calc_keypad_btn_image_width_phone);
        int imageHeight = context.getResources().getInteger(R.integer.calc_keypad_btn_image_height_phone);

        //space is insufficient
        if (CommonUtils.isInMultiWindow(context)) {
            if (screenType == CommonNew.LAYOUT_PHONE) {
                float availableHeight = (groupHeight - (vertMarginTop + vertMarginBottom) - vertMarginMid * 4) / 5.0f;
                float availableWidth = (float) (keypadWidth - horzMarginStartEnd * 2 - (rowButtons - 1) * horzMarginMid) / rowButtons;
                float buttonRatio = availableWidth / availableHeight;
                float imageRatio = (float) imageWidth / imageHeight;
                if (!(buttonRatio > 1.0f)) {
                    imageWidth = imageHeight;
                } else if (buttonRatio < imageRatio) {
                    int[] sizeSet = {(int) availableWidth, (int) availableHeight, vertMarginTop,
                            vertMarginMid, horzMarginMid, horzMarginStartEnd};
                    return sizeSet;
                }
            }
        } else {
            // Outside multi-window the phone ratio is forced square. The landscape and tablet
            // branches below reload their own image sizes anyway.
            imageWidth = imageHeight;
        }

        int navigationBarHeight = 0;
        if (screenType == CommonNew.LAYOUT_PHONE_LAND) {
            // The context is cast to Activity here, so a non-Activity context throws
            // ClassCastException on landscape phones.
            if (!((Activity) context).isInMultiWindowMode()) {
                navigationBarHeight = CommonNew.getNavigationBarHeightPixel(context);
            }
            // The navigation bar height is added to the width before the margin percents are
            // taken. It is subtracted again wherever the free width is computed below, so margins
            // scale with the wider base while buttons fit the real keypad.
            keypadWidth = keypadWidth + navigationBarHeight;
            horzMarginStartEnd = CommonNew.convertPercentToPixels(context, R.integer.calc_keypad_margin_start_end_percent_phone_land, keypadWidth);
            horzMarginMid = CommonNew.convertPercentToPixels(context, R.integer.calc_keypad_margin_horizontal_percent_phone_land, keypadWidth);
            vertMarginTop = CommonNew.convertPercentToPixels(context, R.integer.calc_keypad_margin_top_bot_percent_phone_land, keypadHeight);
            vertMarginBottom = CommonNew.convertPercentToPixels(context, R.integer.calc_keypad_margin_top_bot_percent_phone_land, keypadHeight);
            vertMarginMid = CommonNew.convertPercentToPixels(context, R.integer.calc_keypad_margin_vertical_percent_phone_land, keypadHeight);
            imageWidth = context.getResources().getInteger(R.integer.calc_keypad_btn_image_width_phone_land);
            imageHeight = context.getResources().getInteger(R.integer.calc_keypad_btn_image_height_phone_land);
        } else if (screenType >= CommonNew.LAYOUT_TABLET) {
            horzMarginStartEnd = CommonNew.convertPercentToPixels(context, R.integer.calc_keypad_margin_start_end_percent_tablet, keypadWidth);
            horzMarginMid = CommonNew.convertPercentToPixels(context, R.integer.calc_keypad_margin_horizontal_percent_tablet, keypadWidth);
            vertMarginTop = CommonNew.convertPercentToPixels(context, R.integer.calc_keypad_margin_top_bot_percent_tablet, groupHeight);
            vertMarginBottom = CommonNew.convertPercentToPixels(context, R.integer.calc_keypad_margin_top_bot_percent_tablet, groupHeight);
            vertMarginMid = CommonNew.convertPercentToPixels(context, R.integer.calc_keypad_margin_vertical_percent_tablet, groupHeight);
            imageWidth = context.getResources().getInteger(R.integer.calc_keypad_btn_image_width_tablet);
            imageHeight = context.getResources().getInteger(R.integer.calc_keypad_btn_image_height_tablet);
        }

        // Button height is the group height left after the top and bottom margins and 4 middle
        // gaps, split over 5 rows with integer division. Example: (1000-40-40-4*20)/5 = 168. Width
        // follows the image ratio, rounded, so a square ratio gives 168.
        int buttonHeight = (groupHeight - (vertMarginTop + vertMarginBottom) - vertMarginMid * 4) / 5;
        int buttonWidth = Math.round((float) buttonHeight / imageHeight * imageWidth);

        int totalHoriBtn = buttonWidth * rowButtons;
        // This solves for a middle gap m so that the free width fills (rows-1) gaps of m plus two
        // edge margins that keep the original start/end-to-mid ratio. Example: 720 wide with 4
        // buttons of 168 leaves 48. Start/end 20 and mid 10 give a divisor of 3+2*2 = 7, so m =
        // round(6.86) = 7.
        int horiMarginMid = Math.round((keypadWidth - totalHoriBtn - navigationBarHeight)
                / (rowButtons - 1 + 2.0f * horzMarginStartEnd / horzMarginMid));
        // If the solved gap is at or below the minimum, the height-driven widths do not fit. Width
        // is then recomputed from the keypad width with the original margins, and height is
        // derived from it. Example: (720-40-36-0)/4 = 161, and a square ratio gives 161.
        if (horiMarginMid <= context.getResources().getDimensionPixelSize(R.dimen.calc_keypad_btn_margin_horizontal_min)) {
            buttonWidth = (keypadWidth - horzMarginStartEnd * 2 - (rowButtons - 1) * horzMarginMid - navigationBarHeight) / rowButtons;
            buttonHeight = buttonWidth * imageHeight / imageWidth;
            if (screenType == CommonNew.LAYOUT_PHONE) {
                // Leftover height is spread over 4 gaps and capped at the maximum dimension.
                // Example: (1000-5*161-40-40)/4 = 28.75, rounded to 29. The top and bottom margins
                // keep their percent values.
                vertMarginMid = Math.round((float) (groupHeight - 5 * buttonHeight - vertMarginTop - vertMarginBottom) / 4);
                if (vertMarginMid > context.getResources().getDimensionPixelSize(R.dimen.calc_keypad_margin_vertical_max)) {
                    vertMarginMid = context.getResources().getDimensionPixelSize(R.dimen.calc_keypad_margin_vertical_max);
                }
            } else if (screenType == CommonNew.LAYOUT_PHONE_LAND) {
                vertMarginMid = Math.round((float) (groupHeight - 5 * buttonHeight - vertMarginTop - vertMarginBottom) / 4);
            } else {
                // For tablets and other types, the leftover is split into 6 equal parts, and the
                // top margin takes the same value. Example: (1000-805)/6 = 32 for both the mid and
                // top margins.
                vertMarginMid = (groupHeight - 5 * buttonHeight) / 6;
                vertMarginTop = vertMarginMid;
            }
        } else {
            // When the solved gap fits, the edge margin is scaled by the same factor as the mid
            // gap to keep their ratio. Example: round(7*20/10) = 14, and the mid gap becomes 7.
            horzMarginStartEnd = Math.round((float) horiMarginMid * horzMarginStartEnd / horzMarginMid);
            horzMarginMid = horiMarginMid;
        }
        // vertMarginBottom is not returned, so callers only get the top and middle vertical
        // margins.
        int[] sizeSet = { buttonWidth, buttonHeight,
                vertMarginTop, vertMarginMid, horzMarginMid, horzMarginStartEnd };
        return sizeSet;
    }

    public static int getKeypadHeight(int groupHeight, int formulaHeight, int resultHeight,
                                      int dividerHeight, int numberOfDividers, int historyHeight, int handleHeight) {
        int keypadHeight;
        // Each argument is subtracted once as a plain pixel count, numberOfDividers included, and
        // the result is not clamped, so it can go negative. Example: 2000-200-300-3-1-0-0 = 1496.
        keypadHeight = groupHeight - formulaHeight - resultHeight - dividerHeight - numberOfDividers - historyHeight - handleHeight;
        return keypadHeight;
    }

    /**
     * This follows the same branch structure and bar handling as getFormulaHeight and differs only
     * in using the result percent resources. Changes to one usually need to be mirrored in the
     * other.
     */
    public static int getResultHeight(Context context, int groupHeight, int screenType, boolean isInMultiWindow) {
        int resultHeight, resultHeightPercent;

        int navigationBarHeight = 0;
        int statusBarHeight = 0;
        if (!isInMultiWindow) {
            navigationBarHeight = CommonNew.getNavigationBarHeightPixel(context);
            statusBarHeight = CommonNew.getStatusBarHeightPixel(context);
        }
        if (screenType == CommonNew.LAYOUT_PHONE) {
            if (!isInMultiWindow && CommonUtils.isBloomProject()) {
                resultHeightPercent = R.integer.calc_result_height_percent_bloom;
                groupHeight = groupHeight + navigationBarHeight + statusBarHeight;
            } else {
                groupHeight = groupHeight + navigationBarHeight + statusBarHeight;
                groupHeight = CommonNew.convertPercentToPixels(context, R.integer.calc_height_percent_phone_first_half, groupHeight);
                groupHeight = groupHeight - statusBarHeight;
                resultHeightPercent = R.integer.calc_result_height_percent_phone;
            }
        } else if (screenType == CommonNew.LAYOUT_PHONE_LAND) {
            if (CommonUtils.getPosture() == 2 && !isInMultiWindow && CommonUtils.isTopProject()
                    && !CommonUtils.isFold2SubScreen(context)) {
                resultHeightPercent = R.integer.calc_result_height_percent_top_land;
                groupHeight = groupHeight + navigationBarHeight;
            } else {
                groupHeight = CommonNew.convertPercentToPixels(context, R.integer.calc_height_percent_phone_first_half_land, groupHeight);
                resultHeightPercent = R.integer.calc_result_height_percent_phone_land;
            }
        } else {
            resultHeightPercent = R.integer.calc_result_height_percent_tablet;
        }
        resultHeight = CommonNew.convertPercentToPixels(context, resultHeightPercent, groupHeight);
        return resultHeight;
    }

    /**
     * Nonzero only for a phone layout outside multi-window on a bloom project. Half the
     * full-screen height, less the result height and the status bar, puts the result's bottom edge
     * at the screen's vertical middle once the status bar offset is removed. Example:
     * (2000+100+80)/2 = 1090, and 1090-300-80 = 710. The value is not clamped and can be negative.
     */
    public static int getResultMarginTop(Context context, int groupHeight, int screenType, boolean isInMultiWindow, int resultHeight) {
        int resultMarginTop = 0;
        if (screenType == CommonNew.LAYOUT_PHONE && !isInMultiWindow && CommonUtils.isBloomProject()) {
            resultMarginTop = (groupHeight + CommonNew.getNavigationBarHeightPixel(context)
                    + CommonNew.getStatusBarHeightPixel(context)) / 2;
            resultMarginTop = resultMarginTop - resultHeight - CommonNew.getStatusBarHeightPixel(context);
        }
        return resultMarginTop;
    }

    public static int getScreenHeight(Context context, int screenType) {
        // The context must be an Activity. The measured group height is 0 until the view has been
        // laid out.
        Activity activity = (Activity) context;
        boolean isInMultiWindow = activity.isInMultiWindowMode();
        int navigationBarHeight = 0;
        int statusBarHeight = 0;
        if (!isInMultiWindow) {
            navigationBarHeight = CommonNew.getNavigationBarHeightPixel(context);
            statusBarHeight = CommonNew.getStatusBarHeightPixel(context);
        }

        int screenHeight = activity.findViewById(R.id.calc_layout_main_group).getHeight();
        // Only the portrait phone type adds the bar heights back, giving an approximate
        // full-screen height. Other types return the group's own height.
        if (screenType == CommonNew.LAYOUT_PHONE) {
            screenHeight = screenHeight + navigationBarHeight + statusBarHeight;
        }
        return screenHeight;
    }

    public static int getScreenWidth(Context context, int screenType) {
        Activity activity = (Activity) context;
        int navigationBarHeight = 0;
        if (!activity.isInMultiWindowMode()) {
            navigationBarHeight = CommonNew.getNavigationBarHeightPixel(context);
        }
        int screenWidth = activity.findViewById(R.id.calc_layout_main_group).getWidth();
        // Only the landscape phone type widens the value by the navigation bar height, and only
        // when not in multi-window.
        if (screenType == CommonNew.LAYOUT_PHONE_LAND) {
            screenWidth = screenWidth + navigationBarHeight;
        }
        return screenWidth;
    }

    /**
     * A linear scan with an early return on the first match. An empty list gives false.
     */
    private static boolean isEqualIdInList(int id, int[] list) {
        for (int i : list) {
            if (id == i) {
                return true;
            }
        }
        return false;
    }

    /**
     * The portrait keypad's left column is clear and the 7, 4, 1 and plus/minus keys. The
     * landscape keypad's left column is the scientific keys. The chosen list depends on
     * isPortraitKeypad.
     */
    public static boolean isMostLeftButton(Context context, int id) {
        int[] list;
        if (CommonNew.isPortraitKeypad(context)) {
            list = new int[]{
                    R.id.calc_keypad_btn_clear,
                    R.id.calc_keypad_btn_07,
                    R.id.calc_keypad_btn_04,
                    R.id.calc_keypad_btn_01,
                    R.id.calc_keypad_btn_plusminus,
            };
        } else {
            list = new int[] {
                R.id.calc_keypad_btn_1st_2nd,
                R.id.calc_keypad_btn_sin,
                R.id.calc_keypad_btn_ln,
                R.id.calc_keypad_btn_e_x,
                R.id.calc_keypad_btn_abs,
            };
        }
        return isEqualIdInList(id, list);
    }

    public static boolean isMostTopButton(Context context, int id){
        int[] list;
        if (CommonNew.isPortraitKeypad(context)) {
            list = new int[]{
                    R.id.calc_keypad_btn_clear,
                    R.id.calc_keypad_btn_parenthesis,
                    R.id.calc_keypad_btn_percentage,
                    R.id.calc_keypad_btn_div,
            };
        } else {
            // In the landscape keypad the top row holds both the scientific top keys and the
            // standard top keys. It lists both root-button ids because either variant can occupy
            // that slot.
            list = new int[]{
                    R.id.calc_keypad_btn_1st_2nd,
                    R.id.calc_keypad_btn_deg_rad,
                    R.id.calc_keypad_btn_root,
                    R.id.calc_keypad_btn_root_another_font_default,
                    R.id.calc_keypad_btn_clear,
                    R.id.calc_keypad_btn_parenthesis,
                    R.id.calc_keypad_btn_percentage,
                    R.id.calc_keypad_btn_div,
            };
        }
        return isEqualIdInList(id, list);
    }

    public static boolean isNumericKeypadButton(int id) {
        // Covers both the converter and the calculator keypads: the digits 0 to 9, double zero,
        // plus/minus and the decimal point.
        int[] list = new int[]{
                R.id.converter_keypad_btn_00,
                R.id.converter_keypad_btn_01,
                R.id.converter_keypad_btn_02,
                R.id.converter_keypad_btn_03,
                R.id.converter_keypad_btn_04,
                R.id.converter_keypad_btn_05,
                R.id.converter_keypad_btn_06,
                R.id.converter_keypad_btn_07,
                R.id.converter_keypad_btn_08,
                R.id.converter_keypad_btn_09,
                R.id.converter_keypad_btn_plusminus,
                R.id.converter_keypad_btn_dot,

                R.id.calc_keypad_btn_00,
                R.id.calc_keypad_btn_01,
                R.id.calc_keypad_btn_02,
                R.id.calc_keypad_btn_03,
                R.id.calc_keypad_btn_04,
                R.id.calc_keypad_btn_05,
                R.id.calc_keypad_btn_06,
                R.id.calc_keypad_btn_07,
                R.id.calc_keypad_btn_08,
                R.id.calc_keypad_btn_09,
                R.id.calc_keypad_btn_plusminus,
                R.id.calc_keypad_btn_dot,
        };
        return isEqualIdInList(id, list);
    }

    public static Boolean isOneHandEnabled(Context context) {
        // Short-circuit evaluation makes a null context or null resources return false before the
        // resource is read. The boxed result is never null.
        return context != null && context.getResources() != null
            && context.getResources().getInteger(R.integer.calc_check_one_hand_enabled) == 1;
    }

    public static boolean isSupportJapaneseHwKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        InputMethodSubtype subtype = imm.getCurrentInputMethodSubtype();
        if(subtype == null) {
            return false;
        }
        boolean isSupport = false;
        // The loop body runs exactly once. Only a language tag exactly equal to the Japanese
        // language code counts, so a tag with a region part does not match.
        for (int i=0; i < 1; i++) {
            if (TextUtils.equals(subtype.getLanguageTag(), Locale.JAPANESE.getLanguage())) {
                isSupport = true;
                break;
            }
        }
        return isSupport;
    }

    private static void nullViewDrawable(View view) {
        // Each reset has its own try block, so a failure clearing the background does not skip the
        // ImageView reset below.
        try {
            view.setBackground(null);
        } catch (Exception e) {
            Log.d(TAG, "nullViewDrawable: " + e.toString());
        }
        try {
            if (view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(null);
                ((ImageView) view).setBackground(null);
            }
        } catch (Exception e) {
            Log.d(TAG, "nullViewDrawable: " + e.toString());
        }
    }

    public static void nullViewDrawablesRecursive(View view) {
        // Children are cleared before their parent. An exception while walking the children is
        // logged and stops that walk, but the parent's own drawables are still cleared. A null
        // view is ignored.
        if (view != null) {
            try {
                if (view instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) view;
                    int length = viewGroup.getChildCount();
                    for (int index = 0; index < length; index++) {
                        nullViewDrawablesRecursive(viewGroup.getChildAt(index));
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "nullViewDrawablesRecursive: " + e.toString());
            }
            nullViewDrawable(view);
        }
    }
}
