package com.landaRen.sdk.platform.module.bind

import com.landaRen.sdk.platform.common.mvp.BaseMvpModel

/**
 * The double-password email page makes no requests.
 */
class BindEmailDoublePwdModel : BaseMvpModel
