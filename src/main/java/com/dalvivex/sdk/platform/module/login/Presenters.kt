/*
 * Declares the login module's presenters as abstract classes that subclasses fill in, plus a model
 * that performs guest login. The auto-login presenter and the account list presenter each hold a
 * model that hands guest login to SelectAccountPluginModel. The account list's version also acts
 * on every guest result it emits, before subscribers get it: it converts the result to an account
 * entity, saves it through AccountManager and reports the login to LoginManager.
 */
package com.dalvivex.sdk.platform.module.login

import com.dalvivex.sdk.platform.common.http.ApiContract
import com.dalvivex.sdk.platform.common.mvp.BaseMvpModel
import com.dalvivex.sdk.platform.entity.AccountEntity
import com.dalvivex.sdk.platform.entity.GuestLoginEntity
import com.dalvivex.sdk.platform.pluginui.selectaccount.SelectAccountPluginModel
import com.torvovex.AccountManager
import okhttp3.RequestBody
import rx.Observable
import rx.subscriptions.CompositeSubscription

/** The account-login screen's presenter: e-mail/password and third-party login. */
abstract class AccountLoginPresenter {
    val interfaceId = "Login.OverseaAccountLogin"
    /**
     * Public and mutable so the screen can change it; it starts true.
     */
    var clickable = true

    abstract fun login(username: String?, password: String?, id: String?, challenge: String?, seccode: String?, validate: String?)

    abstract fun check(username: String?, password: String?)

    abstract fun thirdPartyLogin(type: Int, token: String, autoLogin: Boolean)

    abstract fun onSuccess(result: String?)

    abstract fun saveGuestAccountEntity(account: AccountEntity)
}

/** Signs the last account in again, with no screen of its own (its interface id is the loading view's). */
abstract class AutoLoginNoticePresenter {
    val interfaceId = "Common.Loading"
    val compositeSubscription = CompositeSubscription()
    /**
     * Each presenter gets its own AutoLoginNoticeModel, held under the BaseMvpModel type.
     */
    val mModel: BaseMvpModel = AutoLoginNoticeModel()
    private var clickable = true

    abstract fun getFirstAccountEntity(): AccountEntity?

    abstract fun startVerify(accountEntity: AccountEntity)

    abstract fun thirdPartyLogin(type: Int, token: String, autoLogin: Boolean)

    /** The tracker's auto-login type of an account type. */
    fun getAutoLoginEventType(type: Int) = type

    fun setClickable(clickable: Boolean) {
        this.clickable = clickable
    }
}

/**
 * A plain delegate: each call builds a new SelectAccountPluginModel and returns its guest login
 * stream unchanged, with no side effects of its own.
 */
class AutoLoginNoticeModel : ApiContract.GuestLogin {
    override fun guestLogin(params: RequestBody): Observable<GuestLoginEntity> =
        SelectAccountPluginModel().guestLogin(params)
}

abstract class ReactivateAccountPresenter(val mActivity: ReactivateAccountActivity) {
    abstract fun reactivate()
}

/** The account list's presenter; its guest login keeps the guest and reports the login. */
abstract class SelectUiPresenter(val mActivity: SelectUiActivity) {
    val compositeSubscription = CompositeSubscription()
    val mModel: BaseMvpModel = object : ApiContract.GuestLogin {
        override fun guestLogin(params: RequestBody): Observable<GuestLoginEntity> =
            SelectAccountPluginModel().guestLogin(params).doOnNext {
                val guest = AccountManager.toGuestAccountEntity(it.obtainGuest())
                AccountManager.saveGuestAccount(guest)
                // The guest is saved before loginResult is called, so the saved account already
                // exists when the login is reported.
                LoginManager.getInstance().loginResult(guest.uid, guest.token, true, guest.country)
            }
    }

    abstract fun startVerify(accountEntity: AccountEntity)
}
