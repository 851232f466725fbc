/*
 * Runs a real-person face verification screen hosted inside an SdkActivity. The init block reads a
 * PhoneLoginEntity from the intent, builds the layout, initializes RPVerify and wires the layout's
 * actions. A verify tap takes this path: agreement check, camera permission, ticket request,
 * real-person token request, switch to portrait, then RPVerify. Its onFinish restores the
 * orientation and either opens WaitResultActivity with the stored ticket or shows a delayed toast.
 * Later outcomes come back through onActivityResult, and back or cancel actions go through
 * confirmation dialogs.
 */
package com.landaRen.sdk.platform.module.shiren

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Handler
import android.text.TextUtils
import com.alibaba.security.realidentity.RPConfig
import com.alibaba.security.realidentity.RPEventListener
import com.alibaba.security.realidentity.RPResult
import com.alibaba.security.realidentity.RPVerify
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.trace.MDKTracker
import com.landaRen.support.utils.PermissionUtils
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.TwoBottomBtnDialog
import com.landaRen.sdk.platform.config.SdkConfig
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.entity.RealPersonEntity
import com.landaRen.sdk.platform.module.BaseActivity
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.other.LoginSuccessTipsManager
import com.landaRen.sdk.platform.module.shiren.modify.ModifyRealPeopleActivity
import com.landaRen.sdk.platform.module.web.WebManager
import com.landaRen.support.http.ProgressSubscriber
import com.landaRen.support.utils.ToastUtils
import java.io.Serializable

/**
 * 人脸识别界面
 */
class FaceVerifyActivity(sdkActivity: SdkActivity, intent: Intent) : BaseActivity(sdkActivity, intent) {
    /**
     * Stays empty until the ticket callback in startVerify sets it; onFinish navigates on a pass
     * only when it is non-empty.
     */
    private var realPeopleTicket = ""
    val phoneLoginEntity: PhoneLoginEntity

    val faceVerifyLayout: FaceVerifyLayout
    lateinit var rpConfig: RPConfig
    private val CAMERA_REQUEST_CODE = 205

    private var mainHandler: Handler? = null

    //临时记录当前方向，防止方向不对
    private var originOrt = ActivityInfo.SCREEN_ORIENTATION_BEHIND

    init {
        val bundle = intent.extras
        // The cast is to a non-null type, so missing extras or a missing "entity" throws here;
        // callers must go through navigate.
        phoneLoginEntity = bundle?.getSerializable("entity") as PhoneLoginEntity

        // The last argument is true only when the operation equals BIND_REALPEOPLE_OPT; a null
        // name or ID card becomes an empty string.
        faceVerifyLayout = FaceVerifyLayout(sdkActivity,
                phoneLoginEntity.account.realName ?: "",
                phoneLoginEntity.account.identityCard ?: "",
                TextUtils.equals(BIND_REALPEOPLE_OPT, phoneLoginEntity.getRealNameOperation()))

        // Captured before any portrait switch so that resumeOrientation can put back the
        // orientation the host had on entry.
        originOrt = sdkActivity.requestedOrientation

        //初始化RPSDK
        RPVerify.init(sdkActivity)

        //创建配置参数对象。
        rpConfig = RPConfig.Builder()
                .setNeedSound(false)      //关闭语音播报
                .setShouldAlertOnExit(true)  //退出SDK时将展示二次确认弹窗
                .build()

        sdkActivity.setContentView(faceVerifyLayout)

        MDKTracker.traceRealPeople(1)

        // Main-looper handler used only to post the delayed failure and cancel toasts.
        mainHandler = Handler(sdkActivity.mainLooper)

        faceVerifyLayout.setActionListener(object : FaceVerifyLayout.ActionListener {
            override fun onVerify(name: String, number: String) {
                // Nothing is traced or requested until the agreement box is checked; the user just
                // gets a toast.
                if (!faceVerifyLayout.isAgreementChecked) {
                    ToastUtils.show(sdkActivity.applicationContext, MDKTools.getString("read_user_agreement_first"))
                    return
                }
                MDKTracker.traceRealPeople(3)

                callPermission(object : PermissionUtils.RequestPermissionResultCallback {
                    override fun onSuccess() {
                        startVerify(phoneLoginEntity, object : RPEventListener {
                            override fun onFinish(result: RPResult, code: String, msg: String) {
                                resumeOrientation()
                                ComboLog.i("RPVerify onFinish $result $code $msg")
                                // Identity comparison against the RPResult constants; a pass with
                                // an empty ticket does nothing further.
                                if (result === RPResult.AUDIT_PASS) {

                                    //认证通过
                                    MDKTracker.traceRealPeople(5)
                                    if (!TextUtils.isEmpty(realPeopleTicket)) {
                                        WaitResultActivity.navigate(mSdkActivity, realPeopleTicket, getAction())
                                    }
                                } else if (result === RPResult.AUDIT_NOT) {
                                    //认证不通过。
                                    when (code) {
                                        //此外非核心错误建议忽略，引导用户重新认证，覆盖账号全部可能原因，
                                        "-1" -> rpVerifyCancel()
                                        "3101" ->{
                                            // Code "3101" gets an extra trace before the same
                                            // failure path as other codes; only "-1" shows the
                                            // cancel toast instead.
                                            MDKTracker.traceRealPeople(8)
                                            rpVerifyFailed()
                                        }
                                        else -> rpVerifyFailed()
                                    }
                                } else {
                                    // Any result that is neither a pass nor a fail is handled as a
                                    // failure; code and msg are only logged above.
                                    rpVerifyFailed()

                                    //没有获取结果，可以从msg字段获取错误提示。
                                }
                            }
                        })
                    }

                    // A denied camera permission starts nothing here, so the user stays on the
                    // form.
                    override fun onFailure() {

                    }
                })
            }

            override fun onModify() {
                ModifyRealPeopleActivity.navigate(mSdkActivity, phoneLoginEntity)
            }

            override fun onHelp() {
                MDKTracker.traceRealPeople(14)
                // The help, rule and agreement actions all call WebManager with the same extra
                // arguments and differ only in the domain URL.
                WebManager.getInstance().load(MdkDomain.webShirenHelp, null, null, 2, "", false)
            }

            override fun onShowRule() {
                MDKTracker.traceRealPeople(13)
                WebManager.getInstance().load(MdkDomain.webShirenRule, null, null, 2, "", false)
            }

            override fun onShowUserAgreement() {
                WebManager.getInstance().load(MdkDomain.webShirenUserAgreement, null, null, 2, "", false)
            }

            override fun onShowFaceAgreement() {
                WebManager.getInstance().load(MdkDomain.webShirenFaceAgreement, null, null, 2, "", false)
            }

            override fun onShowMinorPrivacy() {
                WebManager.getInstance().load(MdkDomain.webShirenMinorPrivacy, null, null, 2, "", false)
            }

            override fun onCancel() {
                showCancelDialog()
            }

            override fun onBack() {
                showBackDialog()
            }

        })

    }

