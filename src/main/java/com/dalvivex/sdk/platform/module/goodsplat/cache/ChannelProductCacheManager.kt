/*
 * Caches store prices by product id in a concurrent map; an update overwrites entries with the
 * same id and never removes others.
 */
package com.dalvivex.sdk.platform.module.goodsplat.cache

import com.dalvivex.sdk.platform.entity.ProductPriceEntity

/** The channel store's last known prices, by product id. */
object ChannelProductCacheManager {
    val channelCache: MutableMap<String, ProductPriceEntity> = java.util.concurrent.ConcurrentHashMap()

    fun updateChannelCache(entities: List<ProductPriceEntity>) = entities.forEach { channelCache[it.productId] = it }
}
