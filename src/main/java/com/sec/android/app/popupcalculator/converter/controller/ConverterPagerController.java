/*
 * Runs one page of the converter screen. It creates one item controller per input row: a single
 * row for the tip unit, otherwise a count taken from resources, with a larger count on tablet
 * layouts. initControl binds each row to its views, and keypad commands and row callbacks are
 * passed on to those rows. When one row's text or spinner changes, the other rows are recomputed
 * from it, and the currency unit also passes the exchange-rate map. For currency, the map is first
 * filled from a local file, then refreshed on a background thread; a handler message brings the
 * result back to update the progress views, the update time and all rows. initControl must run
 * before any other call, because it sets the root view and builds the row array that every other
 * method indexes.
 */
package com.sec.android.app.popupcalculator.converter.controller;

import androidx.core.content.ContextCompat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.sec.android.app.popupcalculator.R;
import com.sec.android.app.popupcalculator.common.logic.TextCore;
import com.sec.android.app.popupcalculator.common.utils.AnalystUtils;
import com.sec.android.app.popupcalculator.common.utils.CommonNew;
import com.sec.android.app.popupcalculator.common.utils.CommonUtils;
import com.sec.android.app.popupcalculator.converter.interfaces.ConverterKeypadControllerListener;
import com.sec.android.app.popupcalculator.converter.interfaces.ConverterPagerItemControllerListener;
import com.sec.android.app.popupcalculator.converter.model.ConverterEntry;
import com.sec.android.app.popupcalculator.converter.model.UnitManager;
import com.sec.android.app.popupcalculator.converter.mortgage.svc.http.Connection;
import com.sec.android.app.popupcalculator.converter.mortgage.svc.util.JsonUtil;
import com.sec.android.app.popupcalculator.converter.utils.ConverterUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements the row listener so that each ConverterPagerItemController created here can report
 * text, spinner and focus changes back to this page, which then updates the sibling rows.
 */
public class ConverterPagerController implements ConverterPagerItemControllerListener {
    private static final String TAG = "ConverterPagerController";
    private Context mContext;
    /**
     * Indexed by row position. ConverterUtils stores the focused edit text for each unit as one of
     * these positions, so most methods use that stored value directly as an index into this array.
     */
    private ConverterPagerItemController[] mConverterPageItemController;
    /**
     * Chooses which converter this page shows. It is compared with UnitManager.UNIT_TIP and
     * UNIT_EXCHANGE_RATE to pick one of three layout paths, and it is the key under which
     * ConverterUtils stores focus, cursor and separators.
     */
    private int mUnitIndex;
    /**
     * Number of rows bound to views, set in initControl. onResume also uses it as the loop bound
     * over the view id arrays.
     */
    private int mContentCount;
    private String[] mContentSpinner;
    private UnitManager mUnitManager;
    private LinearLayout mConverterArea;
    private LinearLayout mExConverterArea;
    private View mRootView;
    /**
     * Orientation captured in initControl; getDefaultValues reads it to decide whether a third row
     * gets a default selection.
     */
    int mOrientation;
    private Connection mConnection;
    private ProgressBar mProgressBar;
    private TextView mUpdateTimeText;
    private ImageButton mProgressButton;
    /**
     * Filled on worker threads and by preLoadLocalData, and read by the item controllers in
     * updateValue, so each access is synchronized. Keys are the from and to currency names joined
     * with no separator.
     */
    private final Map<String, String> mExchangeRateMap = Collections.synchronizedMap(new HashMap<>());
    /**
     * Raw JSON text from the last network or file read. It is written on the fetch thread and read
     * only there.
     */
    private String mTextFromWeb;
    /**
     * Holds a strong reference to this controller. It is built by the no-argument Handler
     * constructor, so its messages run on the looper of the thread that constructs this
     * controller; this is how the fetch thread reaches the views.
     */
    private final RefreshHandler mRefreshHandler = new RefreshHandler(this);
    /**
     * Drives the repeating delete while the backspace key is held. It holds only a weak reference
     * back to this controller.
     */
    public BackSpaceHandler mBackSpaceHandler = new BackSpaceHandler(this);
    /**
     * Parsed rate entries from the last successful parse. preLoadLocalData and initExchangeRateMap
     * both replace it.
     */
    private ArrayList<Exchange> mExchangeRateList;
    /**
     * Set from the locale in initControl. When true, several containers are rotated 180 degrees
     * and some text gravities are mirrored.
     */
    private boolean mIsRtl = false;

