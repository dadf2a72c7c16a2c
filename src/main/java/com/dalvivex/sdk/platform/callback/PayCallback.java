package com.dalvivex.sdk.platform.callback;

import java.io.Serializable;

/**
 * @desc 支付回调
 */
public interface PayCallback extends Serializable {

    /**
     * 支付成功
     *
     * @param orderId 订单号
     */
    void onSuccess(String orderId);

    /**
     * 支付失败回调
     *
     * @param errCode 错误码
     * @param errMsg  错误信息
     */
    void onFailed(int errCode, String errMsg);

    /**
     * cancel回调
     *
     * @param orderId 订单号
     */
    void onCancel(String orderId);

    /**
     * unknown回调
     *
     * @param orderId 订单号
     */
    void onUnknown(String orderId);
}
