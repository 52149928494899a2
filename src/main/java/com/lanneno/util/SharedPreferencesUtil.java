/*
 * Reads and writes values in one private SharedPreferences file named by the settings_sp_key
 * string resource, so every method here shares a single store. Writes use commit, which saves
 * synchronously before returning. getInfo reads back a JSON array stored by saveJsonArray and
 * turns its objects into a map from code to name.
 */
package com.lanneno.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.lanneno.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharedPreferencesUtil {

    /**
     * 保存JSON数组
     */
    public static void saveJsonArray(Context context, String key, JSONArray jsonArray) {
        SharedPreferences sp = context.getSharedPreferences(
                context.getString(R.string.settings_sp_key), Activity.MODE_PRIVATE);
        // jsonArray must be non-null; it is stored as its JSON text.
        sp.edit().putString(key, jsonArray.toString()).commit();
    }

    public static void putStringValue(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(
                context.getString(R.string.settings_sp_key), Activity.MODE_PRIVATE);
        sp.edit().putString(key, value).commit();
    }

    public static String getStringValue(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(
                context.getString(R.string.settings_sp_key), Activity.MODE_PRIVATE);
        // A missing key reads as an empty string, so an absent value and an empty value look the
        // same.
        return sp.getString(key, "");
    }

    public static void putBooleanValue(Context context, String key, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(
                context.getString(R.string.settings_sp_key), Activity.MODE_PRIVATE);
        sp.edit().putBoolean(key, value).commit();
    }

    public static boolean getBooleanValue(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(
                context.getString(R.string.settings_sp_key), Activity.MODE_PRIVATE);
        // A missing key reads as false.
        return sp.getBoolean(key, false);
    }

    /**
     * 获取保存的JSON数组中的code和name
     */
    public static HashMap<String, String> getInfo(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(
                context.getString(R.string.settings_sp_key), Activity.MODE_PRIVATE);
        // A missing key yields an empty string, which JSONArray rejects with a JSONException; that
        // exception is caught, so the map comes back empty.
        String jaString = sp.getString(key, "");
        HashMap<String, String> strHmMap = new HashMap<String, String>();
        // Any error stops the loop, but the entries added up to that point are still returned.
        try {
            try {
                JSONArray ja = new JSONArray(jaString);
                if (ja != null) {
                    JSONObject dicItem;
                    for (int i = 0; i < ja.length(); i++) {
                        dicItem = ja.optJSONObject(i);
                        // Elements that are not objects, or are empty objects, are skipped.
                        if (dicItem == null || dicItem.length() == 0) {
                            continue;
                        }
                        String code = dicItem.optString("code");
                        String name = dicItem.optString("name");
                        // optString gives an empty string for a missing field, so items lacking a
                        // code or a name are dropped.
                        if (code.length() == 0 || name.length() == 0) {
                            continue;
                        }
                        // A repeated code keeps the last name; for example,
                        // [{code:a,name:x},{code:a,name:y}] maps a to y.
                        strHmMap.put(code, name);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
        }
        return strHmMap;
    }
}
