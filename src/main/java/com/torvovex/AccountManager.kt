package com.torvovex

import com.dalvivex.sdk.platform.PassportOSHelper
import com.dalvivex.sdk.platform.common.db.daoImpl.AccountEntityDaoImpl
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.entity.AccountEntity
import com.landaren.platform.account.oversea.sdk.SignOutStrategy
import com.landaren.platform.account.oversea.sdk.domain.model.Account
import com.landaren.platform.account.oversea.sdk.domain.model.SignInHistory
import com.landaren.platform.account.oversea.sdk.domain.model.SignInRecord
import com.landaren.platform.account.oversea.sdk.manager.LoginType

/**
 * The account list in passport mode: the passport sign-in history as [AccountEntity]s (uid = aid, token = the game
 * token, else the sToken), and the guests, which passport does not know, from the device's account list.
 */
object AccountManager {
    private fun Account.toEntity(time: Long = System.currentTimeMillis()) = AccountEntity(
        aid ?: "", gameToken ?: sToken?.tokenStr ?: "", when (loginType) {
            LoginType.GOOGLE -> 4
            LoginType.FACEBOOK -> 5
            LoginType.TWITTER -> 6
            else -> 2
        }, loginTime = time
    )

    fun getAccountList(excludeThirdParty: Boolean): List<AccountEntity>? {
        val history = PassportOSHelper.passportPlatform()?.getSignInHistory(excludeThirdParty)?.data.orEmpty()
        val guests = AccountEntityDaoImpl().getAllByTypesOrderByLoginTime(3).orEmpty()
        return (history.map { it.account.toEntity(it.signInTime) } + guests).sortedByDescending { it.loginTime }
    }

    /**
     * The first valid account: the passport's signed-in account (none third-party when [excludeThirdParty]), else the
     * newest saved guest that still has its token (one signed out keeps its row without it).
     */
    fun getFirstAccountEntity(excludeThirdParty: Boolean): AccountEntity? = PassportOSHelper.passportPlatform()?.getCurrentAccount()
        ?.takeIf { !excludeThirdParty || !it.loginType.isThirdParty() }?.toEntity()
        ?: AccountEntityDaoImpl().getAllByTypesOrderByLoginTime(3)?.firstOrNull { it.token.isNotEmpty() }

    fun deleteAccount(entity: AccountEntity) {
        if (entity.type == 3) AccountEntityDaoImpl().deleteById(entity.id)
        else PassportOSHelper.passportPlatform()?.deleteAccountByAid(entity.uid)
    }

    /** Signs the current account out on the device ([remote]: on the server too); a guest's saved token is emptied. */
    fun clearCurrentAccount(remote: Boolean) {
        (SdkConfig.getInstance().currentAccountEntity ?: getFirstAccountEntity(false))?.takeIf { it.type == 3 }
            ?.let { AccountEntityDaoImpl().saveOrUpdate(AccountEntity(it.uid, "", 3, it.country, loginTime = it.loginTime)) }
        SdkConfig.getInstance().clearCurrentAccountEntity()
        PassportOSHelper.passportPlatform()
            ?.signOut(if (remote) SignOutStrategy.LOCAL_AND_REMOTE else SignOutStrategy.MEMORY_AND_LOCAL)
    }

    /** The passport's current account (a saved guest when passport has none), kept as the SDK's current account. */
    fun getCurrentAccountEntity(inMemory: Boolean = false): AccountEntity? {
        val platform = PassportOSHelper.passportPlatform()
        val account = if (inMemory) platform?.getCurrentAccountInMemory() else platform?.getCurrentAccount()
        val entity = account?.toEntity() ?: SdkConfig.getInstance().currentAccountEntity?.takeIf { it.type == 3 }
        SdkConfig.getInstance().currentAccountEntity = entity
        return entity
    }

    /** Moves the device's earlier account list (types 2, 4, 5, 6) into the passport history once, then goes on. */
    fun migrateAccountList(callback: () -> Unit) {
        val platform = PassportOSHelper.passportPlatform()
        if (platform != null && !platform.getAccountListMigrationStatus()) {
            val types = intArrayOf(2, 4, 5, 6)
            val records = AccountEntityDaoImpl().getAllByTypesOrderByLoginTime(*types).orEmpty().map {
                SignInRecord(Account(it.uid, "", gameToken = it.token, loginType = when (it.type) {
                    4 -> LoginType.GOOGLE
                    5 -> LoginType.FACEBOOK
                    6 -> LoginType.TWITTER
                    else -> LoginType.PASSWORD.EMAIL
                }), it.loginTime)
            }
            platform.migrateMDKAccountsToSignInHistory(SignInHistory(records))
            platform.setAccountListMigrationStatus(true)
        }
        callback()
    }

    fun toGuestAccountEntity(account: AccountEntity) =
        AccountEntity(account.uid, account.token, 3, account.country, loginTime = System.currentTimeMillis())

    /** Keeps the guest in the device's account list, as the current account. */
    fun saveGuestAccount(guest: AccountEntity) {
        AccountEntityDaoImpl().saveOrUpdate(guest)
        SdkConfig.getInstance().currentAccountEntity = guest
    }
}
