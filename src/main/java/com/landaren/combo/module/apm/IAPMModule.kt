/*
 * Declares the APM module contract on top of two shared interfaces and holds two sets of string
 * constants, one naming the actions the module can be asked to run and one naming its config
 * parameter keys.
 */
package com.landaren.combo.module.apm

import com.landaren.combo.interf.IComboModuleInterfaceRoot
import com.landaren.combo.interf.IGameLifecycle

interface IAPMModule : IComboModuleInterfaceRoot, IGameLifecycle {
    /**
     * Action names are plain strings, so a caller's spelling must match these values exactly.
     */
    object APMInvokeName {
        // method
        const val MAKE_ANR = "make_anr" // 使app触发anr
        const val CONFIG = "config" // 配置apm
        const val START = "start" // 启动

        // crash
        const val CRASH_IN_JAVA = "crash_in_java"

        // 允许删除unsent的dump
        const val DELETE_UNSENT_DUMP = "crash_delete_unsent_dump"

        // extra_data
        const val SET_CUSTOM_KEY_VALUE = "crash_add_custom_key_value"

        // set uid
        const val SET_UID = "set_uid"

        // set aid
        const val SET_AID = "set_aid"

        // gamelog上报
        const val GAMELOG_REPORT = "gamelog_report"

        // block上报
        const val BLOCK_REPORT = "block_report"

        // 调用setUserDeviceId函数
        const val SET_USER_DEVICE_ID = "set_user_device_id"
    }

    /**
     * Keys for the values passed when configuring the module, for example "user_id" for the user
     * id.
     */
    object APMConfigParamsName {
        const val UID = "user_id"
        const val AID = "a_id"
        const val GAME_VERSION = "game_version"
        const val SYMBOL_ID = "symbol_id"
        const val USER_DEVICE_ID = "user_device_id"
        const val USE_DEVICE_NAME = "use_device_name"
    }
}
