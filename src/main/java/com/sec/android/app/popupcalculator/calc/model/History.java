/*
 * Records one history entry: the entered expression, its edited form, an angle-mode flag, and the
 * grouping and decimal characters in use when it was entered. An entry is built either from live
 * values or by reading the stored format, and write puts out the fields in the version 2 layout,
 * in the same order the reader takes them in.
 */
package com.sec.android.app.popupcalculator.calc.model;

import com.sec.android.app.popupcalculator.common.logic.TextCore;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class History {
    private static final int LAST_VERSION = 2;
    private String mIsDegRad;
    private String mBase;
    private String mEdited;
    private char mGroupingType = ',';
    private char mDecimalType = '.';

    /**
     * Reads three UTF strings and then, from version 2 on, two chars. A version 1 entry takes
     * whatever separators TextCore reports at the time it is read. A version above 2 throws before
     * anything is read.
     */
    public History(int version, DataInput file) throws IOException {
        mIsDegRad = "0";
        mGroupingType = ',';
        mDecimalType = '.';
        if (version <= LAST_VERSION) {
            mIsDegRad = file.readUTF();
            mBase = file.readUTF();
            mEdited = file.readUTF();
            if (version >= 2) {
                mGroupingType = file.readChar();
                mDecimalType = file.readChar();
            } else {
                mGroupingType = TextCore.thousandSepChar();
                mDecimalType = TextCore.decimalChar();
            }
        } else {
            throw new IOException("invalid version " + version);
        }
    }

    /**
     * The arguments overwrite every default set in the first three lines.
     */
    public History(String baseText, String editedText, String isDegRad, char groupingType, char decimalType) {
        mIsDegRad = "0";
        mGroupingType = ',';
        mDecimalType = '.';
        mBase = baseText;
        mEdited = editedText;
        mIsDegRad = isDegRad;
        mGroupingType = groupingType;
        mDecimalType = decimalType;
    }

    public String getBase() {
        return mBase;
    }

    public char getDecimalType() {
        return mDecimalType;
    }

    public String getDegRad() {
        return mIsDegRad;
    }

    public String getEdited() {
        return mEdited;
    }


    public char getGroupingType() {
        return mGroupingType;
    }

    /**
     * Returns the base text; HistoriesData checks its length to find an empty last entry.
     */
    public String toString() {
        return mBase;
    }

    /**
     * Always writes the version 2 layout, so a version 1 entry gains its separator chars when it
     * is saved.
     */
    void write(DataOutput file) throws IOException {
        file.writeUTF(mIsDegRad);
        file.writeUTF(mBase);
        file.writeUTF(mEdited);
        file.writeChar(mGroupingType);
        file.writeChar(mDecimalType);
    }
}
