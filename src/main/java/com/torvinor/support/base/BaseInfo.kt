/*
 * Holds process-wide SDK state on one shared instance: the current activity, device id, language
 * code and the string table that getString reads. init must run first, because the language and
 * font methods read the lateinit activity. setLanguage applies the strings already on the device
 * at once, then asks the server for a version and downloads a newer table only when the stored
 * version differs. When the download finishes, the new table is applied only if the language has
 * not changed meanwhile. It also tracks downloaded fonts both in readyFont and as a JSON array of
 * name/md5 entries in preferences, which FontDownloadCallback adds to.
 */
package com.torvinor.support.base

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.google.gson.JsonObject
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.http.SimpleCallback
import com.landaRen.support.utils.DeviceUtils
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PreferenceTools
import java.io.File
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@SuppressLint("StaticFieldLeak")
class BaseInfo {
    object Holder {
        /**
         * A Kotlin object is initialised on first access, under the JVM's class-initialisation
         * lock, so the single BaseInfo is built lazily and once.
         */
        val holder = BaseInfo()
    }

    companion object {
        val instance: BaseInfo = Holder.holder

        const val FONT_DOWNLOAD_SP_NAME = "font_download_sp_name"
        const val FONT_DOWNLOAD_KEY = "font_download_key"
        const val NAME = "name"
        const val MD5 = "md5"
    }


    /**
     * Reading this before init throws UninitializedPropertyAccessException, which every method
     * that uses activity relies on init to prevent.
     */
    lateinit var activity: Activity
    var deviceId: String = ""
    var env = 0
    var orientation = 0
    /**
     * The string table that getString reads. checkLanguage replaces it as a whole and never merges
     * it with the previous table.
     */
    var s: Map<String, String> = LinkedHashMap()
    var lang: String = "zh-cn"
    var gameVersion: String? = ""
    var channelVersion: String = "0.0.0"
    var channelId: Int = 1
    /**
     * Font names known to exist on disk, added by getLocalReadyFont and by successful downloads;
     * nothing here removes names.
     */
    val readyFont: MutableSet<String> = mutableSetOf()

    /**
     * Stores the activity and device id before starting KibanaDataReport, so that init sees a
     * populated BaseInfo if it reads one.
     */
    fun init(activity: Activity) {
        this.activity = activity
        this.deviceId = DeviceUtils.getDeviceID(activity.applicationContext)
        KibanaDataReport.instance.init(activity)
    }

    /**
     * Pulls the game's client config for the environment just set and keeps it in the
     * preferences "client_config" under the game_biz.
     */
    fun pullClientConfig(activity: Activity, gameBiz: String) {
        OkhttpHelper.get(H.base + "combo/granter/api/getClientConfig", hashMapOf("game_biz" to gameBiz), H.getHeader(),
            object : SimpleCallback<JsonObject>() {
                override fun onUiSuccess(entity: JsonObject?) {
                    // A null entity still reaches here, and Kotlin's nullable toString stores the
                    // text "null" under the game_biz key.
                    PreferenceTools.saveString(activity, "client_config", gameBiz, entity.toString())
                }

                override fun onUiFailure(code: Int, msg: String?) {
                    LogUtils.e("pull client config failed: $code $msg")
                }
            })
    }

    /**
     * Uses the key itself as the fallback text. With s = {"ok" to "OK"}, "ok" gives "OK" while
     * "cancel" gives "cancel".
     */
    fun getString(str: String?): String? {
        return if (s.containsKey(str)) s[str] else str
    }

