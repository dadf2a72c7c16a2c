/*
 * Reports to the game whether audio goes to headphones or the speaker, handles the Android 12+
 * Bluetooth connect permission, and sends an output_port_type_change event when that type changes.
 * getOutputPortType works out the type from the current output devices, caches it in
 * lastNotifyHeadsetType and registers HeadsetStatusReceiver. Later broadcasts come back through
 * notifyHeadSetTypeChange and doNotify, which send an event only when the type differs from the
 * cached value. requestHeadSetPermission registers ActivityResultObserver before asking
 * XPermissionUtils, so activity results get forwarded there, and the request carries a
 * PermissionResultCallback that answers the game's callback.
 */
package com.torvinor.module.headset.bluetooth

import android.Manifest
import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.torvinor.framework.utils.ComboLog
import com.torvinor.openapi.ComboApplication
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.framework.ActivityStatus
import com.landaren.combo.framework.InvokeNotify
import com.landaren.combo.framework.LifecycleManager
import com.landaren.combo.language.MultiLangManager
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.platform.utilities.permissions.GotoSettingUIParam
import com.landaren.platform.utilities.permissions.IRequestPermissionResultCallback
import com.landaren.platform.utilities.permissions.RequestPermissionParam
import com.landaren.platform.utilities.permissions.TipsUIParam
import com.landaren.platform.utilities.permissions.XPermissionUtils
import java.util.Observable
import java.util.Observer

/**
 * 蓝牙耳机处理类
 */
object HeadsetBluetoothHandler {

    /**
     * Request code placed in RequestPermissionParam; ActivityResultObserver later passes the
     * activity's request code back to XPermissionUtils together with the permission results.
     */
    const val BLUETOOTH_PERMISSION_REQUEST_CODE = 1000101

    /**
     * Each method of this object checks this first. When it is set and isRedirect(n) holds for
     * that method's index n, invocationDispatch(n, ...) runs instead of the local body, and for
     * methods that return a value its result is cast and returned.
     */
    @JvmField
    var m__m: RuntimeDirector? = null

    // 缓存上次通知的耳机类型，避免重复回调
    @JvmField
    var lastNotifyHeadsetType: String = HeadSetType.SPEAKER.type