    /**
     * Traces 7, like rpVerifyCancel, and shows the toast 500 ms later; if mainHandler were null,
     * no toast would appear.
     */
    fun rpVerifyFailed() {
        MDKTracker.traceRealPeople(7)
        mainHandler?.postDelayed(Runnable {
            ToastUtils.show(sdkActivity.applicationContext, MDKTools.getString("real_people_verify_fail"))
        }, 500L)
    }

    fun rpVerifyCancel() {
        MDKTracker.traceRealPeople(7)
        mainHandler?.postDelayed(Runnable {
            ToastUtils.show(sdkActivity.applicationContext, MDKTools.getString("real_people_verify_cancel"))
        }, 500L)
    }

    /**
     * Reached only from onActivityResult with request 677 and result 100. It reports the login
     * with the entity's uid and token, shows the tips and closes the host.
     */
    private fun verifySucceed() {
        ToastUtils.show(sdkActivity.applicationContext, MDKTools.getString("real_people_verify_success"))
        LoginManager.getInstance().loginResult(phoneLoginEntity.account.uid, phoneLoginEntity.account.token, false)
        LoginSuccessTipsManager.getInstance().showOld()
        sdkActivity.finish()
    }

    /**
     * Completes the same login report as verifySucceed, so choosing to cancel verification still
     * logs the account in, only without a toast and with a different trace.
     */
    private fun verifyCancel() {

        MDKTracker.traceRealPeople(12)

        LoginManager.getInstance().loginResult(phoneLoginEntity.account.uid, phoneLoginEntity.account.token, false)
        LoginSuccessTipsManager.getInstance().showOld()
        sdkActivity.finish()
    }

    fun showBackDialog() {
        TwoBottomBtnDialog(sdkActivity, object : TwoBottomBtnDialog.OnClick {
            override fun onClick(id: Int) {
                // Button 2 confirms going back. An empty backModel reopens the login UI without
                // finishing here; otherwise the host activity is finished.
                if (id == 2) {

                    MDKTracker.traceRealPeople(10)

                    if (TextUtils.isEmpty(backModel)) {
                        LoginManager.getInstance().showLoginUI()
                    } else {
                        sdkActivity.finish()
                    }
                }
            }
        }, MDKTools.getString("real_people_back_tip"), MDKTools.getString("ensure_back"), MDKTools.getString("real_people_continue_verify")).show()


        // Traced when the dialog is shown, whatever the user then picks.
        MDKTracker.traceRealPeople(9)

    }

    fun showCancelDialog() {

        var cancelDialog = TwoBottomBtnDialog(sdkActivity, object : TwoBottomBtnDialog.OnClick {
            override fun onClick(id: Int) {
                // Only button 1 leads to verifyCancel; any other id does nothing here.
                if (id == 1) {
                    verifyCancel()
                }
            }
        }, MDKTools.getString("real_people_anti_addiction_tip"), MDKTools.getString("back"), MDKTools.getString("continue_login"))
        cancelDialog.show()

        MDKTracker.traceRealPeople(11)
    }

