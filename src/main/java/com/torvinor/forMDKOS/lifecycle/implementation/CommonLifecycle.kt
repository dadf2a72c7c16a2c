/*
 * Implements both lifecycle contracts in one class, so a single instance can be registered for
 * foreground and destroy events. Each event only writes an info log line.
 */
package com.torvinor.forMDKOS.lifecycle.implementation

import com.torvinor.forMDKOS.lifecycle.abstraction.IActivityLifecycle
import com.torvinor.forMDKOS.lifecycle.abstraction.IAppLifecycle
import com.torvinor.framework.utils.ComboLog

/** The platform's app and activity lifecycle: it keeps nothing across them, so each is logged. */
class CommonLifecycle : IAppLifecycle, IActivityLifecycle {
    override fun onAppForward() = ComboLog.i("platform: app forward")

    override fun onDestroy() = ComboLog.i("platform: activity destroyed")
}
