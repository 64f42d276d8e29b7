package com.samsung.context.sdk.samsunganalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics SDK's event log builder: builds the log as a map of fields.
 */
public class EventLogBuilder {
    private final Map<String, String> mLog = new HashMap<>();

    public EventLogBuilder setScreen(String screenId) {
        mLog.put("screen", screenId);
        return this;
    }

    public EventLogBuilder setEventName(String event) {
        mLog.put("event", event);
        return this;
    }

    public EventLogBuilder setDetails(Map<String, String> detail) {
        mLog.putAll(detail);
        return this;
    }

    public EventLogBuilder setValue(long value) {
        mLog.put("value", String.valueOf(value));
        return this;
    }

    public Map<String, String> build() {
        return mLog;
    }
}
