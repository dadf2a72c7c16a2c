/*
 * Implements the store contract on Google Play billing through one client. All product queries
 * meet in getProductList, which answers from the channel cache when every requested id is cached.
 * It always queries billing afresh and routes the fresh result to a refresh-only or an
 * answer-and-cache callback.
 */
package com.torvinor.forMDKOS.module.implementation

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.dalvivex.sdk.platform.callback.PayCallback
import com.dalvivex.sdk.platform.callback.ProductPriceCallback
import com.dalvivex.sdk.platform.entity.ProductPriceEntity
import com.dalvivex.sdk.platform.module.goodsplat.cache.ChannelProductCacheManager
import com.torvinor.forMDKOS.data.PayData
import com.torvinor.forMDKOS.module.abstraction.IPayModule
import com.torvinor.framework.base.SDKConfig
import org.json.JSONArray
import java.util.Currency

/** The platform's store on Google Play billing. */
class GooglePayModule : IPayModule {
    private val billing = BillingClient()

    override fun pay(payData: PayData, callback: PayCallback) {
        billing.launchBillingFlow(SDKConfig.getInstance().activity, payData.gameProductId ?: "") {
            when (it.responseCode) {
                // Success and cancel carry the game's own order id; other codes reach onFailed
                // with billing's debug message.
                BillingClient.OK -> callback.onSuccess(payData.orderId)
                BillingClient.USER_CANCELED -> callback.onCancel(payData.orderId)
                else -> callback.onFailed(it.responseCode, it.debugMessage)
            }
        }
    }

    /** [data]: the game's products, a JSON array of {"product_id"}; answered with the store's prices. */
    override fun getProductList(currency: String?, data: String?, callback: ProductPriceCallback) {
        val ids = try {
            // Non-object entries drop out; an object without product_id yields "" via optString
            // and stays. Example: [{"product_id":"a"}, 5] gives ["a"].
            JSONArray(data ?: "").let { a -> (0 until a.length()).mapNotNull { a.optJSONObject(it)?.optString("product_id") } }
        } catch (e: Exception) {
            // Null, empty or malformed data fails here, before billing is queried.
            return callback.onFailed("bad product list: $data")
        }
        // Uncached ids drop out, so equal sizes mean a full hit: ids [a, b] with only a cached is
        // 1 of 2, a miss.
        val cached = ids.mapNotNull { ChannelProductCacheManager.channelCache[it] }
        // Cached prices answer at once, and are refreshed behind.
        if (cached.size == ids.size) callback.onSuccess(cached.toMutableList(), true)
        // On a partial miss the cached part goes unused. An empty id list counts as a hit and is
        // answered at once with an empty list.
        val inner = if (cached.size == ids.size) ProductListCacheRefreshCallback(ids)
        else ProductListAnswerAndCacheCallback(callback, ids)
        billing.queryProductDetailsAsync(ids) { result, details ->
            if (result.responseCode == BillingClient.OK) inner.onSuccess(details.map { it.toEntity() }.toMutableList(), false)
            else inner.onFailed(result.debugMessage)
        }
    }

    override fun getProductListFromGoodsPlat(data: String?, callback: ProductPriceCallback) = getProductList(null, data, callback)

    override fun setProducts(data: String?, callback: ProductPriceCallback) = getProductList(null, data, callback)

    override fun showPromotionalMessage(callback: IPayModule.PromotionalMessageCallback) =
        billing.showInAppMessages(SDKConfig.getInstance().activity) { callback.onResult(it, "") }

    /** The cache holds [list] alone. */
    override fun updateProductListCache(list: List<ProductPriceEntity>) {
        // Clearing first drops entries absent from list; an empty list empties the cache.
        ChannelProductCacheManager.channelCache.clear()
        ChannelProductCacheManager.updateChannelCache(list)
    }

    private fun ProductDetails.toEntity() =
        ProductPriceEntity(productId, formattedPrice, priceCurrencyCode, Currency.getInstance(priceCurrencyCode).symbol)
}
