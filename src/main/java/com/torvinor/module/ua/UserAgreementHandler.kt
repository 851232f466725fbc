/*
 * Drives a user-agreement flow: it stores environment and channel settings, decides from a
 * per-user preference cache whether to launch UserAgreementActivity, and records whether the user
 * accepted or refused. In some cases it also asks a remote agreement-info service before deciding.
 * setEnv or init must run first, because they set the env, appid, language and channel that feed
 * cache keys and requests. load is the shared path behind the public show methods: it reads the
 * cache, shows the agreement or skips it, and reports through the IUACallback. It then always
 * starts a background version comparison that rewrites the cache. onAccept and onRefuse update the
 * cache flag, then invoke and clear the callbacks held by CallbackManager.
 */
package com.torvinor.module.ua

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.ua.constants.UADomain
import com.torvinor.module.ua.entity.AgreementInfoEntity
import com.torvinor.module.ua.entity.AgreementInfosEntity
import com.torvinor.module.ua.entity.GetProtocolEntity
import com.torvinor.module.ua.entity.OperateAgreementEntity
import com.torvinor.module.ua.entity.ProtocolCacheEntity
import com.torvinor.module.ua.entity.ReqGetProtocolEntity
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.base.H
import com.torvinor.support.base.Tools
import com.torvinor.support.base.info.SDKInfo
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.http.SimpleCallback
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.PreferenceTools
import com.landaren.combo.interf.IUAModule
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

class UserAgreementHandler {

    /**
     * Holds the single shared handler; the companion's instance points at it, so every caller
     * shares the same env, user and ad-agreement state.
     */
    private object HandlerHolder {
        val holder = UserAgreementHandler()
    }

    /**
     * Only hide reads this; if nothing assigned it, hide does nothing.
     */
    var showActivity: Activity? = null
    var currentEnv: String = ""
    var appid: String? = ""
    var biz: String? = ""
    var channelId: String? = ""
    var channelVersion: String? = ""
    var type: String? = ""
    var language: String? = ""
    var userId: String? = ""
    var token: String? = ""
    /**
     * Checked only on non-launch loads; a launch load ignores it.
     */
    private var uaEnable: Boolean = true

    // local config 静态文件
    var gameResource: MutableMap<String, String?> = LinkedHashMap()

    // ad通道
    var isNewVerUserAgreement = false
    /**
     * The ad agreement's version and id come from the first entry of the last getAgreementInfos
     * response and are what onAccept reports; setEnv and init reset them to 0.
     */
    var adAgreementVersion = 0
    var adUserAgreementId = 0

    /**
     * 设置env
     */
    fun setEnv(params: String?){
        // The env must arrive as a numeric string; a non-number throws inside the try and is only
        // logged, so no state changes past that point.
        if (TextUtils.isEmpty(params)) {
            ComboLog.i("user agreement init fail | empty params")
            return
        }
        try {
            UADomain.setEnv(Integer.parseInt(params!!), SDKInfo.gameBiz())
            currentEnv = params
            biz = SDKInfo.gameBiz()
            type = SDKInfo.targetGame()
            appid = SDKInfo.envInfo.appId.toString()
            // Client type 8 is also the case showWithToken skips; here it forces channel id "3"
            // instead of SDKInfo's channel.
            if (SDKInfo.clientType == 8) {
                channelId = "3"
            } else {
                channelId = SDKInfo.channelId.toString()
            }
            channelVersion = SDKInfo.channelVersion
            // Clearing user and token means a later load without params keys the cache with an
            // empty id.
            userId = ""
            token = ""
            adAgreementVersion = 0
            adUserAgreementId = 0
            onParseGameResource()
        } catch (e: Exception) {
            ComboLog.i("setEnv error", e)
        }
    }

