/*
 * Static text helpers for a calculator's expression and result strings, all sharing three static
 * separator characters that setCurrentSeparatorType fills from the default locale. Before that
 * call the decimal separator is '.', the grouping one is ',' and the France grouping separator is
 * unset. The changeSymbols pair swap between these locale separators and US ones through a
 * temporary placeholder. Results flow from getDoubleToString to getRoundDouble to roundNumber,
 * then through sizeTruncate, which may call roundNumber again. The remaining methods classify
 * characters, scan the text around a cursor for tokens, signs, operators and parentheses, and
 * build a spoken form for accessibility.
 */
package com.sec.android.app.popupcalculator.common.logic;

import android.content.res.Resources;

import com.sec.android.app.popupcalculator.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

public class TextCore {

    /**
     * default separator
     */
    private static final char DECIMAL_SEPARATOR_US = '.';
    private static final char THOUSAND_SEPARATOR_US = ',';

    /**
     * Decimal digits kept after rounding.
     */
    public static final int DECIMAL_ROUND_MAX = 10;

    /**
     * Exponent Enter decimal digits.
     */
    public static final int DECIMAL_DIGITS_E = 8;

    /**
     * Exponent from which a positive number stays in exponent form.
     */
    public static final int E_POSITIVE_NUMBER_MIN = 15;

    /**
     * Exponent up to which a negative exponent stays in exponent form.
     */
    public static final int E_NEGATIVE_NUMBER_MAX = -7;

    public static final char MULTIPLICATION = '\u00D7';
    public static final char DIVISION = '\u00F7';
    public static final char NEGATIVE_SIGN = '-';
    public static final String PLUS_MINUS = "(\u2212";
    /**
     * Placeholder held during the three-step separator swaps so the first replaced separator is
     * not caught by the second replace; any '_' already in the input ends up as a decimal
     * separator.
     */
    public static final char TEMP_SWAP_SEPARATOR = '_'; /** Must not be in the char string */

    /**
     * Filled only by setCurrentSeparatorType; getDeleteDot and getDeleteFranceThousandSeparator
     * strip it from input.
     */
    private static char sThousandSeparatorFrance;
    private static char sDecimalSeparator = DECIMAL_SEPARATOR_US;
    private static char sThousandSeparator = THOUSAND_SEPARATOR_US;

    public static final int INSERT_PLUS_MINUS_FIRST = 1;
    public static final int INSERT_PLUS_MINUS_L_PAREN = 2;
    public static final int INSERT_PLUS_MINUS_DELETE_WITHOUT_PARENTHESIS = 3;
    public static final int INSERT_PLUS_MINUS_R_PAREN = 5;
    public static final int INSERT_PLUS_MINUS_DELETE = 6;
    /**
     * The -1 result returned by getCursorToken and whereLastTokenArithmetic.
     */
    private static final int ERROR_STATE = -1;
    /**
     * Substrings searched by isToken(String); matching uses contains, so any text holding one of
     * them, including a bare '-' or '(', counts as having a token.
     */
    private static String[] sTokenList = { "(", ")", "abs", "^", MULTIPLICATION + "", DIVISION + "", "+", "-",
            "sin", "cos", "tan", "ln", "log", "\u221A", "%", "!", "asin", "acos", "atan", "sinh", "cosh", "tanh", "asinh",
            "acosh", "atanh", "cbrt", "\u2212" };
    private static String[] sScientificText = { "sin", "cos", "tan", "ln", "log", "\u221A", "\u03C0", "asin", "acos", "atan",
            "sinh", "cosh", "tanh", "asinh", "acosh", "atanh", "cbrt", "e", "2^", "abs", "1" + DIVISION };

    /**
     * Searched in order by getLastDeleteToken, which returns the first match, so in each family
     * the longer names come before the names they contain: at the start of "asinh(" the entry
     * "asinh" matches before "sinh", "asin" or "sin" is tried.
     */
    private static final String[] STR_DELETE_TOKENS = { "abs", "asinh", "sinh", "asin", "sin", "acosh", "cosh", "acos", "cos", "atanh", "tanh", "atan", "tan", "ln", "log", "cbrt" };
    private static final String[] ARITHMETIC_STR = { "+", NEGATIVE_SIGN + "", "\u2212", MULTIPLICATION + "", DIVISION + "" };

