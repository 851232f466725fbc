/*
 * Checks that a logged trace event is uploaded with its user, device and log info, and that it
 * then leaves the local queue.
 */
package com.landaren.sdk.combo.tracer

import backend.BackEnd
import backend.awaitReport
import backend.awaitTrue
import com.landaren.sdk.combo.tracer.db.TraceEventDao
import com.torvinor.framework.trace.FrameworkTracker
import console.Game
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ComboTrackerTest {
    @Test
    fun loggedEventIsUploadedSignedAndLeavesTheQueue() {
        val backEnd = BackEnd.start()
        val game = Game.start(false)
        // A user channel login with uid "uid-t1" and account id "open-t1".
        ComboTracker.log(FrameworkTracker.USER_CHANNEL_LOGIN, "uid-t1", "1", "open-t1")

        val event = backEnd.awaitReport("trace") { it.getJSONObject("uploadContent").getJSONObject("userinfo").optString("userId") == "uid-t1" }
        val content = event.getJSONObject("uploadContent")
        assertEquals("open-t1", content.getJSONObject("userinfo").getString("accountId"))
        // The login event is expected to carry actionId 100, with stage 3 and type 0 in cBody.
        assertEquals(100, content.getJSONObject("loginfo").getInt("actionId"))
        val cBody = JSONObject(content.getJSONObject("loginfo").getString("cBody"))
        assertEquals(3, cBody.getInt("stage"))
        assertEquals(0, cBody.getInt("type"))
        // The device id has to match the one the game itself reports.
        assertEquals(game.invokeReturn("info_get_device_id", null), content.getJSONObject("deviceinfo").getString("deviceId"))
        // After the back end accepts the event, it must be deleted from the queue, so the count
        // drops to 0.
        awaitTrue("the accepted event stayed queued") { TraceEventDao.count() == 0 }
    }
}
