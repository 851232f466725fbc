/*
 * Shows a notice page in a dialog that holds a transparent web view, which stays hidden until a
 * fade-and-scale animation reveals it. The main-thread handler runs `callback` as a three-step
 * timer, started by each new page load, that moves through `step`. At 500 ms it shows a spinner.
 * About 1000 ms later it either reveals the page or waits about 15000 ms more, then dismisses. The
 * web view client resets and advances the flags the timer reads, treats URLs starting with
 * `URL_KEY` as commands, and dismisses the dialog on fatal load errors. A dialog built with
 * `isShow` false loads in the background, and `reshow` displays it later.
 */
package com.torvinor.module.notice

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

import com.torvinor.framework.utils.ComboLog
import com.torvinor.framework.view.ProgressViewUtils
import com.torvinor.module.notice.utils.NetUtils
import com.torvinor.module.notice.utils.NoticeUtils
import com.torvinor.module.notice.view.ExWebView

@SuppressLint("ViewConstructor")
class NoticeDialog(activity: Activity, private val url: String?, isShow: Boolean = true) : BaseDialog(activity) {
    /**
     * Set by fatal load errors and cleared on each new page start; `reshow` refuses to show the
     * dialog while it is set.
     */
    private var isError = false
    @Volatile
    private var isPageFinsh = false
    private var isShow = isShow

    @Volatile
    var isProgressFinish = false

    var isAniShow = false
    var isDisMissRedPoint = false

    val mMainHandler = Handler(Looper.getMainLooper())

    private val webClient: BaseWebClient = object : BaseWebClient() {
        private var currentUrl: String? = null

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            ComboLog.d("onPageStarted:$url")
            // A repeated start for the URL already being tracked is ignored, so the flags and the
            // timer are not reset a second time.
            if (url == currentUrl) {
                return
            }
            ComboLog.d("onPageStarted1:$url")
            currentUrl = url
            isError = false
            isProgressFinish = false
            isPageFinsh = false
            step = STEP_ONE
            super.onPageStarted(view, url, favicon)
            //500ms后显示菊花
            mMainHandler.removeCallbacks(callback)
            mMainHandler.postDelayed(callback, LOADING_TIME)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            ComboLog.d("onPageFinished:$url")
            // After a fatal error the page stays hidden even though loading completed.
            if (isError) return
            isPageFinsh = true
            // In step two the pending callback checks both flags itself, so only outside step two
            // does this path reveal the page directly.
            if (step != STEP_TWO) {
                if (isProgressFinish) {
                    mMainHandler.removeCallbacks(callback)
                    startAni()
                }
            }
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            val url: String? = if (request != null && request.url != null) request.url.toString() else null
            val isNet = NetUtils.isNetworkAvailable(view?.context)
            ComboLog.e("onReceivedError:${request?.url},${request?.isForMainFrame},$isNet")

            // Sub-resource errors only count for the bundle/vendors css and js files
            if (!isNet || (request != null && request.isForMainFrame) || (url != null && (url.endsWith("css") || url.endsWith("js")) && (url.contains("bundle_") || url.contains("vendors_")))) {
                isError = true
                //隐藏菊花
                if (isShowing) {
                    NoticeUtils.showToast("combo_notice_auth_key_failed")
                    mMainHandler.removeCallbacks(callback)
                    dismiss()
                }
            }
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            ComboLog.d("shouldOverrideUrlLoading url :$url")
            if (!TextUtils.isEmpty(url)) {
                if (url!!.startsWith(URL_KEY)) {
                    val uri = Uri.parse(url)
                    // The URI authority selects the command; only `close` consumes the URL, and
                    // the other commands fall through to the default handling.
                    when (uri.authority) {
                        "close" -> {
                            dismiss()
                            return true
                        }
                        "load_url" -> {
                        }
                        "remove_close" -> {
                        }
                        "announcement_red_point" -> {
                            // A `state` of "false" is sent at once if the dialog is showing,
                            // otherwise it is deferred to `reshow`; any other value, including a
                            // missing one, sends "true" immediately.
                            if ("false" == uri.getQueryParameter("state")) {
                                if (isShowing) {
                                    NoticeHandler.instance.callNotify("notice_notify_notice_red_point", "false")
                                } else {
                                    isDisMissRedPoint = true
                                }
                            } else {
                                NoticeHandler.instance.callNotify("notice_notify_notice_red_point", "true")
                            }
                        }
                    }
                }
            }
            return super.shouldOverrideUrlLoading(view, url)
        }

