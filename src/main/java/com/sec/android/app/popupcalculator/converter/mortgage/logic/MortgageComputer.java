/*
 * Computes mortgage figures for a loan split into a commercial part and a fund part, under two
 * schemes: equal installments (annuity) and decreasing installments (equal principal each month).
 * Each arithmetic step is built as a text formula with the calculator's operator symbols and
 * evaluated by CalculateTool with a new CalculatorLogic, so every value is carried as a string.
 * setInput scales the inputs into static fields and runs calculate, which fills the derived static
 * fields; getResult, getListEqual and getListDecreasing only read that shared state, so setInput
 * or setCacheData must run first. getCacheData and setCacheData copy the whole state to and from a
 * Bundle without recomputing, and clearAllData resets it to null.
 */
package com.sec.android.app.popupcalculator.converter.mortgage.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.sec.android.app.popupcalculator.common.logic.CalculateTool;
import com.sec.android.app.popupcalculator.common.logic.CalculatorLogic;
import com.sec.android.app.popupcalculator.common.utils.CommonUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Every member is static, so there is one calculation per process and every public method reads or
 * writes the same fields.
 */
public class MortgageComputer {
    /**
     * Keys of the Bundle built by getResult; the _YUAN entries carry gross interest as computed,
     * while the other amount entries are divided by 10000 first.
     */
    public static final String FIRST_MONTH_REPAYMENT = "first_month_repayment";
    public static final String GROSS_INTEREST_DI = "gross_interest_decreasing_installments";
    public static final String GROSS_INTEREST_DI_YUAN = "gross_interest_decreasing_installments_yuan";
    public static final String GROSS_INTEREST_EI = "gross_interest_equal_installments";
    public static final String GROSS_INTEREST_EI_YUAN = "gross_interest_equal_installments_yuan";
    public static final String GROSS_REPAYMENT_DI = "gross_repayment_decreasing_installments";
    public static final String GROSS_REPAYMENT_EI = "gross_repayment_equal_installments";
    /**
     * Keys used by getCacheData and setCacheData; each field must be written and read under the
     * same key for a restore to work.
     */
    private static final String KEY_COMMERCIAL_AMOUNT = "key_commercial_amount";
    private static final String KEY_COMMERCIAL_RATE_MONTH = "key_commercial_rate_month";
    private static final String KEY_COMMERCIAL_RATE_YEAR = "key_commercial_rate_year";
    private static final String KEY_COMMERCIAL_REPAYMENT_AVG_MONTH = "key_commercial_repayment_avg_month";
    private static final String KEY_FIRST_MONTHLY_REPAYMENT = "key_first_monthly_repayment";
    private static final String KEY_FUND_AMOUNT = "key_fund_amount";
    private static final String KEY_FUND_RATE_MONTH = "key_fund_rate_month";
    private static final String KEY_FUND_RATE_YEAR = "key_fund_rate_year";
    private static final String KEY_FUND_REPAYMENT_AVG_MONTH = "key_fund_repayment_avg_month";
    private static final String KEY_GROSS_INTEREST_DECREASING = "key_gross_interest_decreasing";
    private static final String KEY_GROSS_INTEREST_EQUAL = "key_gross_interest_equal";
    private static final String KEY_GROSS_REPAYMENT_DECREASING = "key_gross_repayment_decreasing";
    private static final String KEY_GROSS_REPAYMENT_EQUAL = "key_gross_repayment_equal";
    /**
     * Keys of each schedule row map built by getHashMapData.
     */
    private static final String KEY_INTEREST = "Interest";
    private static final String KEY_MONTH = "Month";
    private static final String KEY_MONTHLY_DECREASE = "key_monthly_decrease";
    private static final String KEY_MONTHLY_REPAYMENT = "key_monthly_repayment";
    private static final String KEY_MONTHS = "key_months";
    private static final String KEY_MORTGAGE_AMOUNT = "key_mortgage_amount";
    private static final String KEY_PRINCIPAL = "Principal";
    private static final String KEY_REMAINING = "Remaining";
    private static final String KEY_REPAYMENT = "Repayment";
    private static final String KEY_YEAR = "Year";
    public static final String LOAN_AMOUNT = "loan_amount";
    /**
     * Used both as the subtraction operator inside formulas and to spot a negative result in
     * getGrossInterestEqual.
     */
    private static final String MINUS = "-";
    private static final String TAG = "MortgageComputer";
    public static final String MONTH_REPAYMENT = "Month_repayment";
    public static final String MONTH_DECREASE = "Month_decrease";
    /**
     * Amounts hold base units after the ×10000 scaling in setInput, rates hold fractions after
     * ÷100, and sMonths holds the term text as passed in; derived fields are set by calculate or
     * restored by setCacheData.
     */
    private static String sCommercialAmount;
    private static String sCommercialRateMonth;
    private static String sCommercialRateYear;
    private static String sCommercialRepaymentAvgMonth;
    private static String sFirstMonthlyRepayment;
    private static String sFundAmount;
    private static String sFundRateMonth;
    private static String sFundRateYear;
    private static String sFundRepaymentAvgMonth;
    private static String sGrossInterestDecreasing;
    private static String sGrossInterestEqual;
    private static String sGrossRepaymentDecreasing;
    private static String sGrossRepaymentEqual;
    private static String sMonthlyDecrease;
    private static String sMonthlyRepayment;
    private static String sMonths;
    private static String sMortgageAmount;
    /**
     * One shared list: getListEqual and getListDecreasing clear and refill it, so a list returned
     * earlier changes content when either is called again.
     */
    @SuppressLint({"StaticFieldLeak"})
    private static final ArrayList<HashMap<String, Object>> sList = new ArrayList<>();

