/*
 * Each test gets a fresh activity from the @Before, presses keys through the base-class helpers,
 * and reads the formula field and the live preview under it. The angle unit is set through a
 * static call, so the @After puts it back to degrees; otherwise one test's radian mode would reach
 * the next. Landscape qualifiers are used where a test needs the scientific keys.
 */
package com.sec.android.app.popupcalculator;

import static com.sec.android.app.popupcalculator.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.sec.android.app.popupcalculator.common.utils.CommonNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Keypad, equals, clear and backspace, input rules, scientific keys, typing and the hardware
 * keyboard, through the calculator's own layout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class CalculatorKeypadTest extends CalculatorTestBase {
    @Before
    public void start() {
        start(intent());
    }

    @After
    public void resetAngleUnit() {
        CommonNew.setIsDegree(true);
    }

    private String formula() {
        return text(calc_edt_formula);
    }

    private String preview() {
        return text(calc_tv_result);
    }

    private void touch(View view, int action) {
        // The event has down and event time 0, a position of (1,1) inside the view, and no meta
        // state.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }

    private void key(int keyCode, int meta) {
        // A down and up pair with the same meta state, followed by a second of looper time,
        // reaches the activity as one full key press.
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, meta));
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, keyCode, 0, meta));
        idle(1000);
    }

    @Test
    public void keypadEntryShowsFormulaAndLivePreview() {
        press(calc_keypad_btn_01, calc_keypad_btn_02, calc_keypad_btn_add, calc_keypad_btn_03,
                calc_keypad_btn_mul, calc_keypad_btn_04);
        assertEquals("12+3\u00d74", formula());
        // Multiplication binds first: 12+3×4 previews 24, not 60.
        assertEquals("24", preview());

        press(calc_keypad_btn_clear, calc_keypad_btn_parenthesis, calc_keypad_btn_02, calc_keypad_btn_add,
                calc_keypad_btn_03, calc_keypad_btn_parenthesis, calc_keypad_btn_percentage);
        assertEquals("(2+3)%", formula());
        // The percent applies to the bracketed sum, so (2+3)% is 0.05.
        assertEquals("0.05", preview());

        press(calc_keypad_btn_clear, calc_keypad_btn_05, calc_keypad_btn_plusminus, calc_keypad_btn_dot,
                calc_keypad_btn_05, calc_keypad_btn_mul, calc_keypad_btn_02);
        // The sign key wraps the number as (−5. The bracket stays open, and the preview still
        // evaluates (−5.5)×2 as −11.
        assertEquals("(\u22125.5\u00d72", formula());
        assertEquals("\u221211", preview());
        press(calc_keypad_btn_clear);
        assertEquals("", formula() + preview());
    }

    @Test
    @Config(qualifiers = "+de")
    public void decimalKeyFollowsTheLocale() {
        assertEquals(",", text(calc_keypad_btn_dot));
        press(calc_keypad_btn_01, calc_keypad_btn_dot, calc_keypad_btn_05, calc_keypad_btn_mul,
                calc_keypad_btn_03, calc_keypad_btn_00, calc_keypad_btn_00, calc_keypad_btn_00);
        // Under the German locale the decimal key types a comma and 3000 is grouped with a dot;
        // the preview 4.500 is 1.5×3000 in the same grouping.
        assertEquals("1,5\u00d73.000", formula());
        assertEquals("4.500", preview());
    }

    @Test
    public void equalsShowsTheResultAndRepeatsTheLastOperation() {
        press(calc_keypad_btn_06, calc_keypad_btn_add, calc_keypad_btn_03, calc_keypad_btn_equal);
        // Equals moves the result into the field and empties the preview; a second equals repeats
        // the last +3, so 9 becomes 12.
        assertEquals("9", formula());
        assertEquals("", preview());
        press(calc_keypad_btn_equal);
        assertEquals("12", formula());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void backspaceDeletesTokensAndRepeatsWhileHeld() {
        View delete = activity.findViewById(calc_handle_btn_delete);
        // The delete button is drawn at 0.4 alpha while the field is empty and at full alpha once
        // the field holds text.
        assertEquals(0.4f, delete.getAlpha(), 0f);
        press(calc_keypad_btn_02, calc_keypad_btn_mul, calc_keypad_btn_sin);
        assertEquals(1f, delete.getAlpha(), 0f);
        // sin( goes as one token, so a single delete turns 2×sin( back into 2×.
        press(calc_handle_btn_delete);
        assertEquals("2\u00d7", formula());

        press(calc_keypad_btn_03, calc_keypad_btn_04, calc_keypad_btn_05);
        // Holding for a second repeats the delete until all five characters of 2×345 are gone.
        touch(delete, MotionEvent.ACTION_DOWN);
        idle(1000);
        touch(delete, MotionEvent.ACTION_UP);
        assertEquals("", formula());
        assertEquals(0.4f, delete.getAlpha(), 0f);

        // A function name before the caret goes with its closing bracket.
        press(calc_keypad_btn_04, calc_keypad_btn_05, calc_keypad_btn_add, calc_keypad_btn_cos,
                calc_keypad_btn_06, calc_keypad_btn_00, calc_keypad_btn_parenthesis);
        // Caret 7 sits just after 45+cos(. Deleting there removes cos( together with its closing
        // bracket, which leaves 45+60.
        assertEquals("45+cos(60)", formula());
        ((EditText) activity.findViewById(calc_edt_formula)).setSelection(7);
        press(calc_handle_btn_delete);
        assertEquals("45+60", formula());
        assertEquals("105", preview());

        // Held by the confirm key, the repeat ends when the key is let go.
        delete.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        idle(600);
        delete.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        // The text is read right after release; a further second without change shows that no
        // repeat is still queued.
        String held = formula();
        idle(1000);
        assertEquals(held, formula());

        // Closing the calculator mid-repeat leaves no repeat behind.
        press(calc_keypad_btn_07, calc_keypad_btn_08, calc_keypad_btn_09);
        // The activity is destroyed while delete is still held, and the looper then runs a second
        // so any pending repeat would fire. The new start gives the base class's @After a live
        // activity to tear down.
        touch(delete, MotionEvent.ACTION_DOWN);
        idle(600);
        controller.pause().stop().destroy();
        idle(1000);
        start(intent());
    }

    @Test
    public void rejectedInputShowsTheCodesMessage() {
        // Sixteen presses of 9: the first fifteen digits are kept and shown with grouping commas,
        // and the sixteenth is refused with a snackbar.
        for (int i = 0; i < 16; i++) {
            press(calc_keypad_btn_09);
        }
        assertEquals("999,999,999,999,999", formula());
        assertEquals("Can't enter more than 15 digits in a number.", message());

        // A division sign at the start of an empty formula is refused.
        press(calc_keypad_btn_clear, calc_keypad_btn_div);
        assertEquals("", formula());
        assertEquals("Invalid format.", message());

        // The second dot is ignored because 5.5 already has one.
        press(calc_keypad_btn_05, calc_keypad_btn_dot, calc_keypad_btn_05, calc_keypad_btn_dot);
        assertEquals("5.5", formula());

        // Equals on a division by zero leaves the formula in place and shows the message instead
        // of a result.
        press(calc_keypad_btn_div, calc_keypad_btn_00, calc_keypad_btn_equal);
        assertEquals("5.5\u00f70", formula());
        assertEquals("Can't divide by 0.", message());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void scientificKeysInsertTheirFunctionsOnBothPages() {
        // The three arrays match by index: keys[i] produces first[i] on the first page and
        // second[i] on the second. Each case clears, then types a number, the key and a second
        // number. It compares the formula, an equals sign and the preview joined together, so 2,
        // x², 3 reads 2^(2)×3=12.
        int[] keys = {calc_keypad_btn_root, calc_keypad_btn_sin, calc_keypad_btn_cos, calc_keypad_btn_tan,
                calc_keypad_btn_ln, calc_keypad_btn_log, calc_keypad_btn_1_x, calc_keypad_btn_e_x,
                calc_keypad_btn_x_2, calc_keypad_btn_x_y, calc_keypad_btn_abs, calc_keypad_btn_pie,
                calc_keypad_btn_e};
        String[] first = {"2\u00d7\u221a(3=3.4641016151", "2\u00d7sin(3=0.1046719125",
                "2\u00d7cos(3=1.9972590695", "2\u00d7tan(3=0.1048155586", "2\u00d7ln(3=2.1972245773",
                "2\u00d7log(3=0.9542425094", "2\u00d71\u00f73=0.6666666667", "2\u00d7e^(3=40.1710738464",
                "2^(2)\u00d73=12", "2^(3=8", "2\u00d7abs(3=6", "2\u00d7\u03c0\u00d73=18.8495559215",
                "2\u00d7e\u00d73=16.3096909708"};
        // The second page runs in degrees, so 3×asin(0.5) is 3×30, which is 90. acosh(0.5) has no
        // real value and leaves the preview empty.
        String[] second = {"3\u00d7cbrt(0.5=2.381101578", "3\u00d7asin(0.5=90", "3\u00d7acos(0.5=180",
                "3\u00d7atan(0.5=79.6951535312", "3\u00d7sinh(0.5=1.5632859165", "3\u00d7cosh(0.5=3.3828778956",
                "3\u00d7tanh(0.5=1.3863514718", "3\u00d7asinh(0.5=1.4436354752", "3\u00d7acosh(0.5=",
                "3\u00d7atanh(0.5=1.647918433", "3\u00d72^(0.5=4.2426406871", "3^(3)\u00d70.5=13.5", "3!\u00d70.5=3"};
        for (int i = 0; i < keys.length; i++) {
            press(calc_keypad_btn_clear, calc_keypad_btn_02, keys[i], calc_keypad_btn_03);
            assertEquals(first[i], formula() + "=" + preview());
        }
        // The 1st/2nd key swaps the labels and functions behind the same ids.
        press(calc_keypad_btn_1st_2nd);
        assertEquals("sin-1", text(calc_keypad_btn_sin));
        for (int i = 0; i < keys.length; i++) {
            press(calc_keypad_btn_clear, calc_keypad_btn_03, keys[i], calc_keypad_btn_00, calc_keypad_btn_dot,
                    calc_keypad_btn_05);
            assertEquals(second[i], formula() + "=" + preview());
        }
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void degreeAndRadianChangeTheResult() {
        // sin(30 previews 0.5 in degrees, and the indicator is blank in degree mode. After the
        // toggle the indicator reads Rad, the key offers Deg, and sin of 30 radians is −0.988.
        press(calc_keypad_btn_sin, calc_keypad_btn_03, calc_keypad_btn_00);
        assertEquals("0.5", preview());
        assertEquals("", text(calc_tv_deg_rad));
        press(calc_keypad_btn_deg_rad);
        assertEquals("\u22120.9880316241", preview());
        assertEquals("Rad", text(calc_tv_deg_rad));
        assertEquals("Deg", text(calc_keypad_btn_deg_rad));
    }

    @Test
    public void typedAndPastedTextIsMappedByTheField() {
        EditText field = activity.findViewById(calc_edt_formula);
        // Text committed through the field's input connection, as a soft keyboard would send it,
        // is mapped: * becomes ×, the comma a dot, - becomes −, / becomes ÷, and ) with no open
        // bracket becomes ×(.
        InputConnection input = field.onCreateInputConnection(new EditorInfo());
        for (String typed : new String[] {"8", "*", "2", ",", "5", "-", "1", "/", "4", ")"}) {
            input.commitText(typed, 1);
        }
        idle(0);
        assertEquals("8\u00d72.5\u22121\u00f74\u00d7(", formula());
        ((ClipboardManager) activity.getSystemService("clipboard"))
                .setPrimaryClip(ClipData.newPlainText("", "\u22124"));
        field.onTextContextMenuItem(android.R.id.paste);
        idle(0);
        assertEquals("8\u00d72.5\u22121\u00f74\u00d7(\u22124", formula());
        // The pasted −4 fills the open bracket: 8×2.5−1÷4×(−4) is 20−(−1), which is 21.
        assertEquals("21", preview());
    }

    @Test
    public void hardwareKeysTypeAndEvaluate() {
        // The field holds the focus, as on a device (Robolectric keeps the activity's own record).
        shadowOf(activity).setCurrentFocus(activity.getWindow().getDecorView().findFocus());
        key(KeyEvent.KEYCODE_7, 0);
        // Shift with 8 is read as the multiplication sign and shift with = as plus. The 9 is then
        // deleted, and Enter evaluates 7×6+2 to 44.
        key(KeyEvent.KEYCODE_8, KeyEvent.META_SHIFT_ON);
        key(KeyEvent.KEYCODE_6, 0);
        key(KeyEvent.KEYCODE_EQUALS, KeyEvent.META_SHIFT_ON);
        key(KeyEvent.KEYCODE_9, 0);
        key(KeyEvent.KEYCODE_DEL, 0);
        key(KeyEvent.KEYCODE_2, 0);
        assertEquals("7\u00d76+2", formula());
        key(KeyEvent.KEYCODE_ENTER, 0);
        assertEquals("44", formula());
    }
}
