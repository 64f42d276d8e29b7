/*
 * Pairs a key code with the id of the button it maps to; both values are set at construction and
 * never change.
 */
package com.sec.android.app.popupcalculator.calc.model;

public class KeypadReference {

    private int mButtonId;
    private int mKeyCode;

    public KeypadReference(int keyCode, int buttonId){
        mKeyCode = keyCode;
        mButtonId = buttonId;
    }

    public int getButtonId() {
        return mButtonId;
    }

    public int getKeyCode() {
        return mKeyCode;
    }
}
