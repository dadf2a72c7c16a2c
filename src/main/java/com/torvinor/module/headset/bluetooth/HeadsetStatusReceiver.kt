/*
 * Listens for wired plug, audio-becoming-noisy and Bluetooth headset/A2DP connection broadcasts.
 * It turns each one into a headphone or speaker type and passes it to
 * HeadsetBluetoothHandler.notifyHeadSetTypeChange. The companion's register installs one receiver
 * instance on the given context, guarded by hasRegister, and
 * HeadsetBluetoothHandler.getOutputPortType calls it once the permission check passes. onReceive
 * starts from SPEAKER, overrides it per action, and asks for a delayed re-check after a wired
 * unplug.
 */
package com.torvinor.module.headset.bluetooth

import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.text.TextUtils
import com.torvinor.framework.utils.ComboLog
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * 耳机广播接收器
 */
class HeadsetStatusReceiver : BroadcastReceiver() {

    companion object {

        @JvmField
        var m__m: RuntimeDirector? = null

        /**
         * Set before registering and not reset anywhere in this class, so later register calls
         * return at once.
         */
        @JvmField
        var hasRegister = false

        /**
         * 注册广播监听器
         */
        fun register(context: Context?) {
            if (hasRegister) {
                return
            }
            hasRegister = true
            // The filter covers the four actions that onReceive branches on.
            val filter = IntentFilter()
            filter.addAction(Intent.ACTION_HEADSET_PLUG)
            filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
            filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
            filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
            context?.registerReceiver(HeadsetStatusReceiver(), filter)
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {    // 方法热更
            runtimeDirector.invocationDispatch(0, this, context, intent)
        } else {
            if (intent == null) {
                ComboLog.w("HeadSetStatusReceiver onReceive, input intent is null !!!")
                return
            }
            if (intent.action.isNullOrEmpty()) {
                ComboLog.w("HeadSetStatusReceiver onReceive, action is null or empty !!!")
                return
            }
            ComboLog.d("HeadSetStatusReceiver onReceive, action=${intent.action}")
            val action = intent.action
            // SPEAKER is the default, so a plug state other than 0 or 1, or an action matching no
            // branch, also reports SPEAKER.
            var headsetType = HeadSetType.SPEAKER.type
            var needVerifyAgain = false

            if (intent.action == AudioManager.ACTION_AUDIO_BECOMING_NOISY) {
                ComboLog.d("ACTION_AUDIO_BECOMING_NOISY")
                headsetType = HeadSetType.SPEAKER.type
            } else if (intent.action == Intent.ACTION_HEADSET_PLUG) {
                // A state of 0 means unplugged. The type stays SPEAKER, but needVerifyAgain makes
                // the handler ignore it and re-check after a delay. A state of 1 means plugged in.
                if (intent.getIntExtra("state", 0) == 0) {
                    // 拔出有线耳机后，延迟再确认一次实际输出设备
                    needVerifyAgain = true
                } else if (intent.getIntExtra("state", 0) == 1) {
                    ComboLog.d("ACTION_HEADSET_PLUG 1")
                    headsetType = HeadSetType.HEAD_PHONES.type
                }
            } else if (TextUtils.equals(
                    action,
                    BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED
                )
            ) {
                val state =
                    intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED)
                ComboLog.d("BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED $state")
                // Only a connected state is reported. Disconnecting or intermediate states return
                // without notifying, which leaves the switch back to speaker to
                // ACTION_AUDIO_BECOMING_NOISY or a later check.
                if (state != BluetoothProfile.STATE_CONNECTED) {
                    return
                }
                headsetType = HeadSetType.HEAD_PHONES.type
            } else if (TextUtils.equals(
                    action,
                    BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED
                )
            ) {
                val state = intent.getIntExtra(
                    BluetoothProfile.EXTRA_STATE,
                    BluetoothProfile.STATE_DISCONNECTED
                )
                ComboLog.d("BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED $state")
                // Same rule as the headset profile: only STATE_CONNECTED reports HEAD_PHONES.
                if (state != BluetoothProfile.STATE_CONNECTED) {
                    return
                }
                headsetType = HeadSetType.HEAD_PHONES.type
            }
            // needVerifyAgain is true only after a wired unplug; every other path notifies at
            // once.
            HeadsetBluetoothHandler.notifyHeadSetTypeChange(headsetType, needVerifyAgain)
        }
    }
}
