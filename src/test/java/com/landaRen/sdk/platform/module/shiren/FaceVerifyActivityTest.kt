/*
 * Checks the face-check page that a server's realname_operation VerifyRealperson leads to after a
 * new-device login. facePage sets up that account with a name and identity card and waits for
 * FaceVerifyActivity. One test grants the camera permission and passes the check. The other
 * changes the real name through ModifyRealPeopleActivity and expects the face page to return
 * showing the new name.
 */
package com.landaRen.sdk.platform.module.shiren

import android.Manifest
import com.landaRen.sdk.platform.module.AccountRig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FaceVerifyActivityTest : AccountRig() {

    /** The server asks this account for a face check: it logs in on a new device and reaches the face page. */
    private fun facePage(uid: String, mobile: String) = newDeviceLogin(serverAccount(uid, mobile = mobile, device = "another-device")
        .put("realname", "张三").put("identity_card", "11010519491231002X").put("realname_operation", "VerifyRealperson"))
        .also { awaitScreen("FaceVerifyActivity") }

    @Test
    fun theLoginCountsOnceTheFaceCheckPassed() {
        val account = facePage("20000021", "13800000021")
        // Granted before the check starts, so no permission request is needed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        game.tap("我已阅读并同意")
        game.tap("开始验证")

        assertEquals("success 20000021", heardLast())
        // The server drops realname_operation once the check passed.
        assertFalse(account.has("realname_operation"))
    }

    @Test
    fun theChangedRealNameComesBackToTheFacePage() {
        facePage("20000022", "13800000022")
        game.tap("修改实名信息")
        awaitScreen("ModifyRealPeopleActivity")
        game.tap("获取验证码")
        game.type("请输入验证码", code("13800000022"))
        game.tap("下一步")
        game.type("请输入真实姓名", "李四")
        game.type("请输入身份证号", "110105194912310021")
        game.tap("提交认证")

        awaitScreen("FaceVerifyActivity")
        // The face page shows the name submitted on the change form.
        assertTrue(game.screen().contains("李四"))
    }
}
