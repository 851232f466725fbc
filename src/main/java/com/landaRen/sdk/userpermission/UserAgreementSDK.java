package com.landaRen.sdk.userpermission;

import android.content.Context;
import android.text.TextUtils;

import com.landaRen.sdk.userpermission.internal.InitCallback;
import com.landaRen.sdk.userpermission.internal.LoadCallback;
import com.landaRen.sdk.userpermission.internal.UserAgreementHandler;
import com.landaRen.sdk.userpermission.internal.constants.H;
import com.landaRen.support.utils.LogUtils;

import java.util.Map;

/**
 * Static entry point for the user agreement SDK. Every call goes to the single
 * UserAgreementHandler instance, so settings made here are shared by all callers.
 */
public class UserAgreementSDK {

    /**
     * SDK初始化
     *
     * @param applicationContext
     * @param languageCode       语言代码
     * @param channelId          渠道Id
     * @param channelVersion     渠道版本号
     * @param projectId          项目代码
     * @param serverRegionCode   区服代码
     */
    public static void init(Context applicationContext, String languageCode, String channelId, String channelVersion, String projectId, String serverRegionCode, InitCallback initCallback) {
        // Keep initCallback non-null: request headers only include a device id once a callback has
        // been supplied here.
        UserAgreementHandler.Companion.getInstance().init(applicationContext, languageCode, channelId, channelVersion, projectId, serverRegionCode, initCallback);
    }

    /**
     * 标记用户已接受协议
     */
    public static void setAccept() {
        UserAgreementHandler.Companion.getInstance().setAccept(true);
    }

    /**
     * 调用sdk弹出用户协议,带回调
     *
     * @param isUserClick  是否是用户点击时的行为
     * @param projectId    项目代码
     * @param needDelay    是否需要延迟
     * @param forceRefresh 是否强制刷新
     * @param loadCallback 回调,用于通知调用方事件产生
     */
    public static void load(boolean isUserClick, String projectId, boolean needDelay, boolean forceRefresh, LoadCallback loadCallback) {
        // An empty or null projectId never reaches the handler; onRefuse is called straight away
        // on the caller's thread, so loadCallback must not be null.
        if (TextUtils.isEmpty(projectId)) {
            loadCallback.onRefuse();// 参数为空时直接按拒绝回调
            LogUtils.e("load failed,userId is null");
            return;
        }

        // The handler takes forceRefresh before needDelay, which is the reverse of this method's
        // parameter order.
        UserAgreementHandler.Companion.getInstance().load(isUserClick, projectId, loadCallback, forceRefresh, needDelay);
    }

    /**
     * 调用sdk弹出用户协议
     *
     * @param isUserClick  是否是用户点击时的行为
     * @param projectId    项目代码
     * @param loadCallback 回调,用于通知调用方事件产生
     */
    public static void load(boolean isUserClick, String projectId, LoadCallback loadCallback) {
        // Defaults to forceRefresh = true.
        load(isUserClick, projectId, loadCallback, true);
    }

    /**
     * 调用sdk弹出用户协议
     *
     * @param isUserClick  是否是用户点击时的行为
     * @param projectId    项目代码
     * @param loadCallback 回调,用于通知调用方事件产生
     * @param forceRefresh 是否强制刷新
     */
    public static void load(boolean isUserClick, String projectId, LoadCallback loadCallback, boolean forceRefresh) {
        // Defaults to needDelay = false.
        load(isUserClick, projectId, false, forceRefresh, loadCallback);
    }

    /**
     * For example, lang "en" gives "sdk/s/en.json".
     */
    private static final String FORMAT = "sdk/s/%s.json";

    /**
     * 设置使用的语言
     *
     * @param lang 语言
     */
    public static void setLang(String lang) {
        // Passes a null map, so onParseS must accept null.
        setLang(lang, null);
    }

    /**
     * 设置使用的语言
     *
     * @param lang 语言
     * @param map  map
     */
    public static void setLang(String lang, Map<String, String> map) {
        UserAgreementHandler.Companion.getInstance().setLanguage(lang);
        // The language is stored before the string file path is built from the same code.
        UserAgreementHandler.Companion.getInstance().onParseS(String.format(FORMAT, lang), map);
    }

    /**
     * 设置环境并获取配置
     *
     * @param env            环境
     * @param projectId      项目代码
     * @param immediateQuery 是否立即获取配置
     */
    public static void setEnv(String env, String projectId, boolean immediateQuery) {
        // The environment is switched first so that the config request below is sent to the new
        // base URL. Unknown env values leave the current base unchanged.
        H.setEnv(env);
        // The app id must be set before getConfig, which runs right after.
        UserAgreementHandler.Companion.getInstance().setAppid(projectId);
        UserAgreementHandler.Companion.getInstance().getConfig(immediateQuery);
    }

    /**
     * 设置注册账号
     *
     * @param account
     */
    public static void setRegisterAccount(String account) {
        UserAgreementHandler.Companion.getInstance().setRegisterAccount(account);
    }

    /**
     * 隐藏窗口
     */
    public static void hide() {
        UserAgreementHandler.Companion.getInstance().hide();
    }

    /**
     * 获取版本号
     *
     * @return String
     */
    public static String getVersion() {
        // Fixed string; it must be updated by hand for each release.
        return "1.1.0";
    }
}
