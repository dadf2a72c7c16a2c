package com.landaren.platform.account.oversea.sdk.internal.report

import com.landaren.platform.account.oversea.sdk.TorvoVexInfo
import com.landaren.platform.account.oversea.sdk.internal.report.data.entity.DeviceInfo
import com.landaren.platform.account.oversea.sdk.internal.report.data.entity.InfoEntity
import com.landaren.platform.account.oversea.sdk.internal.report.data.entity.ReportRemoteEntity
import com.landaren.platform.account.oversea.sdk.internal.report.data.entity.TorvoVexReportLocalEntity
import com.landaren.platform.account.oversea.sdk.internal.report.data.entity.UploadContent
import com.landaren.platform.account.oversea.sdk.manager.callback.IExtendedTrackingParamProvider

/** Stamps the SDK's identity, the device and the time on each event and hands it to the store. */
internal object ReportHandler {
    private var info = InfoEntity()
    var extendedParamProvider: IExtendedTrackingParamProvider? = null

    fun setup(info: InfoEntity, provider: IExtendedTrackingParamProvider?) {
        this.info = info
        extendedParamProvider = provider
    }

    fun reportEvent(entity: TorvoVexReportLocalEntity) {
        PersistenceWorker.save(
            ReportRemoteEntity(
                info.applicationId, info.applicationName, entity.eventId, entity.eventName, System.currentTimeMillis(),
                UploadContent(
                    DeviceInfo(TorvoVexInfo.deviceID, TorvoVexInfo.deviceModel, TorvoVexInfo.deviceOs),
                    info.clientVersion, entity.cBody
                )
            )
        )
    }
}
