package com.torvinor.module.push

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import backend.BackEnd
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.NotificationMessage
import com.landaRen.GetMobileInfo.MainActivity
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.module.push.impl.PushImpl
import console.Game
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushModuleTest {
    private lateinit var game: Game
    private lateinit var backEnd: BackEnd
    /**
     * Each getter looks the service up again on every access, so tests always read the current
     * shadow.
     */
    private val app: Context get() = RuntimeEnvironment.getApplication()
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    @Before
    fun start() {
        PushImpl.instance.isInit = false // a new process: JPush registers again
        backEnd = BackEnd.start()
        game = Game.start(false)
    }

    /** The SDK's login data outlives the test: the player signs out, as the game does, leaving no role entered. */
    @After
    fun signOut() = game.invoke("login_logout_without_confirm", "")

    private fun answer(name: String, params: String): JSONObject {
        game.invoke(name, params)
        // The !! fails the test if no result came under this name.
        return JSONObject(game.result(name)!!).also { game.results.clear() }
    }

    /** The JPush registration of the role r1 on server s1, as the back end holds it. */
    private fun bound(): Boolean {
        // Settles at most 100 times until the back end's alias entry for s1/r1 equals this
        // device's registration id.
        for (i in 0 until 100) {
            if (backEnd.store["push.alias.s1.r1"] == JPushInterface.getRegistrationID(app)) return true
            game.settle()
        }
        return false
    }

    private fun enterGame() = game.invoke("login_enter_game", """{"server_id":"s1","role_id":"r1"}""")

    private fun answerText(name: String, params: String): String? {
        game.invoke(name, params)
        return game.result(name).also { game.results.clear() }
    }

    /** The alarm goes off: the notification shows. */
    private fun fire(): Long {
        // Sends the earliest scheduled alarm's PendingIntent as the alarm manager would and
        // returns its trigger time in milliseconds; the !! fails when no alarm is scheduled.
        val alarm = alarms.nextScheduledAlarm!!
        alarm.operation!!.send()
        game.settle()
        return alarm.triggerAtTime
    }

    private fun open(id: Int) {
        // Sends the posted notification's content intent as a tap on it would.
        notifications.getNotification(id).contentIntent.send()
        game.settle()
    }

    private fun tags(name: String, params: String = "") =
        answer(name, params).getJSONObject("data").getJSONArray("tags").let { a -> (0 until a.length()).map { a.getString(it) }.toSet() }

    @Test
    fun setTagsAnswersWithTheTags() {
        val answer = answer("push_set_tags", """["a","b"]""")
        assertEquals(0, answer.getInt("ret"))
        // The tags come back in the order they were set.
        assertEquals("""["a","b"]""", answer.getJSONObject("data").getJSONArray("tags").toString())
    }

    @Test
    fun addedTagsJoinTheKeptOnes() {
        tags("push_set_tags", """["a"]""")
        // push_add_tags answers only the tags it added, while push_get_all_tags lists the kept
        // ones too.
        assertEquals(setOf("b"), tags("push_add_tags", """["b"]"""))
        assertEquals(setOf("a", "b"), tags("push_get_all_tags"))
    }

    @Test
    fun deletedTagsLeaveTheOthers() {
        tags("push_set_tags", """["a","b"]""")
        assertEquals(setOf("a"), tags("push_delete_tags", """["a"]"""))
        assertEquals(setOf("b"), tags("push_get_all_tags"))
    }

    @Test
    fun cleanTagsAnswersWithoutData() {
        tags("push_set_tags", """["a"]""")
        // The answer to push_clean_tags has no data field.
        assertEquals("""{"ret":0,"msg":"成功"}""", answer("push_clean_tags", "").toString())
        assertEquals(emptySet<String>(), tags("push_get_all_tags"))
    }

    @Test
    fun checkTagBindStateTellsBoundFromUnbound() {
        tags("push_set_tags", """["a"]""")
        assertEquals(0, answer("push_check_tag_bind_state", "a").getInt("ret"))
        // A tag that was never set answers -201.
        assertEquals(-201, answer("push_check_tag_bind_state", "b").getInt("ret"))
    }

    @Test
    fun localNotificationPostsAtItsTimeAndOpensTheGame() {
        // time is in seconds and the alarm in milliseconds, so a time of 60 is scheduled at 60000.
        val time = System.currentTimeMillis() / 1000 + 60
        game.invoke("push_add_local_notification", """{"notification_id":7,"time":$time,"title":"T","content":"C","ext":"gift"}""")
        assertEquals(time * 1000, fire())
        assertEquals("T", notifications.getNotification(7).extras.getString("android.title"))
        open(7)
        val data = JSONObject(game.result("push_notify_receive_local_push")!!).getJSONObject("data")
        assertEquals("T C gift", "${data["title"]} ${data["content"]} ${data["ext"]}")
        // Opening the notification starts MainActivity on top of the game's activity, which makes
        // two activities.
        assertTrue(game.activities.last() is MainActivity && game.activities.size == 2)
    }

    @Test
    fun localNotificationWithoutExtIsStillLocal() {
        // A time of 1 is already past, and an empty ext still makes the game hear a local push.
        game.invoke("push_add_local_notification", """{"notification_id":3,"time":1,"ext":""}""")
        fire()
        open(3)
        assertTrue(game.result("push_notify_receive_local_push") != null)
    }

    @Test
    fun localNotificationNeedsIdAndTime() {
        game.invoke("push_add_local_notification", """{"notification_id":7,"title":"T"}""")
        // Without a time, no alarm is scheduled.
        assertNull(alarms.nextScheduledAlarm)
    }

    @Test
    fun removedNotificationIsGone() {
        game.invoke("push_add_local_notification", """{"notification_id":7,"time":1}""")
        fire()
        game.invoke("push_remove_local_notification", "7")
        assertNull(notifications.getNotification(7))
    }

    @Test
    fun clearCancelsWaitingNotifications() {
        game.invoke("push_add_local_notification", """{"notification_id":7,"time":1}""")
        game.invoke("push_add_local_notification", """{"notification_id":8,"time":1}""")
        // Both waiting alarms are cancelled, so none is left scheduled.
        game.invoke("push_clear_local_notification", "")
        assertNull(alarms.nextScheduledAlarm)
    }

    @Test
    fun setAliasBindsTheDeviceToTheRole() {
        // The server id has to be set first, because the back end keeps the binding under the
        // server and the role.
        game.invoke("login_set_server_id", "s1")
        assertEquals("true", answerText("push_set_alias", "r1"))
        assertTrue(bound())
    }

    @Test
    fun deleteAliasUnbindsOnlyABoundRole() {
        game.invoke("login_set_server_id", "s1")
        answerText("push_set_alias", "r1")
        assertEquals("true", answerText("push_delete_alias", "r1"))
        // The role is already unbound, so a second delete answers false.
        assertEquals("false", answerText("push_delete_alias", "r1"))
    }

    @Test
    fun enterGameSetsTheRoleAsClientAliasWhenTheConfigSaysSo() {
        game.invoke("all_set_env", "0")
        enterGame()
        // With environment 0's config, entering the game stores the role as the client-side alias
        // in the jpush preferences.
        assertEquals("r1", app.getSharedPreferences("jpush", 0).getString("alias", null))
    }

    @Test
    fun enterGameHasTheServerBindTheRoleWhenTheConfigSaysSo() {
        // Alias type 2 has the back end bind the role instead of the client.
        FrameworkHandler.instance.moduleCall("login", "push", "set_alias_type", "2")
        enterGame()
        assertTrue(bound())
    }

    @Test
    fun openedRemotePushReachesTheGame() {
        // The ext entry of the notification's extras JSON reaches the game as data.ext.
        JPushReceiver().onNotifyMessageOpened(app, NotificationMessage().apply {
            notificationTitle = "T"
            notificationExtras = """{"mihoyo_ext":"news"}"""
        })
        assertEquals("news", JSONObject(game.result("push_notify_receive_remote_push")!!).getJSONObject("data").getString("ext"))
    }
}
