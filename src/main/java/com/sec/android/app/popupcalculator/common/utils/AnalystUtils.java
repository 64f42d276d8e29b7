/*
 * Turns calculator clicks into two kinds of usage records: analytics events made of a screen id,
 * an event id and an optional "det" detail, and rows inserted into a survey content provider that
 * is used only when its package reports a version of at least 2. insertLogClick stores the layout
 * type in shared static state and then dispatches on the view id through two switches. Each
 * button's helper picks its screen, event and detail from the constants, usually by the inv flag.
 * The insertSaLog overloads that take a Context pass the screen through checkScreenIdTopModel,
 * which reads the same layout state to add fold suffixes. The converter helpers filter spinner
 * events by the tab index last stored by insertLogClickTabLayoutTitle, so a tab call must come
 * before its spinner calls.
 */
package com.sec.android.app.popupcalculator.common.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.samsung.context.sdk.samsunganalytics.Analytics;
import com.samsung.context.sdk.samsunganalytics.EventLogBuilder;
import com.samsung.context.sdk.samsunganalytics.ScreenViewLogBuilder;
import com.sec.android.app.popupcalculator.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Every member is static. The two mutable fields, sTypeLayout and sUnitIndex, are plain static
 * fields with no locking, shared by every caller of the class.
 */
