/*
 * Delivers store prices, flagging whether they came from a cache, or gives a failure text.
 */
package com.dalvivex.sdk.platform.callback;

import com.dalvivex.sdk.platform.entity.ProductPriceEntity;

import java.util.List;

public interface ProductPriceCallback {
    void onSuccess(List<ProductPriceEntity> entities, boolean isCacheHit);

    void onFailed(String desc);
}
