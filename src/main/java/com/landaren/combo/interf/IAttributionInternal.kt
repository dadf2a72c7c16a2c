/*
 * Implemented by AttributionModule and reached by other modules through
 * ComboInternal.attributionInternal.
 */
package com.landaren.combo.interf

/** What other modules ask of the attribution module. */
interface IAttributionInternal {
    fun startAppsFlyer(isGDPRUser: Boolean, adGranted: Boolean)

    fun reportConsent(map: HashMap<String, String>)
}
