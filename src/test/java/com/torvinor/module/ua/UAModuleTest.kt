package com.torvinor.module.ua

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import backend.BackEnd
import com.landaren.combo.ComboInternal
import com.landaren.combo.MHYCombo
import com.landaren.combo.interf.IUAModule
import com.landaren.combo.interf.IUAModuleInternal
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
class UAModuleTest {
    private lateinit var backEnd: BackEnd
    private lateinit var game: Game

    @Before
    fun start() {
        backEnd = BackEnd.start()
        // Drops stored acceptance and marketing keys so the first call in a test shows the
        // agreement screen instead of being skipped.
        backEnd.store.keys.removeIf { it.startsWith("agreement.") || it.startsWith("marketing") }
        game = Game.start(false)
        game.invoke("all_set_env", "0")
        game.invoke("info_set_language", "en")
        UAModule.setEnable(true)
    }

    /** Calls the game's function and gives the result it heard, after the version check came back. */
    private fun call(name: String, json: String? = null): String? {
        // Counts taken before the call: a result counts as new only beyond heard, and the wait
        // below ends once a version check beyond asked arrives.
        val heard = game.results.size
        val asked = backEnd.requests("compareProtocolVersion").size
        game.invoke(name, json)
        // Polls up to 100 times at 10 ms, about one second, then goes on even if no check arrived.
        for (i in 0 until 100) if (backEnd.requests("compareProtocolVersion").size == asked) Thread.sleep(10)
        game.settle()
        // Null means no result came, as when the agreement screen stays open waiting for a tap.
        return if (game.results.size > heard) game.result(name) else null
    }

    private fun ret(result: String?) = org.json.JSONObject(result!!).getInt("ret")

    @Test
    fun acceptedAgreementIsSkippedNextTime() {
        assertEquals(null, call("launch_show_user_agreement"))
        assertTrue(game.screen().contains("User Agreement and Privacy Policy"))
        game.tap("Accept")
        // The result comes only after the tap; game.result waits up to 10 s for it.
        assertEquals(0, ret(game.result("launch_show_user_agreement")))

        // The second call is answered at once with 1 and starts no screen, so only the game's
        // activity is there.
        assertEquals(1, ret(call("launch_show_user_agreement")))
        assertEquals(1, game.activities.size)
    }

    @Test
    fun refusingAsksAgainThenExits() {
        call("launch_show_user_agreement")
        game.tap("Decline")
        assertTrue(game.screen().contains("You need to accept the agreements to play"))
        game.tap("Read Again")
        game.tap("Decline")
        game.tap("Exit")
        // The first Decline only shows the prompt; the result, -1, comes after Exit.
        assertEquals(-1, ret(game.result("launch_show_user_agreement")))

        // A refusal is not remembered: the next call opens the agreement screen again.
        assertEquals(null, call("launch_show_user_agreement"))
        assertTrue(game.activities.last() is UserAgreementActivity)
    }

    @Test
    fun newMajorVersionShowsTheUpdate() {
        call("launch_show_user_agreement")
        game.tap("Accept")
        backEnd.store["agreement.major"] = 2

        // The first call after the major version is raised is still skipped, and its check reports
        // major 1; only the next call shows the update screen.
        assertEquals(1, ret(call("launch_show_user_agreement")))
        assertEquals("1", backEnd.requests("compareProtocolVersion").last().query["major"])
        call("launch_show_user_agreement")
        assertTrue(game.screen().contains("Agreements Updated"))
    }

    @Test
    fun parametersChooseEnvAndLanguage() {
        assertEquals(1, ret(call("launch_show_user_agreement_with_parameters", "{}")))

        call("launch_show_user_agreement_with_parameters", """{"env":0,"language":"zh-cn","game_biz":"game_cn"}""")
        assertEquals("zh-cn", backEnd.requests("compareProtocolVersion").last().query["language"])
        game.tap("同意")
        assertEquals(0, ret(game.result("launch_show_user_agreement_with_parameters")))
    }

