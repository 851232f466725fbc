package com.landaRen.sdk.platform.module.shiren.modify

import android.content.Intent
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameActivity

/**
 * Changing the real name from the face page: the new name and ID number go back to it (result
 * 100 with user_name and user_id).
 */
class ModifyRealPeopleActivity(sdkActivity: SdkActivity, intent: Intent) : ModifyRealNameActivity(sdkActivity, intent) {

    override fun onModified(realName: String, identityCard: String) {
        mSdkActivity.setResult(100, Intent().putExtra("user_name", realName).putExtra("user_id", identityCard))
        mSdkActivity.finish()
    }

    override fun onCancel() {
        mSdkActivity.finish()
    }

    companion object {
        fun navigate(activity: SdkActivity, entity: PhoneLoginEntity) {
            activity.startActivityForResult(ModifyRealNameActivity.intent(activity, ModifyRealPeopleActivity::class.java.name, entity), 678)
        }
    }
}
