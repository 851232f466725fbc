/*
 * Builds trace events from an action id, a name, a type and a stage, and logs each through
 * ComboTracker with the current user's openId. Events of the active, bind and visitor-delete
 * funnels are fixed fields; login, pay, real-name, real-people and verify events are built on each
 * call.
 */
package com.torvinor.module.platform.trace

import com.torvinor.module.platform.data.SDKData
import com.landaren.sdk.combo.tracer.ComboTraceEvent
import com.landaren.sdk.combo.tracer.ComboTracker

/**
 * @Desc: SDK打点. Each funnel has its own action id; a step is a stage of it, with the funnel's
 * type where the caller gives one (-1 otherwise).
 */
object MDKTracker {

    /**
     * Action ids, one per funnel; every event pairs one with its funnel's name string, and stages
     * count up from 1 in the order listed.
     */
    private const val LOGIN = 101
    private const val PAY = 102
    private const val REAL_NAME = 103
    private const val REAL_PEOPLE = 104
    private const val VERIFY = 105
    private const val ACTIVE = 106
    private const val BIND = 107
    private const val VISITOR_DELETE = 108

    // reactivating a frozen account
    val ACTIVE_REVEAL = ComboTraceEvent(ACTIVE, "active", -1, 1)
    val ACTIVE_REQUEST = ComboTraceEvent(ACTIVE, "active", -1, 2)
    val ACTIVE_REQUEST_SUCCESS = ComboTraceEvent(ACTIVE, "active", -1, 3)
    val ACTIVE_REQUEST_FAILED = ComboTraceEvent(ACTIVE, "active", -1, 4)
    val ACTIVE_CLOSE = ComboTraceEvent(ACTIVE, "active", -1, 5)

    // binding a phone to a TapTap account
    val BIND_REVEAL = ComboTraceEvent(BIND, "bind", -1, 1)
    /**
     * Captcha stages (2 to 4) come before the bind request stages (5 to 7), each with a success
     * and a failure stage.
     */
    val BIND_CAPTCHA = ComboTraceEvent(BIND, "bind", -1, 2)
    val BIND_CAPTCHA_SUCCESS = ComboTraceEvent(BIND, "bind", -1, 3)
    val BIND_CAPTCHA_FAILED = ComboTraceEvent(BIND, "bind", -1, 4)
    val BIND_REQUEST = ComboTraceEvent(BIND, "bind", -1, 5)
    val BIND_REQUEST_SUCCESS = ComboTraceEvent(BIND, "bind", -1, 6)
    val BIND_REQUEST_FAILED = ComboTraceEvent(BIND, "bind", -1, 7)

    /**
     * Deleting a visitor account has only outcome stages: success 1, failure 2.
     */
    val VISITOR_DELETE_SUCCESS = ComboTraceEvent(VISITOR_DELETE, "visitor_delete", -1, 1)
    val VISITOR_DELETE_FAILED = ComboTraceEvent(VISITOR_DELETE, "visitor_delete", -1, 2)

    fun trace(event: ComboTraceEvent) {
        // The two middle arguments are empty here; with no logged-in user the openId goes as an
        // empty string.
        ComboTracker.log(event, "", "", SDKData.instance.userData?.openId ?: "")
    }

    fun traceLogin(type: Int, stage: Int) {
        trace(ComboTraceEvent(LOGIN, "login", type, stage))
    }

    fun tracePay(payPlat: Int, step: Int) {
        // The pay funnel's type slot holds the payment platform.
        trace(ComboTraceEvent(PAY, "pay", payPlat, step))
    }

    fun traceRealName(type: Int, stage: Int) {
        trace(ComboTraceEvent(REAL_NAME, "real_name", type, stage))
    }

    fun traceRealPeople(step: Int) {
        // The real-people funnel takes no type, so it is -1.
        trace(ComboTraceEvent(REAL_PEOPLE, "real_people", -1, step))
    }

    fun traceVerify(type: Int, stage: Int) {
        trace(ComboTraceEvent(VERIFY, "verify", type, stage))
    }
}
