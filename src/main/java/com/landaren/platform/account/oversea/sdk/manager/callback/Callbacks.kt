/*
 * Declares the callback contracts through which the sign-in, token, ticket, sign-out and web flows
 * answer the host, plus two provider hooks that the SDK reads. Most of them pair a success that
 * carries the result with a failure that carries an AccountException; the page flows report a
 * close code instead.
 */
package com.landaren.platform.account.oversea.sdk.manager.callback

import android.app.Activity
import com.landaren.platform.account.oversea.sdk.domain.model.Account
import com.landaren.platform.account.oversea.sdk.domain.model.AccountException
import com.landaren.platform.account.oversea.sdk.domain.model.Token

interface IRiskVerifyCallback {
    fun onVerifySuccess()
    fun onFailed(code: Int, msg: String)
    fun onClose(code: Int)
}

interface IVNRealnameCallback {
    fun onSuccess()
    fun onClose(code: Int)
}

/**
 * Answered by onReactivateAccountResponse and onReactivateAccountFailure; onSuccess receives an
 * account that has already been made current and added to the sign-in history.
 */
interface IReactivateCallback {
    fun onSuccess(account: Account)
    fun onFailure(exception: AccountException)
}

/** The host's hook after a fresh sign-in; it may refuse the account. signInCallbackType: 1 password, 3 third party. */
interface ISignInInterceptor {
    fun onApiSuccess(
        activity: Activity?,
        account: Account,
        signInCallbackType: Int,
        selectedAgreements: ArrayList<String>,
        callback: ISignInInterceptorCallback
    )

    /**
     * Passed to onApiSuccess. While an interceptor is set, the SDK does not answer the sign-in
     * itself, so the flow waits on this callback.
     */
    interface ISignInInterceptorCallback {
        fun onSuccess()
        fun onFailure()
    }
}

interface ITokenSignInCallback {
    fun onSuccess(account: Account)
    fun onFailure(exception: AccountException)
}

interface VerifySTokenCallback {
    fun onSuccess(account: Account)
    fun onFailure(exception: AccountException)
}

/**
 * Unlike the other callbacks, the failure also returns the token that failed, so a caller checking
 * several tokens can tell which one it was.
 */
interface VerifyTokenCallback {
    fun onSuccess(token: Token)
    fun onFailure(token: Token, exception: AccountException)
}

interface VerifyTokenListCallback {
    fun onSuccess(account: Account)
    fun onFailure(exception: AccountException)
}

interface ExchangeTokenCallback {
    fun onSuccess(account: Account)
    fun onFailure(exception: AccountException)
}

interface GetActionTicketBySTokenCallback {
    /**
     * The ticket comes with a map of user info whose values may be null.
     */
    fun onSuccess(ticket: String, userInfo: Map<String, Any?>)
    fun onFailure(exception: AccountException)
}

interface SignOutCallback {
    fun onSuccess()
    fun onFailure(exception: AccountException)
}

/** Debug hook: when its flag is on, sign-in requests ask the server to skip the captcha. */
interface ICloseCaptchaFlagProvider {
    val closeCaptchaFlag: Boolean
}

/** Extra parameters merged into every report. */
interface IExtendedTrackingParamProvider {
    fun getParam(): Map<String, Any>?
}

interface IBindEmailCallback {
    fun onClose(code: Int)
}

interface IForgotPasswordCallback {
    fun onSuccess(account: String)
    fun onClose(code: Int)
}

interface ITwitterSignInWebCallback {
    fun onSuccess(accessToken: String)
    fun onFailure()
}
