package com.landaren.platform.account.oversea.sdk.manager.callback

import com.landaren.platform.account.oversea.sdk.domain.model.AccountException

/**
 * 公共登录请求返回回调接口
 */
interface IThirdPartySignInCallback {
    /**
     * 登录成功回调
     */
    fun onSuccess(isNewRegister: Boolean)

    /**
     * 需要绑定邮箱时回调
     */
    fun onBindEmail(bindEmailTicket: String? = null, isNewRegister: Boolean)

    /**
     * 失败时调用
     */
    fun onFailure(exception: AccountException)
}
