/*
 * An EditText for numeric mortgage inputs that hides the soft keyboard, selects all on focus and
 * starts at "0". Each insertion first goes through an input filter that drops text the real-time
 * calculator gives an empty result for. onTextChanged then rolls back a second decimal separator,
 * adds a zero before a leading separator, strips a leading zero, or else runs checkInputError.
 * checkInputError caps fraction digits, integer digits and, in rate modes, the value, trimming
 * text and showing toasts. mLastStr and mOutStr keep the last text seen and the last text that
 * passed the checks, used for rollback.
 */
package com.sec.android.app.popupcalculator.converter.mortgage.controller;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import com.sec.android.app.popupcalculator.R;
import com.sec.android.app.popupcalculator.common.logic.CalculateTool;
import com.sec.android.app.popupcalculator.common.logic.CalculatorLogic;
import com.sec.android.app.popupcalculator.common.logic.TextCore;
import com.sec.android.app.popupcalculator.converter.mortgage.svc.util.MortgageUtil;

public class MortgageEditText extends android.widget.EditText {

    /**
     * Set through setMode; when true, checkInputError rejects values above 10.
     */
    private boolean mIsRateMul;
    /**
     * Set through setMode; when true, checkInputError rejects values above 100, and its toast wins
     * if both flags are set.
     */
    private boolean mIsRateBase;
    /**
     * True once setInterestRate has run; it makes an emptied field fall back to mInterestRate
     * instead of "0" on focus loss.
     */
    private boolean mIsRateEditText;
    private String mInterestRate;
    private static final String TAG = "MortgageEditText";
    private Toast mToast;
    private String mLastStr;
    /**
     * Last text that onTextChanged saw pass checkInputError; it is restored when a rate limit is
     * broken with the edit at position 0.
     */
    private String mOutStr = "";
    /**
     * Largest count of integer digits, because the fraction and its separator are subtracted from
     * the length before comparing.
     */
    private int mMaxDigit = 4;

    public MortgageEditText(Context context) {
        super(context);
        init();
    }

    public MortgageEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MortgageEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MortgageEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Counts non-overlapping matches by cutting the string just after each hit, e.g. "1.2.3" with
     * "." gives 2.
     */
    private int countStr(String textInput, String str) {
        int count = 0;
        while (textInput.contains(str)) {
            textInput = textInput.substring(textInput.indexOf(str) + str.length(), textInput.length());
            count++;
        }
        return count;
    }