    /**
     * Swap expression character.
     */
    public static String changeSymbols(String str, char oldSeparator,
            char newSeparator) {
        // Example with decimal ',' and grouping '.' set, old ',' and new '.': "1,234.5" becomes
        // "1,234_5", then "1.234_5", then "1.234,5"; the placeholder step keeps the new separator
        // from being overwritten by the second replace.
        return str.replace(newSeparator + "", TEMP_SWAP_SEPARATOR + "")
                .replace(oldSeparator + "", thousandSepChar() + "")
                .replace(TEMP_SWAP_SEPARATOR + "", decimalChar() + "");
    }

    //if from is true, swap the expression incoming from float parser tobrowser everythong will be flipped
    public static String changeSymbols(String expression, boolean from) {
        String tempTranslatedExp = null;

        // True converts US separators to the current locale ones and false converts back; with
        // decimal ',' and grouping '.', true turns "1,234.5" into "1.234,5" and false reverses it.
        if(from) {
            tempTranslatedExp = expression;
            tempTranslatedExp = tempTranslatedExp.replace(DECIMAL_SEPARATOR_US + "", TEMP_SWAP_SEPARATOR + "");
            tempTranslatedExp = tempTranslatedExp.replace(THOUSAND_SEPARATOR_US + "", sThousandSeparator + "");
            tempTranslatedExp = tempTranslatedExp.replace(TEMP_SWAP_SEPARATOR + "", sDecimalSeparator + "");
        } else {
            tempTranslatedExp = expression;
            tempTranslatedExp = tempTranslatedExp.replace(sDecimalSeparator + "", TEMP_SWAP_SEPARATOR + "");
            tempTranslatedExp = tempTranslatedExp.replace(sThousandSeparator + "", THOUSAND_SEPARATOR_US + "");
            tempTranslatedExp = tempTranslatedExp.replace(TEMP_SWAP_SEPARATOR + "", DECIMAL_SEPARATOR_US + "");
        }
        return tempTranslatedExp;
    }

    public static String changeSymbolsToFloat(String str) {
        // Every comma becomes a dot, whatever role it plays and whatever the locale.
        return str.replace(",", ".");
    }

    public static String changeTextMinus(String str) {
        if (str == null) {
            return "";
        }
        // Swaps each ASCII hyphen for the U+2212 minus sign used in displayed text.
        return str.replace(NEGATIVE_SIGN, '\u2212');
    }

    public static boolean checkNotStartArithmetic(int i, char cNextPos) {
        // True only at the first position, when the character there is one of the five arithmetic
        // operators that isOperator accepts.
        return i == 0 && isOperator(cNextPos);
    }

    public static boolean checkParenthesis(char cCur, char cNextPos) {
        return cCur == '(' && (cNextPos == DIVISION || cNextPos == MULTIPLICATION) ;
    }

    /**
     * Counts '(' minus ')' over the whole formula and appends that many ')'; when ')' outnumber
     * '(' the count is zero or less and nothing is appended. Example: "2×(3+(4" gives a count of 2
     * and returns "2×(3+(4))".
     */
    public static StringBuilder closeParenthesis(String formula) {
        StringBuilder closed = new StringBuilder(formula);

        int last = closed.length() - 1;
        int count = 0;

        while (last >= 0) {
            if (closed.charAt(last) == ')') {
                count--;
            }
            if (closed.charAt(last) == '(') {
                count++;
            }
            last--;
        }

        last = 0;
        while (last < count) {
            closed.append(')');
            last++;
        }
        return closed;
    }

    public static char decimalChar() { return sDecimalSeparator; }

