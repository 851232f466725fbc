package com.landaRen.sdk.platform.callback;

/**
 * Logout outcome.
 */
public interface LogoutCallback {
    void onSuccess();

    void onFailed(String msg);
}
