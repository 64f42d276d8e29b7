/*
 * Launches the activity in different ways and checks what the window keeps or does: rotation,
 * recreation, intent extras and a locked keyguard. Each test calls start itself because the intent
 * and keyguard setup differ per test.
 */
package com.sec.android.app.popupcalculator;

import static com.sec.android.app.popupcalculator.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sec.android.app.popupcalculator.converter.controller.NewUnitConverterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * Rotation, recreation and the extras, lock-screen mode, the converter button and title popups.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class CalculatorWindowTest extends CalculatorTestBase {
    @Test
    public void rotationButtonSwitchesLayoutsKeepingTheText() {
        start(intent());
        press(calc_keypad_btn_07, calc_keypad_btn_add, calc_keypad_btn_02);
        // The portrait layout has no degree/radian key, so finding it after the change shows the
        // landscape layout was loaded.
        assertNull(activity.findViewById(calc_keypad_btn_deg_rad));
        press(calc_handle_btn_rotation);
        // The requested orientation alone does not change the test's configuration, so the test
        // switches the qualifiers and delivers the configuration change itself.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

        RuntimeEnvironment.setQualifiers("+w640dp-h360dp-land");
        controller.configurationChange(activity.getResources().getConfiguration());
        idle(1000);
        // The same instance after the change shows the activity handles rotation itself rather
        // than being recreated, while the text and its preview 9 survive.
        assertSame(activity, controller.get());
        assertNotNull(activity.findViewById(calc_keypad_btn_deg_rad));
        assertEquals("7+2", text(calc_edt_formula));
        assertEquals("9", text(calc_tv_result));
        press(calc_handle_btn_rotation);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void recreationAndTheExtrasFillTheField() {
        // The Formula extra seeds the field at launch.
        start(intent().putExtra("Formula", "12+3"));
        assertEquals("12+3", text(calc_edt_formula));
        press(calc_keypad_btn_mul, calc_keypad_btn_02);
        // Recreation keeps the edited formula, and the preview follows: 12+3×2 is 18.
        controller.recreate();
        activity = controller.get();
        idle(1000);
        assertEquals("12+3\u00d72", text(calc_edt_formula));
        assertEquals("18", text(calc_tv_result));
        controller.pause().stop().destroy();

        // With is_load_data set, the new activity brings back the formula of the destroyed one; a
        // plain intent starts empty.
        start(intent().putExtra("is_load_data", true));
        assertEquals("12+3\u00d72", text(calc_edt_formula));
        controller.pause().stop().destroy();
        start(intent());
        assertEquals("", text(calc_edt_formula));
    }

    @Test
    public void previousFormulaAfterRecreationIsLeftOutOfTheOperatorLimit() {
        start(intent());
        // Forty-one rounds of 1 and plus: the forty-first plus is refused, which leaves forty
        // pairs and a final 1, 81 characters in all.
        for (int i = 0; i < 41; i++) {
            press(calc_keypad_btn_01, calc_keypad_btn_add);
        }
        assertEquals(81, text(calc_edt_formula).length());
        assertEquals("Can't enter more than 40 operators.", message());
        press(calc_keypad_btn_equal);
        controller.recreate();
        activity = controller.get();
        idle(1000);
        for (int i = 0; i < 41; i++) {
            press(calc_keypad_btn_01, calc_keypad_btn_add);
        }
        assertEquals(82, text(calc_edt_formula).length());
    }

    @Test
    public void lockScreenModeShowsWhenLockedAndEndsOnScreenOff() {
        // The keyguard is marked locked and secure before start, so the activity sees that state
        // at launch together with the isSecure extra.
        KeyguardManager keyguard = (KeyguardManager) RuntimeEnvironment.getApplication().getSystemService("keyguard");
        shadowOf(keyguard).setKeyguardLocked(true);
        shadowOf(keyguard).setIsKeyguardSecure(true);
        start(intent().putExtra("isSecure", true));
        assertTrue(shadowOf(activity).getShowWhenLocked());
        assertFalse(activity.isFinishing());
        // The screen-off broadcast alone ends lock-screen mode by finishing the activity.
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(1000);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void converterButtonOpensTheConverterAndLongPressShowsTitles() {
        start(intent());
        press(calc_handle_btn_converter);
        // The converter opens for a result with request code 1 and the openConverter extra set to
        // true.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(NewUnitConverterActivity.class.getName(), started.intent.getComponent().getClassName());
        assertTrue(started.intent.getBooleanExtra("openConverter", false));
        assertEquals(1, started.requestCode);

        // A long press on the rotation button shows its title, Scientific mode, in a popup.
        activity.findViewById(calc_handle_btn_rotation).performLongClick();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("Scientific mode", ((TextView) popup.getContentView().findViewById(title_button)).getText());
    }
}
