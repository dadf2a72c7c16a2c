/*
 * Init answers through its callback; environment and language arrive as plain strings.
 */
package com.torvinor.forMDKOS.module.abstraction

import com.dalvivex.sdk.platform.callback.InitCallback

/** The platform's init and settings. */
interface IConfigModule {
    fun init(callback: InitCallback)
    fun setEnv(env: String)
    fun setLanguage(lang: String)
}
