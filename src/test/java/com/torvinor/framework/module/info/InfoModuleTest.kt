/*
 * Drives the info module through game calls, then checks SDKInfo, the base string and font store,
 * the user-agreement handler and the requests the backend logged. Setting the env or the language
 * also sends requests for client config, strings and fonts. The tests call game.result("none")
 * before looking at what those requests brought.
 */
package com.torvinor.framework.module.info

import backend.BackEnd
import com.torvinor.module.ua.UserAgreementHandler
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.base.getFontParentPath
import com.torvinor.support.base.info.SDKInfo
import console.Game
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class InfoModuleTest {
    private lateinit var backEnd: BackEnd
    private lateinit var game: Game

    @Before
    fun start() {
        backEnd = BackEnd.start()
        game = Game.start(false)
    }

    @Test
    fun setEnvLoadsTheEnvironmentAndPullsTheClientConfig() {
        game.invoke("info_set_env", "2")
        assertEquals(2, SDKInfo.envInfo.env)
        // Env 2 gives game_os as the game biz, and the client config request then carries it.
        assertEquals("game_os", SDKInfo.gameBiz())
        game.result("none")
        assertEquals("game_os", backEnd.requests("getClientConfig").last().query["game_biz"])
    }

    @Test
    fun setEnvAndGameBizTakesTheCallersGameBiz() {
        game.invoke("info_set_env_and_gamebiz", """{"env":"0","game_biz":"game_cn"}""")
        assertEquals(0, SDKInfo.envInfo.env)
        assertEquals("game_cn", SDKInfo.gameBiz())
        // A payload without game_biz keeps the earlier value rather than resetting it.
        game.invoke("info_set_env_and_gamebiz", """{"env":"0"}""")
        assertEquals("game_cn", SDKInfo.gameBiz())
    }

    @Test
    fun setLanguageDownloadsTheStringTableAndTheFontsWithTheCallersHeaders() {
        game.invoke("info_set_env", "3")
        game.invoke("info_set_device_id", "device-9")
        game.invoke("info_set_language", "en")
        assertEquals("en", SDKInfo.callerInfo.language)
        game.result("none")
        assertEquals("Too many requests. Please try again later.", BaseInfo.instance.getString("status_code_429"))
        // The font is written as en.ttf under the activity's font parent path and is also listed
        // as ready.
        assertTrue(File(game.activity().getFontParentPath() + "en.ttf").exists())
        assertTrue("en.ttf" in BaseInfo.instance.readyFont)
        val fontRequest = backEnd.requests("getFont").last()
        // The device id and language set by the caller reach the font request as x-rpc headers.
        assertEquals("device-9", fontRequest.headers["x-rpc-device_id"])
        assertEquals("en", fontRequest.headers["x-rpc-language"])
    }

    @Test
    fun setLanguageWithoutAValueHandsTheDefaultToTheModules() {
        // A null language still hands the agreement handler whatever SDKInfo ends up with.
        game.invoke("info_set_language", null)
        assertEquals(SDKInfo.callerInfo.language, UserAgreementHandler.instance.language)
    }

    @Test
    fun callerValuesAreSetAndReturned() {
        game.invoke("info_set_device_id", "device-7")
        game.invoke("info_set_game_version", "2.1.0")
        game.invoke("info_set_game_parameters", """{"game":"g2","game_biz":"biz_2"}""")
        assertEquals("device-7", game.invokeReturn("info_get_device_id", null))
        assertEquals("2.1.0", SDKInfo.callerInfo.gameVersion)
        assertEquals("g2", SDKInfo.game())
        assertEquals("biz_2", SDKInfo.gameBiz())
        // Both channel ids answer 1 here without any call setting them.
        assertEquals("1", game.invokeReturn("info_get_channel_id", null))
        assertEquals("1", game.invokeReturn("info_get_sub_channel_id", null))
    }

    @Test
    fun domainPrefixIsIgnoredOnceAnEnvironmentIsSet() {
        game.invoke("info_set_env", "0")
        game.invoke("info_set_domain_prefix", "abc")
        // With env 0 already set, the prefix call leaves domainPrefix empty.
        assertEquals("", SDKInfo.domainPrefix())
    }
}
