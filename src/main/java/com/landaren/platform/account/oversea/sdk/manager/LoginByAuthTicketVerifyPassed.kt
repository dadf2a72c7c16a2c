package com.landaren.platform.account.oversea.sdk.manager

import com.landaren.platform.account.oversea.sdk.domain.model.Account
import com.landaren.platform.account.oversea.sdk.domain.model.AccountException

/**
 * Retries the auth ticket login after a passed GeeTest verification.
 */
internal class LoginByAuthTicketVerifyPassed(
    private val authTicket: String,
    private val verifyParam: String,
    private val onSuccess: (Account) -> Unit,
    private val onFailure: (AccountException) -> Unit,
    private val onNeedRiskVerify:
        (
        verifyActionTicket: String,
        displayableMsg: String,
        onSuccess: () -> Unit,
        onFailure: () -> Unit
    ) -> Unit,
    private val onNeedProtectiveBan: () -> Unit,
    private val onNeedAccountBan: (String) -> Unit,
    private val onNeedVietnamRealName:
        (
        actionTicket: String,
        onSuccess: () -> Unit,
        onFailure: () -> Unit
    ) -> Unit,
    private val onNeedReactive: (String) -> Unit,
    private val onNeedBindEmail: (String) -> Unit
) : () -> Unit {
    /**
     * Runs after the GeeTest verification passes. It takes no arguments, so the verify param must
     * be captured at construction.
     */
    override fun invoke() {
        // Unlike the risk-verify retry, nothing is reported here. The verify param fills the third
        // slot, and the aigis and last slots stay null.
        SignInManager.loginByAuthTicket(
            authTicket,
            null, verifyParam, null,
            onSuccess, onFailure, onNeedRiskVerify, onNeedProtectiveBan,
            onNeedAccountBan, onNeedVietnamRealName, onNeedReactive, onNeedBindEmail
        )
    }
}
