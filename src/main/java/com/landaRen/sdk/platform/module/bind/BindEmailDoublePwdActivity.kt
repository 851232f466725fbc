/*
 * Screen that, on construction, builds a BindEmailLayout, installs it as the host SdkActivity's
 * content view and sets a fixed notice line. getPresenter supplies a BindEmailDoublePwdPresenter
 * tied to this screen, and getBackModel names BindEmailActivity as the back target.
 */
package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.module.bind.view.BindEmailLayout

class BindEmailDoublePwdActivity constructor(sdkActivity: SdkActivity, intent: Intent) :
    BaseMvpActivity<BindEmailDoublePwdPresenter>(sdkActivity) {
    private val mLayout: BindEmailLayout = BindEmailLayout(sdkActivity, 3, true, false)
    init {
        sdkActivity.setContentView(mLayout)
        mLayout.setNoticeText("您正在绑定的邮箱账号：user@mail.example")
    }

    override fun getPresenter(): BindEmailDoublePwdPresenter {
        return BindEmailDoublePwdPresenter(this)
    }


    /**
     * The target is a fully qualified class name held as a string, so moving or renaming
     * BindEmailActivity requires editing this literal by hand.
     */
    override fun getBackModel(): String {
        return "com.landaRen.sdk.platform.module.bind.BindEmailActivity"
    }
}
