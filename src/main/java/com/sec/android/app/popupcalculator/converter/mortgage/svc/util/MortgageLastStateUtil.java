/*
 * Stores and restores the mortgage screen's last state in one private SharedPreferences file.
 * saveData writes objects as JSON strings under keys the caller chooses, and getData reads them
 * back into a given class. The last loan type is kept as a plain int. clearDataAndLastLoanType
 * removes the four keys declared here in a single edit.
 */
package com.sec.android.app.popupcalculator.converter.mortgage.svc.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

public class MortgageLastStateUtil {
    private static final String TAG = "MortgageLastStateUtil";
    public static final String MORTGAGE_LAST_STATE_SP = "mortgage_last_state_sp";

    public final static String KEY_COMMERCIAL = "last_state_commercial";
    public final static String KEY_FUND = "last_state_fund";
    public final static String KEY_COMPOSITION = "last_state_composition";
    public final static String KEY_LAST_LOAN_TYPE = "last_loan_type";


    /**
     * Returns null when the context is null, the key is empty, nothing is stored under the key, or
     * the stored text cannot be parsed into classType, so callers must handle null in each of
     * these cases.
     */
    public static <T> T getData(Context context, String key, Class<T> classType) {

        if (context == null || TextUtils.isEmpty(key)) {
            return null;

        }

        SharedPreferences sp =
                context.getSharedPreferences(MORTGAGE_LAST_STATE_SP, Context.MODE_PRIVATE);


        // A missing key yields the empty default, which the next check turns into null.
        String data = sp.getString(key, "");
        if(TextUtils.isEmpty(data)){

            return null;
        }

        T obj;
        try{
            Gson gson = new Gson();
            obj = gson.fromJson(data, classType);

        }catch (Exception e){
            Log.d(TAG, "getData: " + e.toString());
            return null;
        }

        return obj;

    }

    public static void saveLastLoanType(Context context, int lastLoanType){
        SharedPreferences sp =
                context.getSharedPreferences(MORTGAGE_LAST_STATE_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putInt(KEY_LAST_LOAN_TYPE, lastLoanType);

        // apply writes to disk asynchronously, so this returns before the value is saved, but a
        // following getLastLoanType already sees it through the in-memory preferences.
        editor.apply();

    }

    public static int getLastLoanType(Context context, int defaultValue){
        SharedPreferences sp =
                context.getSharedPreferences(MORTGAGE_LAST_STATE_SP, Context.MODE_PRIVATE);

        return sp.getInt(KEY_LAST_LOAN_TYPE, defaultValue);

    }


    /**
     * @param object            保存的对象；
     */
    public static void saveData(Context context, String key, Object object) {
        // An empty key or a null object is ignored without notice, and any earlier value under the
        // key stays unchanged.
        if (TextUtils.isEmpty(key) || object == null) {
            return;
        }

        String data;
        try{
            Gson gson = new Gson();
            data = gson.toJson(object);

            SharedPreferences sp =
                    context.getSharedPreferences(MORTGAGE_LAST_STATE_SP, Context.MODE_PRIVATE);

            //write data;
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, data);

            editor.apply();

        }catch (Exception e){
            // A failure while serializing or writing is only logged; the caller is not told, and
            // the stored value stays as it was.
            Log.d(TAG, "saveData: " + e.toString());
        }

    }

    public static void clearDataAndLastLoanType(Context context){
        SharedPreferences sp =
                context.getSharedPreferences(MORTGAGE_LAST_STATE_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();


        editor.remove(KEY_LAST_LOAN_TYPE);

        editor.remove(KEY_COMMERCIAL);
        editor.remove(KEY_FUND);
        editor.remove(KEY_COMPOSITION);
        editor.apply();
    }

}
