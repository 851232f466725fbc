/*
 * Presenter for the phone registration screen, reusing the base phone-login presenter and its
 * model; it reports an analytics event on success and relays captcha results to the activity.
 */
package com.landaRen.sdk.platform.module.register

import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.module.login.BasePhoneLoginPresenter
import com.landaRen.sdk.platform.module.login.PhoneLoginModel
import com.landaRen.support.utils.ToastUtils

class PhoneRegisterPresenter(activity: PhoneRegisterActivity) : BasePhoneLoginPresenter<PhoneRegisterActivity, PhoneLoginModel>(
    activity,
    PhoneLoginModel()
) {


  override fun loginSuccess() {
    MDKTools.analysisReport("signin_phone_success")
  }

  override fun getCaptchaSuccess(actionType: String?) {
    // Only the "Login" action type shows the registered-phone toast; every action type still
    // reaches the activity.
    if (actionType == "Login") {
      ToastUtils.show(mActivity.sdkActivity.applicationContext, MDKTools.getString("phone_registered"))
    }
    mActivity.getCaptchaSuccess()
  }

}
