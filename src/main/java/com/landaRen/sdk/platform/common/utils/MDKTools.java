/*
 * Static helpers that read shared SdkConfig state: translated strings, analytics events tagged
 * with the current account, log records, integer parsing with a fallback, and a message shown as a
 * toast when an activity is set or logged at debug level when not.
 */
package com.landaRen.sdk.platform.common.utils;

import android.text.TextUtils;

import com.torvinor.support.base.BaseDataReport;
import com.torvinor.support.base.BaseInfo;
import com.torvinor.support.base.KibanaDataReport;
import com.landaRen.sdk.analysis.AnalysisSDK;
import com.landaRen.sdk.platform.config.SdkConfig;
import com.landaRen.sdk.platform.entity.Account;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.ToastUtils;

import java.util.Map;

public class MDKTools {

    public static String getString(String key){
        return BaseInfo.Companion.getInstance().getString(key);
    }


    /**
     * Drops null or empty event names. With no current account, the uid goes out as an empty
     * string; the game key, device id and base data come from SdkConfig.
     */
    public static void analysisReport(String eventName){
        if (TextUtils.isEmpty(eventName)){
            return;
        }
        Account account = SdkConfig.getInstance().getCurrentAccount();
        AnalysisSDK.Companion.getInstance().reportV2(
                SdkConfig.getInstance().getGameConfig().getGameKey(),
                1,
                "",
                eventName,
                account == null?"":account.getUid(),
                "1",
                SdkConfig.getInstance().getGameConfig().getDeviceId(),
                BaseDataReport.Companion.getInstance().getBaseData(SdkConfig.getInstance().getActivity())
                );
    }

    /**
     * A log record for the log upload (KibanaDataReport).
     */
    public static void kibanaReport(Map<String, ?> data) {
        KibanaDataReport.Companion.getInstance().report(data);
    }

    public static boolean isActivityEmpty() {
        if (SdkConfig.getInstance().getActivity() == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 功能描述:安全的进行字符串转整型
     *
     * @param str          要转换的字符串
     * @param defaultValue 默认值
     */
    public static int string2IntSafely(String str, int defaultValue) {
        // Any exception, not only NumberFormatException, yields the default: "42" gives 42, while
        // null, "4.2" or "abc" give defaultValue after a warning log.
        int value = defaultValue;

        try {
            value = Integer.parseInt(str);
        } catch (Exception e) {
            LogUtils.w(e);
        }

        return value;
    }

    /**
     * 根据是否存在Activity进行处理提示
     *
     * @param msg
     */
    public static void toastOrLog(String msg) {
        // A toast needs an activity, so without one the message only reaches the debug log.
        if (isActivityEmpty()) {
            LogUtils.d(msg);
        } else {
            ToastUtils.show(SdkConfig.getInstance().getActivity(), msg);
        }
    }

}
