/*
 * Holds the string names shared between native code and web pages: names of the JS bridge calls,
 * the key under which native code passes the result callback, and the data keys for the
 * authentication ticket, the action type and metadata.
 */
package com.landaren.platform.account.oversea.sdk.webview

/**
 * JsBridge 常量
 *
 */
object JsConstant {
    // 密码找回
    const val JSBRIDGE_FORGOT_PASSWORD = "forget_password"
    // 用户认证
    const val JSBRIDGE_SECURITY_VERIFICATION = "security_verification"
    // web侧关闭Dialog的 bridge
    const val JSBRIDGE_CLOSE_WEB_BRIDGE = "closeWeb"
    // web侧绑定邮箱
    const val JSBRIDGE_BIND_EMAIL = "bind_email"

    // 获取HTTP请求头参数
    const val JSBRIDGE_GET_HTTP_REQUEST_HEADERS = "getHTTPRequestHeaders"

    // 获取ActionTicket
    const val JSBRIDGE_GET_ACTION_TICKET_BRIDGE_NAME = "getActionTicketInfo"

    // 获取自定义日志信息
    const val JSBRIDGE_CUSTOM_LOG_BRIDGE_NAME = "getCustomLogInfo"

    // native侧将jsInvoke回调参数的key
    const val JSBRIDGE_RESULT_CALLBACK = "resultCallback"

    // 获取设备指纹的JsBridgeName
    const val JSBRIDGE_DEVICE_FINGERPRINT_BRIDGE_NAME = "getDeviceFp"

    // 认证相关
    const val DATA_KEY_ACTION_TICKET = "actionTicket"

    const val DATA_KEY_ACTION_TYPE = "actionType"

    const val DATA_KEY_META = "meta"
}
