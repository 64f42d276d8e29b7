/*
 * Edit mode, entered when the picker's text field is being typed into, lives in static
 * ConverterUtils flags and in the static sEditValue rather than in the dialog, so it outlives a
 * dialog being rebuilt. The expected order is pauseView to record whether editing was under way,
 * then resumeView, which shows the dialog, puts back either the stored value or the typed one, and
 * re-enters edit mode through restoreEditMode. Picker changes write the value into ConverterUtils
 * at once, while Done persists it with the save methods and Cancel reloads the saved number. A
 * people count of zero is rejected with a toast at both the keyboard Done key and the Done button.
 * onDestroyView clears listeners and flags; the dialog is not meant to be reused after it.
 */
package com.sec.android.app.popupcalculator.converter.controller;

import androidx.core.content.ContextCompat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sec.android.app.popupcalculator.R;
import com.sec.android.app.popupcalculator.common.controller.CalculatorToast;
import com.sec.android.app.popupcalculator.common.utils.CommonNew;
import com.sec.android.app.popupcalculator.common.utils.CommonUtils;
import com.sec.android.app.popupcalculator.converter.utils.ConverterUtils;

/**
 * Number picker dialog for the tip percentage (mDialogType 0) or the number of people
 * (mDialogType 1), in the range mMinValue to 99. Done and Cancel report the result through PriorityListener.
 */
public class ConverterTipDialog extends Dialog implements View.OnClickListener {

    /**
     * Current value; set by picker changes, typed text and setValue, and reported to the listener
     * by Done.
     */
    private int mValue = 1;
    private int mDialogType;
    private int mMinValue;
    private boolean mIsMultiWindow = false;
    /**
     * Set when the keyboard Done key confirms zero people; the next picker change then reverts to
     * the saved person number instead of taking the new value.
     */
    private boolean mIsInputZero = false;
    private CustomNumberPicker mNumberPicker;
    private TextView mTextView;
    /**
     * Static, so one value is shared by all instances and survives a dialog being rebuilt; it
     * holds the number typed or last set while editing.
     */
    private static int sEditValue;
    private EditText mEditText;
    private PriorityListener mListener;

    public ConverterTipDialog(Activity activity, int theme, int dialogType, int minValue, boolean isMulti) {
        super(activity, theme);
        mDialogType = dialogType;
        mMinValue = minValue;
        mIsMultiWindow = isMulti;
    }

    private CustomNumberPicker.OnValueChangeListener mOnValueChangeListener = new CustomNumberPicker.OnValueChangeListener() {
        public void onValueChange(CustomNumberPicker picker, int oldValue, int newValue) {
            // After a rejected zero, the first change restores the saved count and clears the
            // flag, so later changes are accepted normally.
            if (mIsInputZero && (mDialogType == 1) ) {
                mValue = ConverterUtils.getPersonNumber(getContext());
                picker.setValue(mValue);
                mIsInputZero = false;
            } else {
                mValue = newValue;
                if (mDialogType == 0) {
                    ConverterUtils.setTipValue(mValue);
                } else if (mDialogType == 1) {
                    ConverterUtils.setPersonValue(mValue);
                    // The label is singular only for exactly 1, e.g. 2 shows the "people" string.
                    mTextView.setText(getContext().getResources().getString(newValue == 1 ? R.string.tip_item_person : R.string.tip_item_people));
                }
            }
        }
    };

    private CustomNumberPicker.OnScrollListener mOnScrollListener =
            new CustomNumberPicker.OnScrollListener() {
                @Override
                public void onScrollStateChange(CustomNumberPicker view, int scrollState) {
                    int colorResId;
                    // While the picker scrolls its text takes the selection color; when idle it
                    // returns to the theme's picker color.
                    if (scrollState != CustomNumberPicker.OnScrollListener.SCROLL_STATE_IDLE) {
                        colorResId = R.color.converter_spinner_select;
                    }
                    else {
                        colorResId = CommonUtils.isNeedUpdateThemeROS(getContext()) ?
                            R.color.mtg_number_picker_select :
                            R.color.converter_tip_number_picker_text;
                    }
                    view.setTextColor(getContext().getResources().getColor(colorResId));
                }
            };

    private CustomNumberPicker.OnEditTextModeChangedListener mOnEditTextModeChangedListener =
        new CustomNumberPicker.OnEditTextModeChangedListener() {
            @Override
            public void onEditTextModeChanged(CustomNumberPicker picker, boolean editMode) {
                // Edit state goes to ConverterUtils first so isEditMode sees it even after the
                // dialog is rebuilt.
                setEditTextMode(editMode);
                updateDialogLayoutInMultiWindow(editMode);
            }
        };

