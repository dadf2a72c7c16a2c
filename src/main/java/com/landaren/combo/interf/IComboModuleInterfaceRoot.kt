/*
 * ModulesManager.init calls init with the application on every loaded module that implements this.
 */
package com.landaren.combo.interf

import android.app.Application

/** The base of every module: started with the application, told the game's settings. */
interface IComboModuleInterfaceRoot {
    fun init(context: Application)

    fun setEnvironment(env: Int)

    fun setLanguage(lang: String)
}
