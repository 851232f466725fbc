/*
 * Checks the real-name step that an email account without an identity card meets after login.
 * Filling it in makes the login count and stores the identity card on the server account. Giving
 * it up returns to a login screen, and the game hears nothing.
 */
package com.landaRen.sdk.platform.module.realname

import com.landaRen.sdk.platform.module.AccountRig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RealNameActivityTest : AccountRig() {

    @Test
    fun anAccountWithoutARealNameBindsItBeforeTheLoginCounts() {
        val account = serverAccount("20000011", email = "real@mail.example")
        accountLogin("real@mail.example")
        realName()

        assertEquals("success 20000011", heardLast())
        assertEquals("11010519491231002X", account.getString("identity_card"))
    }

    @Test
    fun givingUpTheRealNameGoesBackToTheLogin() {
        serverAccount("20000012", email = "giveup@mail.example")
        accountLogin("giveup@mail.example")
        awaitScreen("RealNameActivity")
        // Passes mIvBack, the title bar's back icon field, which leads to the give-up
        // confirmation.
        header("mIvBack")
        game.tap("放弃")

        // model() names the hosted screen; a name containing ".login." means a login screen is
        // back.
        waitFor { model()!!.contains(".login.") }
        assertTrue(heard.isEmpty())
    }
}
