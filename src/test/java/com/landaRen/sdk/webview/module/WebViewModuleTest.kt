/*
 * Checks the framework's web module against dialogs opened through the web-view facade, reading
 * the JavaScript last evaluated in each WebView's shadow. A volume call reaches pages that have
 * finished loading. A share result routed to the module evaluates the named callback in the dialog
 * its webViewName picks, and nothing once that dialog is closed.
 */
package com.landaRen.sdk.webview.module

import backend.BackEnd
import com.landaRen.sdk.webview.MiHoYoWebview
import com.torvinor.framework.base.FrameworkHandler
import console.Game
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewModuleTest {
    private lateinit var game: Game

    @Before
    fun start() {
        BackEnd.start()
        game = Game.start(false)
    }

    private fun open(name: String) = MiHoYoWebview.init(name).let {
        MiHoYoWebview.show(name)
        game.settle()
        shadowOf(MiHoYoWebview.get(name).webView)
    }

    /**
     * webViewName picks the dialog and callbackName the JS function; ret, msg and data become
     * retcode, message and data of the callback's argument.
     */
    private val share = """{"funcName":"share","webViewName":"share","ret":0,"callbackName":"onShared","msg":"ok","data":{"to":"friends"}}"""

    @Test
    fun setVolumeReachesTheOpenPages() {
        val page = open("volume")
        page.webViewClient.onPageFinished(MiHoYoWebview.get("volume").webView, "https://event.example/")
        game.invoke("web_set_volume", """{"volume":0.3}""")
        assertEquals("document.querySelectorAll('audio,video').forEach(function(m){m.volume=0.3})", page.lastEvaluatedJavascript)
    }

    @Test
    fun aShareResultCallsBackIntoThePage() {
        val page = open("share")
        FrameworkHandler.instance.moduleCallback("web", share)
        game.settle()
        assertEquals("""onShared({"retcode":0,"message":"ok","data":{"to":"friends"}})""", page.lastEvaluatedJavascript)
    }

    @Test
    fun aShareResultForAClosedWebViewReachesNoPage() {
        val page = open("share")
        MiHoYoWebview.close("share")
        game.settle()
        FrameworkHandler.instance.moduleCallback("web", share)
        game.settle()
        assertNull(page.lastEvaluatedJavascript)
    }
}
