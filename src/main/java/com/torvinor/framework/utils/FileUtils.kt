/*
 * Builds the channel's module map from the channel_config_v1.5.json asset. parseConfig turns each
 * JSON entry into a ChannelConfigEntity. parseChannelConfig then loads each entry's module through
 * ClassUtils.classLoading, keys it by module name and calls attachBaseContext with the entry's
 * params. A missing asset gives an empty map, while an IOException during reading is reported to
 * KibanaDataReport and gives null.
 */
package com.torvinor.framework.utils

import android.content.Context

import com.torvinor.framework.base.BaseModule
import com.torvinor.framework.entity.ChannelConfigEntity
import com.torvinor.support.base.KibanaDataReport
import com.landaRen.support.utils.Tools

import java.io.IOException

import org.json.JSONArray
import org.json.JSONException

object FileUtils {

    fun parseChannelConfig(context: Context): Map<String, BaseModule>? {
        return try {
            val entityList = parseConfig(context, "channel_config_v1.5.json")
            // LinkedHashMap keeps modules in config order. A repeated module_name replaces the
            // earlier module but keeps its first position, and both modules still receive
            // attachBaseContext.
            val moduleMap: MutableMap<String, BaseModule> = LinkedHashMap()
            entityList?.forEach {
                // Entries whose class cannot be loaded are skipped without a report, because
                // classLoading returns null for them.
                val baseModule: BaseModule? = ClassUtils.classLoading(it.modulePath, true)
                baseModule?.run {
                    moduleMap[it.moduleName] = this
                    attachBaseContext(context, it.extParams)
                }
            }
            ComboLog.d("parse config result --> $moduleMap")
            moduleMap
        } catch (e: IOException) {
            ComboLog.d("parse channel config error", e)
            //上报异常 parse channel config error
            val hashMapOf = hashMapOf(
                    "module_name" to "framework",
                    "msg" to "parse channel config error ," + e.toString()
            )
            KibanaDataReport.instance.report(hashMapOf)
            null
        }
    }

    @Throws(IOException::class)
    private fun parseConfig(context: Context, configPath: String): MutableList<ChannelConfigEntity>? {
        if (!Tools.isAssetsExits(context, configPath))
            return null

        val `is` = context.assets.open(configPath)
        val str = Tools.readByIs(`is`)
        ComboLog.d("channel config --> $str")
        val entityList: MutableList<ChannelConfigEntity> = ArrayList()

        try {
            val jsonArray = JSONArray(str)
            val length = jsonArray.length()
            for (i in 0 until length) {
                val theJson = jsonArray.getJSONObject(i)
                val entity = ChannelConfigEntity()
                entity.moduleName = theJson.optString("module_name")
                entity.modulePath = theJson.optString("jar_name")
                // params may be any JSON value; an object becomes its JSON text, and a missing key
                // gives null.
                val params = theJson.opt("params")
                entity.extParams = params?.toString()
                entityList.add(entity)
            }
        } catch (e: JSONException) {
            // A malformed entry ends the loop, but entries parsed before it are still returned: a
            // bad third entry keeps the first two.
            ComboLog.e("load config , json exception", e)
        }

        ComboLog.d("parse entity --> $entityList")
        return entityList
    }
}
