/*
 * Keeps the calculator's formula field and its live result preview in step with what the user
 * enters. Keypad input, typed text, intent formulas and restored text all go through onInsertText
 * or setDisplayText: CalculateTool builds the new formula and result, and setDisplayText then
 * picks a text size, adds wrap breaks and colour spans. Backspace is handled by onBackPress, and
 * equals by onEqual, which either animates the result into the formula field or, when a result is
 * already shown, repeats the last operation. mResultFlag records whether the field holds a result,
 * and it changes colouring, accessibility text and how the next input is treated.
 * mUncheckInputFlag and mUncheckCursorChanged stay set while the controller rewrites the field
 * itself, so its text watcher and selection listener ignore those writes. The previous formula,
 * result and angle unit are kept so a calculation can be continued, and they are saved to the
 * Bundle and KeyManager.
 */
package com.sec.android.app.popupcalculator.calc.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.PathInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.textclassifier.TextClassificationManager;
import android.view.textclassifier.TextClassifier;
import android.widget.TextView;

import com.sec.android.app.popupcalculator.R;
import com.sec.android.app.popupcalculator.calc.model.HistoriesData;
import com.sec.android.app.popupcalculator.calc.view.CalculatorEditText;
import com.sec.android.app.popupcalculator.common.controller.BaseController;
import com.sec.android.app.popupcalculator.common.controller.CalculatorToast;
import com.sec.android.app.popupcalculator.common.logic.CalculateTool;
import com.sec.android.app.popupcalculator.common.logic.CalculatorLogic;
import com.sec.android.app.popupcalculator.common.logic.CalculatorToolData;
import com.sec.android.app.popupcalculator.common.logic.SyntaxException;
import com.sec.android.app.popupcalculator.common.logic.TextCore;
import com.sec.android.app.popupcalculator.common.utils.AccessibilityUtils;
import com.sec.android.app.popupcalculator.common.utils.AnalystUtils;
import com.sec.android.app.popupcalculator.common.utils.CommonNew;
import com.sec.android.app.popupcalculator.common.utils.CommonUtils;
import com.sec.android.app.popupcalculator.common.utils.KeyManager;

/**
 * Registers itself as the touch and long-click listener of the formula field. Both handlers return
 * false, so the view's own touch and long-press behaviour still runs.
 */
@SuppressLint("ClickableViewAccessibility")
public class TextController extends BaseController implements View.OnTouchListener, View.OnLongClickListener {
    /**
     * Passed to the analytics log written by onEqual in landscape.
     */
    private static final String PKG_NAME = "com.sec.android.app.popupcalculator";
    /**
     * ASCII hyphen as produced by number formatting. The field shows U+2212 instead, and
     * changeColor, setResult and onEqual convert between the two.
     */
    private static final char NEGATIVE_SIGN = '-';
    /**
     * Value compared against TextCore.getCursorToken to detect that no token lies before the
     * caret.
     */
    private static final int ERROR_STATE = -1;
    /**
     * A wrapped layout containing this sequence is discarded by setLineCheckedText rather than
     * applied.
     */
    private static final String DOUBLENEWLINE = "\n\n";

    /**
     * Text sizes in dp, loaded by initTextSize from integer resources. They are static, so every
     * instance shares them, and they are overwritten each time initControl runs.
     */
    private static int sTextSizeLargePort;
    private static int sTextSizeMediumPort;
    private static int sTextSizeSmallPort;
    private static int sTextSizeLargeLand;
    private static int sTextSizeMediumLand;
    private static int sTextSizeSmallLand;
    private static int sTextSizeResultPort;
    private static int sTextSizeResultLand;
    private Context mContext;
    private TextView mTvResult;
    private CalculatorEditText mEditText;
    private AnimatorSet mEnterAnimator;

    private KeyManager mKeyManager;
    private CalculatorInterfaces.TextEventListener mTextEventListener;

    /**
     * True while the field shows a computed result instead of a formula. It makes changeColor
     * paint the whole text in the result colour, adds the result label for accessibility, hides
     * the live preview, and decides in onInsertText whether new input replaces the result.
     */
    private boolean mResultFlag = false;

    /**
     * Selection captured before the last change. The end value is used to restore the caret when
     * onInsertText rejects an input.
     */
    private int mCursorBeforeTextChangeStart = -1;
    private int mCursorBeforeTextChangeEnd = -1;
    /**
     * Caret positions with wrap breaks removed, kept across the re-layout done by the size-change
     * listener.
     */
    private int mOldCursorStart = -1;
    private int mOldCursorEnd = -1;
    private CalculatorLogic mExpression;
    private CalculateTool mCalculateTool;
    private StringBuilder mFormula;
    /**
     * Colour ints stay 0 until initControl reads them from resources.
     */
    private int mNumberColor = 0;
    private int mSymbolsColor = 0;
    private int mResultColor = 0;
    private InputMethodManager mImManager = null;
    /**
     * True from the start of the enter animation until it ends or is cancelled. Input and equals
     * cancel a running animation first so its result is written before anything else happens.
     */
    private boolean mAnimation = false;
    /**
     * Set on cancel so that the onAnimationEnd callback Android delivers after a cancel does not
     * run arrangeValueAfterAnimation a second time.
     */
    private boolean mEnterAnimationCancel = false;
    /**
     * Text shown before the latest change. onInsertText restores it when an input is rejected.
     */
    private String mBackupDisplayedText = "";

    /**
     * State for continuing a calculation: the formula that produced the last result, that result's
     * text, and whether degrees were in use at the time.
     */
    private String mPrevFormulaBackup = "";
    private String mPrevResultBackup = "";
    private boolean mPrevDegree = true;
    /**
     * Set by getTextSize when only the small size fits. setLineCheckedText inserts wrap breaks
     * only while this is true.
     */
    private boolean mSmallFontCheck = false;

    /**
     * While true, the text watcher neither records backups nor routes changes through
     * onTextChangedByInputMethod, so the controller's own writes are not taken as typed input.
     */
    private boolean mUncheckInputFlag = false;
    private boolean mBackKey = false;
    /**
     * Supplies the error text shown in toasts for non-zero error codes.
     */
    private SyntaxException mException = SyntaxException.getInstance();
    /**
     * Last runnable posted to the field to show loaded text, kept so onDestroy can remove it.
     */
    private Runnable mRunnableShowText;

    /**
     * Accessibility text is the spoken form of the formula from TextCore, followed by the
     * calculation-result label while a result is shown. Events that AccessibilityUtils marks as
     * dismissed are not sent.
     */
    private View.AccessibilityDelegate mAccessibilityDelegate = new View.AccessibilityDelegate() {
        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
            super.onInitializeAccessibilityNodeInfo(host, info);
            info.setText(mResultFlag
                    ? TextCore.getTextForCalAccessibility(mContext.getResources(), mEditText.getText().toString())
                    + " " + mContext.getResources().getString(R.string.calculation_result)
                    : TextCore.getTextForCalAccessibility(mContext.getResources(), mEditText.getText().toString()));
        }

