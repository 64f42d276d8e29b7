package com.samsung.context.sdk.samsunganalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics SDK's screen view log builder: builds the log as a map of fields.
 */
public class f {
    private final Map<String, String> mLog = new HashMap<>();

    public f f(String screenId) {
        mLog.put("screen", screenId);
        return this;
    }

    public Map<String, String> a() {
        return mLog;
    }
}
