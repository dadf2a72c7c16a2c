// Stand-in for Google Play services Tasks (com.google.android.gms:play-services-tasks, served only as an AAR):
// a task that already holds its result, and Tasks.await.
package com.google.android.gms.tasks

import java.util.concurrent.TimeUnit

class Task<TResult> internal constructor(internal val result: TResult)

object Tasks {
    /**
     * Ignores timeout and unit and returns at once; the library's await blocks until the task
     * completes and throws TimeoutException when the time runs out.
     */
    @JvmStatic
    fun <TResult> await(task: Task<TResult>, timeout: Long, unit: TimeUnit): TResult = task.result
}
