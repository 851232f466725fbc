/*
 * Builds, signs and opens an in-app announcement page from one stored base URL, in NoticeDialog
 * windows or preloaded through WebViewManager. When the login module reports login info,
 * getAuthKey fetches an auth key from the genAuthKey endpoint, caches it per URL for an hour, and
 * getUrl merges its fields into the page query. checkState asks the getAlertAnn endpoint whether a
 * pop-up exists, reports this through the framework callback, and then either prepares a hidden
 * login dialog for later reshow or only caches the page. Every dialog created is recorded in
 * dialogCache, which lets startServer start the local HTTP server. url must be set by
 * attachBaseContext or initUrl first; until then open, setServerId, cacheLoginUrl and
 * cacheUnLoginUrl do nothing.
 */
package com.torvinor.module.notice

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.webkit.WebView
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.framework.base.H
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.module.info.InfoModuleHandler
import com.torvinor.framework.utils.ComboLog
import com.torvinor.framework.utils.FrameworkTools
import com.torvinor.module.notice.constants.NoticeH
import com.torvinor.module.notice.entity.CheckEntity
import com.torvinor.module.notice.entity.GetAuthKeyEntity
import com.torvinor.module.notice.utils.NoticeUtils
import com.torvinor.support.localhttp.LocalHttpManager
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.http.SimpleCallback
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.Tools
import org.json.JSONObject
import java.net.URLEncoder

internal class NoticeHandler private constructor() {

    companion object {
        /**
         * Result code passed to getAuthKey callbacks and written as "ret" by callNotify; every
         * failure path in this class uses -1 instead.
         */
        val SUCCESS = 0

        /**
         * The constructor is private, so every caller shares this one url, auth-key cache and
         * dialog map.
         */
        val instance = WebViewHolder.holder
    }

    object WebViewHolder {
        val holder = NoticeHandler()
    }

    /**
     * Base announcement URL that getUrl decorates with query parameters; while it is empty, open,
     * setServerId, cacheLoginUrl and cacheUnLoginUrl return without doing anything.
     */
    private var url: String? = ""

    internal var game: String? = ""
    internal var gameBiz: String? = ""
    /**
     * Filled from the auth_appid query of the URL given to initUrl; when it is empty, checkState
     * stops early and getAuthKey reports -1.
     */
    internal var authAppid = ""

    /**
     * Hidden dialog built by cacheLoginUrl from the signed URL; open and showPopNotice reshow it
     * once and then clear it, so the next call builds the page again.
     */
    private var loginCacheDialog: NoticeDialog? = null
    /**
     * Auth-key entities keyed by the exact URL string passed to getAuthKey; clearAuthKey and
     * hasPopNotice empty it so the next request fetches a new key.
     */
    var cacheAuthKeyMap: HashMap<String, GetAuthKeyEntity> = HashMap()

    /**
     * Maps each dialog made by startUrl to whether it has been shown; a reshown login dialog is
     * flipped to true. This class only adds entries, so after the first dialog startServer(false)
     * always starts the server.
     */
    var dialogCache: MutableMap<NoticeDialog, Boolean> = mutableMapOf()

    fun attachBaseContext(context: Context?) {
        url = NoticeUtils.getAnnounceUrl(context)
    }

    fun setGameConfig(params: String?) {
        val jsonToMapSafety = FrameworkTools.jsonToMapSafety(params)
        // Only the "game" and "game_biz" keys are read; a missing key leaves the field null, which
        // encodeValue later sends as an empty parameter.
        game = jsonToMapSafety["game"]?.toString()
        gameBiz = jsonToMapSafety["game_biz"]?.toString()
    }

    private fun checkPic() {
    }

    /**
     * A null params keeps the current url but still runs the region check below. authAppid is
     * replaced only when the new URL has a non-empty auth_appid, so a URL without one keeps the
     * previous value.
     */
    fun initUrl(params: String?, isSave: Boolean = true) {
        params?.let {
            this.url = it
            NoticeUtils.getUriQuery(this.url, "auth_appid")?.let {
                if (!TextUtils.isEmpty(it)) {
                    this.authAppid = it
                }
            }

            if (isSave) {
                NoticeUtils.saveAnnounceUrl(SDKConfig.instance.activity, this.url)
            }
        }

        // A non-empty region from the login module is the condition for preloading the unsigned or
        // signed page right away.
        if (!TextUtils.isEmpty(FrameworkHandler.instance.moduleCallReturn("login", "get_region"))) {
            cacheUnLoginUrl()
        }
    }

    fun clearAuthKey() {
        cacheAuthKeyMap.clear()
        // needToast is false, so if the logged-in key request fails the callback never runs and
        // nothing is cached.
        getUrl(false) { url ->
            cache(url)
        }
    }

