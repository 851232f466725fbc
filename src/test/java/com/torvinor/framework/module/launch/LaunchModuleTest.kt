/*
 * Checks the launch module's calls that reach the platform: view intents, posting and cancelling
 * notifications, the app's notification settings, runtime permissions and free disk space. Most
 * answers are strings returned by invokeReturn, but a permission request answers later as a game
 * result read with game.result. Intents are read from the last one the game saw started, so each
 * check follows its own invoke.
 */
package com.torvinor.framework.module.launch

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import backend.BackEnd
import console.Game
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchModuleTest {
    private lateinit var game: Game

    @Before
    fun start() {
        BackEnd.start()
        game = Game.start(false)
    }

    private fun startedIntent(): Intent = game.started.last()

    @Test
    fun openUrlViewsThePageOrOpensAnArticleInTheCommunityApp() {
        game.invoke("launch_open_url", "https://example.org/page")
        assertEquals("https://example.org/page", startedIntent().dataString)
        game.invoke("launch_open_url", "https://example.org/article/123")
        // An article link with a numeric id goes to the community app's package, with a URI ending
        // in article/<id> in place of the web URL.
        assertEquals("com.landaren.hyperion", startedIntent().getPackage())
        assertTrue(startedIntent().dataString!!.endsWith("://article/123"))
        // an article link without a numeric id is viewed as a page
        game.invoke("launch_open_url", "https://example.org/article/abc")
        assertEquals("https://example.org/article/abc", startedIntent().dataString)
    }

    @Test
    fun showAndDeleteNotification() {
        val manager = game.activity().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The JSON id becomes the notification id, so deleting with "7" cancels this notification.
        game.invoke("launch_show_notification", """{"id":7,"title":"Energy full","content":"Come back"}""")
        val notification = shadowOf(manager).getNotification(7)
        assertEquals("Energy full", shadowOf(notification).contentTitle)
        game.invoke("launch_del_notification", "7")
        assertNull(shadowOf(manager).getNotification(7))
        assertEquals("true", game.invokeReturn("launch_is_notification_open", null))
    }

    @Test
    fun openNotificationSettingsOfThisApp() {
        game.invoke("launch_open_notification_setting", null)
        val intent = startedIntent()
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.action)
        assertEquals(game.activity().packageName, intent.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }

    @Test
    fun requestPermissionAnswersGrantedDeniedAndDeniedForGood() {
        assertEquals("false", game.invokeReturn("launch_is_permission_open", Manifest.permission.CAMERA))
        game.invoke("launch_request_permission", Manifest.permission.CAMERA)
        // The request code the module used is read back, so the results fed in below match it.
        val code = shadowOf(game.activity()).lastRequestedPermission.requestCode
        val camera = arrayOf(Manifest.permission.CAMERA)
        game.activity().onRequestPermissionsResult(code, camera, intArrayOf(PackageManager.PERMISSION_DENIED))
        // Denied with no rationale to show answers 2 (denied for good); once the rationale flag is
        // set, a denial answers 1; after the grant, a fresh request answers 0 with no result fed
        // in.
        assertEquals("2", game.result("launch_request_permission"))
        shadowOf(game.activity().packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        game.activity().onRequestPermissionsResult(code, camera, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("1", game.result("launch_request_permission"))
        shadowOf(game.activity()).grantPermissions(Manifest.permission.CAMERA)
        game.invoke("launch_request_permission", Manifest.permission.CAMERA)
        assertEquals("0", game.result("launch_request_permission"))
        assertEquals("true", game.invokeReturn("launch_is_permission_open", Manifest.permission.CAMERA))
    }

    @Test
    fun permissionResultsWithOtherRequestCodesAreNotAnswered() {
        // Code 5 is not the module's request code, so no result is sent, even for a grant.
        game.activity().onRequestPermissionsResult(5, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertNull(game.result("launch_request_permission"))
    }

    @Test
    fun diskFreeSpaceIsANumberAndUnknownNamesGiveNothing() {
        // toLong throws unless the answer is a whole number, and that is the whole check.
        game.invokeReturn("launch_get_disk_free_space", null)!!.toLong()
        // An unknown launch method answers an empty string, unlike the ret -10 JSON for an unknown
        // module.
        assertEquals("", game.invokeReturn("launch_no_such", null))
    }
}
