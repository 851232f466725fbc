package com.landaRen.sdk.platform.module.pay

import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.test.platform.app.InstrumentationRegistry
import backend.BackEnd
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.callback.PayCallback
import com.landaRen.sdk.platform.callback.UpdateUserDataCallback
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.common.view.SimpleLayout
import com.landaRen.sdk.platform.config.SdkConfig
import com.landaRen.sdk.platform.entity.Account
import com.torvinor.framework.module.info.InfoModuleHandler
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.base.info.SDKInfo
import console.Game
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PayManagerTest {
    private lateinit var backEnd: BackEnd
    private lateinit var game: Game
    private val heard = mutableListOf<Pair<Int, String>>()

    @Before
    fun start() {
        backEnd = BackEnd.start()
        game = Game.start(false)
        game.invoke("info_set_language", "zh-cn")
        waitFor { BaseInfo.instance.getString("pay") != "pay" }
    }

    @After
    fun unpaid() {
        PaidAlipay.paid = false
    }

    private fun waitFor(condition: () -> Boolean) {
        repeat(300) {
            if (condition()) return
            game.settle()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        throw AssertionError("waited in vain")
    }

    // TODO until the SDK login lands: an account logged in the way the program would have one
    private fun login(realName: Boolean = true): String {
        val config = SdkConfig.getInstance()
        config.activity = game.activity()
        config.gameConfig.gameKey = SDKInfo.gameBiz()
        config.gameConfig.appKey = InfoModuleHandler.instance.appKey
        config.gameConfig.deviceId = SDKInfo.deviceId()
        val uid = "10000001"
        backEnd.store["mdk_account:$uid"] = JSONObject().put("uid", uid).put("mobile", "13800000001").put("email", "")
            .put("identity_card", if (realName) "110101********0011" else "").put("token", "tok").put("devices", JSONArray())
        config.currentAccount = Account().apply { this.uid = uid; token = "tok"; type = 1 }
        return uid
    }

    private fun pay(productName: String = "60 crystals") {
        PayManager.instance.pay(600, productName, "p1", "60 crystals for the shop", "o1", "https://notify.example/n", "Tier_1", "ext",
            object : PayCallback {
                override fun onSuccess(type: Int, msg: String) { heard += 0 to msg }
                override fun onUpdateUserData(uid: String, token: String, orderId: String, cb: UpdateUserDataCallback) {}
                override fun onFailed(type: Int, msg: String) { heard += -107 to msg }
                override fun onCancel(type: Int, msg: String) { heard += -108 to msg }
                override fun onUnknowen(msg: String) { heard += -116 to msg }
            })
        waitFor { heard.isNotEmpty() || game.activities.last() is SdkActivity }
    }

    /** The game's answer to login_pay: ret and msg. */
    private fun result(): Pair<Int, String> {
        waitFor { heard.isNotEmpty() }
        return heard.last()
    }

    private fun cashier() = (game.activities.last() as SdkActivity).baseModel as PayActivity

    @Test
    fun cashierOffersTheWaysTheServerLists() {
        login()
        pay()

        val screen = game.screen()
        listOf("支付", "¥", "6.00", "60 crystals", "支付宝支付", "微信支付", "花呗分期", "立即支付").forEach { assertTrue(it, screen.contains(it)) }
        assertEquals("tok", backEnd.requests("listPayPlat").last().json().getJSONObject("who").getString("token"))
    }

    @Test
    fun huabeiLeftUnpaidOffersOtherWaysAndClosingIsACancel() {
        login()
        pay()
        game.tap("花呗分期")
        game.tap("立即支付")
        waitFor { game.screen().contains("支付未完成，请选择其他支付方式") }

        val order = backEnd.requests("createOrder").last().json().getJSONObject("order")
        assertEquals(listOf("alipay", "pcredit", "60 crystals for the shop", "https://notify.example/n", "ext", "Tier_1"),
            listOf("pay_plat", "pay_type", "goods_extra", "delivery_url", "note", "price_tier").map { order.getString(it) })
        // the person leaves by the title bar's back icon and confirms
        val back = SimpleLayout::class.java.getDeclaredField("mIvBack").apply { isAccessible = true }
        (back.get(cashier().mLayout) as View).performClick()
        game.tap("取消支付")
        assertEquals(-108 to "用户取消支付", result())
    }

    @Test
    fun alipayPaidIsReportedOnce() {
        PaidAlipay.paid = true
        login()
        pay()
        game.tap("立即支付")

        assertEquals(0, result().first)
        assertTrue(backEnd.store.containsKey("mdk_order:" + result().second))
        assertTrue(game.screen().contains("已成功购买60 crystals"))
        game.tap("返回游戏")
        assertEquals(1, heard.size)
    }

    /** Picks WeChat, pays, and WeChat's H5 cashier page hands over to the WeChat app, which the person leaves. */
    private fun payByWeChat(): SdkActivity {
        login()
        pay()
        game.tap("微信支付")
        game.tap("立即支付")
        val screen = game.activities.last() as SdkActivity
        val presenter = BaseMvpActivity::class.java.getDeclaredField("mPresenter").apply { isAccessible = true }
        lateinit var web: WebView
        waitFor { (presenter.get(cashier()) as PayPresenter).webview?.also { web = it } != null }
        val page = shadowOf(web)
        assertTrue(page.lastLoadedUrl.startsWith("https://wx.tenpay.com/"))
        assertTrue(page.lastAdditionalHttpHeaders.containsKey("Referer"))
        page.webViewClient.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid%3D" + page.lastLoadedUrl.substringAfter("prepay_id="))
        game.settle()
        assertEquals("weixin", game.started.last().data!!.scheme)
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen)
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen)
        waitFor { game.screen().contains("正在确认订单") && backEnd.requests("checkOrder").isNotEmpty() }
        return screen
    }

    @Test
    fun weChatUnpaidForThirtySecondsIsUnknown() {
        payByWeChat()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))

        assertEquals(-116 to "未知错误", result())
        assertTrue(backEnd.requests("checkOrder").size > 1)
    }

    @Test
    fun backToGameBeforeWeChatAnswersIsUnknown() {
        payByWeChat()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        game.tap("返回游戏")

        assertEquals(-116 to "微信支付结果未知", result())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertEquals(1, heard.size)
    }

    @Test
    fun anEmptyProductNameFails() {
        login()
        val asked = backEnd.requests("listPayPlat").size
        pay(productName = "")

        assertEquals(-107, result().first)
        assertTrue(result().second.contains("productName"))
        assertEquals(asked, backEnd.requests("listPayPlat").size)
    }

    @Test
    fun payBeforeLoginFails() {
        SdkConfig.getInstance().activity = game.activity()
        SdkConfig.getInstance().clearCurrentAccount()
        pay()

        assertEquals(-107 to "请先登录", result())
        assertEquals(BaseInfo.instance.getString("login_first"), ShadowToast.getTextOfLatestToast())
    }
}
