/*
 * Builds one registry of modules and one of dispatchers when the object is first accessed. The
 * init block creates the factory class by name, takes its two maps of key to class name, and
 * resolves each class name to its Kotlin object singleton through the static INSTANCE field. All
 * later lookups read these concurrent maps.
 */
package com.landaren.combo

import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.IComboModuleFactory
import com.landaren.combo.interf.IComboModuleInterfaceRoot

import java.util.concurrent.ConcurrentHashMap

object ModulesManager {

    private val mModules = ConcurrentHashMap<String, IComboModuleInterfaceRoot>()
    private val mDispatchers = ConcurrentHashMap<String, IComboDispatcher>()

    fun loadModule(moduleName: String) = mModules[moduleName]

    fun comboModules(): Collection<IComboModuleInterfaceRoot> = mModules.values

    /**
     * Hands out the live map itself, so changes made by callers affect the registry.
     */
    fun dispatchers(): ConcurrentHashMap<String, IComboDispatcher> = mDispatchers

    private fun <T> reflectObjectInstanceByClassName(
        classLoader: ClassLoader, className: String
    ): T? {
        // A class that cannot be loaded yields null, so its entry is left out of the registry
        // rather than stopping startup.
        val clazz = try {
            classLoader.loadClass(className)
        } catch (e: Exception) {
            return null
        }
        // Reading the static INSTANCE field with a null receiver works only for Kotlin object
        // declarations; a missing field throws here.
        return clazz.getField("INSTANCE").get(null) as? T
    }

    init {
        val classLoader = javaClass.classLoader ?: throw RuntimeException(
            "cannot found classloader when load support Modules."
        )
        // This class must exist, because a load failure here is not caught and stops the object
        // from initializing.
        val comboModuleFactory =
            (classLoader.loadClass("com.landaren.combo.ComboModuleFactoryImpl")
                .newInstance() as IComboModuleFactory)
        // module
        comboModuleFactory.loadComboModules().forEach {
            reflectObjectInstanceByClassName<IComboModuleInterfaceRoot>(
                classLoader, it.value
            )?.let { instance ->
                mModules[it.key] = instance
            }
        }
        // dispatcher
        comboModuleFactory.loadDispatchers().forEach {
            reflectObjectInstanceByClassName<IComboDispatcher>(
                classLoader, it.value
            )?.let { instance ->
                mDispatchers[it.key] = instance
            }
        }
    }
}
