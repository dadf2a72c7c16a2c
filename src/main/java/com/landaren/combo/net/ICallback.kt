/*
 * NetClient calls exactly one of the two per enqueue, always on the main thread.
 */
package com.landaren.combo.net

interface ICallback<T> {
    fun onSuccess(response: T)

    fun onError(e: Exception)
}
