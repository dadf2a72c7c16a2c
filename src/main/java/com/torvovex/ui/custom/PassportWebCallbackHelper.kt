package com.torvovex.ui.custom

import com.landaren.platform.account.oversea.sdk.internal.constant.InternalErrorCode
import com.landaren.platform.account.oversea.sdk.manager.callback.IBindEmailCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.IEmailRegisterCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.IForgotPasswordCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.IRiskVerifyCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.ITwitterSignInWebCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.IVNRealnameCallback

/** The caller's callback of each passport web page, set before the page opens; each reports once, then is cleared. */
object PassportWebCallbackHelper {
    var twitterSignInWebCallback: ITwitterSignInWebCallback? = null
    var forgotPasswordCallback: IForgotPasswordCallback? = null
    var bindEmailCallback: IBindEmailCallback? = null
    var emailRegisterCallback: IEmailRegisterCallback? = null
    var vnRealNameCallback: IVNRealnameCallback? = null
    var riskyVerifyCallback: IRiskVerifyCallback? = null
}

// The user closed the page (close button, or back with no page history): the caller's close, with -20451.

private fun closedListener(onClosed: PassportWebCallbackHelper.() -> Unit): PassportWebActivity.OnWebContainerClosedListener =
    object : PassportWebActivity.OnWebContainerClosedListener {
        override fun onClosed() = PassportWebCallbackHelper.onClosed()
    }

fun twitterSignInWebPageClosedListener() = closedListener {
    twitterSignInWebCallback?.onFailure()
    twitterSignInWebCallback = null
}

fun forgotPasswordWebPageClosedListener() = closedListener {
    forgotPasswordCallback?.onClose(InternalErrorCode.CLOSE_NORMAL)
    forgotPasswordCallback = null
}

fun bindEmailWebPageClosedListener() = closedListener {
    bindEmailCallback?.onClose(InternalErrorCode.CLOSE_NORMAL)
    bindEmailCallback = null
}

fun registerWebPageClosedListener() = closedListener {
    emailRegisterCallback?.onClose(InternalErrorCode.CLOSE_NORMAL)
    emailRegisterCallback = null
}

fun vnRealNameWebPageClosedListener() = closedListener {
    vnRealNameCallback?.onClose(InternalErrorCode.CLOSE_NORMAL)
    vnRealNameCallback = null
}

fun riskyVerifyWebPageClosedListener() = closedListener {
    riskyVerifyCallback?.onClose(InternalErrorCode.CLOSE_NORMAL)
    riskyVerifyCallback = null
}
