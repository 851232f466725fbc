package com.torvinor.forMDK

import android.os.Looper
import backend.BackEnd
import com.landaRen.sdk.platform.common.utils.DBManager
import console.Game
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the app and its clock on, 100 ms a step, until the condition holds (30 s of app time at most). */
fun Game.waitFor(condition: () -> Boolean) {
    repeat(300) {
        if (condition()) return
        settle()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }
    throw AssertionError("waited in vain")
}

/** The latest result the game heard under this name since the first `since` results, or null. */
fun Game.heard(name: String, since: Int): JSONObject? =
    synchronized(results) { results.drop(since).lastOrNull { it[0] == name } }?.let { JSONObject(it[1]) }

/**
 * The game's login_login on a device with no stored account: the person enters the phone of an
 * account the server holds (made on this device, real-named), its SMS code, and accepts the login
 * agreement when it asks. Answers the game's login_login result.
 */
fun Game.loginByPhone(backEnd: BackEnd, phone: String): JSONObject {
    invoke("login_logout_without_confirm", "")
    DBManager.getInstance().allByLoginTime?.forEach { DBManager.getInstance().deleteById(it.id) }
    val uid = "7" + phone.takeLast(7)
    // the operator's settings on the account (e.g. its play-time limit) stay
    backEnd.store["mdk_account:$uid"] = (backEnd.store["mdk_account:$uid"] as? JSONObject ?: JSONObject()).put("uid", uid).put("mobile", phone).put("email", "")
        .put("identity_card", "110101********0011").put("devices", JSONArray().put(invokeReturn("info_get_device_id", null)))
    backEnd.store["mdk_mobile:$phone"] = uid
    val since = results.size
    invoke("login_login", "")
    waitFor { screen().contains("请输入手机号") }
    type("请输入手机号", phone)
    tap("获取验证码")
    waitFor { backEnd.store.containsKey("mdk_code:$phone") }
    type("请输入验证码", backEnd.store["mdk_code:$phone"] as String)
    tap("进入游戏")
    return loginHeard(since)
}

/** The game's login_login result since the first `since` results, once the person accepts the login agreement where it asks. */
fun Game.loginHeard(since: Int): JSONObject {
    val agreement = { screen().lines().any { it.trim() == "同意" } }
    waitFor { agreement() || heard("login_login", since) != null }
    if (agreement()) tap("同意")
    waitFor { heard("login_login", since) != null }
    return heard("login_login", since)!!
}
