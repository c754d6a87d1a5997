/*
 * Reads and writes typed values in the private SharedPreferences file "config", fetched again on
 * every call from the Context passed in. Getters return defValue for an absent key. Reading a key
 * as a different type from the one it was stored as throws ClassCastException. Each setter commits
 * before it returns.
 */
package com.jalvinia.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 配置文件 "config" 的读写
 */
public class PreUtils {

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return getSp(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        // commit() writes to disk synchronously on the calling thread, and the boolean it returns
        // is dropped here.
        getSp(context).edit().putString(key, value).commit();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getSp(context).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        getSp(context).edit().putInt(key, value).commit();
    }

    public static float getFloat(Context context, String key, float defValue) {
        return getSp(context).getFloat(key, defValue);
    }

    public static void setFloat(Context context, String key, float value) {
        getSp(context).edit().putFloat(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSp(context).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        getSp(context).edit().putBoolean(key, value).commit();
    }
}
