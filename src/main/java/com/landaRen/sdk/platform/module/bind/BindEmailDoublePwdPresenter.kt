/*
 * Binds BindEmailDoublePwdActivity to a new BindEmailDoublePwdModel and adds nothing beyond what
 * BaseMvpPresenter provides.
 */
package com.landaRen.sdk.platform.module.bind

import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter

class BindEmailDoublePwdPresenter(activity: BindEmailDoublePwdActivity) :
    BaseMvpPresenter<BindEmailDoublePwdActivity, BindEmailDoublePwdModel>(activity, BindEmailDoublePwdModel()) {

}
