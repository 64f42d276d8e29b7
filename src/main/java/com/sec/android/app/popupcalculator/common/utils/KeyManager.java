/*
 * Wraps one named SharedPreferences file, private to the app, with typed getters and setters keyed
 * by the string constants declared here. getInstance builds a new wrapper on every call, for
 * example each time CommonUtils.initEuroMode runs. Wrappers opened on the same file name read and
 * write the same stored values. Each write applies its own editor, so later reads see the value at
 * once while the disk write happens in the background.
 */
package com.sec.android.app.popupcalculator.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class KeyManager {
    public static final String CONVERTER_FILE = "backup_converter";
    public static final String CURRENT_CURSOR_END = "CURRENT_CURSOR_END";
    public static final String CURRENT_CURSOR_START = "CURRENT_CURSOR_FIRST";
    public static final String CURRENT_DISPLAY_FILE = "backup_dsp";
    public static final String DECIMAL_BUTTON_TYPE = "euro_mode";
    public static final String DECIMAL_SEPARATOR = "decimal_separator";
    public static final String DISPLAY_TEXT = "full_display";
    public static final String EDIT_IS_FOCUS = "editisFocus";
    public static final String EDIT_IS_FOCUSED = "editText_is_focused_";
    public static final String EXCHANGE_CHECKBOX_STATE = "checkstate";
    public static final String EXCHANGE_DATE = "date";
    public static final String EXCHANGE_DISCLAIMER_CONFIRM_STATE = "disclaimer_confirm";
    public static final String EXCHANGE_FILE = "backup_exchange";
    public static final String EXCHANGE_FROM_SPINNER_SEL = "exchangeFromSpinnerSel";
    public static final String EXCHANGE_NETWORK_ALLOW_STATE = "allowstate";
    public static final String EXCHANGE_TO_1_SPINNER_SEL = "exchangeTo1SpinnerSel";
    public static final String EXCHANGE_TO_SPINNER_SEL = "exchangeToSpinnerSel";
    public static final String EXTRA_FORMULA_BACKUP = "EXTRA_FORMULA_BACKUP";
    public static final String EXTRA_FORMULA_FROM_THIRD_PARTY = "Formula";
    public static final String EXTRA_LAST_RESULT = "EXTRA_LAST_RESULT";
    public static final String EXTRA_PREV_DEGREE = "EXTRA_PREV_DEGREE";
    public static final String EXTRA_RESULT_FLAG = "EXTRA_RESULT_FLAG";
    public static final String GET_ALL_UNIT = "get_all";
    public static final String IS_OPENED_TIPS = "is_opened_tips";
    public static final String LTR_LANGUAGE_UNIT = "converter_ltr_language";
    public static final String ORIENTATION_BY_USER = "orientationByUser";
    public static final String POSITION_UNIT_TAB_SELECTED = "converter_position_tab_selected";
    public static final String PUT_ALL_UNIT = "put_all";
    public static final String PUT_CURRENT_UNIT = "put_current_unit";
    public static final String PUT_CURSOR_END = "cursor_end_";
    public static final String PUT_CURSOR_START = "cursor_start_";
    public static final String PUT_EDITTEXT = "edittext_";
    public static final String PUT_PERSON_NUMBER = "put_person_number";
    public static final String PUT_SPINNER = "spinner_";
    public static final String PUT_TIP_NUMBER = "put_tip_number";
    public static final String PUT_UNIT_FROM = "put_unit_from";
    /**
     * Holds two keys rather than one; callers choose a key by index 0 or 1.
     */
    public static final String[] PUT_UNIT_TO = {"put_unit_to_0", "put_unit_to_1"};
    public static final String THOUSAND_SEPARATOR = "thousand_separator";
    private final SharedPreferences mSharedPreferences;

    private KeyManager(Context context, String file) {
        // The application context is used so the instance keeps no reference to an Activity.
        this.mSharedPreferences = context.getApplicationContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /**
     * Does no caching: each call creates a new wrapper. file names the preferences file, for
     * example CURRENT_DISPLAY_FILE.
     */
    public static KeyManager getInstance(Context context, String file) {
        return new KeyManager(context, file);
    }

    /**
     * Each put uses a fresh editor, so several puts are applied one by one rather than as a single
     * batch.
     */
    public void putBoolean(String key, boolean value) {
        this.mSharedPreferences.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        this.mSharedPreferences.edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        this.mSharedPreferences.edit().putString(key, value).apply();
    }

    /**
     * A key that was never written, or was removed, reads as false.
     */
    public boolean getBoolean(String key) {
        return this.mSharedPreferences.getBoolean(key, false);
    }

    public int getInt(String key, int defaultValue) {
        return this.mSharedPreferences.getInt(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return this.mSharedPreferences.getString(key, defaultValue);
    }

    /**
     * Removing a key that is absent has no effect, and later getters return their defaults for it.
     */
    public void remove(String key) {
        this.mSharedPreferences.edit().remove(key).apply();
    }
}
