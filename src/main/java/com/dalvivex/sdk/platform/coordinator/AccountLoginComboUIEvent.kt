/*
 * Passes one bundle to a screen that has yet to open: a later set replaces the earlier bundle, and
 * a take empties the slot, so a second take gives null.
 */
package com.dalvivex.sdk.platform.coordinator

import android.os.Bundle

/** Holds a bundle for a screen until it is next shown (taken once). */
open class PendingBundle {
    private var pendingBundle: Bundle? = null

    fun setPendingBundle(bundle: Bundle) {
        pendingBundle = bundle
    }

    fun takePendingBundle() = pendingBundle.also { pendingBundle = null }
}

/** The account-login screen's pending bundle ("username"). */
class AccountLoginComboUIEvent {
    companion object : PendingBundle()
}
