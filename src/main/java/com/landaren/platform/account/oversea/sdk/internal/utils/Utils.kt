package com.landaren.platform.account.oversea.sdk.internal.utils

import android.app.Activity
import android.content.Context
import com.landaren.platform.account.oversea.sdk.data.remote.entity.verify.RiskVerifyEntity
import com.landaren.platform.account.oversea.sdk.internal.shared.utils.GsonUtils
import com.torvinor.openapi.ComboApplication

object CommUtils {
    fun getExtractedSdkVersion(): String = "2.1.0"

    fun getAssetString(context: Context?, fileName: String): String? = try {
        context?.assets?.open(fileName)?.bufferedReader()?.use { it.readText() }
    } catch (e: Exception) {
        null
    }
}

object PreferenceUtils {
    private const val FILE = "torvovex_sdk"

    fun putString(context: Context, key: String, value: String) =
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).apply()

    fun getString(context: Context, key: String): String? =
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, null)
}

object RiskVerifyUtils {
    /** The x-rpc-verify header is a RiskVerifyEntity whose verify_str holds the ticket and verify type. */
    fun getRiskVerifyStrEntity(header: String?): RiskVerifyEntity.VerifyStrEntity? =
        GsonUtils.toBean(GsonUtils.toBean(header, RiskVerifyEntity::class.java)?.verifyStr, RiskVerifyEntity.VerifyStrEntity::class.java)
}

object TorvoVexActivityManager {
    fun getCurrentActivity(): Activity? = ComboApplication.getCurrentActivity()
}
