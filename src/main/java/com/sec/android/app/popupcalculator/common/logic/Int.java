/*
 * Mutable int holder; a callee can change data, and the caller sees the new value.
 */
package com.sec.android.app.popupcalculator.common.logic;

class Int {
    public int data = 0;
}
