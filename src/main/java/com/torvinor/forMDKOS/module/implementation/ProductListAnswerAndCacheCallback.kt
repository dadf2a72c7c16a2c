/*
 * Wraps the caller's callback when GooglePayModule.getProductList finds any requested id uncached,
 * so billing's answer is the only one the caller gets. Success passes the list and its flag
 * through unchanged. productList, the requested ids, is read only to name them in the failure
 * alarm.
 */
package com.torvinor.forMDKOS.module.implementation

import com.torvinor.support.constants.KibanaAlarmCode
import com.landaren.combo.trace.KibanaDataReport
import com.dalvivex.sdk.platform.callback.ProductPriceCallback
import com.dalvivex.sdk.platform.common.utils.KibanaDataReportUtils
import com.dalvivex.sdk.platform.entity.ProductPriceEntity
import com.dalvivex.sdk.platform.module.goodsplat.cache.ChannelProductCacheManager

/**
 * For a cache miss. The caller is answered first, then the result is logged and written to the
 * channel cache.
 */
class ProductListAnswerAndCacheCallback(
    private val callback: ProductPriceCallback,
    private val productList: List<*>
) : ProductPriceCallback {

    override fun onSuccess(
        entities: MutableList<ProductPriceEntity>,
        isCacheHit: Boolean
    ) {
        // The same list instance goes to the caller and then to updateChannelCache.
        callback.onSuccess(entities, isCacheHit)
        // joinToString uses ", " by default, so two ids give "a, b". An empty result gives "".
        val productIds = entities.map { productPriceEntity ->
            productPriceEntity.productId
        }.joinToString()
        KibanaDataReportUtils.handleMessage(
            KibanaDataReportUtils.create(),
            "getListgoods getProductListInner update and cache missed. $productIds"
        )
        // No clear happens first, unlike GooglePayModule.updateProductListCache.
        ChannelProductCacheManager.updateChannelCache(entities)
    }

    override fun onFailed(desc: String?) {
        // The alarm names the requested products, because a failure returns no entities.
        KibanaDataReport.getInstance().alarm(
            KibanaAlarmCode.CODE_GET_CHANNEL_PRODUCT_FAILED.code,
            "getListgoods Failed and cache missed. $desc ${productList.joinToString()}",
            hashMapOf()
        )
        // The caller hears of the failure after the alarm, with billing's description but not the
        // ids.
        callback.onFailed(desc)
    }
}
