package com.landaRen.support.http;

import android.os.Handler;
import android.os.Looper;

/**
 * A Callback whose results arrive on the main thread. The type argument of the subclass tells what
 * the answer is parsed into.
 */
public abstract class SimpleCallback<T> implements Callback<T> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    @Override
    public void onSuccess(T t) {
        MAIN.post(() -> onUiSuccess(t));
    }

    @Override
    public void onFailure(int code, String msg) {
        MAIN.post(() -> onUiFailure(code, msg));
    }

    public abstract void onUiSuccess(T t);

    public abstract void onUiFailure(int code, String msg);
}
