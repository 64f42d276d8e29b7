/*
 * Shared fixture for the converter screen tests. open builds and sets up the activity from an
 * intent, and found caches the activity, pager and tab layout. The lookup helpers resolve fields
 * and unit labels inside the page the pager currently shows. After any call that replaces the
 * activity, found must run again before the other helpers are used. Each helper idles the main
 * looper, so work posted by clicks and scrolls finishes before the caller asserts.
 */
package com.sec.android.app.popupcalculator.converter;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sec.android.app.popupcalculator.R;
import com.sec.android.app.popupcalculator.converter.controller.ConverterViewPagerAdapter;
import com.sec.android.app.popupcalculator.converter.controller.NewUnitConverterActivity;
import com.sec.android.app.popupcalculator.converter.utils.ConverterUtils;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Opens the converter as the calculator does and drives its pages and keypad for the converter
 * tests.
 */
abstract class ConverterTestBase {
    /**
     * Kept so that tests can recreate the same activity.
     */
    ActivityController<NewUnitConverterActivity> controller;
    NewUnitConverterActivity activity;
    ViewPager pager;
    TabLayout tabs;

    void open(Intent intent) {
        // setup takes the activity through create, start and resume until it is visible.
        controller = Robolectric.buildActivity(NewUnitConverterActivity.class, intent).setup();
        found();
    }

    void open() {
        open(new Intent(RuntimeEnvironment.getApplication(), NewUnitConverterActivity.class)
                .putExtra("openConverter", true));
    }

    /**
     * Must run again after the controller recreates the activity, because these references would
     * still point at the old one.
     */
    void found() {
        activity = controller.get();
        pager = activity.findViewById(R.id.converter_view_pager_content);
        tabs = activity.findViewById(R.id.converter_tab_layout);
    }

    void settle() {
        // The pager scrolls to the page; the frame after the scroll time ends it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After the scroll time has passed, computeScroll lets the pager take its last scroll
        // step.
        pager.computeScroll();
        ShadowLooper.idleMainLooper();
    }

    void show(int page) {
        // Clicks the tab's own view, as a user tap would, then waits for the pager to settle.
        tabs.getTabAt(page).view.performClick();
        settle();
    }

    View page() {
        // Lookups are scoped to the fragment shown at the pager's current item.
        return ((ConverterViewPagerAdapter) pager.getAdapter()).getCurrentFragment(pager.getCurrentItem()).getView();
    }

    EditText field(int row) {
        // Row 0 is the first field and row 1 the second; the id arrays come from ConverterUtils.
        return page().findViewById(ConverterUtils.sListEditTextId[row]);
    }

    String text(int row) {
        return field(row).getText().toString();
    }

    String symbol(int row) {
        return ((TextView) page().findViewById(ConverterUtils.sListTextViewId[row])).getText().toString();
    }

    void tap(int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
            // Idling after each click lets posted updates land before the next id is clicked.
            ShadowLooper.idleMainLooper();
        }
    }
}
