/*
 * Shared base for converter input fragments that route keypad input into whichever EditText
 * currently has focus. insertText first builds a trial copy of the field with the key placed at
 * the selection. A MortgageEditText can reject that copy through checkInputError, and only on a
 * zero error code is the key handed to CalculateTool, which makes the real edit on the live field.
 * Subclasses supply focus handling, clearing and field navigation. Every edit or query method does
 * nothing, or reports empty, while no field has been set through setFocusedEditText. Backspace
 * state, arrow state and toasts reach mListener only after setListener has provided one.
 */
package com.sec.android.app.popupcalculator.converter.mortgage.controller;

import android.content.res.Configuration;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.sec.android.app.popupcalculator.common.logic.CalculateTool;
import com.sec.android.app.popupcalculator.common.logic.TextCore;
import com.sec.android.app.popupcalculator.converter.model.UnitManager;

public abstract class BaseConverterFragment extends Fragment {
    EditText mFocusedEditText;
    protected CalculateTool mCalculateTool;
    NotificationConverter mListener;

    /**
     * Builds the text that would result from typing the decimal separator at insertedIndex. When
     * ch, the character before the cursor, is a digit, only the separator is inserted, so "5" with
     * the cursor after the 5 becomes "5" plus the separator. After a non-digit a leading "0" is
     * inserted before the separator.
     */
    private String insertDecimal(char ch, String data, int insertedIndex) {
        StringBuilder builder = new StringBuilder(data);
        int endIndex = insertedIndex;
        while (endIndex < builder.length() && TextCore.isOnlyDigit(builder.charAt(endIndex))) {
            endIndex++;
        }
        int startIndex = insertedIndex - 1;
        while (startIndex >= 0 && TextCore.isOnlyDigit(builder.charAt(startIndex))) {
            startIndex--;
        }

        builder.insert(insertedIndex, (TextCore.isOnlyDigit(ch) ? "" : "0") + TextCore.decimalChar());
        return builder.toString();
    }

    /**
     * Returns the trial text with key placed at insertedIndex. The decimal key goes through
     * insertDecimal, and any other key is inserted directly when it follows a digit or the
     * separator. After any other character, a key ending in a digit is inserted inside a try, so
     * an out-of-range index is logged instead of thrown. In the remaining case an index past the
     * end leaves the text unchanged.
     */
    private StringBuilder insertInput(char prevChar, char nextChar, String key, String data, int insertedIndex) {
        StringBuilder builder = new StringBuilder();
        if (key.equals(TextCore.decimalChar() + "")) {
            String insertedData = insertDecimal(prevChar, data, insertedIndex);
            // The builder is still empty here, so replacing its whole range fills it with the
            // trial string.
            builder.replace(0, insertedData.length(), insertedData);
            return builder;
        } else {
            builder.append(data);
            if (!TextCore.isOnlyDigit(prevChar) && prevChar != TextCore.decimalChar()) {
                if (insertedIndex >= 0 && nextChar != Character.MIN_VALUE && key.length() > 0
                        && TextCore.isOnlyDigit(key.charAt(key.length() - 1))
                        ) {
                    try {
                        builder.insert(insertedIndex, key);
                    } catch (StringIndexOutOfBoundsException e) {
                        Log.d("ContentValues", "insertInput: " + e.toString());
                    }
                } else if (insertedIndex > builder.length()) {
                    return builder;
                } else {
                    builder.insert(insertedIndex, key);
                }
            } else {
                builder.insert(insertedIndex, key);
            }
        }
        return builder;
    }

    /**
     * Clamps the cursor into 0..length before calling setSelection. For example, cursor 9 on a
     * 4-character field puts the caret at 4, and -1 puts it at 0.
     */
    void setCursor(EditText editText, int cursor) {
        int endCursor = 0;
        if (cursor < 0) {
            editText.setSelection(endCursor);
        } else if (cursor > editText.length()) {
            endCursor = editText.length();
            editText.setSelection(endCursor);
        } else {
            editText.setSelection(cursor);
        }
    }

    protected abstract void clearAllText();

    protected abstract void clearCurrentFocus();

