package com.landaRen.sdk.platform.common.http;

import com.landaRen.support.utils.LogUtils;

import rx.Subscriber;

/**
 * A subscriber for requests made with no page open: results go to call, failures are only logged.
 */
public abstract class NoContextSubscriber<T> extends Subscriber<T> {

    public abstract void call(T t);

    @Override
    public void onNext(T t) {
        call(t);
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        LogUtils.w(e);
    }
}
