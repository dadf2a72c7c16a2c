/*
 * Declares the channel's product price lookups and promotional message, each answering through its
 * own callback.
 */
package com.landaren.combo.account.os

import com.landaren.combo.interf.IChannelModule

/** The overseas channel's product prices and promotions. */
interface IOSChannelModule : IChannelModule {
    fun getProductListFromGoodsPlat(data: String?, callback: IGoodsListCallback)
    fun getProductList(currency: String?, data: String?, callback: IProductListCallback)
    fun setProducts(data: String?, callback: IProductListCallback)
    fun showPromotionalMessage(callback: IPromotionalMessageCallback)

    /**
     * onSuccess gets one map per product, and entries may be null; onFailure carries only text.
     */
    interface IProductListCallback {
        fun onSuccess(list: List<Map<String, Any?>?>)
        fun onFailure(msg: String)
    }

    /**
     * Adds nothing, so a goods list answer is handled like any product list.
     */
    interface IGoodsListCallback : IProductListCallback

    interface IPromotionalMessageCallback {
        fun onResult(code: Int, msg: String)
    }
}
