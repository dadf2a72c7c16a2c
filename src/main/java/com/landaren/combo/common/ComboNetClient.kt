/*
 * Sends one request to the combo server and turns the reply into a typed result. A caller takes
 * default(), sets a url id and the request config, then calls enqueue with a callback. send
 * resolves the url, copies params and headers into a NetClient request with the common headers
 * added, and unpacks the reply envelope. The data type is read from the callback's own generic
 * supertype, so the callback has to be a subclass or anonymous object that fixes T.
 */
package com.landaren.combo.common

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.landaren.combo.BuildConfig
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.net.ICallback
import com.landaren.combo.net.NetClient
import com.landaren.combo.net.RequestConfig
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap

/**
 * The combo server's client. A request's url is its host id's url plus its api, else its url id's
 * url, both from the SDK's host settings [hosts]. The server answers {"retcode", "message", "data"};
 * `data` is parsed to the callback's type.
 */
class ComboNetClient private constructor() {
    private var urlId = ""
    private val config = RequestConfig()

    /**
     * The fallback key into hosts, used when the config has no host id or hosts has no entry for
     * it.
     */
    fun requestWithUrlId(id: String) = apply { urlId = id }

    /** The block gets the config both as receiver and as `it`. */
    fun withRequestConfig(block: RequestConfig.(RequestConfig) -> Any?) = apply { config.block(config) }

    /**
     * A retcode-0 reply with null data is turned into onError, because this callback has no null
     * success. A non-zero retcode also reaches onError, and its code is dropped.
     */
    fun <T> enqueue(callback: ICallback<T>) = send<T>(typeOf(callback, ICallback::class.java), { data ->
        if (data == null) callback.onError(IOException("no data for $urlId")) else callback.onSuccess(data)
    }, { _, e -> callback.onError(e) })

    /**
     * Null data and the server's retcode are passed straight through to this callback.
     */
    fun <T> enqueue(callback: ComboResponseCallback<T>) =
        send<T>(typeOf(callback, ComboResponseCallback::class.java), callback::onSuccess, callback::onFailure)

    private fun <T> send(type: Type, onData: (T?) -> Unit, onFailure: (Int, Exception) -> Unit) {
        // Example: host id h mapped to B with api id /x gives B/x. If no host id resolves,
        // hosts[urlId] is used. With neither, onFailure gets -1 and nothing is sent.
        val url = config.hostId?.let { hosts[it] }?.plus(config.apiId ?: "") ?: hosts[urlId]
            ?: return onFailure(-1, IOException("no host setting for $urlId"))
        NetClient.Builder().build().url(url).withRequestConfig {
            params = config.params
            headers.putAll(config.headers)
            // The common headers are added after the caller's own headers, so on a shared name the
            // common value is written last.
            fullCommonHeader(it)
        }.enqueue(object : ICallback<String> {
            override fun onSuccess(response: String) {
                // Any parse problem fails with -1 before the callback is reached: a reply that
                // isn't JSON, a missing retcode, or data not of the type.
                val (retcode, result) = try {
                    val answer = gson.fromJson(response, JsonObject::class.java)
                    val retcode = answer.get("retcode").asInt
                    // Only a zero retcode parses data. Otherwise the message string travels as the
                    // result: retcode 5 with message m gives onFailure(5, IOException(m)).
                    retcode to if (retcode == 0) gson.fromJson<T>(answer.get("data"), type) else answer.get("message")?.asString
                } catch (e: Exception) {
                    return onFailure(-1, e)
                }
                @Suppress("UNCHECKED_CAST")
                if (retcode == 0) onData(result as T?) else onFailure(retcode, IOException(result as String?))
            }

            // Transport errors carry no server code, so they report -1.
            override fun onError(e: Exception) = onFailure(-1, e)
        })
    }

    companion object {
        private val gson = Gson()

        /** The SDK's host settings: the url of each host id and url id. */
        @JvmField
        val hosts = ConcurrentHashMap<String, String>()

        /**
         * Each call gives a fresh client, because urlId and config belong to a single request.
         */
        @JvmStatic
        fun default() = ComboNetClient()

        /**
         * Adds the SDK's identity headers from SDKInfo; a missing device id is sent as an empty
         * value.
         */
        @JvmStatic
        fun fullCommonHeader(config: RequestConfig): RequestConfig = config
            .header("x-rpc-combo_version", BuildConfig.COMBO_VERSION)
            .header("x-rpc-client_type", SDKInfo.getClientType().toString())
            .header("x-rpc-device_id", SDKInfo.deviceId() ?: "")
            .header("x-rpc-channel_id", SDKInfo.getChannelId().toString())
            .header("x-rpc-app_id", SDKInfo.getEnvInfo().appId.toString())
            .header("x-rpc-game_biz", SDKInfo.gameBiz())

        /**
         * Looks through the callback's direct superclass and interfaces for the one whose raw type
         * is raw, and takes its first type argument: an object of ICallback<Foo> gives Foo. If
         * none matches, first throws NoSuchElementException.
         */
        private fun typeOf(callback: Any, raw: Class<*>): Type =
            (listOf(callback.javaClass.genericSuperclass) + callback.javaClass.genericInterfaces)
                .filterIsInstance<ParameterizedType>().first { it.rawType == raw }.actualTypeArguments[0]
    }
}
