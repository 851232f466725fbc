/*
 * Tests the pay flow from the game's login_pay call through the cashier PayActivity, without
 * AccountRig. Each test starts its own BackEnd and Game, passes env "0" and language zh-cn, and
 * logs in by phone itself. pay records since before invoking, so result and answer read only the
 * login_pay result that follows. The Alipay path depends on the static PaidAlipay.paid flag, which
 * @After resets. The WeChat path drives PayPresenter's WebView client by hand and advances the
 * main looper to reach timeouts.
 */
package com.landaRen.sdk.platform.module.pay

import android.os.Looper
import android.view.View
import android.webkit.WebView
import backend.BackEnd
import backend.SdkLoginEndpoints
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.common.view.SimpleLayout
import com.torvinor.forMDK.heard
import com.torvinor.forMDK.loginByPhone
import com.torvinor.forMDK.waitFor
import console.Game
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PayManagerTest {
    private lateinit var backEnd: BackEnd
    private lateinit var game: Game
    /**
     * Size of game.results when the last pay was asked for.
     */
    private var since = 0

    @Before
    fun start() {
        backEnd = BackEnd.start()
        game = Game.start(false)
        game.invoke("all_set_env", "0")
        game.invoke("all_set_language", "zh-cn")
    }

    @After
    fun unpaid() {
        // The flag is static, so one test leaving it set would change the Alipay answer in the
        // tests after it.
        PaidAlipay.paid = false
    }

    /** The game asks to pay for 60 crystals. */
    private fun pay(productName: String = "60 crystals") {
        since = game.results.size
        // Only product_name varies between tests; an empty one reaches the check that stops the
        // pay before listPayPlat.
        game.invoke("login_pay", """{"amount":600,"product_id":"p1","product_name":"$productName","product_desc":"60 crystals for the shop",
            "order_id":"o1","currency":"CNY","notify_url":"https://notify.example/n","price_tier":"Tier_1","expend":"ext"}""")
    }

    /** A person logged in with this phone, and the cashier the game's pay opened. */
    private fun openCashier(phone: String) {
        game.loginByPhone(backEnd, phone)
        pay()
        game.waitFor { game.activities.last() is SdkActivity }
    }

    /** The game's login_pay result since the pay. */
    private fun result(): JSONObject? = game.heard("login_pay", since)

    private fun answer(): Pair<Int, String> {
        game.waitFor { result() != null }
        // game.heard is looked up again for each field.
        return result()!!.getInt("ret") to result()!!.getString("msg")
    }

    /**
     * Casts the top activity's baseModel, so this holds only while the cashier is on top.
     */
    private fun cashier() = (game.activities.last() as SdkActivity).baseModel as PayActivity

    @Test
    fun cashierOffersTheListedWaysAndHuabeiLeftUnpaidIsACancel() {
        openCashier("13800000031")
        val screen = game.screen()
        // Each label is passed as the assertion message, so a failure names the missing one.
        listOf("支付", "¥", "6.00", "60 crystals", "支付宝支付", "微信支付", "花呗分期", "立即支付").forEach { assertTrue(it, screen.contains(it)) }
        game.tap("花呗分期")
        game.tap("立即支付")
        // Leaving Huabei unpaid returns to the cashier with a prompt instead of ending the pay.
        game.waitFor { game.screen().contains("支付未完成，请选择其他支付方式") }

        // The order object maps the pay call's fields: product_desc to goods_extra, notify_url to
        // delivery_url, expend to note, with alipay and pcredit as the chosen way.
        val order = backEnd.requests("createOrder").last().json().getJSONObject("order")
        assertEquals(listOf("alipay", "pcredit", "60 crystals for the shop", "https://notify.example/n", "ext", "Tier_1"),
            listOf("pay_plat", "pay_type", "goods_extra", "delivery_url", "note", "price_tier").map { order.getString(it) })
        // the person leaves by the title bar's back icon and confirms
        val back = SimpleLayout::class.java.getDeclaredField("mIvBack").apply { isAccessible = true }
        (back.get(cashier().mLayout) as View).performClick()
        game.tap("取消支付")
        // The cancel answer comes only after the confirm is tapped.
        assertEquals(-108 to "用户取消支付", answer())
    }

    @Test
    fun alipayPaidIsReportedOnce() {
        PaidAlipay.paid = true
        openCashier("13800000032")
        game.tap("支付宝支付")
        game.tap("立即支付")

        assertEquals(0, answer().first)
        // On success, msg is an order id that must exist in the store under the mdk_order: prefix.
        assertTrue(backEnd.store.containsKey("mdk_order:" + answer().second))
        assertTrue(game.screen().contains("已成功购买60 crystals"))
        game.tap("返回游戏")
        // Counted after returning to the game, so leaving the success screen sends no second
        // result.
        assertEquals(1, game.results.drop(since).count { it[0] == "login_pay" })
    }

    /** Picks WeChat, pays, and WeChat's H5 cashier page hands over to the WeChat app, which the person leaves. */
    private fun payByWeChat() {
        openCashier("13800000033")
        game.tap("微信支付")
        game.tap("立即支付")
        // mPresenter is read by reflection, and waitFor polls until PayPresenter has a WebView,
        // capturing it in web.
        val presenter = BaseMvpActivity::class.java.getDeclaredField("mPresenter").apply { isAccessible = true }
        lateinit var web: WebView
        game.waitFor { (presenter.get(cashier()) as PayPresenter).webview?.also { web = it } != null }
        val page = shadowOf(web)
        assertTrue(page.lastLoadedUrl.startsWith("https://wx.tenpay.com/"))
        assertTrue(page.lastAdditionalHttpHeaders.containsKey("Referer"))
        // The prepay id from the loaded link is handed back inside a weixin: link, which the
        // client must send out as an intent.
        page.webViewClient.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid%3D" + page.lastLoadedUrl.substringAfter("prepay_id="))
        game.settle()
        assertEquals("weixin", game.started.last().data!!.scheme)
        // a cashier link whose % starts no escape is still loaded with the referer
        assertTrue(page.webViewClient.shouldOverrideUrlLoading(web, "https://wx.tenpay.com/help?off=50%"))
        // Resuming the cashier, as when the person comes back from WeChat, starts the order check.
        game.resume()
        game.waitFor { game.screen().contains("正在确认订单") && backEnd.requests("checkOrder").isNotEmpty() }
    }

    @Test
    fun weChatUnpaidForThirtySecondsIsUnknown() {
        payByWeChat()
        // Thirty seconds of main-looper time let checkOrder repeat until the check gives up with
        // the unknown answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))

        assertEquals(-116 to "未知错误", answer())
        assertTrue(backEnd.requests("checkOrder").size > 1)
    }

    @Test
    fun backToGameBeforeWeChatAnswersIsUnknown() {
        payByWeChat()
        // Four seconds in, before the checks finish, the person returns to the game.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        game.tap("返回游戏")

        assertEquals(-116 to "微信支付结果未知", answer())
        // Thirty more seconds must add no second result from the checks still pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertEquals(1, game.results.drop(since).count { it[0] == "login_pay" })
    }

    @Test
    fun anEmptyProductNameFails() {
        game.loginByPhone(backEnd, "13800000034")
        val asked = backEnd.requests("listPayPlat").size
        pay(productName = "")

        assertEquals(-107, answer().first)
        assertTrue(answer().second.contains("productName"))
        // An unchanged listPayPlat count shows the pay stopped before the pay ways were listed.
        assertEquals(asked, backEnd.requests("listPayPlat").size)
    }

    @Test
    fun aFailedAccountCheckBeforePayFails() {
        game.loginByPhone(backEnd, "13800000035")
        // The server's token for this account is changed, so the account check before the pay
        // fails.
        SdkLoginEndpoints.find(backEnd, "13800000035").put("token", "stale")
        val asked = backEnd.requests("listPayPlat").size
        pay()

        assertEquals(-107 to "登录已失效", answer())
        assertEquals(asked, backEnd.requests("listPayPlat").size)
    }

    @Test
    fun payBeforeLoginIsNotTaken() {
        game.invoke("login_logout_without_confirm", "")
        val asked = backEnd.requests("listPayPlat").size
        pay()

        assertEquals(null, result())
        // Only the game's own activity remains: no SDK screen opened, and no result was sent.
        assertEquals(1, game.activities.size)
        assertEquals(asked, backEnd.requests("listPayPlat").size)
    }
}