public class AnalystUtils {
    /**
     * This is compared only against "FALSE" in insertLog. Any other value lets that part of
     * insertLog's gate pass.
     */
    private static final String ENABLE_SURVEY_MODE = "hack";
    /**
     * Event ids are sent as the event name of analytics records. The public ones can be used by
     * callers outside this class, while the private ones can be referenced only inside it.
     */
    public static final String EVENT_CALCULATOR_BACKSPACE_BUTTON = "1003";
    public static final String EVENT_CALCULATOR_CLEAR_HISTORY_BUTTON = "1012";
    private static final String EVENT_CALCULATOR_CONVERTER_BUTTON = "1025";
    public static final String EVENT_CALCULATOR_HISTORY_BUTTON = "1001";
    public static final String EVENT_CALCULATOR_HISTORY_ITEM = "1011";
    public static final String EVENT_CALCULATOR_KEYPAD_BUTTON = "1010";
    private static final String EVENT_CALCULATOR_KEYPAD_CLEAR = "1004";
    private static final String EVENT_CALCULATOR_KEYPAD_EQUAL = "1005";
    private static final String EVENT_CALCULATOR_KEYPAD_PARENTHESIS = "1007";
    private static final String EVENT_CALCULATOR_KEYPAD_PLUS_MINUS = "1008";
    private static final String EVENT_CALCULATOR_KEYPAD_SYMBOL = "1006";
    public static final String EVENT_CALCULATOR_ROTATION_BUTTON = "1002";
    public static final String EVENT_CALCULATOR_ROTATION_BUTTON_TO_SIMPLE = "1029";
    private static final String EVENT_CALCULATOR_SCIENTIFIC_KEYPAD_DEG = "1027";
    private static final String EVENT_CALCULATOR_SCIENTIFIC_KEYPAD_EQUAL = "1028";
    private static final String EVENT_CALCULATOR_SCIENTIFIC_KEYPAD_FIRST = "1022";
    private static final String EVENT_CALCULATOR_SCIENTIFIC_KEYPAD_RAD = "1024";
    private static final String EVENT_CALCULATOR_SCIENTIFIC_KEYPAD_SECOND = "1023";
    private static final String EVENT_CALCULATOR_SCIENTIFIC_KEYPAD_TOGGLE = "1021";
    public static final String EVENT_CONVERTER_ACTIONBAR = "1101";
    public static final String EVENT_CONVERTER_CURRENCY_UPDATE = "1108";
    public static final String EVENT_CONVERTER_KEYPAD_BACKSPACE = "1105";
    public static final String EVENT_CONVERTER_KEYPAD_CLEAR = "1106";
    public static final String EVENT_CONVERTER_KEYPAD_UPDOWN = "1107";
    public static final String EVENT_CONVERTER_MENU = "1026";
    public static final String EVENT_DISCLAIM_DIALOG_AGREE = "1401";
    public static final String EVENT_MORTGAGE_BOTH_TAB = "1203";
    public static final String EVENT_MORTGAGE_CAL_BTN = "1208";
    public static final String EVENT_MORTGAGE_COMMERCIAL_TAB = "1201";
    public static final String EVENT_MORTGAGE_DECREASE_TAB = "1302";
    public static final String EVENT_MORTGAGE_DETAILS = "1303";
    public static final String EVENT_MORTGAGE_EQUAL_TAB = "1301";
    public static final String EVENT_MORTGAGE_FUND_TAB = "1202";
    public static final String EVENT_MORTGAGE_PAYMENT_SPINNER = "1214";
    public static final String EVENT_MORTGAGE_PERIOD = "1217";
    public static final String EVENT_MORTGAGE_PERIOD_CANCEL = "1212";
    public static final String EVENT_MORTGAGE_PERIOD_DONE = "1213";
    public static final String EVENT_MORTGAGE_PERIOD_PICKER = "1211";
    public static final String EVENT_NO_NETWORK_DIALOG_OK = "1601";
    public static final String EVENT_TOUCH_MENU_CONVERTER = "Unit converter categories";
    public static final String EVENT_USE_NETWORK_DIALOG_AGREE = "1503";
    public static final String EVENT_USE_NETWORK_DIALOG_CANCEL = "1502";
    private static final String ID_SPINNER_FROM_AREA = "1027";
    private static final String ID_SPINNER_FROM_DATA = "1037";
    private static final String ID_SPINNER_FROM_LENGTH = "1029";
    private static final String ID_SPINNER_FROM_MASS = "1035";
    private static final String ID_SPINNER_FROM_SPEED = "1039";
    private static final String ID_SPINNER_FROM_TEMPERATURE = "1031";
    private static final String ID_SPINNER_FROM_TIME = "1041";
    private static final String ID_SPINNER_FROM_VOLUME = "1033";
    public static final String[][] ID_SPINNER = new String[][]{new String[]{"1027", "1028"}, new String[]{"1029", "1030"}, new String[]{"1031", "1032"}, new String[]{"1033", "1034"}, new String[]{"1035", "1036"}, new String[]{"1037", "1038"}, new String[]{"1039", "1040"}, new String[]{"1041", "1042"}};
    private static final String ID_SPINNER_TO_AREA = "1028";
    private static final String ID_SPINNER_TO_DATA = "1038";
    private static final String ID_SPINNER_TO_LENGTH = "1030";
    private static final String ID_SPINNER_TO_MASS = "1036";
    private static final String ID_SPINNER_TO_SPEED = "1040";
    private static final String ID_SPINNER_TO_TEMPERATURE = "1032";
    private static final String ID_SPINNER_TO_TIME = "1042";
    private static final String ID_SPINNER_TO_VOLUME = "1034";
    public static final String ID_SPLIT_PEOPLE = "1044";
    public static final String ID_TIP_PERCENT = "1043";
    /**
     * Passed as the app_id column in every provider insert made by the click helpers.
     */
    private static final String PKG_NAME = "com.sec.android.app.popupcalculator";
    /**
     * Screen ids label the page an event belongs to. checkScreenIdTopModel may append one of the
     * two suffixes below, e.g. "001" becomes "001_S1" on a fold sub screen.
     */
    public static final String SCREEN_CALCULATOR = "001";
    public static final String SCREEN_CALCULATOR_HISTORY = "002";
    public static final String SCREEN_CALCULATOR_SCIENTIFIC = "003";
    public static final String SCREEN_CALCULATOR_TOP_FLEX_MODE = "_F1";
    public static final String SCREEN_CALCULATOR_TOP_SUB_SCREEN = "_S1";
    public static final String SCREEN_CONVERTER = "004";
    public static final String SCREEN_DISCLAIMER_DIALOG = "007";
    public static final String SCREEN_MORTGAGE_INPUT = "005";
    public static final String SCREEN_MORTGAGE_RESULT = "006";
    public static final String SCREEN_NO_NETWORK_DIALOG = "009";
    public static final String SCREEN_USE_NETWORK_DIALOG = "008";
    private static final String TAG = "AnalystUtils";
    /**
     * Tag of the logcat line that each insertSaLog overload writes before its null check, so a
     * record dropped for a null screen id still appears in logcat.
     */
    private static final String TAG_SA = "Calculator_SA";
    /**
     * Tag used only by insertVerificationLog, which writes to logcat and nowhere else.
     */
    private static final String TAG_VERIFICATION_LOG = "VerificationLog";
    /**
     * Layout type from the most recent insertLogClick call. Any insertSaLog(context, ...) call
     * made from elsewhere sees this stale value. LAYOUT_PHONE_LAND is what routes rotation and
     * equal records to screen "003" and enables the flex suffix.
     */
    private static int sTypeLayout;
    /**
     * Tab index last passed to insertLogClickTabLayoutTitle. It starts at 0, so before any tab
     * call only category 0 spinner selections are logged.
     */
    private static int sUnitIndex = 0;
    /**
     * Read by tab position in insertLogClickTabLayoutTitle, which sends only indices 0 to 8. The
     * first eight entries follow the same category order as ID_SPINNER and DETAIL_SPINNER_FROM.
     */
    public static final String[] DETAIL_UNITCONVERTER = new String[]{"Area (1)", "Length (2)", "Temperature (3)", "Volume (4)", "Mass (5)", "Data unit (6)", "Speed (7)", "Time (8)", "Tip (9)", "Currency (10)", "Mortgage (11)"};
    /**
     * Detail labels are sent as the "det" value exactly as written. The scientific keys pick
     * theirs in pairs by each helper's inv flag.
     */
    private static final String DETAIL_PERCENT = "Percent (1)";
    private static final String DETAIL_SIN = "Sine (2)";
    private static final String DETAIL_COS = "Cosine (3)";
    private static final String DETAIL_TAN = "Tangent (4)";
    private static final String DETAIL_NATURAL = "Natural log (5)";
    private static final String DETAIL_LOG = "Log (6)";
    private static final String DETAIL_INVERSE = "Inverse number (7)";
    public static final String DETAIL_TIP = "Tip (9)";
    public static final String DETAIL_CURRENCY = "Currency (10)";
    private static final String DETAIL_MORTGAGE = "Mortgage (11)";
    private static final String DETAIL_PI = "Pi (12)";
    private static final String DETAIL_FACTORIAL = "Factorial (13)";
    private static final String DETAIL_POWER = "e to the power of x (8)";
    private static final String DETAIL_SQUARED = "X squared (9)";
    private static final String DETAIL_INVERSE_SIN = "Inverse sine (2)";
    private static final String DETAIL_INVERSE_COS = "Inverse cosine (3)";
    private static final String DETAIL_INVERSE_TAN = "Inverse tangent (4)";
    private static final String DETAIL_HYPERBOLIC_SIN = "Hyperbolic sine (5)";
    private static final String DETAIL_HYPERBOLIC_COS = "Hyperbolic cosine (6)";
    private static final String DETAIL_HYPERBOLIC_TAN = "Hyperbolic tangent (7)";
    private static final String DETAIL_INVERSE_HYPERBOLIC_SIN = "Inverse hyperbolic sine (8)";
    private static final String DETAIL_INVERSE_HYPERBOLIC_COS = "Inverse hyperbolic cosine (9)";
    private static final String DETAIL_X_POWER = "X to the power of y (10)";
    private static final String DETAIL_INVERSE_HYPERBOLIC_TAN = "Inverse hyperbolic tangent (10)";
    private static final String DETAIL_ABSOLUTE = "Absolute value (11)";
    private static final String DETAIL_TWO_POWER = "Two to the power of (11)";
    private static final String DETAIL_ROOT = "Root (1)";
    private static final String DETAIL_CUBE_ROOT = "Cube root (1)";
    public static final String DETAIL_UP = "Up (1)";
    public static final String DETAIL_DOWN = "Down (2)";
    private static final String DETAIL_PLUS = "Plus (5)";
    private static final String DETAIL_MINUS = "Minus (4)";
    private static final String DETAIL_MULTIPLICATION = "Multiplication (3)";
    private static final String DETAIL_DIVISION = "Division (2)";
    private static final String DETAIL_AREA = "Area (1)";
    private static final String DETAIL_LENGTH = "Length (2)";
    private static final String DETAIL_TEMPERATURE = "Temperature (3)";
    private static final String DETAIL_VOLUME = "Volume (4)";
    private static final String DETAIL_MASS = "Mass (5)";
    private static final String DETAIL_DATA = "Data unit (6)";
    private static final String DETAIL_SPEED = "Speed (7)";
    private static final String DETAIL_TIME = "Time (8)";
    private static final String DETAIL_CUBE = "Cube (12)";
    private static final String DETAIL_EULER = "Euler’s number (13)";
    /**
     * One row of unit labels per converter category, ordered like ID_SPINNER.
     * insertLogClickSpinnerConverter uses the same row for both sides. Its bounds check uses each
     * row's own length, e.g. 3 entries for row 2 and 11 for row 6.
     */
    public static final String[][] DETAIL_SPINNER_FROM = new String[][]{new String[]{"Acre (1)", "Are (2)", "Hectare (3)", "Square centimeter (4)", "Square foot (5)", "Square inch (6)", "Square meter (7)"}, new String[]{"Milimeter (1)", "Centimeter (2)", "Meter (3)", "Kilometer (4)", "Inch (5)", "Foot (6)", "Yard (7)", "Mile (8)", "Nautical mile (9)", "Mil (0)"}, new String[]{"Celsius (1)", "Fahrenheit (2)", "Kelvin (3)"}, new String[]{"US Gallon (1)", "UK Gallon (2)", "Liter (3)", "Milliliter (4)", "Cubic centimeter (5)", "Cubic meter (6)", "Cubic inch (7)", "Cubic foot (8)"}, new String[]{"Ton (1)", "UK Ton (2)", "US Ton (3)", "Pound (4)", "Ounce (5)", "Kilogram (6)", "Gram (7)"}, new String[]{"Bit (1)", "Byte (2)", "Kilobyte (3)", "Megabyte (4)", "Gigabyte (5)", "Terabyte (6)"}, new String[]{"Meter per second (1)", "Meter per hour (2)", "Kilometer per second (3)", "Kilometer per hour (4)", "Inch per second (5)", "Inch per hour (6)", "Foot per second (7)", "Foot per hour (8)", "Mile per second (9)", "Mile per hour (10)", "Knot (11)"}, new String[]{"Millisecond (1)", "Second (2)", "Minute (3)", "Hour (4)", "Day (5)", "Week (6)"}};

