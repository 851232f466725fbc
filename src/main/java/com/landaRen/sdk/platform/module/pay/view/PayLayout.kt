/*
 * Builds the body of a payment dialog as two panels stacked in one FrameLayout: an order panel
 * (currency, amount, product row, divider and an empty container) and a result panel (icon, result
 * line, notice line and a return button). Only one panel is visible at a time. checkResult hides
 * the order panel, spins a loading icon and starts a three-second countdown on a main-looper
 * Handler that keeps the return button disabled. The show*Status methods cancel that countdown and
 * show a final state at once. getContentView must run before any state method, because they all
 * touch views it creates. Colours and the currency text size can be overridden per game by the
 * resource map SdkConfig returns for this class name.
 */
package com.landaRen.sdk.platform.module.pay.view

import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.torvinor.support.base.Text
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.utils.MDKTools.getString
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.common.view.MarqueeTextView
import com.landaRen.sdk.platform.common.view.SimpleLayout
import com.landaRen.sdk.platform.config.SdkConfig
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.sdk.platform.module.pay.PayActivity
import com.landaRen.sdk.platform.module.pay.PayManager
import com.landaRen.support.bg.RoundCorner
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.StringUtils.str2Hex
import com.landaRen.support.view.ViewUtils.createTextViewSP

/**
 * @description: 支付布局
 */
