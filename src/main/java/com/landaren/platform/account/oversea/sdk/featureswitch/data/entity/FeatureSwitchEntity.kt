package com.landaren.platform.account.oversea.sdk.featureswitch.data.entity

import com.google.gson.annotations.SerializedName

data class FeatureSwitchEntity(@SerializedName("switch_status_map") val switchStatusMap: SwitchStatusMap?)

data class SwitchInfo(
    @SerializedName("enabled") val enabled: Boolean,
    @SerializedName("disabled_versions") val disabledVersions: List<String>
)
