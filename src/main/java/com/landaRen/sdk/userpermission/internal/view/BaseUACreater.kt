/*
 * Base for building the user-agreement screen: subclasses supply the logo, content area, agreement
 * row and buttons, plus the design-to-pixel scaling. This class holds the shared configuration and
 * switches between the two protocol titles. Callers pass sizes, type, the two HTML texts and flags
 * through init; the subclass must then assign permission, privacy and the show WebView before
 * addViewFinish runs. changeState restyles the two title TextViews and reloads the one WebView
 * with the HTML that matches the active title, while the type string picks icon paths through
 * Icon.path. onDetachedFromWindow destroys the WebView and clears the field, after which content
 * loads are skipped.
 */
package com.landaRen.sdk.userpermission.internal.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView
import com.landaRen.sdk.userpermission.internal.UserAgreementHandler
import com.landaRen.sdk.userpermission.internal.constants.Icon
import com.landaRen.sdk.userpermission.internal.utils.UPTools
import com.landaRen.support.bg.RoundCorner
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.ToastUtils

internal abstract class BaseUACreater {
    /**
     * UA界面宽度
     */
    var width = 0f

    /**
     * UA界面高度
     */
    var height = 0f

    /**
     * 界面类型
     */
    var type: String? = ""

    /**
     * 隐私
     */
    var privacy: TextView? = null
    /**
     * HTML loaded into show when the privacy title is active; a null value loads as an empty
     * string.
     */
    var privacyStr: String? = ""

    /**
     * 用户协议
     */
    lateinit var permission: TextView
    var userPermissionStr: String? = ""

    /**
     * A single WebView shared by both titles; changeState swaps its content instead of using two
     * views.
     */
    var show: WebView? = null

    /**
     * 是否为更新状态
     */
    var isUpdate = false

    lateinit var selectedUaView: SelectedUAView
    var onlyAccept = false

    /**
     * 创建顶部LOGO
     */
    abstract fun createLogo(context: Context): View

    /**
     * 创建ua同意不同意view
     */
    abstract fun createAgreementView(context: Context): View

    /**
     * UA对外内容区域
     */
    abstract fun createShowContent(context: Context): View

    /**
     * 创建UA按钮
     */
    abstract fun createBottom(context: Context): View

    /**
     * 初始化 UA view
     *
     */
    fun init(
            width: Float,
            height: Float,
            type: String?,
            privacyStr: String?,
            userPermissionStr: String?,
            isUpdate: Boolean,
            onlyAccept: Boolean,
            isUAFirst: Boolean
    ) {
        this.width = width
        this.height = height
        this.type = type

        this.privacyStr = privacyStr
        this.userPermissionStr = userPermissionStr

        this.isUpdate = isUpdate

        this.onlyAccept = onlyAccept

        this.isUAFirst = isUAFirst
    }

    /**
     * When false, addViewFinish ends with the privacy title active instead of the user agreement.
     */
    var isUAFirst = true

    var listener: ActionListener? = null

    fun getIconPath(icon: String): String {
        return Icon.path(type, icon)
    }

    /**
     * 调用设计稿+宽高进行适配
     * px:设计量
     * @return  返回实际像素
     */
    abstract fun getWidthPx(px: Int): Float

    /**
     * 创建隐私和用户协议WebView，并进行设置
     * @param context
     * @return WebView
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected fun getWebView(context: Context, textZoom: Int = 100): WebView {
        val webView = WebView(context.applicationContext)
        val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
        webView.layoutParams = layoutParams

        // Side margins come from the subclass scale, and the Float is truncated, e.g. 33.7 becomes
        // 33 px.
        var marginLr = getWidthPx(22).toInt()

        layoutParams.marginStart = marginLr
        layoutParams.marginEnd = marginLr

        // 透明的白色背景
        webView.setBackgroundColor(0xFFFFFF)

        val setting = webView.settings

        // Together these fit wide HTML content to the view width.
        setting.useWideViewPort = true
        setting.loadWithOverviewMode = true

        setting.textZoom = textZoom

        val mCookieManager = CookieManager.getInstance()
        mCookieManager.setAcceptCookie(true)

        webView.isVerticalScrollBarEnabled = false

        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // Returning true cancels every navigation, so links inside the protocol HTML never
                // replace the loaded text.
                return true
            }
        }

        return webView
    }

    /**
     * 修改标题的颜色和背景，并加载对应的协议内容
     */
    fun changeState(context: Context, show: TextView, hide: TextView) {
        hide.setBackgroundDrawable(
                getDrawable(
                        DrawableUtils.getNineDrawable(context, getIconPath("notice_bg.9.png")),
                        RoundCorner(0xFFF1F1F1.toInt(), 0)
                )
        )

        // Optional color overrides: an empty or missing entry falls back to the gray defaults
        // below.
        val gameResource = UserAgreementHandler.instance
                .gameResource


        if (!TextUtils.isEmpty(gameResource["titleHideColor"])) {
            hide.setTextColor(StringUtils.str2Hex(gameResource["titleHideColor"]).toInt())
        } else {
            hide.setTextColor(0xFF666666.toInt())
        }

        if (!TextUtils.isEmpty(gameResource["titleShowColor"])) {
            show.setTextColor(StringUtils.str2Hex(gameResource["titleShowColor"]).toInt())
        } else {
            show.setTextColor(0xFF333333.toInt())
        }

        show.setBackgroundDrawable(null)

        // this.show is the WebView field, not the TextView parameter. The HTML is chosen by
        // comparing the parameter with permission, and nothing loads once the WebView has been
        // destroyed.
        show.scrollTo(0, 0)
        // 加载
        this.show?.loadDataWithBaseURL(
            null, (if (show == permission) userPermissionStr else privacyStr) ?: "", "text/html",
            "UTF-8", null
        )
    }

    /**
     * view添加完成后，设置协议标题的初始状态
     */
    fun addViewFinish(context: Context) {
        // The first call makes the user agreement active; when isUAFirst is false, a second call
        // swaps to privacy, so the WebView loads twice. privacy must be set by then or the !!
        // throws.
        changeState(context, permission, privacy!!)

        if (!isUAFirst) {
            changeState(context, privacy!!, permission)
        }
    }

    fun getDrawable(typeDra: Drawable?, normalDra: Drawable?): Drawable? {
        // Prefers the skin drawable and falls back to the default rounded background when it is
        // null.
        return typeDra ?: normalDra
    }

    fun setActionListener(listener: ActionListener) {
        this.listener = listener
    }

    interface ActionListener {
        fun onAccept()

        fun onRefuse()
    }

    /**
     * 显示请先阅读用户协议的toast
     *
     */
    fun showDisagreementToast(context: Context) {
        ToastUtils.show(context, UPTools.getString("read_user_agreement_first"))
    }

    fun onDetachedFromWindow() {
        // Destroy, then null the field, so later changeState calls skip the load through the safe
        // call.
        show?.removeAllViews()

        show?.destroy()
        show = null
    }

    companion object {
        /**
         * 内容区域ID
         */
        const val CONTENT_ID = 10
    }
}
