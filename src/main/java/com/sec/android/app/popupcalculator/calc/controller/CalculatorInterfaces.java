/*
 * Groups the callback contracts for text state, basic controller actions, keypad input and history
 * actions. Two pairs declare the same method: onBackspace and onUpdateHistoryButtonState. A class
 * implementing both interfaces of a pair satisfies them with one method.
 */
package com.sec.android.app.popupcalculator.calc.controller;

public class CalculatorInterfaces {
    public interface TextEventListener {
        void onTextEmpty(boolean isEmpty);
        void onUpdateHistoryButtonState();
    }

    public interface BasicControllerEventListener {
        boolean onBackspace();
        void onOpenCloseHistory(boolean isOpened);
        void openConverter();
        void rotate();
    }

    public interface KeyPadEventListener {
        void onChangeDegRad();
        void onClearText();
        void onEqual();
        void onInsertText(String text);
        boolean onBackspace();
        String getResult();
    }

    public interface HistoryEventListener {
        void onClickHistory(String expression);
        void onClearHistory();
        void onUpdateHistoryButtonState();
    }
}
