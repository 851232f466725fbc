/*
 * Exercises the download module end to end. Tasks created from JSON download from backend paths
 * into the app's files directory and report state changes, overall progress and one over result
 * each. The tests also cover the concurrency limit, pause, restart, delete, cellular and
 * app-restart rules. States seen are 0 while held back, 1 downloading, 2 paused, 3 done and 4
 * failed. runServices plays the system's part for the live-notice service, and the hold latch
 * keeps hold.bin answers pending so tasks can be caught mid-download.
 */
package com.torvinor.module.download

import android.app.Notification
import android.app.NotificationManager
import backend.BackEnd
import backend.DownloadEndpoints
import com.torvinor.framework.TorviNor
import console.Game
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class DownloadModuleTest {
    private lateinit var backEnd: BackEnd
    private lateinit var game: Game
    /** Files under "hold.bin" are answered once this opens, so their tasks stay downloading until then. */
    private val hold = CountDownLatch(1)
    private val dir get() = RuntimeEnvironment.getApplication().filesDir
    private var service: ServiceController<LiveService>? = null

    @Before
    fun setUp() {
        backEnd = BackEnd.start()
        // The handler blocks its thread on the latch for up to 10 s, then serves 4096 generated
        // bytes for the path; the timeout stops a test that never opens the latch from hanging.
        backEnd.on("hold.bin") { hold.await(10, TimeUnit.SECONDS); DownloadEndpoints.bytes(it.path, 4096) }
        game = Game.start(false)
    }

    @After
    fun tearDown() {
        // Opens the latch so any waiting handler returns, then restores the limit of 3 and turns
        // notices off, so a later test starts from those values.
        hold.countDown()
        game.invoke("download_set_max_concurrent_count", "3")
        game.invoke("download_allow_notification", "false")
    }

    private fun task(id: String, file: String) =
        JSONObject().put("identifier", id).put("url", "https://cdn.example/$file").put("path", File(dir, "dl/$id").path).put("totalFileSize", 4096)

    private fun create(vararg tasks: JSONObject) = game.invoke("download_create_download_tasks", JSONArray(tasks.toList()).toString())

    private fun tasks(): List<JSONObject> {
        val array = JSONArray(game.invokeReturn("download_get_unfinished_download_tasks", ""))
        return List(array.length()) { array.getJSONObject(it) }
    }

    /**
     * Identifier to state for the tasks the module still lists as unfinished; finished tasks drop
     * out.
     */
    private fun states() = tasks().associate { it.getString("identifier") to it.getInt("state") }

    /** The data of each result sent under this name, waiting up to 10 s for count of them. */
    private fun results(name: String, count: Int = 0): List<JSONObject> {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            // Filters under the results lock, so no entry is appended while the list is copied;
            // each entry holds the name, then JSON with a data object.
            val list = synchronized(game.results) { game.results.filter { it[0] == name }.map { JSONObject(it[1]).getJSONObject("data") } }
            // With count 0 this returns at once with whatever is there; otherwise it settles and
            // polls until enough arrive or 10 s pass, then returns what it has so the assertion
            // shows the shortfall.
            if (list.size >= count || System.currentTimeMillis() > end) return list
            game.settle()
        }
    }

    /** Does what the system does with the services the SDK started and stopped. */
    private fun runServices() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            // Drains every start the app recorded, reusing one controller so repeated starts reach
            // the same running service as further start commands.
            val intent = app.nextStartedService ?: break
            service = (service ?: Robolectric.buildService(LiveService::class.java, intent).create()).withIntent(intent).startCommand(0, 1)
        }
        // Destroys the service when a stop was recorded or it stopped itself, and forgets the
        // controller so the next start builds a new one.
        if (app.nextStoppedService != null || service?.let { shadowOf(it.get()).isStoppedBySelf } == true) {
            service?.destroy()
            service = null
        }
    }

    private fun notice(id: Int): Notification? =
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).getNotification(id)

    @Test
    fun startLiveShowsTheOngoingNotice() {
        game.invoke("download_start_live", """{"title":"Update","content":"Fetching"}""")
        runServices()
        val notice = notice(LiveService.NOTICE_ID)!!
        assertEquals("Fetching", notice.extras.getString(Notification.EXTRA_TEXT))
        // The live notice is ongoing, and its content intent is immutable.
        assertTrue(notice.flags and Notification.FLAG_ONGOING_EVENT != 0)
        assertTrue(notice.contentIntent.isImmutable)
    }

    @Test
    fun updateProgressShowsThePercentage() {
        game.invoke("download_start_live", "")
        // 0.375 becomes 37: the fraction is scaled to a percent and truncated, not rounded.
        game.invoke("download_update_progress", """{"title":"Update","content":"Half","progress":0.375}""")
        runServices()
        assertEquals(37, notice(LiveService.NOTICE_ID)!!.extras.getInt(Notification.EXTRA_PROGRESS))
    }

    @Test
    fun stopLiveRemovesTheNotice() {
        game.invoke("download_start_live", "")
        runServices()
        game.invoke("download_stop_live", "")
        runServices()
        assertNull(notice(LiveService.NOTICE_ID))
    }

    @Test
    fun finishNoticeStaysUntilTheAppComesForward() {
        game.invoke("download_start_live", "")
        game.invoke("download_show_download_finish_notice", """{"title":"Update","content":"Done"}""")
        runServices()
        // The finish notice replaces the live one, under a different id.
        assertNull(notice(LiveService.NOTICE_ID))
        assertEquals("Done", notice(LiveService.FINISH_ID)!!.extras.getString(Notification.EXTRA_TEXT))
        // Coming forward clears the finish notice with no service round in between.
        TorviNor.onAppForward()
        assertNull(notice(LiveService.FINISH_ID))
    }

    @Test
    fun startNoticeToastsOnTheMainThreadWhateverThreadCalls() {
        // Called from another thread and joined; the toast appears only after the main looper
        // settles, so the module shows it on the main thread.
        thread { TorviNor.invoke("download_show_start_download_notice", """{"content":"Downloading 2 files"}""") }.join()
        game.settle()
        assertEquals("Downloading 2 files", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun createdTasksDownloadTheirFilesAndReport() {
        create(task("a", "files/a.bin?size=20000"), task("b", "files/b.bin?size=300"))
        val over = results("download_notify_download_over", 2).associateBy { it.getString("identifier") }
        assertEquals(3, over["a"]!!.getInt("state"))
        assertEquals(20000, over["a"]!!.getLong("totalFileSize"))
        assertArrayEquals(DownloadEndpoints.bytes("/files/a.bin", 20000), File(dir, "dl/a").readBytes())
        assertArrayEquals(DownloadEndpoints.bytes("/files/b.bin", 300), File(dir, "dl/b").readBytes())
        val states = results("download_notify_download_state_change").filter { it.getString("identifier") == "b" }.map { it.getInt("state") }
        // b reports 1, then 3, with nothing in between.
        assertEquals(listOf(1, 3), states)
        // Overall progress ends at exactly 1.0 once both tasks are done.
        assertEquals(1.0, results("download_notify_download_all_progress").last().getDouble("progress"), 0.0)
        assertTrue(tasks().isEmpty())
    }

    @Test
    fun aFailedDownloadIsOverWithItsError() {
        create(task("gone", "missing"))
        val over = results("download_notify_download_over", 1).single()
        // 4 is failed; errorCode carries the HTTP status, and the failed task stays among the
        // unfinished ones.
        assertEquals(4, over.getInt("state"))
        assertEquals(404, over.getInt("errorCode"))
        assertEquals(mapOf("gone" to 4), states())
    }

    @Test
    fun noMoreThanTheSetNumberDownloadAtOnce() {
        game.invoke("download_set_max_concurrent_count", "1")
        create(task("x", "hold.bin"), task("y", "hold.bin"))
        // With a limit of 1, the second task stays at 0 while the first one downloads.
        assertEquals(mapOf("x" to 1, "y" to 0), states())
        hold.countDown()
        assertEquals(2, results("download_notify_download_over", 2).count { it.getInt("state") == 3 })
    }

    @Test
    fun loweringTheCountBelowTheRunningTasksLetsThemFinish() {
        create(task("x", "hold.bin"), task("y", "hold.bin"))
        game.invoke("download_set_max_concurrent_count", "1")
        // Lowering the limit while two tasks run stops neither of them; both finish.
        assertEquals(mapOf("x" to 1, "y" to 1), states())
        hold.countDown()
        assertEquals(2, results("download_notify_download_over", 2).count { it.getInt("state") == 3 })
    }

    @Test
    fun tasksPauseAndRestartByIdentifierOrAll() {
        create(task("x", "hold.bin"), task("y", "hold.bin"))
        game.invoke("download_pause_download_tasks", """["x"]""")
        // 2 is paused; restarting x alone leaves y paused until restart-all brings it back.
        assertEquals(mapOf("x" to 2, "y" to 1), states())
        game.invoke("download_pause_all_download_task", "")
        assertEquals(mapOf("x" to 2, "y" to 2), states())
        game.invoke("download_restart_download_tasks", """["x"]""")
        assertEquals(mapOf("x" to 1, "y" to 2), states())
        game.invoke("download_restart_all_download_task", "")
        hold.countDown()
        val over = results("download_notify_download_over", 2)
        assertEquals(setOf("x", "y"), over.filter { it.getInt("state") == 3 }.map { it.getString("identifier") }.toSet())
        // After its pause and restart, x ends with all 4096 served bytes.
        assertEquals(4096, File(dir, "dl/x").length())
    }

    @Test
    fun deletedTaskIsGoneWithItsFile() {
        create(task("x", "hold.bin"))
        // A partial file at the task's path lets the test see the delete remove it.
        File(dir, "dl/x").apply { parentFile!!.mkdirs() }.writeText("part")
        game.invoke("download_delete_download_tasks", """["x"]""")
        assertTrue(tasks().isEmpty())
        assertFalse(File(dir, "dl/x").exists())
        hold.countDown()
        // Gives a download released by the latch time to answer; the deleted task must not report
        // over.
        Thread.sleep(300)
        game.settle()
        assertTrue(results("download_notify_download_over").isEmpty())
    }

    @Test
    fun unfinishedTasksSurviveARestartPaused() {
        create(task("x", "hold.bin"))
        // A new game start acts as an app restart: the unfinished task comes back paused, not
        // running.
        game = Game.start(false)
        assertEquals(mapOf("x" to 2), states())
        hold.countDown()
        game.invoke("download_restart_all_download_task", "")
        assertEquals(3, results("download_notify_download_over", 1).single().getInt("state"))
    }

    @Test
    fun noTaskStartsOnCellularUntilAllowed() {
        // While cellular is disallowed, the task stays at 0 here; allowing it lets the download
        // run to done.
        game.invoke("download_allow_cellular_download", "false")
        create(task("a", "files/c.bin"))
        assertEquals(mapOf("a" to 0), states())
        game.invoke("download_allow_cellular_download", "true")
        assertEquals(3, results("download_notify_download_over", 1).single().getInt("state"))
    }

    @Test
    fun allowedNoticesShowTheTasksProgressThenTheFinish() {
        game.invoke("download_allow_notification", "true")
        game.invoke("download_set_notification_download_content", """{"title":"Update","content":"Fetching"}""")
        game.invoke("download_set_notification_content", """{"title":"Update","content":"All here"}""")
        create(task("a", "files/d.bin"))
        // Waits for the over result before running services, so the notices reflect the finished
        // task.
        results("download_notify_download_over", 1)
        runServices()
        assertNull(notice(LiveService.NOTICE_ID))
        // The finish notice shows the text set by set_notification_content, not the download text.
        assertEquals("All here", notice(LiveService.FINISH_ID)!!.extras.getString(Notification.EXTRA_TEXT))
    }

    @Test
    fun aTaskListThatDoesNotParseChangesNothing() {
        // An object instead of an array creates no task and sends no state change.
        game.invoke("download_create_download_tasks", """{"url":"not a list"}""")
        assertTrue(tasks().isEmpty())
        assertTrue(results("download_notify_download_state_change").isEmpty())
    }
}
