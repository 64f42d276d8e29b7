/*
 * Recomputes the sizes and margins of the unit-converter screen each time the main group view
 * reports a layout change. onLayoutChanged posts mRunnable to mHandler, and the runnable calls
 * arrangeLayout. arrangeLayout measures the main group, then sizes the action bar, tab strip,
 * keypad and view pager. It gets button geometry from getKeypadButtonSize, which reads per-layout
 * factors from getParamsForKeypadButtonSize, and applies it through setupKeypad. Text and icons
 * are then scaled by a ratio of the real button height to the full-display estimate from
 * getOriginBtnHeight. initControl, run from the constructor, attaches the listener; onDestroy
 * detaches it.
 */
package com.sec.android.app.popupcalculator.converter.controller;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.sec.android.app.popupcalculator.R;
import com.sec.android.app.popupcalculator.calc.model.ButtonInfo;
import com.sec.android.app.popupcalculator.calc.view.CalculatorLinearLayout;
import com.sec.android.app.popupcalculator.common.controller.BaseLayoutController;
import com.sec.android.app.popupcalculator.common.utils.CommonNew;
import com.sec.android.app.popupcalculator.common.utils.CommonUtils;
import com.sec.android.app.popupcalculator.converter.utils.ConverterUtils;

/**
 * Acts as the layout-change listener of the main group view, so each layout pass of that view can
 * lead to a new arrangeLayout pass.
 */
