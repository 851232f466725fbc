/*
 * Connects a channel SDK, reached through a proxy, to two callers at once: the combo layer, which
 * uses the account-channel interface, and the platform layer, which uses it as an adapter, with
 * one eagerly created instance serving both. The no-argument platform calls (init, login, logout,
 * pay, exit) wrap the callback-taking channel calls and turn each outcome into a result code sent
 * through CallbackManager. A login runs in two stages: the SDK login yields uid and token, then
 * PlatformHandler.loginVerify checks them, and only its success builds the combo login entity.
 * After verification the channel token is written into the cached user data, which getLoginData
 * later reads back.
 */
package com.torvinor.forMDK

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.CallbackManager
import com.torvinor.module.platform.PlatformApiServer
import com.torvinor.module.platform.PlatformHandler
import com.torvinor.module.platform.PlatformTemp
import com.torvinor.module.platform.constants.PlatformConst
import com.torvinor.module.platform.constants.PlatformResult
import com.torvinor.module.platform.data.GameData
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.module.ai.AntiIndulgenceManager
import com.torvinor.module.platform.module.ai.AntiIndulgenceManagerV2
import com.torvinor.support.base.info.SDKInfo
import com.landaRen.sdk.platform.MiHoYoSDKProxy
import com.landaRen.sdk.platform.callback.InitCallback
import com.landaRen.sdk.platform.callback.LoginCallback
import com.landaRen.sdk.platform.callback.LogoutCallback
import com.landaRen.sdk.platform.callback.PayCallback
import com.landaRen.sdk.platform.callback.UpdateUserDataCallback
import com.landaRen.sdk.platform.module.bind.BindManager
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.logout.LogoutManager
import com.landaRen.sdk.platform.module.pay.PayManager
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.IChannelModule
import org.json.JSONException
import org.json.JSONObject

/**
 * The maker's own channel. It serves AccountModule as an IChannelModule and PlatformModule as the
 * login adapter (PlatformTemp): the adapter members map onto the channel ones, and each result
 * reaches the game through CallbackManager.
 */
class MDKModule : PlatformTemp(), IChannelModule {
    companion object {
        /**
         * Created eagerly with the companion; getInstance always returns this one object, which
         * itself holds no fields.
         */
        private val holder = MDKModule()

        // PlatformModule loads adapters through a static getInstance
        @JvmStatic
        fun getInstance() = holder
    }

    override fun init() {
        // Each SDK init event goes to the game as an init result or as a notification, with its
        // ids in a string map.
        MiHoYoSDKProxy.getInstance().init(object : InitCallback {
            override fun onSuccess() {
                CallbackManager.instance.callInitResult(0, "init success")
            }

            override fun onBindPhoneNotify(aid: String) {
                CallbackManager.instance.callNotifyResult(PlatformConst.FuncName.NOTIFY_BIND_MOBILE_ACCOUNT, 0, "bind mobile", mapOf("aid" to aid))
            }

            override fun onRealNameNotify(aid: String) {
                CallbackManager.instance.callNotifyResult(PlatformConst.FuncName.NOTIFY_REAL_NAME_ACCOUNT, 0, "real name", mapOf("aid" to aid))
            }

            override fun onBindUserCenterNotify(uid: String, token: String, aid: String) {
                // Only uid and aid are forwarded; the token received here is not passed on.
                CallbackManager.instance.callNotifyResult(PlatformConst.FuncName.NOTIFY_GUEST_BIND_UID, 0, "guest bind", mapOf("uid" to uid, "aid" to aid))
            }

            override fun onOpenBind() {
                // The guest phone bind starts with no callback, so its outcome is not reported
                // from here.
                BindManager.instance.guestBindPhone(null)
            }
        })
    }

    // loginVerify tells the game how the verification went; the rest is told here
    override fun login() {
        login(object : IAccountModule.ILoginCallback {
            override fun onSucceed(entity: IAccountModule.ComboLoginResponseEntity) {
            }

            override fun onFailed(code: Int, msg: String) {
                // Only a cancel code passes through unchanged; any other code, including one from
                // a failed verification, is reported as LOGIN_FAILED.
                CallbackManager.instance.callLoginResult(if (code == PlatformResult.LOGIN_CANCEL) code else PlatformResult.LOGIN_FAILED, msg)
            }

            override fun onCancel() {
                CallbackManager.instance.callLoginResult(PlatformResult.LOGIN_CANCEL, "login cancel!")
            }

            override fun onSwitch() {
                // An account switch reaches the game as a logout notification with code 0, not as
                // a login result.
                CallbackManager.instance.callNotifyResult(PlatformConst.FuncName.NOTIFY_LOGOUT, 0, "switch account")
            }
        })
    }

