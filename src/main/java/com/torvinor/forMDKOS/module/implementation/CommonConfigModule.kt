/*
 * Satisfies the config contract without work of its own: init reports success synchronously, and
 * environment and language are only logged, changing nothing here.
 */
package com.torvinor.forMDKOS.module.implementation

import com.dalvivex.sdk.platform.callback.InitCallback
import com.torvinor.forMDKOS.module.abstraction.IConfigModule
import com.torvinor.framework.utils.ComboLog

/** The platform's init: the passport platform it signs in with is set up at the game's init start. */
class CommonConfigModule : IConfigModule {
    override fun init(callback: InitCallback) = callback.onSuccess()

    override fun setEnv(env: String) = ComboLog.i("platform env $env")

    override fun setLanguage(lang: String) = ComboLog.i("platform language $lang")
}
