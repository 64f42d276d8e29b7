/*
 * Static helpers shared by the calculator's screens. They cover platform and device checks,
 * lock-screen and multi-window handling, launching a popup window, sizing touch areas,
 * repositioning the cursor after text is reformatted, key-click sounds, the euro decimal mode and
 * small view styling. Process-wide state lives in static fields. The lock-screen flag is read by
 * updateAppState and startNewPopupView. initEuroMode sets the euro flag and may persist it through
 * KeyManager. initButtonPressSound owns the shared SoundPool and the sample ids it loads; it must
 * run before those ids are played, and calling it again unloads the previous samples first.
 */
package com.sec.android.app.popupcalculator.common.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.samsung.android.app.SemMultiWindowManager;
import com.samsung.android.content.clipboard.SemClipboardManager;
import com.sec.android.app.popupcalculator.Calculator;
import com.sec.android.app.popupcalculator.R;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

public class CommonUtils {
    private static final String TAG = "CommonUtils";
    public static final double E = 2.718281828459045d;
    public static final double PI = 3.141592653589793d;
    public static final String PKG_NAME = "com.sec.android.app.popupcalculator";
    public static final int REQUEST_STATE_ORIENTATION = 1;
    public static final int HAPTIC_GENERAL_PRESS = 1;
    public static final int HAPTIC_LONG_PRESS = 41;
    public static final int HAPTIC_BACK_PRESS = 52;
    public static final int HAPTIC_DC_MOTOR = 100;
    public static final String EXTRA_IS_LOAD_DATA_KEY = "is_load_data";
    public static final String EXTRA_IS_RUN_ON_POPUP_KEY = "is_run_on_popup";
    public static final String EXTRA_LOCK_SCREEN_KEY = "isSecure";
    public static final int SCREEN_OFF_INTENT_PRIORITY = 999;
    /**
     * addTouchDelegate extends the edges named by these positions.
     */
    public static final int BUTTON_POSITION_NONE = 0;
    public static final int BUTTON_POSITION_CORNER_LEFT_TOP = 1;
    public static final int BUTTON_POSITION_CORNER_RIGHT_TOP = 2;
    public static final int BUTTON_POSITION_CORNER_RIGHT_BOTTOM = 3;
    public static final int BUTTON_POSITION_CORNER_LEFT_BOTTOM = 4;
    public static final int BUTTON_POSITION_LEFT = 5;
    public static final int BUTTON_POSITION_TOP = 6;
    public static final int BUTTON_POSITION_RIGHT = 7;
    public static final int BUTTON_POSITION_BOTTOM = 8;
    public static final int BUTTON_POSITION_INSIDE = 9;
    /**
     * Real display sizes in pixels matched by isWinnerSubScreen, filled once by the static block
     * below.
     */
    private static final List<Point> SUB_SCREEN_SIZE_LIST = new ArrayList<>();
    /**
     * Read by updateAppState and startNewPopupView; updateAppState clears it once the secure
     * keyguard is gone.
     */
    private static boolean sIsOpeningOnLockScreen = false;
    /**
     * Decimal-key mode; initEuroMode sets it from storage and can force it on from the locale.
     */
    private static boolean sIsEuroModeOn = false;
    private static int sPosture = 0;
    /**
     * Sample ids returned by the last SoundPool.load in initButtonPressSound; 0 until a load has
     * happened, and used to unload the old samples on the next call.
     */
    public static int sCurrentBackkeySoundId = 0;
    public static int sCurrentSoundId = 0;
    private static AudioManager sAudioManager = null;
    /**
     * Created on the first initButtonPressSound call and then reused for the life of the process.
     */
    public static SoundPool sButtonSoundPool = null;
    private static final String SIP_SYSTEM_SOUND_SETTING_GALAXY = "/system/media/audio/ui/TW_SIP.ogg";
    private static final String SIP_SYSTEM_SOUND_SETTING_CALM = "/system/media/audio/ui/TW_SIP_Calm.ogg";
    private static final String SIP_SYSTEM_SOUND_SETTING_FUN = "/system/media/audio/ui/TW_SIP_Fun.ogg";
    private static final String SIP_SYSTEM_SOUND_SETTING_RETRO = "/system/media/audio/ui/TW_SIP_Retro.ogg";
    private static final String SIP_BACKSPACE_SYSTEM_SOUND_SETTING_GALAXY = "/system/media/audio/ui/S_SIP_Backspace.ogg";
    private static final String SIP_BACKSPACE_SYSTEM_SOUND_SETTING_CALM = "/system/media/audio/ui/S_SIP_Backspace_Calm.ogg";
    private static final String SIP_BACKSPACE_SYSTEM_SOUND_SETTING_FUN = "/system/media/audio/ui/S_SIP_Backspace_Fun.ogg";
    private static final String SIP_BACKSPACE_SYSTEM_SOUND_SETTING_RETRO = "/system/media/audio/ui/S_SIP_Backspace_Retro.ogg";

