package com.torvinor.support.base

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PathUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.regex.Pattern

object Tools {

    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread.
     */
    val mMainHanlder = Handler(Looper.getMainLooper())

    private var singlePattern = "[0-9a-fA-F]"

    /**
     * Four hex digits; Pattern.matches must match all of the four-character slice.
     */
    @Suppress("PrivatePropertyName")
    private var pattern = "$singlePattern$singlePattern$singlePattern$singlePattern"

    /**
     * Any failure, whether a missing asset or a parse error, is logged and an empty map is
     * returned.
     */
    fun getConfigMapJson(context: Context, name: String): Map<String, String?> {
        val result = mutableMapOf<String, String?>()
        return try {
            val inputStream = context.assets.open("sdk/image/common/$name")
            GsonUtils.toMaps(com.landaRen.support.utils.Tools.readByIs(inputStream))
        } catch (ex: Exception) {
            LogUtils.e("get $name failed!", ex)
            result
        }
    }

    /**
     * Each entry of the JSON array is keyed by its "classPath" value, and a later entry with the
     * same value replaces an earlier one. If an entry lacks classPath, the cast throws, and the
     * entries stored before it are returned.
     */
    fun getConfigListJson(context: Context, name: String): Map<String, Map<String, String?>> {
        val result = mutableMapOf<String, Map<String, String?>>()
        try {
            val inputStream = context.assets.open("sdk/image/common/$name")
            @Suppress("UNCHECKED_CAST")
            val configList = GsonUtils.toList(
                com.landaRen.support.utils.Tools.readByIs(inputStream),
                MutableMap::class.java
            ) as MutableList<MutableMap<String, String?>>
            for (config in configList) {
                result[config["classPath"] as String] = config
            }
        } catch (e: Exception) {
            LogUtils.e("get $name failed!", e)
        }
        return result
    }

    fun getSPath(context: Context, lang: String): String {
        return getDataFilePath(context, "data") + lang + ".json"
    }

    /**
     * Returns 0 when the file is missing, when reading throws an IOException, or when parsing
     * gives null.
     */
    fun getSVersion(context: Context, lang: String): Int {
        val path = getDataFilePath(context, "version") + "version_v2_" + lang + ".json"
        val file = File(path)
        if (!file.exists()) {
            return 0
        }
        try {
            val inputStream = FileInputStream(file)
            val version = GsonUtils.toBean(com.landaRen.support.utils.Tools.readByIs(inputStream), VersionEntity::class.java)
            return version?.version ?: 0
        } catch (e: IOException) {
            e.printStackTrace()
            return 0
        }
    }


    /**
     * FileOutputStream truncates, so each call replaces the stored version. Errors are printed,
     * not thrown.
     */
    fun saveVersion(context: Context, lang: String, version: Int) {
        val data = GsonUtils.toString(VersionEntity(version))
        val path = getDataFilePath(context, "version") + "version_v2_" + lang + ".json"
        var fos: OutputStream? = null
        try {
            val file = File(path)
            if (!file.parentFile.exists()) file.parentFile.mkdirs()
            if (!file.exists()) file.createNewFile()
            fos = FileOutputStream(file)
            fos.write(data.toByteArray())
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                fos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Creates missing parent directories and the file, then overwrites its content with data as
     * UTF-8.
     */
    fun saveSData(
        data: String,
        path: String
    ) {
        LogUtils.d("save data :$data")
        var fos: OutputStream? = null
        try {
            val file = File(path)
            if (!file.parentFile.exists()) file.parentFile.mkdirs()
            if (!file.exists()) file.createNewFile()
            fos = FileOutputStream(file)
            fos.write(data.toByteArray())
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                fos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * With both flags false and filePath "version", this gives <data path>…/s/version/s/ ending in
     * a separator, so callers append a bare file name.
     */
    private fun getDataFilePath(context: Context, filePath: String): String {
        var result = "${PathUtils.getDataFilePath(context)}mihoyo_sdk/s/$filePath/s"
        if (H.isOS()) result += "_os"
        if (H.isDev()) result += "_dev"
        result += File.separator
        return result
    }

    /**
     * unicode 转 汉字字符串
     * @param str unicode
     * @return String 汉字字符串
     */
    fun unicodeToCn(str: String): String {
        val stringbuilder = StringBuilder()
        var i = 0
        val j = str.length
        while (i < j) {
            val subString = str.substring(i)
            if (isStartWithUnicode(subString)) {
                stringbuilder.append(ustartToCn(subString)!!)
                i += 6
            } else {
                stringbuilder.append(str, i, i + 1)
                i++
            }
        }
        var uniStr = stringbuilder.toString()

        if (uniStr.contains("\\\u3000")) uniStr = uniStr.replace("\\\\\u3000".toRegex(), "\u3000")
        if (uniStr.contains("\\n")) uniStr = uniStr.replace("\\\\\\\\n".toRegex(), "\n")
        return uniStr
    }

    private fun ustartToCn(ustr: String): String? {
        // Only called after isStartWithUnicode has checked the four hex digits, so Integer.decode
        // gets a valid number below 0x10000.
        return Integer.decode("0x" + ustr.substring(2, 6)).toChar().toString()
    }

    private fun isStartWithUnicode(subString: String?): Boolean {
        if (subString.isNullOrEmpty()) return false
        if (!subString.startsWith("\\u")) return false
        if (subString.length < 6) return false
        val hexDigits = subString.substring(2, 6)
        return Pattern.matches(pattern, hexDigits)
    }
}
