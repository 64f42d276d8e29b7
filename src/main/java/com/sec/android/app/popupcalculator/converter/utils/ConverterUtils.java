/*
 * Static helpers for the converter screens. Per-unit UI state is saved to and restored from the
 * "backup_converter" KeyManager store: field text, spinner choices, cursor range, focused field,
 * separators, tip and head count. Exchange-rate bookkeeping goes to "backup_exchange": the last
 * update date, network consent, popup check state and disclaimer. A second group turns a CommonNew
 * layout type and a container size into pixel sizes and margins for the tab bar, view pager and
 * keypad. getSpinnerContentHeight chains getTabLayoutHeight, getKeypadHeight,
 * getMarginBottomViewPager and getViewPagerHeight, so changing any of them changes the spinner
 * text size picked by updateSpinnerItemSelected. Public static flags hold in-memory UI state such
 * as edit mode, open dialogs and a pending backspace fade, which setEnabledButton reads and
 * clears.
 */
package com.sec.android.app.popupcalculator.converter.utils;

import androidx.core.graphics.ColorUtils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sec.android.app.popupcalculator.R;
import com.sec.android.app.popupcalculator.common.utils.AnimationUtils;
import com.sec.android.app.popupcalculator.common.utils.CommonNew;
import com.sec.android.app.popupcalculator.common.utils.CommonUtils;
import com.sec.android.app.popupcalculator.common.utils.KeyManager;
import com.sec.android.app.popupcalculator.converter.model.UnitManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * A class provide some common method used for Converter module.
 */
public class ConverterUtils {

    private final static String TAG = "CalculatorUtils";
    /**
     * Ids of the three input fields of a converter page. Index i here, in sListTextViewId,
     * sListSpinnerId and sListLayoutId belongs to the same row, so the four arrays must keep the
     * same length and order.
     */
    public static int[] sListEditTextId = {
            R.id.converter_pager_edt_1,
            R.id.converter_pager_edt_2,
            R.id.converter_pager_edt_3
    };
    public static int[] sListTextViewId = {
            R.id.converter_pager_tv_1,
            R.id.converter_pager_tv_2,
            R.id.converter_pager_tv_3
    };
    public static int[] sListSpinnerId = {
            R.id.converter_pager_spinner_1,
            R.id.converter_pager_spinner_2,
            R.id.converter_pager_spinner_3
    };
    /**
     * Counterpart of sListEditTextId for the ex_ layout, indexed the same way. sListExTextViewId,
     * sListExSpinnerId and sListExLayoutId follow the same three-row rule.
     */
    public static int[] sListExEditTextId = {
            R.id.ex_converter_pager_edt_1,
            R.id.ex_converter_pager_edt_2,
            R.id.ex_converter_pager_edt_3
    };
    public static int[] sListExTextViewId = {
            R.id.ex_converter_pager_tv_1,
            R.id.ex_converter_pager_tv_2,
            R.id.ex_converter_pager_tv_3
    };
    public static int[] sListExSpinnerId = {
            R.id.ex_converter_pager_spinner_1,
            R.id.ex_converter_pager_spinner_2,
            R.id.ex_converter_pager_spinner_3
    };
    public static int[] sListLayoutId = {
            R.id.converter_pager_content_text_1,
            R.id.converter_pager_content_text_2,
            R.id.converter_pager_content_text_3
    };
    public static int[] sListExLayoutId = {
            R.id.ex_converter_pager_content_text_1,
            R.id.ex_converter_pager_content_text_2,
            R.id.ex_converter_pager_content_text_3
    };
    /**
     * Default returned for the stored "date" key when no update date has been saved.
     * isFirstExchangeRate treats exactly this value as "no date saved", and getUpdateTime passes
     * it through unchanged.
     */
    public static final String EXCHANGE_RATE_FIRST_ENTER = "-1";
    public static final String EXCHANGE_RATE_DEFAULT_TIME = "2016-9-9 12:00";
    public static final String EXCHANGE_RATE_LOCALFILE_NAME = "exchangerate.data";
    public final static int SUCCESS = 1;
    /**
     * Process-wide flags shared by the converter screens. They live only in memory, unlike the
     * KeyManager values, and start again from these defaults whenever the process restarts.
     * putNetworkAllowState sets sNeedUpdateData together with the stored allow state.
     */
    public static boolean sNeedUpdateData = false;
    public static boolean sNoNetworkConnection = true;
    /**
     * Set through setBackSpaceTouch. setEnabledButton reads it when it disables the backspace key,
     * runs the fade once, then clears it.
     */
    public static boolean sIsBackSpaceTouch = false;
    public static boolean sIsEditMode = false;
    public static boolean sWasInEditMode = false;
    /**
     * Indexed by converter type in this order: area, length, temperature, volume, mass, data,
     * speed, time, tip, exchange rate. getUnitSymbol reads index type here and in
     * sLocaleArrayResIdForTextView, so all four type-indexed arrays must keep these ten entries in
     * the same order. A type outside 0 to 9 throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] sArrayResIdForTextView = {
            R.array.tv_area_items,
            R.array.tv_length_items,
            R.array.tv_temperature_items,
            R.array.tv_volume_items,
            R.array.tv_mass_items,
            R.array.tv_data_items,
            R.array.tv_speed_items,
            R.array.tv_time_items,
            R.array.tv_tip_items,
            R.array.exchange_rate_unit_items
    };
    /**
     * Second string list for the same type. getUnitSymbol appends its entries after those of
     * sArrayResIdForTextView, so positions past the first array's length land here.
     */
    private static final int[] sLocaleArrayResIdForTextView = {
            R.array.locale_tv_area_items,
            R.array.locale_tv_length_items,
            R.array.locale_tv_temperature_items,
            R.array.locale_tv_volume_items,
            R.array.locale_tv_mass_items,
            R.array.locale_tv_data_items,
            R.array.locale_tv_speed_items,
            R.array.locale_tv_time_items,
            R.array.locale_tv_tip_items,
            R.array.locale_tv_exchange_items
    };
    /**
     * Spinner entries per converter type, in the same ten-slot order as sArrayResIdForTextView.
     * sLocaleArrayResIdForSpinner below follows that order too.
     */
    public static final int[] sArrayResIdForSpinner = {
            R.array.converter_area_items,
            R.array.converter_length_items,
            R.array.converter_temperature_items,
            R.array.converter_volume_items,
            R.array.converter_mass_items,
            R.array.converter_data_items,
            R.array.converter_speed_items,
            R.array.converter_time_items,
            R.array.converter_tip_items,
            R.array.exchange_rate_items
    };
    public static final int[] sLocaleArrayResIdForSpinner = {
            R.array.locale_converter_area_items,
            R.array.locale_converter_length_items,
            R.array.locale_converter_temperature_items,
            R.array.locale_converter_volume_items,
            R.array.locale_converter_mass_items,
            R.array.locale_converter_data_items,
            R.array.locale_converter_speed_items,
            R.array.locale_converter_time_items,
            R.array.locale_converter_tip_items,
            R.array.locale_converter_exchange_items
    };
    /**
     * In-memory dialog flags and tip and head-count values. The defaults 15 and 1 match those
     * getTipNumber and getPersonNumber use for the stored values. The setters and getters below
     * touch only these fields and persist nothing.
     */
    public static boolean sIsOpenTipDlg = false;
    public static boolean sIsOpenPersonDlg = false;
    public static int sTipValue = 15;
    public static int sPersonValue = 1;