    @Test
    fun envAndLanguageOfTheGameReachTheModule() {
        call("launch_show_user_agreement")
        game.tap("Accept")

        game.invoke("all_set_env", "2")
        call("launch_show_user_agreement")
        assertEquals("api-os.example", backEnd.requests("compareProtocolVersion").last().host)
        game.tap("Accept")
        game.invoke("info_set_language", "zh-cn")
        call("launch_show_user_agreement")
        // The language set after an accept shows the agreement title in Chinese on the next call.
        assertTrue(game.screen().contains("用户协议与隐私政策"))
    }

    @Test
    fun linkOpensTheAgreementPage() {
        call("launch_show_user_agreement")
        val found = ArrayList<View>()
        game.topWindow().findViewsWithText(found, "Minors Agreement", View.FIND_VIEWS_WITH_TEXT)
        val text = (found[0] as TextView).text as Spanned
        // Picks the clickable span that starts where Privacy Policy begins and clicks it.
        text.getSpans(0, text.length, ClickableSpan::class.java)
            .first { text.getSpanStart(it) == text.indexOf("Privacy Policy") }.onClick(found[0])
        game.settle()

        // Depth-first search for the first WebView under a view.
        fun find(view: View): WebView? = view as? WebView
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        val page = game.activities.last() as WebActivity
        assertTrue(shadowOf(find(page.window.decorView)).lastLoadedUrl
            .endsWith("?type=sdk#/about/privacyInGame?app_id=1&lang=en&channel_id=1&biz=game_cn"))
    }

    @Test
    fun logoutClosesTheScreenAsARefusal() {
        call("launch_show_user_agreement")
        val screen = game.activities.last()
        // hide() marks the screen finishing right away; after settle the game hears it as a
        // refusal, -1.
        ComboInternal.uaInternal()!!.hide()
        assertTrue(screen.isFinishing)
        game.settle()
        assertEquals(-1, ret(game.result("launch_show_user_agreement")))
    }

    private class Heard : IUAModule.IUACallback {
        val events = mutableListOf<String>()
        override fun onShown() { events += "shown" }
        override fun onSkip(reason: String) { events += "skip $reason" }
        override fun onAccept() { events += "accept" }
        override fun onRefuse() { events += "refuse" }
    }

    @Test
    fun facadeGivesTheAgreementUrlsAndTheSwitch() {
        val ua = MHYCombo.uaModule()!!
        assertTrue(ua.currentUserAgreementUrl.endsWith("#/about/userAgreementInGame?app_id=1&lang=en&channel_id=1&biz=game_cn"))
        assertTrue(ua.currentPrivacyAgreementUrl.endsWith("#/about/privacyInGame?app_id=1&lang=en&channel_id=1&biz=game_cn"))

        val heard = Heard()
        (ua as IUAModuleInternal).setEnable(false)
        ua.showWithToken("""{"uid":"42","token":"t"}""", heard)
        assertEquals(listOf("skip not show user agreement | protocal closed"), heard.events)
    }

    @Test
    fun signedInUserAgreesToEachAgreement() {
        game.invoke("all_set_env", "2")
        val heard = Heard()
        (MHYCombo.uaModule() as IUAModuleInternal).showWithToken("""{"uid":"42","token":"t"}""", heard)
        game.settle()
        // A signed-in user in env 2 gets the marketing agreement screen.
        assertTrue(game.screen().contains("Marketing Agreement"))
        game.tap("Accept")
        // Accept tapped before the view with id 0x0b is clicked is refused with this toast.
        assertEquals("Please agree to the User Agreement and the Privacy Policy first", ShadowToast.getTextOfLatestToast())

        game.topWindow().findViewById<View>(0x0b)!!.performClick()
        game.tap("Accept")
        assertEquals(listOf("shown", "accept"), heard.events)
        game.settle()
        // The accept is sent to the backend as an operateAgreement request with operation ACCEPT.
        assertEquals("ACCEPT", backEnd.requests("operateAgreement").last().json().getString("operation"))
    }
}
