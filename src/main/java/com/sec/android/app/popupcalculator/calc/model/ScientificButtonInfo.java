/*
 * Adds a second append text to ButtonInfo, stored and read separately from the first. The parent's
 * short constructor it calls sets only the portrait, landscape and tablet size ids.
 */
package com.sec.android.app.popupcalculator.calc.model;

public class ScientificButtonInfo extends ButtonInfo {

    private String mAppendText2;
    public ScientificButtonInfo(int id, int textSizePortDimenId, int textSizeLandDimenId, int textSizeTabletDimenId, String appendText, String appendText2){
        super(id, textSizePortDimenId, textSizeLandDimenId, textSizeTabletDimenId, appendText);
        mAppendText2 = appendText2;
    }

    public String getAppendText2() {
        return mAppendText2;
    }
    public void setAppendText2(String appendText2) {
        mAppendText2 = appendText2;
    }
}