    /**
     * Total principal as the sum of both parts, returned unrounded.
     */
    private static String getLoanAmount(String commercialAmount, String fundAmount) {
        String formula = commercialAmount + "+" + fundAmount;
        Log.d(TAG, "getLoanAmount: formula=" + formula);
        String realTimeResult = CalculateTool.getRealTimeResult(new CalculatorLogic(), formula);
        Log.d(TAG, "getLoanAmount: result=" + realTimeResult);
        return realTimeResult;
    }

    /**
     * First installment of the decreasing scheme: the principal share amount/n plus interest on
     * the whole amount. Example: 120000 over 12 months at 0.005 a month gives 10000 + 600 = 10600.
     * Reads sMonths, so setInput must have stored it.
     */
    private static String getRepaymentFirstMonth(String amount, String monthRate) {
        String formula = amount + "÷" + sMonths + "+" + amount + "×" + monthRate;
        Log.d(TAG, "getRepaymentFirstMonth: formula=" + formula);
        String realTimeResult = CalculateTool.getRealTimeResult(new CalculatorLogic(), formula);
        Log.d(TAG, "getRepaymentFirstMonth: result=" + realTimeResult);
        return realTimeResult;
    }

    /**
     * Each month amount/n more principal is repaid, so the next installment falls by
     * (amount/n)×monthRate. Example: 120000/12×0.005 = 50.
     */
    private static String getMonthDecrease(String amount, String monthRate) {
        String formula = amount + "÷" + sMonths + "×" + monthRate;
        Log.d(TAG, "getMonthDecrease: formula=" + formula);
        String realTimeResult = CalculateTool.getRealTimeResult(new CalculatorLogic(), formula);
        Log.d(TAG, "getMonthDecrease: result=" + realTimeResult);
        return realTimeResult;
    }

    /**
     * Monthly rate as the annual fraction over 12; example 0.06 gives 0.005.
     */
    private static String getMonthRate(String yearRate) {
        String formula = yearRate + "÷12";
        Log.d(TAG, "getMonthRate: formula=" + formula);
        String realTimeResult = CalculateTool.getRealTimeResult(new CalculatorLogic(), formula);
        Log.d(TAG, "getMonthRate: result=" + realTimeResult);
        return realTimeResult;
    }

    /**
     * Growth factor (1+r)^n used by the annuity formula; example (1.005)^12 ≈ 1.0617.
     */
    private static String getMonthRatePow(String monthRate) {
        String formula = "(1+" + monthRate + ")^" + sMonths;
        Log.d(TAG, "getMonthRatePow: formula=" + formula);
        String realTimeResult = CalculateTool.getRealTimeResult(new CalculatorLogic(), formula);
        Log.d(TAG, "getMonthRatePow: result=" + realTimeResult);
        return realTimeResult;
    }

