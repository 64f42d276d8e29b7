/*
 * Converts between JSON text and Java objects through one lazily created Gson instance that every
 * method shares. Each conversion method creates the instance on first use, and releaseGson drops
 * it so the next call builds a new one.
 */
package com.sec.android.app.popupcalculator.converter.mortgage.svc.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class JsonUtil {
    /**
     * Null until the first conversion call, and null again after releaseGson.
     */
    private static Gson sGson = null;

    public static void releaseGson() {
        sGson = null;
    }

    /**
     * The element class is passed in, since a type variable is erased and would give maps.
     */
    public static <T> ArrayList<T> toJSONArray(String json, Class<T> classOfT) {
        if (sGson == null) {
            sGson = new Gson();
        }
        return sGson.fromJson(json, TypeToken.getParameterized(ArrayList.class, classOfT).getType());
    }

    public static <T> T toJSONObject(String json, Class<T> classOfT) {
        if (sGson == null) {
            sGson = new Gson();
        }
        return sGson.fromJson(json, classOfT);
    }

    public static String toJSONString(Object o) {
        if (sGson == null) {
            sGson = new Gson();
        }
        return sGson.toJson(o);
    }
}
