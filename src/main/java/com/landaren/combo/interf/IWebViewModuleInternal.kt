/*
 * Web views are addressed by the name given to load, and show and close take that same name. The
 * volume and joypad setters take no name, and their values are passed as given.
 */
package com.landaren.combo.interf

import android.app.Activity

/** The web view module: named web views on the game's activity. */
interface IWebViewModuleInternal : IComboModuleInterfaceRoot {
    fun setWebViewVolume(volume: Int)

    fun load(activity: Activity, url: String, name: String, userAgent: String, uniWebViewListener: ((String) -> Unit)?)

    fun show(name: String)

    fun close(name: String)

    fun setJoYPadEnable(joyPadEnable: String)

    fun setJoYPadType(joyPadType: String)

    fun setJoYPadExchange(joyPadExchange: String)
}
