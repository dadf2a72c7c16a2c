/*
 * Four maps from key to class name: built-in modules and Dispatchers, plus extern ones that
 * ModulesManager merges over them.
 */
package com.landaren.combo.base

/** Names the class of each module, and of its `$Dispatcher`, by the key the game calls it with. */
interface IComboModuleFactory {
    fun loadComboModules(): HashMap<String, String>

    fun loadDispatchers(): HashMap<String, String>

    fun loadExternModules(): HashMap<String, String>

    fun loadExternDispatchers(): HashMap<String, String>
}
