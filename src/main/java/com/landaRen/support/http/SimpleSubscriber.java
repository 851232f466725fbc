package com.landaRen.support.http;

import android.content.Context;
import android.text.TextUtils;

import com.landaRen.support.constants.S;
import com.landaRen.support.utils.ToastUtils;

import java.net.SocketTimeoutException;

import retrofit2.HttpException;
import rx.Subscriber;

/**
 * Hands each result to call and shows a toast for a failure: the server's text for an API error,
 * the network texts otherwise.
 */
public abstract class SimpleSubscriber<T> extends Subscriber<T> {
    protected final Context context;

    public SimpleSubscriber(Context context) {
        this.context = context;
    }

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
        String text;
        if (e instanceof APIException) {
            if (!isApiExceptionShow()) {
                return;
            }
            text = TextUtils.isEmpty(getAPIExceptionShow()) ? ((APIException) e).getDescrible() : getAPIExceptionShow();
        } else if (e instanceof HttpException) {
            text = HttpUtils.statusNotice(((HttpException) e).code());
        } else {
            text = e instanceof SocketTimeoutException ? S.httpTimeOut : S.unknowHost;
        }
        ToastUtils.show(context, TextUtils.isEmpty(text) ? S.unknowHost : text);
    }

    /** Whether an API error shows a toast. */
    public boolean isApiExceptionShow() {
        return true;
    }

    /** The toast for an API error in place of the server's text; null keeps the server's. */
    public String getAPIExceptionShow() {
        return null;
    }
}
