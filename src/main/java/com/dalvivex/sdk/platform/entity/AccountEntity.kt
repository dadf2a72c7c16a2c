/*
 * Describes one account as AccountEntityDaoImpl stores it; id stays 0 until an insert assigns the
 * row id.
 */
package com.dalvivex.sdk.platform.entity

import java.io.Serializable

/** An account of the account list: type 2 = passport (e-mail) account, 3 = guest, 4/5/6 = Google/Facebook/Twitter. */
class AccountEntity(
    var uid: String = "",
    var token: String = "",
    var type: Int = 2,
    var country: String? = null,
    var loginAccount: String? = null,
    var email: String? = null,
    var mobile: String? = null,
    var identityCard: String? = null,
    var emailVerify: String? = null,
    var loginTime: Long = System.currentTimeMillis(),
    var id: Long = 0,
) : Serializable {
    /**
     * These getters give "" where the field is null, for callers that need text.
     */
    val notNullEmail get() = email ?: ""
    val notNullMobile get() = mobile ?: ""
    val notNullIdentityCard get() = identityCard ?: ""
    val notNullEmailVerify get() = emailVerify ?: ""
}
