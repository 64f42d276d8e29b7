/*
 * Declares the callbacks for arrow state, unit list, focus and text refreshes. Only signatures are
 * given, so all behaviour lies with the implementing class.
 */
package com.sec.android.app.popupcalculator.converter.interfaces;

public interface ConverterPagerItemControllerListener {
    void onUpdateArrowButtonState(int focusPosition);
    void onUpdateListUnit();
    void onUpdateFocusIndexByUser(int focusIndex, boolean clearBeforeRequestFocus);

    void onUpdateAllText(int excludeIndex);
    void onUpdateAllTextBySelectedSpinner(int excludeIndex);
    void onUpdateSelectAllEditTextWhenSelectedSpinner();
}
