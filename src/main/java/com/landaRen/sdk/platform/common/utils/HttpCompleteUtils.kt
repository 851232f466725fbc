/*
 * Builds JSON request bodies from a parameter map, always adding game_key and, when asked, a sign
 * computed with the app key. The three public entry points all delegate to complete, which changes
 * the caller's map in place before serializing it with GsonUtils.
 */
package com.landaRen.sdk.platform.common.utils

import okhttp3.MediaType
import okhttp3.RequestBody
import com.landaRen.sdk.platform.config.SdkConfig
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.Tools

class HttpCompleteUtils {
     companion object {
          fun completeSign(params: MutableMap<*, *>): RequestBody {
               return complete(params, true)
          }

          /**
           * Signs params, then adds the unsigned entries (e.g. g_version) to the body.
           */
          fun completeSign(params: MutableMap<*, *>, unsigned: Map<String, Any?>): RequestBody {
               return complete(params, true, unsigned)
          }

          fun completeNotSign(params: MutableMap<*, *>): RequestBody {
               return complete(params, false)
          }

          @Suppress("UNCHECKED_CAST")
          fun complete(
                  map: MutableMap<*, *>,
                  needSign: Boolean,
                  unsigned: Map<String, Any?> = emptyMap()
          ): RequestBody {
               // The cast writes into the caller's own map, so after the call it still holds
               // game_key, sign and any unsigned entries.
               val params = map as MutableMap<String, Any?>
               val gameConfig = SdkConfig.getInstance().gameConfig
               params["game_key"] = gameConfig.gameKey
               if(needSign) {

                    val config = SdkConfig.getInstance()
                    val appConfig = config.gameConfig
                    // game_key is set above first, so it is part of what gets signed.
                    params["sign"] = Tools.sign(params, appConfig.appKey)
               }
               // Added after signing, so these entries stay outside the signature; a key here
               // named game_key or sign overwrites the value set above.
               params.putAll(unsigned)

               return RequestBody.create(
                       MediaType.parse("application/json; charset=utf-8"),
                       GsonUtils.toString(params)
               )
          }

     }
}
