/*
 * Holds one random id per login attempt. initLoginLifecycleId replaces it with a fresh UUID, and
 * an id exists from first use even if that call is never made.
 */
package com.landaren.platform.utilities

import java.util.UUID

/** The id of the current login attempt, stamped on reports and requests. */
object LifecycleIdHelper {
    enum class AREA { OS }

    var loginLifecycleId: String = UUID.randomUUID().toString()

    fun initLoginLifecycleId(area: AREA, deviceId: String?) {
        loginLifecycleId = UUID.randomUUID().toString()
    }
}
