package com.samsung.android.content.clipboard;

/**
 * Stand-in for the platform's clipboard panel manager on a device without it: no panel shows.
 */
public class SemClipboardManager {
    public boolean isShowing() {
        return false;
    }

    public void dismissDialog() {
    }
}
