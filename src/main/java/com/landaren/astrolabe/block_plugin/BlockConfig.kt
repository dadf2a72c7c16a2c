/*
 * Immutable block-detection settings, built through a mutable Builder. The defaults are a 1000 ms
 * threshold, a 100 ms step, 3 skipped native frames and arm64 frame pointers on.
 */
package com.landaren.astrolabe.block_plugin

class BlockConfig private constructor(builder: Builder) {
    /**
     * Compared with the summed steps; with the defaults, ten 100 ms steps reach 1000.
     */
    val blockThreshold: Long // 卡顿检测阈值
    val blockStepLength: Long // 卡顿步长
    val nativeNumIgnoreFrames: Int // native栈dump配置：native栈帧默认跳过前3帧
    val arm64FpEnable: Boolean // arm64是否启用了fp帧指针 true：启用

    class Builder {
        var blockThreshold: Long = 1000
        var blockStepLength: Long = 100
        var nativeNumIgnoreFrames: Int = 3
        var arm64FpEnable: Boolean = true
        fun build(): BlockConfig {
            return BlockConfig(this)
        }
    }

    /**
     * Copies each Builder field once; later changes to the Builder do not affect a built config.
     */
    init {
        blockThreshold = builder.blockThreshold
        blockStepLength = builder.blockStepLength
        nativeNumIgnoreFrames = builder.nativeNumIgnoreFrames
        arm64FpEnable = builder.arm64FpEnable
    }
}
