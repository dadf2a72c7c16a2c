/*
 * The contract for a share target: init runs once at registration, and identity is the key that
 * ShareManager looks the target up by.
 */
package com.landaren.sora.share.core

import android.app.Activity
import android.content.Context

/** A share target, registered with [ShareManager] under its identity. */
interface Platform {
    fun init(context: Context)

    fun share(activity: Activity, shareType: String, data: ShareData)

    fun identity(): String
}
