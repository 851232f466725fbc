/*
 * Shows a picker of saved accounts. On creation it reads the first stored account and all accounts
 * by login time from DBManager, then shows that account in SelectLayout. A PopupWindow lists every
 * account through SelectAdapter. Choosing a row makes it currentAccount, and the login button
 * passes currentAccount to the presenter's startVerify. A confirmed delete removes the account
 * from the database and from data, then compareCurrent picks a new current account or opens a
 * login flow if none remain.
 */
package com.landaRen.sdk.platform.module.login

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.PopupWindow

import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.adapter.SelectAdapter
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.TwoBottomBtnDialog
import com.landaRen.sdk.platform.config.SdkConfig
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.module.login.view.SelectLayout
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PreferenceTools
import com.landaRen.support.utils.ScreenUtils

/**
 * 用户选择界面
 */
class SelectUiActivity(sdkActivity: SdkActivity, intent: Intent) :
    BaseMvpActivity<SelectUiPresenter>(sdkActivity) {
    var mLayout: SelectLayout? = null
    var currentAccount: Account? = null

    private var window: PopupWindow? = null
    private var list: RecyclerView? = null
    private val adapter: SelectAdapter
    /**
     * Holds the same list the adapter shows, so removing an entry here changes what the popup
     * lists.
     */
    var data: MutableList<Account>? = null
    var delShowDialog: TwoBottomBtnDialog? = null

    init {
        MDKTools.analysisReport("player_show")
        PreferenceTools.saveBoolean(sdkActivity, "login_status", true)

        var account = DBManager.getInstance().first
        // With no stored account the screen finishes, so mLayout and data stay null and the
        // adapter below gets a null list.
        if (account == null) {
            finish()
        }else{
            data = DBManager.getInstance().allByLoginTime
            currentAccount = account
            LogUtils.d("account:$account")
            val tipsAccount = account!!.getTipsAccount(true)
            val loginNotice = account.loginNotice
            val icon = account.icon
            mLayout = SelectLayout(sdkActivity, tipsAccount, loginNotice, icon)
            sdkActivity.setContentView(mLayout)
            mLayout?.setRightClickListener {
                showPopupwindow()
                // The arrow points up while the popup is open, and the popup's dismiss listener
                // sets it back to down.
                mLayout?.changeRightIcon(Icon.getIconPath("sdk/image/mdk/normal/select_up.png"))
            }
            mLayout?.setOtherLoginListener {
                if (SdkConfig.getInstance().initConfig.isNormal()) {
                    LoginManager.getInstance().phoneLogin(null)
                } else {
                    LoginManager.getInstance().accountLogin(null)
                }
                // The stored account is cleared only after the other login flow has been started.
                LoginManager.getInstance().clearAccount()
            }
            mLayout?.setLoginListener { mPresenter.startVerify(currentAccount) }

            // Moves the dialog window down by 43 design units, converted to pixels by ScreenUtils.
            val lp = sdkActivity.window.attributes
            lp.y = ScreenUtils.getDesignPx(sdkActivity, 43f)
            sdkActivity.window.attributes = lp
        }


        // The adapter is built even when the screen is finishing, because adapter is a val that
        // must be set in init.
        adapter = SelectAdapter(sdkActivity.applicationContext, data, { account ->
            currentAccount = account
            mLayout?.update(account)
            window?.dismiss()
        }) { position, account ->
            delShowDialog = TwoBottomBtnDialog(
                sdkActivity, object : TwoBottomBtnDialog.OnClick {
                    override fun onClick(message: Int) {
                        if (message == 1) {
                            DBManager.getInstance().deleteById(account.id)
                            // The position must still match the index in data, so the row is
                            // removed before the list is refreshed.
                            data?.removeAt(position)
                            list?.adapter?.notifyDataSetChanged()
                            // This runs after deleteById, so DBManager's first account no longer
                            // includes the one just deleted.
                            compareCurrent(account)
                            delShowDialog?.dismiss()
                        }
                    }
                })
            delShowDialog?.show()
        }

    }

    private fun showPopupwindow() {
        // An open popup is left as it is instead of being shown a second time.
        if (window?.isShowing == true) {
            return
        }
        // The list and popup are created on first open and reused after that.
        if (list == null) {
            list = RecyclerView(sdkActivity)
            list?.layoutManager = LinearLayoutManager(sdkActivity)
            list?.adapter = adapter
        }
        if (window == null) {
            // The popup is as wide as the select area, and the last argument makes it focusable.
            window = PopupWindow(list, mLayout!!.getSelectWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true)
            window!!.setBackgroundDrawable(ColorDrawable(Color.WHITE))
            window!!.setOnDismissListener {
                mLayout?.changeRightIcon(Icon.getIconPath("sdk/image/mdk/normal/select_down.png"))
            }
        }
        window?.showAsDropDown(mLayout!!.selectView)
    }

    override fun getPresenter(): SelectUiPresenter {
        return  SelectUiPresenter(this);
    }

    /**
     * 比较删除的账号是否为当前账号
     */
    fun compareCurrent(account: Account) {
        // Accounts are compared by uid, so deleting any account other than the current one changes
        // nothing here.
        if (currentAccount?.uid == account.uid) {
            currentAccount = DBManager.getInstance().first
            if (currentAccount == null) {
                if (SdkConfig.getInstance().initConfig.isNormal()) {
                    LoginManager.getInstance().phoneLogin(null)
                } else {
                    LoginManager.getInstance().accountLogin(null)
                }
                // Returning here skips the layout update, since there is no account left to show.
                return
            }
            mLayout?.update(currentAccount)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        delShowDialog?.dismiss()
        window?.dismiss()
        // Setting the field to null means a later showPopupwindow would build a new popup.
        window = null
    }
}
