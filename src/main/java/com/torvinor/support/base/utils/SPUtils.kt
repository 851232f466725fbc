package com.torvinor.support.base.utils

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils

/**
 * des:SharedPreferences相关工具类
 */
class SPUtils private constructor(context: Context, spName: String) {

    /**
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    private val sp: SharedPreferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE)

    companion object {
        // One instance per file name is cached for the process, so later calls reuse the first
        // context passed for that name.
        fun getInstance(context: Context, spName: String = "miHoYoSDK"): SPUtils {
            var name = spName
            // An empty name maps to the default file, so "" and the default share one instance.
            if (TextUtils.isEmpty(name)) name = "miHoYoSDK"
            var spUtils = sSPMap[name]
            if (spUtils == null) {
                spUtils = SPUtils(context, name)
                sSPMap[name] = spUtils
            }
            return spUtils
        }

        private val sSPMap: MutableMap<String, SPUtils> = HashMap()
    }

    /**
     * SP中写入String类型value
     * @param key     键
     * @param value   值
     */
    fun put(key: String, value: String) {
        // apply() updates memory at once and writes to disk in the background, so a read right
        // after sees the new value.
        sp.edit().putString(key, value).apply()
    }

    /**
     * SP中读取String
     * @param key      键
     * @param default  默认值
     * @return 存在返回对应值，不存在返回默认值
     */
    @JvmOverloads
    fun getString(key: String, default: String = ""): String? {
        // A key stored with another type throws ClassCastException instead of returning the
        // default.
        return sp.getString(key, default)
    }

    /**
     * SP中写入int类型value
     * @param key     键
     * @param value   值
     */
    fun put(key: String, value: Int) {
        sp.edit().putInt(key, value).apply()
    }

    /**
     * SP中读取int
     * @param key      键
     * @param default  默认值
     */
    @JvmOverloads
    fun getInt(key: String, default: Int = -1): Int {
        // A stored -1 looks the same as a missing key; use contains to tell them apart.
        return sp.getInt(key, default)
    }

    /**
     * SP中写入long类型value
     * @param key     键
     * @param value   值
     */
    fun put(key: String, value: Long) {
        sp.edit().putLong(key, value).apply()
    }

    /**
     * SP中读取long
     * @param key      键
     * @param default  默认值
     */
    @JvmOverloads
    fun getLong(key: String, default: Long = -1L): Long {
        return sp.getLong(key, default)
    }

    /**
     * SP中写入float类型value
     * @param key     键
     * @param value   值
     */
    fun put(key: String, value: Float) {
        sp.edit().putFloat(key, value).apply()
    }

    /**
     * SP中读取float
     * @param key      键
     * @param default  默认值
     */
    @JvmOverloads
    fun getFloat(key: String, default: Float = -1f): Float {
        return sp.getFloat(key, default)
    }

    /**
     * SP中写入boolean类型value
     * @param key     键
     * @param value   值
     */
    fun put(key: String, value: Boolean) {
        sp.edit().putBoolean(key, value).apply()
    }

    /**
     * SP中读取boolean
     * @param key      键
     * @param default  默认值
     */
    @JvmOverloads
    fun getBoolean(key: String, default: Boolean = false): Boolean {
        return sp.getBoolean(key, default)
    }

    /**
     * SP中写入Set<String>类型value
     * @param key     键
     * @param values   值
     */
    fun put(key: String, values: Set<String>) {
        sp.edit().putStringSet(key, values).apply()
    }

    /**
     * SP中读取Set<String>
     * @param key      键
     * @param default  默认值
     */
    @JvmOverloads
    fun getStringSet(key: String, default: Set<String> = emptySet()): Set<String>? {
        // The returned set should not be modified; copy it before changing it and write it back
        // with put.
        return sp.getStringSet(key, default)
    }

    /**
     * SP中获取所有键值对
     * @return Map对象
     */
    val all: Map<String, *>
        get() = sp.all

    /**
     * SP中移除键值对
     * @param key     键
     */
    fun remove(key: String) {
        sp.edit().remove(key).apply()
    }

    /**
     * 判断SP中是否包含某个key
     */
    operator fun contains(key: String): Boolean {
        return sp.contains(key)
    }

    /**
     * SP中清除所有数据
     */
    fun clear() {
        // Removes every key in this file, including keys written by other holders of the same
        // name.
        sp.edit().clear().apply()
    }
}
