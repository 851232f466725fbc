package com.landaRen.sdk.platform.callback;

/**
 * The account was deleted.
 */
public interface UnRegisterCallback {
    void onSuccess();
}
