/*
 * Builds every outgoing line as JSON and passes it to the single receiver; when none is set, the
 * line is only logged as a warning and lost.
 */
package com.landaren.combo.framework

import org.json.JSONObject

/**
 * The one way out of the SDK: every callback and every notify is handed, as one JSON line, to
 * the receiver the game registered.
 */
object InvokeNotify {
    @Volatile
    var receiver: ((String) -> Unit)? = null

    /** Pushes an unsolicited event to the game. */
    @JvmStatic
    fun notify(event: String, payload: String) {
        send(JSONObject().put("type", "notify").put("event", event).put("data", payload))
    }

    internal fun send(line: JSONObject) {
        val text = line.toString()
        // Reads receiver once into a local, so a concurrent reset can't make it null between the
        // check and the call.
        val r = receiver
        if (r == null) {
            android.util.Log.w("Combo", "no receiver for $text")
        } else {
            r(text)
        }
    }
}