    /**
     * Level payment P·r·(1+r)^n / ((1+r)^n − 1). Example: 120000 at 0.005 over 12 months gives 600
     * × 1.0617 / 0.0617 ≈ 10327.97. Both formulas are built and logged, but only one is evaluated.
     */
    private static String getRepaymentAverageMonth(String amount, String monthRate, String monthRatePow) {
        String realTimeResult;
        String annuityFormula = "(" + amount + "×" + monthRate + "×" + monthRatePow + ")÷(" + monthRatePow + "-1)";
        String zeroRateFormula = amount + "÷" + sMonths;
        Log.d(TAG, "getRepaymentAverageMonth: formula1=" + annuityFormula);
        Log.d(TAG, "getRepaymentAverageMonth: formula2=" + zeroRateFormula);
        // Without interest the amount is simply spread evenly over the months
        if ("0".equals(monthRate)) {
            realTimeResult = CalculateTool.getRealTimeResult(new CalculatorLogic(), zeroRateFormula);
        } else {
            realTimeResult = CalculateTool.getRealTimeResult(new CalculatorLogic(), annuityFormula);
        }
        Log.d(TAG, "getRepaymentAverageMonth: result=" + realTimeResult);
        return realTimeResult;
    }

    /**
     * Unlike most helpers here, the sum is rounded to four decimals; used to combine the
     * commercial and fund parts.
     */
    private static String getPlus(String left, String right) {
        String formula = left + "+" + right;
        Log.d(TAG, "getPlus: formula=" + formula);
        String realTimeResult = CalculateTool.getRealTimeResult(new CalculatorLogic(), formula);
        Log.d(TAG, "getPlus: result=" + realTimeResult);
        return fourPointDigit(realTimeResult);
    }

    /**
     * Total interest under equal installments is all payments minus principal. Example: 10327.97 ×
     * 12 − 120000 ≈ 3935.64.
     */
    private static String getGrossInterestEqual(String amount, String repaymentAvgMonth) {
        String formula = repaymentAvgMonth + "×" + sMonths + MINUS + amount;
        Log.d(TAG, "getGrossInterestEqual: formula=" + formula);
        String realTimeResult = CalculateTool.getRealTimeResult(new CalculatorLogic(), formula);
        Log.d(TAG, "getGrossInterestEqual: result=" + realTimeResult);
        // A null or empty result, or one whose text starts with a hyphen, is reported as "0".
        return (realTimeResult == null || realTimeResult.length() <= 0) ? "0" : realTimeResult.substring(0, 1).equals(MINUS) ? "0" : realTimeResult;
    }

    /**
     * Interest falls linearly from amount×r in the first month to amount×r/n in the last, so the
     * total is amount×r×(n+1)/2. Example: 120000 × 0.005 × 13 / 2 = 3900.
     */
    private static String getGrossInterestDecreasing(String amount, String monthRate) {
        String formula = amount + "×" + monthRate + "×(" + sMonths + "+1)÷2";
        Log.d(TAG, "getGrossInterestDecreasing: formula=" + formula);
        String realTimeResult = CalculateTool.getRealTimeResult(new CalculatorLogic(), formula);
        Log.d(TAG, "getGrossInterestDecreasing: result=" + realTimeResult);
        return realTimeResult;
    }

    /**
     * Reverses the ×10000 scaling of setInput for getResult; example 123900 gives 12.39.
     */
    private static String divideTenThousand(String value) {
        String formula = value + "÷10000";
        Log.d(TAG, "divideTenThousand: formula=" + formula);
        String realTimeResult = CalculateTool.getRealTimeResult(new CalculatorLogic(), formula);
        Log.d(TAG, "divideTenThousand: result=" + realTimeResult);
        return realTimeResult;
    }

    /**
     * Amounts are passed in units of ten thousand; example 12 becomes 120000.
     */
    private static String transAmountFormat(String amount) {
        String formula = amount + "×10000";
        Log.d(TAG, "transAmountFormat: formula=" + formula);
        String realTimeResult = CalculateTool.getRealTimeResult(new CalculatorLogic(), formula);
        Log.d(TAG, "transAmountFormat: result=" + realTimeResult);
        return realTimeResult;
    }

    /**
     * Turns a percentage into a fraction; example 4.9 becomes 0.049.
     */
    private static String transRateFormat(String rate) {
        String formula = rate + "÷100";
        Log.d(TAG, "transRateFormat: formula=" + formula);
        String realTimeResult = CalculateTool.getRealTimeResult(new CalculatorLogic(), formula);
        Log.d(TAG, "transRateFormat: result=" + realTimeResult);
        return realTimeResult;
    }

