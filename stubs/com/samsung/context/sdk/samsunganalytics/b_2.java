package com.samsung.context.sdk.samsunganalytics;

/**
 * Stand-in for the analytics SDK's configuration builder (no such SDK is served): keeps the
 * tracking id and UI version it is given.
 */
public class b_2 {
    private String mTrackingId;
    private String mVersion;

    public b_2 n(String trackingId) {
        mTrackingId = trackingId;
        return this;
    }

    public b_2 p(String version) {
        mVersion = version;
        return this;
    }

    public b_2 a() {
        return this;
    }
}
