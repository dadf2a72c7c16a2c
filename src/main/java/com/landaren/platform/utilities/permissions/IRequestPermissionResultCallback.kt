/*
 * Each request that reaches an outcome is answered with one of these two methods.
 */
package com.landaren.platform.utilities.permissions

/** The outcome of [XPermissionUtils.requestPermission]. */
interface IRequestPermissionResultCallback {
    fun onSuccess()

    fun onFailure()
}
