package com.samsung.context.sdk.samsunganalytics;

/**
 * Stand-in for the analytics SDK's configuration builder (no such SDK is served): keeps the
 * tracking id and UI version it is given.
 */
public class AnalyticsConfiguration {
    private String mTrackingId;
    private String mVersion;

    public AnalyticsConfiguration setTrackingId(String trackingId) {
        mTrackingId = trackingId;
        return this;
    }

    public AnalyticsConfiguration setVersion(String version) {
        mVersion = version;
        return this;
    }

    public AnalyticsConfiguration build() {
        return this;
    }
}
