/*
 * Holds one keypad button's view id, the text it appends, and resource ids for its text size in
 * several layouts: portrait, top portrait, bloom portrait, landscape, tablet and multiwindow
 * default. Each of the three constructors fills a different subset of these ids, and any id a
 * constructor does not take stays 0. Two size values, a float text size and an int multiwindow
 * size, are kept apart from the ids and are filled only through their setters.
 */
package com.sec.android.app.popupcalculator.calc.model;

public class ButtonInfo {

    private int mId;
    /**
     * These are resource ids, not sizes, and each is 0 when the constructor used does not take it.
     */
    private int mTextSizeBloomPortDimenId, mTextSizePortDimenId, mTextSizeTopPortDimenId, mTextSizeLandDimenId, mTextSizeTabletDimenId, mTextSizeMultiwindowIdDefault;
    private String mAppendText;
    /**
     * Stays 0 until setTextSize is called, and holds a size value rather than a resource id.
     */
    private float mTextSize = 0;
    /**
     * Stays 0 until setMultiwindowTextSize is called, and is separate from
     * mTextSizeMultiwindowIdDefault, which is a resource id.
     */
    private int mMultiwindowTextSize;

    /**
     * In this top-portrait form, the bloom-portrait and multiwindow default ids stay 0.
     */
    public ButtonInfo(int id, int textSizePortDimenId, int textSizeTopPortDimenId, int textSizeLandDimenId, int textSizeTabletDimenId, String appendText) {
        mId = id;
        mTextSizePortDimenId = textSizePortDimenId;
        mTextSizeTopPortDimenId = textSizeTopPortDimenId;
        mTextSizeLandDimenId = textSizeLandDimenId;
        mAppendText = appendText;
        mTextSizeTabletDimenId = textSizeTabletDimenId;
    }

    /**
     * The parameters come in a different order from the fields: bloom comes before land, and
     * multiwindow before tablet. Callers must pass the ids in this order, and the top-portrait id
     * stays 0.
     */
    public ButtonInfo(int id, int textSizePortDimenId, int textSizeBloomPortDimenId, int textSizeLandDimenId, int textSizeMultiwindowIdDefault, int textSizeTabletDimenId, String appendText) {
        mId = id;
        mTextSizePortDimenId = textSizePortDimenId;
        mTextSizeLandDimenId = textSizeLandDimenId;
        mTextSizeBloomPortDimenId = textSizeBloomPortDimenId;
        mAppendText = appendText;
        mTextSizeMultiwindowIdDefault = textSizeMultiwindowIdDefault;
        mTextSizeTabletDimenId = textSizeTabletDimenId;
    }

    /**
     * This short form leaves the top-portrait, bloom-portrait and multiwindow default ids at 0.
     */
    public ButtonInfo(int id, int textSizePortDimenId, int textSizeLandDimenId, int textSizeTabletDimenId, String appendText){
        mId = id;
        mTextSizePortDimenId = textSizePortDimenId;
        mTextSizeLandDimenId = textSizeLandDimenId;
        mAppendText = appendText;
        mTextSizeTabletDimenId = textSizeTabletDimenId;
    }

    public String getAppendText() {
        return mAppendText;
    }

    public int getId() {
        return mId;
    }

    public int getMultiwindowTextSize() {
        return mMultiwindowTextSize;
    }

    public float getTextSize() {
        return mTextSize;
    }

    public int getTextSizeBloomPortDimenId() {
        return mTextSizeBloomPortDimenId;
    }

    public int getTextSizeLandDimenId() {
        return mTextSizeLandDimenId;
    }

    public int getTextSizeMultiwindowIdDefault() {
        return mTextSizeMultiwindowIdDefault;
    }

    public int getTextSizePortDimenId() {
        return mTextSizePortDimenId;
    }

    public int getTextSizeTabletDimenId() {
        return mTextSizeTabletDimenId;
    }

    public int getTextSizeTopPortDimenId() {
        return mTextSizeTopPortDimenId;
    }

    public void setAppendText(String appendText) {
        mAppendText = appendText;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setMultiwindowTextSize(int multiwindowSize){
        mMultiwindowTextSize = multiwindowSize;
    }

    public void setTextSize(float textSize) {
        mTextSize = textSize;
    }

    public void setTextSizeLandDimenId(int textSizeLandDimenId) {
        mTextSizeLandDimenId = textSizeLandDimenId;
    }

    public void setTextSizePortDimenId(int textSizePortDimenId) {
        mTextSizePortDimenId = textSizePortDimenId;
    }

    public void setTextSizeTopPortDimenId(int textSizeTopPortDimenId) {
        mTextSizeTopPortDimenId = textSizeTopPortDimenId;
    }

    public void setTextSizeMultiwindowIdDefault(int textSizeMultiwindowIdDefault) {
        mTextSizeMultiwindowIdDefault = textSizeMultiwindowIdDefault;
    }


}
