/*
 * Drives the user-agreement SDK through a running game and a backend whose store and request log
 * the tests read. Each test checks which of show, accept and refuse reach the login callback.
 * Setup clears every stored "agreement." key, starts the game, inits the SDK with a device-id
 * supplier, and sets the environment and the language. load then asks for the agreement and
 * settles the game until a new callback arrives. page() reads the HTML last loaded into the first
 * WebView in the top window.
 */
package com.landaRen.sdk.userpermission

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import backend.BackEnd
import com.landaRen.sdk.userpermission.internal.InitCallback
import com.landaRen.sdk.userpermission.internal.LoadCallback
import console.Game
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UserAgreementSDKTest {
    private lateinit var backEnd: BackEnd
    private lateinit var game: Game
    /**
     * Callback names in arrival order; tests compare the whole list, so a callback that fires
     * twice or out of order fails them.
     */
    private val heard = mutableListOf<String>()
    private val callback = object : LoadCallback {
        override fun onShow() { heard += "show" }
        override fun onAccept() { heard += "accept" }
        override fun onRefuse() { heard += "refuse" }
    }

    @Before
    fun start() {
        backEnd = BackEnd.start()
        // Removing the agreement keys makes each test begin as a player with no recorded
        // agreement, so the first load shows the dialog.
        backEnd.store.keys.removeIf { it.startsWith("agreement.") }
        game = Game.start(false)
        UserAgreementSDK.init(game.activity(), "1", "en", "1", "game", "1.27.3", InitCallback { "device-1" })
        // The third argument is the switch that closedSwitchOrNoPlayerSkipsTheDialog turns off;
        // with it on, a signed-in player's load shows the dialog.
        UserAgreementSDK.setEnv("0", "1", true)
        UserAgreementSDK.setLang("en")
    }

    /** Loads the agreement of a signed-in player, as login does, and waits for the answer. */
    private fun load(openId: String = "openid-7") {
        val before = heard.size
        UserAgreementSDK.load(false, openId, callback)
        // Settles at most 100 times and stops as soon as a callback arrives; if none comes the
        // helper still returns, and the next assertion on heard reports it.
        for (i in 0 until 100) if (heard.size == before) game.settle()
    }

    private fun page(): String {
        // Depth-first search: the view itself if it is a WebView, else the first match among the
        // children in index order, else null.
        fun find(view: View): WebView? = view as? WebView
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        // Reads the data last passed to loadDataWithBaseURL, so only HTML loaded that way is seen,
        // not a page fetched by URL.
        return shadowOf(find(game.topWindow())).lastLoadDataWithBaseURL.data
    }

    @Test
    fun playerReadsBothAgreementsAndAccepts() {
        load()
        assertEquals(listOf("show"), heard)
        // The first request sends major 0; after the accept, the next load's request carries 1.
        assertEquals("0", backEnd.requests("getProtocol").last().query["major"])
        assertTrue(page().contains("<h3>User Agreement</h3>"))
        game.tap("Privacy Policy")
        assertTrue(page().contains("<h3>Privacy Policy</h3>"))
        game.tap("Agree")
        assertEquals(listOf("show", "accept"), heard)

        load()
        // A load after accepting answers accept at once, with no new show.
        assertEquals(listOf("show", "accept", "accept"), heard)
        assertEquals("1", backEnd.requests("getProtocol").last().query["major"])
    }

    @Test
    fun refusalReachesLoginAndTheAgreementShowsAgain() {
        load()
        game.tap("Decline")
        assertEquals(listOf("show", "refuse"), heard)

        load()
        assertEquals(listOf("show", "refuse", "show"), heard)
    }

    @Test
    fun agreeNeedsTheTickBox() {
        load()
        val notice = ArrayList<View>()
        game.topWindow().findViewsWithText(notice, "I have read and agree to the User Agreement and the Privacy Policy", View.FIND_VIEWS_WITH_TEXT)
        (notice[0].parent as ViewGroup).getChildAt(0).performClick()
        game.tap("Agree")
        assertEquals("Please read and agree to the User Agreement and the Privacy Policy first", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("show"), heard)
    }

    @Test
    fun newMajorVersionShowsTheUpdateNotice() {
        load()
        game.tap("Agree")
        // Raising the stored major above the accepted one makes the next load show the dialog
        // again, this time with the update notice.
        backEnd.store["agreement.major"] = 2

        load()
        assertEquals(listOf("show", "accept", "show"), heard)
        assertTrue(game.screen().contains("The agreements have been updated. Please read them again."))
    }

    @Test
    fun languageSetForLoginIsUsed() {
        UserAgreementSDK.setLang("zh-cn")
        load()
        assertEquals("zh-cn", backEnd.requests("getProtocol").last().query["language"])
        game.tap("同意")
        assertEquals(listOf("show", "accept"), heard)
    }

    @Test
    fun closedSwitchOrNoPlayerSkipsTheDialog() {
        // An empty open id answers refuse without a dialog; with the switch off, a signed-in
        // player gets accept; one activity means no dialog activity was started.
        load("")
        UserAgreementSDK.setEnv("0", "1", false)
        load()
        assertEquals(listOf("refuse", "accept"), heard)
        assertEquals(1, game.activities.size)
    }
}
