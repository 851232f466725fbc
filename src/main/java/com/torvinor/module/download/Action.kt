/*
 * Names three actions: starting live, updating progress and finishing.
 */
package com.torvinor.module.download

enum class Action {
    START_LIVE,
    UPDATE_PROGRESS,
    FINISH,
}
