/*
 * Wraps private-mode SharedPreferences, fetching the file by name on each call; only the string
 * get and save methods accept a file name, and the rest always use the default file. Writes use
 * apply, so they show in memory at once and reach disk later.
 */
package com.landaRen.support.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences access. Calls without a file name use the library's default file. Missing
 * strings read as "", missing ints as -1, missing booleans as false.
 */
public class PreferenceTools {

    /**
     * File used by every call without a name; renaming it loses the stored values, including
     * DeviceUtils' generated id.
     */
    private static final String DEFAULT_NAME = "landaRen_support";

    private static SharedPreferences sp(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return getString(context, DEFAULT_NAME, key);
    }

    public static String getString(Context context, String name, String key) {
        // A missing key gives "" rather than null, so callers test with isEmpty.
        return sp(context, name).getString(key, "");
    }

    public static void saveString(Context context, String key, String value) {
        saveString(context, DEFAULT_NAME, key, value);
    }

    public static void saveString(Context context, String name, String key, String value) {
        sp(context, name).edit().putString(key, value).apply();
    }

    public static void removeString(Context context, String key) {
        sp(context, DEFAULT_NAME).edit().remove(key).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return sp(context, DEFAULT_NAME).getBoolean(key, false);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        sp(context, DEFAULT_NAME).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        // A saved -1 can't be told apart from a missing key.
        return sp(context, DEFAULT_NAME).getInt(key, -1);
    }

    public static void saveInt(Context context, String key, int value) {
        sp(context, DEFAULT_NAME).edit().putInt(key, value).apply();
    }
}
