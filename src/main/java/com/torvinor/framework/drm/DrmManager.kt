/*
 * Only text exactly "true" turns a key on; a missing key or "TRUE" gives false. Each check is
 * logged.
 */
package com.torvinor.framework.drm

import com.landaren.combo.config.ConfigCenter
import com.torvinor.framework.utils.ComboLog

/** Gray-release switches: a feature is on when the product config sets its key to true. */
object DrmManager {
    fun isGray(key: String): Boolean =
        (ConfigCenter.prodConfig().config[key]?.toString() == "true").also { ComboLog.i("gray $key: $it") }
}