        override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
            ComboLog.d("onReceivedHttpError:$request,$errorResponse")
        }
    }


    @Volatile
    private var step: Int = 0


    /**
     * Timeline from a page start at 0 ms: spinner at 500 ms; check at 1500 ms; if the page is not
     * ready, dismissal at 16500 ms.
     */
    private val callback = Runnable {
        if (step == STEP_ONE) {
            ProgressViewUtils.show(window)
            step = STEP_TWO
            setCallback(WAIT_TIME)
        } else if (step == STEP_TWO) {
            if (isPageFinsh && isProgressFinish) {
                startAni()
            } else {
                step = STEP_THREE
                setCallback(LONGEST_TIME)
            }

        } else if (step == STEP_THREE) {
            if (isShow) {
                NoticeUtils.showToast("combo_notice_auth_key_failed")
            }
            ProgressViewUtils.hide(window)
            dismiss()
        }
    }

    /**
     * Loading may have finished while the dialog was hidden, so the reveal is started here when
     * both flags are already set.
     */
    fun reshow() {
        if (isError) {
            ComboLog.d("load cache login url failed")
            //加载失败
            return
        }
        isShow = true
        if (isDisMissRedPoint) {
            NoticeHandler.instance.callNotify("notice_notify_notice_red_point", "false")
        }
        show()
        if (isPageFinsh && isProgressFinish) {
            startAni()
        }
    }

    /*
     * 重写show方法
     */
    override fun show() {
        // The window is kept non-focusable across `super.show()` and `hideSystemUI()`, and focus
        // is allowed again only afterwards.
        val window = window
        // Not focusable while being shown
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        super.show()
        hideSystemUI()
        // Restore focusability
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
    }

    override fun onBackPressed() {
        // Goes back through the web view history before falling back to the dialog's own back
        // handling; the cover is hidden first.
        if (webView.webView.canGoBack()) {
            webView.hideCover()
            webView.webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Posts without removing anything, so callers rely on the callback having just run or on an
     * earlier `removeCallbacks`.
     */
    private fun setCallback(time: Long) {
        mMainHandler.postDelayed(callback, time)
    }

    fun startAni() {
        ComboLog.d("startAni")
        // For a dialog not yet shown this returns before clearing the timer, so step three can
        // still dismiss it, without a toast.
        if (!isShow) return
        // The timer and spinner are cleared before the visibility and isAniShow checks, so a
        // repeated call still clears them.
        mMainHandler.removeCallbacks(callback)
        ProgressViewUtils.hide(window)
        // The listener sets VISIBLE when the animation starts; together with `isAniShow`, this
        // check stops a second animation.
        if (webView.visibility == View.VISIBLE) return
        if (isAniShow) return
        val alpha = ObjectAnimator.ofFloat(webView, "alpha", 0f, 1f)
        val scalX = ObjectAnimator.ofFloat(webView, "scaleX", 0.9f, 1f)
        val scalY = ObjectAnimator.ofFloat(webView, "scaleY", 0.9f, 1f)
        val animatorSet = AnimatorSet()
        animatorSet.duration = ANI_TIME
        animatorSet.playTogether(
            alpha,
            scalX,
            scalY
        )
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                webView.visibility = View.VISIBLE
            }
        })
        animatorSet.start()
        isAniShow = true
    }

    /**
     * Assigned in `init`, which runs after this declaration.
     */
    lateinit var webView: ExWebView

    override fun onDetachedFromWindow() {
        ProgressViewUtils.hide(window)
        super.onDetachedFromWindow()
        mMainHandler.removeCallbacks(callback)

        // `dialogCache` maps each dialog to a Boolean; the server is stopped once the last cached
        // dialog detaches.
        if (NoticeHandler.instance.dialogCache.keys.contains(this)) {
            NoticeHandler.instance.dialogCache.remove(this)
            if (NoticeHandler.instance.dialogCache.isEmpty()) {
                NoticeHandler.instance.stopServer()
            }
        }

        NoticeHandler.instance.callNotify("notice_notify_uniwebview", "uniwebview://close")

        WebViewManager.instance.onDestroy(webView.webView)
    }

    init {
        prepareWindow()
        // The web view is built on the application context, not the activity.
        webView = ExWebView(activity.applicationContext, ExWebView.Type.FULL, "", webClient)
        webView.setBackgroundColor(Color.TRANSPARENT)
        webView.visibility = View.GONE
        val mLayoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        webView.layoutParams = mLayoutParams
        ComboLog.d("load url $url")
        setContentView(webView)
        // A null `url` throws here, during construction.
        webView.webView.loadUrl(url!!)

        webView.webView.webChromeClient = object : WebChromeClient() {

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                ComboLog.d("onProgressChanged:$newProgress")
                // Once the page has finished, 70 percent progress is enough; before that, 100 is
                // needed. For example, 80 after `onPageFinished` completes, but 80 before it does
                // not.
                if (newProgress >= 70 && isPageFinsh) {
                    progressFinish()
                    return
                }
                if (newProgress >= 100 && !isProgressFinish) {
                    progressFinish()
                }
            }

            private fun progressFinish() {
                isProgressFinish = true
                // Mirrors `onPageFinished`: whichever of the two conditions comes second reveals
                // the page, unless the step-two callback is pending.
                if (step != STEP_TWO && isPageFinsh) {
                    //消掉步骤一的回调,修改为显示动画
                    mMainHandler.removeCallbacks(callback)
                    startAni()
                }
            }
        }

        webView.setAction(object : ExWebView.Action {
            override fun onClose() {
                dismiss()
            }

            override fun onBack() {
                onBackPressed()
            }
        })

        setCanceledOnTouchOutside(false)
        hideSystemUI()
        // No timer is posted here; `onPageStarted` starts it.
        step = STEP_ONE
    }

    /**
     * The times are in milliseconds and feed `postDelayed` and the animation duration.
     */
    companion object {
        const val LOADING_TIME = 500L
        const val WAIT_TIME = 1000L
        const val LONGEST_TIME = 15000L
        const val ANI_TIME = 300L
        const val STEP_ONE = 1
        const val STEP_TWO = 2
        const val STEP_THREE = 3
    }
}
