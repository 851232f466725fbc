/*
 * Checks the change-real-name screen that a server's realname_operation ModifyRealname leads to
 * after a new-device login. The account proves its phone by SMS code and submits a new name and
 * id; the login then counts, and the server drops the operation. The form runs twice. In round 1
 * the ticket is deleted after the code step, so the submit fails, sixty seconds of looper time
 * pass, and a new code is asked for. Round 2 then succeeds.
 */
package com.landaRen.sdk.platform.module.realname.modify

import android.os.Looper
import com.landaRen.sdk.platform.module.AccountRig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ModifyRealNameActivityTest : AccountRig() {

    @Test
    fun aRealNameTheServerAsksToChangeIsChangedBeforeTheLoginCounts() {
        val account = newDeviceLogin(serverAccount("20000051", mobile = "13800000051", device = "another-device")
            .put("realname", "张三").put("identity_card", "11010519491231002X").put("realname_operation", "ModifyRealname"))
        awaitScreen("ModifyRealNameActivity")
        game.tap("获取验证码")
        for (round in 1..2) {
            game.type("请输入验证码", code("13800000051"))
            game.tap("下一步")
            // the first round's ticket expires on the form, which leads back to a new code
            if (round == 1) backEnd.store.keys.removeIf { it.startsWith("mdk_ticket:") }
            game.type("请输入真实姓名", "李四")
            game.type("请输入身份证号", "110105194912310021")
            game.tap("提交认证")
            if (round == 1) {
                // Sixty seconds of main-looper time pass before the resend is tapped.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
                game.tap("重新获取")
            }
        }

        assertEquals("success 20000051", heardLast())
        assertFalse(account.has("realname_operation"))
    }
}
