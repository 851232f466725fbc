package com.landaRen.sdk.platform.callback;

/**
 * The current account's email, mobile, ID card and email-verified state, fresh from the server or
 * from the cached account when the server cannot be reached.
 */
public interface CheckUserStateCallback {
    void onResult(String email, String mobile, String idCard, String emailVerify);
}
