/*
 * The contract for a report parameter: init receives the app context once, doInit calls it, and
 * getKey and getValue are then read for each report.
 */
package com.landaren.aerial.core.api

import android.content.Context

/** Supplies one parameter (key and value) that every attribution report carries. */
interface IExtraParamProvider {
    fun init(context: Context)

    fun getKey(): String

    fun getValue(): String

    val isWhiteListEnable: Boolean
}
