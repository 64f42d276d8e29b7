/*
 * Mutable holder for one converter row's name, value and unit strings. The constructor takes them
 * in name, value, unit order, which differs from the field order, and stores each as given, null
 * included.
 */
package com.sec.android.app.popupcalculator.converter.model;

public class ConverterEntry {
    private String mName;
    private String mUnit;
    private String mValue;

    public ConverterEntry(String name, String value, String unit) {
        mName = name;
        mValue = value;
        mUnit = unit;
    }

    public String getName() {
        return mName;
    }

    public String getUnit() {
        return mUnit;
    }

    public String getValue() {
        return mValue;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setUnit(String unit) {
        mUnit = unit;
    }

    public void setValue(String value) {
        mValue = value;
    }
}
