/*
 * Tests the queue behind KibanaDataReport. Reports are saved as KibanaEntity rows, whose data is
 * JSON, through the report thread's handler, and are uploaded to the backend's plat_explog_sdk
 * report. One test follows a row to the upload; the other fills the queue past what it keeps.
 */
package com.torvinor.support.base

import backend.BackEnd
import backend.awaitReport
import backend.awaitTrue
import com.landaRen.support.db.sqlite.Selector
import console.Game
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class KibanaDataReportTest {
    private val kibana = KibanaDataReport.instance

    /**
     * Reads the queue in id order, oldest first, parsing each row's data as JSON.
     */
    private fun rows() = kibana.dbUtils.findAll(Selector.from(KibanaEntity::class.java).orderBy("id")).map { JSONObject(it.data!!) }

    @Test
    fun reportedRowIsUploadedWhenStartedAndLeavesTheQueue() {
        val backEnd = BackEnd.start()
        val game = Game.start(false)
        kibana.report(mapOf("module_name" to "framework", "msg" to "kibana-k1"))
        // The row is reported before the environment is set; the upload follows.
        game.invoke("info_set_env", "0")

        val row = backEnd.awaitReport("kibana:plat_explog_sdk") { it.optString("msg") == "kibana-k1" }
        assertEquals(BaseInfo.instance.deviceId, row.getString("device_id"))
        assertEquals("com.landaRen.GetMobileInfo", row.getString("bundle_id"))
        // Once uploaded the row is removed, so the queue empties.
        awaitTrue("the accepted row stayed queued") { rows().isEmpty() }
    }

    @Test
    fun fullQueueDropsItsOldestRows() {
        BackEnd.start()
        Game.start(false)
        // the queue starts empty: the rows the start itself reported (the login module's init) go first
        kibana.kibanaHandler.post { kibana.dbUtils.deleteAll(kibana.dbUtils.findAll(Selector.from(KibanaEntity::class.java))) }
        for (i in 0..1000) {
            kibana.report(mapOf("msg" to "row-$i"))
        }
        // the saves are done once the report thread reaches this; the clock stands, so no upload runs
        val saved = CountDownLatch(1)
        kibana.kibanaHandler.post { saved.countDown() }
        assertTrue(saved.await(30, TimeUnit.SECONDS))
        val rows = rows()
        // 1001 rows went in, row-0 to row-1000; the 300 oldest are dropped, leaving 701 from
        // row-300 on.
        assertEquals(701, rows.size)
        assertEquals("row-300", rows.first().getString("msg"))
        assertEquals("row-1000", rows.last().getString("msg"))
    }
}
