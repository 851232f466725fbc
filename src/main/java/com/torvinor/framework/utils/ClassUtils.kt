/*
 * Provides deprecated reflection helpers. classLoading fetches a singleton by class name, through
 * a Kotlin Companion's getInstance, a Kotlin object's INSTANCE field, or a static getInstance on a
 * Java class. invokeReturn and invoke call a public method on an object that takes a single Map
 * argument. Each lookup or call failure is logged with ComboLog and turned into null or false, so
 * callers must treat null as "not loaded".
 */
package com.torvinor.framework.utils

import android.text.TextUtils
import android.util.Log

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

class ClassUtils {

    companion object {


        /**
         * Because T is reified, the casts to T? are real checks: a singleton of another type
         * throws ClassCastException, which none of the catches here handle.
         */
        @Deprecated("将会被移除，不建议使用")
        inline fun <reified T> classLoading(className: String, isKotlin: Boolean): T? {
            ComboLog.d("class loading className : $className,isKotlin : $isKotlin")
            // An empty name returns null before any lookup is tried.
            if (TextUtils.isEmpty(className)) {
                ComboLog.w("class name is null")
                return null
            }

            val cz: Class<*>

            try {
                // Class.forName initializes the class, so its static initializers run here; any
                // exception, ClassNotFoundException included, yields null.
                cz = Class.forName(className)
            } catch (e: Exception) {
                ComboLog.w("class name can not for name to T ." + Log.getStackTraceString(e))
                return null
            }

            var method: Method? = null

            var companionObj : Any? = null

            if (isKotlin) {
                try {
                    // Companion is the static field holding a Kotlin companion object. getInstance
                    // is then looked up on the companion's own class, where a companion property
                    // named instance or a fun getInstance ends up.
                    val f = cz.getDeclaredField("Companion")
                    f.isAccessible = true
                    companionObj = f.get(null)
                    method = companionObj!!.javaClass.getDeclaredMethod("getInstance")
                } catch (e: NoSuchFieldException) {
                    // A Kotlin object has no Companion: its INSTANCE is the one to use.
                    cz.fields.firstOrNull { it.name == "INSTANCE" }?.let { return it.get(null) as T? }
                    // Reached only when the class has neither a Companion field nor a public
                    // INSTANCE field.
                    ComboLog.w(className + " NoSuchFieldException ,Failed to invoke, ignored")
                    ComboLog.v("it can not find field 'Companion'." +Log.getStackTraceString(e))
                    return null
                } catch (e: NoSuchMethodException) {
                    ComboLog.w(className + " NoSuchMethodException ,Failed to invoke, ignored")
                    ComboLog.v("it can not find method 'getInstance'." + Log.getStackTraceString(e))
                    return null
                }
            }else {
                try {
                    // getDeclaredMethod finds only methods declared on this class itself, not
                    // inherited ones. The method is then invoked with a null receiver, so it has
                    // to be static.
                    method = cz.getDeclaredMethod("getInstance")
                } catch (e: NoSuchMethodException) {
                    ComboLog.w(className + " NoSuchMethodException ,Failed to invoke, ignored")
                    ComboLog.v("it can not find method 'getInstance'." + Log.getStackTraceString(e))
                    return null
                }
            }

            var returnT : T? = null

            try {
                // On the Java path companionObj stays null, which is the receiver a static method
                // needs; on the Kotlin path it is the companion instance. Any of the caught
                // failures leaves returnT null.
                returnT = method?.invoke(companionObj) as T?
            } catch (e: IllegalAccessException) {
                ComboLog.w(className + " IllegalAccessException,Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            } catch (e: IllegalArgumentException) {
                ComboLog.w(className + " IllegalArgumentException,Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            } catch (e: InvocationTargetException) {
                ComboLog.w(className + " InvocationTargetException,Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            }

            return returnT
        }

        /**
         * Matches a public method, inherited ones included, whose only parameter type is exactly
         * Map; one taking HashMap or two arguments is not found. A null return can mean a failure,
         * a void method or a method that returned null.
         */
        @Deprecated("不建议使用了，该方法马上就会被移除")
        fun invokeReturn(obj: Any?, funcName: String, params: Map<String, Any?>?): Any? {
            ComboLog.d("invoke: $funcName,params : $params")
            if (obj == null) {
                ComboLog.w("obj is null, failed")
                return null
            }
            try {
                val method = obj.javaClass.getMethod(funcName, Map::class.java)
                if (method != null) {
                    ComboLog.d("invoke success")
                    // params is passed as the one argument even when null. Exceptions thrown by
                    // the target arrive wrapped in InvocationTargetException and end as null.
                    return method.invoke(obj, params)
                }
                ComboLog.w("method is null")
            } catch (e: NoSuchMethodException) {
                ComboLog.w("$funcName NoSuchMethodException, Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            } catch (e: IllegalAccessException) {
                ComboLog.w("$funcName IllegalAccessException, Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            } catch (e: IllegalArgumentException) {
                ComboLog.w("$funcName IllegalArgumentException, Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            } catch (e: InvocationTargetException) {
                ComboLog.w("$funcName InvocationTargetException, Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            }
            return null
        }

        /**
         * Uses the same lookup as invokeReturn but discards the result. True means the call
         * finished without an exception; false means obj was null or the lookup or call failed.
         */
        @Deprecated("不建议使用了，该方法马上就会被移除")
        fun invoke(obj: Any?, funcName: String, params: Map<String, Any?>?): Boolean {
            ComboLog.d("invoke: $funcName")
            if (obj == null) {
                ComboLog.w("obj is null, failed")
                return false
            }
            try {
                val method = obj.javaClass.getMethod(funcName, Map::class.java)
                if (method != null) {
                    ComboLog.d("invoke success")
                    method.invoke(obj, params)
                    return true
                }
                ComboLog.w("method is null")
            } catch (e: NoSuchMethodException) {
                ComboLog.w("$funcName NoSuchMethodException, Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            } catch (e: IllegalAccessException) {
                ComboLog.w("$funcName IllegalAccessException, Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            } catch (e: IllegalArgumentException) {
                ComboLog.w("$funcName IllegalArgumentException, Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            } catch (e: InvocationTargetException) {
                ComboLog.w("$funcName InvocationTargetException, Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            }
            return false
        }
    }
}
