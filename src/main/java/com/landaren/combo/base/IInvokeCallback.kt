/*
 * DefaultInvokeCallback implements this by sending each result to the game as one JSON line.
 */
package com.landaren.combo.base

/** Hands an asynchronous result back to the game. */
interface IInvokeCallback {
    fun callback(returnCode: Int, returnMessage: String, data: Any? = null)

    fun callbackPlainText(text: String)
}