    private InputFilter getEditTextFilter() {
        return new InputFilter.LengthFilter(100) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                // Only the inserted source text is checked, not the full field; returning it
                // unchanged keeps the insertion as typed.
                String ret = source.toString();
                String result = CalculateTool.getRealTimeResult(new CalculatorLogic(), ret);

                if (!ret.equals(result.trim())) {
                    // Text is rejected only when the calculator result is empty; a non-empty
                    // result that merely differs from the text still lets it through.
                    if (TextUtils.isEmpty(result)) {

                        ret = "";
                        showToast(getContext().getResources().getString(R.string.K_error));
                    }
                }

                return ret;
            }
        };
    }

    private void init() {
        // The field relies on input other than the system keyboard, which is never shown on focus.
        setShowSoftInputOnFocus(false);
        setSelectAllOnFocus(true);
        setFilters(new InputFilter[] {getEditTextFilter()});
        setText("0");
    }

    /**
     * Rebuilds the text without the character at index and moves the cursor to the end; e.g.
     * "12345", index 4, decimal 4 gives "1234".
     */
    private void removeCharAt(String src, int index, int decimal) {
        String dest1 = src.substring(0, index);
        String dest2 = src.length() >= index + 1 ? src.substring(index + 1, src.length()) : "";
        // For the fraction cap (decimal 2), the text is split at the separator so dest2 holds the
        // separator and all fraction digits.
        if (src.contains(TextCore.decimalChar() + "") && decimal != mMaxDigit) {
            String[] parts = src.split("[" + TextCore.decimalChar() + "]");
            if (parts.length > 1) {
                dest1 = parts[0];
                dest2 = TextCore.decimalChar() + parts[1];
            }
        }

        if (dest2.length() > 0 && dest2.charAt(0) == TextCore.decimalChar()) {
            // Keeps the separator plus decimal digits when the edit was inside that span, e.g.
            // "1.234" at index 2 becomes "1.23".
            if (index < decimal + 1 && decimal + 1 < dest2.length()) {
                dest2 = dest2.substring(0, decimal + 1);
            }
        }

        getText().clear();
        append(dest1 + dest2);

        Selection.setSelection(getText(), getText().length());
    }

    private void showToast(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }

        // The previous toast is cancelled so quick repeated errors replace each other instead of
        // queueing.
        if (mToast != null) {
            mToast.cancel();
        }

        mToast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
        // The Handler is bound to the calling thread's Looper, so show runs on a later pass of
        // that thread's message loop.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mToast != null) {
                    mToast.show();
                }
            }
        });
    }

    /**
     * Returns 0 when the input is acceptable, otherwise the resource id of the last error found;
     * apply decides whether the field text is trimmed, start is the edit position.
     */
    public int checkInputError(String input, int start, boolean apply) {
        String output = null;
        final Integer limitRateBase = 100;
        final Integer limitRateMul = 10;
        int decimal = 0;
        int ret = 0;

        input = input.trim();
        if (input.contains(TextCore.thousandSepChar() + "")) {
            output = input.replace(TextCore.thousandSepChar() + "", "");
        } else {
            output = input;
        }
        if (output.contains(TextCore.decimalChar() + "")) {
            String[] parts = output.split("[" + TextCore.decimalChar() + "]");
            if (parts.length > 1) {
                // The separator is counted into decimal, so length minus decimal is the integer
                // digit count; "1234.5" gives 6 minus 2, which is 4 and passes.
                decimal = parts[1].length() + 1;
                if (parts[1].length() > 2) {
                    ret = R.plurals.max_point_plural;
                    if (apply) {
                        removeCharAt(output, start, 2);
                    }

                    try {
                        showToast(String.format(getContext().getResources().getQuantityString(
                                R.plurals.max_point_plural, 2), 2));
                    } catch (NullPointerException e) {
                        Log.d(TAG, "NullPointerException: " + e.toString());
                    }
                }
            } else {
                // A trailing separator such as "12." splits into one part because split drops
                // trailing empty strings, so only the separator is subtracted.
                decimal = 1;
            }
        }

        if (output.length() - decimal > mMaxDigit) {
            ret = R.plurals.maximum_digits_exceeded_plural;
            // Trimming needs start inside the text, since removeCharAt cuts at that index.
            if (apply && output.length() > start) {
                removeCharAt(output, start, mMaxDigit);
            }
            showToast(String.format(getContext().getResources().getQuantityString(
                    R.plurals.maximum_digits_exceeded_plural, mMaxDigit), mMaxDigit));
        }

        // In the Vietnamese locale the value to parse is rebuilt from the raw input, converted
        // through TextCore when it has a comma.
        if (isVietnamese()) {
            if (input.contains(",")) {
                output = TextCore.changeSymbolsToFloat(input);
            } else {
                output = input;
            }
        }

        try {
            // Empty text, or a value within the limit of the active mode, returns whatever digit
            // error was found earlier.
            if (output.isEmpty()
                    || !((mIsRateBase && Float.parseFloat(output) > limitRateBase)
                            || (mIsRateMul && Float.parseFloat(output) > limitRateMul))) {
                return ret;
            }

            // Only an edit at position 0 rolls the field back to the last accepted text.
            if (start == 0) {
                setText(mOutStr);
                setSelection(mOutStr.length());
            }

            if (mIsRateBase) {
                showToast(getContext().getResources().getString(
                        R.string.max_value_of_rate_base, limitRateBase.toString()));
            } else if (mIsRateMul) {
                showToast(getContext().getResources().getString(
                        R.string.max_value_of_rate_mul, limitRateMul.toString()));
            } else {
                return ret;
            }

            ret = R.string.K_error;
        } catch (NumberFormatException e) {
            Log.d(TAG, "NumberFormatException: " + e.toString());
        }

        return ret;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Back is consumed before the input method sees it while MortgageUtil reports the keyboard
        // as shown.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && MortgageUtil.isKeyboardShown()) {
            return true;
        }
        return super.dispatchKeyEventPreIme(event);
    }

    public boolean isVietnamese() {
        // Compares the end of the configured locale's language code only.
        return getContext().getResources().getConfiguration().locale.getLanguage().endsWith("vi");
    }

    @Override
    public void onEditorAction(int actionCode) {

        super.onEditorAction(actionCode);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction,
            Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // On focus loss a trailing '.' is removed, e.g. "5." becomes "5", and the empty-text reset
        // is skipped for that call.
        if (!focused) {
            int length = length();
            if (length > 0 && getText().toString().charAt(length - 1) == '.') {
                String output = getText().toString().substring(0, length - 1);
                getText().clear();
                append(output);
                return;
            }

            if (length == 0) {
                // An emptied field returns to the interest rate given through setInterestRate, or
                // to "0".
                setText(mIsRateEditText ? mInterestRate : "0");
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {

        // When the field already holds text, the saved state is not passed on to the superclass.
        if (!TextUtils.isEmpty(getText().toString())) {
            super.onRestoreInstanceState(null);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        String textInput = text.toString();

        // More than one separator restores the previous text; mLastStr is not updated here, so it
        // still holds that text.
        if (countStr(textInput, String.valueOf(TextCore.decimalChar())) > 1) {
            setText(mLastStr);
            setSelection(mLastStr.length());
            showToast(getContext().getResources().getString(R.string.K_error));
            return;
        }

        mLastStr = textInput;
        if (!"".equals(textInput) && textInput.charAt(0) == TextCore.decimalChar()) {
            // ".5" becomes "0.5"; setText re-enters this method with the new text, which then
            // takes the later branches.
            textInput = "0" + textInput;
            setText(textInput);
            setSelection(after + 1);
        } else if (textInput.length() >= 2 && textInput.charAt(0) == '0'
                    &&  textInput.charAt(1) != TextCore.decimalChar() && !isVietnamese()) {
            textInput = textInput.substring(1);
            setText(textInput);
            if (text.length() == 2) {
                setSelection(1);
            }
        } else if (checkInputError(textInput, start, true) == 0){
                mOutStr = textInput;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean performLongClick() {
        return super.performLongClick();
    }

    public void setInterestRate(String interestRate) {
        // The text is set before the flag, so the onTextChanged pass for this text runs without
        // the rate-field flag.
        mInterestRate = interestRate;
        setText(mInterestRate);
        mIsRateEditText = true;
    }

    /**
     * Chooses the value cap checkInputError applies: 100 when isBase, 10 when isMul, none when
     * both are false.
     */
    public void setMode(boolean isBase, boolean isMul) {
        mIsRateBase = isBase;
        mIsRateMul = isMul;
    }
}
