package com.landaRen.support.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Runtime permissions. Before Android 6 every permission counts as granted.
 */
public class PermissionUtils {

    public static boolean checkPermission(Activity activity, String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when already granted; otherwise asks for it with requestCode, and the answer comes to
     * the activity's onRequestPermissionsResult.
     */
    public static boolean checkPermission(Activity activity, int requestCode, String permission) {
        if (checkPermission(activity, permission)) {
            return true;
        }
        activity.requestPermissions(new String[]{permission}, requestCode);
        return false;
    }

    /**
     * Whether the system would still show its request dialog with a rationale, i.e. the user denied
     * without "don't ask again".
     */
    public static boolean checkShow(Activity activity, String permission) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && activity.shouldShowRequestPermissionRationale(permission);
    }
}
