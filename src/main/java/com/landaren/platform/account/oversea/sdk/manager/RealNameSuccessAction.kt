/*
 * Runs after a successful real-name step in a password login. It reports success, then repeats the
 * login with the original credentials, agreements and callback, adding the real-name header value.
 */
package com.landaren.platform.account.oversea.sdk.manager

import android.app.Activity

import com.landaren.platform.account.oversea.sdk.internal.report.ReportUtils
import com.landaren.platform.account.oversea.sdk.manager.callback.ISignInCallback

internal class RealNameSuccessAction(
    private val activity: Activity,
    private val username: String,
    private val password: String,
    private val selectedAgreements: ArrayList<String>,
    private val signInCallback: ISignInCallback?,
    private val realnameHeaderValue: String
) : () -> Unit {
    override operator fun invoke() {
        ReportUtils.reportSignInVNRealnameEndSuccess()
        // realNameParam is passed by name, so the retry carries only the real-name value and no
        // captcha or verify parameter.
        SignInManager.loginByPassword(
            activity,
            username,
            password,
            selectedAgreements,
            signInCallback,
            realNameParam = realnameHeaderValue
        )
    }
}
