/*
 * One shared, reusable exception whose public message field holds an error code. Each
 * builder-style method sets that code and returns the same instance, so a call like throw
 * getInstance().maxInputException() sets the code and raises it in one expression. Because the
 * instance is shared, every such call overwrites the code for anyone still holding it.
 * getErrorMessage turns a code into localized text; plural resources get the matching limit from
 * Constants as both the quantity and the formatted number. The four string constants are plain
 * text values that this class does not use.
 */
package com.sec.android.app.popupcalculator.common.logic;

import android.content.Context;
import android.content.res.Resources;

import com.sec.android.app.popupcalculator.R;
import com.sec.android.app.popupcalculator.common.Constants;

import java.util.Locale;

//Syntax error
public class SyntaxException extends Exception {
    private static final long serialVersionUID = -7666262581797755340L;
    private static SyntaxException sInstance = null;

    public static final String DIVIDE_ZERO = "divide by zero";
    public static final String DIVISION_ZERO = "Division by zero";
    public static final String NAN = "NaN";
    public static final String INFINITY = "Infinity";

    // Error message
    private static final int MAX_OPERATOR_ERROR
            = R.plurals.K_Error3_plural;         // Max operator count is over 40
    public static final int MAX_INPUT_ERROR
            = R.plurals.K_Error2_plural;         // Max input is over 200
    private static final int RESULT_UNDEFINED_ERROR
            = R.string.K_Error19;                // Result undefined
    public static final int MAXIMUM_DIGITS_EXCEED_ERROR
            = R.plurals.maximum_digits_exceeded_plural; // Max number of digits over 15
    public static final int NUMBER_OVERFLOW_ERROR
            = R.string.K_Error4;                 // Number overflow
    public static final int INVALID_FORMAT_ERROR
            = R.string.K_error;               // Invalid format
    private static final int DIVISION_ZERO_ERROR
            = R.string.K_Error21;                // Division by zero
    public static final int MAXIMUM_POINT_EXCEED_ERROR
            = R.plurals.max_point_plural;                 // Cannot enter more than 10 numbers past the decimal point.
    public static final int MAXIMUM_POINT_EXCEED_ERROR_TIP = 2;                 // Cannot enter more than 2 numbers past the decimal point.
    /**
     * Holds either a resource id or the plain value MAXIMUM_POINT_EXCEED_ERROR_TIP.
     */
    public int message; // resource id

    // singleton
    private SyntaxException() {}

    /**
     * Created on the first call and returned on every later call.
     */
    public static SyntaxException getInstance() {
        if (sInstance == null) {
            sInstance = new SyntaxException();
        }

        return sInstance;
    }


    /**
     * This method and the others like it write message on the shared instance and return it.
     */
    public SyntaxException divisionZeroException() {
        message = DIVISION_ZERO_ERROR;
        return this;
    }

    public String getErrorMessage(Context context, int errorCode) {
        // The locale comes from the system resources and only affects number formatting; the text
        // itself comes from the resources of the context.
        Resources actResources = Resources.getSystem();
        Locale locale = actResources.getConfiguration().getLocales().get(0);

        String answer;

        // The cases compare resource ids, plus the literal 2 for the tip limit.
        switch (errorCode) {
            case MAX_INPUT_ERROR:
                // The limit picks the plural form and also fills the placeholder; for example, 200
                // selects the quantity form for 200 and prints 200.
                answer = String.format(locale,
                        context.getResources().getQuantityString(MAX_INPUT_ERROR,
                                Constants.MAX_INPUT),
                        Constants.MAX_INPUT);
                break;
            case MAX_OPERATOR_ERROR:
                answer = String.format(locale,
                        context.getResources().getQuantityString(MAX_OPERATOR_ERROR,
                                Constants.MAX_OPNUM),
                        Constants.MAX_OPNUM);
                break;

            // Example: code 2 uses the same max_point plural as MAXIMUM_POINT_EXCEED_ERROR, but
            // with quantity and value 2 instead of 10.
            case MAXIMUM_POINT_EXCEED_ERROR_TIP:
                answer = String.format(locale,
                        context.getResources().getQuantityString(MAXIMUM_POINT_EXCEED_ERROR,
                                Constants.MAX_DOT_NUM_TIP),
                        Constants.MAX_DOT_NUM_TIP);
                break;

            case MAXIMUM_POINT_EXCEED_ERROR:
                answer = String.format(locale,
                        context.getResources().getQuantityString(MAXIMUM_POINT_EXCEED_ERROR,
                                Constants.MAX_DOT_NUM),
                        Constants.MAX_DOT_NUM);
                break;
            case MAXIMUM_DIGITS_EXCEED_ERROR:
                answer = String.format(locale,
                        context.getResources().getQuantityString(MAXIMUM_DIGITS_EXCEED_ERROR,
                                Constants.MAX_NUM),
                        Constants.MAX_NUM);
                break;

            // plain string resources
            case DIVISION_ZERO_ERROR:       // Division by zero
            case NUMBER_OVERFLOW_ERROR:     // Number overflow
            case RESULT_UNDEFINED_ERROR:    // Result undefined
                // errorCode is itself the string id, which holds because these three cases are
                // string resources.
                answer = context.getResources().getString(errorCode);
                break;

            case INVALID_FORMAT_ERROR:      // invalid
            // Any code not matched here, including one stored through set, falls back to the
            // invalid format text.
            default:                        // syntax error
                answer = context.getResources().getString(INVALID_FORMAT_ERROR);
                break;
        }

        return answer;
    }

    public SyntaxException invalidFormatException() {
        message = INVALID_FORMAT_ERROR;
        return this;
    }

    public SyntaxException maxInputException() {
        message = MAX_INPUT_ERROR;
        return this;
    }

    public SyntaxException maxOperatorException() {
        message = MAX_OPERATOR_ERROR;
        return this;
    }

    public SyntaxException numberOverflowException() {
        message = NUMBER_OVERFLOW_ERROR;
        return this;
    }

    public SyntaxException resultUndefinedException() {
        message = RESULT_UNDEFINED_ERROR;
        return this;
    }

    /**
     * Stores any code without checking it; getErrorMessage shows codes it does not know as invalid
     * format.
     */
    public SyntaxException set(int code) {
        message = code;
        return this;
    }

    @Override
    public String toString() {
        // Shows the numeric code, not the text it resolves to.
        return "SyntaxException: " + message;
    }
}