    /**
     * Start index of the token before the cursor, or -1 when it is a digit.
     */
    public static int getCursorToken(String input, int cursorPosition) {
        // Needs 1 <= cursorPosition <= input.length(), or charAt throws. A digit or grouping
        // separator before the cursor gives -1; a function letter, or a '(' right after one, walks
        // back over letters to the function start. Example: "2+sin(" with cursor 6 steps over '('
        // then 'n', 'i' and 's' and returns 2.
        if (isOnlyDigit(input.charAt(cursorPosition - 1))) {
            return ERROR_STATE;
        } else if (isChar(input.charAt(cursorPosition - 1)) || ((cursorPosition > 1) && input.charAt(cursorPosition - 1) == '(' && isChar(input.charAt(cursorPosition - 2)))) {
            // checking for ( function as it adds ( while adding token
            if (input.charAt(cursorPosition - 1) == '(') {
                cursorPosition--;
            }

            while (cursorPosition > 0) {
                if (isChar(input.charAt(cursorPosition - 1))) {
                    // A letter at index 0 ends the walk there and returns 0.
                    if (cursorPosition - 1 == 0 && isChar(input.charAt(cursorPosition - 1))) {
                        return cursorPosition - 1;
                    }
                    cursorPosition--;
                } else {
                    return cursorPosition;
                }
            }
            return -1;
        } else if ((input.charAt(cursorPosition - 1) == '-') && cursorPosition > 1) {
            if (input.charAt(cursorPosition - 2) == '(') {
                return cursorPosition - 2;
            }
        }
        return cursorPosition - 1;
    }

    public static String getDeleteDot(String input) {
        if (input == null) {
            return "";
        }
        // Removes the current grouping separator, spaces and the France grouping separator.
        return input.replace(thousandSepChar() + "","").replace(" ", "").replace(sThousandSeparatorFrance + "", "");
    }

    /**
     * France thousand separator is deleted.
     */
    public static String getDeleteFranceThousandSeparator(String input) {
        if (input == null) {
            return "";
        }

        input = input.replace(sThousandSeparatorFrance + "", "");

        return input;
    }

    /**
     * If it has a leading or trailing newline remove them.
     */
    public static String getDeleteNewLine(String input) {
        // Drops at most one newline at the start and one at the end; null input throws.
        String deletedString = input;

        int zeroIndex = input.indexOf('\n');

        if(zeroIndex == 0) {
            deletedString = input.substring(1, input.length());
        }

        int lastIndex = deletedString.lastIndexOf('\n');
        // The lastIndex > 0 test spares a newline left at index 0, so a string of two newlines
        // loses the first and keeps the second.
        if (lastIndex > 0 && lastIndex == deletedString.length() - 1) {
            deletedString = deletedString.substring(0, lastIndex);
        }
        return deletedString;
    }

    /**
     * Get count of thousand separators before maxLength.
     */
    public static int getDotCount(String text, int maxLength) {
        char value;
        int dotCount = 0;
        int textLength = text.length();

        // Counts grouping separators at indices below maxLength: "1,234,567" with maxLength 5
        // counts only the comma at index 1 and returns 1.
        for (int i = 0; i < textLength; i++) {
            value = text.charAt(i);

            if(maxLength == i)
                break;
            if (value == thousandSepChar()) {
                dotCount++;
            }
        }

        return dotCount;
    }

    public static String getDoubleToString(double dResult, int maxLength) {
        // Rounds with getRoundDouble first, then fits the string to maxLength with sizeTruncate.
        return sizeTruncate(getRoundDouble(dResult), maxLength);
    }

    /**
     * if front char is equal newline char, get before char.
     */
    public static char getFrontChar(String str, int cursor) {
        // Returns char 0 when the cursor is at 0; a newline just before the cursor is skipped
        // once, so the character before it is returned.
        char cur = 0;
        if (cursor > 0) {
            cur = str.charAt(cursor - 1);
            if (cur == '\n' && cursor > 1) {
                cur = str.charAt(cursor - 2);
            }
        }
        return cur;
    }

