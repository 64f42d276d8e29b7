/*
 * Holds one constant: the web page address for exchange rate data.
 */
package com.sec.android.app.popupcalculator.converter.mortgage.svc.sp.hexun;

public class HtmlInformation {
    public static final String EXCHANGE_RATE_URL = "http://data.forex.hexun.com/data/mi/breedexch.html";
}
