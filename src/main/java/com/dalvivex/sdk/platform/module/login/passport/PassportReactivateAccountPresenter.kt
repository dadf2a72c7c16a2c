/*
 * Reactivates a deactivated account through the passport platform, showing a loading dialog while
 * the request runs and tracking the attempt and its result. The one-shot risk verification action
 * type is read and cleared before the request. The callback picks what follows a failure by error
 * code. The three CLOSE_ codes return to account login, a protective sign-in ban goes to password
 * reset, and any other code shows a mapped toast. On success the current account entity enters the
 * shared after-login flow, tagged "reactivate".
 */
package com.dalvivex.sdk.platform.module.login.passport

import com.landaren.platform.account.oversea.sdk.RiskVerifyActionType
import com.landaren.platform.account.oversea.sdk.domain.model.Account
import com.landaren.platform.account.oversea.sdk.domain.model.AccountException
import com.landaren.platform.account.oversea.sdk.internal.constant.InternalErrorCode
import com.landaren.platform.account.oversea.sdk.manager.callback.IReactivateCallback
import com.dalvivex.sdk.platform.PassportOSHelper
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.module.login.LoginTrackerHelper
import com.dalvivex.sdk.platform.module.login.ReactivateAccountActivity
import com.dalvivex.sdk.platform.module.login.ReactivateAccountPresenter
import com.dalvivex.sdk.platform.trace.MDKOSTracker
import com.torvovex.AccountManager
import com.torvovex.ErrorCodeMapping
import com.torvinor.module.passport.platform.os.utils.PassportLogUtil
import com.landaren.combo.plugin.ui.ReplaceableUIManager

class PassportReactivateAccountPresenter(val activity: ReactivateAccountActivity) :ReactivateAccountPresenter(activity){

    override fun reactivate() {

        // Tracked once before the request, then again in each callback with a result value.
        MDKOSTracker.trackActive(2)

        // Falls back to password-account verification when no action type was stored, so the
        // request always has a type.
        val actionType = PassportOSHelper.getRiskVerifyActionType() ?: RiskVerifyActionType.TYPE_PWD_ACCOUNT
        // 一次性参数，使用后就需要及时置空
        PassportOSHelper.setRiskVerifyActionType(null)

        // Shown before the request starts; each callback hides it first, so the loading dialog
        // closes on either outcome.
        val progressHelper = PassportProgressHelper().apply {
            showProgressWithLoading(OSTools.getString("login_request"))
        }

        PassportOSHelper.passportPlatform()?.apply {
            this.reactivateAccount(arrayListOf(),0,actionType,object :
                IReactivateCallback {
                override fun onFailure(exception: AccountException) {
                    progressHelper.hideProgressWithLoading()

                    MDKOSTracker.trackActive(MDKOSTracker.Result.FAIL.value)

                    PassportLogUtil.i("PassportReactivateAccountPresenter onFailure ${exception.code} ${exception.message}")

                    when (exception.code) {
                        InternalErrorCode.CLOSE_BACK_PRESSED,
                        InternalErrorCode.CLOSE_JS_ERROR,
                        InternalErrorCode.CLOSE_NORMAL -> {
                            // The stored account name falls back to an empty string when none is
                            // set, here and in the ban branch below.
                            PassportLoginManager.back2AccountLogin(PassportOSHelper.reactivateAccountName ?: "")
                        }
                        // password has to be reset before the account can be reactivated
                        InternalErrorCode.SIGN_IN_PROTECTIVE_BAN -> {
                            // The lambda passed to forgotPassword goes back to account login with
                            // the same stored name.
                            PassportLoginManager.forgotPassword(PassportOSHelper.reactivateAccountName ?: "", {
                                PassportLoginManager.back2AccountLogin(PassportOSHelper.reactivateAccountName ?: "")
                            })
                        }
                        else -> {
                            // When the mapping returns null for an exception, no toast is shown.
                            ErrorCodeMapping.exceptionToToastMessage(exception)?.let {
                                ReplaceableUIManager.showToast(it)
                            }
                        }
                    }
                }

                override fun onSuccess(account: Account) {
                    progressHelper.hideProgressWithLoading()

                    MDKOSTracker.trackActive(MDKOSTracker.Result.SUCCESS.value)

                    // The after-login flow takes the entity from AccountManager, not the Account
                    // given to this callback.
                    val accountData = AccountManager.getCurrentAccountEntity()

                    PassportLoginManager.afterLogin(accountData,null,"reactivate",isNewRegister = false,loginType = LoginTrackerHelper.getReactivateLoginMethod())
                }
            })
        }

    }
}
