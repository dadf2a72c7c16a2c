/*
 * Keeps the latest pay callback set. It is null until setPayCallback runs, and volatile so every
 * thread reads the newest one.
 */
package com.landaren.combo.account.os

import com.landaren.combo.interf.IAccountModule

/** Holds the game's pay callback for [ProxyPayCallback]. */
object CallbackManager {
    @Volatile
    private var callback: IAccountModule.IPayCallback? = null

    val payCallback get() = callback

    fun setPayCallback(callback: IAccountModule.IPayCallback) {
        this.callback = callback
    }
}
