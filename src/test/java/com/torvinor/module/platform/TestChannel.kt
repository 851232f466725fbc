package com.torvinor.module.platform

import com.torvinor.module.platform.data.GameData
import org.json.JSONObject

/**
 * A channel adapter for the tests in place of MDKModule, whose hooks for these calls are empty: it
 * notes what the module asks of it and answers the way an adapter does, through CallbackManager.
 */
class TestChannel : PlatformTemp() {
    val calls = mutableListOf<String>()
    // the channel account the next login signs in
    var uid = "1001"

    override fun init() {
        calls += "init"
    }

    override fun login() {
        PlatformHandler.instance.loginVerify(JSONObject().put("uid", uid).put("token", "channel-token").put("guest", false))
    }

    override fun logout() {
        calls += "logout"
        CallbackManager.instance.callLogoutResult(0, "logout success")
    }

    override fun getLogoutType() = 103

    override fun pay(
        amount: Int?, gameProductId: String?, productName: String?, productDesc: String?, expand: String?,
        orderId: String?, currency: String?, foreignSerial: String?, encodeOrder: String?, gameData: GameData
    ) {
        calls += "pay"
    }

    override fun exit() {
        calls += "exit"
        CallbackManager.instance.callExitResult(0, "exit success")
    }

    override fun getExitType() = 200

    override fun setEnv(env: String) {
        calls += "env $env"
    }

    override fun onEnterGame(data: GameData) {
        calls += "enter ${data.roleId} ${data.extData}"
    }

    override fun onCreateRole(data: GameData) {
        calls += "create ${data.roleName}"
    }

    override fun onLevelUp(data: GameData) {
        calls += "level ${data.roleLevel}"
    }

    override fun exitGame() {
        calls += "exit game"
    }

    override fun hasUserCenter() = true

    override fun openUserCenter() {
        calls += "user center"
    }

    override fun getAccountName() = "traveller_of_teyvat"

    fun setDeviceId(params: Map<String, Any?>) {
        calls += "device ${params[PlatformModule.DEFAULT_KEY]}"
    }

    fun setLanguage(params: Map<String, Any?>) {
        calls += "language ${params[PlatformModule.DEFAULT_KEY]}"
    }

    companion object {
        private val channel = TestChannel()

        @JvmStatic
        fun getInstance() = channel
    }
}
