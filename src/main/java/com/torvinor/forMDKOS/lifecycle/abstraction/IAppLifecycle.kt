/*
 * A single-method contract; CommonLifecycle implements it by logging each return.
 */
package com.torvinor.forMDKOS.lifecycle.abstraction

/** The app came back to the foreground. */
interface IAppLifecycle {
    fun onAppForward()
}
