package com.samsung.context.sdk.samsunganalytics;

import android.app.Application;

import java.util.Map;

/**
 * Stand-in for the analytics SDK's entry point: it records nothing remote, so sending a log
 * does nothing.
 */
public class Analytics {
    private static final Analytics sInstance = new Analytics();

    public static void init(Application application, AnalyticsConfiguration configuration) {
    }

    public static Analytics getInstance() {
        return sInstance;
    }

    public int sendLog(Map<String, String> log) {
        return 0;
    }
}
