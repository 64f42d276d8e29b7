/*
 * Shows one page of computed mortgage results, reading every value from its argument bundle.
 * newInstance fills that bundle, taking MortgageComputer.getResult() when none is given, and tags
 * it with a section number. onCreateView looks up the views, onResume writes the values into them,
 * and onDestroyView drops the references again. Section 2 shows first-month repayment and monthly
 * decrease from the DI keys, and any other section shows one monthly repayment from the EI keys.
 * The same bundle is saved with instance state and passed whole to MortgageDetailActivity when the
 * details row is tapped.
 */
package com.sec.android.app.popupcalculator.converter.mortgage.controller;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sec.android.app.popupcalculator.R;
import com.sec.android.app.popupcalculator.common.utils.AnalystUtils;
import com.sec.android.app.popupcalculator.converter.mortgage.logic.MortgageComputer;
import com.sec.android.app.popupcalculator.converter.utils.ConverterUtils;

import java.util.Locale;

public class MortgageResultFragment extends Fragment implements View.OnClickListener {
    /**
     * Argument key for the section number; onResume treats 2 specially, and setUserVisibleHint
     * logs only for 1 and 2.
     */
    public static final String SECTION_LABEL = "section_label";
    private static final String TAG = "MortgageResultFragment";
    private View mRootView;
    private RelativeLayout mLayoutMonthlyRepayments;
    private LinearLayout mLayoutMonthlyDecrease;
    private TextView mTvRepayments;
    private TextView mTvMonthlyRepayments;
    private TextView mTvMonthlyDecrease;
    private TextView mTvRepaymentPeriod;
    private TextView mTvLoanAmount;
    private TextView mTvGrossInterest;
    private TextView mTvGrossInterestUnit;
    private TextView mTvGrossPaymentAmount;
    private RelativeLayout mShowDetailsLayout;

