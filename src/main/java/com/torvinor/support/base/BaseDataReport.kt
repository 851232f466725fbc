/*
 * Gathers a snapshot of device, app and environment facts into one string-keyed map, through a
 * lazily created singleton. Each value comes from a call to DeviceUtils or ApkUtils, and the keys
 * come from the nested ConstantKey constants. Nothing is cached: each call to getBaseData queries
 * every source again.
 */
package com.torvinor.support.base

import android.content.Context
import com.torvinor.support.base.utils.ApkUtils
import com.landaRen.support.utils.DeviceUtils

class BaseDataReport private constructor() {

    companion object {
        /**
         * Volatile makes a write of the new instance by one thread visible to the unlocked null
         * check in the getter on other threads, which double-checked locking depends on.
         */
        @Volatile
        var INSTANCE: BaseDataReport? = null

        /**
         * Double-checked locking. The outer check skips the lock once an instance exists. The
         * inner check stops two threads that both saw null from each creating an instance, because
         * the second one to enter finds the first one's object.
         */
        val instance: BaseDataReport
            get() {
                if (INSTANCE == null) {
                    synchronized(this) {
                        if (INSTANCE == null) {
                            INSTANCE = BaseDataReport()
                        }
                        // Returning inside the synchronized block hands back the object set under
                        // the lock. A thread that finds the instance already set returns at the
                        // outer line instead.
                        return INSTANCE!!
                    }
                }
                return INSTANCE!!
            }
    }

    /**
     * Builds a new map on every call, so callers may change it freely, and nothing ties one
     * snapshot to the next. Values are typed Any? because each helper returns its own type, and
     * any of them may put null under its key.
     */
    fun getBaseData(context: Context): HashMap<String, Any?> {
        return HashMap<String, Any?>().apply {
            this[ConstantKey.KEY_RESOLUTION_X] = DeviceUtils.getScreenResolutionX(context)
            this[ConstantKey.KEY_RESOLUTION_Y] = DeviceUtils.getScreenResolutionY(context)
            this[ConstantKey.KEY_PHONE_CHIP_INFO] = DeviceUtils.getCpuModel()
            this[ConstantKey.KEY_WMAC] = DeviceUtils.getMacAddress()
            this[ConstantKey.KEY_BATTERY_STATUS] = DeviceUtils.getBatteryPercentPowerRemaining(context)
            this[ConstantKey.KEY_CHARGE_STATUS] = DeviceUtils.getBatteryChargingStatus(context)
            this[ConstantKey.KEY_TOTAL_TIME] = DeviceUtils.getBoot2NowTime()
            this[ConstantKey.KEY_SCREEN_BRIGHTNESS] = DeviceUtils.getBrightness(context)
            this[ConstantKey.KEY_ANDROID_ID] = DeviceUtils.getAndroidID(context)
            this[ConstantKey.KEY_ROM_CAPACITY] = DeviceUtils.getTotalRomSpace(context)
            this[ConstantKey.KEY_ROM_REMAIN] = DeviceUtils.getRomSpaceRemaining(context)
            this[ConstantKey.KEY_RAM_CAPACITY] = DeviceUtils.getTotalRamSpace(context)
            this[ConstantKey.KEY_RAM_REMAIN] = DeviceUtils.getRamSpaceRemaining(context)
            this[ConstantKey.KEY_VOLUME] = DeviceUtils.getVolumePercent(context)
            this[ConstantKey.KEY_OS_FONT_SCALE] = DeviceUtils.getFontScalePercent(context)
            this[ConstantKey.KEY_PACKAGE] = ApkUtils.getPackageName(context)
            this[ConstantKey.KEY_PROJECT_NAME] = ApkUtils.getAppName(context)
            this[ConstantKey.KEY_APP_USE_LOCAL_DAYS] = DeviceUtils.getUsingDay(context)
            this[ConstantKey.KEY_NETWORK_TYPE] =
                    DeviceUtils.getNetworkType(context)
            this[ConstantKey.KEY_MOBILE_OPERATORS] = DeviceUtils.getOperatorType(context)
            this[ConstantKey.KEY_ANDROID_API_LEVEL] = DeviceUtils.getApiLevel()
            this[ConstantKey.KEY_IS_ROOT] =
                    DeviceUtils.isRooted()
            this[ConstantKey.KEY_DEBUG_STATUS] = DeviceUtils.hasOpenDebugMode(context)
            this[ConstantKey.KEY_PROXY_STATUS] = DeviceUtils.isProxy()
            this[ConstantKey.KEY_EMULATOR_STATUS] =
                    DeviceUtils.isEmulator(context)
            this[ConstantKey.KEY_XPOSED_STATUS] = DeviceUtils.hasOpenXposed()
            this[ConstantKey.KEY_PHONE_BRAND] = DeviceUtils.getDeviceBrand()
            this[ConstantKey.KEY_PHONE_MANUFACTURER] = DeviceUtils.getDeviceManufacturer()
            this[ConstantKey.KEY_DEVICE_MODEL] = DeviceUtils.getDeviceProduct()
            // The OS name is the only fixed value; every other entry is computed at call time.
            this[ConstantKey.KEY_OS] = "Android"
            // Fills os_version from the same getApiLevel call used for android_api_level, so both
            // keys carry the same value.
            this[ConstantKey.KEY_OS_VERSION] = DeviceUtils.getApiLevel()
            this[ConstantKey.KEY_VERSION_CODE] = ApkUtils.getVersionCode(context)
            this[ConstantKey.KEY_ORIGIN_VERSION_NAME] = ApkUtils.getVersionName(context)
        }
    }


