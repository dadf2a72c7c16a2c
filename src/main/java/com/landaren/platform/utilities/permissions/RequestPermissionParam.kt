/*
 * Bundles one permission request; its request code is the key it is kept under while it is
 * pending.
 */
package com.landaren.platform.utilities.permissions

class RequestPermissionParam(
    val requestCode: Int,
    val permission: String,
    val callback: IRequestPermissionResultCallback,
    tipsUIParam: TipsUIParam,
    val gotoSettingUIParam: GotoSettingUIParam
)
