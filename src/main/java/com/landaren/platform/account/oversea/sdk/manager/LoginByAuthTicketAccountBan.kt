package com.landaren.platform.account.oversea.sdk.manager

/**
 * Passes the display message to the account ban callback.
 */
internal class LoginByAuthTicketAccountBan(
    private val onNeedAccountBan: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(displayMsg: String) {
        // The display message reaches the ban callback unchanged and unparsed.
        onNeedAccountBan(displayMsg)
    }
}
