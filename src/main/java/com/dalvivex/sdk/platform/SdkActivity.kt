/*
 * Hosts an SDK page chosen at run time: the extra "model" names a BaseActivity subclass, which is
 * built by reflection with this activity and its intent. The host then forwards its create,
 * resume, back, finish and destroy calls to that page.
 */
package com.dalvivex.sdk.platform

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.dalvivex.sdk.platform.module.BaseActivity
import com.landaRen.support.utils.ActivityManager
import com.landaRen.support.utils.LogUtils

/** The one activity that hosts the SDK's pages: it runs the [BaseActivity] whose class the extra "model" names. */
class SdkActivity : Activity() {
    private var page: BaseActivity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val model = intent.getStringExtra("model")
        // Any failure, including a missing model, an unknown class or one that is not a
        // BaseActivity, is logged and ends the activity with no page, so the later forwards do
        // nothing.
        page = try {
            Class.forName(model ?: "").getConstructor(SdkActivity::class.java, Intent::class.java)
                .newInstance(this, intent) as BaseActivity
        } catch (e: Exception) {
            LogUtils.e("SdkActivity: no page $model: $e")
            return finish()
        }
        ActivityManager.getInstance().onCreate(model!!, this)
        page?.onCreate()
    }

    override fun onResume() {
        super.onResume()
        page?.onResume()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val page = page ?: return super.onBackPressed()
        if (!page.interceptBackPressed()) page.onBackPressed(false)
    }

    override fun finish() {
        // The page's exit hook runs after super.finish(), because a pending-transition override
        // must follow finish.
        super.finish()
        page?.onExitAnim()
    }

    override fun onDestroy() {
        page?.onDestroy()
        super.onDestroy()
    }
}
