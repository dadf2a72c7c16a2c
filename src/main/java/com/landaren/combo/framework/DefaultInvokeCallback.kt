/*
 * Wraps each result as a JSON line of type callback and hands it to InvokeNotify.
 */
package com.landaren.combo.framework

import com.landaren.combo.base.IInvokeCallback
import org.json.JSONObject

/** Returns a result to the game under the callback id it gave. */
class DefaultInvokeCallback(private val callbackId: Int, private val tag: String) : IInvokeCallback {

    override fun callback(returnCode: Int, returnMessage: String, data: Any?) {
        // Map data is sent as a nested JSON string, other data as its toString, and null as an
        // empty string; for example, a map of a to 1 is sent as the text {"a":1}.
        InvokeNotify.send(
            JSONObject().put("type", "callback").put("callbackId", callbackId).put("ret", returnCode)
                .put("msg", returnMessage).put("data", if (data is Map<*, *>) JSONObject(data).toString() else data?.toString() ?: "")
        )
    }

    /**
     * Sends only the text as data, with no ret or msg fields.
     */
    override fun callbackPlainText(text: String) {
        InvokeNotify.send(JSONObject().put("type", "callback").put("callbackId", callbackId).put("data", text))
    }
}
