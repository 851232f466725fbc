package com.landaRen.sdk.platform.callback;

/**
 * The bound value after a web bind page closes (email, mobile, ID card or email-verified state).
 */
public interface WebBindCallback {
    void onResult(String result);
}
