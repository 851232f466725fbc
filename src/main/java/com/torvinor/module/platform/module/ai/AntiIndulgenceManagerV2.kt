package com.torvinor.module.platform.module.ai

/**
 * The name oversea builds stop the play-time monitor by. One monitor serves every region, against
 * the host the env picks, so this stops that one.
 */
class AntiIndulgenceManagerV2 private constructor() {

    fun stop() {
        AntiIndulgenceManager.instance.stop()
    }

    companion object {
        val instance = AntiIndulgenceManagerV2()
    }
}
