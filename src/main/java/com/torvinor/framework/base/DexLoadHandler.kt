/*
 * Appends a dex file to an existing class loader's dex path list through reflection, so that
 * loader can resolve its classes. The single shared instance is reached through the companion's
 * instance, which is backed by the nested holder object. patchClassLoader either returns true or
 * throws; it never returns false.
 */
package com.torvinor.framework.base

import android.content.Context
import dalvik.system.DexClassLoader
import dalvik.system.DexFile
import java.io.File
import java.io.IOException
import java.lang.reflect.InvocationTargetException

class DexLoadHandler private constructor() {
    object LoadHolder {
        val holder = DexLoadHandler()
    }

    @Throws(IOException::class, IllegalAccessException::class,
        InstantiationException::class,
        NoSuchFieldException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class)
    fun patchClassLoader(cl: ClassLoader, dexFile: File, optDexFile: File): Boolean {
        // 获取 BaseDexClassLoader : pathList
        val pathListField =
            DexClassLoader::class.java.getSuperclass().getDeclaredField("pathList")
        pathListField.isAccessible = true
        // cl must be a BaseDexClassLoader subclass, because the field is looked up on
        // DexClassLoader's superclass and reading it from any other loader throws.
        val pathList = pathListField[cl]

        // 获取 PathList: Element[] dexElements
        val dexElementsField =
            pathList.javaClass.getDeclaredField("dexElements")
        dexElementsField.isAccessible = true
        val dexElements = dexElementsField[pathList] as Array<*>

        // Element 的组成 : dexFile + file
        val elementClass = dexElements.javaClass.componentType
        //创建一个数组, 用来替换原始的数组
        val newElements = java.lang.reflect.Array.newInstance(elementClass, dexElements.size + 1)
        //创建 dexElements
        val elementConstructor = elementClass.getConstructor(DexFile::class.java,
            File::class.java)
        // optDexFile names where the optimized output is written, and flags 0 passes no options.
        val dexFileObj =
            DexFile.loadDex(dexFile.getCanonicalPath(), optDexFile.absolutePath, 0)
        // The replacement array is one slot longer. For example, 3 existing elements give size 4,
        // with the new element at index 3 after the originals.
        val elements = arrayOf(elementConstructor.newInstance(dexFileObj, dexFile))

        //合并
        //先复制原来的
        System.arraycopy(dexElements, 0, newElements, 0, dexElements.size)
        //复制过来刚创建的
        System.arraycopy(elements, 0, newElements, dexElements.size, elements.size)

        //再设置
        dexElementsField[pathList] = newElements
        return true
    }

    /**
     * 加载方法
     */
    fun load(context: Context): Boolean {
        return true
    }

    companion object {
        val instance = LoadHolder.holder
    }
}
