/*
 * Numeric limits that SyntaxException.getErrorMessage inserts into its error messages.
 */
package com.sec.android.app.popupcalculator.common;

public interface Constants {
    int MAX_INPUT = 200;
    int MAX_OPNUM = 40;
    int MAX_NUM = 15;
    int MAX_DOT_NUM = 10;
    int MAX_DOT_NUM_TIP = 2;
}
