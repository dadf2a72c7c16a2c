/*
 * Only onGameReconnection has a default body, so implementers may skip it; the other four are
 * required.
 */
package com.landaren.combo.interf

/** The game's lifecycle, handed to every module that implements it through the key `all`. */
interface IGameLifecycle {
    fun onGameInitStart()

    fun onGameInitSuccess()

    fun onGameEnter(userId: String, region: String)

    fun onGameExit()

    fun onGameReconnection() {}
}
