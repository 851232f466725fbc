package com.torvinor.module.ua

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.WebViewClient
import com.torvinor.module.ua.constants.UADomain
import com.torvinor.module.notice.view.ExWebView
import com.torvinor.support.base.H
import com.landaRen.support.utils.LiuHaiScreenUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.StatusBarUtils
import com.landaRen.support.utils.Tools

/**
 * Displays one agreement page in a full-screen ExWebView. Type 3 loads the ad-agreement URL passed
 * in the intent. All other types build the URL through UADomain from the handler's current values,
 * using the same fallbacks as UAModule. The remaining steps set window style, keyboard behaviour,
 * transparent status bar, notch handling and immersive mode.
 */
class WebActivity : Activity() {
    /**
     * Only ever read in this class, so it stays false.
     */
    private var isFullScreen = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be chosen before super.onCreate, since the window is set up from it
        // there.
        loadTheme()
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setBackgroundDrawableResource(android.R.color.transparent)
        window.setWindowAnimations(android.R.style.Animation_Dialog)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        // Consuming touches on the decor view hides the keyboard and stops them from going
        // further.
        window.decorView.setOnTouchListener { v, event ->
            Tools.hideKeyboard(this@WebActivity)
            true
        }
        StatusBarUtils.setTransparent(this)
        // A missing extra falls back to 1, the user agreement.
        val agreementType = intent.getIntExtra("agreement_type", 1)
        val view = ExWebView(this, ExWebView.Type.FULL, "", WebViewClient())
        setContentView(view)
        LogUtils.d("mWebView:" + view.parent)
        val defaultLanguage = if (H.isOversea()) "en" else "zh-cn"
        if (agreementType == 3) {
            val adUrl = intent.getStringExtra("url_ad_agreement")
            // With no URL the web view stays empty instead of loading anything.
            if (adUrl != null) {
                view.webView.loadUrl(adUrl)
            }
        } else {
            view.webView.loadUrl(
                UADomain.getAgreementUrl(
                    agreementType,
                    UserAgreementHandler.instance.appid?:"",
                    UserAgreementHandler.instance.language?:defaultLanguage,
                    UserAgreementHandler.instance.channelId?:"0.0.0",
                    UserAgreementHandler.instance.biz?:""
                )
            )
        }
        LiuHaiScreenUtils.deal(this, true)
    }

    private fun loadTheme() {
        // Because isFullScreen is false, the first branch runs only when dialog_style is
        // explicitly false. A missing extra defaults to true and selects the device-default theme.
        if (intent != null && isFullScreen != intent.getBooleanExtra("dialog_style", true)) {
            setTheme(android.R.style.Theme_NoTitleBar_Fullscreen)
        } else {
            setTheme(android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen)
        }
    }

    /**
     * Unlike UserAgreementActivity, there is no focus or API-level check, so the flags are also
     * applied when focus is lost.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        val decorView = window.decorView
        val flags: Int = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        decorView.systemUiVisibility = flags
    }
}
