package com.torvinor.support.constants

enum class KibanaAlarmCode {
    CODE_GET_CHANNEL_PRODUCT_FAILED;

    val code: String get() = name
}