    static {
        // Each size is listed in both orders because getRealSize reports width and height for the
        // current rotation.
        SUB_SCREEN_SIZE_LIST.add(new Point(720, 1680));
        SUB_SCREEN_SIZE_LIST.add(new Point(1680, 720));
        SUB_SCREEN_SIZE_LIST.add(new Point(840, 1960));
        SUB_SCREEN_SIZE_LIST.add(new Point(1960, 840));
        SUB_SCREEN_SIZE_LIST.add(new Point(960, 2240));
        SUB_SCREEN_SIZE_LIST.add(new Point(2240, 960));
        SUB_SCREEN_SIZE_LIST.add(new Point(1120, 2613));
        SUB_SCREEN_SIZE_LIST.add(new Point(2613, 1120));
        SUB_SCREEN_SIZE_LIST.add(new Point(920, 2146));
        SUB_SCREEN_SIZE_LIST.add(new Point(2146, 920));
    }

    public static boolean isTalkBackEnabled(Context context) {
        return false;
    }

    /**
     * The accessibility "rapid key input" setting: 0 when off or not set.
     */
    public static int getSystemRapidKeyInputSettingValue(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), "rapid_key_input", 0);
    }

    public static int getSepVersion() {
        return 0;
    }

    public static boolean isTopProject() {
        return isFoldableDeviceTypeFold() && isSupportHalfFoldedMode();
    }

    public static boolean isFoldableDeviceTypeFold() {
        return false;
    }

    public static boolean isSupportHalfFoldedMode() {
        return false;
    }

    public static boolean isUsedDefaultFontOnDevice(Context context) {
        return true;
    }

    public static boolean isNeedUpdateThemeROS(Context context) {
        // True only below Android S (API 31) in day mode. For example, API 30 with night mode off
        // gives true, while API 31 gives false whatever the mode.
        return !(isAtLeastS() || isNightMode(context));
    }

    public static boolean isWinnerProject() {
        return false;
    }

    public static boolean isWinnerSubScreen(Context context) {
        // Returns before querying the display while isWinnerProject() is false.
        if (!isWinnerProject()) {
            return false;
        }
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point deviceScreenSize = new Point();
        display.getRealSize(deviceScreenSize);
        // Point.equals compares x and y exactly, so a display one pixel off every listed size does
        // not match.
        for (Point subScreenSize : SUB_SCREEN_SIZE_LIST) {
            if (deviceScreenSize.equals(subScreenSize)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isFold2SubScreen(Context context) {
        // Short-circuit order means SEM_INT and the configuration are read only when
        // isTopProject() holds. Platforms without these fields give false.
        try {
            return isTopProject() && Build.VERSION.class.getField("SEM_INT").getInt(null) >= 2802 && context.getResources().getConfiguration().getClass().getField("semDisplayDeviceType").getInt(context.getResources().getConfiguration()) == 5;
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    public static boolean isBloomProject() {
        return false;
    }

    public static boolean checkInfinityDouble(Double value) {
        // True for positive or negative infinity and for NaN; a null value throws
        // NullPointerException.
        return value.isInfinite() || value.isNaN();
    }

    public static void setIsOpeningOnLockScreen(boolean value) {
        sIsOpeningOnLockScreen = value;
    }

    public static boolean getIsOpeningOnLockScreen() {
        return sIsOpeningOnLockScreen;
    }

    public static boolean getIsEuroModeOn() {
        return sIsEuroModeOn;
    }

    public static void setIsEuroModeOn(boolean value) {
        sIsEuroModeOn = value;
    }

    public static void setPosture(int value) {
        sPosture = value;
    }

    public static int getPosture() {
        return sPosture;
    }

    public static boolean isUsingMobileKeyboard(Context context) {
        return true;
    }

    public static boolean isDesktopModeOnDualType(Context context) {
        return false;
    }

    public static boolean isOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isTOS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    public static boolean isAtLeastR() {
        // Strictly greater than Q, so this means API 30 (R) and above.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.Q;
    }

    public static boolean isAtLeastS() {
        // Strictly greater than R, so this means API 31 (S) and above.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.R;
    }

    public static boolean isOneUi4X() {
        return getSepVersion() >= 130000;
    }

    public static void updateAppState(Context context) {
        // Acts only while the lock-screen flag is set and the secure keyguard is no longer up. In
        // that case context must be an Activity, or the cast throws ClassCastException.
        if (sIsOpeningOnLockScreen && !isScreenLocked(context)) {
            setIsOpeningOnLockScreen(false);
            ((Activity) context).setShowWhenLocked(false);
        }
    }

    public static boolean requestDismissKeyguard(Activity activity, KeyguardManager.KeyguardDismissCallback keyguardDismissCallback) {
        KeyguardManager keyguardManager = null;
        if (activity != null) {
            keyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        }
        // A null activity or a missing service gives false. True only means the request was sent;
        // the outcome arrives through the callback.
        if (keyguardManager == null) {
            return false;
        }
        keyguardManager.requestDismissKeyguard(activity, keyguardDismissCallback);
        return true;
    }

    public static boolean isInMultiWindow(Context context) {
        // Non-Activity contexts, such as the application context, report false.
        if (context instanceof Activity) {
            return ((Activity) context).isInMultiWindowMode();
        }
        return false;
    }

    public static void startNewPopupView(Context context, int[] launchRect, boolean isLoadData) {
        // context must be an Activity. Its current intent is reused, so its other extras carry
        // over. If that intent has isSecure set, a fresh Calculator intent carrying only the
        // current lock-screen flag replaces it.
        Intent intent = ((Activity) context).getIntent();
        if (intent.getBooleanExtra(EXTRA_LOCK_SCREEN_KEY, false)) {
            intent = new Intent(context, Calculator.class);
            intent.putExtra(EXTRA_LOCK_SCREEN_KEY, getIsOpeningOnLockScreen());
        }
        // NEW_TASK together with MULTIPLE_TASK starts a separate task even when one already exists
        // for the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.putExtra(EXTRA_IS_RUN_ON_POPUP_KEY, true);
        intent.putExtra(EXTRA_IS_LOAD_DATA_KEY, isLoadData);
        // launchRect holds left, top, right and bottom and must have at least four entries. For
        // example, {100, 200, 700, 1000} gives a 600 by 800 launch area.
        Rect rect = new Rect(launchRect[0], launchRect[1], launchRect[2], launchRect[3]);
        ActivityOptions options = ActivityOptions.makeBasic().setLaunchBounds(rect);
        context.startActivity(intent, options.toBundle());
    }

    public static boolean isScreenLocked(Context context) {
        KeyguardManager km = null;
        if (context != null) {
            km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        }
        // True only for a keyguard that is both locked and secure. A lock without a secure
        // credential, a missing service or a null context gives false.
        return km != null && km.isKeyguardLocked() && km.isKeyguardSecure();
    }

    public static boolean isSplitScreen(Activity activity) {
        boolean isInMultiWindowMode = activity.isInMultiWindowMode();
        // The Activity's own multi-window state is checked first, so the SemMultiWindowManager
        // mode is read only when that holds; the mode must equal 2.
        return isInMultiWindowMode && new SemMultiWindowManager().getMode() == 2;
    }

    public static boolean hasHoveringUI(Context context) {
        PackageManager pm;
        boolean hasHoveringUI = false;
        if (context != null) {
            pm = context.getPackageManager();
            // Always true once a context is given
            hasHoveringUI = (pm != null && pm.hasSystemFeature("com.sec.feature.hovering_ui")) || !"test".isEmpty();
        }
        return hasHoveringUI;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isNightMode(Context context) {
        // A null context reads as day mode.
        return context != null && (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public static int convertDpToPx(int dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Scales by the physical horizontal dpi (xdpi) instead of the density bucket, so the
        // result follows the panel's measured dpi. For example, xdpi 480 turns 8 dp into round(8 *
        // 3.0) = 24 px.
        return Math.round(dp * (metrics.xdpi / 160.0f));
    }

    public static void destroyAndDismissClipboardUi(Context context) {
        dismissClipboardUi(context);
    }

    @SuppressLint("WrongConstant")
    public static void dismissClipboardUi(Context context) {
        // Does nothing on API 31 (S) and above.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            return;
        }
        try {
            // A missing service, a null result or an absent class ends in the catch below and is
            // only logged.
            SemClipboardManager semClipboard = (SemClipboardManager) context.getSystemService("semclipboard");
            if (semClipboard.isShowing()) {
                semClipboard.dismissDialog();
            }
        } catch (Throwable tr) {
            Log.e(TAG, "dismissClipboardUi() :" + tr.toString());
        }
    }

    /**
     * Builds an enlarged touch rectangle in the view's parent coordinates. The edges named by
     * delegatePosition come straight from the delegate bounds, and every other edge moves out by
     * half of addedWidth or addedHeight; integer division drops odd remainders. For example, a
     * view at x 100, y 50, 80 wide and 60 high, with addedWidth 20, addedHeight 10 and
     * BUTTON_POSITION_TOP, gives (90, delegateTop, 190, 115).
     */
    public static Rect addTouchDelegate(View view, int delegatePosition, int delegateLeft, int delegateTop, int delegateRight, int delegateBottom, int addedWidth, int addedHeight) {
        int viewX = (int) view.getX();
        int viewY = (int) view.getY();
        if (delegatePosition == BUTTON_POSITION_CORNER_LEFT_TOP) {
            return new Rect(delegateLeft, delegateTop, (addedWidth / 2) + viewX + view.getWidth(), (addedHeight / 2) + viewY + view.getHeight());
        }
        if (delegatePosition == BUTTON_POSITION_CORNER_RIGHT_TOP) {
            return new Rect(viewX - (addedWidth / 2), delegateTop, delegateRight, (addedHeight / 2) + viewY + view.getHeight());
        }
        if (delegatePosition == BUTTON_POSITION_CORNER_RIGHT_BOTTOM) {
            return new Rect(viewX - (addedWidth / 2), viewY - (addedHeight / 2), delegateRight, delegateBottom);
        }
        if (delegatePosition == BUTTON_POSITION_CORNER_LEFT_BOTTOM) {
            return new Rect(delegateLeft, viewY - (addedHeight / 2), (addedWidth / 2) + viewX + view.getWidth(), delegateBottom);
        }
        if (delegatePosition == BUTTON_POSITION_LEFT) {
            return new Rect(delegateLeft, viewY - (addedHeight / 2), (addedWidth / 2) + viewX + view.getWidth(), (addedHeight / 2) + viewY + view.getHeight());
        }
        if (delegatePosition == BUTTON_POSITION_TOP) {
            return new Rect(viewX - (addedWidth / 2), delegateTop, (addedWidth / 2) + viewX + view.getWidth(), (addedHeight / 2) + viewY + view.getHeight());
        }
        if (delegatePosition == BUTTON_POSITION_RIGHT) {
            return new Rect(viewX - (addedWidth / 2), viewY - (addedHeight / 2), delegateRight, (addedHeight / 2) + viewY + view.getHeight());
        }
        if (delegatePosition == BUTTON_POSITION_BOTTOM) {
            return new Rect(viewX - (addedWidth / 2), viewY - (addedHeight / 2), (addedWidth / 2) + viewX + view.getWidth(), delegateBottom);
        }
        if (delegatePosition == BUTTON_POSITION_INSIDE) {
            // BUTTON_POSITION_INSIDE uses no delegate bounds and grows all four edges.
            return new Rect(viewX - (addedWidth / 2), viewY - (addedHeight / 2), viewX + view.getWidth() + (addedWidth / 2), viewY + view.getHeight() + (addedHeight / 2));
        }
        // BUTTON_POSITION_NONE and any unrecognised value give the view's own bounds with nothing
        // added.
        return new Rect(viewX, viewY, view.getWidth() + viewX, view.getHeight() + viewY);
    }

    /**
     * Walks left from the end of string until distance countable characters have been passed;
     * excludedChar and newlines are stepped over without counting. Stepping stops as soon as the
     * count is used up, so excluded characters just left of the landing point stay to its left.
     * Too large a distance stops at 0.
     */
    private static int getCursorBaseOnDistanceToTheEnd(String string, int distance, char excludedChar) {
        int cursorPos = string.length();
        int leftText = distance;
        while (true) {
            if (leftText <= 0 || cursorPos == 0) {
                break;
            }
            if (string.charAt(cursorPos - 1) == excludedChar || string.charAt(cursorPos - 1) == '\n') {
                cursorPos--;
            } else {
                cursorPos--;
                leftText--;
            }
        }
        // A landing point right after a newline moves one step back, before the newline.
        return (cursorPos <= 0 || string.charAt(cursorPos - 1) != '\n') ? cursorPos : cursorPos - 1;
    }

    /**
     * Counts characters from cursor to the end, skipping excludedChar and newlines; a cursor at or
     * past the end gives 0.
     */
    private static int countDistanceToTheEnd(String string, int cursor, char excludedChar) {
        int distance = 0;
        for (int i = cursor; i < string.length(); i++) {
            if (string.charAt(i) != excludedChar && string.charAt(i) != '\n') {
                distance++;
            }
        }
        return distance;
    }

    /**
     * Keeps the cursor the same number of countable characters from the end across a reformat. For
     * example, with ',' excluded and the cursor at 2 in "1,234", the distance is 3 ('2', '3',
     * '4'). In "12,345" the walk passes '5', '4' and '3' and returns 3, which is "12,|345".
     */
    public static int getCursorAfterChange(String stringBefore, String stringAfter, int cursorBefore, char excludedChar) {
        int distance = countDistanceToTheEnd(stringBefore, cursorBefore, excludedChar);
        return getCursorBaseOnDistanceToTheEnd(stringAfter, distance, excludedChar);
    }

    public static void initButtonPressSound(Context context) {
        if (sButtonSoundPool == null) {
            // Up to 4 sounds can play at once on the system stream; the last argument is the
            // sample-rate-conversion quality, where 0 is the default.
            sButtonSoundPool = new SoundPool(4, AudioManager.STREAM_SYSTEM, 0);
        } else {
            // A reused pool drops the previous samples before loading new ones, so repeated calls
            // do not pile up samples.
            sButtonSoundPool.unload(sCurrentSoundId);
            sButtonSoundPool.unload(sCurrentBackkeySoundId);
        }
        if (context != null) {
            // Sound effects are treated as on when the setting is absent. With the setting at 0,
            // the method returns here, leaving the pool empty and the old ids in place.
            if (Settings.System.getInt(context.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 1) == 0) {
                return;
            }
            String systemSound = Settings.System.getString(context.getContentResolver(), "system_sound");
            String systemSoundFile = null;
            String systemBackspaceSoundFile = null;
            Log.d("Robin", "systemSound:" + systemSound);
            // Calm, Fun and Retro are matched ignoring case; any other value, including null,
            // picks the Galaxy files.
            if ("Calm".equalsIgnoreCase(systemSound)) {
                systemSoundFile = SIP_SYSTEM_SOUND_SETTING_CALM;
                systemBackspaceSoundFile = SIP_BACKSPACE_SYSTEM_SOUND_SETTING_CALM;
            } else if ("Fun".equalsIgnoreCase(systemSound)) {
                systemSoundFile = SIP_SYSTEM_SOUND_SETTING_FUN;
                systemBackspaceSoundFile = SIP_BACKSPACE_SYSTEM_SOUND_SETTING_FUN;
            } else if ("Retro".equalsIgnoreCase(systemSound)) {
                systemSoundFile = SIP_SYSTEM_SOUND_SETTING_RETRO;
                systemBackspaceSoundFile = SIP_BACKSPACE_SYSTEM_SOUND_SETTING_RETRO;
            } else {
                systemSoundFile = SIP_SYSTEM_SOUND_SETTING_GALAXY;
                systemBackspaceSoundFile = SIP_BACKSPACE_SYSTEM_SOUND_SETTING_GALAXY;
            }
            // Loading is asynchronous; the returned ids are stored right away, but a sample cannot
            // play until it has finished loading.
            sCurrentSoundId = sButtonSoundPool.load(systemSoundFile, 1);
            sCurrentBackkeySoundId = sButtonSoundPool.load(systemBackspaceSoundFile, 1);
        }
    }

    public static void initEuroMode(Context context) {
        KeyManager keyManager = KeyManager.getInstance(context, KeyManager.CURRENT_DISPLAY_FILE);
        // Starts from the stored flag; a key never written reads as false.
        setIsEuroModeOn(keyManager.getBoolean(KeyManager.DECIMAL_BUTTON_TYPE));
        // Any locale whose grouping separator is not ',' or whose decimal separator is not '.'
        // forces the mode on in memory only; for example, a locale with '.' grouping and ','
        // decimals. This branch does not write the stored flag.
        if (DecimalFormatSymbols.getInstance().getGroupingSeparator() != ',' || DecimalFormatSymbols.getInstance().getDecimalSeparator() != '.') {
            setIsEuroModeOn(true);
        } else if (getIsEuroModeOn()) {
            setIsEuroModeOn(false);
            keyManager.putBoolean(KeyManager.DECIMAL_BUTTON_TYPE, false);
        }
    }

    public static boolean checkHaveKeyBoard(Context context) {
        if (context == null || context.getResources() == null) {
            return false;
        }
        // True for a hardware QWERTY or 12-key keyboard; any other keyboard type, none included,
        // gives false.
        return context.getResources().getConfiguration().keyboard == Configuration.KEYBOARD_QWERTY || context.getResources().getConfiguration().keyboard == Configuration.KEYBOARD_12KEY;
    }

    public static void applyHighlightButtonColor(Context context, TextView button) {
        if (context == null || button == null) {
            return;
        }
        // Leaves the button unchanged unless the show-button-background setting is on.
        if (isShowButtonBackground(context)) {
            button.setBackground(context.getDrawable(R.drawable.background_highlight_button));
            button.setTextColor(context.getColor(R.color.calc_edit_bg));
        }
    }

    public static boolean isShowButtonBackground(Context context) {
        if (context == null) {
            return false;
        }
        // An absent setting reads as 0 and gives false; any positive value counts as on.
        int isShow = Settings.System.getInt(context.getContentResolver(), "show_button_background", 0);
        return isShow > 0;
    }

    public static void showTitleButton(Context context, View anchorView, String text) {
        if (context == null || anchorView == null || text == null) {
            return;
        }
        // With a null root, the layout's own root size attributes are not applied; the PopupWindow
        // below sets the size to WRAP_CONTENT instead.
        View popupView = LayoutInflater.from(context).inflate(R.layout.title_button, null, false);
        ((TextView) popupView.findViewById(R.id.title_button)).setText(text);
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.title_button_bg));
        popupWindow.setElevation(context.getResources().getDimension(R.dimen.calc_btn_title_elevation));
        // Drops the popup below the anchor, shifted 18 dp right and 6 dp down.
        popupWindow.showAsDropDown(anchorView, (int) CommonNew.convertDpToPixel(context, 18.0f), (int) CommonNew.convertDpToPixel(context, 6.0f));
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one. Whichever comes first, a tap or the 2000 ms timeout, dismisses the popup;
        // the isShowing checks make the second one do nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        }, 2000L);
    }

    public static boolean isSupportHapticFeedbackDCMotor(Context context) {
        return true;
    }

    public static void onHapticFeedback(Context context, View view, int feedbackConstants) {
    }

    public static void onHapticFeedbackMortgage(Context context, View view, int feedbackConstants, int flags) {
    }

    public static void onSoundFeedback(Context context, boolean value) {
    }

    public static void updateRadiusOfShapeButton(View scaleableView, float radius) {
        try {
            Drawable background = scaleableView.getBackground();
            // Expects a LayerDrawable background with at least two layers, both GradientDrawable,
            // where layer 0 is the front and layer 1 is the back.
            Drawable backLayer = ((LayerDrawable) background).getDrawable(1);
            Drawable frontLayer = ((LayerDrawable) background).getDrawable(0);
            backLayer.getAlpha();
            frontLayer.getAlpha();
            ((GradientDrawable) frontLayer).setCornerRadius(radius);
            ((GradientDrawable) backLayer).setCornerRadius(radius);
        } catch (Exception e) {
            // A background of another shape, or a null view, ends here and leaves the radius
            // unchanged.
            Log.d(TAG, e.toString());
        }
    }

    /**
     * Unwraps nested ContextWrapper layers until an Activity is found. Null is returned when the
     * chain ends in a base context that is neither an Activity nor a wrapper.
     */
    public static Activity scanForActivity(Context context) {
        if (context == null) {
            return null;
        }
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            return scanForActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }
}
