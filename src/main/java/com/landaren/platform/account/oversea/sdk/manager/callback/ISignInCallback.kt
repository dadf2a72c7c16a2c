package com.landaren.platform.account.oversea.sdk.manager.callback

import com.landaren.platform.account.oversea.sdk.domain.model.Account
import com.landaren.platform.account.oversea.sdk.domain.model.AccountException

/**
 * 登录回调
 */
interface ISignInCallback {
    /**
     * 取消登录的回调
     */
    fun onCancel(code: Int)

    /**
     * 需要绑定邮箱时的回调
     */
    fun onBindEmail(bindEmailTicket: String? = null)

    /**
     * 登录成功的回调
     */
    fun onSuccess(account: Account)

    /**
     * 失败时调用
     */
    fun onFailure(exception: AccountException)
}
