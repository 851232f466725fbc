package com.torvinor.module.notice

import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import backend.BackEnd
import com.torvinor.framework.TorviNor
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.support.base.getFontParentPath
import com.torvinor.support.localhttp.LocalHttpManager
import console.Game
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.IOException
import java.net.URL
import java.time.Duration
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class NoticeModuleTest {
    private lateinit var backEnd: BackEnd
    private lateinit var game: Game
    private lateinit var announceUrl: String

    @Before
    fun setUp() {
        backEnd = BackEnd.start()
        game = Game.start(false)
        // The loaded URL later also carries authkey, login_need, region, game and game_biz, which
        // the tests read back through loaded.
        announceUrl = backEnd.base() + "announcement/index.html?auth_appid=announcement&authkey_ver=1&sign_type=2"
    }

    @After
    fun tearDown() {
        // The module's singletons outlive the test: sign out as the login module does and close what
        // is left open.
        FrameworkHandler.instance.moduleCall("login", "notice", "logout", "")
        // Iterates a copy of the keys, so the loop is unaffected if a dismissal changes
        // dialogCache.
        NoticeHandler.instance.dialogCache.keys.toList().forEach { it.dismiss() }
        NoticePicHandler.instance.dialogs.clear()
        // Runs the work that the logout and the dismissals left pending before the next test
        // starts.
        game.settle()
    }

    /**
     * Reads the data field of the game's result under funcName; the !! fails the test with a
     * NullPointerException if no result arrived.
     */
    private fun data(funcName: String) = JSONObject(game.result(funcName)!!).getString("data")

    /** The latest notice dialog, once one is open. */
    private fun notice(): NoticeDialog {
        // Settles at most 20 times while no dialog is cached; if none appears, last() throws
        // NoSuchElementException.
        for (i in 0 until 20) if (NoticeHandler.instance.dialogCache.isEmpty()) game.settle()
        return NoticeHandler.instance.dialogCache.keys.last()
    }

    /** A signed-in player opens the notice. */
    private fun openNotice(openId: String): NoticeDialog {
        // The player must be installed first, because the notice module asks the "login" module
        // for the open id, token and region when it builds the page URL.
        SignedInLogin.install(openId)
        game.invoke("notice_set_notice_url", announceUrl)
        game.invoke("notice_show_notice", null)
        return notice()
    }

    /**
     * Parses the URL the notice's web view loaded last and returns one query parameter, or null
     * when it is absent.
     */
    private fun loaded(query: String) = Uri.parse(shadowOf(notice().webView.webView).lastLoadedUrl).getQueryParameter(query)

    /** The page asks the web view to open a link. */
    private fun NoticeDialog.pageOpens(url: String) = webView.webView.let { shadowOf(it).webViewClient.shouldOverrideUrlLoading(it, url) }

    /** What the local server gives for a path once its pending start or stop is done; null while it is down. */
    private fun local(path: String): String? {
        // A handler runs its posted tasks in order, so waiting on this empty task means any start
        // or stop queued earlier on the work handler has finished.
        val done = CountDownLatch(1)
        LocalHttpManager.instance.workHandler!!.post { done.countDown() }
        done.await()
        return try {
            // A refused connection or an error status throws IOException and is reported as null,
            // so null covers both a stopped server and a rejected path.
            URL("http://127.0.0.1:1221$path").readText()
        } catch (e: IOException) {
            null
        }
    }

    /** Enters the game (the login module's module call) and waits until the pictures are loaded. */
    private fun enterGame() {
        // The red point result is read first; then up to 50 settle rounds run until every picture
        // dialog has a drawable. The loop breaks only when the list is non-empty, so with no
        // pictures it runs all 50 rounds.
        FrameworkHandler.instance.moduleCall("login", "notice", "enter_game", "")
        game.result("notice_notify_notice_red_point")
        for (i in 0 until 50) {
            val dialogs = NoticePicHandler.instance.dialogs
            if (dialogs.isNotEmpty() && dialogs.all { it.findViewById<ImageView>(NoticePicDialog.ID_CONTENT)!!.drawable != null }) break
            game.settle()
        }
    }

    @Test
    fun setUrlsKeepsTheAnnounceUrlWhileSetNoticeUrlOnlyUsesIt() {
        // set_urls keeps page=1; notice_set_notice_url with page=2 is what the first show loads.
        FrameworkHandler.instance.moduleCall("login", "notice", "set_urls", "$announceUrl&page=1")
        game.invoke("notice_set_notice_url", "$announceUrl&page=2")
        game.invoke("notice_show_notice", null)
        assertEquals("2", loaded("page"))
        // After attachBaseContext the next show loads page 1, the URL set_urls kept, and not page
        // 2.
        TorviNor.attachBaseContext(game.activity().application)
        game.invoke("notice_show_notice", null)
        assertEquals("1", loaded("page"))
    }

    @Test
    fun showNoticeOpensTheSignedPageAndHandsItsLinksToTheGame() {
        SignedInLogin.install("10086")
        game.invoke("notice_set_notice_url", announceUrl)
        game.invoke("notice_show_notice", null)
        // The authkey in the loaded URL is looked up in the back-end store, whose record for it
        // names the player it was issued for.
        assertEquals("10086", (backEnd.store["notice.authkey." + loaded("authkey")] as Map<*, *>)["open_id"])
        assertEquals("2", loaded("login_need"))
        assertEquals("cn_gf01", loaded("region"))
        // The local server answers while the notice is open; after the close link below, the same
        // fetch gives null.
        assertNotNull(local("/s/en.json"))

        val dialog = notice()
        // The client handles the red point link and passes it to the game twice: as the red point
        // state and as the raw link.
        assertTrue(dialog.pageOpens("uniwebview://announcement_red_point?state=false"))
        assertEquals("false", data("notice_notify_notice_red_point"))
        assertEquals("uniwebview://announcement_red_point?state=false", data("notice_notify_uniwebview"))
        assertTrue(dialog.pageOpens("uniwebview://close"))
        game.settle()
        assertFalse(dialog.isShowing)
        assertEquals("uniwebview://close", data("notice_notify_uniwebview"))
        assertNull(local("/s/en.json"))
    }

    @Test
    fun theCloseButtonClosesTheNotice() {
        val dialog = openNotice("10088")
        // the page's view fades in once loaded; its close button is there from the start
        fun views(view: View): List<View> = listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()
        views(dialog.webView).single { it is ImageView && it.isClickable && it.visibility == View.VISIBLE }.performClick()
        game.settle()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun aLinkThatLoadsSlowlyAfterTheNoticeIsShownLosesItsSpinnerOnceLoaded() {
        val dialog = openNotice("10091")
        val web = dialog.webView.webView
        // Simulates one page load: start, wait millis on the main looper, finish, report full
        // progress, then let 20 seconds of delayed work run.
        fun load(url: String, millis: Long) {
            shadowOf(web).webViewClient.onPageStarted(web, url, null)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
            shadowOf(web).webViewClient.onPageFinished(web, url)
            shadowOf(web).webChromeClient.onProgressChanged(web, 100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
        }
        load(announceUrl, 0)
        assertEquals(View.VISIBLE, dialog.webView.visibility)
        // A second page takes 2 seconds to load after the notice is already shown; once it is
        // loaded, no FullScreenProgress view may remain in the decor view.
        load("$announceUrl&page=2", 2000)
        assertTrue(dialog.isShowing)
        val decor = dialog.window!!.decorView as ViewGroup
        assertTrue((0 until decor.childCount).none { decor.getChildAt(it).javaClass.simpleName == "FullScreenProgress" })
    }

    @Test
    fun enterGameFetchesThePicturesAndShowPopImageShowsThemInTurn() {
        SignedInLogin.install("10087")
        game.invoke("notice_set_notice_url", announceUrl)
        enterGame()
        game.invoke("notice_show_pop_image", null)
        val first = ShadowDialog.getLatestDialog()
        val picture = first.findViewById<ImageView>(NoticePicDialog.ID_CONTENT)!!
        // Clicking the picture sends its link to the game and consumes picture 101, but the dialog
        // stays open.
        picture.performClick()
        game.settle()
        assertTrue(first.isShowing)
        assertEquals("uniwebview://load_url?url=https%3A%2F%2Fevent.example%2Fsummer", data("notice_notify_uniwebview"))
        assertEquals("101", backEnd.requests("consumeAlertPic").last().query["pic_id"])

        (picture.parent as ViewGroup).getChildAt(1).performClick()
        val second = ShadowDialog.getLatestDialog()
        assertFalse(first.isShowing)
        // Clicking the second picture closes its dialog and consumes picture 102.
        second.findViewById<ImageView>(NoticePicDialog.ID_CONTENT)!!.performClick()
        game.settle()
        assertFalse(second.isShowing)
        assertEquals("uniwebview://notice_pic_close", data("notice_notify_uniwebview"))
        assertEquals("102", backEnd.requests("consumeAlertPic").last().query["pic_id"])

        // Once both pictures are consumed, a second entry opens no picture dialog, so enterGame
        // runs all of its 50 rounds.
        enterGame()
        assertTrue(NoticePicHandler.instance.dialogs.isEmpty())
    }

    @Test
    fun showPopNoticeShowsTheNoticeEnterGameReadiedOnce() {
        SignedInLogin.install("10088")
        game.invoke("notice_set_notice_url", announceUrl)
        // Nothing is readied before entering the game, so the first call answers false; enterGame
        // readies it, the next call shows it, and a third answers false again.
        assertEquals("false", game.invokeReturn("notice_show_pop_notice", null))
        enterGame()
        assertEquals("true", data("notice_notify_show_pop_notice"))
        assertEquals("true", game.invokeReturn("notice_show_pop_notice", null))
        assertTrue(notice().isShowing)
        assertEquals("false", game.invokeReturn("notice_show_pop_notice", null))
    }

    @Test
    fun loginModuleCallsRenewTheAuthKeyAndTheGameConfigReachesThePage() {
        SignedInLogin.install("10090")
        game.invoke("info_set_game_parameters", "{\"game\":\"tides\",\"game_biz\":\"tides_cn\"}")
        game.invoke("notice_set_notice_url", announceUrl)
        // Settles, then counts genAuthKey requests for this player, so each assertion sees every
        // request triggered so far.
        val keys = { game.settle(); backEnd.requests("genAuthKey").count { it.query["open_id"] == "10090" } }
        FrameworkHandler.instance.moduleCall("login", "notice", "set_server_id", "")
        assertEquals(1, keys())
        game.invoke("notice_show_notice", null)
        // Showing the notice reuses the key from set_server_id, so the count stays at 1.
        assertEquals(1, keys())
        assertEquals("tides", loaded("game"))
        assertEquals("tides_cn", loaded("game_biz"))
        FrameworkHandler.instance.moduleCall("login", "notice", "level_up", "")
        // level_up asks for a new key, and after logout the next show asks for one again.
        assertEquals(2, keys())
        FrameworkHandler.instance.moduleCall("login", "notice", "logout", "")
        game.invoke("notice_show_notice", null)
        assertEquals(3, keys())
    }

    @Test
    fun startServiceServesFontsAndAssets() {
        // Fonts are served from the font parent path under /font/, and assets from the sdk folder
        // under /s/.
        File(getFontParentPath(game.activity()), "title.ttf").writeText("glyphs")
        game.invoke("notice_start_service", null)
        assertEquals("glyphs", local("/font/title.ttf"))
        assertEquals(game.activity().assets.open("sdk/s/en.json").reader().readText(), local("/s/en.json"))
        // A path that climbs out of the font folder gets no content.
        assertNull(local("/font/../../title.ttf"))
        TorviNor.onAppBackground()
        assertNull(local("/s/en.json"))
        // Coming back to the foreground does not restart a server that was started by
        // notice_start_service.
        TorviNor.onAppForward()
        assertNull(local("/s/en.json"))
    }

    @Test
    fun theBackgroundHidesTheScreensAndStopsTheServerUntilTheGameIsBack() {
        SignedInLogin.install("10089")
        game.invoke("notice_set_notice_url", announceUrl)
        enterGame()
        game.invoke("notice_show_pop_image", null)
        val picture = ShadowDialog.getLatestDialog()
        game.invoke("notice_show_notice", null)
        // Settles at most 20 times until the notice is showing again; notice() may settle as well.
        for (i in 0 until 20) if (!notice().isShowing) game.settle()
        TorviNor.onAppBackground()
        assertFalse(picture.isShowing || notice().isShowing)
        assertNull(local("/s/en.json"))
        TorviNor.onAppForward()
        // Both screens and the server come back only after onAppForward and onResume, followed by
        // a settle.
        TorviNor.onResume()
        game.settle()
        assertTrue(picture.isShowing && notice().isShowing)
        assertNotNull(local("/s/en.json"))
    }
}
