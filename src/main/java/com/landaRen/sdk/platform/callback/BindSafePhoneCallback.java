package com.landaRen.sdk.platform.callback;

/**
 * Outcome of binding a safe phone during login.
 */
public interface BindSafePhoneCallback {
    void onSuccess();

    void onFailed();
}
