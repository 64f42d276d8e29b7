/*
 * Holds one int layout type, set by the constructor or the setter; the no-argument constructor
 * leaves it 0.
 */
package com.sec.android.app.popupcalculator.common.controller;

public class BaseController {
    private int typeLayout;

    public BaseController() {}

    public BaseController(int typeLayout) {
        this.typeLayout = typeLayout;
    }

    public int getTypeLayout() {
        return this.typeLayout;
    }

    public void setTypeLayout(int typeLayout) {
        this.typeLayout = typeLayout;
    }
}
