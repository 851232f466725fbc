/*
 * Hosts a payment screen inside the given SdkActivity. The init block reads the payment entity,
 * allowed pay types and price tier from the intent, builds the PayLayout, and shows
 * DefaultWayFragment in container FRAGMENT_ID. Both fragments hand the chosen pay way back to the
 * presenter's createOrder, which differs only in its second-to-last flag. payCancel swaps in
 * NoWayFragment once, and the outcome methods update the layout and report to PayManager.callback.
 * Setting needCheckOrder makes the next onResume start a result check.
 */
package com.landaRen.sdk.platform.module.pay

import android.content.Intent
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.TwoBottomBtnDialog
import com.landaRen.sdk.platform.entity.GamePayEntity
import com.landaRen.sdk.platform.module.pay.view.PayLayout
import com.landaRen.sdk.platform.module.web.view.WebViewHolder
import com.landaRen.support.utils.LogUtils

/**
 * describe：支付包容器，包含选择支付方式和支付结果
 *
 */
class PayActivity(sdkActivity: SdkActivity, intent: Intent) :
    BaseMvpActivity<PayPresenter>(sdkActivity) {

    /* View */
    lateinit var mLayout: PayLayout
    /* Fragment */
    var currentTag = TAG_PAY_WAY
    /**
     * Both fragments are reused by tag if the fragment manager already holds one; otherwise new
     * ones are made in init.
     */
    lateinit var noWayFragment: NoWayFragment
    lateinit var defaultWayFragment: DefaultWayFragment
    /* data */
    lateinit var gamePayEntity: GamePayEntity
    var isWeChatCallback = false
    /**
     * When true, the next onResume destroys the presenter's webview and starts an order check,
     * then clears the flag so the check runs once per setting.
     */
    var needCheckOrder = false

    override fun getPresenter(): PayPresenter {
        return PayPresenter(this)
    }

    /**
     * 点击返回按钮时确认是否取消支付
     */
    private fun showCancelNotice() {
        // Only position 2 confirms the cancel: the activity finishes and the callback gets way 0
        // plus the cancel message; any other position just closes the dialog.
        TwoBottomBtnDialog(sdkActivity, TwoBottomBtnDialog.OnClick { position ->
            if (position == 2) {
                sdkActivity.finish()
                PayManager.instance.callback(
                    0, null, "用户取消支付",
                    null, null
                )
            }
        }, MDKTools.getString("if_cancel_pay"), MDKTools.getString("cancel_pay"),
            MDKTools.getString("continue_pay")
        ).show()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * 恢复时通过标志位检查支付结果。
     */
    override fun onResume() {
        super.onResume()
        LogUtils.d("onResume")
        if (needCheckOrder) {
            // The presenter's webview is torn down before polling the order result.
            WebViewHolder.instance.onDestroy(mPresenter.webview)
            checkOrder()
            needCheckOrder = false
        }
    }

    /**
     * Shows the checking state first, then asks the presenter to start checking.
     */
    private fun checkOrder() {
        mLayout.checkResult()
        mPresenter.startCheck()
    }

    /**
     * 创建订单完成
     */
    fun createOrderFinish() {
        defaultWayFragment.resetPayState()
    }

    fun setNoPayWayLocked(locked: Boolean) {
        noWayFragment.setLocked(locked)
    }

    /**
     * 取消支付
     */
    fun payCancel(type: Int) {
        // Acts only while the pay-way screen is current, so later calls leave NoWayFragment in
        // place.
        if (currentTag == TAG_PAY_WAY) {
            val transaction = sdkActivity.fragmentManager.beginTransaction()
            transaction.replace(FRAGMENT_ID, noWayFragment, TAG_NO_PAY_WAY)
            // commitAllowingStateLoss lets the swap commit even after the activity state has been
            // saved, at the cost of it not being restored.
            transaction.commitAllowingStateLoss()
            mLayout.showNoPayWay()
            currentTag = TAG_NO_PAY_WAY
        }
    }

    /**
     * 支付成功，通知回调
     * @param orderNo 订单号
     */
    fun paySuccess(type: Int, orderNo: String?) {

        mLayout.showSuccessStatus()
        // the result is given: "back to game" reports nothing more
        isWeChatCallback = true
        // The callback takes the pay way, then four slots: order number, cancel message, failure
        // message and unknown result. Each outcome fills just one.
        PayManager.instance.callback(
            type, orderNo, null,
            null, null
        )
    }

    /**
     * 支付失败
     */
    fun payFailed(type: Int) {

        mLayout.showFailedStatus()
        PayManager.instance.callback(
            type, null, null,
            "支付取消", null
        )
    }

    /**
     * 支付无结果
     */
    fun noResult() {
        mLayout.showNoResult()
        // The pay way is not known here, so 0 is passed with only the unknown-result slot filled.
        PayManager.instance.callback(
            0, null, null,
            null, "未知错误"
        )
    }

    /**
     * Returns true for every back press; cancelling goes through the layout's back button and
     * showCancelNotice instead.
     */
    override fun interceptBackPressed(): Boolean {
        return true
    }

    companion object {
        /**
         * Container id used by both fragment replace calls.
         */
        const val FRAGMENT_ID = 1
        const val ALI_PAY: Int = 1
        const val WECHAT_PAY: Int = 2
        /**
         * Compared with the chosen pay way to set createOrder's Huabei flag.
         */
        const val HUA_BEI_PAY: Int = 3
        const val TAG_PAY_WAY: String = "tag_pay_way"
        const val TAG_NO_PAY_WAY: String = "tag_no_pay_way"
    }

    init {
        MDKTools.analysisReport("payment_show")
        // The !! throws if the intent has no "pay" extra.
        gamePayEntity = intent.getParcelableExtra<GamePayEntity>("pay")!!
        val payWays = intent.getIntArrayExtra("pay_types")
        val price_tier = intent.getStringExtra("price_tier")
        mLayout = PayLayout(
            sdkActivity,
            gamePayEntity.getAmountStr(),
            gamePayEntity.productName
        )
        sdkActivity.setContentView(mLayout)
        // The close listener is empty, so tapping close does nothing.
        mLayout.setCloseOnClickListener { }

        mLayout.setBackOnClickListener { showCancelNotice() }
        val fragmentManager = sdkActivity.fragmentManager
        val transaction = fragmentManager.beginTransaction()
        var fragment = fragmentManager.findFragmentByTag(TAG_NO_PAY_WAY)
        noWayFragment = if (fragment is NoWayFragment) fragment else NoWayFragment()
        noWayFragment.payWays = payWays
        fragment = fragmentManager.findFragmentByTag(TAG_PAY_WAY)
        defaultWayFragment = if (fragment is DefaultWayFragment) fragment else DefaultWayFragment()
        defaultWayFragment.payWays = payWays
        // For example, a chosen pay way of 3 equals HUA_BEI_PAY, so the Huabei flag is true and
        // the next flag is false.
        defaultWayFragment.callback = { payWay: Int ->
            mPresenter.createOrder(
                gamePayEntity.orderId,
                payWay, "CNY", gamePayEntity.amount, gamePayEntity.productId,
                gamePayEntity.productName, gamePayEntity.productDesc, gamePayEntity.notifyUrl, gamePayEntity.expend,
                payWay == HUA_BEI_PAY, false, price_tier
            )
        }
        transaction.replace(FRAGMENT_ID, defaultWayFragment, TAG_PAY_WAY)
        transaction.commitAllowingStateLoss()
        // Same order request as the default screen, except that the second-to-last flag is true.
        noWayFragment.callback = { payWay: Int ->
            mPresenter.createOrder(
                gamePayEntity.orderId,
                payWay, "CNY", gamePayEntity.amount, gamePayEntity.productId,
                gamePayEntity.productName, gamePayEntity.productDesc, gamePayEntity.notifyUrl, gamePayEntity.expend,
                payWay == HUA_BEI_PAY, true, price_tier
            )
        }
    }
}
