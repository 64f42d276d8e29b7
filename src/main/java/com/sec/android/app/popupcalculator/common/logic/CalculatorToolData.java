/*
 * Immutable result of one calculation: the shown text, the numeric value with its string form, an
 * error flag and an error code. Each value is fixed by the constructor and only read through
 * getters.
 */
package com.sec.android.app.popupcalculator.common.logic;

public class CalculatorToolData {
    private String mDisplayedText;
    private double mResult;
    private String mResultStr;
    private boolean mIsCalculateError;
    private int mErrorCode;

    public CalculatorToolData(String displayedText, double result, String resultStr, boolean isCalculateError, int errorCode) {
        mDisplayedText = displayedText;
        mResultStr = resultStr;
        mResult = result;
        mIsCalculateError = isCalculateError;
        mErrorCode = errorCode;
    }

    public String getDisplayedText() {
        return mDisplayedText;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public double getResult() {
        return mResult;
    }

    public String getResultStr() {
        return mResultStr;
    }

    public boolean isCalculateError() {
        return mIsCalculateError;
    }
}
