/*
 * Routes account reads and writes either to the passport-os module or to the local account DAO and
 * SdkConfig. The module path is used when the module loads and reports itself enabled. Each
 * branching method calls isOpenPassport on every call, and that reloads the module through
 * passportPlatform, so the chosen backend can change between calls. The object also holds two
 * pieces of shared mutable state: a risk verify action type kept through plain accessors, and a
 * reactivation account name that getReactivateUserName reads once and then clears.
 */
package com.dalvivex.sdk.platform

import com.torvinor.module.passport.platform.os.IPassportOSWebHelper
import com.torvinor.module.passport.platform.os.IPassportPlatformOSModuleInternal
import com.torvinor.openapi.ComboApplication
import com.landaRen.support.utils.PreferenceTools
import com.landaren.combo.framework.ModulesManager
import com.landaren.platform.account.oversea.sdk.RiskVerifyActionType
import com.dalvivex.sdk.platform.common.db.daoImpl.AccountEntityDaoImpl
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.entity.AccountEntity
import com.torvovex.AccountManager

object PassportOSHelper {

    /**
     * Process-wide and nullable; nothing here resets it, so it keeps the last value set until
     * setRiskVerifyActionType is called again.
     */
    private var riskVerifyActionType: RiskVerifyActionType? = null

    /**
     * Read only by getReactivateUserName in passport mode, which returns it and then clears it, so
     * a caller must set it before each read.
     */
    var reactivateAccountName: String? = null

    fun setRiskVerifyActionType(type: RiskVerifyActionType?) {
        riskVerifyActionType = type
    }

    fun getRiskVerifyActionType(): RiskVerifyActionType? {
        return riskVerifyActionType
    }

    /**
     * Any Throwable from loading or casting yields null, so a missing or incompatible module looks
     * the same as passport being off.
     */
    @JvmStatic
    fun passportPlatform(): IPassportPlatformOSModuleInternal? = try {
        ModulesManager.loadModule("passport-os") as IPassportPlatformOSModuleInternal?
    } catch (e: Throwable) {
        null
    }

    @JvmStatic
    fun isOpenPassport(): Boolean {
        // A null module or a disabled one both give false, which sends every branching method
        // below to the DAO path.
        return passportPlatform()?.isEnabled() ?: false
    }

    fun getPassportAppId(): String? {
        return passportPlatform()?.passportAppId()
    }

    @JvmStatic
    fun getPassportWebHelper(): IPassportOSWebHelper? {
        return passportPlatform()?.getWebHelper()
    }

    @JvmStatic
    fun getAccountListCountExcludeThirdParty(): Long {
        return if (isOpenPassport()) {
            // A null list from AccountManager counts as 0 rather than failing.
            AccountManager.getAccountList(true)?.size?.toLong() ?: 0L
        } else {
            AccountEntityDaoImpl().countByTypes(2, 3)
        }
    }

    @JvmStatic
    fun getAccountListExcludeThirdParty(): List<AccountEntity>? {
        return if (isOpenPassport()) {
            AccountManager.getAccountList(true)
        } else {
            AccountEntityDaoImpl().getAllByTypesOrderByLoginTime(2, 3)
        }
    }

    /**
     * 获取第一个有效MI账号（排除第三方登录的）
     */
    @JvmStatic
    fun getFirstAccountExcludeThirdParty(): AccountEntity? {
        return if (isOpenPassport()) {
            AccountManager.getFirstAccountEntity(true)
        } else {
            AccountEntityDaoImpl()
                .getFirstAccountEntityByTypes(2, 3)
        }
    }

    /**
     *  获取第一个有效账号（包含第三方登录的）
     */
    @JvmStatic
    fun getFirstAccount(): AccountEntity? {
        return if (isOpenPassport()) {
            AccountManager.getFirstAccountEntity(false)
        } else {
            AccountEntityDaoImpl()
                .getFirstAccountEntity()
        }
    }

    /**
     * A null entity is ignored; otherwise the open path deletes through AccountManager and the
     * other path deletes by the entity's id.
     */
    @JvmStatic
    fun deleteAccount(accountEntity: AccountEntity?) {
        accountEntity?.apply {
            if (isOpenPassport()) {
                AccountManager.deleteAccount(this)
            } else {
                AccountEntityDaoImpl()
                    .deleteById(id)
            }
        }
    }

    @JvmStatic
    fun getReactivateUserName(): String? {
        return if (isOpenPassport()) {
            // The name is consumed: a second call returns null until reactivateAccountName is set
            // again.
            val name = reactivateAccountName
            reactivateAccountName = null
            name
        } else {
            val accountEntity = SdkConfig.getInstance().tempAccountEntity
            // Only a temp entity whose type is 2 yields a name; a null entity or any other type
            // returns null.
            if (accountEntity != null && accountEntity.type == 2) {
                accountEntity.loginAccount
            } else null
        }
    }

    @JvmStatic
    fun updateGameTokenAndDeleteSToken(gameToken: String) {
        if (isOpenPassport()) {
            passportPlatform()?.updateGameTokenAndDeleteSToken(gameToken)
        } else {
            // The token is written onto the current entity first, so the save on the next line
            // persists the new value.
            SdkConfig.getInstance().currentAccountEntity.token = gameToken
            AccountEntityDaoImpl().saveOrUpdate(SdkConfig.getInstance().currentAccountEntity)
        }
    }

    @JvmStatic
    fun clearLoginStatus() {
        if (isOpenPassport()) {
            AccountManager.clearCurrentAccount(false)
        } else {
            // Outside passport mode, the flag is stored as true under "login_status_os" instead of
            // clearing an account.
            PreferenceTools.saveBoolean(
                ComboApplication.getContext(),
                "login_status_os",
                true
            )
        }
    }
}