    public static String getInsertParenthesis(char cCur, char cNext) {

        String token;
        // Chooses ')' when the character before the cursor ends an operand: a digit, 'e', π or ','
        // through isDigit but not the exponent 'E', or ')', a separator, '%' or '!'; anything else
        // gets '('.
        if ((isDigit(cCur) && cCur != 'E') || cCur == ')' || cCur == sThousandSeparator || cCur == '%' || cCur == sDecimalSeparator || cCur == '!') {
            token = ")";
        } else {
            token = "(";
        }

        // closing parenthesis followed by an operand gets an implicit multiplication
        if (")".equals(token) && (cNext != 0) && ((isDigit(cNext) && cNext != 'E') || cNext == '(' || cNext == '\u221A' || cNext == sThousandSeparator || isChar(cNext) || cNext == sDecimalSeparator)) {
            // Example: cCur '5' and cNext 's' from "sin" give ")×"; a cNext of 0, as getNextChar
            // returns at the end of the text, never adds the sign.
            token += MULTIPLICATION;
        }
        return token;
    }

    /**
     * Function token starting at index, with its parenthesis if present.
     */
    public static String getLastDeleteToken(String input, int index) {
        // Tokens are tried in STR_DELETE_TOKENS order at the given index; a match followed by '('
        // is returned with it, so "2+sin(3" at index 2 gives "sin(". No match gives an empty
        // string.
        for (String token : STR_DELETE_TOKENS) {
            if (index + token.length() <= input.length()) {
                CharSequence inputStr = input.subSequence(index, index + token.length());
                if (inputStr.toString().equals(token)) {
                    if (input.length() > index + token.length() && input.charAt(index + token.length()) == '(') {
                        return token + "(";
                    } else {
                        return token;
                    }
                }
            }
        }
        return "";
    }

    public static char getNextChar(String input, int currentIndex) {
        int length = input.length();
        char nextCharacter = 0;
        // An index at or past the end gives char 0; a negative index makes charAt throw
        // StringIndexOutOfBoundsException, which the catch absorbs, so it also gives char 0.
        if (currentIndex < length) {
            try {
                nextCharacter = input.charAt(currentIndex);
            } catch (IndexOutOfBoundsException e){

            }

        }

        return nextCharacter;
    }

    /**
     * Double rounding.
     */
    public static String getRoundDouble(double value) {
        // Works on the absolute value and puts the minus back at the end, so rounding sees only
        // digits, '.' and an 'E' exponent. NaN and Infinity hold neither '.' nor 'E' and pass
        // through unchanged, with -Infinity regaining its '-'.
        String tmp = Double.toString(Math.abs(value));

        int exp = 0;
        int ePosition = tmp.lastIndexOf('E');
        if (ePosition != -1) {
            exp = Integer.parseInt(tmp.substring(ePosition + 1));
        }

        int dotPosition = 0;
        if (tmp.contains(".")) {
            dotPosition = tmp.indexOf(".");
        }

        int integerLength = dotPosition;
        // Exponents from -6 to 14 leave exponent form. Negative ones are rounded to ten decimals
        // in plain form: "1.2345678901234E-5" gives size 12, and roundNumber returns
        // "0.0000123457".
        if (exp > E_NEGATIVE_NUMBER_MAX && exp < E_POSITIVE_NUMBER_MIN) {
            if (exp < 0) {
                tmp = roundNumber(tmp, DECIMAL_ROUND_MAX + (integerLength == 0 ? 2 : integerLength + 1));
            } else if (exp > 0) {
                // Example: "1.2345E7" becomes "12345000".
                BigDecimal bigDecimal = BigDecimal.valueOf(Double.valueOf(tmp));
                tmp = bigDecimal.toPlainString();
            } else {
                if (integerLength != 0) {
                    int dotCount = tmp.length() - integerLength - 1;
                    int max = 15;
                    // Plain strings with more than ten fraction digits are cut to the integer
                    // part, the dot and ten decimals, at most 15 characters: "0.123456789012345"
                    // calls roundNumber with 12 and gives "0.1234567890".
                    if (dotCount > DECIMAL_ROUND_MAX) {
                        int length = integerLength + DECIMAL_ROUND_MAX + 1;
                        length = Math.min(length, max);
                        tmp = roundNumber(tmp, length);
                    }
                }
            }
        } else if (integerLength != 0 && (ePosition - integerLength - 1) > DECIMAL_DIGITS_E) {
            String tempString = tmp;
            tmp = tmp.substring(0, ePosition);
            int length = integerLength + DECIMAL_DIGITS_E;
            tmp = roundNumber(tmp, length + 1);
            tmp += tempString.substring(ePosition);
        }
        StringBuilder bString = new StringBuilder(tmp);
        if (value < 0) {
            bString.insert(0, '-');
        }
        return bString.toString();
    }

