/*
 * Exposes the passport account platform to the game as one object covering game lifecycle hooks,
 * status queries, sign-in, sign-out, account deletion, account queries and MDK account migration.
 * Of the lifecycle hooks, only onGameInitStart acts, by calling
 * PassportPlatformOSHandler.initPassportPlatformOS. Status flags, the app id, a key and the web
 * helper come from PassportPlatformOSHandler, and the migration flag comes from
 * AccountListMigrationHandler. Every account operation goes to TorvoVexNonUI. The object declares
 * no fields, so any state or call order lives in those three objects. setLanguage is the one call
 * here that checks a flag before acting.
 */
package com.torvinor.module.passport.platform.os

import android.app.Application
import com.torvinor.module.passport.platform.os.migration.AccountListMigrationHandler
import com.landaren.platform.account.oversea.sdk.TorvoVexNonUI
import com.landaren.platform.account.oversea.sdk.RiskVerifyActionType
import com.landaren.platform.account.oversea.sdk.SignOutStrategy
import com.landaren.platform.account.oversea.sdk.domain.model.Account
import com.landaren.platform.account.oversea.sdk.domain.model.AccountException
import com.landaren.platform.account.oversea.sdk.domain.model.SignInHistory
import com.landaren.platform.account.oversea.sdk.manager.ThirdPartyType
import com.landaren.platform.account.oversea.sdk.manager.callback.IReactivateCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.ISignInCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.IThirdPartySignInCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.ITokenSignInCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.SignOutCallback

/**
 * A singleton facade: apart from the flags and helpers read from PassportPlatformOSHandler and
 * AccountListMigrationHandler, each call is passed directly to TorvoVexNonUI with its arguments
 * unchanged.
 */
object PassportPlatformOSModule : IPassportPlatformOSModuleInternal {

    /**
     * Neither the Application nor the environment value is kept. These two methods, and every
     * lifecycle hook below except onGameInitStart, have empty bodies and touch no object.
     */
    override fun init(context: Application) {

    }

    override fun setEnvironment(env: Int) {

    }

    /**
     * This is the only lifecycle hook with an effect, and it hands startup to
     * PassportPlatformOSHandler.
     */
    override fun onGameInitStart() {
        PassportPlatformOSHandler.initPassportPlatformOS()
    }

    override fun onGameReconnection() {
    }

    override fun onGameInitSuccess() {
    }

    override fun onGameEnter(userId: String, region: String) {
    }

    override fun onGameExit() {
    }

    /**
     * Returns the handler's internal flag, the same one setLanguage checks. isEnabled below reads
     * a separate handler flag, so the two answers can differ.
     */
    override fun hasInitialized(): Boolean {
        return PassportPlatformOSHandler.isEnableInternal()
    }

    override fun isEnabled(): Boolean {
        return PassportPlatformOSHandler.isEnable()
    }

    /**
     * This value and the key below are nullable and returned exactly as the handler gives them, so
     * callers must cope with null.
     */
    override fun passportAppId(): String? {
        return PassportPlatformOSHandler.passportAppId()
    }

    override fun hoyolabAuthorizeKey(): String? {
        return PassportPlatformOSHandler.getHoyolabAuthorizeKey()
    }

    /**
     * Credentials and agreement ids go to the SDK as given. Any result arrives only through the
     * callback, which the type allows to be null.
     */
    override fun signIn(username: String, password: String, selectedAgreements: ArrayList<String>, callback: ISignInCallback?) {
        TorvoVexNonUI.signIn(username, password, selectedAgreements, callback)
    }

    override fun loginByAuthTicket(
        authTicket: String,
        aigisParam: String?,
        verifyParam: String?,
        realNameParam: String?,
        onSuccess: (Account) -> Unit,
        onFailure: (AccountException) -> Unit,
        onNeedRiskVerify: (actionTicket: String, message: String, onConfirm: () -> Unit, onCancel: () -> Unit) -> Unit,
        onNeedProtectiveBan: () -> Unit,
        onNeedAccountBan: (String) -> Unit,
        onNeedVietnamRealName: (actionTicket: String, onConfirm: () -> Unit, onCancel: () -> Unit) -> Unit,
        onNeedReactive: (String) -> Unit,
        onNeedBindEmail: (String) -> Unit) {
        // Every argument is passed by position, so the order here must match
        // TorvoVexNonUI.loginByAuthTicket exactly; each callback goes through unwrapped.
        TorvoVexNonUI.loginByAuthTicket(authTicket, aigisParam, verifyParam, realNameParam, onSuccess, onFailure, onNeedRiskVerify, onNeedProtectiveBan, onNeedAccountBan, onNeedVietnamRealName, onNeedReactive, onNeedBindEmail)
    }

