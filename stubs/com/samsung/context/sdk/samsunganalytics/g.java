package com.samsung.context.sdk.samsunganalytics;

import android.app.Application;

import java.util.Map;

/**
 * Stand-in for the analytics SDK's entry point: it records nothing remote, so sending a log
 * does nothing.
 */
public class g {
    private static final g sInstance = new g();

    public static void f(Application application, b_2 configuration) {
    }

    public static g a() {
        return sInstance;
    }

    public int e(Map<String, String> log) {
        return 0;
    }
}
