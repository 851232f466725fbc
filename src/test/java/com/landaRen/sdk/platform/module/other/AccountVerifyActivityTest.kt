/*
 * Checks that logging in from a device the server account doesn't list completes through the
 * verify screen, and that the account's devices then include this device's id.
 */
package com.landaRen.sdk.platform.module.other

import com.landaRen.sdk.platform.module.AccountRig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountVerifyActivityTest : AccountRig() {

    @Test
    fun aNewDeviceLogsInWithTheCodeSentToTheBoundPhone() {
        val account = newDeviceLogin(serverAccount("20000001", mobile = "13800000011", device = "another-device"))

        assertEquals("success 20000001", heardLast())
        // The device id is asked from the game and must appear in the text of the devices array.
        assertTrue(account.getJSONArray("devices").toString().contains(game.invokeReturn("info_get_device_id", null)))
    }
}
