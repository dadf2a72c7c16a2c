/*
 * Event classes whose companion objects each extend PendingBundle, giving each class one shared
 * PendingBundle reached through its class name.
 */
package com.dalvivex.sdk.platform.pluginui.devicegrant

import com.dalvivex.sdk.platform.coordinator.PendingBundle

class DeviceGrantEmailComboUIEvent {
    companion object : PendingBundle()
}

class DeviceGrantPhoneComboUIEvent {
    companion object : PendingBundle()
}
