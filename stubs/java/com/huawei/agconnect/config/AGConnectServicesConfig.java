// Stand-in for Huawei AppGallery Connect's config (com.huawei.agconnect.config.AGConnectServicesConfig,
// not on Maven): it reads agconnect-services.json from the given source and keeps it for Huawei's push
// channel, which is not here.
package com.huawei.agconnect.config;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AGConnectServicesConfig {
    private static final AGConnectServicesConfig INSTANCE = new AGConnectServicesConfig();
    private JSONObject config = new JSONObject();

    public static AGConnectServicesConfig fromContext(Context context) {
        return INSTANCE;
    }

    /** A missing source keeps the config as it was; a broken one throws. */
    public void overlayWith(LazyInputStream source) {
        try (InputStream in = source.open()) {
            if (in != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                config = new JSONObject(out.toString("UTF-8"));
            }
        } catch (Exception e) {
            throw new IllegalStateException("agconnect-services.json unreadable", e);
        }
    }
}