    override fun logout() {
        logout(object : IAccountModule.ILogoutCallback {
            override fun onSucceed() {
                CallbackManager.instance.callLogoutResult(0, "logout success")
            }

            override fun onFailed(code: Int, reason: String) {
                // The code from the channel, which logout(callback) always sets to 0, is replaced
                // by LOGOUT_FAILED.
                CallbackManager.instance.callLogoutResult(PlatformResult.LOGOUT_FAILED, reason)
            }

            override fun onCancel() {
                CallbackManager.instance.callLogoutResult(-102, "user logout cancel in combo")
            }
        })
    }

    /**
     * Delegates to logoutType, so both return 103.
     */
    override fun getLogoutType() = logoutType()

    // the channel has no exit screen of its own: the combo asks and the game quits
    override fun getExitType() = PlatformConst.ExitInfo.EXIT_TYPE_NO_IMPLEMENT

    override fun exit() {
        // Reports success at once without showing anything; stopping the anti-indulgence managers
        // is left to exitGame.
        CallbackManager.instance.callExitResult(0, "exit success")
    }

    // channel 1 creates no combo order: orderId is the game's, foreignSerial the price tier,
    // encodeOrder the notify url
    override fun pay(
        amount: Int?, gameProductId: String?, productName: String?, productDesc: String?, expand: String?,
        orderId: String?, currency: String?, foreignSerial: String?, encodeOrder: String?, gameData: GameData
    ) {
        // A null amount is sent as 0. PayManager takes productName before gameProductId and
        // encodeOrder before foreignSerial, so the arguments are not passed in this method's
        // order.
        PayManager.instance.pay(amount ?: 0, productName, gameProductId, productDesc, orderId, encodeOrder, foreignSerial, expand,
            object : PayCallback {
                override fun onSuccess(type: Int, msg: String) {
                    // Each pay outcome maps to one result code; the SDK's type argument is not
                    // forwarded.
                    CallbackManager.instance.callPayResult(0, msg)
                }

                // the account changed before paying (a guest bound one): the combo verifies it anew
                override fun onUpdateUserData(uid: String, token: String, orderId: String, updateUserDataCallback: UpdateUserDataCallback) {
                    // Runs the server verification with guest set to false and with no login or
                    // params listener; the SDK's update callback is answered only when this
                    // verification finishes.
                    PlatformHandler.instance.loginVerify(null, JSONObject().put("uid", uid).put("token", token).put("guest", false), null, null,
                        object : PlatformHandler.LoginVerifyWithParamsListener {
                            override fun onSuccess(loginVerifyEntity: PlatformApiServer.LoginVerifyEntity) {
                                updateUserDataCallback.onSuccess()
                            }

                            override fun onFailed(code: Int, message: String) {
                                updateUserDataCallback.onFailed()
                            }
                        })
                }

                override fun onFailed(type: Int, msg: String) {
                    CallbackManager.instance.callPayResult(PlatformResult.PAY_FAILED, msg)
                }

                override fun onCancel(type: Int, msg: String) {
                    CallbackManager.instance.callPayResult(PlatformResult.PAY_CANCEL, msg)
                }

                override fun onUnknowen(msg: String) {
                    CallbackManager.instance.callPayResult(PlatformResult.PAY_UNKONWEN, msg)
                }
            })
    }

    /**
     * These setup and app-state hooks do nothing for this channel.
     */
    override fun setEnvironment(env: Int) {
        //ignore
    }

    override fun setLanguage(lang: String) {
    }

    override fun init(context: Application) {
    }

    override fun appOnCreate(application: Application) {
    }

    override fun attachBaseContext(context: Context) {
    }

    override fun logoutType(): Int {
        return 103
    }

    override fun onAppForward() {
    }

    override fun onAppBackground() {
    }

