/*
 * Drives the calculator activity through the shared helpers to check history from end to end. The
 * first test follows one session: a product is recorded, then reused, copied and cleared. The
 * second destroys the activity and starts a new one, so the record can only come back from
 * storage.
 */
package com.sec.android.app.popupcalculator;

import static com.sec.android.app.popupcalculator.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * History: recorded on equals, shown in the panel, reused, copied, cleared and kept on file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class CalculatorHistoryTest extends CalculatorTestBase {
    private String formula() {
        return text(calc_edt_formula);
    }

    /** Opens the panel and returns its first row. */
    private View openFirstRow() {
        // Populating the shown list lays out its rows from the adapter, so getChildAt(0) returns a
        // row rather than null.
        press(calc_handle_btn_history);
        ListView list = activity.findViewById(calc_history_list_view);
        assertTrue(list.isShown());
        shadowOf(list).populateItems();
        return list.getChildAt(0);
    }

    private String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void equalsRecordsAndThePanelReusesCopiesAndClears() {
        start(intent());
        View historyButton = activity.findViewById(calc_handle_btn_history);
        // The history button stays disabled while nothing is recorded, and it is disabled again
        // after clearing.
        assertFalse(historyButton.isEnabled());
        press(calc_keypad_btn_07, calc_keypad_btn_mul, calc_keypad_btn_08, calc_keypad_btn_equal);
        assertTrue(historyButton.isEnabled());

        // After equals the field holds 56, and +1 is typed first. Tapping the history formula then
        // gives 56+17×8, which shows the formula is inserted at the caret and does not replace the
        // text.
        press(calc_keypad_btn_add, calc_keypad_btn_01);
        View row = openFirstRow();
        assertEquals("7\u00d78", rowText(row, calc_history_item_formula));
        assertEquals("=56", rowText(row, calc_history_item_result));
        row.findViewById(calc_history_item_formula).performClick();
        idle(1000);
        assertEquals("56+17\u00d78", formula());

        row.findViewById(calc_history_item_result).performLongClick();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(calc_tv_copy).performClick();
        // A long press on the result copies only its digits, 56, without the leading equals sign.
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService("clipboard");
        assertEquals("56", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        press(calc_history_btn_clear);
        assertEquals(0, ((ListView) activity.findViewById(calc_history_list_view)).getAdapter().getCount());
        assertFalse(historyButton.isEnabled());
    }

    @Test
    public void historySurvivesARestart() {
        start(intent());
        press(calc_keypad_btn_02, calc_keypad_btn_add, calc_keypad_btn_02, calc_keypad_btn_equal);
        // The first activity is torn down fully before the second start; the base class's @After
        // destroys the second one.
        controller.pause().stop().destroy();
        start(intent());
        assertTrue(activity.findViewById(calc_handle_btn_history).isEnabled());
        assertEquals("2+2", rowText(openFirstRow(), calc_history_item_formula));
    }
}
