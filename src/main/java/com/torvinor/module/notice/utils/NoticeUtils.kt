/*
 * Helpers for the notice module that store the announce URL, read strings and player values from
 * the login module, rewrite URL query strings, and keep a per-day ID set in preferences.
 */
package com.torvinor.module.notice.utils

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.framework.base.SDKConfig
import com.torvinor.module.notice.constants.NoticeConst
import com.torvinor.support.base.info.SDKInfo
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.PreferenceTools
import com.landaRen.support.utils.ToastUtils
import java.text.SimpleDateFormat
import java.util.Date

object NoticeUtils {

    private const val ANNOUNCE_URL = "announce_url"
    /**
     * Day key for the stored set; since reads and writes both format the current date, the
     * previous day's set is ignored once the day changes.
     */
    private val dataFormat = SimpleDateFormat("yyyyMMdd")

    fun saveAnnounceUrl(context: Context?, url: String?) {
        PreferenceTools.saveString(context, ANNOUNCE_URL, url)
    }

    fun getAnnounceUrl(context: Context?): String {
        return PreferenceTools.getString(context, ANNOUNCE_URL)
    }

    fun showToast(key: String?) {
        ToastUtils.show(SDKConfig.instance.activity, getString(key))
    }

    /**
     * A null result from the login module becomes an empty string, as in the getters below.
     */
    fun getString(key: String?): String {
        return FrameworkHandler.instance.moduleCallReturn("login", "get_string", key) ?: ""
    }

    /**
     * 获取现在的服务器等级
     */
    fun getLevel(): String {
        return FrameworkHandler.instance.moduleCallReturn("login", "get_level") ?: ""
    }

    fun getUid(): String {
        return FrameworkHandler.instance.moduleCallReturn("login", "get_role_id") ?: ""
    }

    fun getRegion(): String {
        return FrameworkHandler.instance.moduleCallReturn("login", "get_region") ?: ""
    }

    /**
     * A null or empty uri gives an empty string rather than null.
     */
    fun getUriQuery(uri: String?, key: String?): String? {
        if (TextUtils.isEmpty(uri)) {
            return ""
        }
        return Uri.parse(uri).getQueryParameter(key)
    }

    /**
     * Keeps existing keys in order, replacing a value only with a non-empty param, then appends
     * the remaining non-empty params; a?x=1&y=2 with y=5 and z=9 gives a?x=1&y=5&z=9.
     */
    fun replaceOrAddQuery(uri: String?, params: MutableMap<String, out String?>?): String {
        if (TextUtils.isEmpty(uri)) {
            return ""
        }
        val mUri: Uri = Uri.parse(uri)
        val builder: Uri.Builder = mUri.buildUpon().clearQuery()
        // queryParameterNames is a set, so a repeated key is rewritten once, with its first value.
        for (key in mUri.queryParameterNames) {
            var value: String?
            if (params?.containsKey(key) == true) {
                value = if (!TextUtils.isEmpty(params[key])) {
                    params[key]
                } else {
                    mUri.getQueryParameter(key)
                }
                // Changes the caller's map so the append loop below skips this key.
                params.remove(key)
            }else{
                value = mUri.getQueryParameter(key)
            }
            builder.appendQueryParameter(key, value)
        }
        params?.forEach {
            if (!TextUtils.isEmpty(it.value)){
                builder.appendQueryParameter(it.key, it.value)
            }
        }
        return builder.build().toString()
    }

    /**
     * An empty region leaves any existing region value unchanged.
     */
    fun appendCommonQuery(uri: String?): String {
        val map:MutableMap<String,String> = mutableMapOf()
        map["region"] = getRegion()
        map["bundle_id"] = SDKConfig.instance.activity.applicationInfo.packageName
        map["platform"] = "android"
        map["channel_id"] = SDKInfo.channelId.toString()
        return replaceOrAddQuery(uri, map)
    }

    /**
     * Drops one trailing question mark; null passes through.
     */
    fun removeLastChar(url: String?): String? {
        if (url?.endsWith("?") == true) {
            val index: Int = url.length - 1
            return url.substring(0, index)
        }
        return url
    }

    /**
     * Returns today's stored list as a set, or an empty set when nothing is stored for today.
     */
    fun getTodaySet(context: Context): Set<String> {
        val todayKey = dataFormat.format(Date())
        val map = GsonUtils.toMaps<Any>(
            PreferenceTools.getString(
                context,
                NoticeConst.Key.NOTICE_PRE_NAME,
                NoticeConst.Key.NO_INTERRUPTIONS
            )
        )
        if (!map.isNullOrEmpty()) {
            val list = map[todayKey] as List<String>?
            if (list != null) {
                return list.toMutableSet()
            }
        }
        return mutableSetOf()
    }

    /**
     * Overwrites the stored map with only today's entry, dropping other days.
     */
    fun updateTodaySet(context: Context, data: Set<String>) {
        val todayKey = dataFormat.format(Date())
        PreferenceTools.saveString(
            context,
            NoticeConst.Key.NOTICE_PRE_NAME,
            NoticeConst.Key.NO_INTERRUPTIONS,
            GsonUtils.toString(mapOf(todayKey to data))
        )
    }

    /**
     * For uid 7, region r1 and id 3 this gives 7_r1_3.
     */
    fun getPicShowValue(id: Int): String {
        return "${getUid()}_${getRegion()}_$id"
    }
}