    void clearText(EditText editText) {
        setUncheckText(editText, "");
    }

    protected abstract EditText getFocusedEdit();

    public void insertText(String key) {
        if (mFocusedEditText == null) {
            return;
        }

        // Selection start can be greater than selection end when the user selects backwards, so
        // min and max give an ordered range.
        int startSelIdx = Math.min(mFocusedEditText.getSelectionStart(), mFocusedEditText.getSelectionEnd());
        int endSelIdx = Math.max(mFocusedEditText.getSelectionStart(), mFocusedEditText.getSelectionEnd());
        StringBuilder data = new StringBuilder(mFocusedEditText.getText());

        // Both neighbours are read from the unmodified text, before any selected span is removed.
        char prevChar = TextCore.getFrontChar(data.toString(), startSelIdx);
        char nextChar = TextCore.getNextChar(data.toString(), endSelIdx);
        // A selected range is removed from the trial copy so the key replaces it, as typing over a
        // selection would.
        if (TextCore.isMultiSelection(startSelIdx, endSelIdx)) {
            data.delete(startSelIdx, endSelIdx);
        }
        StringBuilder builder = insertInput(prevChar, nextChar, key, data.toString(), startSelIdx);

        // Fields that are not a MortgageEditText skip validation and count as error code 0.
        int errorCode = (mFocusedEditText instanceof MortgageEditText) ?
                ((MortgageEditText) mFocusedEditText).checkInputError(builder.toString(), 0, false) : 0;
        if (errorCode == 0) {
            // The CalculateTool is created lazily, on the first key that passes validation.
            if (mCalculateTool == null) {
                mCalculateTool = new CalculateTool(getContext());
            }
            // The trial string only feeds validation; the live field is edited by CalculateTool
            // using the original key.
            mCalculateTool.insertText(getContext(), mFocusedEditText, key, UnitManager.UNIT_MORTGAGE);
        }
    }

    /**
     * Also returns true when no field is focused, so callers treat that case as empty.
     */
    public boolean isNotHasText() {
        if (mFocusedEditText == null) {
            return true;
        }
        String data = mFocusedEditText.getText().toString();
        return TextUtils.isEmpty(data);
    }

    /**
     * Returns whether the field is empty after the deletion, or true when no field is focused;
     * callers negate the result to decide whether the backspace button stays enabled.
     */
    public boolean onBackspace() {
        if (mFocusedEditText == null) {
            return true;
        }

        CalculateTool.onBackspace(getContext(), mFocusedEditText);
        String data = mFocusedEditText.getText().toString();
        return TextUtils.isEmpty(data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Drops the listener and the focused field so neither is held past the view's lifetime.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mListener != null) {
            mListener = null;
        }

        if (mFocusedEditText != null) {
            mFocusedEditText = null;
        }
    }

    protected abstract void requestFocusToView();

    protected abstract void requestPreviousOrNext(boolean isPrevious);

    /**
     * Backspace is enabled only for a non-null field holding at least one character.
     */
    void setBackspaceStatus(EditText editText) {
        boolean enable = false;
        if (editText != null) {
            enable = editText.getText().length() > 0;
        }
        if (mListener != null) {
            mListener.setBackspaceStatus(enable);
        }
    }

    void setEnableArrow(boolean prev, boolean next) {
        if (mListener != null) {
            mListener.setEnableArrow(prev, next);
        }
    }

    void setFocusedEditText(EditText view) {
        mFocusedEditText = view;
    }

    public void setListener(NotificationConverter listener) {
        mListener = listener;
    }

    /**
     * A null text is ignored. An empty field gets setText, and a non-empty field has the whole
     * content of its existing Editable replaced in place.
     */
    void setUncheckText(EditText editText, String text) {
        if (text == null) {
            return;
        }

        if (editText != null && editText.getText().toString().equals("")) {
            editText.setText(text);
        } else if (editText != null) {
            Editable data = editText.getText();
            data.replace(0, data.length(), text);
        }
    }

    void showToast(String message) {
        if (mListener != null) {
            mListener.showToast(message);
        }
    }

}
