package com.landaRen.sdk.platform.callback;

/**
 * Outcome of verifying the safe email.
 */
public interface VerifyEmailCallback {
    void onSuccess();

    void onFailed();
}