    /**
     * Installment for the zero-based month index k is first − decrease × k. Example: 10600 − 50 ×
     * 3 = 10450 for the fourth month.
     */
    private static String getMonthRepaymentDecreasing(String monthIndex) {
        String formula = sFirstMonthlyRepayment + "-(" + sMonthlyDecrease + "×" + monthIndex + ")";
        Log.d(TAG, "getMonthRepaymentDecreasing: formula=" + formula);
        String realTimeResult = CalculateTool.getRealTimeResult(new CalculatorLogic(), formula);
        Log.d(TAG, "getMonthRepaymentDecreasing: result=" + realTimeResult);
        return realTimeResult;
    }

    /**
     * Running total of principal repaid: adds this month's payment minus its interest. Example
     * first month: 0 + (10327.97 − 600) = 9727.97.
     */
    private static String getRepaymentPrincipal(String repaidPrincipal, String repaymentAvgMonth, String monthInterest) {
        String formula = repaidPrincipal + "+(" + repaymentAvgMonth + MINUS + monthInterest + ")";
        Log.d(TAG, "getRepaymentPrincipal: formula=" + formula);
        String realTimeResult = CalculateTool.getRealTimeResult(new CalculatorLogic(), formula);
        Log.d(TAG, "getRepaymentPrincipal: result=" + realTimeResult);
        return realTimeResult;
    }

    /**
     * Interest for a month is the rate times the balance still owed, rounded to four decimals.
     * Example: 0.005 × 120000 = 600 in the first month, then 0.005 × (120000 − 9727.97) ≈ 551.36.
     */
    private static String getMonthInterestEqual(String amount, String repaidPrincipal, String monthRate) {
        String formula = monthRate + "×(" + amount + MINUS + repaidPrincipal + ")";
        Log.d(TAG, "getMonthInterestEqual: formula=" + formula);
        String realTimeResult = CalculateTool.getRealTimeResult(new CalculatorLogic(), formula);
        Log.d(TAG, "getMonthInterestEqual: result=" + realTimeResult);
        return fourPointDigit(realTimeResult);
    }

    /**
     * Equal principal share of the combined loan; example 120000 / 12 = 10000.
     */
    private static String getMonthPrincipalDecreasing(String months) {
        String formula = sMortgageAmount + "÷" + months;
        Log.d(TAG, "getMonthPrincipalDecreasing: formula=" + formula);
        String realTimeResult = CalculateTool.getRealTimeResult(new CalculatorLogic(), formula);
        Log.d(TAG, "getMonthPrincipalDecreasing: result=" + realTimeResult);
        return realTimeResult;
    }

    /**
     * Difference rounded to four decimals, as getPlus does for sums.
     */
    private static String getMinus(String left, String right) {
        String formula = left + MINUS + right;
        Log.d(TAG, "getMinus: formula=" + formula);
        String realTimeResult = CalculateTool.getRealTimeResult(new CalculatorLogic(), formula);
        Log.d(TAG, "getMinus: result=" + realTimeResult);
        return fourPointDigit(realTimeResult);
    }

    /**
     * Total still to pay under equal installments: the combined payment times the months left
     * after this row; in the first of 12 rows that is 11 months.
     */
    private static String getTotalRemainEqual(String remainingMonths) {
        String formula = sMonthlyRepayment + "×" + remainingMonths;
        Log.d(TAG, "getTotalRemainEqual: formula=" + formula);
        String realTimeResult = CalculateTool.getRealTimeResult(new CalculatorLogic(), formula);
        Log.d(TAG, "getTotalRemainEqual: result=" + realTimeResult);
        return realTimeResult;
    }

    /**
     * Every value shown to the user goes through this two-decimal rounding.
     */
    private static String displayFormatForDigit(String value) {
        return twoPointDigitAddRound(value);
    }

