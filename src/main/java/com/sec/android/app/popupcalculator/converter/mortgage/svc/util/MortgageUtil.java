/*
 * Holds static mortgage helpers: a flag recording whether the keyboard is shown, and saveToPref.
 * saveToPref turns a rate JSON string into a MortgageRate and writes its com and acc values for
 * entries d1 to d4, plus an update time, into a private SharedPreferences file. Text that is empty
 * or does not start with a brace is replaced by the built-in default rates before parsing.
 */
package com.sec.android.app.popupcalculator.converter.mortgage.svc.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.sec.android.app.popupcalculator.converter.mortgage.svc.data.MortgageRate;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class MortgageUtil {
    private static final String TAG = "MortgageUtil";
    private static final String UPDATE_TIME_FORMAT = "yyyy-MM-dd HH:mm";
    private static final String DAY_OF_YEAR_FORMAT = "yyyyDDD";
    private static final long DEFAULT_MTG_UPDATE_TIME = 1445616000000L;

    /**
     * Default rates with five entries, d0 to d4, each holding com and acc strings; saveToPref
     * writes only d1 to d4.
     */
    public static final String DEFAULT_RATE_JSON = "{\"d0\":{\"com\":\"4.35\", \"acc\":\"2.75\"},"
            + "\"d1\":{\"com\":\"4.35\", \"acc\":\"2.75\"}, \"d2\":{\"com\":\"4.75\", \"acc\":\"2.75\"},"
            + " \"d3\":{\"com\":\"4.75\", \"acc\":\"2.75\"}, \"d4\":{\"com\":\"4.90\", \"acc\":\"3.25\"}}";
    public static final String MORTGAGE_SP = "mortgage_sp";
    public static final String SECTION_NUMBER = "section_number";
    private static boolean sIsKeyboardShown = false;

    public static boolean isKeyboardShown() {
        return sIsKeyboardShown;
    }

    public static void setKeyboardShown(boolean keyboardShown) {
        sIsKeyboardShown = keyboardShown;
    }

    /**
     * Falls back to DEFAULT_RATE_JSON unless the text starts with "{". For example, an empty
     * string or an HTML page parses as the defaults, so d1_com becomes "4.35".
     */
    private static <T> T jsonToObj(String json, Class<T> classOfT){
        String jsonString = DEFAULT_RATE_JSON;

        if (json.length() > 0) {
            if (json.substring(0, 1).equals("{")) {
                jsonString = json;
            }
        }

        Gson gson = new Gson();
        return gson.fromJson(jsonString, classOfT);
    }

    public static void saveToPref(Context context, String rate) {
        SharedPreferences sp = context.getSharedPreferences(MORTGAGE_SP, Context.MODE_PRIVATE);

        if (sp != null) {
            long mortgageUpdateTimeMillis;

            // The marker key is absent until the first save, so the first call stamps the fixed
            // DEFAULT_MTG_UPDATE_TIME and every later call stamps the current time.
            final boolean isFirst = !sp.getBoolean("sp_is_exist", false);

            if (!isFirst) {
                mortgageUpdateTimeMillis = System.currentTimeMillis();
            } else {
                mortgageUpdateTimeMillis = DEFAULT_MTG_UPDATE_TIME;
            }

            // A fixed locale keeps the digits and layout of the saved time string independent of
            // the device language.
            SimpleDateFormat dateFormat = new SimpleDateFormat(UPDATE_TIME_FORMAT, Locale.CHINA);
            String mortgageUpdateTime = dateFormat.format(mortgageUpdateTimeMillis);

            MortgageRate mortgageRate = jsonToObj(rate, MortgageRate.class);

            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString("d1_com", mortgageRate.d1.com);
                editor.putString("d2_com", mortgageRate.d2.com);
                editor.putString("d3_com", mortgageRate.d3.com);
                editor.putString("d4_com", mortgageRate.d4.com);

                editor.putString("d1_acc", mortgageRate.d1.acc);
                editor.putString("d2_acc", mortgageRate.d2.acc);
                editor.putString("d3_acc", mortgageRate.d3.acc);
                editor.putString("d4_acc", mortgageRate.d4.acc);

                editor.putBoolean("sp_is_exist", true);

                editor.putString("update_time", mortgageUpdateTime);
                editor.putLong("update_time_millis", mortgageUpdateTimeMillis);
                editor.apply();
            }
        }
    }
}
