/*
 * Handles the result of the sign-in captcha shown for a password login. Success re-runs
 * SignInManager.loginByPassword with the same credentials and agreements, plus the captcha result
 * string. Failure and cancel end the attempt through the caller's ISignInCallback. All three
 * outcomes are reported under the "geetest" tag, and those reports fire even when signInCallback
 * is null.
 */
package com.landaren.platform.account.oversea.sdk.manager

import android.app.Activity

import com.landaren.platform.account.oversea.sdk.internal.constant.geeCode2Exception
import com.landaren.platform.account.oversea.sdk.internal.report.ReportUtils
import com.landaren.platform.account.oversea.sdk.internal.shared.geetest.JiyanUtils
import com.landaren.platform.account.oversea.sdk.manager.callback.ISignInCallback

class GeetestCaptchaCallback(
    private val activity: Activity,
    private val username: String,
    private val password: String,
    private val selectedAgreements: ArrayList<String>,
    private val signInCallback: ISignInCallback?
) : JiyanUtils.AigisCallback {
    /**
     * The aigis value may be null and is passed on unchanged as the last positional argument of
     * the retried login.
     */
    override fun onSuccess(aigis: String?) {
        ReportUtils.reportSignInCaptchaEndSuccess("geetest")
        SignInManager.loginByPassword(
            activity,
            username,
            password,
            selectedAgreements,
            signInCallback,
            aigis
        )
    }

    /**
     * geeCode2Exception turns the captcha's numeric code and message into the exception handed to
     * the caller.
     */
    override fun onFailed(code: Int, msg: String) {
        ReportUtils.reportSignInCaptchaEndFailure("geetest")
        signInCallback?.onFailure(geeCode2Exception(code, msg))
    }

    /**
     * Cancel is reported as a captcha failure, but the caller gets onCancel with the raw code, not
     * onFailure.
     */
    override fun onCancel(code: Int) {
        ReportUtils.reportSignInCaptchaEndFailure("geetest")
        signInCallback?.onCancel(code)
    }
}
