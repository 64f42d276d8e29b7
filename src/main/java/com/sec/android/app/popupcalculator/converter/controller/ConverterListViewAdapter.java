/*
 * Binds a list of ConverterEntry items to converter_item rows that show name, value and unit, and
 * reuses rows through a ViewHolder stored as the row's tag. The superclass is given no items, so
 * getCount and getView read the held list mValues directly. A top-model phone in landscape shows
 * at most three rows.
 */
package com.sec.android.app.popupcalculator.converter.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sec.android.app.popupcalculator.R;
import com.sec.android.app.popupcalculator.common.utils.CommonNew;
import com.sec.android.app.popupcalculator.converter.model.ConverterEntry;
import com.sec.android.app.popupcalculator.converter.utils.ConverterUtils;

import java.util.ArrayList;

public class ConverterListViewAdapter extends ArrayAdapter<ConverterEntry> {
    private final Context mContext;
    private ArrayList<ConverterEntry> mValues = null;

    public ConverterListViewAdapter(Context context, int textViewResourceId, ArrayList<ConverterEntry> aItems) {
        super(context, textViewResourceId);
        mContext = context;
        mValues = aItems;
    }

    @Override
    public int getCount() {
        // The cap applies only to phone-landscape layouts where isTopInLandscapeMode holds.
        // Example: 5 entries show 3 rows, and 2 entries show 2.
        if (CommonNew.getTypeLayoutForConverter(mContext) == CommonNew.LAYOUT_PHONE_LAND && ConverterUtils.isTopInLandscapeMode(mContext)) {
            if (mValues.size() >= 3) {
                return 3;
            }
        }
        return mValues.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Row height is set only when a row is inflated: tablet landscape uses the tablet
        // dimension and every other layout the top-model one. Recycled rows keep the height they
        // were built with.
        if (convertView == null) {

            convertView = LayoutInflater.from(mContext).inflate(R.layout.converter_item, parent, false);

            int itemHeight = mContext.getResources().getDimensionPixelSize(R.dimen.converter_list_item_height_top_model);
            if (CommonNew.getTypeLayoutForConverter(mContext) == CommonNew.LAYOUT_TABLET_LAND) {
                itemHeight = mContext.getResources().getDimensionPixelSize(R.dimen.converter_list_item_height_tablet);
            }

            ViewGroup.LayoutParams params = convertView.getLayoutParams();
            // Inflating with attachToRoot false can leave the row without params; a new
            // MATCH_PARENT-wide set is created then.
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
            } else {
                params.height = itemHeight;
            }

            convertView.setLayoutParams(params);

            viewHolder = new ViewHolder();

            viewHolder.mTextViewNameUnit = convertView.findViewById(R.id.converter_item_name);
            viewHolder.mTextViewValue = convertView.findViewById(R.id.converter_item_value);
            viewHolder.mTextViewUnitSymbol = convertView.findViewById(R.id.converter_item_unit);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Binding is skipped for positions past the end of mValues.
        if (mValues != null && (mValues.size() > position)) {

            viewHolder.mTextViewNameUnit.setText(mValues.get(position).getName());
            viewHolder.mTextViewValue.setText(mValues.get(position).getValue());
            viewHolder.mTextViewUnitSymbol.setText(mValues.get(position).getUnit());
        }

        return convertView;
    }

    /**
     * Holds the row's three text views so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView mTextViewNameUnit;
        TextView mTextViewValue;
        TextView mTextViewUnitSymbol;
    }

}
