/*
 * Sizes and positions the calculator's views from the measured size of the main group view: the
 * result and formula text, the row of handle buttons, the keypad keys and the history panel. Each
 * pass pulls section heights and a keypad size array from CalculatorUtils, then writes
 * LayoutParams, paddings and text sizes straight onto views looked up in the Activity that
 * mContext must be. The main group reports layout changes to onLayoutChanged, which posts
 * mRunnable on mHandler, and the runnable calls arrangeLayout. arrangeHistory reads keypad margins
 * and widths that arrangeLayout writes, and runs only once until prepareDrawLayout clears
 * mIsArrangeHistory.
 */
package com.sec.android.app.popupcalculator.calc.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sec.android.app.popupcalculator.R;
import com.sec.android.app.popupcalculator.calc.model.ButtonInfo;
import com.sec.android.app.popupcalculator.calc.view.CalculatorLinearLayout;
import com.sec.android.app.popupcalculator.calc.view.HandleButtonsLayout;
import com.sec.android.app.popupcalculator.calc.view.KeyboardLayout;
import com.sec.android.app.popupcalculator.common.controller.BaseLayoutController;
import com.sec.android.app.popupcalculator.common.utils.CommonNew;
import com.sec.android.app.popupcalculator.common.utils.CommonUtils;

/**
 * Computes all key sizes from the main group's current width and height, so a resized window gets
 * proportionally scaled keys, handle buttons and text.
 */
