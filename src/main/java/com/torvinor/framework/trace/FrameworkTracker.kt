/*
 * Defines the main-flow trace stages, numbered 1 to 9 from combo init through login to entering
 * the game. Each stage is a ComboTraceEvent built with 100, "main" and 0 plus its stage number,
 * and log sends it to ComboTracker with three empty strings.
 */
package com.torvinor.framework.trace

import com.landaren.sdk.combo.tracer.ComboTraceEvent
import com.landaren.sdk.combo.tracer.ComboTracker

/**
 * @Desc: 框架打点
 */
object FrameworkTracker {

    val COMBO_INIT = MainTraceEvent(1)
    val GAME_CALL_LOGIN = MainTraceEvent(2)
    @JvmStatic
    val USER_CHANNEL_LOGIN = MainTraceEvent(3)
    @JvmStatic
    val USER_CHANNEL_LOGIN_SUCCESS = MainTraceEvent(4)
    @JvmStatic
    val USER_CHANNEL_LOGIN_FAILED = MainTraceEvent(5)
    val COMBO_LOGIN = MainTraceEvent(6)
    val COMBO_LOGIN_SUCCESS = MainTraceEvent(7)
    val COMBO_LOGIN_FAILED = MainTraceEvent(8)
    val GAME_ENTER_GAME = MainTraceEvent(9)

    @JvmStatic
    fun log(event : MainTraceEvent) {
        ComboTracker.log(event,"","","")
    }

    class MainTraceEvent(stage: Int) : ComboTraceEvent(100, "main", 0, stage) {
    }

}
