package com.landaren.platform.account.oversea.sdk.internal.report.data.entity

import com.google.gson.annotations.SerializedName

internal class InfoEntity {
    var applicationId: Long = 0
    var applicationName: String = ""
    var clientVersion: String = ""
}

internal class TorvoVexReportLocalEntity {
    var eventId: Int = 0
    var eventName: String = ""
    var cBody: CBodyEntity? = null
}

/** One event as it is stored and uploaded. */
internal class ReportRemoteEntity(
    @SerializedName("application_id") val applicationId: Long,
    @SerializedName("application_name") val applicationName: String,
    @SerializedName("event_id") val eventId: Int,
    @SerializedName("event_name") val eventName: String,
    @SerializedName("event_time") val eventTime: Long,
    @SerializedName("upload_content") val uploadContent: UploadContent?
)

internal class UploadContent(
    @SerializedName("device_info") val deviceInfo: DeviceInfo?,
    @SerializedName("client_version") val clientVersion: String,
    @SerializedName("body") val cBody: CBodyEntity?
)

internal class DeviceInfo(
    @SerializedName("device_id") var deviceId: String?,
    @SerializedName("device_model") val deviceModel: String,
    @SerializedName("device_os") val deviceOs: String
)

/** The user a sign-up is for. */
class UserInfo
