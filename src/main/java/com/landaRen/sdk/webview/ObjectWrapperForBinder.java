/*
 * Carries any object inside a Binder, so it can go wherever an IBinder is accepted.
 */
package com.landaRen.sdk.webview;

import android.os.Binder;

public class ObjectWrapperForBinder extends Binder {
    private final Object mData;

    public ObjectWrapperForBinder(Object data) {
        this.mData = data;
    }

    public Object getData() {
        return this.mData;
    }
}
