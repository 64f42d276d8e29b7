package com.sec.android.app.popupcalculator.converter.mortgage.controller;

/**
 * Callbacks for updating the host's arrows, keypad, toasts, focus order and backspace state.
 */
public interface NotificationConverter {
    /**
     * Sets the enable arrow.
     *
     * @param prev whether the previous arrow is enabled
     * @param next whether the next arrow is enabled
     */
    void setEnableArrow(boolean prev, boolean next);

    /**
     * Update keypad.
     */
    void updateKeypad();

    /**
     * Show toast.
     *
     * @param msg the msg
     */
    void showToast(String msg);

    /**
     * Sets the next focus up id.
     *
     * @param id the new next focus up id
     */
    void setNextFocusUpId(final int id);

    void setBackspaceStatus(boolean longPressEnabled);
}
