package com.landaRen.sdk.platform.callback;

/**
 * Outcome of binding a guest account: the guest id, the account it became and its token.
 */
public interface BindCallback {
    void onSuccess(String guestId, String aid, String token);

    void onFailed(String msg);
}
