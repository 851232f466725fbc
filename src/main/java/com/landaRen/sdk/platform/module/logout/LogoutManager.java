/*
 * Logs out through a singleton. It checks first that an activity is available and then that
 * InitManager is initialised, reporting onFailed if either is missing. It then clears the current
 * account in SdkConfig and reports onSuccess.
 */
package com.landaRen.sdk.platform.module.logout;

import com.landaRen.sdk.platform.callback.LogoutCallback;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.config.SdkConfig;
import com.landaRen.sdk.platform.module.init.InitManager;

/**
 * 登出管理
 */
public class LogoutManager {
    private LogoutCallback mCallback;

    /**
     * Holder class: INSTANCE is created on first getInstance call, with class-loading guaranteeing
     * a single instance.
     */
    private static class Inner {
        private static final LogoutManager INSTANCE = new LogoutManager();
    }

    public static LogoutManager getInstance() {
        return Inner.INSTANCE;
    }

    public void logout(LogoutCallback callback) {
        if (MDKTools.isActivityEmpty()) {
            if (callback != null) {
                callback.onFailed("please init first");
            }
            return;
        }
        mCallback = callback;
        if(!InitManager.getInstance().isInit()){
            if (mCallback != null) {
                mCallback.onFailed("还没有初始化");
            }
            return;
        }
        // 清除当前账号信息
        SdkConfig.getInstance().clearCurrentAccount();
        if (mCallback != null) mCallback.onSuccess();
    }
}