    /**
     * These strings are the key names the map is built with, so renaming one changes what any
     * reader of the map must look up; the Kotlin names can change without that effect.
     */
    class ConstantKey {
        companion object {
            const val KEY_RESOLUTION_X: String = "resolution_x"
            const val KEY_RESOLUTION_Y: String = "resolution_y"
            const val KEY_PHONE_CHIP_INFO: String = "phone_chip_info"
            const val KEY_WMAC: String = "wmac"
            const val KEY_BATTERY_STATUS: String = "battery_status"
            const val KEY_CHARGE_STATUS: String = "charge_status"
            const val KEY_TOTAL_TIME: String = "total_time"
            const val KEY_SCREEN_BRIGHTNESS: String = "screen_brightness"
            const val KEY_ANDROID_ID: String = "android_id"
            const val KEY_ROM_CAPACITY: String = "rom_capacity"
            const val KEY_ROM_REMAIN: String = "rom_remain"
            const val KEY_RAM_CAPACITY: String = "ram_capacity"
            const val KEY_RAM_REMAIN: String = "ram_remain"
            const val KEY_VOLUME: String = "volume"
            const val KEY_OS_FONT_SCALE: String = "os_font_scale"
            const val KEY_PACKAGE: String = "package"
            const val KEY_PROJECT_NAME: String = "project_name"
            const val KEY_APP_USE_LOCAL_DAYS: String = "app_use_local_days"
            const val KEY_NETWORK_TYPE: String = "network_type"
            const val KEY_MOBILE_OPERATORS: String = "mobile_operators"
            const val KEY_ANDROID_API_LEVEL: String = "android_api_level"
            const val KEY_IS_ROOT: String = "is_root"
            const val KEY_DEBUG_STATUS: String = "debug_status"
            const val KEY_PROXY_STATUS: String = "proxy_status"
            const val KEY_EMULATOR_STATUS: String = "emulator_status"
            const val KEY_XPOSED_STATUS: String = "xposed_status"
            const val KEY_PHONE_BRAND: String = "phone_brand"
            const val KEY_PHONE_MANUFACTURER: String = "phone_manufacturer"
            const val KEY_DEVICE_MODEL: String = "device_model"
            const val KEY_OS: String = "os"
            const val KEY_OS_VERSION: String = "os_version"
            const val KEY_VERSION_CODE: String = "version_code"
            const val KEY_ORIGIN_VERSION_NAME: String = "origin_version_name"
        }
    }
}
