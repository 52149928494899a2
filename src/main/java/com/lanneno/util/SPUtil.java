package com.lanneno.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanneno.global.SeeingApplication;

/**
 * Picture names, magnifications, remarks and the scale values, kept in the preferences file
 * Const.FILE_INFO_CACHE_SP_NAME. Integers are stored as ints and everything else as text.
 */
public class SPUtil {

    private static SharedPreferences getSharedPreferences() {
        return SeeingApplication.getContext().getSharedPreferences(
                Const.FILE_INFO_CACHE_SP_NAME, Context.MODE_PRIVATE);
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.commit();
    }

    /**
     * The type of the default decides how the value is read: an Integer default reads an int,
     * any other a String.
     */
    public static Object get(String key, Object defaultValue) {
        if (defaultValue instanceof Integer) {
            return getSharedPreferences().getInt(key, (Integer) defaultValue);
        }
        return getSharedPreferences().getString(key, String.valueOf(defaultValue));
    }
}
