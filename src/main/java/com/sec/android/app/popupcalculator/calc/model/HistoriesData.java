/*
 * Keeps the calculator's list of recent calculations in memory as a process-wide singleton and
 * stores it in a private app file. The constructor loads the file once if it exists; enter appends
 * entries, skips repeats of the last one and evicts the oldest past twenty; save rewrites the
 * whole file. The file holds a version int, an entry count, each History in order, and then a
 * position int. Read and write errors are caught and logged, so a bad or missing file leaves the
 * list empty or partly filled instead of throwing. Call save before onDestroy, because onDestroy
 * drops the context and the singleton.
 */
package com.sec.android.app.popupcalculator.calc.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.sec.android.app.popupcalculator.common.logic.TextCore;
import com.sec.android.app.popupcalculator.common.utils.AnalystUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class HistoriesData {

    private static final String FILE_NAME = "calculator.data";
    /**
     * This is the cap on stored entries: once this many are held, enter removes index 0, the
     * oldest, before adding.
     */
    private static final int MAX_ENTRIES = 20;
    /**
     * This is the version save writes, and load refuses any file that reports a higher number.
     */
    public static final int LAST_VERSION = 2;
    private static final String TAG = "HistoriesData";

    private Context mContext;

    /**
     * Holds the version of the file being read; load sets it before loadHistories checks it.
     */
    private int mVersion = LAST_VERSION;
    private DataInputStream mDataInputStream = null;
    private final ArrayList<History> mHistories = new ArrayList<History>();
    /**
     * Holds the list size after the latest enter, -1 after clear, or the value read from the file,
     * and 0 if nothing was loaded.
     */
    private int mPosition;

    /**
     * Holds the first Context given to getInstance for as long as the singleton lives, and later
     * calls ignore their argument.
     */
    @SuppressLint("StaticFieldLeak")
    private static HistoriesData sHistoriesData = null;

    /**
     * After this, the next getInstance builds a new instance and reads the file again.
     */
    public static void destroyHistoriesData() {
        if (sHistoriesData != null) {
            sHistoriesData = null;
        }
    }

    public static HistoriesData getInstance(Context context) {
        if (null == sHistoriesData) {
            sHistoriesData = new HistoriesData(context);
        }
        return sHistoriesData;
    }

    /**
     * Reads the file during construction, so the first getInstance call does file IO.
     */
    HistoriesData(Context context) {
        mContext = context;
        loadData();
    }

    /**
     * An entry that fails to read is logged and dropped, and loadHistories still tries the rest of
     * the count.
     */
    private void addItemToHistory(int version, DataInputStream file) {
        try {
            mHistories.add(new History(version, file));
        } catch (IOException e) {
            AnalystUtils.insertSaLog(TAG, "HistoriesData() " + e.toString());
        }
    }

    /**
     * Empties the list in memory only; the file keeps its old contents until save runs.
     */
    public void clear() {
        mHistories.clear();
        mPosition = -1;
    }

    /**
     * The index counts from the oldest entry, and an index out of range throws
     * IndexOutOfBoundsException.
     */
    public History current(int position) {
        return mHistories.get(position);
    }

    /**
     * Nothing happens if any of the three strings is null.
     */
    public void enter(String baseText, String editedText, String isDegRad, char groupingType, char decimalType) {
        if (baseText != null && editedText != null && isDegRad != null) {
            String replaceCurrentString = "";
            String replaceLastString = "";
            // Both strings drop newlines, their own grouping separator and the French thousands
            // separator, and their own decimal separator becomes '.'. This way "1,000" and "1.000"
            // written in two locales match the same previous entry, while "1.5" and "15" differ.
            if (mHistories.size() >= 1) {
                History last = mHistories.get(mHistories.size() - 1);
                replaceLastString = TextCore.getDeleteFranceThousandSeparator(
                        (last.getBase().replace("\n", "")).replace(String.valueOf(last.getGroupingType()), "")
                                .replace(last.getDecimalType(), '.'));
                replaceCurrentString = TextCore.getDeleteFranceThousandSeparator(
                        (baseText.replace("\n", ""))
                                .replace(String.valueOf(groupingType), "").replace(decimalType, '.'));
            }
            // Skip an entry identical to the last one in the same angle mode
            if (!mHistories.isEmpty() && replaceLastString.equals(replaceCurrentString) && mHistories.get(mHistories.size() - 1).getDegRad().equals(isDegRad)) {
                return;
            }
            int index = 0;

            // For example, with 20 entries held, the oldest is removed, the new one goes to index
            // 19, and mPosition becomes 20.
            if (mHistories.size() >= MAX_ENTRIES)
                mHistories.remove(0);
            // Both branches give the current size, so the entry is always appended at the end.
            index = mHistories.size() == 0 ? 0 : mHistories.size();
            mHistories.add(index,
                    new History(baseText, editedText, isDegRad, groupingType, decimalType));

            mPosition = mHistories.size();

        }
    }

    /**
     * Returns the live list, so changes a caller makes are what save later writes.
     */
    public ArrayList<History> getHistories() {
        return mHistories;
    }

    /**
     * Before the check, removes one trailing entry whose base text is empty; at most one is
     * removed per call.
     */
    public boolean isHistoriesDataExists() {
        if (!mHistories.isEmpty() && current(mHistories.size() - 1).toString().length() == 0) {
            mHistories.remove(mHistories.size() - 1);
            return !mHistories.isEmpty();
        }
        return !mHistories.isEmpty();
    }

    private void load() {
        FileInputStream file = null;
        DataInputStream input = null;
        InputStream buffer = null;
        try {
            file = mContext.openFileInput(FILE_NAME);
            buffer = new BufferedInputStream(file, 8192);
            input = new DataInputStream(buffer);
            // The first int in the file is the format version.
            int version = input.readInt();
            // A file with a higher version is not read; the IOException is caught below and the
            // list stays empty.
            if (version > LAST_VERSION)
                throw new IOException("data version " + version + "; expected " + LAST_VERSION);
            mVersion = version;
            // Kept in a field because loadHistories reads from this field instead of taking a
            // parameter.
            mDataInputStream = input;
            loadHistories();

        } catch (FileNotFoundException e) {
            AnalystUtils.insertSaLog(TAG, "load-FNFE");
        } catch (IOException e) {
            AnalystUtils.insertSaLog(TAG, "load-IOE");
        } finally {
            // The streams close from outer to inner, and each close is guarded so that one failure
            // does not skip the rest.
            if (input != null) {
                try {
                    input.close();
                } catch (Throwable e) {
                    Log.d(TAG, "load: " + e.toString());
                }
            }
            if (buffer != null) {
                try {
                    buffer.close();
                } catch (Throwable e) {
                    Log.d(TAG, "load: " + e.toString());
                }
            }
            if (file != null) {
                try {
                    file.close();
                } catch (Throwable e) {
                    Log.d(TAG, "load: " + e.toString());
                }
            }
        }
    }

    private void loadHistories() {
        try {
            if (mVersion <= LAST_VERSION && mDataInputStream != null) {
                // The entry count comes before the entries, and a count of zero or less reads
                // none.
                int nEntries = mDataInputStream.readInt();

                for (int i = 0; i < nEntries; i++) {
                    addItemToHistory(mVersion, mDataInputStream);
                }
                // The position is read after all the entries, in the same order save writes them.
                mPosition = mDataInputStream.readInt();
            } else {
                throw new IOException("invalid version " + mVersion);
            }
        } catch (IOException e) {
            AnalystUtils.insertSaLog(TAG, "HistoriesData() " + e.toString());
        }
    }

    public void loadData() {
        try {
            // Listing the files first means load runs only when the file exists; otherwise the
            // list stays empty.
            String[] fileNames = mContext.fileList();
            if (null != fileNames) {
                for (String fileName : fileNames) {
                    if (fileName.equals(FILE_NAME)) {
                        load();
                    }
                }
            }
        } catch (Exception e) {
            AnalystUtils.insertSaLog(TAG, "FileStream() : " + e.toString());
        }
    }


    /**
     * Closes the kept input stream and clears the context and the singleton, so save must be
     * called before this.
     */
    public void onDestroy() {
        if (null != mContext)
            mContext = null;
        if (null != mDataInputStream) {
            try {
                mDataInputStream.close();
                mDataInputStream = null;
            } catch (IOException e) {
                Log.d(TAG, "" + e.toString());
            }

        }
        destroyHistoriesData();
    }

    public void save() {
        FileOutputStream file = null;
        DataOutputStream output = null;
        OutputStream buffer = null;

        try {
            file = mContext.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
            buffer = new BufferedOutputStream(file, 8192);
            output = new DataOutputStream(buffer);
            // Always writes the current version, so a file read in the version 1 layout is saved
            // in the version 2 layout.
            output.writeInt(LAST_VERSION);
            output.writeInt(mHistories.size());
            // Each History writes its own fields, in the order its reading constructor expects.
            for (History history : mHistories) {
                history.write(output);
            }
            output.writeInt(mPosition);
        } catch (IOException e) {
            AnalystUtils.insertSaLog(TAG, "save-IOE");
        } catch (NullPointerException e) {
            AnalystUtils.insertSaLog(TAG, "save-NPE");
        } finally {
            // Closing the DataOutputStream first flushes its buffered bytes into the file before
            // the file stream is closed.
            if (output != null) {
                try {
                    output.close();
                } catch (Throwable e) {
                    Log.d(TAG, "save: " + e.toString());
                }
            }
            if (buffer != null) {
                try {
                    buffer.close();
                } catch (Throwable e) {
                    Log.d(TAG, "save: " + e.toString());
                }
            }
            if (file != null) {
                try {
                    file.close();
                } catch (Throwable e) {
                    Log.d(TAG, "save: " + e.toString());
                }
            }
        }
    }

}
