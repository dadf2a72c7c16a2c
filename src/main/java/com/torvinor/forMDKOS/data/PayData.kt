package com.torvinor.forMDKOS.data

/** One purchase as the game asks for it. */
class PayData(
    val amount: Int, val gameProductId: String?, val productName: String?, val productDesc: String?, val expend: String?,
    val orderId: String?, val currency: String?, val foreignSerial: String?, val encodeOrder: String?, val goodsPlat: String?,
    val bizMeta: String?,
)
