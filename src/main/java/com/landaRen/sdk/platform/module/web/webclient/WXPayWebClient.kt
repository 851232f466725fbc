package com.landaRen.sdk.platform.module.web.webclient

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient

import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.SdkConfig
import com.landaRen.sdk.platform.module.pay.PayActivity
import com.landaRen.sdk.platform.module.web.view.WebViewHolder
import com.landaRen.support.utils.ActivityManager
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.ToastUtils

import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.HashMap

/**
 * host opens the WeChat app; activity, the cashier when there is one, polls the order on return.
 */
class WXPayWebClient(private val host: Activity, private val activity: PayActivity? = null) : WebViewClient() {
    /**
     * Cleared only in the 4.4.3/4.4.4 branch, so each client wraps just its first tenpay URL on
     * those releases; later ones return false and the WebView loads them itself.
     */
    private var firstVisitWXH5PayUrl = true

    /**
     * Bound to the main looper so the delayed cashier calls run on the UI thread.
     */
    private var mHandler = Handler(Looper.getMainLooper())

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        var urlTmp = url
        LogUtils.e("shouldOverrideUrlLoading=$urlTmp")

        try {
            // The decoded copy is used only for the checks below, while the intent and the reloads
            // use the raw url. If decoding throws, urlTmp keeps the raw value.
            urlTmp = URLDecoder.decode(urlTmp, "utf-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }

        LogUtils.e("shouldOverrideUrlLoading=$urlTmp")

        if (!TextUtils.isEmpty(urlTmp) && urlTmp!!.startsWith("weixin://")) {
            try {
                try {
                    // A scheme no installed app handles makes startActivity throw, which the catch
                    // below turns into the install prompt.
                    host.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(url)
                        )
                    )
                    // 是否去轮询
                    activity?.needCheckOrder = true
                } catch (e: Exception) {
                    ToastUtils.show(
                        SdkConfig.getInstance().activity.applicationContext,
                        MDKTools.getString("install_wechat_first")
                    )

                    // The activity is looked up by class-name string, and the layout changes only
                    // when it is an SdkActivity whose baseModel is a PayActivity. Otherwise only
                    // the toast appears.
                    val lastActivity =
                        ActivityManager.getInstance().getActivity("com.landaRen.sdk.platform.module.pay.PayActivity")

                    if (lastActivity is SdkActivity) {
                        if (lastActivity.baseModel is PayActivity) {
                            val payActivity: PayActivity = lastActivity.baseModel as PayActivity
                            payActivity.defaultWayFragment.mLayout.setAliPay()
                        }
                    }
                }
            } finally {
                // Runs in finally, so it is queued whether the launch worked or failed. With no
                // cashier, the posted block does nothing.
                mHandler.postDelayed({
                    activity?.createOrderFinish()
                    activity?.setNoPayWayLocked(false)
                }, 1000)
            }

            return true
        }

        //如果地址为空或不包含wx.tenpay.com，交给默认处理
        if (urlTmp == null || !urlTmp.contains("wx.tenpay.com")) {
            // A null url leaves urlTmp null and lands here as well.
            return super.shouldOverrideUrlLoading(view, url)
        }

        //如果是分支二的系统
        if ("4.4.3" != Build.VERSION.RELEASE
            && "4.4.4" != Build.VERSION.RELEASE
        ) {
            LogUtils.e("setRefer https://vendor.example")
            val extraHeaders: MutableMap<String, String> = HashMap()
            extraHeaders["Referer"] = "https://vendor.example"

            view?.loadUrl(url!!, extraHeaders)
            return true
        } else { //如果是分支一的系统
            Log.e("result", "setRefer 4.4 https://vendor.example")
            if (firstVisitWXH5PayUrl) {
                val refer = "<script>window.location.href=\"$url\";</script>"
                view?.loadDataWithBaseURL(
                    "https://vendor.example",
                    refer,
                    "text/html",
                    "utf-8",
                    null
                )
                firstVisitWXH5PayUrl = false
            }
            return false
        }
    }

    /**
     * 出现异常 结束加载
     *
     * onReceivedError: -8 网络超时
     */
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        // Every error code gets the same handling, not only -8. The WebView is torn down, order
        // creation ends, and a timeout message is shown.
        WebViewHolder.instance.onDestroy(view)
        activity?.createOrderFinish()
        ToastUtils.show(host.applicationContext,
            MDKTools.getString("network_time_out")
        )
    }
}
