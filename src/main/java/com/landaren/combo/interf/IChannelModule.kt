/*
 * Each channel reports which logout and exit behaviour it has, from a fixed set that includes
 * having none implemented.
 */
package com.landaren.combo.interf

/** How a channel's logout and exit dialogs behave. */
interface IChannelModule {
    fun logoutType(): LogoutType
    fun exitType(): ExitType

    enum class LogoutType { LOGOUT_TYPE_OPEN_DIALOG, LOGOUT_TYPE_NO_IMPLEMENT, LOGOUT_NOT_LOGIN, LOGOUT_TYPE_NOT_DIALOG, LOGOUT_OPEN_LOGIN }

    enum class ExitType { EXIT_TYPE_NO_IMPLEMENT, EXIT_TYPE_NOT_DIALOG, EXIT_TYPE_OPEN_DIALOG }
}
