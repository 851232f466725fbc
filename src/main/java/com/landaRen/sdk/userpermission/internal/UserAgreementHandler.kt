/*
 * Keeps a single shared handler that decides whether to show the user agreement and privacy
 * screen. `init` must run first: it stores the application context, appid and language, and
 * `getProtocol` dereferences appid and language with `!!`. `load` calls `getProtocol`, which reads
 * this user's stored `ProtocolEntity` from preferences and asks the server for anything newer. It
 * then updates `entity`, `isMajorUpdata` and `refuse`, and either starts `UserAgreementActivity`
 * or calls `onAccept` on the callback. `onAccept` and `onRefuse` write the user's decision back,
 * and `getConfig` loads the string table and game resources from assets.
 */
package com.landaRen.sdk.userpermission.internal

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.landaRen.sdk.userpermission.internal.constants.H
import com.landaRen.sdk.userpermission.internal.entity.GetProtocolEntity
import com.landaRen.sdk.userpermission.internal.entity.ProtocolEntity
import com.landaRen.sdk.userpermission.internal.entity.ReqGetProtocolEntity
import com.landaRen.sdk.userpermission.internal.utils.UPTools
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.http.SimpleCallback
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PreferenceTools
import com.landaRen.support.utils.Tools
import java.io.IOException

class UserAgreementHandler private constructor() {
    private object Holder {
        val HOLDER = UserAgreementHandler()
    }

    /**
     * When true, `load` reports acceptance at once and makes no request.
     */
    var accept: Boolean = false
    /**
     * `getProtocol` sets this to true when the stored protocol's language differs from the current
     * language, and to false otherwise; `refuse()` reads it.
     */
    var refuse: Boolean = false
    var callback: LoadCallback? = null
    var context: Context? = null
    var type: String? = ""
    var appid: String? = ""
    var language: String? = ""
    var channelId: String? = ""
    var channelVersion: String? = ""
    var userId: String? = ""
    var entity: ProtocolEntity? = null
    var isFirst: Boolean = false
    var isMajorUpdata: Boolean = false
    var initCallback: InitCallback? = null
    var showActivity : Activity?= null
    var protocal :Boolean =true
    /**
     * String table used by `getString`; it is replaced as a whole by `onParseS` or `parseS`.
     */
    var s: Map<String, String> = HashMap()
    var gameResource = mutableMapOf<String, String?>()//游戏资源

    fun init(
        context: Context?,
        appid: String?,
        language: String?,
        channelId: String?,
        type: String?,
        channelVersion: String?,
        callback: InitCallback?
    ) {
        this.context = context?.applicationContext
        this.type = type
        this.appid = appid
        this.language = language
        this.channelId = channelId
        this.channelVersion = channelVersion
        this.initCallback = callback
    }


    /**
     * The screen shows when `alwaysShow` is set, or when the protocol switch is on, a protocol is
     * known, `refuse()` is false, and either a major update arrived or the stored copy is not
     * accepted. If the request fails, `entity` is null, so the caller always gets `onAccept`, even
     * with `alwaysShow`.
     */
    fun load(onlyShowAccept: Boolean, userId: String, callback: LoadCallback?,isUAFirst: Boolean, alwaysShow: Boolean) {
        this.userId = userId
        if (accept) {
            LogUtils.d("通过自动化测试，关闭了用户协议")
            callback?.onAccept()
            return
        }
        getProtocol(userId) { protocol ->
            if (alwaysShow || (!refuse() && protocal && entity != null && (isMajorUpdata || !entity!!.isAccept))) {
                if (entity == null) {
                    callback?.onAccept()
                    return@getProtocol
                }
                this.callback = callback
                val intent = Intent(this.context, UserAgreementActivity::class.java)
                if (!TextUtils.isEmpty(type)) {
                    intent.putExtra("type", type)
                }
                if (entity != null) {
                    if (entity!!.userProto != null) {
                        intent.putExtra(
                            "user_agreement",
                            entity!!.userProto
                        )
                    }
                    if (entity!!.privProto != null) {
                        intent.putExtra("privacy", entity!!.privProto)
                    }
                }
                intent.putExtra("update_major", isMajorUpdata)
                intent.putExtra("only_accept", onlyShowAccept)
                intent.putExtra("is_ua_first", isUAFirst)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                this.context?.startActivity(intent)
                // Cleared after launch so a later `load` with no new server change is not treated
                // as a major update.
                isMajorUpdata = false
                callback?.onShow()
            } else {
                callback?.onAccept()
            }
        }
    }

    /**
     * Finishes `showActivity` only when something has assigned it; otherwise nothing happens.
     */
    fun hide(){
        showActivity?.let {  it.finish() }
    }

    /**
     * Fetches with `dealResult` false, so `entity` and `isMajorUpdata` are not updated from the
     * response. The server's protocol is marked accepted and saved under this user id. If the
     * server sent none, the copy `getProtocol` loaded from preferences is used instead.
     */
    fun setRegisterAccount(
        userId: String
    ) {
        getProtocol(userId,false){
            if(it==null){
                return@getProtocol
            }
            val protocol = it.protocol
            if(protocol==null){
                entity?.isAccept = true
                saveLocalMessage(userId,entity)
            }else{
                it.protocol!!.isAccept = true
                saveLocalMessage(userId,it.protocol)
            }
        }
    }

