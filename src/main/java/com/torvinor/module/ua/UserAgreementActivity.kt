/*
 * Shows the agreement screen full screen and reports the user's choice to UserAgreementHandler.
 * The layout is configured from intent extras. Its link actions open WebActivity with
 * agreement_type 1 to 4. Accept finishes at once. Refuse first asks for confirmation in a
 * ConfirmDialog. While alive, the activity is stored as the handler's showActivity, and it clears
 * that field in onDestroy. The isNormalFinish flag lets onDestroy tell an explicit choice apart
 * from any other teardown.
 */
package com.torvinor.module.ua

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.torvinor.module.ua.view.ConfirmDialog
import com.torvinor.module.ua.view.UserAgreementLayout
import com.torvinor.support.base.BaseActivity
import com.torvinor.support.base.info.SDKInfo
import com.torvinor.support.base.utils.WindowUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.Tools

class UserAgreementActivity : BaseActivity() {

    var mLayout: UserAgreementLayout? = null
    /**
     * Comes from the intent and defaults to true. It is passed back with every accept or refuse
     * report.
     */
    var onLaunch: Boolean = false
    /**
     * Set before each finish() that follows a reported choice, so onDestroy does not report a
     * refusal a second time.
     */
    var isNormalFinish = false

    var moduleName = ""
    var funcName = ""

    override fun onCreateSafe(savedInstanceState: Bundle?) {
        // Registered before any other setup, so the handler can reach the screen for as long as it
        // exists.
        UserAgreementHandler.instance.showActivity = this
        // The theme must be set before super.onCreateSafe so the window is built with it.
        setTheme(android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen)
        super.onCreateSafe(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // Window features must be requested before setContentView further down, or the framework
        // rejects the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        WindowUtils.onWindowCreate(window)
        val window = window
        // The window height is set explicitly to the full screen height reported by ScreenUtils.
        window.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            ScreenUtils.getScreenHeight(this)
        )
        // Returning true consumes the touch, so touches on the bare window only hide the keyboard.
        window.decorView.setOnTouchListener { v, event ->
            Tools.hideKeyboard(this@UserAgreementActivity)
            true
        }
        onLaunch = intent.getBooleanExtra("is_on_launch", true)
        val agreementType = intent.getStringExtra("type") ?: ""
        moduleName = intent.getStringExtra("source_module_name") ?: ""
        funcName = intent.getStringExtra("source_fuc_name") ?: ""
        // These ad-agreement extras may be null; they are passed on unchanged, and the URL is
        // forwarded only when the ad link is opened.
        val reasonADAgreement = intent.getStringExtra("reason_show_ad_agreement")
        val urlADAgreement = intent.getStringExtra("url_ad_agreement")
        val titleADAgreement = intent.getStringExtra("title_ad_agreement")
        val userStatusADAgreement = intent.getStringExtra("user_status_ad_agreement")

        mLayout = UserAgreementLayout(
            this, agreementType, intent.getBooleanExtra("update_major", false),
            reasonADAgreement, titleADAgreement, userStatusADAgreement,intent.getBooleanExtra("is_first",true))

        setContentView(mLayout)
        mLayout?.setActionListener(object : UserAgreementLayout.ActionListener {

            override fun toUserAgreement() {
                val intent = Intent(this@UserAgreementActivity, WebActivity::class.java)
                intent.putExtra("agreement_type", 1)
                startActivity(intent)
            }

            override fun toPrivateAgreement() {
                val intent = Intent(this@UserAgreementActivity, WebActivity::class.java)
                intent.putExtra("agreement_type", 2)
                startActivity(intent)
            }

            override fun toADAgreement() {
                val intent = Intent(this@UserAgreementActivity, WebActivity::class.java)
                intent.putExtra("agreement_type", 3)
                intent.putExtra("url_ad_agreement", urlADAgreement)
                startActivity(intent)
            }

            override fun toMinorsAgreement() {
                val intent = Intent(this@UserAgreementActivity, WebActivity::class.java)
                intent.putExtra("agreement_type", 4)
                startActivity(intent)
            }

            override fun onRefuse() {
                // The dialog is declared before it is created so the right-button listener can
                // dismiss the same instance.
                var dialog: ConfirmDialog? = null
                dialog = ConfirmDialog(this@UserAgreementActivity, agreementType, object : ConfirmDialog.OnClickListener{
                    // The left button confirms the refusal. The right button only closes the
                    // dialog and keeps the agreement on screen.
                    override fun onLeftClick() {
                        UserAgreementHandler.instance.onRefuse(onLaunch)
                        isNormalFinish = true
                        finish()
                    }

                    override fun onRightClick() {
                        dialog?.dismiss()
                    }

                })
                // The dialog cannot be dismissed by touching outside it, so the user has to pick a
                // button.
                dialog!!.setCanceledOnTouchOutside(false)
                dialog.show()
            }

            override fun onAccept(needRecordADState: Boolean, adState: Boolean) {
                UserAgreementHandler.instance.onAccept(needRecordADState, adState, onLaunch)
                isNormalFinish = true
                finish()
            }

        })
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The immersive flags are reapplied every time the window regains focus, because system
        // bars shown meanwhile would otherwise stay visible.
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val decorView = window.decorView
            val flags: Int = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

            decorView.systemUiVisibility = flags
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        UserAgreementHandler.instance.showActivity = null
        // Any teardown without an explicit choice counts as a refusal, except when
        // SDKInfo.clientType is 8.
        if (!isNormalFinish && SDKInfo.clientType != 8) {
            UserAgreementHandler.instance.onRefuse(onLaunch)
        }
    }

    override fun onBackPressed() {} //拦截系统返回键
}
