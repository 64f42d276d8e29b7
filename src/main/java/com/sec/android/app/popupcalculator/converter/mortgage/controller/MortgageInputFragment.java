/*
 * Mortgage input screen for a commercial loan, a fund loan or both, chosen by the section number
 * given to newInstance. It collects the loan amounts, the loan period, the repayment method, and
 * each loan's base rate times its multiplier. Values live in string fields. onCreateView fills
 * them from the last saved state or from rate preferences, setViews and onResume write them into
 * the views, RateTextWatcher keeps them in step with typing, and onStop saves them back. An
 * ordered list of edit texts drives focus moves, the arrow buttons and the saved focus index. The
 * calculate action passes amounts, effective rates and months to MortgageComputer and opens
 * MortgageResultActivity with its result.
 */
package com.sec.android.app.popupcalculator.converter.mortgage.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sec.android.app.popupcalculator.R;
import com.sec.android.app.popupcalculator.common.logic.CalculateTool;
import com.sec.android.app.popupcalculator.common.logic.CalculatorLogic;
import com.sec.android.app.popupcalculator.common.logic.TextCore;
import com.sec.android.app.popupcalculator.common.utils.AnalystUtils;
import com.sec.android.app.popupcalculator.common.utils.CommonNew;
import com.sec.android.app.popupcalculator.common.utils.CommonUtils;
import com.sec.android.app.popupcalculator.converter.mortgage.logic.MortgageComputer;
import com.sec.android.app.popupcalculator.converter.mortgage.svc.data.MortgageLastStateEntity;
import com.sec.android.app.popupcalculator.converter.mortgage.svc.util.MortgageLastStateUtil;
import com.sec.android.app.popupcalculator.converter.mortgage.svc.util.MortgageUtil;
import com.sec.android.app.popupcalculator.converter.mortgage.view.CustomizedConverterSpinner;
import com.sec.android.app.popupcalculator.converter.mortgage.view.MortgageLoanPeriodDialog;
import com.sec.android.app.popupcalculator.converter.utils.ConverterUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MortgageInputFragment extends BaseConverterFragment  implements View.OnClickListener {
    private static final String TAG = "MortgageInputFragment";
    /**
     * Flags passed to RateTextWatcher; each one picks which field's cached value, result text and
     * accessibility text the watcher refreshes.
     */
    private static final int COMMERCIAL_LOAN_AMOUNT = 5;
    private static final int FUND_LOAN_AMOUNT = 6;
    private static final int COMM_RATE_BASE = 1;
    private static final int COMM_RATE_MUL = 2;
    private static final int FUND_RATE_BASE = 3;
    private static final int FUND_RATE_MUL = 4;
    /**
     * Turns the period in years into the month count passed to MortgageComputer and shown in the
     * period label, e.g. 30 years gives 360.
     */
    private static final int MONTHS_PER_YEAR = 12;
    private static final String NUMBER_DEFAULT = "0";
    /**
     * Pattern used by twoDecimalDigit: always two fraction digits and grouped thousands, e.g.
     * 1234.5 is formatted as "1,234.50" with period-decimal symbols.
     */
    private static final String CURRENCY_PATTERN = "###,##0.00";
    public static final String LOAN_PERIOD = "loan_period";
    public static final String REPAYMENT_METHOD = "repayment_method";
    private LinearLayout mLoanAllLayout;
    private View mRootView;
    /**
     * The view that currently holds focus as this fragment tracks it; set and cleared only through
     * setCurrentFocusView, and it may be a layout rather than an edit text.
     */
    private View mCurrentFocus;
    private MortgageEditText mCommRateBase;
    private MortgageEditText mCommRateMul;
    private MortgageEditText mFundRateBase;
    private MortgageEditText mFundRateMul;
    private CustomizedConverterSpinner mSpnRepayment;
    private TextView mTvPeriod;
    private Button mBtnCal;
    private LinearLayout mBtnCalLayout;
    private MortgageLoanPeriodDialog mDlgPeriod;
    /**
     * Edit text to refocus in requestFocusToView; it may belong to an earlier view hierarchy, so
     * it is only used by id.
     */
    private EditText mLastMtgFocus;
    private TextView mCommRateResult;
    private TextView mFundRateResult;
    /**
     * Base rates as locale-formatted text; mCommercialRate and mFundRate come from saved state,
     * preferences or the edit texts, and are never left null once verifyRateValue has run.
     */
    private String mCommercialRate;
    private String mFundRate;
    private SharedPreferences mSharedPreferences;
    /**
     * Repayment method flag: 1 for equal installments (spinner position 0), 2 for decreasing
     * installments (position 1).
     */
    private int mFlagRepaymentMethod = FLAG_EQUAL_INSTALLMENTS;
    private static final int FLAG_EQUAL_INSTALLMENTS = 1;
    private static final int FLAG_DECREASING_INSTALLMENTS = 2;
    /**
     * Section numbers stored under MortgageUtil.SECTION_NUMBER in the fragment arguments; they
     * select which rows are shown, which saved-state key is used and which analytics event is
     * logged.
     */
    private static final int FLAG_COMMERCIAL_LOAN = 1;
    private static final int FLAG_FUND_LOAN = 2;
    private static final int FLAG_HYBRID_LOAN = 3;
    private static final String FOCUS_TAG = "focus_tag";
    /**
     * Default multiplier text built with the current decimal character, e.g. "1.0" where the
     * decimal character is a period or "1,0" where it is a comma.
     */
    private final String mDefaultNum = "1" + TextCore.decimalChar() + "0";
    private int mLoanPeriod;
    private String mCommercialLoanAmount;
    private String mFundLoanAmount;
    /**
     * Ordered list of the visible edit texts for this section. The order defines next and previous
     * moves, which arrows are enabled, and the index saved under FOCUS_TAG.
     */
    private final List<MortgageEditText> mMortgageEditTexts = new ArrayList<>();

    private RateTextWatcher mCommBaseWatch;
    private RateTextWatcher mCommMulWatch;
    private RateTextWatcher mFundBaseWatch;
    private RateTextWatcher mFundMulWatch;
    private RateTextWatcher mCommLoanAmountWatch;
    private RateTextWatcher mFundLoanAmountWatch;
    private AdapterView.OnItemSelectedListener mOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Positions 0 and 1 map to flags 1 and 2, so the event is logged only when the user
            // picks a method other than the current one, and it is logged before the flag is
            // updated.
            if (mFlagRepaymentMethod != position + 1) {
                AnalystUtils.insertSaLog("005", "1214");
            }
            // Any position other than 0 or 1 yields -1 and leaves the current method unchanged.
            int flag = calculateRepaymentMethod(position);
            if (flag != -1) {
                mFlagRepaymentMethod = flag;
            }
            setRepaymentContentDescription();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Registered only in portrait by onCreateView. It resizes the calculate button's container
     * when the root view's bottom edge moves.
     */
    private final View.OnLayoutChangeListener mOnLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Skips the first layout pass, where a bottom of 0 means there is no earlier size to
            // compare, and passes where the height did not change.
            if ((mBtnCalLayout != null) && (oldBottom != 0) && (bottom != 0) && (oldBottom != bottom)) {
                ViewGroup.LayoutParams param = mBtnCalLayout.getLayoutParams();
                int heightResId;
                int gravity;
                // A smaller bottom means the root got shorter. The container then uses the
                // keypad-shown touch height and sticks to the bottom; otherwise it returns to the
                // normal height, centred vertically.
                if (oldBottom > bottom) {
                    heightResId = R.dimen.mtg_cal_btn_touch_height_with_keypad_show;
                    gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                } else {
                    heightResId = R.dimen.mtg_cal_btn_touch_height;
                    gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
                }
                param.height = getResources().getDimensionPixelSize(heightResId);
                mBtnCalLayout.setLayoutParams(param);
                mBtnCalLayout.setGravity(gravity);
            }
        }
    };

    private LinearLayout mCommRateLayout;
    private LinearLayout mFundRateLayout;
    private TextView mCommRateTitle;
    private TextView mFundRateTitle;
    private LinearLayout mCommTotalLayout;
    private LinearLayout mFundTotalLayout;
    private TextView mCommTotalTitle;
    private TextView mFundTotalTitle;
    private LinearLayout mRepaymentLayout;
    private LinearLayout mPeriodLayout;
    private LinearLayout mLoanPeriodLayout;
    private ScrollView mScrollViewMain;


    /**
     * Defaults before saved state is loaded: a 30-year period, multipliers at mDefaultNum and
     * amounts at "0".
     */
    public MortgageInputFragment() {
        mLoanPeriod = 30;
        mCommercialRateDiscount = mDefaultNum;
        mFundRateDiscount = mDefaultNum;
        mCommercialLoanAmount = NUMBER_DEFAULT;
        mFundLoanAmount = NUMBER_DEFAULT;

        // Watchers are created once per fragment instance and attached to the current views in
        // onActivityCreated. Each flag selects the field it refreshes.
        mCommBaseWatch = new RateTextWatcher(COMM_RATE_BASE);
        mCommMulWatch = new RateTextWatcher(COMM_RATE_MUL);
        mFundBaseWatch = new RateTextWatcher(FUND_RATE_BASE);
        mFundMulWatch = new RateTextWatcher(FUND_RATE_MUL);
        mCommLoanAmountWatch = new RateTextWatcher(COMMERCIAL_LOAN_AMOUNT);
        mFundLoanAmountWatch = new RateTextWatcher(FUND_LOAN_AMOUNT);
    }
    /**
     * Refreshes one field's derived state after every edit. Only afterTextChanged does work.
     */
    private class RateTextWatcher implements TextWatcher {
        private final int flag;

        RateTextWatcher(int flag) {
            this.flag = flag;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Backspace state follows whichever edit text is focused, on every change to any
            // watched field.
            setBackspaceStatus(getFocusedEdit());
            switch (flag) {
                case COMM_RATE_BASE:
                    // The cached rate is updated before updateCommRateResultTv runs, because that
                    // method multiplies the cached fields rather than reading the edit texts. An
                    // emptied field caches "0".
                    mCommercialRate = getRateFromEditText(mCommRateBase);
                    updateCommRateResultTv();
                    setRateContentDescription(mCommRateLayout, mCommRateTitle, mCommRateBase, mCommRateMul, mCommRateResult);
                    break;
                case COMM_RATE_MUL:
                    mCommercialRateDiscount = getRateFromEditText(mCommRateMul);
                    updateCommRateResultTv();
                    setRateContentDescription(mCommRateLayout, mCommRateTitle, mCommRateBase, mCommRateMul, mCommRateResult);
                    break;
                case FUND_RATE_BASE:
                    mFundRate = getRateFromEditText(mFundRateBase);
                    updateFundRateResultTv();
                    setRateContentDescription(mFundRateLayout, mFundRateTitle, mFundRateBase, mFundRateMul, mFundRateResult);
                    break;
                case FUND_RATE_MUL:
                    mFundRateDiscount = getRateFromEditText(mFundRateMul);
                    updateFundRateResultTv();
                    setRateContentDescription(mFundRateLayout, mFundRateTitle, mFundRateBase, mFundRateMul, mFundRateResult);
                    break;
                // Amount edits only refresh accessibility text; amounts are read from the edit
                // texts when calculating or saving.
                case COMMERCIAL_LOAN_AMOUNT:
                    setAmountContentDescription(mCommTotalLayout, mCommTotalTitle, mCommTotal);
                    break;
                case FUND_LOAN_AMOUNT:
                    setAmountContentDescription(mFundTotalLayout, mFundTotalTitle, mFundTotal);
                    break;
                default:
                    break;
            }
        }
    }

    private String mCommercialRateDiscount;
    private String mFundRateDiscount;

    private MortgageEditText mCommTotal;
    private MortgageEditText mFundTotal;

    /**
     * Maps a spinner position to a repayment flag, e.g. position 1 gives 2 for decreasing
     * installments; unknown positions give -1 so callers can ignore them.
     */
    private int calculateRepaymentMethod(int position) {
        switch (position) {
            case 0:
                return FLAG_EQUAL_INSTALLMENTS;
            case 1:
                return FLAG_DECREASING_INSTALLMENTS;
            default:
        }

        return -1;
    }

    /**
     * Inverse of calculateRepaymentMethod; an unknown flag falls back to position 0, equal
     * installments.
     */
    private int calculatePositionByRepaymentMethod(int flag) {
        switch (flag) {
            case FLAG_EQUAL_INSTALLMENTS:
                return 0;
            case FLAG_DECREASING_INSTALLMENTS:
                return 1;
            default:
        }

        return 0;
    }

    private final View.OnFocusChangeListener mOnFocusChangedListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Losing focus only clears the tracked view when it was the tracked one, so a late
            // focus loss from an older field cannot wipe a newer focus.
            if (!hasFocus && mCurrentFocus == v) {
                setCurrentFocusView(null);
                return;
            }
            if (!hasFocus ||getView() == null  || v == null) {
                return;
            }
            // On gaining focus, the view is tracked, the arrows and backspace are updated, the
            // backspace key is enabled and the keypad is refreshed if the fragment is visible.
            setCurrentFocusView(v);
            requestUpdateStateView();
            ConverterUtils.setEnabledButton(getContext(), R.id.converter_keypad_btn_backspace, true);
            showKeypadWrapper();
        }
    };

    private MortgageLoanPeriodDialog.PriorityListener mPriorityListener = new MortgageLoanPeriodDialog.PriorityListener() {

        // The rate tier depends on the period, so a new period reloads both base rates from
        // preferences. It also resets both multipliers to mDefaultNum.
        @Override
        public void refreshPriorityUI(int period) {
            mLoanPeriod = period;
            updateRateFromSp();
            updateLoanRateView();
        }
    };

    /**
     * Restores the saved fields for this section before initViews and setViews run, so the views
     * are filled with restored values. Without saved data, the base rates come from preferences
     * for the default 30-year period.
     */
    private void loadLastStateData() {
        Bundle bundle = getArguments();
        int sectionNumber = bundle.getInt(MortgageUtil.SECTION_NUMBER);
        String key = getLastStateDataKey(sectionNumber);
        MortgageLastStateEntity data = MortgageLastStateUtil.getData(getContext(), key, MortgageLastStateEntity.class);
        if (data == null) {
            updateRateFromSp();
            return;
        }
        // Amounts were saved with the separators of the locale at save time; replaceSymbols
        // converts them to the current ones. Rate fields are restored as saved.
        String thousandSepChar = data.thousandSepChar;
        String decimalChar = data.decimalChar;
        mFlagRepaymentMethod = data.repaymentMethod;
        mLoanPeriod = data.period;
        if (sectionNumber == FLAG_COMMERCIAL_LOAN) {
            mCommercialLoanAmount = replaceSymbols(data.amount, thousandSepChar, decimalChar);
            mCommercialRate = data.rateBase;
            mCommercialRateDiscount = data.rateMul;
        } else if (sectionNumber == FLAG_FUND_LOAN) {
            mFundLoanAmount = replaceSymbols(data.amount, thousandSepChar, decimalChar);
            mFundRate = data.rateBase;
            mFundRateDiscount = data.rateMul;
        } else if (sectionNumber == FLAG_HYBRID_LOAN) {
            mCommercialLoanAmount = replaceSymbols(data.amountCommercial, thousandSepChar, decimalChar);
            mFundLoanAmount = replaceSymbols(data.amountFund, thousandSepChar, decimalChar);
            mCommercialRate = data.rateBaseCommercial;
            mCommercialRateDiscount = data.rateMulCommercial;
            mFundRate = data.rateBaseFund;
            mFundRateDiscount = data.rateMulFund;
        }

        // Blank or missing rate fields, such as those of the other loan kind, fall back to
        // mDefaultNum.
        verifyRateValue();
    }

    /**
     * Returns text in the current locale's symbols. It is unchanged when either saved separator is
     * missing or when both already match TextCore. Otherwise TextCore.changeSymbols is called with
     * the saved thousand and decimal characters.
     */
    private String replaceSymbols(String text, String prevThousandSeparator, String prevDecimalPoint) {
        if (TextUtils.isEmpty(prevThousandSeparator) || TextUtils.isEmpty(prevDecimalPoint)) {
            return text;
        }
        if (prevThousandSeparator.charAt(0) == TextCore.thousandSepChar()
            && prevDecimalPoint.charAt(0) == TextCore.decimalChar()) {
            return text;
        }
        return TextCore.changeSymbols(text, prevThousandSeparator.charAt(0), prevDecimalPoint.charAt(0));
    }

    /**
     * Called from onStop. It records the values shown in the edit texts, not the cached fields,
     * together with the current separators so loadLastStateData can convert amounts if the locale
     * changes. Hybrid screens save both loans under separate fields.
     */
    private void saveLastStateData() {
        Bundle bundle = getArguments();
        int sectionNumber = bundle.getInt(MortgageUtil.SECTION_NUMBER);
        String key = getLastStateDataKey(sectionNumber);

        MortgageLastStateEntity mortgageLastStateEntity = new MortgageLastStateEntity();
        mortgageLastStateEntity.repaymentMethod = mFlagRepaymentMethod;
        mortgageLastStateEntity.period = mLoanPeriod;
        mortgageLastStateEntity.thousandSepChar = String.valueOf(TextCore.thousandSepChar());
        mortgageLastStateEntity.decimalChar = String.valueOf(TextCore.decimalChar());

        if (sectionNumber == FLAG_COMMERCIAL_LOAN) {
            mortgageLastStateEntity.amount = getLoanAmountFromEditText(mCommTotal);
            mortgageLastStateEntity.rateBase = getRateFromEditText(mCommRateBase);
            mortgageLastStateEntity.rateMul = getRateFromEditText(mCommRateMul);
        } else if (sectionNumber == FLAG_FUND_LOAN) {
            mortgageLastStateEntity.amount = getLoanAmountFromEditText(mFundTotal);
            mortgageLastStateEntity.rateBase = getRateFromEditText(mFundRateBase);
            mortgageLastStateEntity.rateMul = getRateFromEditText(mFundRateMul);
        } else if (sectionNumber == FLAG_HYBRID_LOAN) {
            mortgageLastStateEntity.amountCommercial = getLoanAmountFromEditText(mCommTotal);
            mortgageLastStateEntity.amountFund = getLoanAmountFromEditText(mFundTotal);
            mortgageLastStateEntity.rateBaseCommercial = getRateFromEditText(mCommRateBase);
            mortgageLastStateEntity.rateMulCommercial = getRateFromEditText(mCommRateMul);
            mortgageLastStateEntity.rateBaseFund = getRateFromEditText(mFundRateBase);
            mortgageLastStateEntity.rateMulFund = getRateFromEditText(mFundRateMul);
        }
        MortgageLastStateUtil.saveData(getContext(), key, mortgageLastStateEntity);


    }

    /**
     * Each section has its own saved-state key, so the commercial, fund and hybrid screens keep
     * independent last values.
     */
    private String getLastStateDataKey(int sectionNumber) {
        String key = "";
        if (sectionNumber == FLAG_COMMERCIAL_LOAN) {
            key = MortgageLastStateUtil.KEY_COMMERCIAL;
        } else if (sectionNumber == FLAG_FUND_LOAN) {
            key = MortgageLastStateUtil.KEY_FUND;
        } else if (sectionNumber == FLAG_HYBRID_LOAN) {
            key = MortgageLastStateUtil.KEY_COMPOSITION;
        }
        return key;
    }

    /**
     * Empty or missing amount fields read as "0", so the calculation and saved state never receive
     * empty text.
     */
    private String getLoanAmountFromEditText(MortgageEditText mortgageEditText) {
        if (mortgageEditText == null || mortgageEditText.getText().toString().equals("")) {
            return NUMBER_DEFAULT;
        }
        return mortgageEditText.getText().toString();
    }

    /**
     * Same rule for rates: an empty or missing field reads as "0".
     */
    private String getRateFromEditText(MortgageEditText mortgageEditText) {
        if (mortgageEditText == null || TextUtils.isEmpty(mortgageEditText.getText())) {
            return NUMBER_DEFAULT;
        }
        return mortgageEditText.getText().toString();
    }

    /**
     * The section number must be 1, 2 or 3 to show a loan screen. Other values leave both loans'
     * rows visible, but with an empty focus list.
     */
    public static MortgageInputFragment newInstance(int sectionNumber) {
        MortgageInputFragment fragment = new MortgageInputFragment();
        Bundle args = new Bundle();
        args.putInt(MortgageUtil.SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Requires mRootView to be inflated. It looks up every view, creates the period dialog, and
     * hides and retitles rows for single-loan sections.
     */
    @SuppressLint("StringFormatInvalid")
    private void initViews() {
        Bundle bundle;

        mScrollViewMain = (ScrollView) mRootView.findViewById(R.id.scroll_view);
        mRepaymentLayout = (LinearLayout) mRootView.findViewById(R.id.repayment_lly);
        mSpnRepayment = (CustomizedConverterSpinner) mRootView.findViewById(R.id.repayment_spinner);
        mSpnRepayment.initMtgSpinner(getActivity());

        mDlgPeriod = new MortgageLoanPeriodDialog(getActivity(), R.style.mortgage_period_dialog);
        mDlgPeriod.setPriorityListener(mPriorityListener);

        mCommTotalLayout = (LinearLayout) mRootView.findViewById(R.id.commercial_loan_amount);
        mFundTotalLayout = (LinearLayout) mRootView.findViewById(R.id.fund_loan_amount);
        mCommTotalTitle = (TextView) mRootView.findViewById(R.id.commercial_loan_amount_tv);
        mFundTotalTitle = (TextView) mRootView.findViewById(R.id.fund_loan_amount_tv);
        mCommTotal = (MortgageEditText) mRootView.findViewById(R.id.commercial_loan_amount_et);
        mFundTotal = (MortgageEditText) mRootView.findViewById(R.id.fund_loan_amount_et);

        mPeriodLayout = (LinearLayout) mRootView.findViewById(R.id.period_lly);
        mLoanPeriodLayout = (LinearLayout) mRootView.findViewById(R.id.loan_period_lly);
        mTvPeriod = (TextView) mRootView.findViewById(R.id.loan_period_tv);

        mCommRateLayout = (LinearLayout) mRootView.findViewById(R.id.commercial_rate_layout);
        mFundRateLayout = (LinearLayout) mRootView.findViewById(R.id.fund_rate_layout);
        mCommRateTitle = (TextView) mRootView.findViewById(R.id.commercial_rate_tv);
        mFundRateTitle = (TextView) mRootView.findViewById(R.id.fund_rate_tv);
        mCommRateBase = (MortgageEditText) mRootView.findViewById(R.id.commercial_rate_et);
        mCommRateMul = (MortgageEditText) mRootView.findViewById(R.id.commercial_rate_et1);
        mCommRateResult = (TextView) mRootView.findViewById(R.id.commercial_rate_et2);
        mFundRateBase = (MortgageEditText) mRootView.findViewById(R.id.fund_rate_et);
        mFundRateMul = (MortgageEditText) mRootView.findViewById(R.id.fund_rate_et1);
        mFundRateResult = (TextView) mRootView.findViewById(R.id.fund_rate_et2);

        mLoanAllLayout = (LinearLayout) mRootView.findViewById(R.id.loan_all_lly);
        // The scroll view takes focus before its children, so it can hold focus while no field is
        // chosen.
        mScrollViewMain.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        mScrollViewMain.setFocusableInTouchMode(true);
        mScrollViewMain.setFocusable(true);

        mCommRateBase.setMode(true, false);
        mFundRateBase.setMode(true, false);
        mCommRateMul.setMode(false, true);
        mFundRateMul.setMode(false, true);

        TextView rateProviderTv = (TextView) mRootView.findViewById(R.id.rate_provided_by);
        if (isAdded()) {
            rateProviderTv.setText(R.string.mtg_rate_reference);
        }
        mBtnCal = (Button) mRootView.findViewById(R.id.calculate_btn);
        mBtnCalLayout = (LinearLayout) mRootView.findViewById(R.id.divider_button);

        // The layout that holds all loans moves down to the repayment spinner, which is the start
        // of each focus chain below.
        mLoanAllLayout.setNextFocusDownId(R.id.repayment_spinner);
        bundle = getArguments();
        int sectionNumber = bundle.getInt(MortgageUtil.SECTION_NUMBER);
        // Single-loan screens hide the other loan's rows and use the generic amount and rate
        // titles.
        if (sectionNumber == FLAG_COMMERCIAL_LOAN) {
            mFundTotalLayout.setVisibility(View.GONE);
            mFundRateLayout.setVisibility(View.GONE);
            if (isAdded()) {
                mCommTotalTitle.setText(
                        getResources().getString(R.string.mtg_loan_amount));
                mCommRateTitle.setText(
                        getResources().getString(R.string.mtg_loan_rate));
            }
            initCommMortgageEditText();
        } else if (sectionNumber == FLAG_FUND_LOAN) {
            mCommTotalLayout.setVisibility(View.GONE);
            mCommRateLayout.setVisibility(View.GONE);
            if (isAdded()) {
                mFundTotalTitle.setText(
                        getResources().getString(R.string.mtg_loan_amount));
                mFundRateTitle.setText(
                        getResources().getString(R.string.mtg_loan_rate));
            }
            initFundMortgageEditText();
        } else if (sectionNumber == FLAG_HYBRID_LOAN) {
            initAllMortgageEditText();
        }
    }

    /**
     * Commercial-only order: amount, base rate, multiplier. The down chain runs spinner, amount,
     * period, base, multiplier, calculate button, and the up chain is its reverse.
     */
    private void initCommMortgageEditText() {
        mMortgageEditTexts.clear();
        mMortgageEditTexts.add(mCommTotal);
        mMortgageEditTexts.add(mCommRateBase);
        mMortgageEditTexts.add(mCommRateMul);
        mSpnRepayment.setNextFocusDownId(R.id.commercial_loan_amount_et);
        mCommTotal.setNextFocusDownId(R.id.loan_period_tv);
        mTvPeriod.setNextFocusDownId(R.id.commercial_rate_et);
        mCommRateBase.setNextFocusDownId(R.id.commercial_rate_et1);
        mCommRateMul.setNextFocusDownId(R.id.calculate_btn);
        if (mListener != null)
        {
            mListener.setNextFocusUpId(R.id.calculate_btn);
        }
        mBtnCal.setNextFocusUpId(R.id.commercial_rate_et1);
        mCommRateMul.setNextFocusUpId(R.id.commercial_rate_et);
        mCommRateBase.setNextFocusUpId(R.id.loan_period_tv);
        mTvPeriod.setNextFocusUpId(R.id.commercial_loan_amount_et);
        mCommTotal.setNextFocusUpId(R.id.repayment_spinner);
    }

    /**
     * Fund-only version of the same order and chains, using the fund rows.
     */
    private void initFundMortgageEditText() {
        mMortgageEditTexts.clear();
        mMortgageEditTexts.add(mFundTotal);
        mMortgageEditTexts.add(mFundRateBase);
        mMortgageEditTexts.add(mFundRateMul);
        mSpnRepayment.setNextFocusDownId(R.id.fund_loan_amount_et);
        mFundTotal.setNextFocusDownId(R.id.loan_period_tv);
        mTvPeriod.setNextFocusDownId(R.id.fund_rate_et);
        mFundRateBase.setNextFocusDownId(R.id.fund_rate_et1);
        mFundRateMul.setNextFocusDownId(R.id.calculate_btn);
        if (mListener != null)
        {
            mListener.setNextFocusUpId(R.id.calculate_btn);
        }
        mBtnCal.setNextFocusUpId(R.id.fund_rate_et1);
        mFundRateMul.setNextFocusUpId(R.id.fund_rate_et);
        mFundRateBase.setNextFocusUpId(R.id.loan_period_tv);
        mTvPeriod.setNextFocusUpId(R.id.fund_loan_amount_et);
        mFundTotal.setNextFocusUpId(R.id.repayment_spinner);
    }

    /**
     * Hybrid order puts both amounts first, then the commercial pair, then the fund pair. The
     * focus chains also pass through the period label after the fund amount.
     */
    private void initAllMortgageEditText() {
        mMortgageEditTexts.clear();
        mMortgageEditTexts.add(mCommTotal);
        mMortgageEditTexts.add(mFundTotal);
        mMortgageEditTexts.add(mCommRateBase);
        mMortgageEditTexts.add(mCommRateMul);
        mMortgageEditTexts.add(mFundRateBase);
        mMortgageEditTexts.add(mFundRateMul);
        mSpnRepayment.setNextFocusDownId(R.id.commercial_loan_amount_et);
        mCommTotal.setNextFocusDownId(R.id.fund_loan_amount_et);
        mFundTotal.setNextFocusDownId(R.id.loan_period_tv);
        mTvPeriod.setNextFocusDownId(R.id.commercial_rate_et);
        mCommRateBase.setNextFocusDownId(R.id.commercial_rate_et1);
        mCommRateMul.setNextFocusDownId(R.id.fund_rate_et);
        mFundRateBase.setNextFocusDownId(R.id.fund_rate_et1);
        mFundRateMul.setNextFocusDownId(R.id.calculate_btn);
        if (mListener != null)
        {
            mListener.setNextFocusUpId(R.id.calculate_btn);
        }
        mBtnCal.setNextFocusUpId(R.id.fund_rate_et1);
        mFundRateMul.setNextFocusUpId(R.id.fund_rate_et);
        mFundRateBase.setNextFocusUpId(R.id.commercial_rate_et1);
        mCommRateMul.setNextFocusUpId(R.id.commercial_rate_et);
        mCommRateBase.setNextFocusUpId(R.id.loan_period_tv);
        mTvPeriod.setNextFocusUpId(R.id.fund_loan_amount_et);
        mFundTotal.setNextFocusUpId(R.id.commercial_loan_amount_et);
        mCommTotal.setNextFocusUpId(R.id.repayment_spinner);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        // State is loaded before the views are built and filled, so setViews writes restored
        // values instead of defaults.
        mRootView = inflater.inflate(R.layout.mortgage_input_fragment, container, false);

        loadLastStateData();
        initViews();
        setViews();
        // Edit texts start unfocusable. initController in onResume makes them focusable in touch
        // mode again, which the platform also treats as focusable.
        for (MortgageEditText mortgageEditText : mMortgageEditTexts) {
            mortgageEditText.setFocusable(false);
            mortgageEditText.setFocusableInTouchMode(false);
        }
        if (Configuration.ORIENTATION_LANDSCAPE != getResources().getConfiguration().orientation) {
            mRootView.addOnLayoutChangeListener(mOnLayoutChangeListener);
        }


        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // Restores focus to the edit text at the saved index. A missing key or an index beyond
        // this section's list is ignored.
        if (savedInstanceState != null) {
            Object tagFocus = savedInstanceState.get(FOCUS_TAG);
            if (tagFocus instanceof Integer) {
                Integer focusIndex = (Integer) tagFocus;
                if (mMortgageEditTexts.size() > focusIndex) {
                    setCurrentFocusView(mMortgageEditTexts.get(focusIndex));
                    mLastMtgFocus = (EditText) mCurrentFocus;
                }
            }
        }
        mBtnCalLayout.setOnClickListener(this);
        mLoanPeriodLayout.setOnClickListener(this);
        // Watchers are attached after setViews has already written the fields, so those initial
        // writes do not fire them.
        mCommRateBase.addTextChangedListener(mCommBaseWatch);
        mCommRateMul.addTextChangedListener(mCommMulWatch);
        mFundRateBase.addTextChangedListener(mFundBaseWatch);
        mFundRateMul.addTextChangedListener(mFundMulWatch);
        mCommTotal.addTextChangedListener(mCommLoanAmountWatch);
        mFundTotal.addTextChangedListener(mFundLoanAmountWatch);
        mSpnRepayment.setOnItemSelectedListener(mOnItemSelectedListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // State is saved first, then focus is cleared so the field does not keep it while the
        // fragment is stopped.
        saveLastStateData();

        if (mCurrentFocus != null) {
            mCurrentFocus.clearFocus();
        }
    }

    /**
     * Multipliers are always reset to mDefaultNum. The base rates are kept as they were when no
     * activity is available to read preferences.
     */
    private void updateRateFromSp() {
        String[] rates = getRateFromSP();
        if (rates != null) {
            mCommercialRate = rates[0];
            mFundRate = rates[1];
        }
        // Both multipliers are reset even when the base rates are kept.
        mCommercialRateDiscount = mFundRateDiscount = mDefaultNum;
        verifyRateValue();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The order is fixed: focus setup, then two-decimal formatting of the cached rates, then
        // writing them into the edit texts, then final focus, then layout adjustments.
        initController();
        updateRateText();
        updateCommRateEditText();
        updateFundRateEditText();
        requestFocusToView();
        resizeCalculateButton();
        resetSpinnerOffset();
    }

    /**
     * Attaches the focus listener and restores touch-mode focusability that onCreateView removed.
     */
    private void initController() {
        requestFocusToView();
        showKeypadWrapper();
        for (MortgageEditText mortgageEditText : mMortgageEditTexts) {
            mortgageEditText.setOnFocusChangeListener(mOnFocusChangedListener);
            mortgageEditText.setFocusableInTouchMode(true);
        }
        mLoanAllLayout.setFocusableInTouchMode(true);
    }


    /**
     * Normalizes all four cached rates to two decimals; empty or "0" values become "0".
     */
    private void updateRateText() {
        mCommercialRate = twoDecimalDigit(mCommercialRate);
        mFundRate = twoDecimalDigit(mFundRate);
        mCommercialRateDiscount = twoDecimalDigit(mCommercialRateDiscount);
        mFundRateDiscount = twoDecimalDigit(mFundRateDiscount);
    }


    /**
     * In half-fold mode, the spinner drop-down uses a negative offset built from the flex-mode
     * dimension, so it opens upward. Otherwise it uses the normal top margin.
     */
    public void updateFlexModeLayout(boolean isHalfFoldMode) {
        if (getActivity() == null) {
            return;
        }
        int defaultValue = (int) getActivity().getResources().getDimension(R.dimen.mtg_loan_period_popup_margin_top);
        int marginTop = CommonUtils.convertDpToPx(defaultValue, getActivity());
        if (isHalfFoldMode) {
            defaultValue = (int) getActivity().getResources().getDimension(R.dimen.mtg_loan_period_popup_margin_bottom_flex_mode);
            marginTop = -(CommonUtils.convertDpToPx(defaultValue, getActivity()));
        }
        mSpnRepayment.setDropDownVerticalOffset(marginTop);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            return;
        }
        String event;
        // Logs one screen event per section when the page becomes visible; other section numbers
        // log nothing.
        switch (getArguments().getInt(MortgageUtil.SECTION_NUMBER)) {
            case FLAG_COMMERCIAL_LOAN:
                event = "1201";
                break;
            case FLAG_FUND_LOAN:
                event = "1202";
                break;
            case FLAG_HYBRID_LOAN:
                event = "1203";
                break;
            default:
                return;
        }
        AnalystUtils.insertSaLog("005", event);
    }

    /**
     * Remembers the focused edit text for requestFocusToView; it stores null when focus is not on
     * an edit text.
     */
    public void persistenceFragmentFocus() {
        mLastMtgFocus = getFocusedEdit();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the list index of the focused edit text, or 0 when nothing is tracked. If the
        // tracked view is not in the list, e.g. the loan layout, no index is written.
        if (mCurrentFocus == null || mMortgageEditTexts == null) {
            outState.putInt(FOCUS_TAG, 0);
        } else {
            for (int i = 0; i < mMortgageEditTexts.size(); i++) {
                if (mCurrentFocus.getId() == mMortgageEditTexts.get(i).getId()) {
                    outState.putInt(FOCUS_TAG, i);
                }
            }
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Fills amounts, spinner, period and rates from the cached fields, then resets the scroll
     * margin and hides the soft keyboard.
     */
    void setViews() {
        setUncheckText(mCommTotal, mCommercialLoanAmount);
        setUncheckText(mFundTotal, mFundLoanAmount);
        setAmountContentDescription(mCommTotalLayout, mCommTotalTitle, mCommTotal);
        setAmountContentDescription(mFundTotalLayout, mFundTotalTitle, mFundTotal);

        mSpnRepayment.setSelection(calculatePositionByRepaymentMethod(mFlagRepaymentMethod));
        setRepaymentContentDescription();
        updateLoanRateView();
        MortgageUtil.setKeyboardShown(false);
        resizeScrollView();
        hideSoftInput();
    }

    @Override
    public void requestPreviousOrNext(boolean isPrevious) {
        if (isPrevious) {
            onPreviousClick(getFocusedEdit());
        } else {
            onNextClick(getFocusedEdit());
        }
    }

    @Override
    public void requestFocusToView() {
        // The saved edit text may be from an older view tree, so its id is looked up in the
        // current root to get the live view.
        if (mLastMtgFocus != null) {
            View focusView = mRootView.findViewById(mLastMtgFocus.getId());
            if (focusView == null) {
                // None matches widget, then focus on parent.
                setCurrentFocusView(mLoanAllLayout);
            } else {
                focusView.requestFocus();
            }
        } else {
            // Without a remembered edit text, the loan layout is used as the default focus target.
            if (mCurrentFocus == null) {
                setCurrentFocusView(mLoanAllLayout);
            }
            if (mCurrentFocus != null) {
                mCurrentFocus.requestFocus();
            }
        }
    }

    /**
     * Arrows follow the focused edit text's position in the list; with no focused edit text, both
     * are disabled.
     */
    public void requestUpdateStateView() {
        EditText focusedEdit = getFocusedEdit();
        setBackspaceStatus(focusedEdit);
        if (focusedEdit != null) {
            setButtonArrowState(focusedEdit);
        } else {
            setEnableArrow(false, false);
        }
    }

    /**
     * Moves focus to the next edit text in the list with the cursor at its end. The last field
     * keeps focus and its current cursor. The event is logged even when nothing is focused.
     */
    public void onNextClick(EditText focusEdit) {
        AnalystUtils.insertSaLog("004", "1107", "Down (2)");
        if (focusEdit == null) {
            return;
        }

        EditText nextEdit = focusEdit;
        // Kept only when the field is last; otherwise it is replaced by the next field's text
        // length.
        int index = focusEdit.getSelectionEnd();
        // the last field keeps the focus
        if (focusEdit != mMortgageEditTexts.get(mMortgageEditTexts.size() - 1)) {
            int i = 0;
            while (i < mMortgageEditTexts.size()) {
                if (focusEdit == mMortgageEditTexts.get(i)) {
                    if ((i + 1) < mMortgageEditTexts.size()) {
                        nextEdit = mMortgageEditTexts.get(i + 1);
                    }
                }
                i++;
            }
            index = nextEdit.getText().length();
        }
        nextEdit.requestFocus();
        setCursor(nextEdit, index);
    }

    /**
     * Mirror of onNextClick: moves to the previous field with the cursor at its end, and the first
     * field keeps focus and cursor.
     */
    public void onPreviousClick(EditText focusEdit) {
        AnalystUtils.insertSaLog("004", "1107", "Up (1)");
        if (focusEdit == null) {
            return;
        }

        EditText previousEdit = focusEdit;
        int index = focusEdit.getSelectionEnd();
        // the first field keeps the focus
        if (focusEdit != mMortgageEditTexts.get(0)) {
            int i = 0;
            while (i < mMortgageEditTexts.size()) {
                if (focusEdit == mMortgageEditTexts.get(i)) {
                    if ((i - 1) >= 0) {
                        previousEdit = mMortgageEditTexts.get(i - 1);
                    }
                }
                i++;
            }
            index = previousEdit.getText().length();
        }
        previousEdit.requestFocus();
        setCursor(previousEdit, index);
    }

    /**
     * Pushes the cached fund rate and multiplier into their edit texts, which fires their watchers
     * once they are attached.
     */
    private void updateFundRateEditText() {
        mFundRateBase.setInterestRate(mFundRate);
        mFundRateMul.setInterestRate(mFundRateDiscount);
    }

    private void updateCommRateEditText() {
        mCommRateBase.setInterestRate(mCommercialRate);
        mCommRateMul.setInterestRate(mCommercialRateDiscount);
    }

    /**
     * Multiplies the cached rate fields, e.g. "4.90" and "1.10" form the expression "4.90×1.10"
     * for CalculateTool, and shows the result at two decimals. When either edit text is empty it
     * shows "0" instead.
     */
    private void updateCommRateResultTv() {
        if (mCommRateBase == null || mCommRateMul == null) {
            return;
        }
        if (!TextUtils.isEmpty(mCommRateBase.getText()) && !TextUtils.isEmpty(mCommRateMul.getText())) {
            String strResult = CalculateTool.getRealTimeResult(new CalculatorLogic(),
                    mCommercialRate + "\u00d7" + mCommercialRateDiscount);
            mCommRateResult.setText(twoDecimalDigit(strResult));
        } else {
            mCommRateResult.setText(NUMBER_DEFAULT);
        }
    }

    /**
     * Fund version of updateCommRateResultTv, using the fund rate and multiplier.
     */
    private void updateFundRateResultTv() {
        if (mFundRateBase == null || mFundRateMul == null) {
            return;
        }

        if (!TextUtils.isEmpty(mFundRateBase.getText()) && !TextUtils.isEmpty(mFundRateMul.getText())) {
            String strResult = CalculateTool.getRealTimeResult(new CalculatorLogic(),
                    mFundRate + "\u00d7" + mFundRateDiscount);
            mFundRateResult.setText(twoDecimalDigit(strResult));
        } else {
            mFundRateResult.setText(NUMBER_DEFAULT);
        }
    }

    @Override
    public EditText getFocusedEdit() {
        // Returns the tracked view only when it is an edit text that really has focus; otherwise
        // null, which callers treat as nothing to edit.
        if (mCurrentFocus != null && mCurrentFocus instanceof EditText && (mCurrentFocus.isFocused())) {
            return (EditText) mCurrentFocus;
        } else {
            return null;
        }
    }

    /**
     * Amounts go back to "0". The base rates are reloaded for the current period, and the
     * multipliers reset to mDefaultNum.
     */
    @Override
    public void clearAllText() {
        mCommercialLoanAmount = NUMBER_DEFAULT;
        mFundLoanAmount = NUMBER_DEFAULT;
        setUncheckText(mCommTotal, mCommercialLoanAmount);
        setUncheckText(mFundTotal, mFundLoanAmount);
        updateRateFromSp();
        updateLoanRateView();
        resetCursorDefaultState(getFocusedEdit());
    }

    @Override
    public void clearCurrentFocus() {
        mLastMtgFocus = null;
        setCurrentFocusView(null);
    }

    /**
     * Empties only the given field; its watcher then caches "0" for a rate or refreshes the
     * amount's accessibility text.
     */
    @Override
    public void clearText(EditText editText) {
        setUncheckText(editText, "");
    }

    /**
     * Puts the cursor at the end of the text; null is ignored.
     */
    private void resetCursorDefaultState(EditText edit) {
        if (edit != null) {
            edit.setSelection(edit.getText().length());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        resizeCalculateButton();
    }

    /**
     * Caps the calculate button width at the mtg_cal_btn_width dimension. On phones it is 75% of
     * screen width, in phone landscape 30%, and in phone landscape multi-window 20%. E.g. a 1080
     * px portrait phone gives 810 px, reduced to the dimension if that is smaller.
     */
    private void resizeCalculateButton() {
        if (getActivity() == null) {
            return;
        }

        // Calculate the new size of the Calculate button on the input screen
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // get the real width of root layout
        RelativeLayout rlAll = (RelativeLayout) mRootView.findViewById(R.id.rl_all);
        ViewGroup.LayoutParams rlAllLayoutParams = rlAll.getLayoutParams();
        if (rlAllLayoutParams == null) {
            rlAllLayoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, rlAllLayoutParams.width);
        rlAll.measure(widthSpec, 0);
        int calBtnW = getActivity().getResources().getDimensionPixelSize(R.dimen.mtg_cal_btn_width);
        float ratioWidthCalBtn = calBtnW;
        int layoutType = CommonNew.getTypeLayoutForConverter(getActivity());
        // Other layout types keep the full dimension width.
        if (layoutType == CommonNew.LAYOUT_PHONE) {
            ratioWidthCalBtn = (float) (screenWidth * 0.75);
        } else if (layoutType == CommonNew.LAYOUT_PHONE_LAND && getActivity().isInMultiWindowMode()) {
            ratioWidthCalBtn = (float) (screenWidth * 0.2);
        } else if (layoutType == CommonNew.LAYOUT_PHONE_LAND) {
            ratioWidthCalBtn = (float) (screenWidth * 0.3);
        }
        if (ratioWidthCalBtn > calBtnW) {
            ratioWidthCalBtn = calBtnW;
        }
        // update width of Calculate Button
        ViewGroup.LayoutParams layoutParams = mBtnCal.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = (int) ratioWidthCalBtn;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The click listener sits on the button's container, whose id is divider_button.
        if (id == R.id.divider_button) {
            AnalystUtils.insertSaLog("005", "1208");

            mCommercialLoanAmount = getLoanAmountFromEditText(mCommTotal);
            mFundLoanAmount = getLoanAmountFromEditText(mFundTotal);
            // The effective rate is the displayed product of base and multiplier; the base rate is
            // used only when the result text is empty.
            String commercialRate = mCommercialRate;
            if ((mCommRateResult != null) && (!mCommRateResult.getText().toString().equals(""))) {
                commercialRate = mCommRateResult.getText().toString();
            }
            String fundRate = mFundRate;
            if ((mFundRateResult != null) && (!mFundRateResult.getText().toString().equals(""))) {
                fundRate = mFundRateResult.getText().toString();
            }

            if (getActivity() != null) {
                MortgageComputer.setInput(getActivity().getApplicationContext(),
                        mCommercialLoanAmount, mFundLoanAmount,
                        commercialRate, fundRate, Integer.toString(mLoanPeriod * MONTHS_PER_YEAR));
                Bundle bundle = MortgageComputer.getResult();
                bundle.putInt(REPAYMENT_METHOD, mFlagRepaymentMethod);
                bundle.putInt(LOAN_PERIOD, mLoanPeriod);
                Intent intent = new Intent(getActivity(), MortgageResultActivity.class);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }
        } else if (id == R.id.loan_period_lly) {
            AnalystUtils.insertSaLog("005", "1217");

            // Shows the period dialog and sets its selection to the current period. A choice there
            // comes back through mPriorityListener.
            mDlgPeriod.show();
            mDlgPeriod.setPeriod(mLoanPeriod);
        }

    }

    /**
     * Updates the period label and its accessibility text, then normalizes the cached rates. For
     * each visible loan it writes the rates into the edit texts and shows base times multiplier at
     * two decimals.
     */
    @SuppressLint("StringFormatInvalid")
    private void updateLoanRateView() {
        if (isAdded()) {
            mTvPeriod.setText(String.format(
                    getResources().getString(R.string.mtg_loan_period_years_months),
                    mLoanPeriod, mLoanPeriod * MONTHS_PER_YEAR));
            // set ContentDescription
            setPeriodContentDescription();
        }
        // Unlike updateCommRateResultTv, this path computes the product without checking whether
        // the edit texts are empty.
        String strResult;
        Bundle bundle = getArguments();
        if (bundle != null) {
            updateRateText();

            switch (bundle.getInt(MortgageUtil.SECTION_NUMBER)) {
                case FLAG_COMMERCIAL_LOAN:
                    updateCommRateEditText();
                    strResult = CalculateTool.getRealTimeResult(
                            new CalculatorLogic(), mCommercialRate + "\u00d7" +
                                    mCommercialRateDiscount);
                    mCommRateResult.setText(twoDecimalDigit(strResult));

                    break;
                case FLAG_FUND_LOAN:
                    updateFundRateEditText();
                    strResult = CalculateTool.getRealTimeResult(
                            new CalculatorLogic(), mFundRate + "\u00d7" +
                                    mFundRateDiscount);
                    mFundRateResult.setText(twoDecimalDigit(strResult));

                    break;
                case FLAG_HYBRID_LOAN:
                    updateCommRateEditText();
                    strResult = CalculateTool.getRealTimeResult(
                            new CalculatorLogic(), mCommercialRate + "\u00d7" +
                                    mCommercialRateDiscount);
                    mCommRateResult.setText(twoDecimalDigit(strResult));

                    updateFundRateEditText();
                    strResult = CalculateTool.getRealTimeResult(
                            new CalculatorLogic(), mFundRate + "\u00d7" +
                                    mFundRateDiscount);
                    mFundRateResult.setText(twoDecimalDigit(strResult));

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * When the locale groups thousands with ".", every "." becomes ",", e.g. "4.90" becomes
     * "4,90". Other locales are unchanged.
     */
    private String changeNumFormat(String value) {
        String thousandSeparator = String.valueOf(TextCore.thousandSepChar());

        if (thousandSeparator.equals(".")) {
            String sepComma = ",";
            value = value.replace(".", sepComma);
        }
        return value;
    }

    /**
     * Returns "0" for null, empty or "0". Otherwise it turns commas into periods, rounds half up
     * to two places, formats with CURRENCY_PATTERN and applies changeNumFormat. E.g. "4.905"
     * becomes 4.91 and is shown as "4.91" with period symbols.
     */
    private String twoDecimalDigit(String rate) {
        String result = null;

        if (rate == null || TextUtils.isEmpty(rate) || 0 == rate.length() || NUMBER_DEFAULT.equals(rate)) {
            return NUMBER_DEFAULT;
        }

        String floatSeparator = String.valueOf(TextCore.decimalChar());
        if (floatSeparator.equals(",")) {
            String sepComma = ",";
            String sepPeriod = ".";
            rate = rate.replace(sepComma, sepPeriod);
        }
        if (floatSeparator.equals(".")) {
            String sepComma = ",";
            String sepPeriod = ".";
            rate = rate.replace(sepComma, sepPeriod);
        }

        try {
            BigDecimal tempValue = new BigDecimal(rate);

            tempValue = tempValue.setScale(2, BigDecimal.ROUND_HALF_UP);
            DecimalFormat df = new DecimalFormat(CURRENCY_PATTERN);

            result = df.format(tempValue);
            result = changeNumFormat(result);
        } catch (NumberFormatException e) {
            Log.d(TAG, "twoDecimalDigit: " + e.toString());
            return (rate);
        }
        return result;
    }

    /**
     * Fills any null or blank cached rate or multiplier with mDefaultNum.
     */
    private void verifyRateValue() {
        mCommercialRate = verifyRateValue(mCommercialRate);
        mFundRate = verifyRateValue(mFundRate);
        mCommercialRateDiscount = verifyRateValue(mCommercialRateDiscount);
        mFundRateDiscount = verifyRateValue(mFundRateDiscount);
    }

    /**
     * Null or whitespace-only rates become mDefaultNum. Any other text is kept as is.
     */
    private String verifyRateValue(String mortgageRate) {
        if (mortgageRate == null || TextUtils.getTrimmedLength(mortgageRate) == 0) {
            mortgageRate = mDefaultNum;
        }
        return mortgageRate;
    }

    /**
     * Gets the preferences lazily and returns null when no activity is attached. Otherwise it
     * returns the commercial and fund rates for the period's tier.
     */
    private String[] getRateFromSP() {
        if (mSharedPreferences == null && getActivity() != null) {
            mSharedPreferences = getActivity().getSharedPreferences(MortgageUtil.MORTGAGE_SP, Context.MODE_PRIVATE);
        }

        if (mSharedPreferences == null) {
            return null;
        }

        String keyRateCommercial;
        String keyRateFund;
        String com;
        String acc;

        // Tiers: up to 1 year uses the d1 keys, up to 3 the d2 keys, up to 5 the d3 keys, and
        // anything longer the d4 keys. E.g. 30 years reads "d4_com" and "d4_acc".
        if (mLoanPeriod <= 1) {
            keyRateCommercial = "d1_com";
            keyRateFund = "d1_acc";
        } else if (mLoanPeriod <= 3) {
            keyRateCommercial = "d2_com";
            keyRateFund = "d2_acc";
        } else if (mLoanPeriod <= 5) {
            keyRateCommercial = "d3_com";
            keyRateFund = "d3_acc";
        } else {
            keyRateCommercial = "d4_com";
            keyRateFund = "d4_acc";
        }
        // A missing key reads as "0", which verifyRateValue keeps because it is not blank.
        com = mSharedPreferences.getString(keyRateCommercial, NUMBER_DEFAULT);
        acc = mSharedPreferences.getString(keyRateFund, NUMBER_DEFAULT);
        com = changeNumFormat(com);
        acc = changeNumFormat(acc);
        String[] mortgageRates = new String[2];
        mortgageRates[0] = verifyRateValue(com);
        mortgageRates[1] = verifyRateValue(acc);
        return mortgageRates;
    }

    /**
     * Expects the scroll view to sit in a RelativeLayout, since the cast assumes those layout
     * params; it sets the bottom margin to 0.
     */
    private void resizeScrollView() {
        if (mScrollViewMain != null) {
            RelativeLayout.LayoutParams scrollParams = (RelativeLayout.LayoutParams)
                    mScrollViewMain.getLayoutParams();
            scrollParams.bottomMargin = 0;
            mScrollViewMain.setLayoutParams(scrollParams);
        }

    }

    /**
     * Hides the soft keyboard for the window of each edit text, hidden rows included.
     */
    private void hideSoftInput() {
        if (getActivity() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mCommTotal.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(mFundTotal.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(mCommRateBase.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(mCommRateMul.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(mFundRateBase.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(mFundRateMul.getWindowToken(), 0);
        }
    }

    /**
     * Same offset rule as updateFlexModeLayout, but the mode is worked out from the device:
     * landscape, CommonUtils.isTopProject, not multi-window, and posture 2.
     */
    public void resetSpinnerOffset() {
        if ((getActivity() == null) || (mSpnRepayment == null)) {
            return;
        }
        int defaultValue = getActivity().getResources().getDimensionPixelSize(R.dimen.mtg_loan_period_popup_margin_top);
        int offset = CommonUtils.convertDpToPx(defaultValue, getActivity());
        // posture 2: half-opened flex mode
        if (CommonUtils.isLandscape(getActivity()) && CommonUtils.isTopProject()
                && !CommonUtils.isInMultiWindow(getActivity()) && CommonUtils.getPosture() == 2) {
            defaultValue = getActivity().getResources().getDimensionPixelSize(R.dimen.mtg_loan_period_popup_margin_bottom_flex_mode);
            offset = -(CommonUtils.convertDpToPx(defaultValue, getActivity()));
        }
        mSpnRepayment.setDropDownVerticalOffset(offset);
    }

    /**
     * Announces title, amount and the mtg_unit_ten_thousand unit as one description on the row
     * layout. A null title or field leaves its part empty, and that part is then skipped.
     */
    private void setAmountContentDescription(LinearLayout layout, TextView textView, EditText editText) {
        if (layout == null) {
            return;
        }
        String[] strings = new String[3];
        if (textView != null) {
            strings[0] = textView.getText().toString();
        }
        if (editText != null) {
            strings[1] = editText.getText().toString();
        }
        strings[2] = getString(R.string.mtg_unit_ten_thousand);
        setLayoutContentDescription(layout, strings);
    }

    /**
     * Reads as base rate with unit, the multiplication sign, the multiplier, the equals sign and
     * the result with unit, e.g. "4.90 unit × 1.10 = 5.39 unit" with the real unit string.
     */
    private void setRateContentDescription(LinearLayout layout, TextView title, EditText rateBase, EditText rateMul, TextView rateResult) {
        if (layout == null) {
            return;
        }
        String[] strings = new String[2];
        if (title != null) {
            strings[0] = title.getText().toString();
        }
        if (rateBase != null && rateMul != null && rateResult != null) {
            strings[1] = rateBase.getText().toString() + getString(R.string.mtg_loan_rate_unit) + " "
                    + getString(R.string.unicode_mul) + " "
                    + rateMul.getText().toString() + " "
                    + getString(R.string.unicode_equal) + " "
                    + rateResult.getText().toString() + getString(R.string.mtg_loan_rate_unit);
        }
        setLayoutContentDescription(layout, strings);
    }

    /**
     * Needs mSpnRepayment to be set; it pairs the method title with the spinner's selected text.
     */
    private void setRepaymentContentDescription() {
        String[] strings = new String[2];
        strings[0] = getString(R.string.mtg_payment_method);
        strings[1] = mSpnRepayment.getSelectedText();
        setLayoutContentDescription(mRepaymentLayout, strings);
    }

    private void setPeriodContentDescription() {
        String[] strings = new String[2];
        strings[0] = getString(R.string.mtg_loan_period);
        strings[1] = String.format(getString(R.string.mtg_loan_period_years_months), mLoanPeriod, mLoanPeriod * MONTHS_PER_YEAR);
        setLayoutContentDescription(mPeriodLayout, strings);
    }

    /**
     * Joins non-empty parts with single spaces. The separator depends only on position, so
     * ["Title", null] gives "Title " with a trailing space.
     */
    private void setLayoutContentDescription(LinearLayout layout, String[] strings) {
        if (layout == null || strings == null || strings.length <= 0) {
            return;
        }
        int i = 0;
        StringBuilder sb = new StringBuilder();
        int len = strings.length;
        for (String item : strings) {
            i++;
            if (!TextUtils.isEmpty(item)) {
                sb.append(item);
                if (i != len) {
                    sb.append(" ");
                }
            }

        }
        layout.setContentDescription(sb.toString());
    }

    /**
     * The first field passes (false, true), the last passes (true, false) and the others pass both
     * true. A view not in the list leaves the arrows as they were; a one-field list takes the
     * first-field case.
     */
    private void setButtonArrowState(View view) {
        for (int i = 0; i < mMortgageEditTexts.size(); i++) {
            if (view.getId() == mMortgageEditTexts.get(i).getId()) {
                if (i == 0) {
                    setEnableArrow(false, true);
                } else if (i == mMortgageEditTexts.size() - 1) {
                    setEnableArrow(true, false);
                } else {
                    setEnableArrow(true, true);
                }
            }
        }
    }

    /**
     * Keeps mCurrentFocus and the base class's focused edit text in step; a view that is not an
     * edit text is passed on as null.
     */
    private void setCurrentFocusView(View view) {
        mCurrentFocus = view;
        setFocusedEditText(view instanceof EditText ? (EditText) view : null);
    }

    /**
     * The keypad listener is asked to refresh only while the fragment is visible.
     */
    private void showKeypadWrapper() {
        if (isVisible()) {
            if (mListener != null) {
                mListener.updateKeypad();
            }
        }
    }

    /**
     * Drops the layout and title references so they do not outlive the destroyed view.
     */
    private void destroyLayoutAndTitle() {
        if (null != mRootView) {
            mRootView = null;
        }
        if (null != mScrollViewMain) {
            mScrollViewMain = null;
        }

        if (null != mCommTotalLayout) {
            mCommTotalLayout = null;
        }
        if (null != mFundTotalLayout) {
            mFundTotalLayout = null;
        }
        if (null != mCommRateLayout) {
            mCommRateLayout = null;
        }
        if (null != mFundRateLayout) {
            mFundRateLayout = null;
        }
        if (null != mCommTotalTitle) {
            mCommTotalTitle = null;
        }
        if (null != mFundTotalTitle) {
            mFundTotalTitle = null;
        }

        if (null != mCommRateTitle) {
            mCommRateTitle = null;
        }
        if (null != mFundRateTitle) {
            mFundRateTitle = null;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // mRootView must still be set here; the listener is removed before destroyLayoutAndTitle
        // clears it.
        mRootView.removeOnLayoutChangeListener(mOnLayoutChangeListener);
        mMortgageEditTexts.clear();
        destroyLayoutAndTitle();

        if (null != mCommTotal) {
            mCommTotal = null;
        }

        if (null != mFundTotal) {
            mFundTotal = null;
        }

        if (null != mCommRateBase) {
            mCommRateBase = null;
        }
        if (null != mCommRateMul) {
            mCommRateMul = null;
        }

        if (null != mFundRateBase) {
            mFundRateBase = null;
        }
        if (null != mFundRateMul) {
            mFundRateMul = null;
        }

        if (null != mCommRateResult) {
            mCommRateResult = null;
        }
        if (null != mFundRateResult) {
            mFundRateResult = null;
        }
        if (null != mLastMtgFocus) {
            mLastMtgFocus = null;
        }

        if (null != mSharedPreferences) {
            mSharedPreferences = null;
        }
        if (null != mBtnCal) {
            mBtnCal = null;
        }

        if (mSpnRepayment != null) {
            mSpnRepayment.setOnItemSelectedListener(null);
            mSpnRepayment = null;
        }

        if (mTvPeriod != null) {
            mTvPeriod.setOnClickListener(null);
            mTvPeriod = null;
        }
        // A showing period dialog is dismissed before its reference is dropped, so it does not
        // stay on screen after this fragment's views are gone.
        if (mDlgPeriod != null) {
            if (mDlgPeriod.isShowing()) {
                mDlgPeriod.dismiss();
            }
            mDlgPeriod = null;

        }

        // Unhooks the calculate click listener; onActivityCreated attaches it again when the view
        // is rebuilt.
        if (mBtnCalLayout != null) {
            mBtnCalLayout.setOnClickListener(null);
            mBtnCalLayout = null;
        }
    }
}