    /**
     * Handles a manual refresh from the update area or the progress button. With a connection, it
     * fetches only if the user has earlier accepted the network prompt and allowed network use;
     * otherwise it asks again. Without a connection, it turns off the update flag and shows the
     * no-network dialog.
     */
    private final OnClickListener mUpdateClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            AnalystUtils.insertSaLog("004", "1108");
            if (mConnection.isNetworkConnected(mContext)) {
                // A true value here marks that a connection exists; isNeedShowDialogForExchange
                // shows the no-network dialog only when this flag is false.
                ConverterUtils.setNoNetworkConnection(true);
                if (ConverterUtils.isPopupChecked(mContext)
                        && ConverterUtils.isNetworkAllowState(mContext)) {
                    // Makes the next initExchangeRateMap run try the network first and then send
                    // REFRESH_COMPLETE, which turns the progress indicator back into the button.
                    ConverterUtils.setNeedUpdateData(true);
                    if (mProgressButton != null) {
                        mProgressButton.setVisibility(View.GONE);
                    }
                    if (mProgressBar != null) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    startThreadToGetExchangeRate();
                } else {
                    showUseNetWorkDialog();
                }
            } else {
                ConverterUtils.setNeedUpdateData(false);
                showNoNetWorkDialog();
            }
        }
    };

    /**
     * Only stores the unit and its spinner labels and builds the UnitManager for this unit; no
     * views are touched until initControl.
     */
    ConverterPagerController(Context context, int unitIndex, String[] contentSpinner) {
        mContext = context;
        mUnitIndex = unitIndex;
        mContentSpinner = contentSpinner;
        mUnitManager = new UnitManager(mContext, mUnitIndex);
    }

    /**
     * Empties every row. On layouts that show the side list, it then rebuilds that list so it
     * matches the empty input.
     */
    private void clearAllText() {
        final int length = mConverterPageItemController.length;
        for (int i = 0; i < length; i++) {
            mConverterPageItemController[i].clearAllText();
        }
        // Because && binds tighter than ||, this reads as tablet landscape, or phone landscape on
        // a top project that is not the fold sub screen. Every call to updateConvertList in this
        // class sits behind this same test.
        if ((CommonNew.getTypeLayoutForConverter(mContext)) == CommonNew.LAYOUT_TABLET_LAND
                || (CommonNew.getTypeLayoutForConverter(mContext)) == CommonNew.LAYOUT_PHONE_LAND && CommonUtils.isTopProject() && !CommonUtils.isFold2SubScreen(mContext)) {
            updateConvertList();
        }
    }

    private ConverterEntry createConverterEntry(String currencyName, String currencyValue, String symbol) {
        return new ConverterEntry(currencyName, currencyValue, symbol);
    }

    /**
     * Each row gets its own position as focusIndex, with this page as listener, so callbacks such
     * as onUpdateAllText arrive with that position.
     */
    private ConverterPagerItemController createPagerItemController(final Context context,
                                                                                final ConverterPagerItemControllerListener listener,
                                                                                final int focusIndex, final int unitIndex,
                                                                                final String[] contentSpinner) {
        return new ConverterPagerItemController(context, listener, focusIndex, unitIndex, contentSpinner);
    }

    /**
     * Builds the default spinner selection for each row from resource arrays indexed by the unit.
     * Row 0 comes from the from array and row 1 from the first to array. Row 2 comes from the
     * second to array only on tablet or dual-type desktop mode, and then only in portrait or, in
     * landscape, for the exchange-rate unit. Every other slot stays at Java's default of 0.
     * Example: count 3 on a phone for unit u gives {from[u], to0[u], 0}.
     */
    private int[] getDefaultValues(int count) {
        int[] valuesDefaultFrom = (mContext.getResources().getIntArray(R.array.converter_default_from));
        int[] valuesDefaultTo0 = (mContext.getResources().getIntArray(R.array.converter_default_to_0));
        int[] valuesDefaultTo1 = (mContext.getResources().getIntArray(R.array.converter_default_to_1));
        int[] result = new int[count];
        for (int i = 0; i < count; i++) {
            if (i == 0) {
                result[i] = valuesDefaultFrom[mUnitIndex];
            } else if (i == 1) {
                result[i] = valuesDefaultTo0[mUnitIndex];
            } else if (i == 2) {
                if (CommonNew.isTablet(mContext) || (CommonUtils.isDesktopModeOnDualType(mContext))) {
                    if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        result[i] = valuesDefaultTo1[mUnitIndex];
                    } else if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                        if (mUnitIndex == UnitManager.UNIT_EXCHANGE_RATE) {
                            result[i] = valuesDefaultTo1[mUnitIndex];
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Runs on a thread started by startThreadToGetExchangeRate. It picks a text source, parses it
     * and merges the entries into the map. Keys missing from the new list keep their old rates,
     * and keys that appear again are overwritten.
     */
    private void initExchangeRateMap() {
        Log.d(TAG, "initExchangeRateMap need update data = " + ConverterUtils.sNeedUpdateData);
        if (ConverterUtils.sNeedUpdateData) {
            try {
                mTextFromWeb = mConnection.getDataFromHtml("http://data.forex.hexun.com/data/mi/breedexch.html",
                        "exchangerate.data");
            } catch (Exception e) {
                Log.d(TAG, ": " + e.toString());
            }
            // Null means the network returned nothing, so the local file is used and the stored
            // date is left unchanged. A non-null result records the current date through
            // ConverterUtils.
            if (mTextFromWeb == null) {
                mTextFromWeb = readDataFromLocalFile(mContext, ConverterUtils.EXCHANGE_RATE_LOCALFILE_NAME);
                Log.d(TAG, "readDataFromLocalFile");
            } else {
                ConverterUtils.saveCurrentDate(mContext);
            }
        } else {
            // When no update was requested, only the local file is read and no network call is
            // made.
            mTextFromWeb = readDataFromLocalFile(mContext, ConverterUtils.EXCHANGE_RATE_LOCALFILE_NAME);
        }
        // readDataFromLocalFile never returns null, so after a fallback an empty string can reach
        // the parser. A parse failure is logged and the map keeps its earlier entries; on an
        // update run the refresh message still ends the progress.
        if (mTextFromWeb != null) {
            try {
                // A null result from toJSONObject throws on getRateList. That exception is caught
                // below like any other parse failure.
                mExchangeRateList = JsonUtil.toJSONObject(mTextFromWeb, ExchangeList.class).getRateList();
                for (int i = 0; i < mExchangeRateList.size(); i++) {
                    // Example: an entry from USD to EUR with rate 0.9 is stored as "USDEUR" to
                    // "0.9", which the rows look up by concatenating their two currency names.
                    mExchangeRateMap.put(mExchangeRateList.get(i).getFromCurrency()
                            + mExchangeRateList.get(i).getToCurrency(), mExchangeRateList.get(i).getRate());
                }
                // The update flag is cleared only after a successful parse. The message is handled
                // on the handler's looper thread, which is where the views may be touched.
                if (ConverterUtils.sNeedUpdateData) {
                    mRefreshHandler.sendEmptyMessage(RefreshHandler.REFRESH_COMPLETE);
                    ConverterUtils.setNeedUpdateData(false);
                }
            } catch (Exception e) {
                Log.d(TAG, ": " + e.toString());
                // The flag stays true after a failure, so the next run of this method tries the
                // network again.
                if (ConverterUtils.sNeedUpdateData) {
                    mRefreshHandler.sendEmptyMessage(RefreshHandler.REFRESH_COMPLETE);
                }
            }
        }
    }

    /**
     * Sets up the currency page. It creates the connection, wires the update controls, shows the
     * last update time, fills the map from the file on this thread and then starts the background
     * fetch. After that it binds the rows to the exchange-specific view ids. Because the file data
     * is loaded before the thread starts, the map already holds local rates when the fetch begins.
     */
    private void initExchangeRateView() {
        // mConnection is only created here, so the update click listener and
        // isNeedShowDialogForExchange both depend on this path having run first.
        mConnection = new Connection(mContext);
        if (mIsRtl) {
            // Flips the whole exchange area for right-to-left locales, the same way the plain
            // converter area and the list are flipped elsewhere.
            mExConverterArea.setRotation(180f);
        }
        mProgressBar = mRootView.findViewById(R.id.data_update_progress);
        mProgressButton = mRootView.findViewById(R.id.update_progressbutton);
        RelativeLayout exRateUpdateArea = mRootView.findViewById(R.id.update_progress);
        // In multi-window mode, the update area is hidden. Its divider is hidden as well, but only
        // in landscape.
        if (CommonUtils.isInMultiWindow(mContext)) {
            LinearLayout exRateUpdateArea2 = mRootView.findViewById(R.id.update_area);
            View dividerExRateUpdateArea = mRootView.findViewById(R.id.divider_exchange_and_update_area);
            if (exRateUpdateArea2 != null) {
                exRateUpdateArea2.setVisibility(View.GONE);
            }
            if (dividerExRateUpdateArea != null) {
                if (mContext.getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_LANDSCAPE) {
                    dividerExRateUpdateArea.setVisibility(View.GONE);
                }
            }
        }
        mUpdateTimeText = mRootView.findViewById(R.id.text_update_time);
        if (exRateUpdateArea != null) {
            exRateUpdateArea.setOnClickListener(mUpdateClickListener);
        }
        if (mProgressButton != null) {
            mProgressButton.setOnClickListener(mUpdateClickListener);
        }
        String updateTime = ConverterUtils.getUpdateTime(mContext);
        // The first-visit marker is replaced by a default time text. Otherwise the first five
        // characters of the stored time are dropped before it goes into the format string.
        if (updateTime.equals(ConverterUtils.EXCHANGE_RATE_FIRST_ENTER)) {
            updateTime = ConverterUtils.EXCHANGE_RATE_DEFAULT_TIME;
        } else {
            updateTime = updateTime.substring(5);
        }
        String updateTimeText = mContext.getResources().getText(R.string.exchange_updata_time).toString();
        // The resource string is used as the format, and the time fills its placeholder.
        updateTimeText = String.format(updateTimeText, updateTime);
        if (mUpdateTimeText != null) {
            mUpdateTimeText.setText(updateTimeText);
        }
        // The file is loaded before the fetch thread starts, so both never fill the map from an
        // empty state at the same moment on first entry.
        preLoadLocalData();
        startThreadToGetExchangeRate();

        // The exchange-specific id arrays need at least mContentCount entries.
        for (int i = 0; i < mContentCount; i++) {
            EditText editText = mRootView.findViewById(ConverterUtils.sListExEditTextId[i]);
            TextView textView = mRootView.findViewById(ConverterUtils.sListExTextViewId[i]);
            Spinner spinner = mRootView.findViewById(ConverterUtils.sListExSpinnerId[i]);
            // The whole default array is passed to every row, not just that row's entry.
            mConverterPageItemController[i].initControl(editText, textView, spinner, getDefaultValues(mContentCount));
        }

    }

    /**
     * Writes keypad text into the focused row. If the stored focus is out of range it falls back
     * to row 0; for example, a stored 2 on a two-row page goes to row 0. It always returns true,
     * and requestFromKeypad does not use the result.
     */
    private boolean insertTextByKeypad(final String textFromKeyPad) {
        int focusedEditTextPosition = ConverterUtils.getFocusedEditTextPosition(mContext, mUnitIndex);
        if (focusedEditTextPosition < 0 || focusedEditTextPosition >= mConverterPageItemController.length) {
            focusedEditTextPosition = 0;
        }
        mConverterPageItemController[focusedEditTextPosition].insertTextByKeypad(textFromKeyPad);
        if ((CommonNew.getTypeLayoutForConverter(mContext)) == CommonNew.LAYOUT_TABLET_LAND
                || (CommonNew.getTypeLayoutForConverter(mContext)) == CommonNew.LAYOUT_PHONE_LAND && CommonUtils.isTopProject() && !CommonUtils.isFold2SubScreen(mContext)) {
            updateConvertList();
        }
        return true;
    }

    /**
     * Deletes in the focused row and refreshes the side list where one is shown. The stored focus
     * is used as an index with no range check, so it must already be valid. BackSpaceHandler calls
     * this method again each time it repeats.
     */
    private void onBackSpace() {
        int index = ConverterUtils.getFocusedEditTextPosition(mContext, mUnitIndex);
        mConverterPageItemController[index].onBackspace();
        if ((CommonNew.getTypeLayoutForConverter(mContext)) == CommonNew.LAYOUT_TABLET_LAND
                || (CommonNew.getTypeLayoutForConverter(mContext)) == CommonNew.LAYOUT_PHONE_LAND && CommonUtils.isTopProject() && !CommonUtils.isFold2SubScreen(mContext)) {
            updateConvertList();
        }
    }

    /**
     * Vibrates the backspace key only while the cursor end is past 0, so a held key stops buzzing
     * once nothing is left before the cursor. mContext must be an Activity, because of the cast.
     */
    private void onHapticFeedback() {
        ImageView buttonView = ((Activity) mContext).findViewById(R.id.converter_keypad_btn_backspace);
        if (buttonView != null && ConverterUtils.getCursorEnd(mContext, mUnitIndex) > 0) {
            CommonUtils.onHapticFeedback(mContext, buttonView, CommonUtils.HAPTIC_LONG_PRESS);
        }
    }

    /**
     * Runs on the thread that calls initControl. It reads the file only on the first exchange-rate
     * visit or while the map is empty. A null parse result keeps the previous list; if there is
     * still no list, the loop throws, and that exception is logged and ignored.
     */
    private void preLoadLocalData() {
        if (ConverterUtils.isFirstExchangeRate(mContext) || mExchangeRateMap.isEmpty()) {
            String text = readDataFromLocalFile(mContext, ConverterUtils.EXCHANGE_RATE_LOCALFILE_NAME);
            try {
                ExchangeList value = JsonUtil.toJSONObject(text, ExchangeList.class);
                if (value != null) {
                    mExchangeRateList = value.getRateList();
                }
                for (int i = 0; i < mExchangeRateList.size(); i++) {
                    mExchangeRateMap.put(mExchangeRateList.get(i).getFromCurrency()
                            + mExchangeRateList.get(i).getToCurrency(), mExchangeRateList.get(i).getRate());
                }
            } catch (Exception e) {
                Log.d(TAG, "preLoadLocalData: " + e.toString());
            }
        }
    }

    /**
     * Reads an app-private file through openFileInput as UTF-8 and joins its lines with no line
     * breaks. For example, the lines {"a": and 1} become {"a":1}. A missing file raises
     * FileNotFoundException, which is an IOException, so it is logged and an empty string is
     * returned.
     */
    private String readDataFromLocalFile(Context context, String fileName) {
        BufferedReader bufReader = null;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            bufReader = new BufferedReader(new InputStreamReader
                    (context.openFileInput(fileName), StandardCharsets.UTF_8));

            String line;
            while ((line = bufReader.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            Log.d(TAG, "readDataFromLocalFile: " + e.toString());
        } finally {
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException e) {
                    Log.d(TAG, "IOException : " + e.toString());
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Moves the stored focus one row forward or back. A move that would leave the array is
     * ignored; for example, "previous" on row 0 gives -1, and nothing changes. A valid move saves
     * the new position, focuses the row, places the keypad cursor, and then enables backspace only
     * if that row has text.
     */
    private void requestFocusedByKeypad(boolean isNext) {
        int focusedPosition = ConverterUtils.getFocusedEditTextPosition(mContext, mUnitIndex);
        if (isNext) {
            focusedPosition++;
        } else {
            focusedPosition--;
        }
        if (focusedPosition >= 0 && focusedPosition < mConverterPageItemController.length) {
            ConverterUtils.saveFocusedEditTextPosition(mContext, mUnitIndex, focusedPosition);
            requestFocusedText(focusedPosition);
            mConverterPageItemController[focusedPosition].setCursorByKeypad();
            if ("".equals(mConverterPageItemController[focusedPosition].getText())
                    || null == mConverterPageItemController[focusedPosition].getText()) {
                setBackspaceButtonState(false);
            } else {
                setBackspaceButtonState(true);
            }
        }
    }

    /**
     * The range check makes this a no-op for positions outside the row array.
     */
    private void requestFocusedText(int editTextFocused) {
        if (editTextFocused >= 0 && editTextFocused < mConverterPageItemController.length) {
            mConverterPageItemController[editTextFocused].requestFocusEditTextByParent();
        }
    }

    /**
     * The dialog is set not cancelable, so back presses and outside touches do not dismiss it. The
     * cancel listener that finishes the activity therefore runs only if the dialog is cancelled
     * from code; OK simply closes it.
     */
    @SuppressLint("StringFormatInvalid")
    private void showNoNetWorkDialog() {
        AnalystUtils.insertSaLog("009");
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext,
                R.style.MyCustomThemeForAlertDialog);
        builder.setTitle(mContext.getResources()
                .getString(R.string.exchange_dialog_title_no_network));
        String message = mContext.getResources()
                .getString(R.string.exchange_dialog_message_no_network);
        String title = mContext.getResources()
                .getString(R.string.expanded_menu_exchange_rate);
        // The dialog message is a format string, and the exchange-rate menu title fills its
        // placeholder.
        message = String.format(message, title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.exchange_dialog_button_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        AnalystUtils.insertSaLog("009", "1601");
                        Log.d(TAG, "click OK");
                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mContext != null) {
                    ((Activity) mContext).finish();
                }
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Asks for permission to use the network. OK stores both consent flags as true, shows the
     * progress indicator and starts a fetch; Cancel stores both flags as false. The update click
     * listener and isNeedShowDialogForExchange read these two flags on later visits.
     */
    private void showUseNetWorkDialog() {
        AnalystUtils.insertSaLog("008");
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext,
                R.style.MyCustomThemeForAlertDialog);
        String message = mContext.getResources()
                .getText(R.string.exchange_dialog_message).toString();
        String title = mContext.getResources()
                .getText(R.string.expanded_menu_exchange_rate).toString();
        message = String.format(message, title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.exchange_dialog_button_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ConverterUtils.putPopupCheckState(mContext, true);
                        ConverterUtils.putNetworkAllowState(mContext, true);
                        if (mProgressButton != null) {
                            mProgressButton.setVisibility(View.GONE);
                        }
                        if (mProgressBar != null) {
                            mProgressBar.setVisibility(View.VISIBLE);
                        }
                        startThreadToGetExchangeRate();
                        AnalystUtils.insertSaLog("008", "1503");
                    }
                });
        builder.setNegativeButton(R.string.exchange_dialog_button_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ConverterUtils.putPopupCheckState(mContext, false);
                        ConverterUtils.putNetworkAllowState(mContext, false);
                        AnalystUtils.insertSaLog("008", "1502");
                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mContext != null) {
                    ((Activity) mContext).finish();
                }
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Each call starts a new thread of its own. Runs can overlap, and overlapping runs share
     * mTextFromWeb, mExchangeRateList and the synchronized map. Any exception is logged and the
     * thread ends.
     */
    private void startThreadToGetExchangeRate() {
        new Thread() {
            public void run() {
                try {
                    initExchangeRateMap();
                } catch (Exception e) {
                    Log.d(TAG, "startThreadToGetExchangeRate: " + e.toString());
                }
            }
        }.start();
    }

    /**
     * Fills the side list with every unit except the ones chosen in the focused row and in the
     * other of the first two rows, each converted from the focused row's text. Example: with units
     * 0 to 4, focus on row 0 at unit 1 and row 1 at unit 3, the list shows units 0, 2 and 4, each
     * converted from unit 1. It is skipped for the exchange-rate unit and when the layout has no
     * converter_list, and it needs at least two rows.
     */
    private void updateConvertList() {
        if ((mUnitIndex != UnitManager.UNIT_EXCHANGE_RATE)
                && mRootView != null && mRootView.findViewById(R.id.converter_list) != null) {
            int focusIndex = ConverterUtils.getFocusedEditTextPosition(mContext, mUnitIndex);
            int index = mConverterPageItemController[focusIndex].getSelectedIndex();
            int otherIndex = 0;
            if (focusIndex == 0) {
                otherIndex = mConverterPageItemController[1].getSelectedIndex();
            } else {
                otherIndex = mConverterPageItemController[0].getSelectedIndex();
            }
            ListView listView = mRootView.findViewById(R.id.converter_list);
            if (mIsRtl) {
                listView.setRotation(180f);
            }
            ArrayList<ConverterEntry> arrList = new ArrayList<>();
            // The focused unit's value from UnitManager is paired with each other unit's value in
            // convert, together with the focused row's text.
            String valueToBasic = mUnitManager.getUnitValue(mUnitIndex, index);
            for (int id = 0; id < mUnitManager.getSize(); ++id) {
                if ((id != index) && (id != otherIndex)) {
                    String valueFrom = mUnitManager.getUnitValue(mUnitIndex, id);
                    String result = mConverterPageItemController[focusIndex].convert(valueToBasic, valueFrom,
                            mConverterPageItemController[focusIndex].getText());

                    // mContentSpinner is indexed by unit id, so it needs at least
                    // UnitManager.getSize() labels.
                    ConverterEntry dataToList = createConverterEntry(mContentSpinner[id], result,
                            ConverterUtils.getUnitSymbol(mContext, mUnitIndex, id));
                    arrList.add(dataToList);
                }
            }
            // A new adapter is built on each call, so the list always shows the latest conversion.
            ConverterListViewAdapter curAdapter = new ConverterListViewAdapter(mContext,
                    android.R.layout.simple_list_item_1, arrList);
            listView.setAdapter(curAdapter);
        }
    }

    /**
     * First call for a page. It stores the root view, the locale direction and the orientation,
     * works out the row count, builds the rows once, finds the areas, and then takes one of three
     * paths: tip, the plain units, or exchange rate.
     */
    void initControl(View view) {
        mRootView = view;
        mIsRtl = ConverterUtils.isRtl(mContext);
        mOrientation = mContext.getResources().getConfiguration().orientation;
        if (mUnitIndex == UnitManager.UNIT_TIP) {
            mContentCount = 1;
        } else {
            mContentCount = mContext.getResources()
                    .getInteger(R.integer.converter_content_page_count);
            int layout = CommonNew.getTypeLayoutForConverter(mContext);
            // Example: a layout at or above LAYOUT_TABLET in portrait, or in landscape for the
            // exchange-rate unit, switches to the tablet row count; otherwise the phone count from
            // resources stays.
            if (layout >= CommonNew.LAYOUT_TABLET && ((mOrientation
                    == Configuration.ORIENTATION_PORTRAIT) || (mOrientation == Configuration.ORIENTATION_LANDSCAPE
                    && mUnitIndex == UnitManager.UNIT_EXCHANGE_RATE))) {
                mContentCount = mContext
                        .getResources().getInteger(R.integer.converter_content_page_count_for_tablet);
            }
        }
        // The item controllers are built only on the first call. Later calls reuse the array at
        // its first length, even if mContentCount now differs.
        if (mConverterPageItemController == null) {
            mConverterPageItemController = new ConverterPagerItemController[mContentCount];
            for (int i = 0; i < mContentCount; i++) {
                mConverterPageItemController[i]
                        = createPagerItemController(mContext, this, i, mUnitIndex, mContentSpinner);
            }
        }

        mConverterArea = mRootView.findViewById(R.id.converter_area);
        mExConverterArea = mRootView.findViewById(R.id.exchange_rate_area);
        int typeLayoutForConverter = CommonNew.getTypeLayoutForConverter(mContext);
        if (mUnitIndex == UnitManager.UNIT_TIP) {
            if (mIsRtl) {
                if ((typeLayoutForConverter == CommonNew.LAYOUT_PHONE_LAND
                        && ConverterUtils.isTopInLandscapeMode(mContext))
                        || typeLayoutForConverter == CommonNew.LAYOUT_TABLET_LAND) {
                    ((LinearLayout) mRootView.findViewById(R.id.converter_page_main_layout)).setGravity(Gravity.BOTTOM);
                }
                mConverterArea.setRotation(180f);
            }
            // mContentCount is 1 for unit index 8, so this runs once, with views found by fixed
            // ids.
            for (int i = 0; i < mContentCount; i++) {
                TextView totalBillText = mRootView.findViewById(R.id.sub_total_tv);
                TextView tipPercentText = mRootView.findViewById(R.id.tip_percent);
                TextView totalText = mRootView.findViewById(R.id.total_text);
                EditText totalBillEdit = mRootView.findViewById(R.id.sub_total_edit);
                TextView tipPercentResult = mRootView.findViewById(R.id.tip_value);
                LinearLayout tipNumberLayout = mRootView.findViewById(R.id.tip_number_layout);
                TextView tipAmountResult = mRootView.findViewById(R.id.tip_amount_result);
                TextView totalResult = mRootView.findViewById(R.id.total_tv);
                TextView percentPersonText = mRootView.findViewById(R.id.person_number);
                LinearLayout percentPersonLayout = mRootView.findViewById(R.id.person_number_layout);
                TextView eachResult = mRootView.findViewById(R.id.each_result);
                ImageView icTip = mRootView.findViewById(R.id.ic_tip);
                ImageView icPerson = mRootView.findViewById(R.id.ic_person);
                // On the newer theme, the tip labels, results and icons take their colors from the
                // converter palette.
                if (CommonUtils.isNeedUpdateThemeROS(mContext)) {
                    totalBillText.setTextColor(mContext.getColor(R.color.converter_spinner_default));
                    totalBillEdit.setTextColor(mContext.getColor(R.color.converter_spinner_default));
                    tipPercentResult.setTextColor(mContext.getColor(R.color.calc_tab_title_selected));
                    tipPercentText.setTextColor(mContext.getColor(R.color.calc_tab_title_selected));
                    totalResult.setTextColor(mContext.getColor(R.color.converter_spinner_default));
                    totalText.setTextColor(mContext.getColor(R.color.converter_spinner_default));
                    percentPersonText.setTextColor(mContext.getColor(R.color.calc_tab_title_selected));
                    icTip.setColorFilter(ContextCompat.getColor(mContext, R.color.converter_result_text_color));
                    icPerson.setColorFilter(ContextCompat.getColor(mContext, R.color.converter_result_text_color));
                }
                // In right-to-left locales, the bill label is right-aligned and the result texts
                // are left-aligned inside the rotated area.
                if (mIsRtl) {
                    totalBillText.setGravity(Gravity.RIGHT);
                    totalResult.setGravity(Gravity.LEFT);
                    tipAmountResult.setGravity(Gravity.LEFT);
                    eachResult.setGravity(Gravity.LEFT);
                    ((TextView) mRootView.findViewById(R.id.tip_amount_tv)).setGravity(Gravity.LEFT);
                    ((TextView) mRootView.findViewById(R.id.each_tv)).setGravity(Gravity.LEFT);
                }
                mConverterPageItemController[i].initTipControl(totalBillEdit, tipPercentResult,
                        tipNumberLayout, tipAmountResult, totalResult, percentPersonText,
                        percentPersonLayout, eachResult);
            }
        } else if (mUnitIndex != UnitManager.UNIT_EXCHANGE_RATE) {
            if (mIsRtl) {
                mConverterArea.setRotation(180f);
                if ((typeLayoutForConverter == CommonNew.LAYOUT_PHONE_LAND
                        && ConverterUtils.isTopInLandscapeMode(mContext))
                        || typeLayoutForConverter == CommonNew.LAYOUT_TABLET_LAND) {
                    LinearLayout converterPageMainLayout = mRootView.findViewById(R.id.converter_page_main_layout);
                    LinearLayout converterListArea = mRootView.findViewById(R.id.converter_list_area);
                    // Moving the list area to index 0 puts it first inside the main layout for
                    // right-to-left landscape layouts.
                    converterPageMainLayout.removeView(converterListArea);
                    converterPageMainLayout.addView(converterListArea, 0);
                }
            }
            // The id arrays need at least mContentCount entries.
            for (int i = 0; i < mContentCount; i++) {
                EditText editText = mRootView.findViewById(ConverterUtils.sListEditTextId[i]);
                TextView textView = mRootView.findViewById(ConverterUtils.sListTextViewId[i]);
                Spinner spinner = mRootView.findViewById(ConverterUtils.sListSpinnerId[i]);
                mConverterPageItemController[i].initControl(editText, textView, spinner, getDefaultValues(mContentCount));
            }
        } else {
            initExchangeRateView();
        }
        Log.d(TAG, "initControl mUnitIndex = " + mUnitIndex);
    }

    /**
     * Picks which dialog, if any, the currency page shows. With a connection: a first visit asks
     * for consent, given consent makes the update flag follow compareDate with no dialog, and no
     * consent asks. Without a connection: updates are turned off, and a first visit or a true
     * compareDate clears the connection flag so that the no-network dialog shows. In the remaining
     * case the static flag keeps its earlier value. This needs mConnection, so it must come after
     * initExchangeRateView.
     */
    public void isNeedShowDialogForExchange() {
        AnalystUtils.insertSaLog("004", "1026", "Currency (10)");
        boolean isPopupShow = false;
        if (mConnection.isNetworkConnected(mContext)) {
            ConverterUtils.setNoNetworkConnection(true);
            Log.d(TAG, "connection successful");
            if (ConverterUtils.isFirstExchangeRate(mContext)) {
                Log.d(TAG, "first enter exchange rate");
                isPopupShow = true;
            } else if (ConverterUtils.isPopupChecked(mContext)
                    && ConverterUtils.isNetworkAllowState(mContext)) {
                ConverterUtils.setNeedUpdateData(ConverterUtils.compareDate(mContext));
                isPopupShow = false;
            } else {
                isPopupShow = true;
            }
        } else {
            ConverterUtils.setNeedUpdateData(false);
            if (ConverterUtils.isFirstExchangeRate(mContext) || ConverterUtils.compareDate(mContext)) {
                ConverterUtils.setNoNetworkConnection(false);
                isPopupShow = false;
            }
        }
        // A connection sets this flag true, and having no connection leaves isPopupShow false, so
        // at most one of the two dialogs shows.
        if (!ConverterUtils.sNoNetworkConnection) {
            showNoNetWorkDialog();
        }
        if (isPopupShow) {
            showUseNetWorkDialog();
        }

    }

    /**
     * Drops the context and root view, destroys every row and releases the connection. A pending
     * REFRESH_COMPLETE finds the null context and returns. Methods that index the row array must
     * not be called after this.
     */
    public void onDestroy() {
        Log.d(TAG, "onDestroy mUnitIndex = " + mUnitIndex);
        if (mContext != null) {
            mContext = null;
        }
        if (mConverterPageItemController != null) {
            for (ConverterPagerItemController converterPageItemController : mConverterPageItemController) {
                if (converterPageItemController != null) {
                    converterPageItemController.onDestroy();
                }
            }
            mConverterPageItemController = null;
        }
        if (mConnection != null) {
            mConnection.releaseMemory();
        }
        if (mRootView != null) {
            mRootView = null;
        }
    }

    /**
     * There is no null check on the array, so this must run before onDestroy clears it.
     */
    void onDestroyView() {
        Log.d(TAG, "onDestroyView mUnitIndex = " + mUnitIndex);
        for (ConverterPagerItemController converterPageItemController : mConverterPageItemController) {
            converterPageItemController.onDestroyView();
        }
    }

    void onPause() {
        final int length = mConverterPageItemController.length;
        for (int i = 0; i < length; i++) {
            mConverterPageItemController[i].onPause();
        }
    }

    /**
     * Resumes every row. Outside the tip unit, it resets focus away from a third row on layouts
     * with fewer rows, refreshes the side list, and sets long-click and click on each row's edit
     * text and spinner based on whether TalkBack is on.
     */
    void onResume() {
        final int length = mConverterPageItemController.length;
        for (int i = 0; i < length; i++) {
            mConverterPageItemController[i].onResume();
        }
        if (mUnitIndex != UnitManager.UNIT_TIP) {
            int typeLayout = CommonNew.getTypeLayoutForConverter(mContext);
            int focusedPosition = ConverterUtils.getFocusedEditTextPosition(mContext, mUnitIndex);
            // A stored third-row focus is moved back to row 0 for non-tablet layouts on units
            // below exchange rate, or for the exchange-rate unit below LAYOUT_TABLET.
            if (focusedPosition == 2 && ((typeLayout != CommonNew.LAYOUT_TABLET
                    && mUnitIndex < UnitManager.UNIT_EXCHANGE_RATE)
                    || (mUnitIndex == UnitManager.UNIT_EXCHANGE_RATE
                    && typeLayout < CommonNew.LAYOUT_TABLET))) {
                ConverterUtils.saveFocusedEditTextPosition(mContext, mUnitIndex, 0);
                // The cursor goes to the end of row 0's text; for example, with "123" both cursor
                // start and end become 3.
                final int pos = mConverterPageItemController[0].getText().length();
                ConverterUtils.saveCursorStart(mContext, mUnitIndex, pos);
                ConverterUtils.saveCursorEnd(mContext, mUnitIndex, pos);
            }
            if ((typeLayout) == CommonNew.LAYOUT_TABLET_LAND
                    || (typeLayout) == CommonNew.LAYOUT_PHONE_LAND && CommonUtils.isTopProject() && !CommonUtils.isFold2SubScreen(mContext)) {
                updateConvertList();
            }

            for (int i = 0; i < mContentCount; i++) {
                EditText editText;
                Spinner spinner;
                if (mUnitIndex != UnitManager.UNIT_EXCHANGE_RATE) {
                    editText = mRootView.findViewById(ConverterUtils.sListEditTextId[i]);
                    spinner = mRootView.findViewById(ConverterUtils.sListSpinnerId[i]);
                } else {
                    editText = mRootView.findViewById(ConverterUtils.sListExEditTextId[i]);
                    spinner = mRootView.findViewById(ConverterUtils.sListExSpinnerId[i]);
                }
                // With the screen reader on, long-click is disabled on the edit text and the
                // spinner, and the spinner is also made non-clickable; otherwise all three are
                // turned back on.
                if (CommonUtils.isTalkBackEnabled(mContext)) {
                    editText.setLongClickable(false);
                    spinner.setLongClickable(false);
                    spinner.setClickable(false);
                } else {
                    editText.setLongClickable(true);
                    spinner.setLongClickable(true);
                    spinner.setClickable(true);
                }
            }

        }
    }

    /**
     * Only the unit currently on screen stores the thousand and decimal separators. Every row then
     * writes its state into the same bundle.
     */
    void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState mUnitIndex = " + mUnitIndex);
        if (ConverterUtils.getCurrentUnit(mContext) == mUnitIndex) {
            ConverterUtils.saveThousandOrDecimalChar(mContext, "thousand_separator",
                    String.valueOf(TextCore.thousandSepChar()), mUnitIndex);
            ConverterUtils.saveThousandOrDecimalChar(mContext, "decimal_separator",
                    String.valueOf(TextCore.decimalChar()), mUnitIndex);
        }
        for (ConverterPagerItemController converterPageItemController : mConverterPageItemController) {
            converterPageItemController.onSaveInstanceState(outState);
        }
    }

    /**
     * Called when this page becomes current. A stored third-row focus is reset to row 0 on
     * effectively any layout other than LAYOUT_TABLET. The focus is then read again to set the
     * arrow and backspace states.
     */
    void onSelected() {
        int typeLayout = CommonNew.getTypeLayoutForConverter(mContext);
        int focusedPosition = ConverterUtils.getFocusedEditTextPosition(mContext, mUnitIndex);
        if (focusedPosition == 2 && ((mUnitIndex == UnitManager.UNIT_EXCHANGE_RATE
                && typeLayout < CommonNew.LAYOUT_TABLET) || typeLayout != CommonNew.LAYOUT_TABLET)) {
            ConverterUtils.saveFocusedEditTextPosition(mContext, mUnitIndex, 0);
            final int pos = mConverterPageItemController[0].getText().length();
            ConverterUtils.saveCursorStart(mContext, mUnitIndex, pos);
            ConverterUtils.saveCursorEnd(mContext, mUnitIndex, pos);
        }
        focusedPosition = ConverterUtils.getFocusedEditTextPosition(mContext, mUnitIndex);
        onUpdateArrowButtonState(focusedPosition);
        if (mConverterPageItemController[focusedPosition].getText().equals("")
                || mConverterPageItemController[focusedPosition].getText() == null) {
            setBackspaceButtonState(false);
        } else {
            setBackspaceButtonState(true);
        }
    }

    /**
     * Nothing needs undoing when the page stops being current.
     */
    void onUnSelected() {
    }

    @Override
    public void onUpdateAllText(int index) {
        final int length = mConverterPageItemController.length;
        if (index >= 0 && index < length) {
            for (int i = 0; i < length; i++) {
                if (i != index) {
                    mConverterPageItemController[i].updateValue
                            (ConverterUtils.getSpinnerSelection(mContext, index, mUnitIndex),
                                    mConverterPageItemController[index].getText(), mExchangeRateMap);
                }
            }
        }
    }

    @Override
    public void onUpdateAllTextBySelectedSpinner(int pos) {
        final int length = mConverterPageItemController.length;
        int focusedPosition;
        if (pos >= 0 && pos < length) {
            for (int i = 0; i < length; i++) {
                focusedPosition = ConverterUtils.getFocusedEditTextPosition(mContext, mUnitIndex);
                if (i != focusedPosition) {
                    if (focusedPosition != pos) {
                        int index = mConverterPageItemController[ConverterUtils.getFocusedEditTextPosition(mContext, mUnitIndex)].getSelectedIndex();
                        mConverterPageItemController[i].updateValue
                                (index, mConverterPageItemController[focusedPosition].getText(), mExchangeRateMap);
                    } else {
                        mConverterPageItemController[i].updateValue
                                (mConverterPageItemController[pos].getSelectedIndex(),
                                        mConverterPageItemController[pos].getText(), mExchangeRateMap);
                    }
                }
            }
        }
    }

    @Override
    public void onUpdateArrowButtonState(int focusPosition) {
        Log.d(TAG, "onUpdateArrowButtonState index = " + focusPosition
                + " mUnitIndex = " + mUnitIndex);
        // Logs the position and then sets both arrow buttons from it.
        setArrowButtonState(focusPosition);
    }

    @Override
    public void onUpdateFocusIndexByUser(int focusedPosition, boolean clearBeforeRequestFocus) {
        if (clearBeforeRequestFocus
                && ConverterUtils.getFocusedEditTextPosition(mContext, mUnitIndex) != focusedPosition) {
            focusedPosition = ConverterUtils.getFocusedEditTextPosition(mContext, mUnitIndex);
        } else {
            ConverterUtils.saveFocusedEditTextPosition(mContext, mUnitIndex, focusedPosition);
        }
        requestFocusedText(focusedPosition);
    }

    @Override
    public void onUpdateListUnit() {
        if ((CommonNew.getTypeLayoutForConverter(mContext)) == CommonNew.LAYOUT_TABLET_LAND
                || (CommonNew.getTypeLayoutForConverter(mContext)) == CommonNew.LAYOUT_PHONE_LAND && CommonUtils.isTopProject() && !CommonUtils.isFold2SubScreen(mContext)) {
            updateConvertList();
        }
    }

    @Override
    public void onUpdateSelectAllEditTextWhenSelectedSpinner() {
        final int length = mConverterPageItemController.length;
        for (int i = 0; i < length; i++) {
            if (i == ConverterUtils.getFocusedEditTextPosition(mContext, mUnitIndex)) {
                mConverterPageItemController[i].setSelectAllEditTextWhenChangeSpinner(i);
            }
        }
    }

    /**
     * Each row reads back the values it wrote in onSaveInstanceState from the shared bundle.
     */
    void onViewStateRestored(Bundle savedInstanceState) {
        Log.d(TAG, "onViewStateRestored mUnitIndex = " + mUnitIndex);
        for (ConverterPagerItemController converterPageItemController : mConverterPageItemController) {
            converterPageItemController.onViewStateRestored(savedInstanceState);
        }
    }

    /**
     * Every row receives the stored focus position, so each row can compare it with its own
     * position.
     */
    void requestFocusEditTextByScroll() {
        final int length = mConverterPageItemController.length;
        for (int i = 0; i < length; i++) {
            mConverterPageItemController[i].
                    requestFocusEditTextByScroll(ConverterUtils.getFocusedEditTextPosition
                            (mContext, mUnitIndex));
        }
    }

    void requestFocusEditTextFirstEnter() {
        final int length = mConverterPageItemController.length;
        for (int i = 0; i < length; i++) {
            mConverterPageItemController[i]
                    .requestFocusEditTextFirstEnter(ConverterUtils.getFocusedEditTextPosition
                            (mContext, mUnitIndex));
        }
    }

    /**
     * Turns keypad commands into row actions and returns whether backspace should be enabled. The
     * focus and long-click commands leave that field at the value ReturnedData is built with.
     */
    ConverterKeypadControllerListener.ReturnedData requestFromKeypad(int type, String dataFromKeypad) {
        ConverterKeypadControllerListener.ReturnedData returnData = new ConverterKeypadControllerListener.ReturnedData();
        switch (type) {
            case ConverterKeypadControllerListener.COMMAND_INSERT_TEXT:
                insertTextByKeypad(dataFromKeypad);
                returnData.isEnabledBackspaceBtn = true;
                break;
            case ConverterKeypadControllerListener.COMMAND_CLEAR_ALL_TEXT:
                clearAllText();
                returnData.isEnabledBackspaceBtn = false;
                break;
            case ConverterKeypadControllerListener.COMMAND_FOCUS_PREVIOUS:
                requestFocusedByKeypad(false);
                setArrowButtonState(ConverterUtils.getFocusedEditTextPosition(mContext, mUnitIndex));
                break;
            case ConverterKeypadControllerListener.COMMAND_FOCUS_NEXT:
                requestFocusedByKeypad(true);
                setArrowButtonState(ConverterUtils.getFocusedEditTextPosition(mContext, mUnitIndex));
                break;
            case ConverterKeypadControllerListener.COMMAND_BACK_SPACE:
                onBackSpace();
                // The backspace state follows the focused row's text after the delete: it is
                // disabled when the text is empty.
                if (mConverterPageItemController[ConverterUtils.getFocusedEditTextPosition
                        (mContext, mUnitIndex)].getText().equals("")
                        || mConverterPageItemController[ConverterUtils.getFocusedEditTextPosition
                        (mContext, mUnitIndex)].getText() == null) {
                    returnData.isEnabledBackspaceBtn = false;
                } else {
                    returnData.isEnabledBackspaceBtn = true;
                }
                break;
            // BackSpaceHandler keeps deleting while ConverterUtils.sIsBackSpaceTouch stays true;
            // this class only ever sets that flag to true.
            case ConverterKeypadControllerListener.COMMAND_BACK_SPACE_LONG_CLICK:
                ConverterUtils.setBackSpaceTouch(true);
                mBackSpaceHandler.sendEmptyMessage(BackSpaceHandler.BACK_SPACE);
                break;
            case ConverterKeypadControllerListener.COMMAND_ON_TOUCH_UP_BACK_SPACE:
                if (mConverterPageItemController[ConverterUtils.getFocusedEditTextPosition
                        (mContext, mUnitIndex)].getText().equals("")
                        || mConverterPageItemController[ConverterUtils.getFocusedEditTextPosition
                        (mContext, mUnitIndex)].getText() == null) {
                    returnData.isEnabledBackspaceBtn = false;
                } else {
                    returnData.isEnabledBackspaceBtn = true;
                }
                break;
            default:
        }
        return returnData;
    }

    /**
     * Row 0 enables Next. Row 1 disables Next on phone layouts and on tablet landscape for the
     * plain units, which have two rows, and enables it otherwise. Row 2 disables Next. Previous is
     * enabled on any valid row except row 0. Any other position returns without changing either
     * button. The tip page disables both.
     */
    public void setArrowButtonState(int focusedPosition) {
        if (mUnitIndex != UnitManager.UNIT_TIP) {
            switch (focusedPosition) {
                case 0:
                    ConverterUtils.setEnabledButton(mContext, R.id.converter_keypad_btn_next, true);
                    break;
                case 1:
                    int typeLayout = CommonNew.getTypeLayoutForConverter(mContext);
                    // This relies on the layout type constants being ordered so that every phone
                    // layout is at or below LAYOUT_PHONE_LAND.
                    if (typeLayout <= CommonNew.LAYOUT_PHONE_LAND
                            || (typeLayout == CommonNew.LAYOUT_TABLET_LAND
                            && mUnitIndex != UnitManager.UNIT_EXCHANGE_RATE)) {
                        ConverterUtils.setEnabledButton(mContext, R.id.converter_keypad_btn_next, false);
                    } else {
                        ConverterUtils.setEnabledButton(mContext, R.id.converter_keypad_btn_next, true);
                    }
                    break;
                case 2:
                    ConverterUtils.setEnabledButton(mContext, R.id.converter_keypad_btn_next, false);
                    break;
                default:
                    return;
            }
            ConverterUtils.setEnabledButton(mContext, R.id.converter_keypad_btn_previous, focusedPosition != 0);
        } else {
            ConverterUtils.setEnabledButton(mContext, R.id.converter_keypad_btn_next, false);
            ConverterUtils.setEnabledButton(mContext, R.id.converter_keypad_btn_previous, false);
        }

    }

    public void setBackspaceButtonState(boolean enabled) {
        ConverterUtils.setEnabledButton(mContext, R.id.converter_keypad_btn_backspace, enabled);
    }

    /**
     * Applies a focus move from a hardware key. The position is saved before the range check, so
     * an out-of-range value is stored, but no row is focused and backspace is left unchanged.
     */
    public void updateFocusFromDispatchKey(int focusIndex) {
        ConverterUtils.saveFocusedEditTextPosition(mContext, mUnitIndex, focusIndex);
        requestFocusedText(focusIndex);
        setArrowButtonState(focusIndex);
        if (focusIndex >= 0 && focusIndex < mConverterPageItemController.length) {
            boolean isEmptyText = "".equals(mConverterPageItemController[focusIndex].getText())
                    || null == mConverterPageItemController[focusIndex].getText();
            setBackspaceButtonState(!isEmptyText);
        }
    }

    /**
     * Takes the fetch result back to the looper thread to restore the update button, show the new
     * update time and recompute all currency rows from the focused row.
     */
    public static class RefreshHandler extends Handler {
        private ConverterPagerController mConverterPageController;
        /**
         * The only message this handler acts on; anything else is ignored.
         */
        public static final int REFRESH_COMPLETE = 0X001;

        public RefreshHandler(final ConverterPagerController converterPageController) {
            mConverterPageController = converterPageController;
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_COMPLETE:
                    // A fetch that ends after onDestroy finds the context and the fields gone.
                    if (mConverterPageController.mContext == null) {
                        break;
                    }
                    if (mConverterPageController.mProgressButton != null) {
                        mConverterPageController.mProgressButton.setVisibility(View.VISIBLE);
                    }
                    if (mConverterPageController.mProgressBar != null) {
                        mConverterPageController.mProgressBar.setVisibility(View.GONE);
                    }
                    String updateTime = ConverterUtils.getUpdateTime(mConverterPageController.mContext);
                    if (updateTime.equals(ConverterUtils.EXCHANGE_RATE_FIRST_ENTER)) {
                        updateTime = ConverterUtils.EXCHANGE_RATE_DEFAULT_TIME;
                    } else if (updateTime.length() > 5) {
                        updateTime = updateTime.substring(5);
                    }
                    String updateTimeText = mConverterPageController.mContext
                            .getResources().getText(R.string.exchange_updata_time).toString();
                    updateTimeText = String.format(updateTimeText, updateTime);
                    if (mConverterPageController.mUpdateTimeText != null) {
                        mConverterPageController.mUpdateTimeText.setText(updateTimeText);
                    }
                    // The source is the stored focused field of unit index 10.
                    mConverterPageController
                            .onUpdateAllText
                                    (ConverterUtils.getFocusedEditTextPosition
                                            (mConverterPageController.mContext, UnitManager.UNIT_EXCHANGE_RATE));
                    break;
                default:
            }
        }
    }

    /**
     * Repeats backspace while the key is held. The weak reference lets the page be collected even
     * if a message is still queued.
     */
    static class BackSpaceHandler extends Handler {
        private WeakReference<ConverterPagerController> mWeakRefController = null;
        /**
         * The only message this handler acts on.
         */
        private static final int BACK_SPACE = 0;

        BackSpaceHandler(final ConverterPagerController converterPagerController) {
            mWeakRefController = new WeakReference<>(converterPagerController);
        }

        @Override
        public void handleMessage(Message msg) {
            ConverterPagerController converterPagerController = mWeakRefController.get();
            if (converterPagerController == null) {
                Log.d(TAG, "ConverterPagerController is NULL.");
                return;
            }
            switch (msg.what) {
                case BACK_SPACE:
                    if (!ConverterUtils.sIsBackSpaceTouch) {
                        return;
                    }
                    converterPagerController.onBackSpace();
                    // The next delete is queued 50 ms later, which gives about 20 deletions a
                    // second until the touch flag is cleared. Feedback follows each delete.
                    converterPagerController.mBackSpaceHandler.sendEmptyMessageDelayed(BACK_SPACE, 50);
                    converterPagerController.onHapticFeedback();
                    break;
                default:
                    break;
            }
        }
    }
}