    // On foldable models, appends the sub screen or flex mode suffix to the screen id.
    private static String checkScreenIdTopModel(Context context, String screenId) {
        // When CommonUtils.isTopProject() is false, the id is returned as given, null included, so
        // the null check in insertSaLog still applies.
        if (!CommonUtils.isTopProject()) {
            return screenId;
        }
        // The sub-screen check comes first and ignores layout, posture and screen, so even
        // converter id "004" becomes "004_S1" there.
        if (CommonUtils.isFold2SubScreen(context)) {
            screenId = screenId + SCREEN_CALCULATOR_TOP_SUB_SCREEN;
        } else if (sTypeLayout != CommonNew.LAYOUT_PHONE_LAND || CommonUtils.getPosture() != 2 || ((Activity) context).isInMultiWindowMode() || screenId.equals(SCREEN_CONVERTER)) {
            return screenId;
        } else {
            // Example: "003" with all four conditions met becomes "003_F1".
            screenId = screenId + SCREEN_CALCULATOR_TOP_FLEX_MODE;
        }
        return screenId;
    }

    private static int getVersionOfContextProviders(Context context) {
        // Stays -1 when context or the PackageManager is null or the package is not installed, and
        // -1 fails the >= 2 test in insertLog.
        int versionOfContextProviders = -1;
        if (context != null) {
            try {
                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    // Only versionCode is read from the result.
                    versionOfContextProviders = pm.getPackageInfo("com.samsung.android.providers.context", PackageManager.GET_META_DATA).versionCode;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // Only NameNotFoundException is caught here. This method is called outside
                // insertLog's try block, so any other exception from getPackageInfo reaches
                // insertLog's caller.
                Log.e(TAG, "[SW] Could not find ContextProvider Exception : " + e.toString());
            }
        }
        return versionOfContextProviders;
    }

