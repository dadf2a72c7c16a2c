/*
 * Declares the result interfaces of the SDK's web pages. Each page may end with a close code, and
 * the Twitter page can also pass back an access token or report an error page.
 */
package com.landaren.platform.account.oversea.sdk.manager.callback

/** The risk-verification page's results. */
interface IRiskVerifyWebCallback {
    fun onVerifySuccess()
    fun onClose(code: Int)
}

/** The Twitter sign-in page's results. */
interface ITwitterSignInCallback {
    fun onSuccess(accessToken: String)
    fun onShowErrorPage()
    fun onClose(code: Int)
    fun onError()
}

/** The Vietnam real-name page's results. */
interface IVNRealnameWebViewCallback {
    fun onSuccess()
    fun onClose(code: Int)
}
