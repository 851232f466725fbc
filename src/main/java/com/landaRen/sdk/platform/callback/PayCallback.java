package com.landaRen.sdk.platform.callback;

/**
 * Payment outcomes, each with the pay platform type; onUpdateUserData passes uid, token and order
 * id with a callback to answer.
 */
public interface PayCallback {

    /**
     * 支付成功
     */
    void onSuccess(int type, String msg);

    /**
     * 尝试更新用户信息
     */
    void onUpdateUserData(String uid, String token, String orderId, UpdateUserDataCallback updateUserDataCallback);

    /**
     * 支付失败，失败回调，支付未开始
     */
    void onFailed(int type, String msg);

    /**
     * 支付失败，取消回调，支付未开始
     */
    void onCancel(int type, String msg);

    /**
     * 未知错误，未知回调，支付状态未知
     */
    void onUnknowen(String msg);
}
