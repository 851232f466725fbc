/*
 * Shows a waiting text while it asks for the result of a finished face check. It then finishes
 * with result code 100 on success or 101 otherwise, for the page that started it with request code
 * 677. The ticket and action arrive as intent extras put there by navigate.
 */
package com.landaRen.sdk.platform.module.shiren

import android.content.Intent
import android.view.Gravity
import android.widget.TextView
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.entity.BindRealNameEntity
import com.landaRen.sdk.platform.module.BaseActivity
import com.landaRen.support.http.ProgressSubscriber

/**
 * Waits for the verdict of a face check that ran (by its ticket) and returns it to the face
 * page: result 100 passed, 101 not.
 */
class WaitResultActivity(sdkActivity: SdkActivity, intent: Intent) : BaseActivity(sdkActivity, intent) {

    init {
        val text = TextView(sdkActivity)
        text.gravity = Gravity.CENTER
        text.text = MDKTools.getString("real_people_wait_result")
        sdkActivity.setContentView(text)
        // A missing extra becomes an empty string instead of stopping the request, so the server's
        // answer still decides the result.
        RealPeopleService.requestResult(intent.getStringExtra("ticket") ?: "", intent.getStringExtra("action") ?: "")
            .subscribe(object : ProgressSubscriber<BindRealNameEntity>(sdkActivity) {
                override fun call(t: BindRealNameEntity?) {
                    done(if (t != null && t.isSuccess) 100 else 101)
                }

                // A failed request also ends in done(101), after the base subscriber's own error
                // handling, so both paths finish the page with a result.
                override fun onError(e: Throwable?) {
                    super.onError(e)
                    done(101)
                }
            })
    }

    private fun done(result: Int) {
        mSdkActivity.setResult(result)
        mSdkActivity.finish()
    }

    override fun interceptBackPressed(): Boolean {
        return true
    }

    companion object {
        fun navigate(activity: SdkActivity, ticket: String, action: String) {
            val intent = Intent(activity, SdkActivity::class.java)
            intent.putExtra("model", WaitResultActivity::class.java.name)
            intent.putExtra("ticket", ticket)
            intent.putExtra("action", action)
            activity.startActivityForResult(intent, 677)
        }
    }
}