    /**
     * Rounds to two decimal places for display. Null gives "". Outside euro mode the value is
     * rounded half up, and an unparsable value becomes "0.00". In euro mode a single fraction
     * digit is left as it is.
     */
    private static String twoPointDigitAddRound(String value) {
        if (value == null) {
            return "";
        }
        if (CommonUtils.getIsEuroModeOn()) {
            // A value with no comma, or with only one fraction digit, skips the branch and is
            // returned as it came.
            String[] split = value.split(",");
            if (split.length > 1 && split[1].length() > 1) {
                // The fraction digits are rounded as 0.xxx; example ",125" becomes 0.13.
                BigDecimal bigDecimal = new BigDecimal("0." + split[1]).setScale(2, RoundingMode.HALF_UP);
                // A fraction that rounds up to a whole unit carries into the integer part.
                if (bigDecimal.compareTo(BigDecimal.ONE) >= 0) {
                    // The sign is the Unicode minus U+2212; it is removed so BigDecimal can parse
                    // the integer part and put back afterwards. Example "−3,996" becomes "−4,00".
                    String sign = split[0].startsWith("\u2212") ? "\u2212" : "";
                    split[0] = sign + new BigDecimal(split[0].substring(sign.length())).add(BigDecimal.ONE);
                }
                // Characters two to four of the scale-2 text are the two fraction digits; when the
                // carry gave 1.00 they are "00".
                split[1] = bigDecimal.toString().substring(2, 4);
                value = split[0] + "," + split[1];
            }
        } else {
            // This default remains when parsing fails, so unparsable input shows as "0.00".
            BigDecimal rounded = new BigDecimal("0.00");
            try {
                // Half-up rounding; example 2.345 becomes 2.35 and 600 becomes 600.00.
                rounded = new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP);
            } catch (NumberFormatException | NullPointerException e) {
                Log.d(TAG, "twoPointDigitAddRound: " + e.toString());
            }
            value = rounded.toString();
        }
        return value;
    }

    /**
     * Rounds to four decimal places, half up. In euro mode the comma is the decimal separator, so
     * the digits after it are rounded, only when there are more than three, and a carry goes into
     * the integer part. If the number fails to parse, the input is returned unchanged.
     */
    private static String fourPointDigit(String value) {
        if (CommonUtils.getIsEuroModeOn()) {
            String[] split = value.split(",");
            // Fractions of three digits or fewer are left as they are, without padding.
            if (split.length > 1 && split[1].length() > 3) {
                BigDecimal bigDecimal = new BigDecimal("0." + split[1]).setScale(4, RoundingMode.HALF_UP);
                // A fraction that rounds up to a whole unit carries into the integer part.
                if (bigDecimal.compareTo(BigDecimal.ONE) >= 0) {
                    String sign = split[0].startsWith("\u2212") ? "\u2212" : "";
                    split[0] = sign + new BigDecimal(split[0].substring(sign.length())).add(BigDecimal.ONE);
                }
                // Characters two to six of the scale-4 text are the four fraction digits; after a
                // carry the value is 1.0000 and they are "0000".
                split[1] = bigDecimal.toString().substring(2, 6);
                value = split[0] + "," + split[1];
            }
        } else {
            try {
                // Returns at once on success; example "600.123456" becomes "600.1235" and "600"
                // becomes "600.0000". On failure control falls through and the input comes back
                // unchanged.
                return new BigDecimal(value).setScale(4, RoundingMode.HALF_UP).toString();
            } catch (NumberFormatException | NullPointerException e) {
                Log.d(TAG, "fourPointDigit: " + e.toString());
            }
        }
        return value;
    }

    /**
     * One schedule row; year and month stay Integers, with month zero-based as Calendar gives it,
     * and the other values arrive already formatted.
     */
    private static HashMap<String, Object> getHashMapData(int year, int month, String repayment, String principal, String interest, String remaining) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put(KEY_YEAR, year);
        hashMap.put(KEY_MONTH, month);
        hashMap.put(KEY_REPAYMENT, repayment);
        hashMap.put(KEY_PRINCIPAL, principal);
        hashMap.put(KEY_INTEREST, interest);
        hashMap.put(KEY_REMAINING, remaining);
        return hashMap;
    }

    /**
     * The order matters: monthly rates must exist before the growth factors and level payments,
     * and sMortgageAmount before both gross repayments. Each figure is computed per part with its
     * own rate and then summed with getPlus.
     */
    private static void calculate() {
        sCommercialRateMonth = getMonthRate(sCommercialRateYear);
        sFundRateMonth = getMonthRate(sFundRateYear);
        String commercialRatePow = getMonthRatePow(sCommercialRateMonth);
        String fundRatePow = getMonthRatePow(sFundRateMonth);
        sCommercialRepaymentAvgMonth = getRepaymentAverageMonth(sCommercialAmount, sCommercialRateMonth, commercialRatePow);
        sFundRepaymentAvgMonth = getRepaymentAverageMonth(sFundAmount, sFundRateMonth, fundRatePow);
        // Combined equal installment for both parts, rounded to four decimals.
        sMonthlyRepayment = getPlus(sCommercialRepaymentAvgMonth, sFundRepaymentAvgMonth);
        sFirstMonthlyRepayment = getPlus(getRepaymentFirstMonth(sCommercialAmount, sCommercialRateMonth), getRepaymentFirstMonth(sFundAmount, sFundRateMonth));
        sMonthlyDecrease = getPlus(getMonthDecrease(sCommercialAmount, sCommercialRateMonth), getMonthDecrease(sFundAmount, sFundRateMonth));
        sMortgageAmount = getLoanAmount(sCommercialAmount, sFundAmount);
        // Each part's equal-installment interest is clamped at "0" before the sum.
        sGrossInterestEqual = getPlus(getGrossInterestEqual(sCommercialAmount, sCommercialRepaymentAvgMonth), getGrossInterestEqual(sFundAmount, sFundRepaymentAvgMonth));
        sGrossInterestDecreasing = getPlus(getGrossInterestDecreasing(sCommercialAmount, sCommercialRateMonth), getGrossInterestDecreasing(sFundAmount, sFundRateMonth));
        // Gross repayment under each scheme is the combined principal plus that scheme's total
        // interest.
        sGrossRepaymentEqual = getPlus(sMortgageAmount, sGrossInterestEqual);
        sGrossRepaymentDecreasing = getPlus(sMortgageAmount, sGrossInterestDecreasing);
    }

    /**
     * Empties each row map as well as the list, so maps handed out earlier are emptied too.
     */
    public static void clearList() {
        if (!sList.isEmpty()) {
            for (HashMap<String, Object> hashMap : sList) {
                hashMap.clear();
            }
            sList.clear();
        }
    }

    /**
     * Builds one row per month starting at the current calendar month. The repaid principal of
     * each part is tracked separately because each part has its own rate; each row shows the
     * combined payment, its principal and interest split, and the total still to pay.
     */
    public static ArrayList<HashMap<String, Object>> getListEqual() {
        sList.clear();
        Calendar calendar = Calendar.getInstance();
        // MONTH is counted from 0.
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        // Stays 0 when sMonths is not an integer; Integer.parseInt also throws
        // NumberFormatException on null, so the list comes back empty in both cases.
        int months = 0;
        try {
            months = Integer.parseInt(sMonths);
        } catch (NumberFormatException e) {
            Log.d(TAG, "getListEqual: " + e.toString());
        }
        String commercialPrincipal = "0";
        String fundPrincipal = "0";
        String commercialInterest = "0";
        String fundInterest = "0";
        // Holds the combined interest of the current row.
        String monthInterest = "0";
        for (int index = 0; index < months; index++) {
            String remainingMonths = Integer.toString((months - index) - 1);
            // A part whose scaled amount is exactly "0" is skipped, so its interest and principal
            // stay "0"; if both parts are zero the row interest stays "0".
            if (!"0".equals(sCommercialAmount)) {
                monthInterest = getMonthInterestEqual(sCommercialAmount, commercialPrincipal, sCommercialRateMonth);
                commercialInterest = monthInterest;
            }
            if (!"0".equals(sFundAmount)) {
                monthInterest = getMonthInterestEqual(sFundAmount, fundPrincipal, sFundRateMonth);
                fundInterest = monthInterest;
            }
            // With both parts present, the row interest is the sum of the two.
            if (!"0".equals(sCommercialAmount) && !"0".equals(sFundAmount)) {
                monthInterest = getPlus(commercialInterest, fundInterest);
            }
            // Principal is updated only after the interest, so the interest uses the balance
            // before this month's payment.
            if (!"0".equals(sCommercialAmount)) {
                commercialPrincipal = getRepaymentPrincipal(commercialPrincipal, sCommercialRepaymentAvgMonth, commercialInterest);
            }
            if (!"0".equals(sFundAmount)) {
                fundPrincipal = getRepaymentPrincipal(fundPrincipal, sFundRepaymentAvgMonth, fundInterest);
            }
            // Payment and interest are rounded to two decimals before subtracting, so outside euro
            // mode the shown principal plus the shown interest equals the shown payment.
            sList.add(getHashMapData(year, month, displayFormatForDigit(sMonthlyRepayment), displayFormatForDigit(getMinus(twoPointDigitAddRound(sMonthlyRepayment), twoPointDigitAddRound(monthInterest))), displayFormatForDigit(monthInterest), displayFormatForDigit(getTotalRemainEqual(remainingMonths))));
            // December is the last month of the year, so the schedule rolls into January of the
            // next year.
            if (month == Calendar.DECEMBER) {
                year++;
                month = Calendar.JANUARY;
            } else {
                month++;
            }
        }
        return sList;
    }

    /**
     * Builds the decreasing schedule: principal is the same each month, the installment falls by
     * sMonthlyDecrease, interest is the installment minus principal, and the balance starts from
     * the gross decreasing repayment, which includes all interest.
     */
    public static ArrayList<HashMap<String, Object>> getListDecreasing() {
        sList.clear();
        String monthPrincipalDecreasing = getMonthPrincipalDecreasing(sMonths);
        // The balance runs from the total owed with interest, not from principal alone.
        String remaining = sGrossRepaymentDecreasing;
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        int months = 0;
        try {
            months = Integer.parseInt(sMonths);
        } catch (NumberFormatException e) {
            Log.d(TAG, "getListDecreasing: " + e.toString());
        }
        for (int index = 0; index < months; index++) {
            String monthRepaymentDecreasing;
            // The last installment pays off whatever is left
            if (index == months - 1) {
                // Using the balance as the last installment brings it to exactly zero and absorbs
                // the rounding left by earlier rows.
                monthRepaymentDecreasing = remaining;
            } else {
                monthRepaymentDecreasing = getMonthRepaymentDecreasing(Integer.toString(index));
            }
            // Both operands are rounded to two decimals first, so the balance stays on display
            // precision.
            String remainingAfter = getMinus(twoPointDigitAddRound(remaining), twoPointDigitAddRound(monthRepaymentDecreasing));
            // Interest is what the installment pays beyond the fixed principal; first month
            // example 10600 − 10000 = 600.
            String monthInterest = getMinus(twoPointDigitAddRound(monthRepaymentDecreasing), monthPrincipalDecreasing);
            sList.add(getHashMapData(year, month, displayFormatForDigit(monthRepaymentDecreasing), displayFormatForDigit(monthPrincipalDecreasing), displayFormatForDigit(monthInterest), displayFormatForDigit(remainingAfter)));
            if (month == Calendar.DECEMBER) {
                year++;
                month = Calendar.JANUARY;
            } else {
                month++;
            }
            // The new balance feeds the next row and, in the last one, becomes the final
            // installment.
            remaining = remainingAfter;
        }
        return sList;
    }

    /**
     * Per-month figures are kept in base units, while the loan amount, gross interests and gross
     * repayments are divided by 10000 back to the entry unit; the _YUAN keys keep gross interest
     * undivided. Only reads state, so a calculation or restore must come first.
     */
    public static Bundle getResult() {
        Bundle bundle = new Bundle();
        bundle.putString(MONTH_REPAYMENT, displayFormatForDigit(sMonthlyRepayment));
        bundle.putString(FIRST_MONTH_REPAYMENT, displayFormatForDigit(sFirstMonthlyRepayment));
        bundle.putString(MONTH_DECREASE, displayFormatForDigit(sMonthlyDecrease));
        bundle.putString(LOAN_AMOUNT, displayFormatForDigit(divideTenThousand(sMortgageAmount)));
        bundle.putString(GROSS_INTEREST_EI, displayFormatForDigit(divideTenThousand(sGrossInterestEqual)));
        bundle.putString(GROSS_INTEREST_DI, displayFormatForDigit(divideTenThousand(sGrossInterestDecreasing)));
        bundle.putString(GROSS_INTEREST_EI_YUAN, displayFormatForDigit(sGrossInterestEqual));
        bundle.putString(GROSS_INTEREST_DI_YUAN, displayFormatForDigit(sGrossInterestDecreasing));
        bundle.putString(GROSS_REPAYMENT_EI, displayFormatForDigit(divideTenThousand(sGrossRepaymentEqual)));
        bundle.putString(GROSS_REPAYMENT_DI, displayFormatForDigit(divideTenThousand(sGrossRepaymentDecreasing)));
        return bundle;
    }

    /**
     * Snapshots every input and derived field, null ones included, so setCacheData can restore
     * them without recomputing.
     */
    public static Bundle getCacheData() {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_MONTHS, sMonths);
        bundle.putString(KEY_COMMERCIAL_AMOUNT, sCommercialAmount);
        bundle.putString(KEY_FUND_AMOUNT, sFundAmount);
        bundle.putString(KEY_COMMERCIAL_RATE_YEAR, sCommercialRateYear);
        bundle.putString(KEY_FUND_RATE_YEAR, sFundRateYear);
        bundle.putString(KEY_COMMERCIAL_RATE_MONTH, sCommercialRateMonth);
        bundle.putString(KEY_FUND_RATE_MONTH, sFundRateMonth);
        bundle.putString(KEY_COMMERCIAL_REPAYMENT_AVG_MONTH, sCommercialRepaymentAvgMonth);
        bundle.putString(KEY_FUND_REPAYMENT_AVG_MONTH, sFundRepaymentAvgMonth);
        bundle.putString(KEY_MONTHLY_REPAYMENT, sMonthlyRepayment);
        bundle.putString(KEY_FIRST_MONTHLY_REPAYMENT, sFirstMonthlyRepayment);
        bundle.putString(KEY_MONTHLY_DECREASE, sMonthlyDecrease);
        bundle.putString(KEY_MORTGAGE_AMOUNT, sMortgageAmount);
        bundle.putString(KEY_GROSS_INTEREST_EQUAL, sGrossInterestEqual);
        bundle.putString(KEY_GROSS_INTEREST_DECREASING, sGrossInterestDecreasing);
        bundle.putString(KEY_GROSS_REPAYMENT_EQUAL, sGrossRepaymentEqual);
        bundle.putString(KEY_GROSS_REPAYMENT_DECREASING, sGrossRepaymentDecreasing);
        return bundle;
    }

    /**
     * Scales the amounts and rates, stores them, drops any old schedule rows and recomputes every
     * derived field; schedules must be rebuilt afterwards.
     */
    public static void setInput(Context context, String commercialAmount, String fundAmount, String commercialRateYear, String fundRateYear, String months) {
        sCommercialAmount = transAmountFormat(commercialAmount);
        sFundAmount = transAmountFormat(fundAmount);
        sCommercialRateYear = transRateFormat(commercialRateYear);
        sFundRateYear = transRateFormat(fundRateYear);
        // The term is stored as passed in and inserted into formulas as text, so it must be a
        // number the calculator accepts.
        sMonths = months;
        sList.clear();
        calculate();
    }

    /**
     * Restores each field under the key getCacheData used; a null bundle leaves the state
     * unchanged. Nothing is recomputed and sList is not rebuilt.
     */
    public static void setCacheData(Bundle bundle) {
        if (bundle != null) {
            sMonths = bundle.getString(KEY_MONTHS);
            sCommercialAmount = bundle.getString(KEY_COMMERCIAL_AMOUNT);
            sFundAmount = bundle.getString(KEY_FUND_AMOUNT);
            sCommercialRateYear = bundle.getString(KEY_COMMERCIAL_RATE_YEAR);
            sFundRateYear = bundle.getString(KEY_FUND_RATE_YEAR);
            sCommercialRateMonth = bundle.getString(KEY_COMMERCIAL_RATE_MONTH);
            sFundRateMonth = bundle.getString(KEY_FUND_RATE_MONTH);
            sCommercialRepaymentAvgMonth = bundle.getString(KEY_COMMERCIAL_REPAYMENT_AVG_MONTH);
            sFundRepaymentAvgMonth = bundle.getString(KEY_FUND_REPAYMENT_AVG_MONTH);
            sMonthlyRepayment = bundle.getString(KEY_MONTHLY_REPAYMENT);
            sFirstMonthlyRepayment = bundle.getString(KEY_FIRST_MONTHLY_REPAYMENT);
            sMonthlyDecrease = bundle.getString(KEY_MONTHLY_DECREASE);
            sMortgageAmount = bundle.getString(KEY_MORTGAGE_AMOUNT);
            sGrossInterestEqual = bundle.getString(KEY_GROSS_INTEREST_EQUAL);
            sGrossInterestDecreasing = bundle.getString(KEY_GROSS_INTEREST_DECREASING);
            sGrossRepaymentEqual = bundle.getString(KEY_GROSS_REPAYMENT_EQUAL);
            sGrossRepaymentDecreasing = bundle.getString(KEY_GROSS_REPAYMENT_DECREASING);
        }
    }

    /**
     * Nulls every input and derived field but leaves sList as it is; clearList empties that
     * separately.
     */
    public static void clearAllData() {
        sMonths = null;
        sCommercialAmount = null;
        sFundAmount = null;
        sCommercialRateYear = null;
        sFundRateYear = null;
        sCommercialRateMonth = null;
        sFundRateMonth = null;
        sCommercialRepaymentAvgMonth = null;
        sFundRepaymentAvgMonth = null;
        sMonthlyRepayment = null;
        sFirstMonthlyRepayment = null;
        sMonthlyDecrease = null;
        sMortgageAmount = null;
        sGrossInterestEqual = null;
        sGrossInterestDecreasing = null;
        sGrossRepaymentEqual = null;
        sGrossRepaymentDecreasing = null;
    }
}
