/*
 * Callback for email registration: the account on success, or a close code.
 */
package com.landaren.platform.account.oversea.sdk.manager.callback

interface IEmailRegisterCallback {
    fun onSuccess(account: String)
    fun onClose(code: Int)
}
