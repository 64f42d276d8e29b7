/*
 * Wraps a screen-off BroadcastReceiver for the Calculator activity. It registers only when the
 * activity was opened over a secure lock and the screen is locked, and on SCREEN_OFF it calls
 * onScreenOff to close the activity. mIsRegistered tracks whether unregistering is needed.
 * unregisterShutdownReceiver must run before onDestroy, which drops the activity reference it
 * uses.
 */
package com.sec.android.app.popupcalculator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.sec.android.app.popupcalculator.common.utils.CommonUtils;

public class CalculatorBroadcastReceiver {
    private static final String TAG = "PopupCalc";
    private Calculator mCalculatorContext;
    private boolean mIsRegistered;

    CalculatorBroadcastReceiver(Calculator calculatorContext) {
        mCalculatorContext = calculatorContext;
        mIsRegistered = false;
    }

    void onDestroy() {
        if (mCalculatorContext != null) {
            mCalculatorContext = null;
        }
    }

    private final BroadcastReceiver mShutdownReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.v(TAG, "onReceive [" + action + "]");

            // Only SCREEN_OFF reaches the activity; any other action is just logged.
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                mCalculatorContext.onScreenOff();
            }
        }
    };

    void registerShutdownReceiver(boolean isSecureLocked) {
        IntentFilter filter = new IntentFilter();
        // Both conditions must hold; otherwise nothing is registered and mIsRegistered stays
        // false.
        if (isSecureLocked && CommonUtils.isScreenLocked(mCalculatorContext)) {
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            // Priority one below SYSTEM_HIGH_PRIORITY puts this receiver near the front of ordered
            // delivery.
            filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
            // SCREEN_OFF is not sticky, so registerReceiver returns null on success
            mCalculatorContext.registerReceiver(mShutdownReceiver, filter);
            mIsRegistered = true;
        }
    }

    void unregisterShutdownReceiver() {
        // Without a registration this does nothing; an IllegalArgumentException from the system is
        // logged instead of thrown.
        if (mIsRegistered) {
            try {
                mCalculatorContext.unregisterReceiver(mShutdownReceiver);
                mIsRegistered = false;
            } catch (IllegalArgumentException ex) {
                Log.w(TAG, "mShutdownReceiver isn't registered : " + ex.getMessage());
            }
        }
    }
}