public class ConverterLayoutController extends BaseLayoutController
        implements CalculatorLinearLayout.OnLayoutChangedListener {
    /**
     * The view this controller listens to. It is kept so that initControl and onDestroy can detach
     * the listener from it.
     */
    private CalculatorLinearLayout mLayoutMainGroup;
    /**
     * Refreshed at the start of every arrangeLayout. setTitleTabTextSize reads it, and is called
     * later in the same pass, to choose which side of the first and last tab gets the extra
     * padding.
     */
    private boolean mIsRtl;
    /**
     * A single shared instance, so onConfigurationChanged can cancel a pass that onLayoutChanged
     * already posted. The null check skips the pass when the context has been cleared before the
     * runnable runs.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (null == mContext) {
                return;
            }
            arrangeLayout();
        }
    };
    /**
     * Created with the no-argument Handler constructor, so posted passes run on the Looper of the
     * thread that built this controller.
     */
    private Handler mHandler;

    public ConverterLayoutController(Context context) {
        super(context);
        // The handler is set before initControl registers the layout listener, so the first
        // onLayoutChanged call can already post to it.
        mHandler = new Handler();
        initControl();
    }

    // typeLayout: 1 = phone portrait, 2 = phone landscape, 3 = tablet portrait, 4 = tablet landscape
    private void arrangeTextSize(int typeLayout, float ratio, boolean isMultiWindow, int heightButton,
                                 int widthButton) {
        // Walks the static button table shared with ConverterKeypadController. The computed size
        // is written back into each ButtonInfo as well as into the Button. Views that are not
        // Buttons are skipped.
        for (ButtonInfo item : ConverterKeypadController.sBtnInfo) {
            View v = ((Activity)mContext).findViewById(item.getId());
            if (v instanceof Button) {
                float textSize = 0f;
                // The base size comes from a dimen resource chosen by layout type. Phone portrait
                // uses a separate dimen on top-project devices. Phone landscape has separate cases
                // for multi-window and for the top-project posture check, and otherwise uses the
                // item's landscape dimen.
                if (typeLayout == CommonNew.LAYOUT_PHONE) {
                    if (CommonUtils.isTopProject()) {
                        textSize = mContext.getResources().getDimensionPixelSize(item.getTextSizeTopPortDimenId());
                    } else {
                        textSize = mContext.getResources().getDimensionPixelSize(item.getTextSizePortDimenId());
                    }
                } else if (typeLayout == CommonNew.LAYOUT_PHONE_LAND) {
                    if (isMultiWindow) {
                        if (item.getId() == R.id.converter_keypad_btn_dot) {
                            textSize = mContext.getResources().getDimensionPixelSize(R.dimen.converter_keypad_btn_dot_multiwindow_text_size);
                        } else if (item.getId() == R.id.converter_keypad_btn_plusminus) {
                            textSize = mContext.getResources().getDimensionPixelSize(R.dimen.converter_keypad_btn_plus_minus_multiwindow_text_size);
                        } else if (item.getId() == R.id.converter_keypad_btn_clear) {
                            textSize = mContext.getResources().getDimensionPixelSize(R.dimen.converter_keypad_btn_clear_multiwindow_text_size);
                        } else {
                            textSize = mContext.getResources().getDimensionPixelSize(R.dimen.converter_keypad_btn_number_multiwindow_text_size);
                        }
                    } else if (CommonUtils.isTopProject() && 2 == CommonUtils.getPosture()) {
                        if (item.getId() == R.id.converter_keypad_btn_plusminus) {
                            textSize = mContext.getResources().getDimensionPixelSize(R.dimen.converter_keypad_btn_plus_minus_text_size_top_model_flex_mode);
                        } else if (item.getId() == R.id.converter_keypad_btn_clear) {
                            textSize = mContext.getResources().getDimensionPixelSize(R.dimen.converter_keypad_btn_clear_text_size_top_model_flex_mode);
                        } else {
                            textSize = mContext.getResources().getDimensionPixelSize(R.dimen.converter_keypad_btn_number_text_size_top_model_flex_mode);
                        }
                    } else {
                        textSize = mContext.getResources().getDimensionPixelSize(item.getTextSizeLandDimenId());
                    }
                } else if (typeLayout >= CommonNew.LAYOUT_TABLET) {
                    textSize = mContext.getResources().getDimensionPixelSize(item.getTextSizeTabletDimenId());
                }
                // The base size is scaled by the caller's ratio, then capped by a limit derived
                // from the button height. For example, a 60px base with ratio 1.5 gives 90px, and
                // a 80px limit brings it down to 80px.
                textSize *= ratio;
                float maxTextSize = ConverterUtils.getMaxTextSizeKeypad(mContext, typeLayout, heightButton, isMultiWindow);
                if (textSize > maxTextSize) {
                    textSize = maxTextSize;
                }
                // Multi-window sizes go into a separate ButtonInfo field, so the normal-mode size
                // survives the switch. Only in phone-portrait multi-window is the plus-minus glyph
                // shrunk further to fit the button width.
                if (isMultiWindow) {
                    if (typeLayout == CommonNew.LAYOUT_PHONE && item.getId() == R.id.converter_keypad_btn_plusminus) {
                        textSize = CommonNew.measureTextSizeFitWidth(mContext.getResources().getString(R.string.unicode_plusminus_2),
                                widthButton, textSize);
                    }
                    item.setMultiwindowTextSize((int) textSize);
                } else {
                    item.setTextSize((int) textSize);
                }
                ((Button)v).setTextSize((int) CommonNew.convertPixelToSp(mContext, textSize));
            }
        }
    }

    /**
     * Null-safe lookup used by most methods in this class. It returns null when the context has
     * been cleared, and callers test for that before touching the view.
     */
    private View findViewById(int resId) {
        return mContext != null ? ((Activity) mContext).findViewById(resId) : null;
    }

    /**
     * Returns eight ints in a fixed order: button width, button height, top-row margin, bottom-row
     * margin, horizontal gap, vertical gap, left keypad margin, right keypad margin. arrangeLayout
     * unpacks all eight; getOriginBtnHeight reads only index 1. The keypad is laid out as four
     * rows and four columns.
     */
    private int[] getKeypadButtonSize(Context context, int typeLayout, int width, int height, boolean isMultiWindow) {
        // Starting margins are percentages of the keypad height. They apply unchanged when
        // getParamsForKeypadButtonSize has no branch for the layout.
        int topOfBtnArea = CommonNew.convertPercentToPixels(context, R.integer.converter_keypad_margin_top_percent_phone, height);
        int bottomOfBtnArea = CommonNew.convertPercentToPixels(context, R.integer.converter_keypad_margin_bottom_percent_phone, height);
        int btnImageWidth = context.getResources().getInteger(R.integer.converter_keypad_btn_image_width);
        int btnImageHeight = context.getResources().getInteger(R.integer.converter_keypad_btn_image_height);
        int verticalMargin = CommonNew.convertPercentToPixels(context, R.integer.converter_button_margin_top_phone, height);

        // Only phone-portrait multi-window takes an estimate-first path. If the estimated button
        // is no wider than tall, a square image ratio is used. If it is wider but narrower than
        // the image ratio, the estimate is returned at once. Otherwise the image ratio is kept and
        // the general path runs.
        if (isMultiWindow) {
            if (typeLayout == CommonNew.LAYOUT_PHONE) {
                float btnPerLine = 4;
                // Four rows share the height left after the top area, the bottom area and three
                // inner gaps. For example, (1000 − 50 − 50 − 3×20) / 4 = 210.
                float estBtnHeight = (height - topOfBtnArea - bottomOfBtnArea - verticalMargin * 3) / btnPerLine;
                int horizontalMargin = CommonNew.convertPercentToPixels(mContext, R.integer.converter_button_margin_horizontal_btn_phone, width);
                // The 3 + 2.6 gap units are three inner gaps plus two side margins of 1.3 gaps
                // each. The early return below uses the same 1.3 factor for its side margins.
                float estBtnWidth = (float) (width - (3 + 2.6) * horizontalMargin) / btnPerLine;
                float estBtnRate = estBtnWidth / estBtnHeight;
                float orgBtnRate = (float) btnImageWidth / btnImageHeight;
                if (!(estBtnRate > 1.0f)) {
                    // buttons are not wider than tall: use a square image
                    btnImageWidth = btnImageHeight;
                } else if (estBtnRate < orgBtnRate) {
                    int sideMargin = (int) (horizontalMargin * 1.3);
                    return new int[]{(int) estBtnWidth, (int) estBtnHeight,
                            topOfBtnArea, bottomOfBtnArea,
                            horizontalMargin, verticalMargin,
                            sideMargin, sideMargin};
                }
            }
        } else {
            btnImageWidth = context.getResources().getInteger(R.integer.converter_keypad_btn_image_height_phone_new);
            btnImageHeight = btnImageWidth;
        }

        // The three float literals are the default rate factors. They stay in effect only when
        // getParamsForKeypadButtonSize matches none of its branches, for example phone portrait in
        // multi-window or on a non-top project.
        float[] params = getParamsForKeypadButtonSize(typeLayout, context, isMultiWindow, topOfBtnArea,
                bottomOfBtnArea, btnImageWidth, btnImageHeight, 6.6f, 6.6f, 4.93f, verticalMargin, height);
        topOfBtnArea = (int) params[0];
        bottomOfBtnArea = (int) params[1];
        btnImageWidth = (int) params[2];
        btnImageHeight = (int) params[3];
        float rateKeypadToBtn = params[4];
        float rateHorizontalMarginToWidth = params[5];
        float rateHorizontalMarginToHeight = params[6];
        verticalMargin = (int) params[7];

        // The button height comes from the vertical space; the width follows from the image aspect
        // ratio. For example, a 200px height with an image of 100 by 80 gives round(200 / 80 ×
        // 100) = 250.
        int heightBtn = (height - topOfBtnArea - bottomOfBtnArea - verticalMargin * 3) / 4;
        int widthBtn = Math.round((float) heightBtn / btnImageHeight * btnImageWidth);
        // Solves width = 4·widthBtn + 3·gap + left + right, where left =
        // gap·rateKeypadToBtn/rateHorizontalMarginToHeight and right =
        // gap·rateHorizontalMarginToWidth/rateHorizontalMarginToHeight. With width 1080, widthBtn
        // 200 and rates 4, 4, 1: 280 / 11 rounds to 25, and each side margin is 100.
        int horizontalMargin = Math.round((width - widthBtn * 4)
                / (3 + (rateKeypadToBtn + rateHorizontalMarginToWidth) / rateHorizontalMarginToHeight));
        int margin_left_keypad_min = Math.round(horizontalMargin * rateKeypadToBtn / rateHorizontalMarginToHeight);
        int margin_right_keypad_min = Math.round(horizontalMargin * rateHorizontalMarginToWidth / rateHorizontalMarginToHeight);

        int min_horizontal_margin = context.getResources().getDimensionPixelSize(R.dimen.converter_keypad_btn_margin_horizontal_min);
        // When the solved gap falls to the minimum dimen or below, the gap is pinned to that
        // minimum. The button width is then taken from the horizontal space instead, and the
        // height from the image ratio.
        if (horizontalMargin <= min_horizontal_margin) {
            float minMargin = min_horizontal_margin;
            margin_left_keypad_min = Math.round(rateKeypadToBtn * minMargin / rateHorizontalMarginToHeight);
            margin_right_keypad_min = Math.round(minMargin * rateHorizontalMarginToWidth / rateHorizontalMarginToHeight);
            widthBtn = (width - margin_left_keypad_min - margin_right_keypad_min - min_horizontal_margin * 3) / 4;
            // The multiplication comes before the division, so the integer result keeps more
            // precision than dividing first.
            heightBtn = btnImageHeight * widthBtn / btnImageWidth;
            // The leftover height is split into five equal parts: top area, three inner gaps and
            // bottom area. For example, (1000 − 4×200) / 5 = 40 for each.
            topOfBtnArea = (height - heightBtn * 4) / 5;
            verticalMargin = topOfBtnArea;
            bottomOfBtnArea = verticalMargin;
            horizontalMargin = min_horizontal_margin;
        }
        return new int[]{widthBtn, heightBtn, topOfBtnArea,
                bottomOfBtnArea, horizontalMargin, verticalMargin, margin_left_keypad_min, margin_right_keypad_min};
    }

    /**
     * Estimates the button height the keypad would have if the converter filled the whole display,
     * minus navigation bar, status bar and toolbar. arrangeLayout compares the actual button
     * height with this reference. It returns 1 rather than 0 when the displayed size is
     * unavailable.
     */
    private int getOriginBtnHeight(int typeLayout, boolean isMultiWindow) {
        int heightOfBtnArea = 1;
        Point size = CommonNew.getDisplayedSize(mContext);
        if (size != null) {
            int displayHeight = size.y - CommonNew.getNavigationBarHeight(mContext);
            int displayWidth = size.x;

            // swap width and height when the display orientation does not match the layout type
            if (typeLayout == CommonNew.LAYOUT_PHONE
                    || typeLayout == CommonNew.LAYOUT_TABLET) {
                if (size.y < displayWidth) {
                    int temp = displayWidth;
                    displayWidth = size.y - CommonNew.getNavigationBarHeight(mContext);
                    displayHeight = temp - CommonNew.getNavigationBarHeight(mContext);
                }
            } else if (typeLayout == CommonNew.LAYOUT_TABLET_LAND) {
                if (displayWidth < size.y) {
                    int temp = displayWidth;
                    displayWidth = size.y - CommonNew.getNavigationBarHeight(mContext);
                    displayHeight = temp - CommonNew.getNavigationBarHeight(mContext);
                }
            }

            int heightOfCal = displayHeight - CommonNew.getStatusBarHeight(mContext) - ConverterUtils.getToolBarHeight(mContext);
            int estKeypadHeight = ConverterUtils.getKeypadHeight(mContext, typeLayout, heightOfCal, isMultiWindow);
            int estKeypadWidth = ConverterUtils.getKeypadWidth(mContext, typeLayout, displayWidth, isMultiWindow);
            // The same button-size routine as the real layout is reused, so the reference and the
            // actual height come from identical formulas.
            int[] estBtnSize = getKeypadButtonSize(mContext, typeLayout, estKeypadWidth, estKeypadHeight, isMultiWindow);
            heightOfBtnArea = estBtnSize[1];
        }
        return heightOfBtnArea;
    }

    /**
     * Overrides the caller's defaults for known layout types and returns them as eight floats: top
     * area, bottom area, image width, image height, three rate factors, vertical gap. The ints are
     * widened to float here and cast back by the caller. With rates 4, 4, 1, each side margin
     * equals four horizontal gaps.
     */
    private float[] getParamsForKeypadButtonSize(int typeLayout, Context context, boolean isMultiWindow, int topOfBtnArea,
                                                 int bottomOfBtnArea, int imageWidth, int imageHeight,
                                                 float rateKeypadToBtn, float rateHorizontalMarginToWidth,
                                                 float rateHorizontalMarginToHeight, int verticalMargin, int height) {
        // This branch applies only to phone portrait on a top project that is not the fold
        // sub-screen and not in multi-window. Every other phone-portrait case keeps the caller's
        // values.
        if ((typeLayout == CommonNew.LAYOUT_PHONE && CommonUtils.isTopProject() && !CommonUtils.isFold2SubScreen(context)) && !isMultiWindow) { // Top
            imageWidth = context.getResources().getInteger(R.integer.converter_keypad_btn_image_width_top_model);
            imageHeight = context.getResources().getInteger(R.integer.converter_keypad_btn_image_height_top_model);
            topOfBtnArea = CommonNew.convertPercentToPixels(context, R.integer.converter_keypad_margin_top_bottom_percent_top_model, height);
            bottomOfBtnArea = topOfBtnArea;
            verticalMargin = CommonNew.convertPercentToPixels(context, R.integer.converter_button_margin_vertical_top_model, height);
            rateKeypadToBtn = 4.0f;
            rateHorizontalMarginToWidth = 4.0f;
            rateHorizontalMarginToHeight = 1.0f;
        } else if (typeLayout == CommonNew.LAYOUT_PHONE_LAND) { // Both Top/Bottom
            imageWidth = context.getResources().getInteger(R.integer.converter_keypad_btn_image_width_land);
            imageHeight = context.getResources().getInteger(R.integer.converter_keypad_btn_image_height_land);
            // Flex mode takes precedence over top landscape. Its top and bottom areas are each
            // twice the vertical gap.
            if (ConverterUtils.isInFlexMode(context)) { // Top Flex Mode
                imageWidth = context.getResources().getInteger(R.integer.converter_keypad_btn_image_width_flex_mode_top_land);
                imageHeight = context.getResources().getInteger(R.integer.converter_keypad_btn_image_height_flex_mode_top_land);
                verticalMargin = CommonNew.convertPercentToPixels(context, R.integer.converter_button_margin_vertical_flex_mode_top_model, height);
                topOfBtnArea = verticalMargin * 2;
                bottomOfBtnArea = topOfBtnArea;
                rateKeypadToBtn = 5f;
                rateHorizontalMarginToWidth = 5f;
                rateHorizontalMarginToHeight = 1f;
            } else if (ConverterUtils.isTopInLandscapeMode(context)) { // Top Landscape Mode
                imageWidth = context.getResources().getInteger(R.integer.converter_keypad_btn_image_width_top_land);
                imageHeight = context.getResources().getInteger(R.integer.converter_keypad_btn_image_height_top_land);
                verticalMargin = CommonNew.convertPercentToPixels(context, R.integer.converter_button_margin_vertical_land_top_model, height);
                // In top landscape mode the top and bottom areas are each five vertical gaps.
                topOfBtnArea = verticalMargin * 5;
                bottomOfBtnArea = topOfBtnArea;
                rateKeypadToBtn = 2f;
                rateHorizontalMarginToWidth = 2f;
                rateHorizontalMarginToHeight = 1f;
            } else { // Bottom(Portrait, Landscape)
                rateKeypadToBtn = 8.9f;
                rateHorizontalMarginToWidth = 4.4f;
                rateHorizontalMarginToHeight = 4.9f;
            }
        } else if (typeLayout == CommonNew.LAYOUT_TABLET) { // Both Top/Bottom
            imageWidth = context.getResources().getInteger(R.integer.converter_keypad_btn_image_width_tablet);
            imageHeight = context.getResources().getInteger(R.integer.converter_keypad_btn_image_height_tablet);
            verticalMargin = CommonNew.convertPercentToPixels(context, R.integer.converter_button_margin_vertical_tablet_port, height);
            // Tablet portrait uses three vertical gaps above and below the button grid.
            topOfBtnArea = verticalMargin * 3;
            bottomOfBtnArea = topOfBtnArea;
            rateKeypadToBtn = 4f;
            rateHorizontalMarginToWidth = 4f;
            rateHorizontalMarginToHeight = 1f;
        } else if (typeLayout == CommonNew.LAYOUT_TABLET_LAND) { // Both Top/Bottom
            imageWidth = context.getResources().getInteger(R.integer.converter_keypad_btn_image_width_tablet_land);
            imageHeight = context.getResources().getInteger(R.integer.converter_keypad_btn_image_height_tablet_land);
            verticalMargin = CommonNew.convertPercentToPixels(context, R.integer.converter_button_margin_vertical_tablet_land, height);
            // Tablet landscape has no top or bottom area, so the four rows and three inner gaps
            // fill the whole keypad height.
            topOfBtnArea = 0;
            bottomOfBtnArea = 0;
            rateKeypadToBtn = 3f;
            rateHorizontalMarginToWidth = 3f;
            rateHorizontalMarginToHeight = 1f;
        }
        return new float[] {topOfBtnArea, bottomOfBtnArea, imageWidth, imageHeight,
                rateKeypadToBtn, rateHorizontalMarginToWidth, rateHorizontalMarginToHeight, verticalMargin};
    }

    /**
     * Works in two passes over the tabs so that every tab title ends up with the same font size.
     * The first pass lowers the size dimen to the smallest size that fits every title. The second
     * applies padding, height, margins and that size to each tab.
     */
    private void setTitleTabTextSize(float originHeightTabLayout) {
        CustomTabLayout tabLayout = (CustomTabLayout) findViewById(R.id.converter_tab_layout);
        float titleTextSize = mContext.getResources().getDimensionPixelSize(R.dimen.converter_tab_title_text_size);
        int paddingVertical = CommonNew.convertPercentToPixels(mContext, R.dimen.converter_percent_padding_vertical_tab_item, (int)originHeightTabLayout);
        // The text may use 70% of the tab height left after vertical padding. For example, a 100px
        // tab with 10px padding gives 0.7 × 80 = 56px.
        float maxTextHeight = 0.7f * (originHeightTabLayout - 2 * paddingVertical);

        if (tabLayout == null) {
            return;
        }

        for (int posTabItem = 0; posTabItem < tabLayout.getTabCount(); posTabItem++) {

            TabLayout.Tab itemTab = tabLayout.getTabAt(posTabItem);
            // A null tab ends the whole method here, so later tabs keep their old sizes.
            if (itemTab == null) {
                return;
            }
            View view = itemTab.getCustomView();
            if (view != null) {
                TextView textViewItemTab = view.findViewById(R.id.converter_tab_item_title);
                float measuredTextSize = CommonNew.measureTextSizeFitHeight(textViewItemTab.getText().toString(),
                        maxTextHeight, textViewItemTab.getTextSize());

                if (titleTextSize > measuredTextSize) {
                    titleTextSize = measuredTextSize;
                }
            }
        }

        int margin_title_tab_item_horizontal = mContext.getResources().getDimensionPixelSize(R.dimen.converter_tab_item_margin_horizontal);
        int margin_title_tab_item_text_view = 0;
        // Inner title margins are used only outside multi-window, and only on a top project or
        // tablet; otherwise they are 0.
        boolean isSplitWindow = CommonUtils.isInMultiWindow(mContext);
        if (!isSplitWindow) {
            if (CommonUtils.isTopProject() || getTypeLayout() >= CommonNew.LAYOUT_TABLET) {
                margin_title_tab_item_text_view = mContext.getResources().getDimensionPixelSize(R.dimen.converter_tab_item_margin_horizontal);
            }
        }
        for (int posTabItem = 0; posTabItem < tabLayout.getTabCount(); posTabItem++) {
            TabLayout.Tab itemTab = tabLayout.getTabAt(posTabItem);
            if (itemTab == null) {
                return;
            }
            View view = itemTab.getCustomView();
            // A tab without a custom view stops the pass, so later tabs are left unchanged.
            if (view == null) {
                return;
            }
            TextView textViewItemTab = view.findViewById(R.id.converter_tab_item_title);
            LinearLayout tabItemLayout = view.findViewById(R.id.converter_tab_item_layout);
            int margin_title_tab_item_left = mContext.getResources().getDimensionPixelSize(R.dimen.converter_tab_item_margin_left);

            // The first tab gets the extra padding on its leading side and the last tab on its
            // trailing side, mirrored when mIsRtl is set. With a single tab only the first-tab
            // branch runs.
            if (posTabItem == 0) {
                if (mIsRtl) {
                    tabItemLayout.setPadding(0, paddingVertical, margin_title_tab_item_left, paddingVertical);
                } else {
                    tabItemLayout.setPadding(margin_title_tab_item_left, paddingVertical, 0, paddingVertical);
                }
            } else if (posTabItem == tabLayout.getTabCount() - 1) {
                if (!mIsRtl) {
                    tabItemLayout.setPadding(0, paddingVertical, margin_title_tab_item_left, paddingVertical);
                } else {
                    tabItemLayout.setPadding(margin_title_tab_item_left, paddingVertical, 0, paddingVertical);
                }
            } else {
                tabItemLayout.setPadding(0, paddingVertical, 0, paddingVertical);
            }
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textViewItemTab.getLayoutParams();
            textViewItemTab.setHeight((int)originHeightTabLayout);
            params.leftMargin = margin_title_tab_item_text_view;
            params.rightMargin = margin_title_tab_item_text_view;
            textViewItemTab.setLayoutParams(params);
            textViewItemTab.setPadding(margin_title_tab_item_horizontal, 0, margin_title_tab_item_horizontal, 0);
            // Pixel units are used because the size was computed in pixels from dimens and
            // measurements.
            textViewItemTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        }
    }

    /**
     * Margins are chosen by button id. Ids 07, 08, 09 and backspace get the top margin. Ids 07,
     * 04, 01 and plus-minus get the left column margin. Plus-minus, 00, dot and next get the
     * bottom margin. Next, previous, clear and backspace get the right column margin. Every other
     * button gets the plain gaps.
     */
    private void setupKeypad(int widthBtn, int heightBtn, int topRowMargin, int bottomRowMargin, int horizontalGap,
                             int verticalGap, int leftColumnMargin, int rightColumnMargin) {
        int id;
        View targetView;
        for (ButtonInfo item : ConverterKeypadController.sBtnInfo) {
            id = item.getId();
            targetView = findViewById(id);
            if (targetView == null) {
                continue;
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) targetView.getLayoutParams();
            // The top-row margin is set for the four top-row buttons; every other button gets the
            // vertical gap as its top margin.
            if (id == R.id.converter_keypad_btn_07 || id == R.id.converter_keypad_btn_08
                    || id == R.id.converter_keypad_btn_09 || id == R.id.converter_keypad_btn_backspace) {
                params.topMargin = topRowMargin;
            } else {
                params.topMargin = verticalGap;
            }

            if (id == R.id.converter_keypad_btn_07 || id == R.id.converter_keypad_btn_04
                    || id == R.id.converter_keypad_btn_01 || id == R.id.converter_keypad_btn_plusminus) {
                params.leftMargin = leftColumnMargin;
            } else {
                params.leftMargin = horizontalGap;
            }

            // Only bottom-row buttons have bottomMargin written; others keep whatever value their
            // layout params already hold. The rightMargin check below works the same way.
            if (id == R.id.converter_keypad_btn_plusminus || id == R.id.converter_keypad_btn_00
                    || id == R.id.converter_keypad_btn_dot || id == R.id.converter_keypad_btn_next) {
                params.bottomMargin = bottomRowMargin;
            }

            if (id == R.id.converter_keypad_btn_next || id == R.id.converter_keypad_btn_previous
                    || id == R.id.converter_keypad_btn_clear || id == R.id.converter_keypad_btn_backspace) {
                params.rightMargin = rightColumnMargin;
            }

            params.width = widthBtn;
            params.height = heightBtn;
            // setLayoutParams is called only outside multi-window mode. The fields above are still
            // written into the params object the view returned.
            if (!((Activity) mContext).isInMultiWindowMode()) {
                targetView.setLayoutParams(params);
            }
            // A corner radius of half the height rounds the button ends fully. It is applied in
            // all window modes.
            float radius = heightBtn / 2.0f;
            CommonUtils.updateRadiusOfShapeButton(targetView, radius);
        }
    }

    /**
     * Acts only for phone landscape. The short divider's vertical margins are a percentage of the
     * content height. In flex mode the page area is stacked vertically with the long divider;
     * otherwise it stays side by side with the short divider.
     */
    private void updateDividerLayout(int typeLayout, int heightOfContent) {
        if (typeLayout == CommonNew.LAYOUT_PHONE_LAND) {
            LinearLayout convertContentLayout = (LinearLayout) findViewById(R.id.converter_page_area);
            View dividerShort = findViewById(R.id.view_vertical);
            View dividerLong = findViewById(R.id.view_horizontal);
            if (dividerShort != null) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dividerShort.getLayoutParams();
                int margin = CommonNew.convertPercentToPixels(mContext, R.integer.converter_divider_margin_vertical_percent_landscape_phone, heightOfContent);
                params.topMargin = margin;
                params.bottomMargin = margin;
                dividerShort.setLayoutParams(params);
                // Orientation and visibility change only when both the page area and the long
                // divider exist; the margins are set whenever the short divider exists.
                if (convertContentLayout != null && dividerLong != null) {
                    if (ConverterUtils.isInFlexMode(mContext)) {
                        dividerShort.setVisibility(View.GONE);
                        dividerLong.setVisibility(View.VISIBLE);
                        convertContentLayout.setOrientation(LinearLayout.VERTICAL);
                    } else {
                        dividerShort.setVisibility(View.VISIBLE);
                        dividerLong.setVisibility(View.GONE);
                        convertContentLayout.setOrientation(LinearLayout.HORIZONTAL);
                    }
                }
            }
        }
    }
    /**
     * Picks dimen pairs for the backspace and the previous/next icons by device class. A tablet in
     * multi-window falls through to the top-project or default branch. coverUp_height and
     * coverUp_width hold resource ids, not pixel sizes.
     */
    private void updateSizeImage(float ratio, int widthBtn, int heightBtn, int typeLayout, boolean isMultiWindow) {
        int coverUp_height = 0;
        int coverUp_width = 0;

        if (typeLayout >= CommonNew.LAYOUT_TABLET && !isMultiWindow) { // Tablet
            updateSizeImageView(ratio, widthBtn, heightBtn, R.id.converter_keypad_btn_backspace,
                    R.dimen.converter_button_backspace_height_tablet, R.dimen.converter_button_backspace_width_tablet);
            updateSizeImageView(ratio, widthBtn, heightBtn, R.id.converter_keypad_btn_previous,
                    R.dimen.converter_button_cover_up_height_tablet, R.dimen.converter_button_cover_up_width_tablet);
            updateSizeImageView(ratio, widthBtn, heightBtn, R.id.converter_keypad_btn_next,
                    R.dimen.converter_button_cover_up_height_tablet, R.dimen.converter_button_cover_up_width_tablet);
        } else if (CommonUtils.isTopProject()) { // Top
            if (typeLayout == CommonNew.LAYOUT_PHONE_LAND && ConverterUtils.isTopInLandscapeMode(mContext)) { // Top Landscape Mode
                updateSizeImageView(ratio, widthBtn, heightBtn, R.id.converter_keypad_btn_backspace,
                        R.dimen.converter_button_backspace_height_top_model_land, R.dimen.converter_button_backspace_width_top_model_land);
                coverUp_height = R.dimen.converter_button_cover_up_height_top_model_land;
                coverUp_width = R.dimen.converter_button_cover_up_width_top_model_land;
            } else { // Top Portrait Mode
                updateSizeImageView(ratio, widthBtn, heightBtn, R.id.converter_keypad_btn_backspace,
                        R.dimen.converter_button_backspace_height_top_model, R.dimen.converter_button_backspace_width_top_model);
                coverUp_height = R.dimen.converter_button_cover_up_height_top_model;
                coverUp_width = R.dimen.converter_button_cover_up_width_top_model;
            }
            updateSizeImageView(ratio, widthBtn, heightBtn, R.id.converter_keypad_btn_previous, coverUp_height, coverUp_width);
            updateSizeImageView(ratio, widthBtn, heightBtn, R.id.converter_keypad_btn_next, coverUp_height, coverUp_width);
        } else { // Bottom
            updateSizeImageView(ratio, widthBtn, heightBtn, R.id.converter_keypad_btn_backspace,
                    R.dimen.converter_button_backspace_height, R.dimen.converter_button_backspace_width);
            coverUp_height = R.dimen.converter_button_cover_up_height;
            coverUp_width = R.dimen.converter_button_cover_up_width;
            updateSizeImageView(ratio, widthBtn, heightBtn, R.id.converter_keypad_btn_previous, coverUp_height, coverUp_width);
            updateSizeImageView(ratio, widthBtn, heightBtn, R.id.converter_keypad_btn_next, coverUp_height, coverUp_width);
        }
    }

    /**
     * A missing view is skipped. Otherwise the work goes to ConverterUtils with a fixed
     * minimum-padding dimen.
     */
    private void updateSizeImageView(float ratio, int widthBtn, int heightBtn, int id_view, int dimen_height, int dimen_width) {
        View view = findViewById(id_view);
        if (view == null) {
            return;
        }
        ConverterUtils.updateSizeImageView(mContext, ratio, widthBtn, heightBtn, view, dimen_height, dimen_width,
                R.dimen.converter_button_min_padding_image);
    }

    /**
     * Fits the title string to the toolbar height scaled by the ratio, for example 56px × 0.8 =
     * 44.8px of available height, and sets it in pixels.
     */
    private void updateToolBarTextSize(float ratioOfBtnUpAndOrigin) {
        int heightToolBar = mContext.getResources().getDimensionPixelSize(R.dimen.converter_toolbar_height);
        TextView view = (TextView) findViewById(R.id.converter_text_title);
        if (view == null) {
            return;
        }
        float textSize = CommonNew.measureTextSizeFitHeight(
                mContext.getResources().getString(R.string.unit_converter), heightToolBar * ratioOfBtnUpAndOrigin, view.getTextSize());
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * Runs in a fixed order. The main group height gives the content height. Tab, keypad and pager
     * sizes follow from it, then the button grid, then text and icon scaling by the reference
     * ratio. Later steps read values computed by earlier ones.
     */
    @Override
    protected void arrangeLayout() {
        int typeLayout = CommonNew.getTypeLayoutForConverter(mContext);
        boolean isMultiWindow = ((Activity) mContext).isInMultiWindowMode();
        mIsRtl = ConverterUtils.isRtl(mContext);
        // Calc keypad layout
        View bottomKeypad = findViewById(R.id.converter_keypad);
        // Returns early while the views are missing or the main group has no height yet. A later
        // layout change posts another pass.
        if (bottomKeypad == null) {
            return;
        }

        // Main group layout
        View mainGroup = findViewById(R.id.converter_layout_main_group);
        if (mainGroup == null) {
            return;
        }
        int heightOfMainGroup = mainGroup.getHeight();
        if (heightOfMainGroup <= 0) {
            return;
        }

        // ActionBar layout
        int actionBarMarginTop = 0;
        // The extra action-bar top margin applies only to phone portrait on a non-top project
        // outside multi-window; otherwise it is 0.
        if (typeLayout == CommonNew.LAYOUT_PHONE && !CommonUtils.isTopProject() && !isMultiWindow) {
            actionBarMarginTop = mContext.getResources().getDimensionPixelSize(R.dimen.converter_action_bar_margin_top_phone);
        }

        int heightToolbar = mContext.getResources().getDimensionPixelSize(R.dimen.converter_toolbar_height);
        int heightOfActionBar = actionBarMarginTop + heightToolbar;
        CommonNew.updateParamView(findViewById(R.id.action_bar_layout),
                -1, -1, -1, actionBarMarginTop, -1, -1);

        // Converter content layout
        int heightOfConvertContentLayout = heightOfMainGroup - heightOfActionBar;
        // Width of Tablet Landscape will be 75% screen width
        int widthOfConvertContentLayout;
        int widthMainGroupLayout = mContext.getResources().getDisplayMetrics().widthPixels;
        if (typeLayout == CommonNew.LAYOUT_TABLET_LAND) {
            // Tablet landscape uses 75% of the display width, multiplied before dividing. For
            // example, 2560 × 75 / 100 = 1920.
            widthOfConvertContentLayout = widthMainGroupLayout * 75 / 100;
        } else {
            widthOfConvertContentLayout = widthMainGroupLayout;
        }

        // Tab layout
        int heightTabLayout = ConverterUtils.getTabLayoutHeight(mContext, typeLayout, heightOfConvertContentLayout, isMultiWindow);
        View tabLayout = findViewById(R.id.converter_tab_layout);
        CommonNew.updateParamView(tabLayout, heightTabLayout,
                -1, -1, -1, -1, -1);
        // Runs after mIsRtl is refreshed above, since the tab padding sides depend on it.
        setTitleTabTextSize(heightTabLayout);

        // Calc keypad layout
        int heightKeypad = ConverterUtils.getKeypadHeight(mContext, typeLayout, heightOfConvertContentLayout, isMultiWindow);
        int widthKeypad = ConverterUtils.getKeypadWidth(mContext, typeLayout, widthOfConvertContentLayout, isMultiWindow);

        int marginLeftKeypad = ConverterUtils.getMarginLeftKeypad(mContext, typeLayout, widthOfConvertContentLayout);
        int marginRightKeypad = ConverterUtils.getMarginRightKeypad(mContext, typeLayout, widthOfConvertContentLayout);
        int marginBottomKeypad = ConverterUtils.getMarginBottomKeypad(mContext, typeLayout, isMultiWindow);

        int heightViewPage = 0;

        int marginBottomViewPage = ConverterUtils.getMarginBottomViewPager(mContext, typeLayout, heightOfConvertContentLayout, isMultiWindow);
        int marginLeftViewPage = ConverterUtils.getMarginLeftViewPager(mContext, typeLayout, widthOfConvertContentLayout);
        int marginRightViewPage = ConverterUtils.getMarginRightViewPager(mContext, typeLayout, widthOfConvertContentLayout);

        // The pager height depends on the tab and keypad heights, so it is computed after both.
        heightViewPage = ConverterUtils.getViewPagerHeight(mContext, typeLayout, heightOfConvertContentLayout, heightTabLayout, heightKeypad, bottomKeypad, marginBottomViewPage, isMultiWindow);

        int widthViewPage = ConverterUtils.getViewPagerWidth(mContext, typeLayout, widthOfConvertContentLayout, isMultiWindow);

        // In RTL the left and right margins are passed in swapped positions to the same
        // updateParamView calls.
        if (mIsRtl) {
            CommonNew.updateParamView(bottomKeypad, heightKeypad - marginBottomKeypad, widthKeypad, marginRightKeypad, -1,
                    marginLeftKeypad, marginBottomKeypad);
            View viewPage = findViewById(R.id.converter_view_pager_content);
            CommonNew.updateParamView(viewPage, heightViewPage,
                    widthViewPage, marginRightViewPage, -1, marginLeftViewPage, marginBottomViewPage);
        } else {
            CommonNew.updateParamView(bottomKeypad, heightKeypad - marginBottomKeypad, widthKeypad, marginLeftKeypad, -1,
                    marginRightKeypad, marginBottomKeypad);
            View viewPage = findViewById(R.id.converter_view_pager_content);
            CommonNew.updateParamView(viewPage, heightViewPage,
                    widthViewPage, marginLeftViewPage, -1, marginRightViewPage, marginBottomViewPage);
        }

        updateDividerLayout(typeLayout, heightOfConvertContentLayout);

        // The button grid is fitted to the keypad height minus its bottom margin, the same height
        // given to the keypad view above.
        int[] arraySizeBtn = getKeypadButtonSize(mContext, typeLayout, widthKeypad, heightKeypad - marginBottomKeypad, isMultiWindow);
        int widthBtn = arraySizeBtn[0];
        int heightBtn = arraySizeBtn[1];
        int topOfBtnArea = arraySizeBtn[2];
        int bottomOfBtnArea = arraySizeBtn[3];
        int horizontalBtnMargin = arraySizeBtn[4];
        int verticalBtnMargin = arraySizeBtn[5];
        int left_keypad_margin = arraySizeBtn[6];
        int right_keypad_margin = arraySizeBtn[7];
        int leftColumnMargin = 0;
        int rightColumnMargin = 0;

        // In RTL the two side margins trade places, so the column setupKeypad treats as left gets
        // the right keypad margin.
        if (!ConverterUtils.isRtl(mContext)) {
            leftColumnMargin = left_keypad_margin;
            rightColumnMargin = right_keypad_margin;
        } else {
            rightColumnMargin = left_keypad_margin;
            leftColumnMargin = right_keypad_margin;
        }
        setupKeypad(widthBtn, heightBtn, topOfBtnArea, bottomOfBtnArea, horizontalBtnMargin,
                verticalBtnMargin, leftColumnMargin, rightColumnMargin);
        ((ConverterKeyboardLayout) bottomKeypad).update(horizontalBtnMargin, verticalBtnMargin, typeLayout);

        int heightOfOrigin;
        heightOfOrigin = getOriginBtnHeight(typeLayout, isMultiWindow);

        // The actual button height is compared with the full-display reference. The resulting
        // ratio drives the toolbar text, button text and icon sizes below.
        float ratioBtnUpAndOrigin = CommonNew.getRatio(mContext, isMultiWindow, heightBtn, heightOfOrigin);
        updateToolBarTextSize(ratioBtnUpAndOrigin);
        arrangeTextSize(typeLayout, ratioBtnUpAndOrigin, isMultiWindow, heightBtn, widthBtn);
        updateSizeImage(ratioBtnUpAndOrigin, widthBtn, heightBtn, typeLayout, isMultiWindow);
    }

    @Override
    protected View getLayoutControl() {
        // Returns the keypad view, or null when the context is gone or the view is absent.
        return findViewById(R.id.converter_keypad);
    }

    @Override
    protected void initControl() {
        // Called from the constructor. The global listener is added only while mIsRunPreDraw is
        // false. The listener is removed from any earlier main group before the view is looked up
        // again, so repeated calls leave one registration. The activity content must already
        // contain the main group view.
        if (mContext != null) {
            if (!mIsRunPreDraw) {
                addGlobalListener();
            }
            if (mLayoutMainGroup != null) {
                mLayoutMainGroup.setOnLayoutChangedListener(null);
            }
            mLayoutMainGroup = ((Activity) mContext).
                    findViewById(R.id.converter_layout_main_group);
            mLayoutMainGroup.setOnLayoutChangedListener(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Any pass already posted for the old configuration is cancelled before the base class
        // handles the new one.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the listener and dropping the reference stops further layout callbacks from
        // reaching this controller.
        if (mLayoutMainGroup != null) {
            mLayoutMainGroup.setOnLayoutChangedListener(null);
            mLayoutMainGroup = null;
        }
    }

    /**
     * Each layout change posts a pass instead of running it inline, so arrangeLayout runs after
     * the current layout traversal. Several changes can queue several passes.
     */
    @Override public void onLayoutChanged() {
        if (mContext == null) {
            return;
        }
        if (mHandler != null) {
            mHandler.post(mRunnable);
        }
    }

    /**
     * Left empty; this controller does no work in the pre-draw step.
     */
    @Override
    protected void prepareDrawLayout() {
    }
}
