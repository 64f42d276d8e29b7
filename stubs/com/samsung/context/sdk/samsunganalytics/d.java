package com.samsung.context.sdk.samsunganalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics SDK's event log builder: builds the log as a map of fields.
 */
public class d {
    private final Map<String, String> mLog = new HashMap<>();

    public d i(String screenId) {
        mLog.put("screen", screenId);
        return this;
    }

    public d g(String event) {
        mLog.put("event", event);
        return this;
    }

    public d f(Map<String, String> detail) {
        mLog.putAll(detail);
        return this;
    }

    public d h(long value) {
        mLog.put("value", String.valueOf(value));
        return this;
    }

    public Map<String, String> a() {
        return mLog;
    }
}
