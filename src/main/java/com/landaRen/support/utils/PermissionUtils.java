package com.landaRen.support.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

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

    public interface RequestPermissionResultCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Why the permission is asked for, shown before the system asks.
     */
    public static class TipsUIParam {
        final String tips;

        public TipsUIParam(String tips) {
            this.tips = tips;
        }
    }

    /**
     * The dialog sending the user to the app's settings after "don't ask again".
     */
    public static class GotoSettingUIParam {
        final String title, message, cancel, gotoSetting;

        public GotoSettingUIParam(String title, String message, String cancel, String gotoSetting) {
            this.title = title;
            this.message = message;
            this.cancel = cancel;
            this.gotoSetting = gotoSetting;
        }
    }

    public static class RequestPermissionParam {
        final int requestCode;
        final String permission;
        final RequestPermissionResultCallback callback;
        final TipsUIParam tips;
        final GotoSettingUIParam gotoSetting;

        public RequestPermissionParam(int requestCode, String permission, RequestPermissionResultCallback callback,
                                      TipsUIParam tips, GotoSettingUIParam gotoSetting) {
            this.requestCode = requestCode;
            this.permission = permission;
            this.callback = callback;
            this.tips = tips;
            this.gotoSetting = gotoSetting;
        }
    }

    private static RequestPermissionParam pending;

    /**
     * The callback hears at once when the permission is granted; otherwise once the user answered
     * (the activity hands its results to onRequestPermissionsResult and onActivityResult).
     */
    public static void requestPermission(Activity activity, RequestPermissionParam param) {
        if (checkPermission(activity, param.permission)) {
            param.callback.onSuccess();
            return;
        }
        pending = param;
        if (param.tips != null && !TextUtils.isEmpty(param.tips.tips)) {
            ToastUtils.show(activity, param.tips.tips);
        }
        activity.requestPermissions(new String[]{param.permission}, param.requestCode);
    }

    public static void onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        final RequestPermissionParam param = pending;
        if (param == null || param.requestCode != requestCode) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pending = null;
            param.callback.onSuccess();
        } else if (param.gotoSetting != null && !checkShow(activity, param.permission)) {
            new AlertDialog.Builder(activity).setTitle(param.gotoSetting.title).setMessage(param.gotoSetting.message)
                    .setNegativeButton(param.gotoSetting.cancel, (dialog, which) -> {
                        pending = null;
                        param.callback.onFailure();
                    })
                    .setPositiveButton(param.gotoSetting.gotoSetting, (dialog, which) -> activity.startActivityForResult(
                            new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null)),
                            param.requestCode))
                    .setCancelable(false)
                    .show();
        } else {
            pending = null;
            param.callback.onFailure();
        }
    }

    /**
     * Back from the settings page: the permission is checked again.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        RequestPermissionParam param = pending;
        if (param == null || param.requestCode != requestCode) {
            return;
        }
        pending = null;
        if (checkPermission(activity, param.permission)) {
            param.callback.onSuccess();
        } else {
            param.callback.onFailure();
        }
    }
}
