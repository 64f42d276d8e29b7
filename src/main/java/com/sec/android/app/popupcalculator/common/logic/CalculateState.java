/*
 * Possible outcomes of checking or evaluating a calculator expression.
 */
package com.sec.android.app.popupcalculator.common.logic;

enum CalculateState {
    NONE, PASS, INPUT_MAX_ERROR, INPUT_ERROR, CALCULATE_ERROR
}