    /**
     * Sets this.lang before any network reply arrives, because languageUpdate compares against it
     * to discard a reply for a language the caller has since left. An empty lang returns early and
     * changes nothing.
     */
    fun setLanguage(
        lang: String,
        appid: Int?,
        update: (String, Map<String, String>?) -> Unit
    ) {
        if (TextUtils.isEmpty(lang)) {
            LogUtils.e("set language but the param is null!")
            return
        }
        this.lang = lang
        val path = Tools.getSPath(activity.applicationContext, lang)
        OkhttpHelper.get(H.getLangBase() + H.getLanguageVersionPath(), null,
            object : SimpleCallback<VersionEntity>() {
                override fun onUiSuccess(entity: VersionEntity?) {
                    if (entity == null) {
                        return
                    }
                    // A server version equal to the one saved for this language means the file on
                    // disk is current, so nothing is downloaded.
                    if (entity.version == Tools.getSVersion(activity.applicationContext, lang)) {
                        return
                    }

                    languageUpdate(lang, entity.version, path, update)
                }

                override fun onUiFailure(code: Int, msg: String?) {
                    LogUtils.e("setLanguage failed")
                }
            }, true)
        // Runs right away, before the version request returns, using the table on disk. The
        // callback gets that raw table, which may be null or empty, while s may hold a bundled
        // fallback from checkLanguage.
        update(
            lang, checkLanguage(
                com.landaRen.support.utils.Tools.parseS(activity.applicationContext, path, ""),
                lang
            )
        )
        downloadFont(activity.applicationContext, appid)
    }


    /**
     * Takes lang (fallback when lang is empty) with the strings already on the device, the
     * downloaded table or else the bundled one, without asking the server.
     */
    fun setLanguageByCache(lang: String?, fallback: String) {
        val language = if (TextUtils.isEmpty(lang)) fallback else lang!!
        this.lang = language
        val path = Tools.getSPath(activity.applicationContext, language)
        // No callback is given, so only s and lang change here.
        checkLanguage(com.landaRen.support.utils.Tools.parseS(activity.applicationContext, path, ""), language)
    }

    /**
     * Downloads the table for lang, saves the version and the decoded text to dataPath, and then
     * parses it. Saving happens even when lang has since been replaced, so the cache for that
     * language stays current although nothing is applied.
     */
    private fun languageUpdate(
        lang: String, version: Int, dataPath: String,
        update: (String, Map<String, String>?) -> Unit
    ) {
        val url = H.getLangBase() + String.format(H.getLangPath(), lang)
        OkhttpHelper.get(url, null, object : SimpleCallback<JsonObject>() {
            override fun onUiSuccess(entity: JsonObject?) {
                if (entity == null) {
                    return
                }
                val body = entity.toString()
                if (TextUtils.isEmpty(body)) {
                    return
                }
                Tools.saveVersion(activity.applicationContext, lang, version)
                val decodeBody = Tools.unicodeToCn(body)
                Tools.saveSData(decodeBody, dataPath)
                val langData = GsonUtils.toMaps<String>(decodeBody)
                // Example: setLanguage("en") and then setLanguage("ja") before the "en" reply
                // lands. The "en" data is saved to disk, but s stays on the "ja" table.
                if (this@BaseInfo.lang != lang) {
                    return
                }
                update(lang, checkLanguage(langData, lang))

            }

            override fun onUiFailure(code: Int, msg: String?) {
                LogUtils.e("languageUpdate failed")
            }
        }, true)
    }

    private fun downloadFont(context: Context, appid: Int?) {
        // Loads readyFont from the stored list before the request, so fonts already on disk are
        // known even if the download fails.
        getLocalReadyFont(context)
        val params: HashMap<String, String?> = HashMap()
        // A null appid becomes the text "null", because Kotlin's toString on a null Int? returns
        // that string.
        params["app_id"] = appid.toString()
        OkhttpHelper.get(
            H.base + "combo/granter/api/getFont",
            params, H.getHeader(), FontDownloadCallback(this, context)
        )
    }

