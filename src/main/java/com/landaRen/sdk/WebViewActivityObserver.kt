/*
 * A java.util Observer that reacts only to an ON_DESTROY argument, by closing every named web view
 * whose activity is already destroyed.
 */
package com.landaRen.sdk

import com.landaRen.sdk.webview.MiHoYoWebview
import com.landaren.combo.framework.ActivityStatus
import java.util.Observable
import java.util.Observer

/** Closes the web views of an activity that is destroyed. */
object WebViewActivityObserver : Observer {
    override fun update(o: Observable?, arg: Any?) {
        // It does not check which activity was destroyed; closeDestroyed checks every view.
        if (arg == ActivityStatus.ON_DESTROY) MiHoYoWebview.closeDestroyed()
    }
}
