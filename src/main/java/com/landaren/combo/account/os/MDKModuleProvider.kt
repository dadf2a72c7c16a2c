/*
 * Hands MDKOSModule the platform's modules.
 */
package com.landaren.combo.account.os

import com.torvinor.forMDKOS.lifecycle.implementation.CommonLifecycle
import com.torvinor.forMDKOS.module.implementation.CommonAccountModule
import com.torvinor.forMDKOS.module.implementation.CommonConfigModule
import com.torvinor.forMDKOS.module.implementation.CommonInfoModule
import com.torvinor.forMDKOS.module.implementation.GooglePayModule

/** The platform's modules that [MDKOSModule] runs on. */
object MDKModuleProvider {
    /**
     * One lifecycle object serves as both the activity and the app lifecycle, while each module
     * getter builds a new instance per call.
     */
    private val lifecycle = CommonLifecycle()

    fun getAccountModule() = CommonAccountModule()
    fun getPayModule() = GooglePayModule()
    fun getInfoModule() = CommonInfoModule()
    fun getConfigModule() = CommonConfigModule()
    fun getActivityLifecycle() = lifecycle
    fun getAppLifecycle() = lifecycle
}
