/*
 * Holds a verification payload whose loosely typed data is parsed into a JSON object when asked,
 * along with its type code and session id.
 */
package com.landaren.platform.account.oversea.sdk.data.remote.entity.verify

import com.google.gson.annotations.SerializedName
import org.json.JSONException
import org.json.JSONObject

data class AigisEntity(
    @SerializedName("data")
    val data: Any?,
    @SerializedName("mmt_type")
    val mmtType: Int,
    @SerializedName("session_id")
    val sessionId: String?
) {
    /**
     * If data is null, its text is "null", so the parse throws and the empty object made first is
     * returned. Text that is not a JSON object does the same.
     */
    fun toJSON(): JSONObject {
        var json = JSONObject()
        try {
            json = JSONObject(data.toString())
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
        return json
    }

}
