/*
 * Builds asset paths for SDK images under "sdk/image/combo/", swapping the "normal" folder for the
 * game's resource type reported by PlatformHandler. The constants are fixed paths in the normal
 * folder; getIcon turns either a bare file name or one of those paths into its resource-type
 * variant. It falls back to the given path when the variant cannot be opened from the activity's
 * assets.
 */
package com.torvinor.module.platform.constants

import android.text.TextUtils
import com.torvinor.framework.base.SDKConfig
import com.torvinor.module.platform.PlatformHandler
import java.io.IOException

class Icon {
    companion object {
        /**
         * Names ending in ".9.png" are Android nine-patch images.
         */
        const val BASE= "sdk/image/combo/normal/"
        const val BG= BASE+ "bg.9.png"
        const val BTN= BASE+ "btn.9.png"
        const val BTN_TWO= BASE+ "btn_two.9.png"
        const val BTN_PRESSED= BASE+ "btn_pressed.9.png"
        const val BTN_TWO_PRESSED= BASE+ "btn_two_pressed.9.png"
        const val BTN_FRAME= BASE+ "btn_frame.9.png"
        const val CLOSE= BASE+ "close.png"
        const val CLOSE_GRAY= BASE+ "close_gray.png"
        const val BG_TWO= BASE+ "bg_two.9.png"
        fun  getIcon(subName:String):String {
            // A bare file name goes straight into the resource-type folder ("normal" when no type
            // is set) with no existence check.
            if (!subName.contains("/")) {
                val resType = PlatformHandler.instance.getGameResType()
                return "sdk/image/combo/${if (TextUtils.isEmpty(resType)) "normal" else resType}/${subName}";
            }
            // A full path with no resource type set comes back unchanged.
            if (TextUtils.isEmpty(PlatformHandler.instance.getGameResType()))  {
                return subName
            }
            // Only the first "normal" is replaced, e.g. with type "dark", BTN becomes
            // "sdk/image/combo/dark/btn.9.png" if that asset opens.
            val alt=Regex("normal").replaceFirst(subName,PlatformHandler.instance.getGameResType()?: "normal")
            try {
                // Only use the resource-type specific path if the asset exists
                SDKConfig.instance.activity?.assets?.open(alt)?.close();
                return  alt;
            }catch (e:IOException) {
                e.printStackTrace()
            }
            return subName;
        }
    }
}
