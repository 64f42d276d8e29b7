/*
 * Holds one currency conversion entry: the source currency in n1, the target currency in n2 and
 * the rate in r, all kept as strings.
 */
package com.sec.android.app.popupcalculator.converter.controller;

public class Exchange {
    private String n1;
    private String n2;
    private String r;

    public String getFromCurrency() {
        return this.n1;
    }

    public String getRate() {
        return this.r;
    }

    public String getToCurrency() {
        return this.n2;
    }

    public void setFromCurrency(String fromCurrency) {
        this.n1 = fromCurrency;
    }

    public void setRate(String rate) {
        this.r = rate;
    }

    public void setToCurrency(String toCurrency) {
        this.n2 = toCurrency;
    }
}
