/*
 * Holds nullable crash, gamelog, anr and block switches, all false by default, plus a non-null
 * arm64 flag that defaults to true.
 */
package com.landaren.combo.module.apm.params

import com.landaren.hotfix.runtime.patch.RuntimeDirector

data class APMPluginConfig(
    var crash: Boolean? = false,
    var gamelog: Boolean? = false,
    var anr: Boolean? = false,
    var block: Boolean? = false,
    var block_arm64_fp_enable: Boolean = true
) {

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

}
