package com.landaRen.sdk.platform.constants;

import android.text.TextUtils;

import com.torvinor.framework.module.info.InfoModuleHandler;
import com.landaRen.sdk.platform.config.SdkConfig;

import java.io.IOException;

/**
 * The SDK's images: a bare name sits in the game's own folder under sdk/image/mdk/, a full path in
 * the "normal" folder is swapped for the game's folder when the game ships that image.
 */
public class Icon {

    public static String getIconPath(String path) {
        String type = InfoModuleHandler.Companion.getInstance().getGameName();
        if (!path.contains("/")) {
            return "sdk/image/mdk/" + (TextUtils.isEmpty(type) ? "normal" : type) + "/" + path;
        }
        if (TextUtils.isEmpty(type) || SdkConfig.getInstance().getActivity() == null) {
            return path;
        }
        String alt = path.replaceFirst("normal", type);
        try {
            SdkConfig.getInstance().getActivity().getAssets().open(alt).close();
            return alt;
        } catch (IOException e) {
            return path;
        }
    }
}
