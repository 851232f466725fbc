// Stand-in for Huawei AppGallery Connect's config source (com.huawei.agconnect.config.LazyInputStream,
// not on Maven): the stream is opened only when the config reads it.
package com.huawei.agconnect.config;

import android.content.Context;

import java.io.InputStream;

public abstract class LazyInputStream {
    private final Context context;

    public LazyInputStream(Context context) {
        this.context = context;
    }

    public abstract InputStream get(Context context);

    InputStream open() {
        return get(context);
    }
}