    /**
     * ua的初始化
     */
    fun init(
        env: Int,
        biz: String,
        appid: String?,
        language: String?,
        channelId: String?,
        type: String?,
        channelVersion: String?
    ) {
        UADomain.setEnv(env, biz)
        currentEnv = env.toString()
        this.biz = biz
        this.type = type
        this.appid = appid
        this.language = language
        if (SDKInfo.clientType == 8) {
            this.channelId = "3"
        } else {
            this.channelId = channelId
        }
        this.channelVersion = channelVersion
        userId = ""
        token = ""
        adAgreementVersion = 0
        adUserAgreementId = 0
        // The language is handed to BaseInfo with a region fallback of "en" overseas and "zh-cn"
        // otherwise.
        BaseInfo.instance.setLanguageByCache(language, if (H.isOversea()) "en" else "zh-cn")
        onParseGameResource()
    }

    /**
     * 显示用户协议，带有token
     */
    fun showWithToken(params: String?, callback: IUAModule.IUACallback) {
        // The callbacks are cleared on both skip paths so that a later onAccept or onRefuse has
        // nothing stale to invoke.
        if (SDKInfo.clientType == 8) {
            callback.onSkip("cloud game skip game called user agreement.")
            CallbackManager.clearCallback()
            return
        }
        val isOpenAtLaunch = false
        if (TextUtils.isEmpty(params)) {
            CallbackManager.clearCallback()
            callback.onSkip("user agreement load fail | empty params")
            return
        }
        load(isOpenAtLaunch, params!!, "", "", callback)

    }

    /**
     * 显示用户协议
     */
    fun load(
        onLaunch: Boolean,
        params: String,
        moduleName: String,
        funcName: String,
        callback: IUAModule.IUACallback
    ) {
        // params is a JSON object string whose "uid" and "token" become the current user; the
        // whole map is also sent as the query of the agreement-info request.
        var map: MutableMap<String, String?> = LinkedHashMap()

        if (params != "") {
            map = GsonUtils.toMaps<String>(params)
            userId = map["uid"]
            token = map["token"]
        }
        /* 第一步：获取本地信息 -----------------------------------------------------------*/
        var isUpdate = true
        val localMessage = getLocalMessage(userId, onLaunch)
        if (localMessage != null) {
            // Only a cached needShow of -1 (set by onAccept, or by getProtocol when no major bump)
            // suppresses the dialog; no cache, or needShow 1, means show.
            isUpdate = localMessage.needShow != -1
        }

        /* 第二步：获取线上获取信息 -------------------------------------------------------*/
        isNewVerUserAgreement = !onLaunch && H.isOversea()
        if (!onLaunch && (!uaEnable || H.isOversea())) {
            if (uaEnable) {
                val header: MutableMap<String, String> = UADomain.getHeader()
                map["biz_key"] = biz

                // The client timeout is cut to 3 for this request; on failure the flow falls back
                // to the cached decision.
                OkhttpHelper.get(OkhttpHelper.resetSpecialOkHttpClientTimeout(3),
                    UADomain.base + "mdk/agreement/api/getAgreementInfos",
                    map, (header + ("Content-Type" to "application/json")),
                    object : SimpleCallback<AgreementInfosEntity?>() {
                        override fun onUiSuccess(data: AgreementInfosEntity?) {
                            val intent = Intent(SDKConfig.instance.activity, UserAgreementActivity::class.java)
                            val agreementInfosEntity: List<AgreementInfoEntity?>? = data?.infoEntities
                            // Only the first returned agreement is used; its extras ride on the
                            // intent to the activity and its id and version are kept for onAccept.
                            if (!agreementInfosEntity.isNullOrEmpty() && agreementInfosEntity[0] != null) {
                                intent.putExtra("user_status_ad_agreement", agreementInfosEntity[0]!!.userStatus)
                                intent.putExtra("url_ad_agreement", agreementInfosEntity[0]!!.contentUrl)
                                intent.putExtra("title_ad_agreement", agreementInfosEntity[0]!!.title)
                                intent.putExtra("reason_show_ad_agreement", agreementInfosEntity[0]!!.reason)
                                adAgreementVersion = agreementInfosEntity[0]!!.agreementVersion
                                adUserAgreementId = agreementInfosEntity[0]!!.agreementId
                            }

                            if (!agreementInfosEntity.isNullOrEmpty() && agreementInfosEntity[0] != null) {
                                // A server reason of AGREEMENT_UPDATE or NEW_AGREEMENT forces the
                                // dialog even when the cache says it was already accepted.
                                if (agreementInfosEntity[0]!!.reason == "AGREEMENT_UPDATE") { // 1、处理协议更新
                                    showUserAgreement(intent, isUpdate, localMessage, onLaunch, funcName, moduleName, callback)
                                    return
                                } else if (agreementInfosEntity[0]!!.reason == "NEW_AGREEMENT") { // 2、新增协议的显示
                                    showUserAgreement(intent, isUpdate, localMessage, onLaunch, funcName, moduleName, callback)
                                    return
                                }
                            }
                            if (isUpdate) {
                                showUserAgreement(intent, isUpdate, localMessage, onLaunch, funcName, moduleName, callback)
                            } else {
                                CallbackManager.clearCallback()
                                callback.onSkip("not show user agreement | not updated")
                            }
                        }

                        override fun onUiFailure(code: Int, msg: String?) {
                            if (isUpdate) {
                                // On failure a fresh intent is built, so the activity gets none of
                                // the ad-agreement extras.
                                showUserAgreement(null, isUpdate, localMessage, onLaunch, funcName, moduleName, callback)
                            } else {
                                CallbackManager.clearCallback()
                                callback.onSkip("not show user agreement | not updated")
                            }
                        }

                    }, false)
            } else {
                CallbackManager.clearCallback()
                callback.onSkip("not show user agreement | protocal closed")
            }
        } else if (isUpdate) {
            showUserAgreement(null, isUpdate, localMessage, onLaunch, funcName, moduleName, callback)
        } else {
            CallbackManager.clearCallback()
            callback.onSkip("not show user agreement | not updated")
        }
        // Runs on every load, including skips; while the cache has no major or minimum, 0 is sent
        // for each.
        getProtocol(localMessage, isUpdate, onLaunch)
    }