    public static MortgageResultFragment newInstance(final int sectionNumber, @Nullable Bundle bundle) {
        MortgageResultFragment fragment = new MortgageResultFragment();
        // Without a bundle, fresh results from MortgageComputer are used, with repayment method
        // and loan period both set to 1, so the period onResume shows defaults to 1.
        if (bundle == null) {
            bundle = MortgageComputer.getResult();
            bundle.putInt(MortgageInputFragment.REPAYMENT_METHOD, 1);
            bundle.putInt(MortgageInputFragment.LOAN_PERIOD, 1);
        }
        bundle.putInt(SECTION_LABEL, sectionNumber);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        // Only the details row is given this listener, in onCreateView; the whole argument bundle
        // goes along as extras, so the detail screen sees the same computed values.
        if (view.getId() == R.id.show_detail_layout) {
            // Logs an analytics event with fixed codes before the detail screen opens.
            AnalystUtils.insertSaLog("006", "1303");
            Bundle bundle = getArguments();
            Intent intent = new Intent(getContext(), MortgageDetailActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.mortgage_result_fragment, container, false);
        mLayoutMonthlyRepayments = mRootView.findViewById(R.id.monthly_repayments);
        mLayoutMonthlyDecrease = mRootView.findViewById(R.id.monthly_decrease);
        mTvRepayments = mRootView.findViewById(R.id.payment_tv);
        mTvMonthlyRepayments = mRootView.findViewById(R.id.average_monthly_repayments);
        mTvMonthlyDecrease = mRootView.findViewById(R.id.monthly_decrease_result);
        mTvRepaymentPeriod = mRootView.findViewById(R.id.repayment_period);
        mTvLoanAmount = mRootView.findViewById(R.id.loan_amount);
        mTvGrossInterest = mRootView.findViewById(R.id.gross_interest);
        mTvGrossPaymentAmount = mRootView.findViewById(R.id.total_payment_amount);
        mTvGrossInterestUnit = mRootView.findViewById(R.id.gross_interest_unit);
        mShowDetailsLayout = mRootView.findViewById(R.id.show_detail_layout);
        // The arrow icon is turned 180 degrees only in left-to-right layouts; right-to-left
        // layouts, or a missing context, keep the drawable unrotated.
        if (getContext() != null && !ConverterUtils.isRtl(getContext().getApplicationContext())) {
            ((ImageView) mRootView.findViewById(R.id.mtg_detail_iv_ltr)).setRotation(180f);
        }
        mShowDetailsLayout.setOnClickListener(this);
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        // Clears every view reference once the view is gone, so the fragment, which can outlive
        // its view, stops holding the old hierarchy; the fields are only valid again after
        // onCreateView runs.
        super.onDestroyView();
        if (mRootView != null) {
            mRootView = null;
        }
        if (mLayoutMonthlyRepayments != null) {
            mLayoutMonthlyRepayments = null;
        }
        if (mLayoutMonthlyDecrease != null) {
            mLayoutMonthlyDecrease = null;
        }
        if (mTvRepayments != null) {
            mTvRepayments = null;
        }
        if (mTvMonthlyRepayments != null) {
            mTvMonthlyRepayments = null;
        }
        if (mTvMonthlyDecrease != null) {
            mTvMonthlyDecrease = null;
        }
        if (mTvRepaymentPeriod != null) {
            mTvRepaymentPeriod = null;
        }
        if (mTvLoanAmount != null) {
            mTvLoanAmount = null;
        }
        if (mTvGrossInterest != null) {
            mTvGrossInterest = null;
        }
        if (mTvGrossPaymentAmount != null) {
            mTvGrossPaymentAmount = null;
        }
        if (mTvGrossInterestUnit != null) {
            mTvGrossInterestUnit = null;
        }
        if (mShowDetailsLayout != null) {
            // Detaches the listener so the old view no longer points back to this fragment.
            mShowDetailsLayout.setOnClickListener(null);
            mShowDetailsLayout = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        String grossInterest;
        String grossInterestYuan;
        if (getArguments().getInt(SECTION_LABEL) == 2) {
            mTvRepayments.setText(R.string.mtg_first_month_repayments);
            mTvMonthlyRepayments.setText(getArguments().getString(MortgageComputer.FIRST_MONTH_REPAYMENT));
            mTvMonthlyDecrease.setText(getArguments().getString(MortgageComputer.MONTH_DECREASE));
            grossInterest = getArguments().getString(MortgageComputer.GROSS_INTEREST_DI);
            grossInterestYuan = getArguments().getString(MortgageComputer.GROSS_INTEREST_DI_YUAN);
            mTvGrossPaymentAmount.setText(getArguments().getString(MortgageComputer.GROSS_REPAYMENT_DI));
        } else {
            // The monthly decrease row applies only to section 2, so it is removed from the layout
            // here.
            mLayoutMonthlyDecrease.setVisibility(View.GONE);
            mTvMonthlyRepayments.setText(getArguments().getString(MortgageComputer.MONTH_REPAYMENT));
            grossInterest = getArguments().getString(MortgageComputer.GROSS_INTEREST_EI);
            grossInterestYuan = getArguments().getString(MortgageComputer.GROSS_INTEREST_EI_YUAN);
            mTvGrossPaymentAmount.setText(getArguments().getString(MortgageComputer.GROSS_REPAYMENT_EI));
        }
        // Starts at 1 so that a missing or unparsable interest string (parseFloat also throws on
        // null) falls into the ten-thousand branch and shows the raw string.
        float fGrossInterest = 1f;
        try {
            fGrossInterest = Float.parseFloat(grossInterest);
        } catch (Exception e) {
            Log.d(TAG, "onResume: " + e.toString());
        }
        // Values below 1 switch to the finer unit: for grossInterest "0.35" the ..._YUAN string is
        // shown with the currency unit, while "12.5" is shown as is with the ten-thousand unit.
        if (fGrossInterest < 1) {
            mTvGrossInterest.setText(grossInterestYuan);
            mTvGrossInterestUnit.setText(R.string.mtg_currency_unit);
        } else {
            mTvGrossInterest.setText(grossInterest);
            mTvGrossInterestUnit.setText(R.string.mtg_unit_ten_thousand);
        }
        // The period is stored as an int and formatted with the default locale, so its digits
        // follow the device's number format.
        mTvRepaymentPeriod.setText(String.format(Locale.getDefault(), "%d", getArguments().getInt(MortgageInputFragment.LOAN_PERIOD)));
        mTvLoanAmount.setText(getArguments().getString(MortgageComputer.LOAN_AMOUNT));
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copies the arguments into the saved state as well; onResume reads only the arguments.
        outState.putAll(getArguments());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs only when the page becomes visible, with one code each for sections 1 and 2; other
        // sections log nothing.
        if (isVisibleToUser) {
            int position = getArguments().getInt(SECTION_LABEL);
            switch (position) {
                case 1:
                    AnalystUtils.insertSaLog("006", "1301");
                    break;
                case 2:
                    AnalystUtils.insertSaLog("006", "1302");
                    break;
                default:
                    break;
            }
        }
    }
}
