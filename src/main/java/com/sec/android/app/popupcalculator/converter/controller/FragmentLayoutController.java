/*
 * Sizes and pads the rows of one converter page from the live height and width of the activity's
 * converter area, and redoes this whenever the page's main layout reports a change. The
 * constructor records the page's unit index and root view, then calls initControl, which on API
 * levels above Q registers the controller as that layout's change listener; each change posts
 * arrangeLayout to the main looper. arrangeLayout takes tab, keypad and view pager sizes from
 * ConverterUtils. It then either hands the tip page to updateTipLayout or sets spinner, row, edit
 * text and unit label sizes for the regular or exchange-rate id lists. Percent values travel as
 * integer resource ids and are turned into pixels against a base length only where they are used.
 */
package com.sec.android.app.popupcalculator.converter.controller;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.sec.android.app.popupcalculator.R;
import com.sec.android.app.popupcalculator.calc.view.CalculatorLinearLayout;
import com.sec.android.app.popupcalculator.common.controller.BaseLayoutController;
import com.sec.android.app.popupcalculator.common.utils.CommonNew;
import com.sec.android.app.popupcalculator.common.utils.CommonUtils;
import com.sec.android.app.popupcalculator.converter.model.UnitManager;
import com.sec.android.app.popupcalculator.converter.utils.ConverterUtils;

public class FragmentLayoutController extends BaseLayoutController implements CalculatorLinearLayout.OnLayoutChangedListener {
    /**
     * Unit index of the page this controller lays out. It is compared with
     * UnitManager.UNIT_EXCHANGE_RATE and UnitManager.UNIT_TIP to pick the exchange-rate id lists
     * or the separate tip layout path.
     */
    private int mFragmentUnitIndex;
    /**
     * Root of this page's view tree. Every private lookup goes through it, so once onDestroy
     * clears it those lookups return null and the per-view helpers have nothing to change.
     */
    private View mRootView;
    /**
     * Bound to the main looper, so posted layout passes run on the UI thread whichever thread
     * built the controller. onDestroy empties its queue.
     */
    private Handler mFragmentLayoutHandler;
    /**
     * Layout whose change callbacks trigger a re-layout. It is kept so that a later initControl
     * can unregister this listener from it before binding a fresh lookup.
     */
    private CalculatorLinearLayout mConverterMainLinearLayout;

    public FragmentLayoutController(Context context, int unitIndex, View rootView) {
        super(context);
        mFragmentUnitIndex = unitIndex;
        mRootView = rootView;
        mFragmentLayoutHandler = new Handler(Looper.getMainLooper());
        // Runs last, so the unit index, root view and handler are already set when views are
        // looked up and listeners are attached.
        initControl();
    }

    /**
     * Lookups are scoped to this page's subtree, so views with the same id in other pages are not
     * picked up. Returns null when the root view is absent or has been released.
     */
    private View findViewById(int id) {
        if (mRootView != null) {
            return mRootView.findViewById(id);
        }
        return null;
    }