    private fun showUserAgreement(
        pendingIntent: Intent?,
        isShow: Boolean,
        cacheEntity: ProtocolCacheEntity?,
        isOpenAtLaunch: Boolean,
        funcName: String,
        fromModuleName: String,
        callback: IUAModule.IUACallback
    ) {
        // Falls back to an intent on the SDK activity; NEW_TASK with CLEAR_TOP lets it start from
        // that context and reuse an existing instance.
        val intent = pendingIntent ?: Intent(SDKConfig.instance.activity, UserAgreementActivity::class.java)
        if (!TextUtils.isEmpty(type)) {
            intent.putExtra("type", type)
        }
        // update_major is passed only when a cache exists and showing was driven by it, carrying
        // the major-bump flag that getProtocol stored.
        if (cacheEntity != null && isShow) {
            intent.putExtra("update_major", cacheEntity.isUpdate)
        }
        intent.putExtra("is_on_launch", isOpenAtLaunch)
        intent.putExtra("source_fuc_name", funcName)
        intent.putExtra("source_module_name", fromModuleName)
        intent.putExtra("is_first", cacheEntity == null)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)

        SDKConfig.instance.activity.startActivity(intent)
        // The callback is not cleared here; onAccept or onRefuse invokes and clears it once the
        // user answers.
        callback.onShown()
    }

    /**
     * 显示用户协议
     *
     * @param fromModuleName 调用的模块
     * @param funcName       调用的方法
     * @param params         参数拼接成的json string
     * @param callback       调用的回调
     */
    fun showUserAgreement(fromModuleName: String, funcName: String, params: String, callback: IUAModule.IUACallback) {
        // Launch mode keys the cache under "launch_key_default" and never queries the
        // agreement-info service.
        val isOpenAtLaunch = true
        load(isOpenAtLaunch, params, fromModuleName, funcName, callback)
    }

    /**
     * 根据参数初始化并显示用户协议
     *
     * @param fromModuleName 调用的模块
     * @param funcName       调用的方法
     * @param params         oldUaInitParams json string
     * @param callback       回调
     */
    fun showUserAgreementWithParams(
        fromModuleName: String,
        funcName: String,
        params: String?,
        callback: IUAModule.IUACallback
    ) {
        try {
            // "env" and "language" are required, and a missing one throws JSONException into the
            // skip path. "game_biz" is optional and is used only to look up the app id; init
            // itself still receives SDKInfo's biz.
            val jsonObject = JSONObject(params)
            val env = jsonObject.getInt("env")
            val language = jsonObject.getString("language")
            val gameBiz = jsonObject.optString("game_biz")
            val oldEnvInfo = SDKInfo.envInfoByEnvAndGameBiz(env, gameBiz)
            if (TextUtils.isEmpty(language)) {
                CallbackManager.clearCallback()
                callback.onSkip("not show user agreement | parameter is error")
                return
            }
            init(env, SDKInfo.gameBiz(), oldEnvInfo.appId.toString(), language, SDKInfo.channelId.toString(), SDKInfo.targetGame(), SDKInfo.channelVersion)
            val isOpenAtLaunch = true
            // Empty params leave userId as the empty string that init just set.
            load(isOpenAtLaunch, "", fromModuleName, funcName, callback)
        } catch (e: JSONException) {
            ComboLog.e("not show user agreement | parameter is error", e)
            callback.onSkip("not show user agreement | parameter is error")
            CallbackManager.clearCallback()
        }
    }

    /**
     * 隐藏当前activity
     */
    fun hide() {
        if (showActivity != null) {
            showActivity!!.finish()
        }
    }

    private fun getLocalMessage(id: String?, isOpenAtLaunch: Boolean): ProtocolCacheEntity? {
        // Example key: env "1", language "en", launch mode gives
        // "protocol_1_en_launch_key_default" in the "user_agreement" file; non-launch appends the
        // user id, and a null id becomes the text "null".
        val locaInfo = PreferenceTools.getString(SDKConfig.instance.activity, "user_agreement", "protocol_" + currentEnv + "_" + language + "_" + if (isOpenAtLaunch) "launch_key_default" else id)
        return if (TextUtils.isEmpty(locaInfo)) null else GsonUtils.toBean(locaInfo, ProtocolCacheEntity::class.java)
    }

    private fun saveLocalMessage(id: String?, isOpenAtLaunch: Boolean, protocolCacheEntity: ProtocolCacheEntity?) {
        // A null entity leaves the stored value untouched.
        protocolCacheEntity ?: return

        val saveInfo = GsonUtils.toString(protocolCacheEntity)
        PreferenceTools.saveString(SDKConfig.instance.activity, "user_agreement", "protocol_" + currentEnv + "_" + language + "_" + if (isOpenAtLaunch) "launch_key_default" else id, saveInfo)
    }

    /**
     * 用户同意协议，按需上报广告协议的选择
     */
    fun onAccept(needRecordADState: Boolean, adState: Boolean, onLaunch: Boolean) {
        // needShow -1 makes later loads skip unless the server reports a new or updated agreement.
        // Without a cache entry, a fresh one is created first.
        val protocolCacheEntity = getLocalMessage(userId, onLaunch) ?: ProtocolCacheEntity()
        protocolCacheEntity.needShow = -1
        saveLocalMessage(userId, onLaunch, protocolCacheEntity)
        CallbackManager.callbackInvoke { onAccept() }
        CallbackManager.clearCallback()
        // The ad choice goes out as ACCEPT or DENY with the id and version from the last
        // agreement-info response, or 0 if none arrived since setEnv or init; the response is
        // ignored.
        if (needRecordADState) {
            val operateAgreementEntity = OperateAgreementEntity()
            operateAgreementEntity.agreementId = adUserAgreementId
            operateAgreementEntity.agreementVersion = adAgreementVersion
            operateAgreementEntity.operation = if (adState) "ACCEPT" else "DENY"
            operateAgreementEntity.token = token
            operateAgreementEntity.uid = userId

            val header: MutableMap<String, String> = UADomain.getHeader()
            OkhttpHelper.post(UADomain.base + "mdk/agreement/api/operateAgreement",
                operateAgreementEntity.toMap(), header + ("Content-Type" to "application/json"),
                object : SimpleCallback<Any?>() {
                    override fun onUiSuccess(data: Any?) {
                    }

                    override fun onUiFailure(code: Int, msg: String?) {
                    }
                }, false)
        }
    }

    /**
     * 用户拒绝协议
     */
    fun onRefuse(onLaunch: Boolean) {
        val protocolCacheEntity = getLocalMessage(userId, onLaunch) ?: ProtocolCacheEntity()
        // needShow 1 keeps the dialog coming back on every later load with the same key.
        protocolCacheEntity.needShow = 1
        saveLocalMessage(userId, onLaunch, protocolCacheEntity)
        CallbackManager.callbackInvoke { onRefuse() }
        CallbackManager.clearCallback()
    }


    fun setEnable(enable: Boolean) {
        this.uaEnable = enable
    }

    /**
     * 比较线上协议版本，并更新本地缓存
     */
    private fun getProtocol(cacheEntity: ProtocolCacheEntity?, isShow: Boolean, isOpenAtLaunch: Boolean, dealResult: Boolean = true) {
        // appid and language must be non-null here; channelId may be null.
        val reqEntity = ReqGetProtocolEntity(appid!!, language!!, channelId)
        if (isOpenAtLaunch) {
            reqEntity.major = cacheEntity?.major ?: 0L
            reqEntity.minimum = cacheEntity?.minimum ?: 0L
        } else {
            reqEntity.major = cacheEntity?.major ?: 0L
            reqEntity.minimum = cacheEntity?.minimum ?: 0L
        }
        OkhttpHelper.get(UADomain.base + "combo/granter/api/compareProtocolVersion",
            reqEntity.toMap(), UADomain.getHeader(), object : SimpleCallback<GetProtocolEntity?>() {
                override fun onUiSuccess(entity: GetProtocolEntity?) {
                    entity ?: return
                    if (!dealResult) return

                    // The cache object read at load time is reused, so a needShow change that
                    // onAccept or onRefuse wrote in between can be overwritten by this save.
                    val cacheV: ProtocolCacheEntity = cacheEntity ?: ProtocolCacheEntity()

                    if (entity.modified) {
                        // The flag is only recomputed when the dialog was not shown this time.
                        // Example: cached major 3 and server major 4 sets needShow 1 and isUpdate
                        // true. Equal majors set needShow -1.
                        if (!isShow) {
                            val isUpdate = entity.protocol.major - cacheV.major > 0
                            cacheV.needShow = if (isUpdate) 1 else -1
                            cacheV.isUpdate = isUpdate
                        }

                        // The server's major and minimum are always stored when modified, and the
                        // save uses the userId current when the response arrives.
                        cacheV.major = entity.protocol.major
                        cacheV.minimum = entity.protocol.minimum
                        saveLocalMessage(userId, isOpenAtLaunch, cacheV)
                    }
                }

                override fun onUiFailure(code: Int, msg: String?) {
                }
            }
        )
    }

    /*
        解析静态配置文件
     */
    private fun onParseGameResource() {
        try {
            // Loads config_ua.json from the SDK activity into gameResource; an IOException leaves
            // the previous map in place.
            val gameResource = Tools.getConfigMapJson(SDKConfig.instance.activity, "config_ua.json")
            this.gameResource = gameResource.toMutableMap()
        } catch (e: IOException) {
        }
    }


    companion object {
        var instance = HandlerHolder.holder
    }

}
