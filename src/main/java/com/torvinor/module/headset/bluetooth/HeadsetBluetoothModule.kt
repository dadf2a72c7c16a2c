/*
 * Serves the game's headset queries through HeadsetBluetoothHandler. invoke answers them as plain
 * text through the game's callback, and invokeReturn returns the same text directly. The
 * permission request is only reachable through invoke, which hands the callback on. Environment
 * and language changes are ignored.
 */
package com.torvinor.module.headset.bluetooth

import android.app.Application
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.interf.IComboModuleInterfaceRoot

/**
 * Key `headset`: the audio output type and the Bluetooth permission. At start it reads the output
 * type once, which registers the headset receiver when the permission is granted.
 */
object HeadsetBluetoothModule : IComboModuleInterfaceRoot {

    override fun init(context: Application) {
        HeadsetBluetoothHandler.getOutputPortType()
    }

    override fun setEnvironment(env: Int) {}

    override fun setLanguage(lang: String) {}

    object Dispatcher : IComboDispatcher {

        override fun invoke(functionName: String, params: String?, callbackId: Int) {
            // Built even for a negative callbackId. Only the unknown-name branch checks the id, so
            // query answers are sent regardless.
            val callback = DefaultInvokeCallback(callbackId, "")
            when (functionName) {
                "get_output_port_type" -> callback.callbackPlainText(HeadsetBluetoothHandler.getOutputPortType())
                "head_set_bluetooth_permission_open" ->
                    callback.callbackPlainText(HeadsetBluetoothHandler.headSetBluetoothPermissionOpen().toString())
                "request_head_set_permission" -> HeadsetBluetoothHandler.requestHeadSetPermission(callback)
                else -> if (callbackId >= 0) callback.callback(-10, "no such method: $functionName found in combo.")
            }
        }

        /**
         * An unknown name returns the -10 JSON, while the queries return bare text: the type, or
         * "true"/"false".
         */
        override fun invokeReturn(functionName: String, params: String?): String = when (functionName) {
            "get_output_port_type" -> HeadsetBluetoothHandler.getOutputPortType()
            "head_set_bluetooth_permission_open" -> HeadsetBluetoothHandler.headSetBluetoothPermissionOpen().toString()
            else -> "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${this.javaClass.name}\"}"
        }
    }
}