    @Override
    protected void initControl() {
        // Without a context no resource or view can be resolved, so even the base setup is
        // skipped.
        if (mContext == null) {
            return;
        }

        super.initControl();
        // Listener wiring happens only on API levels above Q; on older levels only the base setup
        // runs.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            // The global listener is added only while the inherited mIsRunPreDraw flag is still
            // false.
            if (!mIsRunPreDraw) {
                addGlobalListener();
            }

            if (mRootView != null) {
                // The earlier layout is unhooked first, so a repeated initControl does not leave
                // this controller attached to a stale view as well as the new one.
                if (mConverterMainLinearLayout != null) {
                    mConverterMainLinearLayout.setOnLayoutChangedListener(null);
                }

                mConverterMainLinearLayout = (CalculatorLinearLayout) findViewById(R.id.converter_page_main_layout);
                if (mConverterMainLinearLayout != null) {
                    mConverterMainLinearLayout.setOnLayoutChangedListener(this);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Guards the base handler the same way initControl is guarded when no context is present.
        if (mContext == null) {
            return;
        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        // Base teardown runs first, while the view references are still set; they are released
        // afterwards.
        super.onDestroy();
        if (mConverterMainLinearLayout != null) {
            mConverterMainLinearLayout = null;
        }

        if (mRootView != null) {
            mRootView = null;
        }

        // removeCallbacksAndMessages(null) drops every pending message and runnable, including
        // arrangeLayout passes that onLayoutChanged posted but that have not run yet.
        if (mFragmentLayoutHandler != null) {
            mFragmentLayoutHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onLayoutChanged() {
        // Posting defers arrangeLayout to a later main-thread message, so layout params are not
        // changed inside the layout callback itself. Each change posts its own pass, so several
        // quick changes run several passes.
        if (mFragmentLayoutHandler != null) {
            mFragmentLayoutHandler.post(new Runnable() {
                public void run() {
                    arrangeLayout();
                }
            });
        }
    }

    @Override
    protected View getLayoutControl() {
        // The base class receives the page root as the view it controls.
        return mRootView;
    }

    /**
     * No per-draw preparation is needed; all sizing is done in arrangeLayout.
     */
    @Override
    protected void prepareDrawLayout() {

    }

    /**
     * Derives every size from the measured converter group, so a pass that runs before that group
     * is laid out sees width and height 0 and scales everything to 0. Constants below
     * CommonNew.LAYOUT_TABLET are treated as phone layouts throughout. The tip page leaves early
     * through updateTipLayout; the other pages get spinner, row and text sizes for either the
     * regular or the exchange-rate id lists.
     */
    @Override
    protected void arrangeLayout() {
        int heightLayoutEditText;
        float sizeEditText, sizeTextViewEdit;
        int heightTabTextUnit;

        // Also prevents the Activity cast below from running on a null context.
        if (mContext == null) {
            return;
        }

        int typeLayout = CommonNew.getTypeLayoutForConverter(mContext);
        // mContext is cast to Activity here and again below, so the controller has to be created
        // with an Activity context.
        boolean isMultiWindow = ((Activity) mContext).isInMultiWindowMode();
        boolean isExchangeRateFragment = mFragmentUnitIndex == UnitManager.UNIT_EXCHANGE_RATE;
        // The array holds resource ids in a fixed order: spinner height, spinner vertical padding,
        // edit row height, edit row top padding, edit row bottom padding. They become pixels only
        // when passed to convertPercentToPixels with a base length.
        int[] arrConvertItem = getPercentConverterItem(typeLayout, isExchangeRateFragment, isMultiWindow);
        int paramSpinner = arrConvertItem[0];
        int paramPaddingVerticalSpinner = arrConvertItem[1];
        int paramEditText = arrConvertItem[2];
        int paramPaddingTopEdittext = arrConvertItem[3];
        int paramPaddingBotEdittext = arrConvertItem[4];

        // The reference size comes from the activity-level group, not from this page's root, so
        // every page scales against the same area. Without that view there is nothing to measure,
        // and no view on the page is touched.
        View converterMainLayout = ((Activity) mContext).findViewById(R.id.converter_main_group);
        if (converterMainLayout == null) {
            return;
        }

        View viewKeypad = ((Activity) mContext).findViewById(R.id.converter_keypad);

        int heightFragmentPage = converterMainLayout.getHeight();
        int widthFragmentPage = converterMainLayout.getWidth();
        // Tab, keypad and pager margin are each derived from the full group height, and the pager
        // height is then worked out from all of them together with the keypad view.
        int heightTab = ConverterUtils.getTabLayoutHeight(mContext, typeLayout, heightFragmentPage, isMultiWindow);
        int heightKeypad = ConverterUtils.getKeypadHeight(mContext, typeLayout, heightFragmentPage, isMultiWindow);
        int marginBottomViewPager = ConverterUtils.getMarginBottomViewPager(mContext, typeLayout, heightFragmentPage, isMultiWindow);
        int heightViewPager = ConverterUtils.getViewPagerHeight(mContext, typeLayout, heightFragmentPage, heightTab, heightKeypad, viewKeypad, marginBottomViewPager, isMultiWindow);
        int widthViewPager = ConverterUtils.getViewPagerWidth(mContext, typeLayout, widthFragmentPage, isMultiWindow);
        // Despite its name, this value is applied as both the left and the right padding of rows
        // and spinners.
        int paddingRight = getLayoutItemHorizontalPadding(mContext, typeLayout, widthViewPager);

            // Flex-mode orientation and divider switching apply only in phone landscape.
            if (typeLayout == CommonNew.LAYOUT_PHONE_LAND) {
                updateFlexModeLayout(widthViewPager, heightViewPager, isExchangeRateFragment);
            }

            // The tip page has its own row set; it returns here, so the spinner and edit text
            // sizing below never runs for it.
            if (mFragmentUnitIndex == UnitManager.UNIT_TIP) {
                updateTipLayout(mContext, typeLayout, heightViewPager, paddingRight, isMultiWindow);
                return;
            }

            int maxHeightSpinner = mContext.getResources().getDimensionPixelSize(R.dimen.converter_page_height_spinner_tablet_max_percent);
            int paddingVerticalSpinner = CommonNew.convertPercentToPixels(mContext, paramPaddingVerticalSpinner, heightViewPager);
            // Spinner height is paramSpinner percent of the pager height.
            int heightSpinner = getSpinnerHeight(mContext, typeLayout, heightViewPager, paddingVerticalSpinner, maxHeightSpinner, paramSpinner, isMultiWindow);

            heightLayoutEditText = getHeightLayoutEditText(mContext, typeLayout, heightViewPager, heightSpinner, paramEditText, isExchangeRateFragment, isMultiWindow);
            int paddingTopEdittext = CommonNew.convertPercentToPixels(mContext, paramPaddingTopEdittext, heightViewPager);
            int paddingBotEdittext = CommonNew.convertPercentToPixels(mContext, paramPaddingBotEdittext, heightViewPager);

            // Unit label top padding is based on the edit row height, not the pager height, so it
            // scales with each row.
            int paddingTopTextView = getPaddingTopTextUnit(mContext, typeLayout, heightLayoutEditText);

            // In multi-window, top and spinner paddings are removed. On phones the bottom padding
            // becomes a fixed dimension; tablets keep their percent-based bottom padding.
            if (isMultiWindow) {
                paddingTopEdittext = 0;
                paddingVerticalSpinner = 0;
                paddingBotEdittext = typeLayout < CommonNew.LAYOUT_TABLET ? mContext.getResources().getDimensionPixelSize(R.dimen.converter_page_percent_height_padding_bottom_edit_text_multiwindow_phone) : paddingBotEdittext;
            }

            // Tablet layouts use no top padding for the edit text rows
            int paddingTopEdittextActual = 0;
            if (typeLayout < CommonNew.LAYOUT_TABLET) {
                // Portrait phones on a top project use their own text size limits; every other
                // phone layout uses the phone limits.
                if (typeLayout == CommonNew.LAYOUT_PHONE && CommonUtils.isTopProject()) {
                    sizeEditText = mContext.getResources().getDimensionPixelSize(R.dimen.converter_page_item_edit_text_size_top_model_port);
                    sizeTextViewEdit = mContext.getResources().getDimensionPixelSize(R.dimen.converter_page_item_text_unit_text_size_top_model_port);
                }else {
                    sizeEditText = mContext.getResources().getDimensionPixelSize(R.dimen.converter_page_item_edit_text_size_phone);
                    sizeTextViewEdit = mContext.getResources().getDimensionPixelSize(R.dimen.converter_page_item_text_unit_text_size_phone);
                }
                // Only phone layouts carry the computed top padding into the rows.
                paddingTopEdittextActual = paddingTopEdittext;
            }else {
                sizeEditText = mContext.getResources().getDimensionPixelSize(R.dimen.converter_page_item_edit_text_size_tablet);
                sizeTextViewEdit = mContext.getResources().getDimensionPixelSize(R.dimen.converter_page_item_text_unit_text_size_tablet);
            }

            // Inner heights are the row height minus its paddings. For example, row 200, top 20,
            // bottom 10 gives an edit text of 170; with a unit label top padding of 30 the label
            // gets 160.
            int heightEditText = heightLayoutEditText - paddingTopEdittextActual - paddingBotEdittext;
            heightTabTextUnit = heightLayoutEditText - paddingTopTextView - paddingBotEdittext;

            // Both branches make the same four calls and differ only in which id lists they pass,
            // regular or exchange-rate.
            if (!isExchangeRateFragment) {
                updateSpinnerParam(
                        ConverterUtils.sListSpinnerId,
                        heightSpinner,
                        paddingVerticalSpinner,
                        paddingRight);
                updateLayoutParam(
                        ConverterUtils.sListLayoutId,
                        heightLayoutEditText,
                        paddingTopEdittextActual,
                        paddingBotEdittext,
                        paddingRight);

                updateEditAndTextViewParams(
                        ConverterUtils.sListEditTextId,
                        heightEditText,
                        sizeEditText);
                updateEditAndTextViewParams(
                        ConverterUtils.sListTextViewId,
                        heightTabTextUnit,
                        sizeTextViewEdit);
            }else {
                updateSpinnerParam(
                        ConverterUtils.sListExSpinnerId,
                        heightSpinner,
                        paddingVerticalSpinner,
                        paddingRight);
                updateLayoutParam(
                        ConverterUtils.sListExLayoutId,
                        heightLayoutEditText,
                        paddingTopEdittextActual,
                        paddingBotEdittext,
                        paddingRight);
                updateEditAndTextViewParams(
                        ConverterUtils.sListExEditTextId,
                        heightEditText,
                        sizeEditText);
                updateEditAndTextViewParams(
                        ConverterUtils.sListExTextViewId,
                        heightTabTextUnit,
                        sizeTextViewEdit);
            }
    }

    /**
     * Returns the height of one edit row, which is a slice of the pager minus the spinner that
     * sits above it. For example, a portrait tablet with pager 900 and spinner 100 gives 900 / 3 -
     * 100 = 200; on the exchange page with a progress area of 60 it gives (900 - 60) / 3 - 100 =
     * 180, using integer division.
     */
    private int getHeightLayoutEditText(Context context, int typeLayout, int heightViewPager, int heightSpinner,
                                        int paramEditText, boolean isExchangeRateFragment, boolean isMultiWindow) {
        int heightEditText;

        if (typeLayout < CommonNew.LAYOUT_TABLET) {
            // Top-project landscape splits a percent of the pager between two items and removes
            // the spinner from each half; every other phone layout uses paramEditText percent
            // directly.
            if (typeLayout == CommonNew.LAYOUT_PHONE_LAND && ConverterUtils.isTopInLandscapeMode(context)) {
                heightEditText = CommonNew.convertPercentToPixels(context, R.integer.converter_page_item_area_percent_height_top_land, heightViewPager)/2 - heightSpinner;
            }else {
                heightEditText = CommonNew.convertPercentToPixels(context, paramEditText, heightViewPager);
            }
        }else if (typeLayout == CommonNew.LAYOUT_TABLET){
            // The exchange page first reserves the progress area and then splits the rest into
            // thirds.
            heightEditText = !isExchangeRateFragment
                    ? heightViewPager / 3
                    : (heightViewPager - context.getResources().getDimensionPixelSize(R.dimen.converter_exchange_area_progress_size))/3;
            heightEditText -= heightSpinner;
        }else {
            // Layouts past LAYOUT_TABLET start at 0 here; LAYOUT_TABLET_LAND is then replaced by
            // the expression below.
            heightEditText = 0;
        }

        // Tablet landscape: the regular page takes half of a percent of the pager, and the
        // exchange page uses the same progress-adjusted thirds as portrait tablets; the spinner is
        // subtracted in both cases.
        heightEditText = typeLayout == CommonNew.LAYOUT_TABLET_LAND
                ? !isExchangeRateFragment
                ? CommonNew.convertPercentToPixels(context, R.integer.converter_page_item_area_percent_height_tablet_land, heightViewPager)/2 - heightSpinner
                : (heightViewPager - context.getResources().getDimensionPixelSize(R.dimen.converter_exchange_area_progress_size))/3 - heightSpinner : heightEditText;
        return heightEditText;
    }

    /**
     * Applies the same size and padding to every id in the list. Each view found must be a
     * Spinner, because updateSpinner casts it.
     */
    private void updateSpinnerParam(int[] spinnerIds, int heightSpinner, int paddingVerticalSpinner, int paddingRight) {
        for (int id : spinnerIds) {
            View view = findViewById(id);
            updateSpinner(view, heightSpinner, paddingVerticalSpinner, paddingRight);
        }
    }

    /**
     * Sets the height through CommonNew, pads the left and right with the same value, and puts
     * equal top and bottom padding around the content.
     */
    private void updateSpinner(View view, int heightSpinner, int paddingVerticalSpinner, int paddingRight) {
        CommonNew.updateParamView(view, heightSpinner,
                -1,
                -1,
                0,
                -1,
                0);
        if (view != null) {
            view.setPadding(paddingRight, paddingVerticalSpinner, paddingRight, paddingVerticalSpinner);
        }

        // After resizing, the selected item's text is updated through ConverterUtils. A null view
        // passes the cast and is ignored there.
        updateItemSelectedSpinner((Spinner) view);
    }

    /**
     * Gives each row container the shared row height and paddings.
     */
    private void updateLayoutParam(int[] layoutIds, int heightLayoutEditText, int paddingTopEdittextActual,
                                   int paddingBotEdittext, int paddingRight) {
        for (int id : layoutIds) {
            View view = findViewById(id);
            updateLayoutText(view, heightLayoutEditText, paddingTopEdittextActual,
                    paddingBotEdittext, paddingRight);
        }
    }

    /**
     * The same horizontal value is used on both sides; top and bottom come from the caller, and on
     * tablets the top is 0.
     */
    private void updateLayoutText(View view, int heightLayoutEditText, int paddingTop, int paddingBot, int paddingRight) {
        CommonNew.updateParamView(view, heightLayoutEditText,
                -1,
                -1,
                0,
                -1,
                0);

        if (view != null) {
            view.setPadding(paddingRight, paddingTop, paddingRight, paddingBot);
        }
    }

    /**
     * Each id must resolve to a TextView, or be missing, because of the cast.
     */
    private void updateEditAndTextViewParams(int[] ids, int heightText, float sizeText) {
        for (int id : ids) {
            TextView textView = (TextView) findViewById(id);
            updateParamText(textView, heightText, sizeText);
        }
    }

    /**
     * The target text size is 73% of the view's height, capped at sizeLimit. For example, height
     * 100 gives 73; with a limit of 60 the text becomes 60, and with a limit of 80 a measured size
     * that fits 73 is used instead.
     */
    private void updateParamText(TextView view, int height, float sizeLimit) {
        if (view != null) {
            CommonNew.updateParamView(view,
                    height,
                    -1,
                    -1,
                    0,
                    -1,
                    0);
            float sizeText = height * 0.73F;
            // The sample string mixes a digit, a comma, a capital and a descender letter, so the
            // measured size fits the tallest and lowest glyphs.
            float textSize = sizeText > sizeLimit ? sizeLimit : CommonNew.measureTextSizeFitHeightForView(view, "1,Eg", sizeText, sizeText, 0.73F, true);
            // Sizes here are already in pixels, so the unit is set to px to prevent a second
            // scaling.
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    /**
     * In phone landscape, switches the page between two layouts: side by side in flex mode with a
     * vertical divider, and stacked otherwise with a horizontal divider. Both items are then
     * resized to the pager height and to the item width chosen for that layout.
     */
    private void updateFlexModeLayout(int width, int height, boolean isExchangeRateFragment) {
        LinearLayout converterLayout = (LinearLayout) findViewById(R.id.converter_area);
        View converterDividerHorizontal = findViewById(R.id.converter_divider_horizontal);
        View converterDividerVertical = findViewById(R.id.converter_divider_vertical);
        LinearLayout llTop = (LinearLayout) findViewById(R.id.converter_page_item_1);
        LinearLayout llBottom = (LinearLayout) findViewById(R.id.converter_page_item_2);
        LinearLayout llTopExchange = (LinearLayout) findViewById(R.id.exchange_rate_item);
        LinearLayout converterListArea = (LinearLayout) findViewById(R.id.converter_list_area);
        // The exchange page swaps in its own item and divider ids. The container lookups stay the
        // same, and only the one that matches the page kind is reoriented.
        if (isExchangeRateFragment) {
            llTop = (LinearLayout) findViewById(R.id.converter_page_item_1_exchange_rate);
            llBottom = (LinearLayout) findViewById(R.id.converter_page_item_2_exchange_rate);
            converterDividerHorizontal = findViewById(R.id.ex_converter_divider_horizontal);
            converterDividerVertical = findViewById(R.id.ex_converter_divider_vertical);
        }

        int widthItem;
        if (ConverterUtils.isInFlexMode(mContext)) {
            // The dividers are switched only when both are found, so neither one is changed alone.
            if (converterDividerHorizontal != null && converterDividerVertical != null) {
                converterDividerHorizontal.setVisibility(View.GONE);
                converterDividerVertical.setVisibility(View.VISIBLE);
            }

            if (isExchangeRateFragment && llTopExchange != null) {
                llTopExchange.setOrientation(LinearLayout.HORIZONTAL);
            }else if (!isExchangeRateFragment && converterLayout != null){
                converterLayout.setOrientation(LinearLayout.HORIZONTAL);
            }

            if (converterListArea != null) {
                converterListArea.setVisibility(View.GONE);
            }
            // Two items sit side by side at half width each, for example 1000 gives 500; integer
            // division means 1001 also gives 500.
            widthItem = width / 2;
        }else {
            if (converterDividerHorizontal != null && converterDividerVertical != null) {
                converterDividerHorizontal.setVisibility(View.VISIBLE);
                converterDividerVertical.setVisibility(View.GONE);
            }

            if (isExchangeRateFragment && llTopExchange != null) {
                llTopExchange.setOrientation(LinearLayout.VERTICAL);
            }else if (!isExchangeRateFragment && converterLayout != null) {
                converterLayout.setOrientation(LinearLayout.VERTICAL);
            }

            // The list area is shown only on a top project outside multi-window and off the fold
            // sub screen. Otherwise this branch leaves its current visibility unchanged.
            if (converterListArea != null) {
                if (CommonUtils.isTopProject() && !CommonUtils.isInMultiWindow(mContext) && !CommonUtils.isFold2SubScreen(mContext)){
                    converterListArea.setVisibility(View.VISIBLE);
                }
            }
            widthItem = width;
        }

        // Both items take the full pager height; only the width differs between the two layouts.
        CommonNew.updateParamView(llTop, height, widthItem);
        CommonNew.updateParamView(llBottom, height, widthItem);
        // The horizontal divider's margin is updated even in flex mode, where it has just been
        // hidden.
        updateDivider(converterDividerHorizontal, width);
    }

    /**
     * Puts a percent-of-page-width margin on the divider's end side: the right in left-to-right
     * layouts, the left in right-to-left ones. The other side is set to 0, so a change of
     * direction leaves no old margin behind. The view's parent must give it LinearLayout params,
     * because of the cast.
     */
    private void updateDivider(View view, int widthPage) {
        if (view == null) {
            return;
        }

        int paramHorizontalDivider = CommonNew.convertPercentToPixels(mContext, R.integer.converter_page_percent_margin_right_horizontal_divider_layout_land, widthPage);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        if (ConverterUtils.isRtl(mContext)) {
            params.leftMargin = paramHorizontalDivider;
            params.rightMargin = 0;
        }else {
            params.leftMargin = 0;
            params.rightMargin = paramHorizontalDivider;
        }
        view.setLayoutParams(params);
    }

    /**
     * Tablets get 0. Phone landscape outside top/flex mode uses a percent of the pager width, for
     * example 5% of 1000 gives 50. Other phone layouts use the tab margin dimension.
     */
    private int getLayoutItemHorizontalPadding(Context context, int typeLayout, int widthViewPager) {
        int paddingRight = 0;
        if (typeLayout < CommonNew.LAYOUT_TABLET) {
            if (typeLayout == CommonNew.LAYOUT_PHONE_LAND && !ConverterUtils.isTopInLandscapeOrFlexMode(mContext)) {
                paddingRight = CommonNew.convertPercentToPixels(mContext, R.integer.converter_page_percent_padding_right_edit_text_layout_land, widthViewPager);
            }else {
                paddingRight = context.getResources().getDimensionPixelSize(R.dimen.converter_tab_margin_horizontal);
            }
        }

        return paddingRight;
    }

    /**
     * Unit label top padding as a percent of the edit row height on phones, or a fixed dimension
     * on portrait tablets. Other layouts, tablet landscape included, return 0.
     */
    private int getPaddingTopTextUnit(Context context, int typeLayout, int heightLayoutEditText) {
        if (typeLayout == CommonNew.LAYOUT_PHONE) {
            return CommonNew.convertPercentToPixels(context, R.integer.converter_page_percent_height_padding_top_text_unit_phone, heightLayoutEditText);
        } else if (typeLayout == CommonNew.LAYOUT_PHONE_LAND) {
            // Top-project landscape uses its own percent except on the fold sub screen, which
            // falls back to the phone landscape percent.
            return CommonUtils.isTopProject() && !CommonUtils.isFold2SubScreen(context) ? CommonNew.convertPercentToPixels(context, R.integer.converter_page_percent_height_padding_top_text_unit_top_land, heightLayoutEditText) : CommonNew.convertPercentToPixels(context, R.integer.converter_page_percent_height_padding_top_text_unit_phone_land, heightLayoutEditText);
        } else if (typeLayout == CommonNew.LAYOUT_TABLET) {
            return context.getResources().getDimensionPixelSize(R.dimen.converter_page_text_unit_padding_top_tablet);
        }

        return 0;
    }

    /**
     * Starts from the portrait phone ids, picked per page kind, and then overrides them by layout.
     * The returned order must match the indexes arrangeLayout reads.
     */
    private int[] getPercentConverterItem(int typeLayout, boolean isExchangeRateFragment, boolean isMultiWindow) {
        int heightSpinner = isExchangeRateFragment ? R.integer.converter_page_percent_height_spinner_exchange_phone : R.integer.converter_page_percent_height_spinner_phone;
        int paddingVerticalSpinner = isExchangeRateFragment ? R.integer.converter_page_percent_height_padding_vertical_spinner_exchange_phone : R.integer.converter_page_percent_height_padding_vertical_spinner_phone;
        int heightEditText = isExchangeRateFragment ? R.integer.converter_page_percent_height_edit_text_exchange_phone : R.integer.converter_page_percent_height_edit_text_phone;
        int paddingTopEdittext = isExchangeRateFragment ? R.integer.converter_page_percent_height_padding_top_edit_text_exchange_phone : R.integer.converter_page_percent_height_padding_top_edit_text_phone;
        int paddingBotEdittext = isExchangeRateFragment ? R.integer.converter_page_percent_height_padding_bottom_edit_text_exchange_phone : R.integer.converter_page_percent_height_padding_bottom_edit_text_phone;

        // Phone landscape checks in this order: flex mode first, then top-project landscape, which
        // uses the same ids for both page kinds, then plain landscape, which applies only to
        // regular pages. An exchange page in plain landscape keeps the portrait phone ids.
        if (typeLayout == CommonNew.LAYOUT_PHONE_LAND) {
            if (ConverterUtils.isInFlexMode(mContext)) {
                heightSpinner = isExchangeRateFragment ? R.integer.converter_page_percent_height_spinner_exchange_top_model_land : R.integer.converter_page_percent_height_spinner_top_model_land;
                paddingVerticalSpinner = isExchangeRateFragment ? R.integer.converter_page_percent_height_padding_vertical_spinner_exchange_top_model_land : R.integer.converter_page_percent_height_padding_vertical_spinner_top_model_land;
                heightEditText = isExchangeRateFragment ? R.integer.converter_page_percent_height_edit_text_exchange_top_model_land : R.integer.converter_page_percent_height_edit_text_top_model_land;
                paddingTopEdittext = isExchangeRateFragment ? R.integer.converter_page_percent_height_padding_top_edit_text_exchange_top_model_land : R.integer.converter_page_percent_height_padding_top_edit_text_top_model_land;
                paddingBotEdittext = isExchangeRateFragment ? R.integer.converter_page_percent_height_padding_bottom_edit_text_exchange_top_model_land : R.integer.converter_page_percent_height_padding_bottom_edit_text_top_model_land;
            }else if (ConverterUtils.isTopInLandscapeMode(mContext)) {
                heightSpinner = R.integer.converter_page_percent_height_spinner_top_land;
                paddingVerticalSpinner = R.integer.converter_page_percent_height_padding_vertical_spinner_top_land;
                heightEditText = R.integer.converter_page_percent_height_edit_text_top_land;
                paddingBotEdittext = R.integer.converter_page_percent_height_padding_bottom_edit_text_phone_land;
                paddingTopEdittext = R.integer.converter_page_percent_height_padding_top_edit_text_phone_land;
            }else if (!isExchangeRateFragment) {
                heightSpinner = R.integer.converter_page_percent_height_spinner_phone_land;
                paddingVerticalSpinner = R.integer.converter_page_percent_height_padding_vertical_spinner_phone_land;
                heightEditText = R.integer.converter_page_percent_height_edit_text_phone_land;
                paddingBotEdittext = R.integer.converter_page_percent_height_padding_bottom_edit_text_phone_land;
                paddingTopEdittext = R.integer.converter_page_percent_height_padding_top_edit_text_phone_land;
            }
        }else if (typeLayout >= CommonNew.LAYOUT_TABLET) {
            heightSpinner = R.integer.converter_page_percent_spinner_height_tablet;
            paddingVerticalSpinner = R.integer.converter_page_percent_height_padding_vertical_spinner_tablet;
            heightEditText = R.integer.converter_page_percent_height_edit_text_tablet;
            paddingBotEdittext = R.integer.converter_page_percent_height_padding_bottom_edit_text_tablet;
        }

        return new int[]{heightSpinner, paddingVerticalSpinner, heightEditText, paddingTopEdittext, paddingBotEdittext};
    }

    /**
     * Spinner height is paramSpinner percent of the pager height; for example, 10% of 800 gives
     * 80.
     */
    private int getSpinnerHeight(Context context, int typeLayout, int heightViewPager, int paddingVerticalSpinner,
                                 int maxHeightSpinner, int paramSpinner, boolean isMultiWindow) {
        int heightSpinner = CommonNew.convertPercentToPixels(context, paramSpinner, heightViewPager);

        return heightSpinner;
    }

    /**
     * Height of the sub-total and total text. Phones check in this order: flex-mode landscape,
     * then the fold sub screen outside multi-window, then top project (with a multi-window
     * variant), then plain phone. Tablets use one value. The same order recurs in the tip height
     * helpers below.
     */
    private int getHeightSubTotal(Context context, int typeLayout, int heightViewPager, boolean isMultiWindow) {
        int paramSubTotalTv;
        if (typeLayout < CommonNew.LAYOUT_TABLET) {
            if (typeLayout == CommonNew.LAYOUT_PHONE_LAND && ConverterUtils.isInFlexMode(context)) {
                paramSubTotalTv = R.integer.converter_page_percent_height_sub_total_top_model_flex;
            }else if (CommonUtils.isFold2SubScreen(context) && !isMultiWindow) {
                paramSubTotalTv = R.integer.converter_page_percent_height_sub_total_top_model_sub_screen;
            }else {
                paramSubTotalTv = CommonUtils.isTopProject()
                        ? isMultiWindow ? R.integer.converter_page_percent_height_sub_total_top_model_multi_window : R.integer.converter_page_percent_height_sub_total_top_model
                        : R.integer.converter_page_percent_height_sub_total_phone;
            }
        }else {
            paramSubTotalTv = R.integer.converter_page_percent_height_sub_total_tablet;
        }

        return CommonNew.convertPercentToPixels(context, paramSubTotalTv, heightViewPager);
    }

    /**
     * Unlike getHeightSubTotal, the fold sub screen variant is used here even in multi-window, and
     * there is no multi-window variant.
     */
    private int getHeightSubTotalLayout(Context context, int typeLayout, int heightViewPager) {
        int paramSubTotalLayout;
        if (typeLayout < CommonNew.LAYOUT_TABLET) {
            if (typeLayout == CommonNew.LAYOUT_PHONE_LAND && ConverterUtils.isInFlexMode(context)) {
                paramSubTotalLayout = R.integer.converter_page_percent_height_sub_total_layout_top_model_flex;
            }else if (CommonUtils.isFold2SubScreen(context)) {
                paramSubTotalLayout = R.integer.converter_page_percent_height_sub_total_layout_top_model_sub_screen;
            }else {
                paramSubTotalLayout = CommonUtils.isTopProject() ? R.integer.converter_page_percent_height_sub_total_layout_top_model : R.integer.converter_page_percent_height_sub_total_layout_phone;
            }
        }else {
            paramSubTotalLayout = R.integer.converter_page_percent_height_sub_total_layout_tablet;
        }

        return CommonNew.convertPercentToPixels(context, paramSubTotalLayout, heightViewPager);
    }

    /**
     * Only flex mode, top project and plain phone are told apart here; the sub screen and
     * multi-window have no variants.
     */
    private int getHeightTipNumberGroupLayout(Context context, int typeLayout, int heightViewPager) {
        int paramTipNumberGroupLayout;
        if (typeLayout < CommonNew.LAYOUT_TABLET) {
            if (typeLayout == CommonNew.LAYOUT_PHONE_LAND && ConverterUtils.isInFlexMode(context)) {
                paramTipNumberGroupLayout = R.integer.converter_page_percent_height_tip_number_group_layout_top_model_flex;
            }else {
                paramTipNumberGroupLayout = CommonUtils.isTopProject() ? R.integer.converter_page_percent_height_tip_number_group_layout_top_model : R.integer.converter_page_percent_height_tip_number_group_layout_phone;
            }
        }else {
            paramTipNumberGroupLayout = R.integer.converter_page_percent_height_tip_number_group_layout_tablet;
        }

        return CommonNew.convertPercentToPixels(context, paramTipNumberGroupLayout, heightViewPager);
    }

    /**
     * Same branch shape as getHeightSubTotal, for the text line under the tip amount result.
     */
    private int getHeightTipAmountTextLayout(Context context, int typeLayout, int heightViewPager, boolean isMultiWindow) {
        int paramTipAmountTextLayout;
        if (typeLayout < CommonNew.LAYOUT_TABLET) {
            if (typeLayout == CommonNew.LAYOUT_PHONE_LAND && ConverterUtils.isInFlexMode(context)) {
                paramTipAmountTextLayout = R.integer.converter_page_percent_height_tip_amount_text_view_layout_top_model_flex;
            }else if (CommonUtils.isFold2SubScreen(context) && !isMultiWindow) {
                paramTipAmountTextLayout = R.integer.converter_page_percent_height_tip_amount_text_view_layout_top_model_sub_screen;
            }else {
                paramTipAmountTextLayout = CommonUtils.isTopProject()
                        ? isMultiWindow ? R.integer.converter_page_percent_height_tip_amount_text_view_layout_top_model_multi_window : R.integer.converter_page_percent_height_tip_amount_text_view_layout_top_model
                        : R.integer.converter_page_percent_height_tip_amount_text_view_layout_phone;
            }
        }else {
            paramTipAmountTextLayout = R.integer.converter_page_percent_height_tip_amount_text_view_layout_tablet;
        }

        return CommonNew.convertPercentToPixels(context, paramTipAmountTextLayout, heightViewPager);
    }

    /**
     * Same branch shape as getHeightSubTotal, for the tip amount result line.
     */
    private int getHeightTipAmountResultLayout(Context context, int typeLayout, int heightViewPager, boolean isMultiWindow) {
        int paramTipAmountResultLayout;
        if (typeLayout < CommonNew.LAYOUT_TABLET) {
            if (typeLayout == CommonNew.LAYOUT_PHONE_LAND && ConverterUtils.isInFlexMode(context)) {
                paramTipAmountResultLayout = R.integer.converter_page_percent_height_tip_amount_result_layout_top_model_flex;
            }else if (CommonUtils.isFold2SubScreen(context) && !isMultiWindow) {
                paramTipAmountResultLayout = R.integer.converter_page_percent_height_tip_amount_result_layout_top_model_sub_screen;
            }else {
                paramTipAmountResultLayout = CommonUtils.isTopProject()
                        ? isMultiWindow ? R.integer.converter_page_percent_height_tip_amount_result_layout_top_model_multi_window : R.integer.converter_page_percent_height_tip_amount_result_layout_top_model
                        : R.integer.converter_page_percent_height_tip_amount_result_layout_phone;
            }
        }else {
            paramTipAmountResultLayout = R.integer.converter_page_percent_height_tip_amount_result_layout_tablet;
        }

        return CommonNew.convertPercentToPixels(context, paramTipAmountResultLayout, heightViewPager);
    }

    /**
     * The multi-window variant is used only in top-project phone landscape, and the result is
     * capped at a maximum dimension.
     */
    private int getHeightTipNumberLayout(Context context, int typeLayout, int heightViewPager, boolean isMultiWindow) {
        int paramTipNumberLayout;
        if (typeLayout < CommonNew.LAYOUT_TABLET) {
            if (typeLayout == CommonNew.LAYOUT_PHONE_LAND && ConverterUtils.isInFlexMode(context)) {
                paramTipNumberLayout = R.integer.converter_page_percent_height_tip_number_layout_top_model_flex;
            }else if (CommonUtils.isFold2SubScreen(context) && !isMultiWindow) {
                paramTipNumberLayout = R.integer.converter_page_percent_height_tip_number_layout_top_model_sub_screen;
            }else {
                paramTipNumberLayout = CommonUtils.isTopProject()
                        ? typeLayout == CommonNew.LAYOUT_PHONE_LAND && isMultiWindow ? R.integer.converter_page_percent_height_tip_number_layout_top_model_multi_window : R.integer.converter_page_percent_height_tip_number_layout_top_model
                        : R.integer.converter_page_percent_height_tip_number_layout_phone;
            }
        }else {
            paramTipNumberLayout = R.integer.converter_page_percent_height_tip_number_layout_tablet;
        }

        int height = CommonNew.convertPercentToPixels(context, paramTipNumberLayout, heightViewPager);
        int maxHeight = context.getResources().getDimensionPixelSize(R.dimen.converter_page_item_tip_number_layout_max_height);
        // Clamp example: a percent giving 180 against a maximum of 150 yields 150; 120 stays 120.
        height = height > maxHeight
                ? maxHeight
                : height;
        return height;
    }

    /**
     * Follows the same multi-window rule as getHeightTipNumberLayout: only in top-project phone
     * landscape.
     */
    private int getHeightTipAmountGroupLayout(Context context, int typeLayout, int heightViewPager, boolean isMultiWindow) {
        int paramTipAmountGroupLayout;
        if (typeLayout < CommonNew.LAYOUT_TABLET) {
            if (typeLayout == CommonNew.LAYOUT_PHONE_LAND && ConverterUtils.isInFlexMode(context)) {
                paramTipAmountGroupLayout = R.integer.converter_page_percent_height_tip_amount_group_layout_top_model_flex;
            }else if (CommonUtils.isFold2SubScreen(context) && !isMultiWindow) {
                paramTipAmountGroupLayout = R.integer.converter_page_percent_height_tip_amount_group_layout_top_model_sub_screen;
            }else {
                paramTipAmountGroupLayout = CommonUtils.isTopProject()
                        ? typeLayout == CommonNew.LAYOUT_PHONE_LAND && isMultiWindow ? R.integer.converter_page_percent_height_tip_amount_group_layout_top_model_multi_window : R.integer.converter_page_percent_height_tip_amount_group_layout_top_model
                        : R.integer.converter_page_percent_height_tip_amount_group_layout_phone;
            }
        }else {
            paramTipAmountGroupLayout = R.integer.converter_page_percent_height_tip_amount_group_layout_tablet;
        }

        return CommonNew.convertPercentToPixels(context, paramTipAmountGroupLayout, heightViewPager);
    }

    /**
     * Multi-window is checked before layout type. A top project in multi-window uses a percent of
     * the pager; every other multi-window case uses a fixed dimension. Outside multi-window a
     * fixed dimension is chosen per layout.
     */
    private int getTipAmountMarginBottom(Context context, int typeLayout, int heightViewPager, boolean isMultiWindow) {
        int tipAmountMarginBot;
        if (isMultiWindow) {
            if (CommonUtils.isTopProject()) {
                tipAmountMarginBot = CommonNew.convertPercentToPixels(context, R.integer.converter_page_item_tip_number_layout_margin_bottom_multiwindow_top_model, heightViewPager);
            }else {
                tipAmountMarginBot = context.getResources().getDimensionPixelSize(R.dimen.converter_page_item_tip_number_layout_margin_bottom_multiwindow);
            }
        }else {
            if (typeLayout < CommonNew.LAYOUT_TABLET) {
                if (CommonUtils.isTopProject() && !CommonUtils.isFold2SubScreen(context)) {
                    tipAmountMarginBot = context.getResources().getDimensionPixelSize(R.dimen.converter_page_item_tip_amount_margin_bottom_top_model);
                }else {
                    tipAmountMarginBot = context.getResources().getDimensionPixelSize(R.dimen.converter_page_item_tip_amount_margin_bottom_phone);
                }
            }else {
                tipAmountMarginBot = context.getResources().getDimensionPixelSize(R.dimen.converter_page_item_tip_amount_margin_bottom_tablet);
            }
        }

        return tipAmountMarginBot;
    }

    /**
     * Gives the same value as getTipAmountMarginBottom in every branch except phones that are not
     * on a top project or are on the fold sub screen, which use their own dimension.
     */
    private int getTipNumberLayoutMarginBottom(Context context, int typeLayout, int heightViewPager, boolean isMultiWindow) {
        int tipNumberMarginBot;
        if (isMultiWindow) {
            if (CommonUtils.isTopProject()) {
                tipNumberMarginBot = CommonNew.convertPercentToPixels(context, R.integer.converter_page_item_tip_number_layout_margin_bottom_multiwindow_top_model, heightViewPager);
            }else {
                tipNumberMarginBot = context.getResources().getDimensionPixelSize(R.dimen.converter_page_item_tip_number_layout_margin_bottom_multiwindow);
            }
        }else {
            if (typeLayout < CommonNew.LAYOUT_TABLET) {
                if (CommonUtils.isTopProject() && !CommonUtils.isFold2SubScreen(context)) {
                    tipNumberMarginBot = context.getResources().getDimensionPixelSize(R.dimen.converter_page_item_tip_amount_margin_bottom_top_model);
                }else {
                    tipNumberMarginBot = context.getResources().getDimensionPixelSize(R.dimen.converter_page_item_tip_number_layout_margin_bottom_phone);
                }
            }else {
                tipNumberMarginBot = context.getResources().getDimensionPixelSize(R.dimen.converter_page_item_tip_amount_margin_bottom_tablet);
            }
        }

        return tipNumberMarginBot;
    }

    /**
     * No selected view exists until the spinner has a selection shown, so the update is skipped in
     * that case.
     */
    private void updateItemSelectedSpinner(Spinner spinner) {
        if (spinner == null) {
            return;
        }

        View selectedView = spinner.getSelectedView();
        if (selectedView != null) {
            TextView selectedTextView = selectedView.findViewById(R.id.converter_spinner_selected_item);
            ConverterUtils.updateSpinnerItemSelected(mContext, selectedTextView);
        }
    }

    /**
     * Lays out the tip page's rows. Its pairs of rows share the same heights and text limits:
     * sub-total and total, tip and person number, and tip amount and per-person amount. Heights
     * come from the percent helpers, and the side paddings come from paddingRight.
     */
    private void updateTipLayout(Context context, int typeLayout, int heightViewPager, int paddingRight, boolean isMultiWindow) {
        // In top-project landscape the converter area is first given its own height as a percent
        // of the pager.
        if (typeLayout == CommonNew.LAYOUT_PHONE_LAND && ConverterUtils.isTopInLandscapeMode(context)) {
            CommonNew.updateParamView(findViewById(R.id.converter_area),
                    CommonNew.convertPercentToPixels(context, R.integer.converter_page_item_percent_height_converter_area_layout_top_model_land, heightViewPager),
                    -1);
        }

        int paramSubTotalTv = getHeightSubTotal(context, typeLayout, heightViewPager, isMultiWindow);
        int paramSubTotalLayout = getHeightSubTotalLayout(context, typeLayout, heightViewPager);
        int paramTipNumberGroupLayout = getHeightTipNumberGroupLayout(context, typeLayout, heightViewPager);
        int paramTipNumberLayout = getHeightTipNumberLayout(context, typeLayout, heightViewPager, isMultiWindow);
        int paramTipAmountGroupLayout = getHeightTipAmountGroupLayout(context, typeLayout, heightViewPager, isMultiWindow);
        int paramTipAmountResultLayout = getHeightTipAmountResultLayout(context, typeLayout, heightViewPager, isMultiWindow);
        int paramTipAmountTextLayout = getHeightTipAmountTextLayout(context, typeLayout, heightViewPager, isMultiWindow);
        int tipAmountMarginBot = getTipAmountMarginBottom(context, typeLayout, heightViewPager, isMultiWindow);
        int tipNumberMarginBot = getTipNumberLayoutMarginBottom(context, typeLayout, heightViewPager, isMultiWindow);

        // These phone maximum sizes are the defaults. Tablets override three of them; the tip
        // percent maximum keeps the phone dimension on every layout.
        float sizeTextSubTotalTv = mContext.getResources().getDimensionPixelSize(R.dimen.converter_page_item_sub_total_max_text_size_phone);
        float sizeTextPercentTip = mContext.getResources().getDimensionPixelSize(R.dimen.converter_page_item_tip_number_percent_max_text_size_phone);
        float sizeTextAmountTipResult = mContext.getResources().getDimensionPixelSize(R.dimen.converter_page_item_tip_amount_result_max_text_size_phone);
        float sizeTextAmountTip = mContext.getResources().getDimensionPixelSize(R.dimen.converter_page_item_tip_amount_max_text_size_phone);

        if (typeLayout >= CommonNew.LAYOUT_TABLET){
            sizeTextSubTotalTv = mContext.getResources().getDimensionPixelSize(R.dimen.converter_page_item_sub_total_max_text_size_tablet);
            sizeTextAmountTipResult = mContext.getResources().getDimensionPixelSize(R.dimen.converter_page_item_tip_amount_result_max_text_size_tablet);
            sizeTextAmountTip = mContext.getResources().getDimensionPixelSize(R.dimen.converter_page_item_tip_amount_max_text_size_tablet);
        }

        // The sub-total row and the total row below get identical heights and side values, so the
        // two halves stay aligned.
        CommonNew.updateParamView(findViewById(R.id.converter_sub_total_layout),
                paramSubTotalLayout,
                -1,
                paddingRight,
                -1,
                paddingRight,
                -1);
        CommonNew.updateParamView(findViewById(R.id.tip_number_group_layout),
                paramTipNumberGroupLayout,
                -1,
                paddingRight,
                -1,
                paddingRight,
                -1);
        // The amount groups receive only the bottom margin value; -1 is passed in the side slots
        // where the other groups pass paddingRight.
        CommonNew.updateParamView(findViewById(R.id.tip_amount_group_layout),
                paramTipAmountGroupLayout,
                -1,
                -1,
                -1,
                -1,
                tipAmountMarginBot);
        CommonNew.updateParamView(findViewById(R.id.tip_total_layout),
                paramSubTotalLayout,
                -1,
                paddingRight,
                -1,
                paddingRight,
                -1);
        CommonNew.updateParamView(findViewById(R.id.person_number_group_layout),
                paramTipNumberGroupLayout,
                -1,
                paddingRight,
                -1,
                paddingRight,
                -1);
        CommonNew.updateParamView(findViewById(R.id.each_group_layout),
                paramTipAmountGroupLayout,
                -1,
                -1,
                -1,
                -1,
                tipAmountMarginBot);
        // The slot that receives tipNumberMarginBot differs between right-to-left and
        // left-to-right, matching how updateDivider swaps margin sides. The bottom slot gets it in
        // both cases.
        if (ConverterUtils.isRtl(mContext)){
            CommonNew.updateParamView(findViewById(R.id.tip_number_layout),
                    paramTipNumberLayout,
                    -1,
                    tipNumberMarginBot,
                    -1,
                    -1,
                    tipNumberMarginBot);
            CommonNew.updateParamView(findViewById(R.id.person_number_layout),
                    paramTipNumberLayout,
                    -1,
                    tipNumberMarginBot,
                    -1,
                    -1,
                    tipNumberMarginBot);
        }else {
            CommonNew.updateParamView(findViewById(R.id.tip_number_layout),
                    paramTipNumberLayout,
                    -1,
                    -1,
                    -1,
                    tipNumberMarginBot,
                    tipNumberMarginBot);
            CommonNew.updateParamView(findViewById(R.id.person_number_layout),
                    paramTipNumberLayout,
                    -1,
                    -1,
                    -1,
                    tipNumberMarginBot,
                    tipNumberMarginBot);
        }
        // These result and label views are sized here and again by updateParamText below, which
        // sets the same heights before choosing text sizes.
        CommonNew.updateParamView(findViewById(R.id.tip_amount_result),
                paramTipAmountResultLayout,
                -1);
        CommonNew.updateParamView(findViewById(R.id.tip_amount_tv),
                paramTipAmountTextLayout,
                -1);
        CommonNew.updateParamView(findViewById(R.id.each_result),
                paramTipAmountResultLayout,
                -1);
        CommonNew.updateParamView(findViewById(R.id.each_tv),
                paramTipAmountTextLayout,
                -1);

        // Text is fitted to each row height and capped by the per-layout maximums chosen above.
        updateParamText(
                (TextView) findViewById(R.id.sub_total_tv),
                paramSubTotalTv,
                sizeTextSubTotalTv);
        updateParamText(
                (TextView) findViewById(R.id.sub_total_edit),
                paramSubTotalTv,
                sizeTextSubTotalTv);
        updateParamText(
                (TextView) findViewById(R.id.tip_value),
                paramTipNumberLayout,
                sizeTextPercentTip);
        updateParamText(
                (TextView) findViewById(R.id.tip_percent),
                paramTipNumberLayout,
                sizeTextPercentTip);
        // The icon is squared to the tip number row height minus its vertical padding.
        updateSizeImageView(context, findViewById(R.id.ic_tip), paramTipNumberLayout);
        updateParamText(
                (TextView) findViewById(R.id.tip_amount_result),
                paramTipAmountResultLayout,
                sizeTextAmountTipResult);
        updateParamText(
                (TextView) findViewById(R.id.tip_amount_tv),
                paramTipAmountTextLayout,
                sizeTextAmountTip);
        updateParamText(
                (TextView) findViewById(R.id.total_text),
                paramSubTotalTv,
                sizeTextSubTotalTv);
        updateParamText(
                (TextView) findViewById(R.id.total_tv),
                paramSubTotalTv,
                sizeTextSubTotalTv);
        updateParamText(
                (TextView) findViewById(R.id.person_number),
                paramTipNumberLayout,
                sizeTextPercentTip);
        updateSizeImageView(context, findViewById(R.id.ic_person), paramTipNumberLayout);
        updateParamText(
                (TextView) findViewById(R.id.each_result),
                paramTipAmountResultLayout,
                sizeTextAmountTipResult);
        updateParamText(
                (TextView) findViewById(R.id.each_tv),
                paramTipAmountTextLayout,
                sizeTextAmountTip);
    }

    /**
     * Makes the icon square: the side is the row height minus twice a padding, where the padding
     * is a percent of the row height but never below a minimum. For example, row 120 with a
     * percent giving 18 and a minimum of 12 yields 120 - 36 = 84; if the percent gave 10 the
     * minimum 12 would be used, giving 96.
     */
    private void updateSizeImageView(Context context, View view, int sizeLayoutHeight) {
        if (view == null) {
            return;
        }

        int paddingTipImage = CommonNew.convertPercentToPixels(context, R.integer.converter_page_item_percent_height_img_tip_margin_vertical_phone, sizeLayoutHeight);
        int minPadding = context.getResources().getDimensionPixelSize(R.dimen.converter_page_item_img_tip_min_padding_vertical_phone);
        paddingTipImage = paddingTipImage <= minPadding ? minPadding : paddingTipImage;

        ViewGroup.LayoutParams params = view.getLayoutParams();
        int sizeImage = sizeLayoutHeight - (paddingTipImage * 2);
        params.width = sizeImage;
        params.height = sizeImage;
        view.setLayoutParams(params);
    }
}
