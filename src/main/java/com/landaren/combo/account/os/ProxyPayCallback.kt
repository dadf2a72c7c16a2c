/*
 * Passes SDK payment results on to the callback held in CallbackManager.payCallback, unless the
 * shared m__m director claims that method's index. Each outcome keeps its description. If no pay
 * callback is registered, the ?. call drops the result without any error.
 */
package com.landaren.combo.account.os

import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.dalvivex.sdk.platform.callback.PayCallback

class ProxyPayCallback : PayCallback {
    override fun onSuccess(orderId: String?) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, orderId)
        } else {
            // Success always reports the fixed message "Pay successfully" with a new, empty
            // LinkedHashMap as extra data.
            CallbackManager.payCallback?.onSuccess("Pay successfully", orderId, LinkedHashMap())
        }
    }

    override fun onFailed(code: Int, desc: String?) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this, code, desc)
        } else {
            // The failure text becomes the message of a new RuntimeException; a null desc gives an
            // exception with a null message, while the code is passed on unchanged.
            CallbackManager.payCallback?.onFailure(code, RuntimeException(desc))
        }
    }

    override fun onCancel(desc: String?) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            runtimeDirector.invocationDispatch(2, this, desc)
        } else {
            CallbackManager.payCallback?.onCancel(desc)
        }
    }

    override fun onUnknown(desc: String?) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            runtimeDirector.invocationDispatch(3, this, desc)
        } else {
            CallbackManager.payCallback?.onUnknown(desc)
        }
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
