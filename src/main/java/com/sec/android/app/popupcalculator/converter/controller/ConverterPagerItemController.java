/*
 * Drives one input field on a converter page: an EditText with its unit spinner and symbol label,
 * or, in tip mode, the bill field with its tip-percent and person-count pickers. Edits arrive from
 * the in-app keypad methods or, through the TextWatcher callbacks, from an input method. Those
 * input-method edits are evaluated with CalculatorLogic and then rewritten in formatted form.
 * After an edit in the focused field the listener is asked to refresh the page, and the other
 * fields then receive updateValue, which builds an expression string and evaluates it with
 * CalculateTool. Text, cursor, spinner position and separator characters are stored through
 * ConverterUtils, keyed by unit index and field index, and are read back on init, resume and state
 * restore. initControl or initTipControl must run first, because they assign the EditText that
 * nearly every other method uses.
 */
package com.sec.android.app.popupcalculator.converter.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.sec.android.app.popupcalculator.R;
import com.sec.android.app.popupcalculator.common.controller.CalculatorToast;
import com.sec.android.app.popupcalculator.common.logic.CalculateTool;
import com.sec.android.app.popupcalculator.common.logic.CalculatorLogic;
import com.sec.android.app.popupcalculator.common.logic.SyntaxException;
import com.sec.android.app.popupcalculator.common.logic.TextCore;
import com.sec.android.app.popupcalculator.common.utils.AccessibilityUtils;
import com.sec.android.app.popupcalculator.common.utils.AnalystUtils;
import com.sec.android.app.popupcalculator.common.utils.CommonNew;
import com.sec.android.app.popupcalculator.common.utils.CommonUtils;
import com.sec.android.app.popupcalculator.converter.interfaces.ConverterPagerItemControllerListener;
import com.sec.android.app.popupcalculator.converter.model.UnitManager;
import com.sec.android.app.popupcalculator.converter.utils.ConverterUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Map;

/**
 * One instance exists per field per unit page. It registers itself as the focus, text, touch and
 * item-selection listener of its own views. Three flags carried between those callbacks tell user
 * actions apart from programmatic ones: mIsTouched, mIsTextChanged and mIsRequestFocusByParent.
 */
