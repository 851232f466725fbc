/*
 * Drives the email step of binding. checkEmail validates the address and gathers any supplied
 * challenge values into an MMTEntity. It then asks BindEmailModel about the account while a
 * progress notice is shown. If the response requires a challenge, startMMT fetches one and passes
 * it to the activity; otherwise BindManager continues with the email and the existence flag. Each
 * request is added to compositeSubscription.
 */
package com.landaRen.sdk.platform.module.bind

import android.text.TextUtils
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.SdkConfig
import com.landaRen.sdk.platform.entity.CheckAccountEntity
import com.landaRen.sdk.platform.entity.CreateMMTEntity
import com.landaRen.sdk.platform.entity.MMTEntity
import com.landaRen.support.http.ProgressSubscriber
import com.landaRen.support.utils.ToastUtils

class BindEmailPresenter constructor(activity: BindEmailActivity) :
    BaseMvpPresenter<BindEmailActivity, BindEmailModel>(activity, BindEmailModel()) {

    fun checkEmail(
        email: String?,
        mmt_key: String? = null,
        geetestChallenge: String? = null,
        geetestValidate: String? = null,
        geetestSeccode: String? = null,
        aliData: String? = null
    ) {
        // A null or empty email ends here with a toast, which is what keeps the later email!!
        // assertion from throwing.
        if (TextUtils.isEmpty(email)) {
            ToastUtils.show(mActivity.sdkActivity.applicationContext, MDKTools.getString("email_empty"))
            return
        }
        val entity = MMTEntity()
        if (!TextUtils.isEmpty(mmt_key)) {
            entity.key = mmt_key!!
        }
        // A non-empty challenge is taken to mean that validate and seccode are present too, so all
        // three are copied together under the !! assertions.
        if (!TextUtils.isEmpty(geetestChallenge)) {
            entity.geetestChallenge = geetestChallenge!!
            entity.geetestValidate = geetestValidate!!
            entity.geetestSeccode = geetestSeccode!!
        }
        if (!TextUtils.isEmpty(aliData)) {
            entity.aliData = aliData!!
        }
        compositeSubscription.add(
            mModel.checkAccount(email!!, SdkConfig.getInstance().gameConfig.deviceId, entity)
                .subscribe(
                    object : ProgressSubscriber<CheckAccountEntity>(mActivity.sdkActivity) {
                        override fun getNoticeText(): String {
                            return MDKTools.getString("phone_message_request")
                        }

                        // mmtRequred picks the path: when it is true, startMMT runs instead of
                        // binding, and when it is false, binding proceeds using t.exist.
                        override fun call(t: CheckAccountEntity) {
                            if (t.mmtRequred) {
                                startMMT()
                            } else {
                                BindManager.instance.bindEmailSinglePwd(
                                    email,
                                    t.exist
                                )
                            }
                        }
                    }
                )
        )
    }

    fun startMMT() {
        compositeSubscription.add(
            mModel.createMMT("2")
                .subscribe(object : ProgressSubscriber<CreateMMTEntity?>(mActivity.sdkActivity) {
                    override fun getNoticeText(): String {
                        return MDKTools.getString("phone_message_request")
                    }

                    override fun call(t: CreateMMTEntity?) {
                        // A null response ends the flow quietly, with no toast or activity call.
                        if (t == null) {
                            return
                        }
                        // isGee() sends the activity type 1 with the toGeeJson data. Any other
                        // response goes as type 2 with mmtData's aliScene, which the !! requires
                        // to be non-null.
                        if (t!!.isGee()) {
                            mActivity.startMMT(1, t!!.toGeeJson())
                        } else {
                            mActivity.startMMT(2, null, t!!.mmtData?.aliScene!!)
                        }
                    }
                })
        )
    }

}
