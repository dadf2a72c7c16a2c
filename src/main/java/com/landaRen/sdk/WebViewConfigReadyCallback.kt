/*
 * A config-ready callback that only logs the joypad switch as WebViewModule reports it at that
 * moment.
 */
package com.landaRen.sdk

import com.landaRen.support.utils.LogUtils
import com.landaren.combo.config.IConfigReadyCallback

/** Once the config is loaded, reads the web view module's switches from it. */
class WebViewConfigReadyCallback : IConfigReadyCallback {
    override fun onConfigReady() {
        LogUtils.i("web view config ready, joypad enabled: ${WebViewModule.joyPadComboEnable}")
    }
}
