/*
 * Shows one shared confirmation dialog for guest players in two modes. In bind mode the button
 * starts a signed guest login request; in limit mode the button only closes the dialog. The
 * manager is a singleton reached through a holder object. It keeps a single dialog that is built
 * on the first show and reused until it is set back to null by the close button, by the end of the
 * login request, or by destroy. A reused dialog stays tied to the activity it was built with, even
 * when show receives a different one.
 */
package com.landaRen.sdk.platform.module.other

import android.app.Activity
import android.text.TextUtils
import com.torvinor.support.base.info.SDKInfo
import com.landaRen.sdk.platform.common.http.ApiServer
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.EnsureTipsDialog
import com.landaRen.sdk.platform.config.SdkConfig
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.GuestLoginEntity
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.support.http.APIException
import com.landaRen.support.http.HttpUtils
import com.landaRen.support.http.ProgressSubscriber
import com.landaRen.support.utils.PreferenceTools
import java.util.HashMap

/**
 * 游客绑定提示框管理类
 */
class GuestBindTipsManager private constructor() {
    /**
     * Null means the next show() must build a fresh dialog. Each path that closes it for good also
     * sets it to null, while the limit-mode button only dismisses it, so that dialog is kept for
     * reuse.
     */
    private var dialog: EnsureTipsDialog? = null


    companion object {
        /**
         * Reading instance goes through the nested holder object, whose single manager is created
         * when that object is first initialised.
         */
        val instance = GuestBindTipsHolder.holder
    }

    object GuestBindTipsHolder {
        val holder = GuestBindTipsManager()
    }


    /**
     * A non-empty notice replaces whichever tips text the mode sets. The click listener is set
     * again on every call, so it captures the current activity and mode.
     */
    fun show(activity: Activity, isBindTips: Boolean, notice: String?) {
        if (dialog == null) {
            dialog = EnsureTipsDialog(activity)
            dialog?.setCanceledOnTouchOutside(false)
        }

        val layout = dialog?.layout

        layout?.setClickListener(object : android.view.View.OnClickListener {
            override fun onClick(v: android.view.View?) {
                if (isBindTips) {//快速游戏
                    MDKTools.analysisReport("guest_click")

                    // The request map holds the client type and device id, and the game map holds
                    // the game version. completeSign combines and signs them into the guest login
                    // request.
                    val parse = HashMap<String, Any>()
                    parse["client"] = SDKInfo.clientTypeString
                    parse["device"] = SdkConfig.getInstance().gameConfig.deviceId

                    val game = HashMap<String, Any>()
                    game["g_version"] = SDKInfo.callerInfo.gameVersion

                    val request = HttpCompleteUtils.completeSign(parse, game)

                    HttpUtils.compose(
                        HttpUtils.create(
                            ApiServer::class.java,
                            MdkDomain.baseSdkLogin
                        ).guestLogin(request)
                    )
                        .subscribe(object : ProgressSubscriber<GuestLoginEntity>(activity) {
                            override fun call(t: GuestLoginEntity?) {
                                // The result of saveOrUpdate becomes the current account even when
                                // no guest could be obtained. Only a non-null account leads to the
                                // login callback, the success tip and finishing the activity.
                                val account = t?.obtainGuest()
                                SdkConfig.getInstance().currentAccount =
                                    DBManager.getInstance().saveOrUpdate(account)
                                if (null != account) {
                                    MDKTools.analysisReport("guest_success")
                                    LoginManager.getInstance()
                                        .loginResult(account.uid, account.token, true)
                                    LoginSuccessTipsManager.getInstance().showOld()
                                    activity.finish()
                                }
                            }

                            override fun getNoticeText(): String =
                                MDKTools.getString("guest_login_request")

                            // This runs after a successful call, so the dialog is dropped once the
                            // login round trip ends.
                            override fun onCompleted() {
                                super.onCompleted()
                                dialog?.dismiss()
                                dialog = null
                            }

                            override fun onError(e: Throwable?) {
                                when {
                                    // A full-guest error passes the activity, false and the
                                    // server's describle text to LoginManager.showBindAccountTips
                                    // instead of using the default error handling.
                                    e is APIException && e.isGuestFull -> {
                                        LoginManager.getInstance().showBindAccountTips(
                                            activity,
                                            false,
                                            e.describle
                                        )
                                        dismissDialog()
                                    }
                                    else -> {
                                        // Other errors get the base handling and drop the dialog,
                                        // so a later show() starts fresh.
                                        super.onError(e)
                                        dialog?.dismiss()
                                        dialog = null
                                    }
                                }
                            }
                        })
                } else {
                    dialog?.dismiss()
                }
            }
        })


        //绘制dialog内容
        if (isBindTips) {
            MDKTools.analysisReport("guest_verify")
            layout?.setTipsText(MDKTools.getString("tips_bind_account"))
            layout?.setButtonText(MDKTools.getString("fast_game"))
            layout?.setCloseListener(object : android.view.View.OnClickListener {
                override fun onClick(v: android.view.View?) {
                    // Closing the bind prompt stores true under login_status in preferences before
                    // dropping the dialog.
                    PreferenceTools.saveBoolean(
                        SdkConfig.getInstance().activity,
                        "login_status",
                        true
                    )
                    dialog?.dismiss()
                    dialog = null
                }

            })
        } else {
            // Limit mode sets only the text and the button label, and its button click merely
            // dismisses the dialog.
            MDKTools.analysisReport("guest_limit")
            //体验卡已用完
            layout?.setTipsText(MDKTools.getString("tips_exprience_full"))
            layout?.setButtonText(MDKTools.getString("tips_ok"))
        }

        // The null check on layout lets the smart cast make it non-null for the call below.
        if (!TextUtils.isEmpty(notice) && layout != null) {
            layout.setTipsText(notice)
        }

        // The same call shows a new or a reused dialog, so calling show again while it is visible
        // only updates its content and listeners.
        dialog?.show()
    }


    /**
     * The screen the dialog belongs to is going away: the next show() builds a new one for its own
     * activity.
     */
    fun destroy() {
        dialog?.dismiss()
        dialog = null
    }
}
