/*
 * Supplies the unit names of a converter spinner: getView draws the closed spinner with one name,
 * and getDropDownView draws each row of the open list with an optional unit symbol and a check
 * mark. The checked row is not kept in the adapter; each row bind asks
 * ConverterUtils.getSpinnerSelection with the index and unit index given at construction. Both
 * methods reuse inflated views through holder objects kept in the view tag. Layout direction and
 * the default-font flag are read once in the constructor, so an adapter keeps the values it was
 * built with.
 */
package com.sec.android.app.popupcalculator.converter.controller;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sec.android.app.popupcalculator.R;
import com.sec.android.app.popupcalculator.common.utils.CommonUtils;
import com.sec.android.app.popupcalculator.converter.utils.ConverterUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class ConverterSpinnerAdapter extends ArrayAdapter<String> {

    Context mContext;
    private ArrayList<String> mValues;
    private LayoutInflater mLayoutInflater;
    /**
     * Unit category passed to ConverterUtils.getUnitSymbol and getSpinnerSelection, so symbols and
     * the checked row follow this category.
     */
    private int mUnitIndex;
    private int mIndex;
    private boolean mIsRtl;
    private boolean mIsUsedDefaultFont = false;
    /**
     * Views of one dropdown row, stored in the row's tag so findViewById runs only when a row is
     * first inflated.
     */
    static class DropdownViewHolder {
        TextView textViewUnitItemSpinner;
        TextView tvUnitSymbol;
        ImageView iconChecked;
    }
    static class ViewHolder {
        TextView spinnerTextView;

        ViewHolder(View view) {
            spinnerTextView = view.findViewById(R.id.converter_spinner_selected_item);
        }
    }

    public ConverterSpinnerAdapter(Context context, int textViewResId,
            String[] objects, int unitIndex, int index) {
        super(context, textViewResId, objects);
        mContext = context;
        // Both view methods read names from this list, copied from the array at construction.
        mValues = new ArrayList<>(Arrays.asList(objects));
        mUnitIndex = unitIndex;
        mIndex = index;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mIsRtl = ConverterUtils.isRtl(mContext);
        mIsUsedDefaultFont = CommonUtils.isUsedDefaultFontOnDevice(mContext);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        DropdownViewHolder h;
        String symbol;
        // A reused row carries the holder set below; this cast expects convertView to come from
        // this method's own layout.
        if (convertView != null) {
            h = (DropdownViewHolder) convertView.getTag();
        } else {
            convertView = mLayoutInflater.inflate(R.layout.unit_spinner_rows, parent, false);
            h = new DropdownViewHolder();
            h.textViewUnitItemSpinner = convertView.findViewById(R.id.tv_unit_adapter_item);
            RelativeLayout unitAdapterItemAreaRl = convertView.findViewById(
                    R.id.unit_adapter_item_area);
            int id_ic_checked;
            int id_ic_checked_parent;
            // Only one check-icon slot is used per direction; the other slot's area is hidden so
            // the row keeps a single icon.
            if (mIsRtl) {
                id_ic_checked = R.id.dropdown_ic_checked_rtl;
                id_ic_checked_parent = R.id.ic_checked_ltr_area;
                h.textViewUnitItemSpinner.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                unitAdapterItemAreaRl.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            } else {
                id_ic_checked = R.id.dropdown_ic_checked_ltr;
                id_ic_checked_parent = R.id.ic_checked_rtl_area;
                h.textViewUnitItemSpinner.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                unitAdapterItemAreaRl.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
            convertView.findViewById(id_ic_checked_parent).setVisibility(View.GONE);
            h.iconChecked = convertView.findViewById(id_ic_checked);
            h.tvUnitSymbol = convertView.findViewById(R.id.tv_unit_symbol_adapter_item);
            convertView.setTag(h);
        }

        // Colors are reset on every bind because a recycled row may still carry the selected color
        // from an earlier position.
        h.textViewUnitItemSpinner.setText(mValues.get(position));
        h.textViewUnitItemSpinner.setTextColor(mContext.getResources().getColor(
                R.color.converter_spinner_default));
        // The symbol is wrapped in parentheses, e.g. "kg" gives "(kg)"; if the name already
        // contains "(kg)" the separate symbol view is hidden so the symbol shows once.
        symbol = "(" + ConverterUtils.getUnitSymbol(mContext, mUnitIndex, position) + ")";
        if(!mValues.get(position).contains(symbol)) {
            h.tvUnitSymbol.setText(symbol);
            h.tvUnitSymbol.setTextColor(mContext.getResources().getColor(R.color.converter_spinner_default));
            h.tvUnitSymbol.setVisibility(View.VISIBLE);
        } else {
            h.tvUnitSymbol.setVisibility(View.GONE);
        }
        Typeface typefaceDefaultFont = Typeface.create(
            mContext.getResources().getString(R.string.roboto_regular), Typeface.NORMAL);
        // Selection is queried on each bind, so the check mark follows ConverterUtils even when
        // the adapter itself never changes.
        if (ConverterUtils.getSpinnerSelection(mContext, mIndex, mUnitIndex) == position) {
            Typeface typefaceMedium = Typeface.create(mContext.getResources().getString(R.string.roboto_medium), Typeface.BOLD);
            // Screen readers hear the "selected" or "not selected" string ahead of the unit name.
            h.textViewUnitItemSpinner.setContentDescription(mContext.getResources().getString(R.string.selected)
                    + " " + h.textViewUnitItemSpinner.getText());
            h.textViewUnitItemSpinner.setTextColor(mContext.getResources().getColor(
                    R.color.converter_spinner_select));
            h.tvUnitSymbol.setTextColor(mContext.getResources().getColor(
                    R.color.converter_spinner_select));
            h.iconChecked.setVisibility(View.VISIBLE);
            // Typefaces are changed only when the device uses its default font; otherwise rows
            // keep the layout's typeface.
            if (mIsUsedDefaultFont) {
                h.textViewUnitItemSpinner.setTypeface(typefaceMedium);
                h.tvUnitSymbol.setTypeface(typefaceMedium);
            }
        } else {
            h.textViewUnitItemSpinner.setContentDescription(mContext.getResources().getString(R.string.not_selected)
                    + " " + h.textViewUnitItemSpinner.getText());
            h.iconChecked.setVisibility(View.GONE);
            if (mIsUsedDefaultFont) {
                h.textViewUnitItemSpinner.setTypeface(typefaceDefaultFont);
                h.tvUnitSymbol.setTypeface(typefaceDefaultFont);
            }
        }
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.converter_spinner, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // A position past the end falls back to the last name, e.g. with 5 names position 7 shows
        // index 4; this fallback expects mValues to hold at least one name.
        if (position < mValues.size()) {
            vh.spinnerTextView.setText(mValues.get(position));
        } else {
            vh.spinnerTextView.setText(mValues.get(mValues.size()-1));
        }

        ConverterUtils.updateSpinnerItemSelected(mContext, vh.spinnerTextView);
        CommonUtils.applyHighlightButtonColor(getContext(), vh.spinnerTextView);

        // The closed spinner reads as the name followed by the "unit" and "drop down list"
        // strings.
        convertView.setContentDescription(vh.spinnerTextView.getText() + " "
                + mContext.getResources().getString(R.string.unit) + " "
                + mContext.getResources().getString(R.string.drop_down_list));

        // A new delegate is set on every bind and replaces any earlier one on a reused view.
        convertView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);

                // Simulate AccessibilityState as a spinner
                host.setSelected(false);
                // Adds a click action labelled with the "select" string, so the row is announced
                // as selectable.
                info.addAction(new AccessibilityNodeInfo.AccessibilityAction(
                        AccessibilityNodeInfo.ACTION_CLICK,
                        mContext.getResources().getString(R.string.select)));
            }
        });
        return convertView;
    }
}
