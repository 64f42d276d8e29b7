package com.samsung.context.sdk.samsunganalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics SDK's screen view log builder: builds the log as a map of fields.
 */
public class ScreenViewLogBuilder {
    private final Map<String, String> mLog = new HashMap<>();

    public ScreenViewLogBuilder setScreen(String screenId) {
        mLog.put("screen", screenId);
        return this;
    }

    public Map<String, String> build() {
        return mLog;
    }
}
