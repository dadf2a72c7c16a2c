/*
 * One shared empty array; with no elements, callers cannot disturb each other through it.
 */
package com.landaren.hotfix.runtime.helper

object ArrayHelper {
    /** The arguments of a redirected method that takes none. */
    @JvmField
    val EMPTY: Array<Any?> = arrayOf()
}
