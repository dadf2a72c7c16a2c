/*
 * Hands out one screen event per interface id, created on first request and reused, so showUI and
 * closeUI for an id act on the same object. An id missing from the page table still gets an event,
 * with a null page.
 */
package com.landaren.combo.plugin.ui

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.torvinor.openapi.ComboApplication

/** The SDK's screens by interface id, and its toasts. */
object ReplaceableUIManager {
    private const val LOGIN = "com.dalvivex.sdk.platform.module.login."
    private val pages = mapOf(
        "Login.OverseaAccountLogin" to "${LOGIN}AccountLoginActivity",
        "Login.OverseaAccountListLogin" to "${LOGIN}SelectUiActivity",
        "Login.Reactivation" to "${LOGIN}ReactivateAccountActivity",
    )
    private val events = HashMap<String, AbstractComboUIEvent<out IUILifecycle>>()

    /**
     * Synchronized, so two threads asking for a new id at once get the same event and not two.
     */
    @Synchronized
    fun getInterfaceEvent(id: String): AbstractComboUIEvent<out IUILifecycle> =
        events.getOrPut(id) { SdkPageUIEvent(id, pages[id]) }

    fun closeUserInterface(id: String) = getInterfaceEvent(id).closeUI()

    /** [type]: "positive", "negative" or plain. */
    fun showToast(msg: String, type: String = "") {
        // Posted to the main looper, so callers on any thread can show a toast.
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(ComboApplication.getContext(), msg, Toast.LENGTH_SHORT).show()
        }
    }
}