class PayLayout(
    context: Context,
    amount: String,
    private val productName: String
) :
    SimpleLayout(
        context, getString("pay"), 32, true,
        -0xff3c01, Icon.getIconPath("sdk/image/mdk/normal/pay_question.png"), 28, 28, amount, productName
    ) {
    /**
     * Result icon; the state methods swap its image, and checkResult also makes it spin.
     */
    lateinit var ivIcon:ImageView
    lateinit var tvNotice:TextView
    lateinit var tvResult:TextView
    lateinit var tvBack:MainStyleButton
    /**
     * Divider under the product row; showNoPayWay changes its top margin.
     */
    lateinit var line:TextView
    /**
     * Order panel; every state method hides it.
     */
    lateinit var pay:View
    /**
     * Result panel; it starts GONE and every state method makes it visible.
     */
    lateinit var payResult:View
    /**
     * Drives the countdown: each message uses what = WHAT and carries the seconds left in arg1.
     */
    lateinit var timer:Handler
    /**
     * The JVM getter name is changed so this property's getter does not clash with
     * View.getAnimation().
     */
    @get:JvmName("getAnimation_2")
    lateinit var animation: RotateAnimation
    /**
     * Both panels go into the same FrameLayout, so they overlap and the result panel must start
     * hidden. exts[0] becomes the amount and exts[1] the product name; fewer than two entries
     * throws.
     */
    override fun getContentView(vararg exts: Any): View {
        val layout = FrameLayout(context)
        layout.layoutParams = LinearLayout.LayoutParams(-1, -1)
        pay = createPayView(exts[0].toString(), exts[1].toString())
        layout.addView(pay)
        payResult = createResultView()
        layout.addView(payResult)
        payResult.visibility = GONE
        return layout
    }

    init {
        // Each message shows its arg1, then posts arg1 - 1 one second later while the old value is
        // above zero. Starting from 3, the button shows 3, 2, 1 and 0. At 0 no message is posted,
        // the button becomes clickable and the time text is dropped, so it unlocks about three
        // seconds after the start.
        timer = Handler(Looper.getMainLooper(), object : Handler.Callback{
            override fun handleMessage(msg: Message): Boolean {
                tvBack.text = String.format(getString("pay_back_game"), String.format(getString("pay_loading_time"),msg.arg1.toString()))
                if (msg.arg1-- > 0){
                    val message = Message.obtain(timer,WHAT,msg.arg1,0)
                    timer.sendMessageDelayed(message,1000)
                }else{
                    tvBack.isClickable = true
                    tvBack.text = String.format(getString("pay_back_game"),"")
                }
                return false
            }
        })

        // Turns the icon once around its own centre every 500 ms and repeats until cleared or
        // cancelled.
        animation = RotateAnimation(
            0f, 360f,
            RotateAnimation.RELATIVE_TO_SELF, 0.5f,
            RotateAnimation.RELATIVE_TO_SELF, 0.5f
        )
        animation.duration = 500
        animation.fillAfter = true
        //设置动画匀速运动
        animation.interpolator = LinearInterpolator()
        //设置循环模式
        animation.repeatMode = RotateAnimation.RESTART
        animation.repeatCount = RotateAnimation.INFINITE
    }


    /**
     * 检查结果
     */
    fun checkResult(){
        // Pending countdown messages are removed before the new one is sent. A repeated call
        // therefore restarts at 3 instead of running two chains that each post their own next
        // message.
        payResult.visibility = VISIBLE
        pay.visibility = GONE
        mIvBack.visibility = GONE
        val message = Message.obtain(timer, WHAT,3,0)
        timer.removeMessages(WHAT)
        tvBack.isClickable = false
        timer.sendMessage(message)
        ivIcon.setImageDrawable(DrawableUtils.getDrawable(context,Icon.getIconPath("sdk/image/mdk/normal/pay_loading.png"),getPx(82),getPx(82)))
        ivIcon.startAnimation(animation)
        tvNotice.text =getString("pay_loading_notice")
        tvResult.text =getString("confirm_order")
    }

    /**
     * 显示成功状态
     */
    fun showSuccessStatus(){
        // Stops the countdown and spin and enables the return button at once; the notice is
        // formatted with the product name.
        payResult.visibility = VISIBLE
        pay.visibility = GONE
        mIvBack.visibility = GONE
        timer.removeMessages(WHAT)

        ivIcon.clearAnimation()
        ivIcon.setImageDrawable(DrawableUtils.getDrawable(context,Icon.getIconPath("sdk/image/mdk/normal/pay_success.png"),getPx(82),getPx(82)))
        tvBack.isClickable = true
        tvBack.text = String.format(getString("pay_back_game"),"")
        tvResult.text =getString("pay_success")
        tvNotice.text =String.format(getString("pay_success_notice"),productName)
    }

    /**
     * 显示失败状态
     */
    fun showFailedStatus(){
        // Same steps as showSuccessStatus, but with the failure icon and failure texts.
        payResult.visibility = VISIBLE
        pay.visibility = GONE
        mIvBack.visibility = GONE
        timer.removeMessages(WHAT)

        ivIcon.clearAnimation()
        ivIcon.setImageDrawable(DrawableUtils.getDrawable(context,Icon.getIconPath("sdk/image/mdk/normal/pay_failed.png"),getPx(82),getPx(82)))
        tvBack.isClickable = true
        tvBack.text = String.format(getString("pay_back_game"),"")
        tvResult.text =getString("pay_failed")
        tvNotice.text =String.format(getString("pay_failed_notice"),productName)
    }

    /**
     * 显示无响应状态
     */
    fun showNoResult(){
        // Same steps as the other final states, with the timeout icon; the notice keeps the
        // loading text.
        payResult.visibility = VISIBLE
        pay.visibility = GONE
        mIvBack.visibility = GONE
        timer.removeMessages(WHAT)

        ivIcon.clearAnimation()
        ivIcon.setImageDrawable(DrawableUtils.getDrawable(context,Icon.getIconPath("sdk/image/mdk/normal/pay_time_out.png"),getPx(82),getPx(82)))
        tvBack.isClickable = true
        tvBack.text = String.format(getString("pay_back_game"),"")
        tvResult.text =getString("pay_time_out")

        tvNotice.text =getString("pay_loading_notice")
    }

    /**
     * 无支付方式
     */
    fun showNoPayWay(){
        // The cast holds because createPayView gives the line LinearLayout.LayoutParams. Moving
        // the margin from getPx(25) to getPx(30) only takes effect after requestLayout.
        val lp = line.layoutParams as LinearLayout.LayoutParams
        lp.topMargin = getPx(30)
        line.requestLayout()
    }

    /**
     * 创建支付视图
     * @param amount
     * @param productName
     */
    private fun createPayView(amount: String, productName: String): View {

        // Vertical column built in this order: centred price row, product item, divider, and an
        // empty container.
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        val lp = FrameLayout.LayoutParams(-1, -1)
        lp.leftMargin = getPx(40)
        lp.rightMargin = getPx(40)
        layout.layoutParams = lp
        val price = LinearLayout(context)
        val priceLp = LinearLayout.LayoutParams(-2, -2)
        priceLp.gravity=Gravity.CENTER_HORIZONTAL
        price.layoutParams = priceLp
        layout.addView(price)
        // Per-game overrides, keyed by this class's name; every lookup below falls back to a fixed
        // default when its key is absent.
        val currentGameResource =
            SdkConfig.getInstance().getCurrentGameResource(this.javaClass.name)
        // A present key with a null value falls back to "14". A value that is not a number makes
        // Integer.valueOf throw.
        val size = if (currentGameResource.containsKey("currentSize")) {
            Integer.valueOf(currentGameResource["currentSize"] ?: "14")
        } else {
            14
        }
        var currency =
            createTextViewSP(context, size, -0xcccccd, MDKTools.getString("currency"))
        price.addView(currency)
        currency.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        // Text.SIZE_42 / 2 is integer division, so an odd size rounds down.
        val amount1 = createTextViewSP(context, Text.SIZE_42 / 2, -0xcccccd, " $amount")
        val amountLp = LinearLayout.LayoutParams(-2, -2)
        amount1.layoutParams = amountLp
        amount1.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        price.addView(amount1)
        // One override colour is applied to both the currency symbol and the amount.
        if (currentGameResource.containsKey("amountColor")) {
            val color = str2Hex(currentGameResource["amountColor"]).toInt()
            currency.setTextColor(color)
            amount1.setTextColor(color)
        }

        val name = getString("product_name")
        // The product row gets a top margin of getPx(15).
        val orderName =  createItem(name,productName,15)
        layout.addView(orderName)
        line = TextView(context)
        val lineLp = LinearLayout.LayoutParams(-1, getPx(2))
        lineLp.setMargins(0, getPx(25), 0, 0)
        // Divider colour, with a light grey default.
        val color = if (currentGameResource.containsKey("payLineColor")) {
            str2Hex(currentGameResource["payLineColor"]).toInt()
        } else {
            -0x19191a
        }
        line.setBackgroundColor(color)
        line.layoutParams = lineLp
        layout.addView(line)
        // This local shadows the pay field. It gets the fixed id 0x00001 and wrap-content height,
        // and no children are added here.
        val pay = FrameLayout(context)
        pay.id = 0x00001
        val payLp = LinearLayout.LayoutParams(-1, -2)

        pay.layoutParams = payLp
        layout.addView(pay)

        return layout
    }


    /**
     * 创建支付结果的布局
     */
    private fun createResultView(): View {
        val layout = LinearLayout(context)
        layout.setBackgroundColor(0xffffff)
        layout.orientation = LinearLayout.VERTICAL
        val lp = FrameLayout.LayoutParams(-1, -1)
        lp.leftMargin = getPx(40)
        lp.rightMargin = getPx(40)
        // These margins inset the result panel inside the shared FrameLayout.
        lp.topMargin = getPx(69)
        lp.bottomMargin = getPx(70)
        layout.layoutParams = lp
        ivIcon = ImageView(context)
        val ivLp = LinearLayout.LayoutParams(getPx(82), getPx(82))
        ivIcon.layoutParams = ivLp
        // The gravity is set after the params are assigned; it still applies because it is the
        // same object.
        ivLp.gravity = Gravity.CENTER_HORIZONTAL
        ivIcon.setImageDrawable(DrawableUtils.getDrawable(context,Icon.getIconPath("sdk/image/mdk/normal/pay_loading.png"),getPx(82),getPx(82)))
        layout.addView(ivIcon)
        val currentGameResource =
            SdkConfig.getInstance().getCurrentGameResource(this.javaClass.name)
        // The result line uses payResultColor if present, otherwise a dark grey.
        val color = if (currentGameResource.containsKey("payResultColor")) {
            str2Hex(currentGameResource["payResultColor"]).toInt()
        } else {
            -0xcccccd
        }
        tvResult = createTextViewSP(context, Text.SIZE_26 / 2, color, getString("confirm_order"))
        val tvLp = LinearLayout.LayoutParams(-2, -2)
        tvLp.gravity = Gravity.CENTER_HORIZONTAL
        tvLp.topMargin = getPx(29)
        tvResult.layoutParams = tvLp
        layout.addView(tvResult)

        // The notice uses noticeColor if present, otherwise a mid grey.
        val notiColor = if (currentGameResource.containsKey("noticeColor")) {
            str2Hex(currentGameResource["noticeColor"]).toInt()
        } else {
            -0x666667
        }
        tvNotice = createTextViewSP(context, Text.SIZE_22 / 2, notiColor, getString("pay_loading_notice"))
        val noticeLp = LinearLayout.LayoutParams(-2, -2)
        noticeLp.gravity = Gravity.CENTER_HORIZONTAL
        noticeLp.topMargin = getPx(19)
        tvNotice.layoutParams = noticeLp
        layout.addView(tvNotice)

        tvBack = MainStyleButton(context)
        // The click finishes the SdkActivity. If its baseModel is a PayActivity whose WeChat
        // callback has not arrived, the result is reported once as code 2 with an unknown
        // description. The flag is then set, so neither a later click nor a later callback reports
        // again.
        tvBack.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                //微信尚未回调时，以结果未知回调支付结果
                if (context is SdkActivity) {
                    (context as SdkActivity).finish()
                    if ((context as SdkActivity).baseModel is PayActivity) {
                        if (!((context as SdkActivity).baseModel as PayActivity).isWeChatCallback) {
                            PayManager.instance.callback(2, unknownDesc = "微信支付结果未知")
                            ((context as SdkActivity).baseModel as PayActivity).isWeChatCallback = true
                        }
                    }
                }

            }
        })
        // The button stays disabled until the countdown reaches zero or a final state enables it;
        // its first text already shows 3 seconds.
        tvBack.isClickable = false
        val btLp = LinearLayout.LayoutParams(-1, getPx(78))
        tvBack.layoutParams = btLp
        tvBack.text = String.format(getString("pay_back_game"), String.format(getString("pay_loading_time"), "3"))
        // As with ivLp, the margin is set on params already assigned to the button, so it still
        // takes effect.
        btLp.topMargin = getPx(90)
        layout.addView(tvBack)
        return layout
    }

    /**
     * 可以包含2个view，my define
     */
    private fun createItem(title1: String, title2: String, it: Int): View {
        // Row with title1 on the left and title2 on the right, both centred vertically; the it
        // argument is the row's top margin before getPx.
        val layout = RelativeLayout( context)
        val lp = LinearLayout.LayoutParams(-1, -2)
        lp.setMargins(0, getPx(it), 0, 0)


        // Only when the game config's isBh3 flag is set does the row get a rounded background with
        // radius getPx(5).
        if (SdkConfig.getInstance().gameConfig.isBh3) {
            val roundCorner = RoundCorner(-0xeccba9, getPx(5))
            layout.setBackgroundDrawable(roundCorner)
        }
        layout.layoutParams = lp
        layout.setPadding(getPx(15), getPx(15), getPx(15), getPx(15))
        val title1V = createTextViewSP(
            context, Text.SIZE_26 / 2,
            -0x666667, title1
        )
        val title1Lp = RelativeLayout.LayoutParams(-2, -2)
        title1Lp.addRule(RelativeLayout.CENTER_VERTICAL)
        title1V.layoutParams = title1Lp
        layout.addView(title1V)
        // A single-line marquee view with width getPx(400) holds the right-hand text, so long
        // names scroll instead of wrapping.
        val title2V = MarqueeTextView(
            context
        )
        title2V.setTextSize(TypedValue.COMPLEX_UNIT_SP, (Text.SIZE_26 / 2).toFloat())
        title2V.setTextColor(-0xcccccd)
        title2V.setSingleLine()
        title2V.text = title2
        val title2Lp = RelativeLayout.LayoutParams(getPx(400), -2)
        title2Lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        title2Lp.addRule(RelativeLayout.CENTER_VERTICAL)
        title2V.layoutParams = title2Lp
        layout.addView(title2V)

        val currentGameResource =
            SdkConfig.getInstance().getCurrentGameResource(this.javaClass.name)
        // One override colour is applied to both texts in the row.
        if (currentGameResource.containsKey("productColor")) {
            val color = str2Hex(currentGameResource["productColor"]).toInt()
            title1V.setTextColor(color)
            title2V.setTextColor(color)
        }
        return layout
    }

    /**
     * Removes pending countdown messages and cancels the spin, so the main-looper Handler stops
     * updating views after this layout leaves the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        timer.removeMessages(WHAT)
        animation.cancel()
    }


    companion object{
        /**
         * Message code shared by every send and removal of countdown messages, so removeMessages
         * clears exactly this chain.
         */
        const val WHAT = 0x123
    }
}
