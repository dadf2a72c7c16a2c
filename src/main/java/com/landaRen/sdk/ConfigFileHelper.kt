/*
 * Reads one flag from the prod combo config. It is true only when the joypad_enable entry's string
 * form is exactly "true"; a missing entry gives false.
 */
package com.landaRen.sdk

import com.landaren.combo.config.ConfigCenter

/** The web view module's switches in the combo config. */
object ConfigFileHelper {
    fun isEnableJoyPad(): Boolean = ConfigCenter.prodConfig().config["joypad_enable"]?.toString() == "true"
}
