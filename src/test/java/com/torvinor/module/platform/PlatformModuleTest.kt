package com.torvinor.module.platform

import android.os.Looper
import backend.BackEnd
import backend.SdkLoginEndpoints
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.landaRen.support.http.OkhttpHelper
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.framework.base.H
import com.torvinor.forMDK.MDKModule
import com.torvinor.forMDK.loginByPhone
import com.torvinor.forMDK.waitFor
import com.landaRen.sdk.platform.config.SdkConfig
import console.Game
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class PlatformModuleTest {
    private lateinit var backEnd: BackEnd
    private lateinit var game: Game
    /**
     * Role passed to login_enter_game; its role_level 7 and role_id r1 are read back through
     * get_level and get_role_id.
     */
    private val role = """{"server_id":"s1","server_name":"Asia","role_id":"r1","role_name":"Amber","role_level":"7","vip":3}"""

    @Before
    fun start() {
        backEnd = BackEnd.start()
        game = Game.start(false)
        // Environment 0 picks the MDK channel, as setEnvPicksTheChannelAndAsksTheServerConfig
        // checks.
        game.invoke("all_set_env", "0")
        game.invoke("all_set_language", "zh-cn")
    }

    /** The game's next result under this name; each round waits for the clock to pass tick. */
    private fun answer(name: String, params: String? = "", tick: Duration = Duration.ZERO, act: () -> Unit = { game.invoke(name, params) }): JSONObject {
        // Only results added after this count are searched, so an older answer under the same name
        // is never taken.
        val before = game.results.size
        act()
        // Each of up to 500 rounds settles and then advances the main looper by tick; for example,
        // a tick of 20 seconds covers up to 10000 seconds of clock.
        repeat(500) {
            // Reads the list under its own lock and returns the last new result under this name,
            // parsed as JSON.
            synchronized(game.results) { game.results.drop(before).lastOrNull { it[0] == name } }?.let { return JSONObject(it[1]) }
            game.settle()
            shadowOf(Looper.getMainLooper()).idleFor(tick)
        }
        throw AssertionError("no $name")
    }

    /** Logs in through the channel's own login screens. */
    private fun login(phone: String) = assertEquals(0, game.loginByPhone(backEnd, phone).getInt("ret"))

    /**
     * Asks the login module as another module would, through moduleCallReturn.
     */
    private fun ask(funcName: String, params: String = "") = FrameworkHandler.instance.moduleCallReturn("login", funcName, params)

    private fun heartBeats() = backEnd.requests("combo/granter/api/heartBeat")

    @Test
    fun setEnvPicksTheChannelAndAsksTheServerConfig() {
        game.invoke("all_set_env", "0")
        assertTrue(PlatformModule.instance.mTemp is MDKModule)
        assertEquals("1", backEnd.requests("combo/granter/api/getConfig").last().query["app_id"])
    }

    @Test
    fun roleDataIsKeptAndStartsThePlayTimeCheck() {
        login("13800001001")
        // Waits up to 100 settles for a heartbeat beyond the count taken before entering; the last
        // one carries the role id as uid.
        val beats = heartBeats().size
        game.invoke("login_create_role", """{"server_id":"s1","role_id":"r1","role_name":"Amber"}""")
        game.invoke("login_enter_game", role)
        game.invoke("login_level_up", """{"role_level":"8"}""")
        assertEquals(listOf("r1", "8"), listOf(ask("get_role_id"), ask("get_level")))
        repeat(100) { if (heartBeats().size == beats) game.settle() }
        assertEquals("r1", heartBeats().last().json().getString("uid"))
    }

    @Test
    fun playTimeUpEndsTheSessionAndTheNextLogin() {
        login("13800002002")
        SdkLoginEndpoints.find(backEnd, "13800002002").put("play_minutes_limit", 2)
        assertEquals(0, answer("login_notify_logout", tick = Duration.ofSeconds(20)) { game.invoke("login_enter_game", role) }.getInt("ret"))
        assertEquals(null, ask("get_open_id"))
        // The same player is refused at the next login with -101, and the screen shows the limit
        // message.
        assertEquals(-101, game.loginByPhone(backEnd, "13800002002").getInt("ret"))
        assertEquals("play time is up for today", game.screen().trim().lines().first().trim())
    }

    @Test
    fun serverDeviceAndLanguage() {
        game.invoke("login_set_server_id", "s9")
        game.invoke("login_set_device_id", "device-9")
        game.invoke("login_set_language", "en")
        // get_region answers with the server id the game set.
        assertEquals("s9", ask("get_region"))
        // the channel takes no device id, and the game hears no error for it
        assertTrue(game.results.none { it[0] == "login_set_device_id" })
        // After login_set_language en, get_string gives the English text.
        assertEquals("OK", ask("get_string", "tips_ok"))
    }

    @Test
    fun logoutAndExitAskFirst() {
        login("13800003003")
        // Tapping 取消 answers -102 and keeps the login; tapping 确定 answers 0 and clears the current
        // account.
        assertEquals(-102, answer("login_logout") { game.invoke("login_logout", ""); game.tap("取消") }.getInt("ret"))
        assertEquals(0, answer("login_logout") { game.invoke("login_logout", ""); game.tap("确定") }.getInt("ret"))
        assertEquals(null, SdkConfig.getInstance().currentAccount)
        game.invoke("login_exit", "")
        assertEquals("确定退出游戏吗？", game.screen().trim().lines().first().trim())
        // The exit dialog is already open here, so only the tap is acted on; the next round
        // invokes login_exit again.
        assertEquals(-112, answer("login_exit") { game.tap("取消") }.getInt("ret"))
        assertEquals(0, answer("login_exit") { game.invoke("login_exit", ""); game.tap("确定") }.getInt("ret"))
    }

    @Test
    fun logoutWithoutConfirmAndExitGame() {
        login("13800004004")
        game.invoke("login_enter_game", role)
        game.invoke("login_exit_game", "")
        // After login_exit_game, three minutes of clock bring no new heartbeat.
        val beats = heartBeats().size
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3))
        assertEquals(beats, heartBeats().size)
        assertEquals(0, answer("login_logout_without_confirm").getInt("ret"))
        assertEquals(listOf(null, null), listOf(ask("get_open_id"), SdkConfig.getInstance().currentAccount))
    }

    @Test
    fun priceTiers() {
        // With no params the tiers come back, and the first one is CNY 6.00; with the params XYZ
        // the answer is -117.
        val tiers = answer("login_get_price_tier").getJSONObject("data").getJSONArray("tiers")
        assertEquals("CNY 6.00", tiers.getJSONObject(0).let { it.getString("currency") + " " + it.getString("price") })
        assertEquals(-117, answer("login_get_price_tier", "XYZ").getInt("ret"))
    }

    @Test
    fun answersTheGame() {
        login("13800007007")
        val openId = ask("get_open_id")!!
        assertEquals(openId, game.invokeReturn("login_get_account_name", ""))
        // Keeps the first and last characters of the open id around four asterisks; for example,
        // abcd becomes a****d.
        assertEquals("${openId.first()}****${openId.last()}", game.invokeReturn("login_get_asterisk_name", ""))
        val has = listOf("user_center", "forum", "customer_service", "scan_func").map { game.invokeReturn("login_has_$it", "") }
        assertEquals(listOf("true", "false", "false", "true"), has)
        assertEquals(-10, JSONObject(game.invokeReturn("login_is_account_real_name", "")).getInt("ret"))
        game.invoke("login_open_user_center", "")
        game.settle()
        // the channel's user center, for the account logged in
        assertTrue(Regex("/center\\?token=\\w+&aid=70007007").containsMatchIn(game.screen()))
    }

    @Test
    fun answersOtherModules() {
        login("13800005005")
        game.invoke("login_enter_game", role)
        val openId = ask("get_open_id")
        // The combo token is the one the back end stored for this open id.
        assertEquals(backEnd.store["combo_token:$openId"], ask("get_combo_token"))
        val answers = listOf("has_login_info", "get_region", "get_role_id", "get_level").map { ask(it) }
        // The region comes from the role's server_id s1, and the level from its role_level 7.
        assertEquals(listOf("true", "s1", "r1", "7"), answers)
        // The language is still the zh-cn that start set, so tips_ok comes back in Chinese.
        assertEquals("确定", ask("get_string", "tips_ok"))
        assertEquals("sdk/image/common/web_back.png", ask("get_icon_path", "web_back.png"))
    }

    @Test
    fun scanCodeLogsInTheOtherScreen() {
        login("13800006006")
        game.invoke("login_scan_code", "ext")
        // A link with app_id 99 is answered with the invalid-code toast.
        game.camera(qrImage("https://user.example/qr?app_id=99&ticket=t"))
        assertEquals("无效的二维码", ShadowToast.getTextOfLatestToast())
        // scanning goes on once the code is out of sight; a code that is no link is invalid too
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        ShadowToast.reset()
        game.camera(qrImage("tel:10086"))
        assertEquals("无效的二维码", ShadowToast.getTextOfLatestToast())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Asks the back end for a login QR link as a PC client would, with app_id 1, and shows it
        // to the scanner.
        val url = JSONObject(OkhttpHelper.postSync(H.base + "combo/panda/qrcode/fetch", mapOf("app_id" to 1, "app_name" to "PC"), null))
        game.camera(qrImage(url.getJSONObject("data").getString("url")))
        // the scanner decodes on its own thread
        game.waitFor { game.screen().contains("确认登录") }
        game.tap("确认登录")
        assertEquals("扫码登录成功", ShadowToast.getTextOfLatestToast())
        // Once the login is confirmed, the scanner screens are closed and a single activity is
        // left.
        assertEquals(1, game.activities.size)
    }

    private fun qrImage(text: String): String {
        // Renders the 200x200 matrix as black modules on white into a temporary PNG and returns
        // its path for game.camera.
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200)
        val image = BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 200) for (y in 0 until 200) image.setRGB(x, y, if (matrix[x, y]) 0 else 0xffffff)
        return File.createTempFile("qrcode", ".png").apply { ImageIO.write(image, "png", this) }.path
    }
}
