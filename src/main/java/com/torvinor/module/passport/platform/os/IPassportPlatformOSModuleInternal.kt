/*
 * Declares the internal contract of the overseas passport module. It covers enabled and
 * initialized state, web page access, sign-in by email, third party, stored account or auth
 * ticket, reactivation, sign-out, and local account storage and history. Most operations report
 * results through callbacks, and loginByAuthTicket instead splits its outcomes into one lambda per
 * case such as success, failure, risk verification, bans, real-name checks, reactivation and email
 * binding. The last group moves accounts from mdk storage into the current account and sign-in
 * history, and keeps a stored flag recording whether the account list has been migrated.
 */
package com.torvinor.module.passport.platform.os

import com.landaren.combo.interf.IComboModuleInterfaceRoot
import com.landaren.combo.interf.IGameLifecycle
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
 * Implementations must also provide every member of IComboModuleInterfaceRoot and IGameLifecycle,
 * so the module is reached through the combo interface root and receives game lifecycle calls
 * alongside the passport operations below.
 */
interface IPassportPlatformOSModuleInternal : IComboModuleInterfaceRoot, IGameLifecycle {
    /**
     * Being enabled and being initialized are queried separately, so an enabled module can still
     * report hasInitialized as false.
     */
    fun isEnabled(): Boolean

    /**
     * 是否已经初始化
     */
    fun hasInitialized(): Boolean

    /**
     * The result is nullable, so callers must handle a missing helper before opening any web page.
     */
    fun getWebHelper(): IPassportOSWebHelper?

    /**
     * 返回passport AppId
     */
    fun passportAppId(): String?

    /**
     * 返回passport 授权key
     */
    fun hoyolabAuthorizeKey(): String?

    /**
     * 邮箱账号登录接口
     */
    fun signIn(
        username: String,
        password: String,
        selectedAgreements: ArrayList<String>,
        callback: ISignInCallback?
    )

    /**
     * 三方登录
     */
    fun signInByThirdParty(
        thirdPartyType: ThirdPartyType,
        token: String,
        selectedAgreements: ArrayList<String>,
        callback: IThirdPartySignInCallback? = null
    )

    /**
     * 根据authTicket进行登录
     *
     * @param onSuccess 成功回调
     * @param onFailure 失败回调
     * @param onNeedRiskVerify 需要风控验证回调
     * @param onNeedAccountBan 封禁状态回调
     */
    fun loginByAuthTicket(
        authTicket: String,
        aigisParam: String? = null,
        verifyParam: String? = null,
        realNameParam: String? = null,
        onSuccess: (Account) -> Unit,
        onFailure: (AccountException) -> Unit,
        onNeedRiskVerify: (String, String, () -> Unit, () -> Unit) -> Unit,
        onNeedProtectiveBan: () -> Unit,
        onNeedAccountBan: (displayMsg: String) -> Unit,
        onNeedVietnamRealName: (String, () -> Unit, () -> Unit) -> Unit,
        onNeedReactive: (String) -> Unit,
        onNeedBindEmail: (String) -> Unit
    )

    /**
     * 恢复注销
     */
    fun reactivateAccount(
        selectedAgreements: ArrayList<String>,
        signInCallbackType: Int,
        riskVerifyActionType: RiskVerifyActionType,
        callback: IReactivateCallback? = null
    )

    /**
     * 退出登录(清除已登录的账号信息)
     *
     * @param strategy 退出现有账号的策略
     * @param callback 退出回调
     */
    fun signOut(
        strategy: SignOutStrategy = SignOutStrategy.LOCAL_AND_REMOTE,
        callback: SignOutCallback? = null
    )

    /**
     * 获取当前账号信息（内存）
     */
    fun getCurrentAccountInMemory(): Account?

    /**
     * 获取当前账号信息
     */
    fun getCurrentAccount(): Account?

    /**
     * 根据aid删除指定账号
     */
    fun deleteAccountByAid(aid: String): Boolean

    /**
     * 删除所有账号
     */
    fun deleteAllAccounts(): Boolean

    /**
     * 使用账号列表中的记录进行token登录验证
     */
    fun accountListSignInVerify(aid: String, callback: ITokenSignInCallback?)

    /**
     * 获取登录历史记录
     */
    fun getSignInHistory(excludeThirdParty: Boolean): SignInHistory?

    /**
     * 更新gameToken到本地账号信息中并删除stoken
     */
    fun updateGameTokenAndDeleteSToken(gameToken: String)

    /**
     * 自动登录验证
     */
    fun autoSignInVerify(callback: ITokenSignInCallback?)

    /**
     * 获取账号列表是否已完成迁移
     */
    fun getAccountListMigrationStatus(): Boolean

    /**
     * 设置账号列表是否已完成迁移
     */
    fun setAccountListMigrationStatus(status: Boolean)

    /**
     * 迁移已登录的mdk账号信息
     */
    fun migrateMDKAccountToCurrentAccount(account: Account, lastSignedInTimeMillis: Long)

    /**
     * 迁移本地存储的mdk账号列表
     */
    fun migrateMDKAccountsToSignInHistory(signInHistory: SignInHistory)
}
