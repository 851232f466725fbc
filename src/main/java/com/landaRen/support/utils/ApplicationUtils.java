/*
 * Reads two facts from the app's own ApplicationInfo: whether its manifest marks it debuggable,
 * and its user-visible label as text.
 */
package com.landaRen.support.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class ApplicationUtils {

    public static boolean isDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String getApplicationName(Context context) {
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }
}
