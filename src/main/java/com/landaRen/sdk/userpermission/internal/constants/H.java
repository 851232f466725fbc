/*
 * Holds the process-wide API base URL and environment code, and builds the header map sent with
 * requests. setEnv changes both static fields together for the five known codes, so base and env
 * stay matched, while isOS and isDev classify whichever code is current. getHeader reads device,
 * language and channel values from the UserAgreementHandler singleton, so the headers reflect
 * whatever init and setLang last stored there.
 */
package com.landaRen.sdk.userpermission.internal.constants;

import com.landaRen.sdk.userpermission.internal.UserAgreementHandler;
import com.landaRen.support.utils.DeviceUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class H {

    /**
     * These defaults correspond to code "0"; both fields are public and mutable, and setEnv
     * updates them as a pair.
     */
    public static String base = "https://api-sdk.example/";

    public static String env = "0";

    public static void setEnv(String newEnv) {
        switch (newEnv) {
            case "0":
                base = "https://api-sdk.example/";
                env = newEnv;
                break;

            case "1":
                base = "https://sandbox-sdk.example/";
                env = newEnv;
                break;

            case "2":
                base = "https://api-os.example/";
                env = newEnv;
                break;
            case "3":
                base = "https://devapi-os.example/";
                env = newEnv;
                break;
            case "6":
                base = "https://devapi.example/";
                env = newEnv;
                break;
            // Any other code, such as "5", leaves base and env as they were; a null code throws
            // NullPointerException from the string switch.
            default:
                break;
        }
    }

    /**
     * Code 3 is both OS and dev, while 1 and 6 are dev only and 0 is neither.
     */
    public static boolean isOS() {
        return "2".equals(env) || "3".equals(env);
    }

    public static boolean isDev() {
        return "1".equals(env) || "3".equals(env) || "6".equals(env);
    }

    /**
     * 获取请求头
     */
    public static Map<String, String> getHeader() {
        Map<String, String> headers = new HashMap<>();

        // The device id header is sent only after init has supplied a callback with a device id.
        if (UserAgreementHandler.Companion.getInstance().getInitCallback() != null
                && UserAgreementHandler.Companion.getInstance().getInitCallback().getDeviceId() != null) {
            headers.put("x-rpc-device_id", URLEncoder.encode(UserAgreementHandler.Companion.getInstance().getInitCallback().getDeviceId()));
        }
        // Values are percent-encoded with the single-argument URLEncoder.encode, which uses the
        // platform default charset; a space in a device model becomes +.
        headers.put("x-rpc-sys_version", URLEncoder.encode(DeviceUtils.getSystemVersion()));
        headers.put("x-rpc-device_model", URLEncoder.encode(DeviceUtils.getDeviceModel()));
        headers.put("x-rpc-device_name", URLEncoder.encode(DeviceUtils.getUserName(UserAgreementHandler.Companion.getInstance().getContext())));
        headers.put("x-rpc-client_type", "2");
        headers.put("x-rpc-language", URLEncoder.encode(UserAgreementHandler.Companion.getInstance().getLanguage()));
        headers.put("x-rpc-channel_version", URLEncoder.encode(UserAgreementHandler.Companion.getInstance().getChannelVersion()));
        headers.put("x-rpc-channel_id", URLEncoder.encode(UserAgreementHandler.Companion.getInstance().getChannelId()));
        return headers;
    }
}
