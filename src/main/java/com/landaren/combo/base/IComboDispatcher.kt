package com.landaren.combo.base

/** Handles the game's named calls to one module. Unknown names answer code -10. */
interface IComboDispatcher {
    /** Asynchronous: the result goes back under [callbackId]; a negative id wants no callback. */
    fun invoke(functionName: String, params: String?, callbackId: Int)

    /** Synchronous: the answer is returned as a string. */
    fun invokeReturn(functionName: String, params: String?): String
}
