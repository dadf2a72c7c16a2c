/*
 * Models SDK screens as events keyed by interface id, each owning elements that are created on
 * first lookup and then kept. SdkPageUIEvent opens its page by starting SdkActivity with the
 * page's class name in the "model" extra, and closes it by finishing that name through
 * ActivityManager.
 */
package com.landaren.combo.plugin.ui

import android.content.Intent
import com.dalvivex.sdk.platform.SdkActivity
import com.landaRen.support.utils.ActivityManager
import com.landaRen.support.utils.LogUtils
import com.torvinor.openapi.ComboApplication

/**
 * Marker with no members; it only bounds AbstractComboUIEvent's type parameter.
 */
interface IUILifecycle

/** A screen's elements, made on first use. */
class ElementsManager {
    private val elements = HashMap<String, ComboElement>()

    /**
     * The same id always returns the same object, so text set on it is seen by later lookups.
     */
    fun getElement(id: String): ComboElement = elements.getOrPut(id) { ComboElement(id) }
}

/** A screen the SDK shows, by its interface id. */
abstract class AbstractComboUIEvent<T : IUILifecycle>(val interfaceId: String) {
    private val elements = ElementsManager()

    abstract fun showUI()

    abstract fun closeUI()

    fun elementsManager() = elements

    /** The elements are already this screen's own; its page reads them when it is shown. */
    fun updateUI(elements: List<ComboElement>) {}
}

/** A screen the game replaced with its own, through its UI bridge (none is registered in this build). */
abstract class BridgeProxyUIEvent(interfaceId: String) : AbstractComboUIEvent<IUILifecycle>(interfaceId)

/** The SDK's own screen for an id: its page in [SdkActivity] (none for ids without a page here). */
class SdkPageUIEvent(interfaceId: String, private val page: String?) : AbstractComboUIEvent<IUILifecycle>(interfaceId) {
    override fun showUI() {
        // Without a current activity nothing is started; only an error is logged.
        val activity = ComboApplication.getCurrentActivity() ?: return LogUtils.e("no activity to show $interfaceId")
        page ?: return LogUtils.i("no page for $interfaceId")
        // NEW_TASK permits starting outside an activity's own task, and CLEAR_TOP reuses an
        // SdkActivity already in the task instead of stacking another.
        activity.startActivity(Intent(activity, SdkActivity::class.java).putExtra("model", page)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP))
    }

    override fun closeUI() {
        // An id without a page has nothing to finish, so closing it does nothing.
        page?.let { ActivityManager.getInstance().finish(it) }
    }
}
