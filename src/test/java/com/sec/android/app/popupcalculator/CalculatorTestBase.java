/*
 * Every test starts the activity through start, which brings it up to resumed and waits out its
 * posted work; the helpers then click views by id and read their text back. The controller and
 * activity fields are replaced on each start, and the @After destroys whichever is current. So a
 * test that destroys its own activity must start another before it ends.
 */
package com.sec.android.app.popupcalculator;

import static android.os.Looper.getMainLooper;
import static com.sec.android.app.popupcalculator.R.id.snackbar_text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the calculator activity and drives its views for the calculator tests.
 */
abstract class CalculatorTestBase {
    ActivityController<Calculator> controller;
    Calculator activity;

    @After
    public void finish() {
        controller.pause().stop().destroy();
    }

    void start(Intent intent) {
        controller = Robolectric.buildActivity(Calculator.class, intent).setup();
        activity = controller.get();
        idle(1000);
    }

    Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), Calculator.class);
    }

    /**
     * Advances the paused main looper's clock by millis and runs every task due within that span;
     * 0 runs only what is already due.
     */
    void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * All clicks run first and one idle follows, so work posted by each click runs only after the
     * last click.
     */
    void press(int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
        idle(1000);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the newest snackbar on screen, or "" when none shows. */
    String message() {
        return lastSnackbar(activity.getWindow().getDecorView());
    }

    /**
     * Searches depth first. A later non-empty match replaces an earlier one, so of two snackbars
     * the one later in child order is returned.
     */
    private static String lastSnackbar(View view) {
        String found = view.getId() == snackbar_text ? ((TextView) view).getText().toString() : "";
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String inner = lastSnackbar(((ViewGroup) view).getChildAt(i));
                found = inner.isEmpty() ? found : inner;
            }
        }
        return found;
    }
}
