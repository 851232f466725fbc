/*
 * Logs a player in by phone through the game's login call, then checks that the combo account
 * module reports the same login. It compares the open id, and the channel token stored as
 * open_token inside its data JSON. It then checks that logging out through that module succeeds
 * and clears the SDK config's current account.
 */
package com.torvinor.forMDK

import backend.BackEnd
import com.landaren.combo.MHYCombo
import com.landaRen.sdk.platform.config.SdkConfig
import com.landaren.combo.interf.IAccountModule
import console.Game
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MDKModuleTest {
    @Test
    fun loginReachesTheGameAndTheAccountModule() {
        val backEnd = BackEnd.start()
        val game = Game.start(false)
        // Env 0 and zh-cn match the Chinese prompts that the phone login helper waits for and
        // types into.
        game.invoke("all_set_env", "0")
        game.invoke("all_set_language", "zh-cn")
        val login = game.loginByPhone(backEnd, "13800000021")

        assertEquals(0, login.getInt("ret"))
        val data = login.getJSONObject("data")
        // the game's other door to the channel sees the same login, and the channel token beside it
        val account = MHYCombo.accountModule()
        assertEquals(data.getString("open_id"), account.getLoginData()!!.openId)
        assertEquals(data.getString("channel_token"), JSONObject(account.getLoginData()!!.data).getString("open_token"))
        // out is checked right after the call, so the logout callback must run before
        // logoutWithoutConfirm returns.
        var out = ""
        account.logoutWithoutConfirm(object : IAccountModule.ILogoutCallback {
            override fun onSucceed() { out = "out" }
            override fun onFailed(code: Int, reason: String) { out = reason }
            override fun onCancel() { out = "cancel" }
        })
        assertEquals("out", out)
        assertEquals(null, SdkConfig.getInstance().currentAccount)
    }
}
