package com.landaRen.sdk.platform.callback;

/**
 * Login outcomes reach the caller through one of these four methods.
 */
public interface LoginCallback {

    /**
     * 登录成功
     */

    void onSuccess(String uid, String token, boolean isGuest, boolean isNew, boolean isCloudLogin);

    /**
     * 登录失败回调
     */
    void onFailed(int code, String msg);

    /**
     * 登录取消回调
     */
    void onCancel();

    /**
     * 切换账号回调
     */

    void onSwitch();

}
