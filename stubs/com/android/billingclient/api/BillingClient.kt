// Stand-in for Google Play Billing's client (com.android.billingclient), with only the members the
// pay module calls. The store lists the products put in [BillingClient.products]; a purchase of one
// is never paid: it answers BILLING_UNAVAILABLE.
package com.android.billingclient.api

import android.app.Activity
import java.util.concurrent.ConcurrentHashMap

class BillingResult(val responseCode: Int, val debugMessage: String)

class ProductDetails(val productId: String, val priceCurrencyCode: String, val formattedPrice: String)

class BillingClient {
    /**
     * Calls the listener before it returns, always with OK and only the ids found in products; the
     * library asks Google Play and answers later.
     */
    fun queryProductDetailsAsync(productIds: List<String>, listener: (BillingResult, List<ProductDetails>) -> Unit) =
        listener(BillingResult(OK, ""), productIds.mapNotNull { products[it] })

    fun launchBillingFlow(activity: Activity?, productId: String, listener: (BillingResult) -> Unit) = listener(
        when {
            activity == null -> BillingResult(DEVELOPER_ERROR, "no activity")
            products[productId] == null -> BillingResult(ITEM_UNAVAILABLE, "item unavailable: $productId")
            else -> BillingResult(BILLING_UNAVAILABLE, "unpaid: no payment was made")
        }
    )

    /** The store's in-app messages: none. */
    fun showInAppMessages(activity: Activity?, listener: (Int) -> Unit) = listener(NO_ACTION_NEEDED)

    companion object {
        const val OK = 0
        const val USER_CANCELED = 1
        const val BILLING_UNAVAILABLE = 3
        const val ITEM_UNAVAILABLE = 4
        const val DEVELOPER_ERROR = 5
        const val NO_ACTION_NEEDED = 0

        /** The store's products by id. */
        val products = ConcurrentHashMap<String, ProductDetails>()
    }
}