    fun setServerId() {
        if (!TextUtils.isEmpty(url)) {
            cacheUnLoginUrl()
        }
    }

    private fun cache(url: String?, isDestroy: Boolean = true): WebView? {
        if (TextUtils.isEmpty(url)) {
            ComboLog.e("cache url,but the urls are null!")
            return null
        }

        ComboLog.d("cache url is $url")
        // isDestroy is passed straight to WebViewManager.cacheUrl.
        return WebViewManager.instance.cacheUrl(SDKConfig.instance.activity, url, isDestroy)
    }

    private fun cacheDialog(url: String?, isShow: Boolean = true): NoticeDialog? {
        // With isShow false the dialog is created and recorded as not shown, but never displayed.
        return startUrl(url, isShow)
    }

    fun open() {
        if (TextUtils.isEmpty(url)) {
            ComboLog.e("open notice , but the url is empty!")
            return
        }
        // The prepared login dialog is reused only while the login module still reports login
        // info; otherwise a fresh URL is built below.
        if ("true" == FrameworkHandler.instance.moduleCallReturn("login", "has_login_info") && loginCacheDialog != null
        ) {
            // 若有登陆缓存页，直接展示
            dialogCache[loginCacheDialog!!] = true
            loginCacheDialog?.reshow()
            loginCacheDialog = null
            return
        }
        // 公告
        getUrl(true) { url ->
            startUrl(url)
            // Runs inside the getUrl callback, so the server starts only after a URL was produced;
            // needToast true means a failed key request still opens the unsigned page.
            startServer(true)
        }

    }