    public static void insertLog(Context context, String appId, String feature, String extra) {
        // The provider version is queried again on every call, before any insert. All three
        // conditions must hold, otherwise the call does nothing and writes no logcat line.
        if (context != null && getVersionOfContextProviders(context) >= 2 && !"FALSE".equals(ENABLE_SURVEY_MODE)) {
            Uri surveyLogUri = Uri.parse("content://com.samsung.android.providers.context.log.use_app_feature_survey");
            try {
                ContentResolver cr = context.getContentResolver();
                ContentValues values = new ContentValues();
                // These are the column keys the provider receives. Within this class only the
                // 1st/2nd toggle passes a non-null extra, so the other callers store a null extra
                // value.
                values.put("app_id", appId);
                values.put("feature", feature);
                values.put("extra", extra);
                cr.insert(surveyLogUri, values);
                Log.d(TAG, "ContextProvider insertion operation is performed.");
            } catch (Exception e) {
                Log.e(TAG, "Error while using the ContextProvider: " + e.toString());
            }
        }
    }

    public static void insertSaLog(Context context, String screenId, String event) {
        // The suffix step runs before logging, so both the logcat line and the sent record carry
        // the suffixed id, e.g. "001_S1".
        String fullScreenId = checkScreenIdTopModel(context, screenId);
        Log.d(TAG_SA, "screenID = " + fullScreenId + " / event = " + event);
        // The check sees the suffixed id. A null screen id stays null here only when the suffix
        // step adds nothing.
        if (fullScreenId != null) {
            Analytics.getInstance().sendLog(new EventLogBuilder().setScreen(fullScreenId).setEventName(event).build());
        }
    }

    public static void insertSaLog(Context context, String screenId, String event, String detail) {
        String fullScreenId = checkScreenIdTopModel(context, screenId);
        Log.d(TAG_SA, "screenID = " + fullScreenId + " / event = " + event + " / detail = " + detail);
        if (fullScreenId != null) {
            // A null detail leaves the map empty, so the event is still sent, just without a "det"
            // entry.
            Map<String, String> eventDetailMap = new HashMap<>();
            if (detail != null) {
                eventDetailMap.put("det", detail);
            }
            Analytics.getInstance().sendLog(new EventLogBuilder().setScreen(fullScreenId).setEventName(event).setDetails(eventDetailMap).build());
        }
    }

    /**
     * The overloads without a Context skip checkScreenIdTopModel, so the id is sent exactly as
     * given, with no fold suffix and without reading sTypeLayout.
     */
    public static void insertSaLog(String screenId, String event) {
        Log.d(TAG_SA, "screenID = " + screenId + " / event = " + event);
        if (screenId != null) {
            Analytics.getInstance().sendLog(new EventLogBuilder().setScreen(screenId).setEventName(event).build());
        }
    }

    public static void insertSaLog(String screenId, String event, String detail) {
        Log.d(TAG_SA, "screenID = " + screenId + " / event = " + event + " / detail = " + detail);
        if (screenId != null) {
            // Same rule as the Context overload: a null detail leaves the map empty and the event
            // is still sent.
            Map<String, String> eventDetailMap = new HashMap<>();
            if (detail != null) {
                eventDetailMap.put("det", detail);
            }
            Analytics.getInstance().sendLog(new EventLogBuilder().setScreen(screenId).setEventName(event).setDetails(eventDetailMap).build());
        }
    }

    /**
     * Attaches a numeric value to the event in place of a detail map.
     */
    public static void insertSaLog(String screenId, String event, long value) {
        Log.d(TAG_SA, "screenID = " + screenId + " / event = " + event + " / value = " + value);
        if (screenId != null) {
            Analytics.getInstance().sendLog(new EventLogBuilder().setScreen(screenId).setEventName(event).setValue(value).build());
        }
    }

    /**
     * Sends a screen-view record rather than an event, with no event name or detail.
     */
    public static void insertSaLog(String screenId) {
        Log.d(TAG_SA, "screenID = " + screenId);
        if (screenId != null) {
            Analytics.getInstance().sendLog(new ScreenViewLogBuilder().setScreen(screenId).build());
        }
    }

    public static void insertVerificationLog(String log) {
        Log.i(TAG_VERIFICATION_LOG, log);
    }

