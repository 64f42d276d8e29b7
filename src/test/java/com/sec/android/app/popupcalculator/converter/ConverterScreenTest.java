/*
 * Checks the converter's frame. It covers the tab titles and page count, and how tab clicks and
 * paging keep the selected tab and the saved current unit in step. It also covers the smaller page
 * set shown over a locked, secure keyguard, and whether a page's unit, values and focus survive
 * three things: switching pages, recreating the activity, and closing and reopening from the
 * calculator. The lock-screen case sets a flag through a static CommonUtils setter, which the
 * after-test hook clears.
 */
package com.sec.android.app.popupcalculator.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.widget.Spinner;
import android.widget.TextView;

import com.sec.android.app.popupcalculator.Calculator;
import com.sec.android.app.popupcalculator.R;
import com.sec.android.app.popupcalculator.common.utils.CommonUtils;
import com.sec.android.app.popupcalculator.converter.utils.ConverterUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class ConverterScreenTest extends ConverterTestBase {
    /**
     * Clears the lock-screen flag after every test, so a test that sets it does not change how the
     * next converter opens.
     */
    @After
    public void unlock() {
        CommonUtils.setIsOpeningOnLockScreen(false);
    }

    @Test
    public void opensWithTenTabsAndShowsTheChosenPage() {
        open();
        String[] titles = {"Area", "Length", "Temperature", "Volume", "Mass", "Data", "Speed", "Time", "Tip",
                "Mortgage"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            TextView title = tabs.getTabAt(i).getCustomView().findViewById(R.id.converter_tab_item_title);
            assertEquals(titles[i], title.getText().toString());
        }
        // The length page opens with km in the first row and mi in the second.
        show(1);
        assertEquals(1, pager.getCurrentItem());
        // The saved current unit follows the shown page: 1 for length.
        assertEquals(1, ConverterUtils.getCurrentUnit(activity));
        assertTrue(field(0).isShown());
        assertEquals("km", symbol(0));
        assertEquals("mi", symbol(1));
        // Paging selects the tab too.
        pager.setCurrentItem(5);
        // settle finishes the pager's scroll, so the page change is delivered before the tab and
        // the saved unit are checked.
        settle();
        assertEquals(5, tabs.getSelectedTabPosition());
        assertEquals(5, ConverterUtils.getCurrentUnit(activity));
    }

    @Test
    public void opensNinePagesOverTheLockScreen() {
        KeyguardManager keyguard = (KeyguardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.KEYGUARD_SERVICE);
        // A locked and secure keyguard and the opening flag are all set before the converter is
        // built.
        shadowOf(keyguard).setKeyguardLocked(true);
        shadowOf(keyguard).setIsKeyguardSecure(true);
        CommonUtils.setIsOpeningOnLockScreen(true);
        // Last left on the mortgage page, which the lock screen does not offer.
        ConverterUtils.saveCurrentUnit(RuntimeEnvironment.getApplication(), 9);
        open();
        assertEquals(9, tabs.getTabCount());
        assertEquals(9, pager.getAdapter().getCount());
        // The saved page 9 is past the nine pages offered, so the pager falls back to page 0.
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void tabsKeepTheirStateAndBackReturnsToTheCalculator() {
        // A real Calculator is set up so that its converter button supplies the intent the
        // converter opens with, and so it can later receive the converter's result.
        Calculator calculator = Robolectric.buildActivity(Calculator.class).setup().get();
        calculator.findViewById(R.id.calc_handle_btn_converter).performClick();
        ShadowActivity.IntentForResult started = shadowOf(calculator).getNextStartedActivityForResult();
        open(started.intent);
        show(1);
        ((Spinner) page().findViewById(R.id.converter_pager_spinner_2)).setSelection(1);
        ShadowLooper.idleMainLooper();
        tap(R.id.converter_keypad_btn_next);
        // Focus moves to the second field, which is cleared and given 5; 5 m is 0.005 km in the
        // first row.
        tap(R.id.converter_keypad_btn_clear);
        tap(R.id.converter_keypad_btn_05);
        // Each pass brings the page back in a different way: switching to page 5 and back,
        // recreating the activity, then going back to the calculator and opening the converter
        // again. The same checks follow every pass.
        for (int pass = 0; pass < 3; pass++) {
            if (pass == 0) {
                show(5);
                show(1);
            } else if (pass == 1) {
                controller.recreate();
                // recreate builds a new activity, so found refreshes the stored references.
                found();
            } else {
                tap(R.id.converter_btn_back);
                assertTrue(activity.isFinishing());
                // The converter's result code and intent are handed back to the calculator before
                // the calculator opens the converter again.
                shadowOf(calculator).receiveResult(started.intent, shadowOf(activity).getResultCode(),
                        shadowOf(activity).getResultIntent());
                // The calculator opens the converter again, on the page left last.
                calculator.findViewById(R.id.calc_handle_btn_converter).performClick();
                ShadowActivity.IntentForResult again = shadowOf(calculator).getNextStartedActivityForResult();
                assertNotNull(again);
                open(again.intent);
            }
            assertEquals(1, pager.getCurrentItem());
            assertEquals("0.005", field(0).getText().toString());
            assertEquals("5", field(1).getText().toString());
            assertEquals("m", symbol(1));
            assertTrue(field(1).hasFocus());
        }
    }
}
