/*
 * Wraps a list of Exchange entries. The setter replaces the list reference, and the getter returns
 * that same list.
 */
package com.sec.android.app.popupcalculator.converter.controller;

import java.util.ArrayList;

public class ExchangeList {
    private ArrayList<Exchange> rate = new ArrayList();

    public ArrayList<Exchange> getRateList() {
        return this.rate;
    }

    public void setRateList(ArrayList<Exchange> rateList) {
        this.rate = rateList;
    }
}
