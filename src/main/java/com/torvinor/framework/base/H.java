/*
 * Holds the process-wide server base URL and environment code as mutable statics and builds the
 * common request headers. setEnv switches both fields together from a code, and isOS and isDev
 * classify the current code. getHeader assembles device and channel values on each call.
 */
package com.torvinor.framework.base;

import com.torvinor.framework.module.info.InfoModuleHandler;
import com.landaRen.support.utils.DeviceUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class H {
    public static String base = "https://api-sdk.sdk-vendor.example/";
    public static String env = "0";

    /**
     * Codes "0" through "6" each select a base URL. Any other code matches no case and leaves base
     * and env at their previous values, while a null code throws NullPointerException from the
     * string switch.
     */
    public static void setEnv(String env) {
        switch (env) {
            case "0":
                base = "https://api-sdk.sdk-vendor.example/";
                H.env = env;
                break;
            case "1":
                base = "https://sandbox-sdk.sdk-vendor.example/";
                H.env = env;
                break;
            case "2":
                base = "https://api-os.sdk-vendor.example/";
                H.env = env;
                break;
            case "3":
                base = "https://devapi-os.sdk-vendor.example/";
                H.env = env;
                break;
            case "4":
                base = "https://preapi.sdk-vendor.example/";
                H.env = env;
                break;
            case "5":
                base = "https://preapi-os.sdk-vendor.example/";
                H.env = env;
                break;
            case "6":
                base = "https://devapi.sdk-vendor.example/";
                H.env = env;
                break;
        }
    }

    public static boolean isOS() {
        return "2".equals(env) || "3".equals(env);
    }

    /**
     * Code "3" counts as both dev and OS, so setEnv("3") makes isOS and isDev both true.
     */
    public static boolean isDev() {
        return "1".equals(env) || "3".equals(env) || "6".equals(env);
    }

    public static Map<String, String> getHeader(){
        // A new map is built on each call, so changes to language or device id show up in the next
        // request's headers.
        Map<String, String> header = new HashMap<>();
        header.put("x-rpc-sys_version", URLEncoder.encode(DeviceUtils.getSystemVersion()));
        header.put("x-rpc-device_id", URLEncoder.encode(InfoModuleHandler.Companion.getInstance().getDeviceId()));
        header.put("x-rpc-device_model", URLEncoder.encode(DeviceUtils.getDeviceModel()));
        header.put("x-rpc-device_name", URLEncoder.encode(DeviceUtils.getUserName(SDKConfig.Companion.getInstance().getActivity())));
        header.put("x-rpc-client_type", "2");
        header.put("x-rpc-language", InfoModuleHandler.Companion.getInstance().getLanguage());
        header.put("x-rpc-channel_version", InfoModuleHandler.Companion.getInstance().getChannelVersion());
        header.put("x-rpc-channel_id", "" + InfoModuleHandler.Companion.getInstance().getChannelId());
        return header;
    }
}
