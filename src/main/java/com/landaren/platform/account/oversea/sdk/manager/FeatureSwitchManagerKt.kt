@file:JvmName("FeatureSwitchManagerKt")

package com.landaren.platform.account.oversea.sdk.manager

import com.landaren.platform.account.oversea.sdk.TorvoVexInfo
import com.landaren.platform.account.oversea.sdk.featureswitch.data.entity.SwitchInfo
import com.landaren.platform.account.oversea.sdk.featureswitch.data.entity.SwitchStatusMap

/**
 * A switch counts as on only when it is enabled and the current app version is absent from
 * disabledVersions. For example, enabled=true with the app version in disabledVersions gives
 * false.
 */
fun SwitchInfo.isEnable(): Boolean =
    enabled && !disabledVersions.contains(TorvoVexInfo.appVersion)

/**
 * google登录开关
 */
fun SwitchStatusMap.isGoogleLoginEnable(): Boolean =
    googleLogin.isEnable()

/**
 * facebook登录开关
 */
fun SwitchStatusMap.isFacebookEnable(): Boolean =
    facebookLogin.isEnable()

/**
 * twitter登录开关
 */
fun SwitchStatusMap.isTwitterLoginEnable(): Boolean =
    twitterLogin.isEnable()

/**
 * 第三方绑定邮箱开关
 */
fun SwitchStatusMap.isThirdPartyBindEmailEnable(): Boolean =
    thirdPartyBindEmail.isEnable()

/**
 * 修改密码入口开关
 */
fun SwitchStatusMap.isPasswordResetEnable(): Boolean =
    passwordResetEntry.isEnable()

/**
 * Common Questions入口开关
 */
fun SwitchStatusMap.isCommonQuestionEnable(): Boolean =
    commonQuestionEntry.isEnable()

/**
 * 账号SDK注册tab开关
 */
fun SwitchStatusMap.isAccountRegisterTabEnable(): Boolean =
    accountRegisterTab.isEnable()
