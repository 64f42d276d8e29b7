/*
 * Groups five LoanRate entries, d0 to d4, each holding two rate strings, com and acc, which start
 * empty rather than null.
 */
package com.sec.android.app.popupcalculator.converter.mortgage.svc.data;

/**
 * Mortgage loan rate
 */
public class MortgageRate {
    public final LoanRate d0 = new LoanRate();
    public final LoanRate d1 = new LoanRate();
    public final LoanRate d2 = new LoanRate();
    public final LoanRate d3 = new LoanRate();
    public final LoanRate d4 = new LoanRate();

    public static class LoanRate {
        public String com = "";
        public String acc = "";
    }
}