    /**
     * Spoken form of the expression for accessibility; null text gives an empty string.
     */
    public static CharSequence getTextForCalAccessibility(Resources res, String text) {
        // Checks run in order: null text gives an empty string, missing resources give the raw
        // text, and a lone decimal separator is spoken with its own description.
        if (text == null) {
            return "";
        } else if (res == null) {
            return text;
        } else if (text.length() == 1 && text.equals(decimalChar() + "")) {
            return res.getString(R.string.description_dot);
        } else {
            String tempString = text;
            // Replacing 'e' first means descriptions inserted by later lines are never scanned for
            // 'e'; the function names here hold no 'e', so they are left intact.
            tempString = tempString.replace("e", res.getString(R.string.description_euler_number) + " ");
            tempString = tempString.replace("^", " " + res.getString(R.string.description_power_of) + " ");
            tempString = tempString.replace("sin", res.getString(R.string.description_sin) + " ");
            tempString = tempString.replace("tan", res.getString(R.string.description_tan) + " ");
            tempString = tempString.replace("cos", res.getString(R.string.description_cos) + " ");
            // The plain names were replaced above, so "cosh" has already become the cos
            // description followed by " h"; this line and the next two merge that pair into the
            // hyperbolic description.
            tempString = tempString.replace(res.getString(R.string.description_cos) + " h", res.getString(R.string.description_cosh) + " "); // for exceptional case : cosh -> chosh
            tempString = tempString.replace(res.getString(R.string.description_sin) + " h", res.getString(R.string.description_sinh) + " "); // for exceptional case : sinh -> shinh
            tempString = tempString.replace(res.getString(R.string.description_tan) + " h", res.getString(R.string.description_tanh) + " "); // consistency with above cases.
            // A leading 'a' left in front of a spoken name marks the inverse function, so it is
            // matched against the descriptions already inserted above.
            tempString = tempString.replace("a" + res.getString(R.string.description_sin), res.getString(R.string.description_asin) + " ");
            tempString = tempString.replace("a" + res.getString(R.string.description_tan), res.getString(R.string.description_atan) + " ");
            tempString = tempString.replace("a" + res.getString(R.string.description_cos), res.getString(R.string.description_acos) + " ");
            tempString = tempString.replace("a" + res.getString(R.string.description_sinh), res.getString(R.string.description_asinh) + " ");
            tempString = tempString.replace("a" + res.getString(R.string.description_tanh), res.getString(R.string.description_atanh) + " ");
            tempString = tempString.replace("a" + res.getString(R.string.description_cosh), res.getString(R.string.description_acosh) + " ");
            tempString = tempString.replace("!", res.getString(R.string.description_fact) + " ");
            tempString = tempString.replace("log", res.getString(R.string.description_log) + " ");
            tempString = tempString.replace("ln", res.getString(R.string.description_ln) + " ");
            tempString = tempString.replace("abs", res.getString(R.string.description_abs) + " ");
            tempString = tempString.replace("\u03C0", res.getString(R.string.description_pie) + " ");

            tempString = tempString.replace("\u221A", res.getString(R.string.description_root) + " ");
            tempString = tempString.replace(DIVISION + "", " " + res.getString(R.string.description_devided_by) + " ");
            tempString = tempString.replace(MULTIPLICATION + "", " " + res.getString(R.string.description_times) + " ");
            // Only the U+2212 minus is spoken as subtraction; an ASCII hyphen stays as it is.
            tempString = tempString.replace("\u2212", " " + res.getString(R.string.description_sub) + " ");
            tempString = tempString.replace("+", " " + res.getString(R.string.description_add) + " ");
            tempString = tempString.replace("cbrt", res.getString(R.string.description_cbroot) + " ");

            // Converts the locale separators back to a '.' decimal and ',' grouping before the
            // brackets are spoken.
            tempString = changeSymbols(tempString, false);
            tempString = tempString.replace("(", res.getString(R.string.talkback_string_open_bracket) + " ");
            tempString = tempString.replace(")", res.getString(R.string.talkback_string_close_bracket) + " ");

            return tempString;
        }
    }

