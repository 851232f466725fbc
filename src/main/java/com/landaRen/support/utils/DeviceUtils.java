/*
 * Static reads of device, system and app state, each call going straight to Build, Settings,
 * system services, network interfaces or the file system with nothing cached between calls. The
 * only stored value is the fallback device id, kept in PreferenceTools' default file under
 * device_id, so getDeviceID stays the same across launches when ANDROID_ID is empty. The rest of
 * the results are derived on the spot, often as percentages computed with integer division.
 */
package com.landaRen.support.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

public class DeviceUtils {

    /**
     * Preference key of the generated id; changing it makes every device without an ANDROID_ID get
     * a new id on its next call.
     */
    private static final String KEY_DEVICE_ID = "device_id";

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * The name the user gave the device, else the model.
     */
    public static String getUserName(Context context) {
        String name = context == null ? null
                : Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
        // A null context, or an empty or unset DEVICE_NAME, falls back to the model.
        return TextUtils.isEmpty(name) ? Build.MODEL : name;
    }

    /**
     * ANDROID_ID; where the system has none, a random id made once and kept in preferences.
     */
    public static String getDeviceID(Context context) {
        String id = getAndroidID(context);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        // PreferenceTools returns "" for a missing key, so the isEmpty check covers first use.
        id = PreferenceTools.getString(context, KEY_DEVICE_ID);
        if (TextUtils.isEmpty(id)) {
            // Saved at once so later calls return the same UUID; the write itself goes to disk
            // asynchronously through apply.
            id = UUID.randomUUID().toString();
            PreferenceTools.saveString(context, KEY_DEVICE_ID, id);
        }
        return id;
    }

    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getScreenResolutionX(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenResolutionY(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static String getCpuModel() {
        return Build.HARDWARE;
    }

    /** Hex of the first network interface that has a hardware address; "" when none has. */
    public static String getMacAddress() {
        try {
            // Interfaces are visited in the order the system lists them, so the first one with an
            // address wins; those without a hardware address give null and are skipped.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if (mac != null) {
                    StringBuilder hex = new StringBuilder();
                    for (byte b : mac) {
                        // Each byte becomes two upper-case hex digits with no separators, so a
                        // 6-byte address gives 12 characters.
                        hex.append(String.format("%02X", b));
                    }
                    return hex.toString();
                }
            }
        } catch (Exception ignored) {
        }
        // Reached when no interface has an address or when any exception above was swallowed, for
        // instance a null enumeration.
        return "";
    }

    private static Intent battery(Context context) {
        // Registering a null receiver for the sticky battery broadcast returns its last Intent
        // without subscribing, so nothing needs unregistering; the result can be null.
        return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /** Battery level in percent, -1 when unknown. */
    public static int getBatteryPercentPowerRemaining(Context context) {
        Intent battery = battery(context);
        // A missing intent or a scale of zero or less yields -1 rather than a division by zero.
        int scale = battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
        // Integer math truncates: level 57 on a scale of 200 gives 5700 / 200 = 28.
        return scale <= 0 ? -1 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale;
    }

    public static boolean getBatteryChargingStatus(Context context) {
        Intent battery = battery(context);
        int status = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A FULL status counts as charging too.
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    /** Milliseconds since boot. */
    public static long getBoot2NowTime() {
        return SystemClock.elapsedRealtime();
    }

    public static int getBrightness(Context context) {
        // Returns the raw system setting, not a percentage, and -1 when it is absent.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
    }

    public static long getTotalRomSpace(Context context) {
        // Measures the data partition, not external storage; the context is not read.
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    public static long getRomSpaceRemaining(Context context) {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }

    /**
     * The ActivityManager here is android.app.ActivityManager, not this package's class of the
     * same name.
     */
    private static ActivityManager.MemoryInfo memory(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    public static long getTotalRamSpace(Context context) {
        return memory(context).totalMem;
    }

    public static long getRamSpaceRemaining(Context context) {
        return memory(context).availMem;
    }

    /** Media volume in percent of its maximum. */
    public static int getVolumePercent(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // A zero maximum returns 0; otherwise, for example, volume 7 of 15 gives 700 / 15 = 46.
        return max <= 0 ? 0 : audio.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / max;
    }

    public static int getFontScalePercent(Context context) {
        // A fontScale of 1.15 becomes 115.
        return Math.round(context.getResources().getConfiguration().fontScale * 100);
    }

    /** Whole days since the app was first installed; -1 when unknown. */
    public static long getUsingDay(Context context) {
        try {
            long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            // Integer division by a day's milliseconds drops the partial day, so 36 hours gives 1.
            return (System.currentTimeMillis() - installed) / (24 * 60 * 60 * 1000L);
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /** The active network's type ("WIFI", "MOBILE", ...), or "NONE". */
    public static String getNetworkType(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info == null || !info.isConnected() ? "NONE" : info.getTypeName();
    }

    public static String getOperatorType(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Empty when there is no telephony service; the operator name may itself be empty.
        return telephony == null ? "" : telephony.getNetworkOperatorName();
    }

    public static int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    /** Whether an su binary is installed. */
    public static boolean isRooted() {
        // Only these three fixed paths are checked.
        for (String path : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su"}) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /** Whether USB debugging is on. */
    public static boolean hasOpenDebugMode(Context context) {
        // A missing setting reads as 0, which counts as off.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
    }

    public static boolean isProxy() {
        return !TextUtils.isEmpty(System.getProperty("http.proxyHost"));
    }

    public static boolean isEmulator(Context context) {
        // True for fingerprints starting with generic or for goldfish or ranchu hardware; the
        // context is not read.
        return Build.FINGERPRINT.startsWith("generic") || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu");
    }

    /** Whether the Xposed framework is loaded in this process. */
    public static boolean hasOpenXposed() {
        try {
            // Only ClassNotFoundException maps to false; other errors from loading the class
            // propagate.
            Class.forName("de.robv.android.xposed.XposedBridge");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceProduct() {
        return Build.PRODUCT;
    }
}