    fun callPermission(callback: PermissionUtils.RequestPermissionResultCallback) {
        // Camera permission under request code 205. Its outcome reaches PermissionUtils through
        // the forwarding in onRequestPermissionsResult and onActivityResult.
        PermissionUtils.requestPermission(sdkActivity, PermissionUtils.RequestPermissionParam(CAMERA_REQUEST_CODE, Manifest.permission.CAMERA, callback, PermissionUtils.TipsUIParam(MDKTools.getString("real_people_request_camera_tip")), PermissionUtils.GotoSettingUIParam("",
                MDKTools.getString("real_people_setting_camera_tip"),
                MDKTools.getString("combo_platform_cancel"),
                MDKTools.getString("combo_qrcode_goto_setting"))))
    }

    fun changeOrientation() {
        // Skips the set when already portrait, so an unchanged orientation is not requested again.
        if (sdkActivity.requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            sdkActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    fun resumeOrientation() {
        if (sdkActivity.requestedOrientation != originOrt) {
            sdkActivity.requestedOrientation = originOrt
        }
    }

    fun startVerify(phoneLoginEntity: PhoneLoginEntity, callback: RPEventListener) {
        // Two chained requests: the ticket is stored before the token request, so onFinish can
        // later pass it to WaitResultActivity.
        RealPeopleService.requestTicket(sdkActivity, phoneLoginEntity.account.uid, phoneLoginEntity.account.token, getAction()) { ticket ->
            realPeopleTicket = ticket
            RealPeopleService.requestRealPerson(ticket, phoneLoginEntity.getRealNameOperation())
                    .subscribe(object : ProgressSubscriber<RealPersonEntity>(sdkActivity) {
                        override fun call(entity: RealPersonEntity?) {
                            // A null entity or empty token shows the failure toast and never
                            // starts RPVerify. The orientation has not been changed at this point,
                            // so nothing needs restoring.
                            if (TextUtils.isEmpty(entity?.token)) {
                                ComboLog.w("requestRealPerson token is empty!")
                                ToastUtils.show(sdkActivity.applicationContext, MDKTools.getString("real_people_verify_fail"))
                            } else {
                                changeOrientation()
                                MDKTracker.traceRealPeople(4)
                                // The callback is the RPEventListener built in onVerify, so
                                // onFinish there handles every SDK outcome.
                                RPVerify.startByNative(sdkActivity, entity?.token, rpConfig, callback)
                            }
                        }

                        override fun onError(e: Throwable?) {
                            ComboLog.w("requestRealPerson err! ${e?.message}")
                            // Logs the message, then leaves the error handling to
                            // ProgressSubscriber.
                            super.onError(e)
                        }
                    })
        }
    }

    fun getAction(): String {
        // Only an exact VERIFY_REALPEOPLE_OPT match gives "verify_realperson". Anything else,
        // including "BindRealperson" or null, gives "bind_realperson".
        return if (TextUtils.equals(VERIFY_REALPEOPLE_OPT, phoneLoginEntity.realNameOperation)) {
            "verify_realperson"
        } else {
            "bind_realperson"
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Every result is forwarded first, so returns that PermissionUtils handles are not lost to
        // the checks below.
        PermissionUtils.onActivityResult(sdkActivity, requestCode, resultCode, data)

        // For request 677, 101 shows the failure toast and 100 completes login; any other result
        // code is ignored.
        if (requestCode == 677) {
            if (resultCode == 101) {
                rpVerifyFailed()
            } else if (resultCode == 100) {
                verifySucceed()
            }
        }

        // Request 678 with result 100 refreshes the shown name and ID; missing extras become empty
        // strings.
        if (requestCode == 678 && resultCode == 100) {
            val name = data?.extras?.getString("user_name") ?: ""
            val id = data?.extras?.getString("user_id") ?: ""
            faceVerifyLayout.updateUserInfo(name, id)
        }


    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        PermissionUtils.onRequestPermissionsResult(sdkActivity, requestCode, permissions, grantResults)
    }

    /**
     * Every back press opens the confirmation dialog and reports the press as handled by returning
     * true.
     */
    override fun interceptBackPressed(): Boolean {
        showBackDialog()
        return true
    }

    companion object {
        val VERIFY_REALPEOPLE_OPT = "VerifyRealperson"
        val BIND_REALPEOPLE_OPT = "BindRealperson"

        /**
         * Starts SdkActivity with the class name in "model" and the entity in "entity", the two
         * extras the init block and host rely on. The Serializable cast throws if the entity does
         * not implement it, and the flags add NEW_TASK and CLEAR_TOP.
         */
        fun navigate(entity: PhoneLoginEntity) {
            val context: Context = SdkConfig.getInstance().activity
            val intent = Intent(context, SdkActivity::class.java)
            intent.putExtra("model", FaceVerifyActivity::class.java.name)
            intent.putExtra("entity", entity as Serializable)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            SdkConfig.getInstance().activity.startActivity(intent)
        }
    }
}
