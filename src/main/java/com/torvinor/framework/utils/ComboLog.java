/*
 * Wraps android.util.Log with per-level switches held in static fields shared by the whole
 * process. Only warn, error and wtf start enabled. init reads a control string from a content
 * provider and can enable more levels, copying each one into LogUtils as well. Every log call tags
 * its message with the calling class, method and line, and the "up" switch makes debug and verbose
 * messages print at info level. Nothing in this class ever turns a switch back off.
 */
package com.torvinor.framework.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.landaRen.support.utils.LogUtils;

public class ComboLog {


    /**
     * Column read from the first row that init gets back for PROVIDER_URI.
     */
    private static final String PROVIDER_COL = "combo_log";
    private static final String PROVIDER_URI = "content://com.torvinor.framework.control/info/1";

    /**
     * tag prefix, logged as "tag Class.method(L:lineNumber)"
     */
    private static String tag = "TorviNor";
    /**
     * whether each log level is shown
     */
    private static boolean allowV, allowD, allowI, allowW = true, allowE = true;
    /**
     * if need show wtf level
     */
    private static boolean allowWtf = true;
    /**
     * if set, debug and verbose logs are shown by Log.i
     */
    private static boolean isLogUp;

    /**
     * this class can't create
     */
    private ComboLog() {

    }

    /**
     * Sets the tag prefix first so all later messages use it, then returns true only if the
     * control string enabled verbose logging. A query exception, a null or empty cursor, or an
     * empty column value all return false and leave the switches unchanged.
     */
    public static boolean init(Context context, String logTag) {
        tag = logTag;
        i("init log");
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        String logControl = null;
        try {
            cursor = contentResolver.query(Uri.parse(PROVIDER_URI), null, null, null, null);
        } catch (Exception e) {
            w("init client log Exception: " + e.toString());
        }
        if (null != cursor && cursor.getCount() > 0) {
            try {
                if (cursor.moveToNext()) {
                    logControl = cursor.getString(cursor.getColumnIndex(PROVIDER_COL));
                }
            } finally {
                cursor.close();
            }
            i("client logcontrol info: " + logControl);
            if (TextUtils.isEmpty(logControl)) {
                return false;
            } else {
                setDebugLog(logControl);
                return allowV;
            }
        }
        // Reached only when the cursor exists but has no rows; it still has to be closed.
        if (null != cursor) {
            cursor.close();
        }
        return false;
    }


    /**
     * Matching is by substring: "all" enables every level and up-routing, otherwise each of v, d,
     * i, w and e is checked on its own. For "d,up", allowD and isLogUp become true, so d() then
     * prints through Log.i.
     */
    private static boolean setDebugLog(String logControl) {
        if (logControl.contains("all")) {
            allowV = true;
            LogUtils.allowV = true;
            allowD = true;
            LogUtils.allowD = true;
            allowI = true;
            LogUtils.allowI = true;
            allowW = true;
            LogUtils.allowW = true;
            allowE = true;
            LogUtils.allowE = true;
            isLogUp = true;
        } else {
            if (logControl.contains("v")) {
                allowV = true;
                LogUtils.allowV = true;
            }
            if (logControl.contains("d")) {
                allowD = true;
                LogUtils.allowD = true;
            }
            if (logControl.contains("i")) {
                allowI = true;
                LogUtils.allowI = true;
            }
            if (logControl.contains("w")) {
                allowW = true;
                LogUtils.allowW = true;
            }
            if (logControl.contains("e")) {
                allowE = true;
                LogUtils.allowE = true;
            }
        }
        if (logControl.contains("up")) {
            isLogUp = true;
        }
        return allowV;
    }

    /**
     * generate new tag
     */
    private static String generateTag() {
        StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
        String tag = caller.getClassName();
        String callerClazzName = tag.substring(tag.lastIndexOf(".") + 1);
        tag = String.format("%s.%s(L:%d)", callerClazzName, caller.getMethodName(), caller.getLineNumber());
        return ComboLog.tag != null ? ComboLog.tag + " " + tag : tag;
    }

    public static void d(String msg) {
        if (allowD) {
            String tag = generateTag();
            if (isLogUp)
                Log.i(tag, msg);
            else
                Log.d(tag, msg);
        }

    }

    public static void d(String msg, Throwable tr) {
        if (allowD) {
            String tag = generateTag();
            if (isLogUp)
                Log.i(tag, msg, tr);
            else
                Log.d(tag, msg, tr);
        }
    }


    public static void e(String msg) {
        if (allowE) {
            Log.e(generateTag(), msg);
        }

    }

    public static void e(String msg, Throwable tr) {
        if (allowE) {

            Log.e(generateTag(), msg, tr);
        }

    }

    public static void i(String msg) {
        if (allowI) {
            Log.i(generateTag(), msg);
        }

    }

    public static void i(String msg, Throwable tr) {
        if (allowI) {
            Log.i(generateTag(), msg, tr);
        }

    }

    public static void v(String msg) {
        if (allowV) {
            String tag = generateTag();
            if (isLogUp)
                Log.i(tag, msg);
            else
                Log.v(tag, msg);
        }

    }

    public static void v(String msg, Throwable tr) {
        if (allowV) {
            String tag = generateTag();
            if (isLogUp)
                Log.i(tag, msg, tr);
            else
                Log.v(tag, msg, tr);
        }

    }

    public static void w(String msg) {
        if (allowW) {
            Log.w(generateTag(), msg);
        }

    }

    public static void w(String msg, Throwable tr) {
        if (allowW) {
            Log.w(generateTag(), msg, tr);
        }
    }

    public static void w(Throwable tr) {
        if (allowW) {
            Log.w(generateTag(), tr);
        }
    }

    /**
     * 理论最严重日志
     */
    public static void wtf(String msg) {

        // allowWtf is never reassigned, so wtf messages always print.
        if (allowWtf) {
            Log.wtf(generateTag(), msg);
        }
    }

    /**
     * 理论最严重日志
     */
    public static void wtf(String msg, Throwable tr) {

        if (allowWtf) {
            Log.wtf(generateTag(), msg, tr);
        }
    }

}
