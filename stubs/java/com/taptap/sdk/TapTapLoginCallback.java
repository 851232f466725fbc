// Stand-in for the TapTap sign-in SDK (see TapTapSdk): how a sign-in ends.
package com.taptap.sdk;

public abstract class TapTapLoginCallback<T> {
    public abstract void onSuccess(T result);

    public abstract void onCancel();

    public abstract void onError(Throwable throwable);
}
