/*
 * The inner callback GooglePayModule.getProductList uses when every requested id was cached and
 * the caller already has its answer. Success reports the ids billing returned and merges the fresh
 * entities into the channel cache. productList is read only to name the requested ids in the
 * alarm.
 */
package com.torvinor.forMDKOS.module.implementation

import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.constants.KibanaAlarmCode
import com.landaren.combo.trace.KibanaDataReport
import com.dalvivex.sdk.platform.callback.ProductPriceCallback
import com.dalvivex.sdk.platform.common.utils.KibanaDataReportUtils
import com.dalvivex.sdk.platform.entity.ProductPriceEntity
import com.dalvivex.sdk.platform.module.goodsplat.cache.ChannelProductCacheManager

/**
 * Holds no caller callback. Results only refresh the channel cache or are reported and never reach
 * a caller.
 */
class ProductListCacheRefreshCallback(
    private val productList: List<*>
): ProductPriceCallback {
    override fun onSuccess(
        entities: MutableList<ProductPriceEntity>,
        isCacheHit: Boolean
    ) {
        // Ids billing did not return are absent from this report.
        val productIds = entities.map { productPriceEntity ->
            productPriceEntity.productId
        }.joinToString()
        KibanaDataReportUtils.handleMessage(
            KibanaDataReportUtils.create(),
            "getListgoods getProductListInner update and cache hit. $productIds"
        )
        // Fresh prices overwrite what the caller was just answered with; nothing is cleared first.
        ChannelProductCacheManager.updateChannelCache(entities)
    }

    /**
     * A failure does not touch the channel cache. It only raises an alarm and writes a warning.
     */
    override fun onFailed(desc: String?) {
        KibanaDataReport.getInstance().alarm(
            KibanaAlarmCode.CODE_GET_CHANNEL_PRODUCT_FAILED.code,
            "getListgoods Failed but cache hit. $desc ${productList.joinToString()}",
            hashMapOf()
        )
        // The local warning carries billing's description only, not the ids.
        ComboLog.w("getListgoods getProductListInner failed $desc")
    }
}
