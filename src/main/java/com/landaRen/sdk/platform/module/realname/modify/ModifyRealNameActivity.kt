/*
 * Runs the two-step change of a login account's real name, both steps shown in the hosting
 * SdkActivity: a captcha page first, then the name and ID form. Tapping the captcha button fetches
 * an action ticket and sends a code to the account's phone or email. The entered code is then
 * checked with that ticket, and the same ticket later authorises the change. The shared
 * VerifyCallback verified moves on to the form, and it is also registered on SafetyVerifyManager
 * so a check done another way can move it on too. Subclasses choose what follows success or
 * leaving through onModified and onCancel.
 */
package com.landaRen.sdk.platform.module.realname.modify

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.SdkConfig
import com.landaRen.sdk.platform.entity.ModifyRealNameEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.BaseActivity
import com.landaRen.sdk.platform.module.bind.view.VerifyEmailLayout
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.other.LoginSuccessTipsManager
import com.landaRen.sdk.platform.module.realname.view.RealNameLayout
import com.landaRen.support.utils.ToastUtils

/**
 * Changing the real name a login asked to change: the account proves itself with a code sent to
 * its phone (to its email when it has no phone), then gives the new name and ID number. The login
 * then completes.
 */
open class ModifyRealNameActivity(sdkActivity: SdkActivity, intent: Intent) : BaseActivity(sdkActivity, intent) {
    /**
     * The launching intent must carry a PhoneLoginEntity under entity, as intent() below puts it;
     * a missing or different extra makes this cast throw while the page is built.
     */
    private val account = (intent.getSerializableExtra("entity") as PhoneLoginEntity).account
    /**
     * A blank mobile switches both sending and checking to email, so onCaptcha and onEnterGame
     * always pick the same channel.
     */
    private val byPhone = !TextUtils.isEmpty(account.mobile)
    /**
     * Empty until requestTicket answers, and emptied again when the server reports the ticket
     * expired; onEnterGame refuses to check a code while it is empty.
     */
    private var ticket = ""
    private val captchaPage = VerifyEmailLayout(sdkActivity, if (byPhone) account.mobile else account.email, false)

    /**
     * Shared by the code check, the SafetyVerifyManager route and the form's expiry path. Success
     * drops the manager's reference before showing the form, so a later report from another way
     * finds no callback and does nothing.
     */
    private val verified = object : ModifyRealNameService.VerifyCallback {
        override fun onSuccess() {
            SafetyVerifyManager.callback = null
            showRealNameForm()
        }

        override fun onTicketExpired() {
            ticket = ""
            ToastUtils.show(mSdkActivity, MDKTools.getString("no_captcha"))
        }

        override fun onFailed() {
        }
    }

    init {
        sdkActivity.setContentView(captchaPage)
        SafetyVerifyManager.callback = verified
        captchaPage.setCloseOnClickListener { onCancel() }
        captchaPage.setListener(object : VerifyEmailLayout.ActionListener {
            override fun onCaptcha() {
                // Each tap fetches a fresh ticket that replaces the old one, and the code is sent
                // only after it arrives, because the send request carries it.
                ModifyRealNameService.requestTicket(sdkActivity, account.uid, account.token) { newTicket ->
                    ticket = newTicket
                    val sent = object : ModifyRealNameService.VerifyCallback {
                        // Only a successful send starts the countdown; an expired ticket is
                        // handled the same way as on the code check.
                        override fun onSuccess() = captchaPage.startTiming()
                        override fun onTicketExpired() = verified.onTicketExpired()
                        override fun onFailed() {}
                    }
                    if (byPhone) ModifyRealNameService.phoneCaptcha(sdkActivity, ticket, account.mobile, account.name ?: "", sent)
                    else ModifyRealNameService.emailCaptcha(sdkActivity, ticket, account.email, account.name ?: "", sent)
                }
            }

            override fun onEnterGame(captcha: String?) {
                // The ticket is tested first, so entering a code before asking for one shows
                // no_captcha instead of reaching the server.
                if (TextUtils.isEmpty(ticket)) {
                    ToastUtils.show(sdkActivity, MDKTools.getString("no_captcha"))
                } else if (TextUtils.isEmpty(captcha)) {
                    ToastUtils.show(sdkActivity, MDKTools.getString("captcha_empty"))
                } else if (byPhone) {
                    ModifyRealNameService.verifyMobileCaptcha(sdkActivity, ticket, captcha!!, verified)
                } else {
                    ModifyRealNameService.verifyEmailCaptcha(sdkActivity, ticket, captcha!!, verified)
                }
            }
        })
    }

    private fun showRealNameForm() {
        val layout = RealNameLayout(mSdkActivity)
        mSdkActivity.setContentView(layout)
        layout.setActionListener(object : RealNameLayout.ActionListener {
            override fun onVerify(realName: String?, identityCard: String?) {
                if (TextUtils.isEmpty(realName)) {
                    ToastUtils.show(mSdkActivity, MDKTools.getString("name_empty"))
                    return
                }
                if (TextUtils.isEmpty(identityCard)) {
                    ToastUtils.show(mSdkActivity, MDKTools.getString("realname_empty"))
                    return
                }
                ModifyRealNameService.modifyRealName(mSdkActivity, ticket, realName!!, identityCard!!,
                    object : ModifyRealNameService.ModifyRealNameCallback {
                        override fun onSuccess(modifyRealNameEntity: ModifyRealNameEntity) {
                            // The new values are copied into the current account, when there is
                            // one, before onModified runs, so the login that follows carries them.
                            SdkConfig.getInstance().currentAccount?.let {
                                it.realName = realName
                                it.identityCard = identityCard
                            }
                            onModified(realName, identityCard)
                        }

                        // With an expired ticket the user goes back to the same captcha page,
                        // whose listeners are still attached, and verified is registered again. A
                        // new code must be requested, because the ticket is now empty.
                        override fun onTicketExpired() {
                            verified.onTicketExpired()
                            SafetyVerifyManager.callback = verified
                            mSdkActivity.setContentView(captchaPage)
                        }

                        override fun onFailed() {
                        }
                    })
            }

            override fun onClose() = onCancel()

            override fun onBack() = onCancel()
        })
    }

    /**
     * The name was changed: the login goes on.
     */
    protected open fun onModified(realName: String, identityCard: String) {
        mSdkActivity.finish()
        // The toast uses the application context because the activity has just been asked to
        // finish.
        ToastUtils.show(mSdkActivity.applicationContext, MDKTools.getString("realname_success"))
        LoginManager.getInstance().loginResult(account.uid, account.token, false)
        LoginSuccessTipsManager.getInstance().showOld()
    }

    /**
     * Leaving before the name was changed goes back to the login.
     */
    protected open fun onCancel() {
        mSdkActivity.finish()
        LoginManager.getInstance().showLoginUI()
    }

    /**
     * The manager's callback is cleared only while it is still this page's, so a callback set
     * later by another page stays in place.
     */
    override fun finish() {
        if (SafetyVerifyManager.callback === verified) {
            SafetyVerifyManager.callback = null
        }
    }

    companion object {
        @JvmStatic
        fun navigate(entity: PhoneLoginEntity) {
            val activity = SdkConfig.getInstance().activity
            activity.startActivity(intent(activity, ModifyRealNameActivity::class.java.name, entity)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP))
        }

        fun intent(context: Context, model: String, entity: PhoneLoginEntity): Intent {
            return Intent(context, SdkActivity::class.java).putExtra("model", model).putExtra("entity", entity)
        }
    }
}
