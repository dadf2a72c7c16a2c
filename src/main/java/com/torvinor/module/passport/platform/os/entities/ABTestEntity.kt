package com.torvinor.module.passport.platform.os.entities

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/** One experiment's answer: the config group this user falls in, e.g. {"loginType":"porte"}. */
data class ABTestEntity(@SerializedName("configs") val configs: JsonObject?)
