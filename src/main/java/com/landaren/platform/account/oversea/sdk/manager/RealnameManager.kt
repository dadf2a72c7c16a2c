package com.landaren.platform.account.oversea.sdk.manager

import com.landaren.platform.account.oversea.sdk.TorvoVexInfo
import com.landaren.platform.account.oversea.sdk.domain.model.AccountException
import com.landaren.platform.account.oversea.sdk.domain.model.AccountSystemException
import com.landaren.platform.account.oversea.sdk.internal.constant.InternalErrorCode
import com.landaren.platform.account.oversea.sdk.internal.utils.TorvoVexActivityManager
import com.landaren.platform.account.oversea.sdk.manager.callback.IVNRealnameCallback

/** The Vietnam real-name check, on the host's web page for the server's action ticket. */
object RealnameManager {
    fun startVietnamRealName(
        actionTicket: String,
        successCallback: () -> Unit,
        failureCallback: (AccountException) -> Unit
    ) {
        val context = TorvoVexActivityManager.getCurrentActivity() ?: TorvoVexInfo.applicationContext
        val container = TorvoVexInfo.riskWebviewContainer
        if (context == null || container == null) {
            return failureCallback(AccountSystemException(InternalErrorCode.VN_REAL_NAME_NULL_WEB_CONTAINER, "vn real name web container is null"))
        }
        container.showVNRealnameWeb(context, actionTicket, object : IVNRealnameCallback {
            override fun onSuccess() = successCallback()

            override fun onClose(code: Int) =
                failureCallback(AccountSystemException(InternalErrorCode.VN_REALNAME_WEB_CONTAINER_CLOSE, "vn real name web closed: $code"))
        })
    }
}
