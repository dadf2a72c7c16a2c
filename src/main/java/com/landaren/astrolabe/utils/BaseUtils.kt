/*
 * Names the class of ComboApplication's current activity, or null when none is current.
 */
package com.landaren.astrolabe.utils

import com.torvinor.openapi.ComboApplication

object BaseUtils {
    @JvmStatic
    fun getCurrentActivityName(): String? = ComboApplication.getCurrentActivity()?.javaClass?.name
}
