package com.landaren.platform.account.oversea.sdk.internal.shared.extensions

import android.os.Handler
import android.os.Looper
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

private val mainThread = Schedulers.from { Handler(Looper.getMainLooper()).post(it) }

/** Runs the request on the I/O pool and hands its result to the main thread. */
fun <T> Observable<T>.dispatchDefault(): Observable<T> = subscribeOn(Schedulers.io()).observeOn(mainThread)

fun <T> Observable<T>.subscribeNext(onNext: (T) -> Unit, onError: (Throwable) -> Unit): Disposable =
    subscribe(onNext, onError)