    /**
     * game → sdk
     * 获取耳机类型
     */
    fun getOutputPortType(): String {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, *ArrayHelper.EMPTY) as String
        } else {
            // Without the permission on API 31+, the type is forced to SPEAKER and the status
            // receiver is not registered, so no change events follow until a later call finds the
            // permission granted.
            if (headSetBluetoothPermissionOpen()) {
                // Writing the cache here means a later broadcast with the same type is dropped by
                // doNotify. For example, a returned HEAD_PHONES followed by a Bluetooth connect
                // broadcast sends no event. The register call returns early once a receiver
                // exists, so repeated calls add no extra receivers.
                lastNotifyHeadsetType =
                    when {
                        isHeadsetConnected() -> HeadSetType.HEAD_PHONES.type
                        else -> HeadSetType.SPEAKER.type
                    }
                // 注册耳机状态监听广播
                HeadsetStatusReceiver.register(ComboApplication.getContext())

            } else {
                lastNotifyHeadsetType = HeadSetType.SPEAKER.type
            }
            lastNotifyHeadsetType
        }
    }

    /**
     * Android 12 以上蓝牙权限（BLUETOOTH_CONNECT）是否开启，是否通过requestHeadSetPermission
     */
    fun headSetBluetoothPermissionOpen(): Boolean {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this, *ArrayHelper.EMPTY) as Boolean
        } else {
            val context = ComboApplication.getContext()
            // An SDK_INT above R means API 31 (Android 12) or later, where BLUETOOTH_CONNECT is a
            // runtime permission; older releases count as granted.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                return XPermissionUtils.checkPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
            }
            return true;
        }
    }

    /**
     * Android 12 以上申请蓝牙权限
     * @param callback 申请结果的回调
     */
    fun requestHeadSetPermission(callback: IInvokeCallback) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            runtimeDirector.invocationDispatch(2, this, callback)
            return
        }
        // On API 30 and below nothing is requested and the callback gets "0" at once, the same
        // code PermissionResultCallback sends on success.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            callback.callbackPlainText("0")
        } else {
            // The observer goes in before the request so that the activity's permission result and
            // settings-page result reach XPermissionUtils; it is registered again on every
            // request.
            registerActivityLifeCycle()
            requestPermissionWithGotoSetting(Manifest.permission.BLUETOOTH_CONNECT, callback)
        }

    }


    /**
     * 耳机状态切换事件通知
     */
    fun notifyHeadSetTypeChange(headSetType: String, needVerifyAgain: Boolean = false) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            runtimeDirector.invocationDispatch(3, this, headSetType, needVerifyAgain)
        } else {
            ComboLog.d("notifyHeadSetTypeChange $headSetType |needVerifyAgain $needVerifyAgain")
            // An unplug is not reported directly. The re-check runs 3000 ms later on the main
            // looper and reports what isHeadsetConnected finds then, and headSetType is ignored in
            // this branch. For example, a wired unplug while a Bluetooth A2DP device is still
            // listed yields HEAD_PHONES.
            if (needVerifyAgain) {
                Handler(Looper.getMainLooper()).postDelayed(VerifyAgainRunnable, 3000)
            } else {
                doNotify(headSetType)
            }
        }
    }

    internal fun doNotify(headSetType: String) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
            runtimeDirector.invocationDispatch(4, this, headSetType)
        } else {
            // Compares against lastNotifyHeadsetType, which getOutputPortType also writes, so
            // repeated broadcasts of one type produce a single event.
            if (headSetType != lastNotifyHeadsetType) {
                lastNotifyHeadsetType = headSetType
                InvokeNotify.notify("output_port_type_change", headSetType)
            }
        }
    }

    private fun registerActivityLifeCycle() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(5)) {
            runtimeDirector.invocationDispatch(5, this, *ArrayHelper.EMPTY)
        } else {
            LifecycleManager.registerActivityObserver(ActivityResultObserver)
        }
    }

    /**
     * 处理权限未打开时的申请，如果权限已被拒绝则引导去系统设置打开
     */
    private fun requestPermissionWithGotoSetting(permission: String, callback: IInvokeCallback) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(6)) {
            runtimeDirector.invocationDispatch(6, this, permission, callback)
        } else {
            // Default tips UI, plus localized text shown when the permission was denied, with
            // cancel and confirm labels for the dialog that leads to system settings.
            val tips = TipsUIParam()
            val gotoSettingUIParam = GotoSettingUIParam(
                "",
                MultiLangManager.getString("combo_bluetooth_permission_user_tip"),
                MultiLangManager.getString("file_upload_setting_cancel"),
                MultiLangManager.getString("file_upload_setting_confirm")
            )
            val requestPermissionParam = RequestPermissionParam(
                BLUETOOTH_PERMISSION_REQUEST_CODE,
                permission,
                PermissionResultCallback(callback),
                tips,
                gotoSettingUIParam
            )
            // Runs against the current activity; the results come back through
            // ActivityResultObserver.
            XPermissionUtils.requestPermission(
                ComboApplication.getCurrentActivity(),
                requestPermissionParam
            )
        }
    }

    /**
     * 判断是否连接耳机（有线、USB 或蓝牙）
     */
    private fun isHeadsetConnected(): Boolean {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(7)) {
            runtimeDirector.invocationDispatch(7, this, *ArrayHelper.EMPTY) as Boolean
        } else {
            // On API 23+ the output devices are scanned and the first wired, USB, A2DP or BLE
            // headset entry returns true. A list holding only other types, such as the built-in
            // speaker, or a missing AudioManager gives false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val audioManager =
                    ComboApplication.getContext()
                        .getSystemService(Context.AUDIO_SERVICE) as? AudioManager
                val audioDevices = audioManager?.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
                if (audioDevices != null) {
                    audioDevices.forEach {
                        when (it.type) {
                            AudioDeviceInfo.TYPE_WIRED_HEADSET,
                            AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
                            AudioDeviceInfo.TYPE_BLUETOOTH_A2DP,
                            AudioDeviceInfo.TYPE_USB_HEADSET,
                            AudioDeviceInfo.TYPE_BLE_HEADSET -> {
                                return true
                            }
                            else -> null
                        }
                    }
                }
                return false
            } else {
                val audioManager =
                    ComboApplication.getContext().getSystemService(Context.AUDIO_SERVICE) as?

                            AudioManager
                // Before API 23 only the wired-headset and A2DP flags are consulted; a null
                // AudioManager makes both false.
                return audioManager?.isWiredHeadsetOn ?: false
                        || audioManager?.isBluetoothA2dpOn ?: false
            }
        }
    }

    /**
     * 延迟后重新检测耳机连接状态并通知
     */
    private object VerifyAgainRunnable : Runnable {
        @JvmField
        var m__m: RuntimeDirector? = null

        /**
         * Works out the type again from the device list instead of trusting the broadcast, then
         * hands it to doNotify, so an unchanged type sends nothing.
         */
        override fun run() {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                runtimeDirector.invocationDispatch(0, this, *ArrayHelper.EMPTY)
            } else {
                val type = when {
                    isHeadsetConnected() -> HeadSetType.HEAD_PHONES.type
                    else -> HeadSetType.SPEAKER.type
                }
                doNotify(type)
            }
        }
    }

    /**
     * 将 Activity 的权限申请结果和页面返回结果转交给 XPermissionUtils
     */
    private object ActivityResultObserver : Observer {
        @JvmField
        var m__m: RuntimeDirector? = null

        override fun update(o: Observable?, arg: Any?) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                runtimeDirector.invocationDispatch(0, this, o, arg)
            } else {
                // Only these two statuses are acted on; the data carried on the status is
                // forwarded, and null data is skipped.
                when (arg) {
                    ActivityStatus.ON_ACTIVITY_RESULT -> {
                        (arg as ActivityStatus).activityResultData?.let {
                            XPermissionUtils.onActivityResult(
                                ComboApplication.getCurrentActivity(),
                                it.requestCode,
                                it.resultCode,
                                it.data
                            )
                        }
                    }
                    ActivityStatus.ON_REQUEST_PERMISSION_RESULT -> {
                        (arg as ActivityStatus).requestPermissionResultData?.let {
                            XPermissionUtils.onRequestPermissionsResult(
                                ComboApplication.getCurrentActivity(),
                                it.requestCode ?: -1,
                                it.permission?.toTypedArray() ?: arrayOf(),
                                it.grantResult
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * 权限申请结果回调：成功回传 0，失败回传 2
     */
    private class PermissionResultCallback(private val callback: IInvokeCallback) :
        IRequestPermissionResultCallback {

        companion object {
            @JvmField
            var m__m: RuntimeDirector? = null
        }

        override fun onSuccess() {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                runtimeDirector.invocationDispatch(0, this, *ArrayHelper.EMPTY)
            } else {
                callback.callbackPlainText("0")
            }
        }

        override fun onFailure() {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
                runtimeDirector.invocationDispatch(1, this, *ArrayHelper.EMPTY)
            } else {
                callback.callbackPlainText("2")
            }
        }

    }


}
