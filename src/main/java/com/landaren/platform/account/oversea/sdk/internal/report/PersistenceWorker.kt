package com.landaren.platform.account.oversea.sdk.internal.report

import android.os.Handler
import android.os.HandlerThread
import com.landaren.platform.account.oversea.sdk.internal.report.data.ReportEventRepository
import com.landaren.platform.account.oversea.sdk.internal.report.data.entity.ReportRemoteEntity
import com.landaren.platform.account.oversea.sdk.internal.shared.crypto.CryptoUtils
import com.landaren.platform.account.oversea.sdk.internal.shared.utils.GsonUtils

/** Writes events to the local store, encrypted, off the caller's thread, and wakes the uploader. */
internal object PersistenceWorker {
    private val handler by lazy { Handler(HandlerThread("report-persistence").apply { start() }.looper) }

    /** Uploads what an earlier run left in the store. */
    fun init() {
        handler.post { if (ReportEventRepository.queryCountEvents(1).isNotEmpty()) ReportWorker.start() }
    }

    fun save(event: ReportRemoteEntity) {
        handler.post {
            ReportEventRepository.insert(CryptoUtils.encrypt(GsonUtils.toString(event)))
            ReportWorker.start()
        }
    }

    fun deleteReportedEvents(count: Int) {
        handler.post { ReportEventRepository.deleteOldest(count) }
    }
}
