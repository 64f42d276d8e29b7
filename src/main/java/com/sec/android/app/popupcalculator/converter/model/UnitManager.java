/*
 * Loads the units of one converter category from XML resources into two parallel lists, names and
 * values, where index i of each comes from the same Unit element. setUnitData reads the category's
 * base file. For area, length, volume and mass it then may read a locale-specific file, whose
 * units are appended after the base ones. The constructor loads once, and getUnitValue reloads
 * only when the value list is empty. Only categories 0 to 7 have files here, so tip, mortgage and
 * exchange rate load nothing.
 */
package com.sec.android.app.popupcalculator.converter.model;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.sec.android.app.popupcalculator.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UnitManager {
    private static final String TAG = "UnitManager";
    public static final int UNIT_AREA = 0;
    public static final int UNIT_LENGTH = 1;
    public static final int UNIT_TEMP = 2;
    public static final int UNIT_VOLUME = 3;
    public static final int UNIT_MASS = 4;
    public static final int UNIT_DATA = 5;
    public static final int UNIT_SPEED = 6;
    public static final int UNIT_TIME = 7;
    public static final int UNIT_TIP = 8;
    public static final int UNIT_MORTGAGE = 9;
    public static final int UNIT_EXCHANGE_RATE = 10;
    public static final int UNIT_MAX_COUNT = 9;
    public static final int UNIT_MAX_COUNT_CHN = 10;

    public static final String CELSIUS = "Celsius";
    public static final String FAHRENHEIT = "Fahrenheit";
    public static final String KELVIN = "Kelvin";

    public static final String ORIENTATION_STATE = "orientation";

    private Context mContext = null;
    private ArrayList<String> mUnitValues = new ArrayList<>();
    private final ArrayList<String> mUnitNames = new ArrayList<>();

    /**
     * Indexed by the UNIT_ category constants 0 to 7; setUnitData rejects any index outside this
     * array.
     */
    private static final int[] sUnitCategoryXmlId = {
            R.xml.area,
            R.xml.length,
            R.xml.temperature,
            R.xml.volume,
            R.xml.mass,
            R.xml.data,
            R.xml.speed,
            R.xml.time
    };

    /**
     * Uses the same indexing as sUnitCategoryXmlId. -1 means no locale extra, and any other number
     * only selects a switch case below; it is not a resource id.
     */
    private static final int[] sUnitLocaleExtraXmlId = {
        1, //UNIT_AREA
        2, //UNIT_LENGTH
        -1, //UNIT_TEMP
        4, //UNIT_VOLUME
        5, //UNIT_MASS
        -1, //UNIT_DATA
        -1, //UNIT_SPEED
        -1, //UNIT_TIME
    };

    public UnitManager(Context context, int category) {
        mContext = context;
        setUnitData(category);
    }

    private void parsing(XmlResourceParser xml) {
        if (xml == null) {
            return;
        }

        try {
            // getName is null for text events, and getAttributeCount is -1 at an end tag. So
            // attributes are read only at a Unit start tag.
            while (xml.next() != XmlPullParser.END_DOCUMENT) {
                String elementType = xml.getName();
                if (elementType != null && elementType.equals("Unit")) {
                    String name = null;
                    String value = null;
                    for (int i = 0; i < xml.getAttributeCount(); i++) {
                        String attrName = xml.getAttributeName(i);
                        if (attrName != null && attrName.equals("name")) {
                            name = xml.getAttributeValue(i);
                        } else if (attrName != null && attrName.equals("value")) {
                            value = xml.getAttributeValue(i);
                        }

                        // The pair is added inside the attribute loop once both attributes have
                        // been read. A Unit whose only attributes are name and value adds one
                        // pair, when the second is read; a Unit lacking either adds nothing.
                        if (name != null && value != null) {
                            mUnitValues.add(value);
                            mUnitNames.add(name);
                        }
                    }
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // A parse or read error is logged, and the pairs added before it are kept.
            Log.e(TAG, e.toString());
        }
    }

    private void setUnitData(int categoryIndex) {
        int xmlId;
        Log.d(TAG, "setUnitData() CategoryIndex = " + categoryIndex);

        // Negative indexes and 8 to 10 log and return, leaving both lists as they were.
        if (categoryIndex < 0 || categoryIndex >= sUnitCategoryXmlId.length) {
            Log.d(TAG, "setUnitData() CategoryIndex is invalid index");
            return;
        }

        xmlId = sUnitCategoryXmlId[categoryIndex];

        XmlResourceParser xml = mContext.getResources().getXml(xmlId);
        parsing(xml);
        // The base parser is closed before any locale file is opened.
        xml.close();

        //Parsing extra data by locale
        int extraXmlId = sUnitLocaleExtraXmlId[categoryIndex];
        if (extraXmlId != -1) {
            String language = Locale.getDefault().getLanguage();
            boolean isKorean = "ko".equals(language);

            // Example: default language "ko" with UNIT_VOLUME gives entry 4 and locale_volume_ko,
            // while language "en" turns every case to -1. For Chinese, getLanguage reports "zh",
            // which selects locale_area_cn.
            switch(extraXmlId) {
                case 1: //UNIT_AREA
                    if (isKorean) {
                        extraXmlId = R.xml.locale_area_ko;
                    }  else if ("zh-rCN".equals(language) ||
                            "zh-rHK".equals(language) ||
                            "zh-rTW".equals(language) ||
                            "zh".equals(language)) {
                        extraXmlId = R.xml.locale_area_cn;
                    } else {
                        extraXmlId = -1;
                    }
                    break;
                case 2: //UNIT_LENGTH
                    if (isKorean) {
                        extraXmlId = R.xml.locale_length_ko;
                    } else {
                        extraXmlId = -1;
                    }
                    break;
                case 4: //UNIT_VOLUME
                    if (isKorean) {
                        extraXmlId = R.xml.locale_volume_ko;
                    } else {
                        extraXmlId = -1;
                    }
                    break;
                case 5: //UNIT_MASS
                    if (isKorean) {
                        extraXmlId = R.xml.locale_mass_ko;
                    } else {
                        extraXmlId = -1;
                    }
                    break;
                default:
                    break;
            }

            // -1 names no resource, so getXml throws NotFoundException, which is caught and
            // logged, and no extra file is parsed.
            xml = null;
            try {
                xml = mContext.getResources().getXml(extraXmlId);
            } catch (Resources.NotFoundException e) {
                Log.e(TAG,"setUnitData() NotFoundException!! There is no locale xml file in the language");
            }

            if (xml != null) {
                parsing(xml);
                xml.close();
            }
        }
    }

    /**
     * Clears only the names, so getSize returns 0 afterwards while the values remain for
     * getUnitValue.
     */
    public void destroyUnit() {
        this.mUnitNames.clear();
    }

    public int getSize() {
        return this.mUnitNames.size();
    }

    /**
     * The category argument is used only for the exchange-rate check and for a reload when no
     * values are loaded. Otherwise the values loaded earlier are indexed, whatever category is
     * passed. Example: with length units loaded, index 2 returns the third value, and index -1 or
     * one past the end returns null.
     */
    public String getUnitValue(int category, int index) {
        if (category == UNIT_EXCHANGE_RATE) {
            return null;
        }

        if (mUnitValues == null) {
            mUnitValues = new ArrayList<>();
        }

        if (mUnitValues.isEmpty()) {
            setUnitData(category);
        }

        Log.d(TAG, "getUnitValue() CategoryIndex = " + category + " , UnitIndex = " + index);
        if (index < 0 || index >= mUnitValues.size()) {
            return null;
        }

        return mUnitValues.get(index);
    }
}
