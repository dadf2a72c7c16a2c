package com.torvinor.module.passport.platform.os.migration

import com.landaren.platform.utilities.PreferenceUtils
import com.torvinor.openapi.ComboApplication

/** Whether the earlier account SDK's account list was moved into the passport history, kept on the device. */
object AccountListMigrationHandler {
    fun getAccountListMigrationStatus(): Boolean = ComboApplication.getContext()
        ?.let { PreferenceUtils.getString(it, "passport_os_sp", "account_list_migrated") } == "true"

    fun setAccountListMigrationStatus(status: Boolean) {
        ComboApplication.getContext()?.let { PreferenceUtils.saveString(it, "passport_os_sp", "account_list_migrated", status.toString()) }
    }
}
