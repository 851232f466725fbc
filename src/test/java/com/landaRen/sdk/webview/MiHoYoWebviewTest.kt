/*
 * Tests the named web-view facade the game calls by string name, where each name maps to a dialog
 * holding a WebView. Page events go back to the game as printed lines, which the tests capture by
 * redirecting System.out into a buffer during setup and restoring it in teardown. Tests settle the
 * game after each facade call and only then check dialog state, window attributes or WebView
 * settings.
 */
package com.landaRen.sdk.webview

import android.view.Gravity
import android.view.View
import android.webkit.WebView
import backend.BackEnd
import console.Game
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.PrintStream

@RunWith(RobolectricTestRunner::class)
class MiHoYoWebviewTest {
    /**
     * Kept so stop() can put the real stream back; otherwise later tests would print into this
     * buffer.
     */
    private val out = System.out
    private val sent = ByteArrayOutputStream()
    private lateinit var game: Game

    @Before
    fun start() {
        BackEnd.start()
        game = Game.start(false)
        // Autoflush makes each println land in sent at once, so heard() sees it without an
        // explicit flush.
        System.setOut(PrintStream(sent, true))
    }

    @After
    fun stop() = System.setOut(out)

    /** Calls the facade from the engine's thread, as the game does, while the main thread runs. */
    private fun <T> engine(call: () -> T): T? {
        var result: T? = null
        val thread = Thread { result = call() }.apply { start() }
        // The do-while settles at least once, even when the thread has already finished.
        do game.settle() while (thread.isAlive)
        return result
    }

    /**
     * Inits, shows and settles before get, so the returned dialog is already on screen.
     */
    private fun open(name: String): WebDialog {
        MiHoYoWebview.init(name)
        MiHoYoWebview.show(name)
        game.settle()
        return MiHoYoWebview.get(name)
    }

    /**
     * Matches a whole printed line with its fixed prefix and trailing newline, so message must be
     * complete to its end; the close event keeps a trailing space for its empty payload.
     */
    private fun heard(message: String) = sent.toString().contains("UnitySendMessage $message\n")

    @Test
    fun initOpensADialogOverTheGameWithTheWebViewsUserAgent() {
        engine { MiHoYoWebview.init("init") }
        val dialog = MiHoYoWebview.get("init")
        // The WebView is built on the game's activity, not on the application context.
        assertSame(game.activity(), dialog.webView.context)
        assertEquals(dialog.webView.settings.userAgentString, MiHoYoWebview.getUserAgent("init"))
    }

    @Test
    fun loadOpensTheUrlAndTheGameHearsThePageStartAndFinish() {
        val webView = open("load").webView
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks()
        MiHoYoWebview.load("load", "https://news.example/event")
        game.settle()
        assertEquals("https://news.example/event", shadowOf(webView).lastLoadedUrl)
        assertTrue(heard("load PageStarted https://news.example/event"))
        assertTrue(heard("load PageFinished https://news.example/event"))
    }

    @Test
    fun aUniwebviewLinkGoesToTheGameAndOtherLinksLoadInThePage() {
        val webView = open("link").webView
        val client = shadowOf(webView).webViewClient
        // true means the WebView does not load the link; the facade instead passes the whole URL
        // to the game as ReceivedMessage.
        assertTrue(client.shouldOverrideUrlLoading(webView, "uniwebview://share?callback=onShared"))
        assertTrue(heard("link ReceivedMessage uniwebview://share?callback=onShared"))
        // false lets the WebView load ordinary links itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://news.example/next"))
    }

    @Test
    fun aFailedPageIsToldToTheGame() {
        val webView = open("error").webView
        shadowOf(webView).webViewClient.onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", "https://gone.example/")
        // The error code and description are joined with a pipe; the failing URL is not part of
        // the message.
        assertTrue(heard("error PageErrorReceived -2|net::ERR_NAME_NOT_RESOLVED"))
    }

    @Test
    fun showAndHide() {
        val dialog = open("shown")
        assertTrue(dialog.isShowing)
        MiHoYoWebview.hide("shown")
        game.settle()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun closeDismissesForgetsTheNameAndTellsTheGame() {
        val dialog = open("close")
        MiHoYoWebview.close("close")
        game.settle()
        assertFalse(dialog.isShowing)
        // close drops the name, so get answers null and later calls by that name reach no dialog.
        assertNull(MiHoYoWebview.get("close"))
        assertTrue(shadowOf(dialog.webView).wasDestroyCalled())
        assertTrue(heard("close WebViewDone "))
    }

    @Test
    fun setFramePlacesTheWindow() {
        val dialog = open("frame")
        MiHoYoWebview.setFrame("frame", 10, 20, 640, 480)
        game.settle()
        // Gravity start or top makes x and y offsets from the top-left, and width and height come
        // through as passed.
        val params = dialog.window!!.attributes
        assertEquals(listOf(Gravity.START or Gravity.TOP, 10, 20, 640, 480),
            listOf(params.gravity, params.x, params.y, params.width, params.height))
    }

    @Test
    fun setZoomEnable() {
        val webView = open("zoom").webView
        MiHoYoWebview.setZoomEnable("zoom", false)
        game.settle()
        assertFalse(webView.settings.supportZoom())
    }

    @Test
    fun setBouncesEnabled() {
        val webView = open("bounce").webView
        MiHoYoWebview.setBouncesEnabled("bounce", false)
        game.settle()
        assertEquals(View.OVER_SCROLL_NEVER, webView.overScrollMode)
    }

    @Test
    fun backDoesNothingWhenDisabledAndClosesAtTheFirstPageWhenEnabled() {
        val dialog = open("back")
        MiHoYoWebview.setBackButtonEnabled("back", false)
        game.settle()
        // With back disabled the key is swallowed and the dialog stays; once enabled, back at the
        // first page closes it.
        game.back()
        assertTrue(dialog.isShowing)
        MiHoYoWebview.setBackButtonEnabled("back", true)
        game.settle()
        game.back()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun hideNavigationBar() {
        val dialog = open("bar")
        MiHoYoWebview.hideNavigationBar("bar", true)
        game.settle()
        assertEquals(View.GONE, dialog.navigationBar.visibility)
    }

    @Test
    fun setUserAgent() {
        val webView = open("ua").webView
        MiHoYoWebview.setUserAgent("ua", "Game/1.0")
        game.settle()
        assertEquals("Game/1.0", webView.settings.userAgentString)
        assertEquals("Game/1.0", MiHoYoWebview.getUserAgent("ua"))
    }

    @Test
    fun theGlobalUserAgentIsThePlatformsUntilSetAndGoesToWebViewsOpenedLater() {
        // Cleared first, so the default comes from the platform's WebView settings; cleared again
        // at the end, so later tests see the default.
        MiHoYoWebview.setGlobalUserAgent(null)
        // Read through engine, as the game reads it from its own thread, and compared with a new
        // WebView's user agent on the same activity.
        assertEquals(WebView(game.activity()).settings.userAgentString, engine { MiHoYoWebview.getGlobalUserAgent() })
        MiHoYoWebview.setGlobalUserAgent("Global/2.0")
        assertEquals("Global/2.0", open("global").webView.settings.userAgentString)
        MiHoYoWebview.setGlobalUserAgent(null)
    }
}
