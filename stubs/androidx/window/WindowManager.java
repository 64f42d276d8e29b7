package androidx.window;

import android.content.Context;

import androidx.core.util.Consumer;

import java.util.concurrent.Executor;

/**
 * Stand-in for the early androidx.window alpha's WindowManager (not served), for a device that
 * reports no posture: the state is always unknown and never changes, so callbacks never run.
 */
public class WindowManager {
    /**
     * Ignores both arguments, unlike androidx.window, which throws when the context is not an
     * Activity or does not wrap one.
     */
    public WindowManager(Context context, Object windowBackend) {
    }

    public void registerDeviceStateChangeCallback(Executor executor, Consumer<DeviceState> callback) {
    }

    public void unregisterDeviceStateChangeCallback(Consumer<DeviceState> callback) {
    }

    public DeviceState getDeviceState() {
        return new DeviceState(DeviceState.POSTURE_UNKNOWN);
    }
}
