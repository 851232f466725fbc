/*
 * Singleton backing the info module: its properties read device, channel, environment and caller
 * values from SDKInfo, and invoke and invokeReturn dispatch string-named requests onto SDKInfo and
 * BaseInfo. init() must run after SDKConfig.init, since it reads SDKConfig.instance.activity.
 * Either env request locks the domain prefix, pulls client config, pushes the env to every combo
 * module, broadcasts set_env through FrameworkHandler and starts Kibana reporting. So
 * info_set_domain_prefix only takes effect if sent before them.
 */
package com.torvinor.framework.module.info

import android.content.Context
import android.text.TextUtils

import com.torvinor.framework.toIntSafely
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.torvinor.framework.utils.FrameworkTools
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.base.H
import com.torvinor.support.base.KibanaDataReport
import com.torvinor.support.base.info.SDKInfo
import com.landaRen.support.utils.DeviceUtils
import com.landaren.combo.ModulesManager
import com.landaren.sdk.combo.tracer.ComboTracker
import com.landaRen.support.http.HttpUtils

import java.util.Locale

import kotlin.DeprecationLevel
import kotlin.ReplaceWith

import org.json.JSONException
import org.json.JSONObject

class InfoModuleHandler private constructor() {
  object InfoHandlerHolder {
    val holder = InfoModuleHandler()
  }

  /**
   * Becomes true on the first env request and is never reset.
   */
  private var isSetEnv = false

  var game: String? = ""

  @Deprecated("deprecated", ReplaceWith("SDKInfo.channelId", "com.torvinor.support.base.info.SDKInfo"), level = DeprecationLevel.WARNING)
  val channelId: Int
    get() = SDKInfo.channelId

  @Deprecated("deprecated", ReplaceWith("SDKInfo.envInfo.env", "com.torvinor.support.base.info.SDKInfo"), level = DeprecationLevel.WARNING)
  val env: Int
    get() = SDKInfo.envInfo.env

  @Deprecated("deprecated", ReplaceWith("SDKInfo.callerInfo.gameBiz", "com.torvinor.support.base.info.SDKInfo"), level = DeprecationLevel.WARNING)
  val gameBiz: String
    get() = SDKInfo.gameBiz()

  @Deprecated("deprecated", ReplaceWith("SDKInfo.orientation", "com.torvinor.support.base.info.SDKInfo"), level = DeprecationLevel.WARNING)
  val orientation: Int
    get() {
      return SDKInfo.orientation
    }

  val appId: Int?
    get() = SDKInfo.envInfo.appId

  val appKey: String
    get() = SDKInfo.envInfo.appKey

  val deviceId: String
    get() = SDKInfo.deviceId()

  val language: String
    get() = SDKInfo.callerInfo.language

  val channelVersion: String
    get() = SDKInfo.channelVersion

  val gameName: String?
    get() = SDKInfo.game()

  fun init() {
    BaseInfo.instance.init(SDKConfig.instance.activity)
    SDKInfo.initSDKInfo(SDKConfig.instance.activity)
    //添加埋点
    ComboTracker.init(SDKConfig.instance.activity)
  }

  fun invokeReturn(funcName: String, params: String?): String {
    ComboLog.i("invokeReturn funcName $funcName params $params")
    // Known names return plain string values; any other name returns the error JSON from
    // getResultJson with code -10 instead of throwing.
    return when (funcName) {
      "info_get_device_id" -> SDKInfo.deviceId()
      "info_get_channel_id" -> SDKInfo.channelId.toString()
      "info_get_sub_channel_id" -> SDKInfo.subChannelId().toString()
      else -> FrameworkHandler.instance.getResultJson(-10, "no such method :$funcName")
    }
  }

