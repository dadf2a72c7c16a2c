/*
 * A fun interface, so ConsentDialogs builds one from a lambda such as { dialog.dismiss() }.
 */
package com.landaren.combo.ad

/** A shown piece of UI that can be closed. */
fun interface IClosable {
    fun close()
}
