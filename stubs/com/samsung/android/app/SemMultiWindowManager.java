package com.samsung.android.app;

/**
 * Stand-in for the platform's multi-window manager on a device without it: no mode is set.
 */
public class SemMultiWindowManager {
    public int getMode() {
        return 0;
    }
}
