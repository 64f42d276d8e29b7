/*
 * Holds the last mortgage inputs as public fields: repayment method, period, amounts, base and
 * multiplier rates, and separator characters.
 */
package com.sec.android.app.popupcalculator.converter.mortgage.svc.data;

public class MortgageLastStateEntity {
    public int repaymentMethod;
    public int period;
    public String amount;
    public String amountCommercial;
    public String amountFund;
    public String rateBase, rateBaseCommercial, rateBaseFund;
    public String rateMul, rateMulCommercial, rateMulFund;
    public String decimalChar, thousandSepChar;
}
