/*
 * Checks that a result the SDK sends to the game is also reported to the backend as a
 * plat_explog_sdk row of type callback, carrying the function name and the result.
 */
package com.torvinor.support.base.utils

import backend.BackEnd
import backend.awaitReport
import console.Game
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ComboDataReportUtilsTest {
    @Test
    fun everyGameCallbackIsReported() {
        val backEnd = BackEnd.start()
        val game = Game.start(false)
        // Granting first lets the request answer "0" straight away, with no dialog to tap.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA")
        game.invoke("launch_request_permission", "android.permission.CAMERA")
        assertEquals("0", game.result("launch_request_permission"))

        val row = backEnd.awaitReport("kibana:plat_explog_sdk") { it.optString("func_name") == "launch_request_permission" }
        assertEquals("callback", row.getString("type"))
        assertEquals("0", row.getString("result"))
    }
}
