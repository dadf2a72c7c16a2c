/*
 * init binds to the advertising id service. When it connects, a new thread makes one binder call,
 * stores the string reply in gaid and unbinds. getValue only returns the field, so reports sent
 * before the reply carry "". Failures are logged at debug level and leave gaid empty.
 */
package com.landaren.aerial.os.provider

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Parcel
import com.landaRen.support.utils.LogUtils
import com.landaren.aerial.core.api.IExtraParamProvider
import kotlin.concurrent.thread

/**
 * The Google advertising id, read once from Google Play services' advertising id service; "" until
 * it is read, or on a device without Play services.
 */
class OSGaidParamProvider : IExtraParamProvider {
    /**
     * Volatile because the worker thread writes it and report threads read it.
     */
    @Volatile
    private var gaid = ""

    override fun init(context: Context) {
        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                // A null binder is unbound at once, and gaid stays empty.
                service ?: return context.unbindService(this)
                // transact blocks until the service replies, so the call runs on a new thread
                // rather than in the callback's thread.
                thread {
                    val data = Parcel.obtain()
                    val reply = Parcel.obtain()
                    try {
                        data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService")
                        // A flag of 0 makes the call wait for the reply parcel to be filled.
                        service.transact(1, data, reply, 0)
                        // Throws any exception the service wrote into the reply, so a failure
                        // skips the read and lands in the catch.
                        reply.readException()
                        gaid = reply.readString() ?: ""
                    } catch (e: Exception) {
                        LogUtils.d("gaid not read", e)
                    } finally {
                        data.recycle()
                        reply.recycle()
                        // Recycling and unbinding run whether or not the read worked, so the
                        // connection is always released.
                        context.unbindService(this)
                    }
                }
            }

            override fun onServiceDisconnected(name: ComponentName?) {}
        }
        val intent = Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms")
        // bindService returns false when nothing can be bound, e.g. on a device without Play
        // services; gaid then stays empty.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) LogUtils.d("no advertising id service")
    }

    override fun getKey(): String = "gaid"

    override fun getValue(): String = gaid

    override val isWhiteListEnable: Boolean
        get() = true
}