    /**
     * Character is alphabet
     */
    public static boolean isChar(char cCur) {
        // Lowercase a to z except 'e', so the constant e is never taken as a function letter.
        return 'a' <= cCur && cCur <= 'z' && cCur != 'e';
    }

    /**
     * constant character e and character pi.
     */
    public static boolean isConstant(String str) {
        return "e".equals(str) || "\u03C0".equals(str);
    }

    /**
     * Character cursor is digit.
     */
    public static boolean isDigit(char cCur) {
        // Counts as part of a number: digits, the constants e and π, the exponent 'E', and ','
        // whatever the locale.
        return ((cCur >= '0') && (cCur <= '9') || cCur == 'e' || cCur == '\u03C0' || cCur == 'E' || cCur == ',');
    }

    /**
     * KeyString check, ignoring whitespace in the key string.
     */
    public static boolean isFactoryModeKeyString(String keyString, String normalString) {
        // Walks keyString skipping whitespace and compares each other character in turn with
        // normalString; true only when both strings end on the same matching character. "12 34"
        // matches "1234", while "1234 " does not, because the trailing space ends the loop without
        // reaching the return; an empty keyString gives false.
        int keyStringLength = keyString.length();
        int normalStringIndex = 0;

        for (int index = 0; index < keyStringLength; ) {
            char character = keyString.charAt(index++);

            if (Character.isWhitespace(character)) continue;

            if (normalStringIndex >= normalString.length()) {
                break;
            }

            if (character == normalString.charAt(normalStringIndex++)) {
                if (index == keyStringLength
                        && normalStringIndex == normalString.length())
                    return true;
            } else {
                break;
            }
        }

        return false;

    }

    /**
     * Character is minus.
     */
    public static boolean isMinus(char ch) {
        return ch == NEGATIVE_SIGN || ch == '\u2212';
    }

    /**
     * If text string is multi-selection , return true otherwise return false.
     */
    public static boolean isMultiSelection(int selectionStart, int selectionEnd) {
        if (selectionStart != selectionEnd) {
            return true;
        }
        return false;
    }

    public static boolean isNextAutoMultiple(char cNextPos) {
        return cNextPos == ')' || cNextPos == 'e' || cNextPos == '!' || cNextPos == '%' || cNextPos == '\u03C0';
    }

    /**
     * True when the text has no constant, function or operator token.
     */
    public static boolean isNoOperation(String str) {
        // The token check is by substring, so any '-' or '(' in the text already counts as an
        // operation.
        if (str.contains("e") == false && str.contains("\u03C0") == false && isToken(str) == false) {
            return true;
        } else
            return false;
    }

    /**
     * Only check cursor string is digit , use full.
     */
    public static boolean isNumeric(String str) {
        // Uses the default locale NumberFormat and is true when parsing consumes the whole string;
        // an empty string leaves the index at 0 and so counts as numeric.
        NumberFormat formatter = NumberFormat.getInstance();
        ParsePosition pos = new ParsePosition(0);
        formatter.parse(str, pos);
        return str.length() == pos.getIndex();
    }

    /**
     * Character at 0 .. 9 or separated thousand
     */
    public static boolean isOnlyDigit(char cCur) {
        return (('0' <= cCur) && (cCur <= '9') || cCur == thousandSepChar());
    }

    /**
     * This type is operator (%) (+) (-) (-) (*) (/) (^).
     */
    public static boolean isOpByTwo(char ch) {
        return ch == '+' || ch == '-' || ch == '\u00D7' || ch == '\u00F7' || ch == '^' || ch == '%'|| ch == NEGATIVE_SIGN || ch == '\u2212';
    }

