/*
 * Gives modules a typed handle to each other through ModulesManager.loadModule, which loads the
 * module on first request. The safe cast yields null when the key is absent or its class lacks the
 * interface.
 */
package com.landaren.combo.framework

import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IAttributionInternal
import com.landaren.combo.interf.IUAInternal

/** The modules' internal interfaces, for other modules; null when the module is not in the build. */
object ComboInternal {
    @JvmStatic
    fun info(): SDKInfo = SDKInfo

    @JvmStatic
    fun attributionInternal(): IAttributionInternal? = ModulesManager.loadModule("attribution") as? IAttributionInternal

    @JvmStatic
    fun uaInternal(): IUAInternal? = ModulesManager.loadModule("user_agreement") as? IUAInternal
}
