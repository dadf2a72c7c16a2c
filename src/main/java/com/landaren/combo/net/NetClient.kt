/*
 * Builds a POST from the url and the RequestConfig, hands it to one shared OkHttpClient, and posts
 * every outcome to the main looper. Setup is a chain: Builder().build(), url, withRequestConfig,
 * then enqueue, which reads that state at the moment it is called. Malformed setup, transport
 * failure, a failed body read and a non-2xx status all end in onError.
 */
package com.landaren.combo.net

import android.os.Handler
import android.os.Looper
import com.landaren.combo.utils.JSONHelper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers.Companion.toHeaders
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException

/** What a request carries besides its url: params (sent as a JSON body), headers, and the combo client's host id and api. */
class RequestConfig {
    /**
     * Always sent as the JSON body; an empty map goes out as {}.
     */
    var params: Map<String, String?> = emptyMap()
    var hostId: String? = null
    var apiId: String? = null
    /**
     * Insertion-ordered; setting a name again keeps its first position but takes the last value.
     */
    internal val headers = LinkedHashMap<String, String>()

    fun withHostId(id: String) = apply { hostId = id }

    fun withApiId(id: String) = apply { apiId = id }

    fun header(name: String, value: String) = apply { headers[name] = value }
}

/** Posts a request to a url over OkHttp; the answer's body text reaches the callback on the main thread. */
class NetClient private constructor() {
    /**
     * Stays empty until url() is called; enqueue with it empty throws inside Request.Builder.url,
     * and the catch below turns that into onError.
     */
    private var url = ""
    /**
     * One config per client, changed in place by every withRequestConfig call, so successive
     * blocks add to it rather than replace it.
     */
    private val config = RequestConfig()

    fun url(url: String) = apply { this.url = url }

    /** The block gets the config both as receiver and as `it`. */
    fun withRequestConfig(block: RequestConfig.(RequestConfig) -> Any?) = apply { config.block(config) }

    /**
     * The request is built at call time, so later changes to url or config affect only later
     * enqueues.
     */
    fun enqueue(callback: ICallback<String>) {
        // Request.Builder.url, toHeaders and toMediaType throw IllegalArgumentException on
        // malformed input; catching it here turns a throw at the caller into an onError.
        val request = try {
            Request.Builder().url(url).headers(config.headers.toHeaders())
                .post(JSONHelper.toJSONString(config.params).toRequestBody("application/json; charset=utf-8".toMediaType()))
                .build()
        } catch (e: IllegalArgumentException) {
            // Posted rather than called directly, so even this synchronous path reaches the
            // callback on the main thread.
            main.post { callback.onError(e) }
            return
        }
        // OkHttp runs both methods below on its own dispatcher thread, which is why each one
        // reposts to the main looper.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                main.post { callback.onError(e) }
            }

            override fun onResponse(call: Call, response: Response) {
                val body = try {
                    // The body is read here, off the main thread, because string() blocks and can
                    // be read only once; use closes the response even when reading fails.
                    response.use { it.body!!.string() }
                } catch (e: IOException) {
                    // A body-read failure is reported exactly like a transport failure.
                    return onFailure(call, e)
                }
                // The response is closed by now, but its code and isSuccessful remain readable.
                main.post {
                    // isSuccessful covers codes 200 through 299. A 404, for example, becomes
                    // onError with an IOException naming the code and url, and the body text read
                    // above is dropped.
                    if (response.isSuccessful) callback.onSuccess(body) else callback.onError(IOException("HTTP ${response.code} from $url"))
                }
            }
        })
    }

    /**
     * Each build gives a fresh client with its own url and config; instances share only the
     * companion's OkHttpClient.
     */
    class Builder {
        fun build() = NetClient()
    }

    private companion object {
        /**
         * One OkHttpClient for every instance, so all requests share its connection and thread
         * pools.
         */
        val client = OkHttpClient()
        /**
         * A getter, so each use creates a new Handler bound to the main looper.
         */
        val main get() = Handler(Looper.getMainLooper())
    }
}
