package com.landaRen.sdk.platform.common.utils

import okhttp3.MediaType
import okhttp3.RequestBody
import com.landaRen.sdk.platform.config.SdkConfig
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.Tools

class HttpCompleteUtils {
     companion object {
          /**
           * Adds entries to the caller's map, so the same map must not be reused expecting its
           * original contents.
           */
          fun completeSign(params: MutableMap<String, Any?>): RequestBody {
               return complete(params, true)
          }

          fun completeNotSign(params: MutableMap<String, Any?>): RequestBody {
               return complete(params, false)
          }

          fun complete(
                  params: MutableMap<String, Any?>,
                  needSign: Boolean
          ): RequestBody {
               val gameConfig = SdkConfig.getInstance().gameConfig
               // game_key is put in before signing so the signature covers it.
               params["game_key"] = gameConfig.gameKey
               if(needSign) {

                    val config = SdkConfig.getInstance()
                    val appConfig = config.gameConfig
                    // Only the entries present at this point are signed; anything added to params
                    // later is not covered.
                    params["sign"] = Tools.sign(params, appConfig.appKey)
               }

               return RequestBody.create(
                       MediaType.parse("application/json; charset=utf-8"),
                       GsonUtils.toString(params)
               )
          }

     }
}