    /**
     * Reads the stored array of {name, md5}. It adds to readyFont each name whose file exists
     * under the font directory, and drops the entries whose file is missing before writing the
     * array back. Stored text that is not a JSON array, empty text included, raises JSONException,
     * which is only logged, so readyFont and the stored list stay unchanged.
     */
    private fun getLocalReadyFont(context: Context) {
        val jsonString =
            PreferenceTools.getString(context, FONT_DOWNLOAD_SP_NAME, FONT_DOWNLOAD_KEY)
        try {
            val deleteIndex: MutableList<Int> = mutableListOf()
            val jsonArray = JSONArray(jsonString)
            val length = jsonArray.length()
            for (index in 0 until length) {
                val name = jsonArray.getJSONObject(index).optString(NAME)
                if (File(context.getFontParentPath() + name).exists()) {
                    readyFont.add(name)
                } else {
                    deleteIndex.add(index)
                }
            }
            //从后往前删除下标才不会变化
            for (i in deleteIndex.reversed()) {
                jsonArray.remove(i)
            }
            PreferenceTools.saveString(
                context,
                FONT_DOWNLOAD_SP_NAME,
                FONT_DOWNLOAD_KEY,
                jsonArray.toString()
            )
        } catch (e: JSONException) {
            LogUtils.d("local json error:$e")
        }
    }

    /**
     * Inserts or updates a name-to-md5 entry. An empty stored string starts a one-entry array.
     * Otherwise every entry with a matching name gets the new md5, and a new entry is appended
     * only when none matched.
     */
    internal fun updateFontDownload(context: Context, key: String, value: String?) {
        val jsonString =
            PreferenceTools.getString(context, FONT_DOWNLOAD_SP_NAME, FONT_DOWNLOAD_KEY)
        if (TextUtils.isEmpty(jsonString)) {
            val jsonArray = JSONArray()
            val jsonObject = JSONObject()
            jsonObject.putOpt(NAME, key)
            jsonObject.putOpt(MD5, value)
            jsonArray.put(jsonObject)
            PreferenceTools.saveString(
                context,
                FONT_DOWNLOAD_SP_NAME,
                FONT_DOWNLOAD_KEY,
                jsonArray.toString()
            )
        } else {
            try {
                val jsonArray = JSONArray(jsonString)
                val length = jsonArray.length()
                var isUpdate = false
                for (add in 0 until length) {
                    val jsonObject = jsonArray.optJSONObject(add)
                    val optName = jsonObject.optString(NAME)
                    if (!TextUtils.isEmpty(optName)) {
                        if (optName == key) {
                            jsonObject.put(MD5, value)
                            isUpdate = true
                        }
                    }
                    // Writes the object back at its own index, leaving both the order and the
                    // array length unchanged.
                    jsonArray.put(add, jsonObject)
                }
                if (!isUpdate) {
                    val subJsonObject = JSONObject()
                    subJsonObject.putOpt(NAME, key)
                    subJsonObject.putOpt(MD5, value)
                    jsonArray.put(subJsonObject)
                }
                PreferenceTools.saveString(
                    context,
                    FONT_DOWNLOAD_SP_NAME,
                    FONT_DOWNLOAD_KEY,
                    jsonArray.toString()
                )
            } catch (e: JSONException) {
                LogUtils.d("update font download :$e")
            }
        }

    }


    /**
     * Chooses the table for s in order: the given data if it is non-empty, then the table parsed
     * from sdk/s/<lang>.json, then sdk/s/zh-cn.json, then an empty map. It returns the langData it
     * was given, not the table it chose, so callers can get null while s holds a fallback.
     */
    private fun checkLanguage(
        langData: Map<String, String>?,
        lang: String
    ): Map<String, String>? {
        if (langData != null && langData.isNotEmpty()) {
            this.s = langData
        } else {
            val data: Map<String, String>? =
                com.landaRen.support.utils.Tools.parseS(
                    activity.applicationContext,
                    "",
                    "sdk/s/$lang.json"
                )
            if (data != null && data.isNotEmpty()) {
                this.s = data.toMutableMap()
            } else {
                val df: Map<String, String>? = com.landaRen.support.utils.Tools.parseS(
                    activity.applicationContext,
                    "",
                    "sdk/s/zh-cn.json"
                )
                this.s = df ?: LinkedHashMap()
            }
        }
        return langData
    }
}
