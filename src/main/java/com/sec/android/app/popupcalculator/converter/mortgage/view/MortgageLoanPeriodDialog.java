/*
 * Bottom-anchored dialog for picking a loan period from 1 to 30 with a number picker. onCreate
 * builds the views and the picker, setPeriod sets the starting value, and the value listener keeps
 * mValue in step with the picker. The apply button dismisses the dialog and hands mValue to the
 * PriorityListener, while cancel only dismisses it. Analytics events are logged for apply, for
 * cancel and for each stop of the dialog.
 */
package com.sec.android.app.popupcalculator.converter.mortgage.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sec.android.app.popupcalculator.R;
import com.sec.android.app.popupcalculator.common.utils.AnalystUtils;
import com.sec.android.app.popupcalculator.common.utils.CommonUtils;
import com.sec.android.app.popupcalculator.converter.controller.CustomNumberPicker;

public class MortgageLoanPeriodDialog extends Dialog implements View.OnClickListener {

   private PriorityListener mListener;
   /**
    * Value passed on apply; it starts at 1, then follows setPeriod and changes made on the picker.
    */
   private int mValue = 1;
   private CustomNumberPicker mNpPeriod;

   public interface PriorityListener {
      /**
       * Called with the chosen period after the dialog has been dismissed.
       */
      void refreshPriorityUI(int period);
   }

   public MortgageLoanPeriodDialog(Activity activity, int theme) {
      super(activity, theme);
   }

   /**
    * Window attributes are set after super.show on each show, so the dialog fills the width at the
    * bottom with a 0.3 dim and a transparent frame without padding.
    */
   public void show() {
      super.show();

      Window dialogWindow = getWindow();
      if (dialogWindow != null) {
         WindowManager.LayoutParams lp = dialogWindow.getAttributes();
         lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
         lp.width = WindowManager.LayoutParams.MATCH_PARENT;
         lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

         lp.dimAmount = 0.3f;
         dialogWindow.setAttributes(lp);
         View v = dialogWindow.getDecorView();
         v.setPadding(0, 0, 0, 0);
         v.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
      }
   }

   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.mortgage_period_dialog);

      RelativeLayout applyButton = (RelativeLayout)findViewById(R.id.loan_period_apply);
      TextView tvTitle = (TextView)findViewById(R.id.mtg_period_dialog_title);
      RelativeLayout cancelButton = (RelativeLayout)findViewById(R.id.loan_period_cancel);

      mNpPeriod = (CustomNumberPicker) findViewById(R.id.loan_period_np);

      if (applyButton != null) {
         applyButton.setOnClickListener(this);
      }

      if (cancelButton != null) {
         cancelButton.setOnClickListener(this);
      }
      if (tvTitle != null) {
         tvTitle.setText(Html.fromHtml("<u>" + getContext().getResources().getString(R.string.mtg_period) + "</u>"));
      }

      // The range 1 to 30 bounds every value the picker can report to mValue.
      if (mNpPeriod != null) {

         mNpPeriod.init();
         mNpPeriod.setMinValue(1);
         mNpPeriod.setMaxValue(30);
         mNpPeriod.setTextColor(getContext().getColor(R.color.mtg_number_picker_select));
         mNpPeriod.setScrollFinishedColor(getContext().getResources().getColor(R.color.mtg_number_picker_select));
         mNpPeriod.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
         mNpPeriod.setOnValueChangedListener(mOnValueChangeListener);
         mNpPeriod.setOnScrollListener(mOnScrollListener);

      }
   }

   /**
    * mNpPeriod is assigned in onCreate, which runs on the first show, so this must be called after
    * show.
    */
   public void setPeriod(int period) {
      mValue = period;
      mNpPeriod.setValue(mValue);
   }

   public void setPriorityListener(PriorityListener listener) {
      mListener = listener;
   }

   /**
    * Logs on every stop, so apply and cancel each produce this event as well as their own.
    */
   @Override
   protected void onStop() {
      super.onStop();
      AnalystUtils.insertSaLog("005", "1211");
   }

   public void onClick(View v) {
      switch (v.getId()) {
         case R.id.loan_period_apply:
            AnalystUtils.insertSaLog("005", "1213");
            CommonUtils.onHapticFeedbackMortgage(getContext(),v,0,2);
            this.dismiss();
            // Dismisses before calling the listener, which must already be set through
            // setPriorityListener. If the picker was never moved, the value passed is the one
            // given to setPeriod.
            mListener.refreshPriorityUI(mValue);
            break;
         case R.id.loan_period_cancel:
            CommonUtils.onHapticFeedbackMortgage(getContext(),v,0,2);
            AnalystUtils.insertSaLog("005", "1212");
            this.dismiss();
            break;
      }
   }

   private CustomNumberPicker.OnValueChangeListener mOnValueChangeListener = new CustomNumberPicker.OnValueChangeListener() {
      @Override
      public void onValueChange(CustomNumberPicker picker, int oldVal, int newVal) {
         mValue = newVal;
      }
   };

   /**
    * Colors the picker text by scroll state, and restores the selected color once scrolling stops.
    */
   private CustomNumberPicker.OnScrollListener mOnScrollListener = new CustomNumberPicker.OnScrollListener() {
      @Override
      public void onScrollStateChange(CustomNumberPicker view, int scrollState) {
         int color = getContext().getResources().getColor(R.color.mtg_number_picker_select);
         // any state other than idle (0) means the picker is scrolling
         if (scrollState != SCROLL_STATE_IDLE) {
            color = getContext().getResources().getColor(R.color.number_picker_scrolling);
         }
         view.setTextColor(color);
      }
   };

}
