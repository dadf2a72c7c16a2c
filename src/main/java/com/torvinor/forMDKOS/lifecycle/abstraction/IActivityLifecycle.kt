/*
 * A single-method contract; CommonLifecycle implements it with a log line.
 */
package com.torvinor.forMDKOS.lifecycle.abstraction

/** An activity of the game was destroyed. */
interface IActivityLifecycle {
    fun onDestroy()
}
