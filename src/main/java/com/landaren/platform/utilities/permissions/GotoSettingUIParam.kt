package com.landaren.platform.utilities.permissions

/** The texts of the dialog that offers the system settings page after a denial. */
class GotoSettingUIParam(val title: String, val content: String, val cancel: String, val confirm: String)
