package com.landaren.platform.account.oversea.sdk.internal.report.network

import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST

interface ReportApiService {
    @POST("report/upload")
    fun postMsg(@HeaderMap headers: Map<String, String>, @Body body: RequestBody): Observable<Any>
}
