/*
 * Checks ComboApplication's dispatch edges. An unknown function or module key answers ret -10,
 * through the receiver when a callback id is given and through the return value of invokeReturn.
 * ModulesManager.loadModule returns null for a key without a class.
 */
package com.landaren.combo.framework

import com.torvinor.openapi.ComboApplication
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val lines = mutableListOf<JSONObject>()

    private fun start() = ComboApplication.setReceiver { lines.add(JSONObject(it)) }

    @Test
    fun unknownFunctionAndUnknownKeyAnswerMinusTen() {
        start()
        ComboApplication.invoke("all", "no_such_function", null, 3)
        ComboApplication.invoke("no-such-key", "anything", "{}", 4)
        // A callbackId of -1 sends nothing to the receiver, which is why only ids 3 and 4 are
        // recorded.
        ComboApplication.invoke("all", "no_such_function", null, -1)
        assertEquals(listOf(3, 4), lines.map { it.getInt("callbackId") })
        assertTrue(lines.all { it.getInt("ret") == -10 })
        assertEquals("-10", JSONObject(ComboApplication.invokeReturn("no-such-key", "x", null)).getString("ret"))
    }

    @Test
    fun modulesAreLoadedAndKeysWithoutClassesSkipped() {
        assertTrue(ModulesManager.loadModule("launch") == null)
        assertTrue(ModulesManager.loadModule("all") === com.torvinor.framework.DispatchModule)
    }
}
