/*
 * Enum constants are single shared instances, so the two data fields act as global state that each
 * new result overwrites. Reading them after a later result gives that later result's data.
 */
package com.landaren.combo.framework

import android.content.Intent

/** An activity lifecycle event; the two result events carry the data of the latest one. */
enum class ActivityStatus {
    ON_CREATE, ON_START, ON_RESUME, ON_PAUSE, ON_STOP, ON_DESTROY, ON_ACTIVITY_RESULT, ON_REQUEST_PERMISSION_RESULT;

    var activityResultData: ActivityResultData? = null
    var requestPermissionResultData: RequestPermissionResultData? = null

    class ActivityResultData(val requestCode: Int, val resultCode: Int, val data: Intent?)

    class RequestPermissionResultData(val requestCode: Int?, val permission: List<String>?, val grantResult: IntArray)
}
