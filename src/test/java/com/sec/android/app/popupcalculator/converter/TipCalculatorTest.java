/*
 * Runs the tip page from start to finish. The bill is typed on the converter keypad, the tip and
 * people counts are set in dialogs that hold a number picker, and the tip, total and share per
 * person are read back after each change. Dialog controls are tapped with real touch events
 * through their window's root view. Picker values are typed as key events sent to the dialog. The
 * converter is reopened to show that tip and people persist, and each test's controller is torn
 * down afterwards.
 */
package com.sec.android.app.popupcalculator.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.sec.android.app.popupcalculator.R;
import com.sec.android.app.popupcalculator.converter.controller.CustomNumberPicker;
import com.sec.android.app.popupcalculator.converter.controller.NewUnitConverterActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The tip page (page 8 of the converter): bill from the converter keypad, the tip and people
 * dialogs with their number picker, and the kept tip and people.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class TipCalculatorTest {
    /**
     * Keypad button ids indexed by digit, so c - '0' picks the button for a typed character.
     */
    private static final int[] DIGIT_KEYS = {R.id.converter_keypad_btn_00, R.id.converter_keypad_btn_01,
            R.id.converter_keypad_btn_02, R.id.converter_keypad_btn_03, R.id.converter_keypad_btn_04,
            R.id.converter_keypad_btn_05, R.id.converter_keypad_btn_06, R.id.converter_keypad_btn_07,
            R.id.converter_keypad_btn_08, R.id.converter_keypad_btn_09};

    private ActivityController<NewUnitConverterActivity> mController;
    private NewUnitConverterActivity mActivity;
    /**
     * Both hold the dialog last opened by openDialog and its picker, so the dialog helpers work
     * only after that call.
     */
    private Dialog mDialog;
    private CustomNumberPicker mPicker;

    // The dialog sizes itself from the activity's display, which a device activity always has.
    @BeforeClass
    public static void activityContexts() {
        System.setProperty("robolectric.createActivityContexts", "true");
    }

    /**
     * Clears the property after the class, so other test classes run with the default contexts.
     */
    @AfterClass
    public static void clearActivityContexts() {
        System.clearProperty("robolectric.createActivityContexts");
    }

    /**
     * Runs after each test. Every open replaces mController, so a test that closes and reopens
     * destroys its first controller itself, and this hook destroys the second.
     */
    @After
    public void close() {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
    }

    /** Opens the converter as the calculator does, on the tip page last used. */
    private void open() {
        Context context = RuntimeEnvironment.getApplication();
        // Saving 8 under the current-unit key makes the converter start on the tip page; commit
        // writes the value before the activity reads it.
        context.getSharedPreferences("backup_converter", 0).edit().putInt("put_current_unit", 8).commit();
        mController = Robolectric.buildActivity(NewUnitConverterActivity.class,
                new Intent(context, NewUnitConverterActivity.class).putExtra("openConverter", true)).setup();
        mActivity = mController.get();
        ShadowLooper.idleMainLooper();
    }

    private void keypad(String keys) {
        for (char c : keys.toCharArray()) {
            // A dot maps to the dot key and every other character to its digit key.
            mActivity.findViewById(c == '.' ? R.id.converter_keypad_btn_dot : DIGIT_KEYS[c - '0']).performClick();
            ShadowLooper.idleMainLooper();
        }
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    /**
     * Checks the tip amount, the total and the share per person, in that order.
     */
    private void assertResults(String tip, String total, String each) {
        assertEquals(tip, text(R.id.tip_amount_result));
        assertEquals(total, text(R.id.total_tv));
        assertEquals(each, text(R.id.each_result));
    }

    /**
     * Clicking a layout on the page opens its dialog; the latest dialog is taken as that dialog,
     * and its picker is kept for the helpers below.
     */
    private void openDialog(int layoutId) {
        mActivity.findViewById(layoutId).performClick();
        ShadowLooper.idleMainLooper();
        mDialog = ShadowDialog.getLatestDialog();
        assertTrue(mDialog.isShowing());
        mPicker = mDialog.findViewById(R.id.tip_number_picker);
    }

    /** A finger tap on the middle of a view in the dialog. */
    private void tap(View view) {
        // The coordinates are the view's centre within the window, so dispatching from the root
        // view routes the touch to whatever view lies there, as a finger would.
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        float x = xy[0] + view.getWidth() / 2f;
        float y = xy[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event follows the down event by 50 ms, which makes a short tap.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private void tapDialog(int id) {
        tap(mDialog.findViewById(id));
    }

    /**
     * Child 0 of the picker shows the value before the current one and child 2 the value after it;
     * tapping either steps the value.
     */
    private View previous() {
        return mPicker.getChildAt(0);
    }

    private View next() {
        return mPicker.getChildAt(2);
    }

    private String shown() {
        return mPicker.getEditText().getText().toString();
    }

    /** Taps the value into edit mode and types digits on the keyboard; done ends with the IME's Done. */
    private void typeInPicker(String digits, boolean done) {
        // Tapping the shown value puts the picker into edit mode, with its text focused.
        tap(mPicker.getEditText());
        assertTrue(mPicker.getEditText().hasFocus());
        for (char c : digits.toCharArray()) {
            // KEYCODE_0 to KEYCODE_9 are consecutive, so adding the digit gives that digit's key
            // code.
            mDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + c - '0'));
            mDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0 + c - '0'));
        }
        // Without Done, the typed value stays in the editor until a dialog button is tapped.
        if (done) {
            mPicker.getEditText().onEditorAction(EditorInfo.IME_ACTION_DONE);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void billTypedOnKeypadShowsTipTotalAndEach() {
        open();
        keypad("100");
        assertEquals("100", text(R.id.sub_total_edit));
        TextView bill = mActivity.findViewById(R.id.sub_total_edit);
        // The bill's line fits the field's height, so it is not cut off.
        assertTrue(bill.getLayout().getHeight()
                <= bill.getHeight() - bill.getExtendedPaddingTop() - bill.getExtendedPaddingBottom());
        // The tip starts at 15, so a bill of 100 gives a tip of 15 and a total of 115, all of it
        // paid by the single person.
        assertEquals("15", text(R.id.tip_value));
        assertResults("15", "115", "115");
    }

    @Test
    public void tipDialogPickerAndTypingChangeTipOnDoneNotOnCancel() {
        open();
        keypad("100");
        openDialog(R.id.tip_number_layout);
        assertEquals("15", shown());
        // Two taps on the next value move the tip from 15 to 17, and Done applies it, for a total
        // of 117.
        tap(next());
        tap(next());
        assertEquals("17", shown());
        tapDialog(R.id.btn_done);
        assertFalse(mDialog.isShowing());
        assertEquals("17", text(R.id.tip_value));
        assertResults("17", "117", "117");

        openDialog(R.id.tip_number_layout);
        // Typed without the input method's Done, the 20 is still applied by the dialog's Done
        // button.
        typeInPicker("20", false);
        assertEquals("20", shown());
        tapDialog(R.id.btn_done);
        assertEquals("20", text(R.id.tip_value));
        assertResults("20", "120", "120");

        openDialog(R.id.tip_number_layout);
        // The step back to 19 is dropped by Cancel, which leaves 20 and its results.
        tap(previous());
        assertEquals("19", shown());
        tapDialog(R.id.btn_cancel);
        assertFalse(mDialog.isShowing());
        assertEquals("20", text(R.id.tip_value));
        assertResults("20", "120", "120");
    }

    @Test
    public void peopleDialogDoneSplitsTheTotal() {
        open();
        keypad("100");
        openDialog(R.id.person_number_layout);
        assertEquals("1", shown());
        // Three steps take the people from 1 to 4, so each pays 115 / 4 = 28.75.
        tap(next());
        tap(next());
        tap(next());
        tapDialog(R.id.btn_done);
        assertEquals("4", text(R.id.person_number));
        assertResults("15", "115", "28.75");
    }

    @Test
    public void tipAndPeopleAreKeptWhenTheConverterIsOpenedAgain() {
        open();
        keypad("100");
        openDialog(R.id.tip_number_layout);
        // A tip of 20 is typed and confirmed, then the people are raised to 2.
        typeInPicker("20", true);
        tapDialog(R.id.btn_done);
        openDialog(R.id.person_number_layout);
        tap(next());
        tapDialog(R.id.btn_done);

        // Back finishes the converter, and close destroys it before open builds a new one on the
        // same preferences.
        mActivity.findViewById(R.id.converter_btn_back).performClick();
        assertTrue(mActivity.isFinishing());
        close();
        open();
        assertEquals("20", text(R.id.tip_value));
        assertEquals("2", text(R.id.person_number));
        // The restored values recompute at once: 120 split between 2 is 60.
        assertResults("20", "120", "60");
        openDialog(R.id.tip_number_layout);
        assertEquals("20", shown());
        tapDialog(R.id.btn_cancel);
    }

    @Test
    public void zeroPeopleIsRefusedWithItsMessage() {
        open();
        keypad("100");
        openDialog(R.id.person_number_layout);
        // The people are first set to 2, the value the refused entries must leave in place.
        tap(next());
        tapDialog(R.id.btn_done);
        String message = mActivity.getString(R.string.K_error);

        openDialog(R.id.person_number_layout);
        // A zero confirmed by the input method's Done shows the K_error toast once, and the picker
        // goes back to 2.
        typeInPicker("0", true);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertEquals("2", shown());

        // A zero left in the editor and confirmed with the dialog's Done is refused the same way,
        // with a second toast; the people stay at 2, giving 115 / 2 = 57.5.
        typeInPicker("0", false);
        tapDialog(R.id.btn_done);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertEquals("2", text(R.id.person_number));
        assertResults("15", "115", "57.5");
    }

    @Test
    public void tipPickerStaysWithinZeroToNinetyNine() {
        open();
        keypad("100");
        openDialog(R.id.tip_number_layout);
        typeInPicker("0", true);
        // At 0 the previous slot is blank and tapping it leaves 0, so the picker does not wrap
        // around.
        assertEquals("", ((TextView) previous()).getText().toString());
        tap(previous());
        assertEquals("0", shown());
        typeInPicker("123", true);
        // The editor accepts two digits, so typing 123 keeps 12.
        assertEquals("12", shown());
        typeInPicker("99", true);
        assertEquals("", ((TextView) next()).getText().toString());
        // At 99 the next slot is blank and the value stays; 99 % of 100 is 99, for a total of 199.
        tap(next());
        assertEquals("99", shown());
        tapDialog(R.id.btn_done);
        assertResults("99", "199", "199");
    }

    @Test
    public void amountsRoundToCentsAndClearWithoutABill() {
        open();
        keypad("10.01");
        // 15 % of 10.01 is 1.5015, shown as 1.50; the total of 11.5115 is shown as 11.51.
        assertResults("1.50", "11.51", "11.51");
        openDialog(R.id.person_number_layout);
        tap(next());
        tap(next());
        tapDialog(R.id.btn_done);
        // Split three ways, the share is 3.837..., rounded to 3.84.
        assertResults("1.50", "11.51", "3.84");

        mActivity.findViewById(R.id.converter_keypad_btn_clear).performClick();
        // keypad idles after every key, which also runs whatever the clear click posted.
        keypad("1234567");
        assertEquals("1,234,567", text(R.id.sub_total_edit));
        // 15 % of 1,234,567 is 185,185.05, the total is 1,419,752.05, and a third of that is
        // 473,250.683..., shown as 473,250.68.
        assertResults("185,185.05", "1,419,752.05", "473,250.68");

        mActivity.findViewById(R.id.converter_keypad_btn_clear).performClick();
        ShadowLooper.idleMainLooper();
        // With no bill, all three results are blank rather than zero.
        assertResults("", "", "");
    }
}
