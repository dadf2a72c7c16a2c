/*
 * Holds the account layer's small result types: sign-out results, store prices, and the server's
 * answers to guest and token logins.
 */
package com.dalvivex.sdk.platform.entity

import android.os.Parcel
import android.os.Parcelable

class LogoutResultEntity(val code: Int, val message: String)

/** A product's store price. */
class ProductPriceEntity(
    val productId: String,
    val price: String? = null,
    val currency: String? = null,
    val currencySymbol: String? = null,
) {
    /**
     * Keys match the field names, and null prices and currencies stay in the map as null.
     */
    fun toMap(): Map<String, Any?> =
        mapOf("productId" to productId, "price" to price, "currency" to currency, "currencySymbol" to currencySymbol)
}

/** The account server's answer to a guest login. */
class GuestLoginEntity(val uid: String = "", val token: String = "", val country: String? = null) {
    /**
     * Makes a guest account (type 3) from the answer, with loginTime set to now.
     */
    fun obtainGuest() = AccountEntity(uid, token, 3, country)
}

class PhoneLoginEntity(val uid: String = "", val token: String = "")

class ListDevicesEntity() : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {}

    /**
     * Named CREATOR so that the JVM class gets the static CREATOR field Parcelable needs; nothing
     * is written, so each read gives a fresh empty entity.
     */
    companion object CREATOR : Parcelable.Creator<ListDevicesEntity> {
        override fun createFromParcel(source: Parcel) = ListDevicesEntity()
        override fun newArray(size: Int) = arrayOfNulls<ListDevicesEntity>(size)
    }
}

class BindRealNameEntity
class CreateMMTEntity
class CreateOrderEntity
class GrantEntity
class LoginOrRegistCaptchaResp
class PayVerifyEntity
class PreGrantTicketEntity
class RiskyCheckEntity
class ThirdPartyLoginEntity
class TicketEntity
