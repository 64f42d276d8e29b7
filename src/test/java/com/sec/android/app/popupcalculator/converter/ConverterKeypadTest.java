/*
 * Checks the converter keypad on the length and temperature pages. Digit, dot, backspace, clear,
 * plus-minus and the previous and next keys edit the focused field of the shown page. The other
 * row recomputes after each change, and the edit keys turn on or off with the field's state.
 * Hardware key events, text appended the way an input method would append it, and a held backspace
 * all take the same path. Every helper idles the main looper, so posted updates land before the
 * assertions.
 */
package com.sec.android.app.popupcalculator.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.sec.android.app.popupcalculator.R;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class ConverterKeypadTest extends ConverterTestBase {
    @Before
    public void start() {
        open();
    }

    /**
     * Looked up on the whole activity, not on the current page.
     */
    private boolean enabled(int id) {
        return activity.findViewById(id).isEnabled();
    }

    /**
     * Sends a down event and an up event, as a pressed key does, then idles so the field updates.
     */
    private void key(int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void keypadEditsTheFocusedFieldAndMovesBetweenFields() {
        show(1);
        // The default "1" is selected, so the first digit replaces it.
        tap(R.id.converter_keypad_btn_01, R.id.converter_keypad_btn_02, R.id.converter_keypad_btn_03,
                R.id.converter_keypad_btn_04, R.id.converter_keypad_btn_dot, R.id.converter_keypad_btn_05);
        assertEquals("1,234.5", text(0));
        // 1234.5 km shows as 767.082736817 mi, because 1234.5 / 1.609344 km per mile gives that
        // value.
        assertEquals("767.082736817", text(1));
        // The two backspaces remove the 5 and then the dot, leaving the grouped integer; focus is
        // still on the first field, so previous stays disabled.
        tap(R.id.converter_keypad_btn_backspace, R.id.converter_keypad_btn_backspace);
        assertEquals("1,234", text(0));
        assertFalse(enabled(R.id.converter_keypad_btn_previous));
        tap(R.id.converter_keypad_btn_clear);
        assertEquals("", text(0));
        assertEquals("", text(1));
        // With both fields empty, backspace has nothing to delete and is disabled.
        assertFalse(enabled(R.id.converter_keypad_btn_backspace));
        tap(R.id.converter_keypad_btn_next);
        assertTrue(field(1).hasFocus());
        // Next is disabled on the second field, which is the last one.
        assertFalse(enabled(R.id.converter_keypad_btn_next));
        tap(R.id.converter_keypad_btn_02, R.id.converter_keypad_btn_00);
        assertEquals("20", text(1));
        // 20 mi converts back to 32.18688 km in the first row.
        assertEquals("32.18688", text(0));
        tap(R.id.converter_keypad_btn_previous);
        assertTrue(field(0).hasFocus());
        // Tapping 0 in the first field appends to the value the conversion left there, so 32.18688
        // becomes 32.186880.
        tap(R.id.converter_keypad_btn_00);
        assertEquals("32.186880", text(0));
    }

    /**
     * Under the French qualifier, 5 is appended straight to the Editable after the grouped 1234;
     * the field regroups to 12345 and keeps the new digit.
     */
    @Test
    @Config(qualifiers = "+fr")
    public void typingAfterAGroupedFrenchNumberKeepsTheDigit() {
        show(1);
        tap(R.id.converter_keypad_btn_01, R.id.converter_keypad_btn_02, R.id.converter_keypad_btn_03,
                R.id.converter_keypad_btn_04);
        assertEquals("1\u202f234", text(0));
        // A digit typed at the end through an input method.
        field(0).getText().append("5");
        ShadowLooper.idleMainLooper();
        assertEquals("12\u202f345", text(0));
    }

    @Test
    public void plusMinusWorksOnTemperatureOnly() {
        show(1);
        // Plus-minus is disabled on the length page and enabled on the temperature page, where
        // values can be negative.
        assertFalse(enabled(R.id.converter_keypad_btn_plusminus));
        show(2);
        assertTrue(enabled(R.id.converter_keypad_btn_plusminus));
        tap(R.id.converter_keypad_btn_clear, R.id.converter_keypad_btn_04, R.id.converter_keypad_btn_00,
                R.id.converter_keypad_btn_plusminus);
        // −40 °C equals −40 °F, so both rows show the same negative value.
        assertEquals("\u221240", text(0));
        assertEquals("\u221240", text(1));
    }

    @Test
    public void backspaceLongPressDeletesUntilReleased() {
        show(1);
        tap(R.id.converter_keypad_btn_09, R.id.converter_keypad_btn_08, R.id.converter_keypad_btn_07,
                R.id.converter_keypad_btn_06, R.id.converter_keypad_btn_05);
        // The touch goes straight to the view: the down event starts the long-press timing and the
        // up event stops the repeats.
        View backspace = activity.findViewById(R.id.converter_keypad_btn_backspace);
        long now = SystemClock.uptimeMillis();
        backspace.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Held past the long-press time, then 120 ms of repeats at 50 ms: three deletions.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 120, TimeUnit.MILLISECONDS);
        backspace.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        // Idling a further second after release shows that no more deletions are posted: 98765
        // lost three digits, leaving 98.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("98", text(0));
    }

    @Test
    public void hardwareKeysDriveTheKeypad() {
        show(2);
        // Numpad digits and top-row digits both type into the focused first field, and 100.5 °C
        // shows as 212.9 °F.
        key(KeyEvent.KEYCODE_NUMPAD_1);
        key(KeyEvent.KEYCODE_0);
        key(KeyEvent.KEYCODE_0);
        key(KeyEvent.KEYCODE_PERIOD);
        key(KeyEvent.KEYCODE_5);
        assertEquals("100.5", text(0));
        assertEquals("212.9", text(1));
        // Two deletes remove the 5 and the dot; the minus key then toggles the sign, and −100 °C
        // converts to −148 °F.
        key(KeyEvent.KEYCODE_DEL);
        key(KeyEvent.KEYCODE_DEL);
        key(KeyEvent.KEYCODE_MINUS);
        assertEquals("\u2212100", text(0));
        assertEquals("\u2212148", text(1));
    }
}