    /**
     * Entry point for keypad and handle clicks. inv is a caller-supplied flag that each helper
     * uses to choose its screen, event or detail. typeLayout is stored before dispatch because the
     * rotation and equal helpers and checkScreenIdTopModel read it later in the same call.
     */
    public static void insertLogClick(Context context, int btnId, boolean inv, int typeLayout) {
        sTypeLayout = typeLayout;
        // Ids not matched here fall through to insertLogClick2, so each id needs a case in only
        // one of the two switches.
        switch (btnId) {
            case R.id.calc_handle_btn_converter:
                insertLogClickBtnCalcHandleBtnConverter(context, inv);
                return;
            case R.id.calc_handle_btn_delete:
                insertLogClickBtnHandleDelete(context, inv);
                return;
            case R.id.calc_handle_btn_history:
                insertLogClickBtnCalcHandleBtnHistory(context, inv);
                return;
            case R.id.calc_handle_btn_rotation:
                insertLogClickBtnCalcHandleBtnRotation(context, inv);
                return;
            case R.id.calc_keypad_btn_1_x:
                insertLogClickBtnCalcKeypadBtn1_X(context, inv);
                return;
            case R.id.calc_keypad_btn_1st_2nd:
                insertLogClickBtnCalcKeypadBtn1st_2nd(context);
                return;
            case R.id.calc_keypad_btn_cos:
                insertLogClickBtnCalcKeypadBtnCos(context, inv);
                return;
            case R.id.calc_keypad_btn_deg_rad:
                insertLogClickBtnCalcKeypadBtnDegRad(context, inv);
                return;
            case R.id.calc_keypad_btn_e_x:
                insertLogClickBtnCalcKeypadBtnE_X(context, inv);
                return;
            case R.id.calc_keypad_btn_ln:
                insertLogClickBtnCalcKeypadBtnLn(context, inv);
                return;
            case R.id.calc_keypad_btn_log:
                insertLogClickBtnCalcKeypadBtnLog(context, inv);
                return;
            case R.id.calc_keypad_btn_root:
                insertLogClickBtnCalcKeypadBtnRoot(context, inv);
                return;
            case R.id.calc_keypad_btn_sin:
                insertLogClickBtnCalcKeypadBtnSin(context, inv);
                return;
            case R.id.calc_keypad_btn_tan:
                insertLogClickBtnCalcKeypadBtnTan(context, inv);
                return;
            case R.id.calc_keypad_btn_x_2:
                insertLogClickBtnCalcKeypadBtnX_2(context, inv);
                return;
            case R.id.calc_keypad_btn_x_y:
                insertLogClickBtnCalcKeypadBtnX_Y(context, inv);
                return;
            default:
                insertLogClick2(context, btnId, inv);
                return;
        }
    }

    /**
     * Second dispatch table. An id matched by neither switch is dropped without any record or
     * logcat line.
     */
    private static void insertLogClick2(Context context, int btnId, boolean inv) {
        switch (btnId) {
            case R.id.calc_history_btn_clear:
                insertLogClickBtnCalcHistoryBtnClear(context, inv);
                return;
            // The formula and result rows of a history item share one helper and send the same
            // event.
            case R.id.calc_history_item_formula:
            case R.id.calc_history_item_result:
                insertLogClickHistoryItemFormula(context, inv);
                return;
            case R.id.calc_keypad_btn_abs:
                insertLogClickBtnCalcKeypadBtnAbs(context, inv);
                return;
            case R.id.calc_keypad_btn_add:
                insertLogClickBtnCalcKeypadBtnAdd(context, inv);
                return;
            // Clear and parenthesis send "1004" and "1007" on screen "001" whatever inv is, with
            // no detail and no provider insert.
            case R.id.calc_keypad_btn_clear:
                insertSaLog(context, SCREEN_CALCULATOR, EVENT_CALCULATOR_KEYPAD_CLEAR);
                return;
            case R.id.calc_keypad_btn_parenthesis:
                insertSaLog(context, SCREEN_CALCULATOR, EVENT_CALCULATOR_KEYPAD_PARENTHESIS);
                return;
            case R.id.calc_keypad_btn_div:
                insertLogClickBtnCalcKeypadBtnDiv(context, inv);
                return;
            case R.id.calc_keypad_btn_e:
                insertLogClickBtnCalcKeypadBtnE(context, inv);
                return;
            case R.id.calc_keypad_btn_equal:
                insertLogClickBtnCalcKeypadBtnEqual(context, inv);
                return;
            case R.id.calc_keypad_btn_mul:
                insertLogClickBtnCalcKeypadBtnMul(context, inv);
                return;
            case R.id.calc_keypad_btn_percentage:
                insertLogClickBtnCalcKeypadBtnPercentage(context);
                return;
            case R.id.calc_keypad_btn_pie:
                insertLogClickBtnCalcKeypadBtnPie(context, inv);
                return;
            case R.id.calc_keypad_btn_plusminus:
                insertLogClickBtnCalcKeypadBtnPlusMinus(context, inv);
                return;
            case R.id.calc_keypad_btn_sub:
                insertLogClickBtnCalcKeypadBtnSub(context, inv);
                return;
            case R.id.converter_keypad_btn_plusminus:
                insertLogClickBtnConverterKeypadBtnPlusMinus(context);
                return;
            default:
                return;
        }
    }

