package com.landaren.platform.account.oversea.sdk.internal.constant

/**
 * Every code is negative, from -20001 to -20704, so it never collides with RetErrorCode's server
 * codes between -3264 and 0. Each feature owns a block by hundreds; keep new codes unique within
 * this object.
 */
internal object InternalErrorCode {

    // common error code
    /**
     * 未知错误
     */
    const val ERROR_UNKNOWN = -20001

    /**
     * 服务为空
     */
    const val ERROR_NULL_API_SERVICE = -20002

    /**
     * 数据为空
     */
    const val ERROR_INVALID_API_DATA = -20003


    // network error code
    const val ERROR_NET_SOCKET_TIMEOUT_EXCEPTION = -20004
    const val ERROR_NET_HTTP_EXCEPTION = -20005
    const val ERROR_NET_IO_EXCEPTION = -20006
    const val ERROR_NET_UNKNOWN_EXCEPTION = -20007

    const val ERROR_USER_NOT_SIGNED_IN = -20008
    const val ERROR_NULL_ACTIVITY = -20009


    /**
     * -20051 stands alone between the common block and the geetest block starting at -20071.
     */
    const val ERROR_INVALID_SM_STATE = -20051

    // geetest
    const val GEETEST_UNKNOWN_MMT_TYPE = -20071
    const val GEETEST_CANCEL_CLOSE = -20072
    const val GEETEST_ENCODE_EXCEPTION = -20073
    const val GEETEST_FAILED = -20074

    //  sign up
    /**
     * 服务端返回的 ret code 错误
     */
    const val SIGNUP_ERROR_RESPONSE_RET_CODE = -20201

    /**
     * 服务端返回的 Action Ticket 为空
     */
    const val SIGNUP_ACTION_TICKET_NULL = -20202

    /**
     * 调用 createEmailCaptcha 接口失败
     */
    const val CREATE_EMAIL_CAPTCHA_BY_ACTION_TICKET_NET_ERROR = -20203

    /**
     * 调用 verify 接口失败
     */
    const val VERIFY_ACTION_TICKET_NET_ERROR = -20204

    /**
     * 调用 register-by-email 接口失败
     */
    const val REGISTER_BY_EMAIL_NET_ERROR = -20205

    /**
     * createActionTicketByAigis 网络错误
     */
    const val CREATE_ACTION_TICKET_BY_AIGIS_NET_ERROR = -20206

    //  sign in
    /**
     * signOut 网络问题
     */
    const val SIGN_OUT_NET_ERROR = -20101

    /**
     * 密码登录网络问题
     */
    const val SIGN_IN_BY_PASSWORD_NET_ERROR = -20103

    /**
     * 登录返回的 ret code 错误
     */
    const val SIGN_IN_RESPONSE_RET_ERROR = -20102

    /**
     * 账号在删号中
     */
    const val SIGN_IN_ACCOUNT_DELETE = -20104

    /**
     * 风控关闭
     */
    const val SIGN_IN_ACCOUNT_RISK_CLOSE = -20106

    /**
     * 取消了极验验证
     */
    const val SIGN_IN_CANCEL_GEE_VERIFY = -20105

    /**
     * protective ban
     */
    const val SIGN_IN_PROTECTIVE_BAN = -20110

    /**
     * email bind
     */
    const val SIGN_IN_ACCOUNT_EMAIL_BIND = -20111

    /**
     * account ban
     */
    const val SIGN_IN_ACCOUNT_BAN = -20112

    /**
     * vn real name web container is null
     */
    const val VN_REAL_NAME_NULL_WEB_CONTAINER = -20108

    /**
     * vn real name web container action ticket is null
     */
    const val VN_REAL_NAME_NULL_ACTION_TICKET = -20107

    /**
     * close from  vn real name web container
     */
    const val VN_REALNAME_WEB_CONTAINER_CLOSE = -20109


    // check

    const val SIGN_IN_CHECK_LOGOUT_WHEN_VERIFY_ERROR = -20301
    /**
     * Check codes start at -20301 and token codes at -20351 within the same hundred; new codes
     * must stay inside their own block.
     */
    const val SIGN_IN_CHECK_NET_ERROR = -20302

    // sign in accountReactivate

    const val NO_REACTIVATE_TICKET_ERROR = -20401
    /**
     * Reactivate codes start at -20401, and the close codes near the end of this object share that
     * hundred from -20451.
     */
    const val SIGN_IN_REACTIVATE_NET_ERROR = -20402

    const val SIGN_IN_REACTIVATE_ACCOUNT_NULL = -20403

    // token error
    const val TOKEN_NET_ERROR = -20351
    const val TOKEN_INVALID_S_TOKEN = -20352

    // fetch token
    const val ERROR_FETCH_TOKEN_NULL_GOOGLE_TOKEN = -20501
    const val ERROR_FETCH_TOKEN_FB_CANCEL = -20502
    const val ERROR_FETCH_TOKEN_TWITTER_WEB_FAILED = -20503

    // state
    const val ERROR_ON_SIGN_IN_INTERCEPTOR_FAILURE = -20601

    // RiskVerifyHandler
    const val ERROR_RISK_VERIFY_INVALID_DATA = -20701
    const val ERROR_RISK_VERIFY_DIALOG_CANCEL = -20702
    const val ERROR_RISK_VERIFY_NULL_WEB_CONTAINER = -20703
    const val ERROR_RISK_VERIFY_NULL_DIALOG = -20704

    //  default close
    /**
     * 常规关闭，没有任何错误.
     */
    const val CLOSE_NORMAL = -20451

    /**
     * close from web js.
     */
    const val CLOSE_JS_ERROR = -20452

    /**
     * close by back pressed
     */
    const val CLOSE_BACK_PRESSED = -20453

}
