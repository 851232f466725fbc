/*
 * Shows the user-agreement and privacy texts from intent extras in a transparent, full-screen
 * dialog window that the back key cannot close. From onCreate until onDestroy the activity is
 * registered as UserAgreementHandler.instance.showActivity. The layout's refuse and accept actions
 * are passed to the handler and its optional callback, and then the activity finishes. Immersive
 * system-UI flags are reapplied each time the window regains focus.
 */
package com.landaRen.sdk.userpermission.internal

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager

import com.landaRen.sdk.userpermission.internal.view.BaseUACreater
import com.landaRen.sdk.userpermission.internal.view.UserAgreementLayout
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StatusBarUtils
import com.landaRen.support.utils.Tools

class UserAgreementActivity : Activity() {

    companion object {
        /**
         * These keys name the intent extras read in onCreate; the agreement type is read with the
         * literal key "type".
         */
        const val USER_AGREEMENT_KEY = "user_agreement"
        const val PRIVACY_KEY = "privacy"
        const val ONLY_ACCEPT_KEY = "only_accept"
        const val UPDATE_MAJOR_KEY = "update_major"
        const val IS_UA_FIRST = "is_ua_first"
    }

    /**
     * Set once in onCreate and null before it.
     */
    var mLayout: UserAgreementLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registered before super.onCreate, so the handler can reach this instance from the very
        // start.
        UserAgreementHandler.instance.showActivity = this
        // A theme takes effect only if it is set before super.onCreate inflates the window.
        setTheme(android.R.style.Theme_DeviceDefault_Dialog_MinWidth)
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setBackgroundDrawableResource(android.R.color.transparent)
        window.setWindowAnimations(android.R.style.Animation_Dialog)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        // The height comes from ScreenUtils instead of MATCH_PARENT, which fills the whole screen
        // under the dialog theme.
        window.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            ScreenUtils.getScreenHeight(this)
        )
        // Any touch on the window background hides the soft keyboard, and returning true consumes
        // the event.
        window.decorView.setOnTouchListener { _, _ ->
            Tools.hideKeyboard(this)
            true
        }
        StatusBarUtils.setTransparent(this)
        // Missing extras give update-major true, only-accept false and first-show true, while
        // missing string extras are null.
        mLayout = UserAgreementLayout(
            this,
            intent.getStringExtra(USER_AGREEMENT_KEY),
            intent.getStringExtra(PRIVACY_KEY),
            intent.getStringExtra("type"),
            intent.getBooleanExtra(UPDATE_MAJOR_KEY, true),
            intent.getBooleanExtra(ONLY_ACCEPT_KEY, false),
            intent.getBooleanExtra(IS_UA_FIRST, true),
        )
        setContentView(mLayout)
        mLayout!!.setActionListener(object : BaseUACreater.ActionListener {
            override fun onRefuse() {
                //回调传出去
                UserAgreementHandler.instance.callback?.onRefuse()
                // On refuse the callback is told before the handler, but on accept the handler
                // comes first.
                UserAgreementHandler.instance.onRefuse()

                finish()
            }

            override fun onAccept() {
                //回调传出去
                UserAgreementHandler.instance.onAccept()
                UserAgreementHandler.instance.callback?.onAccept()
                finish()
            }
        })
    }

    /**
     * Left empty, so pressing back neither closes nor cancels the dialog.
     */
    override fun onBackPressed() {

    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // The system can drop these flags while focus is away, so they are set again on each
        // regain. IMMERSIVE_STICKY exists from API 19.
        if (hasFocus && Build.VERSION.SDK_INT >= 19) {
            val uiOptions =
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            window.decorView.systemUiVisibility = uiOptions
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the reference stops the handler from holding a destroyed activity.
        UserAgreementHandler.instance.showActivity = null
    }
}
