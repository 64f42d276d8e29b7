/*
 * Drives the converter's conversion pages through the shared base. Each case picks a page by its
 * tab, chooses the from and to units in each row's drop-down list, types a value on the keypad and
 * reads the second row's text. The unit helper finds the drop-down through Robolectric's window
 * manager shadow, because the list opens in a window of its own. The locale-qualified tests check
 * the extra units that follow the default ones in a list, converted from the first row's value.
 */
package com.sec.android.app.popupcalculator.converter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sec.android.app.popupcalculator.R;
import com.sec.android.app.popupcalculator.converter.utils.ConverterUtils;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class ConverterConversionTest extends ConverterTestBase {
    /**
     * Keypad button ids indexed by digit, so DIGITS[c - '0'] picks the button for a typed
     * character.
     */
    private static final int[] DIGITS = {R.id.converter_keypad_btn_00, R.id.converter_keypad_btn_01,
            R.id.converter_keypad_btn_02, R.id.converter_keypad_btn_03, R.id.converter_keypad_btn_04,
            R.id.converter_keypad_btn_05, R.id.converter_keypad_btn_06, R.id.converter_keypad_btn_07,
            R.id.converter_keypad_btn_08, R.id.converter_keypad_btn_09};

    @Before
    public void start() {
        open();
    }

    /** Opens the row's unit list and taps the unit at position. */
    private void unit(int row, int position) {
        // Clicking the row's unit spinner opens its drop-down; idling lets the popup window be
        // added before the window list is read.
        page().findViewById(ConverterUtils.sListSpinnerId[row]).performClick();
        ShadowLooper.idleMainLooper();
        // The window added last is the open drop-down, so the search for its list starts there.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        ListView list = list(windows.get(windows.size() - 1));
        // The item view is built by the adapter for that position rather than taken from the
        // list's children, so the click does not depend on which rows the popup has laid out;
        // idling afterwards lets the new unit recompute the rows.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search that returns the first ListView under view, or null when there is none;
     * the loop stops as soon as a child yields one.
     */
    private static ListView list(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        ListView found = null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = list(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }

    /**
     * Clears the focused field first, so the digits replace its value instead of appending; only
     * '0' to '9' map into DIGITS, and any other character indexes outside the array.
     */
    private void type(String digits) {
        tap(R.id.converter_keypad_btn_clear);
        for (char c : digits.toCharArray()) {
            tap(DIGITS[c - '0']);
        }
    }

    /**
     * The cases run in order on one activity, so the last case leaves the time page showing 1 h as
     * 60 min, which the closing check builds on.
     */
    @Test
    public void convertsInEachCategory() {
        // page, from unit, to unit, value typed, value shown
        Object[][] cases = {
                {0, 4, 1, "1", "10,000"}, // ha -> m²
                {1, 0, 1, "1", "1,000"}, // km -> m
                {2, 0, 1, "100", "212"}, // °C -> °F
                {3, 9, 5, "64", "0.5"}, // fl oz -> gal
                {4, 1, 4, "1", "2.2046226218"}, // kg -> lb
                {5, 2, 1, "1", "1,024"}, // KB -> B
                {6, 0, 1, "1", "3.6"}, // m/s -> km/h
                {7, 3, 2, "1", "60"}, // h -> min
        };
        for (Object[] c : cases) {
            show((Integer) c[0]);
            unit(0, (Integer) c[1]);
            unit(1, (Integer) c[2]);
            type((String) c[3]);
            // The page number is the failure message, so a failing assertion names the case that
            // broke.
            assertEquals("page " + c[0], c[4], text(1));
        }
        // Typing into the second field converts back into the first: 90 min is 1.5 h.
        tap(R.id.converter_keypad_btn_next);
        type("90");
        assertEquals("1.5", text(0));
    }

    /**
     * With the default 1 in the first row, choosing g in the second row shows 1,000, so the first
     * row holds 1 kg; the unit at position 9 then shows 1.6666666667, so one of it weighs 0.6 kg,
     * since 1 / 0.6 = 1.6666666667.
     */
    @Test
    @Config(qualifiers = "+ko")
    public void unitChangeRecomputesAndShowsTheSymbolWithKoreanUnits() {
        show(4);
        unit(1, 2);
        assertEquals("g", symbol(1));
        assertEquals("1,000", text(1));
        // The Korean units follow the seven default mass units.
        unit(1, 9);
        assertEquals("\uadfc", symbol(1));
        assertEquals("1.6666666667", text(1));
    }

    /**
     * Under the Chinese qualifier the area list is longer, and position 10 reaches a unit past the
     * default ones; it is converted from the first row's default value.
     */
    @Test
    @Config(qualifiers = "+zh")
    public void chineseAreaUnitFollowsTheDefaultOnes() {
        show(0);
        unit(1, 10);
        assertEquals("\u4ea9", symbol(1));
        assertEquals("0.0015", text(1));
    }
}
