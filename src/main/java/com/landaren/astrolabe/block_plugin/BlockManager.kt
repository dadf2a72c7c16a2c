/*
 * Detects main-thread blocks with a heartbeat. A background thread ticks every blockStepLength ms,
 * adds the step to stepSum and posts mainCallBack to the main thread whenever none is pending.
 * When the main thread runs that callback, stepSum resets. If the main thread stays stuck, ticks
 * keep accumulating until stepSum reaches blockThreshold, and then the main thread's Java stack is
 * captured into blockEvent. The callback that finally runs reports that event with the real time
 * since the previous heartbeat. Native stack requests are queued to the same background thread and
 * reported at once.
 */
package com.landaren.astrolabe.block_plugin

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import com.landaren.astrolabe.core.event.BaseEvent
import com.landaren.astrolabe.dumper.Unwind
import com.landaren.astrolabe.log.log
import com.landaren.astrolabe.utils.BaseUtils
import java.util.concurrent.atomic.AtomicLong

class BlockManager(private val config: BlockConfig, private val blockPlugin: BlockPlugin) : Handler.Callback {

    companion object {
        private const val TAG = "BlockManager"

        private const val MSG_LOOPER = 1
        private const val MSG_NATIVE_COLLECT = 2
    }

    /**
     * Heartbeat ticks and native stack dumps both run on this one thread, so they never overlap.
     */
    private var handlerThread = HandlerThread("astrolabe-block-looper")
    /**
     * Base time for the next heartbeat's step; set by startCollect and by each main-thread
     * callback.
     */
    private var lastHeartBeat = 0L
    private var collectHandler: Handler
    private var mainHandler = Handler(Looper.getMainLooper())
    @Volatile
    private var blockEvent: BlockEvent? = null // 记录到卡顿时的java栈
    private val mainCallBack: Runnable // 主线程片段心跳间隔回调
    @Volatile
    private var sendMsgFlag = false // 当前时刻是否已有心跳回调到主线程
    private val stepSum = AtomicLong() // 卡顿累计心跳时长

    init {
        // The native unwinder is configured before the thread starts, so no dump can run
        // unconfigured.
        Unwind.init()
        Unwind.setNumIgnoreFrames(config.nativeNumIgnoreFrames)
        Unwind.setArm64FpEnable(config.arm64FpEnable)
        handlerThread.start()
        // Passing this as the callback routes every message to handleMessage.
        collectHandler = Handler(handlerThread.looper, this)
        mainCallBack = object : Runnable {
            override fun run() {
                val thisHeartBeat = SystemClock.elapsedRealtime()
                // Real time between heartbeats; for example, last 10000 and now 11350 give a
                // duration of "1350".
                val step = thisHeartBeat - lastHeartBeat
                lastHeartBeat = thisHeartBeat
                blockEvent?.let { be ->
                    be.updateDuration(step.toString())
                    blockPlugin.onReportCommon(be, true)
                    blockEvent = null // 为下次卡顿巡查恢复状态
                }
                // Clearing the flag and the sum lets the next tick post a fresh callback and count
                // from zero.
                sendMsgFlag = false
                stepSum.set(0)
            }
        }
    }

    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            MSG_LOOPER -> {
                stepSum.addAndGet(config.blockStepLength)
                // The message being handled is recycled after dispatch, so a copy is sent for the
                // next tick.
                val cloneMsg = Message.obtain(msg)
                cloneMsg.what = MSG_LOOPER
                collectHandler.sendMessageDelayed(cloneMsg, config.blockStepLength)
                // Keeps at most one heartbeat callback pending on the main queue.
                if (!sendMsgFlag) {
                    sendMsgFlag = true
                    mainHandler.post(mainCallBack)
                }
                // With the defaults, the tenth tick without a main-thread callback makes stepSum
                // 1000 and triggers the dump; the null check keeps it to one dump per block.
                if(stepSum.get() >= config.blockThreshold && blockEvent == null){
                    log.i(TAG, "try to dump java stack")
                    val mainThread = Looper.getMainLooper().thread
                    blockEvent = BlockEvent(
                        blockPlugin, BaseUtils.getCurrentActivityName(),
                        mainThread.stackTrace, mainThread.state.name /* ThreadState */,
                        "", System.currentTimeMillis().toString(),
                        BaseEvent.ReportType.APM.value,
                        "", BlockEvent.DumpType.JAVA.value, null, null
                    )
                }
            }
            MSG_NATIVE_COLLECT -> {
                // Messages with any other payload are ignored.
                if(msg.obj is StacksMsg){
                    val stacksMsg = msg.obj as StacksMsg
                    val mainThread = Looper.getMainLooper().thread
                    // The boolean selects all threads for ALL_THREAD and only the given tid for
                    // MAIN.
                    val nativeStack : String? = when(stacksMsg.dumpThreadType) {
                        DumpThreadType.ALL_THREAD -> Unwind.getThreadStacks(stacksMsg.tid, true)
                        DumpThreadType.MAIN -> Unwind.getThreadStacks(stacksMsg.tid, false)
                        else -> null
                    }
                    // Native reports go out at once, with no Java stack and the native stack as
                    // bytes.
                    blockPlugin.onReportCommon(
                        BlockEvent(
                            blockPlugin, BaseUtils.getCurrentActivityName(),
                            null, mainThread.state.name /* ThreadState */,
                            "${stacksMsg.blockMillisDuration}",
                            "${stacksMsg.startTimeStamp}",
                            BaseEvent.ReportType.BUSINESS.value,
                            stacksMsg.threadTag,
                            BlockEvent.DumpType.NATIVE.value,
                            stacksMsg.customData,
                            nativeStack?.toByteArray()
                        ), true
                    )
                }
            }
        }

        // Every message is treated as handled.
        return true
    }

    /**
     * 主线程循环心跳
     */
    fun startCollect(){
        // Clearing pending ticks first keeps a repeated start from running two tick chains side by
        // side.
        collectHandler.removeMessages(MSG_LOOPER)
        // Resets the base time so the first duration does not include time before collection
        // started.
        lastHeartBeat = SystemClock.elapsedRealtime()
        val loopMsg =  Message.obtain()
        loopMsg.what = MSG_LOOPER
        collectHandler.sendMessage(loopMsg)
    }

    fun stopCollect() {
        // Stops future ticks; a callback already posted to the main thread still runs and resets
        // the state.
        collectHandler.removeMessages(MSG_LOOPER)
    }

    /**
     * 触发 native 栈采集
     */
    fun collectNativeThreadStacks(tid: Int,
                                  dumpThreadType: DumpThreadType, /* ALL_THREAD：采集当前进程全线程，MAIN：仅采集主线程 */
                                  tag: String,
                                  blockMillisDuration: Long, /* 时长统计 */
                                  startTimeStamp: Long, /* 起始时间戳 */
                                  customData: Map<String, String>?
    ){
        // The dump runs on the background thread, not on the caller's thread.
        val msg = Message.obtain()
        msg.what = MSG_NATIVE_COLLECT
        msg.obj = StacksMsg(tid, dumpThreadType, tag, blockMillisDuration, startTimeStamp, customData)
        collectHandler.sendMessage(msg)
    }
}
