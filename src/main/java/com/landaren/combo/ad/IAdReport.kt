/*
 * Declares the analytics calls: setup with a Context, events and default parameters as Bundles, a
 * user property and id, and collection on or off. It also takes the game lifecycle callbacks.
 */
package com.landaren.combo.ad

import android.content.Context
import android.os.Bundle
import com.landaren.combo.interf.IAdReportInternal
import com.landaren.combo.interf.IGameLifecycle

/** The analytics module: Firebase Analytics behind the device blacklist, and the consent banner. */
interface IAdReport : IAdReportInternal, IGameLifecycle {
    fun initAnalysis(context: Context)

    fun logEvent(key: String, bundle: Bundle)

    fun setDefaultEventParameters(bundle: Bundle?)

    fun setUserProperty(key: String, value: String)

    fun setUserId(id: String)

    fun setCollectionEnable(enable: Boolean)
}
