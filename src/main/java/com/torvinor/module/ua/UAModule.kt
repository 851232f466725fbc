/*
 * Acts as the module's public entry point, mostly forwarding calls to the shared
 * UserAgreementHandler instance. Every show variant first records its callback in CallbackManager,
 * then passes the same callback to the handler. The two URL getters build agreement links from the
 * handler's current appid, language, channel and biz values, with fixed fallbacks when those are
 * null. Language and environment setters only write to the handler, so they affect later shows and
 * URL reads.
 */
package com.torvinor.module.ua

import android.app.Application
import com.torvinor.module.ua.constants.UADomain
import com.torvinor.support.base.H
import com.landaren.combo.interf.IUAModule
import com.landaren.combo.interf.IUAModuleInternal

object UAModule : IUAModuleInternal {
    override fun init(context: Application) {
        // empty
    }

    override fun setEnable(enable: Boolean) {
        UserAgreementHandler.instance.setEnable(enable)
    }

    override fun showWithToken(params: String, callback: IUAModule.IUACallback) {
        CallbackManager.registerCallback(callback)
        UserAgreementHandler.instance.showWithToken(params, callback)
    }

    override fun hide() {
        UserAgreementHandler.instance.hide()
    }

    override fun show(callback: IUAModule.IUACallback) {
        // The three empty strings are passed as the handler's first three arguments;
        // showWithParams below fills only the third.
        CallbackManager.registerCallback(callback)
        UserAgreementHandler.instance
            .showUserAgreement("", "", "", callback)
    }

    // Shows the agreement with a callback that clears all registered callbacks when skipped
    fun show(obj: Any?) {
        // The callback created here is itself registered, so a skip empties the list, including
        // this callback.
        show(object : IUAModule.IUACallback {
            override fun onSkip(reason: String) {
                CallbackManager.clearCallback()
            }

            override fun onAccept() {}

            override fun onRefuse() {}

            override fun onShown() {}
        })
    }

    override fun showWithParams(params: String, callback: IUAModule.IUACallback) {
        CallbackManager.registerCallback(callback)
        UserAgreementHandler.instance
            .showUserAgreementWithParams("", "", params, callback)
    }

    override val currentUserAgreementUrl: String get() {
        // Language fallback when none was set: "en" for oversea builds, otherwise "zh-cn".
        val defaultLanguage = if (H.isOversea()) "en" else "zh-cn"
        // Type 1 is the user agreement; WebActivity uses the same number for the same page.
        return UADomain.getAgreementUrl(
            1,
            UserAgreementHandler.instance.appid?:"",
            UserAgreementHandler.instance.language?:defaultLanguage,
            UserAgreementHandler.instance.channelId?:"0.0.0",
            UserAgreementHandler.instance.biz?:""
        )
    }

    override val currentPrivacyAgreementUrl: String get() {
        val defaultLanguage = if (H.isOversea()) "en" else "zh-cn"
        // Type 2 is the privacy agreement, matching agreement_type 2 in WebActivity.
        return UADomain.getAgreementUrl(
            2,
            UserAgreementHandler.instance.appid?:"",
            UserAgreementHandler.instance.language?: defaultLanguage,
            UserAgreementHandler.instance.channelId?:"0.0.0",
            UserAgreementHandler.instance.biz?:""
        )
    }

    override fun setEnvironment(env: Int) {
        // The handler takes the environment as text, so 2 becomes "2".
        UserAgreementHandler.instance.setEnv(env.toString())
    }

    override fun setLanguage(lang: String) {
        UserAgreementHandler.instance.language = lang
    }
}
