/*
 * Lists the command codes a keypad passes to requestFromKeypad along with a string value; the
 * reply's flag says whether the backspace button should be enabled.
 */
package com.sec.android.app.popupcalculator.converter.interfaces;

public interface ConverterKeypadControllerListener {
    int COMMAND_INSERT_TEXT = 1;
    int COMMAND_CLEAR_ALL_TEXT = 2;
    int COMMAND_BACK_SPACE = 3;

    int COMMAND_FOCUS_PREVIOUS = 4;
    int COMMAND_FOCUS_NEXT = 5;

    int COMMAND_BACK_SPACE_LONG_CLICK = 6;
    int COMMAND_ON_TOUCH_UP_BACK_SPACE = 7;

    class ReturnedData {
        public boolean isEnabledBackspaceBtn;
    }

    ReturnedData requestFromKeypad(int command, String value);
}