    private void setEditTextMode(boolean editTextMode) {
        ConverterUtils.setIsEditMode(editTextMode);
        if (mNumberPicker != null){
            mNumberPicker.setEditTextMode(editTextMode);
        }
    }

    /**
     * In multi-window edit mode the main layout's vertical margins become zero and the button
     * areas lose their margins; otherwise the layout gets the dimension margin back.
     */
    private void updateDialogLayoutInMultiWindow(boolean editMode) {
        View tipLayout = this.findViewById(R.id.tip_main_layout);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)tipLayout.getLayoutParams();
        int margin = getContext().getResources().getDimensionPixelSize(R.dimen.converter_page_item_tip_unit_dialog_margin_vertical);
        if (mIsMultiWindow && editMode) {
            margin = 0;

            View parent_done = findViewById(R.id.parent_of_btn_done);
            View parent_cancel = findViewById(R.id.parent_of_btn_cancel);
            updateView(parent_done);
            updateView(parent_cancel);
        }
        params.topMargin = margin;
        params.bottomMargin = margin;
        tipLayout.setLayoutParams(params);
    }

    /**
     * Expects LinearLayout parameters on the view; a null view is ignored.
     */
    private void updateView(View targetView) {
        if (targetView == null) {
            return;
        }

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) targetView.getLayoutParams();
        layoutParams.topMargin = 0;
        layoutParams.bottomMargin = 0;
        targetView.setLayoutParams(layoutParams);
    }

    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Zero people triggers the error toast and marks mIsInputZero; in every case edit
                // mode ends.
                if (mDialogType == 1 && mValue == 0) {
                    CalculatorToast.getInstance().customToast(
                            new ContextThemeWrapper(getContext().getApplicationContext(),
                                    android.R.style.Theme_DeviceDefault_Light),
                            getContext().getString(R.string.K_error));
                    mIsInputZero = true;
                }
                setEditTextMode(false);
            }
            // Returning false leaves the action unconsumed, so the default editor handling still
            // runs.
            return false;
        }
    };

    public void hideSoftInput() {
        InputMethodManager imm =
            (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && mEditText != null) {
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }

    /**
     * True while editing, or when pauseView recorded that editing was under way.
     */
    public boolean isEditMode() {
        return ConverterUtils.isEditMode() || ConverterUtils.wasInEditMode();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.parent_of_btn_done:
                if (mDialogType == 0) {
                    // A tip value is saved as is; only the people count is checked for zero.
                    ConverterUtils.saveTipNumber(getContext(), mValue);
                } else {
                    if (mValue == 0){
                        CalculatorToast.getInstance().customToast(
                                new ContextThemeWrapper(getContext().getApplicationContext(),
                                        android.R.style.Theme_DeviceDefault_Light),
                                getContext().getString(R.string.K_error));
                        // The rejected zero is replaced with the saved count, so the listener
                        // receives that count and not 0.
                        mValue = ConverterUtils.getPersonNumber(getContext());
                    } else {
                        ConverterUtils.savePersonNumber(getContext(), mValue);
                    }
                }
                // mListener must be set through setPriorityListener before Done or Cancel is
                // pressed.
                mListener.refreshPriorityUI(mValue, mDialogType);
                hideSoftInput();
                dismiss();
                break;
            case R.id.parent_of_btn_cancel:
                hideSoftInput();
                // Cancel discards the picked value by reloading the saved number and still reports
                // it, so the caller redraws with the saved value.
                mValue = mDialogType == 0 ? ConverterUtils.getTipNumber(getContext())
                        : ConverterUtils.getPersonNumber(getContext());
                mListener.refreshPriorityUI(mValue, mDialogType);
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.tip_number_picker_dialog);
        TextView title = this.findViewById(R.id.tip_dialog_title);
        mTextView = this.findViewById(R.id.tip_number_tv);
        if (mDialogType == 0) {
            title.setText(getContext().getResources().getString(R.string.category_tip));
            mTextView.setText(getContext().getResources().getString(R.string.unicode_percentage));
            // sEditValue is reseeded only outside edit mode, so an unconfirmed typed value survives
            // recreation.
            if (!ConverterUtils.isEditMode())
                sEditValue = ConverterUtils.getTipValue();
        } else {
            title.setText(getContext().getResources().getString(R.string.tip_item_split));
            mTextView.setText(getContext().getResources().getString((ConverterUtils.getPersonNumber(getContext()) == 1) ? R.string.tip_item_person : R.string.tip_item_people));
            if (!ConverterUtils.isEditMode())
                sEditValue = ConverterUtils.getPersonValue();
        }

        mNumberPicker = findViewById(R.id.tip_number_picker);
        if (mNumberPicker != null) {
            // init runs before any listener, range or color is set on the picker.
            mNumberPicker.init();

            mNumberPicker.setOnEditTextModeChangedListener(mOnEditTextModeChangedListener);

            mNumberPicker.setOnValueChangedListener(mOnValueChangeListener);
            mNumberPicker.setOnScrollListener(mOnScrollListener);

            EditText edittext = mNumberPicker.getEditText();
            mEditText = edittext;

            edittext.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_FULLSCREEN);
            edittext.setOnEditorActionListener(mEditorActionListener);
            // The text field starts empty; the TextWatcher ignores empty text, so mValue is not
            // changed by this.
            edittext.setText("");

            // Picker range is mMinValue to 99; for people, a minimum above zero keeps scrolling
            // from reaching zero.
            mNumberPicker.setMinValue(mMinValue);
            mNumberPicker.setMaxValue(99);

            if (CommonUtils.isNeedUpdateThemeROS(getContext())) {
                mNumberPicker.setScrollFinishedColor(
                        getContext().getResources().getColor(R.color.mtg_number_picker_select));
                mNumberPicker.setTextColor(
                        getContext().getResources().getColor(R.color.mtg_number_picker_select));
                mNumberPicker.getEditText().setTextColor(
                        getContext().getResources().getColor(R.color.mtg_number_picker_select));
            } else {
                mNumberPicker.setScrollFinishedColor(getContext().getResources().getColor(
                    R.color.converter_tip_number_picker_text));
            }
        }

        // Uses mEditText without a null check, so the layout must contain the picker for this line
        // to work.
        mEditText.addTextChangedListener(mTextWatcher);

        View parent_done = findViewById(R.id.parent_of_btn_done);
        View parent_cancel = findViewById(R.id.parent_of_btn_cancel);

        // At or below the dialog's minimum height, the text is shrunk and the margins are removed.
        int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        int minHeight = getContext().getResources().getDimensionPixelSize(R.dimen.converter_page_item_tip_unit_dialog_min_height);
        // When the screen height in pixels is at or below the minimum-height dimension, the label
        // shrinks and the title and button margins are removed.
        if (screenHeight <= minHeight) {
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getContext().getResources().getDimensionPixelSize(R.dimen.converter_page_item_dialog_percent_text_size_multiwindow));

            updateView(title);
            updateView(parent_done);
            updateView(parent_cancel);
        }

        if (parent_done != null) {
            parent_done.setOnClickListener(this);
            TextView done_button = parent_done.findViewById(R.id.btn_done);
            if (done_button != null) {
                // In multi-window mode the button text loses its padding.
                if (mIsMultiWindow) {
                    done_button.setPadding(0,0,0,0);
                }
                CommonUtils.applyHighlightButtonColor(getContext(), done_button);
            }
        }

        if (parent_cancel != null) {
            parent_cancel.setOnClickListener(this);
            TextView cancel_button = parent_cancel.findViewById(R.id.btn_cancel);
            if (cancel_button != null) {
                if (mIsMultiWindow) {
                    cancel_button.setPadding(0, 0, 0, 0);
                }
                CommonUtils.applyHighlightButtonColor(getContext(), cancel_button);
            }
        }

        //[start] update colors for ROS design
        if (CommonUtils.isNeedUpdateThemeROS(getContext())) {
            View tipLayout = this.findViewById(R.id.tip_main_layout);
            Drawable background_drawable = tipLayout.getBackground();
            // SRC_ATOP tints the existing background drawable with the dropdown background color
            // while keeping its shape.
            background_drawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.dropdown_spinner_background), PorterDuff.Mode.SRC_ATOP);

            title.setTextColor(getContext().getColor(R.color.converter_spinner_default));
            mTextView.setTextColor(getContext().getColor(R.color.mtg_number_picker_select));
            if (parent_cancel != null) {
                TextView cancel_button = parent_cancel.findViewById(R.id.btn_cancel);
                cancel_button.setTextColor(getContext().getColor(R.color.mtg_period_dialog_btn_text));
            }
            if (parent_done != null) {
                TextView done_button = parent_done.findViewById(R.id.btn_done);
                done_button.setTextColor(getContext().getColor(R.color.mtg_period_dialog_btn_text));
            }
        }
        //Update colors for ROS design [end]

    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!s.toString().equals("")) {
                // parseInt needs digits only. Empty text leaves mValue unchanged but still copies
                // it into sEditValue.
                mValue = Integer.parseInt(s.toString());
            }
            // Every text change, including clearing the field, copies mValue into sEditValue for
            // resumeView to reuse while editing.
            sEditValue = mValue;
        }
    };

    /**
     * Clears both the tip and person open flags whatever the dialog type, and resets both edit
     * flags. Setting mTextWatcher to null means onCreate cannot add it again, and mNumberPicker
     * being null makes setValue unusable afterwards.
     */
    public void onDestroyView() {
        ConverterUtils.setIsOpenTipDlg(false);
        ConverterUtils.setIsOpenPersonDlg(false);
        if (mNumberPicker != null) {
            mNumberPicker.setEditTextMode(false);
            mNumberPicker.setOnEditTextModeChangedListener(null);

            mNumberPicker.setOnValueChangedListener(null);
            mNumberPicker.removeAllViews();
            mNumberPicker.destroyDrawingCache();
            mNumberPicker = null;
        }

        if (mEditText != null) {
            mEditText.setOnEditorActionListener(null);
            mEditText.removeTextChangedListener(mTextWatcher);
            mEditText = null;
        }

        ConverterUtils.setWasInEditMode(false);
        ConverterUtils.setIsEditMode(false);
        mIsInputZero = false;
        mTextWatcher = null;
    }

    /**
     * Leaves edit mode and dismisses whenever the dialog stops; the wasInEditMode flag recorded by
     * pauseView is kept.
     */
    @Override
    protected void onStop() {
        setEditTextMode(false);
        dismiss();
        super.onStop();
    }

    /**
     * Call before the dialog goes away so resumeView can tell that editing should be restored.
     */
    public void pauseView() {
        ConverterUtils.setWasInEditMode(ConverterUtils.isEditMode());
    }

    public void restoreEditMode() {
        if ( isEditMode() ) {
            setEditTextMode(true);
            // Focus must come before showSoftInput, which does nothing unless the field has focus.
            mEditText.requestFocus();
            showSoftInput();
        }
    }

    public void resumeView() {
        // show comes first because Dialog.show runs onCreate on first display, which creates
        // mNumberPicker for setValue.
        show();
        if (mDialogType == 0) {
            // Outside edit mode the stored value is shown, otherwise the in-progress value from
            // sEditValue.
            int value = !ConverterUtils.isEditMode() ? ConverterUtils.getTipValue() : sEditValue;
            setValue(value);
        } else if (mDialogType == 1) {
            int value = !ConverterUtils.isEditMode() ? ConverterUtils.getPersonValue() : sEditValue;
            setValue(value);
        }

        restoreEditMode();
    }

    public void setPriorityListener(PriorityListener listener) {
        mListener = listener;
    }

    /**
     * Updates both the field and the picker; mNumberPicker must exist, so call after show.
     */
    public void setValue(int value) {
        mValue = value;
        mNumberPicker.setValue(value);
    }

    public void show() {
        super.show();
        Window window = this.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            // The dialog is anchored to the bottom centre of the screen.
            attributes.gravity = (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

            int width = getContext().getResources().getDisplayMetrics().widthPixels;
            // On this branch, a display wider than the portrait-width dimension gets the fixed
            // larger width; otherwise the dialog fills the width.
            if (CommonUtils.isTOS()) {
                Display display = getContext().getDisplay();
                if (display != null) {
                    Point window_size = new Point();
                    display.getSize(window_size);
                    if (window_size.x > (float) getContext().getResources().getDimensionPixelSize(R.dimen.converter_page_item_tip_unit_dialog_portrait_width)) {
                        width = getContext().getResources().getDimensionPixelSize(R.dimen.converter_page_item_tip_unit_dialog_larger_width);
                    } else {
                        width = ViewGroup.LayoutParams.MATCH_PARENT;
                    }
                }
            } else {
                //For Top - Fold
                int subWidthPercent = (CommonUtils.isTopProject() && !CommonUtils.isFold2SubScreen(getContext())) ?
                        CommonNew.convertPercentToPixels(getContext(),
                                R.integer.converter_page_item_tip_unit_dialog_width_top_model, width) :
                        CommonNew.convertPercentToPixels(getContext(),
                                R.integer.converter_page_item_tip_unit_dialog_width, width);
                int minSubWidth = getContext().getResources().getDimensionPixelSize(R.dimen.converter_page_item_tip_unit_dialog_min_width);
                width = subWidthPercent < minSubWidth ? minSubWidth : subWidthPercent;
            }

            attributes.width = width;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.dimAmount = 0.18f;
            window.setAttributes(attributes);
            View dialoglayout = window.getDecorView();
            // The decor view loses its padding and background so only the layout's own background
            // shows.
            dialoglayout.setPadding(0, 0, 0, 0);
            dialoglayout.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
        }
    }

    public void showSoftInput() {
        InputMethodManager imm =
            (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is requested only for a focused field, and all text is selected so typing
        // replaces the current number.
        if (imm != null && mEditText != null && mEditText.hasFocus()) {
            mEditText.selectAll();
            imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Receives the final value and the dialog type (0 tip, 1 people) after Done or Cancel.
     */
    public interface PriorityListener {
        void refreshPriorityUI(int value, int dialogType);
    }
}
