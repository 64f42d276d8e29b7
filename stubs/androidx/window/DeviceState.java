package androidx.window;

/**
 * Stand-in for the early androidx.window alpha's device state (not served): a posture value.
 */
public class DeviceState {
    public static final int POSTURE_UNKNOWN = 0;

    private final int mPosture;

    DeviceState(int posture) {
        mPosture = posture;
    }

    public int getPosture() {
        return mPosture;
    }
}
