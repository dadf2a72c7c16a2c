/*
 * Uploads stored report events in batches on a dedicated handler thread. start() posts a delayed
 * REPORT message, and the handler reads up to 100 encrypted events, decrypts and parses them,
 * stamps the current device id, and posts them as JSON with HMAC-SHA1 signed headers. Either
 * request outcome queues the next round, and a success first asks PersistenceWorker to delete as
 * many events as were read. The uploading flag is set by the request path and read by start(), so
 * no second timer is queued while a request is in flight.
 */
package com.landaren.platform.account.oversea.sdk.internal.report

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.landaren.platform.account.oversea.sdk.TorvoVexInfo
import com.landaren.platform.account.oversea.sdk.internal.report.data.ReportEventRepository
import com.landaren.platform.account.oversea.sdk.internal.report.data.entity.ReportRemoteEntity
import com.landaren.platform.account.oversea.sdk.internal.report.network.ReportApiService
import com.landaren.platform.account.oversea.sdk.internal.shared.crypto.CryptoUtils
import com.landaren.platform.account.oversea.sdk.internal.shared.crypto.md5
import com.landaren.platform.account.oversea.sdk.internal.shared.extensions.dispatchDefault
import com.landaren.platform.account.oversea.sdk.internal.shared.extensions.subscribeNext
import com.landaren.platform.account.oversea.sdk.internal.shared.logging.LogUtils
import com.landaren.platform.account.oversea.sdk.internal.shared.logging.Module
import com.landaren.platform.account.oversea.sdk.internal.shared.network.HttpUtils
import com.landaren.platform.account.oversea.sdk.internal.shared.utils.GsonUtils
import com.landaren.platform.account.oversea.sdk.internal.utils.network.RequestUtils
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

internal object ReportWorker {
    private const val REPORT = 1
    private const val SECRET_KEY = "REPORT_SECRET_KEY_PLACEHOLDER"
    /**
     * The thread is started once, when the object is initialized, and every report() call runs
     * serially on its looper.
     */
    private val sHandler = object :
        Handler(HandlerThread("report-thread").apply { start() }.looper) {
        override fun handleMessage(msg: Message) {
            if (msg.what != REPORT) return
            report()
        }
    }

    /** True while an upload is on its way; its completion queues the next round. */
    @Volatile
    private var uploading = false

    /**
     * The body is empty, but calling it forces the object to initialize, which starts the report
     * thread.
     */
    fun init() {}

    /**
     * Uploads up to 100 stored events and schedules the next round.
     */
    private fun report() {
        try {
            val events = ReportEventRepository.queryCountEvents(100)
            // An empty store ends the cycle, since nothing reschedules here; only a later start()
            // call resumes uploads.
            if (events.isEmpty()) return
            val reports = events
                .mapNotNull {
                    // A null parse result is dropped by mapNotNull, but it still counts in
                    // events.size, so it is deleted along with the sent events.
                    val bean = GsonUtils.toBean(CryptoUtils.decrypt(it), ReportRemoteEntity::class.java)
                    bean?.uploadContent?.deviceInfo?.apply {
                        // Each uploaded event carries the device id current at send time, not the
                        // one it was stored with.
                        this.deviceId = TorvoVexInfo.deviceID
                    }
                    return@mapNotNull bean
                }
            // The next round is queued once the request completes, so a slow upload is not read
            // and sent again. An exception before the request skips rescheduling.
            reportInternal(reports, events.size)
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.w(
                e.message ?: "report err",
                event = "report/worker/errorInReport",
                module = Module.API
            )
        }
    }

    private fun scheduleNext() {
        val msg = Message.obtain()
        msg.what = REPORT
        // The delay is 10 * 1000 = 10000 ms, so rounds run at least ten seconds apart.
        sHandler.sendMessageDelayed(msg, 10 * 1000L)
    }

    fun start() {
        // Calling start() while a round is already queued or uploading does nothing, so repeated
        // calls don't stack timers.
        if (sHandler.hasMessages(REPORT) || uploading) return
        scheduleNext()
    }

    /** reportCounts is the number of stored events read, which is what gets deleted on success. */
    private fun reportInternal(reportEntities: List<ReportRemoteEntity>, reportCounts: Int) {
        val bodyString = GsonUtils.toString(reportEntities)
        // The hash covers the exact string sent as the body, so CONTENT-MD5 matches what the
        // server receives.
        val md5 = md5(bodyString)
        // The signed string joins the method, CONTENT-MD5, CONTENT-TYPE, DATE and cms-signature
        // with newlines in that order, so these values must not change after signing. DATE is in
        // whole seconds, for example 1700000000123 ms becomes "1700000000".
        val header = mutableMapOf(
            "cms-signature" to "hmac-sha1",
            "CONTENT-TYPE" to "application/json; charset=utf-8",
            "CONTENT-MD5" to md5,
            "DATE" to "${(System.currentTimeMillis() / 1000)}"
        )
        LogUtils.v(bodyString, module = Module.API)
        // Generate Signature
        header["Authorization"] = sha1(
            "POST\n${header["CONTENT-MD5"]}\n${header["CONTENT-TYPE"]}\n${header["DATE"]}\n${header["cms-signature"]}",
            SECRET_KEY
        )


        val service = HttpUtils.create(
            ReportApiService::class.java,
            TorvoVexInfo.dataUploadUrl
        )

        // This is true only when a service was created; both request callbacks set it back to
        // false.
        uploading = service != null
        // The elvis branch queues the next round directly when no service or request chain was
        // produced.
        service?.postMsg(
            header,
            RequestUtils.createBody(bodyString)
        )?.dispatchDefault()?.subscribeNext({
            // Deletion is requested before the next round is queued, so that round reads from the
            // store after these events.
            reportSucceed(reportCounts)
            scheduleNext()
            uploading = false
        }, {
            // Nothing is deleted on failure, so the same events are read and sent again in the
            // next round.
            it.printStackTrace()
            scheduleNext()
            uploading = false
        }) ?: scheduleNext()
    }

    internal fun reportSucceed(reportCounts: Int) {
        PersistenceWorker.deleteReportedEvents(reportCounts)
    }

    private fun sha1(data: String, key: String): String {
        LogUtils.v("sha1 :\n$data", event = "report/worker/sha1", module = Module.API)
        try {
            val signingKey = SecretKeySpec(key.toByteArray(), "HmacSHA1")
            val mac = Mac.getInstance("HmacSHA1")
            mac.init(signingKey)
            val rawHmac: ByteArray = mac.doFinal(data.toByteArray())
            return byte2hex(rawHmac)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        }
        return ""
    }

    private fun byte2hex(b: ByteArray?): String {
        val sb = StringBuilder()
        var tmp: String
        var i = 0
        while (i < (b?.size ?: 0)) {
            // Masking with 0xFF maps a signed byte to 0..255. For example, -1 gives "ff" and 10
            // gives "a", which is padded to "0a", so a 20-byte HMAC yields 40 hex characters.
            tmp = Integer.toHexString(b!![i].toInt() and 0xFF)
            if (tmp.length == 1) {
                sb.append("0")
            }
            sb.append(tmp)
            i++
        }
        return sb.toString().lowercase()
    }
}
