/*
 * Retrofit interfaces for the account server. Each method is one endpoint, relative to its
 * service's base url, and returns an RxJava Observable. Methods typed Response<CommonResponse<…>>
 * expose the HTTP status and headers alongside the parsed body, while the rest yield only the
 * body.
 */
package com.landaren.platform.account.oversea.sdk.data.remote.api

import com.landaren.platform.account.oversea.sdk.data.remote.entity.AppLoginByAuthTicketEntity
import com.landaren.platform.account.oversea.sdk.data.remote.entity.common.CommonResponse
import com.landaren.platform.account.oversea.sdk.data.remote.entity.signin.LoginByPasswordEntity
import com.landaren.platform.account.oversea.sdk.data.remote.entity.thirdparty.ThirdPartySignInEntity
import com.landaren.platform.account.oversea.sdk.data.remote.entity.token.ActionTicketEntity
import com.landaren.platform.account.oversea.sdk.data.remote.entity.token.ExchangeTokenEntity
import com.landaren.platform.account.oversea.sdk.data.remote.entity.token.VerifySTokenEntity
import com.landaren.platform.account.oversea.sdk.data.remote.entity.verify.AigisEntity
import com.landaren.platform.account.oversea.sdk.featureswitch.data.entity.FeatureSwitchEntity
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query

// Every body is the signed JSON of RequestUtils; `sign` is its signature.

interface SignInApiService {
    /**
     * The path has no leading slash, so it resolves under the base url's path: base "x/api/" gives
     * "x/api/account/login_by_password". A leading slash would drop "api/".
     */
    @POST("account/login_by_password")
    fun signInByPassword(
        @HeaderMap headers: Map<String, String>, @Query("sign") sign: String, @Body body: RequestBody
    ): Observable<Response<CommonResponse<LoginByPasswordEntity>>>

    /**
     * Answers with the same entity as password sign-in, so a reactivated account is read the same
     * way.
     */
    @POST("account/reactivate")
    fun reactivateAccount(
        @HeaderMap headers: Map<String, String>, @Query("sign") sign: String, @Body body: RequestBody
    ): Observable<Response<CommonResponse<LoginByPasswordEntity>>>

    /**
     * Only the body type is declared, so a non-2xx status arrives as an Observable error rather
     * than as a value.
     */
    @POST("account/logout")
    fun signOut(
        @HeaderMap headers: Map<String, String>, @Query("sign") sign: String, @Body body: RequestBody
    ): Observable<CommonResponse<Any>>
}

interface PassportApi {
    @POST("account/login_by_auth_ticket")
    fun appLoginByAuthTicket(
        @HeaderMap headers: Map<String, String>, @Query("sign") sign: String, @Body body: RequestBody
    ): Observable<Response<CommonResponse<AppLoginByAuthTicketEntity>>>
}

interface ThirdPartyApiService {
    @POST("account/login_by_thirdparty")
    fun appLoginByThirdParty(
        @HeaderMap headers: Map<String, String>, @Query("sign") sign: String, @Body body: RequestBody
    ): Observable<Response<CommonResponse<ThirdPartySignInEntity>>>
}

interface TokenApiService {
    /**
     * The GET calls here take only headers, with no body and no sign query.
     */
    @GET("token/verify_stoken")
    fun verifySToken(@HeaderMap headers: Map<String, String>): Observable<Response<CommonResponse<VerifySTokenEntity>>>

    @GET("token/verify_cookie_token")
    fun verifyCookieToken(@HeaderMap headers: Map<String, String>): Observable<CommonResponse<Any>>

    @GET("token/verify_ltoken")
    fun verifyLToken(@HeaderMap headers: Map<String, String>): Observable<CommonResponse<Any>>

    /**
     * Parameter order differs from the sign-in calls, with sign first and headers last. Retrofit
     * binds by annotation, so only callers see the order.
     */
    @POST("token/action_ticket")
    fun getActionTicketBySToken(
        @Query("sign") query: String, @Body body: RequestBody, @HeaderMap headers: Map<String, String>
    ): Observable<CommonResponse<ActionTicketEntity>>

    /**
     * Wrapped in Response, unlike by_stoken below, so callers can read the HTTP status of the
     * exchange.
     */
    @POST("token/by_game_token")
    fun getByGameToken(
        @Query("sign") query: String, @Body body: RequestBody, @HeaderMap headers: Map<String, String>
    ): Observable<Response<CommonResponse<ExchangeTokenEntity>>>

    @POST("token/by_stoken")
    fun getBySToken(
        @HeaderMap headers: Map<String, String>, @Query("sign") query: String, @Body body: RequestBody
    ): Observable<CommonResponse<ExchangeTokenEntity>>
}

interface RiskVerifyService {
    /**
     * These calls take no header map and send only the signed body.
     */
    @POST("risk/create_captcha")
    fun createBySmartCaptchaTicket(@Query("sign") sign: String, @Body body: RequestBody): Observable<CommonResponse<AigisEntity>>

    @POST("risk/check_captcha")
    fun checkSmartCaptcha(@Query("sign") sign: String, @Body body: RequestBody): Observable<CommonResponse<Any>>
}

interface FeatureSwitchApiService {
    /**
     * The only call whose inputs are plain query parameters, with neither body nor sign.
     */
    @GET("switch/status")
    fun getSwitchStatus(
        @Query("app_id") appId: String, @Query("device_type") deviceType: Int
    ): Observable<CommonResponse<FeatureSwitchEntity>>
}