    override fun signInByThirdParty(thirdPartyType: ThirdPartyType, token: String, selectedAgreements: ArrayList<String>, callback: IThirdPartySignInCallback?) {
        TorvoVexNonUI.signInByThirdParty(thirdPartyType, token, selectedAgreements, callback)
    }

    override fun autoSignInVerify(callback: ITokenSignInCallback?) {
        TorvoVexNonUI.autoSignInVerify(callback)
    }

    /**
     * Unlike autoSignInVerify above, this call names the account to verify by its aid.
     */
    override fun accountListSignInVerify(aid: String, callback: ITokenSignInCallback?) {
        TorvoVexNonUI.accountListSignInVerify(aid, callback)
    }

    override fun reactivateAccount(selectedAgreements: ArrayList<String>, signInCallbackType: Int, riskVerifyActionType: RiskVerifyActionType, callback: IReactivateCallback?) {
        TorvoVexNonUI.reactivateAccount(selectedAgreements, signInCallbackType, riskVerifyActionType, callback)
    }

    override fun signOut(strategy: SignOutStrategy, callback: SignOutCallback?) {
        TorvoVexNonUI.signOut(strategy, callback)
    }

    /**
     * The Boolean from the SDK is returned unchanged, and this module performs no check of the aid
     * first.
     */
    override fun deleteAccountByAid(aid: String): Boolean {
        return TorvoVexNonUI.deleteAccountByAid(aid)
    }

    override fun deleteAllAccounts(): Boolean {
        return TorvoVexNonUI.deleteAllAccounts()
    }


    /**
     * Two separate SDK calls back these getters, and either one may return null, which callers
     * must handle.
     */
    override fun getCurrentAccount(): Account? {
        return TorvoVexNonUI.getCurrentAccount()
    }

    override fun getCurrentAccountInMemory(): Account? {
        return TorvoVexNonUI.getCurrentAccountInMemory()
    }

    override fun getSignInHistory(excludeThirdParty: Boolean): SignInHistory? {
        return TorvoVexNonUI.getSignInHistory(excludeThirdParty)
    }

    /**
     * These two calls pass MDK account data into the SDK. Whether a migration has already run is
     * tracked separately through the status getter and setter below.
     */
    override fun migrateMDKAccountsToSignInHistory(signInHistory: SignInHistory) {
        TorvoVexNonUI.migrateMDKAccountsToSignInHistory(signInHistory)
    }

    override fun migrateMDKAccountToCurrentAccount(account: Account, lastSignedInTimeMillis: Long) {
        TorvoVexNonUI.migrateMDKAccountToCurrentAccount(account, lastSignedInTimeMillis)
    }

    /**
     * The migration flag is read from and written to AccountListMigrationHandler, not
     * TorvoVexNonUI.
     */
    override fun getAccountListMigrationStatus(): Boolean {
        return AccountListMigrationHandler.getAccountListMigrationStatus()
    }

    override fun setAccountListMigrationStatus(status: Boolean) {
        AccountListMigrationHandler.setAccountListMigrationStatus(status)
    }

    override fun getWebHelper(): IPassportOSWebHelper? {
        return PassportPlatformOSHandler.getWebHelper()
    }

    /**
     * The token is forwarded as is, with no validation here.
     */
    override fun updateGameTokenAndDeleteSToken(gameToken: String) {
        TorvoVexNonUI.updateGameTokenAndDeleteSToken(gameToken)
    }

    override fun setLanguage(lang: String) {
        // The language is not stored, so a call made while the internal flag is false is simply
        // lost. It must be repeated once hasInitialized returns true.
        if (PassportPlatformOSHandler.isEnableInternal()) {
            TorvoVexNonUI.updateLanguage(lang)
        }
    }
}
