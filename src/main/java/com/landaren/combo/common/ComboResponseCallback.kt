/*
 * Typed callback for ComboNetClient, which reads T from the subclass.
 */
package com.landaren.combo.common

abstract class ComboResponseCallback<T> {
    abstract fun onSuccess(response: T?)

    /** errCode: the server's retcode, or -1 when no answer could be read. */
    abstract fun onFailure(errCode: Int, t: Throwable)
}