  fun invoke(funcName: String, params: String?) {
    ComboLog.i("invoke funcName $funcName params $params")
    when (funcName) {
      "info_set_device_id" -> {
        // A null params falls back to the device ID DeviceUtils derives from the activity.
        SDKInfo.callerInfo.deviceId = params ?: DeviceUtils.getDeviceID(SDKConfig.instance.activity)
      }

      "info_set_domain_prefix" -> {
        // domain prefix is only taken before an environment has been set
        if (!isSetEnv) {
          SDKInfo.callerInfo.domainPrefix = params ?: ""
        }
      }

      "info_set_env_and_gamebiz" -> {
        try {
          val `object` = JSONObject(params)
          // getString throws JSONException when a key is missing. Because isSetEnv is set only
          // after both reads, a payload lacking either key is logged and leaves all state
          // unchanged.
          val env = `object`.getString("env")
          val gameBiz = `object`.getString("game_biz")
          isSetEnv = true
          SDKInfo.updateWithEnvAndGameBiz(env.toIntSafely(), gameBiz)

          // game config
          BaseInfo.instance.pullClientConfig(SDKConfig.instance.activity, SDKInfo.gameBiz())

          // Here combo modules get setEnvironment before the moduleCall broadcast; info_set_env
          // does these two in the opposite order.
          for (root in ModulesManager.comboModules()) {
            root.setEnvironment(SDKInfo.envInfo.env)
          }
          FrameworkHandler.instance

            // transmit environment to Modules
            .moduleCall("info", funcName = "set_env", params = env)

          KibanaDataReport.instance.start()
        } catch (e: JSONException) {
          ComboLog.w("info_set_env_and_gamebiz is not the type of json", e)
        }
      }

      "info_set_env" -> {
        isSetEnv = true
        SDKInfo.updateWithEnv(params.toIntSafely())
        // game config
        BaseInfo.instance.pullClientConfig(SDKConfig.instance.activity, SDKInfo.gameBiz())
        FrameworkHandler.instance

          // transmit environment to Modules
          .moduleCall("info", funcName = "set_env", params = params)

        for (root in ModulesManager.comboModules()) {
          root.setEnvironment(SDKInfo.envInfo.env)
        }

        KibanaDataReport.instance.start()
      }

      "info_set_language" -> {
        // setLanguage runs first so the modules read the resolved language, which for null params
        // is the default.
        setLanguage(params)
        for (root in ModulesManager.comboModules()) {
          root.setLanguage(SDKInfo.callerInfo.language)
        }
      }

      "info_set_game_version" -> SDKInfo.callerInfo.gameVersion = params ?: ""

      "info_set_game_parameters" -> {
        val map = FrameworkTools.jsonToMapSafety(params)
        // A missing game key clears the stored game to an empty string, while a missing or empty
        // game_biz keeps the previous value.
        SDKInfo.callerInfo.game = map["game"]?.toString() ?: ""
        val gameBiz = map["game_biz"]?.toString()
        if (!TextUtils.isEmpty(gameBiz)) {
          SDKInfo.callerInfo.gameBiz = gameBiz!!
        }
        // The raw params string is forwarded, not the parsed map.
        FrameworkHandler.instance.moduleCall("info", "notice", "set_game_config", params)
      }
    }
  }

  fun getCountryCode(): String {
    // Three-letter ISO code of the default locale's country. It is empty when the locale has no
    // country, and Locale throws MissingResourceException when no three-letter code exists.
    val locale = Locale.getDefault()
    return locale.isO3Country

  }

  private fun setLanguage(params: String?) {
    // Null params stores "en" overseas and "ch-zn" otherwise, but only an explicit language
    // triggers the BaseInfo lookup below.
    val language = params ?: if (H.isOversea()) "en" else "ch-zn"
    SDKInfo.callerInfo.language = language
    if (params != null) {
      BaseInfo.instance.setLanguage(params, SDKInfo.envInfo.appId) { lang, map ->
        if (map != null && !map.isEmpty()) {
          HttpUtils.setTimeOutNotice(BaseInfo.instance.getString("status_code_429"),
            BaseInfo.instance.getString("status_code_4xx"),
            BaseInfo.instance.getString("status_code_5xx"))
        }
      }
    }

  }

  fun attachBaseContext(context: Context) {
  }

  companion object {
    /**
     * The nested holder object is initialised on first access, creating one shared handler.
     */
    val instance =  InfoHandlerHolder.holder
  }
}
