/*
 * Edits calculator formula text at the cursor and evaluates it, building on TextCore for character
 * tests and CalculatorLogic for the arithmetic. An insertion starts in insertText or the cursor
 * form of getResult, goes through makeFormula and getTextAfterInsert, which picks a handler for a
 * decimal point, a parenthesis, a sign toggle, an operator or plain text, and the edited text is
 * then passed through getFormulaFormat. getResult(String) calculates that text and turns the
 * double into display text with getResultFormating. Display text is regrouped by refreshText and
 * changeNumFormat, and the backspace helpers restore the cursor as a distance from the text end.
 * makeFormula leaves an error code in mInputError that the next getResult(String) reads, so the
 * two must run in that order.
 */
package com.sec.android.app.popupcalculator.common.logic;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

import com.sec.android.app.popupcalculator.R;
import com.sec.android.app.popupcalculator.common.Constants;
import com.sec.android.app.popupcalculator.common.controller.CalculatorToast;
import com.sec.android.app.popupcalculator.common.utils.CommonUtils;
import com.sec.android.app.popupcalculator.converter.model.UnitManager;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class CalculateTool {
    private static final String TAG = "CalculateTool";
    /**
     * The one evaluator shared by insertText's check, getTextAfterInsert and getResult; onDestroy
     * resets and nulls it, after which those methods dereference null.
     */
    private CalculatorLogic mExpression;
    /**
     * Needed only to launch the test-mode activity; once onDestroy clears it, a matching secret
     * code does nothing.
     */
    private Context mContext;
    /**
     * Singleton from SyntaxException.getInstance, used to build the exception thrown when the
     * input is too long.
     */
    private SyntaxException mException;
    /**
     * Either 0 or R.string.K_error. makeFormula resets it on every call and sets it when a
     * one-character insert is rejected; while it is nonzero, getResult(String) returns an error
     * result without calculating.
     */
    private int mInputError = 0;

    // for hidden menu parser
    private static final String PARSER_MODE_PACKAGE = "com.sec.android.app.parser";
    private static final String PARSER_MODE_FILE = "com.sec.android.app.parser.SecretCodeIME";
    private static final String FACTORY_MODE_PACKAGE = "com.sec.android.app.factorymode";
    private static final String FACTORY_MODE_FILE = "com.sec.android.app.factorymode.FactoryCTRL";
    /**
     * Compared against the formula by TextCore.isFactoryModeKeyString in handleTestmodeSecretCode.
     */
    private static final String FACTORY_MODE_KEYSTRING = "(+30012012732+";

    public CalculateTool(Context context) {
        mContext = context;
        mExpression = new CalculatorLogic();
        mException = SyntaxException.getInstance();
    }

    /**
     * Entry point that takes a unit index matched against UnitManager constants. An empty insert
     * or a negative selection does nothing. "(−" toggles the sign, an insert just before a minus
     * sign is dropped without a toast, and any other insert is validated with the static
     * checkInputError before the EditText is rewritten. On a validation error a toast shows the
     * message and the text is left unchanged.
     */
    public void insertText(Context context, EditText editText, String insert,
                           int unitIndex) {
        if (insert == null || insert.length() == 0) {
            return;
        }
        // The selection ends can come in either order, so min and max put them in order before any
        // index is used.
        int selStart = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
        int selEnd = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
        if (selStart < 0 || selEnd < 0) {
            return;
        }
        String formula;
        String oldString = editText.getText().toString();
        char nextChar = TextCore.getNextChar(oldString, selEnd);
        // check insert data before add formula
        if (insert.contains("(\u2212")) {
            // Passes the raw selection start and isDirectInput=true, so an empty field becomes a
            // bare "−" rather than "(−", and no length or value check runs on this path.
            formula = insertPlusMinus(editText.getText().toString(), editText.getSelectionStart(),
                    false, true);
        } else if (nextChar == '\u2212' || nextChar == '-') {
            // The character right after the selection is a minus sign, so nothing is inserted and
            // no message is shown.
            return;
        } else {
            // makeFormula returns text run through getFormulaFormat, so the check below works on
            // the formatted formula.
            formula = makeFormula(oldString, selStart, selEnd, insert, false);
            StringBuilder reference = new StringBuilder(formula);
            int errorCheck = checkInputError(reference, mExpression,
                    unitIndex);
            // The code may be a plurals id, a string id or a SyntaxException code, and
            // SyntaxException.getErrorMessage turns it into text.
            if (errorCheck != 0) {
                SyntaxException e = SyntaxException.getInstance();
                CalculatorToast toast = CalculatorToast.getInstance();
                toast.showToast(context, e.getErrorMessage(context, errorCheck));
                return;
            }
        }
        // The cursor before the rewrite is the old selection end; CommonUtils.getCursorAfterChange
        // maps it into the regrouped text, given the old text, the new text and the separator
        // character.
        int textLenBeforeFormat = editText.getSelectionEnd();
        String oldText = editText.getText().toString();
        editText.setText(refreshText(formula));
        setCursor(editText, CommonUtils.getCursorAfterChange(oldText, editText.getText().toString(), textLenBeforeFormat,
                TextCore.thousandSepChar()));
    }

    /**
     * Returns 0 when the value may be entered, otherwise an error code. Checks run in order, and
     * each later one can overwrite the code: total length, fraction length, a SyntaxException code
     * from calculating, and finally the negative-value rule. Separators are removed first so they
     * never count toward a limit.
     */
    private static int checkInputError(StringBuilder reference, CalculatorLogic expression,
                                       int unitIndex) {
        String formula = reference.toString();
        if (formula.contains("" + TextCore.thousandSepChar())) {
            formula = formula.replace("" + TextCore.thousandSepChar(), "");
        }
        boolean hasDecimal = formula.contains("" + TextCore.decimalChar());
        int errorCode = R.plurals.maximum_digits_exceeded_plural;
        // Length counts every remaining character, including a sign or the decimal char. With a
        // decimal, "1234.5" (6 characters) passes the 16 limit; without one, Constants.MAX_NUM
        // applies.
        if (hasDecimal ? formula.length() <= 16 : formula.length() <= Constants.MAX_NUM) {
            errorCode = 0;
        }
        // The tip unit allows only two fraction digits and reports code 2; any other unit allows
        // ten.
        if (formula.contains("" + TextCore.decimalChar())) {
            // digits after the decimal point
            String fraction = formula.substring(formula.indexOf("" + TextCore.decimalChar()) + 1, formula.length());
            if (unitIndex == UnitManager.UNIT_TIP && fraction.length() > Constants.MAX_DOT_NUM_TIP) {
                errorCode = SyntaxException.MAXIMUM_POINT_EXCEED_ERROR_TIP;
            } else if (unitIndex != UnitManager.UNIT_TIP && fraction.length() > Constants.MAX_DOT_NUM) {
                errorCode = R.plurals.max_point_plural;
            }
        }
        double result;
        try {
            result = expression.calculate(formula);
        } catch (SyntaxException e) {
            // When the evaluator reports a calculate error, the exception's code is ignored and
            // the code from the length checks stays. result is set to 0.0 here, so a failed
            // calculation never triggers the negative-value error.
            if (!expression.isCalculateError()) {
                Log.d(TAG, e.toString());
                errorCode = e.message;
            }
            result = 0.0;
        }
        // A negative value is an error unless the unit is temperature, and this overrides every
        // code found above.
        return result < 0.0 && unitIndex != UnitManager.UNIT_TEMP ? R.string.K_error : errorCode;
    }

    /**
     * Toggles a minus sign for the token left of pos. getLeftPositionTokenFromCursor finds that
     * token and getTypeOfInsertPlusminus classifies it; the switch then inserts "(−", "×(−" or a
     * bare "−", or deletes an existing sign. An unmatched type, including 0, returns the text
     * unchanged.
     */
    private String insertPlusMinus(String origin, int pos, boolean validate, boolean isDirectInput) {
        StringBuilder formula = new StringBuilder(origin);
        int leftPosToken;
        if (origin.length() == 0) {
            if (isDirectInput) {
                return "\u2212";
            } else {
                return "(\u2212";
            }
        }
        leftPosToken = getLeftPositionTokenFromCursor(formula.toString(), pos);
        int type = getTypeOfInsertPlusminus(formula.toString(), leftPosToken);
        switch (type) {
            case TextCore.INSERT_PLUS_MINUS_FIRST:
                // insert '(-' at the first position
                if (isDirectInput) {
                    formula.insert(0, "\u2212");
                } else {
                    formula.insert(0, "(\u2212");
                }
                break;
            case TextCore.INSERT_PLUS_MINUS_L_PAREN:
                // insert '(-' after the token
                formula.insert(leftPosToken + 1, "(\u2212");
                break;
            case TextCore.INSERT_PLUS_MINUS_DELETE_WITHOUT_PARENTHESIS:
                // remove the leading '-'
                formula.replace(leftPosToken, leftPosToken + 1, "");
                break;
            case TextCore.INSERT_PLUS_MINUS_R_PAREN:
                // case ')' '!' '%'
                if (validate) {
                    formula.replace(leftPosToken, leftPosToken + 1, "");
                    formula.replace(0, 2, "");
                } else {
                    // After ')', '!' or '%' a new negative factor is started: "5!" with the token
                    // at index 1 becomes "5!×(−".
                    formula.insert(leftPosToken + 1, "\u00d7(\u2212");
                }
                break;
            // If the character two places before the minus is not a digit, an operator or '(',
            // only the minus is deleted. Otherwise the '(' before it goes too: with the token at
            // index 3 of "3+(−5", index 1 holds '+', so indices 2 and 3 are removed, giving "3+5".
            case TextCore.INSERT_PLUS_MINUS_DELETE:
                // case '(-'
                if ((leftPosToken - 2) >= 0
                        && !TextCore.isDigit(formula.charAt(leftPosToken - 2))
                        && !TextCore.isOperator(formula.charAt(leftPosToken - 2))
                        && formula.charAt(leftPosToken - 2) != '(') {

                    formula.replace(leftPosToken, leftPosToken + 1, "");
                } else {
                    formula.replace(leftPosToken - 1, leftPosToken + 1, "");
                }
                break;
            default:
                break;
        }
        return formula.toString();
    }

    /**
     * Maps the character at the token position to an action. A minus at index 0 is deleted without
     * parentheses, and a minus right after '(' is deleted together with its parenthesis; any other
     * minus gets "(−" after it. For other characters, index 0 without '(' means prefixing the
     * formula, which also covers a plain number such as "25", where no token is found and position
     * 0 is passed. ')', '!' and '%' add a multiplied negative factor, and anything else gets "(−"
     * after it.
     */
    private int getTypeOfInsertPlusminus(String currentStr, int position) {
        int type;
        char ch = currentStr.charAt(position);
        if (ch == '-' || currentStr.charAt(position) == '\u2212') {
            if (position == 0 && currentStr.length() == 1) {
                // At the first '-'
                type = TextCore.INSERT_PLUS_MINUS_DELETE_WITHOUT_PARENTHESIS;
            } else if (position > 0 && currentStr.charAt(position - 1) == '(') {
                // case insert -(-
                type = TextCore.INSERT_PLUS_MINUS_DELETE;
            } else if (position == 0) {
                // In case of '-' at the first position of numString
                type = TextCore.INSERT_PLUS_MINUS_DELETE_WITHOUT_PARENTHESIS;
            } else if (currentStr.charAt(position - 1) == '(') {
                type = 0;
            } else {
                type = TextCore.INSERT_PLUS_MINUS_L_PAREN;
            }
        } else {
            if (position == 0 && ch != '(') {
                type = TextCore.INSERT_PLUS_MINUS_FIRST;
            } else {
                if (ch != '(') {
                    if (ch == ')' || ch == '!' || ch == '%') {
                        return TextCore.INSERT_PLUS_MINUS_R_PAREN;
                    }
                }
                type = TextCore.INSERT_PLUS_MINUS_L_PAREN;
            }
        }
        return type;
    }

    /**
     * Returns the deleted text, or "" when the cursor sits at the start with nothing selected.
     * Depending on TextCore.isMultiSelection, the work goes to the multi-selection or the
     * single-selection helper; both rewrite the EditText and place the cursor.
     */
    public static String onBackspace(Context context, EditText editText) {
        String ret;
        StringBuilder reference = new StringBuilder(editText.getText());
        int startPosition = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
        int endPosition = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
        if (startPosition <= 0 && startPosition == endPosition) {
            return "";
        }

        if (TextCore.isMultiSelection(startPosition, endPosition)) {
            ret = deleteTextWithMultiSelection(context, editText, reference, startPosition,
                    endPosition);
        } else {
            ret = deleteTextWithSingleSelection(context, editText, reference, startPosition,
                    endPosition);
        }
        return ret;
    }

    /**
     * cursorRev is the cursor's distance from the text end, which survives the regrouping done by
     * refreshText. isNotDecimal is true when the char before the cursor is not the decimal char.
     */
    public static String deleteTextWithSingleSelection(Context context, EditText editText,
                                                       StringBuilder reference, int startPosition, int endPosition) {
        // Both branches delete the character before the cursor, or two characters when that one is
        // a separator. Before the text is regrouped they compute cursorRev, so the cursor keeps
        // its distance from the end; when the deleted character is the decimal char, the distance
        // is widened for separators that regrouping adds.
        String ret = "";
        int cursorRev = 0;
        int curPosition = startPosition;
        boolean isNotDecimal = false;
        boolean isSeparator = false;
        if (startPosition <= 0 || endPosition == reference.length() - 1) {
            if (reference.charAt(endPosition - 1) != TextCore.decimalChar()) {
                isNotDecimal = true;
            }
            if (reference.charAt(endPosition - 1) == TextCore.thousandSepChar()) {
                isSeparator = true;
            }
            // The count is adjusted only when a decimal char is deleted: one extra place per three
            // characters after the cursor, less one on an exact multiple. With length 10 and end 4
            // the tail is 6, giving 6 + 2 − 1 = 7.
            cursorRev = reference.length() - endPosition;
            if (!isNotDecimal) {
                cursorRev = (reference.length() - endPosition)
                        + ((reference.length() - endPosition) / 3);
                if (((reference.length() - endPosition) % 3) == 0) {
                    cursorRev -= 1;
                }
            }
            // When the cursor is right after a separator, the digit before it is removed as well.
            // In "1,234" with the cursor at 2 this deletes "1,", leaving "234" before regrouping.
            if (isSeparator && endPosition - 2 >= 0) {
                ret = reference.substring(endPosition - 2, endPosition);
                reference.delete(endPosition - 2, endPosition);
            } else {
                ret = reference.substring(endPosition - 1, endPosition);
                reference.delete(endPosition - 1, endPosition);
            }
        } else {
            if (reference.charAt(startPosition - 1) != TextCore.decimalChar()) {
                isNotDecimal = true;
            }
            if (reference.charAt(startPosition - 1) == TextCore.thousandSepChar()) {
                isSeparator = true;
            }
            if (isNotDecimal) {
                // no decimal point
                cursorRev = reference.length() - startPosition;
            } else {
                // at least one decimal point
                while ((curPosition < reference.length()) &&
                        (reference.charAt(curPosition) != 'E')) {
                    curPosition++;
                }
                cursorRev += reference.length() - startPosition;
                cursorRev += (curPosition - startPosition) / 3;
                if (((curPosition - startPosition) % 3) == 0) {
                    cursorRev -= 1;
                }
            }

            if (isSeparator && endPosition - 2 >= 0) {
                ret = reference.substring(endPosition - 2, endPosition);
                reference.delete(endPosition - 2, endPosition);
            } else {
                ret = reference.substring(endPosition - 1, endPosition);
                reference.delete(endPosition - 1, endPosition);
            }
        }
        // Regrouping can add or drop separators, so the cursor is placed by its stored distance
        // from the new end rather than by its old index.
        editText.setText(refreshText(reference.toString()));
        setCursor(editText, editText.getText().length() - cursorRev);
        return ret;
    }

    /**
     * A selection covering the whole text clears it. Otherwise the range is deleted and the text
     * regrouped, with the cursor kept cursorRev characters from the end. That distance is widened
     * when the selection contains the decimal char: a tail of 7 becomes 7 + 7/3 = 9. If either
     * position is past the text end, nothing changes and "" is returned.
     */
    public static String deleteTextWithMultiSelection(Context context, EditText editText,
                                                      StringBuilder reference, int startPosition, int endPosition) {
        String ret = "";
        int cursorRev = 0;
        boolean isDecimal = false;
        if (endPosition - startPosition == reference.length()) {
            editText.setText("");
            ret = reference.toString();
        } else if (startPosition <= reference.length() && endPosition <= reference.length()) {
            for (int i = startPosition; i < endPosition; i++) {
                if (reference.charAt(i) == TextCore.decimalChar()) {
                    isDecimal = true;
                    break;
                }
            }
            if (!isDecimal) {
                cursorRev = reference.length() - endPosition;
            } else {
                cursorRev = (reference.length() - endPosition)
                        + ((reference.length() - endPosition) / 3);
            }
            ret = reference.substring(startPosition, endPosition);
            reference.delete(startPosition, endPosition);
            editText.setText(refreshText(reference.toString()));
            setCursor(editText, editText.length() - cursorRev);
        }
        return ret;
    }

    /**
     * Compares separator counts in two tails that hold the same number of digits. The first loop
     * counts digits from curPosition to the end of text, adding one for each separator or newline.
     * The second walks the EditText's current text back from its end over that many digits,
     * subtracting one per separator. For text "1,234" at 0 and an EditText holding "1234", the
     * first loop gives 4 digits and +1, the second subtracts nothing, so the result is 1.
     */
    public static int getMoveCursor(int curPosition, String text, EditText editText) {
        if (curPosition > 0 && curPosition < text.length() &&
                text.charAt(curPosition) == TextCore.thousandSepChar()) {
            // A position on a separator is moved back one so the separator itself is counted in
            // the tail.
            curPosition--;
        }

        int digitCount = 0;
        if (curPosition < 0) {
            return 0;
        }
        int cursorRev = 0;
        // step forward
        while (curPosition < text.length()) {
            char ch = text.charAt(curPosition);
            if (ch != TextCore.thousandSepChar() && ch != '\n') {
                // step forward digit
                digitCount++;
            } else {
                cursorRev++;
            }
            curPosition++;
        }
        int i = editText.length() - 1;
        while (digitCount > 0) {
            if (i < 0) {
                break;
            }
            char ch = editText.getText().charAt(i);
            if (ch != TextCore.thousandSepChar() && ch != '\n') {
                // step backward digit
                digitCount--;
            } else {
                cursorRev--;
            }
            i--;
        }

        return cursorRev;
    }

    /**
     * Returns formatted result text, or "" on any failure. errorCode starts as K_error and becomes
     * 0 only after formatting succeeds, so non-SyntaxException failures also yield "". A null
     * evaluator formats 0.0. ASCII hyphens become U+2212, and when Euro mode is on
     * TextCore.changeSymbols is applied last.
     */
    public static String getRealTimeResult(CalculatorLogic expression, String formula) {
        int errorCode = R.string.K_error;
        String resultStr;
        try {
            resultStr = getResultFormating(Double.toString(expression != null
                    ? expression.calculate(formula) : 0.0));
            errorCode = 0;
        } catch (SyntaxException e) {
            errorCode = e.message;
            resultStr = "";
        } catch (Exception e) {
            resultStr = "";
        }
        String result = (errorCode == 0 ? resultStr : "").replaceAll("-", "\u2212");
        return CommonUtils.getIsEuroModeOn() ? TextCore.changeSymbols(result, false) : result;
    }

    /**
     * This form is what calculate, the length checks and the secret-code check receive.
     */
    public static String getFormulaFormat(String formula) {
        return TextCore.getDeleteNewLine(TextCore.getDeleteDot(formula));
    }

    /**
     * The formula is processed by TextCore.getDeleteDot with newlines removed, then split at each
     * character that is neither a digit nor the decimal char. Each run before a splitter gets
     * changeNumFormat on its integer part, with its fraction appended as is, and the splitter is
     * then copied. The final run goes whole to changeNumFormat, which formats only its leading
     * integer digits. Empty input yields "".
     */
    public static String refreshText(String formula) {
        StringBuilder result = new StringBuilder();
        String text = TextCore.getDeleteDot(formula).replace("\n", "");
        String decimal = String.valueOf(TextCore.decimalChar());
        int pos = 0;
        int numberStart = 0;
        while (pos < text.length()) {
            char ch = text.charAt(pos);
            pos++;
            if (!TextCore.isOnlyDigit(ch) && ch != TextCore.decimalChar()) {
                // format the number before this token, the fraction part stays as it is
                String number = text.substring(numberStart, pos - 1);
                if (number.contains(decimal)) {
                    result.append(changeNumFormat(number.substring(0, number.indexOf(decimal))));
                    result.append(number.substring(number.indexOf(decimal)));
                } else {
                    result.append(changeNumFormat(number));
                }
                result.append(ch);
                numberStart = pos;
            } else if (pos == text.length()) {
                result.append(changeNumFormat(text.substring(numberStart, pos)));
            }
        }
        return result.toString();
    }

    public CalculatorLogic getExpression() {
        return mExpression;
    }

    /**
     * Releases the references; the instance cannot be used afterwards, because mExpression is
     * null.
     */
    public void onDestroy() {
        if (mContext != null) {
            mContext = null;
        }
        if (mExpression != null) {
            mExpression.reset();
            mExpression = null;
        }
        if (mException != null) {
            mException = null;
        }
    }

    /**
     * Picks a handler by the inserted text, in this order: the decimal char, "(", "(−", a single
     * operator, then anything else. Only the last branch sets the evaluator's input check index,
     * computed against the formatted formula.
     */
    private String getTextAfterInsert(String formula, String insert, int startPosition,
                                      char before, char next, boolean isEquals) {
        char firstChar = insert.charAt(0);

        if (insert.equals("" + TextCore.decimalChar())) {
            // case decimal point
            formula = insertDecimal(before, formula, startPosition);
        } else if ("(".equals(insert)) {
            // case left parenthesis
            formula = insertParenthesis(formula, startPosition, before, next);
        } else if (insert.equals("(\u2212")) {
            // case (-
            formula = insertPlusMinus(formula, startPosition, isEquals, false);
        } else if (TextCore.isOperator(firstChar) && insert.length() == 1) {
            // case operation
            formula = insertOperation(before, next, firstChar, startPosition, formula);
        } else {
            // others
            StringBuilder newFormula = new StringBuilder();
            // A '×' is added when a digit follows a character for which
            // TextCore.isNextAutoMultiple holds, or when a scientific insert follows such a
            // character, a digit or the decimal char.
            if (TextCore.isNextAutoMultiple(before) && TextCore.isOnlyDigit(firstChar) ||
                    TextCore.isScientific(insert)
                            && (TextCore.isNextAutoMultiple(before) || TextCore.isOnlyDigit(before)
                                    || before == TextCore.decimalChar())) {
                newFormula = insertTextWithAutoMultiple(formula, insert, startPosition,
                        isEquals);
            } else if (isEquals) {
                // With isEquals the text is appended at the end and startPosition is ignored.
                String formulaAfterRefresh = refreshText(formula + insert);
                newFormula = new StringBuilder(formulaAfterRefresh);
            } else {
                newFormula.append(formula);
                // If startPosition is past the end, nothing is inserted and the formula is
                // returned as it was.
                if (startPosition <= newFormula.length()) {
                    newFormula.insert(startPosition, insert);
                }
            }
            formula = newFormula.toString();
            int inputCheckIndex = getCheckInputErrorIndex(formula, startPosition,
                    getFormulaFormat(formula));
            mExpression.setInputCheckIndex(inputCheckIndex);
        }
        return formula;
    }

    /**
     * Maps the insert position from the raw formula into the formatted one by counting
     * non-removable characters after it. For raw "1,234+5" at 6 the tail is 1; a formatted
     * "1234+5" has 6 characters, none removable, so the index is 6 − 1 = 5, the same '5'.
     */
    private int getCheckInputErrorIndex(String formula, int startPosition, String formatFormula) {
        int errorIndex;
        // characters after the insert position, not counting removable ones
        int tailCount = formula.length() - startPosition;
        String oriFormula = null;
        // At or past the end there is no tail, and countFormulaRemovableChar returns 0 for null.
        if (startPosition < formula.length()) {
            oriFormula = formula.substring(startPosition);
        }

        int oriCountLen = countFormulaRemovableChar(oriFormula);
        tailCount = tailCount - oriCountLen;

        int formatCountLen = formatFormula.length();
        int newRemovableCount = countFormulaRemovableChar(formatFormula);
        formatCountLen = formatCountLen - newRemovableCount;

        errorIndex = formatCountLen - tailCount;
        return errorIndex;
    }

    /**
     * Counts separator characters, spaces and newlines; null counts 0.
     */
    private int countFormulaRemovableChar(String formula) {
        if (formula == null) {
            return 0;
        }
        int countNum = 0;
        for (int i = 0; i < formula.length(); i++) {
            if (formula.charAt(i) == TextCore.thousandSepChar()
                    || formula.charAt(i) == ' '
                    || formula.charAt(i) == '\n'
            ) {
                countNum++;
            }
        }
        return countNum;
    }

    /**
     * Builds the edited formula and returns it through getFormulaFormat. A one-character insert
     * that fails the static check sets mInputError and returns the input unchanged, so getResult
     * then reports K_error. A multi-selection is deleted before inserting at its start.
     */
    private String makeFormula(String formula, int select, int lastCursor, String insert,
                               boolean isEquals) {
        char prevChar = TextCore.getFrontChar(formula, select);
        char nextChar = TextCore.getNextChar(formula, lastCursor);
        mInputError = 0;
        if (insert.length() == 1
                && checkInputError(insert, select, prevChar)) {
            mInputError = R.string.K_error;
            return formula;
        }

        StringBuilder formulaBuilder = new StringBuilder(formula);
        if (TextCore.isMultiSelection(select, lastCursor)) {
            formulaBuilder.delete(select, lastCursor);
        }
        formula = formulaBuilder.toString();
        formula = (getTextAfterInsert(formula, insert, select, prevChar, nextChar, isEquals));
        return getFormulaFormat(formula);
    }

    /**
     * TextCore decides a start-of-formula operator or a parenthesis conflict; a NUL first
     * character is also rejected.
     */
    private static boolean checkInputError(String insert, int select, char prevChar) {
        char firstChar = insert.charAt(0);
        return firstChar == '\0'
                || TextCore.checkNotStartArithmetic(select, firstChar)
                || TextCore.checkParenthesis(prevChar, firstChar);
    }

    /**
     * Inserts, replaces or removes an operator next to the cursor. When both neighbours are '\0',
     * nothing changes. A previous operator is replaced, for example "5+" with '×' at 2 becomes
     * "5×". If that operator directly follows '(' and the new one is not a sign, it is deleted
     * instead: "(+" becomes "(".
     */
    private String insertOperation(char prevChar, char nextChar, char firstChar, int startpos,
                                   String formula) {
        StringBuilder formulaBuilder = new StringBuilder(formula);
        if (prevChar == '\0' && nextChar == '\0') {
            return formula;
        }

        // when Prevchar is operator
        if (TextCore.isOperator(prevChar)) {
            if (startpos - 2 >= 0
                    && formulaBuilder.charAt(startpos - 2) == '('
                    && (firstChar != '\u2212' && firstChar != '+')) {
                // an operator right after '(' is removed unless a sign is inserted
                formulaBuilder.delete(startpos - 1, startpos);
            } else {
                // replace the previous operator
                formulaBuilder.setCharAt(startpos - 1, firstChar);
            }
        } else if (TextCore.isOperator(nextChar)) {
            // A minus directly after '(' is removed when something other than '−' is inserted:
            // "(−5" with '+' at 1 becomes "(5". Otherwise the next operator is overwritten.
            if (prevChar == '('
                    && (nextChar == '\u2212' || nextChar == '-')
                    && firstChar != '\u2212') {
                // remove the sign after '('
                formulaBuilder.delete(startpos, startpos + 1);
            } else {
                formulaBuilder.setCharAt(startpos, firstChar);
            }
        } else {
            // insert when 'next token is not operator'
            formulaBuilder.insert(startpos, firstChar);
        }
        return formulaBuilder.toString();
    }

    /**
     * Counts parentheses only before pos. With unclosed '(' there, it inserts the string from
     * TextCore.getInsertParenthesis. With none open, a ')' would be unmatched, so an opening
     * parenthesis is inserted, preceded by '×' when that string starts with ')'.
     */
    private String insertParenthesis(String numString, int pos, char prev, char next) {
        StringBuilder formula = new StringBuilder(numString);

        int leftPar = 0;
        int rightPar = 0;

        for (int i = 0; i < pos; i++) {
            if (formula.charAt(i) == '(') {
                leftPar++;
            }
            if (formula.charAt(i) == ')') {
                rightPar++;
            }
        }
        // string , not char
        String parStr = TextCore.getInsertParenthesis(prev, next);

        if (leftPar - rightPar > 0) {
            formula.insert(pos, parStr);
        } else {
            formula.insert(pos, parStr.charAt(0) == ')' ? "\u00d7(" : "(");
        }
        return formula.toString();
    }

    /**
     * Returns the formula unchanged when checkDecimalError rejects the position. Otherwise the
     * prefix depends on the previous character: '×' and '0' when an automatic multiply applies,
     * nothing after a digit, and '0' before the decimal char in any other case.
     */
    private static String insertDecimal(char prevChar, String formula, int pos) {
        StringBuilder formulaBuilder = new StringBuilder(formula);
        if (checkDecimalError(formula, pos, prevChar)) {
            return formulaBuilder.toString();
        } else {
            if (TextCore.isNextAutoMultiple(prevChar)) {
                formulaBuilder.insert(pos, "\u00d70" + TextCore.decimalChar());
            } else if (TextCore.isOnlyDigit(prevChar)) {
                formulaBuilder.insert(pos, "" + TextCore.decimalChar());
            } else {
                formulaBuilder.insert(pos, "0" + TextCore.decimalChar());
            }
            return formulaBuilder.toString();
        }
    }

    /**
     * Rejects a decimal point in three cases: after a character that TextCore.isChar accepts, at
     * pos 0 not included; when the digits right of pos reach a decimal char; or when the digits
     * left of pos do. For "12.5" at 4, the left scan meets '.' and returns true.
     */
    private static boolean checkDecimalError(String formula, int pos, char prevChar) {

        if (pos > 0 && TextCore.isChar(prevChar)) {
            return true;
        }
        // case of 123. (when pressed 2nd . )
        for (int i = pos; i < formula.length(); i++) {
            char current = formula.charAt(i);
            if (current == TextCore.decimalChar()) {
                return true;
            }
            if (!TextCore.isOnlyDigit(current)) {
                break;
            }
        }

        for (int i = pos - 1; i >= 0; i--) {
            char current = formula.charAt(i);
            if (current == TextCore.decimalChar()) {
                return true;
            }
            if (!TextCore.isOnlyDigit(current)) {
                break;
            }
        }
        return false;
    }

    /**
     * Places '×' between the existing text and the insert. Without isEquals it goes in at pos:
     * "(2)" with "3" at 3 becomes "(2)×3". With isEquals both go at the end and the whole text is
     * regrouped.
     */
    private StringBuilder insertTextWithAutoMultiple(String formula, String insert, int pos,
                                                     boolean isEquals) {
        StringBuilder result = new StringBuilder();
        if (!isEquals) {
            result.append(formula);
        }
        if (isEquals) {
            String formulaAfterRefresh = refreshText(formula + "\u00d7" + insert);
            result = new StringBuilder(formulaAfterRefresh);
        } else {
            result.insert(pos, "\u00d7" + insert);
        }
        return result;
    }

    /**
     * When makeFormula has left an error, it is returned at once with the formula unformatted.
     * Otherwise the formula is formatted, checked against Constants.MAX_INPUT and evaluated. Every
     * error gives a 0.0 result with empty text. A successful value is also blanked, with errorCode
     * 0, unless TextCore reports an operation and a token or constant in the formula.
     */
    public CalculatorToolData getResult(String formula) {

        if (mInputError != 0) {
            return new CalculatorToolData(formula, 0.0, "", false, mInputError);
        }

        double result = 0.0;
        String resultStr = "";
        int errorCode = 0;
        try {
            formula = getFormulaFormat(formula);
            // Newlines are not counted toward the limit. setInputErrorMax marks the evaluator
            // before the exception is thrown, and the catch turns that exception into its message
            // code.
            if ((formula.replace("\n", "").length()) > Constants.MAX_INPUT) {
                mExpression.setInputErrorMax();
                throw mException.maxInputException();
            }
            result = mExpression.calculate(formula);
            resultStr = getResultFormating(Double.toString(result));
        } catch (SyntaxException e) {
            errorCode = e.message;
        } catch (Exception e) {
            Log.d(TAG, "getResultStr: " + e.toString());
            errorCode = R.string.K_error;
        }

        CalculatorToolData returnData;
        if (errorCode != 0) {
            returnData = new CalculatorToolData(formula, 0.0, "", mExpression.isCalculateError(),
                    errorCode);
        } else if (!TextCore.isNoOperation(formula) && (TextCore.isToken(formula) || TextCore.isConstant(formula))) {
            returnData = new CalculatorToolData(formula, result, resultStr,
                    mExpression.isCalculateError(), errorCode);
        } else {
            result = 0.0;
            resultStr = "";
            returnData = new CalculatorToolData(formula, result, resultStr,
                    mExpression.isCalculateError(), errorCode);
        }
        return returnData;
    }

    /**
     *
     * @param formula formula
     * @param cursorPos start cursor position
     * @param lastCursor end cursor position
     * @param insert insert text
     * @param isEquals true to append the insert text to the end of the formula
     * @param checkEnterSecretCode true to skip the secret code check
     * @return CalculatorToolData
     */
    public CalculatorToolData getResult(String formula, int cursorPos, int lastCursor,
                                        String insert, boolean isEquals,
                                        boolean checkEnterSecretCode) {
        // makeFormula must run before getResult(String) because it sets or clears mInputError. The
        // secret-code check sees the formatted formula and runs unless checkEnterSecretCode is
        // true.
        String formulaAfter = makeFormula(formula, cursorPos, lastCursor, insert, isEquals);
        if (!checkEnterSecretCode) {
            handleTestmodeSecretCode(formulaAfter);
        }
        return getResult(formulaAfter);
    }

    /**
     * Groups the leading integer of a number and keeps any text after it. Input containing 'E' is
     * returned unchanged, and so is input whose digits do not parse as a long. For "−1234567.89"
     * the sign becomes '-', "1234567" is grouped, and ".89" is appended: "-1,234,567.89" with ','
     * as the separator char.
     */
    public static String changeNumFormat(String numberString) {

        String formatterString;
        int finalIndex = 0;

        StringBuilder tempString = new StringBuilder();

        if (numberString.length() == 0) {
            return "";
        }

        if (numberString.contains("E")) {
            return numberString;
        }

        int signLength = 0;

        // change number string to Format.
        for (int idx = 0; idx <= numberString.length(); idx++, finalIndex++) {
            // The loop stops at the first character that is not a digit or a minus; idx and
            // finalIndex move together, so finalIndex ends at that index.
            if (idx == numberString.length() ||
                    (numberString.charAt(idx) != '-'
                            && numberString.charAt(idx) != '\u2212'
                            && !TextCore.isOnlyDigit(numberString.charAt(idx)))) {
                break;
            }
        }
        if (numberString.charAt(0) == '-' || numberString.charAt(0) == '\u2212') {
            signLength = 1;
        }

        if (signLength == 1) {
            tempString.append('-');
        }

        String strSubEnd = numberString.substring(signLength, finalIndex);

        NumberFormat numberFormat;

        // An India country setting uses the en-IN format and its grouping pattern; every other
        // locale uses US grouping. Either way the symbols are replaced by TextCore's decimal and
        // separator characters.
        if (TextUtils.equals(Locale.getDefault().getCountry(), "IN")) {
            numberFormat = NumberFormat.getInstance(new Locale("en", "IN"));
        } else {
            numberFormat = NumberFormat.getInstance(Locale.US);
        }

        if (numberFormat instanceof DecimalFormat) {
            DecimalFormat decimalFormat = (DecimalFormat) numberFormat;
            DecimalFormatSymbols decimalFormatSymbols = decimalFormat.getDecimalFormatSymbols();

            decimalFormatSymbols.setDecimalSeparator(TextCore.decimalChar());
            decimalFormatSymbols.setGroupingSeparator(TextCore.thousandSepChar());
            decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
        }

        // try catch statement handle exception
        // when formula includes invalid/large number.
        try {
            // Only tests the parse; the formatted value is thrown away. A lone "-", an empty run
            // or a value beyond the long range makes the input come back as it was.
            numberFormat.format(BigDecimal.valueOf(Long.valueOf(strSubEnd).longValue()));
        } catch (Exception e) {
            return numberString;
        }

        tempString.append(numberFormat.format(
                BigDecimal.valueOf(Long.valueOf(strSubEnd).longValue())));
        formatterString = (tempString.append(numberString
                .substring(finalIndex))).toString();

        return formatterString;
    }

    /**
     * Clamps to [0, length] so setSelection never gets an index outside the text.
     */
    public static void setCursor(EditText editText, int cursorPosition) {
        if (cursorPosition < 0) {
            cursorPosition = 0;
        } else if (cursorPosition > editText.length()) {
            cursorPosition = editText.length();
        }
        editText.setSelection(cursorPosition);
    }

    /**
     * Walks left from the cursor to the nearest character that TextCore.isToken accepts. It skips
     * a sign right after 'E' and a token that pairs with a preceding isChar character or sign. It
     * returns that index, or 0 when none is found, so "no token" and "token at index 0" give the
     * same result.
     */
    private int getLeftPositionTokenFromCursor(String formula, int cursor) {
        int pos = 0;
        while (cursor > 0) {
            if (TextCore.isToken(formula.charAt(cursor - 1))) {
                // excluding scientific notation sign check
                // (1.5E-2) when plus minus pressed it changes return value except this case
                if (((formula.charAt(cursor - 1) == '+')
                        || (formula.charAt(cursor - 1) == '-')
                        || (formula.charAt(cursor - 1) == '\u2212'))
                        && (cursor - 2 > 0)
                        && (formula.charAt(cursor - 2) == 'E')) {
                    cursor--;
                    continue;
                }
                if (cursor >= 2
                        && TextCore.isChar(formula.charAt(cursor - 1))
                        && (cursor - 2 >= 0
                                && TextCore.isChar(formula.charAt(cursor - 2))
                                || TextCore.isSign(formula, cursor - 2))) {
                    cursor--;
                    continue;
                } else {
                    pos = cursor - 1;
                    break;
                }
            } else {
                cursor--;
            }
        }
        return pos;
    }

    /**
     * Rewrites a mantissa with several integer digits into one leading digit, shifting the
     * exponent. This applies only when 'E' is present and the decimal point lies after the first
     * digit, which is off, one place later for a leading '-'. For "123.45E3": exponent 3 + 2 = 5,
     * digits "2345", giving "1.2345E+5". For "12.5E-7" it gives "1.25E-6". A string with no 'E',
     * or with one integer digit, is returned unchanged.
     */
    public static String getFormatExponent(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        int idx_decimal_point = 0;
        String str_sign;
        boolean sign_neg;
        str_sign = "" + str.charAt(0);

        if ("-".equals(str_sign)) {
            sign_neg = true;
        } else {
            sign_neg = false;
        }
        int idx_exp = str.lastIndexOf('E');
        if (str.contains(".")) {
            idx_decimal_point = str.indexOf('.');
        }
        int off = 1;
        if (sign_neg)
            off = 2;
        if ((idx_exp != -1) && (idx_decimal_point > off)) {
            int exp = Integer.parseInt(str.substring(idx_exp + 1)) + (idx_decimal_point - off);
            StringBuilder sb = new StringBuilder(str.substring(off, idx_exp));
            if (sb.toString().contains(".")) {
                sb.deleteCharAt(sb.indexOf("."));
            }
            // Keeps at most 8 digits after the leading one; extra digits are cut, not rounded.
            if (sb.length() > 8) {
                sb.delete(8, sb.length());
            }
            String result;
            StringBuilder tempresult = new StringBuilder();
            // leadingDigit holds the leading digit, preceded by '-' for negatives.
            String leadingDigit = str.substring(0, off);
            if (exp > 0) {
                tempresult.append(leadingDigit).append(".").append(sb.toString());
                result = tempresult.append("E+").append(exp).toString();
            } else {
                tempresult.append(leadingDigit).append(".").append(sb.toString());
                result = tempresult.append("E").append(exp).toString();
            }
            return result;
        } else {
            return str;
        }
    }

    /**
     * Makes the mantissa carry exactly 8 fraction digits. With fewer, zeros are inserted before
     * 'E', so "1.0E+20" becomes "1.00000000E+20". With more, TextCore.roundNumber shortens the
     * part before 'E'. The result then goes through getFormatExponent.
     */
    private static String formatDecimal(String numString) {
        String str = BigDecimal.valueOf(Double.valueOf(numString).doubleValue()).toString();
        StringBuffer resultBuffer = new StringBuffer(str);
        int eIndex = resultBuffer.lastIndexOf("E");

        int dotIndex = resultBuffer.lastIndexOf(".");
        int diff = 8 - (eIndex - dotIndex - 1);
        String formatDec;
        if (diff < 0) {
            int decimal = dotIndex + 8;
            formatDec = TextCore.roundNumber(str.substring(0, eIndex), decimal + 1) + str.substring(eIndex);
        } else {
            while (diff > 0) {
                resultBuffer.insert(eIndex, "0");
                diff--;
            }
            formatDec = resultBuffer.toString();
        }
        return getFormatExponent(formatDec);
    }

    /**
     * Only strings with '.' are changed. An integral value is cut at the point, so "5.0" becomes
     * "5", and otherwise trailing zeros are dropped, so "2.500" becomes "2.5". The int cast
     * saturates, so "12345678901.0" takes the zero-stripping branch and becomes "12345678901.",
     * which getResultFormating then trims.
     */
    public static String removeZeroInDecimal(String numStr) {

        BigDecimal temp;
        if (numStr.contains(".")) {
            temp = BigDecimal.valueOf(Double.parseDouble(numStr));
            StringBuffer tempstr = new StringBuffer(numStr);
            if (temp.doubleValue() == (int) (temp.doubleValue())) {
                tempstr = new StringBuffer(tempstr.substring(0, tempstr.lastIndexOf(".")));
            } else {
                while (tempstr.charAt(tempstr.length() - 1) == '0') {
                    String used = tempstr.substring(0, tempstr.length() - 1);
                    tempstr.setLength(0);
                    tempstr.append(used);
                }
            }
            numStr = tempstr.toString();
        }
        return numStr;
    }

    /**
     * Converts a Double.toString value to display text. It limits digits with
     * TextCore.getDoubleToString (16 for negatives, 15 otherwise), rejects infinity with an
     * overflow exception, and formats plain and 'E' forms differently. A plain result with more
     * than ten fraction digits is switched to the scientific pattern.
     */
    public static String getResultFormating(String resultStr) throws SyntaxException {
        double parsed = Double.parseDouble(resultStr);
        // negative results may use one more digit for the sign
        resultStr = TextCore.getDoubleToString(parsed, resultStr.contains("-") ? 16 : 15);
        if (resultStr == null || resultStr.length() == 0) {
            return "";
        }
        Double doubleTemp;
        String result;

        // try catch statement handle exception
        // when formula includes invalid/large number.
        try {
            doubleTemp = Double.parseDouble(resultStr);
            if (CommonUtils.checkInfinityDouble(doubleTemp)) {
                SyntaxException exception = SyntaxException.getInstance();
                throw exception.numberOverflowException();
            }
            // The value is not used; the call is there only for the NumberFormatException it may
            // throw, which the catch below handles.
            BigDecimal.valueOf(doubleTemp.doubleValue());
        } catch (NumberFormatException e) {
            // Whether the exception message contains ':' decides between throwing
            // invalidFormatException and returning "".
            String[] exceptionMessage = e.getMessage().split(":");
            if (exceptionMessage.length >= 2) {// big size exception happens
                SyntaxException exception = SyntaxException.getInstance();
                throw exception.invalidFormatException();
            } else {
                return "";
            }
        }

        if (!resultStr.contains("E")) {
            result = removeZeroInDecimal(resultStr);
        } else {
            // if its E value, need to change to 8 decimal
            result = formatDecimal(resultStr);

        }
        // remove a trailing decimal point
        char dot = '.';
        int lastIndex = result.length() - 1;
        // Removes the point left behind when removeZeroInDecimal strips every fraction digit from
        // a value too large for the int comparison.
        if (result.charAt(lastIndex) == dot) {
            result = result.substring(0, result.length() - 1);
        }

        if (result.contains(".") && !result.contains("E")) {
            String newResult;
            int cntDecimalNums = 0;
            for (int i = result.indexOf('.') + 1; i < result.length(); i++) {
                if (TextCore.isDigit(result.charAt(i))) {
                    cntDecimalNums++;
                }
            }
            // Counts digits after the first '.'; above ten, the value is reformatted with eight
            // mantissa fraction digits in scientific form using US symbols.
            if (cntDecimalNums > 10) {
                DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.US);
                DecimalFormat sciType = new DecimalFormat("0.00000000E+0", dfs);
                newResult = sciType.format(Double.parseDouble(result));
                result = newResult;
            }
        }
        return result;
    }

    /**
     * Check secret menu(parser & factory) and start it.
     *
     */
    private void handleTestmodeSecretCode(String formula) {
        // Acts only when the formula is longer than 7 characters and TextCore matches it against
        // the key string.
        Intent intent;
        String factoryModeKeyString = FACTORY_MODE_KEYSTRING;
        if ((formula.length()) > 7 &&
                TextCore.isFactoryModeKeyString(formula, factoryModeKeyString)) {
            intent = new Intent();
            if (mContext != null) {
                String packageName;
                String className;

                PackageManager pm = mContext.getPackageManager();

                // getApplicationInfo throws NameNotFoundException for a package that is not
                // installed, and that is how its presence is detected.
                boolean canLaunchParser = false;
                if (pm != null) {
                    try {
                        canLaunchParser = (null != pm.getApplicationInfo(PARSER_MODE_PACKAGE, 0));
                    } catch (PackageManager.NameNotFoundException e) {
                        canLaunchParser = false;
                    }
                }
                if (canLaunchParser) {
                    // Parser mode
                    packageName = PARSER_MODE_PACKAGE;
                    className = PARSER_MODE_FILE;
                    intent.setClassName(packageName, className);
                } else {
                    // Factory mode
                    boolean canLaunchFactory = true;
                    packageName = FACTORY_MODE_PACKAGE;
                    if (pm != null) {
                        try {
                            pm.getApplicationInfo(packageName, 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            canLaunchFactory = false;
                        }
                    }
                    // The factory class is set only when its package was found; with neither
                    // package found, the intent carries no component.
                    if (canLaunchFactory) {
                        className = FACTORY_MODE_FILE;
                        intent.setClassName(packageName, className);
                    }
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // A failed launch is logged and not rethrown, so the calculation in getResult
                // continues either way.
                try {
                    mContext.startActivity(intent);
                } catch (Exception ex) {
                    Log.e(TAG, "handleTestmodeSecretCode() : " + ex.toString());
                }
            }
        }
    }
}
