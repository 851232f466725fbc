package com.landaRen.sdk.platform.callback;

/**
 * The game's answer after it switched to the account a guest was bound to.
 */
public abstract class UpdateUserDataCallback {
    public abstract void onSuccess();

    public abstract void onFailed();
}
