/*
 * A Spinner that one of four init methods fills, each loading string arrays from resources into a
 * UnitSpinnerAdapter. The unit list built by initSpinner joins a base array with a locale array,
 * both picked by the same index into ConverterUtils tables, and getMyUnitNameNation reads names
 * from that joined list. The adapter is told the selected position when the spinner is clicked and
 * when setSelection(int) runs. Selecting the position that is already selected still notifies the
 * listener.
 */
package com.sec.android.app.popupcalculator.converter.mortgage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import com.sec.android.app.popupcalculator.R;
import com.sec.android.app.popupcalculator.common.utils.CommonUtils;
import com.sec.android.app.popupcalculator.converter.utils.ConverterUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class CustomizedConverterSpinner extends Spinner {

    private UnitSpinnerAdapter mAdapter;
    /**
     * Index into the ConverterUtils spinner array tables; it stays 0 until initSpinner sets it.
     */
    private int mSelectedUnit;
    /**
     * Joined list of base and locale unit names, built by initSpinner or lazily by
     * getMyUnitNameNation.
     */
    private String[] mUnitArray;
    private Context mContext;

    public CustomizedConverterSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public CustomizedConverterSpinner(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Positions count over the joined list with base names first: with 5 base names and 3 locale
     * names, positions 5 to 7 return the locale ones. A position outside the joined list throws.
     */
    public String getMyUnitNameNation(int position) {
        if (mUnitArray == null) {
            ArrayList<String> unitArrayList = new ArrayList<String>(Arrays.asList(mContext.getResources().
                    getStringArray(ConverterUtils.sArrayResIdForSpinner[mSelectedUnit])));

            ArrayList<String> unitLocaleArrayList = new ArrayList<String>(Arrays.asList(mContext.getResources().
                    getStringArray(ConverterUtils.sLocaleArrayResIdForSpinner[mSelectedUnit])));

            unitArrayList.addAll(unitLocaleArrayList);

            mUnitArray = unitArrayList.toArray(new String[unitArrayList.size()]);
        }


        return mUnitArray[position];
    }

    /**
     * Returns the empty string before any init method has created an adapter.
     */
    public String getSelectedText() {
        if (mAdapter != null) {
            return mAdapter.getSelectedItemText();
        }
        return "";
    }

    public void initExSpinner(Context context) {
        String[] array = mContext.getResources().getStringArray(R.array.exchange_rate_items);
        mAdapter = new UnitSpinnerAdapter(context, android.R.layout.simple_spinner_item, array, -1);
        setAdapter(mAdapter);
    }
    /**
     * Uses the mortgage layout and flag, and shifts the drop-down vertically by the
     * mtg_loan_period_popup_margin_top dimension.
     */
    public void initMtgSpinner(Context context){
        String[] array = mContext.getResources().getStringArray(R.array.mortgage_payment_method);

        mAdapter = new UnitSpinnerAdapter(context, R.layout.unit_spinner_mtg , array, -1);
        mAdapter.setMortgageFlag(true);
        setAdapter(mAdapter);
        //预设;
        int offset = (int) mContext.getResources().getDimension(R.dimen.mtg_loan_period_popup_margin_top);
        setDropDownVerticalOffset(offset);
    }

    /**
     * Same setup as initMtgSpinner; only the string array shown differs.
     */
    public void initMtgTypeSpinner(Context context){
        String[] array = mContext.getResources().getStringArray(R.array.mortgage_input_page_title);

        mAdapter = new UnitSpinnerAdapter(context, R.layout.unit_spinner_mtg , array, -1);
        mAdapter.setMortgageFlag(true);
        setAdapter(mAdapter);
        //预设;
        int offset = (int) mContext.getResources().getDimension(R.dimen.mtg_loan_period_popup_margin_top);
        setDropDownVerticalOffset(offset);
    }

    public void initSpinner(Context context, int selectedUnit) {
        ArrayList<String> unitArrayList = new ArrayList<String>(Arrays.asList(mContext.getResources().
                getStringArray(ConverterUtils.sArrayResIdForSpinner[selectedUnit])));

        ArrayList<String> unitLocaleArrayList = new ArrayList<String>(Arrays.asList(mContext.getResources().
                getStringArray(ConverterUtils.sLocaleArrayResIdForSpinner[selectedUnit])));

        unitArrayList.addAll(unitLocaleArrayList);

        mUnitArray = unitArrayList.toArray(new String[unitArrayList.size()]);
        mSelectedUnit = selectedUnit;

        // The adapter is created only on the first call. Later calls update mUnitArray and
        // mSelectedUnit but leave the existing adapter holding the array it was built with.
        if (mAdapter == null) {
            mAdapter = new UnitSpinnerAdapter(context, android.R.layout.simple_spinner_item,
                    mUnitArray, selectedUnit);
            setAdapter(mAdapter);
        }

        // Resets both offsets to zero, undoing any offset that a mortgage init method set on this
        // spinner.
        setDropDownVerticalOffset(0);
        setDropDownHorizontalOffset(0);

        // The contents were already copied into mUnitArray, so clearing the temporary lists does
        // not affect it.
        unitArrayList.clear();
        unitLocaleArrayList.clear();
    }

    /**
     * Needs an adapter from one of the init methods; the current position is passed to the adapter
     * before the drop-down opens.
     */
    @Override
    public boolean performClick() {
        CommonUtils.dismissClipboardUi(mContext);
        mAdapter.setSelectedItemPos(this.getSelectedItemPosition());
        return super.performClick();
    }

    /**
     * Spinner does not call onItemSelected when the position stays the same, so this override
     * calls the listener itself in that case; a changed position is left to Spinner's own
     * notification.
     */
    @Override
    public void setSelection(int position) {
        boolean sameSelected = false;
        if (position == getSelectedItemPosition()) {
            sameSelected = true;
        }
        super.setSelection(position);
        mAdapter.setSelectedItemPos(this.getSelectedItemPosition());
        if (getOnItemSelectedListener() != null && sameSelected) {
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }

    /**
     * Gives the same notice on re-selection as setSelection(int), but this overload does not pass
     * the position to the adapter.
     */
    @Override
    public void setSelection(int position, boolean animate) {
        boolean sameSelected = false;
        if (position == getSelectedItemPosition()) {
            sameSelected = true;
        }
        super.setSelection(position, animate);
        if (getOnItemSelectedListener() != null && sameSelected) {
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }
}