    /**
     * This type is operator (+) (-) (-) (*) (/).
     */
    public static boolean isOperator(char ch) {
        return ch == '+' || ch == '-' || ch == '\u2212' || ch == '\u00D7' || ch == '\u00F7';
    }

    /**
     * This type is operator (+) (-) (-) (*) (/) (^) (%) (!)
     */
    public static boolean isOperatorForCalculate2nd(char ch) {
        return ch == '+' || ch == '-' || ch == '\u00D7' || ch == '\u00F7' || ch == '^' || ch == '%'|| ch == '-' || ch == '\u2212' || ch == '!';
    }

    public static boolean isPositiveNumeric(String text){
        NumberFormat formatter = NumberFormat.getInstance();
        ParsePosition pos = new ParsePosition(0);
        formatter.parse(text, pos);
        // The result depends only on the text: false when it is empty or starts with U+2212, true
        // otherwise.
        return !(text.length() == 0 || text.charAt(0) == '\u2212');
    }
    /**
     * Character starts a scientific function or constant.
     */
    public static boolean isScientific(char ch) {
        // First letters of the function names and constants; 'c' covers cos, cosh and cbrt, and
        // 'a' covers abs and the inverse functions.
        return ch == 's' || ch == 'c' || ch == 't' || ch == 'l' || ch == '\u221A' || ch == 'e' || ch == 'a' || ch == '\u03C0';
    }

    /**
     * isScientific method string version. In order to apply constant value
     * because add "e".
     */
    public static boolean isScientific(String text) {
        boolean ret = false;
        // Substring match, so any 'e', "1÷" or "2^" in the text counts as scientific.
        for (String var : sScientificText) {
            if (text.contains(var) == true)
                return true;
        }
        return ret;
    }

    public static boolean isSign(String input, int index) {
        boolean bRet = false;
        // Only '+', ASCII '-' and U+2212 qualify. A sign at index 0 is always unary; otherwise the
        // character before it, skipping one newline, decides, and anything that does not end an
        // operand makes it a sign. "2−3" at index 1 gives false and "(−3" gives true.
        if (index >= 0 && index < input.length()
                && (input.charAt(index) == '\u2212' || input.charAt(index) == '-' || input.charAt(index) == '+')) {

            if (index == 0) {
                return true;
            }
            char preChar = input.charAt(index - 1);

            if ((index > 1) && (preChar == '\n')) {
                preChar = input.charAt(index - 2);
            }
            if (index == 0 || !(isDigit(preChar) || preChar == 'E' || preChar == ')'
                    || preChar == '!' || preChar == '%'
                    || preChar == '.')) {
                bRet = true;
            }
        }
        return bRet;
    }

    /**
     * Char is space character.
     */
    public static boolean isSpace(char ch) {
        return ch == ' ';
    }

    /**
     * This type is token ()(!)(%)(+)(-)(*)(/)(^)(root), a function letter or end of text.
     */
    public static boolean isToken(char ch) {
        switch (ch) {
            case '(':
            case ')':
            case 's':
            case 'c':
            case 't':
            case '^':
            case 'l':
            case 'a':
            case '!':
            case 'g':
            case '\u221A':
            case MULTIPLICATION:
            case DIVISION:
            case '%':
            case '+':
            case '-':
            case '\u2212':
            // Char 0, which getNextChar and getFrontChar return past the text bounds, counts as a
            // token, so the ends of the text pass this test.
            case '\0':
                return true;
            default:
                return false;
        }
    }

    public static boolean isToken(String text) {
        boolean ret = false;
        for (String token : sTokenList) {

            if (text.contains(token) == true)
                return true;
        }
        return ret;
    }

