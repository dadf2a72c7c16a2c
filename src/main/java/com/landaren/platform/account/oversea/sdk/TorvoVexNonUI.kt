/*
 * The facade the host calls. Each method delegates to a manager once init has filled TorvoVexInfo
 * and started reporting. Calls that need an activity fetch the current one at call time and, when
 * there is none, fail through their callback; the rest pass straight through. The history helpers
 * read the stored sign-in history, merge or filter it by aid, and write the whole list back.
 */
package com.landaren.platform.account.oversea.sdk

import android.app.Activity
import android.app.Application
import com.landaren.platform.account.oversea.sdk.domain.model.Account
import com.landaren.platform.account.oversea.sdk.domain.model.AccountException
import com.landaren.platform.account.oversea.sdk.domain.model.AccountSystemException
import com.landaren.platform.account.oversea.sdk.domain.model.SignInHistory
import com.landaren.platform.account.oversea.sdk.domain.model.SignInRecord
import com.landaren.platform.account.oversea.sdk.internal.constant.InternalErrorCode
import com.landaren.platform.account.oversea.sdk.internal.report.ReportUtils
import com.landaren.platform.account.oversea.sdk.internal.report.ReportWorker
import com.landaren.platform.account.oversea.sdk.internal.utils.TorvoVexActivityManager
import com.landaren.platform.account.oversea.sdk.manager.AccountManager
import com.landaren.platform.account.oversea.sdk.manager.FeatureSwitchManager
import com.landaren.platform.account.oversea.sdk.manager.GeeTestManager
import com.landaren.platform.account.oversea.sdk.manager.SignInManager
import com.landaren.platform.account.oversea.sdk.manager.ThirdPartySignInManager
import com.landaren.platform.account.oversea.sdk.manager.ThirdPartyType
import com.landaren.platform.account.oversea.sdk.manager.TokenManager
import com.landaren.platform.account.oversea.sdk.manager.TorvoVexEnvironment
import com.landaren.platform.account.oversea.sdk.manager.callback.IReactivateCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.IRiskVerifyCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.ISignInCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.IThirdPartySignInCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.ITokenSignInCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.SignOutCallback

/** The account SDK without its own UI: sign-in, tokens, sign-out and the accounts on the device. */
object TorvoVexNonUI {

    /** Sets the SDK's settings, starts its reports and loads the feature switches. */
    fun init(
        application: Application,
        appId: String,
        appVersion: String,
        gameBiz: String,
        deviceId: String,
        languageCode: String,
        environment: TorvoVexEnvironment = TorvoVexEnvironment.PROD,
        product: HoYoverseProducts = HoYoverseProducts.GAME,
        twitterKey: String? = null
    ) {
        // Every setting is stored before the three calls at the end, so those calls see this
        // call's values instead of the defaults.
        TorvoVexInfo.applicationContext = application
        TorvoVexInfo.appId = appId
        TorvoVexInfo.appVersion = appVersion
        TorvoVexInfo.gameBiz = gameBiz
        TorvoVexInfo.deviceID = deviceId
        TorvoVexInfo.languageCode = languageCode
        TorvoVexInfo.environment = environment
        TorvoVexInfo.product = product
        TorvoVexInfo.twitterKey = twitterKey
        // Nothing guards against a second init; it would overwrite every setting and repeat these
        // three calls.
        ReportUtils.init(application, null)
        ReportWorker.start()
        FeatureSwitchManager.init()
    }

    /** Runs the job on the current activity; without one the caller gets -20009. */
    private inline fun withActivity(onFailure: (AccountException) -> Unit, job: (Activity) -> Unit) =
        TorvoVexActivityManager.getCurrentActivity()?.let(job)
            ?: onFailure(AccountSystemException(InternalErrorCode.ERROR_NULL_ACTIVITY, "activity is null"))

    /**
     * When no activity is current, the failure goes to the callback and SignInManager is never
     * called; with a null callback that failure is silent.
     */
    fun signIn(username: String, password: String, selectedAgreements: ArrayList<String>, callback: ISignInCallback?) =
        withActivity({ callback?.onFailure(it) }) {
            SignInManager.signIn(it, username, password, selectedAgreements, callback)
        }

    /**
     * No activity is fetched here, unlike signIn; all twelve arguments pass unchanged to
     * SignInManager.
     */
    fun loginByAuthTicket(
        authTicket: String,
        aigisParam: String?,
        verifyParam: String?,
        realNameParam: String?,
        onSuccess: (Account) -> Unit,
        onFailure: (AccountException) -> Unit,
        onNeedRiskVerify: (String, String, () -> Unit, () -> Unit) -> Unit,
        onNeedProtectiveBan: () -> Unit,
        onNeedAccountBan: (String) -> Unit,
        onNeedVietnamRealName: (String, () -> Unit, () -> Unit) -> Unit,
        onNeedReactive: (String) -> Unit,
        onNeedBindEmail: (String) -> Unit
    ) = SignInManager.loginByAuthTicket(
        authTicket, aigisParam, verifyParam, realNameParam, onSuccess, onFailure, onNeedRiskVerify,
        onNeedProtectiveBan, onNeedAccountBan, onNeedVietnamRealName, onNeedReactive, onNeedBindEmail
    )

