package com.sec.android.app.popupcalculator;

import static android.os.Looper.getMainLooper;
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

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * History: recorded on equals, shown in the panel, reused, copied, cleared and kept on file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class CalculatorHistoryTest {
    private ActivityController<Calculator> controller;
    private Calculator activity;

    @After
    public void finish() {
        controller.pause().stop().destroy();
    }

    private void start() {
        controller = Robolectric.buildActivity(Calculator.class).setup();
        activity = controller.get();
        idle();
    }

    private void idle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private void press(int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
        idle();
    }

    private String formula() {
        return ((TextView) activity.findViewById(calc_edt_formula)).getText().toString();
    }

    /** Opens the panel and returns its first row. */
    private View openFirstRow() {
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
        start();
        View historyButton = activity.findViewById(calc_handle_btn_history);
        assertFalse(historyButton.isEnabled());
        press(calc_keypad_btn_07, calc_keypad_btn_mul, calc_keypad_btn_08, calc_keypad_btn_equal);
        assertTrue(historyButton.isEnabled());

        press(calc_keypad_btn_add, calc_keypad_btn_01);
        View row = openFirstRow();
        assertEquals("7\u00d78", rowText(row, calc_history_item_formula));
        assertEquals("=56", rowText(row, calc_history_item_result));
        row.findViewById(calc_history_item_formula).performClick();
        idle();
        assertEquals("56+17\u00d78", formula());

        row.findViewById(calc_history_item_result).performLongClick();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(calc_tv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService("clipboard");
        assertEquals("56", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        press(calc_history_btn_clear);
        assertEquals(0, ((ListView) activity.findViewById(calc_history_list_view)).getAdapter().getCount());
        assertFalse(historyButton.isEnabled());
    }

    @Test
    public void historySurvivesARestart() {
        start();
        press(calc_keypad_btn_02, calc_keypad_btn_add, calc_keypad_btn_02, calc_keypad_btn_equal);
        controller.pause().stop().destroy();
        start();
        assertTrue(activity.findViewById(calc_handle_btn_history).isEnabled());
        assertEquals("2+2", rowText(openFirstRow(), calc_history_item_formula));
    }
}
