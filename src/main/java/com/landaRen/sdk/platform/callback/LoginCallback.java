package com.landaRen.sdk.platform.callback;

/**
 * Login outcomes reach the caller through one of these three methods.
 */
public interface LoginCallback {

    /**
     * 登录成功
     */

    void onSuccess(String uid, String token, boolean isRegister, boolean isGuest);

    /**
     * 登录失败回调
     */
    void onFailed(String msg);

    /**
     * 切换账号回调
     */

    void onSwitch();

}
