/*
 * Holds action-type strings; only the email registration type is defined.
 */
package com.landaren.platform.account.oversea.sdk.internal.constant

internal object ActionType {
    const val REGISTER_BY_EMAIL = "regist_by_email"
}
