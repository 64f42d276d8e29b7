/*
 * Adapter for a list of repayment rows, each a map with the keys Month, Year, Repayment,
 * Principal, Interest and Remaining. getView inflates a row view or reuses one through a
 * ViewHolder, and fills the five columns. It shows a year sub-header in place of the divider on
 * the first row and on each row whose month is 0. releaseMemory empties everything and nulls the
 * fields, after which the adapter cannot be used.
 */
package com.sec.android.app.popupcalculator.converter.mortgage.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sec.android.app.popupcalculator.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ListViewAdapter extends BaseAdapter {

   private Context mContext;
   private LayoutInflater mLayoutInflater;
   /**
    * The constructor copies the list's references, so later changes to the caller's list do not
    * reach the adapter, but the row maps themselves are shared with the caller.
    */
   private ArrayList<HashMap<String, Object>> mListData = new ArrayList<>();

   /**
    * Twelve month names indexed by the Month value, so Month must be 0 to 11.
    */
   private final int[] mMonthDes = new int[] { R.string.mtg_details_jan, R.string.mtg_details_feb, R.string.mtg_details_mar, R.string.mtg_details_apr, R.string.mtg_details_may, R.string.mtg_details_jun,
         R.string.mtg_details_jul, R.string.mtg_details_aug, R.string.mtg_details_sep, R.string.mtg_details_oct, R.string.mtg_details_nov, R.string.mtg_details_dec };

   public ListViewAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
      if (data != null) {
         mListData.addAll(data);
      }
      mContext = context;
      mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
   }

   public int getCount() {
      return mListData.size();
   }

   public Object getItem(int position) {
      return mListData.get(position);
   }

   public long getItemId(int position) {
      return position;
   }

   public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder viewHolder = null;
      HashMap<String, Object> map = mListData.get(position);

      View view = null;
      if (convertView == null) {
         view = mLayoutInflater.inflate(R.layout.mortgage_result_detail_list_item, parent, false);
         viewHolder = new ViewHolder();
         viewHolder.divider = view.findViewById(R.id.detail_list_item_divider);
         viewHolder.subHeaderView = (TextView) view.findViewById(R.id.item_sub_header);
         viewHolder.tv_month = (TextView) view.findViewById(R.id.tv_month);
         viewHolder.tv_repayment = (TextView) view.findViewById(R.id.tv_repayment);
         viewHolder.tv_principal = (TextView) view.findViewById(R.id.tv_principal);
         viewHolder.tv_interest = (TextView) view.findViewById(R.id.tv_interest);
         viewHolder.tv_remaining = (TextView) view.findViewById(R.id.tv_remaining);
         view.setTag(viewHolder);
      } else {
         view = convertView;
         viewHolder = (ViewHolder) view.getTag();
      }
      // A reused view without a ViewHolder tag is returned as it is, unfilled.
      if (viewHolder == null) {
         return view;
      }
      if (viewHolder.subHeaderView != null && viewHolder.divider != null) {
         // A schedule that starts in month 5 shows the year header on row 0 and again on the first
         // row with month 0, with dividers on the rows in between.
         if ((Integer) map.get("Month") == 0 || position == 0) {
            viewHolder.subHeaderView.setText(map.get("Year").toString());
            viewHolder.subHeaderView.setVisibility(View.VISIBLE);
            viewHolder.divider.setVisibility(View.GONE);
         } else {
            viewHolder.subHeaderView.setVisibility(View.GONE);
            viewHolder.divider.setVisibility(View.VISIBLE);
         }
      }
      // Month must be an Integer from 0 to 11 and the other four values must be non-null, or this
      // line and the ones below throw.
      viewHolder.tv_month.setText(mContext.getResources().getString(mMonthDes[(Integer) map.get("Month")]));
      viewHolder.tv_repayment.setText(map.get("Repayment").toString());
      viewHolder.tv_principal.setText(map.get("Principal").toString());
      viewHolder.tv_interest.setText(map.get("Interest").toString());
      viewHolder.tv_remaining.setText(map.get("Remaining").toString());
      return view;
   }

   static class ViewHolder {
      View divider;
      TextView subHeaderView;
      TextView tv_month;
      TextView tv_repayment;
      TextView tv_principal;
      TextView tv_interest;
      TextView tv_remaining;
   }

   /**
    * Also clears each row map, and these are the maps the caller passed in. notifyDataSetChanged
    * runs while the list is empty, so attached views see zero rows before the list is nulled.
    */
   public void releaseMemory() {
      if (mListData != null) {
         for (HashMap<String, Object> item : mListData) {
            item.clear();
         }
         mListData.clear();
         notifyDataSetChanged();
         mListData = null;
      }
      if (mContext != null) {
         mContext = null;
      }
      if (mLayoutInflater != null) {
         mLayoutInflater = null;
      }
   }
}