    /**
     * rounding double.Use BigDecimal class.
     */
    public static String roundNumber(String tmp, int size) {

        // Size counts the characters kept from the start, and the digits after the dot within that
        // count become the scale. Plain text is cut to size+1 characters, or size+2 when the dot
        // sits at index size, so one extra digit drives the rounding. Example: "12345.678" with
        // size 6 gives scale 0, is cut to "12345.6" and returns "12346".
        int dotPosition = 0;
        if (tmp.indexOf(".") != -1) {
            dotPosition = tmp.indexOf(".");
        }

        int decimalNum = size - dotPosition;
        if (dotPosition != 0) {
            decimalNum--;
        }

        if (decimalNum < 0) {
            decimalNum = 0;
        }

        int ePosition = tmp.lastIndexOf('E');
        if (ePosition == -1) {
            if (dotPosition == size) {
                size++;
            }
            size++;
            tmp = tmp.length() > size ? tmp.substring(0, size)
                    : tmp;

        } else {
            // With an exponent, the mantissa is cut to size+1 characters and the exponent suffix
            // is kept.
            size++;
            if (ePosition > size) {
                tmp = tmp.substring(0, size) + tmp.substring(ePosition);
            }
        }

        // HALF_UP rounds the cut value to the scale found above; decimalNum was clamped so it is
        // never negative.
        double dWrapper = Double.parseDouble(tmp);
        BigDecimal bigDecimal = new BigDecimal(Double.toString(dWrapper)).setScale(decimalNum,
                RoundingMode.HALF_UP);

        return bigDecimal.toString();
    }

    /**
     * Check and set current decimal separator type.
     */
    public static void setCurrentSeparatorType() {

        // Arabic and Khmer format locales switch the whole default locale to English first, so
        // separators are read from English symbols; this changes the JVM default for every later
        // locale-dependent call.
        if (Locale.getDefault(Locale.Category.FORMAT).getLanguage().equals("ar") || Locale.getDefault(Locale.Category.FORMAT).getLanguage().equals("km")) {
            Locale.setDefault(new Locale("en"));
        }
        // Until this runs, the static separators keep their US values.
        sThousandSeparator = DecimalFormatSymbols.getInstance().getGroupingSeparator();
        sThousandSeparatorFrance = DecimalFormatSymbols.getInstance(Locale.FRANCE).getGroupingSeparator();
        sDecimalSeparator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
    }

    /**
     * Text Max Size Truncate.
     */
    public static String sizeTruncate(String text, int maxLength) {
        // A maxLength of 200 returns the text untouched.
        if (maxLength == 200) {
            return text;
        }

        int dotPosition = 0, ePosition;

        if (text.contains(".")) {
            dotPosition = text.indexOf(".");
        }

        ePosition = text.lastIndexOf('E');
        // The exponent suffix is kept whole and the mantissa gets the remaining length:
        // "1.23456789E20" with maxLength 8 keeps "1.234" and returns "1.234E20".
        String exponentStr = ePosition != -1 ? text.substring(ePosition) : "";

        int exponentStrSize = exponentStr.length();
        int newLenAtStart = Math.min(text.length() - exponentStrSize, maxLength - exponentStrSize);

        if(ePosition == -1 && dotPosition != 0) {
            // Plain decimals are rounded, not cut, when too long or holding more than ten fraction
            // digits: "12345.678" with maxLength 6 becomes "12346".
            if (text.length() > maxLength || ((text.length() - dotPosition - 1) > DECIMAL_ROUND_MAX)) {
                text = roundNumber(text, newLenAtStart);
            }
        } else {
            // Text with no dot, or with an exponent, is cut without rounding.
            text = text.substring(0, newLenAtStart);
        }
        text += exponentStr;
        return text;
    }

    /**
     * Current thousand separator.
     */
    public static char thousandSepChar() {
        return sThousandSeparator;
    }

    /**
     * @return the last index of an arithmetic operator, or -1
     */
    public static int whereLastTokenArithmetic(String formula) {
        if (formula == null) {
            return ERROR_STATE;
        }
        int lastIndex = ERROR_STATE;
        int tokenIndex;

        // Takes the largest lastIndexOf over the five operator strings, signs included, so "2×−3"
        // returns 2, the index of '−'; null or no operator gives -1.
        for (final String token : ARITHMETIC_STR) {
            tokenIndex = formula.lastIndexOf(token);
            if (tokenIndex != -1 && lastIndex < tokenIndex) {
                lastIndex = tokenIndex;
            }
        }
        return lastIndex;
    }
}
