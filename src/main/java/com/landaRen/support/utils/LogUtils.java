/*
 * Writes to the Android log under one fixed tag, each level gated by a public static flag that
 * callers switch at run time; debug and info start off. String.valueOf makes a null message print
 * as "null" rather than fail.
 */
package com.landaRen.support.utils;

import android.util.Log;

/**
 * Logger of the support library. The flags are switched on by ComboLog; warn and error are on by
 * default.
 */
public class LogUtils {

    private static final String TAG = "SupportLog";

    public static boolean allowV, allowD, allowI, allowW = true, allowE = true;

    private LogUtils() {
    }

    public static void d(String msg) {
        if (allowD) Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String msg, Throwable tr) {
        if (allowD) Log.d(TAG, String.valueOf(msg), tr);
    }

    public static void i(String msg) {
        if (allowI) Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        if (allowW) Log.w(TAG, String.valueOf(msg));
    }

    public static void w(String msg, Throwable tr) {
        if (allowW) Log.w(TAG, String.valueOf(msg), tr);
    }

    public static void w(Throwable tr) {
        // Logs the throwable alone, with no message.
        if (allowW) Log.w(TAG, tr);
    }

    public static void e(String msg) {
        if (allowE) Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable tr) {
        if (allowE) Log.e(TAG, String.valueOf(msg), tr);
    }
}
