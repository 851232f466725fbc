package com.landaren.combo.interf

/**
 * @Description: 提供给游戏回调入口
 */
interface IGameLifecycle {

    /**
     * This method should be called when exit Game.
     */
    fun exitGame()

    /**
     * This method should be called when enter Game completely.
     *
     * @param userId
     *            Game user's Id
     * @param region
     *            Game user's region.
     */
    fun enterGame(userId: String, region: String)
}
