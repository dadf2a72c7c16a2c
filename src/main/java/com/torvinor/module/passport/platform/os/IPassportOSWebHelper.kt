/*
 * Declares the passport web pages the overseas module can open: registration, email binding,
 * password recovery, Twitter sign-in, risk verification, Vietnam real-name checks and plain URLs.
 * Each page reports its outcome through the callback passed in, so callers learn the result
 * asynchronously rather than from a return value.
 */
package com.torvinor.module.passport.platform.os

import com.landaren.platform.account.oversea.sdk.RiskVerifyActionType
import com.landaren.platform.account.oversea.sdk.manager.callback.IBindEmailCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.IEmailRegisterCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.IForgotPasswordCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.IRiskVerifyCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.ITwitterSignInWebCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.IVNRealnameCallback

/**
 * Callbacks are optional for registration, password recovery and Twitter sign-in, but required for
 * email binding, risk verification and real-name checks, which also need a ticket.
 */
interface IPassportOSWebHelper {
    /**
     * 注册页面
     */
    fun showEmailRegisterWeb(callback: IEmailRegisterCallback? = null)

    /**
     * 绑定邮箱页面
     */
    fun showBindEmailWeb(bindEmailTicket: String, isAccountPwd: Boolean, callback: IBindEmailCallback)

    /**
     * 忘记密码页面
     */
    fun showForgotPasswordWeb(accountName: String = "", callback: IForgotPasswordCallback? = null)

    /**
     * twitter登录
     */
    fun showTwitterSignInWeb(callback: ITwitterSignInWebCallback? = null)

    /**
     * 打开网页
     * @param url 网页链接
     */
    fun openWebPage(url: String, isOpenNewWindow: Boolean = false)

    /**
     * 风控验证
     */
    fun showRiskVerifyWeb(actionTicket: String, actionType: RiskVerifyActionType, callback: IRiskVerifyCallback)

    /**
     * 越南实名
     */
    fun showVNRealnameWeb(actionTicket: String, callback: IVNRealnameCallback)
}