    val mMainHandler = Handler(Looper.getMainLooper())
    /**
     * Returns true only when login info is reported and a prepared login dialog was reshown. Off
     * the main thread the check is posted to mMainHandler and the caller waits; flag 0 means
     * shown, 1 means nothing to show.
     */
    fun showPopNotice(): Boolean {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // 非主线程
            var flag = -1
            mMainHandler.post {
                if ("true" == FrameworkHandler.instance.moduleCallReturn("login", "has_login_info")
                ) {
                    // 若有缓存页，直接展示
                    loginCacheDialog?.let {
                        dialogCache[it] = true
                        loginCacheDialog?.reshow()
                        loginCacheDialog = null
                        flag = 0
                    }
                }
                if (flag == -1) {
                    flag = 1
                }
                ComboLog.d("show pop notice main $flag")
            }
            // Blocks the calling thread until the posted block has set flag to 0 or 1.
            while (flag == -1) {
                ComboLog.d("show pop notice while")
            }
            return flag == 0
        } else {
            // 主线程
            if ("true" == FrameworkHandler.instance.moduleCallReturn("login", "has_login_info")
            ) {
                // 若有缓存页，直接展示
                loginCacheDialog?.let {
                    dialogCache[it] = true
                    loginCacheDialog?.reshow()
                    loginCacheDialog = null
                    return true
                }
            }
        }
        return false
    }

    fun stopServer() {
        LocalHttpManager.instance.stop()
    }

    fun startServer(startAnyWay: Boolean = false) {
        // Without startAnyWay the server starts only once at least one dialog has been recorded.
        if (startAnyWay || dialogCache.isNotEmpty()) {
            ComboLog.d("local http start")
            LocalHttpManager.instance.start()
        }
    }

    fun hasPopNotice() {
        // Clearing first makes checkState always request a new auth key instead of reusing a
        // cached one.
        cacheAuthKeyMap.clear()
        checkState()
    }

    fun callback(funcName: String?, data: String?) {
        FrameworkHandler.instance.callback(funcName, data)
    }

    fun callNotify(funcName: String?, data: String?) {
        // Wraps data as ret 0, an empty msg and the data string, while callback passes data
        // through unchanged.
        FrameworkHandler.instance.callback(funcName, getResultJson(SUCCESS, "", data))
    }

    //需要登陆的token调用
    fun cacheLoginUrl() {
        if (!TextUtils.isEmpty(url)) {
            // If the key request fails the callback does not run, so loginCacheDialog keeps its
            // previous value.
            getUrl(needToast = false) {
                loginCacheDialog = cacheDialog(it, false)
                startServer(true)
            }
        }
    }

    // 跳转公告
    fun startNewUrl(url: String?) {
        // A link with its own auth_appid is signed with a key fetched for that appid, cached under
        // the link itself; without login info or an auth_appid it opens as given.
        val authAppid = NoticeUtils.getUriQuery(url, "auth_appid")
        if (TextUtils.isEmpty(authAppid)) {
            startUrl(url)
        } else {
            if ("true" == FrameworkHandler.instance.moduleCallReturn("login", "has_login_info"))
                getAuthKey(authAppid!!, url) { ret, entity ->
                    if (ret == SUCCESS) {
                        val queryMap = hashMapOf(
                            "authkey_ver" to entity?.authKeyVer?.toString(),
                            "sign_type" to entity?.signType?.toString(),
                            "authkey" to entity?.authKey
                        )

                        // Only authkey_ver, sign_type and authkey are merged into the link; the
                        // game and language parameters that getUrl adds are not.
                        startUrl(NoticeUtils.replaceOrAddQuery(url, queryMap))
                    } else {
                        // 拿不到 authKey，直接打开传入的 url
                        startUrl(url)
                    }
                }
            else {
                // 拿 authKey 入参不足，直接打开传入的 url
                startUrl(url)
            }
        }
    }

    private fun startUrl(url: String?, isShow: Boolean = true): NoticeDialog? {
        if (TextUtils.isEmpty(url)) {
            ComboLog.e("start url but the url is empty")
            return null
        }
        // Uses the activity held by SDKConfig; the url!! is covered by the empty check above.
        val dialog = NoticeDialog(SDKConfig.instance.activity, url!!, isShow)
        if (isShow) {
            dialog.show()
            dialogCache[dialog] = true
        } else {
            dialogCache[dialog] = false
        }
        return dialog
    }

    private fun checkState() {
        if (TextUtils.isEmpty(authAppid)) {
            ComboLog.w("auth appid is empty")
            return
        }
        getAuthKey { ret, entity ->
            if (ret == SUCCESS) {
                // Each value passes through encodeValue, so null fields become empty parameters;
                // for example a null gameBiz yields "&game_biz=&lang=...".
                val checkUrl = StringBuilder("${NoticeH.getUrl()}common/announcement/api/getAlertAnn")
                    .append("?game=")
                    .append(encodeValue(game))
                    .append("&game_biz=")
                    .append(encodeValue(gameBiz))
                    .append("&lang=")
                    .append(encodeValue(InfoModuleHandler.instance.language))
                    .append("&authkey=")
                    .append(encodeValue(entity?.authKey))
                    .append("&sign_type=")
                    .append(encodeValue(entity?.signType?.toString()))
                    .append("&auth_appid=")
                    .append(encodeValue(authAppid))
                    .append("&authkey_ver=")
                    .append(encodeValue(entity?.authKeyVer?.toString()))
                    .toString()
                OkhttpHelper.get(
                    NoticeUtils.appendCommonQuery(checkUrl), null, H.getHeader(), object : SimpleCallback<CheckEntity>() {
                        override fun onUiSuccess(entity: CheckEntity?) {
                            // A null entity sends the string "null" as the red-point data.
                            callNotify(
                                "notice_notify_notice_red_point", entity?.remind.toString()
                            )
                            // 有弹窗
                            if (entity != null && entity.alert) {
                                callNotify("notice_notify_show_pop_notice", "true")
                                // The pop-up page is prepared hidden here so that open or
                                // showPopNotice can reshow it later without reloading.
                                cacheLoginUrl()
                            } else {
                                // Without an alert only the WebView is warmed; no dialog is
                                // created.
                                getUrl(false) { url ->
                                    cache(url)
                                }
                            }
                        }

                        override fun onUiFailure(code: Int, msg: String?) {
                            ComboLog.d("请求失败：$code|$msg")
                            // A failed check takes the same path as "no alert", so the page is
                            // still preloaded.
                            getUrl(false) { url ->
                                cache(url)
                            }
                        }

                    })
            } else {
                // Without a valid auth key, any previously prepared login dialog is dismissed and
                // dropped.
                destroyLoginWebview()
            }
        }
    }

    internal fun destroyLoginWebview() {
        loginCacheDialog?.dismiss()
        loginCacheDialog = null
    }

    private fun cacheUnLoginUrl() {
        if (!TextUtils.isEmpty(url)) {
            getUrl(false) { url ->
                cache(url)
            }
        }
    }

    /**
     * Three outcomes: logged in with a key gives the fully signed URL with login_need "2"; logged
     * in without a key gives the unsigned URL only when needToast is true and otherwise never
     * calls back; not logged in calls back at once with game_biz and lang only.
     */
    private fun getUrl(needToast: Boolean = false, callback: (String?) -> Unit) {
        if ("true" == FrameworkHandler.instance.moduleCallReturn("login", "has_login_info")
        ) {
            getAuthKey { ret, entity ->
                if (ret == SUCCESS) {
                    val queryMap = hashMapOf(
                        "authkey_ver" to entity?.authKeyVer?.toString(),
                        "sign_type" to entity?.signType?.toString(),
                        "game" to game,
                        "game_biz" to gameBiz,
                        "lang" to InfoModuleHandler.instance.language,
                        "login_need" to "2",
                        "authkey" to entity?.authKey,
                        "sign_type" to entity?.signType?.toString(),
                        "auth_appid" to authAppid
                    )
                    val appendQuery = NoticeUtils.replaceOrAddQuery(url, queryMap)
                    val returnUrl = NoticeUtils.appendCommonQuery(appendQuery)

                    callback.invoke(returnUrl)
                } else if (needToast) {
                    val queryMap = hashMapOf(
                        "game_biz" to gameBiz,
                        "lang" to InfoModuleHandler.instance.language
                    )
                    val appendQuery = NoticeUtils.replaceOrAddQuery(url, queryMap)

                    val returnUrl = NoticeUtils.appendCommonQuery(appendQuery)
                    callback.invoke(returnUrl)
                }
            }
        } else {
            val queryMap = hashMapOf(
                "game_biz" to gameBiz, "lang" to InfoModuleHandler.instance.language
            )
            val appendQuery = NoticeUtils.replaceOrAddQuery(url, queryMap)
            val returnUrl = NoticeUtils.appendCommonQuery(appendQuery)

            callback.invoke(returnUrl)
        }
    }

    fun getAuthKey(
        authAppid: String = this.authAppid,
        url: String? = this.url,
        callback: (Int, GetAuthKeyEntity?) -> Unit
    ) {
        // Both the appid and the URL are required; either being empty fails at once with -1.
        if (TextUtils.isEmpty(authAppid) || TextUtils.isEmpty(url)) {
            callback.invoke(-1, null)
            return
        }
        if (cacheAuthKeyMap.containsKey(url!!)) {
            val entity = cacheAuthKeyMap[url]
            // 3600000 ms is one hour: a key cached at time T is reused at T+59 min and fetched
            // again at T+61 min. Expired entries stay in the map until they are overwritten.
            if (entity != null && System.currentTimeMillis() - entity.cacheAuthKeyTime < 3600000) { // 未过1小时
                callback.invoke(SUCCESS, entity)
                return
            }
        }

        // The target URL goes to the server inside the ext JSON string as {"url": ...}.
        val ext = JSONObject().apply {
            putOpt("url", url)
        }
        val generateParams = hashMapOf(
            "app_id" to InfoModuleHandler.instance.appId.toString(),
            "channel_id" to InfoModuleHandler.instance.channelId.toString(),
            "open_id" to FrameworkHandler.instance.moduleCallReturn("login", "get_open_id"),
            "combo_token" to FrameworkHandler.instance.moduleCallReturn("login", "get_combo_token"),
            "auth_appid" to authAppid,
            "ext" to ext.toString(),
            "region" to FrameworkHandler.instance.moduleCallReturn("login", "get_region")
        )

        // The signature covers only the seven parameters above; authkey_ver and sign_type are
        // added afterwards and are not part of it.
        val sign = Tools.signNewString(generateParams, InfoModuleHandler.instance.appKey)
        generateParams["sign"] = sign

        // authkey_ver 与 sign_type 取自传入 url 的参数
        val agkkeyVerFind = NoticeUtils.getUriQuery(url, "authkey_ver")
        val signTypeFind = NoticeUtils.getUriQuery(url, "sign_type")
        // These two values are copied from the target URL only when present, so a URL without them
        // sends neither.
        if (!TextUtils.isEmpty(agkkeyVerFind)) {
            generateParams["authkey_ver"] = agkkeyVerFind!!
        }
        if (!TextUtils.isEmpty(signTypeFind)) {
            generateParams["sign_type"] = signTypeFind!!
        }

        OkhttpHelper.get(
            "${H.base}combo/granter/login/genAuthKey",
            generateParams,
            H.getHeader(),
            object : SimpleCallback<GetAuthKeyEntity>() {
                override fun onUiFailure(code: Int, msg: String?) {
                    callback.invoke(-1, null)
                }

                override fun onUiSuccess(entity: GetAuthKeyEntity?) {
                    // An entity that fails isValid is treated like a failed request, so only valid
                    // keys are timestamped and cached.
                    if (entity == null || !entity.isValid()) {
                        callback.invoke(-1, null)
                    } else {
                        entity.cacheAuthKeyTime = System.currentTimeMillis()
                        cacheAuthKeyMap[url!!] = entity
                        callback.invoke(SUCCESS, entity)
                    }
                }

            })
    }

    /**
     * The "data" key is left out when data is null; for example (0, "", "true") gives ret 0, an
     * empty msg and data "true".
     */
    private fun getResultJson(code: Int, msg: String, data: String? = null): String {
        val retData = HashMap<String, Any?>()
        retData["ret"] = code
        retData["msg"] = msg
        data?.let {
            retData["data"] = data
        }

        return GsonUtils.toString(retData)
    }

    /**
     * Null or empty input becomes an empty string; any other value is form-encoded, so a space
     * becomes "+".
     */
    internal fun encodeValue(value: String?): String {
        if (TextUtils.isEmpty(value)) {
            return ""
        }
        return URLEncoder.encode(value)
    }
}
