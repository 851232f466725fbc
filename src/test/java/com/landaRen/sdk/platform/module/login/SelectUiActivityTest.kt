/*
 * Checks that a stored account, frozen on the server and then picked on SelectUiActivity, goes
 * through ReactivateAccountActivity and then completes the login. The first login plays as a guest
 * and then switches to a password login, so the account gets stored. heard is cleared before the
 * second login so that heardLast reads only that login's result.
 */
package com.landaRen.sdk.platform.module.login

import android.widget.ImageView
import com.landaRen.sdk.platform.module.AccountRig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SelectUiActivityTest : AccountRig() {

    @Test
    fun aFrozenAccountPickedFromTheStoredOnesIsReactivatedThenLogsIn() {
        val account = serverAccount("20000061", mobile = "13800000061")
        // the guest's bind tips closed: later logins offer the stored accounts
        login()
        game.tap("快速游戏")
        // The first clickable ImageView on the top window is clicked to close the guest's tips.
        views(game.topWindow()).filterIsInstance<ImageView>().first { it.hasOnClickListeners() }.performClick()
        passwordLogin("13800000061")
        heardLast()
        heard.clear()
        // Frozen only on the server record, after the account is already stored locally.
        account.put("frozen", true)

        login()
        awaitScreen("SelectUiActivity")
        game.tap("进入游戏")
        awaitScreen("ReactivateAccountActivity")
        game.tap("重新激活")

        assertEquals("success 20000061", heardLast())
        assertFalse(account.getBoolean("frozen"))
    }
}
