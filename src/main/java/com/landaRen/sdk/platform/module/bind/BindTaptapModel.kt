/*
 * Supplies the verification observable by delegating to the shared manager's compileTaptapModel
 * with both credentials and false.
 */
package com.landaRen.sdk.platform.module.bind

import rx.Observable
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.common.third.TapTapManager
import com.landaRen.sdk.platform.entity.PhoneLoginEntity

class BindTaptapModel : ApiContract.TapTapVerify {
    override fun taptapVerify(macKey: String, kid: String): Observable<PhoneLoginEntity> {
        return TapTapManager.instance.compileTaptapModel(macKey, kid, false)
    }
}
