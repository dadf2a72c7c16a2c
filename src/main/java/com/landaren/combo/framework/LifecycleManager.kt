/*
 * Rebroadcasts activity events to java.util.Observer instances. Lifecycle changes arrive only once
 * this object is registered as the application's activity callbacks. The two result methods are
 * called directly. Observers receive the shared ActivityStatus constant, with any result data
 * stored on it just before.
 */
package com.landaren.combo.framework

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import java.util.Observable
import java.util.Observer

/**
 * Tells its observers each [ActivityStatus]: from the application's activity callbacks, and from
 * the results the game forwards.
 */
object LifecycleManager : Observable(), Application.ActivityLifecycleCallbacks {

    fun registerActivityObserver(observer: Observer) {
        addObserver(observer)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val status = ActivityStatus.ON_ACTIVITY_RESULT
        status.activityResultData = ActivityStatus.ActivityResultData(requestCode, resultCode, data)
        post(status)
    }

    /**
     * The permissions array is copied into a list; the grant results array is passed through as it
     * is.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val status = ActivityStatus.ON_REQUEST_PERMISSION_RESULT
        status.requestPermissionResultData =
            ActivityStatus.RequestPermissionResultData(requestCode, permissions.toList(), grantResults)
        post(status)
    }

    private fun post(status: ActivityStatus) {
        // Without setChanged, Observable.notifyObservers returns without calling any observer.
        setChanged()
        notifyObservers(status)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = post(ActivityStatus.ON_CREATE)

    override fun onActivityStarted(activity: Activity) = post(ActivityStatus.ON_START)

    override fun onActivityResumed(activity: Activity) = post(ActivityStatus.ON_RESUME)

    override fun onActivityPaused(activity: Activity) = post(ActivityStatus.ON_PAUSE)

    override fun onActivityStopped(activity: Activity) = post(ActivityStatus.ON_STOP)

    /**
     * Saving state has no ActivityStatus, so nothing is posted for it.
     */
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) = post(ActivityStatus.ON_DESTROY)
}
