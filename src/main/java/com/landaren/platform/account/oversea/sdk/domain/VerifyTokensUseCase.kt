/*
 * Verifies SToken, CToken and LToken lists for the signed-in account and reports a single combined
 * result to the caller. It first requires a current, signed-in account. Each token is then handed
 * to TokenManager, and every answer flows into one shared callback. That callback counts down the
 * outstanding tokens and decides when the caller is told.
 */
package com.landaren.platform.account.oversea.sdk.domain

import com.landaren.platform.account.oversea.sdk.SignOutStrategy
import com.landaren.platform.account.oversea.sdk.domain.model.Account
import com.landaren.platform.account.oversea.sdk.domain.model.AccountException
import com.landaren.platform.account.oversea.sdk.domain.model.AccountSystemException
import com.landaren.platform.account.oversea.sdk.domain.model.Token
import com.landaren.platform.account.oversea.sdk.internal.constant.InternalErrorCode
import com.landaren.platform.account.oversea.sdk.manager.AccountManager
import com.landaren.platform.account.oversea.sdk.manager.SignInManager
import com.landaren.platform.account.oversea.sdk.manager.TokenManager
import com.landaren.platform.account.oversea.sdk.manager.callback.VerifySTokenCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.VerifyTokenCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.VerifyTokenListCallback

public class VerifyTokensUseCase {
    public operator fun invoke(
        sTokenList: List<Token.SToken>? = null,
        cTokenList: List<Token.CToken>? = null,
        lTokenList: List<Token.LToken>? = null,
        callback: VerifyTokenListCallback? = null,
    ) {
        // 进行校验时应该已经登录成功
        val account = AccountManager.currentAccount
        // A null account or a signed-out flag clears the account from memory and local storage
        // before failing with ERROR_USER_NOT_SIGNED_IN.
        if (account == null || !AccountManager.isSignedIn) {
            SignInManager.signOut(SignOutStrategy.MEMORY_AND_LOCAL)
            callback?.onFailure(AccountSystemException(InternalErrorCode.ERROR_USER_NOT_SIGNED_IN, "user is not signed in when calling verifyTokens"))
            return
        }
        // For example, two STokens, one CToken and a null LToken list give 3 outstanding answers.
        var total = (sTokenList?.size ?: 0) + (cTokenList?.size ?: 0) + (lTokenList?.size ?: 0)
        // One answer: success once every token passed (or none was given), else the first failure.
        var failed = false
        // No tokens means no verify calls follow, so this is the only callback the caller gets.
        if (total == 0) {
            callback?.onSuccess(account)
        }
        // 所有 token 校验完成后回调
        val verifyTokenCallback = object : VerifyTokenCallback {
            override fun onSuccess(token: Token) {
                // With 3 tokens all passing, the third success brings total to 0 and the caller
                // hears success once.
                total--
                if (total == 0 && !failed) {
                    callback?.onSuccess(account)
                }
            }

            // The first failure is reported at once; if the second of 3 fails, the third success
            // still drops total to 0, but the failed flag blocks the success callback.
            override fun onFailure(token: Token, exception: AccountException) {
                total--
                if (!failed) {
                    callback?.onFailure(exception)
                }
                failed = true
            }
        }
        sTokenList?.forEach { token ->
            TokenManager.verifySToken(account, object : VerifySTokenCallback {
                override fun onSuccess(account: Account) {
                    verifyTokenCallback.onSuccess(token)
                }

                override fun onFailure(exception: AccountException) {
                    verifyTokenCallback.onFailure(token, exception)
                }
            })
        }
        cTokenList?.forEach { token ->
            TokenManager.verifyCookieToken(token, account, verifyTokenCallback)
        }
        lTokenList?.forEach { token ->
            TokenManager.verifyLToken(token, account, verifyTokenCallback)
        }
    }
}
