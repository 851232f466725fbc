package com.landaRen.sdk.platform.callback;

/**
 * Outcome of the real-name (ID card) binding screen.
 */
public interface RealNameCallback {
    void onSuccess();

    void onFailed();
}
