/*
 * A process-wide registry of open pages as class-name and activity pairs, guarded by the instance
 * lock. Pages add themselves in onCreate and remove themselves in onDestroy; finish closes every
 * page of a class. The same activity is listed twice if onCreate runs twice for it.
 */
package com.landaRen.support.utils

import android.app.Activity

/** The SDK's open pages, by page class name. */
class ActivityManager private constructor() {
    private val pages = mutableListOf<Pair<String, Activity>>()

    @Synchronized
    fun onCreate(className: String, activity: Activity) {
        pages.add(className to activity)
    }

    /** Closes the open pages of that class. */
    @Synchronized
    fun finish(className: String) {
        // filter copies the matches into a new list, so removing from pages during the loop is
        // allowed. Each page is removed before finish, so its later onDestroy finds nothing left
        // to remove.
        pages.filter { it.first == className }.forEach { pages.remove(it); it.second.finish() }
    }

    @Synchronized
    fun onDestroy(className: String, activity: Activity) {
        // Removes by pair equality, first matching entry only.
        pages.remove(className to activity)
        LogUtils.d("SDK page closed: $className, ${pages.size} open")
    }

    companion object {
        private val instance = ActivityManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
