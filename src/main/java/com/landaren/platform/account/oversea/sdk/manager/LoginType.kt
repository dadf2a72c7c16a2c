/*
 * Closed set of login methods, each carrying a short code string, with a lookup from code back to
 * type. Password logins form their own nested group.
 */
package com.landaren.platform.account.oversea.sdk.manager

import java.io.Serializable

sealed class LoginType(val name: String) : Serializable {
    /**
     * GOOGLE, FACEBOOK, TWITTER and AUTHTICKET count as third-party; both PASSWORD kinds and
     * UNKNOWN do not.
     */
    fun isThirdParty(): Boolean {
        return when (this) {
            GOOGLE, FACEBOOK, TWITTER, AUTHTICKET -> true
            else -> false
        }
    }

    object GOOGLE : LoginType(name = "gl")
    object FACEBOOK : LoginType(name = "fb")
    object TWITTER : LoginType(name = "tw")
    sealed class PASSWORD(name: String) : LoginType(name) {
        object USERNAME : PASSWORD(name = "password_username")
        object EMAIL : PASSWORD(name = "password_email")
    }

    object AUTHTICKET : LoginType(name = "auth_ticket")

    object UNKNOWN : LoginType(name = "unknown")

    companion object {
        /**
         * Unmatched or null codes, including "unknown", fall to UNKNOWN.
         */
        fun fromName(name: String?): LoginType {
            return when (name) {
                GOOGLE.name -> GOOGLE
                FACEBOOK.name -> FACEBOOK
                TWITTER.name -> TWITTER
                PASSWORD.USERNAME.name -> PASSWORD.USERNAME
                PASSWORD.EMAIL.name -> PASSWORD.EMAIL
                AUTHTICKET.name -> AUTHTICKET
                else -> UNKNOWN
            }
        }
    }
}
