package com.landaRen.sdk.analysis

import backend.BackEnd
import backend.ReportEndpoints
import backend.awaitReport
import com.torvinor.support.base.BaseDataReport
import console.Game
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalysisSDKTest {
    private lateinit var backEnd: BackEnd
    private lateinit var game: Game

    @Before
    fun start() {
        backEnd = BackEnd.start()
        game = Game.start(false)
    }

    @After
    fun reset() {
        // openType and the env outlive a test, so both are reset so that they do not filter or
        // redirect the next test's reports.
        AnalysisSDK.instance.openType = null
        game.invoke("all_set_env", "0")
    }

    private fun commonInfo(event: org.json.JSONObject) = event.getJSONObject("uploadContent").getJSONObject("common_info")
    private fun eventInfo(event: org.json.JSONObject) = event.getJSONObject("uploadContent").getJSONObject("event_info")

    @Test
    fun reportAndReportV2ReachTheAnalyticsHostOfTheEnv() {
        // Env 2 is the env whose analytics host is checked below.
        game.invoke("all_set_env", "2")
        // PlatformTools.analysisReport's call
        AnalysisSDK.instance.report("10", 1, "1.0.0", "login_open", "open-a1", "2.1.0", "device-a1", mapOf("way" to "phone"))
        // MDKTools.analysisReport's call (from Java, where the map's nullable values pass)
        @Suppress("UNCHECKED_CAST")
        AnalysisSDK.instance.reportV2("game-key", 1, "", "pay_open", "uid-a1", "1", "device-a1",
            BaseDataReport.instance.getBaseData(game.activity()) as Map<String, Any>)

        // The user id picks out this test's event among any others the SDK sent.
        val v1 = backEnd.awaitReport("analytics") { commonInfo(it).optString("user_id") == "open-a1" }
        assertEquals("login_open", eventInfo(v1).getString("module_name"))
        assertEquals("phone", eventInfo(v1).getJSONObject("extra_info").getString("way"))
        assertEquals("2.1.0", commonInfo(v1).getString("app_version"))
        assertEquals("10", commonInfo(v1).getJSONObject("extra_info").getString("appid"))
        // The msgId is expected to start with the device id and an underscore.
        assertTrue(v1.getString("msgId").startsWith("device-a1_"))
        // Finds the upload request whose body carries this msgId, so that its host can be checked.
        val host = backEnd.requests("sdk/dataUpload").first { it.body.contains(v1.getString("msgId")) }.host
        assertEquals("log-upload-os.example", host)

        val v2 = backEnd.awaitReport("analytics") { commonInfo(it).optString("user_id") == "uid-a1" }
        val device = eventInfo(v2).getJSONObject("extra_info")
        assertEquals("pay_open", eventInfo(v2).getString("module_name"))
        // The extra info of the second report is the base data of the game's device, so it holds
        // the package and the screen size.
        assertEquals("com.landaRen.GetMobileInfo", device.getString("package"))
        assertTrue(device.getInt("resolution_x") > 0)
    }

    @Test
    fun errorOpenTypeLetsOnlyErrorsThrough() {
        // as PlatformHandler sets it from the server's config
        AnalysisSDK.instance.openType = AnalysisSDK.TYPE_ERROR
        // With TYPE_ERROR set, the WARNING report must not be sent and only the ERROR report must
        // go out.
        AnalysisSDK.instance.report("10", 1, "1.0.0", AnalysisSDK.WARNING, "open-a2", "1", "device-a2", null)
        AnalysisSDK.instance.report("10", 1, "1.0.0", AnalysisSDK.ERROR, "open-a2", "1", "device-a2", null)

        backEnd.awaitReport("analytics") { commonInfo(it).optString("user_id") == "open-a2" }
        // All events of this user that arrived are collected, so a WARNING that got through would
        // make the list longer.
        val sent = ReportEndpoints.received(backEnd, "analytics").filter { commonInfo(it).optString("user_id") == "open-a2" }
        assertEquals(listOf(AnalysisSDK.ERROR), sent.map { eventInfo(it).getString("module_name") })
    }
}
