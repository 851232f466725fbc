/*
 * Holds the player's current server and role as strings, plus an extras map. An empty serverId
 * means the game has not been entered, and clear puts every field back to that state.
 */
package com.torvinor.module.platform.data

import android.text.TextUtils
import java.util.HashMap

class GameData {
    var serverId:String =""
    var serverName:String =""

    var roleId:String =""
    var roleName:String =""
    var roleLevel:String =""

    var extData:HashMap<String,String> = hashMapOf()

    fun isEnterGame():Boolean {
        return !TextUtils.isEmpty(serverId);
    }
    /**
     * Values are non-null Strings, so def is returned only when the key is absent.
     */
    fun getExtData(key:String,def:String?):String? {
        if (extData.containsKey(key)) return extData[key]
        return def
    }

    fun clear() {
        serverId =""
        serverName =""

        roleId =""
        roleName =""
        roleLevel =""

        // A new map replaces the old one, so a map read from extData earlier keeps its entries.
        extData = hashMapOf()
    }

    override fun toString(): String {
        return "GameData(serverId='$serverId', serverName='$serverName', roleId='$roleId', roleName='$roleName', roleLevel='$roleLevel', extData=$extData)"
    }
}
