/*
 * Verifies the account picked on the select-login screen through the shared passport helper. It
 * reuses this presenter's model, cast to the guest-login contract, and its subscription set, and
 * finishes the host SDK activity when the helper calls back.
 */
package com.dalvivex.sdk.platform.module.login.passport

import com.dalvivex.sdk.platform.common.http.ApiContract
import com.dalvivex.sdk.platform.entity.AccountEntity
import com.dalvivex.sdk.platform.module.login.SelectUiActivity
import com.dalvivex.sdk.platform.module.login.SelectUiPresenter

/**
 * select ui presenter
 */
class PassportSelectUiPresenter(activity: SelectUiActivity) : SelectUiPresenter(activity) {
    /**
     * verify selected account at select login view
     *
     * @param accountEntity
     */
    override fun startVerify(accountEntity: AccountEntity) {
        // The cast throws ClassCastException if mModel is not an ApiContract.GuestLogin.
        PassportLoginHelper.selectUIVerifyLogin(accountEntity, (mModel as ApiContract.GuestLogin), compositeSubscription, null) {
            mActivity.sdkActivity.finish()
        }
    }
}
