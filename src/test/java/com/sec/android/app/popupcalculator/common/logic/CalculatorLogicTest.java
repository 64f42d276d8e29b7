/*
 * Calls CalculatorLogic, CalculateTool and TextCore directly, without the calculator screen, and
 * checks results, error codes and text. The @After methods restore the static settings: the angle
 * unit, and the default locale with the separators read from it. That keeps one test's changes
 * from reaching another.
 */
package com.sec.android.app.popupcalculator.common.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.widget.EditText;

import com.sec.android.app.popupcalculator.R;
import com.sec.android.app.popupcalculator.common.utils.CommonNew;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The calculation engine through its own public calls.
 */
@RunWith(RobolectricTestRunner.class)
public class CalculatorLogicTest {
    @After
    public void resetAngleUnit() {
        CommonNew.setIsDegree(true);
    }

    @After
    public void resetLocale() {
        Locale.setDefault(Locale.US);
        TextCore.setCurrentSeparatorType();
    }

    /**
     * Returns the message field of the thrown SyntaxException, a string resource id, and fails the
     * test if the formula evaluates. The final return only satisfies the compiler, since fail
     * throws.
     */
    private static int errorOf(String formula) {
        try {
            new CalculatorLogic().calculate(formula);
        } catch (SyntaxException e) {
            return e.message;
        }
        fail(formula + " was accepted");
        return 0;
    }

    @Test
    public void operatorsKeepTheirPrecedenceAndBrackets() throws SyntaxException {
        CalculatorLogic logic = new CalculatorLogic();
        assertEquals(14.0, logic.calculate("2+3\u00d74"), 0.0);
        assertEquals(20.0, logic.calculate("(2+3)\u00d74"), 0.0);
        // A leading minus is unary, so −2÷2+0 is −1.
        assertEquals(-1.0, logic.calculate("\u22122\u00f72+0"), 0.0);
        // Powers chain left to right: (2^3)^2 is 64, where right to left would give 512.
        assertEquals(64.0, logic.calculate("2^3^2"), 0.0);
    }

    @Test
    public void angleUnitDecidesTrigonometry() throws SyntaxException {
        CommonNew.setIsDegree(true);
        assertEquals(0.5, new CalculatorLogic().calculate("sin(30)"), 1e-12);
        CommonNew.setIsDegree(false);
        // In radian mode the 30 is taken as radians, matching Math.sin(30).
        assertEquals(Math.sin(30), new CalculatorLogic().calculate("sin(30)"), 1e-12);
    }

    @Test
    public void faultsComeBackAsTheirMessages() {
        assertEquals(R.string.K_Error21, errorOf("5\u00f70"));
        assertEquals(R.string.K_error, errorOf("2\u00d7"));
        assertEquals(R.string.K_Error19, errorOf("\u221a(\u22124)"));
    }

    @Test
    public void toolFormatsTheResultAndReportsErrorsAsCodes() {
        CalculateTool tool = new CalculateTool(RuntimeEnvironment.getApplication());
        assertEquals("24", tool.getResult("12+3\u00d74").getResultStr());
        assertEquals("0.25", tool.getResult("1\u00f74").getResultStr());
        assertEquals(R.string.K_Error21, tool.getResult("1\u00f70").getErrorCode());
    }

    @Test
    public void insertTakesNoNegativeDecimalWhereNoSignIsAllowed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText field = new EditText(activity);
        field.setText("\u22121");
        field.setSelection(2);
        // With the caret after −1, a last argument of 0 keeps the dot out, while 2 lets it in.
        new CalculateTool(activity).insertText(activity, field, ".", 0);
        assertEquals("\u22121", field.getText().toString());
        new CalculateTool(activity).insertText(activity, field, ".", 2);
        assertEquals("\u22121.", field.getText().toString());
    }

    @Test
    public void spokenTextKeepsTheLocaleSeparatorsApart() {
        Locale.setDefault(Locale.GERMANY);
        TextCore.setCurrentSeparatorType();
        // Under the German locale, 1.234,5 is rewritten as 1,234.5 for speech, so the group dot
        // and decimal comma stay apart.
        assertEquals("1,234.5", TextCore.getTextForCalAccessibility(
                RuntimeEnvironment.getApplication().getResources(), "1.234,5"));
    }
}
