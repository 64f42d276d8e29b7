/*
 * Exercises the mortgage page from input through to the schedule. The loan type spinner decides
 * which form the container shows, and the converter keypad fills the focused field of that form.
 * The period dialog sets the years and their tier rates. Calculate starts MortgageResultActivity,
 * whose two section pages can open MortgageDetailActivity. Each later activity is built by
 * Robolectric from the intent the one before it started, so the tests follow the same path a user
 * would.
 */
package com.sec.android.app.popupcalculator.converter.mortgage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.sec.android.app.popupcalculator.R;
import com.sec.android.app.popupcalculator.converter.controller.NewUnitConverterActivity;
import com.sec.android.app.popupcalculator.converter.mortgage.controller.MortgageDetailActivity;
import com.sec.android.app.popupcalculator.converter.mortgage.controller.MortgageResultActivity;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The mortgage page (converter page 9), its period dialog, result pages and schedule.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class MortgageCalculatorTest {
    /**
     * Keypad ids that are used often enough to name; the others are written out where they are
     * used.
     */
    private static final int ONE = R.id.converter_keypad_btn_01;
    private static final int ZERO = R.id.converter_keypad_btn_00;
    private static final int DOT = R.id.converter_keypad_btn_dot;
    private static final int BACK = R.id.converter_keypad_btn_backspace;
    private static final int NEXT = R.id.converter_keypad_btn_next;

    private static void idle() {
        // Runs every task queued on the main looper, so dialogs, popups and posted updates are in
        // place before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the converter as the calculator does, on the mortgage page. */
    private static ActivityController<NewUnitConverterActivity> open() {
        Context context = RuntimeEnvironment.getApplication();
        // Saving 9 as the current unit makes the converter start on the mortgage page; commit
        // writes the value before the activity reads it.
        context.getSharedPreferences("backup_converter", 0).edit().putInt("put_current_unit", 9).commit();
        Intent intent = new Intent(context, NewUnitConverterActivity.class).putExtra("openConverter", true);
        ActivityController<NewUnitConverterActivity> controller =
                Robolectric.buildActivity(NewUnitConverterActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** The input form of the loan type shown. */
    private static View form(Activity activity) {
        // Each loan type has its own child in the container, and only the chosen one is shown; the
        // first shown child is returned, and the test fails when none is shown.
        ViewGroup container = activity.findViewById(R.id.container);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i).isShown()) {
                return container.getChildAt(i);
            }
        }
        throw new AssertionError("no loan form shown");
    }

    private static void tap(View view) {
        // A touch at the view's own centre in local coordinates is sent straight to the view, so
        // the field reacts as it would to a finger.
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * Clicks each keypad key on the activity in turn, idling between keys so each edit lands
     * before the next one.
     */
    private static void press(Activity activity, int... keys) {
        for (int key : keys) {
            activity.findViewById(key).performClick();
            idle();
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens the spinner's drop-down and taps a row. */
    private static void select(Spinner spinner, int position) {
        spinner.performClick();
        idle();
        // The drop-down is the application's latest popup window, and its content view is taken to
        // be the list; the clicked row must already be a laid-out child of that list.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    /** Opens the loan period dialog and returns its number picker. */
    private static ViewGroup openPeriod(View form) {
        form.findViewById(R.id.loan_period_lly).performClick();
        idle();
        // The dialog must be showing before its picker is looked up.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog().findViewById(R.id.loan_period_np);
    }

    /** Taps the year above the value the given times, then Apply or Cancel. */
    private static void closePeriod(ViewGroup picker, int down, boolean apply) {
        // Each click on child 0 steps one year down from the shown value: from the default 30, 10
        // clicks give 20, 25 give 5 and 29 give 1.
        for (int i = 0; i < down; i++) {
            picker.getChildAt(0).performClick();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(apply ? R.id.loan_period_apply : R.id.loan_period_cancel).performClick();
        idle();
        // Apply and Cancel both close the dialog.
        assertFalse(dialog.isShowing());
    }

    /** A commercial loan of 100 over 20 years at the default 4.90 %, calculated. */
    private static MortgageResultActivity calculate(int method) {
        NewUnitConverterActivity activity = open().get();
        View form = form(activity);
        tap(form.findViewById(R.id.commercial_loan_amount_et));
        press(activity, ONE, ZERO, ZERO);
        // method is the repayment spinner position: 0 for equal installments and 1 for decreasing
        // ones.
        select(form.findViewById(R.id.repayment_spinner), method);
        closePeriod(openPeriod(form), 10, true);
        return openResult(activity, form);
    }

    /** Taps Calculate and opens the result activity it starts. */
    private static MortgageResultActivity openResult(NewUnitConverterActivity activity, View form) {
        // divider_button is the Calculate control. The intent it starts is checked to target
        // MortgageResultActivity and is then used to build that activity.
        form.findViewById(R.id.divider_button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MortgageResultActivity.class.getName(), intent.getComponent().getClassName());
        MortgageResultActivity result = Robolectric.buildActivity(MortgageResultActivity.class, intent).setup().get();
        idle();
        return result;
    }

    /** The result page of a section: 1 equal, 2 decreasing installments. */
    private static View page(MortgageResultActivity result, int section) {
        // Fragments are told apart by their section_label argument, not by their pager position.
        for (Fragment fragment : result.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments().getInt("section_label") == section) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + section);
    }

    @Test
    public void loanTypeSpinnerShowsItsFormAndTheKeypadFillsIt() {
        NewUnitConverterActivity activity = open().get();
        View form = form(activity);
        // The commercial form is shown first, without the fund amount field.
        assertTrue(form.findViewById(R.id.commercial_loan_amount).isShown());
        assertFalse(form.findViewById(R.id.fund_loan_amount).isShown());

        tap(form.findViewById(R.id.commercial_loan_amount_et));
        // Tapping the amount field brings up the converter keypad, which then types into that
        // field.
        assertTrue(activity.findViewById(R.id.converter_keypad).isShown());
        press(activity, ONE, R.id.converter_keypad_btn_02, DOT, R.id.converter_keypad_btn_05);
        assertEquals("12.5", text(form, R.id.commercial_loan_amount_et));

        press(activity, NEXT);
        // Next moves focus on to the rate field.
        assertTrue(form.findViewById(R.id.commercial_rate_et).isFocused());
        press(activity, BACK, BACK, R.id.converter_keypad_btn_05, NEXT, BACK, BACK, R.id.converter_keypad_btn_02);
        assertEquals("4.5", text(form, R.id.commercial_rate_et));
        // The rate now reads 4.5 and the multiplier 1.2, and the effective rate shown is their
        // product: 4.5 × 1.2 = 5.40.
        assertEquals("1.2", text(form, R.id.commercial_rate_et1));
        assertEquals("5.40", text(form, R.id.commercial_rate_et2));
        press(activity, R.id.converter_keypad_btn_previous);
        assertTrue(form.findViewById(R.id.commercial_rate_et).isFocused());

        // Position 1 of the loan type spinner is the provident fund form, with its own default
        // rate of 3.25.
        select(activity.findViewById(R.id.sliding_tab), 1);
        form = form(activity);
        assertTrue(form.findViewById(R.id.fund_loan_amount).isShown());
        assertFalse(form.findViewById(R.id.commercial_loan_amount).isShown());
        assertEquals("3.25", text(form, R.id.fund_rate_et2));

        // Position 2 combines both forms: the commercial amount and the fund rate are shown
        // together.
        select(activity.findViewById(R.id.sliding_tab), 2);
        form = form(activity);
        assertTrue(form.findViewById(R.id.commercial_loan_amount).isShown());
        assertTrue(form.findViewById(R.id.fund_rate_layout).isShown());
    }

    @Test
    public void fieldsRefuseTooManyDigitsDecimalsAndTooHighRates() {
        NewUnitConverterActivity activity = open().get();
        View form = form(activity);
        tap(form.findViewById(R.id.commercial_loan_amount_et));
        press(activity, ONE, R.id.converter_keypad_btn_02, R.id.converter_keypad_btn_03,
                R.id.converter_keypad_btn_04, R.id.converter_keypad_btn_05);
        // The fifth integer digit is refused with a toast, so the amount stays 1,234.
        assertEquals("1,234", text(form, R.id.commercial_loan_amount_et));
        assertEquals("Can't enter more than 4 digits in a number.", ShadowToast.getTextOfLatestToast());

        press(activity, DOT, R.id.converter_keypad_btn_05, R.id.converter_keypad_btn_06, R.id.converter_keypad_btn_07);
        // A third decimal is refused in the same way.
        assertEquals("1,234.56", text(form, R.id.commercial_loan_amount_et));
        assertEquals("Can't enter more than 2 digits after the decimal point.", ShadowToast.getTextOfLatestToast());

        tap(form.findViewById(R.id.commercial_rate_et));
        press(activity, ONE, ZERO, ONE);
        // 101 would exceed 100, so the last 1 is dropped and the rate stays at 10.
        assertEquals("10", text(form, R.id.commercial_rate_et));
        assertEquals("The interest rate can't be more than 100.", ShadowToast.getTextOfLatestToast());

        tap(form.findViewById(R.id.commercial_rate_et1));
        press(activity, ONE, ONE);
        assertEquals("1", text(form, R.id.commercial_rate_et1));
        assertEquals("The multiplier can't be more than 10.", ShadowToast.getTextOfLatestToast());
        // 11 would exceed 10, so the multiplier stays at 1, and the effective rate is 10 × 1 =
        // 10.00.
        assertEquals("10.00", text(form, R.id.commercial_rate_et2));
    }

    @Test
    public void aThirdFractionDigitTypedAfterTheSeparatorKeepsTheValue() {
        NewUnitConverterActivity activity = open().get();
        View form = form(activity);
        tap(form.findViewById(R.id.commercial_loan_amount_et));
        press(activity, ONE, DOT, R.id.converter_keypad_btn_02, R.id.converter_keypad_btn_04);
        TextView amount = form.findViewById(R.id.commercial_loan_amount_et);
        // Typed straight after the separator: the fraction keeps its first two digits.
        amount.getEditableText().insert(2, "3");
        // Index 2 is right after the dot, so the insert would make 1.324; the field keeps 1.32.
        assertEquals("1.32", amount.getText().toString());
    }

    @Test
    public void periodDialogAppliesThePeriodWithItsTierRatesAndCancelKeepsIt() {
        NewUnitConverterActivity activity = open().get();
        View form = form(activity);
        // Repayment position 1 is decreasing installments, which the Calculate intent carries as
        // method 2.
        select(form.findViewById(R.id.repayment_spinner), 1);
        assertEquals("Decreasing installments",
                ((TextView) ((Spinner) form.findViewById(R.id.repayment_spinner)).getSelectedView()).getText().toString());

        ViewGroup picker = openPeriod(form);
        assertEquals("30", ((TextView) picker.getChildAt(1)).getText().toString());
        // Clicking the shown value puts the picker into edit mode, and the year above stays
        // visible.
        picker.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, picker.getChildAt(0).getVisibility());
        // 25 steps down followed by Cancel leave the period at 30 years.
        closePeriod(picker, 25, false);
        assertEquals("30 years (360 months)", text(form, R.id.loan_period_tv));

        picker = openPeriod(form);
        assertEquals("30", ((TextView) picker.getChildAt(1)).getText().toString());
        closePeriod(picker, 25, true);
        // The same steps with Apply set 5 years, and the 5-year tier sets the commercial rate to
        // 4.75; because the effective rate matches it, the multiplier is 1.
        assertEquals("5 years (60 months)", text(form, R.id.loan_period_tv));
        assertEquals("4.75", text(form, R.id.commercial_rate_et));
        assertEquals("4.75", text(form, R.id.commercial_rate_et2));

        form.findViewById(R.id.divider_button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The intent carries method 2 and the period in years.
        assertEquals(2, intent.getIntExtra("repayment_method", 0));
        assertEquals(5, intent.getIntExtra("loan_period", 0));
    }

    @Test
    public void calculateOpensTheResultPagesOnTheChosenMethod() {
        MortgageResultActivity result = calculate(0);
        // calculate(0) opens the result on pager item 0, the equal-installment page.
        assertEquals(0, ((ViewPager) result.findViewById(R.id.container)).getCurrentItem());

        // The figures fit a principal of 1,000,000 for the 100 typed: over 240 months at 0.049 /
        // 12 a month, the equal installment is about 6544.44. The 240 installments total 157.07 in
        // the entered unit, of which 57.07 is interest.
        View equal = page(result, 1);
        assertEquals("6544.44", text(equal, R.id.average_monthly_repayments));
        assertFalse(equal.findViewById(R.id.monthly_decrease).isShown());
        assertEquals("20", text(equal, R.id.repayment_period));
        assertEquals("100.00", text(equal, R.id.loan_amount));
        assertEquals("57.07", text(equal, R.id.gross_interest));
        assertEquals("157.07", text(equal, R.id.total_payment_amount));

        View decreasing = page(result, 2);
        assertEquals("First month repayment", text(decreasing, R.id.payment_tv));
        // The decreasing page starts at 1,000,000 / 240 = 4166.67 of principal plus 4083.33 of
        // interest, 8250.00 in all. Each month's payment falls by 4166.67 × 0.049 / 12 = 17.01,
        // and the interest over all months, 4083.33 × 241 / 2, comes to 49.20 in the entered unit.
        assertEquals("8250.00", text(decreasing, R.id.average_monthly_repayments));
        assertEquals("17.01", text(decreasing, R.id.monthly_decrease_result));
        assertEquals("49.20", text(decreasing, R.id.gross_interest));
        assertEquals("149.20", text(decreasing, R.id.total_payment_amount));
    }

    @Test
    @Config(qualifiers = "+de")
    public void euroResultsCarryAFractionThatRoundsUpIntoTheUnits() {
        NewUnitConverterActivity activity = open().get();
        View form = form(activity);
        // 9 over 20 years at 4.90 %: 588.9996 a month.
        tap(form.findViewById(R.id.commercial_loan_amount_et));
        press(activity, R.id.converter_keypad_btn_09);
        closePeriod(openPeriod(form), 10, true);
        // With the German qualifier the decimal separator is a comma, so 588.9996 is shown as
        // 589,00.
        assertEquals("589,00", text(page(openResult(activity, form), 1), R.id.average_monthly_repayments));
        // 23.51: the monthly decrease is 3.99997.
        tap(form.findViewById(R.id.commercial_loan_amount_et));
        press(activity, R.id.converter_keypad_btn_clear, R.id.converter_keypad_btn_02, R.id.converter_keypad_btn_03,
                DOT, R.id.converter_keypad_btn_05, ONE);
        assertEquals("23,51", text(form, R.id.commercial_loan_amount_et));
        // 235,100 / 240 × 0.049 / 12 = 3.99997, which rounds up into the units and shows as 4,00.
        assertEquals("4,00", text(page(openResult(activity, form), 2), R.id.monthly_decrease_result));
    }

    @Test
    public void combinedShortLoanAddsBothPartsAndShowsSmallInterestInYuan() {
        NewUnitConverterActivity activity = open().get();
        select(activity.findViewById(R.id.sliding_tab), 2);
        View form = form(activity);
        tap(form.findViewById(R.id.commercial_loan_amount_et));
        // For the combined loan, 1 is typed as the commercial amount, then Next moves to the fund
        // amount for the second 1.
        press(activity, ONE, NEXT, ONE);
        // 29 steps down from 30 leave a 1-year period, whose tier rates are 4.35 commercial and
        // 2.75 fund.
        closePeriod(openPeriod(form), 29, true);
        assertEquals("4.35", text(form, R.id.commercial_rate_et2));
        assertEquals("2.75", text(form, R.id.fund_rate_et2));
        MortgageResultActivity result = openResult(activity, form);

        View equal = page(result, 1);
        assertEquals("2.00", text(equal, R.id.loan_amount));
        // Over 12 months, the 10,000 commercial part costs about 853.4 a month and the fund part
        // about 845.5, which together make 1698.90.
        assertEquals("1698.90", text(equal, R.id.average_monthly_repayments));
        // Twelve payments of 1698.90, less the 20,000 borrowed, leave 386.77 of interest, shown in
        // yuan; the amounts stay in the entered unit, with 2.00 borrowed and 2.04 repaid.
        assertEquals("386.77", text(equal, R.id.gross_interest));
        assertEquals("yuan", text(equal, R.id.gross_interest_unit));
        assertEquals("2.04", text(equal, R.id.total_payment_amount));
    }

    @Test
    public void showDetailListsTheMonthlyScheduleOfThatPage() {
        // calculate(1) picks decreasing installments, so the result opens on item 1.
        MortgageResultActivity result = calculate(1);
        assertEquals(1, ((ViewPager) result.findViewById(R.id.container)).getCurrentItem());
        page(result, 2).findViewById(R.id.show_detail_layout).performClick();
        Intent intent = shadowOf(result).getNextStartedActivity();
        assertEquals(MortgageDetailActivity.class.getName(), intent.getComponent().getClassName());
        MortgageDetailActivity detail = Robolectric.buildActivity(MortgageDetailActivity.class, intent).setup().get();
        idle();

        ListView list = detail.findViewById(R.id.listView);
        // There are 240 rows, one for each month of the 20 years.
        assertEquals(240, list.getAdapter().getCount());
        View first = list.getChildAt(0);
        Calendar now = Calendar.getInstance();
        // The first row is dated in the current year and month of the default Calendar; %tb gives
        // the month's short name in the default locale.
        assertEquals(String.valueOf(now.get(Calendar.YEAR)), text(first, R.id.item_sub_header));
        assertEquals(String.format("%tb", now), text(first, R.id.tv_month));
        assertEquals("8250.00", text(first, R.id.tv_repayment));
        assertEquals("4166.67", text(first, R.id.tv_principal));
        assertEquals("4083.33", text(first, R.id.tv_interest));
        // Remaining is what is still to pay in total, about 1,492,041.67 less the first payment of
        // 8250.00, not the principal left.
        assertEquals("1483791.66", text(first, R.id.tv_remaining));
        // The second payment is 17.01 less than the first: 8232.99.
        assertEquals("8232.99", text(list.getChildAt(1), R.id.tv_repayment));
    }

    @Test
    public void lastInputAndLoanTypeComeBackWhenThePageIsOpenedAgain() {
        // The controller is kept so the activity can be destroyed before the page is opened again.
        ActivityController<NewUnitConverterActivity> controller = open();
        NewUnitConverterActivity activity = controller.get();
        tap(form(activity).findViewById(R.id.commercial_loan_amount_et));
        press(activity, R.id.converter_keypad_btn_08);
        select(activity.findViewById(R.id.sliding_tab), 1);
        View fund = form(activity);
        tap(fund.findViewById(R.id.fund_loan_amount_et));
        press(activity, R.id.converter_keypad_btn_06);
        // The fund form gets 6 and decreasing installments, while the commercial form keeps its 8.
        select(fund.findViewById(R.id.repayment_spinner), 1);

        activity.onBackPressed();
        // The two back presses are a second apart, and finishing is asserted after the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Destroyed before open builds a new converter, which has to bring back what was entered.
        controller.pause().stop().destroy();

        activity = open().get();
        fund = form(activity);
        // The fund loan type, its amount and its repayment method come back, and switching to the
        // commercial form shows its own 8.
        assertEquals("Provident fund loan",
                ((TextView) ((Spinner) activity.findViewById(R.id.sliding_tab)).getSelectedView()).getText().toString());
        assertEquals("6", text(fund, R.id.fund_loan_amount_et));
        assertEquals(1, ((Spinner) fund.findViewById(R.id.repayment_spinner)).getSelectedItemPosition());
        select(activity.findViewById(R.id.sliding_tab), 0);
        assertEquals("8", text(form(activity), R.id.commercial_loan_amount_et));
    }
}
