package com.landaren.platform.account.oversea.sdk.manager

/**
 * Ignores the message and calls the protective ban callback.
 */
internal class LoginByAuthTicketProtectiveBan(
    private val onNeedProtectiveBan: () -> Unit
) : (String) -> Unit {
    override fun invoke(it: String) {
        // The message is dropped because the ban callback takes no arguments.
        onNeedProtectiveBan()
    }
}
