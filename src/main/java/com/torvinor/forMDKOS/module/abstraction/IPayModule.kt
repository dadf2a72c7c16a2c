/*
 * Every query answers through a ProductPriceCallback and a purchase through a PayCallback, never
 * by return value. updateProductListCache is the one call that takes finished entities rather than
 * text.
 */
package com.torvinor.forMDKOS.module.abstraction

import com.dalvivex.sdk.platform.callback.PayCallback
import com.dalvivex.sdk.platform.callback.ProductPriceCallback
import com.dalvivex.sdk.platform.entity.ProductPriceEntity
import com.torvinor.forMDKOS.data.PayData

/** The platform's store: purchases, product prices and promotions. */
interface IPayModule {
    fun pay(payData: PayData, callback: PayCallback)
    fun getProductList(currency: String?, data: String?, callback: ProductPriceCallback)
    fun getProductListFromGoodsPlat(data: String?, callback: ProductPriceCallback)
    fun setProducts(data: String?, callback: ProductPriceCallback)
    fun showPromotionalMessage(callback: PromotionalMessageCallback)
    fun updateProductListCache(list: List<ProductPriceEntity>)

    /**
     * A fun interface, so Kotlin callers can pass a lambda of code and message.
     */
    fun interface PromotionalMessageCallback {
        fun onResult(code: Int, msg: String?)
    }
}
