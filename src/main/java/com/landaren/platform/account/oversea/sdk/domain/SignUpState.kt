/*
 * Sealed states of the sign-up flow, each exposing a constant name string. Idle holds no data.
 * Every other state extends HotState, which carries the account, the action ticket, the optional
 * verify method combinations and optional user info. Moving from one hot state to another can
 * therefore pass these four values forward unchanged.
 */
package com.landaren.platform.account.oversea.sdk.domain

import com.landaren.platform.account.oversea.sdk.data.remote.entity.signup.VerifyMethodCombinationEntity
import com.landaren.platform.account.oversea.sdk.internal.report.data.entity.UserInfo

internal sealed class SignUpState {

    /**
     * Each subclass returns a fixed literal equal to its own class name.
     */
    abstract val name: String

    object Idle : SignUpState() {
        override val name: String
            get() = "Idle"
    }

    /**
     * Abstract and without a name of its own, so only its three concrete subclasses can be built,
     * each supplying its label.
     */
    abstract class HotState(
        val account: String,
        val actionTicket: String,
        val verifyMethodCombination: List<VerifyMethodCombinationEntity>?,
        val userInfo: UserInfo?
    ) : SignUpState()

    class ActionTicketCreated(
        account: String,
        actionTicket: String,
        verifyMethodCombination: List<VerifyMethodCombinationEntity>?,
        userInfo: UserInfo?
    ) : HotState(account, actionTicket, verifyMethodCombination, userInfo) {
        override val name = "ActionTicketCreated"
    }

    class EmailCaptchaCreated(
        account: String,
        actionTicket: String,
        verifyMethodCombination: List<VerifyMethodCombinationEntity>?,
        userInfo: UserInfo?
    ) : HotState(account, actionTicket, verifyMethodCombination, userInfo) {
        override val name = "EmailCaptchaCreated"

    }

    class EmailCaptchaVerified(
        account: String,
        actionTicket: String,
        verifyMethodCombination: List<VerifyMethodCombinationEntity>?,
        userInfo: UserInfo?
    ) : HotState(account, actionTicket, verifyMethodCombination, userInfo) {
        override val name = "EmailCaptchaVerified"

    }

}
