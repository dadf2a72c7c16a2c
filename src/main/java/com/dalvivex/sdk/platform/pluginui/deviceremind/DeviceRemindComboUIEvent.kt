/*
 * An event class whose companion object is a PendingBundle, shared through the class name.
 */
package com.dalvivex.sdk.platform.pluginui.deviceremind

import com.dalvivex.sdk.platform.coordinator.PendingBundle

class DeviceRemindComboUIEvent {
    companion object : PendingBundle()
}
