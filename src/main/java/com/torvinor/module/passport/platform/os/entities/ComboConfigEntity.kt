/*
 * Bundles the app, scene, experiment, product and sign-in provider settings as read-only, non-null
 * values.
 */
package com.torvinor.module.passport.platform.os.entities

import com.landaren.platform.account.oversea.sdk.HoYoverseProducts

/**
 * As a data class, configs with equal fields compare equal.
 */
data class ComboConfigEntity(

    val appId: String,

    val appKey: String,

    /**
     * 场景ID
     */
    val sceneId: String,

    /**
     * 测试ID
     */
    val experimentId: String,

    val product: HoYoverseProducts,

    val twitterKey: String,

    val googleClientId: String,

    val defaultPassport: Boolean,

    val hoyolabAuthorizeKey: String
)
