/*
 * Starts the analytics SDK with a tracking id and UI version on a background thread when the
 * process starts, so application start does not wait on it.
 */
package com.sec.android.app.popupcalculator;

import android.app.Application;

import com.samsung.context.sdk.samsunganalytics.Analytics;
import com.samsung.context.sdk.samsunganalytics.AnalyticsConfiguration;

public class CalculatorApplication extends Application {

    private static final String SA_TRACKING_ID = "YOUR_SA_TRACKING_ID";
    private static final String SA_CALCULATOR_UI_VER = "10.1";
    private static boolean sInitializedAnalytics = false;

    private void initSamsungAnalytics(boolean isEngineBinary) {
        // The static flag skips repeated setup. A call with isEngineBinary true leaves it unset,
        // so a later call sets up again.
        if (!sInitializedAnalytics) {
            Analytics.init(this, new AnalyticsConfiguration().setTrackingId(SA_TRACKING_ID).setVersion(SA_CALCULATOR_UI_VER).build());
            if (!isEngineBinary) {
                sInitializedAnalytics = true;
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
            new Thread(new Runnable() {
                public void run() {
                    initSamsungAnalytics(false);
                }
            }).start();
    }
}