    fun getConfig(isOpen: Boolean){
        // For example, language "en" gives "sdk/s/en.json".
        val file = String.format(RES_PATH,language)
        onParseS(file,s)
        onParseGameResource()
        protocal = isOpen
    }
    private fun getProtocol(userId: String, dealResult: Boolean = true,loadUnit: (GetProtocolEntity?) -> Unit) {
        entity = getLocalMessage(userId)
        if (entity == null) {
            isFirst = true
        }
        val req = ReqGetProtocolEntity(
            appid!!,
            language!!,
        )
        if (entity != null && entity!!.language != language) {
            // 语言变更通知全协议
            req.major = 0
            req.minimum = 0
            refuse = true
        } else {
            req.major = if (entity != null) entity!!.major else 0
            req.minimum = if (entity != null) entity!!.minimum else 0
            refuse = false
        }
        OkhttpHelper.get(
            H.base + "combo/granter/api/getProtocol",
            req.toMap(),
            H.getHeader(),
            object : SimpleCallback<GetProtocolEntity>() {
                override fun onUiSuccess(protocolEntity: GetProtocolEntity?) {
                    if (protocolEntity == null) {
                        return
                    }
                    if(!dealResult){
                        loadUnit(protocolEntity)
                        return
                    }
                    if (protocolEntity.isModified) {
                        // A first-time user, or a rise in major version, counts as major; a change
                        // in `minimum` alone does not. The previous acceptance flag is carried
                        // onto the new entity before it is saved.
                        isMajorUpdata =
                            entity == null || protocolEntity.protocol!!.major - entity!!.major > 0
                        val isAccept = entity?.isAccept
                        entity = protocolEntity.protocol
                        entity?.isAccept = isAccept ?: false
                        saveLocalMessage(userId,protocolEntity.protocol)
                        loadUnit(protocolEntity)
                        return
                    }
                    isMajorUpdata = false
                    loadUnit(protocolEntity)

                }

                override fun onUiFailure(code: Int, msg: String?) {
                    // Clearing `entity` makes `load` fall through to `onAccept`.
                    entity = null
                    loadUnit(null)
                }
            })
    }

    /**
     * Nothing is saved when `entity` is null.
     */
    fun onAccept() {
        if (entity != null) {
            entity!!.isAccept = true
        }
        saveLocalMessage(userId,entity)
    }

    fun onRefuse() {
        if (entity != null) {
            entity!!.isAccept = false
        }
        saveLocalMessage(userId,entity)
    }

    /**
     * A non-empty map replaces the table directly; a null or empty one triggers loading from
     * assets.
     */
    fun onParseS(path: String,strings : Map<String, String>?) {
        if (strings != null && !strings.isEmpty()) {
            this.s = strings
        } else {
            parseS(path, isSystem = false, stop = false)
        }

    }
    /**
     * Fallback chain: the given path, then the device language file (`isSystem` true), then "en"
     * or "zh-cn" depending on `H.isOS()` with `stop` set. It returns true on the first file that
     * parses, and false if all fail or the context is null.
     */
    fun parseS( path: String, isSystem: Boolean, stop: Boolean) : Boolean{
        if (context != null) {
            try {
                val map = GsonUtils.toMaps<String> (Tools.readByIs(context!!.assets.open(path)))
                s = map.toMap()
                // Strips the 6-character "sdk/s/" prefix and the 5-character ".json" suffix, so
                // "sdk/s/en.json" sets `language` to "en". The language therefore follows
                // whichever file actually loaded.
                language = path.substring(6, path.length - 5)
                return true
            } catch (e: IOException) {
                LogUtils.w("load resource failed", e)
            }
            if(stop){
                return false
            }
            return if (isSystem) {
                if (H.isOS()) {
                    parseS(String.format(RES_PATH, "en"), false, stop = true)
                } else {
                    parseS(String.format(RES_PATH, "zh-cn"), false, stop = true)
                }
            }else{
                parseS(String.format(RES_PATH, UPTools.getLanguage(context)), true, false)
            }

        }
        return false
    }

    /**
     * A missing key returns the key itself, so callers always get text back.
     */
    fun getString(key: String): String? {
        if (s.containsKey(key)) {
            return s[key]
        }
        return key
    }



    fun isBh3(): Boolean {
        return type == "bh3"
    }

    private fun onParseGameResource(){
        try{
            if(context==null){
                LogUtils.e("context is null")
                return
            }
            // If an `IOException` occurs, it is swallowed and `gameResource` keeps its previous
            // contents.
            gameResource = com.torvinor.support.base.Tools.getConfigMapJson(context!!, "config_ua.json").toMutableMap()
        }catch (t: IOException) {
        }
    }

    private fun getLocalMessage(userId: String): ProtocolEntity? {
        // Each user's protocol is stored as JSON in the "user_agreement" preferences under
        // "protocol_" plus the user id; an empty value means none is stored.
        val pot = PreferenceTools.getString(context, NAME, LOCAL_KEY + userId)
        return if (TextUtils.isEmpty(pot)) {
            null
        } else GsonUtils.toBean(pot, ProtocolEntity::class.java)
    }

    private fun saveLocalMessage(name:String?,entity:ProtocolEntity?) {
        if (entity == null) {
            return
        }
        PreferenceTools.saveString(context, NAME, LOCAL_KEY+name, GsonUtils.toString(entity))
    }

    /**
     * Returns the `refuse` flag unless a stored protocol exists and is not accepted, in which case
     * it returns false and resets `isMajorUpdata`.
     */
    private fun refuse(): Boolean {
        return if (entity != null) {
            if (entity!!.isAccept) {
                refuse
            } else {
                isMajorUpdata = false
                false
            }
        } else {
            refuse
        }
    }

    companion object {
        const val RES_PATH = "sdk/s/%s.json"
        const val LOCAL_KEY = "protocol_"
        const val NAME = "user_agreement"
        /**
         * The holder object is initialized on first access, so the single instance is created
         * lazily by JVM class initialization.
         */
        val instance: UserAgreementHandler
            get() = Holder.HOLDER
    }
}
