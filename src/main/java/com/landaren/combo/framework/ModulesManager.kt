/*
 * Builds the key-to-class tables once, loads modules and Dispatchers by reflection on first
 * request, and caches each instance by key. init loads every key in sorted order, then calls init
 * on each distinct loaded module that implements IComboModuleInterfaceRoot; modules loaded earlier
 * through loadModule are included. invoke and invokeReturn look up the key's Dispatcher and answer
 * -10 when there is none.
 */
package com.landaren.combo.framework

import android.app.Application
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.ComboModuleFactoryImpl
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.IComboModuleFactory
import com.landaren.combo.interf.IComboModuleInterfaceRoot

/**
 * Loads the modules and Dispatchers that [ComboModuleFactoryImpl] names. A Kotlin `object` is
 * reached through its `INSTANCE`; a class gets one instance. A key whose class is not in this
 * build is skipped with a log line.
 */
object ModulesManager {
    private val factory: IComboModuleFactory = ComboModuleFactoryImpl()
    /**
     * Extern entries are put last, so they replace built-in entries that have the same key.
     */
    private val moduleNames = factory.loadComboModules().apply { putAll(factory.loadExternModules()) }
    private val dispatcherNames = factory.loadDispatchers().apply { putAll(factory.loadExternDispatchers()) }
    /**
     * Insertion-ordered, so loadedModules and init follow load order. An object named under two
     * keys is one instance, and distinct keeps it from being initialized twice.
     */
    private val modules = LinkedHashMap<String, Any>()
    private val dispatchers = HashMap<String, IComboDispatcher>()

    /** Loads every module in the build, then runs `init` on each. */
    fun init(application: Application) {
        moduleNames.keys.sorted().forEach { loadModule(it) }
        loadedModules().forEach { (it as? IComboModuleInterfaceRoot)?.init(application) }
    }

    fun loadedModules(): List<Any> = synchronized(modules) { modules.values.distinct() }

    fun loadModule(key: String): Any? = synchronized(modules) {
        // A key whose class is missing is not cached, so each later call tries the class lookup
        // again and logs again.
        modules[key] ?: moduleNames[key]?.let { instantiate(it) }?.also { modules[key] = it }
    }

    fun invoke(key: String, functionName: String, params: String?, callbackId: Int) {
        val dispatcher = dispatcher(key)
        if (dispatcher == null) {
            if (callbackId >= 0) {
                DefaultInvokeCallback(callbackId, key).callback(-10, "no such module: $key found in combo.")
            }
            return
        }
        dispatcher.invoke(functionName, params, callbackId)
    }

    fun invokeReturn(key: String, functionName: String, params: String?): String =
        dispatcher(key)?.invokeReturn(functionName, params)
            ?: "{\"ret\":\"-10\",\"msg\":\"no such module: $key found in combo.\"}"

    private fun dispatcher(key: String): IComboDispatcher? = synchronized(dispatchers) {
        // A class that doesn't implement IComboDispatcher gives null and is not cached.
        dispatchers[key] ?: dispatcherNames[key]?.let { instantiate(it) as? IComboDispatcher }
            ?.also { dispatchers[key] = it }
    }

    private fun instantiate(className: String): Any? {
        val clazz = try {
            Class.forName(className)
        } catch (e: ClassNotFoundException) {
            LogUtils.i("combo: $className is not in this build, skipped")
            return null
        }
        return try {
            // A class without an INSTANCE field needs a no-argument constructor; otherwise the
            // reflection exception propagates to the caller.
            clazz.getField("INSTANCE").get(null)
        } catch (e: NoSuchFieldException) {
            clazz.getDeclaredConstructor().newInstance()
        }
    }
}
