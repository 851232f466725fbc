/*
 * Shows a phone-code verification screen in one of two modes, bind (1) or safety (2), picked by
 * the launching intent. The init block reads the mode, flags, phone and login entity from extras,
 * builds the layout, and wires its switch, get-code and enter-game callbacks to the login manager
 * or the presenter. verifySuccess either finishes the screen and continues the login chain, or
 * records success and goes back to backModel. getBackModel and getBackData together decide which
 * screen the back action opens and which extras it carries.
 */
package com.landaRen.sdk.platform.module.other

import android.content.Intent
import android.text.TextUtils
import com.torvinor.module.platform.trace.MDKTracker
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.config.SdkConfig
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.other.view.AccountVerifyLayout
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameActivity
import com.landaRen.sdk.platform.module.shiren.FaceVerifyActivity

class AccountVerifyActivity(sdkActivity: SdkActivity, intent: Intent) : BaseMvpActivity<AccountVerifyPresenter>(sdkActivity, intent) {
    /**
     * Starts false and becomes true only in verifySuccess(); getBackData hands it to the back
     * screen as the verify_success extra.
     */
    var verifySuccess = false
    var type = Companion.TYPE_BIND
    var isBind = true
    var phone = ""
    var isSafety = false
    var mLayout: AccountVerifyLayout? = null
    override fun getPresenter(): AccountVerifyPresenter {
        return AccountVerifyPresenter(this)
    }

    override fun getBackModel(): String {
        // This is the fallback target whenever the chosen branch has no backModel. Example: bind
        // mode with an empty backModel returns this login screen.
        var junpModel = "com.landaRen.sdk.platform.module.login.AccountLoginActivity"
        if (type == Companion.TYPE_BIND) {
            if (!TextUtils.isEmpty(backModel)) {
                junpModel = backModel
            }
        } else {
            if (isBind) {
                // A safety check reached from binding returns to this same class. getBackData
                // pairs this with TYPE_BIND, so the screen reopens as the bind check.
                junpModel = "com.landaRen.sdk.platform.module.other.AccountVerifyActivity"
            } else {
                if (!TextUtils.isEmpty(backModel)) {
                    junpModel = backModel
                }
            }
        }
        return junpModel
    }

    override fun getBackData(): Intent? {
        // A safety check opened during binding goes back to the bind check
        if (type == Companion.TYPE_SAFETY && isBind) {
            val intent = Intent()
            if (backIntent != null) {
                intent.putExtras(backIntent)
            }
            if (!TextUtils.isEmpty(backModel)) {
                intent.putExtra("back_model", backModel)
            }
            // The mode is forced to bind, and the bind, safety and phone values are copied, so the
            // reopened screen rebuilds the same state through init.
            intent.putExtra("account_verify_type", Companion.TYPE_BIND)
            intent.putExtra("bind", isBind)
            intent.putExtra("safety", isSafety)
            intent.putExtra("phone", phone)
            return intent
        }
        if (backIntent != null) {
            // Tags the back intent so the receiving screen can tell the result came from this
            // verification. The backIntent object itself is changed, not a copy.
            backIntent!!.putExtra("from_model", "account_verify")
            backIntent!!.putExtra("verify_success", verifySuccess)
        }
        return backIntent
    }

    /**
     * Restarts the layout's countdown once a code has been sent. It does nothing when there is no
     * layout.
     */
    fun getCodeSuccess() {
        if (mLayout != null) {
            mLayout!!.startTime()
        }
    }

    val entity: PhoneLoginEntity

    fun verifySuccess() {
        // An empty backModel means there is no screen to return to, so the login flow continues
        // from here instead.
        if (TextUtils.isEmpty(backModel)) {
            sdkActivity.finish()
            // Before choosing the next step, the entity takes the current account's token. The
            // checks then go in order: real-name binding, real-name change, face check, and
            // finally the login result.
            entity.account!!.token = SdkConfig.getInstance().currentAccount.token
            if (entity.needBindRealName()) {
                RealNameManager.getInstance().open(1)
            } else {
                if (entity.needModifyRealName()) {
                    ModifyRealNameActivity.navigate(entity)
                } else {
                    if (entity.needRealPerson()) {
                        FaceVerifyActivity.navigate(entity)
                    } else {
                        LoginManager.getInstance().loginResult(SdkConfig.getInstance().currentAccount.uid, SdkConfig.getInstance().currentAccount.token, false)
                    }
                }
            }
        } else {
            verifySuccess = true
            // Triggers the back action, so getBackModel and getBackData send the user back with
            // verify_success set to true.
            mSdkActivity.onCodeBackPressed()
        }
    }

    private val theOtherType: Int
        /**
         * Swaps the mode, so 1 becomes 2 and 2 becomes 1. The switch listener uses it to open the
         * other kind of check.
         */
        private get() = if (type == Companion.TYPE_BIND) Companion.TYPE_SAFETY else Companion.TYPE_BIND

    private fun isLeftBtn(type: Int, isBind: Boolean, isSafety: Boolean): Boolean {
        return false
    }

    init {
        // Each !! is a precondition. If any of these extras or KEY_ENTITY is missing, construction
        // throws a NullPointerException.
        type = getIntentExtras<Int?>(Int::class.java, "account_verify_type")!!
        isBind = getIntentExtras<Boolean?>(Boolean::class.java, "bind")!!
        isSafety = getIntentExtras<Boolean?>(Boolean::class.java, "safety")!!
        phone = getIntentExtras<String?>(String::class.java, "phone")!!
        mLayout = AccountVerifyLayout(sdkActivity, type, phone, isLeftBtn(type, isBind, isSafety))
        entity = getIntentExtras<PhoneLoginEntity?>(PhoneLoginEntity::class.java, "KEY_ENTITY")!!
        MDKTracker.traceVerify(1, 9)
        if (mLayout != null) {
            mLayout!!.switchListener = {
                if (!TextUtils.isEmpty(backModel)) {
                    // Puts backModel on this intent before the switch, so the check that opens
                    // next keeps the same return target.
                    this.intent.putExtra("back_model", backModel)
                }
                LoginManager.getInstance().startLoginVerify(sdkActivity, phone, theOtherType, isBind, isSafety, this.intent, entity)
            }
        }
        if (mLayout != null) {
            // The way string is Way_BindMobile in bind mode and Way_SafeMobile otherwise. The last
            // argument is true only when backModel names BindEmailSinglePwdActivity.
            mLayout!!.getCodeListener = { mPresenter.getCode(phone, if (type == Companion.TYPE_BIND) "Way_BindMobile" else "Way_SafeMobile", "com.landaRen.sdk.platform.module.bind.BindEmailSinglePwdActivity" == backModel) }
        }
        if (mLayout != null) {
            mLayout!!.enterGameListener = { code -> mPresenter.grant(type, code) }
        }
        // The layout becomes the content view only after all three callbacks are assigned.
        sdkActivity.setContentView(mLayout)
    }

    companion object {
        const val TYPE_BIND = 1
        const val TYPE_SAFETY = 2
    }
}
