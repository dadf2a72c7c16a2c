/*
 * Declares internal ad-report calls: a Firebase app instance ID lookup bounded by a timeout that
 * can throw, a blacklist setting update, and a consent banner check that reports through a
 * callback.
 */
package com.landaren.combo.interf

import com.landaren.combo.base.IInvokeCallback

import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeoutException

interface IAdReportInternal : IComboModuleInterfaceRoot {
    @Throws(
        InterruptedException::class,
        ExecutionException::class,
        TimeoutException::class
    )
    fun getFirebaseAppInstanceId(timeout: Long): String? //获取FirebaseAppInstanceId

    fun refreshBlacklistConfig(enableBlacklist: Boolean, blacklistVersion: Int) //设置黑名单状态

    fun checkAndShowConsentBanner(level: String,callback: IInvokeCallback)
}
