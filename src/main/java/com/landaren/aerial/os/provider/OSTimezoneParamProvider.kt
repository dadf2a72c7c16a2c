/*
 * Supplies the device's standard UTC offset under the key "tz", formatted as a sign, two-digit
 * hours, a colon and two-digit minutes. It reads TimeZone.getDefault() on every call and uses
 * rawOffset, which leaves out daylight saving.
 */
package com.landaren.aerial.os.provider

import android.content.Context
import com.landaren.aerial.core.api.IExtraParamProvider
import java.util.TimeZone

/**
 * desc   : 时区设备信息提供器
 */
class OSTimezoneParamProvider : IExtraParamProvider {
    /**
     * No context is needed; the value is read from the default time zone.
     */
    override fun init(context: Context) {

    }

    override fun getKey(): String = "tz"

    override fun getValue(): String {
        // 输出格式为 +08:00
        val timeZone = TimeZone.getDefault()

        return formatOffset(timeZone.rawOffset)

    }

    override val isWhiteListEnable: Boolean
        get() = true

    /**
     * The sign comes from offset itself because hour and min are absolute values; for example,
     * -12600000 ms gives seconds -12600, hour 3 and min abs(-210 % 60) = 30, so "-03:30".
     */
    private fun formatOffset(offset: Int): String {
        val seconds = offset / 1000
        val hour = Math.abs(seconds / 3600)
        val min = Math.abs(seconds / 60 % 60)
        val positive = offset >= 0
        // Values up to 9 get a leading zero, so 5 hours 30 minutes becomes "05:30".
        val hourSingle = hour <= 9
        val minSingle = min <= 9

        val sb = StringBuilder()
        sb.append(if (positive) "+" else "-")
        sb.append(if (hourSingle) "0" else "")
            .append(hour)
            .append(":")
            .append(if (minSingle) "0" else "")
            .append(min)
        return sb.toString()
    }
}
