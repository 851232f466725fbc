/*
 * Checks how the framework handler routes game calls. An all_ call fans out to several modules,
 * and an unknown module answers ret -10 with a message naming the call. getFuncName turns the part
 * after the module key into camel case.
 */
package com.torvinor.framework.base

import backend.BackEnd
import com.torvinor.support.base.info.SDKInfo
import console.Game
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.landaRen.sdk.analysis.internal.H as AnalysisH
import com.torvinor.support.base.H as SupportH

@RunWith(RobolectricTestRunner::class)
class FrameworkHandlerTest {
    private lateinit var game: Game

    @Before
    fun start() {
        BackEnd.start()
        game = Game.start(false)
    }

    @Test
    fun allSetEnvSetsBothHostTablesAnalyticsAndTheInfoModule() {
        game.invoke("all_set_env", "2")
        assertEquals("https://api-os.sdk-vendor.example/", H.base)
        assertEquals("https://api-os.example/", SupportH.base)
        assertEquals("https://log-upload-os.example/sdk/dataUpload", AnalysisH.url)
        assertEquals(2, SDKInfo.envInfo.env)
    }

    @Test
    fun allSetLanguageReachesEveryModuleAndIsChineseOutsideOverseas() {
        game.invoke("all_set_env", "0")
        game.invoke("all_set_language", "en")
        // Under env 0 the English request becomes zh-cn; envs 3 and 5 keep the caller's language.
        assertEquals("zh-cn", SDKInfo.callerInfo.language)
        game.invoke("all_set_env", "3")
        game.invoke("all_set_language", "en")
        assertEquals("en", SDKInfo.callerInfo.language)
        game.invoke("all_set_env", "5")
        game.invoke("all_set_language", "en")
        assertEquals("en", SDKInfo.callerInfo.language)
    }

    @Test
    fun invokeReturnOfAnUnknownModuleIsRet10() {
        val result = JSONObject(game.invokeReturn("nobody_get_x", "{}"))
        assertEquals(-10, result.getInt("ret"))
        assertEquals("no such method nobody_get_x", result.getString("msg"))
    }

    @Test
    fun functionNamesBecomeCamelCaseAfterTheModuleKey() {
        // login_get_user_info_ drops the module key and camel-cases the rest, and the trailing
        // underscore adds nothing; a name with no underscore has no function part and gives null.
        assertEquals("getUserInfo", FrameworkHandler.instance.getFuncName("login_get_user_info_"))
        assertEquals(null, FrameworkHandler.instance.getFuncName("nounderscore"))
    }
}
