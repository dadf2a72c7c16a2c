/*
 * Event classes whose companion objects each extend PendingBundle, so each class has one shared
 * PendingBundle reached through its class name.
 */
package com.dalvivex.sdk.platform.pluginui.bindemail

import com.dalvivex.sdk.platform.coordinator.PendingBundle

class BindEmailComboUIEvent {
    companion object : PendingBundle()
}

class VerifyPhoneNumberComboUIEvent {
    companion object : PendingBundle()
}
