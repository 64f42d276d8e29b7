/*
 * Declares, as one interface, a number picker's value range and displayed strings, wheel wrapping,
 * scrolling, event dispatch, View lifecycle callbacks (measure, layout, draw, attach, focus),
 * accessibility, edit-text mode and text styling. The listener and formatter types it takes are
 * nested in CustomNumberPicker. It holds no state or logic, so every rule on ranges, values and
 * modes rests with the implementing class.
 */
package com.sec.android.app.popupcalculator.converter.interfaces;

import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeProvider;
import android.widget.EditText;

import com.sec.android.app.popupcalculator.converter.controller.CustomNumberPicker;

public interface CustomNumberPickerDelegate {
    int getMinValue();

    void setMinValue(final int minValue);

    int getMaxValue();

    void setMaxValue(final int maxValue);

    String[] getDisplayedValues();

    int getValue();

    void setValue(final int value);

    void setWrapSelectorWheel(boolean wrapSelectorWheel);

    boolean getWrapSelectorWheel();

    void setOnValueChangedListener(CustomNumberPicker.OnValueChangeListener listener);

    void setOnScrollListener(CustomNumberPicker.OnScrollListener listener);

    void setDisplayedValues(String[] displayedValues);

    void computeScroll();

    int computeVerticalScrollOffset();

    void scrollBy(int x, int y);

    /**
     * Unlike View.dispatchTrackballEvent, this returns void, so no handled result is passed back.
     */
    void dispatchTrackballEvent(MotionEvent event);

    boolean dispatchKeyEvent(KeyEvent event);

    boolean dispatchKeyEventPreIme(KeyEvent event);

    boolean dispatchHoverEvent(MotionEvent event);

    boolean onGenericMotionEvent(MotionEvent event);

    void setEditTextMode(boolean editTextMode);

    void performClick(boolean performedByKeyMethod);

    void performClick();

    void onInitializeAccessibilityEvent(AccessibilityEvent event);

    AccessibilityNodeProvider getAccessibilityNodeProvider();

    void onConfigurationChanged(Configuration newConfig);

    /**
     * The touch and intercept methods share the signatures of View and ViewGroup, where a true
     * result means the event was consumed.
     */
    boolean onTouchEvent(final MotionEvent event);

    boolean dispatchTouchEvent(MotionEvent ev);

    boolean onInterceptTouchEvent(MotionEvent ev);

    void setImeOptions(int imeOptions);

    void onDraw(Canvas canvas);

    void onDetachedFromWindow();

    void onAttachedToWindow();

    void onMeasure(int widthMeasureSpec, int heightMeasureSpec);

    void onLayout(boolean changed, int left, int top, int right, int bottom);

    void onWindowFocusChanged(boolean hasWindowFocus);

    void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect);

    void setAmPm();

    void setFormatter(CustomNumberPicker.Formatter formatter);

    void setEnabled(boolean enabled);

    void setScrollFinishedColor(int textColor);

    void applyWheelCustomInterval(boolean isEditTextMode);

    void setCustomIntervalValue(int startsNumber);

    boolean isEditTextMode();

    boolean isEditTextModeNotAmPm();

    boolean isChangedDefaultInterval();

    void setOnEditTextModeChangedListener(CustomNumberPicker.OnEditTextModeChangedListener customNumberPickerCtrl);

    void setPickerContentDescription(String appName);

    void setTextSize(float size);

    void setSubTextSize(float size);

    void setTextColor(int color);

    void setTextTypeface(Typeface tf);

    EditText getEditText();
}