    /**
     * The converter, delete, history clear and history item helpers all share one screen rule: inv
     * selects "002", otherwise "001". Only their event ids differ.
     */
    private static void insertLogClickBtnCalcHandleBtnConverter(Context context, boolean inv) {
        insertSaLog(context, inv ? SCREEN_CALCULATOR_HISTORY : SCREEN_CALCULATOR, EVENT_CALCULATOR_CONVERTER_BUTTON);
    }

    /**
     * Both the screen and the event follow inv: true sends "1010" on "002", and false sends "1001"
     * on "001".
     */
    private static void insertLogClickBtnCalcHandleBtnHistory(Context context, boolean inv) {
        insertSaLog(context, inv ? SCREEN_CALCULATOR_HISTORY : SCREEN_CALCULATOR, inv ? EVENT_CALCULATOR_KEYPAD_BUTTON : EVENT_CALCULATOR_HISTORY_BUTTON);
    }

    /**
     * The screen is chosen in order: inv gives "002", otherwise LAYOUT_PHONE_LAND gives "003",
     * otherwise "001".
     */
    private static void insertLogClickBtnCalcHandleBtnRotation(Context context, boolean inv) {
        // The event depends only on the layout. "1029" is sent whenever the layout is
        // LAYOUT_PHONE_LAND, even when inv selects screen "002".
        insertSaLog(context, inv ? SCREEN_CALCULATOR_HISTORY : sTypeLayout == CommonNew.LAYOUT_PHONE_LAND ? SCREEN_CALCULATOR_SCIENTIFIC : SCREEN_CALCULATOR, sTypeLayout == CommonNew.LAYOUT_PHONE_LAND ? EVENT_CALCULATOR_ROTATION_BUTTON_TO_SIMPLE : EVENT_CALCULATOR_ROTATION_BUTTON);
    }

    private static void insertLogClickBtnCalcHistoryBtnClear(Context context, boolean inv) {
        insertSaLog(context, inv ? SCREEN_CALCULATOR_HISTORY : SCREEN_CALCULATOR, EVENT_CALCULATOR_CLEAR_HISTORY_BUTTON);
    }

    private static void insertLogClickBtnCalcKeypadBtn1_X(Context context, boolean inv) {
        // This pattern is shared by the scientific key methods below. inv true sends the FIRST
        // event ("1022") with the first detail, and inv false sends the SECOND event ("1023")
        // with the second detail. All of them target screen "003".
        insertSaLog(context, SCREEN_CALCULATOR_SCIENTIFIC, inv ? EVENT_CALCULATOR_SCIENTIFIC_KEYPAD_FIRST : EVENT_CALCULATOR_SCIENTIFIC_KEYPAD_SECOND, inv ? DETAIL_INVERSE : DETAIL_HYPERBOLIC_TAN);
    }

    /**
     * The provider extra is the opposite of CommonNew.getFirstPage(): true records "second" and
     * false records "first". The provider insert runs before the analytics event "1021", which has
     * no detail.
     */
    private static void insertLogClickBtnCalcKeypadBtn1st_2nd(Context context) {
        insertLog(context, PKG_NAME, "2008", CommonNew.getFirstPage() ? "second" : "first");
        insertSaLog(context, SCREEN_CALCULATOR_SCIENTIFIC, EVENT_CALCULATOR_SCIENTIFIC_KEYPAD_TOGGLE);
    }

    private static void insertLogClickBtnCalcKeypadBtnCos(Context context, boolean inv) {
        insertSaLog(context, SCREEN_CALCULATOR_SCIENTIFIC, inv ? EVENT_CALCULATOR_SCIENTIFIC_KEYPAD_FIRST : EVENT_CALCULATOR_SCIENTIFIC_KEYPAD_SECOND, inv ? DETAIL_COS : DETAIL_INVERSE_COS);
    }

    /**
     * No detail here: inv picks "1024" and false picks "1027", both on screen "003".
     */
    private static void insertLogClickBtnCalcKeypadBtnDegRad(Context context, boolean inv) {
        insertSaLog(context, SCREEN_CALCULATOR_SCIENTIFIC, inv ? EVENT_CALCULATOR_SCIENTIFIC_KEYPAD_RAD : EVENT_CALCULATOR_SCIENTIFIC_KEYPAD_DEG);
    }

    private static void insertLogClickBtnCalcKeypadBtnE_X(Context context, boolean inv) {
        insertSaLog(context, SCREEN_CALCULATOR_SCIENTIFIC, inv ? EVENT_CALCULATOR_SCIENTIFIC_KEYPAD_FIRST : EVENT_CALCULATOR_SCIENTIFIC_KEYPAD_SECOND, inv ? DETAIL_POWER : DETAIL_INVERSE_HYPERBOLIC_SIN);
    }

    private static void insertLogClickBtnCalcKeypadBtnLn(Context context, boolean inv) {
        insertSaLog(context, SCREEN_CALCULATOR_SCIENTIFIC, inv ? EVENT_CALCULATOR_SCIENTIFIC_KEYPAD_FIRST : EVENT_CALCULATOR_SCIENTIFIC_KEYPAD_SECOND, inv ? DETAIL_NATURAL : DETAIL_HYPERBOLIC_SIN);
    }