    /**
     * Returns false only when the current year, month and day are each no greater than the stored
     * ones. The three fields are compared one by one, not as a single date, and the time of day is
     * ignored.
     */
    public static boolean compareDate(Context context) {
        Log.d(TAG, "compareDate");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        KeyManager keyManager = KeyManager.getInstance(context, "backup_exchange");
        // Reads the string saveCurrentDate wrote in the "yyyy-MM-dd HH:mm" pattern. With nothing
        // saved, the result is EXCHANGE_RATE_FIRST_ENTER.
        String val = keyManager.getString("date", EXCHANGE_RATE_FIRST_ENTER);
        Log.d(TAG, "dateStr" + val);
        // Splitting on each non-digit gives year, month, day, hour and minute. Only the first
        // three are read, so the time of day never affects the result. Any decimal digit counts,
        // since the default locale may write the date in its native digits.
        String[] strArrBefore = val.split("\\P{Nd}");
        int recordYears = 0;
        int recordMonths = 0;
        int recordDays = 0;
        if (strArrBefore.length > 0) {
            recordYears = Integer.parseInt(strArrBefore[0]);
            recordMonths = Integer.parseInt(strArrBefore[1]);
            recordDays = Integer.parseInt(strArrBefore[2]);
        }
        // The current time is formatted with the same pattern and default locale as
        // saveCurrentDate, so both strings split into fields in the same order.
        Date date = new Date();
        String[] strArrCurrent = simpleDateFormat.format(date).split("\\P{Nd}");
        int currentRecordYears = Integer.parseInt(strArrCurrent[0]);
        int currentRecordMonths = Integer.parseInt(strArrCurrent[1]);
        int currentRecordDays = Integer.parseInt(strArrCurrent[2]);
        Log.d(TAG, "before date: " + recordYears + " " + recordMonths + " " + recordDays);
        Log.d(TAG, "current date: " + currentRecordYears + " " + currentRecordMonths + " " + currentRecordDays);
        // Example: stored year, month, day 5, 3, 9 against current 5, 3, 10 gives 10 > 9, so true.
        // Current 5, 4, 1 against stored 5, 3, 9 also gives true, because month 4 exceeds 3 even
        // though day 1 does not exceed 9.
        if (currentRecordYears <= recordYears && currentRecordMonths <= recordMonths && currentRecordDays <= recordDays) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Copies an asset into the app's files directory under the same name, but only when no such
     * file exists yet. createNewFile returns false for an existing file, so an earlier copy is
     * never overwritten. Any exception is logged and swallowed, so the caller gets no sign of
     * failure.
     */
    public static void copyAssetFileToFiles(Context context, String filename) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = context.getAssets().open(filename);
            // The whole asset is read into one buffer sized by available(), with a single read
            // call. A negative return from read is only logged; the buffer is written either way.
            byte[] buffer = new byte[inputStream.available()];

            if (inputStream.read(buffer) < 0) {
                Log.e(TAG, "copyAssetFileToFiles() is under 0");
            }
            inputStream.close();
            // The target path is the files directory joined to the asset name with a slash, so a
            // name containing folders needs those folders to exist already.
            File file = new File(context.getFilesDir() + "/" + filename);
            if (file.createNewFile()) {
                outputStream = Files.newOutputStream(file.toPath());
                outputStream.write(buffer);
                outputStream.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "copyAssetFileToFiles() : " + e.toString());
        } finally {
            // Closes the streams again in case an exception cut the try block short. Under the
            // Closeable contract, closing an already closed stream has no effect.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "copyAssetFileToFiles() in : " + e.toString());
            }
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "copyAssetFileToFiles() out : " + e.toString());
            }
        }
    }

    /**
     * Stored index of the selected converter unit; 0 if none was saved or the KeyManager instance
     * is null. saveCurrentUnit writes this key. getKeypadHeight, getMarginBottomViewPager and
     * setEnabledButton compare the value with UnitManager.UNIT_MORTGAGE.
     */
    public static int getCurrentUnit(Context context) {
        KeyManager keyManager = KeyManager.getInstance(context, "backup_converter");
        if (keyManager != null) {
            return keyManager.getInt("put_current_unit", 0);
        }

        return 0;
    }

    /**
     * Cursor end offset saved per unit index by saveCursorEnd, under "cursor_end_" followed by the
     * index (unit 2 gives "cursor_end_2"). Falls back to 0.
     */
    public static int getCursorEnd(Context context, int unitIndex) {
        KeyManager keyManager = KeyManager.getInstance(context, "backup_converter");
        if (keyManager != null) {
            return keyManager.getInt("cursor_end_" + String.valueOf(unitIndex), 0);
        }

        return 0;
    }

    /**
     * Start offset of the same saved selection, keyed "cursor_start_" plus the unit index and
     * written by saveCursorStart; 0 when missing.
     */
    public static int getCursorStart(Context context, int unitIndex) {
        KeyManager keyManager = KeyManager.getInstance(context, "backup_converter");
        if (keyManager != null) {
            return keyManager.getInt("cursor_start_" + String.valueOf(unitIndex), 0);
        }

        return 0;
    }

    /**
     * The key joins field index and unit index with no separator. Example: field 1, unit 3 gives
     * "edittext_13". saveEditTextData builds the same key.
     */
    public static String getEditTextData(Context context, int index, int unitIndex) {
        KeyManager keyManager = KeyManager.getInstance(context, "backup_converter");
        if (keyManager != null) {
            return keyManager.getString("edittext_" + String.valueOf(index) +
                    String.valueOf(unitIndex), "");
        }

        return "";
    }

    /**
     * Reads the flag saveFirstOpenUnit stored with the bare type number as its key, so type 4 uses
     * key "4". Returns false directly only when the KeyManager instance is null.
     */
    public static boolean getFirstOpenUnit(Context context, int type) {
        KeyManager keyManager = KeyManager.getInstance(context, "backup_converter");
        if (keyManager != null) {
            return keyManager.getBoolean(String.valueOf(type));
        }

        return false;
    }

    /**
     * Position of the field that had focus for a unit, saved by saveFocusedEditTextPosition under
     * "editText_is_focused_" plus the unit position; 0 when unsaved.
     */
    public static int getFocusedEditTextPosition(Context context, int unitPosition) {
        KeyManager keyManager = KeyManager.getInstance(context, "backup_converter");
        if (keyManager != null) {
            return keyManager.getInt("editText_is_focused_" + String.valueOf(unitPosition), 0);
        }

        return 0;
    }

    /**
     * Keypad height in pixels for a layout type. Phone, tablet and tablet landscape each take a
     * percentage resource of containerHeight. Phone landscape in flex mode picks a separate
     * percentage for the mortgage unit; outside flex mode it gives the keypad what remains after
     * the tab layout. Any other layout type yields 0.
     */
    public static int getKeypadHeight(Context context, int currentTypeLayout, int containerHeight, boolean isInMultiWindow) {
        int keypadHeight = 0;

        if (currentTypeLayout == CommonNew.LAYOUT_PHONE) {
            keypadHeight = CommonNew.convertPercentToPixels(
                    context, CommonUtils.isTopProject() ? R.integer.converter_percent_height_keypad_top
                            : R.integer.converter_percent_height_keypad_phone, containerHeight);
        } else if (currentTypeLayout == CommonNew.LAYOUT_PHONE_LAND) {
            if (isInFlexMode(context)) {
                keypadHeight = CommonNew.convertPercentToPixels(
                        context, ConverterUtils.getCurrentUnit(context) == UnitManager.UNIT_MORTGAGE ? R.integer.converter_percent_height_keypad_top_model_land_mtg :
                                R.integer.converter_percent_height_keypad_top_model_land, containerHeight);
            } else {
                // isInMultiWindow fills getTabLayoutHeight's fourth parameter; when false, that
                // method returns the fixed converter_tab_height_phone dimension. Example:
                // container 900 with a 120 px tab gives a 780 px keypad.
                int tabLayoutHeight = getTabLayoutHeight(context, currentTypeLayout, containerHeight, isInMultiWindow);
                keypadHeight = containerHeight - tabLayoutHeight;
            }
        } else if (currentTypeLayout == CommonNew.LAYOUT_TABLET) {
            keypadHeight = CommonNew.convertPercentToPixels(
                    context, R.integer.converter_percent_height_keypad_tablet, containerHeight);
        } else if (currentTypeLayout == CommonNew.LAYOUT_TABLET_LAND) {
            keypadHeight = CommonNew.convertPercentToPixels(
                    context, R.integer.converter_percent_height_keypad_tablet_land, containerHeight);
        }

        return keypadHeight;
    }

    /**
     * Starts from the full container width, so an unknown layout type keeps it. Phone on an
     * isTopProject device where isFold2SubScreen is false uses 90 percent in integer arithmetic,
     * e.g. 1080 * 90 / 100 = 972. Phone landscape uses 90 percent in flex mode and a percentage
     * resource otherwise. Tablets use their own resources.
     */
    public static int getKeypadWidth(Context context, int typeLayout, int containerWidth, boolean hasFirstScreen) {
        int keypadWidth = containerWidth;
        if (typeLayout == CommonNew.LAYOUT_PHONE) {
            if (CommonUtils.isTopProject() && !CommonUtils.isFold2SubScreen(context)) {
                keypadWidth = containerWidth * 90 / 100;
            } else {
                keypadWidth = containerWidth;
            }
        } else if (typeLayout == CommonNew.LAYOUT_PHONE_LAND) {
            if (isInFlexMode(context)) {
                keypadWidth = containerWidth * 90 / 100;
            } else {
                keypadWidth = CommonNew.convertPercentToPixels(
                        context, R.integer.converter_percent_width_keypad_top_model_land, containerWidth);
            }
        } else if (typeLayout == CommonNew.LAYOUT_TABLET) {
            keypadWidth = CommonNew.convertPercentToPixels(
                    context, R.integer.converter_percent_width_keypad_tablet, containerWidth);
        } else if (typeLayout == CommonNew.LAYOUT_TABLET_LAND) {
            keypadWidth = CommonNew.convertPercentToPixels(
                    context, R.integer.converter_percent_width_keypad_tablet_land, containerWidth);
        }

        return keypadWidth;
    }

    /**
     * Non-zero only on a phone layout of an isBloomProject device outside multi-window, and only
     * when the navigation bar height is below converter_navigtion_bar_max_height_phone after
     * convertPixelsToDp. The margin is then a fixed dimension; every other case returns 0.
     */
    public static int getMarginBottomKeypad(Context context, int typeLayout, boolean isInMultiWindow) {
        int marginBottom = 0;
        Resources resources = context.getResources();
        int maxNavigationBarHeightForBloom =
                resources.getDimensionPixelSize(R.dimen.converter_navigtion_bar_max_height_phone);
        if (typeLayout == CommonNew.LAYOUT_PHONE && CommonNew.getNavigationBarHeight(context) <
                CommonNew.convertPixelsToDp(context, maxNavigationBarHeightForBloom) &&
                !isInMultiWindow && CommonUtils.isBloomProject()) {
            marginBottom = resources.getDimensionPixelSize(R.dimen.converter_keypad_bloom_margin_bottom_phone);
        }

        return marginBottom;
    }

    /**
     * Bottom margin under the view pager. Phone on an isBloomProject device outside multi-window
     * uses a fixed dimension, with a separate one for the mortgage unit. Phone landscape where
     * isTopProject is false uses a percentage of containerHeight. Every other case is 0.
     * getSpinnerContentHeight passes this into getViewPagerHeight.
     */
    public static int getMarginBottomViewPager(Context context, int typeLayout,
                                                     int containerHeight, boolean isInMultiWindow) {
        int marginBottom = 0;
        Resources resources = context.getResources();
        if (typeLayout == CommonNew.LAYOUT_PHONE && !isInMultiWindow && CommonUtils.isBloomProject()) {
            int currentUnit = getCurrentUnit(context);
            marginBottom = resources.getDimensionPixelSize(
                    currentUnit == UnitManager.UNIT_MORTGAGE ?
                            R.dimen.converter_view_pager_bloom_mortgage_margin_bottom_phone :
                            R.dimen.converter_view_pager_bloom_margin_bottom_phone);
        } else if (typeLayout == CommonNew.LAYOUT_PHONE_LAND && !CommonUtils.isTopProject()) {
            marginBottom = CommonNew.convertPercentToPixels(
                    context, R.integer.converter_percent_height_view_pager_margin_bottom_phone_land, containerHeight);
        }

        return marginBottom;
    }

    /**
     * Non-zero only in phone landscape flex mode. getMarginRightKeypad uses the same condition and
     * resource, so the keypad is inset equally on both sides.
     */
    public static int getMarginLeftKeypad(Context context, int typeLayout, int containerWidth) {
        int marginLeft = 0;
        if (typeLayout == CommonNew.LAYOUT_PHONE_LAND && isInFlexMode(context)) {
            marginLeft = CommonNew.convertPercentToPixels(
                    context, R.integer.converter_view_pager_top_model_margin_left_land, containerWidth);
        }

        return marginLeft;
    }

    /**
     * Only phone landscape gets a left margin. An isTopProject device outside multi-window where
     * isFold2SubScreen is false uses the top_model percentage; everything else uses the phone
     * percentage. Unlike getMarginRightViewPager, this does not depend on posture 2.
     */
    public static int getMarginLeftViewPager(Context context, int typeLayout, int containerWidth) {
        int marginLeft = 0;

        if (typeLayout == CommonNew.LAYOUT_PHONE_LAND) {
            if (CommonUtils.isTopProject() && !CommonUtils.isFold2SubScreen(context)
                    && !CommonUtils.isInMultiWindow(context)) {
                marginLeft = CommonNew.convertPercentToPixels(
                        context, R.integer.converter_view_pager_top_model_margin_left_land, containerWidth);
            } else {
                marginLeft = CommonNew.convertPercentToPixels(
                        context, R.integer.converter_view_pager_phone_margin_left_land, containerWidth);
            }
        }

        return marginLeft;
    }

    public static int getMarginRightKeypad(Context context, int typeLayout, int containerWidth) {
        int marginRight = 0;
        if (typeLayout == CommonNew.LAYOUT_PHONE_LAND && isInFlexMode(context)) {
            marginRight = CommonNew.convertPercentToPixels(
                    context, R.integer.converter_view_pager_top_model_margin_left_land, containerWidth);
        }

        return marginRight;
    }

    /**
     * Set only in flex mode, from the same left-margin percentage as getMarginLeftKeypad, so the
     * pager's right inset equals the keypad's.
     */
    public static int getMarginRightViewPager(Context context, int typeLayout, int containerWidth) {
        int marginRight = 0;
        if (typeLayout == CommonNew.LAYOUT_PHONE_LAND && isInFlexMode(context)) {
            marginRight = CommonNew.convertPercentToPixels(
                    context, R.integer.converter_view_pager_top_model_margin_left_land, containerWidth);
        }

        return marginRight;
    }

    /**
     * Upper bound for spinner text size in pixels. Layout types at or above
     * CommonNew.LAYOUT_TABLET, tablet landscape included, take the tablet dimension. Phone
     * landscape on an isTopProject device outside multi-window, where isFold2SubScreen is false,
     * takes its own dimension. Everything else uses the phone one. updateSpinnerItemSelected caps
     * its result at this value.
     */
    public static int getMaxSpinnerTextSize(Context context) {
        int maxTextSize = 0;
        int currentTypeLayout = CommonNew.getTypeLayoutForConverter(context);

        if (currentTypeLayout >= CommonNew.LAYOUT_TABLET) {
            maxTextSize = context.getResources().getDimensionPixelSize(
                    R.dimen.converter_page_item_spinner_max_text_size_tablet);
        } else if (currentTypeLayout == CommonNew.LAYOUT_PHONE_LAND && CommonUtils.isTopProject() &&
                !CommonUtils.isInMultiWindow(context) && !CommonUtils.isFold2SubScreen(context)) {
            maxTextSize = context.getResources().getDimensionPixelSize(
                    R.dimen.converter_page_item_spinner_max_text_size_top_model_land);
        } else {
            maxTextSize = context.getResources().getDimensionPixelSize(
                    R.dimen.converter_page_item_spinner_max_text_size_phone);
        }

        return maxTextSize;
    }

    /**
     * Largest keypad text size in pixels, taken as a percentage of containerHeight. The top_model
     * percentages need isTopProject true and isFold2SubScreen false; in landscape hasFirstScreen
     * must also be false. An unknown layout type gives 0.
     */
    public static int getMaxTextSizeKeypad(Context context, int typeLayout,
                                           int containerHeight, boolean hasFirstScreen) {
        int maxTextSizeKeypadPixels = 0;
        if (typeLayout == CommonNew.LAYOUT_PHONE) {
            maxTextSizeKeypadPixels = CommonNew.convertPercentToPixels(
                    context, CommonUtils.isTopProject() && !CommonUtils.isFold2SubScreen(context) ?
                            R.integer.converter_percent_max_text_size_keypad_top_model :
                            R.integer.converter_percent_max_text_size_keypad_phone, containerHeight);
        } else if (typeLayout == CommonNew.LAYOUT_PHONE_LAND) {
            maxTextSizeKeypadPixels = CommonNew.convertPercentToPixels(
                    context, CommonUtils.isTopProject() &&
                            !CommonUtils.isFold2SubScreen(context) && !hasFirstScreen ?
                            R.integer.converter_percent_max_text_size_keypad_top_model_landscape :
                            R.integer.converter_percent_max_text_size_keypad_phone_land, containerHeight);
        } else if (typeLayout == CommonNew.LAYOUT_TABLET) {
            maxTextSizeKeypadPixels = CommonNew.convertPercentToPixels(
                    context, R.integer.converter_percent_max_text_size_keypad_tablet, containerHeight);
        } else if (typeLayout == CommonNew.LAYOUT_TABLET_LAND) {
            maxTextSizeKeypadPixels = CommonNew.convertPercentToPixels(
                    context, R.integer.converter_percent_max_text_size_keypad_tablet_landscape, containerHeight);
        }

        return maxTextSizeKeypadPixels;
    }

    /**
     * Stored head count, written by savePersonNumber. It is 1 both when unsaved and when the
     * KeyManager instance is null. sPersonValue is the separate in-memory value.
     */
    public static int getPersonNumber(Context context) {
        KeyManager keyManager = KeyManager.getInstance(context,
                "backup_converter");
        if (keyManager != null) {
            return keyManager.getInt("put_person_number", 1);
        }

        return 1;
    }

    /**
     * Height available for spinner text: the content share of the view pager minus vertical
     * padding on both sides. The context must be an Activity because it is cast to find
     * converter_main_group and converter_keypad; if either view is missing, the result is 0.
     */
    public static int getSpinnerContentHeight(Context context) {
        Activity activity = (Activity) context;
        View mainGroup = activity.findViewById(R.id.converter_main_group);
        View keypad = activity.findViewById(R.id.converter_keypad);

        if (mainGroup == null || keypad == null) {
           return 0;
        }

        boolean isInMultiWindow = CommonUtils.isInMultiWindow(context);
        int currentTypeLayout = CommonNew.getTypeLayoutForConverter(context);
        // View.getHeight reports 0 until the view has been laid out, so calling this earlier bases
        // every derived size on 0.
        int mainGroupHeight = mainGroup.getHeight();

        int tabLayoutHeight = getTabLayoutHeight(context, currentTypeLayout, mainGroupHeight, isInMultiWindow);
        int keypadHeight = getKeypadHeight(context, currentTypeLayout, mainGroupHeight, isInMultiWindow);
        int marginBottom = getMarginBottomViewPager(context, currentTypeLayout,
                mainGroupHeight, isInMultiWindow);

        int viewPagerHeight = getViewPagerHeight(context, currentTypeLayout, mainGroupHeight,
                tabLayoutHeight, keypadHeight, keypad, marginBottom, isInMultiWindow);

        // Phone defaults derived from getViewPagerHeight. They stay in effect for phone portrait
        // and for phone landscape outside both flex and top-landscape mode.
        int contentSpinner = 0;
        int paddingVertical = 0;
        contentSpinner = CommonNew.convertPercentToPixels(
                context, R.integer.converter_page_percent_height_spinner_phone, viewPagerHeight);
        paddingVertical = CommonNew.convertPercentToPixels(
                context, R.integer.converter_page_percent_height_padding_vertical_spinner_phone, viewPagerHeight);
        if (currentTypeLayout >= CommonNew.LAYOUT_TABLET) {
            // Tablets replace the computed view pager height with a percentage of the main group,
            // so the result of getViewPagerHeight is not used for them. In multi-window the tablet
            // padding drops to 0.
            viewPagerHeight = CommonNew.convertPercentToPixels(
                    context, R.integer.converter_percent_height_view_pager_tablet, mainGroupHeight);
            contentSpinner = CommonNew.convertPercentToPixels(
                    context, R.integer.converter_page_percent_spinner_height_tablet, viewPagerHeight);

            if (!isInMultiWindow) {
                paddingVertical = CommonNew.convertPercentToPixels(
                        context, R.integer.converter_page_percent_height_padding_vertical_spinner_tablet, viewPagerHeight);
            } else {
                paddingVertical = 0;
            }
        } else if (currentTypeLayout == CommonNew.LAYOUT_PHONE_LAND) {
            // Flex mode also recomputes the view pager height from the main group. Top-landscape
            // mode keeps getViewPagerHeight's value and changes only the two percentages.
            if (isInFlexMode(context)) {
                viewPagerHeight = CommonNew.convertPercentToPixels(
                        context, R.integer.converter_percent_height_view_pager_flex_mode_top_model, mainGroupHeight);
                contentSpinner = CommonNew.convertPercentToPixels(
                        context, R.integer.converter_page_percent_height_spinner_top_model_land, viewPagerHeight);
                paddingVertical = CommonNew.convertPercentToPixels(
                        context, R.integer.converter_page_percent_height_padding_vertical_spinner_top_model_land,
                        viewPagerHeight);
            } else if (isTopInLandscapeMode(context)) {
                contentSpinner = CommonNew.convertPercentToPixels(
                        context, R.integer.converter_page_percent_height_spinner_top_land, viewPagerHeight);
                paddingVertical = CommonNew.convertPercentToPixels(
                        context, R.integer.converter_page_percent_height_padding_vertical_spinner_top_land,
                        viewPagerHeight);
            }
        }

        // Example: content 200 px and padding 40 px give 200 - 2 * 40 = 120.
        return contentSpinner - 2 * paddingVertical;
    }

    /**
     * Spinner position for a field index and unit, keyed like getEditTextData: index 0 and unit 5
     * give "spinner_05". saveSpinnerSelection writes the same key; 0 when unsaved.
     */
    public static int getSpinnerSelection(Context context, int index, int unitIndex) {
        KeyManager keyManager = KeyManager.getInstance(context, "backup_converter");
        if (keyManager != null) {
            return keyManager.getInt("spinner_" + String.valueOf(index) + String.valueOf(unitIndex), 0);
        }

        return 0;
    }

    /**
     * With hasFirstScreen false, returns the fixed phone tab dimension whatever the layout type.
     * Otherwise phone and phone landscape take a percentage of containerHeight, layout types at or
     * above LAYOUT_TABLET use the fixed tablet dimension, and anything else returns 0.
     */
    public static int getTabLayoutHeight(Context context, int typeLayout, int containerHeight, boolean hasFirstScreen) {
        int tabLayoutHeight = 0;
        Resources resources = null;
        if (!hasFirstScreen) {
            resources = context.getResources();
            tabLayoutHeight = resources.getDimensionPixelSize(R.dimen.converter_tab_height_phone);
        } else {
            if (typeLayout == CommonNew.LAYOUT_PHONE) {
                tabLayoutHeight = CommonNew.convertPercentToPixels(
                        context, R.integer.converter_percent_height_tab_phone, containerHeight);
            } else if (typeLayout == CommonNew.LAYOUT_PHONE_LAND) {
                tabLayoutHeight = CommonNew.convertPercentToPixels(
                        context, R.integer.converter_percent_height_tab_phone_land, containerHeight);
            } else if (typeLayout >= CommonNew.LAYOUT_TABLET) {
                resources = context.getResources();
                tabLayoutHeight = resources.getDimensionPixelSize(R.dimen.converter_tab_height_tablet);
            }
        }

        return tabLayoutHeight;
    }

    /**
     * Separator saved per unit position under type, an underscore and the position, so type
     * "thousand" with position 2 reads "thousand_2". Returns an empty string when nothing was
     * saved; saveThousandOrDecimalChar builds the same key.
     */
    public static String getThousandOrDecimalChar(Context context, String type, int unitPosition) {
        KeyManager keyManager = KeyManager.getInstance(context, "backup_converter");
        if (keyManager != null) {
            return keyManager.getString(type + "_" + String.valueOf(unitPosition), "");
        }

        return "";
    }

    /**
     * Stored tip number written by saveTipNumber. It defaults to 15 both when unsaved and when the
     * KeyManager instance is null, matching sTipValue's start value.
     */
    public static int getTipNumber(Context context) {
        KeyManager keyManager = KeyManager.getInstance(context,
                "backup_converter");
        if (keyManager != null) {
            return keyManager.getInt("put_tip_number", 15);
        }

        return 15;
    }

    /**
     * Resolves the theme's actionBarSize attribute, following references because of the true
     * argument, and converts the complex dimension to pixels with the current display metrics.
     * Returns 0 when the theme does not define it.
     */
    public static int getToolBarHeight(Context context) {
        TypedValue typedValue = new TypedValue();
        if (context.getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true)) {
            return TypedValue.complexToDimensionPixelSize(typedValue.data,
                    context.getResources().getDisplayMetrics());
        } else {
            return 0;
        }
    }

    /**
     * Symbol for position pos in a converter type, with the base array's entries first and the
     * locale array's after them. When the default language is French, the byte units KB, B, MB, GB
     * and TB become Ko, o, Mo, Go and To. Only the combined copy changes; the resources do not.
     */
    public static String getUnitSymbol(Context context, int type, int pos) {
        ArrayList<String> arrList = new ArrayList<>(Arrays.asList(
                context.getResources().getStringArray(sArrayResIdForTextView[type])));
        ArrayList<String> arrList2 = new ArrayList<>(Arrays.asList(
                context.getResources().getStringArray(sLocaleArrayResIdForTextView[type])));
        arrList.addAll(arrList2);
        String[] strArray = arrList.toArray(new String[arrList.size()]);
        String language = Locale.getDefault().getLanguage();
        if (language.equals("fr")) {
            for (int i = 0; i < strArray.length; i++) {
                switch (strArray[i]) {
                    case "KB":
                        strArray[i] = "Ko";
                        break;
                    case "B":
                        strArray[i] = "o";
                        break;
                    case "MB":
                        strArray[i] = "Mo";
                        break;
                    case "GB":
                        strArray[i] = "Go";
                        break;
                    case "TB":
                        strArray[i] = "To";
                        break;
                    default:
                        break;
                }
            }
        }
        // strArray was copied out by toArray, so clearing the lists does not change the value
        // returned.
        arrList.clear();
        arrList2.clear();
        // Positions past the end fall back to the last symbol. Example: five base and three locale
        // entries give eight, so pos 10 returns index 7. A negative pos throws
        // ArrayIndexOutOfBoundsException.
        if (pos >= strArray.length) {
            return strArray[strArray.length - 1];
        }

        return strArray[pos];
    }

    /**
     * Raw stored update date in the saveCurrentDate pattern, or EXCHANGE_RATE_FIRST_ENTER when
     * none was saved.
     */
    public static String getUpdateTime(Context context) {
        KeyManager keyManager = KeyManager.getInstance(context,
                "backup_exchange");
        return keyManager.getString(
                "date", EXCHANGE_RATE_FIRST_ENTER);
    }

    /**
     * Height left for the view pager after removing the tab and, in the stacked cases, the keypad
     * and bottom margin. In the phone, tablet and flex branches only VISIBLE and GONE keypads are
     * handled; an INVISIBLE keypad leaves 0. Example, phone with a visible keypad: 1000 - 100 tab
     * - 500 keypad - 20 margin = 380.
     */
    public static int getViewPagerHeight(Context context, int typeLayout, int layoutContainerHeight, int tabHeight,
                                         int keypadHeight, View keypad, int marginBottom, boolean isInMultiWindow) {
        int viewPagerHeight = 0;
        if (typeLayout == CommonNew.LAYOUT_PHONE) {
            if (keypad.getVisibility() == View.VISIBLE) {
                viewPagerHeight = layoutContainerHeight - tabHeight - keypadHeight - marginBottom;
            } else if (keypad.getVisibility() == View.GONE) {
                viewPagerHeight = layoutContainerHeight - tabHeight;
            }
        } else if (typeLayout == CommonNew.LAYOUT_PHONE_LAND) {
            // The same test as isInFlexMode, but using the caller's isInMultiWindow instead of
            // querying it. Outside this case only the tab and the bottom margin are subtracted,
            // never the keypad.
            if (CommonUtils.isTopProject() && !isInMultiWindow &&
                    CommonUtils.getPosture() == 2 &&
                    !CommonUtils.isFold2SubScreen(context)) {
                if (keypad.getVisibility() == View.VISIBLE) {
                    viewPagerHeight = layoutContainerHeight - tabHeight - keypadHeight;
                } else if (keypad.getVisibility() == View.GONE) {
                    viewPagerHeight = layoutContainerHeight - tabHeight;
                }
            } else {
                viewPagerHeight = layoutContainerHeight - tabHeight - marginBottom;
            }
        } else if (typeLayout == CommonNew.LAYOUT_TABLET) {
            if (keypad.getVisibility() == View.VISIBLE) {
                viewPagerHeight = layoutContainerHeight - tabHeight - keypadHeight;
            } else if (keypad.getVisibility() == View.GONE) {
                viewPagerHeight = layoutContainerHeight - tabHeight;
            }
        } else if (typeLayout == CommonNew.LAYOUT_TABLET_LAND) {
            // Tablet landscape subtracts only the tab, whatever the keypad's visibility.
            viewPagerHeight = layoutContainerHeight - tabHeight;
        }

        return viewPagerHeight;
    }

    /**
     * Same cases as getKeypadWidth, but the phone 90 percent rule also needs hasFirstScreen false.
     * An unknown layout type returns 0 here, whereas getKeypadWidth keeps the full width.
     */
    public static int getViewPagerWidth(Context context, int typeLayout, int containerWidth, boolean hasFirstScreen) {
        int viewPagerWidth = 0;
        if (typeLayout == CommonNew.LAYOUT_PHONE) {
            if (CommonUtils.isTopProject() && !CommonUtils.isFold2SubScreen(context) && !hasFirstScreen) {
                viewPagerWidth = containerWidth * 90 / 100;
            } else {
                viewPagerWidth = containerWidth;
            }
        } else if (typeLayout == CommonNew.LAYOUT_PHONE_LAND) {
            if (isInFlexMode(context)) {
                viewPagerWidth = containerWidth * 90 / 100;
            } else {
                viewPagerWidth = CommonNew.convertPercentToPixels(context,
                        CommonUtils.isTopProject() && !CommonUtils.isFold2SubScreen(context) &&
                                !CommonUtils.isInMultiWindow(context) ?
                                R.integer.converter_percent_width_view_pager_top_model_land :
                                R.integer.converter_percent_width_view_pager_phone_land, containerWidth);
            }
        } else if (typeLayout == CommonNew.LAYOUT_TABLET) {
            viewPagerWidth = CommonNew.convertPercentToPixels(
                    context, R.integer.converter_percent_width_view_pager_tablet, containerWidth);
        } else if (typeLayout == CommonNew.LAYOUT_TABLET_LAND) {
            viewPagerWidth = CommonNew.convertPercentToPixels(
                    context, R.integer.converter_percent_width_view_pager_tablet_land, containerWidth);
        }

        return viewPagerWidth;
    }

    public static int getPersonValue() {
        return sPersonValue;
    }

    public static int getTipValue() {
        return sTipValue;
    }

    /**
     * Tablets are left untouched, including their soft input mode. On other devices, full screen
     * is set only in landscape on a device where isTopProject is false, outside multi-window.
     * Every other case clears it.
     */
    public static void hideStatusBarForLandscape(Activity activity, int orientation) {
        if (CommonNew.isTablet(activity)) {
            return;
        }
        // Edits the window's attribute object, which takes effect only once it is passed back
        // through setAttributes below.
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && !CommonUtils.isTopProject()) {
            if (!activity.isInMultiWindowMode()) {
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            } else {
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            }
        } else {
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        activity.getWindow().setAttributes(attrs);
        // Runs on every non-tablet call, whichever branch set the flag. The soft keyboard stays
        // hidden and the window is neither resized nor panned for it.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    public static boolean isEditMode() {
        return sIsEditMode;
    }

    /**
     * True only when the stored date equals EXCHANGE_RATE_FIRST_ENTER, meaning saveCurrentDate has
     * not stored a date yet.
     */
    public static boolean isFirstExchangeRate(Context context) {
        KeyManager keyManager = KeyManager.getInstance(context, "backup_exchange");
        String val = keyManager.getString("date", EXCHANGE_RATE_FIRST_ENTER);
        Log.d(TAG, "savedate" + val);
        if (EXCHANGE_RATE_FIRST_ENTER.equals(val)) {
            Log.d(TAG, "is first time");
            return true;
        }
        return false;
    }

    /**
     * True only for isTopProject, outside multi-window, posture 2 and isFold2SubScreen false.
     * isTopInLandscapeMode is the same test with any posture other than 2, so
     * isTopInLandscapeOrFlexMode is true exactly when one of the two is.
     */
    public static boolean isInFlexMode(Context context) {
        return CommonUtils.isTopProject() && !CommonUtils.isInMultiWindow(context)
                && CommonUtils.getPosture() == 2 &&
                !CommonUtils.isFold2SubScreen(context);
    }

    public static boolean isOpenPersonDlg() {
        return sIsOpenPersonDlg;
    }

    public static boolean isOpenTipDlg() {
        return sIsOpenTipDlg;
    }

    /**
     * A missing value counts as allowed. Only a stored string other than "Allow", such as the
     * "Cancel" that putNetworkAllowState writes, returns false.
     */
    public static boolean isNetworkAllowState(Context context) {
        KeyManager keyManager = KeyManager.getInstance(context, "backup_exchange");
        return "Allow".equals(
                keyManager.getString("allowstate", "Allow"));
    }

    /**
     * A missing value counts as checked. putPopupCheckState's "notChecked" is the stored value
     * that turns this false.
     */
    public static boolean isPopupChecked(Context context) {
        KeyManager keyManager = KeyManager.getInstance(context, "backup_exchange");
        return "isChecked".equals(
                keyManager.getString("checkstate", "isChecked"));
    }

    /**
     * Reads the layout direction of the current resource configuration, so it follows the locale's
     * direction rather than any single view's.
     */
    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection()
                == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isSupportingConverterChina() {
        return true;
    }

    public static boolean isTopInLandscapeMode(Context context) {
        return CommonUtils.isTopProject() && !CommonUtils.isInMultiWindow(context) &&
                !CommonUtils.isFold2SubScreen(context) && CommonUtils.getPosture() != 2;
    }

    public static boolean isTopInLandscapeOrFlexMode(Context context) {
        return CommonUtils.isTopProject() && !CommonUtils.isInMultiWindow(context) &&
                !CommonUtils.isFold2SubScreen(context);
    }

    public static boolean wasInEditMode() {
        return sWasInEditMode;
    }

    /**
     * Stores "Confirmed" or "Unconfirmed" under "disclaimer_confirm" in the exchange store.
     */
    public static void putDisclaimerConfirmState(Context context, boolean isConfirm) {
        String strStatus = isConfirm ? "Confirmed" :
                "Unconfirmed";
        KeyManager keyManager = KeyManager.getInstance(context, "backup_exchange");
        keyManager.putString("disclaimer_confirm", strStatus);
    }

    /**
     * Persists "Allow" or "Cancel" for isNetworkAllowState and copies the same choice into the
     * in-memory sNeedUpdateData.
     */
    public static void putNetworkAllowState(Context context, boolean allowState) {
        String value = null;
        if (allowState) {
            sNeedUpdateData = true;
            value = "Allow";
        } else {
            sNeedUpdateData = false;
            value = "Cancel";
        }
        KeyManager keyManager = KeyManager.getInstance(context, "backup_exchange");
        keyManager.putString("allowstate", value);
    }

    /**
     * Writes "isChecked" or "notChecked"; isPopupChecked tests only for "isChecked".
     */
    public static void putPopupCheckState(Context context, boolean isChecked) {
        String value = null;
        if (isChecked) {
            value = "isChecked";
        } else {
            value = "notChecked";
        }
        KeyManager keyManager = KeyManager.getInstance(context,
                "backup_exchange");
        keyManager.putString("checkstate", value);
    }

    /**
     * Records the current time to the minute in "yyyy-MM-dd HH:mm" with the default locale.
     * compareDate splits this form on non-digits, and any saved value makes isFirstExchangeRate
     * false.
     */
    public static void saveCurrentDate(Context context) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm",
                Locale.getDefault());
        KeyManager keyManager = KeyManager.getInstance(context,
                "backup_exchange");
        String val = simpleDateFormat.format(new Date());
        Log.d(TAG, "current date is : " + val);
        keyManager.putString("date", val);
    }

    /**
     * Key read back by getCurrentUnit. When the KeyManager instance is null, this save and the
     * others below silently do nothing.
     */
    public static void saveCurrentUnit(Context context, int unitType) {
        KeyManager keyManager = KeyManager.getInstance(context, "backup_converter");
        if (keyManager != null) {
            keyManager.putInt("put_current_unit", unitType);
        }
    }

    public static void saveCursorEnd(Context context, int unitIndex, int cursorEnd) {
        KeyManager keyManager = KeyManager.getInstance(context, "backup_converter");
        if (keyManager != null) {
            keyManager.putInt("cursor_end_" + String.valueOf(unitIndex),
                    cursorEnd);
        }
    }

    public static void saveCursorStart(Context context, int unitIndex, int cursorStart) {
        KeyManager keyManager = KeyManager.getInstance(context, "backup_converter");
        if (keyManager != null) {
            keyManager.putInt("cursor_start_" + String.valueOf(unitIndex),
                    cursorStart);
        }
    }

    /**
     * Uses the same "edittext_" key as getEditTextData, so the field index and unit index must be
     * passed in the same order.
     */
    public static void saveEditTextData(Context context, int index, int unitIndex, String data) {
        KeyManager keyManager = KeyManager.getInstance(context, "backup_converter");
        if (keyManager != null) {
            keyManager.putString("edittext_" + String.valueOf(index) +
                    String.valueOf(unitIndex), data);
        }
    }

    /**
     * The key is the bare type number, stored in the same "backup_converter" store as the prefixed
     * keys; getFirstOpenUnit reads it back.
     */
    public static void saveFirstOpenUnit(Context context, int type, boolean firstUnit) {
        KeyManager keyManager = KeyManager.getInstance(context, "backup_converter");
        if (keyManager != null) {
            keyManager.putBoolean(String.valueOf(type), firstUnit);
        }
    }

    public static void saveFocusedEditTextPosition(Context context, int unitPosition, int position) {
        KeyManager keyManager = KeyManager.getInstance(context, "backup_converter");
        if (keyManager != null) {
            keyManager.putInt("editText_is_focused_" + String.valueOf(unitPosition),
                    position);
        }
    }

    public static void savePersonNumber(Context context, int number) {
        KeyManager keyManager = KeyManager.getInstance(context,
                "backup_converter");
        if (keyManager != null) {
            keyManager.putInt("put_person_number", number);
        }
    }

    /**
     * Writes the key getSpinnerSelection reads: "spinner_", then the field index, then the unit
     * index, with no separator.
     */
    public static void saveSpinnerSelection(Context context, int index, int unitIndex, int selection) {
        KeyManager keyManager = KeyManager.getInstance(context, "backup_converter");
        if (keyManager != null) {
            keyManager.putInt("spinner_" + String.valueOf(index) + String.valueOf(unitIndex),
                    selection);
        }
    }

    /**
     * Writes the key getThousandOrDecimalChar reads: type, an underscore, then the unit position.
     */
    public static void saveThousandOrDecimalChar(Context context, String type, String separator, int unitPosition) {
        KeyManager keyManager = KeyManager.getInstance(context, "backup_converter");
        if (keyManager != null) {
            keyManager.putString(type + "_" + String.valueOf(unitPosition), separator);
        }
    }

    public static void saveTipNumber(Context context, int number) {
        KeyManager keyManager = KeyManager.getInstance(context,
                "backup_converter");
        if (keyManager != null) {
            keyManager.putInt("put_tip_number", number);
        }
    }

    /**
     * Arms the one-time fade that setEnabledButton runs the next time it disables the backspace
     * key.
     */
    public static void setBackSpaceTouch(boolean status) {
        sIsBackSpaceTouch = status;
    }

    /**
     * Enables or dims a keypad key by id and updates its tooltip. Returns early for a null context
     * or when the Activity has no such view; a non-null context must be an Activity because of the
     * cast.
     */
    public static void setEnabledButton(Context context, int id, boolean isEnabled) {
        if (context == null) {
            return;
        }

        Activity activity = (Activity) context;
        View view = activity.findViewById(id);

        if (view == null) {
            return;
        }
        // ImageView keys get a fresh drawable at alpha 255 when enabled or 104 when disabled.
        // Other views get the keypad_number color with the same alpha, applied only to Buttons.
        if (view instanceof ImageView) {
            Drawable drawable = null;
            int resIdDrawable = 0;
            switch (id) {
                case R.id.converter_keypad_btn_backspace:
                    resIdDrawable = R.drawable.converter_btn_backspace;
                    break;
                case R.id.converter_keypad_btn_previous:
                    // In phone landscape flex mode, except for the mortgage unit, the previous and
                    // next keys show left and right arrows; otherwise up and down. The tooltip
                    // switch below uses the same test, so icon and tooltip always agree.
                    resIdDrawable = CommonNew.getTypeLayoutForConverter(context) == CommonNew.LAYOUT_PHONE_LAND &&
                            (isInFlexMode(context) && ConverterUtils.getCurrentUnit(context) != UnitManager.UNIT_MORTGAGE) ?
                            R.drawable.converter_btn_cursor_left : R.drawable.converter_btn_cursor_up;
                    break;
                case R.id.converter_keypad_btn_next:
                    resIdDrawable = CommonNew.getTypeLayoutForConverter(context) == CommonNew.LAYOUT_PHONE_LAND &&
                            (isInFlexMode(context) && ConverterUtils.getCurrentUnit(context) != UnitManager.UNIT_MORTGAGE) ?
                            R.drawable.converter_btn_cursor_right : R.drawable.converter_btn_cursor_down;
                    break;
            }

            drawable = context.getResources().getDrawable(resIdDrawable);
            drawable.setAlpha(isEnabled ? 255 : 104);
            ((ImageView) view).setImageDrawable(drawable);
        } else {
            int textColor = ColorUtils.setAlphaComponent(
                    context.getResources().getColor(
                            R.color.keypad_number), isEnabled ? 255 : 104);

            if (view instanceof Button) {
                ((Button) view).setTextColor(textColor);
            }
        }
        // The enabled state is set after the visual change, and the tooltip below is chosen from
        // the view's resulting state.
        view.setEnabled(isEnabled);

        if (view.isEnabled()) {
            switch (id) {
                case R.id.converter_keypad_btn_backspace:
                    view.setTooltipText(context.getResources().getString(R.string.description_backspace));
                    break;
                case R.id.converter_keypad_btn_previous:
                    view.setTooltipText(CommonNew.getTypeLayoutForConverter(context) == CommonNew.LAYOUT_PHONE_LAND &&
                            (isInFlexMode(context) && ConverterUtils.getCurrentUnit(context) != UnitManager.UNIT_MORTGAGE) ?
                            context.getResources().getString(R.string.move_cursor_left) : context.getResources().getString(R.string.move_cursor_up));
                    break;
                case R.id.converter_keypad_btn_next:
                    view.setTooltipText(CommonNew.getTypeLayoutForConverter(context) == CommonNew.LAYOUT_PHONE_LAND &&
                            (isInFlexMode(context) && ConverterUtils.getCurrentUnit(context) != UnitManager.UNIT_MORTGAGE) ?
                            context.getResources().getString(R.string.move_cursor_right) : context.getResources().getString(R.string.move_cursor_down));
                    break;
                default:
                    // Enabled keys other than backspace, previous and next have their tooltip
                    // cleared.
                    view.setTooltipText(null);
                    break;
            }
        } else {
            view.setTooltipText(null);
        }

        // Fires only when backspace is being disabled after setBackSpaceTouch(true). Clearing the
        // flag right away limits the fade to once per touch. The animation receives 51, 0, 400 and
        // true.
        if (id == R.id.converter_keypad_btn_backspace && !isEnabled && sIsBackSpaceTouch) {
            AnimationUtils.runAlphaAnimation(view, 51, 0, 400L, true);
            setBackSpaceTouch(false);
        }
    }

    public static void setIsEditMode(boolean isEditMode) {
        sIsEditMode = isEditMode;
    }

    public static void setIsOpenPersonDlg(boolean isOpenPersonDlg) {
        sIsOpenPersonDlg = isOpenPersonDlg;
    }

    public static void setIsOpenTipDlg(boolean isOpenTipDlg) {
        sIsOpenTipDlg = isOpenTipDlg;
    }

    public static void setNeedUpdateData(boolean needUpdate) {
        sNeedUpdateData = needUpdate;
    }

    public static void setNoNetworkConnection(boolean noNetworkConnection) {
        sNoNetworkConnection = noNetworkConnection;
    }

    public static void setWasInEditMode(boolean wasInEditMode) {
        sWasInEditMode = wasInEditMode;
    }

    public static void setPersonValue(int personValue) {
        sPersonValue = personValue;
    }

    public static void setTipValue(int tipValue) {
        sTipValue = tipValue;
    }

    /**
     * Pads the view so that content of the given dimensions sits centred in the layout. Each
     * padding is kept at or above the minPaddingId dimension, which acts as a lower bound. Example:
     * width 300 and content 200 give 50, and a 60 px bound raises it to 60.
     */
    public static void updateSizeImageView(Context context, float ratio, int layoutWidth, int layoutHeight, View view,
                                           int contentHeightId, int contentWidthId, int minPaddingId) {
        if (view == null) {
            return;
        }

        int contentHeight = context.getResources().getDimensionPixelSize(contentHeightId);
        // Content wider than the layout gives a negative difference here, which the lower bound
        // below replaces. Integer division drops an odd pixel: 301 - 200 = 101 gives 50.
        int paddingHorizontal = (layoutWidth - context.getResources().getDimensionPixelSize(contentWidthId)) / 2;
        int paddingVertical = (layoutHeight - contentHeight) / 2;
        int minPadding = context.getResources().getDimensionPixelSize(minPaddingId);
        paddingHorizontal = paddingHorizontal > minPadding ? paddingHorizontal : minPadding;
        paddingVertical = paddingVertical > minPadding ? paddingVertical : minPadding;
        view.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
    }

    /**
     * Sizes the spinner's selected-item text from the spinner content height. textSize starts as
     * the content height times 0.73 and is capped at the value from getMaxSpinnerTextSize. Only
     * when it is below that cap is the sample string measured to fit. Example: 80 px content
     * gives 58.4 px, and with a 50 px cap the result is 50 px.
     */
    public static void updateSpinnerItemSelected(Context context, TextView tv) {
        String sampleText = "\u010ctvere\u010dn\u00e9 centimetry";
        float maxTextSize = getMaxSpinnerTextSize(context);
        float textSize = getSpinnerContentHeight(context);
        float layoutMaxSize = 0.73f;

        textSize *= layoutMaxSize;

        // Above the cap, the cap is used as is. Below it, measureTextSizeFitHeightForView refines
        // the size using the sample string, the view's current text size and the 0.73 factor.
        if (textSize > maxTextSize) {
            textSize = maxTextSize;
        } else {
            textSize = CommonNew.measureTextSizeFitHeightForView(tv, sampleText,
                    textSize, tv.getTextSize(), layoutMaxSize, true);
        }
        // Only a positive size is applied. TextView.setTextSize with one argument takes sp, hence
        // the conversion from pixels.
        if (textSize > 0f) {
            tv.setTextSize(CommonNew.convertPixelToSp(context, textSize));
        }
    }
}