        @Override
        public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
            if (AccessibilityUtils.isDismissedAccessibilityEvent(event)) {
                return;
            }
            super.sendAccessibilityEventUnchecked(host, event);
        }
    };
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Backup text and selection are recorded only for edits the controller did not make
            // itself.
            if (!mUncheckInputFlag) {
                setCursorBeforeTextChange();
                mBackupDisplayedText = s.toString();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every change, including the controller's own writes, reaches onTextChangedFunction,
            // which reports emptiness before it checks the guard flags.
            onTextChangedFunction(s, start, before, count);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // While a result is shown, the backup follows the field so a later rejected input
            // restores the result.
            if (mResultFlag) {
                mBackupDisplayedText = mEditText.getText().toString();
            }
        }
    };
    /**
     * While true, selection changes do not trigger parenthesis highlighting. It is set around
     * every full rewrite of the field, because those rewrites move the selection.
     */
    private boolean mUncheckCursorChanged = false;
    private int mParenthesisColor = 0;
    /**
     * On a size change the caret is first turned into a position without wrap breaks, the text is
     * re-sized and re-wrapped for the new width, and the position is then mapped back into the new
     * wrapping. This keeps the caret on the same character even when breaks move.
     */
    private CalculatorEditText.OnSizeChangedListener mOnSizeChangedListener = new CalculatorEditText.OnSizeChangedListener() {
        @Override
        public void onChanged() {
            mOldCursorStart = calculateCursor(mEditText.getSelectionStart(), false);
            mOldCursorEnd = calculateCursor(mEditText.getSelectionEnd(), false);
            autoTextSize(getDisplayText());
            setLineCheckedText(getDisplayText());
            int currentCursorStart = calculateCursor(mOldCursorStart, true);
            int currentCursorEnd = calculateCursor(mOldCursorEnd, true);
            setCursor(currentCursorStart, currentCursorEnd);

        }
    };
    private CalculatorEditText.OnSelectionChangedListener mOnSelectionChangedListener = new CalculatorEditText.OnSelectionChangedListener() {
        @Override
        public void onSelection() {
            // Ignores the selection churn caused by the controller's own rewrites.
            if (mUncheckCursorChanged) return;

            // With the caret next to a matched bracket the pair is highlighted; otherwise colours
            // are rebuilt to drop any earlier highlight.
            if (checkConditionHighlightParenthesis() >= 0) {
                highlightParenthesis();
            } else {
                restoreColorForEdittext();
            }
        }
    };
    /**
     * Indices of the matched pair, written by checkConditionHighlightParenthesis and read by
     * highlightParenthesis. They hold stale values when no pair matches.
     */
    private int mPositionRightParenthesis;
    private int mPositionLeftParenthesis;


    /**
     * Constructor.
     *
     * @param context Context
     * @param type    layout type
     */
    public TextController(Context context, int type) {
        super(type);
        mContext = context;
        // Separator settings are set up before the views, sizes and any saved or passed-in text
        // are loaded.
        initEuroMode();
        initControl();
    }

    /**
     * Replaces the field with the formula CalculateTool produced and keeps the caret on the same
     * logical spot. Leaving result mode first, with the caret at the end, makes the new text
     * colour as a formula. The old text size is captured so resizeAnimation can animate from it
     * once setDisplayText may have changed the size.
     */
    private void applyTextFromFormulaToEditText(String prevDisplayed, String curDisplayed) {
        if (mResultFlag) {
            setCursor(mEditText.length());
            setResultFlag(false);
        }

        float textSize = mEditText.getTextSize();
        int cursor = mEditText.getSelectionEnd();

        // A negative selection end, meaning no selection, is treated as a caret at the end of the
        // text.
        if (cursor < 0) {
            cursor = mEditText.length();
        }

        setDisplayText(curDisplayed);

        resizeAnimation(textSize);

        // Separators can be added or removed by re-formatting, so CommonUtils.getCursorAfterChange
        // moves the caret by comparing the old and new text around it.
        cursor = CommonUtils.getCursorAfterChange(prevDisplayed, getDisplayText(), cursor,
                TextCore.thousandSepChar());

        setCursor(cursor);
    }

    /**
     * Finishes the equals animation: the result view is reset to its resting transform, colour and
     * empty text, and the formula field becomes visible again. The result is then written into the
     * formula field and the calculation is added to history.
     */
    private void arrangeValueAfterAnimation(String result) {
        mAnimation = false;

        if (mTvResult != null && mEditText != null) {
            mTvResult.setAlpha(1);
            mTvResult.setTextColor(mContext.getResources().getColor(R.color.real_time_result, null));
            mTvResult.setScaleX(1);
            mTvResult.setScaleY(1);
            mTvResult.setTranslationX(0);
            mTvResult.setTranslationY(0);
            mTvResult.setText("");
            mTvResult.setContentDescription(mContext.getResources().getString(R.string.result_preview));
            mEditText.setTranslationY(0);
            mEditText.setAlpha(1);

            if (getDisplayText().length() > 0) {
                // The formula is read before setResult replaces the field with the result.
                // Reversing the two steps would record the result as its own formula.
                String latestFormula = CalculateTool.refreshText(TextCore.closeParenthesis(getDisplayText()).toString());

                setResult(result, 0);

                updateHistory(latestFormula, getDisplayText());
            }
        }
    }

    /**
     * Converts a caret between a position in the wrapped text and one without breaks. Each '\n'
     * before the position shifts it by one, and the loop bound moves with it. For "12+\n34", raw
     * position 4 becomes 5 when adding (the break at index 3 is counted), and position 5 becomes 4
     * when subtracting.
     */
    private int calculateCursor(int cursor, boolean addOrSubtractOne) {
        String text = mEditText.getText().toString();
        int textLength = text.length();
        for (int i = 0; i < cursor; i++) {
            if (i >= textLength) break;
            if (text.charAt(i) == '\n') {
                cursor = addOrSubtractOne ? cursor + 1 : cursor - 1;
            }
        }

        return cursor;
    }

    /**
     * Only a collapsed caret is considered, and only the character just before it. For ')' the
     * text is scanned backwards, and the nesting count goes negative at the matching '('. For
     * "(1+2)" with the caret at 5, the ')' at 4 pairs with index 0 and 4 is returned. If the scan
     * for ')' fails, pos ends at -1, so the '(' case is skipped. -1 means no pair.
     */
    private int checkConditionHighlightParenthesis() {
        if (mEditText == null) return -1;
        if (mEditText.getSelectionEnd() != mEditText.getSelectionStart()) return -1;
        int pos = mEditText.getSelectionStart() - 1;
        String formula = mEditText.getText().toString();
        int countBraces;

        if (pos >= 0 && pos < formula.length()
                && formula.charAt(pos) == ')') {// 1st case. Check: )

            mPositionRightParenthesis = pos;

            for (countBraces = 0, pos = pos - 1; pos >= 0; pos--) {

                if (formula.charAt(pos) == ')') {
                    countBraces++;
                }
                if (formula.charAt(pos) == '(') {
                    countBraces--;
                    mPositionLeftParenthesis = pos;
                    if (countBraces < 0)
                        return mPositionRightParenthesis;
                }
            }
        }

        // For '(' the scan runs forwards, and the first ')' that drives the count below zero
        // closes it. The index of the '(' is returned.
        if (pos >= 0 && pos < formula.length()
                && formula.charAt(pos) == '(') {// 2nd case. Check: (

            mPositionLeftParenthesis = pos;

            for (countBraces = 0, pos = pos + 1; pos < mEditText.length(); pos++) {
                if (formula.charAt(pos) == '(') {
                    countBraces++;
                }
                if (formula.charAt(pos) == ')') {
                    countBraces--;
                    mPositionRightParenthesis = pos;
                    if (countBraces < 0)
                        return mPositionLeftParenthesis;
                }
            }
        }

        return -1;
    }

    /**
     * Empties the field and leaves result mode. The flag stops parenthesis highlighting while the
     * empty text is set.
     */
    private void clear() {
        mUncheckCursorChanged = true;
        setDisplayText("");
        setResultFlag(false);
        mUncheckCursorChanged = false;
    }

    /**
     * Deletes a selected range. When the whole text is selected, the field is simply cleared. A
     * single operator right after the selection is removed with it, and the announced text
     * includes that operator.
     */
    private void deleteTextWithMultiSelection(String prevDisplayed, int start, int end) {
        int textLength = prevDisplayed.length();
        float textSize = mEditText.getTextSize();

        // All of text is selected case
        if (end - start == textLength) {
            clear();
            return;
        }

        StringBuilder formula = new StringBuilder(prevDisplayed);
        // For a selection ending just before an operator, end moves past it, so removing a number
        // also removes the operator that follows it.
        if (end < textLength && TextCore.isOperator(formula.charAt(end))) {
            end++;
        }

        AccessibilityUtils.speakOut(mContext.getResources().getString(R.string.talkback_string_deleted,
                prevDisplayed.substring(start, end)),
                mContext);

        formula.delete(start, end);
        // After deleting the selection, remaining letters of a broken function name are deleted too (lnxx -> ln).
        int i = start;
        int alphaCount = 0;
        textLength = formula.length();
        // The pre-increment bound keeps start inside the shortened formula, so charAt(start) never
        // reads past the end while letters after the deletion point are removed.
        while (++i <= textLength) {
            if (formula.charAt(start) >= 'a' && formula.charAt(start) <= 'z'
                    && !TextCore.isScientific(formula.charAt(start))) {
                formula.delete(start, start + 1);
                textLength = formula.length();
            } else {
                break;
            }
        }

        // Letters just before the deletion point are removed too. Their count moves the caret left
        // by the same amount.
        for (i = start; i > 0; i--) {
            if (!(formula.charAt(i - 1) >= 'a' && formula.charAt(i - 1) <= 'z')) {
                break;
            }
            formula.delete(i - 1, i);
            alphaCount++;
        }

        mUncheckCursorChanged = true;
        setDisplayText(formula.toString());
        setCursor(start - alphaCount);
        resizeAnimation(textSize);
        mUncheckCursorChanged = false;
    }

    /**
     * Handles backspace with a collapsed caret. A caret at 0 deletes nothing. dotCount, from
     * TextCore.getDotCount, is subtracted from positions in the displayed text to get positions in
     * the formula returned by CalculateTool.getFormulaFormat.
     */
    private void deleteTextWithSingleSelection(String prevDisplayed, int start, int end) {
        if (start <= 0) return;

        String formula = CalculateTool.getFormulaFormat(prevDisplayed);
        int dotCount = TextCore.getDotCount(prevDisplayed, start);
        float textSize = mEditText.getTextSize();
        boolean formulaChanged = false;
        // Deal with delete the last token or the current token.
        int tokenCursor = TextCore.getCursorToken(prevDisplayed, start);

        if (tokenCursor != ERROR_STATE) {// the current token exists before
            // A closing bracket before the caret is removed on its own.
            if (prevDisplayed.charAt(tokenCursor) == ')') {
                formula = deleteToken(formula, tokenCursor - dotCount, tokenCursor + 1 - dotCount);
                formulaChanged = true;
            } else if (prevDisplayed.charAt(start - 1) == NEGATIVE_SIGN ||
                    (prevDisplayed.charAt(start - 1) == '(' && (start <= 1 || !TextCore.isChar(prevDisplayed.charAt(start - 2))))) {// (-, Exception handling, If Negative sign is exists, deleting (- should be able.
                formula = deleteToken(formula, tokenCursor - dotCount, start - dotCount);
                formulaChanged = true;
            } else {
                String lastTokenStr = TextCore.getLastDeleteToken(prevDisplayed, tokenCursor);

                // Tan( is delete.
                lastTokenStr = (lastTokenStr.length() + tokenCursor < start) ? "" : lastTokenStr;

                if (lastTokenStr.length() != 0) {
                    deleteTextWithTokenStr(prevDisplayed, lastTokenStr, start, end, tokenCursor, dotCount);
                    return;
                } else {
                    // delete the decimal separator
                    if (prevDisplayed.charAt(start - 1) == TextCore.decimalChar()) {
                        formula = deleteToken(formula, start - 1 - dotCount, start - dotCount);
                        formulaChanged = true;
                    }
                    // delete the cases of backspace in case that the token is more than 1 digit or \n
                    else {
                        // delete (\n)
                        if (start > 1 && prevDisplayed.charAt(start - 1) == '\n') {
                            start -= 1;
                            setCursor(mEditText.getSelectionStart() - 1);
                        }
                        formula = deleteToken(formula, start - 1 - dotCount, start - dotCount);
                        formulaChanged = true;
                    }
                }
            }
        } else if (TextCore.isOnlyDigit(prevDisplayed.charAt(start - 1))) {// the digits while pressing backspace.
            // The first digit of a text whose second character is a wrap break is removed together
            // with that break.
            if (start - 1 == 0 && (start < prevDisplayed.length() && prevDisplayed.charAt(start) == '\n')) { //erase after "\n"
                formula = deleteToken(formula, start - 1, start + 1);
            }
            //Check the length of dot and thousand separator.
            if (isDeleteTokenDotCount(start, prevDisplayed)) {
                formula = deleteToken(formula, start - 1 - dotCount, start + 1 - dotCount);
            } else {
                if (start == prevDisplayed.length() && prevDisplayed.charAt(start - 1) == TextCore.thousandSepChar()) {
                    dotCount--;
                }

                formula = deleteToken(formula, start - 1 - dotCount, start - dotCount);
            }
            formulaChanged = true;
        }


        // After a deletion the text is re-formatted, the caret is mapped across separator changes,
        // and the size change is animated from the size captured at the start.
        if (formulaChanged) {
            String prev = getDisplayText();
            int cursor = mEditText.getSelectionEnd();
            setDisplayText(formula);
            cursor = CommonUtils.getCursorAfterChange(prev,
                    getDisplayText(), cursor, TextCore.thousandSepChar());
            setCursor(cursor);
            resizeAnimation(textSize);
        }

        if (mEditText.getText().toString().length() == 0) {// If all token is deleted, the cursor should be 0.
            mEditText.setText("");
        }
    }

    /**
     * Deletes a multi-character token such as a function name. A wrap break two characters before
     * the caret is deleted first. When the token ends with '(', the first ')' in the formula that
     * is not closed off by a '(' after deleteStart is removed too.
     */
    private void deleteTextWithTokenStr(String prevDisplayed, String deleteStr, int start, int end, int tokenCursor, int dotCount) {
        String formula = CalculateTool.getFormulaFormat(prevDisplayed);
        // Displayed token position turned into a formula position by subtracting the separators
        // before it.
        int deleteStart = tokenCursor - dotCount;
        if (start > 1 && prevDisplayed.charAt(start - 2) == '\n') {// (\n in the front of String, when delete the character, if the backspace is pressed, "\n" should be deleted first.
            deleteStart -= 1;
        }
        formula = deleteToken(formula, deleteStart, tokenCursor + deleteStr.length() - dotCount);
        // Deleting an opening token such as a function call also removes the first ')' that is not
        // closed off by a '(' after the deletion point. For "sin(2)+3", deleting "sin(" leaves
        // "2)+3", the ')' at index 1 raises the count to 1, and the result is "2+3".
        if (deleteStr.charAt(deleteStr.length() - 1) == '(') {
            int bracketCount = 0;

            for (int i = deleteStart; i < formula.length(); i++) {
                if (formula.charAt(i) == '(') {
                    bracketCount--;
                } else if (formula.charAt(i) == ')') {
                    bracketCount++;
                    if (bracketCount > 0) {
                        formula = deleteToken(formula, i, i + 1);
                        break;
                    }
                }
            }
        }
        setDisplayText(formula);

        // For a one-character token, or a token start now beyond the text, the caret is moved by
        // CalculateTool.getMoveCursor. Otherwise it lands where the deleted token began.
        if (tokenCursor > mEditText.length() || deleteStr.length() <= 1) {
            setCursor(mEditText.getSelectionStart() + CalculateTool.getMoveCursor(end, prevDisplayed, mEditText));
        } else {
            setCursor(tokenCursor);
        }
    }

    /**
     * Removes formula[startIndex, endIndex) and announces it through TalkBack. Empty formulas and
     * indices outside the text leave the formula unchanged without an announcement. The spoken
     * form drops a trailing '(' from multi-character tokens, so a deleted function call is read by
     * its name alone.
     */
    private String deleteToken(String formula, int startIndex, int endIndex) {
        StringBuilder strBuilder = new StringBuilder(formula);
        if (formula.length() != 0 && startIndex >= 0 && endIndex <= formula.length()) {
            String deleteText = formula.substring(startIndex, endIndex);
            int length = deleteText.length();
            if (length > 1 && deleteText.charAt(length - 1) == '(') {
                deleteText = deleteText.substring(0, length - 1);
            }
            String talkbackString = mContext.getResources().getString(R.string.talkback_string_deleted,
                    TextCore.getTextForCalAccessibility(mContext.getResources(), deleteText));
            AccessibilityUtils.speakOut(talkbackString, mContext);

            strBuilder.delete(startIndex, endIndex);
        }
        return strBuilder.toString();
    }

    /**
     * Returns an empty string once onDestroy has released the field.
     */
    private String getDisplayText() {
        return (mEditText != null) ? mEditText.getText().toString() : "";
    }

    private ForegroundColorSpan getForegroundColorSpan(int color) {
        return new ForegroundColorSpan(color);
    }

    /**
     * Finds the last operator at bracket depth zero in the previous formula and returns it with
     * the operand after it, so equals can repeat that step on the shown result. A '+' or minus is
     * skipped when TextCore calls it a sign, or when it follows another operator or an 'E'
     * exponent. With '+' taken as an operator, "2+3" yields "+3". An unmatched '(' yields an empty
     * string.
     */
    private String getReCalculationText(String prevFormula) {
        StringBuilder newFormula = new StringBuilder();
        newFormula.append(prevFormula);

        int start = newFormula.length();
        int end = newFormula.length();
        int count = 0;
        for (int i = end - 1; i >= 0; i--) {
            if (newFormula.charAt(i) == '(') {
                count--;
            } else if (newFormula.charAt(i) == ')') {
                count++;
            }

            if (count < 0) {
                start = end;
                break;
            } else if (count == 0 && TextCore.isOperator(newFormula.charAt(i))) {
                if ((i > 0) && (newFormula.charAt(i) == '+' || newFormula.charAt(i) == '-'
                        || newFormula.charAt(i) == '\u2212')) {
                    if (TextCore.isSign(newFormula.toString(), i)) {
                        continue;
                    } else if (TextCore.isOperator(newFormula.charAt(i - 1))
                            || newFormula.charAt(i - 1) == 'E') {
                        continue;
                    }
                }
                start = i;
                break;
            }
        }
        String reformula = newFormula.substring(start, end);

        // if start is 0, the inputText will be the prevFormula.
        if (start == 0) {
            return "";
        }
        return reformula;
    }

    /**
     * Picks the largest dp size at which the text fits the field's inner width, trying sizes in
     * the order large, medium, small. The starting size is the result size when the field's colour
     * is not the keypad number colour. An unmeasured field, with width 0 before layout, gets the
     * large size. Sizes are converted to pixels because Paint.measureText works in pixels.
     */
    private float getTextSize(String text) {
        float largeSize;
        float mediumSize;
        float smallSize;
        float resultSize;

        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            largeSize = sTextSizeLargePort;
            mediumSize = sTextSizeMediumPort;
            smallSize = sTextSizeSmallPort;
            resultSize = sTextSizeResultPort;
        } else {
            largeSize = sTextSizeLargeLand;
            mediumSize = sTextSizeMediumLand;
            smallSize = sTextSizeSmallLand;
            resultSize = sTextSizeResultLand;
        }

        float curSize = (mEditText.getTextColors().getDefaultColor() != mContext.getResources().getColor(R.color.keypad_number))
                ? resultSize : largeSize;
        mSmallFontCheck = false;
        if (mEditText.getMeasuredWidth() <= 0) {
            return largeSize;
        }

        Paint paint = new Paint(mEditText.getPaint());
        float editWidth = mEditText.getMeasuredWidth() - mEditText.getPaddingRight()
                - mEditText.getPaddingLeft();
        paint.setTextSize(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, curSize, mContext.getResources().getDisplayMetrics()));
        if (paint.measureText(text) > editWidth) {
            // After the result size fails, large is tried next. After large fails, medium is
            // tried, and small is the last fallback.
            float nextSize = (curSize == resultSize) ? largeSize : mediumSize;
            paint.setTextSize(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, nextSize, mEditText.getResources().getDisplayMetrics()));
            if (paint.measureText(text) > editWidth) {
                if (nextSize == largeSize) {
                    paint.setTextSize(TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, mediumSize,
                            mContext.getResources().getDisplayMetrics()));
                    if (paint.measureText(text) > editWidth) {
                        mSmallFontCheck = true;
                        return smallSize;
                    }
                    return mediumSize;
                } else {
                    mSmallFontCheck = true;
                    return smallSize;
                }
            }
            return nextSize;
        }
        return curSize;
    }

    /**
     * Speaks only for bracket and sign-toggle keys; other inputs return silently. The bracket key
     * may insert either bracket, so the new text is checked for '(' at the caret or one past it to
     * tell which was added.
     */
    private void handleTalkbackForInsertText(String displayedText, CalculatorToolData result,
                                             String inputText, int cursor) {
        if (CommonUtils.isTalkBackEnabled(mContext)) {
            int start_pos;
            int end_pos;

            String curDisplayedText = CalculateTool.refreshText(result.getDisplayedText());
            int length_before = displayedText.length();
            int length_after = curDisplayedText.length();

            String talkbackString;
            if ("(".equals(inputText)) {
                if (cursor < length_after && curDisplayedText.charAt(cursor) == '(') {
                    talkbackString = mContext.getResources().getString(R.string.talkback_string_open_bracket);
                } else if ((cursor + 1) < length_after && curDisplayedText.charAt(cursor + 1) == '(') {
                    talkbackString = mContext.getResources().getString(R.string.talkback_string_open_bracket);
                } else {
                    talkbackString = mContext.getResources().getString(R.string.talkback_string_close_bracket);
                }
            } else if (inputText.equals("(\u2212")) {
                for (start_pos = cursor - 1; start_pos >= 0 && start_pos < length_before;
                     start_pos--) {
                    char curValue = displayedText.charAt(start_pos);
                    if (!TextCore.isDigit(curValue) && curValue != TextCore.thousandSepChar()
                            && curValue != TextCore.decimalChar()) {
                        break;
                    }
                }
                for (end_pos = cursor; end_pos < length_before; end_pos++) {
                    char curValue = displayedText.charAt(end_pos);
                    if (!TextCore.isDigit(curValue) && curValue != TextCore.thousandSepChar()
                            && curValue != TextCore.decimalChar()) {
                        break;
                    }
                }
                String curNumber = displayedText.substring(start_pos + 1, end_pos);
                if (length_after > length_before) {
                    talkbackString = mContext.getResources().getString(R.string.talkback_string_minus,
                            TextCore.getTextForCalAccessibility(mContext.getResources(), curNumber));
                } else {
                    talkbackString = mContext.getResources().getString(R.string.talkback_string_plus,
                            TextCore.getTextForCalAccessibility(mContext.getResources(), curNumber));
                }
            } else {
                return;
            }
            AccessibilityUtils.speakOut(talkbackString, mContext);
        }
    }

    /**
     * Rebuilds the normal colour spans, then overrides the two bracket positions with the
     * highlight colour. Both guard flags are held because replacing the content fires the text
     * watcher and resets the selection, and the saved caret is put back afterwards.
     */
    private void highlightParenthesis() {
        mUncheckCursorChanged = true;
        mUncheckInputFlag = true;
        Editable text = mEditText.getText();
        SpannableStringBuilder spannableText = changeColor(mEditText.getText().toString());
        spannableText.setSpan(getForegroundColorSpan(mParenthesisColor),
                mPositionRightParenthesis, mPositionRightParenthesis + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableText.setSpan(getForegroundColorSpan(mParenthesisColor), mPositionLeftParenthesis, mPositionLeftParenthesis + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int pos = mEditText.getSelectionEnd();
        text.replace(0, mEditText.length(), spannableText);
        mEditText.setText(text);
        setCursor(pos);
        mUncheckInputFlag = false;
        mUncheckCursorChanged = false;
    }

    /**
     * Runs after every programmatic caret move. Unlike the selection listener, it leaves colours
     * alone when no pair matches.
     */
    private void highlightParenthesisAfterSetCursor() {
        if (mUncheckCursorChanged) return;

        if (checkConditionHighlightParenthesis() >= 0) {
            highlightParenthesis();
        }
    }

    /**
     * The context must be an Activity, because views are looked up from it. The method also runs
     * again on configuration changes, where the existing CalculateTool and expression are kept and
     * only the view-bound state is rebuilt.
     */
    private void initControl() {
        mEditText = ((Activity) mContext).findViewById(R.id.calc_edt_formula);
        mEditText.setOnSizeChangedListener(mOnSizeChangedListener);
        mEditText.setOnSelectionChangedListener(mOnSelectionChangedListener);
        mTvResult = ((Activity) mContext).findViewById(R.id.calc_tv_result);
        initEditText();

        mKeyManager = KeyManager.getInstance(mContext, "backup_dsp");
        hideSoftInput();
        initTextSize();

        if (mCalculateTool == null) {
            mCalculateTool = new CalculateTool(mContext);
        }
        if (mExpression == null) {
            mExpression = mCalculateTool.getExpression();
        }
        mFormula = new StringBuilder();

        // Set the color
        mNumberColor = mContext.getResources().getColor(R.color.number);
        mSymbolsColor = mContext.getResources().getColor(R.color.symbols);
        mResultColor = mContext.getResources().getColor(R.color.result);
        mParenthesisColor = mContext.getResources().getColor(R.color.symbols);

        // Saved text is loaded last, after sizes, colours and the calculator tool it relies on are
        // ready.
        loadData();
    }

    private void initEditText() {
        // Text classification is switched off for the field.
        if (CommonUtils.isOreo()) {
            TextClassificationManager textClassificationManager =
                    mContext.getSystemService(TextClassificationManager.class);
            if (textClassificationManager != null) {
                textClassificationManager.setTextClassifier(TextClassifier.NO_OP);
            }
        }

        // Focus is requested on a later loop pass, after the view is attached. Long-click is
        // disabled while TalkBack is on.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (mContext == null || mEditText == null) {
                    return;
                }

                mEditText.requestFocus();
                if (CommonUtils.isTalkBackEnabled(mContext)) {
                    mEditText.setLongClickable(false);
                }
            }
        });
        mEditText.setOnTouchListener(this);
        mEditText.setOnLongClickListener(this);
        mEditText.addTextChangedListener(mTextWatcher);
        mEditText.setAccessibilityDelegate(mAccessibilityDelegate);

        // A formula passed by another app through the intent is inserted once the field is ready.
        requestShowTextFrom3rdParty();
    }

    private void initEuroMode() {
        CommonUtils.initEuroMode(mContext);
        TextCore.setCurrentSeparatorType();
    }

    /**
     * Builds the equals animation that moves the preview result onto the formula line. scale is
     * the pixel size the result will have in the formula field divided by the preview's current
     * size. translationX keeps the end edge in place while scaling about the centre: with width
     * 1000, end padding 40 and scale 1.5 the shift is (500-40)*(1-1.5) = -230. translationY lifts
     * the view by the gap between the two fields and half their content heights.
     */
    private AnimatorSet initObjectEnterAnimator(final String result) {
        float newResultSize = getTextSize(
                TextCore.changeTextMinus(CalculateTool.changeNumFormat(result)));
        float scale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, newResultSize,
                mContext.getResources().getDisplayMetrics()) / mTvResult.getTextSize();

        float translationX = (mTvResult.getWidth() / 2.0f - mTvResult.getPaddingEnd()) * (1 - scale);
        float offsetFromTransY = mTvResult.getY() - mEditText.getY() - mEditText.getHeight();
        float translationY = ((mTvResult.getPaddingBottom() + mTvResult.getPaddingTop()) / 2.0f * (scale - 1)
                - offsetFromTransY - (mTvResult.getHeight() + mTvResult.getPaddingTop()
                - mTvResult.getPaddingBottom()) / 2.0f - (mEditText.getHeight() - mEditText.getPaddingTop()
                + mEditText.getPaddingBottom()) / 2.0f);

        // The preview colour blends from its current colour to the result colour, and the preview
        // fades out at the same time.
        ValueAnimator textColorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
                mTvResult.getCurrentTextColor(), mResultColor);
        if (textColorAnimator != null) {
            textColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    if (valueAnimator != null && mTvResult != null) {
                        mTvResult.setTextColor(Integer.valueOf(valueAnimator.getAnimatedValue().toString()));
                    }
                }
            });
        }

        ObjectAnimator tvAlphaAnimator = ObjectAnimator.ofFloat(mTvResult, "alpha", 1f, 0f);
        // The formula field stays hidden until arrangeValueAfterAnimation writes the result and
        // restores its alpha.
        mEditText.setAlpha(0f);

        // A NaN, for example 0/0 from a zero text size, would break the animators, so each value
        // falls back to no transform.
        if (Float.isNaN(scale)) {
            scale = 1;
        }

        if (Float.isNaN(translationX)) {
            translationX = 0;
        }

        if (Float.isNaN(translationY)) {
            translationY = 0;
        }
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(
                textColorAnimator,
                tvAlphaAnimator,
                ObjectAnimator.ofFloat(mTvResult, View.SCALE_X, scale),
                ObjectAnimator.ofFloat(mTvResult, View.SCALE_Y, scale),
                ObjectAnimator.ofFloat(mTvResult, View.TRANSLATION_X, translationX),
                ObjectAnimator.ofFloat(mTvResult, View.TRANSLATION_Y, translationY)
        );
        animSet.setDuration(167);

        animSet.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f));

        return animSet;
    }

    private void initTextSize() {
        if (mContext != null) {
            Resources res = mContext.getResources();
            int typeLayout = getTypeLayout();
            // Layout types 1 and 2 use the phone sizes, all others the tablet sizes.
            if (typeLayout == CommonNew.LAYOUT_PHONE || typeLayout == CommonNew.LAYOUT_PHONE_LAND) {
                sTextSizeSmallPort = res.getInteger(R.integer.calc_text_size_phone_small_port);
                sTextSizeMediumPort = res.getInteger(R.integer.calc_text_size_phone_medium_port);
                sTextSizeLargePort = res.getInteger(R.integer.calc_text_size_phone_large_port);
                sTextSizeSmallLand = res.getInteger(R.integer.calc_text_size_phone_small_land);
                sTextSizeMediumLand = res.getInteger(R.integer.calc_text_size_phone_medium_land);
                sTextSizeLargeLand = res.getInteger(R.integer.calc_text_size_phone_large_land);
                sTextSizeResultPort = res.getInteger(R.integer.calc_result_textSize_phone_port);
                sTextSizeResultLand = res.getInteger(R.integer.calc_result_textSize_phone_land);
            } else {
                sTextSizeSmallPort = res.getInteger(R.integer.calc_text_size_tablet_small_port);
                sTextSizeMediumPort = res.getInteger(R.integer.calc_text_size_tablet_medium_port);
                sTextSizeLargePort = res.getInteger(R.integer.calc_text_size_tablet_large_port);
                sTextSizeSmallLand = res.getInteger(R.integer.calc_text_size_tablet_small_land);
                sTextSizeMediumLand = res.getInteger(R.integer.calc_text_size_tablet_medium_land);
                sTextSizeLargeLand = res.getInteger(R.integer.calc_text_size_tablet_large_land);
                sTextSizeResultPort = res.getInteger(R.integer.calc_result_textSize_tablet_port);
                sTextSizeResultLand = res.getInteger(R.integer.calc_result_textSize_tablet_land);
            }
        }
    }

    /**
     * True when the caret sits after the first character and the next character is an operator.
     */
    private boolean isDeleteTokenDotCount(int cursor, String prevDisplayed) {
        return ((cursor - 1 == 0) && cursor < prevDisplayed.length()
                && TextCore.isOperator(prevDisplayed.charAt(cursor)));
    }

    private boolean isDismissedAccessibilityEvent(AccessibilityEvent event) {
        if (event != null) {
            if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED) {
                event.getText().clear();
                return true;
            } else if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED) {
                for (int i = 0; i < event.getText().size(); ++i) {
                    event.getText().set(i, "");
                }
                return true;
            }
        }

        return false;
    }

    /**
     * True when wrap breaks should not be inserted: the small size was not needed, or the field
     * has no measured width yet.
     */
    private boolean isRemoveSpan() {
        return !mSmallFontCheck || (mEditText.getMeasuredWidth() <= 0);
    }

    /**
     * Restores the saved text only when the launching intent asks for it. The extra is reset so
     * activity recreation with the same intent does not load it again, and setCurrentText is
     * posted so the field has been measured for sizing and wrapping.
     */
    private void loadData() {
        Intent intent = ((Activity) mContext).getIntent();
        if (intent != null && intent.getBooleanExtra("is_load_data", false)) {
            intent.putExtra("is_load_data", false);// load data once from sharedPreferences.

            mRunnableShowText = new Runnable() {
                @Override
                public void run() {
                    setCurrentText();
                }
            };
            mEditText.post(mRunnableShowText);
        }
    }

    /**
     * The listener keeps mAnimation up to date and makes sure the result is written exactly once,
     * whether the animation ends or is cancelled. If starting throws, the set is cancelled.
     */
    private void onEnterAnimation(final String result) {
        if (mContext == null || mEditText == null) {
            return;
        }

        mEnterAnimator = initObjectEnterAnimator(result);
        mEnterAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                mEnterAnimationCancel = true;
                arrangeValueAfterAnimation(result);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mEnterAnimationCancel) {
                    mEnterAnimationCancel = false;
                    return;
                }

                arrangeValueAfterAnimation(result);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                mAnimation = true;
            }
        });
        try {
            mEnterAnimator.start();
        } catch (Exception e) {
            mEnterAnimator.cancel();
        }
    }

    /**
     * Handles characters typed straight into the field by a keyboard. The inserted text is cut out
     * again with the guard flags set, then passed to onInsertText so it goes through the same
     * validation as keypad input. A single typed key is mapped to its keypad symbol: for "12" plus
     * '*', the field returns to "12" and "×" is inserted. '=' is dropped without inserting
     * anything.
     */
    private void onTextChangedByInputMethod(CharSequence s, int start, int before, int count) {
        StringBuilder inputText = new StringBuilder();
        inputText.append(s.toString());

        String subString;

        subString = inputText.substring(start, start + count);

        // The caret is moved to just after the inserted text before that text is removed again.
        mCursorBeforeTextChangeStart = start + count;

        keepCursorBeforeTextChange();

        mUncheckInputFlag = true;
        mUncheckCursorChanged = true;
        mEditText.setText(inputText.toString());

        setCursor(mCursorBeforeTextChangeStart);

        // Keyboard
        Editable editable = mEditText.getText();
        editable.replace(start, start + count, "");
        mUncheckInputFlag = false;
        mUncheckCursorChanged = false;
        // The mapping is skipped while the equals animation runs, and then the raw text is
        // inserted.
        if (count == 1 && before == 0 && !mAnimation) {
            char c = subString.charAt(0);
            switch (c) {
                case ',':
                    c = '.';
                    break;
                case '-':
                    c = '\u2212';
                    break;
                case '/':
                    c = '\u00f7';
                    break;
                case '*':
                    c = '\u00d7';
                    break;
                case ')':
                    c = '(';
                    break;
                case '=':
                    return;
            }
            subString = String.valueOf(c);
        }
        onInsertText(subString);

    }

    /**
     * The empty state is reported for every change, including the controller's own, before the
     * guard check. Changes with nothing removed and nothing added are ignored.
     */
    private void onTextChangedFunction(CharSequence s, int start, int before, int count) {
        if (mTextEventListener != null) {
            mTextEventListener.onTextEmpty(s.length() != 0 ? false : true);
        }

        if (mUncheckInputFlag || (before == 0 && count == 0)) {
            return;
        }

        onTextChangedByInputMethod(s, start, before, count);
    }

    /**
     * The "Formula" extra is overwritten with an empty string after reading, so it is inserted
     * once even if the activity is recreated from the same intent. Insertion is posted so the
     * field exists and is laid out.
     */
    private void requestShowTextFrom3rdParty() {
        CharSequence formulaString = null;
        Intent intent = ((Activity) mContext).getIntent();
        if (intent != null) {
            formulaString = intent.getStringExtra("Formula");
            intent.putExtra("Formula", "");
        }

        if (formulaString != null && !"".equals(formulaString)) {
            final CharSequence finalFormulaString = formulaString;
            mRunnableShowText = new Runnable() {
                @Override
                public void run() {
                    onInsertText((String) finalFormulaString);
                }
            };
            mEditText.post(mRunnableShowText);
        }
    }

    /**
     * Re-applies the plain formula colours, removing any bracket highlight. The field must be
     * non-empty, and the guard flags and caret are handled as in highlightParenthesis.
     */
    private void restoreColorForEdittext() {
        if (mEditText == null) return;
        if (mEditText.length() <= 0) return;

        mUncheckCursorChanged = true;
        mUncheckInputFlag = true;
        Editable text = mEditText.getText();
        SpannableStringBuilder spannableText = changeColor(mEditText.getText().toString());

        int pos = mEditText.getSelectionEnd();
        text.replace(0, mEditText.length(), spannableText);
        mEditText.setText(text);
        setCursor(pos);
        mUncheckInputFlag = false;
        mUncheckCursorChanged = false;
    }

    private void setCurrentText() {
        setCurrentTextToEditText();
    }

    /**
     * Shows the text stored under "full_display", restores the stored caret, reports emptiness and
     * recomputes the live preview for that text.
     */
    private void setCurrentTextToEditText() {
        setDisplayText(mKeyManager.getString("full_display", ""));
        setCurrentCursor();

        checkTextEmpty();

        if (mCalculateTool != null) {
            updateRealTimeResult(mCalculateTool.getResult(getDisplayText()).getResultStr());
        }
    }

    private void setCursor(int cursor) {
        setCursor(cursor, cursor);
    }

    /**
     * Clamps the caret to the text. For a collapsed caret, a negative value becomes 0 and a value
     * past the end becomes the length, so with length 5, setCursor(7) puts the caret at 5. For a
     * range, an invalid start becomes 0 and an end past the text becomes the length. Every move
     * then checks for a bracket pair to highlight.
     */
    private void setCursor(int start, int end) {
        if (start == end) {
            if (start < 0) {
                mEditText.setSelection(0);
            } else if (start > mEditText.length()) {
                mEditText.setSelection(mEditText.length());
            } else {
                mEditText.setSelection(start);
            }
        } else {
            int s = (start < 0 || start > mEditText.length()) ? 0 : start;
            int e = (end > mEditText.length()) ? mEditText.length() : end;
            mEditText.setSelection(s, e);
        }

        highlightParenthesisAfterSetCursor();
    }

    /**
     * Stores the current selection, which onInsertText later uses to undo a rejected input.
     */
    private void setCursorBeforeTextChange() {
        if (mEditText == null) {
            return;
        }
        mCursorBeforeTextChangeStart = mEditText.getSelectionStart();
        mCursorBeforeTextChangeEnd = mEditText.getSelectionEnd();
    }

    /**
     * Stores what equals needs to continue from this result. The display minus is turned into
     * ASCII before Double.parseDouble. An empty result string stores nothing. When the parsed
     * string matches the numeric result, an empty result text is stored; otherwise the formatted
     * text and the current angle unit are stored. The formula is saved either way.
     */
    private void setDataForKeepCalculation(String prevFormula, double beforeResult, String afterResult) {
        // Prepare data for "Keep operation" Function.
        afterResult = afterResult.replace('\u2212', NEGATIVE_SIGN);
        String resultString = "";
        if ("".equals(afterResult)) return; // If afterResult is empty, nothing is saved.
        if (beforeResult != Double.parseDouble(afterResult)) { // Compare before, and after result
            if (CommonUtils.getIsEuroModeOn()) {
                resultString = CalculateTool.refreshText(TextCore.changeSymbols(afterResult, true));
            } else {
                resultString = CalculateTool.refreshText(afterResult);
            }
            setDegreeForKeepCalculation(CommonNew.getIsDegree()); // store deg or rad.
        }
        setResultForKeepCalculation(resultString);
        setPrevFormulaBackup(prevFormula);
    }

    /**
     * Normalises the text through CalculateTool.refreshText, sizes it, then wraps and colours it.
     * Sizing must come first, because getTextSize sets mSmallFontCheck and the text size that the
     * wrapping step measures with. Null text and a released field are ignored.
     */
    private void setDisplayText(String text) {
        if (mEditText == null || text == null) return;
        text = CalculateTool.refreshText(text);
        autoTextSize(text);
        setLineCheckedText(text);
    }

    /**
     * Rebuilds the previous formula for the expression only when the angle unit matches the one
     * stored with the result. The formula is assumed to start with the stored result, which is cut
     * off and replaced by the previous formula in brackets. For previous formula "2+3", result "5"
     * and formula "5×4", the new previous formula is "(2+3)×4". Otherwise the expression's
     * previous formula is cleared.
     */
    private void setFormulaForKeepCalculation(String formula) {
        if (CommonNew.getIsDegree() == getDegreeForKeepCalculation() && formula != null) {
            String result = TextCore.getDeleteNewLine(TextCore.getDeleteDot(getResultForKeepCalculation()));

            String before = "(" + getPrevFormulaBackup() + ")"; // Apply bracket to use prevFormula.

            StringBuilder after = new StringBuilder();
            after.append(formula.substring(result.length()));

            setPrevFormulaBackup(before + after);
            mExpression.setPrevFormula(getPrevFormulaBackup());
        } else { // Deg <-> Rad changed or no formula
            mExpression.setPrevFormula("");
        }
    }

    /**
     * Re-wraps the text from scratch, so existing breaks are removed first. Without the small font
     * no breaks are added and the old colour spans are removed. With it, a window [buffer, i)
     * grows one character at a time until it is wider than the field. A break is then inserted,
     * and measuring restarts just after it.
     */
    private void setLineCheckedText(String text) {
        String newTextTemp = null;
        Editable text_editable = mEditText.getText();

        if (text != null && text_editable != null) {
            text = text.replace("\n", "");

            if (isRemoveSpan()) {
                ForegroundColorSpan[] fgcolorSpan = text_editable.getSpans(0, text_editable.length(), ForegroundColorSpan.class);
                for (ForegroundColorSpan fgcolor : fgcolorSpan) {
                    text_editable.removeSpan(fgcolor);
                }
                newTextTemp = text;
            } else {
                StringBuilder newText = new StringBuilder(text);

                float width = mEditText.getMeasuredWidth() - mEditText.getPaddingLeft()
                        - mEditText.getPaddingRight();
                int buffer = 0;
                int length = newText.length();
                int i = 1;
                int newlineIndex;
                int tempTokenIndex;
                int tempLeftParenthesisIndex;
                int tempLastNewLineIndex;
                String substringTemp;

                while (i <= length && buffer < length) {
                    if (mEditText.getPaint().measureText(newText.substring(buffer, i)) > width) {
                        substringTemp = newText.substring(0, i);

                        while (true) {
                            // Break at the last arithmetic token, stepping back while the
                            // character before it is 'E' or '(', so an exponent or an opening
                            // bracket stays on the same line as what follows.
                            tempTokenIndex = TextCore.whereLastTokenArithmetic(substringTemp);
                            if (0 < tempTokenIndex && tempTokenIndex <= length
                                    && (newText.charAt(tempTokenIndex - 1) == 'E'
                                    || newText.charAt(tempTokenIndex - 1) == '(')) {
                                substringTemp = newText.substring(0, tempTokenIndex);
                            } else {
                                break;
                            }
                        }

                        // A token right after an existing break would give an empty line, so the
                        // break goes before the last character instead.
                        if (0 < tempTokenIndex && newText.charAt(tempTokenIndex - 1) == '\n')
                            tempTokenIndex = i - 1;
                        if (0 < tempTokenIndex && tempTokenIndex <= length) {
                            newlineIndex = tempTokenIndex;
                        } else {
                            // Without a usable token, the break goes before the overflowing
                            // character, or before the last '(' of the current line when that '('
                            // is not the line's first character.
                            newlineIndex = i - 1;
                            if (newlineIndex >= newText.length()) break;// exception arise when key operation (cal -> back -> sub -> eq ...)
                            tempLeftParenthesisIndex = newText.substring(0, i)
                                    .lastIndexOf('(');
                            tempLastNewLineIndex = newText.substring(0, i).lastIndexOf('\n');
                            if (tempLeftParenthesisIndex > tempLastNewLineIndex + 1) {
                                newlineIndex = tempLeftParenthesisIndex;
                            }
                        }
                        newText.insert(newlineIndex, '\n');
                        length = newText.length();
                        buffer = newlineIndex + 1;
                        i = buffer + 1;
                    }
                    i++;
                }

                // To avoid overlapped "\n\n".
                if (newText.toString().contains(DOUBLENEWLINE)) {
                    // A null value makes setLineCheckedTextChild leave the field as it is.
                    newTextTemp = null;
                } else {
                    newTextTemp = newText.toString();
                }
            }
        }
        setLineCheckedTextChild(newTextTemp, text_editable);
    }

    /**
     * Replaces the whole field with the coloured text while the guard flags suppress the watcher
     * and the selection listener. Empty text is inserted uncoloured, because changeColor in result
     * mode reads the first character.
     */
    private void setLineCheckedTextChild(String newTextTemp, Editable text_editable) {
        if (newTextTemp != null) {
            mUncheckInputFlag = true;
            mUncheckCursorChanged = true;
            Editable newText = text_editable.replace(0, mEditText.length(), newTextTemp.equals("") ? (CharSequence) newTextTemp
                    : changeColor(newTextTemp));

            // When a result is shown in an unfocused field and a keyboard is present, the text is
            // set again and the caret is moved to the end.
            if (!mEditText.hasFocus() && mResultFlag && CommonUtils.checkHaveKeyBoard(mContext)) {
                mEditText.setText(newText);
                mEditText.setSelection(mEditText.length());
            }
            mUncheckInputFlag = false;
            mUncheckCursorChanged = false;
        }
    }

    /**
     * Formats a result for display: euro separators if enabled, number formatting, and a display
     * minus. A non-zero error code leaves the field as it was, ends result mode and shows the
     * error as a toast.
     */
    private void setResult(String result, int errorCode) {
        String resultString = CommonUtils.getIsEuroModeOn() ? TextCore.changeSymbols(result, true) : result;
        resultString = TextCore.changeTextMinus(CalculateTool.changeNumFormat(resultString));
        resultString.replace('-', '\u2212');

        if (errorCode != 0) {
            setResultFlag(false);
            CalculatorToast.getInstance().showToast(mContext, mException.getErrorMessage(mContext, errorCode));
        } else {
            setDisplayText(resultString.replace('-', '\u2212'));
        }
    }

    /**
     * The preview is blank while a result is already shown. Otherwise it shows the formatted
     * value, and its content description puts the preview label in front of the spoken value.
     */
    private void updateRealTimeResult(String result) {
        if (mTvResult == null) {
            return;
        }

        if (mResultFlag) {
            result = "";
        } else {
            result = CommonUtils.getIsEuroModeOn() ? TextCore.changeSymbols(result, true) : result;
            result = TextCore.changeTextMinus(CalculateTool.changeNumFormat(result));
        }

        mTvResult.setText(result);
        mTvResult.setContentDescription(mContext.getResources().getString(R.string.result_preview) + " "
                + TextCore.getTextForCalAccessibility(mContext.getResources(), result));
    }

    /**
     * The size is set in dp, matching the units getTextSize returns.
     */
    public void autoTextSize(String text) {
        float textSize = getTextSize(text);
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    }

    public void cancelEnterAnimation() {
        if (mEnterAnimator != null) {
            mEnterAnimator.cancel();
        }
    }

    /**
     * In result mode the whole text takes the result colour and only a leading ASCII minus is
     * converted, so the text must not be empty. Otherwise each character is coloured separately.
     * Binary operators other than '^' get the symbol colour unless TextCore calls them a sign or
     * they are a '+' or minus after 'E'; for "1E-5" the '-' stays in the number colour. Each
     * replacement swaps one character for one, so indices into text stay aligned with strBuilder.
     */
    public SpannableStringBuilder changeColor(String text) {
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(text);

        if (mResultFlag) {
            if (strBuilder.charAt(0) == NEGATIVE_SIGN) {
                strBuilder.replace(0, 1, "\u2212");
            }

            strBuilder.setSpan(new ForegroundColorSpan(mResultColor),
                    0, strBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return strBuilder;
        }

        int length = strBuilder.length();
        char prevChar = 0;

        for (int i = 0; i < length; i++) {
            final char c = strBuilder.charAt(i);

            if (c == '\n') {
                continue;
            }

            if (c == NEGATIVE_SIGN || c == '\u2212') {
                strBuilder.replace(i, i + 1, "\u2212");
            }

            strBuilder.setSpan(
                    getForegroundColorSpan(
                            (TextCore.isOpByTwo(c) && c != '^') && !mResultFlag && (!TextCore.isSign(text, i))
                                    && !(prevChar == 'E' && (c == NEGATIVE_SIGN || c == '+' || c == '\u2212')) ? mSymbolsColor : mNumberColor),
                    i, i + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            prevChar = c;
        }
        return strBuilder;
    }

    /**
     * The listener must already be set: unlike onTextChangedFunction, there is no null check here.
     */
    public boolean checkTextEmpty() {
        boolean result = getDisplayText().equals("");
        mTextEventListener.onTextEmpty(result);

        return result;
    }

    public boolean getDegreeForKeepCalculation() {
        return mPrevDegree;
    }

    /**
     * Outside result mode this returns an empty string. In result mode it returns the computed
     * value of the shown text, or the shown text itself when computing gives an empty string.
     */
    public String getEqual() {
        if (mResultFlag) {
            if (mCalculateTool.getResult(getDisplayText()).getResultStr().equals("")) {
                return getDisplayText();
            } else {
                return mCalculateTool.getResult(getDisplayText()).getResultStr();
            }
        } else {
            return "";
        }
    }

    public String getPrevFormulaBackup() {
        return mPrevFormulaBackup;
    }

    public String getResultForKeepCalculation() {
        return mPrevResultBackup;
    }

    /**
     * With the device keyboard in use, only the IME action is set to Go. Otherwise the soft
     * keyboard is forced hidden for the window and is not shown when the field gains focus.
     */
    public void hideSoftInput() {
        if (mContext == null) return;
        if (mImManager == null) {
            mImManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (CommonUtils.isUsingMobileKeyboard(mContext)) {
            mEditText.setImeOptions(EditorInfo.IME_ACTION_GO);
        } else {
            if (mImManager != null && !CommonUtils.isUsingMobileKeyboard(mContext)) {
                if (mEditText != null) {
                    ((Activity) mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    mImManager.hideSoftInputFromWindow(mEditText.getApplicationWindowToken(), 0);
                    mEditText.setShowSoftInputOnFocus(false);
                }
            }
        }
    }

    public boolean isMultiSelection() {
        return mEditText.getSelectionStart() != mEditText.getSelectionEnd();
    }

    /**
     * Only the start of the stored selection is restored, as a collapsed caret.
     */
    public void keepCursorBeforeTextChange() {
        setCursor(mCursorBeforeTextChangeStart);
    }

    /**
     * Returns false when there is nothing before a collapsed caret, so the caller can handle the
     * key itself; otherwise it deletes and returns true. The selection may run backwards, so start
     * and end are ordered with min and max. Any backspace ends result mode, so the shown result is
     * edited as a formula.
     */
    public boolean onBackPress() {
        // case: Empty expression
        if (mEditText == null) return false;
        if (mEditText.getSelectionStart() == 0
                && !isMultiSelection()) {
            return false;
        }

        if (mResultFlag) setResultFlag(false);

        String prevDisplayed = getDisplayText();

        int start = Math.min(mEditText.getSelectionStart(), mEditText.getSelectionEnd());
        int end = Math.max(mEditText.getSelectionStart(), mEditText.getSelectionEnd());

        if (isMultiSelection()) {
            deleteTextWithMultiSelection(prevDisplayed, start, end);
        } else {
            deleteTextWithSingleSelection(prevDisplayed, start, end);
        }

        updateRealTimeResult(mCalculateTool.getResult(getDisplayText()).getResultStr());

        return true;
    }

    public void onChangeDegRad() {
        updateRealTimeResult(mCalculateTool.getResult(getDisplayText()).getResultStr());
    }

    /**
     * Both fields are emptied without the watcher treating it as input, though
     * onTextChangedFunction still reports the empty state.
     */
    public void onClearText() {
        mUncheckInputFlag = true;
        mUncheckCursorChanged = true;
        mEditText.setText("");
        mTvResult.setText("");
        mTvResult.setContentDescription(mContext.getResources().getString(R.string.result_preview));

        setResultFlag(false);
        mUncheckInputFlag = false;
        mUncheckCursorChanged = false;
    }

    /**
     * Views are looked up again for the new layout, and the text is then reloaded from the copy
     * stored under "full_display".
     */
    public void onConfigurationChanged(int newType) {
        setTypeLayout(newType);

        initControl();
        setCurrentText();

    }

    /**
     * HistoriesData is released while mContext is still set, and callbacks are removed before the
     * field reference is dropped. After this, getDisplayText returns an empty string.
     */
    public void onDestroy() {
        HistoriesData.getInstance(mContext).onDestroy();
        if (mContext != null) {
            mContext = null;
        }
        if (mImManager != null) {
            mImManager = null;
        }
        if (mEditText != null && mTextWatcher != null) {
            mEditText.removeTextChangedListener(mTextWatcher);
            mTextWatcher = null;
            mEditText.setOnTouchListener(null);
            mEditText.removeCallbacks(mRunnableShowText);
            mRunnableShowText = null;
            mEditText = null;
        }
        if (mEnterAnimator != null) {
            mEnterAnimator.removeAllListeners();
            mEnterAnimator = null;
        }
        if (mExpression != null) {
            mExpression.reset();
            mExpression = null;
        }
        if (mException != null) {
            mException = null;
        }

        if (mTvResult != null) {
            mTvResult = null;
        }

        if (mTextEventListener != null) {
            mTextEventListener = null;
        }

        if (mCalculateTool != null) {
            mCalculateTool.onDestroy();
            mCalculateTool = null;
        }
    }

    /**
     * A running enter animation is cancelled first, so its result is written before the next
     * calculation. In result mode equals repeats the last operation on the shown result: with
     * previous formula "2+3" and result "5", "5+3" is computed. If there is nothing to repeat,
     * nothing happens.
     */
    public void onEqual() {
        CommonUtils.dismissClipboardUi(mContext);

        if (getDisplayText().length() == 0) {
            return;
        }

        if (mAnimation)
            cancelEnterAnimation();

        String prevDisplayed = getDisplayText();

        if (mResultFlag) {
            prevDisplayed = getReCalculationText(getPrevFormulaBackup());
            if (prevDisplayed.length() == 0) {
                return;
            }
            prevDisplayed = getDisplayText() + prevDisplayed;
        }

        CalculatorToolData resultData = mCalculateTool.getResult(prevDisplayed);


        if (resultData.getErrorCode() == 0) {
            setDataForKeepCalculation(
                    TextCore.closeParenthesis(resultData.getDisplayedText()).toString(),
                    resultData.getResult(), resultData.getResultStr());
        }

        // For a new result, mResultFlag is set before the animation starts, so the text
        // arrangeValueAfterAnimation writes afterwards is coloured as a result. A repeated
        // calculation is shown at once and added to history. An empty result string changes
        // nothing.
        if (!mResultFlag) {
            if (resultData.getErrorCode() == 0) {
                if (!resultData.getResultStr().equals("")) {

                    setResultFlag(true);

                    onEnterAnimation(resultData.getResultStr());
                }
            } else {
                setResult(resultData.getResultStr(), resultData.getErrorCode());
            }
        } else {
            String latestFormula = CalculateTool.refreshText(resultData.getDisplayedText())
                    .replaceAll(Character.toString(NEGATIVE_SIGN), Character.toString('\u2212'));

            setResult(resultData.getResultStr(), resultData.getErrorCode());

            if (mEditText != null && resultData.getErrorCode() == 0) {
                updateHistory(latestFormula, getDisplayText());
            }

            setResultFlag(true);
        }

        // In landscape the equals press is logged through AnalystUtils.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            AnalystUtils.insertLog(mContext, PKG_NAME, "2002", "");
        }
    }

    /**
     * Inserts a key or text at the selection. Null, empty or a lone newline ends result mode and
     * only re-renders the text and preview.
     */
    public void onInsertText(String value) {
        if (value == null || value.length() == 0 || value.equals("\n")) {
            mResultFlag = false;
            setDisplayText(getDisplayText());
            updateRealTimeResult(mCalculateTool.getResult(getDisplayText()).getResultStr());
            return;
        }

        if (mAnimation)
            cancelEnterAnimation();

        // In result mode the result is replaced only when the input starts a new operand. Input of
        // more than one character that starts with '(' but not "(−" replaces it, and so does a
        // first character that is neither '(' nor an operator per
        // TextCore.isOperatorForCalculate2nd. A lone "(" and "(−" keep the result in place.
        if (mResultFlag
                && ((value.charAt(0) == '(' && value.length() > 1 && value.charAt(1) != '\u2212')
                || (value.charAt(0) != '(' && !TextCore.isOperatorForCalculate2nd(value.charAt(0))))) {
            setDisplayText("");
            setResultFlag(false);
        }

        int start = Math.min(mEditText.getSelectionStart(), mEditText.getSelectionEnd());
        int end = Math.max(mEditText.getSelectionStart(), mEditText.getSelectionEnd());

        // A negative selection means the caret is treated as being at the end.
        if (start < 0 || end < 0) {
            start = mEditText.length();
            end = mEditText.length();
        }

        CalculatorToolData result = mCalculateTool.getResult(
                getDisplayText(),
                start,
                end,
                value,
                mResultFlag,
                CommonUtils.getIsOpeningOnLockScreen()
        );

        // Input errors are shown as a toast, and the text and caret from before the change are
        // restored; the backup is then cleared. Calculation errors still update the formula.
        if (result.getErrorCode() != 0 && !result.isCalculateError()) {
            CalculatorToast.getInstance().showToast(mContext, mException.getErrorMessage(mContext, result.getErrorCode()));
            if (!mBackupDisplayedText.equals("")) {
                setDisplayText(mBackupDisplayedText);
                setCursor(mCursorBeforeTextChangeEnd);
                mBackupDisplayedText = "";
            }
            return;
        }

        // TalkBack is given the old text before the new one is applied, so it can compare the two.
        handleTalkbackForInsertText(getDisplayText(), result, value, start);
        applyTextFromFormulaToEditText(getDisplayText(), result.getDisplayedText());
        updateRealTimeResult(result.getResultStr());

        // The new state becomes the backup for the next change.
        setCursorBeforeTextChange();
        mBackupDisplayedText = getDisplayText();
    }

    /**
     * Keypad presses do not pass through the text watcher's beforeTextChanged, so the backup and
     * selection are recorded here first.
     */
    public void onInsertTextByClick(String value) {
        mBackupDisplayedText = mEditText.getText().toString();
        setCursorBeforeTextChange();
        onInsertText(value);
    }

    @Override
    public boolean onLongClick(View v) {

        // Devices with a DC vibration motor get haptic feedback. Returning false lets the view's
        // default long-press handling run.
        if (CommonUtils.isSupportHapticFeedbackDCMotor(mContext)) { //vibrator motor support
            CommonUtils.onHapticFeedback(mContext, v, CommonUtils.HAPTIC_DC_MOTOR);
        }

        return false;
    }

    /**
     * The Bundle must not be null. When the separators saved with the state differ from the
     * current ones, the saved formula, result and stored display text are converted to the current
     * symbols before use. The restored text is then shown through setCurrentText.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        setResultFlag(savedInstanceState.getBoolean("EXTRA_RESULT_FLAG"));

        String savedThousandSeparator = savedInstanceState.getString("thousand_separator");
        String savedDecimalSeparator = savedInstanceState.getString("decimal_separator");

        String tempPrevFormula = savedInstanceState.getString("EXTRA_FORMULA_BACKUP");
        String tempPrevResult = savedInstanceState.getString("EXTRA_LAST_RESULT");
        boolean isDegTemp = savedInstanceState.getBoolean("EXTRA_PREV_DEGREE");

        if (savedThousandSeparator != null && savedDecimalSeparator != null
                && savedThousandSeparator.length() > 0 && savedDecimalSeparator.length() > 0) {
            boolean isThousandSeparatorChanged = TextCore.thousandSepChar() != savedThousandSeparator.charAt(0);
            boolean isNeedChange = isThousandSeparatorChanged || (TextCore.decimalChar() != savedDecimalSeparator.charAt(0));

            if (isNeedChange) {
                tempPrevFormula = TextCore.changeSymbols(tempPrevFormula,
                        savedThousandSeparator.charAt(0), savedDecimalSeparator.charAt(0));

                tempPrevResult = TextCore.changeSymbols(tempPrevResult,
                        savedThousandSeparator.charAt(0), savedDecimalSeparator.charAt(0));

                String displayed = mKeyManager.getString("full_display", "");
                if (displayed != null) {
                    displayed = TextCore.changeSymbols(displayed,
                            savedThousandSeparator.charAt(0), savedDecimalSeparator.charAt(0));
                    mKeyManager.putString("full_display", displayed);
                }
            }
        }

        setFormulaForKeepCalculation(tempPrevFormula);
        setResultForKeepCalculation(tempPrevResult); // just previous saved result.
        setDegreeForKeepCalculation(isDegTemp);

        setCurrentText();
    }

    /**
     * Separators are saved so that onRestoreInstanceState can detect a separator change. The
     * display text and caret go to KeyManager.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("EXTRA_RESULT_FLAG", mResultFlag);
        outState.putString("EXTRA_FORMULA_BACKUP", getPrevFormulaBackup());
        outState.putString("EXTRA_LAST_RESULT", getResultForKeepCalculation());
        outState.putBoolean("EXTRA_PREV_DEGREE", getDegreeForKeepCalculation());
        outState.putString("thousand_separator", String.valueOf(TextCore.thousandSepChar()));
        outState.putString("decimal_separator", String.valueOf(TextCore.decimalChar()));
        saveCurrentText();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Called after a size change with the old pixel size. The field starts scaled by old/new and
     * animates back to 1 over 150 ms, so the change looks gradual. For an old size of 40 px and a
     * new size of 32 px, scale is 1.25 and the text shrinks into place. The translation keeps the
     * end edge and the text line still. No animation runs when the size is unchanged or the scale
     * is NaN.
     */
    public void resizeAnimation(float curSize) {
        float scale = curSize / mEditText.getTextSize();

        if (scale == 1 || Float.isNaN(scale)) return;

        float translationX = (mEditText.getWidth() / 2.0f - mEditText.getPaddingEnd()) * (1 - scale);
        float centerY = mEditText.getY() + mEditText.getHeight() / 2.0f;
        float textCenterY = mEditText.getY() + (mEditText.getHeight() - mEditText.getPaddingBottom()) / 2.0f;
        float translationY = textCenterY - (centerY - Math.abs(centerY - textCenterY) * scale);
        AnimatorSet animSet;
        animSet = new AnimatorSet();
        animSet.playTogether(
                ObjectAnimator.ofFloat(mEditText, View.SCALE_X, scale, 1f),
                ObjectAnimator.ofFloat(mEditText, View.SCALE_Y, scale, 1f),
                ObjectAnimator.ofFloat(mEditText, View.TRANSLATION_X, translationX, 0f),
                ObjectAnimator.ofFloat(mEditText, View.TRANSLATION_Y, translationY, 0f)
        );
        animSet.setDuration(150);

        animSet.setInterpolator(new AccelerateDecelerateInterpolator());
        try {
            animSet.start();
        } catch (Exception e) {
            animSet.cancel();
        }
    }


    /**
     * Positions are stored without wrap breaks, so they stay valid when the text is wrapped
     * differently on restore.
     */
    public void saveCurrentCursor() {
        mKeyManager.putInt("CURRENT_CURSOR_END", calculateCursor(mEditText.getSelectionEnd(), false));
        mKeyManager.putInt("CURRENT_CURSOR_FIRST", calculateCursor(mEditText.getSelectionStart(), false));
    }

    /**
     * The caret is saved first. mBackKey, when set, stores empty text instead of the current text.
     */
    public void saveCurrentText() {
        String currentText = getDisplayText();
        saveCurrentCursor();

        if (mBackKey) {
            mBackKey = false;
            currentText = "";
        }

        mKeyManager.putString("full_display", currentText);
    }

    /**
     * Stored positions, defaulting to 0, are mapped back into the current wrapping before use.
     */
    public void setCurrentCursor() {
        int start = calculateCursor(mKeyManager.getInt("CURRENT_CURSOR_FIRST", 0), true);
        int end = calculateCursor(mKeyManager.getInt("CURRENT_CURSOR_END", 0), true);
        setCursor(start, end);
    }

    public void setDegreeForKeepCalculation(boolean isDeg) {
        mPrevDegree = isDeg;
    }

    public void setPrevFormulaBackup(String text) {
        mPrevFormulaBackup = (text == null) ? "" : text;
    }

    void setResultFlag(boolean isResult) {
        mResultFlag = isResult;
    }

    public void setResultForKeepCalculation(String result) {
        mPrevResultBackup = (result == null) ? "" : result;
    }

    public void setTextEventListener(CalculatorInterfaces.TextEventListener listener) {
        mTextEventListener = listener;
    }

    /**
     * Results containing "Infinity" or "NaN" are not recorded, but the history button state is
     * still refreshed. The angle code is "1" in degree mode and "2" otherwise when a trigonometric
     * function remains, and "0" when none does: "sinh(1)" records "0", while "sinh(1)+cos(0)"
     * keeps "cos" and records a unit.
     */
    public void updateHistory(final String input, String result) {
        if (!result.contains("Infinity") && !result.contains("NaN")) {
            // Hyperbolic functions are stripped so only trigonometric ones mark the angle unit.
            String backupFormula = input.replace("sinh", "").
                    replace("cosh", "").
                    replace("tanh", "");

            if (backupFormula.contains("sin") ||
                    backupFormula.contains("cos") ||
                    backupFormula.contains("tan")) {

                HistoriesData.getInstance(mContext).enter(input, result, CommonNew.getIsDegree() ? "1" : "2",
                        TextCore.thousandSepChar(), TextCore.decimalChar());
            } else {
                HistoriesData.getInstance(mContext).enter(input, result, "0",
                        TextCore.thousandSepChar(), TextCore.decimalChar());
            }
        }

        if (mTextEventListener != null) {
            mTextEventListener.onUpdateHistoryButtonState();
        }
    }
}