    private static void insertLogClickBtnCalcKeypadBtnLog(Context context, boolean inv) {
        insertSaLog(context, SCREEN_CALCULATOR_SCIENTIFIC, inv ? EVENT_CALCULATOR_SCIENTIFIC_KEYPAD_FIRST : EVENT_CALCULATOR_SCIENTIFIC_KEYPAD_SECOND, inv ? DETAIL_LOG : DETAIL_HYPERBOLIC_COS);
    }

    /**
     * Unlike the other scientific keys, this one uses the overload without a Context, so screen
     * "003" is sent without a fold suffix even on a sub screen.
     */
    private static void insertLogClickBtnCalcKeypadBtnPie(Context context, boolean inv) {
        insertSaLog(SCREEN_CALCULATOR_SCIENTIFIC, inv ? EVENT_CALCULATOR_SCIENTIFIC_KEYPAD_FIRST : EVENT_CALCULATOR_SCIENTIFIC_KEYPAD_SECOND, inv ? DETAIL_PI : DETAIL_CUBE);
    }

    private static void insertLogClickBtnCalcKeypadBtnRoot(Context context, boolean inv) {
        insertSaLog(context, SCREEN_CALCULATOR_SCIENTIFIC, inv ? EVENT_CALCULATOR_SCIENTIFIC_KEYPAD_FIRST : EVENT_CALCULATOR_SCIENTIFIC_KEYPAD_SECOND, inv ? DETAIL_ROOT : DETAIL_CUBE_ROOT);
    }

    private static void insertLogClickBtnCalcKeypadBtnSin(Context context, boolean inv) {
        insertSaLog(context, SCREEN_CALCULATOR_SCIENTIFIC, inv ? EVENT_CALCULATOR_SCIENTIFIC_KEYPAD_FIRST : EVENT_CALCULATOR_SCIENTIFIC_KEYPAD_SECOND, inv ? DETAIL_SIN : DETAIL_INVERSE_SIN);
    }

    private static void insertLogClickBtnCalcKeypadBtnTan(Context context, boolean inv) {
        insertSaLog(context, SCREEN_CALCULATOR_SCIENTIFIC, inv ? EVENT_CALCULATOR_SCIENTIFIC_KEYPAD_FIRST : EVENT_CALCULATOR_SCIENTIFIC_KEYPAD_SECOND, inv ? DETAIL_TAN : DETAIL_INVERSE_TAN);
    }

    private static void insertLogClickBtnCalcKeypadBtnX_2(Context context, boolean inv) {
        insertSaLog(context, SCREEN_CALCULATOR_SCIENTIFIC, inv ? EVENT_CALCULATOR_SCIENTIFIC_KEYPAD_FIRST : EVENT_CALCULATOR_SCIENTIFIC_KEYPAD_SECOND, inv ? DETAIL_SQUARED : DETAIL_INVERSE_HYPERBOLIC_COS);
    }

    private static void insertLogClickBtnCalcKeypadBtnX_Y(Context context, boolean inv) {
        insertSaLog(context, SCREEN_CALCULATOR_SCIENTIFIC, inv ? EVENT_CALCULATOR_SCIENTIFIC_KEYPAD_FIRST : EVENT_CALCULATOR_SCIENTIFIC_KEYPAD_SECOND, inv ? DETAIL_X_POWER : DETAIL_INVERSE_HYPERBOLIC_TAN);
    }

    private static void insertLogClickBtnCalcKeypadBtnE(Context context, boolean inv) {
        insertSaLog(context, SCREEN_CALCULATOR_SCIENTIFIC, inv ? EVENT_CALCULATOR_SCIENTIFIC_KEYPAD_FIRST : EVENT_CALCULATOR_SCIENTIFIC_KEYPAD_SECOND, inv ? DETAIL_EULER : DETAIL_FACTORIAL);
    }

    /**
     * Takes no inv. Every call inserts provider feature "2005" and sends event "1006" with the
     * Percent detail to screen "001".
     */
    private static void insertLogClickBtnCalcKeypadBtnPercentage(Context context) {
        insertLog(context, PKG_NAME, "2005", null);
        insertSaLog(context, SCREEN_CALCULATOR, EVENT_CALCULATOR_KEYPAD_SYMBOL, DETAIL_PERCENT);
    }

    /**
     * The arithmetic helpers insert provider feature "2004" only when inv is true. Their analytics
     * event "1006" carries the operator detail on "002" for inv, or on "001" otherwise. Example:
     * divide with inv false sends only screen "001", event "1006" and detail "Division (2)".
     */
    private static void insertLogClickBtnCalcKeypadBtnDiv(Context context, boolean inv) {
        if (inv) {
            insertLog(context, PKG_NAME, "2004", null);
        }
        insertSaLog(context, inv ? SCREEN_CALCULATOR_HISTORY : SCREEN_CALCULATOR, EVENT_CALCULATOR_KEYPAD_SYMBOL, DETAIL_DIVISION);
    }

    private static void insertLogClickBtnCalcKeypadBtnMul(Context context, boolean inv) {
        if (inv) {
            insertLog(context, PKG_NAME, "2004", null);
        }
        insertSaLog(context, inv ? SCREEN_CALCULATOR_HISTORY : SCREEN_CALCULATOR, EVENT_CALCULATOR_KEYPAD_SYMBOL, DETAIL_MULTIPLICATION);
    }