@SuppressLint("ClickableViewAccessibility")
public class ConverterPagerItemController implements View.OnFocusChangeListener, TextWatcher,
        AdapterView.OnItemSelectedListener, View.OnTouchListener {
    private static final String TAG = "ConverterPagerItemController";
    /**
     * The temperature offsets and ratios are strings because they are spliced directly into
     * expression text. The ones containing a '.' are passed through TextCore.changeSymbols in euro
     * mode before use.
     */
    private static final String FAHREN_FREEZING_POINT = "32";
    private static final String KELVIN_C_POINT = "273.15";
    private static final String KELVIN_F_POINT = "459.67";
    private static final String FAHREN_DIVISION = "1.8";
    /**
     * Holds the ratio as an expression with the U+00F7 division sign rather than as a decimal, so
     * CalculateTool evaluates it as part of the formula. It has no decimal point and so needs no
     * euro-mode conversion.
     */
    private static final String KELVIN_F_DIVISION = "9\u00f75";
    private static final String FAHREN_K_DIVISION = "5\u00f79";
    /**
     * Position of this field on its page. isNoOtherEditTextFocused handles 0, 1 and 2,
     * positionDefaultSpinner is indexed by it, and it is part of every stored key.
     */
    private int mIndex;
    /**
     * Cached text length. It is refreshed by setCursor and onResume just before a saved selection
     * is checked against it.
     */
    private int mEditTextLength;
    /**
     * Unit category of the page. It is compared with UnitManager.UNIT_TEMP, UNIT_TIP and
     * UNIT_EXCHANGE_RATE to choose behaviour, and it keys all stored state.
     */
    private int mUnitIndex;
    private EditText mEditText;
    private CalculateTool mCalculateTool;
    private ConverterTipDialog mTipNumberDialog;
    private ConverterTipDialog mPersonDialog;
    private ConverterPagerItemControllerListener mListener;
    /**
     * Set on ACTION_DOWN by onTouch. onFocusChange clears it after handling a touch-driven focus
     * gain. While it is set, saveCursorEditText also stores the selection.
     */
    private boolean mIsTouched = false;
    /**
     * True only while requestFocusEditTextByParent runs, so that onFocusChange ignores the focus
     * gain it causes.
     */
    private boolean mIsRequestFocusByParent = false;
    /**
     * True only for the duration of a keypad edit. onTextChanged skips validation while it is set,
     * and saveCursorEditText stores the cursor.
     */
    private boolean mIsTextChanged = false;
    private TextView mTextView;
    private TextView mTipAmount;
    private TextView mTotalTv;
    private TextView mTipNumber;
    private TextView mPersonNumber;
    private TextView mEachTv;
    private LinearLayout mTipNumberLayout;
    private LinearLayout mPersonNumberLayout;
    /**
     * Evaluator used by checkInput to test typed text. It is reset and dropped in onDestroy.
     */
    private CalculatorLogic mExpression;
    private Context mContext;
    private Spinner mSpinner;
    private UnitManager mUnitManager;
    /**
     * Text as it was before the latest change, captured in beforeTextChanged. checkInput puts it
     * back when the new text has a syntax error.
     */
    private String mBeforeTextChange;
    private String[] mContentSpinner;
    private ConverterSpinnerAdapter mSpinnerAdapter;
    /**
     * Exposes the field as a ViewGroup with a labelled click action, and
     * drops events that AccessibilityUtils reports as dismissed.
     */
    private View.AccessibilityDelegate mAccessibilityDelegate = new View.AccessibilityDelegate() {
        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
            super.onInitializeAccessibilityNodeInfo(host, info);
            info.setClassName(ViewGroup.class.getName());
            info.addAction(
                    new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, mContext.getResources().getString(R.string.edit)));
        }

        @Override
        public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
            if (!AccessibilityUtils.isDismissedAccessibilityEvent(event)) {
                super.sendAccessibilityEventUnchecked(host, event);
            }
        }
    };

    /**
     * Builds the unit model, evaluator, spinner adapter and calculate tool only. No view is
     * touched until an init method supplies the views.
     */
    public ConverterPagerItemController(Context context, ConverterPagerItemControllerListener listener, int index,
            int unitIndex, String[] contentSpinner) {
        mContext = context;
        mListener = listener;
        mIndex = index;
        mUnitIndex = unitIndex;
        mUnitManager = new UnitManager(mContext, mUnitIndex);
        // mExpression has no initializer, so this check always passes during construction.
        if (mExpression == null) {
            mExpression = new CalculatorLogic();
        }
        mContentSpinner = contentSpinner;
        mSpinnerAdapter = new ConverterSpinnerAdapter(mContext, R.layout.unit_spinner_rows, mContentSpinner, mUnitIndex,
                mIndex);
        mCalculateTool = new CalculateTool(mContext);
    }

    /**
     * Tip-mode setup. setDefaultTipValue runs before this object is added as text watcher, so
     * writing the default or restored bill does not trigger afterTextChanged. calculateTip then
     * fills the amount, total and per-person views once from that bill.
     */
    void initTipControl(EditText editText, TextView tipNumberTxt, LinearLayout tipNumberLayout, TextView tipAmountTxt, TextView totalTxt,
            TextView personNumberTxt, LinearLayout personNumberLayout, TextView eachTxt) {
        mEditText = editText;
        setDefaultTipValue();
        // Input comes from the in-app keypad, so focusing the field must not raise the soft
        // keyboard. The same setting is made in initControl.
        mEditText.setShowSoftInputOnFocus(false);
        mEditText.setOnFocusChangeListener(this);
        mEditText.addTextChangedListener(this);
        mEditText.setOnTouchListener(this);
        mEditText.setAccessibilityDelegate(mAccessibilityDelegate);
        if (ConverterUtils.isRtl(mContext)) {
            mEditText.setGravity(Gravity.START | Gravity.BOTTOM);
        }

        mTipNumberLayout = tipNumberLayout;
        mTipNumber = tipNumberTxt;
        mTipNumber.setText(String.valueOf(ConverterUtils.getTipNumber(mContext)));
        mTipAmount = tipAmountTxt;
        mTotalTv = totalTxt;

        mPersonNumberLayout = personNumberLayout;
        mPersonNumber = personNumberTxt;
        mPersonNumber.setText(String.valueOf(ConverterUtils.getPersonNumber(mContext)));
        mEachTv = eachTxt;

        // mContext is cast to Activity here and in isNoOtherEditTextFocused, so the controller
        // must be given an Activity context. The second argument pair differs between the dialogs
        // (0 for tip, 1 for person), matching the dialogType that refreshPriorityUI checks.
        mTipNumberDialog = new ConverterTipDialog((Activity) mContext,
                            R.style.converter_tip_unit_dialog, 0, 0,
                            CommonUtils.isInMultiWindow(mContext));
        mTipNumberDialog.setPriorityListener(mPriorityListener);
        mPersonDialog = new ConverterTipDialog((Activity) mContext,
                            R.style.converter_tip_unit_dialog, 1, 1,
                            CommonUtils.isInMultiWindow(mContext));
        mPersonDialog.setPriorityListener(mPriorityListener);

        calculateTip(mEditText.getText().toString(), ConverterUtils.getTipNumber(mContext),
                ConverterUtils.getPersonNumber(mContext));

        // Opens the tip dialog seeded with the stored tip number and sets the open flag. onResume
        // reads that flag to call resumeView, and onSaveInstanceState and onDestroy clear it when
        // the dialog is not showing.
        mTipNumberLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalystUtils.insertSaLog("004", "1043");
                mTipNumberDialog.show();
                mTipNumberDialog.setValue(ConverterUtils.getTipNumber(mContext));
                ConverterUtils.setTipValue(ConverterUtils.getTipNumber(mContext));
                ConverterUtils.setIsOpenTipDlg(true);
            }
        });
        // The text was set from an int just above, so parseInt receives a plain integer string.
        String tipContentDescription = String.format(mContext.getResources().getString(
                R.string.tip_item_percent), Integer.parseInt(mTipNumber.getText().toString()));
        mTipNumberLayout.setContentDescription(
                tipContentDescription + " " + mContext.getResources().getString(R.string.button));

        mPersonNumberLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalystUtils.insertSaLog("004", "1044");
                mPersonDialog.show();
                mPersonDialog.setValue(ConverterUtils.getPersonNumber(mContext));
                ConverterUtils.setPersonValue(ConverterUtils.getPersonNumber(mContext));
                ConverterUtils.setIsOpenPersonDlg(true);
            }
        });
        // The person label is formatted with the first system locale, and its plural form is
        // chosen from the same count that is shown.
        Locale locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        String personContentDescription = String.format(locale, mContext.getResources().getQuantityString(
                        R.plurals.person_people_plural, Integer.parseInt(mPersonNumber.getText().toString())),
                Integer.parseInt(mPersonNumber.getText().toString()));
        mPersonNumberLayout.setContentDescription(
                personContentDescription + " " + mContext.getResources().getString(R.string.button));
    }

    /**
     * Called back by either picker dialog. It recomputes the tip from the counts stored in
     * ConverterUtils, not from value, then shows value in the matching label and rebuilds that
     * label's spoken description.
     */
    ConverterTipDialog.PriorityListener mPriorityListener
            = new ConverterTipDialog.PriorityListener() {

        @Override
        public void refreshPriorityUI(int value, int dialogType) {
            calculateTip(mEditText.getText().toString(),
                    ConverterUtils.getTipNumber(mContext), ConverterUtils.getPersonNumber(mContext));

            String contentDescription;
            // Dialog type 0 is the tip dialog, otherwise the person dialog
            if (dialogType == 0) {
                mTipNumber.setText(String.valueOf(value));
                contentDescription = mTipNumber.getText().toString() + " "
                        + mContext.getResources().getString(R.string.unicode_percentage);
                mTipNumberLayout.setContentDescription(
                        contentDescription + " " + mContext.getResources().getString(R.string.button));
            } else {
                mPersonNumber.setText(String.valueOf(value));
                // This path uses separate singular and plural strings, while initTipControl uses
                // the plurals resource for the same label.
                if (value == 1) {
                    contentDescription = mPersonNumber.getText().toString()
                            + " " + mContext.getResources().getString(R.string.tip_item_person);
                }  else {
                    contentDescription = mPersonNumber.getText().toString()
                            + " " + mContext.getResources().getString(R.string.tip_item_people);
                }
                mPersonNumberLayout.setContentDescription(
                        contentDescription + " " + mContext.getResources().getString(R.string.button));
            }
        }
    };

    /**
     * Builds three expressions from the bill text and evaluates each with CalculateTool. With bill
     * 10, tip 15 and 3 persons: "10×15÷100" gives 1.5, "10+1.5" gives 11.5, and "(10+1.5)÷3" gives
     * 3.8333…, which roundNumber cuts to 3.83. The total and per-person formulas reuse the tip
     * string as shown, so they add the rounded tip, not the exact one. A null bill leaves the
     * views unchanged.
     */
    private void calculateTip(String strNumber, int tipNumber, int personNumber) {
        if (strNumber == null) {
            return;
        }

        // Text that is not a positive number, including an empty bill, blanks all three results
        // instead of evaluating.
        if (!TextCore.isPositiveNumeric(strNumber)) {
            mTipAmount.setText("");
            mTotalTv.setText("");
            mEachTv.setText("");
            return;
        }

        String bill = strNumber;
        String tip = tipNumber + "";
        String person = personNumber + "";

        String tipAmount = bill + "\u00d7" + tip + "\u00f7100";
        tipAmount = mCalculateTool.getResult(tipAmount).getResultStr();
        tipAmount = roundNumber(tipAmount);

        // The euro symbol swap comes after roundNumber because roundNumber parses with
        // Double.parseDouble, which needs '.' as the decimal point.
        boolean isEuroModeOn = CommonUtils.getIsEuroModeOn();
        if (isEuroModeOn) {
            tipAmount = TextCore.changeSymbols(tipAmount, true);
        }

        if (tipAmount != null) {
            tipAmount = CalculateTool.refreshText(tipAmount);
        }
        mTipAmount.setText(tipAmount);

        String totalFormula = bill + "+" + tipAmount;
        String totalAmount = mCalculateTool.getResult(totalFormula).getResultStr();
        totalAmount = roundNumber(totalAmount);

        if (isEuroModeOn) {
            totalAmount = TextCore.changeSymbols(totalAmount, true);
        }

        if (totalAmount != null) {
            totalAmount = CalculateTool.refreshText(totalAmount);
        }
        mTotalTv.setText(totalAmount);

        String everyAmount = "(" + totalFormula + ")" + "\u00f7" + person;
        everyAmount = mCalculateTool.getResult(everyAmount).getResultStr();
        everyAmount = roundNumber(everyAmount);

        if (isEuroModeOn) {
            everyAmount = TextCore.changeSymbols(everyAmount, true);
        }

        if (everyAmount != null) {
            everyAmount = CalculateTool.refreshText(everyAmount);
        }
        mEachTv.setText(everyAmount);
    }

    /**
     * Limits a result to two fraction digits. "2.5" stays as it is; "2.345" has three digits and
     * becomes 2.35 by HALF_UP; 3.8333333333 has ten and becomes 3.83. More than ten fraction
     * digits switch to the "0.00E+0" pattern with US symbols instead of rounding. Text that is
     * already in E notation skips this step. value must not be null.
     */
    private String roundNumber(String value) {
        if (value.isEmpty()) {
            return "";
        }

        String result;
        if (!value.contains("E")) {
            result = CalculateTool.removeZeroInDecimal(value);
        } else {
            result = formatDecimal(value);
        }

        if (result.contains(".") && !result.contains("E")) {
            int decimalDigits = 0;
            // Counts only characters TextCore.isDigit accepts after the point, so any other
            // character there does not add to the count.
            for (int i = result.indexOf('.') + 1; i < result.length(); i++) {
                if (TextCore.isDigit(result.charAt(i))) {
                    decimalDigits++;
                }
            }
            if (decimalDigits > 2) {
                if (decimalDigits <= 10) {
                    double number = Double.parseDouble(result);
                    // Going through Double.toString first means HALF_UP works on the shortest
                    // decimal form of the double, so "2.345" rounds up to 2.35.
                    return new BigDecimal(Double.toString(number)).setScale(2, RoundingMode.HALF_UP).toString();
                }
                DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
                result = new DecimalFormat("0.00E+0", symbols).format(Double.parseDouble(result));
            }
        }
        return result;
    }

    /**
     * Rewrites an E-notation result so the mantissa has exactly two fraction digits. For 1.5E10,
     * BigDecimal text is "1.5E+10": E is at 3 and the dot at 1, so one digit is present and one
     * zero is inserted, giving "1.50E+10". For "1.23456E+10" there are five digits, so the
     * mantissa is passed to TextCore.roundNumber with dotIndex + 3, the position just past two
     * fraction digits, and the exponent is appended again.
     */
    private String formatDecimal(String value) {
        if (value.isEmpty()) {
            return "";
        }

        String decimal = BigDecimal.valueOf(Double.parseDouble(value)).toString();
        StringBuffer buffer = new StringBuffer(decimal);
        int exponentIndex = buffer.lastIndexOf("E");
        int dotIndex = buffer.lastIndexOf(".");
        // Mantissa is padded or rounded to two fraction digits
        int missingDigits = 2 - (exponentIndex - dotIndex - 1);
        String formatted;
        if (missingDigits < 0) {
            formatted = TextCore.roundNumber(decimal.substring(0, exponentIndex), dotIndex + 3)
                    + decimal.substring(exponentIndex);
        } else {
            while (missingDigits > 0) {
                missingDigits--;
                buffer.insert(exponentIndex, "0");
            }
            formatted = buffer.toString();
        }
        return CalculateTool.getFormatExponent(formatted);
    }

    /**
     * Restores the saved spinner position only after a first open, and only if that position is
     * below the spinner count or the spinner is empty. Otherwise the default position for mIndex
     * and the unit_1 text are used. positionDefaultSpinner must have an entry for every mIndex.
     */
    private void setDefaultValue(int[] positionDefaultSpinner) {
        // Restoring requires that the unit has been opened before, as saveCursorEditText records,
        // and that the stored position fits the spinner. The count <= 0 case still restores even
        // though the spinner is empty.
        if (ConverterUtils.getFirstOpenUnit(mContext, mUnitIndex)
            && (mSpinner.getCount() <= 0
                    || ConverterUtils.getSpinnerSelection(mContext, mIndex, mUnitIndex)
                    < mSpinner.getCount())) {
            mSpinner.setSelection(ConverterUtils.getSpinnerSelection(mContext, mIndex, mUnitIndex));
            // Only the field recorded as focused gets its saved text restored here.
            if (mIndex == ConverterUtils.getFocusedEditTextPosition(mContext, mUnitIndex)) {
                setDefaultText();
            }
        } else {
            // Fresh state: default spinner entry and the unicode_1 text. If this field is the
            // focused one, that text and a cursor range of 0 to 1 are stored at once, so the next
            // launch finds matching data.
            mSpinner.setSelection(positionDefaultSpinner[mIndex]);
            mEditText.setText(mContext.getResources().getString(R.string.unicode_1));
            mEditText.setContentDescription(mContext.getResources().getString(R.string.edit_box)
                    + " " + mEditText.getText());
            if (ConverterUtils.getFocusedEditTextPosition(mContext, mUnitIndex) == mIndex) {
                ConverterUtils.saveEditTextData(mContext, mIndex, mUnitIndex,
                        mEditText.getText().toString());
                ConverterUtils.saveCursorStart(mContext, mUnitIndex, 0);
                ConverterUtils.saveCursorEnd(mContext, mUnitIndex, 1);
            }
        }
    }

    /**
     * Reapplies the stored text, converting it when the separator characters stored with it differ
     * from the current TextCore ones. The stored characters are passed to TextCore.changeSymbols
     * in that case. If either stored separator is missing or empty, the field is left untouched.
     */
    private void setDefaultText() {
        String editTextData = ConverterUtils.getEditTextData(mContext, mIndex, mUnitIndex);
        String thousand = ConverterUtils.getThousandOrDecimalChar(mContext,
                "thousand_separator", mUnitIndex);
        String dec = ConverterUtils.getThousandOrDecimalChar(mContext, "decimal_separator", mUnitIndex);

        if (thousand != null && dec != null && thousand.length() > 0 && dec.length() > 0) {
            if (!(thousand.charAt(0) == TextCore.thousandSepChar()
                    && dec.charAt(0) == TextCore.decimalChar())) {
                editTextData = TextCore.changeSymbols(editTextData, thousand.charAt(0), dec.charAt(0));
            }
            mEditText.setText(CalculateTool.refreshText(editTextData));

            mEditText.setContentDescription(mContext.getResources().getString(R.string.edit_box)
                    + " " + mEditText.getText());
        }
    }

    /**
     * Tip-mode counterpart of setDefaultValue without a spinner: an unopened unit gets the
     * unicode_1 text and, for the focused field, a stored cursor range of 0 to 1; an opened unit
     * gets setDefaultText.
     */
    private void setDefaultTipValue() {
        if (!ConverterUtils.getFirstOpenUnit(mContext, mUnitIndex)) {
            mEditText.setText(mContext.getResources().getString(R.string.unicode_1));
            mEditText.setContentDescription(mContext.getResources().getString(R.string.edit_box)
                    + " " + mEditText.getText());
            if ((ConverterUtils.getFocusedEditTextPosition(mContext, mUnitIndex)) == mIndex) {
                ConverterUtils.saveEditTextData(mContext, mIndex, mUnitIndex,
                        mEditText.getText().toString());
                ConverterUtils.saveCursorStart(mContext, mUnitIndex, 0);
                ConverterUtils.saveCursorEnd(mContext, mUnitIndex, 1);
            }
        } else {
            setDefaultText();
        }
    }

    /**
     * Converter-mode setup. The adapter is set before setDefaultValue so the spinner count it
     * checks is valid. The text watcher is added only afterwards, so the text written by
     * setDefaultValue is not validated or propagated by this object.
     */
    void initControl(EditText editText, TextView textView, Spinner spinner, int[] positionDefaultSpinner) {
        mEditText = editText;

        mSpinner = spinner;
        mSpinner.setAdapter(mSpinnerAdapter);
        mSpinner.setDropDownVerticalOffset(0);
        // The drop-down horizontal offset comes from separate LTR and RTL dimensions.
        int horizontalOffset = R.dimen.converter_page_item_drop_down_horizontal_offset_ltr;
        boolean isRtl = ConverterUtils.isRtl(mContext);
        if (isRtl) {
            horizontalOffset = R.dimen.converter_page_item_drop_down_horizontal_offset_rtl;
        }
        mSpinner.setDropDownHorizontalOffset(mContext.getResources().getDimensionPixelSize(horizontalOffset));

        setDefaultValue(positionDefaultSpinner);

        mSpinner.setOnItemSelectedListener(this);

        mTextView = textView;
        // The unit symbol label never takes focus, so focus moves only between the EditTexts.
        mTextView.setFocusable(false);
        mEditText.setShowSoftInputOnFocus(false);
        mEditText.setOnFocusChangeListener(this);
        mEditText.addTextChangedListener(this);
        mEditText.setOnTouchListener(this);
        mEditText.setAccessibilityDelegate(mAccessibilityDelegate);

        if (isRtl) {
            mEditText.setGravity(Gravity.START | Gravity.BOTTOM);
        }
        // The spinner is hidden from accessibility services and gets no default focus highlight.
        mSpinner.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        mSpinner.setDefaultFocusHighlightEnabled(false);
    }

    public String getText() {
        return mEditText.getText().toString();
    }

    public void insertTextByKeypad(String text) {
        // mIsTextChanged marks the edit as programmatic, so onTextChanged skips reformatting and
        // saveCursorEditText stores the cursor. A null text does not set it.
        if (text != null) {
            mIsTextChanged = true;
        }
        mCalculateTool.insertText(mContext, mEditText, text, mUnitIndex);
        saveCursorEditText(mIndex);
        // Cleared right after the insert and the cursor save, so later input-method edits are
        // checked by onTextChanged again.
        mIsTextChanged = false;
    }

    /**
     * Uses the same flag pattern as a keypad insert, so the emptied text and its cursor are stored
     * as a programmatic edit.
     */
    void clearAllText() {
        mIsTextChanged = true;
        mEditText.setText("");
        saveCursorEditText(mIndex);
        mIsTextChanged = false;
    }

    /**
     * CalculateTool.onBackspace performs the delete and returns the removed text. Only a non-empty
     * return is announced. Thousand separators are removed from the spoken part, and a lone
     * decimal character is spoken as the description_dot string.
     */
    public void onBackspace() {
        mIsTextChanged = true;
        CharSequence text = CalculateTool.onBackspace(mContext, mEditText);
        if (text.length() > 0) {
            String deletedCharacter = text.toString().replace(TextCore.thousandSepChar() + "",
                    "");
            if ((TextCore.decimalChar() + "").equals(deletedCharacter)) {
                deletedCharacter = mContext.getResources().getString(R.string.description_dot);
            }
            String deletedDes = mContext.getResources().getString(R.string.talkback_string_deleted,
                    deletedCharacter);
            String buttonDes = mContext.getResources().getString(R.string.button);
            AccessibilityUtils.speakOut(mContext.getResources().getString(
                    R.string.description_backspace) + ", " + deletedDes + ", " + buttonDes, mContext);
        }
        saveCursorEditText(mIndex);
        mIsTextChanged = false;
    }

    /**
     * Reports whether either of the page's other two fields holds focus, found by fixed ids: field
     * 0 checks edt_2 and edt_3, field 1 checks edt_1 and edt_3, field 2 checks edt_2 and edt_1. A
     * view that is not found counts as unfocused, and any other mIndex returns true.
     */
    private boolean isNoOtherEditTextFocused() {
        EditText preEdittext;
        EditText nextEdittext;
        switch (mIndex) {
            case 0:
                nextEdittext = ((Activity) mContext).findViewById(R.id.converter_pager_edt_2);
                if (nextEdittext != null && nextEdittext.hasFocus()) {
                    return false;
                }
                nextEdittext = ((Activity) mContext).findViewById(R.id.converter_pager_edt_3);
                if (nextEdittext != null && nextEdittext.hasFocus()) {
                    return false;
                }
                break;
            case 1:
                nextEdittext = ((Activity) mContext).findViewById(R.id.converter_pager_edt_1);
                if (nextEdittext != null && nextEdittext.hasFocus()) {
                    return false;
                }
                nextEdittext = ((Activity) mContext).findViewById(R.id.converter_pager_edt_3);
                if (nextEdittext != null && nextEdittext.hasFocus()) {
                    return false;
                }
                break;
            case 2:
                preEdittext = ((Activity) mContext).findViewById(R.id.converter_pager_edt_2);
                if (preEdittext != null && preEdittext.hasFocus()) {
                    return false;
                }
                preEdittext = ((Activity) mContext).findViewById(R.id.converter_pager_edt_1);
                if (preEdittext != null && preEdittext.hasFocus()) {
                    return false;
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Only a focused field stores its text and starts propagation: tip mode recomputes locally,
     * other units ask the listener to refresh from this field. Text written into unfocused fields
     * by updateValue therefore does not echo back. The backspace key state is set only by the
     * current unit's focused field, and the spoken description is refreshed on every change.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (mEditText != null) {
            if (mEditText.hasFocus()) {
                ConverterUtils.saveEditTextData(mContext, mIndex, mUnitIndex,
                        mEditText.getText().toString());
                // Unit 8 is the tip calculator
                if (mUnitIndex == UnitManager.UNIT_TIP) {
                    calculateTip(mEditText.getText().toString(),
                            ConverterUtils.getTipNumber(mContext),
                            ConverterUtils.getPersonNumber(mContext));
                } else {
                    mListener.onUpdateAllText(mIndex);
                }
            }

            if ((mUnitIndex == ConverterUtils.getCurrentUnit(mContext))
                    && (mIndex == ConverterUtils.getFocusedEditTextPosition(mContext, mUnitIndex))) {
                ConverterUtils.setEnabledButton(mContext, R.id.converter_keypad_btn_backspace,
                        !("".equals(mEditText.getText().toString()) || (mEditText.getText() == null)));
            }

            if (CommonUtils.checkHaveKeyBoard(mContext) && mIndex == ConverterUtils
                    .getFocusedEditTextPosition(mContext, mUnitIndex)) {
                String editedText = s.toString();
                String editTextViewString = mEditText.toString();
                // With a hardware keyboard, update the other fields when no other field has focus
                boolean needUpdate = (!editedText.equals(editTextViewString))
                        || editedText.equals("");
                if (needUpdate && isNoOtherEditTextFocused()) {
                    mListener.onUpdateAllText(mIndex);
                }
            }
            mEditText.setContentDescription(mContext.getResources().getString(R.string.edit_box)
                    + " " + mEditText.getText());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Captured before each change so checkInput can restore the previous text when the new
        // text fails to evaluate.
        mBeforeTextChange = s.toString();
    }

    /**
     * Evaluates the candidate text and takes one of three outcomes. A negative result outside
     * temperature shows K_error and empties the field. A syntax error shows its message and
     * restores the previous text, keeping the cursor at start. Otherwise the text is reformatted
     * and the cursor keeps its distance from the end. When isCalculateError is true the exception
     * is swallowed, result stays 0 and the text is accepted.
     */
    private void checkInput(EditText editView, String before, int start, int before_length, String after) {
        double result = 0;
        int errNum = 0;
        try {
            result = mExpression.calculate(after);
        } catch (SyntaxException e) {
            if (!mExpression.isCalculateError()) {
                Log.d(TAG, e.toString());
                errNum = e.message;
            }
        }

        int position = start;
        // Negative values are only allowed for unit 2 (temperature)
        if ((result < 0) && (mUnitIndex != UnitManager.UNIT_TEMP)) {
            SyntaxException se = SyntaxException.getInstance();
            CalculatorToast.getInstance().showToast(mContext, se.getErrorMessage(mContext,
                    R.string.K_error));
            editView.setText("");
            position = 0;
        } else if (errNum != 0) {
            SyntaxException se = SyntaxException.getInstance();
            CalculatorToast.getInstance().showToast(mContext, se.getErrorMessage(mContext, errNum));
            editView.setText(before);
        } else {
            String resultStr = CalculateTool.refreshText(after);
            editView.setText(resultStr.replace('-', '\u2212'));
            // Worked example: old length 5, insertion at 0 replacing nothing, reformatted length 6
            // gives 6 - (5 - 0) = 1, just after the typed character.
            position = resultStr.length() - (before.length() - (start + before_length));
        }

        // Clamps into the range 0 to the final text length, since the reformatted or restored text
        // may be shorter than the computed position.
        if (position < 0) {
            position = 0;
        } else if (position > editView.getText().length()) {
            position = editView.getText().length();
        }

        ConverterUtils.saveEditTextData(mContext, mIndex, mUnitIndex, editView.getText().toString());
        editView.setSelection(position);
    }

    /**
     * Strips separators with TextCore.getDeleteFranceThousandSeparator before validation. A single
     * typed '.' or ',' is then replaced by the locale decimal character, so with ',' as decimal a
     * typed '.' becomes ','.
     */
    private void onTextChangedByInputMethod(EditText editView, CharSequence s, int start,
            int before_length, int after_length) {
        String afterStr = TextCore.getDeleteFranceThousandSeparator(s.toString());

        StringBuilder r = new StringBuilder(afterStr);
        if (after_length == 1) {
            // The typed char's index in the copy without separators, fewer by the separators
            // before it.
            int index = TextCore.getDeleteFranceThousandSeparator(s.subSequence(0, start).toString()).length();
            // Guards charAt(index) when the inserted char would lie past the end of the text.
            if (r.length() > index) {
                char ch = r.charAt(index);
                if ((ch == '.') || (ch == ','))
                    r.setCharAt(index, TextCore.decimalChar());
            }
        }
        checkInput(editView, mBeforeTextChange, start, before_length, r.toString());
    }

    /**
     * Ignores no-op changes. Only the focused field validates, and only for non-empty text that
     * did not come from the keypad. The watcher is removed around the check because checkInput
     * calls setText, which would otherwise re-enter this callback. The listener's unit list is
     * refreshed for every focused change, keypad edits included.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before_length, int after_length) {
        if (before_length == 0 && after_length == 0) {
            return;
        }

        if (mEditText.isFocused()) {
            // Keypad edits set mIsTextChanged, so only input-method or hardware-keyboard edits are
            // checked and reformatted here.
            if ((s.length() > 0) && (!mIsTextChanged)) {
                mEditText.removeTextChangedListener(this);
                onTextChangedByInputMethod(mEditText, s, start, before_length, after_length);
                mEditText.addTextChangedListener(this);
            }

            if (mListener != null) {
                mListener.onUpdateListUnit();
            }
        }
    }

    /**
     * Focus gains caused by requestFocusEditTextByParent return early, and focus loss only logs.
     * The cursor is saved before mIsTouched is cleared, so a selection placed by touch is still
     * stored. The flag is cleared only when a listener is present.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (mIsRequestFocusByParent && hasFocus) {
            return;
        }
        Log.d(TAG, "onFocusChange mUnitIndex = " + mUnitIndex + " mIndex = " + mIndex
                + " mIsTouched = " + mIsTouched + ", has focus =  " + hasFocus);
        // Only react to focus gained by touch, with TalkBack or on the exchange rate unit (10)
        if (hasFocus && (mIsTouched || CommonUtils.isTalkBackEnabled(mContext)
                || mUnitIndex == UnitManager.UNIT_EXCHANGE_RATE)) {
            if (mListener != null) {
                mListener.onUpdateFocusIndexByUser(mIndex, false);
                mListener.onUpdateArrowButtonState(mIndex);
                if ((ConverterUtils.getCurrentUnit(mContext) == mUnitIndex)) {
                    ConverterUtils.setEnabledButton(mContext, R.id.converter_keypad_btn_backspace,
                            !("".equals(getText()) || (getText() == null)));
                }
                saveCursorEditText(mIndex);
                mIsTouched = false;
            }
        }
    }

    /**
     * Returns false so the EditText still handles the touch itself: focus, cursor placement and
     * selection.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mIsTouched = true;
        }
        return false;
    }

    /**
     * View.requestFocus runs the focus listener synchronously, so the flag is set only for the
     * duration of that dispatch and is already false afterwards.
     */
    public void requestFocusEditTextByParent() {
        mIsRequestFocusByParent = true;
        requestFocusEditText();
        mIsRequestFocusByParent = false;
    }

    /**
     * Restores the selection stored for this unit. setCursor acts only when index is this field's
     * mIndex.
     */
    void requestFocusEditText(int index) {
        setFocusableEditText();
        int cursorStart = ConverterUtils.getCursorStart(mContext, mUnitIndex);
        int cursorEnd = ConverterUtils.getCursorEnd(mContext, mUnitIndex);

        Log.d(TAG, "requestFocusEditText mUnitIndex = " + mUnitIndex + " mIndex = " + mIndex
                + " mEditText = " + mEditText.getText() + " cursorStart = " + cursorStart
                + " cursorEnd = " + cursorEnd);
        setCursor(index, cursorStart, cursorEnd);
    }

    /**
     * Keeps the field's current selection instead of the stored one, then saves it. The cursor
     * part is stored only when touch or keypad flags are set.
     */
    void requestFocusEditTextByScroll(int index) {
        setFocusableEditText();
        Log.d(TAG, "requestFocusEditTextByScroll mUnitIndex = " + mUnitIndex
                + " mEdiText start = " + mEditText.getSelectionStart() + " end = "
                + mEditText.getSelectionEnd());
        setCursor(index, mEditText.getSelectionStart(), mEditText.getSelectionEnd());
        saveCursorEditText(mIndex);
    }

    /**
     * The cursor is restored in a posted runnable, after the current message has been handled.
     * mContext is checked because onDestroy can null it before the runnable runs. The save on the
     * last line runs before that runnable.
     */
    void requestFocusEditTextFirstEnter(final int index) {
        setFocusableEditText();
        mEditText.post(new Runnable() {

            @Override
            public void run() {
                if (mContext != null) {
                    setCursor(index, ConverterUtils.getCursorStart(mContext, mUnitIndex),
                            ConverterUtils.getCursorEnd(mContext, mUnitIndex));
                }
            }
        });
        saveCursorEditText(mIndex);
    }

    private void setFocusableEditText() {
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
    }

    private void requestFocusEditText() {
        Log.d(TAG, "requestFocusEditText mUnitIndex = " + mUnitIndex + " mEditText "
                + mEditText.getHint());
        mEditText.requestFocus();
    }

    /**
     * Focuses the field and applies the selection only if the text is non-empty and cursorEnd
     * fits. For text "123", stored 1..3 is applied and stored 0..5 is ignored, leaving the cursor
     * where requestFocus put it.
     */
    private void setCursor(int index, int cursorStart, int cursorEnd) {
        if (mIndex == index && mEditText != null) {
            mEditText.requestFocus();
            if (!mEditText.getText().toString().equals("")) {
                mEditTextLength = mEditText.getText().length();
                if (cursorEnd <= mEditTextLength) {
                    mEditText.setSelection(cursorStart, cursorEnd);
                }
            }
        }
    }

    /**
     * Saves only from the focused field that matches the stored focused position. It also marks
     * the unit as opened, which makes setDefaultValue and setDefaultTipValue restore instead of
     * resetting. Storing the current separators lets setDefaultText convert the text if they
     * change. The selection is written only for touch or keypad activity.
     */
    void saveCursorEditText(int index) {
        Log.d(TAG, "saveCursorEditText mUnitIndex = " + mUnitIndex + " index = " + index
                + " mEditText = " + mEditText.hasFocus());
        if ((index == ConverterUtils.getFocusedEditTextPosition(mContext, mUnitIndex))
                && mEditText.hasFocus()) {
            ConverterUtils.saveFirstOpenUnit(mContext, mUnitIndex, true);
            ConverterUtils.saveEditTextData(mContext, index, mUnitIndex,
                    mEditText.getText().toString());
            ConverterUtils.saveThousandOrDecimalChar(mContext, "thousand_separator",
                    String.valueOf(TextCore.thousandSepChar()), mUnitIndex);
            ConverterUtils.saveThousandOrDecimalChar(mContext, "decimal_separator",
                    String.valueOf(TextCore.decimalChar()), mUnitIndex);

            Log.d(TAG, "saveCursorEditText mIsTouched = " + mIsTouched + " start = "
                    + mEditText.getSelectionStart() + " end = " + mEditText.getSelectionEnd());
            if (mIsTouched || mIsTextChanged) {
                ConverterUtils.saveCursorStart(mContext, mUnitIndex, mEditText.getSelectionStart());
                ConverterUtils.saveCursorEnd(mContext, mUnitIndex, mEditText.getSelectionEnd());
            }
        }
    }

    /**
     * Both picker dialogs are paused and resumed together with this page.
     */
    void onPause() {
        if (mTipNumberDialog != null) {
            mTipNumberDialog.pauseView();
        }
        if (mPersonDialog != null) {
            mPersonDialog.pauseView();
        }
    }

    /**
     * When the stored focused position is 2, field 0 also stores its text here. Dialog open flags
     * are cleared for dialogs not showing, so onResume does not resume them.
     */
    public void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState mUnitIndex " + mUnitIndex);
        if (ConverterUtils.getFocusedEditTextPosition(mContext, mUnitIndex) == 2
                && mIndex == 0) {
            ConverterUtils.saveEditTextData(mContext, mIndex, mUnitIndex,
                    mEditText.getText().toString());
        }
        if (mEditText.hasFocus()) {
            saveCursorEditText(mIndex);
        }
        if (mTipNumberDialog != null && !mTipNumberDialog.isShowing()) {
            ConverterUtils.setIsOpenTipDlg(false);
        }
        if (mPersonDialog != null && !mPersonDialog.isShowing()) {
            ConverterUtils.setIsOpenPersonDlg(false);
        }
    }

    /**
     * saveCursorEditText is given the focused position itself, so its index test always matches
     * and only the hasFocus test decides. The focused field's selection is then stored even
     * without a touch or keypad flag. The dialogs are destroyed and nulled, so later lifecycle
     * calls skip them.
     */
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView mUnitIndex = " + mUnitIndex + " mIndex = " + mIndex
                + " mIsTextChanged = " + mIsTextChanged);
        if (mEditText != null && mContext != null) {
            saveCursorEditText(
                    ConverterUtils.getFocusedEditTextPosition(mContext, mUnitIndex));
            if (mIndex == ConverterUtils.getFocusedEditTextPosition(mContext, mUnitIndex)) {
                ConverterUtils.saveCursorStart(mContext, mUnitIndex,
                        mEditText.getSelectionStart());
                ConverterUtils.saveCursorEnd(mContext, mUnitIndex, mEditText.getSelectionEnd());
            }
        }
        if (mTipNumberDialog != null) {
            mTipNumberDialog.onDestroyView();
            mTipNumberDialog = null;
        }

        if (mPersonDialog != null) {
            mPersonDialog.onDestroyView();
            mPersonDialog = null;
        }
    }

    /**
     * The current unit's focused field stores its text and selection. mEditText and mContext are
     * then nulled, and the posted runnable in requestFocusEditTextFirstEnter checks mContext
     * before using it. Dialogs still showing are cancelled; otherwise their open flags are
     * cleared. The dialog fields may already be null if onDestroyView ran first.
     */
    public void onDestroy() {
        Log.d(TAG, "onDestroy mUnitIndex = " + mUnitIndex + " mIndex = " + mIndex);
        if (mEditText != null && mContext != null) {
            if (mUnitIndex == ConverterUtils.getCurrentUnit(mContext)
                    && mIndex == ConverterUtils.getFocusedEditTextPosition(mContext, mUnitIndex)) {
                ConverterUtils.saveEditTextData(mContext, mIndex, mUnitIndex,
                        mEditText.getText().toString());
                ConverterUtils.saveCursorStart(mContext, mUnitIndex, mEditText.getSelectionStart());
                ConverterUtils.saveCursorEnd(mContext, mUnitIndex, mEditText.getSelectionEnd());

            }
            mEditText = null;
            mContext = null;
        }

        if (mTipNumberDialog != null) {
            if (mTipNumberDialog.isShowing()) {
                mTipNumberDialog.cancel();
            } else {
                ConverterUtils.setIsOpenTipDlg(false);
            }
        }

        if (mPersonDialog != null) {
            if (mPersonDialog.isShowing()) {
                mPersonDialog.cancel();
            } else {
                ConverterUtils.setIsOpenPersonDlg(false);
            }
        }

        if (mTextView != null) {
            mTextView = null;
        }
        if (mSpinner != null) {
            mSpinner = null;
        }
        if (mUnitManager != null) {
            mUnitManager = null;
        }
        if (mExpression != null) {
            mExpression.reset();
            mExpression = null;
        }
    }

    /**
     * Selects the whole text of the field at index and stores that selection as the cursor range.
     */
    public void setSelectAllEditTextWhenChangeSpinner(int index) {
        if (mIndex == index) {
            mEditText.selectAll();
            ConverterUtils.saveCursorStart(mContext, mUnitIndex, mEditText.getSelectionStart());
            ConverterUtils.saveCursorEnd(mContext, mUnitIndex, mEditText.getSelectionEnd());
        }
    }

    public void updateValue(int index, String value, Map<String, String> converterExchange) {
        convertUnitFromTo(index, value, converterExchange);
    }

    /**
     * index is the unit position of the source field, and the result is written into this field.
     * Other units scale through the UnitManager values for the two positions, and null or empty
     * values leave the result empty. Exchange rates look up base symbol plus target symbol in the
     * map, with the unicode_1 rate for the same currency. A missing rate leaves the result empty.
     */
    private void convertUnitFromTo(int index, String value,
            Map<String, String> converterExchange) {
        String resultStr = "";
        if (value != null) {
            // Unit 10 is the exchange rate
            if (mUnitIndex != UnitManager.UNIT_EXCHANGE_RATE) {
                String base = mUnitManager.getUnitValue(mUnitIndex, index);
                String converse = mUnitManager.getUnitValue(mUnitIndex, getSelectedIndex());
                if (base != null && converse != null
                        && !base.equals("") && !converse.equals("")) {
                    resultStr = convert(base, converse, value);
                }
            } else {
                if (converterExchange != null) {
                    String[] symbols = mContext.getResources()
                            .getStringArray(R.array.exchange_rate_unit_items);
                    String base = symbols[index];
                    String converse = symbols[getSelectedIndex()];
                    String mapKey;
                    String mapValue;
                    if (base.equals(converse)) {
                        mapValue = String.valueOf(mContext.getResources().getText(R.string.unicode_1));
                    } else {
                        mapKey = base + converse;
                        mapValue = converterExchange.get(mapKey);
                    }

                    if (!TextUtils.isEmpty(mapValue)) {
                        boolean isOnEuroMode = CommonUtils.getIsEuroModeOn();
                        // The rate gets its euro symbols here, which is why makeFormula skips the
                        // symbol swap for the exchange rate unit.
                        String expression = isOnEuroMode ? TextCore.changeSymbols(mapValue, true) : mapValue;
                        resultStr = convert("", expression, value);
                    }
                }
            }

            if (resultStr != null) {
                resultStr = CalculateTool.refreshText(resultStr);
                // The ASCII '-' is shown as U+2212, as checkInput also does.
                mEditText.setText(resultStr.replace('-', '\u2212'));
            }
        }
    }

    /**
     * Returns "" when makeFormula rejects the input. Euro mode swaps symbols on every result,
     * including that empty one.
     */
    public String convert(String base, String converse, String value) {
        String resultStr = "";
        String formula = makeFormula(base, converse, value);
        if (formula != null) {
            resultStr = mCalculateTool.getResult(formula).getResultStr();
        }

        if (CommonUtils.getIsEuroModeOn()) {
            resultStr = TextCore.changeSymbols(resultStr, true);
        }

        return resultStr;
    }

    /**
     * Values that are not positive numbers are rejected except for temperature, where negatives
     * are valid. Unit values from the model get euro symbols here, while the value itself is
     * already in displayed form.
     */
    private String makeFormula(String baseUnitData, String convertUnitData, String convertData) {
        if (mUnitIndex != UnitManager.UNIT_EXCHANGE_RATE) {
            if (!TextCore.isPositiveNumeric(convertData)
                    && mUnitIndex != UnitManager.UNIT_TEMP) {
                return null;
            }

            if (CommonUtils.getIsEuroModeOn()) {
                baseUnitData = TextCore.changeSymbols(baseUnitData, true);
                convertUnitData = TextCore.changeSymbols(convertUnitData, true);
            }
        }

        if (mUnitIndex == UnitManager.UNIT_TEMP) {
            return makeTemperatureFormula(baseUnitData, convertUnitData, convertData);
        } else if (mUnitIndex == UnitManager.UNIT_EXCHANGE_RATE) {
            return makeExchangeRateFormula(convertUnitData, convertData);
        }

        return makeCommonFormula(baseUnitData, convertUnitData, convertData);
    }

    /**
     * Builds "(value)×(base)÷(target)". With value 2, base 1000 and target 1 this is
     * "(2)×(1000)÷(1)", which evaluates to 2000.
     */
    private String makeCommonFormula(String baseUnitData, String convertUnitData, String convertData) {
        if (baseUnitData == null || convertUnitData == null || convertData == null) {
            return null;
        }

        StringBuilder sb;
        if (mUnitIndex != UnitManager.UNIT_EXCHANGE_RATE) {
            sb = new StringBuilder().append("(").append(convertData).append(")")
                    .append("\u00d7")
                    .append("(").append(baseUnitData).append(")")
                    .append("\u00f7");
        } else {
            sb = new StringBuilder().append("(").append(convertData).append(")")
                    .append("\u00d7");
        }
        return sb.append("(").append(convertUnitData).append(")").toString();
    }

    /**
     * Builds "(amount)×rate". With amount 10 and rate 1.2 this is "(10)×1.2", which gives 12.
     * Either argument being null yields null.
     */
    public String makeExchangeRateFormula(String rate, String amount) {
        if (rate != null && amount != null) {
            return "(" + amount + ")" + "\u00d7" + rate;
        } else {
            return null;
        }
    }

    /**
     * Picks a formula by matching the unit values with UnitManager's constants. C to F is
     * (v)×1.8+32, so 100 gives 212. C to K is (v)+273.15. F to C is ((v)-32)÷1.8, so -40 gives
     * -40. F to K is ((v)+459.67)×5÷9, so 32 gives 273.15. K to C is (v)-273.15. K to F is
     * 9÷5×(v)-459.67, so 273.15 gives 32. Equal units return (v), and any other pair returns "".
     * value is always wrapped in parentheses, so the non-empty checks always pass.
     */
    private String makeTemperatureFormula(String baseUnitData, String convertUnitData, String convertData) {
        String origin = "";
        String minus = "-";
        String value = "(" + convertData + ")";
        String kPoint = KELVIN_C_POINT;
        String kFPoint = KELVIN_F_POINT;
        String fPoint = FAHREN_FREEZING_POINT;
        String fDivision = FAHREN_DIVISION;

        boolean isEuroModeOn = CommonUtils.getIsEuroModeOn();

        // Only constants that contain a decimal point are converted, since "32" and the two ratio
        // expressions have no separator to swap.
        if (isEuroModeOn) {
            fDivision = TextCore.changeSymbols(fDivision, true);
            kPoint = TextCore.changeSymbols(kPoint, true);
            kFPoint = TextCore.changeSymbols(kFPoint, true);
        }

        if (baseUnitData == null || convertUnitData == null) {
            return null;
        }

        if (!baseUnitData.equals(convertUnitData)) {
            StringBuilder sb = null;
            if (baseUnitData.equals(UnitManager.CELSIUS)
                    && !"".equals(value)) {
                if (convertUnitData.equals(UnitManager.FAHRENHEIT)) {
                    sb = new StringBuilder().append(value)
                            .append("\u00d7")
                            .append(fDivision).append("+").append(fPoint);
                    origin = sb.toString();
                } else if (convertUnitData.equals(UnitManager.KELVIN)) {
                    sb = new StringBuilder().append(value)
                            .append("+").append(kPoint);
                    origin = sb.toString();
                }

            } else if (baseUnitData.equals(UnitManager.FAHRENHEIT)
                    && !"".equals(value)) {
                if (convertUnitData.equals(UnitManager.CELSIUS)) {
                    sb = new StringBuilder().append("(").append(value)
                            .append(minus).append(fPoint).append(")")
                            .append("\u00f7").append(fDivision);
                    origin = sb.toString();
                } else if (convertUnitData.equals(UnitManager.KELVIN)) {
                    sb = new StringBuilder().append("(").append(value)
                            .append("+").append(kFPoint).append(")")
                            .append("\u00d7")
                            .append(FAHREN_K_DIVISION);
                    origin = sb.toString();
                }
            } else {
                if (baseUnitData.equals(UnitManager.KELVIN)
                        && !"".equals(value)) {
                    if (convertUnitData.equals(UnitManager.CELSIUS)) {
                        sb = new StringBuilder().append(value)
                                .append(minus).append(kPoint);
                        origin = sb.toString();
                    } else if (convertUnitData.equals(UnitManager.FAHRENHEIT)) {
                        sb = new StringBuilder().append(KELVIN_F_DIVISION)
                                .append("\u00d7")
                                .append(value).append(minus)
                                .append(kFPoint);
                        origin = sb.toString();
                    }
                }
            }
        } else {
            origin = value;
        }

        return origin;
    }

    /**
     * Each call also stores the current spinner position, so every conversion through
     * convertUnitFromTo refreshes this field's stored selection.
     */
    public int getSelectedIndex() {
        ConverterUtils.saveSpinnerSelection(mContext, mIndex, mUnitIndex, mSpinner.getSelectedItemPosition());
        return mSpinner.getSelectedItemPosition();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The label shows the selected unit's symbol. For units other than tip and below the
        // exchange rate, a position that differs from the stored one is logged, stored and
        // triggers select-all. Comparing with the stored value keeps a restore of the same
        // position from repeating these steps.
        String unitName = ConverterUtils.getUnitSymbol(mContext, mUnitIndex, position);
        mTextView.setText(unitName);

        if ((mUnitIndex != UnitManager.UNIT_TIP) && ((mUnitIndex < UnitManager.UNIT_EXCHANGE_RATE)
                && mIndex < 3)) {
            if (ConverterUtils.getSpinnerSelection(mContext, mIndex,
                    mUnitIndex) != position) {
                AnalystUtils.insertLogClickSpinnerConverter(mContext, mIndex, mUnitIndex, position);
                ConverterUtils.saveSpinnerSelection(mContext, mIndex, mUnitIndex, position);
                if (mListener != null) {
                    mListener.onUpdateSelectAllEditTextWhenSelectedSpinner();
                }
            }
        }

        if (mListener != null) {
            // On tablet layouts, or for exchange rates on tablet landscape, the refresh uses this
            // field. On other layouts field 2 passes 0 instead of its own index.
            if (CommonNew.getTypeLayoutForConverter(mContext) == CommonNew.LAYOUT_TABLET
                    || (mUnitIndex == UnitManager.UNIT_EXCHANGE_RATE
                            && CommonNew.getTypeLayoutForConverter(mContext) == CommonNew.LAYOUT_TABLET_LAND)) {
                mListener.onUpdateAllTextBySelectedSpinner(mIndex);
            } else {
                if (mIndex != 2) {
                    mListener.onUpdateAllTextBySelectedSpinner(mIndex);
                } else {
                    mListener.onUpdateAllTextBySelectedSpinner(0);
                }
            }
            mListener.onUpdateListUnit();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Resumes dialogs flagged open and refocuses a field left touched. For the focused field, a
     * collapsed saved cursor past the end moves to the end: length 3 with 5..5 becomes 3..3. A
     * saved range like 1..5 fails the length check and is not applied.
     */
    void onResume() {
        Log.d(TAG, "onResume mUnitIndex = " + mUnitIndex + " mIndex = " + mIndex
                + " mIsTouched = " + mIsTouched);
        if (mTipNumberDialog != null && ConverterUtils.isOpenTipDlg()) {
            mTipNumberDialog.resumeView();
        }

        if (mPersonDialog != null && ConverterUtils.isOpenPersonDlg()) {
            mPersonDialog.resumeView();
        }

        if (mIsTouched) {
            setFocusableEditText();
            mEditText.requestFocus();
            saveCursorEditText(mIndex);
        }

        if (!mEditText.getText().toString().equals("")
                && mIndex == ConverterUtils.getFocusedEditTextPosition(mContext, mUnitIndex)) {
            mEditTextLength = mEditText.getText().toString().length();
            if (mUnitIndex == ConverterUtils.getCurrentUnit(mContext)) {
                ConverterUtils.setEnabledButton(mContext, R.id.converter_keypad_btn_backspace, true);
            }

            int cursorStart = ConverterUtils.getCursorStart(mContext, mUnitIndex);
            int cursorEnd = ConverterUtils.getCursorEnd(mContext, mUnitIndex);
            if (mEditTextLength > 0) {
                if (cursorEnd > mEditTextLength && cursorStart == cursorEnd) {
                    cursorStart = mEditTextLength;
                    cursorEnd = mEditTextLength;
                }
            }
            if (cursorStart <= cursorEnd && cursorEnd <= mEditTextLength) {
                mEditText.setSelection(cursorStart, cursorEnd);
            }
        }
        // Keep the stored spinner selection in sync with the spinner
        if (mUnitIndex != UnitManager.UNIT_TIP
                && (mUnitIndex < UnitManager.UNIT_EXCHANGE_RATE)
                && mIndex < 3) {
            ConverterUtils.saveSpinnerSelection(mContext, mIndex, mUnitIndex, mSpinner.getSelectedItemPosition());
        }
    }

    /**
     * After state restore the stored text is reapplied through setDefaultText, so it picks up
     * separator conversion.
     */
    void onViewStateRestored(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            Log.d(TAG, "onViewStateRestored mUnitIndex " + mUnitIndex);
            setDefaultText();
        }

    }

    /**
     * Moves the cursor to the end of the text and stores that collapsed position as both the start
     * and end of the selection.
     */
    public void setCursorByKeypad() {
        mEditText.setSelection(mEditText.getText().length());
        ConverterUtils.saveCursorStart(mContext, mUnitIndex, mEditText.getSelectionStart());
        ConverterUtils.saveCursorEnd(mContext, mUnitIndex, mEditText.getSelectionEnd());
    }
}
