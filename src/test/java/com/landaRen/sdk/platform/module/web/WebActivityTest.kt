package com.landaRen.sdk.platform.module.web

import android.webkit.WebView
import com.landaRen.sdk.platform.callback.WebBindCallback
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.config.SdkConfig
import com.landaRen.sdk.platform.constants.Keys
import com.landaRen.sdk.platform.module.AccountRig
import com.landaRen.sdk.platform.module.bind.BindManager
import com.landaRen.support.utils.PreferenceTools
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A WebView under Robolectric loads nothing: each page's client is handed the link the page would
 * follow.
 */
@RunWith(RobolectricTestRunner::class)
class WebActivityTest : AccountRig() {

    private fun follow(link: String) {
        awaitScreen("WebActivity")
        val web = view(WebView::class.java)
        // True means the client handled the link itself instead of loading it.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, link))
        game.settle()
    }

    private fun loggedIn(uid: String, mobile: String) {
        serverAccount(uid, mobile = mobile)
        accountLogin(mobile)
        waitFor { heard.isNotEmpty() }
    }

    @Test
    fun switchingAccountOnTheUserCenterLogsOut() {
        loggedIn("20000041", "13800000041")
        game.invoke("login_open_user_center", "")
        follow("uniwebview://switch_account")

        // switch_account logs out: the game hears "switch", and no current account is left.
        assertEquals("switch", heardLast())
        assertNull(SdkConfig.getInstance().currentAccount)
    }

    @Test
    fun aPasswordChangedOnTheUserCenterKeepsItsNewToken() {
        loggedIn("20000042", "13800000042")
        game.invoke("login_open_user_center", "")
        follow("uniwebview://login?token=token-42")

        // The token in the link replaces the stored account's token.
        assertEquals("token-42", DBManager.getInstance().first.token)
    }

    @Test
    fun aGuestDeletedOnTheUserCenterIsGoneHereAndOnTheServer() {
        guestLogin()
        game.invoke("login_open_user_center", "")
        follow("uniwebview://unregister")

        // The logout notice must be heard before checking that no guest row and no mdk_guest: key
        // remain.
        gameHeard("login_notify_logout")
        assertTrue(DBManager.getInstance().allByLoginTime.none { it.type == 3 })
        assertTrue(backEnd.store.keys.none { it.startsWith("mdk_guest:") })
    }

    @Test
    fun aGuestBindingFromTheUserCenterIsHeardByTheGame() {
        val guest = guestLogin()
        game.invoke("login_open_user_center", "")
        follow("uniwebview://bind_account")
        awaitScreen("GuestBindPhoneActivity")
        bindPhone("13800000045")
        awaitScreen("BindSuccessTipsActivity")
        game.tap("确定")

        val data = gameHeard("notify_guest_bind_uid").getJSONObject("data")
        // uid must be the old guest and aid the id the store keeps under mdk_mobile: for the bound
        // phone.
        assertEquals("$guest ${backEnd.store["mdk_mobile:13800000045"]}", "${data["uid"]} ${data["aid"]}")
    }

    @Test
    fun aPasswordFoundAgainReturnsToTheAccountLoginWithTheName() {
        login()
        game.tap("账号登录")
        game.tap("忘记密码")
        follow("uniwebview://login?username=13800000043&password=secret")

        // The username and password in the link lead back to AccountLoginActivity, which shows the
        // name.
        awaitScreen("AccountLoginActivity")
        assertTrue(game.screen().contains("13800000043"))
    }

    @Test
    fun aMobileBoundOnTheBindPageReachesTheCaller() {
        val account = serverAccount("20000044", email = "web@mail.example").put("identity_card", "11010519491231002X")
        accountLogin("web@mail.example")
        waitFor { heard.isNotEmpty() }
        // set once the person has been sent to the account picker, and never cleared
        PreferenceTools.saveBoolean(SdkConfig.getInstance().activity, Keys.LOGIN_STATUS, true)
        // Stays empty until the callback fills it with the data it receives.
        var result = ""
        BindManager.instance.openBindMobileWeb(object : WebBindCallback {
            override fun onResult(data: String?) {
                result = "$data"
            }
        })
        // the page bound the mobile on the account server, then says so
        account.put("mobile", "13800000044")
        follow("uniwebview://bind_mobile?mobile=13800000044")

        waitFor { result.isNotEmpty() }
        assertEquals("13800000044", result)
    }
}
