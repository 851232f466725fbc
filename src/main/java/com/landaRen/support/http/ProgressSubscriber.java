/*
 * Shows a non-cancelable progress dialog for the life of an Rx subscription: onStart opens it with
 * getNoticeText, and completion or an error closes it before the parent's toast handling runs.
 */
package com.landaRen.support.http;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A SimpleSubscriber that shows a progress dialog with getNoticeText while the request runs.
 */
public abstract class ProgressSubscriber<T> extends SimpleSubscriber<T> {
    private ProgressDialog dialog;

    public ProgressSubscriber(Context context) {
        super(context);
    }

    public String getNoticeText() {
        return HttpUtils.loadingText;
    }

    @Override
    public void onStart() {
        dialog = new ProgressDialog(context);
        dialog.setMessage(getNoticeText());
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onCompleted() {
        dismissDialog();
    }

    @Override
    public void onError(Throwable e) {
        dismissDialog();
        super.onError(e);
    }

    public void dismissDialog() {
        // The check lets onCompleted or onError arrive before onStart, or a second time, without
        // touching a missing or already closed dialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
