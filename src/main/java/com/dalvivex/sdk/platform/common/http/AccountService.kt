/*
 * Calls the passport API for guest login and game-token checks, and maps the answer's data object
 * to the requested entity. Each Observable is cold: the request runs on the io scheduler when it
 * is subscribed, and runs again for every subscription.
 */
package com.dalvivex.sdk.platform.common.http

import com.dalvivex.sdk.platform.entity.GuestLoginEntity
import com.dalvivex.sdk.platform.entity.PhoneLoginEntity
import com.landaren.combo.utils.JSONHelper
import com.landaren.platform.account.oversea.sdk.TorvoVexInfo
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import rx.Observable
import rx.schedulers.Schedulers
import java.io.IOException

/** The account server's guest login and token check, on the passport API host; answers {"retcode","message","data"}. */
object AccountService {
    private val client = OkHttpClient()

    fun guestLogin(lang: String, body: RequestBody): Observable<GuestLoginEntity> = post("guest/login", lang, body, GuestLoginEntity::class.java)

    fun autoLogin(lang: String, body: RequestBody): Observable<PhoneLoginEntity> = post("token/verify_game_token", lang, body, PhoneLoginEntity::class.java)

    private fun <T> post(path: String, lang: String, body: RequestBody, type: Class<T>): Observable<T> = Observable.fromCallable {
        // The path is appended to the API base, and lang goes in the query, as in
        // guest/login?lang=en.
        val request = Request.Builder().url("${TorvoVexInfo.apiUrl}$path?lang=$lang").post(body).build()
        val answer = client.newCall(request).execute().use { JSONObject(it.body?.string() ?: "{}") }
        // A missing or non-zero retcode, including one from an empty body, fails the stream with
        // IOException.
        if (answer.optInt("retcode", -1) != 0) throw IOException("$path: ${answer.optInt("retcode", -1)} ${answer.optString("message")}")
        JSONHelper.fromJSON(answer.getJSONObject("data").toString(), type)!!
    }.subscribeOn(Schedulers.io())
}
