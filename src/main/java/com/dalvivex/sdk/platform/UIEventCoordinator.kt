/*
 * Keeps one process-wide flag that a login flow sets before opening the reactivation screen; the
 * screen reads and clears it when it is left.
 */
package com.dalvivex.sdk.platform

/** Remembers that a login flow led to the reactivation screen, so leaving that screen goes back to the login. */
class UIEventCoordinator private constructor() {
    private var reactivationUIFlow = false

    fun registerReactivationUIFlow() {
        reactivationUIFlow = true
    }

    /** Whether the reactivation screen was reached from a login flow; the flag is used once. */
    fun takeReactivationUIFlow() = reactivationUIFlow.also { reactivationUIFlow = false }

    companion object {
        private val instance = UIEventCoordinator()

        @JvmStatic
        fun getInstance() = instance
    }
}