    /**
     * Uses the same activity gate as signIn, failing through the callback before
     * ThirdPartySignInManager is reached.
     */
    fun signInByThirdParty(
        thirdPartyType: ThirdPartyType,
        token: String,
        selectedAgreements: ArrayList<String>,
        callback: IThirdPartySignInCallback?
    ) = withActivity({ callback?.onFailure(it) }) {
        ThirdPartySignInManager.appLoginByThirdParty(it, thirdPartyType, token, selectedAgreements, callback)
    }

    /**
     * Passes through without an activity check, like accountListSignInVerify below.
     */
    fun autoSignInVerify(callback: ITokenSignInCallback?) = TokenManager.autoSignInVerify(callback)

    fun accountListSignInVerify(aid: String, callback: ITokenSignInCallback?) =
        TokenManager.accountListSignInVerify(aid, callback)

    /**
     * Uses the same activity gate; riskVerifyActionType passes on as the enum, not as its raw
     * code.
     */
    fun reactivateAccount(
        selectedAgreements: ArrayList<String>,
        signInCallbackType: Int,
        riskVerifyActionType: RiskVerifyActionType,
        callback: IReactivateCallback?
    ) = withActivity({ callback?.onFailure(it) }) {
        SignInManager.reactivateAccount(it, selectedAgreements, signInCallbackType, riskVerifyActionType, callback)
    }

    /**
     * There is no activity check, so sign-out works while no activity is current.
     */
    fun signOut(strategy: SignOutStrategy, callback: SignOutCallback?) = SignInManager.signOut(strategy, callback)

    fun deleteAccountByAid(aid: String): Boolean = AccountManager.deleteAccountByAid(aid)

    fun deleteAllAccounts(): Boolean = AccountManager.deleteAllAccounts()

    fun getCurrentAccount(): Account? = AccountManager.currentAccount

    fun getCurrentAccountInMemory(): Account? = AccountManager.currentAccountInMemory

    /**
     * Filtering builds a new SignInHistory and leaves the stored one alone. For a history holding
     * a password account and a third-party account, excludeThirdParty true returns only the first.
     * Both branches return a history, never null, despite the nullable return type.
     */
    fun getSignInHistory(excludeThirdParty: Boolean): SignInHistory? = AccountManager.getSignInHistory().let { history ->
        if (excludeThirdParty) SignInHistory(history.data.filter { !it.account.loginType.isThirdParty() }) else history
    }

    /** Accounts of the earlier account SDK join the history; entries of the same account are kept. */
    fun migrateMDKAccountsToSignInHistory(signInHistory: SignInHistory) {
        // Stored records stay first and in their order, and an incoming record is appended only
        // when no stored record has its aid. Stored [A, B] with incoming [B', C] saves [A, B, C].
        // Incoming records are not checked against each other.
        val known = AccountManager.getSignInHistory().data
        AccountManager.saveSignInHistory(known + signInHistory.data.filter { r -> known.none { it.account.aid == r.account.aid } })
    }

    fun migrateMDKAccountToCurrentAccount(account: Account, lastSignedInTimeMillis: Long) {
        // The migrated account becomes current before the history is rewritten.
        AccountManager.updateCurrentAccount(account)
        // The migrated record goes first and any record with the same aid is dropped, so stored
        // [A, B] migrating B saves [B with the new time, A].
        AccountManager.saveSignInHistory(
            listOf(SignInRecord(account, lastSignedInTimeMillis)) +
                AccountManager.getSignInHistory().data.filter { it.account.aid != account.aid }
        )
    }

    /** The game signed in with its own token: the account keeps that and drops its sToken. */
    fun updateGameTokenAndDeleteSToken(gameToken: String) {
        // Does nothing when no account is current; otherwise a copy with the new gameToken and a
        // null sToken replaces it, and every other field is kept.
        AccountManager.currentAccount?.let { AccountManager.updateCurrentAccount(it.copy(gameToken = gameToken, sToken = null)) }
    }

    /**
     * Returns the stored value unchanged, default included; init does not set it.
     */
    fun getDeviceFP(): String? = TorvoVexInfo.deviceFP

    fun updateLanguage(language: String) {
        // Affects only what reads languageCode afterwards; nothing already built is refreshed.
        TorvoVexInfo.languageCode = language
    }

    /**
     * The activity is passed in instead of looked up, so no activity gate applies.
     */
    fun startGeeTestVerify(actionTicket: String, activity: Activity, callback: IRiskVerifyCallback) =
        GeeTestManager.startGeeTestVerify(actionTicket, activity, callback)
}
