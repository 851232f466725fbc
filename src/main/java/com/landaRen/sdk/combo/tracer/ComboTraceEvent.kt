package com.landaren.sdk.combo.tracer

/**
 * One stage of a traced flow: which action, of which type (-1 for none), at which stage.
 */
open class ComboTraceEvent(val actionId: Int, val tag: String, val type: Int, val stage: Int)