    private static void insertLogClickBtnCalcKeypadBtnSub(Context context, boolean inv) {
        if (inv) {
            insertLog(context, PKG_NAME, "2004", null);
        }
        insertSaLog(context, inv ? SCREEN_CALCULATOR_HISTORY : SCREEN_CALCULATOR, EVENT_CALCULATOR_KEYPAD_SYMBOL, DETAIL_MINUS);
    }

    private static void insertLogClickBtnCalcKeypadBtnAdd(Context context, boolean inv) {
        if (inv) {
            insertLog(context, PKG_NAME, "2004", null);
        }
        insertSaLog(context, inv ? SCREEN_CALCULATOR_HISTORY : SCREEN_CALCULATOR, EVENT_CALCULATOR_KEYPAD_SYMBOL, DETAIL_PLUS);
    }

    private static void insertLogClickBtnCalcKeypadBtnEqual(Context context, boolean inv) {
        // As with the arithmetic keys, "2004" goes to the provider only for inv.
        if (inv) {
            insertLog(context, PKG_NAME, "2004", null);
        }
        // LAYOUT_PHONE_LAND overrides inv for the analytics screen, but the provider log above still
        // follows inv.
        if (sTypeLayout == CommonNew.LAYOUT_PHONE_LAND) {
            // Under LAYOUT_PHONE_LAND the event also changes, from "1005" to "1028".
            insertSaLog(context, SCREEN_CALCULATOR_SCIENTIFIC, EVENT_CALCULATOR_SCIENTIFIC_KEYPAD_EQUAL);
        } else {
            insertSaLog(context, inv ? SCREEN_CALCULATOR_HISTORY : SCREEN_CALCULATOR, EVENT_CALCULATOR_KEYPAD_EQUAL);
        }
    }

    private static void insertLogClickBtnCalcKeypadBtnAbs(Context context, boolean inv) {
        insertSaLog(context, SCREEN_CALCULATOR_SCIENTIFIC, inv ? EVENT_CALCULATOR_SCIENTIFIC_KEYPAD_FIRST : EVENT_CALCULATOR_SCIENTIFIC_KEYPAD_SECOND, inv ? DETAIL_ABSOLUTE : DETAIL_TWO_POWER);
    }

    /**
     * With inv false this helper sends nothing. With inv true it inserts "2004" and sends "1008"
     * on "001", not on "002" as the arithmetic keys do for inv.
     */
    private static void insertLogClickBtnCalcKeypadBtnPlusMinus(Context context, boolean inv) {
        if (inv) {
            insertLog(context, PKG_NAME, "2004", null);
            insertSaLog(context, SCREEN_CALCULATOR, EVENT_CALCULATOR_KEYPAD_PLUS_MINUS);
        }
    }

    private static void insertLogClickBtnConverterKeypadBtnPlusMinus(Context context) {
        // The screen comes from the current view tree: "004" when R.id.converter_keypad is found,
        // "001" otherwise. context must be an Activity for the cast. Using the overload without a
        // Context means no fold suffix is added.
        insertSaLog(((Activity) context).findViewById(R.id.converter_keypad) != null ? SCREEN_CONVERTER : SCREEN_CALCULATOR, EVENT_CALCULATOR_KEYPAD_PLUS_MINUS);
    }

    private static void insertLogClickBtnHandleDelete(Context context, boolean inv) {
        insertSaLog(context, inv ? SCREEN_CALCULATOR_HISTORY : SCREEN_CALCULATOR, EVENT_CALCULATOR_BACKSPACE_BUTTON);
    }

    private static void insertLogClickHistoryItemFormula(Context context, boolean inv) {
        insertSaLog(context, inv ? SCREEN_CALCULATOR_HISTORY : SCREEN_CALCULATOR, EVENT_CALCULATOR_HISTORY_ITEM);
    }

    /**
     * Sends a spinner selection only when category equals the tab last passed to
     * insertLogClickTabLayoutTitle, side is at most 1, category is at most 7 and index fits that
     * category's row. Negative side, category or index values are not checked, and a negative
     * value reaches an array index and throws. Example: after tab 1, side 1, category 1, index 3
     * sends event "1030" with detail "Kilometer (4)" on screen "004".
     */
    public static void insertLogClickSpinnerConverter(Context context, int side, int category, int index) {
        if (sUnitIndex == category && side <= 1 && category <= 7 && index <= DETAIL_SPINNER_FROM[category].length - 1) {
            insertSaLog(context, SCREEN_CONVERTER, ID_SPINNER[category][side], DETAIL_SPINNER_FROM[category][index]);
        }
    }

    public static void insertLogClickTabLayoutTitle(Context context, int index) {
        // sUnitIndex is updated before the range check. After any tab above 7, no spinner call can
        // pass both the equality test and the category limit, so none are sent until a tab from 0
        // to 7 is chosen again.
        sUnitIndex = index;
        // Only indices 0 to 8 are sent, e.g. index 2 sends event "1026" with detail "Temperature
        // (3)". A negative index passes this test and throws on the array read.
        if (index <= 8) {
            insertSaLog(context, SCREEN_CONVERTER, EVENT_CONVERTER_MENU, DETAIL_UNITCONVERTER[index]);
        }
    }
}