public class MultiWindowLayoutController extends BaseLayoutController
        implements CalculatorLinearLayout.OnLayoutChangedListener {
    private static final String TAG = "MultiWindowLayoutController";

    /**
     * Set by the first arrangeHistory call and cleared by prepareDrawLayout, so history is laid
     * out at most once per cycle.
     */
    private boolean mIsArrangeHistory = false;
    /**
     * Main group whose layout callbacks drive re-arrangement; kept so initControl can detach this
     * listener before attaching to a newly looked-up group.
     */
    private CalculatorLinearLayout mLayoutMainGroup;
    /**
     * Deferred layout pass posted by onLayoutChanged; the null check covers a context that is gone
     * by the time the message runs.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mContext == null) {
                return;
            }
            arrangeLayout();
        }
    };

    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the controller.
     */
    private Handler mHandler = new Handler();

    /**
     * initControl runs right after the base constructor and dereferences calc_layout_main_group,
     * so the activity's content view must already hold that view.
     */
    public MultiWindowLayoutController(Context context, int typeLayout) {
        super(context, typeLayout);
        initControl();
    }

    /**
     * Makes the converter handle button a square whose side is the smaller of its current height
     * and handleButtonWidth, capped at one key width for layouts above LAYOUT_PHONE. On tablets
     * the end margin is verticalPadding plus the key width left over; e.g. key width 120, side 80
     * and padding 16 give a margin end of 56. In phone landscape the start margin uses the history
     * button's width instead.
     */
    private void arrangeButtonConverter(int typeLayout, int handleButtonWidth, int btnSizePixelX, int verticalPadding,
                                        int historyWidth) {
        Activity activity = (Activity) mContext;
        View converterView = activity.findViewById(R.id.calc_handle_btn_converter);

        if (converterView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) converterView.getLayoutParams();
            // Unset, MATCH_PARENT and WRAP_CONTENT widths are all zero or below, so default handle
            // sizes are filled in before any value is read from params.
            if (params.width <= 0) {
                CommonNew.setDefaultValueForButtonHandle(mContext, converterView, params);
            }

            // A view that has not been measured yet reports height 0, so the height stored in its
            // params is used instead.
            int btnHeight = converterView.getHeight();
            if (btnHeight <= 0) { // When processing run-time Multi window conversion
                btnHeight = params.height;
            }

            // get min size height
            btnHeight = Math.min(btnHeight, handleButtonWidth);
            // Keeps the button no wider than a key column on landscape and tablet layouts.
            if (typeLayout > CommonNew.LAYOUT_PHONE && btnHeight > btnSizePixelX) {
                btnHeight = btnSizePixelX;
            }

            if (typeLayout >= CommonNew.LAYOUT_TABLET) { // tablet
                int leftPadding = btnSizePixelX - btnHeight;
                // for keypad
                params.setMarginEnd(verticalPadding + leftPadding);
            } else if (typeLayout == CommonNew.LAYOUT_PHONE_LAND) { // phone landsacape
                // history btn
                int leftPadding = btnSizePixelX - historyWidth;
                // for history
                params.setMarginStart(verticalPadding + leftPadding);
            }

            // for converter button size
            params.height = btnHeight;
            // Width follows height, so the button is always square.
            params.width = btnHeight;

            converterView.setLayoutParams(params);
        }
    }

    /**
     * Sizes the delete handle button exactly as the converter is sized, then centers it inside a
     * key-width slot at the end of the row. arrangeButtonsHandle passes baseHistoryWidth in the
     * verticalPadding position; e.g. key width 120, side 80 and base 30 give a margin end of 30 +
     * (120 - 80) / 2 = 50.
     */
    private void arrangeButtonDelete(int typeLayout, int handleButtonWidth, int btnSizePixelX, int verticalPadding) {
        Activity activity = (Activity) mContext;
        View deleteView = activity.findViewById(R.id.calc_handle_btn_delete);
        if (deleteView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) deleteView.getLayoutParams();
            if (params.width <= 0) {
                CommonNew.setDefaultValueForButtonHandle(mContext, deleteView, params);
            }

            // Falls back to the params height while the view is unmeasured, as in a runtime switch
            // into multi-window.
            int deleteHeight = deleteView.getHeight();
            if (deleteHeight <= 0) {
                deleteHeight = params.height;
            }

            // get min size height
            deleteHeight = Math.min(deleteHeight, handleButtonWidth);
            if (typeLayout > CommonNew.LAYOUT_PHONE && deleteHeight > btnSizePixelX) {
                deleteHeight = btnSizePixelX;
            }

            params.height = deleteHeight;
            params.width = deleteHeight;
            // Half the space left between the key width and the button, so the button sits in the
            // middle of the key's column.
            int leftPadding = (btnSizePixelX - deleteHeight) / 2;
            // for delete
            params.setMarginEnd(verticalPadding + leftPadding);

            deleteView.setLayoutParams(params);
        }
    }

    /**
     * Sizes the history handle button as a square and centers it on buttonWidth, the x position of
     * the first key column's center. With base 30 and key width 120, buttonWidth is 90; a side of
     * 80 gives a start margin of 90 - 40 = 50, so the button spans 50 to 130. Returns the side, or
     * 0 when the view is absent; the converter and rotation buttons use this value for their start
     * margins.
     */
    private int arrangeButtonHistory(int typeLayout, int buttonWidth, int handleButtonWidth, int btnSizePixelX) {
        int historyWidth = 0;

        Activity activity = (Activity) mContext;
        View historyView = activity.findViewById(R.id.calc_handle_btn_history);

        if (historyView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) historyView.getLayoutParams();
            if (params.width <= 0) {
                CommonNew.setDefaultValueForButtonHandle(mContext, historyView, params);
            }

            int historyHeight = historyView.getHeight();
            if (historyHeight <= 0) { // When processing run-time Multi window conversion
                historyHeight = params.height;
            }

            // get min size height
            historyHeight = Math.min(historyHeight, handleButtonWidth);
            if (typeLayout > CommonNew.LAYOUT_PHONE && historyHeight > btnSizePixelX) {
                historyHeight = btnSizePixelX;
            }

            params.height = historyHeight;
            params.width = historyHeight;
            // Subtracting half the side puts the button's center, not its edge, on the first
            // column's center line.
            params.setMarginStart(buttonWidth - params.width / 2);

            historyView.setLayoutParams(params);

            historyWidth = historyHeight;
        }

        return historyWidth;
    }

    /**
     * Sizes the rotation handle button like the other handle buttons. Only in phone landscape does
     * it get a start margin, which is verticalPadding plus the key width minus the history
     * button's width.
     */
    private void arrangeButtonRotation(int typeLayout, int handleButtonWidth,
                                       int btnSizePixelX, int verticalPadding, int historyWidth) {
        Activity activity = (Activity) mContext;
        View rotationView = activity.findViewById(R.id.calc_handle_btn_rotation);
        if (rotationView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rotationView.getLayoutParams();
            if (params.width <= 0) {
                CommonNew.setDefaultValueForButtonHandle(mContext, rotationView, params);
            }

            int btnHeight = rotationView.getHeight();
            if (btnHeight <= 0) {
                btnHeight = params.height;
            }

            // Bounded by the per-button width from getHandleButtonWidth, which can shrink all
            // handle buttons so they fit in a narrow multi-window.
            btnHeight = Math.min(btnHeight, handleButtonWidth);
            if (typeLayout > CommonNew.LAYOUT_PHONE && btnHeight > btnSizePixelX) {
                btnHeight = btnSizePixelX;
            }

            params.height = btnHeight;
            params.width = btnHeight;

            if (typeLayout == CommonNew.LAYOUT_PHONE_LAND) {
                int leftPadding = btnSizePixelX - historyWidth;
                params.setMarginStart(verticalPadding + leftPadding);
            }

            rotationView.setLayoutParams(params);
        }
    }

    /**
     * Arranges the handle strip above the keypad. The strip's height is set first, then one shared
     * button width is chosen. The history button is placed before the converter and rotation
     * buttons because its returned width feeds their margins.
     */
    private void arrangeButtonsHandle(int typeLayout, int buttonWidth, int handleMaxHeight, int btnSizePixelX,
                                      int verticalPadding, int baseHistoryWidth) {
        Activity activity = (Activity) mContext;
        View handleView = activity.findViewById(R.id.calc_handle);

        if (handleView != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) handleView.getLayoutParams();
            // The strip is always exactly handleMaxHeight tall, whatever its children measure.
            params.height = handleMaxHeight;
            handleView.setLayoutParams(params);
        }

        // One shared width keeps all handle buttons the same size when multi-window narrows the
        // row.
        int handleButtonWidth = getHandleButtonWidth(typeLayout, btnSizePixelX, handleMaxHeight, buttonWidth);

        int historyWidth = arrangeButtonHistory(typeLayout, buttonWidth, handleButtonWidth, btnSizePixelX);

        arrangeTextViewDegRad(buttonWidth, btnSizePixelX);

        arrangeButtonConverter(typeLayout, handleButtonWidth, btnSizePixelX, verticalPadding, historyWidth);

        arrangeButtonRotation(typeLayout, handleButtonWidth, btnSizePixelX, verticalPadding, historyWidth);

        // Passes baseHistoryWidth, not verticalPadding, as the delete button's base end margin.
        arrangeButtonDelete(typeLayout, handleButtonWidth, btnSizePixelX, baseHistoryWidth);

        // The strip gets the padding plus twice the gap between a key width and a handle button;
        // e.g. padding 16, key 120 and handle 80 give 16 + 80 = 96.
        if (handleView != null) {
            ((HandleButtonsLayout) handleView).update(verticalPadding + (btnSizePixelX - handleButtonWidth) * 2,
                    typeLayout);
        }
    }

    /**
     * Applies one size and margin rule to every key listed in KeypadController.sBtnInfo, then
     * hands the middle margins to the keypad container so its own spacing matches the keys.
     */
    private void arrangeButtonsKeypad(int baseHistoryWidth,
                                      int horzMarginMid,
                                      int verticalPadding,
                                      int vertMarginMid,
                                      int btnSizePixelX,
                                      int btnSizePixelY,
                                      boolean isMultiWindow,
                                      int typeLayout) {
        Activity activity = (Activity) mContext;
        KeyboardLayout keypadView = activity.findViewById(R.id.calc_keypad);

        // Keys whose views are missing from the current layout are skipped inside setButtonParams
        // with a debug log.
        for (ButtonInfo item : KeypadController.sBtnInfo) {
            setButtonParams(
                    item,
                    baseHistoryWidth,
                    horzMarginMid,
                    verticalPadding,
                    vertMarginMid,
                    btnSizePixelX,
                    btnSizePixelY,
                    isMultiWindow,
                    typeLayout);
        }

        if (keypadView != null) {
            keypadView.update(horzMarginMid, vertMarginMid, typeLayout);
        }
    }

    /**
     * For LAYOUT_TABLET the history panel gets equal side margins and a fixed height. For any
     * other type the second argument is applied as a width; arrangeLayout passes the history width
     * there for LAYOUT_TABLET_LAND. calc_history is dereferenced without a null check, so this is
     * only called for the two tablet types.
     */
    private void arrangeHistoryTablet(int typeLayout,
                                      int historyHeight,
                                      int historyMarginHorizontal) {
        Activity activity = (Activity) mContext;
        View historyView = activity.findViewById(R.id.calc_history);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) historyView.getLayoutParams();

        if (typeLayout == CommonNew.LAYOUT_TABLET) {
            params.leftMargin = historyMarginHorizontal;
            params.rightMargin = historyMarginHorizontal;
            params.height = historyHeight;
        } else {
            params.width = historyHeight;
        }

        historyView.setLayoutParams(params);
    }

    /**
     * Lines the result and formula views up with the handle row, then shrinks the result text if
     * it no longer fits the new height. startPadding is buttonWidth minus half the phone handle
     * button width; e.g. buttonWidth 90 and a 60px handle give 60.
     */
    private void arrangeText(int buttonWidth,
                             int editTextHeight,
                             int textHeight,
                             int paddingTop) {
        Activity activity = (Activity) mContext;
        // get controls
        TextView resultView = activity.findViewById(R.id.calc_tv_result);
        EditText editTextView = activity.findViewById(R.id.calc_edt_formula);

        int startPadding = buttonWidth - mContext.getResources()
                .getDimensionPixelSize(R.dimen.calc_handle_btn_width_phone) / 2;
        // The formula's end margin is narrower than the result's by the formula end-padding
        // dimension.
        int endPadding = startPadding - mContext.getResources()
                .getDimensionPixelSize(R.dimen.calc_formula_padding_end_phone);

        // for result
        LinearLayout.LayoutParams resultParams = (LinearLayout.LayoutParams) resultView.getLayoutParams();
        resultParams.setMarginStart(startPadding);
        resultParams.setMarginEnd(startPadding);
        resultParams.height = textHeight;
        resultParams.topMargin = paddingTop;
        resultView.setLayoutParams(resultParams);

        // autofit
        float textSize_org = resultView.getTextSize();
        String resultText = resultView.getText().toString();
        // Fits the result text to textHeight, starting from its current size.
        float textSize_compute = CommonNew.measureTextSizeFitHeightForView(resultView, resultText, textHeight,
                resultView.getTextSize(), 1f, false);

        // Text is only ever made smaller here; a result that fits at its current size keeps that
        // size, even when more room becomes available.
        if (textSize_org > textSize_compute) {
            float rsltSize = CommonNew.measureTextSizeFitHeightForView(resultView, resultView.getText().toString(),
                    textHeight, resultView.getTextSize(), 1f, false);
            // The measured size is in pixels, so the unit is given explicitly.
            resultView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rsltSize);
        }

        // for formula
        LinearLayout.LayoutParams formulaParams = (LinearLayout.LayoutParams) editTextView.getLayoutParams();
        formulaParams.setMarginStart(startPadding);
        formulaParams.setMarginEnd(endPadding);
        formulaParams.height = editTextHeight;
        editTextView.setLayoutParams(formulaParams);
    }

    /**
     * Chooses each key's base text size from the dimension for the current layout type. The bloom
     * check comes first so bloom devices in phone portrait use their own dimension. In
     * multi-window the size is fitted to the key box and stored as the multi-window size;
     * otherwise it is scaled by fraction and stored as the normal size. A layout type matching no
     * branch leaves the size at 0.
     */
    private void arrangeTextSize(float fraction,
                                 boolean isMultiWindow,
                                 int maxWidth,
                                 int maxHeight) {
        int typeLayout = getTypeLayout();
        for (ButtonInfo item : KeypadController.sBtnInfo) {
            Activity activity = (Activity) mContext;
            View btnView = activity.findViewById(item.getId());
            if (btnView instanceof Button) {
                float textSize = 0;
                if (typeLayout == CommonNew.LAYOUT_PHONE && CommonUtils.isBloomProject()) { // bloom
                    textSize = mContext.getResources().getDimensionPixelSize(item.getTextSizeBloomPortDimenId());
                } else if (typeLayout == CommonNew.LAYOUT_PHONE) { // phone (portrait)
                    textSize = mContext.getResources().getDimensionPixelSize(item.getTextSizePortDimenId());
                } else if (typeLayout == CommonNew.LAYOUT_PHONE_LAND) { // phone (landscape)
                    textSize = mContext.getResources().getDimensionPixelSize(item.getTextSizeLandDimenId());
                } else if (typeLayout >= CommonNew.LAYOUT_TABLET) { // tablet
                    textSize = mContext.getResources().getDimensionPixelSize(item.getTextSizeTabletDimenId());
                }
                if (isMultiWindow) {
                    // maxWidth and maxHeight are the key's pixel size, so the label is fitted to
                    // one key.
                    textSize = CommonNew.getCustomTextSize(mContext, (Button) btnView, textSize, maxWidth, maxHeight);
                    item.setMultiwindowTextSize((int) textSize);
                } else {
                    // fraction is the ratio from arrangeLayout, comparing the current key height
                    // with the full-screen key height.
                    textSize = textSize * fraction;
                    item.setTextSize((int) textSize);
                }
                ((Button) btnView).setTextSize((int) CommonNew.convertPixelToSp(mContext, textSize));
            }
        }
    }

    /**
     * Makes the degree/radian label one key wide and centers it on the first column, like the
     * history button. In multi-window only, the font is shrunk so the radian string fits the key
     * width, never exceeding the phone-landscape dimension.
     */
    private void arrangeTextViewDegRad(int buttonWidth, int btnSizePixelX) {
        Activity activity = (Activity) mContext;
        View degradView = activity.findViewById(R.id.calc_tv_deg_rad);
        if (degradView != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) degradView.getLayoutParams();
            params.width = btnSizePixelX;
            params.setMarginStart(buttonWidth - btnSizePixelX / 2);
            degradView.setLayoutParams(params);

            if (CommonUtils.isInMultiWindow(mContext)) {
                float textSize = CommonNew.measureTextSizeFitWidth(mContext.getString(R.string.hero_unicode_rad),
                        btnSizePixelX, mContext.getResources().getDimensionPixelSize(
                                R.dimen.calc_tv_deg_rad_text_size_phone_land));
                ((TextView) degradView).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        }
    }

    /**
     * Returns the width every handle button is limited to. Outside a popup-view-model
     * multi-window, or when either view is missing, this is simply maxHeight. In phone portrait
     * the ideal width is the phone dimension capped by maxHeight and the key width. It is scaled
     * down when four such buttons would not fit the free gap. Any other layout type falls through
     * to maxHeight.
     */
    private int getHandleButtonWidth(int typeLayout, int btnSizePixelX, int maxHeight, int buttonWidth) {
        Activity activity = (Activity) mContext;
        View layoutMainGroupView = activity.findViewById(R.id.calc_layout_main_group);
        View historyView = activity.findViewById(R.id.calc_handle_btn_history);

        if (layoutMainGroupView == null || historyView == null ||
                !CommonNew.isPopupViewModel(mContext) || !((Activity) mContext).isInMultiWindowMode()
        ) {
            return maxHeight;
        }

        int handleButtonWidth = 0;
        int layoutWidth = layoutMainGroupView.getWidth();

        if (typeLayout == CommonNew.LAYOUT_PHONE) { // phone (portrait)
            int phonePortHandleButtonMaxWidth = Math.min(mContext.getResources().getDimensionPixelSize(
                    R.dimen.calc_handle_btn_width_phone), maxHeight);

            if (phonePortHandleButtonMaxWidth > btnSizePixelX) {
                phonePortHandleButtonMaxWidth = btnSizePixelX;
            }
            // Free row width left after removing a margin of buttonWidth minus half a button from
            // each side.
            int phonePortHandleGap = layoutWidth - (buttonWidth - phonePortHandleButtonMaxWidth / 2) * 2;
            // History button spacing
            phonePortHandleGap -= mContext.getResources().getDimensionPixelSize(R.dimen.calc_handle_btn_converter_margin_start_phone);

            phonePortHandleGap -= mContext.getResources().getDimensionPixelSize(R.dimen.calc_handle_btn_rotation_margin_start_phone) * 2;

            // The row is budgeted as four button widths.
            int defaultHandleSize = phonePortHandleButtonMaxWidth * 4;
            if (phonePortHandleGap > 0 && defaultHandleSize > phonePortHandleGap) {
                // Shrinks in proportion, which works out to gap / 4; e.g. gap 320 and ideal 100
                // give 320 * 100 / 400 = 80. A non-positive gap keeps the ideal width.
                handleButtonWidth = (phonePortHandleGap * phonePortHandleButtonMaxWidth) / defaultHandleSize;
            } else {
                handleButtonWidth = phonePortHandleButtonMaxWidth;
            }
        }

        // Any case still at 0, including every layout type except phone portrait, falls back to
        // maxHeight.
        if (handleButtonWidth <= 0) {
            handleButtonWidth = maxHeight;
        }
        return handleButtonWidth;
    }

    /**
     * Computes the key height the keypad would have at full display size, repeating
     * arrangeLayout's sizing with the display size instead of the main group's size. arrangeLayout
     * compares the current key height with this value to get the text scaling ratio. Returns 1
     * when no display size is available.
     */
    private int getOriginButtonHeight(int typeLayout) {
        int height = 1;
        int realWidth = 0;
        int realHeight = 0;
        Point size = CommonNew.getDisplayedSize(mContext.getApplicationContext());
        if (size != null) {
            realWidth = size.x;
            // The navigation bar is taken off the height before any swap.
            realHeight = size.y - CommonNew.getNavigationBarHeight(mContext);

            // If the displayed orientation doesn't match the layout type
            if (((typeLayout == CommonNew.LAYOUT_PHONE || typeLayout == CommonNew.LAYOUT_TABLET)
                    && size.y < size.x)
                    || ((typeLayout == CommonNew.LAYOUT_PHONE_LAND || typeLayout == CommonNew.LAYOUT_TABLET_LAND) && size.x < size.y)) {
                // Swap width & height
                realWidth = size.y;
                // Swapped when the reported orientation disagrees with the layout type; e.g. a
                // 2000x1000 display with a portrait layout type gives width 1000 and height 2000
                // minus the navigation bar.
                realHeight = size.x - CommonNew.getNavigationBarHeight(mContext);
            }

            realHeight = realHeight - CommonNew.getStatusBarHeight(mContext);
            // The last argument is true here for every section, whatever the current window mode.
            int formulaHeight = CalculatorUtils.getFormulaHeight(mContext, realHeight,
                    typeLayout, true);
            int resultHeight = CalculatorUtils.getResultHeight(mContext, realHeight,
                    typeLayout, true);
            int handleMaxHeight = CalculatorUtils.getHandleHeight(mContext, realHeight,
                    typeLayout, true);
            int paddingTop = CalculatorUtils.getResultMarginTop(mContext, realHeight,
                    typeLayout, true, formulaHeight + resultHeight + handleMaxHeight);
            int sectionGap = CalculatorUtils.getDividerHeight(mContext);

            int historyHeight = 0;
            if (typeLayout == CommonNew.LAYOUT_TABLET) {
                historyHeight = CalculatorUtils.getHistoryHeight(mContext, realHeight, typeLayout);
            } else if (typeLayout == CommonNew.LAYOUT_TABLET_LAND) {
                // In tablet landscape an 18dp strip is taken from the formula height and from the
                // total height, and the history column's width is taken from the keypad width,
                // matching arrangeLayout.
                int historyInfoHeight = (int) CommonNew.convertDpToPixel(mContext, 8 + 10);
                formulaHeight -= historyInfoHeight;
                int historyWidth = CalculatorUtils.getHistoryWidth(mContext, realWidth, typeLayout);
                realWidth = realWidth - historyWidth;
                realHeight -= historyInfoHeight;
            }

            int keypadMaxHeight = CalculatorUtils.getKeypadHeight(realHeight,
                    historyHeight,
                    formulaHeight,
                    resultHeight,
                    paddingTop,
                    handleMaxHeight, sectionGap);

            int[] keypadSize = CalculatorUtils.getKeypadButtonSize(mContext,
                    typeLayout,
                    realWidth,
                    realHeight,
                    keypadMaxHeight);
            // Index 1 of the size array is the key height.
            height = keypadSize[1];
        }

        return height;
    }

    /**
     * Places one key: its top margin depends on whether it is in the top row, and its start margin
     * on whether it is in the leftmost column. The 1st/2nd and root keys also get padding that
     * centers their icon. All keys end up btnSizePixelX by btnSizePixelY with a corner radius of
     * half the height.
     */
    private void setButtonParams(ButtonInfo item,
                                 int baseHistoryWidth,
                                 int horzMarginMid,
                                 int verticalPadding,
                                 int vertMarginMid,
                                 int btnSizePixelX,
                                 int btnSizePixelY,
                                 boolean isMultiWindow,
                                 int typeLayout) {
        if (mContext == null) {
            Log.d(TAG, "setButtonParams: mContext is null");
            return;
        }

        // Keys absent from the current layout resource are left alone.
        View btnView = ((Activity) mContext).findViewById(item.getId());
        if (btnView == null) {
            Log.d(TAG, "setButtonParams: button is null");
            return;
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnView.getLayoutParams();

        // The top row gets verticalPadding as its top margin; every other row gets
        // vertMarginMid.
        if (CalculatorUtils.isMostTopButton(mContext, item.getId())) {
            params.topMargin = verticalPadding;
        } else {
            params.topMargin = vertMarginMid;
        }
        // The leftmost column starts at baseHistoryWidth; every other key gets horzMarginMid
        // as its start margin.
        if (CalculatorUtils.isMostLeftButton(mContext, item.getId())) {
            params.setMarginStart(baseHistoryWidth);
        } else {
            params.setMarginStart(horzMarginMid);
        }

        // The icon size is scaled by the ratio of the current key size to a reference key size.
        // Each padding is half the space left over, which centers the icon. For example, a tablet
        // icon 40 wide on a 150px key with a 100px reference width scales to 60, giving horizontal
        // padding (150 - 60) / 2 = 45.
        if (item.getId() == R.id.calc_keypad_btn_1st_2nd) {
            int padding_x = mContext.getResources().getDimensionPixelSize(
                    R.dimen.calc_keypad_btn_1st_2nd_image_size_phone_land_width);
            int padding_y = mContext.getResources().getDimensionPixelSize(
                    R.dimen.calc_keypad_btn_1st_2nd_image_size_phone_land_height);

            // Layout types numerically above LAYOUT_PHONE_LAND take the tablet references.
            if (typeLayout > CommonNew.LAYOUT_PHONE_LAND) {
                padding_x = mContext.getResources().getDimensionPixelSize(
                        R.dimen.calc_keypad_btn_1st_2nd_image_size_tablet_width)
                        * btnSizePixelX
                        / mContext.getResources().getDimensionPixelSize(
                        R.dimen.calc_keypad_btn_width_tablet);
                padding_y = mContext.getResources().getDimensionPixelSize(
                        R.dimen.calc_keypad_btn_1st_2nd_image_size_tablet_width)
                        * btnSizePixelY
                        / mContext.getResources().getDimensionPixelSize(
                        R.dimen.calc_keypad_btn_height_tablet);

            } else {
                // Outside multi-window on phones, the phone-landscape icon size is used unscaled.
                if (isMultiWindow) {
                    padding_x = mContext.getResources().getDimensionPixelSize(
                            R.dimen.calc_keypad_btn_1st_2nd_image_size_phone_land_width)
                            * btnSizePixelX
                            / mContext.getResources().getDimensionPixelSize(
                            R.dimen.calc_keypad_btn_original_width);
                    padding_y = mContext.getResources().getDimensionPixelSize(
                            R.dimen.calc_keypad_btn_1st_2nd_image_size_phone_land_height)
                            * btnSizePixelY
                            / mContext.getResources().getDimensionPixelSize(R.dimen.calc_keypad_btn_original_height);
                }
            }

            padding_x = (btnSizePixelX - padding_x) / 2;
            padding_y = (btnSizePixelY - padding_y) / 2;
            btnView.setPadding(padding_x, padding_y, padding_x, padding_y);
        }

        // Same icon-centering rule as the 1st/2nd key, with the root key's own image dimensions.
        if (item.getId() == R.id.calc_keypad_btn_root) {
            int padding_x = mContext.getResources().getDimensionPixelSize(
                    R.dimen.calc_keypad_btn_root_image_size_phone_land_width);
            int padding_y = mContext.getResources().getDimensionPixelSize(
                    R.dimen.calc_keypad_btn_root_image_size_phone_land_height);

            if (typeLayout > CommonNew.LAYOUT_PHONE_LAND) {
                padding_x = mContext.getResources().getDimensionPixelSize(
                        R.dimen.calc_keypad_btn_root_image_size_tablet_width)
                        * btnSizePixelX
                        / mContext.getResources().getDimensionPixelSize(
                        R.dimen.calc_keypad_btn_width_tablet);
                padding_y = mContext.getResources().getDimensionPixelSize(
                        R.dimen.calc_keypad_btn_root_image_size_tablet_height)
                        * btnSizePixelY
                        / mContext.getResources().getDimensionPixelSize(
                        R.dimen.calc_keypad_btn_height_tablet);

            } else {
                if (isMultiWindow) {
                    padding_x = mContext.getResources().getDimensionPixelSize(
                            R.dimen.calc_keypad_btn_root_image_size_phone_land_width)
                            * btnSizePixelX
                            / mContext.getResources().getDimensionPixelSize(
                            R.dimen.calc_keypad_btn_original_width);
                    padding_y = mContext.getResources().getDimensionPixelSize(
                            R.dimen.calc_keypad_btn_root_image_size_phone_land_height)
                            * btnSizePixelY
                            / mContext.getResources().getDimensionPixelSize(R.dimen.calc_keypad_btn_original_height);
                }
            }

            padding_x = (btnSizePixelX - padding_x) / 2;
            padding_y = (btnSizePixelY - padding_y) / 2;
            btnView.setPadding(padding_x, padding_y, padding_x, padding_y);
        }

        params.width = btnSizePixelX;
        params.height = btnSizePixelY;
        btnView.setLayoutParams(params);
        // A radius of half the height rounds the key's short sides fully.
        CommonUtils.updateRadiusOfShapeButton(btnView, ((float) btnSizePixelY) / 2);
    }

    /**
     * Sizes the history overlay from the keypad layout already in place, so it must run after
     * arrangeLayout has set key margins and the clear key has been measured. It runs once until
     * prepareDrawLayout resets the flag. The panel width is the clear key's start margin plus
     * three clear-key widths plus 2.5 parenthesis-key start margins. For example, 30 + 3 * 120 +
     * 2.5 * 12 gives 420.
     */
    public void arrangeHistory() {
        if (mIsArrangeHistory != true) {
            mIsArrangeHistory = true;
        } else {
            return;
        }
        Activity activity = (Activity) mContext;
        View historyViewGroup = activity.findViewById(R.id.calc_history_view_group);
        RelativeLayout.LayoutParams paramsHistoryViewGroup =
                (RelativeLayout.LayoutParams) historyViewGroup.getLayoutParams();

        Button clearHistoryButton = activity.findViewById(R.id.calc_history_btn_clear);
        RelativeLayout.LayoutParams paramsClearHistoryButton =
                (RelativeLayout.LayoutParams) clearHistoryButton.getLayoutParams();

        ListView historyListView = activity.findViewById(R.id.calc_history_list_view);
        RelativeLayout.LayoutParams paramsHistoryListView = (RelativeLayout.LayoutParams) historyListView.getLayoutParams();

        View keypad_btn_clear = activity.findViewById(R.id.calc_keypad_btn_clear);
        RelativeLayout.LayoutParams paramsKeypad_btn_clear =
                (RelativeLayout.LayoutParams) keypad_btn_clear.getLayoutParams();

        // Value Init
        int typeLayout = getTypeLayout();
        int layoutHeight = CalculatorUtils.getScreenHeight(mContext, typeLayout);
        int layoutWidth = CalculatorUtils.getScreenWidth(mContext, typeLayout);
        int clearButtonHeight = mContext.getResources().getDimensionPixelSize(R.dimen.calc_history_btn_clear_height);
        // The panel starts at the clear key's start margin; in phone landscape the 1st/2nd key's
        // start margin is used instead.
        int historyViewGroupWidth = paramsKeypad_btn_clear.getMarginStart();
        // History View Group
        if (typeLayout == CommonNew.LAYOUT_PHONE_LAND) {
            View keypad1st2nd = activity.findViewById(R.id.calc_keypad_btn_1st_2nd);
            if (keypad1st2nd != null) {
                historyViewGroupWidth = ((ViewGroup.MarginLayoutParams) keypad1st2nd.getLayoutParams()).getMarginStart();
            }
            // In landscape the list starts level with the clear key's top margin.
            paramsHistoryListView.topMargin = paramsKeypad_btn_clear.topMargin;
            paramsHistoryListView.leftMargin = paramsHistoryListView.rightMargin =
                    CommonNew.convertPercentToPixels(mContext,
                            R.integer.calc_history_list_view_margin_left_right_phone_land, layoutWidth);
            paramsClearHistoryButton.width = CommonNew.convertPercentToPixels(mContext,
                    R.integer.calc_history_clear_btn_width_percent_phone_land, layoutWidth);
            paramsClearHistoryButton.topMargin = CommonNew.convertPercentToPixels(mContext,
                    R.integer.calc_history_clear_btn_margin_top_percent_phone, layoutHeight);
            // The clear button keeps its dimension height unless that exceeds the layout-height
            // percentage, which then caps it.
            if (clearButtonHeight
                    > CommonNew.convertPercentToPixels(mContext,
                    R.integer.calc_history_clear_btn_height_percent_phone_land, layoutHeight)) {
                clearButtonHeight = CommonNew.convertPercentToPixels(mContext,
                        R.integer.calc_history_clear_btn_height_percent_phone_land, layoutHeight);
            }

        } else {

            // In other layouts one top-margin percentage serves as the list's top margin and as
            // the clear button's top and bottom margins.
            int defaultHeightMargin = CommonNew.convertPercentToPixels(mContext,
                    R.integer.calc_history_clear_btn_margin_top_percent_phone, layoutHeight);
            paramsHistoryListView.leftMargin = paramsHistoryListView.rightMargin =
                    CommonNew.convertPercentToPixels(mContext,
                            R.integer.calc_history_list_view_margin_left_right_phone, layoutWidth);
            paramsHistoryListView.topMargin = defaultHeightMargin;
            paramsClearHistoryButton.width = CommonNew.convertPercentToPixels(mContext,
                    R.integer.calc_history_clear_btn_width_percent_phone, layoutWidth);
            paramsClearHistoryButton.topMargin = paramsClearHistoryButton.bottomMargin =
                    defaultHeightMargin;

            if (clearButtonHeight
                    > CommonNew.convertPercentToPixels(mContext,
                    R.integer.calc_history_clear_btn_height_percent_phone, layoutHeight)) {
                clearButtonHeight = CommonNew.convertPercentToPixels(mContext,
                        R.integer.calc_history_clear_btn_height_percent_phone, layoutHeight);
            }
        }
        paramsClearHistoryButton.height = clearButtonHeight;

        // getWidth is 0 on an unmeasured view, so calling before the keypad's first layout leaves
        // out the three key widths.
        historyViewGroupWidth += keypad_btn_clear.getWidth() * 3
                + (int) (((ViewGroup.MarginLayoutParams) activity.findViewById(R.id.calc_keypad_btn_parenthesis)
                .getLayoutParams()).getMarginStart() * 2.5f);

        paramsHistoryViewGroup.width = historyViewGroupWidth;

        historyViewGroup.setLayoutParams(paramsHistoryViewGroup);
        historyListView.setLayoutParams(paramsHistoryListView);
        clearHistoryButton.setLayoutParams(paramsClearHistoryButton);

        float textSize;
        // The clear label is fitted first to two thirds of the button height. The result is then
        // the upper bound for fitting to four fifths of its width, so the smaller of the two fits
        // wins.
        textSize = CommonNew.measureTextSizeFitHeight(
                clearHistoryButton.getText().toString(),
                paramsClearHistoryButton.height * 2 / 3f,
                clearHistoryButton.getTextSize());
        textSize = CommonNew.measureTextSizeFitWidth(
                clearHistoryButton.getText().toString(),
                paramsClearHistoryButton.width * 4 / 5f,
                textSize);

        clearHistoryButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * Full layout pass. The main group's size gives the section heights, and those give the keypad
     * height and the key size array. The array holds key width, key height, outer vertical
     * padding, middle vertical margin, middle horizontal margin and left base width. Text and
     * handle buttons are placed first, then the text ratio is computed before the keys are sized,
     * and key text sizes come last. Returns early while the main group is absent.
     */
    @Override
    protected void arrangeLayout() {
        Log.d("Jordan", "KeypadController:arrangeLayout");
        boolean isMultiWindow = ((Activity) mContext).isInMultiWindowMode();
        int typeLayout = getTypeLayout();
        Activity activity = (Activity) mContext;
        View layoutMainGroupView = activity.findViewById(R.id.calc_layout_main_group);
        if (layoutMainGroupView == null) {
            return;
        }

        int realWidth = layoutMainGroupView.getWidth();
        int realHeight = layoutMainGroupView.getHeight();
        int formulaHeight = CalculatorUtils.getFormulaHeight(mContext, realHeight,
                typeLayout, isMultiWindow);
        int resultHeight = CalculatorUtils.getResultHeight(mContext, realHeight,
                typeLayout, isMultiWindow);
        int handleMaxHeight = CalculatorUtils.getHandleHeight(mContext, realHeight,
                typeLayout, isMultiWindow);
        int paddingTop = CalculatorUtils.getResultMarginTop(mContext, realHeight,
                typeLayout, isMultiWindow, formulaHeight + resultHeight + handleMaxHeight);
        int sectionGap = CalculatorUtils.getDividerHeight(mContext);

        int historyHeight = 0;
        // Tablet portrait keeps a history block above the keypad; tablet landscape moves history
        // into a side column whose width comes out of the keypad width.
        if (typeLayout == CommonNew.LAYOUT_TABLET) {
            historyHeight = CalculatorUtils.getHistoryHeight(mContext, realHeight, typeLayout);
            int historyMarginHorizontal = CalculatorUtils.getHistoryMarginHorizontal(mContext, realWidth, typeLayout);
            arrangeHistoryTablet(typeLayout, historyHeight, historyMarginHorizontal);
        } else if (typeLayout == CommonNew.LAYOUT_TABLET_LAND) {
            int historyInfoHeight = (int) CommonNew.convertDpToPixel(mContext, 8 + 10);
            formulaHeight -= historyInfoHeight;
            int historyWidth = CalculatorUtils.getHistoryWidth(mContext, realWidth, typeLayout);
            arrangeHistoryTablet(typeLayout, historyWidth, 0);
            realWidth = realWidth - historyWidth;
            realHeight -= historyInfoHeight;
        }

        int keypadMaxHeight = CalculatorUtils.getKeypadHeight(realHeight,
                historyHeight,
                formulaHeight,
                resultHeight,
                paddingTop,
                handleMaxHeight, sectionGap);

        int[] keypadSize = CalculatorUtils.getKeypadButtonSize(mContext,
                typeLayout,
                realWidth,
                realHeight,
                keypadMaxHeight);

        int btnSizePixelX = keypadSize[0];
        int btnSizePixelY = keypadSize[1];
        int verticalPadding = keypadSize[2];
        int vertMarginMid = keypadSize[3];
        int horzMarginMid = keypadSize[4];
        int baseHistoryWidth = keypadSize[5];
        // Center of the first key column; e.g. key width 120 and base 30 give 90, the line on
        // which the history button and the degree/radian label are centered.
        int buttonWidth = btnSizePixelX / 2 + baseHistoryWidth;

        arrangeText(buttonWidth, formulaHeight, resultHeight, paddingTop);

        // horzMarginMid is passed in the verticalPadding position.
        arrangeButtonsHandle(typeLayout, buttonWidth, handleMaxHeight, btnSizePixelX, horzMarginMid,
                baseHistoryWidth);

        // The full-display key height is the reference for scaling text in the non-multi-window
        // case.
        int originButtonHeight = getOriginButtonHeight(typeLayout);
        float ratio = CommonNew.getRatio(mContext, isMultiWindow, btnSizePixelY, originButtonHeight);
        arrangeButtonsKeypad(
                baseHistoryWidth,
                horzMarginMid,
                verticalPadding,
                vertMarginMid,
                btnSizePixelX,
                btnSizePixelY,
                isMultiWindow,
                typeLayout);

        arrangeTextSize(ratio, isMultiWindow, btnSizePixelX, btnSizePixelY);
    }

    /**
     * Supplies the clear key as the view the base class works with; null once the context is gone.
     */
    @Override
    protected View getLayoutControl() {
        if (mContext != null) {
            Activity activity = (Activity) mContext;
            return activity.findViewById(R.id.calc_keypad_btn_clear);
        } else {
            return null;
        }
    }

    /**
     * Resets the history flag, registers the base global listener unless the pre-draw has already
     * run, and moves the layout-change listener to the current main group. Detaching it from the
     * previous group first stops an old view from triggering passes for this controller.
     */
    @Override
    protected void initControl() {
        if (mContext != null) {
            prepareDrawLayout();
            if (mIsRunPreDraw == false) {
                addGlobalListener();
            }
            if (mLayoutMainGroup != null) {
                mLayoutMainGroup.setOnLayoutChangedListener(null);
            }
            mLayoutMainGroup = ((Activity) mContext).findViewById(R.id.calc_layout_main_group);
            mLayoutMainGroup.setOnLayoutChangedListener(this);
        }
    }

    /**
     * Cancels a pass still queued for the old configuration before the base class handles the new
     * one.
     */
    @Override
    public void onConfigurationChanged(int typeLayout) {
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        super.onConfigurationChanged(typeLayout);
    }

    /**
     * Drops the main group reference after base teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLayoutMainGroup != null) {
            mLayoutMainGroup = null;
        }
    }

    /**
     * Posting defers arrangement until the current layout pass returns, so the views set their new
     * params outside it; each change posts another run.
     */
    @Override
    public void onLayoutChanged() {
        if (mContext == null) {
            return;
        }

        if (mHandler != null) {
            mHandler.post(mRunnable);
        }
    }

    /**
     * Lets the next arrangeHistory call lay the history panel out again.
     */
    @Override
    protected void prepareDrawLayout() {
        mIsArrangeHistory = false;
    }

    /**
     * Runs a layout pass immediately, unlike onLayoutChanged, which posts it.
     */
    public void reArrangeLayout() {
        arrangeLayout();
    }
}
