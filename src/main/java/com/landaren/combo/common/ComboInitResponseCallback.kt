/*
 * Keeps a thread-safe count of pending init requests and logs the new value on each change.
 * Nothing here waits on the count or acts when it reaches zero.
 */
package com.landaren.combo.common

import com.torvinor.framework.utils.ComboLog
import java.util.concurrent.atomic.AtomicInteger

/** Counts the requests the SDK's init still waits for: each startLock is ended by one countDownLock. */
object ComboInitResponseCallback {
    private val pending = AtomicInteger()

    @JvmStatic
    fun startLock() {
        ComboLog.d("init requests pending: ${pending.incrementAndGet()}")
    }

    @JvmStatic
    fun countDownLock() {
        ComboLog.d("init requests pending: ${pending.decrementAndGet()}")
    }
}
