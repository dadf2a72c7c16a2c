/*
 * Sealed set of sign-up flow events, where only the action-ticket event carries data: the account,
 * the ticket, the allowed verify method combinations and optional user info; the others are
 * stateless singletons.
 */
package com.landaren.platform.account.oversea.sdk.domain

import com.landaren.platform.account.oversea.sdk.data.remote.entity.signup.VerifyMethodCombinationEntity
import com.landaren.platform.account.oversea.sdk.internal.report.data.entity.UserInfo

internal sealed class SignUpEvent {

    object OnEmailCaptchaCreated : SignUpEvent()

    object OnEmailCaptchaVerified : SignUpEvent()

    class OnActionTicketCreated(
        val account: String,
        val actionTicket: String,
        val verifyMethodCombination: List<VerifyMethodCombinationEntity>?,
        val userInfo: UserInfo?
    ) : SignUpEvent()

    object OnFinishSignUp : SignUpEvent()

    object OnAborted : SignUpEvent()

}
