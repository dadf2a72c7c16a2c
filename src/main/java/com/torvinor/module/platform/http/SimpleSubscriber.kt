package com.torvinor.module.platform.http

import android.os.Handler
import android.os.Looper
import com.landaRen.support.utils.LogUtils
import rx.Subscriber

/** A request's subscriber whose result and error are handled on the main thread. */
abstract class SimpleSubscriber<T> : Subscriber<T>() {
    private val main = Handler(Looper.getMainLooper())

    abstract fun call(t: T)

    open fun handleOnError(e: Throwable) = LogUtils.e("request failed: $e")

    override fun onNext(t: T) {
        main.post { call(t) }
    }

    override fun onError(e: Throwable) {
        main.post { handleOnError(e) }
    }

    override fun onCompleted() {}
}