    override fun login(callback: IAccountModule.ILoginCallback) {
        MiHoYoSDKProxy.getInstance().login(object : LoginCallback {
            override fun onSuccess(uuid: String, token: String?, isGuest: Boolean, isNew: Boolean, isCloudLogin: Boolean) {

                // The cloud-game login is marked before verification starts, so it happens even if
                // verification later fails.
                LoginManager.getInstance().loginWithCloudGame()

                // If a put throws, a warning is logged and verification still runs with whatever
                // keys were set; a null token leaves the token key out, since put with null
                // removes the key.
                val data = JSONObject()
                try {
                    data.put("uid", uuid)
                    data.put("token", token)
                    data.put("guest", isGuest)
                } catch (e: JSONException) {
                    ComboLog.w(e)
                }

                // Verification reports through the last listener; the LoginListener given here
                // does nothing.
                PlatformHandler.instance.loginVerify(
                    null, data, object : PlatformHandler.LoginListener {
                        override fun onSuccess() {
                        }
                    },
                    object : PlatformHandler.ParamsGetListener {
                        // 附加参数
                        override fun addParams(): String {
                            val object1 = JSONObject()
                            try {
                                // The params go to the verification as a JSON string; a null token
                                // leaves channel_token out, because put with null removes the key.
                                object1.putOpt("is_new_register", isNew)
                                object1.put("channel_token", token)
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                            return object1.toString()
                        }
                    },
                    object : PlatformHandler.LoginVerifyWithParamsListener {
                        override fun onSuccess(loginVerifyEntity: PlatformApiServer.LoginVerifyEntity) {
                            // The token is stored before the callback fires, so a getLoginData
                            // call made from the callback already sees open_token.
                            addOpenToken(token)
                            MiHoYoSDKProxy.getInstance().showLoginSuccessTips()
                            // The combo entity joins the channel login (token, uid, guest, new)
                            // with the verification result and the SDK's device, channel and app
                            // ids.
                            val entity =
                                IAccountModule.ChannelLoginResponseEntity(token, uuid, isGuest, isNew)
                            val openId = loginVerifyEntity.openId
                            val comboToken = loginVerifyEntity.comboToken
                            val deviceId = SDKInfo.deviceId()
                            val channelId = SDKInfo.channelId
                            val appId = SDKInfo.envInfo.appId
                            val accountType = loginVerifyEntity.accountType
                            val loginResponseEntity = IAccountModule.ComboLoginResponseEntity(
                                entity,
                                openId,
                                comboToken,
                                deviceId,
                                channelId,
                                appId,
                                accountType
                            )
                            callback.onSucceed(loginResponseEntity)
                        }

                        override fun onFailed(code: Int, message: String) {
                            // The verification code is passed on unchanged; login() then turns it
                            // into LOGIN_FAILED unless it equals LOGIN_CANCEL.
                            callback.onFailed(code, message)
                        }
                    })
            }

            override fun onFailed(code: Int, msg: String) {
                callback.onFailed(code, msg)
            }

            override fun onCancel() {
                callback.onCancel()
            }

            override fun onSwitch() {
                callback.onSwitch()
            }
        })
    }

    /**
     * Stores the channel token as "open_token" in the cached user data after a successful login.
     */
    private fun addOpenToken(token: String?) {
        // With no cached user there is nothing to add the token to, so the call returns quietly.
        if (SDKData.instance.userData == null) return
        try {
            val data = SDKData.instance.userData!!.data
            // The stored data is parsed, extended and written back whole; if it does not parse,
            // the exception is printed and the data stays as it was, and a null token removes any
            // earlier open_token.
            val jsonObject = JSONObject(data)
            jsonObject.put("open_token", token)
            SDKData.instance.userData!!.data = jsonObject.toString()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    override fun logout(callback: IAccountModule.ILogoutCallback) {
        LogoutManager.getInstance().logout(object : LogoutCallback {
            override fun onSuccess() {
                // The cloud-game logout runs only on success, and before the callback.
                LoginManager.getInstance().logoutWithCloudGame()
                callback.onSucceed()
            }

            override fun onFailed(desc: String?) {
                // The channel gives no code, so 0 is sent, and a null description becomes an empty
                // string.
                callback.onFailed(0, desc ?: "")
            }
        })
    }

    override fun logoutWithoutConfirm(callback: IAccountModule.ILogoutCallback) {
        // Takes exactly the same LogoutManager path as logout(callback).
        logout(callback)
    }

    override fun exitGame() {
        // Stops both anti-indulgence managers and reports nothing to the game.
        AntiIndulgenceManager.instance.stop()
        AntiIndulgenceManagerV2.instance.stop()
    }

    override fun getLoginData(): IAccountModule.LoginData? {
        // Returns null when no user is cached; heartBeat == true below makes a null heartBeat
        // count as false.
        if (SDKData.instance.userData == null) {
            return null
        }
        return SDKData.instance.userData?.run {
            IAccountModule.LoginData(
                comboId,
                openId,
                token,
                heartBeat == true,
                data,
                accountType
            )
        }
    }

    /**
     * Always true; openUserCenter hands straight to the SDK proxy.
     */
    override fun hasUserCenter() = true

    override fun openUserCenter() {
        MiHoYoSDKProxy.getInstance().openUserCenter()
    }

    /**
     * Activity lifecycle, permission and window events need nothing from this channel, so these
     * hooks stay empty.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?
    ) {
    }

    override fun onStart() {
    }

    override fun onStop() {
    }

    override fun onNewIntent(intent: Intent?) {
    }

    override fun onRestart() {
    }

    override fun onSaveInstanceState(outState: Bundle?) {
    }

    override fun onDestroy() {
    }

    override fun onPause() {
    }

    override fun onBackPressed() {
    }

    override fun onAttachedToWindow() {
    }

    override fun onDetachedFromWindow() {
    }

    override fun onResume() {
    }
}
